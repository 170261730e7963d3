/*
 * Shows the properties of the else branch of a conditional field list and lets the user rename
 * that branch. The constructor reads the ElseConditionWrapper from the selected tree item. It then
 * builds a tab with one name field and adds a help pane beside it in the sash. The name is stored
 * on the wrapper's parent conditional fields, not on the wrapper. When the field loses focus, the
 * label of OutboundController.selectedRecordTreeItem is set to the new name.
 */
package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.ElseConditionWrapper;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ConditionalFieldsElseScreen extends OutboundScreenBase
{
	/**
	 * Read from the session once, when the class is first initialised, and shared by every
	 * instance.
	 */
	static Shell shell = (Shell) Session.getAttribute("SHELL");
	
	ElseConditionWrapper elseWrapper;
	
	/**
	 * Assigned in createItemPropertiesComposite, so that method must run before
	 * populateItemProperties, or the latter meets a null field.
	 */
	Text txtName;
	
	public ConditionalFieldsElseScreen(Tree tree, TreeItem item, SashForm centerSash) 
	{
		System.out.println("<ConditionalFieldsElseScreen> loading...");
		
		// get the else condition wrapper that was selected in the tree item
		elseWrapper = (ElseConditionWrapper)item.getData();

		createPropertiesTabFolder(centerSash);
		
		// create the help screen
		String registryKey = "/bridgegate/client/4.0/workflow/ConditionalFieldsElseScreen";
		Utils.createHelpScreen(	centerSash, "/Workbench/screens/outbound/conditionalfieldsElse.html",	registryKey, true);

		Utils.changeStyles(centerSash);
		int y = Utils.getHelpScreenPosition(registryKey, "80");
		// With y of 80 the weights are {20, 80}, giving the help pane most of the sash.
		centerSash.setWeights(new int[]{ 100 -y, y });

		Utils.changeStyles(centerSash);
	}

	private void createPropertiesTabFolder(SashForm sashForm) {

		// the tab folder will contain the properties page
		TabFolder tabFolder = new TabFolder(sashForm, SWT.NONE | SWT.TOP);
		TabItem tabItem1 = new TabItem(tabFolder, SWT.NONE);
		tabItem1.setText(LocalizedText.getLocalizedString("LBL_ITEMLIST_ELSE_BLOCK_PROP"));
		tabItem1.setImage(ImageManager.imgViewerIcon16);
		
		// Creating the composite before populating is required, because populating writes into
		// txtName.
		createItemPropertiesComposite(tabFolder, tabItem1);	

		populateItemProperties();	
	}

	/**
	 * updates the fields in the properties screen from the else wrapper
	 */
	protected void populateItemProperties() 
	{	
		// A null else-list name is shown as an empty string.
		txtName.setText(elseWrapper.getParentConditionalFields().getElseFieldListName() != null ? elseWrapper.getParentConditionalFields().getElseFieldListName(): ""); 
		
	}

	protected void createItemPropertiesComposite(TabFolder tabFolder, TabItem tabItem) {
		ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		Composite centerComposite = new Composite(scroller, SWT.NONE);
		centerComposite.setLayout(new FormLayout());
		scroller.setContent(centerComposite);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		scroller.setMinWidth(300);
		scroller.setMinHeight(50);
		scroller.getVerticalBar().setPageIncrement(200);
		
		Label lblName = new Label(centerComposite, SWT.NONE);
		lblName.setText(LocalizedText.getLocalizedString("LBL_COND_FLD_LIST_NAME_ELSE"));
		txtName = new Text(centerComposite, SWT.BORDER);
		txtName.setText(elseWrapper.getParentConditionalFields().getElseFieldListName() != null ? elseWrapper.getParentConditionalFields().getElseFieldListName(): ""); 
		txtName.addFocusListener(new FocusAdapter()
		{
		  public void focusLost(FocusEvent e) {
		    try {
					String name = txtName.getText();
					// Reads the text at focus loss; an empty box stores an empty name rather than
					// null.
					elseWrapper.getParentConditionalFields().setElseFieldListName(name);
					// Updates the shared selected-record item, not the item passed to the
					// constructor, so the two must refer to the same node for the label to match.
					OutboundController.selectedRecordTreeItem.setText(name);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
		  }
		});
	    
	    FormData data = new FormData();
	    data.top = new FormAttachment(0, 20);
	    data.left = new FormAttachment(0, 10);
	    data.height = 40;
	    lblName.setLayoutData(data);
	    
	    data = new FormData();
		data.top = new FormAttachment(0, 20);
		// The text box starts 190 pixels from the left, leaving room for the label, and stretches
		// to 10 pixels short of the right edge.
		data.left = new FormAttachment(0, 190);
		data.right = new FormAttachment(100, -10);
	    txtName.setLayoutData(data);

	    // set the control for the tab item
		tabItem.setControl(scroller);

		centerComposite.layout(true);
		Utils.changeStyles(centerComposite);
	}

	/**
	 * Empty: this screen never builds a ViewForm, so nothing needs rebuilding.
	 */
	protected void rebuildMainViewForm(ViewForm viewForm) {
	}

	/**
	 * Empty overload; the TabFolder version above does the real work.
	 */
	protected void createItemPropertiesComposite(ViewForm mainViewForm) {
	}
}
