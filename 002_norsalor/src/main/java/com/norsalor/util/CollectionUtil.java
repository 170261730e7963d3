package com.norsalor.util;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.MapMaker;
import com.google.common.collect.Ordering;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.data.Tuple2;
import com.norsalor.bridgegate.function.Function0;
import com.norsalor.bridgegate.function.Function2;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.util.iterator.IteratorUtil;
import com.norsalor.util.iterator.ReverseIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.RandomAccess;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Collection helper library
 *
 */
@SuppressWarnings("unused")
public class CollectionUtil {

    /**
     * Left fold (reduce) to transform an iterable to a single value. Iterates left to right.
     *
     * @param initial the starting value for the acc
     * @param list the iterable to foldLeft over
     * @param f the function to apply for each element in the iterable
     * @param <A> the input type
     * @param <B> the output type
     * @return the output value of the fold
     */
    @Nonnull
    public static <A, B> B foldLeft(final B initial, @Nonnull Iterator<A> list, @Nonnull Function2<B, ? super A, B> f) {
        // alwaysFalse never stops early, so every element is consumed.
        return foldFast(initial, list, f, Predicates.alwaysFalse());
    }

    private static <A, B> B foldFast(final B initial,
                                     @Nonnull Iterator<A> list,
                                     @Nonnull Function2<B,? super A,B> f,
                                     Predicate<? super B> quitCondition)
    {
        // An empty iterator returns initial unchanged. The quit test runs after f is applied, so
        // the element that satisfies it is already folded into the result, and no later element is
        // read.
        B acc = initial;
        while (list.hasNext()) {
            A value = list.next();
            acc = f.apply(acc, value);
            if (quitCondition.apply(acc)) break;
        }
        return acc;
    }

    private static List<String> mapToList(@Nonnull Map<String,String> map) {
        return foldLeft(new ArrayList<String>(), map.entrySet(), new Function2<List<String>, Map.Entry<String, String>, List<String>>() {
            @Override
            public List<String> apply(List<String> acc, Map.Entry<String, String> entry) {
                // Each entry is written as key, colon, value, in the map's own iteration order.
                acc.add(entry.getKey() + ":" + entry.getValue());
                return acc;
            }
        });
    }

    /**
     * Left fold (reduce) to transform an iterable to a single value. Iterates left to right.
     *
     * @param initial the starting value for the acc
     * @param list the iterable to foldLeft over
     * @param f the function to apply for each element in the iterable
     * @param <A> the input type
     * @param <B> the output type
     * @return the output value of the fold
     */
    @Nonnull
    public static <A, B> B foldLeft(final B initial, @Nonnull Iterable<A> list, @Nonnull Function2<B, A, B> f) {
        return foldLeft(initial, list.iterator(), f);
    }

    /**
     * Left fold (reduce) to transform an iterable to a single value. Iterates left to right.
     * Early exits when quitCondition returns true
     *
     * @param initial the starting value for the acc
     * @param list the iterable to foldLeft over
     * @param f the function to apply for each element in the iterable
     * @param <A> the input type
     * @param <B> the output type
     * @return the output value of the fold
     */
    @Nonnull
    public static <A, B> B foldFast(final B initial, @Nonnull Iterable<A> list, @Nonnull Function2<B, A, B> f, @Nonnull Predicate<B> quitCondition) {
        return foldFast(initial, list.iterator(), f, quitCondition);
    }

    public static <A> A reduceLeft(final Iterable<A> list, final Function2<A, A, A> f) {
        Iterator<A> iterator = list.iterator();
        // The first element becomes the seed, so an empty iterable throws NoSuchElementException
        // from next(). A single element is returned without f ever being called.
        A initial = iterator.next();
        return foldLeft(initial, iterator, f);
    }

    /**
     * Right fold (reduce) to transform an iterable to a single value. Iterates left to right,
     * passing the element first and the accumulator second.
     *
     * @param initial the starting value for the acc
     * @param list the iterable to foldRight over
     * @param f the function to apply for each element in the iterable
     * @param <A> the input type
     * @param <B> the output type
     * @return the output value of the fold
     */
    private static <B, A> B foldRight(@Nonnull Iterator<A> list, final B initial, @Nonnull Function2<A, B, B> f) {
        // Elements are visited from first to last. Each step passes the element first and the
        // accumulator second.
        B acc = initial;
        while (list.hasNext()) {
            A value = list.next();
            acc = f.apply(value, acc);
        }
        return acc;
    }

