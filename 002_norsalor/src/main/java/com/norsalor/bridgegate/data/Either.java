package com.norsalor.bridgegate.data;

import java.io.Serializable;
import java.util.NoSuchElementException;

/**
 * One of two values: by custom the left holds a failure and the right a result.
 */
public final class Either<L, R> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean isLeft;
    private final L left;
    private final R right;

    /**
     * isLeft decides which side is present. The other side is always null, and the present side
     * may itself be null.
     */
    private Either(boolean isLeft, L left, R right) {
        this.isLeft = isLeft;
        this.left = left;
        this.right = right;
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<L, R>(true, value, null);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<L, R>(false, null, value);
    }

    /**
     * left(null) still gives a left, so test the side with isLeft rather than by checking the
     * value for null.
     */
    public boolean isLeft() {
        return isLeft;
    }

    public boolean isRight() {
        return !isLeft;
    }

    /** The left value; throws NoSuchElementException on a right. */
    public L getLeft() {
        if (!isLeft) {
            throw new NoSuchElementException("Either.getLeft on a right");
        }
        return left;
    }

    /** The right value; throws NoSuchElementException on a left. */
    public R getRight() {
        if (isLeft) {
            throw new NoSuchElementException("Either.getRight on a left");
        }
        return right;
    }

    @Override
    public String toString() {
        return isLeft ? "Left(" + left + ")" : "Right(" + right + ")";
    }
}
