package com.norsalor.bridgegate.relation;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;
import com.norsalor.bridgegate.Relation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Picks the iterator over the direct children of a relation: database relations run their
 * sub-queries, lists are read patiently while they still load, a single child is given alone.
 */
public class ShallowChildIteratorBuilder {
	private ShallowChildIteratorBuilder() {
	}

	/** The children of the given type. */
	public static Iterator<Relation> build(Relation relation, String key) {
		// A database handler takes precedence: its sub-query decides the children, whatever the
		// in-memory data holds.
		if (relation.getDatabaseDataHandler() != null) {
			return new ShallowChildDatabaseIterator(relation, key);
		}
		Object obj = relation.getData(key);
		if (obj instanceof List) {
			return new RelationListIterator(relation, key);
		}
		if (obj instanceof Relation) {
			return ImmutableList.of((Relation) obj).iterator();
		}
		// Any other value, null included, gives no children.
		return ImmutableList.<Relation>of().iterator();
	}

	/** All children, type by type. */
	public static Iterator<Relation> build(Relation relation) {
		List<Iterator<Relation>> parts = new ArrayList<Iterator<Relation>>();
		for (String key : ImmutableList.copyOf(relation.getKeys())) {
			// Only keys whose relation map entry is a relation or a list contribute, in key order;
			// Iterators.concat then walks them lazily.
			Object obj = relation.getRelationMap().get(key);
			if (obj instanceof Relation || obj instanceof List) {
				parts.add(build(relation, key));
			}
		}
		return Iterators.concat(parts.iterator());
	}
}
