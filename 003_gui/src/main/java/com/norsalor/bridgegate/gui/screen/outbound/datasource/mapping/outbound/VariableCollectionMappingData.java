package com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.outbound;

import com.google.common.base.Function;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.data.Option;

/**
 * A mapping to a variable collection with an action over it (INDEX, COUNT, MIN, MAX, AVG) and,
 * for INDEX, the element to read.
 */
public class VariableCollectionMappingData extends OutboundMappingData {

    private final String action;
    private final Option<String> index;

    public VariableCollectionMappingData(String collection, String action, Option<String> index) {
        super("VARIABLE_COLLECTION", collection);
        this.action = action;
        this.index = index;
    }

    public String getAction() {
        return action;
    }

    public Option<String> getIndex() {
        return index;
    }

    /**
     * A Guava function that reads the action, for transforming or indexing collections of these
     * mappings.
     */
    public static Function<VariableCollectionMappingData, String> action() {
        return new Function<VariableCollectionMappingData, String>() {
            @Override
            public String apply(VariableCollectionMappingData input) {
                return input.getAction();
            }
        };
    }

    @Override
    public void map(Field f) {
        super.map(f);
        f.setVariableCollectionAction(action);
        // An absent index is written as null, which clears any index already on the field.
        f.setVariableCollectionIndex(index.orNull());
    }

    /** Only operand 1 of a condition keeps the action and index. */
    @Override
    public void map(Condition cond, ConditionalFields cf, boolean forMappingOne) {
        super.map(cond, cf, forMappingOne);
        // For operand 2 only the superclass mapping is written. This matches the generator, which
        // reads no action or index for operand 2.
        if (forMappingOne) {
            cond.setVariableCollectionAction1(action);
            cond.setVariableCollectionIndex1(index.orNull());
        }
    }
}
