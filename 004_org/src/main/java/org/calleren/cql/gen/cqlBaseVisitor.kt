/*
 * Gives every context type of the cql parse tree a default visit that only recurses, so a walk
 * started at any node reaches its whole subtree unless a subclass takes over a node. Each visit
 * method passes its node to visitChildren from AbstractParseTreeVisitor. That method visits the
 * children in order, checks shouldVisitNextChild before each one, and folds each child's result
 * into aggregateResult, starting from defaultResult. A child context dispatches back into its own
 * visit method here, so control alternates between visitChildren and these methods down to the
 * tokens, which go to visitTerminal instead. The class holds no state; anything gathered during a
 * walk lives in the subclass.
 */
package org.calleren.cql.gen

import org.antlr.v4.kotlinruntime.tree.AbstractParseTreeVisitor
import org.calleren.cql.gen.cqlParser.*

/**
 * This class provides an empty implementation of [cqlVisitor],
 * which can be extended to create a visitor which only needs to handle a subset
 * of the available methods.
 *
 * @param T The return type of the visit operation. Use [Unit] for
 * operations with no return type.
 */
abstract class cqlBaseVisitor<T> : AbstractParseTreeVisitor<T>(), cqlVisitor<T> {
  // A subclass that overrides one of these methods replaces the descent for that node. To still
  // reach the nodes beneath it, the override must call visitChildren(ctx) or super; otherwise
  // everything under the node is skipped.
  override fun visitDefinition(ctx: DefinitionContext): T? {
    return visitChildren(ctx)
  }

  // With the runtime's default aggregateResult, which keeps the newest result, the value returned
  // here is whatever the last visited child produced, not a combination of all children. A
  // subclass that needs every child's value should override aggregateResult once rather than each
  // method.
  override fun visitLibrary(ctx: LibraryContext): T? {
    return visitChildren(ctx)
  }

  override fun visitLibraryDefinition(ctx: LibraryDefinitionContext): T? {
    return visitChildren(ctx)
  }

