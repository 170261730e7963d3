/*
 * Declares the callbacks that a tree walk uses to report a parsed cql tree, with one enter method
 * and one exit method for each parse-tree context class that cqlParser defines. A walker such as
 * ANTLR's ParseTreeWalker visits nodes depth first. At each node it calls enterEveryRule from
 * ParseTreeListener, then the enter method chosen by the node's context class. After all of that
 * node's children are done, it calls the matching exit method and then exitEveryRule. Every method
 * returns Unit, so any result has to be kept as state in the implementation, for example a stack
 * that enter methods push and exit methods pop.
 */
package org.calleren.cql.gen

import org.antlr.v4.kotlinruntime.tree.ParseTreeListener

/**
 * Every member declared here is abstract, so a class implementing cqlListener must override each
 * enter and exit method, plus whatever ParseTreeListener requires. Adding, removing or renaming a
 * method here breaks every implementer until it is updated. Each ctx parameter has a non-null
 * Kotlin type, so an implementation needs no null check on ctx itself.
 */
interface cqlListener : ParseTreeListener {
    /**
     * enterDefinition and exitDefinition bracket every callback for nodes nested in a
     * DefinitionContext. For example, if that context holds a UsingDefinitionContext, the calls
     * run enterDefinition, enterUsingDefinition, exitUsingDefinition, exitDefinition, in that
     * order.
     */
    fun enterDefinition(ctx: cqlParser.DefinitionContext)

    fun exitDefinition(ctx: cqlParser.DefinitionContext)

    /**
     * enterLibrary runs before any callback for nodes inside the LibraryContext, and exitLibrary
     * runs only after all of them. That makes exitLibrary the first point where state gathered by
     * the inner callbacks is complete for that subtree. After the parser recovers from a syntax
     * error, a context passed here or to any other method can lack children its rule normally has,
     * so accessors for those children may return null.
     */
    fun enterLibrary(ctx: cqlParser.LibraryContext)

    fun exitLibrary(ctx: cqlParser.LibraryContext)

    fun enterLibraryDefinition(ctx: cqlParser.LibraryDefinitionContext)

    fun exitLibraryDefinition(ctx: cqlParser.LibraryDefinitionContext)

    fun enterUsingDefinition(ctx: cqlParser.UsingDefinitionContext)

    fun exitUsingDefinition(ctx: cqlParser.UsingDefinitionContext)

    fun enterIncludeDefinition(ctx: cqlParser.IncludeDefinitionContext)

    fun exitIncludeDefinition(ctx: cqlParser.IncludeDefinitionContext)

    /**
     * LocalIdentifierContext and AccessModifierContext get their own pairs even when they sit
     * inside a larger definition. An implementation can therefore read these parts either here or
     * from the enclosing context's exit method, where the same child nodes are reachable through
     * ctx.
     */
    fun enterLocalIdentifier(ctx: cqlParser.LocalIdentifierContext)

    fun exitLocalIdentifier(ctx: cqlParser.LocalIdentifierContext)

    fun enterAccessModifier(ctx: cqlParser.AccessModifierContext)

    fun exitAccessModifier(ctx: cqlParser.AccessModifierContext)

    /**
     * exitParameterDefinition is called after every callback for the parameter's nested contexts,
     * such as a TypeSpecifierContext if the node holds one. Information gathered from those
     * children is therefore available here but not yet in enterParameterDefinition.
     */
    fun enterParameterDefinition(ctx: cqlParser.ParameterDefinitionContext)

    fun exitParameterDefinition(ctx: cqlParser.ParameterDefinitionContext)

    fun enterCodesystemDefinition(ctx: cqlParser.CodesystemDefinitionContext)

    fun exitCodesystemDefinition(ctx: cqlParser.CodesystemDefinitionContext)

    fun enterValuesetDefinition(ctx: cqlParser.ValuesetDefinitionContext)

    fun exitValuesetDefinition(ctx: cqlParser.ValuesetDefinitionContext)

    /**
     * CodesystemsContext has a pair separate from CodesystemDefinitionContext. The walker picks
     * the method by the exact class of the context, so code meant for one of them is never invoked
     * for the other.
     */
    fun enterCodesystems(ctx: cqlParser.CodesystemsContext)

    fun exitCodesystems(ctx: cqlParser.CodesystemsContext)

    fun enterCodesystemIdentifier(ctx: cqlParser.CodesystemIdentifierContext)

    fun exitCodesystemIdentifier(ctx: cqlParser.CodesystemIdentifierContext)

    fun enterLibraryIdentifier(ctx: cqlParser.LibraryIdentifierContext)

    fun exitLibraryIdentifier(ctx: cqlParser.LibraryIdentifierContext)

    fun enterCodeDefinition(ctx: cqlParser.CodeDefinitionContext)

    fun exitCodeDefinition(ctx: cqlParser.CodeDefinitionContext)

    fun enterConceptDefinition(ctx: cqlParser.ConceptDefinitionContext)

    fun exitConceptDefinition(ctx: cqlParser.ConceptDefinitionContext)

    fun enterCodeIdentifier(ctx: cqlParser.CodeIdentifierContext)

    fun exitCodeIdentifier(ctx: cqlParser.CodeIdentifierContext)

    fun enterCodesystemId(ctx: cqlParser.CodesystemIdContext)

