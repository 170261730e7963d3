/*
 * The final page of the rename-workflow wizard. It opens a modal SWT dialog that lists each
 * distinct server available to the client, each row with a check box. When Finish is pressed,
 * every checked server gets the renamed workflow and its affected templates, followed by a delete
 * of the old workflow file. The constructor builds the widgets, lays them out with FormLayout and
 * then runs its own event loop, so creating the object blocks until the dialog is disposed. Check
 * box clicks go to showButtons, which gates Finish. Finish goes to doTransfer, which fills one
 * TransferQueue per checked server through transferAffectedFiles and then deleteOriginalFile,
 * shows a progress dialog and starts the queue.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.transfer.TransferItem;
import com.norsalor.bridgegate.gui.screen.transfer.TransferQueue;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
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
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;

public class RenameWorkflowWizard3 {
	
	/**
	 * Field initializers run before the constructor body, so the "DISPLAY" session attribute must
	 * already be set when this wizard is created.
	 */
	Display display = (Display) Session.getAttribute("DISPLAY");
	
	Shell shell;
	Table serverTable;
	
	Tree workflowGroupNavigatorTree;
	
	Button btnBack;
	Button btnNext;
	Button btnCancel;
	Button btnFinish;
	
	BridgeGateController bc = BridgeGateController.getInstance();
	
	/**
	 * Wizard data gathered by earlier steps; this class reads the keys "NAME", "ORIGINAL_NAME" and
	 * "AFFECTED_TEMPLATES".
	 */
	HashMap props;


	/**
	 * Constructor
	 * 
	 * @param workflowGroupNavigatorTree
	 * @param props
	 */
	public RenameWorkflowWizard3(final Tree workflowGroupNavigatorTree, final HashMap props) {
		this.workflowGroupNavigatorTree = workflowGroupNavigatorTree;
		this.props = props;

		// 1) Initialization
		shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);

		if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		} else {
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		}

		shell.setSize(495, 495);
		shell.setImage(ImageManager.imgApplicationIcon16);
		
		// Reuse the bounds saved when a previous wizard dialog closed; otherwise centre the
		// 495x495 shell on the workbench.
		if (ClientController.getWizardLocation() != null) {
			Rectangle rect = ClientController.getWizardLocation();
			shell.setBounds(rect);
		} else {
			Rectangle rect = shell.getBounds();
			int x = XMLEditor.getCenterXofWorkbench(rect.width);
			int y = XMLEditor.getCenterYofWorkbench(rect.height);
			shell.setLocation(x, y);
		}
		
		// Saving the bounds on close lets the next wizard dialog open in the same place.
		shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
			}
		});
		

		// 2) Close the wizard when ESC is pressed
		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(final Event e) {
				// Escape disposes the shell directly, so unlike Cancel and Finish it does not save
				// the bounds.
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					shell.dispose();
				}
			}
		});

		
		// 2) Title
		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_RENAME_WORKFLOW_TIT"));

		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_RENAME_WORKFLOW_DESC"));

		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);

		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

		
		
		// 5) Message
		Label lblMessage = new Label(shell, SWT.WRAP);
		lblMessage.setText(LocalizedText.getLocalizedString("WIZ_RENAME_WF_GROUP_3_MESSAGE"));
		
		
		
		
		// 6) Server Table
		serverTable = new Table(shell, SWT.BORDER | SWT.SINGLE);
		serverTable.setHeaderVisible(true);
		serverTable.setLinesVisible(true);
		
		TableColumn column;
		column = new TableColumn(serverTable, SWT.NONE);
		column.setText("  ");
		column.setWidth(40);

		column = new TableColumn(serverTable, SWT.NONE);
		column.setText(LocalizedText.getLocalizedString("TIT_BG_SERV"));
		column.setWidth(400);
		
		// The check box listeners added here call showButtons, which uses btnFinish, created
		// further down; they only fire on user clicks after the shell opens.
		populateServerTable();
		
		
		
		
		// 7) Buttons
		Label lblLine = new Label(shell, SWT.NONE);
		lblLine.setImage(ImageManager.imgLine);

		btnBack = new Button(shell, SWT.PUSH);
		btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
		// Back and Next are never enabled on this page; only Finish and Cancel act.
		btnBack.setEnabled(false);

		btnNext = new Button(shell, SWT.PUSH);
		btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
		btnNext.setEnabled(false);

		btnFinish = new Button(shell, SWT.PUSH);
		btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
		// Finish starts disabled and is enabled by showButtons once at least one server is
		// checked.
		btnFinish.setEnabled(false);

		// The order is save bounds, queue and start the transfers, refresh the current screen,
		// then close this dialog.
		btnFinish.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);

				// 6) Transfer the renamed workflow to the selected servers
				doTransfer();
				
				// 7) Reload the current screen (refresh)
				SashManager.reloadCurrentScreen();

				shell.dispose();
			}
			
		});

		
		btnCancel = new Button(shell, SWT.PUSH);
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		btnCancel.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				shell.dispose();
			}
			
		});
		
		
		
		
		// ** 1) Set layout
		FormLayout form = new FormLayout();
		shell.setLayout(form);
		
		FormData data;
		
		
		
		// ** Title
		data = new FormData();
		data.top = new FormAttachment(0,0);
		data.left = new FormAttachment(0,0);
		// The title stops 47 pixels short of the right edge, leaving room for the swoosh image
		// anchored at the same offset.
		data.right = new FormAttachment(100,-47);
		data.height = 20;
		lblTitle.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTitle,0);
		data.left = new FormAttachment(0,0);
		data.right = new FormAttachment(100,-47);
		data.height = 20;
		lblDescription.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblBlueSwoosh,0);
		data.left = new FormAttachment(0,0);
		data.right = new FormAttachment(100,0);
		data.height = 5;
		lblBlackLine.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0,0);
		data.left = new FormAttachment(100,-47);
		data.height = 40;
		lblBlueSwoosh.setLayoutData(data);

		// ** Message
		data = new FormData();
		data.top = new FormAttachment(lblBlueSwoosh,20);
		data.left = new FormAttachment(0,10);
		data.right = new FormAttachment(100,-10);
		data.height = 30;
		lblMessage.setLayoutData(data);
		
		//  ** Server Table
		data = new FormData();
		data.top = new FormAttachment(lblMessage,10);
		data.left = new FormAttachment(0,10);
		data.right = new FormAttachment(100,-10);
		// The table stretches down to 65 pixels above the bottom, leaving space for the separator
		// line and the button row.
		data.bottom = new FormAttachment(100,-65);
		serverTable.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100,-45);
		lblLine.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100,-30);
		data.left = new FormAttachment(100,-75);
		data.height = 22;
		data.width = 70;
		btnCancel.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100,-30);
		// The buttons are chained right to left: Cancel sits 75 pixels from the right edge, Finish
		// and Next each 4 pixels to the left of their neighbour, and Back is flush against Next.
		data.right = new FormAttachment(btnCancel, -4);
		data.width = 70;
		data.height = 22;
		btnFinish.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100,-30);
		data.right = new FormAttachment(btnFinish, -4);
		data.width = 70;
		data.height = 22;
		btnNext.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100,-30);
		data.right = new FormAttachment(btnNext, 0);
		data.width = 70;
		data.height = 22;
		btnBack.setLayoutData(data);



		// ** 6) Set Default Button to the "Next" button
		shell.setDefaultButton(btnNext);


		// ** 7) Display
		shell.open();

		Utils.changeStyles(shell);

		// This loop keeps the constructor from returning until Cancel, Finish or Escape disposes
		// the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}		
	}
	
	
	private void populateServerTable() {
		// Each entry is a HashMap carrying at least the "URL" and "ALIAS" keys.
		ArrayList availableServers = ClientController.getAvailableServers();
		
		// Remove duplicate servers
		HashMap removeDuplicates = new HashMap();
		for (int i = 0; i < availableServers.size(); i++) {
			HashMap hm = (HashMap) availableServers.get(i);
			String url = (String) hm.get("URL");
			String alias = (String) hm.get("ALIAS");
			
			if (url.indexOf("/portal/gui") != -1) {
				url = url.substring(0, url.indexOf("/portal/gui"));
			}
			
			removeDuplicates.put(url, alias);
		}
		
		// Rows follow HashMap key order, so the server list has no defined order.
		Iterator it = removeDuplicates.keySet().iterator();
		while (it.hasNext()) {
			String url = (String) it.next();
			TableItem item = new TableItem(serverTable, SWT.NONE);
			TableEditor editor = new TableEditor(serverTable);	

			// The check box is a child of the table, placed over column 0 by the TableEditor.
			// item.setData keeps a reference to it so showButtons and doTransfer can read its
			// state.
			final Button button = new Button(serverTable, SWT.CHECK);
			button.setBackground(Session.getWhite());
			button.pack();
			
			button.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					showButtons(); 
				}
			});
			
			// minimumWidth is set from the packed check box so the editor is not narrower than the
			// box.
			editor.minimumWidth = button.getSize().x;
			editor.horizontalAlignment = SWT.CENTER;
			editor.setEditor(button, item, 0);

			item.setText(1, url);
			item.setData(button);
		}
	}
	
	
	private void showButtons() {
		// Finish is cleared first and re-enabled on the first checked row found, so unchecking the
		// last box disables it again.
		btnFinish.setEnabled(false);
		
		TableItem [] items = serverTable.getItems();
		if (items != null) {
			for (int i=0; i < items.length; i++) {
				TableItem item = items[i];
				Button button = (Button) item.getData();
				if (button.getSelection()) {
					btnFinish.setEnabled(true);
					break;
				}
			}
		}

	}
	
	
	private void doTransfer() {
		TableItem [] items = serverTable.getItems();
		if (items != null) {
			for (int i=0; i < items.length; i++) {
				
				TableItem item = items[i];
				Button button = (Button) item.getData();
				
				if (button.getSelection()) {
					String serverUrl = item.getText(1);
					if (serverUrl != null && !serverUrl.endsWith("/portal/gui")) {
						serverUrl += "/portal/gui";
					}

					TransferQueue queue = new TransferQueue(serverUrl);

					// The new workflow and templates are pushed before the delete of the original,
					// so the delete comes last in each queue.
					transferAffectedFiles(queue);
					deleteOriginalFile(queue);

					// Proceed to show a progress bar dialog
					Shell splashScreen = new Shell(display, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
					if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
						splashScreen.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
					} else {
						splashScreen.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
					}
					
					int x = XMLEditor.getCenterXofWorkbench(300);
					int y = XMLEditor.getCenterYofWorkbench(100);

					splashScreen.setSize(300, 100);
					splashScreen.setLocation(x, y);
					
					splashScreen.setLayout(new FormLayout());
					
					Label lblMessage = new Label(splashScreen, SWT.NONE);
					lblMessage.setText(LocalizedText.getLocalizedString("LBL_TRANSFERING_TEMPLATES"));

					ProgressBar bar = new ProgressBar(splashScreen, SWT.SMOOTH);
					// The maximum equals the number of queued items; with two affected templates
					// that is 1 export + 2 exports + 1 delete = 4.
					bar.setMaximum(queue.queue.size());
					// These session keys are overwritten for each checked server, so afterwards
					// they refer to the last server's dialog and bar.
					Session.setAttribute("TRANSFER_PROGRESS_BAR_DIALOG", splashScreen);
					Session.setAttribute("TRANSFER_PROGRESS_BAR", bar);

					FormData data;

					data = new FormData();
					data.top = new FormAttachment(0,10);
					data.left = new FormAttachment(0,10);
					lblMessage.setLayoutData(data);
					
					data = new FormData();
					data.top = new FormAttachment(lblMessage,10);
					data.left = new FormAttachment(0,10);
					data.right = new FormAttachment(100,-10);
					bar.setLayoutData(data);
					
					splashScreen.open();
					// The queue is started only after its progress dialog is open.
					queue.start();

				} // if (selected)
				
			}
		}		
	}
	
	
	private void deleteOriginalFile(final TransferQueue queue) {
		String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
		// This uses the workflow group currently selected in WorkflowController, not anything
		// stored in props.
		String workflowGroupName = WorkflowController.getSelectedWorkflowGroup().getName();
		String originalWorkflowName = (String) props.get("ORIGINAL_NAME");
		
		// The path has the form account/group/name.xml, e.g. "acct1/GroupA/OldName.xml", and is
		// queued as a DELETE item.
		String _path = accountName + "/" + workflowGroupName + "/" + originalWorkflowName + ".xml";
		queue.push(new TransferItem(_path, TransferItem.DELETE));
	}
	
	
	private void transferAffectedFiles(final TransferQueue queue) {
		String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
		String workflowGroupName = WorkflowController.getSelectedWorkflowGroup().getName();
		String newWorkflowName = (String) props.get("NAME");

		// Same path form as deleteOriginalFile but with the new name, queued as an EXPORT.
		String _path = accountName + "/" + workflowGroupName + "/" + newWorkflowName + ".xml";
		queue.push(new TransferItem(_path, TransferItem.EXPORT));

		// Template paths are pushed unchanged. A missing or empty list adds nothing beyond the
		// workflow itself.
		ArrayList affectedTemplates = (ArrayList) props.get("AFFECTED_TEMPLATES");
		if (affectedTemplates != null && affectedTemplates.size() > 0) {
			for (int i=0; i < affectedTemplates.size(); i++) {
				String path = (String) affectedTemplates.get(i);
				queue.push(new TransferItem(path, TransferItem.EXPORT));
			}
		}
	}
}
