package com.norsalor.bridgegate.gui.controller;

import com.norsalor.bridgegate.gui.control.Session;

import org.eclipse.swt.widgets.Shell;

/**
 * Common base of the inbound and outbound template controllers: the workbench shell their
 * message boxes open on.
 */
public class TemplateController {

	/**
	 * Read once when the class loads; a shell put into the session later is not seen.
	 */
	public static Shell shell = (Shell) Session.getAttribute("SHELL");
}
