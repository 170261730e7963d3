/*
 * Builds the editing panel for one comment workflow item: a tab with the name, the item id, a "log
 * no details" checkbox and a multi-line comment box, placed in the center sash beside a help pane.
 * Edits go straight into the CommentItem when a control loses focus or a checkbox is toggled, with
 * no separate save step. Each write also updates the label, colour or icon of
 * WorkflowController.selectedWorkflowItemTreeItem, so that tree item must belong to this comment
 * while the screen is shown. The constructor adds the properties tab and the help pane before
 * setting the sash weights, because the weight array needs one entry for each child that already
 * exists.
 */
package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.CommentItem;
import com.norsalor.bridgegate.workflow.WorkflowItem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.ViewForm;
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

public class CommentScreen extends WorkflowScreenBase {
	Shell shell;

	WorkflowItem selectedWfItem;
	public ViewForm handlerViewForm;
	Text txtName;
	Text txtComment;
	Label lblName;
	Label lblComment;
	Label lblWfItemId;
	TabFolder tabFolder;
	TabItem propertiesTab, descriptionTab;
	
	/**
	 * The item being edited. Every listener reads and writes it directly, and apart from the id
	 * label the code dereferences it without a null check, so it must be non-null.
	 */
	CommentItem comment;

	ScrolledComposite scroller;
	Composite centerComposite;
	Button chkDisableComment, btnLogNoWfItemDetails;
	
	public CommentScreen(SashForm centerSash, CommentItem wfItem) {
		System.out.println("<CommentScreen> loading...");
		shell = (Shell)Session.getAttribute("SHELL");
		this.comment = wfItem; 
		// Caches the workflow tree's current selection, which is null when nothing is selected.
		this.selectedTreeItem = DataProvider.getSelectedTreeItem();

		// create form containing the properties tab
		createTabProperties(centerSash);
	
		String registryKey = "/bridgegate/client/4.0/workflow/CommentScreen";

		Utils.createHelpScreen(centerSash, "/Workbench/screens/workflow/comment.html", registryKey, true);
		// The returned value is the help pane's share of the sash: with 35 the weights become 65
		// for the properties tab and 35 for help.
		int y = Utils.getHelpScreenPosition(registryKey , "35");
		centerSash.setWeights(new int[] {100 - y, y});
		
		Utils.changeStyles(centerSash);

	}

	/**
	 * Forms the Properties Tab and its child controls
	 */
	private void createTabProperties(SashForm sashForm) {
		this.tabFolder = new TabFolder(sashForm, SWT.TOP);
		this.propertiesTab = new TabItem(tabFolder, SWT.NONE);
		propertiesTab.setText(LocalizedText.getLocalizedString("LBL_COMMENT_PROP"));

		// The controls must exist before they are filled, because populateItemProperties writes
		// into txtName, txtComment and chkDisableComment.
		createCommentProperties();
		
		// populate fields
		populateItemProperties();
	}