    fun exitCodesystemId(ctx: cqlParser.CodesystemIdContext)

    fun enterValuesetId(ctx: cqlParser.ValuesetIdContext)

    fun exitValuesetId(ctx: cqlParser.ValuesetIdContext)

    /**
     * This pair fires for each VersionSpecifierContext wherever it occurs in the tree. An
     * implementation that needs to know which definition a version belongs to must track the
     * enclosing definition itself, for instance as the most recent enter call that has no matching
     * exit yet.
     */
    fun enterVersionSpecifier(ctx: cqlParser.VersionSpecifierContext)

    fun exitVersionSpecifier(ctx: cqlParser.VersionSpecifierContext)

    fun enterCodeId(ctx: cqlParser.CodeIdContext)

    fun exitCodeId(ctx: cqlParser.CodeIdContext)

    /**
     * When a TypeSpecifierContext contains a ListTypeSpecifierContext that in turn holds another
     * TypeSpecifierContext, the calls run: enterTypeSpecifier, enterListTypeSpecifier,
     * enterTypeSpecifier, the inner node's calls, exitTypeSpecifier, exitListTypeSpecifier,
     * exitTypeSpecifier. Nested types therefore re-enter the same method, and any per-type state
     * must be kept per depth rather than in a single field.
     */
    fun enterTypeSpecifier(ctx: cqlParser.TypeSpecifierContext)

    fun exitTypeSpecifier(ctx: cqlParser.TypeSpecifierContext)

    fun enterNamedTypeSpecifier(ctx: cqlParser.NamedTypeSpecifierContext)

    fun exitNamedTypeSpecifier(ctx: cqlParser.NamedTypeSpecifierContext)

    fun enterModelIdentifier(ctx: cqlParser.ModelIdentifierContext)

    fun exitModelIdentifier(ctx: cqlParser.ModelIdentifierContext)

    fun enterListTypeSpecifier(ctx: cqlParser.ListTypeSpecifierContext)

    fun exitListTypeSpecifier(ctx: cqlParser.ListTypeSpecifierContext)

    fun enterIntervalTypeSpecifier(ctx: cqlParser.IntervalTypeSpecifierContext)

    fun exitIntervalTypeSpecifier(ctx: cqlParser.IntervalTypeSpecifierContext)

    fun enterTupleTypeSpecifier(ctx: cqlParser.TupleTypeSpecifierContext)

    fun exitTupleTypeSpecifier(ctx: cqlParser.TupleTypeSpecifierContext)

    /**
     * The walker visits children in source order, so a TupleTypeSpecifierContext with three
     * TupleElementDefinitionContext children produces three enter/exit pairs here, in written
     * order, between enterTupleTypeSpecifier and exitTupleTypeSpecifier.
     */
    fun enterTupleElementDefinition(ctx: cqlParser.TupleElementDefinitionContext)

    fun exitTupleElementDefinition(ctx: cqlParser.TupleElementDefinitionContext)

    fun enterChoiceTypeSpecifier(ctx: cqlParser.ChoiceTypeSpecifierContext)

    fun exitChoiceTypeSpecifier(ctx: cqlParser.ChoiceTypeSpecifierContext)

    /**
     * An exception thrown from any callback is not caught by ParseTreeWalker. It ends the walk,
     * and the exit methods of the nodes still open are not called, so state pushed in enter
     * methods stays unbalanced.
     */
    fun enterStatement(ctx: cqlParser.StatementContext)

    fun exitStatement(ctx: cqlParser.StatementContext)

    fun enterExpressionDefinition(ctx: cqlParser.ExpressionDefinitionContext)

    fun exitExpressionDefinition(ctx: cqlParser.ExpressionDefinitionContext)

    fun enterContextDefinition(ctx: cqlParser.ContextDefinitionContext)

    fun exitContextDefinition(ctx: cqlParser.ContextDefinitionContext)

    fun enterFluentModifier(ctx: cqlParser.FluentModifierContext)

    fun exitFluentModifier(ctx: cqlParser.FluentModifierContext)

    /**
     * Because the walker follows child order, operand callbacks run before the body's callbacks
     * whenever the OperandDefinitionContext children come before the FunctionBodyContext child. An
     * implementation that records operands in exitOperandDefinition can then rely on them in
     * enterFunctionBody.
     */
    fun enterFunctionDefinition(ctx: cqlParser.FunctionDefinitionContext)

    fun exitFunctionDefinition(ctx: cqlParser.FunctionDefinitionContext)

    fun enterOperandDefinition(ctx: cqlParser.OperandDefinitionContext)

    fun exitOperandDefinition(ctx: cqlParser.OperandDefinitionContext)

    fun enterFunctionBody(ctx: cqlParser.FunctionBodyContext)

    fun exitFunctionBody(ctx: cqlParser.FunctionBodyContext)

    /**
     * QuerySourceContext, AliasedQuerySourceContext and AliasContext each have their own pair. An
     * alias nested in an aliased source finishes, through exitAlias, before
     * exitAliasedQuerySource, so the alias name is known when the aliased source closes.
     */
    fun enterQuerySource(ctx: cqlParser.QuerySourceContext)

    fun exitQuerySource(ctx: cqlParser.QuerySourceContext)

