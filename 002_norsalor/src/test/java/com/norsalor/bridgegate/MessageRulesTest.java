/*
 * Checks that UniqueMessageList folds repeated messages into counted lines under a group header,
 * and that Replace reads find and replace pairs from separated text.
 */
package com.norsalor.bridgegate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class MessageRulesTest {

	@Test
	void uniqueMessagesAreCountedAndGrouped() {
		UniqueMessageList list = new UniqueMessageList();
		list.setGroup("G1", "Header");
		list.putMessage("E1", "v1");
		list.putMessage("E1", "v2");
		list.clearGroup();
		list.putMessage("E2");
		// E1 put twice becomes one line with its count and both values; E2, put after the group
		// was cleared, stands alone.
		assertEquals(Arrays.asList("Header", "E1 (2 " + LocalizedText.encodeKey("OCCURRENCES") + ")"
				+ LocalizedText.encodeKey("VALUE_") + "(v1, v2)", "E2"), list.getStatusMessages());
	}

	@Test
	void replaceListIsReadFromSeparatedPairs() {
		// Pairs end at 0x1E and split at 0x1F; the pair with an empty find is skipped, and a
		// missing replace becomes empty.
		List<?> list = Replace.getReplaceListFromString("a\u001fb\u001e\u001fskipped\u001ec\u001e");
		List<String> pairs = new ArrayList<String>();
		for (Object o : list) {
			pairs.add(((Replace) o).getFind() + "=" + ((Replace) o).getReplace());
		}
		assertEquals(Arrays.asList("a=b", "c="), pairs);
	}
}
