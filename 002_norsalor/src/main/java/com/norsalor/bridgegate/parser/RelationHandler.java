package com.norsalor.bridgegate.parser;

import com.norsalor.bridgegate.Relation;

/**
 * Receives each complete relation tree a streaming parser has built, to pass it on for
 * translation.
 */
public abstract class RelationHandler {
	/**
	 * Called once for each complete relation tree the parser builds.
	 */
	public abstract void apply(Relation relation);
}
