/*
 * First step of the schedule rename wizard. It opens a modal dialog pre-filled with the name of
 * the schedule selected in the tree, checks the new name, and moves the schedule's XML file under
 * the new name. On success it opens RenameScheduleWizard2 with the same tree and props map. The
 * props map is the state shared with that next step: this step writes ORIGINAL_NAME, NAME,
 * ERROR_MESSAGES and AFFECTED_TEMPLATES into it. The constructor runs its own event loop, so it
 * returns only after the dialog is disposed.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.schedule.ScheduleController;
import com.norsalor.bridgegate.gui.utils.TemplateUtils;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.Schedule;

import java.util.ArrayList;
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

/**
 * This is the rename schedule wizard.
 */
public class RenameScheduleWizard1
{
    /**
     * Read when the object is created, so the session must already hold a Display under "DISPLAY"
     * before this wizard is constructed.
     */
    Display display = (Display)Session.getAttribute("DISPLAY");
    Shell shell;
    Text txtName;
    Tree scheduleTree;
    Button btnBack;
    Button btnNext;
    Button btnCancel;
    Button btnFinish;
    Label lblStatus;
    /**
     * Singleton controller, used only after a rename attempt to refresh and reload the workflow
     * group map.
     */
    BridgeGateController bc = BridgeGateController.getInstance();
    /**
     * Map shared with the next wizard step; entries put here are what RenameScheduleWizard2
     * receives.
     */
    HashMap props;
    /**
     * Text of the selected tree item when the wizard opened; it names the source file to move and
     * is the key for the save-cache lookup.
     */
    String originalName;

    /**
     * Precondition: the tree must have at least one selected item, because the first entry of its
     * selection is read without a check.
     */
    public RenameScheduleWizard1(Tree t, HashMap p)
    {
        scheduleTree = t;
        props = p;

        shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER);
        // The title uses a separate localized label only when the product brand equals that one
        // brand string; every other brand gets the default client title.
        if ("CLEARSENSE".equals(ClientController.getProductBrand()) == true) {
            shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
        } else {
            shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
        }

        shell.setSize(495, 495);
        shell.setImage(ImageManager.imgApplicationIcon16);

        // The previous bounds of a wizard are reused when stored, so the steps of a wizard appear
        // where the user left the last one; otherwise the default size is centred on the
        // workbench.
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

        // Stores the bounds when the shell gets a close request, so the next wizard opens in the
        // same place.
        shell.addShellListener(new ShellAdapter()
           {
               public void shellClosed(ShellEvent e) {
                    Rectangle rect = shell.getBounds();
                    ClientController.setWizardLocation(rect);
               }
           }
        );

        // Escape disposes the shell directly, with no confirmation, and does not store the wizard
        // location.
        shell.addListener(SWT.Traverse, new Listener()
                {
		            public void handleEvent(Event e)
                    {
                        if (e.detail == SWT.TRAVERSE_ESCAPE)
                        {
                            shell.dispose();
                        }
		            }
	            }
        );

        Label lblTitle = new Label(shell, SWT.NONE);
        lblTitle.setBackground(Session.getWhite());
        lblTitle.setFont(Session.getDialogTitleFont());
        lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_RENAME_SCHEDULE_TIT"));

        Label lblDescription = new Label(shell, SWT.NONE);
        lblDescription.setBackground(Session.getWhite());
        lblDescription.setFont(Session.getDialogDescriptionFont());
        lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_RENAME_SCHEDULE_DESC"));

        Label lblBlackLine = new Label(shell, SWT.NONE);
        lblBlackLine.setImage(ImageManager.imgBlackLine);

        Label lblBlueSwoosh = new Label(shell, SWT.NONE);
        lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

        Label lblMessage = new Label(shell, SWT.WRAP);
        lblMessage.setText(LocalizedText.getLocalizedString("WIZ_RENAME_SCHEDULE_1_MESSAGE"));

        Label lblName = new Label(shell, SWT.NONE);
        lblName.setText(LocalizedText.getLocalizedString("LBL_SCHEDULE_NEW_NAME"));

        txtName = new Text(shell, SWT.BORDER);

        lblStatus = new Label(shell, SWT.NONE);
        lblStatus.setText("");

        Label lblLine = new Label(shell, SWT.NONE);
        lblLine.setImage(ImageManager.imgLine);

        btnBack = new Button(shell, SWT.PUSH);
        btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
        // This step has no previous page, so Back stays disabled.
        btnBack.setEnabled(false);

