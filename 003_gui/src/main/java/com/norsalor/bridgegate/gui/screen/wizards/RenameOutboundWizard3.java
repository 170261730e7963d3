/*
 * Runs the last page of the rename-outbound-template wizard as a modal SWT shell. It lists
 * distinct server base URLs, each with a checkbox, and enables Finish once any box is checked. On
 * Finish, each checked server gets its own TransferQueue. That queue holds an EXPORT of the
 * renamed template, an EXPORT of every affected template path, then a DELETE of the original
 * template file, and it starts after a progress dialog opens. The constructor blocks in its own
 * event loop until the shell is disposed. The wizard's bounds are saved to ClientController so the
 * next wizard page can open in the same place.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.transfer.TransferItem;
import com.norsalor.bridgegate.gui.screen.transfer.TransferQueue;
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

public class RenameOutboundWizard3
{
	/**
	 * Taken from Session when the object is built; both the shell and the blocking event loop at
	 * the end of the constructor run on it.
	 */
	Display display = (Display)Session.getAttribute("DISPLAY");
	Shell shell;
	Table serverTable;
	Tree workflowGroupNavigatorTree;
	Button btnBack, btnNext, btnCancel, btnFinish;
	BridgeGateController bc = BridgeGateController.getInstance();
	/**
	 * Filled by earlier wizard pages; the transfer methods read its NAME, ORIGINAL_NAME and
	 * AFFECTED_TEMPLATES keys.
	 */
	HashMap props;
	
	/**
	 * Builds the whole page and does not return until the shell is disposed, because of the
	 * readAndDispatch loop at the end.
	 */
	public RenameOutboundWizard3(Tree t, HashMap p)
	{
		
		workflowGroupNavigatorTree = t;
		props = p;
		
		shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
		
		if("CLEARSENSE".equals(ClientController.getProductBrand()))
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		else
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		
		shell.setSize(495,495);
		
		shell.setImage(ImageManager.imgApplicationIcon16);
		
		// Reuses the bounds saved by a previous wizard page; otherwise centres the 495x495 shell
		// on the workbench.
		if(ClientController.getWizardLocation() != null)
		{
			Rectangle rect = ClientController.getWizardLocation();
			shell.setBounds(rect);
		}
		else
		{
			Rectangle rect = shell.getBounds();
			int x = XMLEditor.getCenterXofWorkbench(rect.width);
			int y = XMLEditor.getCenterYofWorkbench(rect.height);
			shell.setLocation(x, y);
		}
		// Records the bounds when the user closes the window, so the next wizard opens at the same
		// place.
		shell.addShellListener(new ShellAdapter()
		{
			public void shellClosed(ShellEvent e)
			{
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
			}
		});
		// Escape disposes the shell directly, which also ends the constructor's event loop.
		shell.addListener(SWT.Traverse, new Listener()
		{
			public void handleEvent(Event e)
			{
				if(e.detail == SWT.TRAVERSE_ESCAPE)
					shell.dispose();
			}
		});
				
		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_RENAME_OUTBOUND_TEMPLATE_TIT"));
		
		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_RENAME_OUTBOUND_TEMPLATE_DESC"));
		
		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);
		
		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
		
		Label lblMessage = new Label(shell, SWT.WRAP);
		lblMessage.setText(LocalizedText.getLocalizedString("WIZ_RENAME_WF_GROUP_3_MESSAGE"));
		
		// The checkboxes in column 0, not the table's own row selection, decide which servers are
		// used.
		serverTable = new Table(shell, SWT.SINGLE | SWT.BORDER);
		serverTable.setHeaderVisible(true);
		serverTable.setLinesVisible(true);
		
		TableColumn column = new TableColumn(serverTable, SWT.NONE);
		column.setText("  ");
		column.setWidth(40);
		
		column = new TableColumn(serverTable, SWT.NONE);
		column.setText(LocalizedText.getLocalizedString("TIT_BG_SERV"));
		column.setWidth(400);

		// Runs before the buttons exist; this is fine because the checkbox listeners only call
		// showButtons on user clicks after the shell is open.
		populateServerTable();
		
		Label lblLine = new Label(shell, SWT.NONE);
		lblLine.setImage(ImageManager.imgLine);
		
		btnBack = new Button(shell, SWT.PUSH);
		btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
		btnBack.setEnabled(false);
		
		btnNext = new Button(shell, SWT.PUSH);
		btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
		btnNext.setEnabled(false);
	
		
		btnFinish = new Button(shell, SWT.PUSH);
		btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
		// Starts disabled; showButtons enables it once at least one server checkbox is ticked.
		btnFinish.setEnabled(false);
		btnFinish.addListener(SWT.Selection, new Listener()
		{
			// The order matters. Bounds are saved first, then doTransfer builds and starts the
			// queues, then the screens reload, and dispose comes last because it ends the
			// constructor's loop.
			public void handleEvent(Event event)
			{
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				
				doTransfer();
				SashManager.reloadCurrentScreen();
				SashManager.readloadWebUIs();
				shell.dispose();
			}
		});
		
		btnCancel = new Button(shell, SWT.PUSH);
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		btnCancel.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				shell.dispose();
			}
		});
		
		
		
		FormLayout form = new FormLayout();
		shell.setLayout(form);
		
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		// An offset of (100, -47) puts the edge 47 pixels in from the right, which leaves room for
		// the swoosh image; the title and description stop at the same point.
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
		data.top = new FormAttachment(lblBlueSwoosh, 20);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.height = 30;
		lblMessage.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblMessage, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		// The table ends 65 pixels above the bottom, clearing the separator line at -45 and the
		// button row at -30.
		data.bottom = new FormAttachment(100, -65);
		serverTable.setLayoutData(data);
		
		
		data = new FormData();
		data.top = new FormAttachment(100, -45);
		lblLine.setLayoutData(data);
		
		// Buttons are chained right to left from Cancel: Cancel sits 75 pixels from the right
		// edge, Finish and Next each sit 4 pixels left of their neighbour, and Back touches Next.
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
		
		// Applied after open, so it styles the widgets as they are finally created.
		Utils.changeStyles(shell);
			
		while(!shell.isDisposed())
			if(!display.readAndDispatch())
				display.sleep();		
	}
	
	private void populateServerTable()
	{
		ArrayList availableServers = ClientController.getAvailableServers();
		
		HashMap removeDuplicates = new HashMap();
		
		for(int i=0;i<availableServers.size();i++)
		{
			HashMap hm = (HashMap)availableServers.get(i);
			String url = (String)hm.get("URL");
			String alias = (String)hm.get("ALIAS");
			
			if(url.indexOf("/portal/gui") != -1)
				url = url.substring(0,url.indexOf("/portal/gui"));
			
			removeDuplicates.put(url, alias);
		}
		
		Iterator it = removeDuplicates.keySet().iterator();
		
		while(it.hasNext())	
		{
			String url = (String)it.next();
			TableItem item = new TableItem(serverTable, SWT.NONE);
			
			// A TableEditor places the checkbox in column 0. The button is stored as the row's
			// data, and showButtons and doTransfer read it back from there.
			TableEditor editor = new TableEditor(serverTable);
			Button button = new Button(serverTable, SWT.CHECK);
			button.setBackground(Session.getWhite());
			button.pack();
			button.addListener(SWT.Selection, new Listener()
			{
				public void handleEvent(Event event)
				{
					showButtons();
				}
			});
			
			editor.minimumWidth = button.getSize().x;
			editor.horizontalAlignment = SWT.CENTER;
			editor.setEditor(button, item, 0);
			
			item.setText(1, url);
			item.setData(button);
		}
	}
	
	/**
	 * Clears Next and Finish, then enables only Finish if any row's checkbox is selected, stopping
	 * at the first match. If nothing is ticked, both stay disabled.
	 */
	private void showButtons()
	{
		btnNext.setEnabled(false);
		btnFinish.setEnabled(false);
		
		TableItem[] items = serverTable.getItems();
		
		if(items != null)
		{	
			for(int i=0;i<items.length;i++)
			{
				TableItem item = items[i];
				Button button = (Button)item.getData();
				
				if(button.getSelection())
				{
					btnFinish.setEnabled(true);
					return;
				}
			}
		}
	}
	
	/**
	 * Processes each checked row on its own, so ticking two servers creates two queues and two
	 * progress dialogs.
	 */
	private void doTransfer()
	{
		//Determine which servers/urls were selected.
		TableItem[] items = serverTable.getItems();
		
		if(items != null)
		{
			//For each server that's selected, spin off a queue thread and inform the user.
			for(int i=0;i<items.length;i++)
			{
				TableItem item = items[i];
				Button button = (Button)item.getData();
				
				//If the current URL was selected, add the files to a queue for transfer and spin it off.
				if(button.getSelection())
				{
					String serverUrl = item.getText(1);
					
					if(serverUrl != null && !serverUrl.endsWith("/portal/gui"))
						serverUrl += "/portal/gui";
					
					TransferQueue queue = new TransferQueue(serverUrl);
					
					// Queue order is the new-name export, then the affected exports, then the
					// delete of the original.
					transferAffectedFiles(queue);
					deleteOriginalFile(queue);
					
					//spin off a progress bar
					
					Shell splashScreen = new Shell(display, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
					
					if("CLEARSENSE".equals(ClientController.getProductBrand()))
					{
						splashScreen.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
					}
					else
					{
						splashScreen.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
					}
					
					int x = XMLEditor.getCenterXofWorkbench(300);
					int y = XMLEditor.getCenterYofWorkbench(100);
					
					splashScreen.setSize(300,100);
					splashScreen.setLocation(x,y);
					splashScreen.setLayout(new FormLayout());
					
					Label lblMessage = new Label(splashScreen,SWT.NONE);
					lblMessage.setText(LocalizedText.getLocalizedString("LBL_TRANSFERING_TEMPLATES"));
				
					ProgressBar bar = new ProgressBar(splashScreen, SWT.SMOOTH);
					// The bar's maximum equals the queue length; for example, two affected
					// templates give 1 + 2 + 1 = 4.
					bar.setMaximum(queue.queue.size());
					
					// These Session keys hold the dialog and the bar so other code can find them;
					// with several checked servers, the last one written wins.
					Session.setAttribute("TRANSFER_PROGRESS_BAR_DIALOG", splashScreen);
					Session.setAttribute("TRANSFER_PROGRESS_BAR", bar);
					
					FormData data = new FormData();
					
					data = new FormData();
					data.top = new FormAttachment(0, 10);
					data.left = new FormAttachment(0, 10);
					lblMessage.setLayoutData(data);
					
					data = new FormData();
					data.top = new FormAttachment(lblMessage, 10);
					data.left = new FormAttachment(0, 10);
					data.right = new FormAttachment(100, -10);
					bar.setLayoutData(data);
					
					splashScreen.open();
					
					// Started only after the dialog is open, so the Session entries already point
					// at a visible bar.
					queue.start();
				}
			}
		}
	}	
	
	/**
	 * Queues a DELETE for accountName/workflowGroup/outbound_templates/ORIGINAL_NAME.xml. It is
	 * pushed after the exports, so it comes last in the queue.
	 */
	private void deleteOriginalFile(TransferQueue queue)
	{
		//delete the original xml file from the server
		String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
		String workflowGroupName = OutboundController.getSelectedWorkflowGroupName();
		String originalOutboundTemplateName = (String)props.get("ORIGINAL_NAME");
		
		String _path = accountName + "/" + workflowGroupName + "/outbound_templates/" + originalOutboundTemplateName + ".xml";
		queue.push(new TransferItem(_path, TransferItem.DELETE));
	}
	
	/**
	 * Queues an EXPORT of the template under its new NAME, built the same way as the delete path.
	 * It then exports each AFFECTED_TEMPLATES entry, whose paths are used exactly as given.
	 */
	private void transferAffectedFiles(TransferQueue queue)
	{
		String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
		
		String workflowGroupName = OutboundController.getSelectedWorkflowGroupName();
		
		String newOutboundTemplateName = (String)props.get("NAME");
		
		String _path = accountName + "/" + workflowGroupName + "/outbound_templates/" + newOutboundTemplateName + ".xml";
		queue.push(new TransferItem(_path, TransferItem.EXPORT));
		
		//Transfer the affected files
		ArrayList affectedTemplates = (ArrayList)props.get("AFFECTED_TEMPLATES");
		
		// A missing or empty affected list adds nothing, leaving only the renamed template in the
		// queue.
		if(affectedTemplates != null && affectedTemplates.size() > 0)
		{
			for(int i=0;i<affectedTemplates.size();i++)
			{
				String path = (String)affectedTemplates.get(i);
				queue.push(new TransferItem(path, TransferItem.EXPORT));
			}
		}
		
		
	}
	
}