    /**
     * Right fold (reduce) to transform an iterable to a single value. Iterates left to right,
     * passing the element first and the accumulator second.
     *
     * @param initial the starting value for the acc
     * @param list the iterable to foldRight over
     * @param f the function to apply for each element in the iterable
     * @param <A> the input type
     * @param <B> the output type
     * @return the output value of the fold
     */
    public static <B, A> B foldRight(@Nonnull Iterable<A> list, final B initial, @Nonnull Function2<A, B, B> f) {
        return foldRight(list.iterator(), initial, f);
    }

    public static <A> A reduceRight(final Iterable<A> list, final Function2<A, A, A> f) {
        Iterator<A> iterator = list.iterator();
        // Same seeding as reduceLeft: an empty iterable throws NoSuchElementException. The
        // remaining elements are then folded with the element as the first argument to f.
        A initial = iterator.next();
        return foldRight(iterator, initial, f);
    }

    /**
     * Joins the string forms of the items, putting the separator between each one.
     *
     *
     * @param list the iterable to join
     * @param separator what characters go between each one item
     * @param <A> the input type
     * @return the joined string, empty if the list is null or empty
     */
    public static <A> String mkString(@Nullable final Iterable<A> list, @Nullable final String separator) {
        if (list == null) return "";
        return mkString(list.iterator(), separator);
    }

    public static <A> String mkString(@Nullable final Iterator<A> iterator, @Nullable final String separator) {
        if (iterator == null) return "";
        final String safeSeparator = separator == null ? "" : separator;
        // The first element seeds the builder with no separator, so the separator only ever goes
        // between items. An empty iterator returns "" and never calls next(). Each element's
        // toString() is called, so a null element throws NullPointerException.
        return !iterator.hasNext()? "" : foldLeft(new StringBuilder(iterator.next().toString()), iterator, new Function2<StringBuilder, A, StringBuilder>() {
            @Override
            public StringBuilder apply(StringBuilder arg1, A arg2) {
                return arg1.append(safeSeparator).append(arg2.toString());
            }
        }).toString();
    }

    public static <A> String mkString(@Nullable final Iterable<A> list, @Nullable final String separator, final int maxLength) {
        if (list == null) return "";
        final Iterator<A> iterator = list.iterator();
        final String safeSeparator = separator == null ? "" : separator;
        if (!iterator.hasNext()) return "";
        final StringBuilder sb = new StringBuilder(iterator.next().toString());
        // The fold carries the builder and its current length together. Once the length reaches
        // maxLength, later elements are passed over without being appended. Example: items "ab",
        // "cd", "ef", separator ",", maxLength 4. "ab" gives length 2. ",cd" has length 3, and 2 +
        // 3 > 4, so only ",c" is appended and the length becomes 4. "ef" is then skipped, and the
        // result is "ab,c".
        final Tuple2<StringBuilder, Integer> folded = foldLeft(new Tuple2<StringBuilder, Integer>(sb, sb.length()), iterator, new Function2<Tuple2<StringBuilder, Integer>, A, Tuple2<StringBuilder, Integer>>() {
            @Override
            public Tuple2<StringBuilder, Integer> apply(Tuple2<StringBuilder, Integer> arg1, A arg2) {
                int tmpLen = arg1.getSecond();
                if( tmpLen < maxLength ) {
                    final String str2    = safeSeparator + arg2.toString();
                    final int    str2Len = str2.length();
                    // The separator counts toward the limit, so a piece that would pass maxLength
                    // is cut short partway through, even inside the separator itself.
                    if( ( tmpLen + str2Len ) > maxLength ) {
                        arg1.getFirst().append( str2.substring( 0, maxLength - tmpLen ) );
                        tmpLen = maxLength;
                    } else {
                        arg1.getFirst().append(safeSeparator).append(arg2.toString());
                        tmpLen += str2Len;
                    }
                    return new Tuple2<StringBuilder, Integer>(arg1.getFirst(), tmpLen);
                } else {
                    return arg1;
                }
            }
        });
        // The seed element is appended whole before any limit is checked, so its length alone can
        // exceed maxLength. In that case the fold leaves the accumulator unchanged and this final
        // substring cuts it. Example: "abcdef" with maxLength 3 gives "abc".
        return folded.getSecond() > maxLength ? folded.getFirst().substring( 0, maxLength ) : folded.getFirst().toString();
    }

