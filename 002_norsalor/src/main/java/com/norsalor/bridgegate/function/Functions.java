/*
 * Collects reusable Guava Predicate instances and project Function, Function0 and Function2
 * objects for filtering and transforming template items, records, strings, numbers, Options and
 * Futures. Parsers such as parseUUID, toInt and toLong return None where the underlying parse
 * would throw. The Future adapters turn a failed wait into an Either left value or a None. Several
 * members are built from others: gte combines gt and eq, lt and lte negate those, and the
 * one-argument equal delegates to the comparator form. isRecord, isField, isFieldGroup, toRecord,
 * toField and toLoop are fixed instances of instanceOf and to.
 */
package com.norsalor.bridgegate.function;

import com.google.common.base.Predicate;
import com.google.common.collect.Ordering;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.data.Either;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.GeneralUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

public final class Functions {

	public static Function<String, Option<UUID>> parseUUID = new Function<String, Option<UUID>>() {
		@Override
		public Option<UUID> apply(String input) {
			try {
				// A string not in UUID form makes UUID.fromString throw IllegalArgumentException,
				// which becomes None instead of propagating.
				return Some.of(UUID.fromString(input));
			} catch (IllegalArgumentException e) {
				return None.of();
			}
		}
	};

	/**
	 * Create a function that can compare against the given value.
	 *
	 * @param expected the value
	 * @param <A>      The type of the objects being compared
	 * @return a function that can compare an object against the expected value
	 */
	public static <A> Function<A, Boolean> matches(final A expected) {
		return new Function<A, Boolean>() {
			@Override
			public Boolean apply(A input) {
				// Calls equals on the input, so the input must not be null; the expected value may
				// be.
				return input.equals(expected);
			}
		};
	}

	public static final Predicate<String> contains(final String substring) {
		return new Predicate<String>() {
			public boolean apply(String input) {
				// Tests whether the input contains the fixed substring, e.g. contains("ab")
				// accepts "xaby"; isSubstring checks the reverse direction.
				return input.contains(substring);
			}
		};
	}

	public static final <A> Predicate<A> in(final Collection<A> items) {
		return new Predicate<A>() {
			public boolean apply(A input) {
				return items.contains(input);
			}
		};
	}

	public static final <T> Function<Future<T>, Either<Exception, T>> get(final long duration, final TimeUnit unit) {
		return new Function<Future<T>, Either<Exception, T>>() {
			@Override
			public Either<Exception, T> apply(Future<T> input) {
				try {
					// Waits at most the given duration; any Exception from get, including a
					// timeout, interruption, failed task or cancellation, is returned as the left
					// value instead of being thrown.
					return Either.right(input.get(duration, unit));
				} catch (Exception e) {
					return Either.left(e);
				}
			}
		};
	}

	public static final <T> Predicate<T> equal(final T value, final Comparator<T> compare) {
		return new Predicate<T>() {
			public boolean apply(T input) {
				// Equality is decided by the comparator rather than equals, so with a
				// case-insensitive comparator "ABC" and "abc" match.
				return compare.compare(value, input) == 0;
			}
		};
	}

	public static final <T extends Comparable<? super T>> Predicate<T> equal(final T value) {
		// Uses natural ordering, so two values match when compareTo returns 0; for example,
		// BigDecimal 1.0 and 1.00 match even though equals says they differ.
		return equal(value, Ordering.natural());
	}

	public static final Predicate<CharSequence> matchesPattern(Pattern pattern) {
		// Binds the pattern through the curried form of the matches function below and adapts the
		// result to a Predicate with asPredicate; the static field is read only when this method
		// runs, so its later declaration is not a problem.
		return asPredicate((Function) matches.curried().apply(pattern));
	}

	private static Function2<Pattern, CharSequence, Boolean> matches = new Function2<Pattern, CharSequence, Boolean>() {
		@Override
		public Boolean apply(Pattern pattern, CharSequence input) {
			// Matcher.matches requires the whole input to match, so "a1" fails against the pattern
			// [0-9] even though it contains a digit.
			return pattern.matcher(input).matches();
		}
	};

	public static final Predicate<String> isSubstring(final String substring) {
		return new Predicate<String>() {
			public boolean apply(String input) {
				// Accepts inputs that occur inside the fixed string, e.g. isSubstring("xaby")
				// accepts "ab" and also the empty string.
				return substring.contains(input);
			}
		};
	}

	public static final Predicate<String> isEmpty = new Predicate<String>() {
		@Override
		public boolean apply(String input) {
			// Only a zero-length string counts as empty; a string of spaces does not.
			return input.isEmpty();
		}
	};

