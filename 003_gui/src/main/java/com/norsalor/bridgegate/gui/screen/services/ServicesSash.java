/*
 * Assembles the services screen as a horizontal three-pane sash of left, middle and right panels,
 * registers itself in the session as CURRENT_SASH and installs itself as the content of its
 * parent, which must be a ViewForm. The middle panel is built before the right one because
 * RightPanel needs it before populating, and the left panel receives both references last. After
 * wiring, preferences are restored and the workflow tree's current selection is shown in the
 * middle panel.
 */
package com.norsalor.bridgegate.gui.screen.services;

import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.ToolbarManager;
import com.norsalor.bridgegate.gui.utils.Utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;

public class ServicesSash extends ClientSashForm {

	
	public SashForm leftPanel;
	public SashForm rightPanel;
	public SashForm middlePanel;

	public ServicesSash(Composite parent)
	{
		super(parent, SWT.HORIZONTAL, 10);
		type = 10;
		Session.setAttribute("CURRENT_SASH", this);

		leftPanel = new LeftPanel(this, SWT.VERTICAL);
		leftPanel.setLayout(new FillLayout());
		((LeftPanel)leftPanel).populateLeftPanel();
		
		middlePanel = new MiddlePanel(this, SWT.VERTICAL);	
		middlePanel.setLayout(new FillLayout());
		((MiddlePanel)middlePanel).populateMiddlePanel();

		// setMiddlePanel is called before populateRightPanel because tree selection handlers cast
		// and use that reference.
		rightPanel = new RightPanel(this, SWT.VERTICAL);
		rightPanel.setLayout(new FillLayout());
		((RightPanel)rightPanel).setMiddlePanel(middlePanel);
		((RightPanel)rightPanel).populateRightPanel();
		
		((LeftPanel)leftPanel).setMiddlePanel(middlePanel);
		((LeftPanel)leftPanel).setRightPanel(rightPanel);
		
		// Weights follow child creation order: left 28, middle 44, right 28.
		setWeights(new int [] {28,44,28});
		
		//set content of Views
		ViewForm viewForm = (ViewForm)parent;
		// The cast throws ClassCastException if the parent is not a ViewForm.
		viewForm.setContent(this);	

		//restore preferences
		ServiceController.restorePreferences();

		// Runs after restorePreferences, so it reads whatever selection the workflow tree holds at
		// that point.
		updatePropertiesScreen();
		
		ToolbarManager.stripContextualToolBars();
		
		Utils.changeStyles(parent);
	}

	/**
	 * Shows the data of the first selected workflow-tree item; with no selection nothing happens,
	 * and unlike RightPanel.showCurrentService a false result does not clear the fields.
	 */
	private void updatePropertiesScreen()
	{
		TreeItem[] items = ((RightPanel) rightPanel).getWorkFlowTreeView().getSelection();
		if(items != null && items.length > 0) {
			Object obj = items[0].getData();
			((MiddlePanel) middlePanel).showCurrentServices(obj);
		}
	}

	public SashForm getRightPanel() {
		return rightPanel;
	}

	public void setRightPanel(SashForm rightPanel) {
		this.rightPanel = rightPanel;
	}

	public SashForm getMiddlePanel() {
		return middlePanel;
	}

	public void setMiddlePanel(SashForm middlePanel) {
		this.middlePanel = middlePanel;
	}

	public SashForm getLeftPanel() {
		return leftPanel;
	}

	public void setLeftPanel(SashForm leftPanel) {
		this.leftPanel = leftPanel;
	}
}
