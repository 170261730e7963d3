// Stand-in for the parser that ANTLR's Kotlin target generates from the FHIRPath grammar (neither
// the grammar nor that generator is available here). It holds only the rule contexts that
// fhirpathVisitor names, as plain antlr-kotlin ParserRuleContext subclasses whose accept() hands
// them to their visit method. There is no parsing.
package org.calleren.cql.gen

import org.antlr.v4.kotlinruntime.ParserRuleContext
import org.antlr.v4.kotlinruntime.tree.ParseTreeVisitor

/**
 * A generated parser is built from a token stream, but this class has only a private constructor,
 * so nothing can create it and only its nested context classes are usable.
 */
class fhirpathParser private constructor() {
    abstract class Rule<C : Rule<C>>(private val visit: (fhirpathVisitor<*>, C) -> Any?) : ParserRuleContext() {
        @Suppress("UNCHECKED_CAST")
        override fun <T> accept(visitor: ParseTreeVisitor<out T>): T =
            if (visitor is fhirpathVisitor<*>) visit(visitor, this as C) as T else visitor.visitChildren(this)
    }

    /**
     * In a generated parser, labelled alternatives such as this one extend their rule's context,
     * for example ExpressionContext or TermContext, and expose accessors for their children; here
     * each class extends Rule directly and has no children, tokens or shared base.
     */
    class IndexerExpressionContext : Rule<IndexerExpressionContext>(fhirpathVisitor<*>::visitIndexerExpression)
    class PolarityExpressionContext : Rule<PolarityExpressionContext>(fhirpathVisitor<*>::visitPolarityExpression)
    class AdditiveExpressionContext : Rule<AdditiveExpressionContext>(fhirpathVisitor<*>::visitAdditiveExpression)
    class MultiplicativeExpressionContext : Rule<MultiplicativeExpressionContext>(fhirpathVisitor<*>::visitMultiplicativeExpression)
    class UnionExpressionContext : Rule<UnionExpressionContext>(fhirpathVisitor<*>::visitUnionExpression)
    class OrExpressionContext : Rule<OrExpressionContext>(fhirpathVisitor<*>::visitOrExpression)
    class AndExpressionContext : Rule<AndExpressionContext>(fhirpathVisitor<*>::visitAndExpression)
    class MembershipExpressionContext : Rule<MembershipExpressionContext>(fhirpathVisitor<*>::visitMembershipExpression)
    class InequalityExpressionContext : Rule<InequalityExpressionContext>(fhirpathVisitor<*>::visitInequalityExpression)
    class InvocationExpressionContext : Rule<InvocationExpressionContext>(fhirpathVisitor<*>::visitInvocationExpression)
    class EqualityExpressionContext : Rule<EqualityExpressionContext>(fhirpathVisitor<*>::visitEqualityExpression)
    class ImpliesExpressionContext : Rule<ImpliesExpressionContext>(fhirpathVisitor<*>::visitImpliesExpression)
    class TermExpressionContext : Rule<TermExpressionContext>(fhirpathVisitor<*>::visitTermExpression)
    class TypeExpressionContext : Rule<TypeExpressionContext>(fhirpathVisitor<*>::visitTypeExpression)
    class InvocationTermContext : Rule<InvocationTermContext>(fhirpathVisitor<*>::visitInvocationTerm)
    class LiteralTermContext : Rule<LiteralTermContext>(fhirpathVisitor<*>::visitLiteralTerm)
    class ExternalConstantTermContext : Rule<ExternalConstantTermContext>(fhirpathVisitor<*>::visitExternalConstantTerm)
    class ParenthesizedTermContext : Rule<ParenthesizedTermContext>(fhirpathVisitor<*>::visitParenthesizedTerm)
    class NullLiteralContext : Rule<NullLiteralContext>(fhirpathVisitor<*>::visitNullLiteral)
    class BooleanLiteralContext : Rule<BooleanLiteralContext>(fhirpathVisitor<*>::visitBooleanLiteral)
    class StringLiteralContext : Rule<StringLiteralContext>(fhirpathVisitor<*>::visitStringLiteral)
    class NumberLiteralContext : Rule<NumberLiteralContext>(fhirpathVisitor<*>::visitNumberLiteral)
    class DateLiteralContext : Rule<DateLiteralContext>(fhirpathVisitor<*>::visitDateLiteral)
    class DateTimeLiteralContext : Rule<DateTimeLiteralContext>(fhirpathVisitor<*>::visitDateTimeLiteral)
    class TimeLiteralContext : Rule<TimeLiteralContext>(fhirpathVisitor<*>::visitTimeLiteral)
    class QuantityLiteralContext : Rule<QuantityLiteralContext>(fhirpathVisitor<*>::visitQuantityLiteral)
    class ExternalConstantContext : Rule<ExternalConstantContext>(fhirpathVisitor<*>::visitExternalConstant)
    class MemberInvocationContext : Rule<MemberInvocationContext>(fhirpathVisitor<*>::visitMemberInvocation)
    class FunctionInvocationContext : Rule<FunctionInvocationContext>(fhirpathVisitor<*>::visitFunctionInvocation)
    class ThisInvocationContext : Rule<ThisInvocationContext>(fhirpathVisitor<*>::visitThisInvocation)
    class IndexInvocationContext : Rule<IndexInvocationContext>(fhirpathVisitor<*>::visitIndexInvocation)
    class TotalInvocationContext : Rule<TotalInvocationContext>(fhirpathVisitor<*>::visitTotalInvocation)
    class FunctionContext : Rule<FunctionContext>(fhirpathVisitor<*>::visitFunction)
    class ParamListContext : Rule<ParamListContext>(fhirpathVisitor<*>::visitParamList)
    class QuantityContext : Rule<QuantityContext>(fhirpathVisitor<*>::visitQuantity)
    class UnitContext : Rule<UnitContext>(fhirpathVisitor<*>::visitUnit)
    class DateTimePrecisionContext : Rule<DateTimePrecisionContext>(fhirpathVisitor<*>::visitDateTimePrecision)
    class PluralDateTimePrecisionContext : Rule<PluralDateTimePrecisionContext>(fhirpathVisitor<*>::visitPluralDateTimePrecision)
    class TypeSpecifierContext : Rule<TypeSpecifierContext>(fhirpathVisitor<*>::visitTypeSpecifier)
    class QualifiedIdentifierContext : Rule<QualifiedIdentifierContext>(fhirpathVisitor<*>::visitQualifiedIdentifier)
    class IdentifierContext : Rule<IdentifierContext>(fhirpathVisitor<*>::visitIdentifier)
}