  // Every body in this class is the same call, so node types differ in behaviour only through
  // subclass overrides. Changing one method here changes the default for that context type alone.
  override fun visitUsingDefinition(ctx: UsingDefinitionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitIncludeDefinition(ctx: IncludeDefinitionContext): T? {
    return visitChildren(ctx)
  }

  // Token children of this or any other context are not routed through a method of this class;
  // they reach the runtime's visitTerminal. Overriding visitTerminal therefore affects every token
  // under every context.
  override fun visitLocalIdentifier(ctx: LocalIdentifierContext): T? {
    return visitChildren(ctx)
  }

  override fun visitAccessModifier(ctx: AccessModifierContext): T? {
    return visitChildren(ctx)
  }

  override fun visitParameterDefinition(ctx: ParameterDefinitionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitCodesystemDefinition(ctx: CodesystemDefinitionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitValuesetDefinition(ctx: ValuesetDefinitionContext): T? {
    return visitChildren(ctx)
  }

  // When a node has zero children, the loop inside visitChildren never runs, so the method returns
  // defaultResult unchanged. Because of this, and because any child may yield nothing, every
  // method here returns the nullable T?.
  override fun visitCodesystems(ctx: CodesystemsContext): T? {
    return visitChildren(ctx)
  }

  override fun visitCodesystemIdentifier(ctx: CodesystemIdentifierContext): T? {
    return visitChildren(ctx)
  }

  override fun visitLibraryIdentifier(ctx: LibraryIdentifierContext): T? {
    return visitChildren(ctx)
  }

  override fun visitCodeDefinition(ctx: CodeDefinitionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitConceptDefinition(ctx: ConceptDefinitionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitCodeIdentifier(ctx: CodeIdentifierContext): T? {
    return visitChildren(ctx)
  }

  override fun visitCodesystemId(ctx: CodesystemIdContext): T? {
    return visitChildren(ctx)
  }

  override fun visitValuesetId(ctx: ValuesetIdContext): T? {
    return visitChildren(ctx)
  }

  override fun visitVersionSpecifier(ctx: VersionSpecifierContext): T? {
    return visitChildren(ctx)
  }

  override fun visitCodeId(ctx: CodeIdContext): T? {
    return visitChildren(ctx)
  }

  // This method does not choose among specifier variants itself. If the tree holds a named, list,
  // interval, tuple or choice specifier context as a child, that child reaches its own method
  // through visitChildren.
  override fun visitTypeSpecifier(ctx: TypeSpecifierContext): T? {
    return visitChildren(ctx)
  }

  override fun visitNamedTypeSpecifier(ctx: NamedTypeSpecifierContext): T? {
    return visitChildren(ctx)
  }

  override fun visitModelIdentifier(ctx: ModelIdentifierContext): T? {
    return visitChildren(ctx)
  }

  override fun visitListTypeSpecifier(ctx: ListTypeSpecifierContext): T? {
    return visitChildren(ctx)
  }

  override fun visitIntervalTypeSpecifier(ctx: IntervalTypeSpecifierContext): T? {
    return visitChildren(ctx)
  }

  override fun visitTupleTypeSpecifier(ctx: TupleTypeSpecifierContext): T? {
    return visitChildren(ctx)
  }

  override fun visitTupleElementDefinition(ctx: TupleElementDefinitionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitChoiceTypeSpecifier(ctx: ChoiceTypeSpecifierContext): T? {
    return visitChildren(ctx)
  }

  // shouldVisitNextChild is consulted before each child, and no method here has its own loop. A
  // subclass that overrides it, for example to stop once a non-null result exists, cuts short
  // every default walk, including this one.
  override fun visitStatement(ctx: StatementContext): T? {
    return visitChildren(ctx)
  }

  override fun visitExpressionDefinition(ctx: ExpressionDefinitionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitContextDefinition(ctx: ContextDefinitionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitFluentModifier(ctx: FluentModifierContext): T? {
    return visitChildren(ctx)
  }

  override fun visitFunctionDefinition(ctx: FunctionDefinitionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitOperandDefinition(ctx: OperandDefinitionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitFunctionBody(ctx: FunctionBodyContext): T? {
    return visitChildren(ctx)
  }

  // Overriding this method without calling visitChildren keeps every context nested under a query
  // source from being visited, including any retrieve or alias nodes below it.
  override fun visitQuerySource(ctx: QuerySourceContext): T? {
    return visitChildren(ctx)
  }

  override fun visitAliasedQuerySource(ctx: AliasedQuerySourceContext): T? {
    return visitChildren(ctx)
  }

  override fun visitAlias(ctx: AliasContext): T? {
    return visitChildren(ctx)
  }

  override fun visitQueryInclusionClause(ctx: QueryInclusionClauseContext): T? {
    return visitChildren(ctx)
  }

  override fun visitWithClause(ctx: WithClauseContext): T? {
    return visitChildren(ctx)
  }

  override fun visitWithoutClause(ctx: WithoutClauseContext): T? {
    return visitChildren(ctx)
  }

  // To collect retrieve nodes, a subclass can record ctx here and then call visitChildren, so that
  // expressions nested inside the retrieve are still reached and its result still reflects the
  // children.
  override fun visitRetrieve(ctx: RetrieveContext): T? {
    return visitChildren(ctx)
  }

  override fun visitContextIdentifier(ctx: ContextIdentifierContext): T? {
    return visitChildren(ctx)
  }

  override fun visitCodePath(ctx: CodePathContext): T? {
    return visitChildren(ctx)
  }

  override fun visitCodeComparator(ctx: CodeComparatorContext): T? {
    return visitChildren(ctx)
  }

  override fun visitTerminology(ctx: TerminologyContext): T? {
    return visitChildren(ctx)
  }

  override fun visitQualifier(ctx: QualifierContext): T? {
    return visitChildren(ctx)
  }

  // Each tree level adds several stack frames: the child's accept, the matching visit method and
  // visitChildren. Deeply nested queries or expressions therefore deepen the call stack in
  // proportion to the nesting.
  override fun visitQuery(ctx: QueryContext): T? {
    return visitChildren(ctx)
  }

  override fun visitSourceClause(ctx: SourceClauseContext): T? {
    return visitChildren(ctx)
  }

  override fun visitLetClause(ctx: LetClauseContext): T? {
    return visitChildren(ctx)
  }

  override fun visitLetClauseItem(ctx: LetClauseItemContext): T? {
    return visitChildren(ctx)
  }

  override fun visitWhereClause(ctx: WhereClauseContext): T? {
    return visitChildren(ctx)
  }

  override fun visitReturnClause(ctx: ReturnClauseContext): T? {
    return visitChildren(ctx)
  }

  override fun visitAggregateClause(ctx: AggregateClauseContext): T? {
    return visitChildren(ctx)
  }

  override fun visitStartingClause(ctx: StartingClauseContext): T? {
    return visitChildren(ctx)
  }

  override fun visitSortClause(ctx: SortClauseContext): T? {
    return visitChildren(ctx)
  }

  override fun visitSortDirection(ctx: SortDirectionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitSortByItem(ctx: SortByItemContext): T? {
    return visitChildren(ctx)
  }

  override fun visitQualifiedIdentifier(ctx: QualifiedIdentifierContext): T? {
    return visitChildren(ctx)
  }

  override fun visitQualifiedIdentifierExpression(ctx: QualifiedIdentifierExpressionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitQualifierExpression(ctx: QualifierExpressionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitSimplePathIndexer(ctx: SimplePathIndexerContext): T? {
    return visitChildren(ctx)
  }

  override fun visitSimplePathQualifiedIdentifier(ctx: SimplePathQualifiedIdentifierContext): T? {
    return visitChildren(ctx)
  }

  override fun visitSimplePathReferentialIdentifier(ctx: SimplePathReferentialIdentifierContext):
      T? {
    return visitChildren(ctx)
  }

  override fun visitSimpleStringLiteral(ctx: SimpleStringLiteralContext): T? {
    return visitChildren(ctx)
  }

  override fun visitSimpleNumberLiteral(ctx: SimpleNumberLiteralContext): T? {
    return visitChildren(ctx)
  }

  override fun visitDurationBetweenExpression(ctx: DurationBetweenExpressionContext): T? {
    return visitChildren(ctx)
  }

  // Example: if a node has three children (left subtree, operator token, right subtree),
  // visitChildren visits them in that order. Under the default aggregateResult, the left result is
  // replaced by the token's visitTerminal result, which is in turn replaced by the right subtree's
  // result, and that last value is returned.
  override fun visitInFixSetExpression(ctx: InFixSetExpressionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitRetrieveExpression(ctx: RetrieveExpressionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitTimingExpression(ctx: TimingExpressionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitQueryExpression(ctx: QueryExpressionContext): T? {
    return visitChildren(ctx)
  }

  // If the operand subtree is this node's last child, the default return is the operand's own
  // value unchanged. A subclass that evaluates expressions must therefore override this method to
  // apply any negation.
  override fun visitNotExpression(ctx: NotExpressionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitBooleanExpression(ctx: BooleanExpressionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitOrExpression(ctx: OrExpressionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitCastExpression(ctx: CastExpressionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitAndExpression(ctx: AndExpressionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitBetweenExpression(ctx: BetweenExpressionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitMembershipExpression(ctx: MembershipExpressionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitDifferenceBetweenExpression(ctx: DifferenceBetweenExpressionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitInequalityExpression(ctx: InequalityExpressionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitEqualityExpression(ctx: EqualityExpressionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitExistenceExpression(ctx: ExistenceExpressionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitImpliesExpression(ctx: ImpliesExpressionContext): T? {
    return visitChildren(ctx)
  }

  // When a context has exactly one child, the default aggregation returns that child's result as
  // is. Single-child wrapper contexts like this one are thus transparent to a subclass that
  // overrides only the inner node.
  override fun visitTermExpression(ctx: TermExpressionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitTypeExpression(ctx: TypeExpressionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitDateTimePrecision(ctx: DateTimePrecisionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitDateTimeComponent(ctx: DateTimeComponentContext): T? {
    return visitChildren(ctx)
  }

  override fun visitPluralDateTimePrecision(ctx: PluralDateTimePrecisionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitAdditionExpressionTerm(ctx: AdditionExpressionTermContext): T? {
    return visitChildren(ctx)
  }

  // For an indexed term, the default walk visits the indexed expression and the index expression
  // in tree order. It returns only the later result, so an override is needed to relate the two.
  override fun visitIndexedExpressionTerm(ctx: IndexedExpressionTermContext): T? {
    return visitChildren(ctx)
  }

  override fun visitWidthExpressionTerm(ctx: WidthExpressionTermContext): T? {
    return visitChildren(ctx)
  }

  override fun visitSetAggregateExpressionTerm(ctx: SetAggregateExpressionTermContext): T? {
    return visitChildren(ctx)
  }

  override fun visitTimeUnitExpressionTerm(ctx: TimeUnitExpressionTermContext): T? {
    return visitChildren(ctx)
  }

  override fun visitIfThenElseExpressionTerm(ctx: IfThenElseExpressionTermContext): T? {
    return visitChildren(ctx)
  }

  override fun visitTimeBoundaryExpressionTerm(ctx: TimeBoundaryExpressionTermContext): T? {
    return visitChildren(ctx)
  }

  override fun visitElementExtractorExpressionTerm(ctx: ElementExtractorExpressionTermContext):
      T? {
    return visitChildren(ctx)
  }

  override fun visitConversionExpressionTerm(ctx: ConversionExpressionTermContext): T? {
    return visitChildren(ctx)
  }

  override fun visitTypeExtentExpressionTerm(ctx: TypeExtentExpressionTermContext): T? {
    return visitChildren(ctx)
  }

  override fun visitPredecessorExpressionTerm(ctx: PredecessorExpressionTermContext): T? {
    return visitChildren(ctx)
  }

  override fun visitPointExtractorExpressionTerm(ctx: PointExtractorExpressionTermContext): T? {
    return visitChildren(ctx)
  }

  override fun visitMultiplicationExpressionTerm(ctx: MultiplicationExpressionTermContext): T? {
    return visitChildren(ctx)
  }

  override fun visitAggregateExpressionTerm(ctx: AggregateExpressionTermContext): T? {
    return visitChildren(ctx)
  }

  override fun visitDurationExpressionTerm(ctx: DurationExpressionTermContext): T? {
    return visitChildren(ctx)
  }

  override fun visitDifferenceExpressionTerm(ctx: DifferenceExpressionTermContext): T? {
    return visitChildren(ctx)
  }

  override fun visitCaseExpressionTerm(ctx: CaseExpressionTermContext): T? {
    return visitChildren(ctx)
  }

  override fun visitPowerExpressionTerm(ctx: PowerExpressionTermContext): T? {
    return visitChildren(ctx)
  }

  override fun visitSuccessorExpressionTerm(ctx: SuccessorExpressionTermContext): T? {
    return visitChildren(ctx)
  }

  override fun visitPolarityExpressionTerm(ctx: PolarityExpressionTermContext): T? {
    return visitChildren(ctx)
  }

  // Like visitTermExpression, this passes a lone child's result straight through under the default
  // aggregation. Overriding the inner term's method is then enough for the value to surface at
  // this level.
  override fun visitTermExpressionTerm(ctx: TermExpressionTermContext): T? {
    return visitChildren(ctx)
  }

  override fun visitInvocationExpressionTerm(ctx: InvocationExpressionTermContext): T? {
    return visitChildren(ctx)
  }

  override fun visitCaseExpressionItem(ctx: CaseExpressionItemContext): T? {
    return visitChildren(ctx)
  }

  override fun visitDateTimePrecisionSpecifier(ctx: DateTimePrecisionSpecifierContext): T? {
    return visitChildren(ctx)
  }

  override fun visitRelativeQualifier(ctx: RelativeQualifierContext): T? {
    return visitChildren(ctx)
  }

  override fun visitOffsetRelativeQualifier(ctx: OffsetRelativeQualifierContext): T? {
    return visitChildren(ctx)
  }

  override fun visitExclusiveRelativeQualifier(ctx: ExclusiveRelativeQualifierContext): T? {
    return visitChildren(ctx)
  }

  override fun visitQuantityOffset(ctx: QuantityOffsetContext): T? {
    return visitChildren(ctx)
  }

  override fun visitTemporalRelationship(ctx: TemporalRelationshipContext): T? {
    return visitChildren(ctx)
  }

  // Interval operator phrases get no special handling by default. Their keyword tokens go to
  // visitTerminal, and any nested contexts are visited in order like every other node.
  override fun visitConcurrentWithIntervalOperatorPhrase(ctx:
                                                         ConcurrentWithIntervalOperatorPhraseContext):
      T? {
    return visitChildren(ctx)
  }

  override fun visitIncludesIntervalOperatorPhrase(ctx: IncludesIntervalOperatorPhraseContext):
      T? {
    return visitChildren(ctx)
  }

  override fun visitIncludedInIntervalOperatorPhrase(ctx: IncludedInIntervalOperatorPhraseContext):
      T? {
    return visitChildren(ctx)
  }

  override fun visitBeforeOrAfterIntervalOperatorPhrase(ctx:
                                                        BeforeOrAfterIntervalOperatorPhraseContext):
      T? {
    return visitChildren(ctx)
  }

  override fun visitWithinIntervalOperatorPhrase(ctx: WithinIntervalOperatorPhraseContext): T? {
    return visitChildren(ctx)
  }

  override fun visitMeetsIntervalOperatorPhrase(ctx: MeetsIntervalOperatorPhraseContext): T? {
    return visitChildren(ctx)
  }

  override fun visitOverlapsIntervalOperatorPhrase(ctx: OverlapsIntervalOperatorPhraseContext): T? {
    return visitChildren(ctx)
  }

  override fun visitStartsIntervalOperatorPhrase(ctx: StartsIntervalOperatorPhraseContext): T? {
    return visitChildren(ctx)
  }

  override fun visitEndsIntervalOperatorPhrase(ctx: EndsIntervalOperatorPhraseContext): T? {
    return visitChildren(ctx)
  }

  // An override here that returns a value without calling visitChildren also stops the walk into
  // any invocation contexts below, such as member or function invocations.
  override fun visitInvocationTerm(ctx: InvocationTermContext): T? {
    return visitChildren(ctx)
  }

  override fun visitLiteralTerm(ctx: LiteralTermContext): T? {
    return visitChildren(ctx)
  }

  override fun visitExternalConstantTerm(ctx: ExternalConstantTermContext): T? {
    return visitChildren(ctx)
  }

  override fun visitIntervalSelectorTerm(ctx: IntervalSelectorTermContext): T? {
    return visitChildren(ctx)
  }

  override fun visitTupleSelectorTerm(ctx: TupleSelectorTermContext): T? {
    return visitChildren(ctx)
  }

  override fun visitInstanceSelectorTerm(ctx: InstanceSelectorTermContext): T? {
    return visitChildren(ctx)
  }

  override fun visitListSelectorTerm(ctx: ListSelectorTermContext): T? {
    return visitChildren(ctx)
  }

  override fun visitCodeSelectorTerm(ctx: CodeSelectorTermContext): T? {
    return visitChildren(ctx)
  }

  override fun visitConceptSelectorTerm(ctx: ConceptSelectorTermContext): T? {
    return visitChildren(ctx)
  }

  // If the closing parenthesis token is this node's last child, the default aggregation returns
  // that token's visitTerminal result rather than the inner expression's. A subclass that computes
  // values usually needs to override this method to return the inner result.
  override fun visitParenthesizedTerm(ctx: ParenthesizedTermContext): T? {
    return visitChildren(ctx)
  }

  override fun visitQualifiedMemberInvocation(ctx: QualifiedMemberInvocationContext): T? {
    return visitChildren(ctx)
  }

  override fun visitQualifiedFunctionInvocation(ctx: QualifiedFunctionInvocationContext): T? {
    return visitChildren(ctx)
  }

  override fun visitQualifiedFunction(ctx: QualifiedFunctionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitMemberInvocation(ctx: MemberInvocationContext): T? {
    return visitChildren(ctx)
  }

  override fun visitFunctionInvocation(ctx: FunctionInvocationContext): T? {
    return visitChildren(ctx)
  }

  override fun visitThisInvocation(ctx: ThisInvocationContext): T? {
    return visitChildren(ctx)
  }

  override fun visitIndexInvocation(ctx: IndexInvocationContext): T? {
    return visitChildren(ctx)
  }

  override fun visitTotalInvocation(ctx: TotalInvocationContext): T? {
    return visitChildren(ctx)
  }

  // Function nodes are walked in tree order, so the name and each argument subtree are visited
  // left to right. Only the final child's result survives unless aggregateResult is overridden.
  override fun visitFunction(ctx: FunctionContext): T? {
    return visitChildren(ctx)
  }

  override fun visitRatio(ctx: RatioContext): T? {
    return visitChildren(ctx)
  }

  override fun visitBooleanLiteral(ctx: BooleanLiteralContext): T? {
    return visitChildren(ctx)
  }

  // A literal node whose children are all tokens returns, by default, the result of visitTerminal
  // for its last token. Unless visitTerminal or this method is overridden, that is simply the
  // default result.
  override fun visitNullLiteral(ctx: NullLiteralContext): T? {
    return visitChildren(ctx)
  }

  override fun visitStringLiteral(ctx: StringLiteralContext): T? {
    return visitChildren(ctx)
  }

  override fun visitNumberLiteral(ctx: NumberLiteralContext): T? {
    return visitChildren(ctx)
  }

  override fun visitLongNumberLiteral(ctx: LongNumberLiteralContext): T? {
    return visitChildren(ctx)
  }

  override fun visitDateTimeLiteral(ctx: DateTimeLiteralContext): T? {
    return visitChildren(ctx)
  }

  override fun visitDateLiteral(ctx: DateLiteralContext): T? {
    return visitChildren(ctx)
  }

  override fun visitTimeLiteral(ctx: TimeLiteralContext): T? {
    return visitChildren(ctx)
  }

  // Quantity and ratio literals are walked like other nodes. A subclass that builds values from
  // them has to read the tokens from ctx itself, because the default returns only the last child's
  // result.
  override fun visitQuantityLiteral(ctx: QuantityLiteralContext): T? {
    return visitChildren(ctx)
  }

  override fun visitRatioLiteral(ctx: RatioLiteralContext): T? {
    return visitChildren(ctx)
  }

  override fun visitExternalConstant(ctx: ExternalConstantContext): T? {
    return visitChildren(ctx)
  }

  override fun visitIntervalSelector(ctx: IntervalSelectorContext): T? {
    return visitChildren(ctx)
  }

  override fun visitTupleSelector(ctx: TupleSelectorContext): T? {
    return visitChildren(ctx)
  }

  override fun visitTupleElementSelector(ctx: TupleElementSelectorContext): T? {
    return visitChildren(ctx)
  }

  override fun visitInstanceSelector(ctx: InstanceSelectorContext): T? {
    return visitChildren(ctx)
  }

  override fun visitInstanceElementSelector(ctx: InstanceElementSelectorContext): T? {
    return visitChildren(ctx)
  }

  // List selectors may hold any number of element expressions. With zero children the loop in
  // visitChildren does not run and defaultResult is returned, and with many children only the last
  // element's result is kept by default.
  override fun visitListSelector(ctx: ListSelectorContext): T? {
    return visitChildren(ctx)
  }

  override fun visitDisplayClause(ctx: DisplayClauseContext): T? {
    return visitChildren(ctx)
  }

  override fun visitCodeSelector(ctx: CodeSelectorContext): T? {
    return visitChildren(ctx)
  }

  override fun visitConceptSelector(ctx: ConceptSelectorContext): T? {
    return visitChildren(ctx)
  }

  // Keyword and reserved-word nodes are visited like any other context. A subclass that skips them
  // must still let the enclosing identifier's visitChildren run if tokens below them matter.
  override fun visitKeyword(ctx: KeywordContext): T? {
    return visitChildren(ctx)
  }

  override fun visitReservedWord(ctx: ReservedWordContext): T? {
    return visitChildren(ctx)
  }

  override fun visitKeywordIdentifier(ctx: KeywordIdentifierContext): T? {
    return visitChildren(ctx)
  }

  override fun visitObsoleteIdentifier(ctx: ObsoleteIdentifierContext): T? {
    return visitChildren(ctx)
  }

  override fun visitFunctionIdentifier(ctx: FunctionIdentifierContext): T? {
    return visitChildren(ctx)
  }

  override fun visitTypeNameIdentifier(ctx: TypeNameIdentifierContext): T? {
    return visitChildren(ctx)
  }

  override fun visitReferentialIdentifier(ctx: ReferentialIdentifierContext): T? {
    return visitChildren(ctx)
  }

  override fun visitReferentialOrTypeNameIdentifier(ctx: ReferentialOrTypeNameIdentifierContext):
      T? {
    return visitChildren(ctx)
  }

  override fun visitIdentifierOrFunctionIdentifier(ctx: IdentifierOrFunctionIdentifierContext): T? {
    return visitChildren(ctx)
  }

  // Identifier nodes reach this method from many parent contexts. An override here affects every
  // place an identifier appears, unless a parent's override stops the walk before reaching it.
  override fun visitIdentifier(ctx: IdentifierContext): T? {
    return visitChildren(ctx)
  }

  override fun visitParamList(ctx: ParamListContext): T? {
    return visitChildren(ctx)
  }

  override fun visitQuantity(ctx: QuantityContext): T? {
    return visitChildren(ctx)
  }

  // The class is abstract, so any cqlVisitor method without a body here would have to be written
  // by every concrete subclass. A body exists for each context, and that is what lets subclasses
  // override only the few they need.
  override fun visitUnit(ctx: UnitContext): T? {
    return visitChildren(ctx)
  }
}
