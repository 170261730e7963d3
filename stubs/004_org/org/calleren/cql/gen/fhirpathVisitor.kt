// Stand-in for the visitor interface that ANTLR's Kotlin target generates from the FHIRPath grammar: one
// visit method per rule context of fhirpathParser. The results are nullable, as fhirpathBaseVisitor declares them.
package org.calleren.cql.gen

import org.antlr.v4.kotlinruntime.tree.ParseTreeVisitor

interface fhirpathVisitor<T> : ParseTreeVisitor<T> {
    fun visitIndexerExpression(ctx: fhirpathParser.IndexerExpressionContext): T?
    fun visitPolarityExpression(ctx: fhirpathParser.PolarityExpressionContext): T?
    fun visitAdditiveExpression(ctx: fhirpathParser.AdditiveExpressionContext): T?
    fun visitMultiplicativeExpression(ctx: fhirpathParser.MultiplicativeExpressionContext): T?
    fun visitUnionExpression(ctx: fhirpathParser.UnionExpressionContext): T?
    fun visitOrExpression(ctx: fhirpathParser.OrExpressionContext): T?
    fun visitAndExpression(ctx: fhirpathParser.AndExpressionContext): T?
    fun visitMembershipExpression(ctx: fhirpathParser.MembershipExpressionContext): T?
    fun visitInequalityExpression(ctx: fhirpathParser.InequalityExpressionContext): T?
    fun visitInvocationExpression(ctx: fhirpathParser.InvocationExpressionContext): T?
    fun visitEqualityExpression(ctx: fhirpathParser.EqualityExpressionContext): T?
    fun visitImpliesExpression(ctx: fhirpathParser.ImpliesExpressionContext): T?
    fun visitTermExpression(ctx: fhirpathParser.TermExpressionContext): T?
    fun visitTypeExpression(ctx: fhirpathParser.TypeExpressionContext): T?
    fun visitInvocationTerm(ctx: fhirpathParser.InvocationTermContext): T?
    fun visitLiteralTerm(ctx: fhirpathParser.LiteralTermContext): T?
    fun visitExternalConstantTerm(ctx: fhirpathParser.ExternalConstantTermContext): T?
    fun visitParenthesizedTerm(ctx: fhirpathParser.ParenthesizedTermContext): T?
    fun visitNullLiteral(ctx: fhirpathParser.NullLiteralContext): T?
    fun visitBooleanLiteral(ctx: fhirpathParser.BooleanLiteralContext): T?
    fun visitStringLiteral(ctx: fhirpathParser.StringLiteralContext): T?
    fun visitNumberLiteral(ctx: fhirpathParser.NumberLiteralContext): T?
    fun visitDateLiteral(ctx: fhirpathParser.DateLiteralContext): T?
    fun visitDateTimeLiteral(ctx: fhirpathParser.DateTimeLiteralContext): T?
    fun visitTimeLiteral(ctx: fhirpathParser.TimeLiteralContext): T?
    fun visitQuantityLiteral(ctx: fhirpathParser.QuantityLiteralContext): T?
    fun visitExternalConstant(ctx: fhirpathParser.ExternalConstantContext): T?
    fun visitMemberInvocation(ctx: fhirpathParser.MemberInvocationContext): T?
    fun visitFunctionInvocation(ctx: fhirpathParser.FunctionInvocationContext): T?
    fun visitThisInvocation(ctx: fhirpathParser.ThisInvocationContext): T?
    fun visitIndexInvocation(ctx: fhirpathParser.IndexInvocationContext): T?
    fun visitTotalInvocation(ctx: fhirpathParser.TotalInvocationContext): T?
    fun visitFunction(ctx: fhirpathParser.FunctionContext): T?
    fun visitParamList(ctx: fhirpathParser.ParamListContext): T?
    fun visitQuantity(ctx: fhirpathParser.QuantityContext): T?
    fun visitUnit(ctx: fhirpathParser.UnitContext): T?
    fun visitDateTimePrecision(ctx: fhirpathParser.DateTimePrecisionContext): T?
    fun visitPluralDateTimePrecision(ctx: fhirpathParser.PluralDateTimePrecisionContext): T?
    fun visitTypeSpecifier(ctx: fhirpathParser.TypeSpecifierContext): T?
    fun visitQualifiedIdentifier(ctx: fhirpathParser.QualifiedIdentifierContext): T?
    fun visitIdentifier(ctx: fhirpathParser.IdentifierContext): T?
}