    fun enterAliasedQuerySource(ctx: cqlParser.AliasedQuerySourceContext)

    fun exitAliasedQuerySource(ctx: cqlParser.AliasedQuerySourceContext)

    fun enterAlias(ctx: cqlParser.AliasContext)

    fun exitAlias(ctx: cqlParser.AliasContext)

    fun enterQueryInclusionClause(ctx: cqlParser.QueryInclusionClauseContext)

    fun exitQueryInclusionClause(ctx: cqlParser.QueryInclusionClauseContext)

    fun enterWithClause(ctx: cqlParser.WithClauseContext)

    fun exitWithClause(ctx: cqlParser.WithClauseContext)

    fun enterWithoutClause(ctx: cqlParser.WithoutClauseContext)

    fun exitWithoutClause(ctx: cqlParser.WithoutClauseContext)

    fun enterRetrieve(ctx: cqlParser.RetrieveContext)

    fun exitRetrieve(ctx: cqlParser.RetrieveContext)

    fun enterContextIdentifier(ctx: cqlParser.ContextIdentifierContext)

    fun exitContextIdentifier(ctx: cqlParser.ContextIdentifierContext)

    fun enterCodePath(ctx: cqlParser.CodePathContext)

    fun exitCodePath(ctx: cqlParser.CodePathContext)

    fun enterCodeComparator(ctx: cqlParser.CodeComparatorContext)

    fun exitCodeComparator(ctx: cqlParser.CodeComparatorContext)

    fun enterTerminology(ctx: cqlParser.TerminologyContext)

    fun exitTerminology(ctx: cqlParser.TerminologyContext)

    fun enterQualifier(ctx: cqlParser.QualifierContext)

    fun exitQualifier(ctx: cqlParser.QualifierContext)

    /**
     * enterQuery and exitQuery bracket the callbacks of every clause context the QueryContext
     * contains. A clause that does not appear in the tree produces no calls at all, so an
     * implementation must not expect, say, a WhereClause pair for every query.
     */
    fun enterQuery(ctx: cqlParser.QueryContext)

    fun exitQuery(ctx: cqlParser.QueryContext)

    fun enterSourceClause(ctx: cqlParser.SourceClauseContext)

    fun exitSourceClause(ctx: cqlParser.SourceClauseContext)

    fun enterLetClause(ctx: cqlParser.LetClauseContext)

    fun exitLetClause(ctx: cqlParser.LetClauseContext)

    /**
     * A LetClauseContext with two item children yields enterLetClause, then two
     * enterLetClauseItem/exitLetClauseItem pairs in source order, then exitLetClause.
     */
    fun enterLetClauseItem(ctx: cqlParser.LetClauseItemContext)

    fun exitLetClauseItem(ctx: cqlParser.LetClauseItemContext)

    fun enterWhereClause(ctx: cqlParser.WhereClauseContext)

    fun exitWhereClause(ctx: cqlParser.WhereClauseContext)

    fun enterReturnClause(ctx: cqlParser.ReturnClauseContext)

    fun exitReturnClause(ctx: cqlParser.ReturnClauseContext)

    fun enterAggregateClause(ctx: cqlParser.AggregateClauseContext)

    fun exitAggregateClause(ctx: cqlParser.AggregateClauseContext)

    fun enterStartingClause(ctx: cqlParser.StartingClauseContext)

    fun exitStartingClause(ctx: cqlParser.StartingClauseContext)

    /**
     * SortDirectionContext and SortByItemContext are reported separately from SortClauseContext.
     * Per-item direction has to be matched to its item through tree position, for example by using
     * the innermost open SortByItem when exitSortDirection fires.
     */
    fun enterSortClause(ctx: cqlParser.SortClauseContext)

    fun exitSortClause(ctx: cqlParser.SortClauseContext)

    fun enterSortDirection(ctx: cqlParser.SortDirectionContext)

    fun exitSortDirection(ctx: cqlParser.SortDirectionContext)

    fun enterSortByItem(ctx: cqlParser.SortByItemContext)

    fun exitSortByItem(ctx: cqlParser.SortByItemContext)

    /**
     * QualifiedIdentifierContext and QualifiedIdentifierExpressionContext are distinct classes
     * with separate pairs, so handling written for one name shape is not reached by the other.
     */
    fun enterQualifiedIdentifier(ctx: cqlParser.QualifiedIdentifierContext)

    fun exitQualifiedIdentifier(ctx: cqlParser.QualifiedIdentifierContext)

    fun enterQualifiedIdentifierExpression(ctx: cqlParser.QualifiedIdentifierExpressionContext)

    fun exitQualifiedIdentifierExpression(ctx: cqlParser.QualifiedIdentifierExpressionContext)

    fun enterQualifierExpression(ctx: cqlParser.QualifierExpressionContext)

    fun exitQualifierExpression(ctx: cqlParser.QualifierExpressionContext)

    /**
     * The three simple path shapes are separate classes, and this interface declares no shared
     * simplePath callback. Code that must treat every shape alike has to implement all three
     * pairs.
     */
    fun enterSimplePathIndexer(ctx: cqlParser.SimplePathIndexerContext)

    fun exitSimplePathIndexer(ctx: cqlParser.SimplePathIndexerContext)

