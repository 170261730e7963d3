/*
 * Checks the JSON form of the CQL syntax tree. Every polymorphic node carries its subtype in a
 * "kind" field, decoding picks the subtype from that field, and a full tree with locator and
 * problems reads back equal.
 */
package org.hl7.cql.ast

import kotlinx.serialization.SerializationException
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class AstJsonTest {
    @Test
    fun treeSerialisesWithKindTagsAndReadsBackEqual() {
        val tree = ExpressionResult(
            OperatorUnaryExpression(
                UnaryOperator.NOT,
                ExistsExpression(
                    TypeExtentExpression(TypeExtentKind.MAXIMUM, NamedTypeSpecifier(QualifiedIdentifier(listOf("System", "Integer")))),
                    Locator(1, 5, 1, 30),
                ),
            ),
            listOf(Problem("not checked")),
        )
        val json = Json.encodeToString(tree)
        // Each of the three nested polymorphic nodes needs its own tag; the JSON text is passed as
        // the failure message.
        listOf("unary", "exists", "typeExtent").forEach { assertTrue(json.contains("\"kind\":\"$it\""), json) }
        assertEquals(tree, Json.decodeFromString<ExpressionResult>(json))
    }

    @Test
    fun kindFieldChoosesTheSubtype() {
        assertEquals(
            ExistsExpression(StringLiteral("x")),
            Json.decodeFromString<Expression>("""{"kind":"exists","operand":{"kind":"string","value":"x"}}"""),
        )
        assertEquals(
            OverlapsIntervalPhrase(TemporalRelationshipDirection.BEFORE),
            Json.decodeFromString<IntervalOperatorPhrase>("""{"kind":"overlaps","direction":"before"}"""),
        )
        // The same data tagged under "type" instead of "kind" names no subtype and must not
        // decode.
        assertThrows(SerializationException::class.java) {
            Json.decodeFromString<Expression>("""{"type":"string","value":"x"}""")
        }
    }
}
