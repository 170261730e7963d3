/*
 * Third step of a modal SWT wizard that asks for a schedule name, then creates a new schedule or
 * copies one into the workflow group picked in the current schedule sash's tree. The constructor
 * reads that selection, builds and lays out the dialog, then runs its own event loop until the
 * shell is disposed, so the caller blocks until the step ends. Finish calls createSchedule, which
 * checks the name and then calls newSchedule or copySchedule depending on the "TYPE" entry in
 * props. Back writes the typed name into props and opens an earlier step with the same map. The
 * shell bounds are stored in ClientController on Back, Finish, Cancel and window close, so the
 * next step opens in the same place.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.schedule.ScheduleController;
import com.norsalor.bridgegate.gui.screen.schedule.ScheduleSash;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.scheduler.ScheduleTemplateMaintenance;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class CreateNewScheduleWizard3 {

	Shell shell;
	Text txtName;
	Tree scheduleTree;
	TreeItem parentItem;
	BridgeGateController bc = BridgeGateController.getInstance();
	ClientController client  = ClientController.getInstance();
	String accountName;
	String workflowGroupName;
	/**
	 * Map shared with the other wizard steps: TYPE picks the mode, NAME carries the typed name
	 * across steps, and COPYSCHEDULE holds the schedule to clone.
	 */
	HashMap props;
	
	/**
	 * Taken from the session and used both to create the shells and to drive the event loop at the
	 * end of the constructor.
	 */
	Display display = (Display) Session.getAttribute("DISPLAY");

	/**
	 * Returns only after the dialog is gone, because it pumps the display itself. New items are
	 * selected in the tree argument, while the parent group item comes from the session's current
	 * sash.
	 */
	public CreateNewScheduleWizard3(Tree tree, HashMap properties) {
		scheduleTree = tree;
		props = properties;
		accountName = (String) Session.getAttribute("ACCOUNT_NAME");
		ClientSashForm currentSash = (ClientSashForm) Session
				.getAttribute("CURRENT_SASH");		
		// The current sash must be a ScheduleSash, or this cast throws ClassCastException.
		ScheduleSash sash = (ScheduleSash) currentSash;
		Tree scTree = sash.scheduleTree;
		TreeItem[] items = scTree.getSelection();
		// With nothing selected, only the error box in the else branch is shown and no wizard
		// opens.
		if(items.length > 0) {
			TreeItem item = items[0];

			// A selected group node becomes the parent itself. Any other node is treated as a
			// schedule, so its parent item is the group. For example, selecting schedule "daily"
			// under group "Sales" gives workflowGroupName "Sales".
			if (item.getData() instanceof WorkflowGroup) {
				workflowGroupName = item.getText();
				parentItem = item;
			} 
			else {
				parentItem = item.getParentItem();
				workflowGroupName = parentItem.getText();
			}
			
			/*******************************************************
			 * Set up the shell and the GUI Objects
			 *******************************************************/

			shell = new Shell(display, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
			
			shell.setText(LocalizedText.getLocalizedString("TIT_NEW_SCHED_WIZ"));
			shell.setSize(495, 495);
			shell.setImage(ImageManager.imgApplicationIcon16);
			// Reusing the stored bounds makes consecutive steps overlay each other. Without them,
			// the 495x495 shell is centred on the workbench.
			if (ClientController.getWizardLocation()!=null) {
				Rectangle rect = ClientController.getWizardLocation();
				shell.setBounds(rect);
			} else {
				Rectangle rect = shell.getBounds();
				int x = XMLEditor.getCenterXofWorkbench(rect.width);
				int y = XMLEditor.getCenterYofWorkbench(rect.height);

				shell.setLocation(x, y);
			}
			
			// Stores the bounds when the user closes the window from the title bar.
			shell.addShellListener(new ShellAdapter() {
				public void shellClosed(ShellEvent e) {
					Rectangle rect = shell.getBounds();
					ClientController.setWizardLocation(rect);
				}
			});
			// Escape disposes the shell directly. dispose does not go through shellClosed, so the
			// bounds are not stored on this path.
			shell.addListener(SWT.Traverse, new Listener() {
				public void handleEvent(org.eclipse.swt.widgets.Event e) {
					if (e.detail == SWT.TRAVERSE_ESCAPE)
						shell.dispose();
				}
			});

			Label lblTitle = new Label(shell, SWT.NONE);
			lblTitle.setBackground(Session.getWhite());
			lblTitle.setFont(Session.getDialogTitleFont());
			// The title differs only when TYPE is exactly "COPY"; a null or other TYPE gets the
			// generic title.
			if(properties.get("TYPE")!=null && properties.get("TYPE").toString().equals("COPY"))
				lblTitle.setText(" "
					+ LocalizedText.getLocalizedString("DIAG_SCHEDULE_WIZARD3_COPY_TIT"));
			else		
				lblTitle.setText(" "
					+ LocalizedText.getLocalizedString("DIAG_SCHEDULE_WIZARD3_TIT"));

			Label lblDescription = new Label(shell, SWT.NONE);
			lblDescription.setBackground(Session.getWhite());
			lblDescription.setFont(Session.getDialogDescriptionFont());
			lblDescription.setText("   "
					+ LocalizedText.getLocalizedString("DIAG_SCHEDULE_WIZARD3_DESC"));

			Label lblBlackLine = new Label(shell, SWT.NONE);
			lblBlackLine.setImage(ImageManager.imgBlackLine);

			Label lblBlueSwoosh = new Label(shell, SWT.NONE);
			lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

			Label label = new Label(shell, SWT.NONE);
			label.setText(LocalizedText.getLocalizedString("LBL_SCHEDULE_NAME"));
			
			txtName = new Text(shell,SWT.BORDER);
			// Brings back a name typed earlier, since Back saves the text into props before
			// leaving.
			txtName.setText((properties.get("NAME")!=null)?(String) properties.get("NAME"):"");

			Label lblLine = new Label(shell, SWT.NONE);
			lblLine.setImage(ImageManager.imgLine);

			// ////////////////////////////////////////////////////////////////////
			// /////////////// Define the buttons ///////////////////////////////
			// ////////////////////////////////////////////////////////////////////
			Button btnBack = new Button(shell, SWT.PUSH);
			btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
			// When the copy popup action opened the wizard, Back is disabled and the session flag
			// is reset to the string "NULL", so later wizards do not see "COPY".
			if(Session.getAttribute("MENU_POPUP_ACTION_TYPE")!=null && Session.getAttribute("MENU_POPUP_ACTION_TYPE").toString().equals("COPY")){
				Session.setAttribute("MENU_POPUP_ACTION_TYPE", "NULL");
				btnBack.setEnabled(false);
			}
			else
				btnBack.setEnabled(true);
			
			// Order matters: bounds and name are saved before dispose. Then a null TYPE opens step
			// 1, and COPY or STL opens step 2. Any other TYPE only closes this dialog.
			btnBack.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					Rectangle rect = shell.getBounds();
					ClientController.setWizardLocation(rect);
					String type = (String) props.get("TYPE");
					props.put("NAME",txtName.getText());
					shell.dispose();
					if(type==null)
						new CreateNewScheduleWizard1(scheduleTree,props);
					else if(type.equals("COPY") || type.equals("STL"))
						new CreateNewScheduleWizard2(scheduleTree,props);
				}
			});
			
			Button btnNext = new Button(shell, SWT.PUSH);
			btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
			// Stays disabled because this is the last step.
			btnNext.setEnabled(false);

			Button btnFinish = new Button(shell, SWT.PUSH);
			btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));

			btnFinish.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					Rectangle rect = shell.getBounds();
					ClientController.setWizardLocation(rect);
					// This listener does not close the shell; createSchedule disposes it only
					// after a create or copy has been attempted.
					createSchedule(props);

				}
			});

			Button btnCancel = new Button(shell, SWT.PUSH);
			btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));

			btnCancel.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					Rectangle rect = shell.getBounds();
					ClientController.setWizardLocation(rect);
					shell.dispose();
				}
			});

			FormLayout form = new FormLayout();
			shell.setLayout(form);

			FormData data = new FormData();
			data.top = new FormAttachment(0, 0);
			// Pinned 47 px left of the right edge, the same offset the title and description
			// labels stop at, so the text does not overlap the image.
			data.left = new FormAttachment(100, -47);
			data.height = 40;
			lblBlueSwoosh.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, -47);
			data.height = 20;
			lblTitle.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblTitle, 0);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, -47);
			data.height = 20;
			lblDescription.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblBlueSwoosh, 0);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			data.height = 5;
			lblBlackLine.setLayoutData(data);

			data = new FormData();
			// The separator sits 45 px above the bottom, just above the 30 px-high button row.
			data.top = new FormAttachment(100, -45);
			lblLine.setLayoutData(data);
			
			data = new FormData();
			// The name label starts 100 px from the top and at 20% of the width. The text field is
			// attached 5 px to its right at the same height.
			data.top = new FormAttachment(0, 100);
			data.left = new FormAttachment(20,0);
			label.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(0, 100);
			data.left = new FormAttachment(label,5);
			data.width = 125;
			txtName.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(100, -30);
			// The buttons are chained right to left. Cancel sits 75 px from the right edge, Finish
			// and Next each sit 4 px to the left of their neighbour, and Back touches Next.
			data.left = new FormAttachment(100, -75);
			data.height = 22;
			data.width = 70;
			btnCancel.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(100, -30);
			data.right = new FormAttachment(btnCancel, -4);
			data.width = 70;
			data.height = 22;
			btnFinish.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(100, -30);
			data.right = new FormAttachment(btnFinish, -4);
			data.width = 70;
			data.height = 22;
			btnNext.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(100, -30);
			data.right = new FormAttachment(btnNext, 0);
			data.width = 70;
			data.height = 22;
			btnBack.setLayoutData(data);

			// Pressing Enter in the dialog triggers Finish.
			shell.setDefaultButton(btnFinish);			
			shell.open();
			Utils.changeStyles(shell);
			// This local event loop is what makes the constructor block until the shell is
			// disposed.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		}
		// If nothing is selected in the schedule tree then display this message
		else {
			// MessageBox needs a non-null parent shell
			Shell parentShell = new Shell(display);
			MessageBox box = new MessageBox(parentShell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText
					.getLocalizedString("BOX_NO_WF_GROUPS_CREATED__CREATE_ONE_FIRST"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			// The hidden parent shell exists only for the message box and is disposed once the box
			// is closed.
			parentShell.dispose();
		}

	}
	
	/**
	 * Checks run in this order: empty, longer than 120 characters, invalid file-name characters,
	 * then an existing name in the selected group. Each failure shows a box and keeps the dialog
	 * open. For example, "  Daily  " is trimmed to "Daily" and written back into the field first.
	 */
	private void createSchedule(HashMap props) {
		String type = (String) props.get("TYPE");
		String name = txtName.getText();
		name = name.trim();
		txtName.setText(name);
		// After the trim, a name of only spaces becomes empty and lands here.
		if (name == null || name.trim().length() == 0) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText
					.getLocalizedString("BOX_ENTER_NEW_NM_FOR_NEW_SCHED"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
		else if(name.trim().length()>120){
			// The 120 limit is substituted into the localized message's next placeholder.
			DynamicText dt=new DynamicText(LocalizedText.getLocalizedString("BOX_MAX_LENGTH_FOR_NAME_IS"));
			dt.setNextPlaceHolder("120");
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(dt.getText());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
		else {
			// The name must pass Utils.validateFileName before the existence check runs.
			if (!(Utils.validateFileName(name.trim()))) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_SCHED_NAMES_CANT_CONTAIN_CERTAIN_CHARS_OR_SPACES"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return;
			}
			WorkflowGroup wfGroup = ScheduleController.getSelectedWorkflowGroup();
			// This check uses the trimmed name as typed. newSchedule and copySchedule then
			// lower-case it before storing.
			if(ScheduleTemplateMaintenance.doesScheduleFileNameExist(wfGroup ,name.trim())) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("MSG_SCHED_NAME_ALREADY_EXISTS"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return;
			}
			/*
			 * Create the new schedule in the scheduleMap
			 */
			if (type == null) {
				newSchedule();
				shell.dispose();
				
			} 
			else if (type.equals("COPY")) {
				copySchedule();
				shell.dispose();
				
			}
				
			// Runs after every name that passes validation. On the null-TYPE path newSchedule has
			// already called it once after a successful save.
			ScheduleController.setWorkflowGroupNavigatorSelection();
				
		}
		
	}

	/**
	 * Clones the COPYSCHEDULE entry from props under the lower-cased name. The clone is put in the
	 * group's map before saving. If the save throws, an error is shown, the map entry is removed
	 * and no tree item is added.
	 */
	private void copySchedule() {
		
		String name = txtName.getText();
		Schedule scheduleToCopy = (Schedule) props.get("COPYSCHEDULE");
		// Lower-cased before use, so "Daily" is stored, shown and saved as "daily".
		name = name.toLowerCase().trim();

		txtName.setText(name);
		
		/*
		 * Create the new schedule in the scheduleMap
		 */
		Schedule clonedSchedule = (Schedule)scheduleToCopy.clone();
		clonedSchedule.setName(name);
		
		WorkflowGroup selectedWorkflowGroup = ScheduleController
				.getSelectedWorkflowGroup();
		// The map is keyed by the lower-cased name; if the key already exists, put replaces that
		// entry.
		selectedWorkflowGroup.getScheduleMap().put(name, clonedSchedule);
		clonedSchedule.setWfGroup(selectedWorkflowGroup.getName());
		ScheduleTemplateMaintenance stm = new ScheduleTemplateMaintenance();
		try {
			stm.saveSchedule(clonedSchedule);
			TreeItem newItem = new TreeItem(parentItem, SWT.NONE);
			newItem.setText(name);
			if(clonedSchedule.getEnabled())
				newItem.setImage(ImageManager.imgSchedule24x16);
			else
				newItem.setImage(ImageManager.imgDisabledSchedule24x16);
			newItem.setData(clonedSchedule);
			scheduleTree.setSelection(new TreeItem[] { newItem });
		} catch (Exception e) {
			// Removes the entry put in before the save, so a failed save leaves the group map
			// without it.
			selectedWorkflowGroup.getScheduleMap().remove(name);
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(e.toString());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
	}

	/**
	 * Builds a new Schedule for the session account in the selected group under the lower-cased
	 * name. It is added to the group map before saving. If the save throws, an error is shown, no
	 * tree item is created and the map entry is removed.
	 */
	private void newSchedule() {
		
		String name = txtName.getText();
		// Lower-cased and trimmed as in copySchedule, and written back so the field shows the
		// stored form.
		name = name.toLowerCase().trim();
		txtName.setText(name);
		
		WorkflowGroup wfGroup = ScheduleController.getSelectedWorkflowGroup();
		
		Schedule newSchedule = new Schedule();
		newSchedule.setName(name);
		// The account name was read from the session when the wizard was constructed.
		newSchedule.setAccountName(accountName);
		newSchedule.setWfGroup(wfGroup.getName());
		// Added before saving; the catch block below removes it again on failure.
		wfGroup.getScheduleMap().put(name, newSchedule);
		
		ScheduleTemplateMaintenance stm = new ScheduleTemplateMaintenance();
		try {
	
			stm.saveSchedule(newSchedule);
			TreeItem newItem = new TreeItem(parentItem, SWT.NONE);
			newItem.setText(name);
			newItem.setData(newSchedule);
			if(newSchedule.getEnabled())
				newItem.setImage(ImageManager.imgSchedule24x16);
			else
				newItem.setImage(ImageManager.imgDisabledSchedule24x16);
			scheduleTree.setSelection(new TreeItem[] { newItem });
			// Refreshes the navigator only after a successful save; createSchedule calls it again
			// afterwards.
			ScheduleController.setWorkflowGroupNavigatorSelection();
		
		} 
		catch (Exception e) {
			wfGroup.getScheduleMap().remove(name);
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(e.toString());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
	}	

}
