/*
 * Shows the second step of a rename-workflow wizard as a modal SWT dialog. It reports what the
 * rename left behind and lets the user either continue or finish. The constructor builds the
 * shell, fills a message label and a read-only status box from the shared properties map, and then
 * runs its own event loop until the shell is disposed. Next and Finish both start disabled, and
 * choosing one of the two radio buttons enables exactly one of them. Next hands the same tree and
 * map to RenameWorkflowWizard3. Finish reloads the current screen. Both save the shell bounds to
 * ClientController so the next dialog opens in the same place.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

public class RenameWorkflowWizard2
{
	/**
	 * Taken from the session attribute "DISPLAY", which must hold a Display or the cast fails when
	 * the wizard is created.
	 */
	Display display = (Display) Session.getAttribute("DISPLAY");
	Shell shell;

	Tree workflowGroupNavigatorTree;

	Button btnBack;
	Button btnNext;
	Button btnFinish;
	Button btnCancel;

	BridgeGateController bc = BridgeGateController.getInstance();

	/**
	 * Properties map shared between wizard steps. This step reads RESTART_REQUIRED, ERROR_MESSAGES
	 * and AFFECTED_TEMPLATES from it and passes the same map on to step 3.
	 */
	HashMap props;

	/**
	 * Does not return until the shell is disposed, because the constructor ends in its own event
	 * loop.
	 */
	public RenameWorkflowWizard2(Tree workflowTree, HashMap properties)
	{
		workflowGroupNavigatorTree = workflowTree;
		props = properties;

		// APPLICATION_MODAL blocks input to the application's other windows while this step is
		// open.
		shell = new Shell(display, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);

		if ("CLEARSENSE".equals(ClientController.getProductBrand()))
		{
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		}
		else
		{
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		}

		// This size applies only when no saved wizard bounds exist, since setBounds below replaces
		// both size and position.
		shell.setSize(495, 495);

		shell.setImage(ImageManager.imgApplicationIcon16);

		// Reuses the bounds saved by an earlier wizard step so consecutive steps appear in one
		// spot.
		if (ClientController.getWizardLocation() != null)
		{
			Rectangle rect = ClientController.getWizardLocation();
			shell.setBounds(rect);
		}
		else
		{
			// get the size of the primary desktop display
			display.getBounds();

			// get size of the shell
			Rectangle rect = shell.getBounds(); 
			// Centre coordinates are computed from the shell's own width and height, so the size
			// must be set before this point.
			int x = XMLEditor.getCenterXofWorkbench(rect.width); 
			int y = XMLEditor.getCenterYofWorkbench(rect.height);

			// center the dialog inside
			shell.setLocation(x, y); 
		}

		// Stores the bounds when the window is closed from its title bar, so a later wizard
		// reopens there.
		shell.addShellListener(new ShellAdapter()
		{
			// Sends a shellClosed event when the shell, or a child of the shell, is closed
			public void shellClosed(ShellEvent e)
			{ 
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
			}
		});

		// Escape disposes the shell directly without storing its bounds. Disposal also ends the
		// event loop at the bottom of the constructor.
		shell.addListener(SWT.Traverse, new Listener()
		{
			public void handleEvent(Event e)
			{
				if (e.detail == SWT.TRAVERSE_ESCAPE)
				{
					shell.dispose();
				}
			}
		});   

		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_RENAME_WORKFLOW_TIT"));

		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_RENAME_WORKFLOW_DESC"));

		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);

		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

		Label lblMessage = new Label(shell, SWT.WRAP);
		String message = LocalizedText.getLocalizedString("WIZ_RENAME_WF_GROUP_2_MESSAGE_A");

		// The value must be the String "TRUE" exactly. A Boolean.TRUE or "true" stored under this
		// key does not add the restart text.
		if ("TRUE".equals(props.get("RESTART_REQUIRED")))
		{
			message += " " + LocalizedText.getLocalizedString("WIZ_RENAME_WF_GROUP_2_MESSAGE_B");
		}

		lblMessage.setText(message);

		Label lblStatusMessages = new Label(shell, SWT.WRAP);
		lblStatusMessages.setText(LocalizedText.getLocalizedString("STATUS_MESSAGES") );

		// Read-only multi-line box that receives the error text and the affected-template list at
		// the end of the constructor.
		Text txtStatusMessages = new Text(shell, SWT.WRAP | SWT.V_SCROLL | SWT.MULTI | SWT.BORDER | SWT.READ_ONLY);
		txtStatusMessages.setBackground(Session.getWhite());

		Label lblNextAction = new Label(shell, SWT.NONE);
		lblNextAction.setText(LocalizedText.getLocalizedString("WIZ_RENAME_WF_GROUP_2_MESSAGE_C"));

		Button btnTransferAction = new Button(shell, SWT.RADIO);
		btnTransferAction.setText(LocalizedText.getLocalizedString("LBL_RENAME_ON_SERVER"));
		// Renaming on the server is offered only when no product type is set. Otherwise "no
		// further action" is the only choice that enables a button.
		btnTransferAction.setEnabled(ClientController.getProductType() == null);
		btnTransferAction.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				// Each radio choice enables exactly one of Next and Finish, so the user can only
				// proceed after choosing.
				btnNext.setEnabled(true);
				btnFinish.setEnabled(false);
			}
		});

		Button btnNoFurtherAction = new Button(shell, SWT.RADIO);
		btnNoFurtherAction.setText(LocalizedText.getLocalizedString("LBL_NO_FURTHER_ACTION"));
		btnNoFurtherAction.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				btnNext.setEnabled(false);
				btnFinish.setEnabled(true);
			}
		});

		Label lblLine = new Label(shell, SWT.NONE);
		lblLine.setImage(ImageManager.imgLine);

		btnBack = new Button(shell, SWT.PUSH);
		btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
		btnBack.setEnabled(false);

		btnNext = new Button(shell, SWT.PUSH);
		btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
		btnNext.setEnabled(false);
		btnNext.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				// Bounds are read before dispose, because getBounds on a disposed shell throws an
				// SWTException.
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				shell.dispose();

				// The next step receives the same tree and properties map, so the values read here
				// stay available to it.
				new RenameWorkflowWizard3(workflowGroupNavigatorTree, props);
			}
		});

		btnFinish = new Button(shell, SWT.PUSH);
		btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
		btnFinish.setEnabled(false);
		btnFinish.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);

				// The screen is reloaded while this shell still exists, and it is disposed
				// afterwards.
				SashManager.reloadCurrentScreen();

				shell.dispose();
			}
		});

		btnCancel = new Button(shell, SWT.PUSH);
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		btnCancel.setEnabled(false);

		// FormAttachment(100, -47) places an edge 47 px in from the right side. For example, in a
		// 480 px wide client area the swoosh starts at x=433, and the title and description end at
		// x=433, so they meet without overlapping.
		FormLayout form = new FormLayout();
		shell.setLayout(form);

		FormData data;

		data = new FormData();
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
		// The black line sits directly under the 40 px swoosh, and the message starts 20 px below
		// the swoosh.
		data.top = new FormAttachment(lblBlueSwoosh, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.height = 5;
		lblBlackLine.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblBlueSwoosh, 20);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.height = 40;
		// The fixed 40 px height holds about two wrapped lines. Longer text, such as the message
		// with the restart sentence added, may be clipped.
		lblMessage.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblMessage, 4);
		data.left = new FormAttachment(0, 10);
		lblStatusMessages.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblStatusMessages, 4);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.height = 150;
		txtStatusMessages.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtStatusMessages, 10);
		data.left = new FormAttachment(0, 10);
		lblNextAction.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblNextAction, 10);
		data.left = new FormAttachment(0, 10);
		btnTransferAction.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnTransferAction, 10);
		data.left = new FormAttachment(0, 10);
		btnNoFurtherAction.setLayoutData(data);

		data = new FormData();
		// The separator sits 45 px above the bottom edge. The buttons start 30 px above it and are
		// 22 px tall, which leaves 8 px below them.
		data.top = new FormAttachment(100, -45);
		lblLine.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -30);
		// The buttons are chained right to left. Cancel is 75 px from the right edge and 70 px
		// wide, Finish and Next each sit 4 px to the left of their neighbour, and Back touches
		// Next.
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

		// Enter is routed to Next, which starts disabled and is enabled only by the server-rename
		// radio.
		shell.setDefaultButton(btnNext);

		// Expected to be a StringBuffer. Any other type fails the cast, and a missing entry leaves
		// the error part empty.
		StringBuffer errorMessages = (StringBuffer) props.get("ERROR_MESSAGES");
		String message1 = "";

		if (errorMessages != null)
		{
			message1 += errorMessages.toString();
		}

		// A list of String paths is expected. A null or empty list adds nothing. With paths "a"
		// and "b" the text is two CRLFs, the heading, CRLF, the dashed rule, CRLF, then "a\r\n"
		// and "b\r\n".
		ArrayList affectedTemplates = (ArrayList) props.get("AFFECTED_TEMPLATES");
		String message2 = "";

		if (affectedTemplates != null && affectedTemplates.size() > 0)
		{
			message2 += "\r\n\r\n";
			message2 += LocalizedText.getLocalizedString("LBL_THE_FOLLOWING_TEMPLATES_ARE_AFFECTED");
			message2 += "\r\n";
			message2 += "------------------------------------------------------------------------------------------------";
			message2 += "\r\n";
			for (int i = 0; i < affectedTemplates.size(); i++)
			{
				String path = (String) affectedTemplates.get(i);
				message2 += path + "\r\n";
			}
		}

		// Errors come first and the template list follows, so the blank lines in message2 separate
		// the two.
		txtStatusMessages.setText(message1 + message2);

		shell.open();

		// apply the shared styles to all controls
		Utils.changeStyles(shell);

		// Local event loop that blocks the caller until Escape, Next, Finish or a window close
		// disposes the shell.
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
	}

}
