/*
 * Finishes a schedule rename in a modal SWT wizard step. The user ticks target servers, and for
 * each ticked server the renamed schedule and its affected templates are uploaded and the file
 * under the old name is deleted. The constructor builds the shell, fills the server table, lays
 * out the controls and runs its own event loop, so it returns only after the shell is disposed. A
 * checkbox click calls showButtons to enable Finish, and Finish calls doTransfer, which fills one
 * TransferQueue per ticked server, opens a progress dialog published through Session and starts
 * the queue.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.schedule.ScheduleController;
import com.norsalor.bridgegate.gui.screen.transfer.TransferItem;
import com.norsalor.bridgegate.gui.screen.transfer.TransferQueue;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.File;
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

public class RenameScheduleWizard3 {
	/**
	 * Read from Session when the object is created, so the DISPLAY attribute must already be set
	 * before this wizard is constructed.
	 */
	Display display = (Display) Session.getAttribute("DISPLAY");
	Shell shell = null;
	
	Table serverTable = null;

	Tree scheduleTree = null;
	Button btnBack = null;
	Button btnNext = null;
	Button btnCancel = null;
	Button btnFinish = null;
	
	BridgeGateController bc = BridgeGateController.getInstance();
	/**
	 * Read for the keys NAME, ORIGINAL_NAME and AFFECTED_TEMPLATES when the transfer queues are
	 * filled.
	 */
	HashMap props = null;
	
	public RenameScheduleWizard3(Tree scheduleTree, HashMap props ) {
		this.scheduleTree = scheduleTree;

		this.props = props;
		shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
		if ( "CLEARSENSE".equals(ClientController.getProductBrand()) )
		shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		else
		shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));

		shell.setSize(495,495);
		shell.setImage(ImageManager.imgApplicationIcon16);
		

		// A stored wizard rectangle restores both position and size of the earlier wizard window;
		// otherwise the 495x495 shell is centred on the workbench.
		Rectangle wl = null;
		if ( ClientController.getWizardLocation() != null )
		{ 
		   wl = ClientController.getWizardLocation(); 
		   shell.setBounds(wl);
		}
		else
		{
	  	   wl = shell.getBounds();
		   int x = XMLEditor.getCenterXofWorkbench(wl.width);
		   int y = XMLEditor.getCenterYofWorkbench(wl.height);
		   shell.setLocation(x,y);
		}

		// Only a window-manager close fires shellClosed; the direct dispose calls below do not, so
		// the Escape path does not record the bounds.
		shell.addShellListener(new ShellAdapter() {
            public void shellClosed(ShellEvent e) {
				    Rectangle wl = shell.getBounds();
					  ClientController.setWizardLocation(wl);
           }
    }   );

		
		shell.addListener(SWT.Traverse, new Listener(){
			@Override
			public void handleEvent(Event e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE  ){
					shell.dispose();
				}
			}
		});
		
	    Label lblTitle = new Label(shell,SWT.NONE);
	    lblTitle.setBackground(Session.getWhite());
	    lblTitle.setFont(Session.getDialogTitleFont());
	    lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_RENAME_SCHEDULE_TIT"));
		
	    Label lblDescription = new Label(shell,SWT.NONE);
	    lblDescription.setBackground(Session.getWhite());
	    lblDescription.setFont(Session.getDialogDescriptionFont());
	    lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_RENAME_SCHEDULE_DESC"));

	    Label lblBlackLine = new Label(shell,SWT.NONE);
	    lblBlackLine.setImage(ImageManager.imgBlackLine); 

	    Label lblBlueSwoosh = new Label(shell,SWT.NONE);
	    lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh); 
		
		Label lblMessage = new Label(shell, SWT.WRAP);
		lblMessage.setText(LocalizedText.getLocalizedString("WIZ_RENAME_WF_GROUP_3_MESSAGE"));
		
		// -- TABLE -- 
		serverTable = new Table(shell, SWT.BORDER | SWT.SINGLE);
		serverTable.setHeaderVisible(true);
		serverTable.setLinesVisible(true);
		
		TableColumn column = new TableColumn(serverTable, SWT.NONE);
		column.setText("  "); //$NON-NLS-1$
		column.setWidth(40);
		
		column = new TableColumn(serverTable, SWT.NONE);
		column.setText(LocalizedText.getLocalizedString("TIT_BG_SERV")); //$NON-NLS-1$
		column.setWidth(400);

		
		// Runs before the buttons exist, which is fine because the checkbox listeners that touch
		// the buttons fire only once the event loop below is dispatching.
		populateServerTable();
		

  	    Label lblLine = new Label(shell,SWT.NONE);
        lblLine.setImage(ImageManager.imgLine); 			
		
		btnBack = new Button(shell, SWT.PUSH);
		btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
		// Back and Next stay disabled in this step; showButtons also disables Next, so only Finish
		// and Cancel can end the wizard.
		btnBack.setEnabled(false);


		btnNext = new Button(shell, SWT.PUSH);
		btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
		btnNext.setEnabled(false);


		btnFinish = new Button(shell, SWT.PUSH);
		btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
		btnFinish.setEnabled(false);
		btnFinish.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				   Rectangle wl = shell.getBounds();
				   ClientController.setWizardLocation(wl);
				   
				   // The queues are started before the screens are reloaded and the wizard shell
				   // is disposed.
				   doTransfer();
				    SashManager.reloadCurrentScreen();
				    SashManager.readloadWebUIs();
				    shell.dispose();
			}
		});

		btnCancel = new Button(shell, SWT.PUSH);
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		btnCancel.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				Rectangle wl = shell.getBounds();
				ClientController.setWizardLocation(wl);
				shell.dispose();
			}
		});
		

		
		FormLayout form = new FormLayout();
		shell.setLayout(form);
	

		FormData fd = new FormData();
		fd.top = new FormAttachment(0,0);
		// Offset -47 from the right edge places the swoosh image in the last 47 pixels, and the
		// title and description stop at that same line.
		fd.left = new FormAttachment(100,-47);
		fd.height = 40;
		lblBlueSwoosh.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(0,0);
		fd.left = new FormAttachment(0,0);
		fd.right = new FormAttachment(100,-47);
		fd.height = 20;
		lblTitle.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(lblTitle,0);
		fd.left = new FormAttachment(0,0);
		fd.right = new FormAttachment(100,-47);
		fd.height = 20;
		lblDescription.setLayoutData(fd);		
		
		fd = new FormData();
		fd.top = new FormAttachment(lblBlueSwoosh,0);
		fd.left = new FormAttachment(0,0);
		fd.right = new FormAttachment(100,0);
		fd.height = 5;
		lblBlackLine.setLayoutData(fd);						
		
		fd = new FormData();
		fd.top = new FormAttachment(lblBlueSwoosh, 20);
		fd.left = new FormAttachment(0, 10);
		fd.right = new FormAttachment(100, -10);
		fd.height = 30;
		lblMessage.setLayoutData(fd);	


		fd = new FormData();
		fd.top = new FormAttachment(lblMessage, 10);
		fd.left = new FormAttachment(0, 10);
		fd.right = new FormAttachment(100, -10);
		// The table stretches to 65 pixels above the bottom, leaving room for the separator line
		// at -45 and the button row at -30.
		fd.bottom = new FormAttachment(100, -65);

		serverTable.setLayoutData(fd);
		

		fd = new FormData();
		fd.top = new FormAttachment(100,-45);
		lblLine.setLayoutData(fd);



		fd = new FormData();
		fd.top = new FormAttachment(100, -30);
		// The button row is chained from right to left: Cancel sits 75 pixels from the right edge,
		// Finish and Next each sit 4 pixels to the left of their neighbour, and Back touches Next.
		fd.left = new FormAttachment(100, -75);
		fd.height = 22;
		fd.width = 70;

		btnCancel.setLayoutData(fd);

		
		fd = new FormData();
		fd.top = new FormAttachment(100, -30);
		fd.right = new FormAttachment(btnCancel, -4);
		fd.width = 70;
		fd.height = 22;

		btnFinish.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(100, -30);
		fd.right = new FormAttachment(btnFinish, -4);
		fd.width = 70;
		fd.height = 22;

		btnNext.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(100, -30);
		fd.right = new FormAttachment(btnNext, 0);
		fd.width = 70;
		fd.height = 22;

		btnBack.setLayoutData(fd);
		
		shell.setDefaultButton(btnNext);
		shell.open();
		Utils.changeStyles(shell);

		// Sleep on window
		while (!shell.isDisposed()) 
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}		
	}		

	private void populateServerTable()
	{
		ArrayList availableServers = ClientController.getAvailableServers();
		HashMap removeDuplicates = new HashMap();

		for ( int x=0; x<availableServers.size(); x++ )
		{
			HashMap hm = (HashMap) availableServers.get(x);
			String url = (String) hm.get("URL");
			String alias = (String) hm.get("ALIAS");
			
			if ( url.indexOf("/portal/gui") != -1 )
			{
				url = url.substring(0,url.indexOf("/portal/gui"));
			}

			removeDuplicates.put(url, alias);	
		}

		Iterator i = removeDuplicates.keySet().iterator();
		while ( i.hasNext() )
		{
			String url = (String) i.next(); 
			
			TableItem item = new TableItem(serverTable, SWT.NONE);
			
		    	    TableEditor editor = new TableEditor(serverTable);
		    	    Button button = new Button(serverTable, SWT.CHECK);
		    	    button.setBackground(Session.getWhite());
		    	    button.pack();
		    	    button.addListener(SWT.Selection, new Listener(){
						@Override
						public void handleEvent(Event event) {
							showButtons();
						}
		    	    });
		    	    editor.minimumWidth = button.getSize().x;
		    	    editor.horizontalAlignment = SWT.CENTER;
		    	    editor.setEditor(button, item, 0);
                    item.setText(1, url);
                    // The checkbox is stored as the row's data, and showButtons and doTransfer
                    // read it back to test selection.
                    item.setData(button);
		}
		
	}
	
	/**
	 * Enables Finish as soon as any row is ticked. This method only ever enables Finish, so Finish
	 * stays enabled if all boxes are later cleared.
	 */
	private void showButtons()
	{
		btnNext.setEnabled(false);

		TableItem [] items = serverTable.getItems(); 
		if ( items != null )
		{
			for ( int x=0; x<items.length; x++ )
			{
				TableItem item = items[x];
				Button button = (Button) item.getData();
				if ( button.getSelection() )
				{
					btnFinish.setEnabled(true);
					return;
				}
			}

			return;
		}
	}

	private void doTransfer()
	{
		String url = null;
		TransferQueue tq = null;
		TableItem [] items = serverTable.getItems(); 
		if ( items != null )
		{
			for ( int x=0; x<items.length; x++ )
			{
				TableItem item = items[x];
				Button button = (Button) item.getData();
				if ( button.getSelection() )
				{
					url = item.getText(1); 
					if ( url != null && !url.endsWith("/portal/gui") )
					{
						url = url + "/portal/gui";	
					}

					// Uploads are pushed before the delete, so the queue holds the new schedule,
					// then the affected templates, then the removal of the old-named file.
					tq = new TransferQueue(url);
					transferAffectedFiles(tq);
					deleteOriginalFile(tq);
					
					Shell splashScreen = new Shell(display, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
					if ( "CLEARSENSE".equals(ClientController.getProductBrand()) )
					splashScreen.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
					else
					splashScreen.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));

					int x1 = XMLEditor.getCenterXofWorkbench(300);
					   int y1 = XMLEditor.getCenterYofWorkbench(100);
					   splashScreen.setSize(300, 100);
					   splashScreen.setLocation(x1, y1);		
					splashScreen.setLayout(new FormLayout());
					
				    Label lblMessage = new Label(splashScreen, SWT.NONE);
				    lblMessage.setText(LocalizedText.getLocalizedString("LBL_TRANSFERING_TEMPLATES"));

				    ProgressBar pb = new ProgressBar(splashScreen, SWT.SMOOTH);
				    // The bar's maximum equals the number of queued items. For example, two
				    // affected templates give 1 + 2 + 1 = 4.
				    pb.setMaximum(tq.queue.size());

					// These Session keys hold only one dialog and bar at a time, so with several
					// ticked servers each later server overwrites the earlier entries.
					Session.setAttribute("TRANSFER_PROGRESS_BAR_DIALOG", splashScreen);
					Session.setAttribute("TRANSFER_PROGRESS_BAR", pb);	
					FormData fd = new FormData();
					fd = new FormData();
					fd.top = new FormAttachment(0,10);
					fd.left = new FormAttachment(0, 10);
					lblMessage.setLayoutData(fd);

					fd = new FormData();
					fd.top = new FormAttachment(lblMessage, 10);
					fd.left = new FormAttachment(0, 10);
					fd.right = new FormAttachment(100, -10);
					pb.setLayoutData(fd);
					 splashScreen.open();
				    tq.start();
				}
			}
		}
	}
	
	/**
	 * Queues a delete of accountName/wfGroup/schedules/ORIGINAL_NAME.xml. For example, account
	 * "acme", group "g1" and name "Old" give "acme/g1/schedules/Old.xml". This path is joined with
	 * "/" on every platform, and a workflow group must be selected or getName fails.
	 */
	private void deleteOriginalFile(TransferQueue tq)
	{
	    String fullPathToFile = null;

	   	String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
	   	String wfGroup = ScheduleController.getSelectedWorkflowGroup().getName();
	   	String originalName = (String) props.get("ORIGINAL_NAME");
	   	
	   	fullPathToFile  = accountName + "/" + wfGroup + "/" + "schedules" + "/" + originalName + ".xml";
	   	// type 4: remove the file on the server
	   	tq.push(new TransferItem(fullPathToFile, TransferItem.DELETE));
	}

	/**
	 * Queues an export of the schedule under its new NAME, joined with File.separator, followed by
	 * one export per path in AFFECTED_TEMPLATES. A null or empty template list adds nothing beyond
	 * the schedule itself.
	 */
	private void transferAffectedFiles(TransferQueue tq)
	{
	    String fullPathToFile = null;

	   	String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
	   	String wfGroup = ScheduleController.getSelectedWorkflowGroup().getName();
	   	String name = (String) props.get("NAME");
	   	
	   	fullPathToFile  = accountName + File.separator + wfGroup + File.separator + "schedules" + File.separator + name + ".xml";
	   	// type 1: upload the file to the server
	   	tq.push(new TransferItem(fullPathToFile, TransferItem.EXPORT));

	   	
	   	ArrayList affected = (ArrayList) props.get("AFFECTED_TEMPLATES");
	   	if ( affected != null && affected.size() > 0 )
	   	{
	   		for ( int x=0; x<affected.size(); x++ )
	   		{
	   	      String itemFullPath = (String) affected.get(x);
	   	      tq.push(new TransferItem(itemFullPath, TransferItem.EXPORT));
	   		}
	   	}
	}		
}
