package com.norsalor.bridgegate;

/**
 * A parsed relation queued by a data handler, with the translator info it was parsed under.
 */
public class RelationQueueElement {
	private final Relation relation;
	private final TranslatorInfo translatorInfo;

	/**
	 * Both references are stored as given, with no null check.
	 */
	public RelationQueueElement(Relation relation, TranslatorInfo translatorInfo) {
		this.relation = relation;
		this.translatorInfo = translatorInfo;
	}

	public Relation getRelation() {
		return relation;
	}

	public TranslatorInfo getTranslatorInfo() {
		return translatorInfo;
	}
}
