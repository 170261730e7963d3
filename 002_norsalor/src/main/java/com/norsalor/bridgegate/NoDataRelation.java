package com.norsalor.bridgegate;

/**
 * The one relation standing for an element without data, so list positions still match the
 * instances; compared by identity.
 */
public final class NoDataRelation extends Relation {
	private static final long serialVersionUID = 1L;
	private static final NoDataRelation INSTANCE = new NoDataRelation();

	/**
	 * The constructor is private, so getInstance is the only way to get one and == checks hold.
	 */
	private NoDataRelation() {
	}

	public static NoDataRelation getInstance() {
		return INSTANCE;
	}
}