    fun enterSimplePathQualifiedIdentifier(ctx: cqlParser.SimplePathQualifiedIdentifierContext)

    fun exitSimplePathQualifiedIdentifier(ctx: cqlParser.SimplePathQualifiedIdentifierContext)

    fun enterSimplePathReferentialIdentifier(ctx: cqlParser.SimplePathReferentialIdentifierContext)

    fun exitSimplePathReferentialIdentifier(ctx: cqlParser.SimplePathReferentialIdentifierContext)

    fun enterSimpleStringLiteral(ctx: cqlParser.SimpleStringLiteralContext)

    fun exitSimpleStringLiteral(ctx: cqlParser.SimpleStringLiteralContext)

    fun enterSimpleNumberLiteral(ctx: cqlParser.SimpleNumberLiteralContext)

    fun exitSimpleNumberLiteral(ctx: cqlParser.SimpleNumberLiteralContext)

    /**
     * Expression forms from DurationBetweenExpression through TypeExpression each have their own
     * context class and pair, and no callback for a general expression context exists here. Logic
     * common to every expression form must go into each pair or into enterEveryRule and
     * exitEveryRule.
     */
    fun enterDurationBetweenExpression(ctx: cqlParser.DurationBetweenExpressionContext)

    fun exitDurationBetweenExpression(ctx: cqlParser.DurationBetweenExpressionContext)

    fun enterInFixSetExpression(ctx: cqlParser.InFixSetExpressionContext)

    fun exitInFixSetExpression(ctx: cqlParser.InFixSetExpressionContext)

    fun enterRetrieveExpression(ctx: cqlParser.RetrieveExpressionContext)

    fun exitRetrieveExpression(ctx: cqlParser.RetrieveExpressionContext)

    fun enterTimingExpression(ctx: cqlParser.TimingExpressionContext)

    fun exitTimingExpression(ctx: cqlParser.TimingExpressionContext)

    fun enterQueryExpression(ctx: cqlParser.QueryExpressionContext)

    fun exitQueryExpression(ctx: cqlParser.QueryExpressionContext)

    /**
     * If a NotExpressionContext contains an AndExpressionContext, the calls run
     * enterNotExpression, enterAndExpression, the operand calls, exitAndExpression,
     * exitNotExpression. Inner results are complete before the outer exit runs.
     */
    fun enterNotExpression(ctx: cqlParser.NotExpressionContext)

    fun exitNotExpression(ctx: cqlParser.NotExpressionContext)

    fun enterBooleanExpression(ctx: cqlParser.BooleanExpressionContext)

    fun exitBooleanExpression(ctx: cqlParser.BooleanExpressionContext)

    fun enterOrExpression(ctx: cqlParser.OrExpressionContext)

    fun exitOrExpression(ctx: cqlParser.OrExpressionContext)

    fun enterCastExpression(ctx: cqlParser.CastExpressionContext)

    fun exitCastExpression(ctx: cqlParser.CastExpressionContext)

    fun enterAndExpression(ctx: cqlParser.AndExpressionContext)

    fun exitAndExpression(ctx: cqlParser.AndExpressionContext)

    fun enterBetweenExpression(ctx: cqlParser.BetweenExpressionContext)

    fun exitBetweenExpression(ctx: cqlParser.BetweenExpressionContext)

    fun enterMembershipExpression(ctx: cqlParser.MembershipExpressionContext)

    fun exitMembershipExpression(ctx: cqlParser.MembershipExpressionContext)

    fun enterDifferenceBetweenExpression(ctx: cqlParser.DifferenceBetweenExpressionContext)

    fun exitDifferenceBetweenExpression(ctx: cqlParser.DifferenceBetweenExpressionContext)

    fun enterInequalityExpression(ctx: cqlParser.InequalityExpressionContext)

    fun exitInequalityExpression(ctx: cqlParser.InequalityExpressionContext)

    fun enterEqualityExpression(ctx: cqlParser.EqualityExpressionContext)

    fun exitEqualityExpression(ctx: cqlParser.EqualityExpressionContext)

    fun enterExistenceExpression(ctx: cqlParser.ExistenceExpressionContext)

    fun exitExistenceExpression(ctx: cqlParser.ExistenceExpressionContext)

    fun enterImpliesExpression(ctx: cqlParser.ImpliesExpressionContext)

    fun exitImpliesExpression(ctx: cqlParser.ImpliesExpressionContext)

    /**
     * TermExpressionContext here and TermExpressionTermContext further down are different classes
     * with separate pairs. A node of one class never triggers the other's methods.
     */
    fun enterTermExpression(ctx: cqlParser.TermExpressionContext)

    fun exitTermExpression(ctx: cqlParser.TermExpressionContext)

    fun enterTypeExpression(ctx: cqlParser.TypeExpressionContext)

    fun exitTypeExpression(ctx: cqlParser.TypeExpressionContext)

    /**
     * DateTimePrecisionContext, DateTimeComponentContext and PluralDateTimePrecisionContext each
     * get their own pair. The plural form therefore never reaches the singular precision methods.
     */
    fun enterDateTimePrecision(ctx: cqlParser.DateTimePrecisionContext)

    fun exitDateTimePrecision(ctx: cqlParser.DateTimePrecisionContext)

    fun enterDateTimeComponent(ctx: cqlParser.DateTimeComponentContext)

