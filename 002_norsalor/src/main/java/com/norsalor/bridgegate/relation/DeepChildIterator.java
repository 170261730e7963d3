package com.norsalor.bridgegate.relation;

import com.norsalor.bridgegate.Relation;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates the descendants at the end of a type path ("A", "B", "C" gives every C under every B
 * under every A child), depth first in data order.
 */
public class DeepChildIterator implements Iterator<Relation> {
	private final List<String> path;
	private final Deque<Iterator<Relation>> stack = new ArrayDeque<Iterator<Relation>>();
	private Relation next;

	/**
	 * The path needs at least one type; an empty list throws at get(0). The stack holds one
	 * iterator per open level.
	 */
	public DeepChildIterator(Relation relation, List<String> childPath) {
		this.path = childPath;
		stack.push(ShallowChildIteratorBuilder.build(relation, childPath.get(0)));
	}

	@Override
	public boolean hasNext() {
		// next holds one found element, so repeated hasNext calls do not advance; exhausted levels
		// are popped until a result turns up or the stack is empty.
		while (next == null && !stack.isEmpty()) {
			Iterator<Relation> top = stack.peek();
			if (!top.hasNext()) {
				stack.pop();
				continue;
			}
			Relation r = top.next();
			// The stack size is how many levels are open. For path A, B, C: at depth 1 an A is
			// found and its B children pushed; at depth 3 a C is the result.
			int depth = stack.size();
			if (depth == path.size()) {
				next = r;
			} else {
				stack.push(ShallowChildIteratorBuilder.build(r, path.get(depth)));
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
		next = null;
		return r;
	}
}