	private void createCommentProperties() {

		this.scroller = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		this.centerComposite = new Composite(scroller, SWT.NONE);
		this.centerComposite.setLayout(new FormLayout());
		this.scroller.setContent(centerComposite);
		this.scroller.setExpandHorizontal(true);
		this.scroller.setExpandVertical(true);
		// Below 395 by 470 pixels the scroller shows scroll bars instead of shrinking the form
		// further.
		this.scroller.setMinWidth(395);
		this.scroller.setMinHeight(470);
		this.scroller.getVerticalBar().setPageIncrement(200);

		this.lblName = new Label(centerComposite, SWT.NONE);
		this.lblName.setText(LocalizedText.getLocalizedString("LBL_NAME"));
		this.txtName = new Text(centerComposite, SWT.BORDER);
		this.txtName.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				try {
					// Only a changed, non-empty name that is not already in use is stored and
					// copied onto the tree label. In every other case isUniqueItemName has already
					// put the old text back.
					if (isUniqueItemName()){
						String name = txtName.getText();
						comment.setName(name);
						// Update the Tree text Label
						WorkflowController.selectedWorkflowItemTreeItem.setText(name);
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		this.lblWfItemId = new Label(centerComposite, SWT.NONE);
		this.lblWfItemId.setText(LocalizedText.getLocalizedString("LBL_WFITEMID")
				+ ((comment != null ? comment.getId() : "")));
		
		this.btnLogNoWfItemDetails = new Button(centerComposite, SWT.CHECK);		
		this.btnLogNoWfItemDetails.setText(LocalizedText.getLocalizedString("LBL_LOG_NO_WFITEM_DETAILS"));
		// The box is worded as a negative, so its checked state is the inverse of
		// isLogWfItemDetails.
		this.btnLogNoWfItemDetails.setSelection( ! this.comment.isLogWfItemDetails() );
		this.btnLogNoWfItemDetails.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					// Checking the box both turns off detail logging and disables the item, and
					// unchecking turns both back on, so this listener keeps the two flags equal.
					comment.setLogWfItemDetails(!btnLogNoWfItemDetails.getSelection());
					comment.setEnabled(!btnLogNoWfItemDetails.getSelection());
					chkDisableAction();
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
			// Greys the tree item when the item is disabled. Only the enabled branch resets the
			// icon, to the plain 24x16 image.
			private void chkDisableAction() {
				if ( !comment.isEnabled() ) {
					// Disabled item
					WorkflowController.selectedWorkflowItemTreeItem.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_GRAY));
				} else {
					// Normal Item 
					WorkflowController.selectedWorkflowItemTreeItem.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_BLACK));
					WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(comment.getImagePath24x16()));
				}
			}
		});
		

		this.chkDisableComment = new Button(centerComposite, SWT.CHECK);
		this.chkDisableComment.setText("Disable Comment");
		this.chkDisableComment.setVisible(false);
		this.chkDisableComment.setEnabled(false);
		this.chkDisableComment.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				comment.setEnabled(!chkDisableComment.getSelection());
			}
		});

		this.lblComment = new Label(centerComposite, SWT.NONE);
		this.lblComment.setText(LocalizedText.getLocalizedString("LBL_COMMENT"));
		this.txtComment = new Text(centerComposite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP );
		this.txtComment.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				try {
					// The comment is stored trimmed, while the icon test that follows looks at the
					// field text as typed.
					comment.setComment(txtComment.getText().trim());
					// Show the description icon on the tree item when a comment is present
					if (txtComment.getText() != null && !txtComment.getText().isEmpty()) {
						WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(comment
								.getWithDescrImagePath16()));
					} else {
						WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(comment
								.getImagePath24x16()));
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// *************** LAYOUT COMPONENTS **********************

		FormData data = new FormData();
		data.top = new FormAttachment(0, 10 );
		data.left = new FormAttachment(0,10);
		this.lblName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0,10);
		data.left = new FormAttachment(0,150);
		// The right edge stops 80 pixels short so that the id label, attached just after txtName,
		// still fits on the same row.
		data.right = new FormAttachment(100, -80);
		this.txtName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0,10);
		data.left = new FormAttachment(this.txtName, 10);
		this.lblWfItemId.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.lblName,8);
		data.left = new FormAttachment(0,150);
		this.btnLogNoWfItemDetails.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.btnLogNoWfItemDetails,0);
		data.left = new FormAttachment(0,150);
		data.right = new FormAttachment(100, -10);
		this.chkDisableComment.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.chkDisableComment, 8 );
		data.left = new FormAttachment(0,10);
		this.lblComment.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblComment, 8);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		// Attaching both the top and the bottom makes the comment box stretch to fill the rest of
		// the form's height.
		data.bottom = new FormAttachment(100, -10);
		data.height = 50;
		this.txtComment.setLayoutData(data);

		populateItemProperties();

		// The scroller, not centerComposite, becomes the tab's control so the form can scroll
		// inside the tab.
		this.propertiesTab.setControl(scroller);
		this.centerComposite.layout(true);
		Utils.changeStyles(this.centerComposite);   
	}

	/**
	 * Determine if the name of the workflow item is unique among existing
	 * workflow items used in the process model
	 * 
	 * @return true if the name is valid
	 */
	private boolean isUniqueItemName() {
		String newName = this.txtName.getText().trim();
		String oldName = this.comment.getName() != null ? this.comment.getName().trim() : "";
		// An empty or unchanged name is rejected without a message. If the name is "Note" and the
		// user types " Note ", the trimmed text equals the old name, so the field is reset to
		// "Note" and false is returned.
		if (newName == null || newName.length() == 0 || newName.equals(oldName)) {
			this.txtName.setText(oldName);
			return false;
		} else {
			// A name that WorkflowController reports as existing shows an error box and restores
			// the old name. Otherwise the trimmed name is written back to the field, so the field,
			// the item and the tree label get the same text.
			if (WorkflowController.doesWfItemExistByName(newName)) { // workflow item exists with same name
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_WFITEM_NAMES_MUST_BE_UNIQUE"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				this.txtName.setText(oldName);
				return false;
			} else {
				this.txtName.setText(newName);
				return true;
			}
		}
	}

	private void populateItemProperties() {
		// A null name or comment is shown as an empty field.
		this.txtName.setText((this.comment.getName() != null ? this.comment.getName() : ""));
		this.txtComment.setText((this.comment.getComment() != null ? this.comment.getComment() : ""));

		// The hidden disable box is checked when the item is disabled.
		this.chkDisableComment.setSelection(!this.comment.isEnabled());
	}
}