    fun exitDateTimeComponent(ctx: cqlParser.DateTimeComponentContext)

    fun enterPluralDateTimePrecision(ctx: cqlParser.PluralDateTimePrecisionContext)

    fun exitPluralDateTimePrecision(ctx: cqlParser.PluralDateTimePrecisionContext)

    /**
     * As with expressions, each term form has its own class and pair, with no general term
     * callback. If an AdditionExpressionTermContext holds a MultiplicationExpressionTermContext
     * among its operands, exitMultiplicationExpressionTerm runs before exitAdditionExpressionTerm.
     * A stack that receives each finished operand in its exit method already holds every operand
     * when the addition exits.
     */
    fun enterAdditionExpressionTerm(ctx: cqlParser.AdditionExpressionTermContext)

    fun exitAdditionExpressionTerm(ctx: cqlParser.AdditionExpressionTermContext)

    fun enterIndexedExpressionTerm(ctx: cqlParser.IndexedExpressionTermContext)

    fun exitIndexedExpressionTerm(ctx: cqlParser.IndexedExpressionTermContext)

    fun enterWidthExpressionTerm(ctx: cqlParser.WidthExpressionTermContext)

    fun exitWidthExpressionTerm(ctx: cqlParser.WidthExpressionTermContext)

    fun enterSetAggregateExpressionTerm(ctx: cqlParser.SetAggregateExpressionTermContext)

    fun exitSetAggregateExpressionTerm(ctx: cqlParser.SetAggregateExpressionTermContext)

    fun enterTimeUnitExpressionTerm(ctx: cqlParser.TimeUnitExpressionTermContext)

    fun exitTimeUnitExpressionTerm(ctx: cqlParser.TimeUnitExpressionTermContext)

    fun enterIfThenElseExpressionTerm(ctx: cqlParser.IfThenElseExpressionTermContext)

    fun exitIfThenElseExpressionTerm(ctx: cqlParser.IfThenElseExpressionTermContext)

    fun enterTimeBoundaryExpressionTerm(ctx: cqlParser.TimeBoundaryExpressionTermContext)

    fun exitTimeBoundaryExpressionTerm(ctx: cqlParser.TimeBoundaryExpressionTermContext)

    fun enterElementExtractorExpressionTerm(ctx: cqlParser.ElementExtractorExpressionTermContext)

    fun exitElementExtractorExpressionTerm(ctx: cqlParser.ElementExtractorExpressionTermContext)

    fun enterConversionExpressionTerm(ctx: cqlParser.ConversionExpressionTermContext)

    fun exitConversionExpressionTerm(ctx: cqlParser.ConversionExpressionTermContext)

    fun enterTypeExtentExpressionTerm(ctx: cqlParser.TypeExtentExpressionTermContext)

    fun exitTypeExtentExpressionTerm(ctx: cqlParser.TypeExtentExpressionTermContext)

    fun enterPredecessorExpressionTerm(ctx: cqlParser.PredecessorExpressionTermContext)

    fun exitPredecessorExpressionTerm(ctx: cqlParser.PredecessorExpressionTermContext)

    fun enterPointExtractorExpressionTerm(ctx: cqlParser.PointExtractorExpressionTermContext)

    fun exitPointExtractorExpressionTerm(ctx: cqlParser.PointExtractorExpressionTermContext)

    fun enterMultiplicationExpressionTerm(ctx: cqlParser.MultiplicationExpressionTermContext)

    fun exitMultiplicationExpressionTerm(ctx: cqlParser.MultiplicationExpressionTermContext)

    fun enterAggregateExpressionTerm(ctx: cqlParser.AggregateExpressionTermContext)

    fun exitAggregateExpressionTerm(ctx: cqlParser.AggregateExpressionTermContext)

    fun enterDurationExpressionTerm(ctx: cqlParser.DurationExpressionTermContext)

    fun exitDurationExpressionTerm(ctx: cqlParser.DurationExpressionTermContext)

    fun enterDifferenceExpressionTerm(ctx: cqlParser.DifferenceExpressionTermContext)

    fun exitDifferenceExpressionTerm(ctx: cqlParser.DifferenceExpressionTermContext)

    fun enterCaseExpressionTerm(ctx: cqlParser.CaseExpressionTermContext)

    fun exitCaseExpressionTerm(ctx: cqlParser.CaseExpressionTermContext)

    fun enterPowerExpressionTerm(ctx: cqlParser.PowerExpressionTermContext)

    fun exitPowerExpressionTerm(ctx: cqlParser.PowerExpressionTermContext)

    fun enterSuccessorExpressionTerm(ctx: cqlParser.SuccessorExpressionTermContext)

    fun exitSuccessorExpressionTerm(ctx: cqlParser.SuccessorExpressionTermContext)

    fun enterPolarityExpressionTerm(ctx: cqlParser.PolarityExpressionTermContext)

    fun exitPolarityExpressionTerm(ctx: cqlParser.PolarityExpressionTermContext)

    fun enterTermExpressionTerm(ctx: cqlParser.TermExpressionTermContext)

    fun exitTermExpressionTerm(ctx: cqlParser.TermExpressionTermContext)

    fun enterInvocationExpressionTerm(ctx: cqlParser.InvocationExpressionTermContext)

