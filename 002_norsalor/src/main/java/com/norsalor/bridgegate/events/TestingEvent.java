/*
 * An event tied to a TestingSession whose type code is the breakpoint type, one of the static
 * constants from 0 to 5.
 */
package com.norsalor.bridgegate.events;

import com.norsalor.bridgegate.debug.TestingSession;

import java.util.Date;

/**
 * Defines a Testing event
 * 
 * BreakpointType:
 * <ul>
 *  <li>0: Pre-Execution</li>
 *  <li>1: Post-Execution</li>
 *  <li>2: Execution</li>
 *  <li>3: Pre-Translation Execution</li>
 *  <li>4: Post-Translation Execution</li>
 * </ul>
 *
 */
public class TestingEvent extends BridgeGateEvent
{
	private static final long serialVersionUID = 1L;

	/**
	 * These codes are consecutive integers rather than bit flags, and they are static but not
	 * final, so any code can reassign them.
	 */
	public static int PRE_EXECUTION = 0;
	public static int POST_EXECUTION = 1;
	public static int EXECUTION = 2;
	public static int PRE_TRANSLATE_EXECUTION = 3;
	public static int POST_TRANSLATE_EXECUTION = 4;
	public static int BREAK_UNTIL_RESUME = 5;
	
	TestingSession testingSession = null;
	
	public TestingEvent() {}
	
	/**
	 * The breakpoint type becomes the base event type. The session is kept as given, and it stays
	 * null after the no-argument constructor.
	 */
	public TestingEvent(int breakpointType, String detail, Date timestamp, TestingSession tst)
	{
		super(breakpointType, detail, timestamp);
		this.testingSession = tst;
	}

	public String toString()
	{
		return super.type+"-"+super.detail+"-"+super.timestamp;
	}

	public TestingSession getTestingSession() {
		return testingSession;
	}
}