	/**
	 * Mapping function that takes a string and returns a localized string
	 */
	public static final Function<String, String> Localize = new Function<String, String>() {
		@Override
		public String apply(String input) {
			// Looks up localized text with the JVM default locale as read at call time; unlike
			// toLocalizedString, a null input is passed on to the lookup.
			return LocalizedText.getLocalizedString(input, Locale.getDefault(), false);
		}
	};

	public static final Function<Record, Relation> newRelation = new Function<Record, Relation>() {
		@Override
		public Relation apply(Record input) {
			// The new relation takes its type from the record's type and keeps the record itself
			// as its parsed relation record, which getRelationRecord later reads back.
			Relation relation = new Relation();
			relation.setType(input.getRecordType());
			relation.setParsedRelationRecord(input);
			return relation;
		}
	};

	public static final Function<Relation, Option<Record>> getRelationRecord = new Function<Relation, Option<Record>>() {
		@Override
		public Option<Record> apply(Relation input) {
			return Option.of(input.getParsedRelationRecord());
		}
	};

	public static final <A> Function<A, String> asString() {
		return new Function<A, String>() {
			@Override
			public String apply(A input) {
				return input.toString();
			}
		};
	}

	public static final Function<String, String> toLocalizedString = new Function<String, String>() {
		@Nullable
		@Override
		public String apply(@Nullable String input) {
			// A null input short-circuits to null and skips the lookup.
			return input == null ? null : LocalizedText.getLocalizedString(input, Locale.getDefault(), false);
		}
	};

	public static final Function<String, String> toUpperCase = new Function<String, String>() {
		@Override
		public String apply(String input) {
			// toUpperCase without arguments uses the JVM default locale, so the result can differ
			// between locales, as with the Turkish dotted i.
			return input.toUpperCase();
		}
	};

	/**
	 * Perform boolean AND on two predicates.
	 *
	 * @param first  The first predicate
	 * @param second The second predicate
	 * @param <A>    The type being compared against
	 * @return A predicate that checks that both of the given predicates apply
	 */
	public static <A> Predicate<A> and(final Predicate<? super A> first, final Predicate<? super A> second) {
		return new Predicate<A>() {
			@Override
			public boolean apply(A input) {
				// Short-circuits: second is not evaluated when first rejects the input.
				return first.apply(input) && second.apply(input);
			}
		};
	}

	/**
	 * Perform a boolean OR on two predicates.
	 *
	 * @param first  The first predicate
	 * @param second The second predicate
	 * @param <A>    The item that is being compared against
	 * @return A combined predicate that will check if the either of the given predicates apply
	 */
	public static <A> Predicate<A> or(final Predicate<? super A> first, final Predicate<? super A> second) {
		return new Predicate<A>() {
			@Override
			public boolean apply(A input) {
				// Short-circuits: second is not evaluated when first accepts the input.
				return first.apply(input) || second.apply(input);
			}
		};
	}

	/**
	 * Perform a boolean negation of a predicate
	 *
	 * @param predicate The predicate that will be negated
	 * @param <A>       The type being compared against
	 * @return A predicate that returns false when the give predicate applies
	 */
	public static <A> Predicate<A> not(final Predicate<? super A> predicate) {
		return new Predicate<A>() {
			@Override
			public boolean apply(A input) {
				return !predicate.apply(input);
			}
		};
	}

	public static <A> Predicate<A> asPredicate(final Function<A, Boolean> function) {
		return new Predicate<A>() {
			public boolean apply(A input) {
				// The Boolean result is unboxed, so the wrapped function must not return null.
				return function.apply(input);
			}
		};
	}

	public static <A> Predicate<A> instanceOf(final Class<? extends A> clazz) {
		return new Predicate<A>() {
			@Override
			public boolean apply(A input) {
				// Null is rejected before isInstance; subclasses of clazz pass, so isField accepts
				// any Field subtype.
				return input != null && clazz.isInstance(input);
			}
		};
	}

	public static <A, B> Predicate<Class<? extends A>> isSuperClass(final Class<? extends B> clazz) {
		return new Predicate<Class<? extends A>>() {
			@Override
			public boolean apply(Class<? extends A> candidate) {
				// True when the candidate is clazz itself or one of its supertypes, e.g.
				// isSuperClass(Integer.class) accepts Number.class and Object.class but rejects
				// Long.class.
				return candidate.isAssignableFrom(clazz);
			}
		};
	}

	public static Predicate<TemplateItem> isRecord = instanceOf(Record.class);
	public static Predicate<TemplateItem> isField = instanceOf(Field.class);
	public static Predicate<TemplateItem> isFieldGroup = instanceOf(FieldGroup.class);

	public static <A, B extends A> Function<A, Option<B>> to(final Class<B> clazz) {
		return new Function<A, Option<B>>() {
			@Override
			public Option<B> apply(A input) {
				// Returns whatever Option GeneralUtil.safeCast produces for the requested class.
				return GeneralUtil.safeCast(input, clazz);
			}
		};
	}

