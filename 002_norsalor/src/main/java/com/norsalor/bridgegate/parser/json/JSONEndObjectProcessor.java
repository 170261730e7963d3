/*
 * Handles the close of a JSON object. While elements are being skipped, it only pops the ignore
 * stack. Otherwise it steps back to the parent relation and parent record. When the closed
 * relation has no parent it is the root: it is completed with
 * RelationUtil.addEmptyRelationsToRoot, handed to the relation handler, and the new state has no
 * relation.
 */
package com.norsalor.bridgegate.parser.json;

import com.google.common.base.Function;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.function.Function0;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.bridgegate.util.RelationUtil;

public class JSONEndObjectProcessor implements JSONTokenProcessor {

    @Override
    public JSONParserState process(final JSONParserState state, BridgeGateJsonToken token) {
        if (state.isIgnore()) {
            // The END_OBJECT token carries the name the parser restores on close, which is the
            // same name JSONObjectProcessor pushed for the matching START_OBJECT, so the pair
            // matches.
            state.finishIgnore(token.getCurrentName().getOrElse(""));
            return state;
        }

        Option<Relation> parentRelation = state.getRelation().some(new Function<Relation, Option<Relation>>() {
            @Override
            public Option<Relation> apply(Relation input) {
                if (input.getParentRelation() == null) {
                    Relation adjusted = RelationUtil.addEmptyRelationsToRoot(input);
                    state.getRelationHandler().apply(adjusted);
                    return None.of();
                } else {
                    return Some.of(input.getParentRelation());
                }
            }
        }).none(new Function0<Option<Relation>>() {
            @Override
            public Option<Relation> apply() {
                return None.of();
            }
        });


        // The record moves to its parent through Functions.getParentRecord, the handler is carried
        // over unchanged, and the ignore stack stays shared.
        JSONParserState parserState =
                new JSONParserState(state, parentRelation, state.getLastRecord().flatMap(Functions.getParentRecord),
                        state.getRelationHandler());

        return parserState;
    }
}
