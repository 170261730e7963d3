/*
 * Declares the single abstract hook that fills in schedule properties.
 */
package com.norsalor.bridgegate.gui.screen.schedule;

public abstract class ScheduleScreenBase  {

	abstract public void populateScheduleProperties();
	
}
