/*
 * Provides a reusable function that wraps a Relation's parsed relation record in an Option by
 * calling getParsedRelationRecord on the input.
 */
package com.norsalor.bridgegate.relation;

import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.function.Function;

import javax.annotation.Nullable;

public class RelationFunctions {
	public static Function<Relation, Option<com.norsalor.bridgegate.Record>> getRecordFromRelation = new Function<Relation, Option<com.norsalor.bridgegate.Record>>() {
		@Override
		public Option<com.norsalor.bridgegate.Record> apply(@Nullable Relation input) {
			return Option.of(input.getParsedRelationRecord());
		}
	};
}
