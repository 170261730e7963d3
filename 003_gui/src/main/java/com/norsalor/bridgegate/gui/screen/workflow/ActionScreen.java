/*
 * An SWT editor for one ActionItem of a workflow. It places a tab folder with a properties tab and
 * a description tab, plus a help pane, inside the given SashForm, and writes each widget change
 * straight back onto the ActionItem. The action, source workflow item and transaction status
 * combos depend on each other: picking an action type reshapes the other two, and picking a source
 * item or status runs setActionCombo again. State is shared through the static WorkflowController
 * selection, whose tree item gets its label, image and colour updated as edits happen. Widgets are
 * created in an order the helpers rely on, and helpers guard widgets that do not exist yet.
 */
package com.norsalor.bridgegate.gui.screen.workflow;

import com.google.common.collect.Lists;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.ActionItem;
import com.norsalor.bridgegate.workflow.IWorkflowStatus;
import com.norsalor.bridgegate.workflow.WorkflowItem;

import java.util.Arrays;
import java.util.List;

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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class ActionScreen extends WorkflowScreenBase {
	
	Shell shell;
	
	WorkflowItem selectedWfItem;

	public ViewForm handlerViewForm;
	Text txtName;
	Label lblName;
	Label lblWfItem;
	Label lblAction;
	Label lblConcurrentItemsWarning;
	Label lblDesc;
	Label lblWfItemId;
	Label lblTxnStatus;
	Combo cmbWfItem;
	Combo cmbAction;
	Combo cmbTxnStatus;
	Button chkDisableAction;
	Button btnLogNoWfItemDetails;
	Button btnClearAllErrors;
	TabFolder tabFolder;
	TabItem propertiesTab;
	TabItem descriptionTab;
	ActionItem action;
	ScrolledComposite scroller;
	
	ViewForm actionViewForm;
	ViewForm fieldTypeViewForm;
	Composite centerComposite;

	/**
	 * Builds the whole screen for the given action. It reads the shell from the Session attribute
	 * "SHELL", so that attribute must already be set.
	 */
	public ActionScreen(SashForm centerSash, ActionItem wfItem) {
		
		System.out.println("<ActionScreen> loading...");
		
		shell = (Shell) Session.getAttribute("SHELL");
		
		this.action = wfItem;
		
		this.selectedTreeItem = DataProvider.getSelectedTreeItem();
		
		createTabProperties(centerSash);
		
		String registryKey = "/bridgegate/client/4.0/workflow/ActionScreen";
		
		Utils.createHelpScreen(centerSash, "/Workbench/screens/workflow/action.html", registryKey, true);
	
		// The help pane's share of the sash comes from the registry key, with "35" passed in. If
		// it yields 35, the properties side gets weight 65 and help gets 35.
		int y = Utils.getHelpScreenPosition(registryKey, "35");
		
		centerSash.setWeights(new int[] {100 - y, y});
		
		Utils.changeStyles(shell);
		
	}

	/**
	 * Creates the properties tab first, then the description tab. The description tab's icon shows
	 * whether the selected workflow item already has non-empty comments.
	 */
	private void createTabProperties(SashForm sashForm) {
		
		tabFolder = new TabFolder(sashForm, SWT.TOP);
		
		propertiesTab = new TabItem(tabFolder, SWT.NONE);
		propertiesTab.setText(LocalizedText.getLocalizedString("LBL_ACTION_PROP"));
		propertiesTab.setImage(ImageManager.imgViewerIcon24x16);
		
		createActionProperties();
		populateItemProperties();
		
		descriptionTab = new TabItem(tabFolder, SWT.TOP);
		descriptionTab.setText(LocalizedText.getLocalizedString("TBL_DESCRIPTION"));
		if (WorkflowController.selectedWorkflowItem != null
				&& WorkflowController.selectedWorkflowItem.getComments() != null
				&& !WorkflowController.selectedWorkflowItem.getComments().isEmpty()) {
			descriptionTab.setImage(ImageManager.imgViewerIconWithDescr16);
		} else {
			descriptionTab.setImage(ImageManager.imgViewerIcon24x16);
		}
		createActionDescription(tabFolder, descriptionTab);
	}

	/**
	 * Create Action properties
	 */
	private void createActionProperties() {

		// The scroller's minimum size of 395 by 470 means scroll bars appear as soon as the tab is
		// smaller than that, instead of the form being squeezed.
		scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		
		centerComposite = new Composite(scroller, SWT.NONE);

		centerComposite.setLayout(new FormLayout());

		scroller.setContent(centerComposite);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		scroller.setMinWidth(395);
		scroller.setMinHeight(470);
		scroller.getVerticalBar().setPageIncrement(200);

		lblName = new Label(centerComposite, SWT.NONE);
		lblName.setText(LocalizedText.getLocalizedString("LBL_NAME"));

		txtName = new Text(centerComposite, SWT.BORDER);
		
		// The name is committed only when focus leaves the field, and only if isUniqueItemName
		// accepts it. The navigation tree label is updated in the same step so both stay in sync.
		txtName.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					if (isUniqueItemName()) {
						String name = txtName.getText();
						action.setName(name);
						
						// update name in navigation panel
						WorkflowController.selectedWorkflowItemTreeItem.setText(name);
					}
				} catch (Throwable t) {
					// Any failure in the handler is shown through ExceptionScreen rather than
					// escaping into the SWT event loop. The other handlers below follow the same
					// pattern.
					new ExceptionScreen(t);
				}	
			}
		});
		
		lblWfItemId = new Label(centerComposite, SWT.NONE);
		// The ID is appended to the localized label. It is left empty only when no action is
		// given.
		lblWfItemId.setText(LocalizedText.getLocalizedString("LBL_WFITEMID") + (action != null ? action.getId() : ""));
		
		lblAction = new Label(centerComposite, SWT.NONE);
		lblAction.setText("Action:");

		cmbAction = new Combo(centerComposite, SWT.BORDER | SWT.READ_ONLY);
		// btnClearAllErrors does not exist yet at this point, so the setClearAllErrors call inside
		// setActionCombo returns at its null guard. It also dereferences
		// WorkflowController.selectedWorkflowItemTreeItem, which must already be set.
		setActionCombo();

		cmbAction.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				try {
					
					// A placeholder entry is ignored, so the action keeps its previous action
					// name.
					String source = cmbAction.getText();
					if (source.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) 
							|| source.equals(LocalizedText.getLocalizedString("SELECT"))) {
						return;
					}
					
					action.setActionName(source);
					
					// The order matters. updateSourceWfItemSelection refills or blanks the source
					// combo and clears the stored status. updateSetTxnStatusSelection then
					// restores a status only for the set-status type, and otherwise re-enables the
					// source combo.
					setConcurrentItemsWarning();
					updateSourceWfItemSelection();
					updateSetTxnStatusSelection();

					if (WorkflowController.selectedWorkflowItem != null
							&& WorkflowController.selectedWorkflowItem.getComments() != null
							&& !WorkflowController.selectedWorkflowItem.getComments().isEmpty()) {
						descriptionTab.setImage(ImageManager.imgViewerIconWithDescr16);
						WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(action.getWithDescrImagePath16()));
					} else {
						descriptionTab.setImage(ImageManager.imgViewerIcon24x16);
						WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(action.getImagePath24x16()));
					}
					
					setClearAllErrors();
					
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		lblWfItem = new Label(centerComposite, SWT.NONE);
		lblWfItem.setText("Workflow Item:");

		cmbWfItem = new Combo(centerComposite, SWT.BORDER | SWT.READ_ONLY);
		// This list is only a starting point. updateSourceWfItemSelection replaces it right away
		// according to the action type currently shown.
		cmbWfItem.setItems(WorkflowController.getAvailableCustomWFActionEnabledNames());

		updateSourceWfItemSelection();
		
		cmbWfItem.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				try {
					
					// The source is cleared before the text is checked, so picking a placeholder
					// leaves the action with no source at all.
					action.setSourceWfItemName(null);
					
					String source = cmbWfItem.getText();
					if (source.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
							|| source.equals(LocalizedText.getLocalizedString("SELECT"))) {
						return;
					}
					
					// Stores the chosen source, then refreshes the action combo so it re-shows the
					// action's stored name.
					setSourceWfItemSelection(source);
					
					// update action combo
					setActionCombo();
					
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		lblTxnStatus = new Label(centerComposite, SWT.NONE);
		lblTxnStatus.setText(LocalizedText.getLocalizedString("LBL_ACTION_SET_TXN_STATUS") + ":");
		
		cmbTxnStatus = new Combo(centerComposite, SWT.BORDER | SWT.READ_ONLY);
		// cmbTxnStatus has just been assigned, so this call can fill it. The earlier calls made
		// while it was still null skipped the combo.
		updateSetTxnStatusSelection();
		cmbTxnStatus.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				try {
					
					String newStatus = cmbTxnStatus.getText();
					// Choosing a placeholder falls back to the localized success status, so the
					// action always ends up with a status here.
					if (newStatus.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) 
							|| newStatus.equals(LocalizedText.getLocalizedString("SELECT"))) {
						// default
						newStatus = ActionItem.getLocalizedFromStatus(IWorkflowStatus.STATUS_SUCCESS);
					}
					
					// store the selected status on the action
					setTxnStatusSelection(newStatus);
					
					// update action combo
					setActionCombo();
					
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		

		btnClearAllErrors = new Button(centerComposite, SWT.CHECK);
		btnClearAllErrors.setText(LocalizedText.getLocalizedString("BTN_CLEAR_ALL_ERRORS"));
		setClearAllErrors();
		btnClearAllErrors.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				try {
					
					// The flag is stored on the action as the string "TRUE" or "FALSE", not as a
					// boolean.
					action.setClearAllErrors(btnClearAllErrors.getSelection() ? "TRUE" : "FALSE");
					
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});


		chkDisableAction = new Button(centerComposite, SWT.CHECK);
		chkDisableAction.setText("Disable Action");
		// The checkbox shows the inverse of the action's enabled flag.
		chkDisableAction.setSelection(!action.isEnabled());

		chkDisableAction.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				action.setEnabled(!chkDisableAction.getSelection());
				chkDisableAction();
			}

			// A disabled action is shown greyed out in the tree. Re-enabling turns it black again
			// and resets its icon to the plain image.
			private void chkDisableAction() {
				if (chkDisableAction.getSelection()) {
					WorkflowController.selectedWorkflowItemTreeItem.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_GRAY));
				} else {
					WorkflowController.selectedWorkflowItemTreeItem.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_BLACK));
					WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(action.getImagePath24x16()));
				}
			}
		});
		
		// the checkbox shows the inverse of the action's logWfItemDetails flag
		btnLogNoWfItemDetails = new Button(centerComposite, SWT.CHECK);
		btnLogNoWfItemDetails.setText(LocalizedText.getLocalizedString("LBL_LOG_NO_WFITEM_DETAILS"));
		btnLogNoWfItemDetails.setSelection(!action.isLogWfItemDetails());
		
		btnLogNoWfItemDetails.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				try {
				
					// The checkbox state is inverted again before it is stored.
					action.setLogWfItemDetails(!btnLogNoWfItemDetails.getSelection());
					
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		// The warning is created with its text already set. Only its visibility changes
		// afterwards, in setConcurrentItemsWarning.
		lblConcurrentItemsWarning = new Label(centerComposite, SWT.LEFT | SWT.WRAP);
		lblConcurrentItemsWarning.setText(LocalizedText.getLocalizedString("LBL_ACTIONITEM_CONCURRENT_WARN_EXISTING_ITEM"));
		
		setConcurrentItemsWarning();

		// layout
		FormData data;

		// The layout has two columns: labels start at x=10 and controls at x=150. Each row is
		// attached below the one above it, so inserting a row means re-pointing the next row's top
		// attachment.
		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		lblName.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 150);
		// The right offset of -80 leaves room for the ID label, which is attached to the right of
		// the name field.
		data.right = new FormAttachment(100, -80);
		txtName.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(txtName, 10);
		lblWfItemId.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblName, 8);
		data.left = new FormAttachment(0, 150);
		btnLogNoWfItemDetails.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnLogNoWfItemDetails, 0);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		chkDisableAction.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(chkDisableAction, 8);
		data.left = new FormAttachment(0, 10);
		lblAction.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(chkDisableAction, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbAction.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblAction, 10);
		data.left = new FormAttachment(0, 10);
		lblWfItem.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblAction, 10);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbWfItem.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblWfItem, 10);
		data.left = new FormAttachment(0, 10);
		lblTxnStatus.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblWfItem, 10);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbTxnStatus.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(cmbTxnStatus, 10);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		btnClearAllErrors.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblTxnStatus, 20);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		lblConcurrentItemsWarning.setLayoutData(data);
		
		// Restores the stored name and source now that every combo exists. This covers the case
		// where the earlier helpers ran while some widgets were still null.
		populateItemProperties();

		propertiesTab.setControl(scroller);
		centerComposite.layout(true);
		
		Utils.changeStyles(centerComposite);
	
	}
	
	
	/**
	 * Creates its own local scroller for the description tab, separate from the properties
	 * scroller field.
	 */
	private void createActionDescription(TabFolder tabFolder, TabItem tabItem) {
		
		ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

		Composite descriptionComposite = new Composite(scroller, SWT.NONE);

		descriptionComposite.setLayout(new FormLayout());

		scroller.setContent(descriptionComposite);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		scroller.setMinWidth(300);
		scroller.setMinHeight(50);
		scroller.getVerticalBar().setPageIncrement(200);

		lblDesc = new Label(descriptionComposite, SWT.NONE);
		lblDesc.setText(WorkflowController.setDescriptionTabName(action.getName(), 50));

		final Text txtComments = new Text(descriptionComposite,
				SWT.V_SCROLL | SWT.MULTI | SWT.BORDER | SWT.WRAP);

		// Comments are saved on focus loss. The description tab icon and the tree icon switch to
		// the with-description image whenever the text is non-empty.
		txtComments.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					action.setComments(txtComments.getText());
					if (txtComments.getText() != null && !txtComments.getText().isEmpty()) {
						descriptionTab.setImage(ImageManager.imgViewerIconWithDescr16);
						WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(action.getWithDescrImagePath16()));
					} else {
						descriptionTab.setImage(ImageManager.imgViewerIcon24x16);
						WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(action.getImagePath24x16()));
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// A null comment is shown as empty text. Setting the text here does not trigger the focus
		// handler.
		txtComments.setText(action.getComments() != null ? action.getComments() : "");

		// ----- layout -----
		FormData data;

		// comments label
		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		data.width = 500;

		lblDesc.setLayoutData(data);

		// comments text
		data = new FormData();
		// The text area is stretched between the label and the bottom of the composite with 10
		// pixel margins.
		data.top = new FormAttachment(lblDesc, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.bottom = new FormAttachment(100, -10);
		data.height = 100;
		txtComments.setLayoutData(data);

		// ----- layout end -----
		descriptionComposite.layout(true);
		tabItem.setControl(scroller);

		Utils.changeStyles(descriptionComposite);
	}
	
	/**
	 * Validate that Item with same Name doesn't exist
	 */
	private boolean isUniqueItemName() {

		// also need to make sure user hasn't simply put in all spaces in the
		// name field (required field)
		// and that he actually did change the value in the name field
		String newName = txtName.getText().trim();
		String oldName = action.getName() != null ? action.getName().trim() : "";

		// An unchanged name also returns false, so focusLost does not call setName again.
		if (newName != null && newName.length() != 0 && newName.equals(oldName) == false) {
			if (WorkflowController.doesWfItemExistByName(newName)) {

				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_WFITEM_NAMES_MUST_BE_UNIQUE"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();

				// restore old name
				txtName.setText(oldName);
				return false;
			} else {
				txtName.setText(newName);
				return true;
			}
		} else {
			txtName.setText(oldName);
			return false;
		}
	}

	/**
	 * Looks the name up among the workflow items. If it is found, the name, the item object and
	 * its ID are all stored on the action. If not, the source is cleared and the combo is reset to
	 * its first entry.
	 */
	private void setSourceWfItemSelection(String dataSource) {
		
		WorkflowItem wfItem = WorkflowController.getWfItemByName(dataSource);
		if (wfItem == null) {
			// wf item not found, so clear the source and reset the combo
			action.setSourceWfItemName(null);
			cmbWfItem.setText(cmbWfItem.getItem(0));
		} else {
			action.setSourceWfItemName(dataSource);
			action.setSourceWFItem(wfItem);
			action.setSourceWFItemID(wfItem.getId());
		}
		
	}

	/**
	 * The close-all, set-status and stop-processing types take no source, so the combo is reduced
	 * to one blank, disabled entry. Delete-file offers a SELECT placeholder followed by the names
	 * filtered with "GetData". Every other type gets the full list.
	 */
	private void updateSourceWfItemSelection() {
		
		if (cmbAction.getText().equals(ActionItem.getLocalizedTypeFromActionType("ACTION_CLOSE_ALL"))
			|| cmbAction.getText().equals(ActionItem.getLocalizedTypeFromActionType("ACTION_SET_TXN_STATUS"))
			|| cmbAction.getText().equals(ActionItem.getLocalizedTypeFromActionType("ACTION_STOP_WORKFLOW_PROCESSING"))) {
			cmbWfItem.setItems(new String[] { "" });
			cmbWfItem.select(0);
			cmbWfItem.setEnabled(false);
		} else {
			if (cmbAction.getText().equals(ActionItem.getLocalizedTypeFromActionType("ACTION_DELETE_FILE"))) {
				List<String> options = Lists.newArrayList(LocalizedText.getLocalizedString("SELECT"));
				options.addAll(Arrays.asList(WorkflowController.getAvailableCustomWFActionEnabledNames("GetData")));
				cmbWfItem.setItems(options.toArray(new String[0]));
			} else {
				cmbWfItem.setItems(WorkflowController.getAvailableCustomWFActionEnabledNames());
			}
			cmbWfItem.select(0);
			cmbWfItem.setEnabled(true);

			// For types that take a source, the stored status is cleared and the status combo is
			// blanked and disabled. The null check covers the call made while the status combo is
			// still being built.
			if (cmbTxnStatus != null && !cmbTxnStatus.isDisposed()) {
				if (action != null) {
					setTxnStatusSelection(null);
				}
				cmbTxnStatus.setItems(new String[] { "" });
				cmbTxnStatus.select(0);
				cmbTxnStatus.setEnabled(false);
			}
		}
		
	}

	/**
	 * Converts a localized label back to the stored status value. Passing null clears the action's
	 * status.
	 */
	private void setTxnStatusSelection(String _status) {
		
		String localized = _status == null ? null: ActionItem.getStatusFromLocalized(_status);
		
		// set it to action in anyway
		action.setNewTxnStatus(localized);
		
	}

	/**
	 * For the set-status type, the source combo is blanked. The action's existing status is kept,
	 * or success is used when it is missing or empty, and that value is stored back on the action.
	 * For any other type the status is cleared and the source combo is enabled.
	 */
	private void updateSetTxnStatusSelection() {
		
		if (cmbAction.getText().equals(ActionItem.getLocalizedTypeFromActionType("ACTION_SET_TXN_STATUS"))) {
			cmbWfItem.setItems(new String[] { "" });
			cmbWfItem.select(0);
			cmbWfItem.setEnabled(false);
			
			String newTxnStatus = IWorkflowStatus.STATUS_SUCCESS;
			if (action != null && action.getNewTxnStatus() != null && !action.getNewTxnStatus().isEmpty()) {
				newTxnStatus = action.getNewTxnStatus();
			}
			setTxnStatusSelection(ActionItem.getLocalizedFromStatus(newTxnStatus));

			// The status is read back after the line above stored it, so this is the default when
			// none was set before.
			String localizedStatus = ActionItem.getLocalizedFromStatus(action.getNewTxnStatus());
			if (cmbTxnStatus != null && !cmbTxnStatus.isDisposed()) {
				cmbTxnStatus.setItems(ActionItem.getStatusesLocalized());
				// If the stored status is not in the localized list, entry 0 is overwritten with
				// its label and selected. That way the combo still shows what the action holds.
				int idx = cmbTxnStatus.indexOf(localizedStatus);
				if (idx >= 0) {
					cmbTxnStatus.select(idx);
					cmbTxnStatus.setItem(idx, localizedStatus);
				} else {
					cmbTxnStatus.setItem(0, localizedStatus);
					cmbTxnStatus.select(0);
				}
				cmbTxnStatus.setEnabled(true);
			}
		} else {
			if (cmbTxnStatus != null && !cmbTxnStatus.isDisposed()) {
				if (action != null) {
					setTxnStatusSelection(null);
				}
				cmbTxnStatus.setItems(new String[] { "" });
				cmbTxnStatus.select(0);
				cmbTxnStatus.setEnabled(false);
			}
			cmbWfItem.setEnabled(true);
		}
		
	}

	/**
	 * Returns right after setting the name when the action has no source. The disable checkbox and
	 * the action combo refresh further down run only for actions that have a source.
	 */
	private void populateItemProperties() {
		
		txtName.setText(action.getName() != null ? action.getName() : "");
		if (action.getSourceWfItemName() == null) {
			return;
		}
		
		// On a read-only combo the text is set only if it matches an item, so the check below
		// catches a stored name that is missing from the list.
		cmbWfItem.setText(action.getSourceWfItemName());
		// case if user selected 'no data source' and un-selected the select after
		if (cmbWfItem.getText().equals(LocalizedText.getLocalizedString("SELECT"))
				|| cmbWfItem.getText().equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
				|| cmbWfItem.getText().equals("")) {
			cmbWfItem.select(0);
			cmbWfItem.setText(LocalizedText.getLocalizedString("SELECT"));
		}

		// This repeats the disable checkbox setup so it also takes effect when this method runs
		// again later.
		chkDisableAction.setSelection(!action.isEnabled());

		String source = cmbWfItem.getText();
		if (source.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || source.equals(LocalizedText.getLocalizedString("SELECT")))
			return;

		// update action combo
		setActionCombo();
		
	}

	/**
	 * Refills all localized action types and re-shows the stored action name, which the combo
	 * handler saved as the localized label. A missing or placeholder name falls back to entry 0
	 * with the SELECT text.
	 */
	private void setActionCombo() {
		
		cmbAction.setItems(ActionItem.getLocalizedActionTypes());
		cmbAction.setText(action != null && action.getActionName() != null ? action.getActionName() : "");
		// case if user selected 'no data source' and un-selected the select
		// after
		if (cmbAction.getText().equals(LocalizedText.getLocalizedString("SELECT"))
				|| cmbAction.getText().equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
				|| cmbAction.getText().equals("")) {
			cmbAction.select(0);
			cmbAction.setText(LocalizedText.getLocalizedString("SELECT"));
		}

		// The tree icon follows the selected workflow item's comments, matching the choice made in
		// the combo handler.
		if (WorkflowController.selectedWorkflowItem != null
				&& WorkflowController.selectedWorkflowItem.getComments() != null
				&& !WorkflowController.selectedWorkflowItem.getComments().isEmpty()) {
			WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(action.getWithDescrImagePath16()));
		} else {
			WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(action.getImagePath24x16()));
		}
		
		setClearAllErrors();
		
	}
	
	/**
	 * The warning is shown only when the action is close-all, a workflow and item are selected,
	 * and WorkflowController reports a concurrent item above this action.
	 */
	private void setConcurrentItemsWarning() {
		
		if (ActionItem.getLocalizedTypeFromActionType("ACTION_CLOSE_ALL").equals(action.getActionName()) 
				&& WorkflowController.selectedWorkflow != null && WorkflowController.selectedWorkflowItem != null 
				&& WorkflowController.doesConcurrentWfItemExistAboveActionItem(WorkflowController.selectedWorkflow, WorkflowController.selectedWorkflowItem)) {
			lblConcurrentItemsWarning.setVisible(true);
		} else {
			lblConcurrentItemsWarning.setVisible(false);
		}
		
	}
	
	private void setClearAllErrors() {
		
		// Returns early when called before the checkbox is created, which happens during
		// construction through setActionCombo.
		if (btnClearAllErrors == null || btnClearAllErrors.isDisposed()) {
			return;
		}

		String actionName = action != null && action.getActionName() != null ? action.getActionName() : "";
		// This compares against the localized set-status label. Any other action name disables
		// and unchecks the box.
		if (ActionItem.getLocalizedTypeFromActionType("ACTION_SET_TXN_STATUS").equals(actionName)) {
			btnClearAllErrors.setEnabled(true);
			btnClearAllErrors.setSelection(action != null && action.isClearAllErrors());
		} else {
			btnClearAllErrors.setEnabled(false);
			btnClearAllErrors.setSelection(false);
		}

		// The checkbox state is written back to the action on every call. Switching to a type
		// other than set-status therefore stores "FALSE".
		if (action != null) {
			action.setClearAllErrors(btnClearAllErrors.getSelection() ? "TRUE" : "FALSE");
		}
		
	}
	
}
