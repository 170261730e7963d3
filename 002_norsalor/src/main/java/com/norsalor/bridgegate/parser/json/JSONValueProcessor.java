/*
 * Handles scalar JSON values. Subclasses supply the DataFormatter used for each field. The value's
 * field is looked up by the token's field name among the children of the current relation's parsed
 * record. The formatted value is stored in the relation map under the field's map name, and a
 * repeating field gets a new child relation per value instead. Nothing is stored while elements
 * are being skipped or when there is no current relation, and the returned state stays on the same
 * relation.
 */
package com.norsalor.bridgegate.parser.json;

import com.google.common.base.Function;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.format.DataFormatter;
import com.norsalor.bridgegate.function.Function0;

public abstract class JSONValueProcessor implements JSONTokenProcessor {

    protected abstract DataFormatter createDataFormatter(JSONParserState state, Field field);

    @Override
    public JSONParserState process(final JSONParserState state, final BridgeGateJsonToken token) {
        if (state.isIgnore()) {
            return state;
        }

        Option<Relation> relation = state.getRelation().some(new Function<Relation, Option<Relation>>() {
            @Override
            public Option<Relation> apply(Relation input) {
                Record rec = input.getParsedRelationRecord();
                // A token with no field name stores nothing.
                for (String name : token.getCurrentName()) {
                    for (TemplateItem i : state.child(rec, name)) {
                        // A matching child that is a Record rather than a Field is not a value
                        // target and is skipped.
                        if ((i == null) || (i instanceof Field == false)) {
                            continue;
                        }

                        Field f = (Field) i;
                        DataFormatter formatter = createDataFormatter(state, f);
                        Object value = formatter.format(token.getValue(), (Field) i).getValue();
                        // A null formatted value is dropped, which leaves any value stored earlier
                        // under that key untouched.
                        if (value == null) {
                            continue;
                        }

                        // A repeating field adds one child relation per value: values 1 and 2 for
                        // map name "tags" give two children of type "tags", each holding one
                        // entry. A non-repeating field overwrites the single map entry, so the
                        // last value wins.
                        if (f.isRepeatingField()) {
                            Relation rel = new Relation();
                            rel.setType(f.getMapName());
                            rel.getRelationMap().put(f.getMapName(), value);
                            rel.setParentRelation(input);
                            rel.setParentType(input.getType());
                            input.addRelation(rel);
                        } else {
                            input.getRelationMap().put(f.getMapName(), value);
                        }
                    }
                }

                return Some.of(input);
            }
        }).none(new Function0<Option<Relation>>() {
            @Override
            public Option<Relation> apply() {
                return None.of();
            }
        });
        return new JSONParserState(state, relation);
    }
}
