/*
 * An immutable pair whose equality and hash come from both elements, either of which may be null.
 */
package com.norsalor.bridgegate.data;

import java.io.Serializable;
import java.util.Objects;

/** A pair of values. */
public class Tuple2<A, B> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final A first;
    private final B second;

    public Tuple2(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Tuple2)) {
            return false;
        }
        Tuple2<?, ?> t = (Tuple2<?, ?>) o;
        // Objects.equals lets either element be null, so (null, "x") equals (null, "x"); element
        // types are not checked at runtime, only the values decide.
        return Objects.equals(first, t.first) && Objects.equals(second, t.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
