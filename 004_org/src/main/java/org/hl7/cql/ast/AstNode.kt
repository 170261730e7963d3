package org.hl7.cql.ast

/**
 * A node of the CQL syntax tree, with the place in the source it came from.
 */
interface AstNode {
    /**
     * Nodes with no source position use Locator.UNKNOWN.
     */
    val locator: Locator
}
