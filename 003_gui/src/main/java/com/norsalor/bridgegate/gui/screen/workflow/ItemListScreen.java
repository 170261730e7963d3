/*
 * Builds the properties view for an item-list workflow item: a tab folder with a properties tab
 * and a description tab, placed above a help pane in the given sash. The properties controls write
 * straight back to the ItemList when they change or lose focus. Where a change also shows in the
 * workflow tree, they restyle the selected tree item as well. Name changes must first pass a
 * uniqueness check. The heading in the description tab follows the current name.
 */
package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.ItemList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class ItemListScreen extends WorkflowScreenBase {
	
	/**
	 * Read once, when the class is initialised, so the session must already hold the "SHELL"
	 * attribute before this screen is first used; it supplies the error box parent and the display
	 * colours.
	 */
	static Shell shell = (Shell) Session.getAttribute("SHELL");
	
	ItemList itemList; 
	Text txtName;  
	Button btnRunConcurrent; 
	Button btnDisableWorkflowItem; 
	Button btnLogNoWfItemDetails; 
	/**
	 * Created by createItemDescriptionComposite but updated by the name listener; both builders
	 * run in the constructor, so it is set before any focus event can reach that listener.
	 */
	Label lblDesc; 
	Label lblWfItemId;
	/**
	 * Kept as a field so the comments listener can swap this tab's icon after the tab is built.
	 */
	TabItem tabItem2;
	
	public ItemListScreen(SashForm centerSash, final ItemList itemListItem) {
		
		System.out.println("<ItemListScreen> loading...");

		itemList = itemListItem; 
		
		createPropertiesTabFolder(centerSash);

		String k = "/bridgegate/client/4.0/workflow/ItemListScreen";
		Utils.createHelpScreen(centerSash, "/Workbench/screens/workflow/itemlist.html", k, true);
		int bottom = Utils.getHelpScreenPosition(k, "30");
		// SashForm weights follow child order, tab folder first and help pane second; if the
		// lookup yields 30, the properties get 70 and the help pane gets 30.
		centerSash.setWeights(new int[] {100-bottom, bottom});
		
		Utils.changeStyles(centerSash);
		
	}	

	// Properties -----------------------------------------------------------
	
	private void createPropertiesTabFolder(SashForm centerSash) {

		TabFolder tabFolder = new TabFolder(centerSash, SWT.TOP);

		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(LocalizedText.getLocalizedString("LBL_ITEMLIST_PROP")); 
		tabItem.setImage(ImageManager.imgViewerIcon24x16);
		createConditionProperties(tabFolder, tabItem, itemList);
		
		// createItemProperties adds its controls to the inherited mainComposite rather than to a
		// new tab item.
		createItemProperties(tabFolder); 
		
		tabItem2 = new TabItem(tabFolder, SWT.NONE);
		tabItem2.setText(LocalizedText.getLocalizedString("TBL_DESCRIPTION"));
		
		// The first icon comes from the controller's selected item, while later updates in the
		// comments listener use itemList; any non-empty comment text picks the with-description
		// icon.
		if (WorkflowController.selectedWorkflowItem != null && 
				WorkflowController.selectedWorkflowItem.getComments() != null
				&& !WorkflowController.selectedWorkflowItem.getComments().isEmpty()) {
			tabItem2.setImage(ImageManager.imgViewerIconWithDescr16);
		} else {
			tabItem2.setImage(ImageManager.imgViewerIcon24x16);
		}
		
		createItemDescriptionComposite(tabFolder, tabItem2);
		
		// The screen opens on the properties tab.
		tabFolder.setSelection(0);

	}	// createPropertiesTabFolder

	public void createItemProperties(TabFolder tabFolder) {

		Label lblName = new Label(mainComposite, SWT.NONE);
		lblName.setText(LocalizedText.getLocalizedString("LBL_NAME")); 

		txtName = new Text(mainComposite, SWT.BORDER); 
		txtName.setText((itemList.getName() != null ? itemList.getName() : "")); 
		txtName.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// need to make sure the workflowItems have unique names into the repository! 
				try {
					// On false the check has already put the old name back in the field, so
					// nothing is written.
					if (!isUniqueItemName()) { return; } 
					String name = txtName.getText();
					if (!name.equals("")) {
						itemList.setName(name); 
						WorkflowController.selectedWorkflowItemTreeItem.setText(name);
						// Refreshes the description heading, passing 50 as the length argument to
						// the controller's formatter.
						lblDesc.setText(WorkflowController.setDescriptionTabName(itemList.getName(), 50));
					}
				} catch(Throwable t) {
					new ExceptionScreen(t); 
				}
			} // focusLost
		});

		// Workflow Item Id ------------------------------------------------------------
		lblWfItemId = new Label(mainComposite, SWT.NONE);
		// The caption is followed directly by the id, with no separator added here.
		lblWfItemId.setText(LocalizedText.getLocalizedString("LBL_WFITEMID") + (itemList != null ? itemList.getId() : ""));

		// Run Concurrently ------------------------------------------------------------
		btnRunConcurrent = new Button(mainComposite, SWT.CHECK); 
		btnRunConcurrent.setText(LocalizedText.getLocalizedString("LBL_RUN_CONCURRENTLY")); 
		btnRunConcurrent.setSelection(itemList.isConcurrent()); 
		btnRunConcurrent.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {	
					itemList.setConcurrent(btnRunConcurrent.getSelection()); 
				} catch(Throwable t) {
					new ExceptionScreen(t); 
				}
			}	
		}); 

		// Disable Workflow Item --------------------------------------------------------------------
		btnDisableWorkflowItem = new Button(mainComposite, SWT.CHECK); 
		btnDisableWorkflowItem.setText(LocalizedText.getLocalizedString("LBL_DISABLE_WFITEM")); 
		// The box is checked when the item is disabled, so its state is the inverse of isEnabled,
		// and the listener negates it again when storing.
		btnDisableWorkflowItem.setSelection(! itemList.isEnabled()); 
		btnDisableWorkflowItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {	
					itemList.setEnabled(! btnDisableWorkflowItem.getSelection()); 
					btnDisableWorkflowItem();
				} catch(Throwable t) {
					new ExceptionScreen(t); 
				}
			}
			// Greys the tree entry while the item is disabled; on re-enabling, it restores black
			// text and sets the plain 24x16 icon.
			private void btnDisableWorkflowItem() {
				if (btnDisableWorkflowItem.getSelection()) {
					WorkflowController.selectedWorkflowItemTreeItem.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_GRAY)); 
				} else {
					WorkflowController.selectedWorkflowItemTreeItem.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_BLACK)); 
					WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(itemList.getImagePath24x16())); 
				}
			}
		}); 

		// Log No WfItem Details --------------------------------------------------------------------
		btnLogNoWfItemDetails = new Button(mainComposite, SWT.CHECK); 
		btnLogNoWfItemDetails.setText(LocalizedText.getLocalizedString("LBL_LOG_NO_WFITEM_DETAILS")); 
		// Inverted like the disable box: checked means item details are not logged.
		btnLogNoWfItemDetails.setSelection(! itemList.isLogWfItemDetails()); 
		btnLogNoWfItemDetails.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {	
					itemList.setLogWfItemDetails(! btnLogNoWfItemDetails.getSelection()); 
				} catch(Throwable t) {
					new ExceptionScreen(t); 
				}
			}	
		}); 
		
		// The controller decides whether this box can be changed; its checked state is loaded from
		// itemList either way.
		btnLogNoWfItemDetails.setEnabled(WorkflowController.enableDisableLogNoWfItemDetails());

		// Layout ---------------------------------------------------------------
		
		FormData data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		lblName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 108);
		data.right = new FormAttachment(100, -80);
		txtName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 10);
		// The id label sits right of the name field, inside the 80-pixel right margin the field
		// leaves.
		data.left = new FormAttachment(txtName, 10);
		lblWfItemId.setLayoutData(data);

		data = new FormData();
		// The check boxes start 8 pixels below the name label and line up with the field at x=108.
		data.top = new FormAttachment(lblName, 8);
		data.left = new FormAttachment(0, 108); 
		btnLogNoWfItemDetails.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnLogNoWfItemDetails, 0);
		data.left = new FormAttachment(0, 108); 
		data.width = 125; 
		btnRunConcurrent.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnLogNoWfItemDetails, 0);
		// Run-concurrently spans 108 to 233 (width 125), and this box starts at 238, leaving a
		// 5-pixel gap on the shared row.
		data.left = new FormAttachment(0, 238); 
		data.right = new FormAttachment(100, -10); 
		btnDisableWorkflowItem.setLayoutData(data);

		mainComposite.layout(true);
		Utils.changeStyles(mainComposite);

	}

	protected void createItemDescriptionComposite(TabFolder tabFolder, TabItem tabItem) {

		ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		Composite descriptionComposite = new Composite(scroller, SWT.NONE);
		descriptionComposite.setLayout(new FormLayout());
		scroller.setContent(descriptionComposite);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		scroller.setMinWidth(300);
		scroller.setMinHeight(50);
		scroller.getVerticalBar().setPageIncrement(200);

		lblDesc = new Label(descriptionComposite, SWT.NONE);
		lblDesc.setText(WorkflowController.setDescriptionTabName(itemList.getName(), 50));

		final Text txtComments = new Text(descriptionComposite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL );
		txtComments.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				try {

					// Comments are saved on every focus loss, and both the tab icon and the tree
					// icon are then chosen from the new text.
					itemList.setComments(txtComments.getText()); 
					if (txtComments.getText() != null && !txtComments.getText().isEmpty()) {
						tabItem2.setImage(ImageManager.imgViewerIconWithDescr16);
						WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(itemList.getWithDescrImagePath16()));
					} else {
						tabItem2.setImage(ImageManager.imgViewerIcon24x16);
						WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(itemList.getImagePath24x16()));
					}
				} catch(Throwable t) {
					new ExceptionScreen(t); 
				}
			} // focusLost
		});

		txtComments.setText((itemList.getComments() != null ? itemList.getComments() : "")); 

		// Layout ---------------------------------------------------------------
		
		FormData data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		data.width = 500; 
		lblDesc.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDesc, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.bottom = new FormAttachment(100, -10);	
		data.height = 100; 
		// Attached at top and bottom, the comments box fills the tab below the heading, 10 pixels
		// in from each edge.
		txtComments.setLayoutData(data);

		// -----------------------------------------------------------------------
		descriptionComposite.layout(true); 
		// The scroller, not the inner composite, becomes the tab's content.
		tabItem.setControl(scroller);
		
		Utils.changeStyles(descriptionComposite);
		
	} // createItemDescriptionComposite 
	
	// Validation ----------------------------------------------------------
		
	private boolean isUniqueItemName() {
		
		String newName = txtName.getText().trim();
		String oldName = (itemList.getName() != null ? itemList.getName().trim() : ""); 

		// Example: old name "List1", typed "List1 ": trimmed, it equals the old name, so the field
		// is reset and false is returned.
		if(newName == null || newName.length() == 0 || newName.equals(oldName)) {
			txtName.setText(oldName);
			return false; 
		}
		
		// A name another workflow item already uses shows the error box and puts the old name
		// back.
		if (WorkflowController.doesWfItemExistByName(newName)) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_WFITEM_NAMES_MUST_BE_UNIQUE")); 
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			txtName.setText(oldName);
			return false;
		} // duplicate
		
		// Writes the trimmed value back, so the caller stores the name without surrounding spaces.
		txtName.setText(newName);
		return true;
		
	} // isUniqueItemName
	
}
