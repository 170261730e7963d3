package com.norsalor.bridgegate;

/**
 * The source of a RECORD_LOOP_CONTROL loop: the loop body runs as many times as the control value
 * says. A value that is not a whole number, or is not above zero, runs the body not at all.
 */
public class RecordLoopControl implements IRelation {
	private final int count;
	/**
	 * The first pass is the one loopAtLeastOnce grants, so getNext allows count - 1 more. For
	 * count 3, getNext gives true twice and then false, which makes 3 passes.
	 */
	private int current = 1;

	public RecordLoopControl(String loopControlValue) {
		int n = 0;
		try {
			// Surrounding spaces are allowed: " 3 " gives 3, but "3.0" or "" gives 0.
			n = Integer.parseInt(loopControlValue == null ? "" : loopControlValue.trim());
		} catch (NumberFormatException e) {
			n = 0;
		}
		this.count = n;
	}

	@Override
	public boolean loopAtLeastOnce() {
		return count > 0;
	}

	@Override
	public boolean getNext(OutboundLoopProcessor oblp) throws BridgeGateException {
		if (current < count) {
			current++;
			return true;
		}
		return false;
	}

	@Override
	public void close() {
	}
}
