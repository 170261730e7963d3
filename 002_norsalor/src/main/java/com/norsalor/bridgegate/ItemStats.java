/*
 * Accumulates timing for a named kind of item. Each instance stamps its creation time, and each
 * call to endStats or updateStats adds one item whose elapsed time runs from a start stamp to now,
 * updating count, total, average, maximum and minimum. Both updaters are synchronized, so many
 * finished items can report into one shared instance. The two string forms fill localized
 * templates and show a never-set minimum as zero.
 */
package com.norsalor.bridgegate;

import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.DateUtil;

import java.io.Serializable;

public class ItemStats implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private long totalItemCount = 0;
	private long avgItemTime = 0;
	/**
	 * 9999 means that no minimum has been recorded yet; the string forms print it as zero.
	 */
	private long minItemTime = 9999;
	private long maxItemTime = 0;
	private long totalItemTime = 0;
	/**
	 * Set once in the constructor and never reset, so every elapsed time is measured from
	 * creation.
	 */
	private long startTime = 0;
	private long lastItemTime = 0;

	public ItemStats(String name) {

		this.name = name;
		startTime = System.currentTimeMillis();
	}

	public String getName() {
		return(name);
	}

	/**
	 * Elapsed time runs from this instance's own creation, so repeated calls measure cumulative
	 * times. Created at t=1000 and ended at 1500 and then 2300, it records 500 and then 1300 ms, a
	 * total of 1800 and an average of 900.
	 */
	public synchronized void endStats() {

		totalItemCount++;

		lastItemTime = System.currentTimeMillis() - startTime;
		totalItemTime += lastItemTime;
		// Integer division truncates the average: a total of 7 over 2 items gives 3.
		avgItemTime = totalItemTime / totalItemCount;

		maxItemTime = (lastItemTime > maxItemTime ? lastItemTime : maxItemTime);
		minItemTime = (lastItemTime < minItemTime ? lastItemTime : minItemTime);
	}

	// records one more item, timed from the start of the given stats
	public synchronized void updateStats(ItemStats is) {
		
		totalItemCount++;

		lastItemTime = System.currentTimeMillis() - is.startTime;
		
		totalItemTime += lastItemTime;
		avgItemTime = totalItemTime / totalItemCount;
		
		maxItemTime = (lastItemTime > maxItemTime ? lastItemTime : maxItemTime);
		
		// The minimum moves only after a real minimum exists and the new time is above zero, so
		// this path alone never replaces the 9999 marker.
		if(lastItemTime > 0 && minItemTime != 9999)
			minItemTime = (lastItemTime < minItemTime ? lastItemTime : minItemTime);
	}

	public long getAvgItemTime() {
		return(avgItemTime);
	}

	public long getTotalItemCount() {
		return(totalItemCount);
	}

	public long getMinItemTime() {
		return(minItemTime);
	}

	public long getMaxItemTime() {
		return(maxItemTime);
	}

	public long getLastItemTime() {

		return(lastItemTime);
	}

	public long getTotalItemTime() {
		return(totalItemTime);
	}

	public String toString() {

		DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("ITEMSTATUS_STATS"));
		dt.setNextPlaceHolder("" + totalItemCount);
		dt.setNextPlaceHolder(DateUtil.formatTimeString(totalItemTime));
		dt.setNextPlaceHolder(DateUtil.formatTimeString(avgItemTime));
		dt.setNextPlaceHolder(DateUtil.formatTimeString(maxItemTime));
		// The marker is shown as zero rather than as a 9999 ms minimum.
		if (minItemTime == 9999) {
			dt.setNextPlaceHolder(DateUtil.formatTimeString(0L));
		} else {
			dt.setNextPlaceHolder(DateUtil.formatTimeString(minItemTime));
		}

		return(LocalizedText.encodeKey("ITEMSTATUS_MSG") + " " + getName() + dt.getText());
	}

	/**
	 * Same fields as toString but from the workbench template, with the last item's time appended
	 * and no key prefix or name.
	 */
	public String toWBString() {

		DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("ITEMSTATUS_STATS_WB"));
		dt.setNextPlaceHolder("" + totalItemCount);
		dt.setNextPlaceHolder(DateUtil.formatTimeString(totalItemTime));
		dt.setNextPlaceHolder(DateUtil.formatTimeString(avgItemTime));
		dt.setNextPlaceHolder(DateUtil.formatTimeString(maxItemTime));
		if (minItemTime == 9999) {
			dt.setNextPlaceHolder(DateUtil.formatTimeString(0L));
		} else {
			dt.setNextPlaceHolder(DateUtil.formatTimeString(minItemTime));
		}
		dt.setNextPlaceHolder(DateUtil.formatTimeString(lastItemTime));

		return(dt.getText());
	}
}