	/**
	 * toLoop accepts any Object, while toRecord and toField take TemplateItem inputs.
	 */
	public static Function<TemplateItem, Option<Record>> toRecord = to(Record.class);
	public static Function<TemplateItem, Option<Field>> toField = to(Field.class);
	public static Function<Object, Option<Loop>> toLoop = to(Loop.class);

	public static <A> Function0<List<A>> newList() {
		return new Function0<List<A>>() {
			public List<A> apply() {
				// Each apply creates a new ArrayList, so callers never share a list.
				return new ArrayList<A>();
			}
		};
	}

	public static <A> Function<A, A> identity() {
		return new Function<A, A>() {
			@Override
			public A apply(A input) {
				return input;
			}
		};
	}

	public static <A> Predicate<A> alwaysFalse() {
		return new Predicate<A>() {
			@Override
			public boolean apply(A e) {
				return false;
			}
		};
	}

	public static <A> Predicate<A> alwaysTrue() {
		return new Predicate<A>() {
			@Override
			public boolean apply(A e) {
				return true;
			}
		};
	}

	public static Function<String, String> normalizePathSeparators = new Function<String, String>() {
		@Override
		public String apply(@Nullable String input) {
			// The regex matches one literal backslash, and each one is replaced with a forward
			// slash, e.g. a\b\c becomes a/b/c.
			return input.replaceAll("\\\\", "/");
		}
	};

	public static Function<Record, Option<Record>> getParentRecord = new Function<Record, Option<Record>>() {
		@Override
		public Option<Record> apply(@Nullable Record input) {
			Option<Record> parent = Option.of(input.getParentRecord());
			// A parent whose record type is the literal "NONE" is reported as None, the same as
			// having no parent.
			if (parent.isSome() && "NONE".equals(parent.get().getRecordType())) {
				parent = None.of();
			}
			return parent;
		}
	};

	public static <A> Function0<A> toFunction(final A value) {
		return new Function0<A>() {
			@Override
			public A apply() {
				// Returns the same captured value on every call.
				return value;
			}
		};
	}

	public static final Function<InetAddress, Boolean> isLocalAddress = new Function<InetAddress, Boolean>() {

		@Override
		public Boolean apply(@Nullable InetAddress addr) {
			boolean local = false;
			try {
				// Null gives false; otherwise the result is true for the wildcard address, a
				// loopback address, or an address bound to a network interface on this host. A
				// SocketException during the interface lookup leaves the result false.
				local = (addr != null)
						&& (addr.isAnyLocalAddress() || addr.isLoopbackAddress()
						|| (NetworkInterface.getByInetAddress(addr) != null));
			} catch (SocketException e) {
			}
			return local;
		}
	};

	/**
	 * Untyped counterpart of the generic isSome() method: it accepts an Option of any element
	 * type.
	 */
	public static final Predicate<? super Option<?>> isSome = new Predicate<Option<?>>() {
		@Override
		public boolean apply(@Nullable Option<?> input) {
			return input.isSome();
		}
	};

	public static final Function2<Long, Long, Long> addLong = new Function2<Long, Long, Long>() {
		@Override
		public Long apply(Long a, Long b) {
			// Both arguments are unboxed, so neither may be null; sums wrap on overflow like
			// ordinary long arithmetic.
			return a + b;
		}
	};

	public static final Function2<Integer, Integer, Integer> addInt = new Function2<Integer, Integer, Integer>() {
		@Override
		public Integer apply(Integer a, Integer b) {
			// Same rules as addLong with int range, e.g. Integer.MAX_VALUE plus 1 yields
			// Integer.MIN_VALUE.
			return a + b;
		}
	};

	public static final <A, B> Function<Option<A>, Option<B>> map(final Function<A, B> function) {
		return new Function<Option<A>, Option<B>>() {
			@Override
			public Option<B> apply(Option<A> input) {
				// Lifts the function to work inside an Option by delegating to Option.map.
				return input.map(function);
			}
		};
	}

	public static final <A, B> Function<Option<A>, Option<B>> flatMap(final Function<A, Option<B>> function) {
		return new Function<Option<A>, Option<B>>() {
			@Override
			public Option<B> apply(Option<A> input) {
				// For functions that already return an Option; Option.flatMap keeps the result
				// from becoming a nested Option.
				return input.flatMap(function);
			}
		};
	}

	public static <T, U> Predicate<T> isNotNull(final Function<T, U> function) {
		return new Predicate<T>() {
			@Override
			public boolean apply(T input) {
				// Tests the function's result for null, not the input itself.
				return function.apply(input) != null;
			}
		};
	}

