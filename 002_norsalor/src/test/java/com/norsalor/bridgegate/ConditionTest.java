/*
 * Exercises Condition, built from COMPARE and VALUE attributes, on single values and whole
 * records. It covers text and ordered compares with their trim, ignore-case and not switches, and
 * empty, null and length checks. It also covers cutting the compared field from delimited, CSV and
 * fixed-width records, and child conditions combined into a record-type match.
 */
package com.norsalor.bridgegate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ConditionTest {

	/**
	 * Only the compare name and value are set; every other setting keeps its default.
	 */
	private static Condition cond(String compare, String value) {
		Map<String, String> attribs = new HashMap<String, String>();
		attribs.put("COMPARE", compare);
		attribs.put("VALUE", value);
		return new Condition(attribs);
	}

	@Test
	void textComparesApplyTrimIgnoreCaseAndNot() {
		Condition c = cond("EQUALS", "abc");
		// The padded upper-case text fails until both trim and ignore case are on, and then not
		// flips the result back.
		assertFalse(c.compare(" ABC ", null));
		c.setCompareActionTrim(true);
		c.setCompareActionIgnoreCase(true);
		assertTrue(c.compare(" ABC ", null));
		c.setCompareActionNot(true);
		assertFalse(c.compare(" ABC ", null));
		assertTrue(cond("STARTS_WITH", "IS").compare("ISA*00", null));
		assertTrue(cond("CONTAINS", "*00").compare("ISA*00", null));
		assertFalse(cond("ENDS_WITH", "X").compare("ISA*00", null));
	}

	@Test
	void orderComparesNumbersAsNumbersElseAsText() {
		// 9 is less than 10 as numbers though "9" sorts after "10" as text; b and c are compared
		// as text, and 10 equals 10.0 numerically.
		assertTrue(cond("LESS_THAN", "10").compare("9", null));
		assertFalse(cond("LESS_THAN", "b").compare("c", null));
		assertTrue(cond("GREATER_THAN_EQUALS", "10.0").compare("10", null));
	}

	@Test
	void emptyNullAndLengthChecks() {
		assertTrue(cond("EMPTY", null).compare("", null));
		assertTrue(cond("ISNULL", null).compare(null, null));
		assertFalse(cond("EQUALS", "x").compare(null, null));
		assertTrue(cond("FIELD_LENGTH_GREATER_THAN", "2").compare("abc", null));
		// An unknown compare name is an error rather than a false result.
		assertThrows(BridgeGateException.class, () -> cond("BOGUS", "x").compare("x", null));
	}

	@Test
	void fieldIsCutFromDelimitedOrFixedRecord() {
		Condition c = cond("EQUALS", "BC");
		c.setFieldNum(2);
		// Field numbers count from 1, so field 2 of A|BC|D is BC, and field 5 does not exist and
		// gives null.
		assertEquals("BC", c.getFieldFromRecord("A|BC|D", "|", null, null, null, null));
		c.setFieldNum(5);
		assertNull(c.getFieldFromRecord("A|BC|D", "|", null, null, null, null));
		Condition fixed = cond("EQUALS", "BC");
		fixed.setRecordType("REC");
		// Positions are 1-based and inclusive: 2 to 3 of ABCD is BC, which matches and yields REC,
		// while AXYD gives XY and no type.
		fixed.setBegin(2);
		fixed.setEnd(3);
		assertEquals("BC", fixed.getFieldFromRecord("ABCD", null, null, null, null, null));
		assertEquals("REC", fixed.getRecordTypeByCompare("ABCD", null, null, null, null));
		assertNull(fixed.getRecordTypeByCompare("AXYD", null, null, null, null));
	}

	@Test
	void aCsvFieldIsCutAtTheWholeDelimiter() {
		Condition c = cond("EQUALS", "BC");
		c.setFieldNum(2);
		// With CSV the whole || splits the record into A|x, BC and D, so field 2 is BC.
		assertEquals("BC", c.getFieldFromRecord("A|x||BC||D", "||", null, null, "CSV", null));
	}

	@Test
	void aParseRightSubstringSkipsTheWholeStartDelimiter() throws Exception {
		Map<String, String> attribs = new HashMap<String, String>();
		attribs.put("COMPARE", "EQUALS");
		attribs.put("VALUE", "ABC");
		// The SUBSTRING parts are joined with the 0x1F unit separator; the text after the
		// two-character start delimiter [[ up to ] is expected to be ABC.
		attribs.put("SUBSTRING", String.join("\u001f", "PARSERIGHT", "1", "]", "1", "[["));
		assertEquals("ABC", new Condition(attribs).getFieldFromRecord("REC[[ABC]", null, null, null, null, null));
	}

	@Test
	void aFieldNamedOnAFixedWidthTemplateIsCutByItsPositions() {
		Record body = new Record();
		body.setRecordType("REC");
		String[][] fields = { { "ID", "1", "2" }, { "CODE", "3", "5" } };
		for (String[] f : fields) {
			Field field = new Field();
			field.setName(f[0]);
			field.setBegin(Integer.parseInt(f[1]));
			field.setEnd(Integer.parseInt(f[2]));
			body.getFieldList().add(field);
		}
		Condition c = cond("EQUALS", "XYZ");
		c.setRecordType("REC");
		c.setCompareField("CODE");
		// calculateDerived looks CODE up in the fixed-length template, positions 3 to 5, so 01XYZ
		// matches on XYZ.
		c.calculateDerived(body, "FIXED_LENGTH");
		assertEquals("REC", c.getRecordTypeByCompare("01XYZ", null, null, null, null));
	}

	@Test
	void childConditionsCombineByOperator() {
		Condition parent = cond("EQUALS", "");
		parent.setRecordType("REC");
		Condition a = cond("STARTS_WITH", "A");
		a.setBegin(1);
		a.setEnd(2);
		a.setOperator("AND");
		Condition b = cond("ENDS_WITH", "Z");
		b.setBegin(1);
		b.setEnd(2);
		b.setOperator("OR");
		parent.getConditionList().add(a);
		parent.getConditionList().add(b);
		// AB passes the AND child and XZ the OR child, leaving no translation errors; XY fails
		// both and leaves two, the second naming its ENDS_WITH compare.
		assertEquals("REC", parent.getRecordTypeByCompare("AB", null, null, null, null));
		assertEquals("REC", parent.getRecordTypeByCompare("XZ", null, null, null, null));
		assertTrue(parent.getTranslationErrors().isEmpty());
		assertNull(parent.getRecordTypeByCompare("XY", null, null, null, null));
		assertEquals(2, parent.getTranslationErrors().size());
		assertTrue(parent.getTranslationErrors().get(1).toString().endsWith("'XY' ENDS_WITH 'Z'"));
	}
}
