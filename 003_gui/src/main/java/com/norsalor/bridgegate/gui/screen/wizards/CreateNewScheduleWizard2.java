/*
 * Copy branch of the new-schedule wizard: shows the session account's workflow groups as top-level
 * tree items, each with its schedules as children, and lets the user pick one schedule to copy. On
 * Next, the chosen group name, schedule name and Schedule object are stored in props under
 * "COPYDIR", "COPYFILE" and "COPYSCHEDULE", and CreateNewScheduleWizard3 is opened. When the page
 * is rebuilt with "COPYDIR" already set, for example after going back from the next page,
 * selectSchedule highlights the earlier pick again. Window placement, ESC handling and the nested
 * event loop work as on the first page.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.Schedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class CreateNewScheduleWizard2 {

	Shell shell;
	Tree scheduleTree;
	Tree scTree;
	Combo cmbAccounts;
	BridgeGateController bc = BridgeGateController.getInstance();
	ClientController client = ClientController.getInstance();
	Display display = (Display)Session.getAttribute("DISPLAY");

	/**
	 * props must contain a "TYPE" entry, because it is read with toString() both here and in the
	 * Next handler.
	 */
	public CreateNewScheduleWizard2(Tree tr,HashMap props)
	{
		scheduleTree = tr;

		shell = new Shell(display,  SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER);
		shell.setText(LocalizedText.getLocalizedString("TIT_NEW_SCHED_WIZ"));
		shell.setSize(495, 495);
		shell.setImage(ImageManager.imgApplicationIcon16);

		//Use remembered location for wizard
		if(ClientController.getWizardLocation()!=null)
		{
			Rectangle rect = ClientController.getWizardLocation();
			shell.setBounds(rect);
		}
		else
		{
			//Default Location for wizard
			Rectangle rect = shell.getBounds();
			int x = XMLEditor.getCenterXofWorkbench(rect.width);
			int y = XMLEditor.getCenterYofWorkbench(rect.height);
			shell.setLocation(x, y);
		}

		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e){
				//Remember the location of the wizard
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
			}
		});

		//Keyboard Listener
		shell.addListener (SWT.Traverse, new Listener () {
			public void handleEvent (Event e) {
				//Cancel on ESC
				if(e.detail  == SWT.TRAVERSE_ESCAPE)
				{
					shell.dispose();
				}
			}
		});

		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_SCHEDULE_WIZARD2_TIT"));

		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_SCHEDULE_WIZARD2_DESC"));

		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);

		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

		// The combo shows the session's "ACCOUNT_NAME" and is disabled, so the tree lists only
		// that account's groups; its selection listener rebuilds the tree for whichever account
		// text the combo holds.
		cmbAccounts = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
		cmbAccounts.setItems(Session.getAllAccountsForUser());
		cmbAccounts.setText((String)Session.getAttribute("ACCOUNT_NAME"));
		cmbAccounts.setEnabled(false);
		cmbAccounts.addListener (SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				populateTemplatesForAccount(scTree, cmbAccounts.getText());
			}
		});

		scTree = new Tree(shell,SWT.BORDER);
		// Only a "COPY" request fills the tree; otherwise the tree is empty and Next always shows
		// the no-selection error.
		if(props.get("TYPE").toString().equals("COPY"))
		{
			populateTemplatesForAccount(scTree,cmbAccounts.getText());
		}

		// Reselection searches the items just created, so it has to run after the tree is filled.
		if(props.get("COPYDIR")!=null)
		{
			selectSchedule(scTree,props);			
		}

		Label lblLine = new Label(shell, SWT.NONE);
		lblLine.setImage(ImageManager.imgLine);

		Button btnBack = new Button(shell, SWT.PUSH);
		btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
		btnBack.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				shell.dispose();
				// props is passed back unchanged, so TYPE stays "COPY" and the first page
				// preselects the copy radio.
				new CreateNewScheduleWizard1(scheduleTree,props);
			}
		});

		Button btnNext = new Button(shell, SWT.PUSH);
		btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
		btnNext.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				TreeItem[] items = scTree.getSelection();
				// With nothing selected, an error box is shown and the page stays open.
				if(items.length==0)
				{
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR  | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_FILE_TO_COPY"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
					return;
				}
				if(props.get("TYPE").toString().equals("COPY"))
				{
					TreeItem item = items[0];
					TreeItem parentItem = item.getParentItem();
					// A top-level item is a workflow group, not a schedule, so it is rejected and
					// the error names it.
					if(parentItem == null)
					{
						MessageBox box = new MessageBox(shell, SWT.ICON_ERROR  | SWT.OK);
						box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_FILE_TO_COPY_") + item.getText() + LocalizedText.getLocalizedString("_FRG_IS_A_DIR"));
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
						return;
					}
					// These are the texts that selectSchedule matches on when the page is shown
					// again; COPYSCHEDULE holds the Schedule object stored as the item's data.
					props.put("COPYDIR",parentItem.getText());
					props.put("COPYFILE",item.getText());
					props.put("COPYSCHEDULE",item.getData());
				}
				shell.dispose();
				new CreateNewScheduleWizard3(scheduleTree,props);
			}
		});

		Button btnFinish = new Button(shell, SWT.PUSH);
		btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
		btnFinish.setEnabled(false);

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
		data.top = new FormAttachment(0, 100);
		data.left = new FormAttachment(20, 0);
		data.right = new FormAttachment(80, 0);
		cmbAccounts.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cmbAccounts, 10);
		data.left = new FormAttachment(20, 0);
		data.right = new FormAttachment(80, 0);
		// The tree stretches down to 65 px above the bottom edge, stopping above the divider at 45
		// px and the buttons at 30 px.
		data.bottom = new FormAttachment(100, -65);
		scTree.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -45);
		lblLine.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -30);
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

		shell.setDefaultButton(btnNext);

		shell.open();
		Utils.changeStyles(shell);

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
	}

	/**
	 * Rebuilds the tree from scratch using a freshly refreshed group map from the controller. Each
	 * map key must contain "/", and the text before the first "/" is the key's account; without a
	 * "/" the substring call throws. The account is compared case-insensitively, so key
	 * "Sales/Orders" matches account "sales".
	 */
	private void populateTemplatesForAccount(Tree scTree, String accountName)
	{
		scTree.removeAll();
		Map<String,WorkflowGroup> workflowGroups = bc.refreshWfGroupMap();
		ArrayList wfGroupList = new ArrayList();
		Iterator keyIterator = workflowGroups.keySet().iterator();
		while(keyIterator.hasNext())
		{
			String key = (String)keyIterator.next();
			String workflowAccount = key.substring(0,key.indexOf("/"));
			if(accountName.toLowerCase().equals(workflowAccount.toLowerCase()))
			{
				wfGroupList.add(key);
			}
		}

		//Sort the folders of this account
		Collections.sort(wfGroupList);

		Iterator groupIterator = wfGroupList.iterator();
		while(groupIterator.hasNext())
		{
			String wfGroupName = (String)groupIterator.next();
			WorkflowGroup workflowGroup = workflowGroups.get(wfGroupName);
			TreeItem item = new TreeItem(scTree,SWT.NORMAL);
			// The item shows the group's own name rather than the map key, and this name is what
			// ends up in COPYDIR.
			item.setText(workflowGroup.getName());
			item.setData(workflowGroup);
			item.setImage(ImageManager.imgRecord16);

			Map<String,Schedule> schedules = workflowGroup.getScheduleMap();

			//Sort schedules
			ArrayList list = workflowGroup.getSchedulesSorted();

			// The sorted list holds keys into the schedule map, so each schedule is looked up by
			// key; its icon shows whether it is enabled.
			Iterator scheduleIterator = list.iterator();
			while(scheduleIterator.hasNext())
			{
				String scheduleKey =(String)scheduleIterator.next();
				Schedule schedule = schedules.get(scheduleKey);
				TreeItem item2 = new TreeItem(item,SWT.NORMAL);
				item2.setText(schedule.getName());
				item2.setData(schedule);
				if(schedule.getEnabled())
				{
					item2.setImage(ImageManager.imgSchedule24x16);
				}
				else
				{
					item2.setImage(ImageManager.imgDisabledSchedule24x16);
				}
			}
		}
	}

	/**
	 * Looks for a top-level item whose text equals COPYDIR and, under it, a child whose text
	 * equals COPYFILE. If several match, the last one ends up selected because setSelection
	 * replaces the selection; if none match, the selection is left as it was.
	 */
	private void selectSchedule(Tree scTree,HashMap props)
	{
		String dir = (String)props.get("COPYDIR");
		String template = (String)props.get("COPYFILE");
		TreeItem[] dirs = scTree.getItems();
		for(int i=0; i<dirs.length; i++)
		{
			TreeItem item = dirs[i];
			if(item.getText().equals(dir))
			{
				TreeItem[] innerDirs = item.getItems();
				for(int j=0; j<innerDirs.length; j++)
				{
					TreeItem child = innerDirs[j];
					if(child.getText().equals(template))
					{
						scTree.setSelection(new TreeItem[]{child});
					}
				}
			}
		}
	}
}
