package com.norsalor.bridgegate;

/**
 * The icons an item is shown with in the workbench.
 */
public interface IPresentation {
	/**
	 * The 16x16 icon; the other paths differ by size or by including a description.
	 */
	String getImagePath16();

	String getImagePath24x16();

	String getWithDescrImagePath16();

	String getImagePath32();

	/** The icon showing the item's run status. */
	String getStatusImagePath16();

	String getStatusImagePath32();
}
