/*
 * An immutable triple; like Tuple2 it compares, hashes and prints all three elements, any of which
 * may be null.
 */
package com.norsalor.bridgegate.data;

import java.io.Serializable;
import java.util.Objects;

/** Three values together. */
public class Tuple3<A, B, C> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final A first;
    private final B second;
    private final C third;

    public Tuple3(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    public C getThird() {
        return third;
    }

    @Override
    public boolean equals(Object o) {
        // A Tuple2 is never equal to a Tuple3, since the two classes are unrelated; a subclass
        // instance with the same three values does count as equal.
        if (!(o instanceof Tuple3)) {
            return false;
        }
        Tuple3<?, ?, ?> t = (Tuple3<?, ?, ?>) o;
        return Objects.equals(first, t.first) && Objects.equals(second, t.second) && Objects.equals(third, t.third);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts nulls, so (null, null, null) hashes without error.
        return Objects.hash(first, second, third);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ", " + third + ")";
    }
}
