/*
 * Gives a default behaviour for every node kind of the fhirpath parse tree: each visit method
 * simply walks that node's children through the runtime's visitChildren. A subclass overrides only
 * the node kinds it needs and inherits this walk for the rest. Control goes depth-first from the
 * node passed to visit, through each child in order. With the runtime's default aggregation, each
 * child's result replaces the one before it, so a parent returns its last child's result.
 */
package org.calleren.cql.gen

import org.antlr.v4.kotlinruntime.tree.AbstractParseTreeVisitor

/**
 * Abstract, so it is only used through a subclass. It implements fhirpathVisitor<T> entirely by
 * delegation, so adding a rule to that interface means adding a matching override here. Each
 * override's return type comes from visitChildren and must stay compatible with the interface
 * signature.
 */
abstract class fhirpathBaseVisitor<T>: AbstractParseTreeVisitor<T>(), fhirpathVisitor<T> {
    /**
     * Every binary-style expression below keeps no state of its own. Any meaning of an operator
     * exists only in a subclass override.
     */
    override fun visitIndexerExpression(ctx: fhirpathParser.IndexerExpressionContext) =
        visitChildren(ctx)

    override fun visitPolarityExpression(ctx: fhirpathParser.PolarityExpressionContext) =
        visitChildren(ctx)

    override fun visitAdditiveExpression(ctx: fhirpathParser.AdditiveExpressionContext) =
        visitChildren(ctx)

    override fun visitMultiplicativeExpression(ctx: fhirpathParser.MultiplicativeExpressionContext) =
        visitChildren(ctx)

    override fun visitUnionExpression(ctx: fhirpathParser.UnionExpressionContext) =
        visitChildren(ctx)

    override fun visitOrExpression(ctx: fhirpathParser.OrExpressionContext) =
        visitChildren(ctx)

    override fun visitAndExpression(ctx: fhirpathParser.AndExpressionContext) =
        visitChildren(ctx)

    override fun visitMembershipExpression(ctx: fhirpathParser.MembershipExpressionContext) =
        visitChildren(ctx)

    override fun visitInequalityExpression(ctx: fhirpathParser.InequalityExpressionContext) =
        visitChildren(ctx)

    /**
     * A subclass that overrides a method like this and skips visitChildren stops the walk there.
     * Nothing below that node is visited unless the override visits it explicitly.
     */
    override fun visitInvocationExpression(ctx: fhirpathParser.InvocationExpressionContext) =
        visitChildren(ctx)

    override fun visitEqualityExpression(ctx: fhirpathParser.EqualityExpressionContext) =
        visitChildren(ctx)

    override fun visitImpliesExpression(ctx: fhirpathParser.ImpliesExpressionContext) =
        visitChildren(ctx)

    /**
     * Where a node has a single child, the default passes that child's result up unchanged. This
     * lets wrapper nodes be left un-overridden.
     */
    override fun visitTermExpression(ctx: fhirpathParser.TermExpressionContext) =
        visitChildren(ctx)

    override fun visitTypeExpression(ctx: fhirpathParser.TypeExpressionContext) =
        visitChildren(ctx)

    override fun visitInvocationTerm(ctx: fhirpathParser.InvocationTermContext) =
        visitChildren(ctx)

    override fun visitLiteralTerm(ctx: fhirpathParser.LiteralTermContext) =
        visitChildren(ctx)

    override fun visitExternalConstantTerm(ctx: fhirpathParser.ExternalConstantTermContext) =
        visitChildren(ctx)

    override fun visitParenthesizedTerm(ctx: fhirpathParser.ParenthesizedTermContext) =
        visitChildren(ctx)

    /**
     * Literal nodes end in tokens. The default walk reaches those through visitTerminal, which by
     * default yields the visitor's default result, not the token text. A subclass must override
     * these methods to produce literal values.
     */
    override fun visitNullLiteral(ctx: fhirpathParser.NullLiteralContext) =
        visitChildren(ctx)

    override fun visitBooleanLiteral(ctx: fhirpathParser.BooleanLiteralContext) =
        visitChildren(ctx)

    override fun visitStringLiteral(ctx: fhirpathParser.StringLiteralContext) =
        visitChildren(ctx)

    override fun visitNumberLiteral(ctx: fhirpathParser.NumberLiteralContext) =
        visitChildren(ctx)

    override fun visitDateLiteral(ctx: fhirpathParser.DateLiteralContext) =
        visitChildren(ctx)

    override fun visitDateTimeLiteral(ctx: fhirpathParser.DateTimeLiteralContext) =
        visitChildren(ctx)

    override fun visitTimeLiteral(ctx: fhirpathParser.TimeLiteralContext) =
        visitChildren(ctx)

    override fun visitQuantityLiteral(ctx: fhirpathParser.QuantityLiteralContext) =
        visitChildren(ctx)

    override fun visitExternalConstant(ctx: fhirpathParser.ExternalConstantContext) =
        visitChildren(ctx)

    override fun visitMemberInvocation(ctx: fhirpathParser.MemberInvocationContext) =
        visitChildren(ctx)

    override fun visitFunctionInvocation(ctx: fhirpathParser.FunctionInvocationContext) =
        visitChildren(ctx)

    override fun visitThisInvocation(ctx: fhirpathParser.ThisInvocationContext) =
        visitChildren(ctx)

    override fun visitIndexInvocation(ctx: fhirpathParser.IndexInvocationContext) =
        visitChildren(ctx)

    override fun visitTotalInvocation(ctx: fhirpathParser.TotalInvocationContext) =
        visitChildren(ctx)

    /**
     * Overriding only an outer node, or only an inner one, changes which results reach the caller.
     * The inner result arrives only while the outer method still walks its children.
     */
    override fun visitFunction(ctx: fhirpathParser.FunctionContext) =
        visitChildren(ctx)

    override fun visitParamList(ctx: fhirpathParser.ParamListContext) =
        visitChildren(ctx)

    override fun visitQuantity(ctx: fhirpathParser.QuantityContext) =
        visitChildren(ctx)

    override fun visitUnit(ctx: fhirpathParser.UnitContext) =
        visitChildren(ctx)

    override fun visitDateTimePrecision(ctx: fhirpathParser.DateTimePrecisionContext) =
        visitChildren(ctx)

    override fun visitPluralDateTimePrecision(ctx: fhirpathParser.PluralDateTimePrecisionContext) =
        visitChildren(ctx)

    override fun visitTypeSpecifier(ctx: fhirpathParser.TypeSpecifierContext) =
        visitChildren(ctx)

    override fun visitQualifiedIdentifier(ctx: fhirpathParser.QualifiedIdentifierContext) =
        visitChildren(ctx)

    /**
     * Leaf-level rules like this one also fall back to visiting their tokens. Without an override
     * they contribute only the default result to their parent.
     */
    override fun visitIdentifier(ctx: fhirpathParser.IdentifierContext) =
        visitChildren(ctx)
}