    fun exitInvocationExpressionTerm(ctx: cqlParser.InvocationExpressionTermContext)

    /**
     * A CaseExpressionTermContext with three item children yields three
     * enterCaseExpressionItem/exitCaseExpressionItem pairs in source order between its own enter
     * and exit.
     */
    fun enterCaseExpressionItem(ctx: cqlParser.CaseExpressionItemContext)

    fun exitCaseExpressionItem(ctx: cqlParser.CaseExpressionItemContext)

    fun enterDateTimePrecisionSpecifier(ctx: cqlParser.DateTimePrecisionSpecifierContext)

    fun exitDateTimePrecisionSpecifier(ctx: cqlParser.DateTimePrecisionSpecifierContext)

    /**
     * RelativeQualifierContext, OffsetRelativeQualifierContext and
     * ExclusiveRelativeQualifierContext are reported through separate pairs. Handling one kind of
     * qualifier does not cover the others.
     */
    fun enterRelativeQualifier(ctx: cqlParser.RelativeQualifierContext)

    fun exitRelativeQualifier(ctx: cqlParser.RelativeQualifierContext)

    fun enterOffsetRelativeQualifier(ctx: cqlParser.OffsetRelativeQualifierContext)

    fun exitOffsetRelativeQualifier(ctx: cqlParser.OffsetRelativeQualifierContext)

    fun enterExclusiveRelativeQualifier(ctx: cqlParser.ExclusiveRelativeQualifierContext)

    fun exitExclusiveRelativeQualifier(ctx: cqlParser.ExclusiveRelativeQualifierContext)

    fun enterQuantityOffset(ctx: cqlParser.QuantityOffsetContext)

    fun exitQuantityOffset(ctx: cqlParser.QuantityOffsetContext)

    /**
     * The interval operator phrases below each have their own context class. Code that must react
     * to any phrase under a TemporalRelationshipContext either implements every phrase pair or
     * tracks the enclosing context when enterTemporalRelationship fires.
     */
    fun enterTemporalRelationship(ctx: cqlParser.TemporalRelationshipContext)

    fun exitTemporalRelationship(ctx: cqlParser.TemporalRelationshipContext)

    fun enterConcurrentWithIntervalOperatorPhrase(ctx: cqlParser.ConcurrentWithIntervalOperatorPhraseContext)

    fun exitConcurrentWithIntervalOperatorPhrase(ctx: cqlParser.ConcurrentWithIntervalOperatorPhraseContext)

    fun enterIncludesIntervalOperatorPhrase(ctx: cqlParser.IncludesIntervalOperatorPhraseContext)

    fun exitIncludesIntervalOperatorPhrase(ctx: cqlParser.IncludesIntervalOperatorPhraseContext)

    fun enterIncludedInIntervalOperatorPhrase(ctx: cqlParser.IncludedInIntervalOperatorPhraseContext)

    fun exitIncludedInIntervalOperatorPhrase(ctx: cqlParser.IncludedInIntervalOperatorPhraseContext)

    fun enterBeforeOrAfterIntervalOperatorPhrase(ctx: cqlParser.BeforeOrAfterIntervalOperatorPhraseContext)

    fun exitBeforeOrAfterIntervalOperatorPhrase(ctx: cqlParser.BeforeOrAfterIntervalOperatorPhraseContext)

    fun enterWithinIntervalOperatorPhrase(ctx: cqlParser.WithinIntervalOperatorPhraseContext)

    fun exitWithinIntervalOperatorPhrase(ctx: cqlParser.WithinIntervalOperatorPhraseContext)

    fun enterMeetsIntervalOperatorPhrase(ctx: cqlParser.MeetsIntervalOperatorPhraseContext)

    fun exitMeetsIntervalOperatorPhrase(ctx: cqlParser.MeetsIntervalOperatorPhraseContext)

    fun enterOverlapsIntervalOperatorPhrase(ctx: cqlParser.OverlapsIntervalOperatorPhraseContext)

    fun exitOverlapsIntervalOperatorPhrase(ctx: cqlParser.OverlapsIntervalOperatorPhraseContext)

    fun enterStartsIntervalOperatorPhrase(ctx: cqlParser.StartsIntervalOperatorPhraseContext)

    fun exitStartsIntervalOperatorPhrase(ctx: cqlParser.StartsIntervalOperatorPhraseContext)

    fun enterEndsIntervalOperatorPhrase(ctx: cqlParser.EndsIntervalOperatorPhraseContext)

    fun exitEndsIntervalOperatorPhrase(ctx: cqlParser.EndsIntervalOperatorPhraseContext)

    /**
     * Term forms from InvocationTerm through ParenthesizedTerm each get a pair. A
     * ParenthesizedTermContext adds one enter/exit layer around its inner calls without changing
     * their order.
     */
    fun enterInvocationTerm(ctx: cqlParser.InvocationTermContext)

    fun exitInvocationTerm(ctx: cqlParser.InvocationTermContext)

    fun enterLiteralTerm(ctx: cqlParser.LiteralTermContext)

    fun exitLiteralTerm(ctx: cqlParser.LiteralTermContext)

    fun enterExternalConstantTerm(ctx: cqlParser.ExternalConstantTermContext)

    fun exitExternalConstantTerm(ctx: cqlParser.ExternalConstantTermContext)

