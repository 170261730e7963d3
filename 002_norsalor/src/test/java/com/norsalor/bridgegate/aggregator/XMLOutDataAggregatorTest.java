/*
 * Checks how the XML output aggregator handles an element that receives no content. The outcome
 * depends on SUPPRESS_EMPTY_RECORDS in the header and on a per-element override. writeEmptyElement
 * opens a loop, closes it as a field and closes the loop without appending anything.
 */
package com.norsalor.bridgegate.aggregator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsalor.bridgegate.datatypes.DataType;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class XMLOutDataAggregatorTest {

	/**
	 * The suppress argument goes into the header unchanged; passing null stores a null value, so
	 * the header holds no TRUE setting.
	 */
	private static OutDataAggregator aggregator(String suppress) {
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("FILETYPE", "XML");
		header.put("XML_BODY_NAME", "Root");
		header.put("SUPPRESS_EMPTY_RECORDS", suppress);
		return DataAggregatorFactory.getInstance().createAggregator(DataType.getDataType("XML"), header, null, null, "1", "UTF-8");
	}

	private static void writeEmptyElement(OutDataAggregator agg, String name) {
		agg.createLoop(name, null);
		agg.closeField(name, false, null);
		agg.closeLoop(name, null);
	}

	/**
	 * With FALSE, the empty Item stays as an open and close tag pair. With TRUE, the empty Item
	 * inside Order disappears, while Order itself keeps its content x.
	 */
	@Test
	void emptyRecordsAreDroppedOnlyWhenSuppressed() {
		OutDataAggregator kept = aggregator("FALSE");
		writeEmptyElement(kept, "Item");
		assertEquals("<Item></Item>", kept.getAggregateSB().toString());

		OutDataAggregator suppressed = aggregator("TRUE");
		assertTrue(suppressed instanceof XMLOutDataAggregator);
		suppressed.createLoop("Order", null);
		suppressed.closeField("Order", false, null);
		writeEmptyElement(suppressed, "Item");
		suppressed.append("x");
		suppressed.closeLoop("Order", null);
		assertEquals("<Order>x</Order>", suppressed.getAggregateSB().toString());
	}

	@Test
	void theElementOverrideSuppressesForOneElement() {
		// The override is true while Item is written and false while Other is written, so only
		// Other survives, whatever the header says.
		XMLOutDataAggregator agg = (XMLOutDataAggregator) aggregator(null);
		agg.setSuppressEmptyRecordsOverride(true);
		writeEmptyElement(agg, "Item");
		agg.setSuppressEmptyRecordsOverride(false);
		writeEmptyElement(agg, "Other");
		assertEquals("<Other></Other>", agg.getAggregateSB().toString());
	}
}
