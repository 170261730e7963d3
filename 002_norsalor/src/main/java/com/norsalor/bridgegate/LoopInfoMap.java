package com.norsalor.bridgegate;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * For the large-translate option: which inbound record types each outbound loop reads (through
 * its fields and loop source) and whether it is running or has ended. The relations a loop reads
 * may be cleared once every other loop reading any of the same record types has ended.
 */
public class LoopInfoMap {
	private static final class LoopInfo {
		final Set<String> recordTypes = new HashSet<String>();
		boolean started;
		boolean ended;
	}

	/**
	 * Loops are keyed by identity, so two equal loop objects still get separate entries.
	 */
	private final Map<Loop, LoopInfo> infos = new IdentityHashMap<Loop, LoopInfo>();

	private synchronized LoopInfo info(Loop loop) {
		// A loop that is queried before it is registered gets an empty entry; with no record
		// types, it never blocks clearing.
		return infos.computeIfAbsent(loop, l -> new LoopInfo());
	}

	/** Registers the record type a field reads with the loop holding it. */
	public synchronized void add(Field field) {
		Loop loop = field.getParentLoop();
		if (loop != null && field.getRecordType() != null) {
			info(loop).recordTypes.add(field.getRecordType());
		}
	}

	public synchronized void add(Loop loop) {
		LoopInfo i = info(loop);
		if (loop.getLoopSourceName() != null) {
			i.recordTypes.add(loop.getLoopSourceName());
		}
	}

	public synchronized void start(Loop loop) {
		LoopInfo i = info(loop);
		i.started = true;
		// Entering a loop again makes it count as reading, even if it ended earlier.
		i.ended = false;
	}

	public synchronized void end(Loop loop) {
		info(loop).ended = true;
	}

	public synchronized void setEnded(Loop loop) {
		info(loop).ended = true;
	}

	public synchronized void setNotEnded(Loop loop) {
		info(loop).ended = false;
	}

	/**
	 * Whether the relations read by the loop (or only those of the given record type) are no
	 * longer needed by any other loop.
	 */
	public synchronized boolean canRelationsBeCleared(Loop loop, String recordType) {
		// A copy, so that retainAll does not shrink the stored set.
		Set<String> types = new HashSet<String>(info(loop).recordTypes);
		if (recordType != null) {
			// If the loop does not read the given type, the set becomes empty and the answer is
			// true.
			types.retainAll(java.util.Collections.singleton(recordType));
		}
		for (Map.Entry<Loop, LoopInfo> e : infos.entrySet()) {
			// The loop itself and loops that have ended never block. For example, if A and B both
			// read "ORDER", A gets false while B runs and true once B has ended.
			if (e.getKey() == loop || e.getValue().ended) {
				continue;
			}
			for (String t : e.getValue().recordTypes) {
				if (types.contains(t)) {
					return false;
				}
			}
		}
		return true;
	}

	/** Before each relation every loop counts as not ended again. */
	public synchronized void clearEndedLoopFlagFromLoopInfoForClearingRelation() {
		for (LoopInfo i : infos.values()) {
			i.ended = false;
			// The started flag is also cleared, not just ended.
			i.started = false;
		}
	}
}