    fun enterIntervalSelectorTerm(ctx: cqlParser.IntervalSelectorTermContext)

    fun exitIntervalSelectorTerm(ctx: cqlParser.IntervalSelectorTermContext)

    fun enterTupleSelectorTerm(ctx: cqlParser.TupleSelectorTermContext)

    fun exitTupleSelectorTerm(ctx: cqlParser.TupleSelectorTermContext)

    fun enterInstanceSelectorTerm(ctx: cqlParser.InstanceSelectorTermContext)

    fun exitInstanceSelectorTerm(ctx: cqlParser.InstanceSelectorTermContext)

    fun enterListSelectorTerm(ctx: cqlParser.ListSelectorTermContext)

    fun exitListSelectorTerm(ctx: cqlParser.ListSelectorTermContext)

    fun enterCodeSelectorTerm(ctx: cqlParser.CodeSelectorTermContext)

    fun exitCodeSelectorTerm(ctx: cqlParser.CodeSelectorTermContext)

    fun enterConceptSelectorTerm(ctx: cqlParser.ConceptSelectorTermContext)

    fun exitConceptSelectorTerm(ctx: cqlParser.ConceptSelectorTermContext)

    fun enterParenthesizedTerm(ctx: cqlParser.ParenthesizedTermContext)

    fun exitParenthesizedTerm(ctx: cqlParser.ParenthesizedTermContext)

    /**
     * Qualified invocations are reported separately from the unqualified MemberInvocation and
     * FunctionInvocation pairs, so code handling invocations must implement both families.
     */
    fun enterQualifiedMemberInvocation(ctx: cqlParser.QualifiedMemberInvocationContext)

    fun exitQualifiedMemberInvocation(ctx: cqlParser.QualifiedMemberInvocationContext)

    fun enterQualifiedFunctionInvocation(ctx: cqlParser.QualifiedFunctionInvocationContext)

    fun exitQualifiedFunctionInvocation(ctx: cqlParser.QualifiedFunctionInvocationContext)

    fun enterQualifiedFunction(ctx: cqlParser.QualifiedFunctionContext)

    fun exitQualifiedFunction(ctx: cqlParser.QualifiedFunctionContext)

    fun enterMemberInvocation(ctx: cqlParser.MemberInvocationContext)

    fun exitMemberInvocation(ctx: cqlParser.MemberInvocationContext)

    fun enterFunctionInvocation(ctx: cqlParser.FunctionInvocationContext)

    fun exitFunctionInvocation(ctx: cqlParser.FunctionInvocationContext)

    /**
     * ThisInvocationContext, IndexInvocationContext and TotalInvocationContext each have their own
     * pair, distinct from MemberInvocationContext.
     */
    fun enterThisInvocation(ctx: cqlParser.ThisInvocationContext)

    fun exitThisInvocation(ctx: cqlParser.ThisInvocationContext)

    fun enterIndexInvocation(ctx: cqlParser.IndexInvocationContext)

    fun exitIndexInvocation(ctx: cqlParser.IndexInvocationContext)

    fun enterTotalInvocation(ctx: cqlParser.TotalInvocationContext)

    fun exitTotalInvocation(ctx: cqlParser.TotalInvocationContext)

    fun enterFunction(ctx: cqlParser.FunctionContext)

    fun exitFunction(ctx: cqlParser.FunctionContext)

    fun enterRatio(ctx: cqlParser.RatioContext)

    fun exitRatio(ctx: cqlParser.RatioContext)

    /**
     * Each literal kind has its own pair, so a value read from ctx in one of these exit methods is
     * already tied to its kind. The literal's tokens reach the listener only through
     * visitTerminal, between its enter and exit calls.
     */
    fun enterBooleanLiteral(ctx: cqlParser.BooleanLiteralContext)

    fun exitBooleanLiteral(ctx: cqlParser.BooleanLiteralContext)

    fun enterNullLiteral(ctx: cqlParser.NullLiteralContext)

    fun exitNullLiteral(ctx: cqlParser.NullLiteralContext)

    fun enterStringLiteral(ctx: cqlParser.StringLiteralContext)

    fun exitStringLiteral(ctx: cqlParser.StringLiteralContext)

    fun enterNumberLiteral(ctx: cqlParser.NumberLiteralContext)

    fun exitNumberLiteral(ctx: cqlParser.NumberLiteralContext)

    fun enterLongNumberLiteral(ctx: cqlParser.LongNumberLiteralContext)

    fun exitLongNumberLiteral(ctx: cqlParser.LongNumberLiteralContext)

    fun enterDateTimeLiteral(ctx: cqlParser.DateTimeLiteralContext)

    fun exitDateTimeLiteral(ctx: cqlParser.DateTimeLiteralContext)

    fun enterDateLiteral(ctx: cqlParser.DateLiteralContext)

    fun exitDateLiteral(ctx: cqlParser.DateLiteralContext)

    fun enterTimeLiteral(ctx: cqlParser.TimeLiteralContext)

    fun exitTimeLiteral(ctx: cqlParser.TimeLiteralContext)

    fun enterQuantityLiteral(ctx: cqlParser.QuantityLiteralContext)

    fun exitQuantityLiteral(ctx: cqlParser.QuantityLiteralContext)

