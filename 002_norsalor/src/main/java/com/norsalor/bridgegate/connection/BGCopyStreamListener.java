/*
 * Receives copy-progress callbacks and logs one debug line each time the transfer passes another
 * tenth of the size given at construction. lastStep, shared by both callbacks and getPercentDone,
 * records the highest tenth logged so far.
 */
package com.norsalor.bridgegate.connection;

import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.util.log.Log;

import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

/**
 * Follows an FTP transfer of a known size and logs its progress in steps of ten percent.
 */
public class BGCopyStreamListener implements CopyStreamListener {
	private final IWorkflowItem workflowItem;
	private final long size;
	/**
	 * Highest tenth logged so far, from 0 to 10; it only ever rises.
	 */
	private int lastStep = 0;

	public BGCopyStreamListener(IWorkflowItem workflowItem, long size) {
		this.workflowItem = workflowItem;
		this.size = size;
	}

	@Override
	public void bytesTransferred(CopyStreamEvent event) {
		// Passes on the event's totals. Progress is measured against this.size; the stream size is
		// not used.
		bytesTransferred(event.getTotalBytesTransferred(), event.getBytesTransferred(), event.getStreamSize());
	}

	@Override
	public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
		// A size of 0 or less would divide by zero, so such transfers are not tracked.
		if (size <= 0) {
			return;
		}
		// Tenths done, capped at 10. For example, 2,500 of 10,000 bytes gives 25,000 / 10,000 = 2,
		// which is 20%; bytes beyond the size still give 10.
		int step = (int) Math.min(10, totalBytesTransferred * 10 / size);
		// Logs only when the step rises, so many callbacks within one tenth log once, and a jump
		// from 2 to 5 logs a single line at 50%.
		if (step > lastStep) {
			lastStep = step;
			Log.debug(getClass(), (workflowItem == null ? "" : workflowItem.getName() + ": ") + "transferred "
					+ totalBytesTransferred + " of " + size + " bytes (" + step * 10 + "%)");
		}
	}

	/** Percent of the transfer done so far. */
	public int getPercentDone() {
		// Moves in whole tenths, so 37% done reads as 30.
		return lastStep * 10;
	}
}
