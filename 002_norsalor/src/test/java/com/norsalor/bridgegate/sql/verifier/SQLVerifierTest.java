/*
 * Feeds SQL text to SQLVerifier.parse and checks the SQLBundle it returns. That covers the select
 * modifiers, each select-list field split into a table qualifier and a column, the FROM tables as
 * name and alias pairs, and the remaining text from WHERE on. Anything that is not a SELECT makes
 * parse throw.
 */
package com.norsalor.bridgegate.sql.verifier;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class SQLVerifierTest {

	@Test
	void parsesModifiersSelectListAndFromTables() throws Exception {
		// The commas inside concat(...) and the quoted 'FROM x' must not end a field or start the
		// FROM clause, so the list stays at four fields.
		SQLBundle b = new SQLVerifier().parse("select distinct o.id, c.name AS cname, concat(o.a, ',', o.b), 'FROM x' "
				+ "from orders o left outer join customers c on o.cid = c.id, items where o.id > 1 order by o.id");
		assertEquals("distinct", b.getSelectModifiers());
		assertEquals(4, b.getSqlFields().size());
		assertEquals("o", b.getSqlFields().get(0).getTableName());
		assertEquals("name AS cname", b.getSqlFields().get(1).getColumn());
		assertNull(b.getSqlFields().get(2).getTableName());
		assertEquals("'FROM x'", b.getSqlFields().get(3).getColumn());
		assertEquals(3, b.getTables().size());
		// A joined table keeps its alias, and a table given without one has null in the alias
		// slot.
		assertArrayEquals(new String[] { "customers", "c" }, b.getTables().get(1));
		assertArrayEquals(new String[] { "items", null }, b.getTables().get(2));
		assertEquals("where o.id > 1 order by o.id", b.getRemainder());
	}

	@Test
	void onlySelectStatementsParse() {
		assertThrows(Exception.class, () -> new SQLVerifier().parse("update t set a = 1"));
		// "SELECTa" with no space after the keyword is not taken as a SELECT.
		assertThrows(Exception.class, () -> new SQLVerifier().parse("SELECTa FROM t"));
	}
}
