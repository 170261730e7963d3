/*
 * First page of the modal new-schedule wizard, which asks whether to build a schedule from scratch
 * or copy an existing one. The choice is written into the shared props map under "TYPE": the key
 * is removed for a new schedule, or set to "COPY". The page then disposes its shell and constructs
 * CreateNewScheduleWizard3 for a new schedule or CreateNewScheduleWizard2 for a copy. Before
 * leaving, each exit path except ESC stores the shell bounds in ClientController, so the next page
 * opens in the same place. The constructor runs its own event loop and returns only after the
 * shell is disposed.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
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
import org.eclipse.swt.widgets.Tree;

public class CreateNewScheduleWizard1 {

	Shell shell;
	Tree scheduleTree;
	BridgeGateController bc = BridgeGateController.getInstance();
	ClientController client = ClientController.getInstance();
	/**
	 * The shell is created on the Display kept in the Session under "DISPLAY", and the event loop
	 * at the end dispatches on it.
	 */
	Display display = (Display)Session.getAttribute("DISPLAY");

	/**
	 * tr is passed unchanged to whichever page comes next; props carries the wizard state between
	 * pages and is changed in place.
	 */
	public CreateNewScheduleWizard1(Tree tr,HashMap props)
	{
		this.scheduleTree = tr;

		shell = new Shell(display,  SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER);
		shell.setText(LocalizedText.getLocalizedString("TIT_NEW_SCHED_WIZ"));
		shell.setSize(495, 495);
		shell.setImage(ImageManager.imgApplicationIcon16);

		//Use remembered location for wizard
		if(ClientController.getWizardLocation()!=null)
		{
			// setBounds restores size as well as position, so bounds remembered from another page
			// replace the 495x495 set above.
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
				// shellClosed fires on a close request, not on dispose(), so every button handler
				// below also stores the bounds itself before disposing.
				ClientController.setWizardLocation(rect);
			}
		});

		//Keyboard Listener
		shell.addListener (SWT.Traverse, new Listener () {
			public void handleEvent (Event e) {
				//Cancel on ESC
				if(e.detail  == SWT.TRAVERSE_ESCAPE)
				{
					// ESC disposes without storing the bounds, so the next wizard reuses whatever
					// location was last remembered.
					shell.dispose();
				}
			}
		});

		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_SCHEDULE_WIZARD1_TIT"));

		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_SCHEDULE_WIZARD1_DESC"));

		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);

		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

		String type = (String)props.get("TYPE");
		final Button btnNew = new Button(shell, SWT.RADIO);
		btnNew.setText(LocalizedText.getLocalizedString("BTN_CREATE_NEW_SCHED"));
		// TYPE null preselects "new" and "COPY" preselects "copy"; any other value leaves both
		// radios clear, and Next then only stores the location.
		if(type == null)
		{
			btnNew.setSelection(true);
		}
		// Double-clicking a radio skips the Next button and takes the same path as Next would for
		// that choice.
		btnNew.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent event) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				shell.dispose();
				// TYPE is removed so the later pages treat the request as a fresh schedule rather
				// than a copy.
				props.remove("TYPE");
				new CreateNewScheduleWizard3(scheduleTree,props);
			}
		});

		final Button btnCopy = new Button(shell, SWT.RADIO);
		btnCopy.setText(LocalizedText.getLocalizedString("BTN_COPY_EXIST_SCHED"));
		if(type != null && type.equals("COPY"))
		{
			btnCopy.setSelection(true);
		}
		btnCopy.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent event) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				// TYPE must be set before CreateNewScheduleWizard2 is built, because its
				// constructor reads props.get("TYPE").toString().
				props.put("TYPE","COPY");
				shell.dispose();
				new CreateNewScheduleWizard2(scheduleTree,props);
			}
		});

		Label lblLine = new Label(shell, SWT.NONE);
		lblLine.setImage(ImageManager.imgLine);

		final Button btnBack = new Button(shell, SWT.PUSH);
		btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
		// This is the first page, so Back stays disabled; Finish is also disabled because a
		// schedule can only be finished on a later page.
		btnBack.setEnabled(false);

		final Button btnNext = new Button(shell, SWT.PUSH);
		btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
		btnNext.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				if(btnNew.getSelection())
				{
					shell.dispose();
					props.remove("TYPE");
					new CreateNewScheduleWizard3(scheduleTree,props);
				}
				else if(btnCopy.getSelection())
				{
					props.put("TYPE","COPY");
					shell.dispose();
					new CreateNewScheduleWizard2(scheduleTree,props);
				}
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
		// FormAttachment(numerator, offset) means a percentage of the parent plus a pixel offset:
		// (100, -47) starts the swoosh 47 px from the right edge, where the title and description
		// labels end.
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
		// (0, 100) puts the radio group 100 px below the top, and (30, 0) at 30% of the width.
		data.top = new FormAttachment(0, 100);
		data.left = new FormAttachment(30, 0);
		btnNew.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnNew, 0);
		data.left = new FormAttachment(30, 0);
		btnCopy.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -45);
		lblLine.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -30);
		data.left = new FormAttachment(100, -75);
		data.height = 22;
		data.width = 70;
		// Cancel's left edge is 75 px from the right and it is 70 px wide, leaving a 5 px margin;
		// Finish and Next chain leftwards with 4 px gaps, and Back touches Next with no gap.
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

		// Enter activates Next.
		shell.setDefaultButton(btnNext);

		shell.open();
		Utils.changeStyles(shell);

		// Pages are created from inside listeners that this loop dispatches, so each following
		// page's loop runs nested inside this one until the whole wizard is closed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
	}
}