	/**
	 * Takes a map and turns it into a function.
	 *
	 * @param map
	 * @param <K> The map key type
	 * @param <V> The value type
	 * @return A function that takes the Map key and returns an Option of the value.
	 */
	public static <K, V> Function<K, Option<V>> asFunction(final Map<K, V> map) {
		return new Function<K, Option<V>>() {
			@Override
			public Option<V> apply(K input) {
				// map.get returns null both for a missing key and for a key mapped to null, so
				// both cases yield the same Option.
				return Option.of(map.get(input));
			}
		};
	}

	public static <A> Function<A, Boolean> toFunction(final Predicate<A> pred) {
		return new Function<A, Boolean>() {
			@Override
			public
			@Nullable
			Boolean apply(@Nullable A input) {
				// Reverse of toPredicate: the predicate's boolean is boxed into a Boolean.
				return pred.apply(input);
			}
		};
	}

	public static <A> Predicate<A> toPredicate(final Function<A, Boolean> function) {
		return new Predicate<A>() {
			@Override
			public boolean apply(A input) {
				return function.apply(input);
			}
		};
	}

	public static <T> Predicate<T> asPredicate(final Collection<T> members) {
		return new Predicate<T>() {
			@Override
			public boolean apply(@Nullable T input) {
				// Membership follows the collection's own contains, so a TreeSet, for example,
				// compares with its comparator rather than equals.
				return members.contains(input);
			}
		};
	}

	public static <A> Function<Future<A>, Option<A>> getFromFuture() {
		return new Function<Future<A>, Option<A>>() {
			@Override
			public Option<A> apply(Future<A> input) {
				try {
					// Blocks with no timeout. InterruptedException and ExecutionException become
					// None, but unchecked exceptions such as CancellationException still
					// propagate, unlike get(duration, unit), which catches every Exception.
					return Some.of(input.get());
				} catch (InterruptedException ex) {
					return None.of();
				} catch (ExecutionException ex) {
					return None.of();
				}
			}
		};
	}

	public static <A> Predicate<Option<A>> isSome() {
		return new Predicate<Option<A>>() {
			@Override
			public boolean apply(Option<A> input) {
				return input.isSome();
			}
		};
	}

	public static final <A> Function<? super A, Option<Integer>> indexIn(final List<A> items) {
		return new Function<A, Option<Integer>>() {
			@Nullable
			@Override
			public Option<Integer> apply(@Nullable A input) {
				int item = items.indexOf(input);
				// indexOf finds the first equal element: for [a, b, a], input a gives Some(0), and
				// an absent input gives None in place of -1.
				return item == -1 ? None.<Integer>of() : Some.of(item);
			}
		};
	}

	public static Predicate<Integer> gt(final int i) {
		return new Predicate<Integer>() {
			@Override
			public boolean apply(Integer input) {
				// The input is unboxed, so null is not accepted.
				return input > i;
			}
		};
	}

	public static Predicate<Integer> eq(final int i) {
		return new Predicate<Integer>() {
			@Override
			public boolean apply(Integer input) {
				// The Integer is unboxed before ==, so values compare numerically rather than by
				// reference, even outside the small Integer cache.
				return input == i;
			}
		};
	}

	public static Predicate<Integer> gte(final int i) {
		// gte(3) accepts 3 through eq and 4 through gt, and rejects 2.
		return or(gt(i), eq(i));
	}

	public static Predicate<Integer> lt(final int i) {
		// lt(3) negates gte(3): 2 passes and 3 fails.
		return not(gte(i));
	}

	public static Predicate<Integer> lte(final int i) {
		// lte(3) negates gt(3): 3 passes and 4 fails.
		return not(gt(i));
	}

	public static Function<Integer, Long> longValue = new Function<Integer, Long>() {
		@Override
		public Long apply(Integer input) {
			return input.longValue();
		}
	};

	public static Function<String, Option<Integer>> toInt = new Function<String, Option<Integer>>() {
		@Override
		public Option<Integer> apply(@Nullable String input) {
			try {
				// Integer.valueOf throws NumberFormatException for malformed, out-of-range and
				// null input, so "12" gives Some(12) while "12.5", "3000000000" and null give
				// None.
				return Some.of(Integer.valueOf(input));
			} catch (NumberFormatException e) {
				return None.<Integer>of();
			}
		}
	};

	public static Function<String, Option<Long>> toLong = new Function<String, Option<Long>>() {
		@Override
		public Option<Long> apply(@Nullable String input) {
			try {
				// Works like toInt but with long range, so "3000000000" gives Some(3000000000).
				return Some.of(Long.valueOf(input));
			} catch (NumberFormatException e) {
				return None.<Long>of();
			}
		}
	};

	public static com.google.common.base.Function<? super String, Boolean> toBoolean = new Function<String, Boolean>() {

		@Override
		public Boolean apply(String input) {
			// Boolean.valueOf returns true only for "true" in any letter case; "yes", "1" and null
			// all give false.
			return Boolean.valueOf(input);
		}
	};
}
