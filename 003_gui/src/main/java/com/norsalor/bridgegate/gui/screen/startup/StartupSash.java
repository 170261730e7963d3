/*
 * Builds the startup help screen as a horizontal sash split between a help contents tab form and a
 * help browser form, then makes itself the content of the enclosing ViewForm. The sash and both
 * panels are stored in Session under fixed keys so other code can reach them. The constructor
 * opens the first contents entry so the browser has something to show at startup.
 */
package com.norsalor.bridgegate.gui.screen.startup;

import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.ToolbarManager;
import com.norsalor.bridgegate.gui.help.BrowserViewForm;
import com.norsalor.bridgegate.gui.help.ContentsItem;
import com.norsalor.bridgegate.gui.help.TabViewForm;
import com.norsalor.bridgegate.gui.utils.Utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;

public class StartupSash extends ClientSashForm {
	
	public Browser browser;

	/**
	 * Only prints a trace line; it saves nothing.
	 */
	public void applyChanges() {
		System.out.println("Exiting Startup Sash, apply");
	}

	/**
	 * Always reports valid, so this screen never holds up a change of screen on validation.
	 */
	public boolean isValid() {
		return true;
	}
	
	public StartupSash(Composite parent) {
		super(parent, SWT.HORIZONTAL, 1);
		
		type = 1;
		// Registered before any child is built, so code reached while building the panels can
		// already read CURRENT_SASH.
		Session.setAttribute("CURRENT_SASH",  this);
		// The parent must be a ViewForm, or this cast throws ClassCastException.
		ViewForm parentParent = (ViewForm) parent;
		
		//*************************************************************
		// add a fill layout so it takes the space available completely
		//*************************************************************
		this.setLayout(new FillLayout());
		
		//**********************************************
		// create the help tree view form in the sash
		//**********************************************
		TabViewForm tabViewForm = new TabViewForm(this, SWT.NULL);
		Session.setAttribute("HELP_TAB_VIEW_FORM", tabViewForm);
		
		//**********************************************
		// create the help browser view form in the sash
		//**********************************************
		boolean addDock = true;
		BrowserViewForm rightPanel = new BrowserViewForm(this, SWT.NULL, addDock);
		Session.setAttribute("HELP_BROWSER_VIEW_FORM", rightPanel);
		
		//********************
		// and set the weights
		//********************
		int[] weights = {30, 70};
		// Weights follow child creation order: the tab form gets 30 of 100 parts of the width and
		// the browser gets 70.
		this.setWeights(weights);
		
		// Requires at least one top-level contents item, whose data is a ContentsItem. An empty
		// tree makes items[0] throw.
		TreeItem[] items = tabViewForm.contentsTree.getItems();
		TreeItem item = items[0];
		ContentsItem ci = (ContentsItem) item.getData();
		tabViewForm.setSelectedContentItem(ci);
		
		// Installed only after the children and weights are set, so the ViewForm lays out a
		// finished sash.
		parentParent.setContent(this);
		ToolbarManager.stripContextualToolBars();
        Utils.changeStyles(parent);
	}
}
