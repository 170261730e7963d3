package com.norsalor.bridgegate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates the relations of one type below a parent path of a relation.
 */
public class RelationIterator implements Iterator<Relation> {
	private final Iterator<?> source;
	private Relation next;

	private RelationIterator(Iterator<?> source) {
		this.source = source;
	}

	/**
	 * The relations of type val under parentString; with doSingle the relation itself counts
	 * when it is of that type.
	 */
	public static RelationIterator build(Relation relation, String val, String parentString, boolean doSingle) {
		ArrayList<?> list = relation.getList(val, parentString);
		// Without doSingle, a list holding only the relation itself counts as empty.
		if (!doSingle && list.size() == 1 && list.get(0) == relation) {
			list = new ArrayList<Object>();
		}
		return new RelationIterator(list.iterator());
	}

	@Override
	public boolean hasNext() {
		while (next == null && source.hasNext()) {
			Object o = source.next();
			// Elements that are not relations are skipped.
			if (o instanceof Relation) {
				next = (Relation) o;
			}
		}
		return next != null;
	}

	@Override
	public Relation next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		Relation r = next;
		// Cleared so the next hasNext moves on; calling hasNext several times skips nothing.
		next = null;
		return r;
	}
}
