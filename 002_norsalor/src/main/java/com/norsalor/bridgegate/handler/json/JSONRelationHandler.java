package com.norsalor.bridgegate.handler.json;

import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.parser.RelationHandler;

/**
 * Relation handler of the JSON parser. When the template names a root element, the objects
 * enclosing it form the header: each relation tree built for a root element is linked under that
 * header relation (as its parent, so header values can be mapped) before it is handed on.
 */
public class JSONRelationHandler extends RelationHandler {

	/**
	 * Empty unless the handler was built by withHeaderRelation.
	 */
	public final Option<Relation> headerOption;
	private final RelationHandler next;

	/** @param next receives each complete relation tree */
	public JSONRelationHandler(RelationHandler next) {
		this(next, None.<Relation>of());
	}

	private JSONRelationHandler(RelationHandler next, Option<Relation> headerOption) {
		this.next = next;
		this.headerOption = headerOption;
	}

	/** @return a handler like this one that links the trees it receives under the given header */
	public JSONRelationHandler withHeaderRelation(Relation header) {
		// Returns a new handler sharing next. This handler keeps its own header option.
		return new JSONRelationHandler(next, Some.of(header));
	}

	@Override
	public void apply(Relation relation) {
		// Runs at most once, because the option holds either no header or one.
		for (Relation header : headerOption) {
			// The header is never linked to itself, and a relation that already has a parent keeps
			// it.
			if (relation != header && relation.getParentRelation() == null) {
				relation.setParentRelation(header);
				relation.setParentType(header.getType());
			}
		}
		// Every relation is passed on, whether linked or not.
		next.apply(relation);
	}
}