    fun enterRatioLiteral(ctx: cqlParser.RatioLiteralContext)

    fun exitRatioLiteral(ctx: cqlParser.RatioLiteralContext)

    /**
     * Selector contexts nest element selectors inside them. For a TupleSelectorContext with two
     * TupleElementSelectorContext children, both element pairs finish before exitTupleSelector.
     */
    fun enterExternalConstant(ctx: cqlParser.ExternalConstantContext)

    fun exitExternalConstant(ctx: cqlParser.ExternalConstantContext)

    fun enterIntervalSelector(ctx: cqlParser.IntervalSelectorContext)

    fun exitIntervalSelector(ctx: cqlParser.IntervalSelectorContext)

    fun enterTupleSelector(ctx: cqlParser.TupleSelectorContext)

    fun exitTupleSelector(ctx: cqlParser.TupleSelectorContext)

    fun enterTupleElementSelector(ctx: cqlParser.TupleElementSelectorContext)

    fun exitTupleElementSelector(ctx: cqlParser.TupleElementSelectorContext)

    fun enterInstanceSelector(ctx: cqlParser.InstanceSelectorContext)

    fun exitInstanceSelector(ctx: cqlParser.InstanceSelectorContext)

    fun enterInstanceElementSelector(ctx: cqlParser.InstanceElementSelectorContext)

    fun exitInstanceElementSelector(ctx: cqlParser.InstanceElementSelectorContext)

    fun enterListSelector(ctx: cqlParser.ListSelectorContext)

    fun exitListSelector(ctx: cqlParser.ListSelectorContext)

    fun enterDisplayClause(ctx: cqlParser.DisplayClauseContext)

    fun exitDisplayClause(ctx: cqlParser.DisplayClauseContext)

    fun enterCodeSelector(ctx: cqlParser.CodeSelectorContext)

    fun exitCodeSelector(ctx: cqlParser.CodeSelectorContext)

    fun enterConceptSelector(ctx: cqlParser.ConceptSelectorContext)

    fun exitConceptSelector(ctx: cqlParser.ConceptSelectorContext)

    /**
     * Keyword, identifier and name contexts from here to IdentifierOrFunctionIdentifier each have
     * their own pair. Nested identifier contexts produce nested calls, with inner exits first.
     */
    fun enterKeyword(ctx: cqlParser.KeywordContext)

    fun exitKeyword(ctx: cqlParser.KeywordContext)

    fun enterReservedWord(ctx: cqlParser.ReservedWordContext)

    fun exitReservedWord(ctx: cqlParser.ReservedWordContext)

    fun enterKeywordIdentifier(ctx: cqlParser.KeywordIdentifierContext)

    fun exitKeywordIdentifier(ctx: cqlParser.KeywordIdentifierContext)

    fun enterObsoleteIdentifier(ctx: cqlParser.ObsoleteIdentifierContext)

    fun exitObsoleteIdentifier(ctx: cqlParser.ObsoleteIdentifierContext)

    fun enterFunctionIdentifier(ctx: cqlParser.FunctionIdentifierContext)

    fun exitFunctionIdentifier(ctx: cqlParser.FunctionIdentifierContext)

    fun enterTypeNameIdentifier(ctx: cqlParser.TypeNameIdentifierContext)

    fun exitTypeNameIdentifier(ctx: cqlParser.TypeNameIdentifierContext)

    fun enterReferentialIdentifier(ctx: cqlParser.ReferentialIdentifierContext)

    fun exitReferentialIdentifier(ctx: cqlParser.ReferentialIdentifierContext)

    fun enterReferentialOrTypeNameIdentifier(ctx: cqlParser.ReferentialOrTypeNameIdentifierContext)

    fun exitReferentialOrTypeNameIdentifier(ctx: cqlParser.ReferentialOrTypeNameIdentifierContext)

    fun enterIdentifierOrFunctionIdentifier(ctx: cqlParser.IdentifierOrFunctionIdentifierContext)

    fun exitIdentifierOrFunctionIdentifier(ctx: cqlParser.IdentifierOrFunctionIdentifierContext)

    /**
     * enterIdentifier can fire many times within one enclosing definition, once per
     * IdentifierContext. An implementation collecting names should attach each one to its
     * enclosing context rather than assume one identifier per definition.
     */
    fun enterIdentifier(ctx: cqlParser.IdentifierContext)

    fun exitIdentifier(ctx: cqlParser.IdentifierContext)

    /**
     * For a ParamListContext, each nested context's callbacks run in source order between
     * enterParamList and exitParamList.
     */
    fun enterParamList(ctx: cqlParser.ParamListContext)

    fun exitParamList(ctx: cqlParser.ParamListContext)

    /**
     * If a QuantityContext holds a UnitContext child, the calls run enterQuantity, enterUnit,
     * exitUnit, exitQuantity. The unit is known in exitQuantity but not yet in enterQuantity.
     */
    fun enterQuantity(ctx: cqlParser.QuantityContext)

    fun exitQuantity(ctx: cqlParser.QuantityContext)

    /**
     * The walker calls these methods in tree order, not in the order they are declared here, so
     * reordering the declarations in this interface changes no call order.
     */
    fun enterUnit(ctx: cqlParser.UnitContext)

    fun exitUnit(ctx: cqlParser.UnitContext)
}
