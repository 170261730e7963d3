package com.norsalor.bridgegate.events;

import java.util.Date;

/**
 * Progress of a workflow session (e.g. translation progress), published on
 * topic/bridgegate/core/workflowstatus.
 */
public class WFSessionEvent extends BridgeGateEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * Leaves type 0 and detail and timestamp null, so the caller must set them afterwards.
	 */
	public WFSessionEvent() {
	}

	public WFSessionEvent(int type, String detail, Date timestamp) {
		super(type, detail, timestamp);
	}
}