    /**
     * Map an iterator to a Mutable List. Use this if we need to change the list size later
     *
     * @param list The input iterable to map
     * @param f The transform function to invoke on each element
     * @return A mutable list of the mapped type
     */
    @Nonnull
    public static <A,B> List<B> mapToMutable(@Nonnull final Iterable<A> list, @Nonnull final Function<A,B> f) {
        // A LinkedList is used so the result can grow or shrink afterwards, unlike the
        // ImmutableList returned by map.
        return foldLeft(new LinkedList<B>(), list, new Function2<LinkedList<B>, A, LinkedList<B>>() {
            @Override
            public LinkedList<B> apply(LinkedList<B> arg1, A arg2) {
                arg1.add(f.apply(arg2));
                return arg1;
            }
        });
    }

    /**
     * Maps each element to the same size output and returns as an immutable list
     * This should be the defaults map method to use
     *
     * @param list The input iterable to map
     * @param f The transform function to invoke on each element
     * @return An immutable list of the mapped type
     */
    @Nonnull
    public static <A,B> ImmutableList<B> map(@Nonnull final Iterable<A> list, @Nonnull final Function<A,B> f) {
        ImmutableList.Builder<B> builder = ImmutableList.builder();
        builder = foldLeft(builder, list,new Function2<ImmutableList.Builder<B>, A, ImmutableList.Builder<B>>() {
            @Override
            public ImmutableList.Builder<B> apply(ImmutableList.Builder<B> arg1, A arg2) {
                return arg1.add(f.apply(arg2));
            }
        });
        return builder.build();
    }

    /**
     * Maps each element to 0 to N elements and returns a single list (flattens layers!)
     *
     * @param iterable the list to map
     * @param f the transforming function
     * @param <A> input type
     * @param <B> output type
     * @return the transformed list reduced by one layer
     */
    @Nonnull
    public static <A,B> ImmutableList<B> flatMap(@Nonnull final Iterable<A> iterable, @Nonnull final Function<A, ? extends Iterable<B>> f) {
        return IteratorUtil.from(iterable).foldLeft(ImmutableList.<B>builder(), new Function2<ImmutableList.Builder<B>, A, ImmutableList.Builder<B>>() {
            @Override
            public ImmutableList.Builder<B> apply(ImmutableList.Builder<B> arg1, A arg2) {
                // Each element's result is added in full, in order, flattening one level.
                return arg1.addAll(f.apply(arg2));
            }
        }).build();
    }

    public static <A> void addAll(@Nonnull Collection<A> coll, @Nonnull Iterable<A> items) {
        for (A item : items) { coll.add(item); }
    }

    public static <A> ArrayList<A> arrayListOf(@Nonnull Iterable<A> source) {
        ArrayList<A> target = new ArrayList<>();
        addAll(target, source);
        return target;
    }

    /**
     * Attempts to find the first element in a iterable which satisfies the given predicate 'pred'
     *
     * @param list the iterable to search
     *
     * @param pred the predicate to compare against keys in the collection
     *
     * @return Some(a) if found, None if not
     */
    @Nonnull
    public static <A> Option<A> find(@Nonnull final Iterable<A> list, @Nonnull final Predicate<? super A> pred) {
        Option<A> none = None.of();
        // The fold stops at the first element that matches, so later elements are never tested and
        // the earliest match is returned. This also keeps the predicate from running on elements
        // after the match.
        return foldFast(none, list, new Function2<Option<A>, A, Option<A>>() {
            @Override
            public Option<A> apply(Option<A> arg1, A arg2) {
                return pred.apply(arg2) ? Some.of(arg2) : arg1;
            }
        }, new Predicate<Option<A>>() {
            @Override
            public boolean apply(Option<A> input) {
                return input.isSome();
            }
        });
    }

