package com.norsalor.bridgegate.relation;

import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.Relation;

import java.util.Iterator;

/**
 * Iterates the keys a relation holds at creation time; later changes are not seen.
 */
public class RelationKeyIterator implements Iterator<String> {
	private final Iterator<String> keys;

	public RelationKeyIterator(Relation relation) {
		// The keys are copied once here; ImmutableList.copyOf throws NullPointerException if any
		// key is null.
		keys = ImmutableList.copyOf(relation.getKeys()).iterator();
	}

	@Override
	public boolean hasNext() {
		return keys.hasNext();
	}

	@Override
	public String next() {
		return keys.next();
	}
}
