package com.norsalor.bridgegate;

import com.norsalor.bridgegate.scheduler.Schedule;

import java.util.HashMap;
import java.util.List;

/**
 * What the controller offers to the parts that reload settings and schedules.
 */
public interface BridgeGateControllerInterface {
	/** Reloads the settings from bridgegate.xml. */
	void refreshBridgeGateController();

	/** The schedules of each workflow group. */
	HashMap<String, List<Schedule>> getWfGroupSchedules();
}