    /// Uses a predicate and attempts to descriminate on the passed in Class type.
    /// If the predicate test fails, will NOT attempt to cast.
    @Nonnull
    public static <A,B extends A> Option<B> findCast(@Nonnull final Iterable<A> list, @Nonnull final Predicate<? super A> pred, @Nonnull final Class<B> clazz) {
        // The type check is joined to the caller's predicate, so the cast in the next step only
        // runs on an instance of clazz.
        Predicate<? super A> predWithCheck = Predicates.and(pred, Functions.instanceOf(clazz));
        return find(list, predWithCheck).flatMap(Functions.to(clazz));
    }

    @Nonnull
    public static <A,B extends A> Option<B> findFirstOfType(@Nonnull final Iterable<A> list, @Nonnull final Class<B> clazz) {
        return find(list, Functions.<A>instanceOf(clazz))
               .flatMap(Functions.to(clazz));
    }


    public static <A> boolean contains(@Nonnull final Iterable<A> list, @Nonnull final Predicate<? super A> pred) {
        return find(list, pred).isSome();
    }

    public static <A> Iterable<A> findAll(@Nonnull final Iterable<A> list, @Nonnull final Predicate<A> pred) {
        return foldLeft(new LinkedList<A>(), list, new Function2<LinkedList<A>, A, LinkedList<A>>() {
            @Override
            public LinkedList<A> apply(LinkedList<A> arg1, A arg2) {
                if (pred.apply(arg2)) {
                    arg1.add(arg2);
                }
                return arg1;
            }
        });
    }

    @Nonnull
    public static <A> Option<A> head(@Nullable final Iterable<A> list) {
        if (list == null) return None.of();
        final Iterator<A> iter = list.iterator();
        if (iter.hasNext()) {
            return Some.of(iter.next());
        }
        return None.of();
    }

    @Nonnull
    public static <A> List<A> tail(@Nonnull final List<A> list) {
        if (!list.isEmpty()) {
            // subList returns a view backed by the argument, not a copy. Changes to the source
            // list show through in the result.
            return list.subList(1, list.size());
        }
        return ImmutableList.of();
    }

    @Nonnull
    public static <A> Iterable<A> tail(@Nonnull final Iterable<A> list) {
        // The head is consumed as soon as tail is called, not when the result is iterated. The
        // returned Iterable always hands back this same iterator, so it can be traversed only
        // once.
        final Iterator<A> iter = list.iterator();
        // Eat the head
        if (iter.hasNext()) {
            iter.next();
        }
        final Iterable<A> tail = new Iterable<A>() {
            @Override
            public Iterator<A> iterator() {
                return iter;
            }
        };
        return tail;
    }

    @Nonnull
    public static <A> Option<A> last(@Nullable final Iterable<A> list) {
        if (list == null) return None.of();
        // For indexed lists, the last element is read directly. Any other iterable is walked to
        // the end.
        if (list instanceof RandomAccess && list instanceof List) {
            return lastRandomAccess((List<A>) list);
        }
        return lastRecursive(list);
    }

    @Nonnull
    private static <A> Option<A> lastRecursive(@Nonnull final Iterable<A> list) {
        Option<A> none = None.of();
        return foldLeft(none, list, new Function2<Option<A>, A, Option<A>>() {
            @Override
            public Option<A> apply(Option<A> arg1, A arg2) {
                // Each element replaces the previous one, so after the walk the accumulator holds
                // the final element. An empty iterable leaves it as None.
                return Some.of(arg2);
            }
        });
    }

    @Nonnull
    private static <A> Option<A> lastRandomAccess(@Nonnull final List<A> list) {
        int size = list.size();
        if (size > 0) {
            return Some.of(list.get(size-1));
        }
        return None.of();
    }

    /**
     * Copies a map to a new ConcurrentMap
     *
     * @param src the map to copy
     * @param concurrencyLevel the expected level of concurrency
     * @param <T> the keys type
     * @param <U> the values type
     * @return a new ConcurrentMap with the same keys and values as src
     */
    @Nonnull
    public static <T,U> ConcurrentMap<T,U> copyMap(@Nonnull final Map<T,U> src, final int concurrencyLevel) {
        // The new map holds its own entries, so later changes to src are not reflected in it.
        ConcurrentMap<T,U> target = new MapMaker().concurrencyLevel(concurrencyLevel).makeMap();
        target.putAll(src);
        return target;
    }

