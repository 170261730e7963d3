/*
 * Handles the start of a JSON object. It picks the object's template record: the body record when
 * no record has been matched yet, otherwise the child of the last record whose names match the
 * token's field name. A root record may give a header-less JSONRelationHandler the current
 * relation as its header. Other objects with no matching record are pushed onto the ignore stack.
 * It then builds the object's relation under the current one and returns a state positioned on it.
 */
package com.norsalor.bridgegate.parser.json;

import com.google.common.base.Function;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.bridgegate.handler.json.JSONRelationHandler;
import com.norsalor.util.GeneralUtil;

public class JSONObjectProcessor implements JSONTokenProcessor {

    @Override
    public JSONParserState process(JSONParserState state, BridgeGateJsonToken token) {
        // An object nested inside a skipped one is pushed again, so that each later END_OBJECT
        // pops exactly one name.
        if (state.isIgnore()) {
            state.ignore(token.getCurrentName().getOrElse(""));
            return state;
        }

        Option<Record> record = getRecordForToken(state, token);

        // give a JSONRelationHandler without a header the current relation as its header
        if (state.isRootElement(record)) {
            for (JSONRelationHandler jsonRelationHandler : GeneralUtil.safeCast(state.getRelationHandler(),
                    JSONRelationHandler.class)) {
                if (jsonRelationHandler.headerOption.isNone()) {
                    for (Relation header : state.getRelation()) {
                        JSONRelationHandler newHandler = jsonRelationHandler.withHeaderRelation(header);
                        // The replacement state has no relation, so buildRelation below starts a
                        // fresh relation tree from the root record instead of nesting under the
                        // relation now used as the header.
                        state = new JSONParserState(state, None.of(), state.getLastRecord(),
                                                    newHandler);
                    }
                }
            }
        } else {
            // With no record and no root match, buildRelation returns the current relation
            // unchanged, so the state stays where it is while the object is skipped.
            if (record.isNone()) {
                state.ignore(token.getCurrentName().getOrElse(""));
            }
        }

        Option<Relation> relation = buildRelation(state.getRelation(), record);

        return new JSONParserState(state, relation);
    }

    /**
     * Three outcomes: with no parent, a new relation is built from the record, or None if there is
     * no record. With a parent and a record, a new child is linked both ways and takes the
     * parent's type as its parentType. With a parent but no record, the parent itself is returned.
     */
    private Option<Relation> buildRelation(Option<Relation> parent, Option<Record> record) {
        if (parent.isNone()) {
            return record.map(Functions.newRelation);
        }

        for (Relation r : parent) {
            for (Relation child : record.map(Functions.newRelation)) {
                r.addRelation(child);
                child.setParentRelation(r);
                child.setParentType(r.getType());
                return Some.of(child);
            }

            return Some.of(r);
        }

        return None.of();
    }

    @SuppressWarnings("unchecked")
    private Option<Record> getRecordForToken(final JSONParserState state, final BridgeGateJsonToken token) {
        // No last record means this is the outermost object, which always maps to the body record;
        // Option.of gives None if that record is null.
        if (state.getLastRecord().isNone()) {
            return Option.of(state.getTranslatorInfo().getBodyRecord());
        }

        Option<Record> child = state.getLastRecord().flatMap(new Function<Record, Option<Record>>() {
            @Override
            public Option<Record> apply(Record input) {
                return state.getChildRecord(input, token.getCurrentName());
            }
        });

        return child;
    }
}
