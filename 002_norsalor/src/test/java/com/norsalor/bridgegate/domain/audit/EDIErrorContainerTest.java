/*
 * Fills an error container with one functional group, one transaction set and four errors, then
 * walks the acknowledgement relation it builds: group, then set, then segment, then element errors
 * under their segment.
 */
package com.norsalor.bridgegate.domain.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsalor.bridgegate.Relation;

import java.util.List;

import org.junit.jupiter.api.Test;

class EDIErrorContainerTest {

	/**
	 * Each error made here has group 12, set 0001 and segment N1, so only type, position, element
	 * number and code differ between them.
	 */
	private static EDIErrorObject error(String valType, String segPos, String elementNum, String code) {
		EDIErrorObject e = new EDIErrorObject();
		e.setValType(valType);
		e.setFctGroupCtrlNum("12");
		e.setTSetCtrlNum("0001");
		e.setSegId("N1");
		e.setSegPos(segPos);
		e.setElementNum(elementNum);
		e.setErrCode(code);
		return e;
	}

	@Test
	void acknowledgementRelationNestsElementErrorsUnderTheirSegment() {
		EDIErrorContainer c = new EDIErrorContainer();
		EDIFGrpInfo fg = new EDIFGrpInfo();
		fg.setFGrpControlNum("12");
		fg.setAckCode("P");
		c.addFGrpInfo(null, fg);
		EDITSetInfo ts = new EDITSetInfo();
		ts.setFGrpControlNum("12");
		ts.setTSetControlNum("0001");
		ts.setAckCode("R");
		c.addTSetInfo(null, ts);
		c.addError(error("SEGMENT", "5", null, "8"));
		c.addError(error("ELEMENT", "5", "2", "1"));
		c.addError(error("ELEMENT", "7", "1", "4"));
		// Repeats the first segment error; the segment count of one below shows the repeat is not
		// stored twice.
		c.addError(error("SEGMENT", "5", null, "8"));

		assertEquals(1, c.getEdiSegmentErrors().size());
		assertTrue(c.hasErrors("ELEMENT"));
		assertFalse(c.hasErrors("FUNCGRP"));

		Relation group = c.getRelation(null);
		assertEquals("FNCT_GRP_VAL_ERR", group.getType());
		Relation set = (Relation) ((List<?>) group.get("TRN_SET_VAL_ERR")).get(0);
		assertEquals("R", set.get("TRAN_SET_ACK_CODE"));
		Relation seg = (Relation) ((List<?>) set.get("SEG_VAL_ERR")).get(0);
		assertEquals("5", seg.get("SEGMENT_POSITION"));
		// Only the element error at position 5 is listed under segment 5; the one at position 7
		// has no segment error to sit under.
		List<?> elements = (List<?>) seg.get("ELEM_VAL_ERR");
		assertEquals(1, elements.size());
		assertEquals("2", ((Relation) elements.get(0)).get("MAP_ELEMENT_NUMBER"));
	}
}
