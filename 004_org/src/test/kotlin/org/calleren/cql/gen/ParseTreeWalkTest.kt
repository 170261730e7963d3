/*
 * Checks the CQL base visitor and listener against a small tree built by hand from rule contexts,
 * with no parsing and no tokens. The visitor test pins how default visits combine child results.
 * The listener test pins the enter and exit order of a depth-first walk.
 */
package org.calleren.cql.gen

import java.lang.reflect.Proxy
import org.antlr.v4.kotlinruntime.tree.ParseTreeWalker
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ParseTreeWalkTest {
    // library: LibraryDefinition(QualifiedIdentifier(Identifier)), UsingDefinition(ModelIdentifier(Identifier))
    private fun tree() = cqlParser.LibraryContext().apply {
        // Children are added in source order, and both tests depend on that order.
        addChild(cqlParser.LibraryDefinitionContext().apply {
            addChild(cqlParser.QualifiedIdentifierContext().apply { addChild(cqlParser.IdentifierContext()) })
        })
        addChild(cqlParser.UsingDefinitionContext().apply {
            addChild(cqlParser.ModelIdentifierContext().apply { addChild(cqlParser.IdentifierContext()) })
        })
    }

    @Test
    fun visitorReachesOverriddenRulesThroughTheDefaults() {
        val visitor = object : cqlBaseVisitor<List<String>>() {
            // With an empty default and concatenation as the aggregate, visitChildren returns the
            // children's lists joined in order. Rules left to the default therefore pass through
            // whatever their subtrees return.
            override fun defaultResult() = emptyList<String>()
            override fun aggregateResult(aggregate: List<String>, nextResult: List<String>) = aggregate + nextResult
            override fun visitIdentifier(ctx: cqlParser.IdentifierContext) = listOf("identifier")
            // Puts "model" ahead of what its own Identifier child returns.
            override fun visitModelIdentifier(ctx: cqlParser.ModelIdentifierContext) = listOf("model") + visitChildren(ctx)
        }
        // Trace: the library, library definition and qualified identifier use the defaults and
        // yield the first "identifier"; the using definition then yields "model" followed by its
        // identifier.
        assertEquals(listOf("identifier", "model", "identifier"), tree().accept(visitor))
    }

    @Test
    fun walkerCallsListenerEnterAndExitInTreeOrder() {
        val calls = mutableListOf<String>()
        // A dynamic proxy answers every listener method. It records each name except
        // enterEveryRule, exitEveryRule and the visit callbacks for terminals and error nodes, so
        // only the rule-specific enter and exit calls remain.
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(cqlListener::class.java)) { _, method, _ ->
            if (!method.name.endsWith("EveryRule") && !method.name.startsWith("visit")) calls += method.name
            null
        } as cqlListener
        ParseTreeWalker.DEFAULT.walk(listener, tree())
        assertEquals(
            listOf(
                "enterLibrary", "enterLibraryDefinition", "enterQualifiedIdentifier", "enterIdentifier", "exitIdentifier",
                "exitQualifiedIdentifier", "exitLibraryDefinition", "enterUsingDefinition", "enterModelIdentifier",
                "enterIdentifier", "exitIdentifier", "exitModelIdentifier", "exitUsingDefinition", "exitLibrary",
            ),
            calls,
        )
    }
}
