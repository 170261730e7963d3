package com.norsalor.bridgegate.gui.utils;

/*
 * Hook for OS calls that SWT does not have native support for.
 * This Windows version takes no action.
 */
public class swtOSCalls {
	
	public static void makeOSCalls() {
		System.out.println("In Windows swtOSCalls.  No action taken");
	}

}
