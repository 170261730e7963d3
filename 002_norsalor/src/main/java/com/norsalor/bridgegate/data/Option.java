package com.norsalor.bridgegate.data;

import java.io.Serializable;
import java.util.Iterator;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.norsalor.bridgegate.function.Function;
import com.norsalor.bridgegate.function.Function0;

/**
 * An optional value: either {@link Some} holding a non-null value or {@link None}. Iterating over
 * it visits the value once, or not at all.
 */
public abstract class Option<A> implements Iterable<A>, Serializable {

    private static final long serialVersionUID = 1L;

    Option() {
    }

    /** Some(value) for a non-null value, None for null. */
    public static <A> Option<A> of(A value) {
        // Null maps to None. Some.of itself rejects null.
        return value == null ? None.<A>of() : Some.of(value);
    }

    /** Converts a Guava Optional. */
    public static <A> Option<A> from(Optional<A> optional) {
        // A null Optional counts as absent.
        return optional != null && optional.isPresent() ? Some.of(optional.get()) : None.<A>of();
    }

    /** A function that takes the value out of an Option; it throws on None. */
    public static <A> Function<Option<A>, A> fget() {
        return new Function<Option<A>, A>() {
            @Override
            public A apply(Option<A> input) {
                return input.get();
            }
        };
    }

    public abstract boolean isSome();

    public final boolean isNone() {
        return !isSome();
    }

    /** The value; throws NoSuchElementException on None. */
    public abstract A get();

    /**
     * other is returned only for None and may be null.
     */
    public final A getOrElse(A other) {
        return isSome() ? get() : other;
    }

    /** The value, or the result of the given function, which runs only for None. */
    public final A getOrElse(Function0<? extends A> other) {
        return isSome() ? get() : other.apply();
    }

    /** This option when it is Some, else the other one. */
    public final Option<A> orElse(Option<A> other) {
        return isSome() ? this : other;
    }

    public final A orNull() {
        return isSome() ? get() : null;
    }

    /**
     * A null result from f gives None rather than a Some of null.
     */
    public final <B> Option<B> map(com.google.common.base.Function<? super A, ? extends B> f) {
        return isSome() ? Option.<B>of(f.apply(get())) : None.<B>of();
    }

    public final <B> Option<B> flatMap(com.google.common.base.Function<? super A, Option<B>> f) {
        // The Option from f is returned as it is, so f decides between Some and None.
        return isSome() ? f.apply(get()) : None.<B>of();
    }

    public final Option<A> filter(Predicate<? super A> p) {
        // The predicate runs only on Some.
        return isSome() && p.apply(get()) ? this : None.<A>of();
    }

    /**
     * Starts a match on this option: the function runs on the value of Some, the one given to
     * {@link Match#none} runs for None.
     */
    public final <B> Match<A, B> some(com.google.common.base.Function<? super A, ? extends B> f) {
        return new Match<A, B>(this, f);
    }

    @Override
    public final Iterator<A> iterator() {
        // Lets an option drive a for-each loop: one pass for Some, none for None.
        return isSome() ? com.google.common.collect.Iterators.singletonIterator(get())
                : java.util.Collections.<A>emptyIterator();
    }

    /** The second half of a match started by {@link Option#some}. */
    public static final class Match<A, B> {
        private final Option<A> option;
        private final com.google.common.base.Function<? super A, ? extends B> someFunction;

        Match(Option<A> option, com.google.common.base.Function<? super A, ? extends B> someFunction) {
            this.option = option;
            this.someFunction = someFunction;
        }

        public B none(Function0<? extends B> noneFunction) {
            // Exactly one of the two functions runs.
            return option.isSome() ? someFunction.apply(option.get()) : noneFunction.apply();
        }
    }
}