    /**
     * Copies a map to a new ConcurrentMap
     *
     * @param src the map to copy
     * @param <T> the keys type
     * @param <U> the values type
     * @return a new ConcurrentMap with the same keys and values as src
     */
    @Nonnull
    public static <T,U> ConcurrentMap<T,U> copyMap(@Nonnull final Map<T,U> src) {
        // Uses a concurrency level of 4 when the caller gives none.
        return copyMap(src, 4);
    }


    public static char[] toCharArray(final Iterable<String> stringList) {
        // Check if null
        if( stringList == null ) {
            // A null list gives a null array, not an empty one.
            return null;
        }
        // Create array
        final int    length = getTotalLength( stringList );
        final char[] buffer = new char[length];
        // fold
        final Tuple2<char[],Integer> result = CollectionUtil.foldLeft(new Tuple2<>(buffer, 0), stringList, new Function2<Tuple2<char[], Integer>, String, Tuple2<char[], Integer>>() {
            @Override
            public Tuple2<char[], Integer> apply(Tuple2<char[], Integer> acc, String current) {
                final char[] buff = acc.getFirst();
                System.arraycopy( current.toCharArray(), 0, buff, acc.getSecond(), current.length() );
                return new Tuple2<>(buff, acc.getSecond() + current.length());
            }
        });
        return result.getFirst();
    }

    public static Integer getTotalLength(final Iterable<String> stringList) {
        return foldLeft( 0, stringList, new Function2<Integer, String, Integer>() {
            @Override
            public Integer apply( final Integer acc, final String current ) {
                // A null entry counts as length 0 here.
                return acc + ( current == null? 0 : current.length() );
            }
        });
    }

    @Nonnull
    public static <A> List<A> fill(final int count, final A value) {
        // Every slot holds the same value reference. A count of zero or less returns an empty
        // list.
        final List<A> response = new ArrayList<>();
        for (int i=0; i<count; i++) {
            response.add(value);
        }
        return response;
    }

    // Wraps an iterator so it can be used where an Iterable is expected
    private static final class  IterableWrapper<A> implements Iterable<A> {
        private final Iterator<A> iter;
        public IterableWrapper(Iterator<A> iter) {
            this.iter = iter;
        }
        @Override
        public Iterator<A> iterator() {
            return iter;
        }
    }

    // Small class for testing equality for the string lists
    private static final class StringEqualIgnoreCase implements Predicate<String> {
        private final String target;
        public StringEqualIgnoreCase( final String target ) {
            this.target = target;
        }
        @Override
        public boolean apply( final String input ) {
            // A null input never matches, so null entries are skipped without throwing.
            return input != null && input.equalsIgnoreCase( this.target );
        }
    }

    public static boolean containsIgnoreCase(@Nonnull Iterable<String> stringList, @Nonnull String target) {
        return CollectionUtil.contains( stringList, new StringEqualIgnoreCase(target) );
    }

    public static <A extends Comparable<A>> boolean hasIntersection(final Iterable<A> src, final Collection<A> target) {
        return CollectionUtil.contains( src, new Predicate<A>() {
            @Override
            public boolean apply( final A input ) {
                // Membership follows the target collection's own contains rule.
                return target.contains( input );
            }
        });
    }

    public static boolean hasIntersectionIgnoreCase(final Iterable<String> src, final Collection<String> target ) {
        return CollectionUtil.contains( src, new Predicate<String>() {
            @Override
            public boolean apply( final String input ) {
                // This is a linear scan of target for each element of src.
                return ( CollectionUtil.containsIgnoreCase( target, input ) );
            }
        });
    }

    public static <T> Set<T> intersect(final Set<T> left, final Set<T> right, final Comparator<T> compare) {
        return foldLeft(new HashSet<T>(), left, new Function2<Set<T>, T, Set<T>>() {
            @Override
            public Set<T> apply(Set<T> acc, final T element) {
                // For each element of left, all of right is scanned, so the cost is the product of
                // the sizes. The result holds the matching elements taken from right, not from
                // left.
                for (T matching : FluentIterable.from(right).filter(Functions.equal(element, compare))) {
                    acc.add(matching);
                }
                return acc;
            }
        });
    }

