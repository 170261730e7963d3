/*
 * Runs CustomDBField against the test database that TestServerInstall.start sets up, in two modes.
 * A SEQUENCE field keeps a counter per sequence name and ID. A query lookup fills a placeholder
 * from the argument map and maps a result column to an outbound field name.
 */
package com.norsalor.bridgegate.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Field;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** EDI/HL7 control numbers: a SEQUENCE field as the template builders make it, on the test database. */
class CustomDBFieldTest {

	@Test
	void sequenceGoesOnPerNameAndIdAcrossParsedTemplates() throws Exception {
		TestServerInstall.start();
		// Worked numbers: ISA with 850 gives 1, then 2, while ISA with 810 and GS with 850 each
		// start at 1. So the counter is keyed on both the name and the ID, and it persists across
		// new field objects.
		assertEquals(1L, next("ISA", "850"));
		assertEquals(2L, next("ISA", "850"));
		assertEquals(1L, next("ISA", "810"));
		assertEquals(1L, next("GS", "850"));
	}

	@Test
	void queryLookupTakesItsArgumentAndFillsTheOutboundValue() throws Exception {
		TestServerInstall.start();
		CustomDBField lookup = new CustomDBField();
		// The lookup takes its connection settings from a copy of the controller's pool
		// attributes.
		lookup.setConnectionAttribs(new HashMap<String, String>(BridgeGateController.getInstance().getDBPoolAttributes()));
		// {PO} is replaced by the PO argument 4711 without quotes. The result column LINE is
		// mapped to PO_LINE through ARGNAME, and the expanded query text is written back into the
		// argument map.
		lookup.setQueryString("SELECT CONCAT({PO}, '-1') AS LINE");
		HashMap out = new HashMap();
		out.put("MAPNAME", "PO_LINE");
		out.put("ARGNAME", "LINE");
		ArrayList fields = new ArrayList();
		fields.add(new Field(out));
		lookup.setOutboundFieldList(fields);
		HashMap args = new HashMap();
		args.put("PO", "4711");
		lookup.execute(args, "1");
		assertEquals("4711-1", lookup.getOutboundArgMap().get("PO_LINE"));
		assertEquals("SELECT CONCAT(4711, '-1') AS LINE", args.get("EXPANDED_QUERY"));
	}

	/** A new field each time, as when the template is parsed again. */
	private static Object next(String name, String id) throws Exception {
		CustomDBField seq = new CustomDBField();
		seq.setType("SEQUENCE");
		HashMap sequence = new HashMap();
		sequence.put("NAME", name);
		seq.setSequenceAttribs(sequence);
		HashMap out = new HashMap();
		out.put("MAPNAME", "CTRL_NUM");
		ArrayList fields = new ArrayList();
		fields.add(new Field(out));
		seq.setOutboundFieldList(fields);
		HashMap args = new HashMap();
		args.put("ID", id);
		seq.execute(args, "1");
		return seq.getOutboundArgMap().get("CTRL_NUM");
	}
}