        btnNext = new Button(shell, SWT.PUSH);
        btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));

        // Next stores the location first, so the next step can open at the same bounds. If the
        // name is valid, Next and Cancel are disabled while the file is moved. create() returns
        // true on a critical error; in that case the buttons are enabled again and the user can
        // edit the name and retry.
        btnNext.addListener(SWT.Selection,
                new Listener()
                {
                    public void handleEvent(Event event)
                    {
                        Rectangle rect = shell.getBounds();
                        ClientController.setWizardLocation(rect);

                        if (validateName())
                        {
                            btnNext.setEnabled(false);
                            btnCancel.setEnabled(false);
                            boolean hasErrors = create();
                            if(hasErrors == false)
                            {
                                // The dialog is disposed before the second step is built, so only
                                // one wizard shell is open at a time.
                                shell.dispose();
                                new RenameScheduleWizard2(scheduleTree, props);
                            }
                            else
                            {
                                btnNext.setEnabled(true);
                                btnCancel.setEnabled(true);
                            }
                        }
                    }
                } );


        btnFinish = new Button(shell, SWT.PUSH);
        btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
        // Finish is never enabled in this step; the wizard can only continue through Next.
        btnFinish.setEnabled(false);

        btnCancel = new Button(shell, SWT.PUSH);
        btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));

        btnCancel.addListener(SWT.Selection,
                new Listener()
                {
                    public void handleEvent(Event event)
                    {
                        Rectangle rect = shell.getBounds();
                        ClientController.setWizardLocation(rect);

                        shell.dispose();
                    }
                } );

        FormLayout form = new FormLayout();
        shell.setLayout(form);

        FormData data = new FormData();
        data.top = new FormAttachment(0,0);
        // The swoosh image sits in a 47-pixel strip on the right edge; title and description stop
        // at the same offset, so the text does not run under it.
        data.left = new FormAttachment(100, -47);
        data.height = 40;
        lblBlueSwoosh.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0,0);
        data.left = new FormAttachment(0,0);
        data.right = new FormAttachment(100, -47);
        data.height = 20;
        lblTitle.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblTitle,0);
        data.left = new FormAttachment(0,0);
        data.right = new FormAttachment(100, -47);
        data.height = 20;
        lblDescription.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblBlueSwoosh,0);
        data.left = new FormAttachment(0,0);
        data.right = new FormAttachment(100, 0);
        data.height = 5;
        lblBlackLine.setLayoutData(data);

        data = new FormData();
        // The message starts 20 pixels below the swoosh, leaving room for the black line that is
        // attached just under it.
        data.top = new FormAttachment(lblBlueSwoosh,20);
        data.left = new FormAttachment(0,10);
        data.right = new FormAttachment(100, -10);
        data.height = 80;
        lblMessage.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblMessage,4);
        data.left = new FormAttachment(0,50);
        lblName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblMessage,4);
        data.left = new FormAttachment(lblName,5);
        data.width = 150;
        txtName.setLayoutData(data);

        data = new FormData();
        // The status label is placed 65 pixels above the bottom edge, between the name field and
        // the separator line at 45 pixels.
        data.top = new FormAttachment(100,-65);
        data.left = new FormAttachment(0,10);
        data.right = new FormAttachment(100, -10);
        lblStatus.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(100,-45);
        lblLine.setLayoutData(data);




        data = new FormData();
        data.top = new FormAttachment(100,-30);
        // Cancel is 70 pixels wide and starts 75 pixels from the right edge, leaving a 5-pixel
        // margin. Finish and Next are chained leftward with 4-pixel gaps. Back touches Next with
        // no gap.
        data.left = new FormAttachment(100, -75);
        data.height = 22;
        data.width = 70;
        btnCancel.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(100,-30);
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

        txtName.forceFocus();
        shell.setDefaultButton(btnNext);

        // The current name is shown with its text selected, so typing replaces it. ORIGINAL_NAME
        // is stored at once, before any validation or move.
        TreeItem [] items = scheduleTree.getSelection();
        TreeItem item = items[0];
        txtName.setText(item.getText());
        originalName = item.getText();
        props.put("ORIGINAL_NAME", originalName);
        txtName.selectAll();

        shell.open();
        Utils.changeStyles(shell);

        // Blocks the caller until the shell is disposed by Next, Cancel or Escape.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
            display.sleep();
        }
    }


    /**
     * Checks run in order and stop at the first failure, which shows an error box and returns
     * false: empty, longer than 80 characters, then not a valid file name. The trimmed text is
     * written back into the field first, so the user sees what was checked. Example: "  Nightly "
     * becomes "Nightly" in the field, and NAME is set to "nightly".
     */
    private boolean validateName()
    {
        String name = txtName.getText();
        name = name.trim();
        txtName.setText(name);

        if (name == null || name.trim().length()==0 )
        {
        	MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
        	box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NEW_NM_FOR_NEW_SCHED"));
        	box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
        	box.open();

        	return false;
        }

        else if (name.trim().length() > 80)
        {
        	// A name of 81 characters or more reaches here; the limit 80 is put into the
        	// placeholder of the localized message.
        	DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_MAX_LENGTH_FOR_NAME_IS"));
        	dt.setNextPlaceHolder("80");

        	MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
        	box.setMessage(dt.getText());
        	box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
        	box.open();

   	        return false;
        }

        else if (!Utils.validateFileName(name.trim()))
        {
        	MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
        	box.setMessage(LocalizedText.getLocalizedString("BOX_SCHED_NAMES_CANNOT_CONTAIN_CERTAIN_CHARS_OR_SPACES"));
        	box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
        	box.open();

   	        return false;
        }

        else
        {
        	// The name is stored in lower case, so names differing only in case map to the same
        	// schedule file.
        	name = name.toLowerCase().trim();
        	props.put("NAME", name);

            return true;
        }


    }

    /** This should return true if there is a critical error */
    private boolean create()
    {
        // Returns true on a critical error from the move or on any exception, and false only when
        // the move reported no critical error.
        try
        {
            // A fresh buffer goes into props on each call; the move appends its messages to it,
            // and the next step reads it as ERROR_MESSAGES.
            StringBuffer errorMessages = new StringBuffer();
            props.put("ERROR_MESSAGES", errorMessages);

            // A new, empty list is stored on each attempt; nothing in this class adds to it.
            ArrayList affectedTemplates = new ArrayList();
            props.put("AFFECTED_TEMPLATES", affectedTemplates);

            String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
            // Lowercases and trims again, matching the value validateName stored as NAME.
            String name = txtName.getText();
            name = name.toLowerCase().trim();
            txtName.setText(name);

            String workflowGroupName = ScheduleController.getSelectedWorkflowGroup().getName();
            // Example: account "acct1", group "grp", original "Nightly", new "nightly" gives
            // "acct1/grp/schedules/Nightly.xml" moved to "acct1/grp/schedules/nightly.xml".
            String fromLocation = accountName + "/" + workflowGroupName + "/schedules"+ "/" + originalName + ".xml";
            String toLocation = accountName + "/" + workflowGroupName + "/schedules"+ "/" + name + ".xml";

            // The first line of the log names both paths, so later messages from the move follow
            // this header.
            errorMessages.append(LocalizedText.getLocalizedString("LBL_MOVING")+ " " +fromLocation +" "+LocalizedText.getLocalizedString("LBL_TO")+" "+toLocation+"\r\n");

            lblStatus.setText(LocalizedText.getLocalizedString("LBL_MOVING") + " " + fromLocation);
            boolean hasCriticalError = TemplateUtils.moveScheduleFolder(fromLocation, toLocation, errorMessages);
            System.out.println("hasCriticalError: " + hasCriticalError);
            System.out.println("errorMessages: " + errorMessages);
            System.out.println("------------------------------------------------------");

            if(hasCriticalError == false)
            {
                lblStatus.setText(LocalizedText.getLocalizedString("LBL_RENAME_COMPLETE") );
                // After a successful move, any schedule cached for saving under the old name is
                // removed from the save cache.
                if(Session.isScheduleInSaveCache(originalName, workflowGroupName, accountName) == true)
                {
                    Schedule schedule = Session.getScheduleFromCache(originalName, workflowGroupName, accountName);
                    Session.removeFromSaveCache(schedule, true);
                }
            }
            else
            {
                // The status shows the rename as cancelled when the move reports a critical error;
                // the buffer keeps the details.
                lblStatus.setText(LocalizedText.getLocalizedString("LBL_RENAME_CANCELLED"));
            }

            // Runs whether or not the move succeeded, so the workflow group map is reloaded after
            // every attempt that does not throw.
            bc.refreshWfGroupMap();
            bc.loadWfGroupMap();

            return hasCriticalError;
        }
        catch (Exception e)
        {
            // The exception is shown to the user; control then falls through to return true, so
            // the Next handler enables the buttons again.
            new ExceptionScreen(e);
        }
        return true;
    }
}
