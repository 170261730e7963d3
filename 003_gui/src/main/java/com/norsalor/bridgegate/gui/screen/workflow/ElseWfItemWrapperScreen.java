/*
 * Builds the properties view for an else-block workflow item: one tab with a name field, placed
 * above a help pane in the given sash. The constructor creates the tab folder before the help
 * screen, so the sash weights line up with the sash's children in that order. Leaving the name
 * field writes the name to the wrapped element and to the selected tree item only when the trimmed
 * name is non-blank, differs from the current one and is not used by another workflow item.
 */
package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.ElseWfItemWrapper;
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
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class ElseWfItemWrapperScreen extends WorkflowScreenBase {

	/**
	 * Read once, when the class is initialised, so the session must already hold the "SHELL"
	 * attribute before this screen is first used; it parents the duplicate-name error box.
	 */
	static Shell shell = (Shell) Session.getAttribute("SHELL");
	
	ElseWfItemWrapper elseWrapper;
	Text txtName;  

	public ElseWfItemWrapperScreen(SashForm centerSash, ElseWfItemWrapper elseWrapper) {

		System.out.println("<ElseWfItemWrapperScreen> loading...");

		this.elseWrapper = elseWrapper;

		createPropertiesTabFolder(centerSash);

		String k = "/bridgegate/client/4.0/workflow/ElseWfItemWrapperScreen";
		Utils.createHelpScreen(centerSash, "/Workbench/screens/workflow/else_wf_item.html", k, true);
		int bottom = Utils.getHelpScreenPosition(k, "80");
		// SashForm weights follow child order, tab folder first and help pane second; if the
		// lookup yields 80, the properties get 20 and the help pane gets 80.
		centerSash.setWeights(new int[] {100-bottom, bottom});
		
		Utils.changeStyles(centerSash);

	}	

	private void createPropertiesTabFolder(SashForm centerSash) {

		mainComposite = null;

		TabFolder tabFolder = new TabFolder(centerSash, SWT.TOP);

		TabItem tabItem1 = new TabItem(tabFolder, SWT.NONE);
		tabItem1.setText(LocalizedText.getLocalizedString("LBL_ITEMLIST_ELSE_BLOCK_PROP"));
		tabItem1.setImage(ImageManager.imgViewerIcon24x16);
		// Assigns txtName, which populateItemProperties reads next, so this call has to come
		// first.
		createItemPropertiesComposite(tabFolder, tabItem1);

		populateItemProperties();

	}
	
	/**
	 * Both view-form hooks are left empty because this screen puts its content in a tab item.
	 */
	protected void rebuildMainViewForm(ViewForm viewForm) {}
	
	protected void createItemPropertiesComposite(ViewForm viewForm) {}

	protected void createItemPropertiesComposite(TabFolder tabFolder, TabItem tabItem) {

		ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		Composite centerComposite = new Composite(scroller, SWT.NONE);
		centerComposite.setLayout(new FormLayout());
		scroller.setContent(centerComposite);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		// Below 300 by 50 pixels the content keeps this size and the scrollbars take over instead
		// of shrinking it.
		scroller.setMinWidth(300);
		scroller.setMinHeight(50);
		scroller.getVerticalBar().setPageIncrement(200);

		Label lblName = new Label(centerComposite, SWT.NONE);
		lblName.setText(LocalizedText.getLocalizedString("LBL_NAME")); 

		txtName = new Text(centerComposite, SWT.BORDER); 
		txtName.setText((elseWrapper.getName() != null ? elseWrapper.getName() : "")); 
		txtName.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// need to make sure the workflowItems have unique names into the repository! 
				try {
					// The check also rewrites the field, so the name read next is already trimmed;
					// a blank, unchanged or duplicate name returns false and leaves the element
					// untouched.
					if (isUniqueItemName()) {
						String name = txtName.getText();
						elseWrapper.setName(name); 
						// Keeps the workflow tree label in step with the renamed element.
						WorkflowController.selectedWorkflowItemTreeItem.setText(name);
					}
				} catch(Throwable t) {
					// Any failure while renaming is shown in an error screen instead of escaping
					// the SWT event loop.
					new ExceptionScreen(t); 
				}
			} // focusLost
		});

		// Layout ---------------------------------------------------------------
		
		FormData data = new FormData();
		data.top = new FormAttachment(0, 20);
		data.left = new FormAttachment(0, 10);
		data.height = 40;
		lblName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 20);
		// The label starts at 10 and the field at 130, leaving 120 pixels for the localized
		// caption; the field's right edge stays 80 pixels inside the composite.
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -80);
		txtName.setLayoutData(data);

		tabItem.setControl(scroller);

		centerComposite.layout(true);
		Utils.changeStyles(centerComposite);

	}

	protected void populateItemProperties() {
		txtName.setText((elseWrapper.getName() != null ? elseWrapper.getName() : "")); 
	}

	// Validation ----------------------------------------------------------
		
	private boolean isUniqueItemName() {
		
		String newName = txtName.getText().trim();
		String oldName = (elseWrapper.getName() != null ? elseWrapper.getName().trim() : ""); 

		// Example: old name "Else1", typed " Else1 ": trimmed, it equals the old name, so the
		// field is reset to "Else1" and false is returned.
		if(newName == null || newName.length() == 0 || newName.equals(oldName)) {
			txtName.setText(oldName);
			return false; 
		}
		
		// Example: typing a name another workflow item already uses shows the error box and puts
		// the old name back.
		if (WorkflowController.doesWfItemExistByName(newName)) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_WFITEM_NAMES_MUST_BE_UNIQUE")); 
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			txtName.setText(oldName);
			return false;
		} // duplicate
		
		// Writes the trimmed value back, so typing "  Else2 " stores "Else2".
		txtName.setText(newName);
		return true;
		
	} // isUniqueItemName
	
}
