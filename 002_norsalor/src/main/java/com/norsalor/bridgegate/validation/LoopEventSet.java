package com.norsalor.bridgegate.validation;

import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.Relation;

import java.util.HashMap;
import java.util.Map;

/**
 * State the outbound validator keeps for one open loop: how often each field (by description or
 * map name) and each child loop (by description) occurred, the relation collecting the loop's
 * errors, the output record number of the loop and the index in the validation error list where
 * the loop's aggregate errors are inserted.
 */
public class LoopEventSet {
	public final Loop loop;
	public final Map<String, Integer> fieldCounts = new HashMap<String, Integer>();
	public final Map<String, Integer> loopCounts = new HashMap<String, Integer>();
	/**
	 * A new relation for each instance keeps each loop's errors apart from other loops'.
	 */
	public final Relation errorRelation = new Relation();
	public long loopRecNum;
	/**
	 * A position in the validation error list, not a count: the loop's aggregate errors are
	 * inserted there.
	 */
	public int aggFldRulesErrIdx;

	public LoopEventSet(Loop loop, long loopRecNum, int aggFldRulesErrIdx) {
		this.loop = loop;
		this.loopRecNum = loopRecNum;
		this.aggFldRulesErrIdx = aggFldRulesErrIdx;
	}
}
