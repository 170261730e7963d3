package com.norsalor.bridgegate.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

class OptionTest {

    @Test
    void nullGivesNoneAndNothingRunsOnIt() {
        Option<String> none = Option.of(null);
        assertTrue(none.isNone());
        assertNull(none.orNull());
        assertTrue(none.map(s -> { throw new AssertionError("mapped None"); }).isNone());
        assertEquals("d", none.getOrElse(() -> "d"));
        assertThrows(NoSuchElementException.class, none::get);
        List<String> seen = new ArrayList<>();
        for (String s : none) {
            seen.add(s);
        }
        assertTrue(seen.isEmpty());
    }

    @Test
    void someValueIsMappedMatchedAndIteratedOnce() {
        Option<String> some = Option.of("ab");
        assertEquals(Integer.valueOf(2), some.map(String::length).get());
        assertEquals("AB", some.<String>some(String::toUpperCase).none(() -> "none"));
        assertEquals("none", Option.<String>of(null).<String>some(String::toUpperCase).none(() -> "none"));
        assertTrue(some.flatMap(s -> None.<Integer>of()).isNone());
        assertFalse(some.filter(s -> s.isEmpty()).isSome());
        int runs = 0;
        for (String s : some) {
            runs++;
        }
        assertEquals(1, runs);
    }

    @Test
    void eitherGivesOnlyItsOwnSide() {
        Either<Exception, Integer> right = Either.right(3);
        Either<Exception, Integer> left = Either.left(new IllegalStateException("x"));
        assertTrue(right.isRight());
        assertEquals(Integer.valueOf(3), right.getRight());
        assertTrue(left.isLeft());
        assertEquals("x", left.getLeft().getMessage());
        assertThrows(NoSuchElementException.class, left::getRight);
        assertThrows(NoSuchElementException.class, right::getLeft);
    }
}
