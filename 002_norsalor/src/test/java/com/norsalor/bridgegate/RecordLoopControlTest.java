/*
 * Counts how often RecordLoopControl lets a loop run. loopAtLeastOnce allows the first pass and
 * each true getNext one more, so a positive number, even padded, gives that many runs, and
 * anything else gives none.
 */
package com.norsalor.bridgegate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class RecordLoopControlTest {

	private static int runs(String value) {
		RecordLoopControl control = new RecordLoopControl(value);
		if (!control.loopAtLeastOnce()) {
			return 0;
		}
		int n = 1;
		while (control.getNext(null)) {
			n++;
		}
		return n;
	}

	@Test
	void theLoopRunsAsOftenAsTheControlValueSays() {
		assertEquals(3, runs("3"));
		assertEquals(1, runs(" 1 "));
	}

	@Test
	void aValueThatIsNoPositiveNumberRunsNothing() {
		assertEquals(0, runs("0"));
		assertEquals(0, runs("abc"));
		assertFalse(new RecordLoopControl(null).loopAtLeastOnce());
	}
}