    private static <A> Function<A,Boolean> asFunction(final Predicate<A> p) {
        return new Function<A,Boolean>() {
            @Override
            public Boolean apply(A data) {
                return p.apply(data);
            }
        };
    }

    // Binds the argument so the function can be invoked later without one.
    public static <A,B> Function0<B> partiallyApply(final Function<A,B> f, final A a) {
        return new Function0<B>() {
            @Override
            public B apply() {
                // f runs on every call, not once, so the result is recomputed each time.
                return f.apply(a);
            }
        };
    }

    /**
     *
     * @param iter the iterator to partition
     * @param pred to partition by
     * @param <A> the type of the iterables
     * @return both (true = left, false = right)
     */
    public static <A> Tuple2<Iterable<A>,Iterable<A>> partition(final Iterable<A> iter, final Predicate<A> pred) {
        ImmutableList.Builder<A> t = ImmutableList.builder();
        ImmutableList.Builder<A> f = ImmutableList.builder();
        Tuple2<ImmutableList.Builder<A>,ImmutableList.Builder<A>> results =
                CollectionUtil.foldLeft(new Tuple2<>(t, f), iter,
                    new Function2<Tuple2<ImmutableList.Builder<A>, ImmutableList.Builder<A>>, A, Tuple2<ImmutableList.Builder<A>, ImmutableList.Builder<A>>>() {
                        @Override
                        public Tuple2<ImmutableList.Builder<A>, ImmutableList.Builder<A>> apply(Tuple2<ImmutableList.Builder<A>, ImmutableList.Builder<A>> arg1, A arg2) {
                            // Each element goes to exactly one builder, and the input order is
                            // kept within each list.
                            if (pred.apply(arg2)) arg1.getFirst().add(arg2);
                            else                  arg1.getSecond().add(arg2);
                            return arg1;
                        }
        });
        return new Tuple2<Iterable<A>,Iterable<A>>(results.getFirst().build(), results.getSecond().build());
    }

    /**
     * Convenience function for partitioning the bottom portion of the stack according to pred
     *
     * @param iter the stack to partition
     *
     * @param pred the predicate which decides how to partition
     *
     * @param <A> the element type of the stack
     *
     * @return a tuple of two new stacks
     *
     */
    private static <A> Tuple2<Stack<A>,Stack<A>> partition(final Stack<A> iter, final Predicate<A> pred) {
        final Stack<A> t = new Stack<>();
        final Stack<A> f = new Stack<>();
        // The stack is walked with ReverseIterator, and each element is inserted at index 0. This
        // keeps every element's original relative order in the stack it lands in. An element for
        // which pred is true goes to the second stack, and all others go to the first.
        return foldLeft(new Tuple2<Stack<A>,Stack<A>>(t, f), new ReverseIterator<A>(iter), new Function2<Tuple2<Stack<A>,Stack<A>>, A, Tuple2<Stack<A>,Stack<A>>>() {
            @Override
            public Tuple2<Stack<A>,Stack<A>> apply(Tuple2<Stack<A>,Stack<A>> arg1, A arg2) {
                if (pred.apply(arg2)) arg1.getSecond().insertElementAt(arg2, 0);
                else                  arg1.getFirst().insertElementAt(arg2, 0);
                return new Tuple2<>(arg1.getFirst(), arg1.getSecond());
            }
        });
    }

    /**
     * pops the stack while the predicate holds or until the stack is empty
     *
     * @param iter the stack to partition
     *
     * @param pred the predicate that must be met to traverse
     *
     * @param <A> the type of the stack structures
     *
     * @return a tuple of the popped items and remaining stack items
     */
    public static <A> Tuple2<Stack<A>,Stack<A>> popWhile(final Stack<A> iter, final Predicate<A> pred) {
        return CollectionUtil.partition(iter, new Predicate<A>() {
            // The flag latches to false at the first element that fails pred. From then on every
            // element is treated as failing, so only an unbroken run at the start of the traversal
            // is selected.
            private boolean found = true;
            @Override
            public boolean apply(A value) {
                found = found && pred.apply(value);
                return found;
            }
        });
    }

