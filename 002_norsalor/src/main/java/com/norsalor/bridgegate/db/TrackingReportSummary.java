/*
 * Serializable summary type that holds no state of its own.
 */
package com.norsalor.bridgegate.db;

import java.io.Serializable;

public class TrackingReportSummary implements Serializable {
	private static final long serialVersionUID = 1L;
}
