package com.norsalor.bridgegate.gui.screen.workflow;

/**
 * The diagram JSON of the workflow as last written to the visual workflow page. When the user
 * changes the diagram, VisualWorkflowController compares the new JSON with this one (moves up,
 * drops onto the same target).
 */
public class VisualWorkflowFunction {

	/**
	 * Static, so all screens share one value; it stays null until setJson is first called.
	 */
	public static String previousJson = null;

	public static void setJson(String json) {
		previousJson = json;
	}
}