    /**
     * pops the stack until either the stop condition is met or the stack is empty
     *
     *
     * @param iter the stack to partition
     *
     * @param stopCondition the condition that stops the stack pop
     *
     * @param <A> the type of the stack structures
     *
     * @return a tuple of the popped items and remaining stack items
     *
     * Note this is exactly the same as popWhile but different signature and easier to use in many situations
     */
    public static <A> Tuple2<Stack<A>,Stack<A>> popUntil(final Stack<A> iter, final Predicate<? super A> stopCondition) {
        return CollectionUtil.partition(iter, new Predicate<A>() {
            // The flag latches at the first element that meets stopCondition. That element and
            // every one after it return false, so only the run before it returns true.
            private boolean found = false;
            @Override
            public boolean apply(A value) {
                boolean stop = stopCondition.apply(value);
                found = found || stop;
                return !found;
            }
        });
    }

    /**
     * Test if a collection starts with another collection
     * @param path the list to query
     * @param sub the list to test the beginning for
     * @return true if path begins with all items of sub, in order
     */
    public static <A> boolean startsWith(final Iterable<A> path, final Iterable<A> sub) {
        if (path == null || sub == null) throw new IllegalArgumentException("null");
        Iterator<A> pathIterator = path.iterator();
        boolean starts = true;

        // Iterate the init and ensure it matches
        for (A item : sub) {
            // An empty sub always gives true. A sub longer than path gives false once path runs
            // out. item.equals is called on the sub element, so a null item in sub throws
            // NullPointerException.
            if (pathIterator.hasNext() && item.equals(pathIterator.next())) {
                continue;
            } else {
                starts = false; break;
            }
        }

        return starts;
    }

    public static <A> Iterable<A> toIterable(@Nonnull final Iterator<A> iter) {
        return new IterableWrapper<>(iter);
    }

    @Nonnull
    public static <A> List<A> toList(@Nonnull final Iterator<A> iter) {
        List<A> initial = new ArrayList<>();
        return foldLeft(initial, iter, new Function2<List<A>,A,List<A>>() {
            @Override
            public List<A> apply(List<A> arg1, A arg2) {
                arg1.add(arg2);
                return arg1;
            }
        });
    }

    @Nonnull
    public static <A> List<A> toList(@Nonnull final Iterable<A> iter) {
        return toList(iter.iterator());
    }
    
    @Nonnull
    public  static <A> Set<A> toSet(@Nonnull final Iterator<A> iter) {
        final Set<A> initial = new HashSet<>();
        return foldLeft(initial, iter, new Function2<Set<A>,A,Set<A>>() {
            @Override
            public Set<A> apply(Set<A> arg1, A arg2) {
                arg1.add(arg2);
                return arg1;
            }
        });
    }

    @Nonnull
    public static <A> Set<A> toSet(@Nonnull Iterable<A> iter) {
        return toSet(iter.iterator());
    }

    public static void set(List<String> outbound, int index, String data) {
        // Missing positions up to and including index are padded with "", so set never fails on a
        // short list. Example: with size 2 and index 4, positions 2, 3 and 4 are added, then
        // position 4 is overwritten with data.
        if (outbound.size() <= index) {
            for (int i=outbound.size(); i<=index; i++) {
                outbound.add("");
            }
        }
        outbound.set(index, data);
    }

    /**
     * Gets the element at the given position of an iterable
     *
     * @param iterable the iterable to search
     * @param i the zero-based position
     * @param <A> the element type
     * @return the element if present, None otherwise
     */
    public static <A> Option<A> get(final Iterable<A> iterable, final long i) {
        // The accumulator counts down from i and captures the element seen when the count reaches
        // 0. The quit predicate then stops the walk. Example: i = 2 counts 2, 1, 0, so the third
        // element is returned. If i is negative or not less than the size, the count never reaches
        // 0, the whole iterable is walked, and None is returned.
        return CollectionUtil.foldFast(new Tuple2<Option<A>, Long>(None.<A>of(), i), iterable, new Function2<Tuple2<Option<A>, Long>, A, Tuple2<Option<A>, Long>>() {
            @Override
            public Tuple2<Option<A>, Long> apply(Tuple2<Option<A>, Long> arg1, A arg2) {
                if (arg1.getSecond() == 0) {
                    return new Tuple2<Option<A>, Long>(Some.of(arg2), 0L);
                }
                return new Tuple2<Option<A>, Long>(None.<A>of(), arg1.getSecond() - 1);
            }
        }, new Predicate<Tuple2<Option<A>, Long>>() {
            @Override
            public boolean apply(Tuple2<Option<A>, Long> input) {
                return input.getFirst().isSome();
            }
        }).getFirst();
    }

