package com.norsalor.bridgegate.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.Field;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

class CustomDBFieldTest {

	@Test
	void sequenceCountsFromStartByIncrement() throws Exception {
		CustomDBField seq = new CustomDBField();
		HashMap attribs = new HashMap();
		attribs.put("TYPE", "SEQUENCE");
		attribs.put("NAME", "counter");
		seq.setAttribs(attribs);
		HashMap sequence = new HashMap();
		sequence.put("START", "5");
		sequence.put("INCREMENT", "2");
		seq.setSequenceAttribs(sequence);
		HashMap out = new HashMap();
		out.put("MAPNAME", "NEXT_ID");
		ArrayList fields = new ArrayList();
		fields.add(new Field(out));
		seq.setOutboundFieldList(fields);

		seq.execute(new HashMap(), "1");
		assertEquals(5L, seq.getOutboundArgMap().get("NEXT_ID"));
		seq.execute(new HashMap(), "1");
		assertEquals(7L, seq.getOutboundArgMap().get("NEXT_ID"));
	}
}