    public static <A> Option<A> get(final List<A> iterable, final int i) {
        // An index outside 0 to size-1 becomes None instead of an exception.
        try {
            return Some.of(iterable.get(i));
        } catch (IndexOutOfBoundsException oobe) {
            return None.of();
        }
    }

    public static <A,B> Map<A,B> toMap(Iterable<Tuple2<A, B>> iterable) {
        return foldLeft(new HashMap<A,B>(),iterable , new Function2<Map<A, B>, Tuple2<A, B>, Map<A, B>>() {
            @Override
            public Map<A, B> apply(Map<A, B> arg1, Tuple2<A, B> arg2) {
                // Later pairs with the same key overwrite earlier ones.
                arg1.put(arg2.getFirst(), arg2.getSecond());
                return arg1;
            }
        });
    }

    public static <A, B> Function<Function<A, B>, B> apply(final A a, Class<B> classOf) {
        return new Function<Function<A, B>, B>() {
            @Override
            public B apply(Function<A, B>input) {
                return input.apply(a);
            }
        };
    }

    public static <A> Predicate<A> toPredicate(final Function<A, Boolean> f) {
        return new Predicate<A>() {
            @Override
            public boolean apply(@Nullable A input) {
                return f.apply(input);
            }
        };
    }

    public static <K,V> Function<Map.Entry<K,V>,K> getKey(Map<K, V> map) {
        return new Function<Map.Entry<K,V>, K>() {
            @Override
            public K apply(Map.Entry<K,V> input) {
                return input.getKey();
            }
        };
    }

    public static <K,V> Function<Map.Entry<K,V>,V> getValue(Map<K, V> map) {
        return new Function<Map.Entry<K,V>, V>() {
            @Override
            public V apply(Map.Entry<K,V> input) {
                return input.getValue();
            }
        };
    }

    public static <A> Option<A> minOption(Iterable<A> xs, Ordering<A> ordering) {
        try {
            // Ordering.min throws NoSuchElementException on an empty iterable, and this step turns
            // that into None.
            return Some.of(ordering.min(xs));
        } catch (NoSuchElementException e) {
            return None.of();
        }
    }

    public static long sumLong(Iterable<Long> i) {
        return CollectionUtil.foldLeft(0L, i, Functions.addLong);
    }

    public static long sumInt(Iterable<Integer> i) {
        // Each value is widened to long before summing, so the total is not limited by int range.
        Iterable<Long> longVals = FluentIterable.from(i).transform(Functions.longValue);
        return sumLong(longVals);
    }

    /**
     * Pick a random element from a list
     *
     * @param as Non-empty list
     * @return a random element from a list
     */
    public static <A> A random(final List<A> as) {
        Preconditions.checkNotNull(as);
        // An empty list is rejected here because no valid index exists.
        Preconditions.checkArgument(!as.isEmpty());

        // Math.random() is in [0, 1), so the floored index falls in 0 to size-1. Example: with
        // size 3, 0.99 * 3 = 2.97 floors to index 2.
        return as.get(Double.valueOf(Math.floor(Math.random() * as.size())).intValue());
    }

    /**
     * Convert Optional to Stream.
     *
     * @param opt Optional to convert to Stream.
     * @return A one-element stream if {@code opt} is present, empty stream otherwise
     */
    static <T> Stream<T> toStream(Optional<T> opt) {
        // The cast is needed because map(Stream::of) yields an Optional of Stream and orElse must
        // then return the same type.
        return opt.map(Stream::of).orElse(Stream.empty());
    }

}
