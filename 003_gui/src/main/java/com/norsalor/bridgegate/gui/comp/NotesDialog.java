/*
 * Opens a resizable notes window in which a user appends timestamped notes to a history buffer,
 * views the whole history and can clear it. The constructor registers the window under
 * NOTES_DIALOG in the Session. While that key is set, a second construction only focuses the
 * existing window and returns. Closing through the Close button, Escape or the window's close box
 * sets the key back to null so a new window can open. The constructor runs its own event loop, so
 * it returns only after the window is disposed.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.text.SimpleDateFormat;
import java.util.Date;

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

public class NotesDialog
{
	Shell shell;
	Text txtHistory;

	/**
	 * The caller's buffer is changed in place: Add appends to it and Clear empties it, so it still
	 * holds those edits after the window closes.
	 */
	public NotesDialog(StringBuffer historyBuffer, String name)
	{
		final StringBuffer history = historyBuffer;
		final String userName = name;

		if (Session.getAttribute("NOTES_DIALOG") != null)
		{
			try {
				// Any error here is only printed, and no second window opens either way.
				NotesDialog existingDialog = (NotesDialog) Session.getAttribute("NOTES_DIALOG");
				existingDialog.requestFocus();
			}
			catch (Exception e) { e.printStackTrace(); }
			return;
		}

		Display display = (Display) Session.getAttribute("DISPLAY");
		Session.setAttribute("NOTES_DIALOG", this);

		shell = new Shell(display, SWT.RESIZE | SWT.TITLE | SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.BORDER);
		if ("CLEARSENSE".equals(ClientController.getProductBrand()))
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		else
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		shell.setSize(350, 246);
		shell.setImage(ImageManager.imgApplicationIcon16);
		// Clicking the close box fires shellClosed. Escape and the Close button call dispose
		// directly, which sends no close event, so each of them clears the key itself.
		shell.addShellListener(new ShellAdapter() { public void shellClosed(ShellEvent e) { Session.setAttribute("NOTES_DIALOG", null); } });
		shell.addListener(SWT.Traverse, new Listener()
		{
			public void handleEvent(Event e)
			{
				if (e.detail == SWT.TRAVERSE_ESCAPE)
				{
					Session.setAttribute("NOTES_DIALOG", null);
					shell.dispose();
				}
			}
		});
		display.getBounds();
		Rectangle rect = shell.getBounds();
		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);
		shell.setLocation(x, y);

		Label lblNote = new Label(shell, SWT.NONE);
		lblNote.setText(LocalizedText.getLocalizedString("LBL_NEW_NOTE"));
		final Text txtNote = new Text(shell, SWT.BORDER);
		txtNote.setText(LocalizedText.getLocalizedString("TXT_ENTER_NEW_NOTE_HERE"));
		// The hint text starts selected, so typing replaces it.
		txtNote.setSelection(0, txtNote.getText().length());

		Button btnAdd = new Button(shell, SWT.PUSH);
		btnAdd.setText(LocalizedText.getLocalizedString("BTN_ADD"));
		btnAdd.addListener(SWT.Selection, new Listener()
		{
	        public void handleEvent(Event event)
	        {
	    		// Each entry is the user name, a yyyy-MM-dd HH:mm:ss timestamp, " : ", the note
	    		// text and a newline, and the whole buffer is redrawn after each add. The note
	    		// field is not cleared, so pressing Add twice records the same text twice.
	    		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    		String timeStamp = formatter.format(new Date()).toString();
	    		history.append(userName + " " + timeStamp + " : " + txtNote.getText() + "\n");
				txtHistory.setText(history.toString());
	        }
		});

		Label lblHistory = new Label(shell, SWT.NONE);
		lblHistory.setText(LocalizedText.getLocalizedString("LBL_NOTE_HISTORY"));
		txtHistory = new Text(shell, SWT.READ_ONLY | SWT.V_SCROLL | SWT.MULTI | SWT.WRAP | SWT.BORDER);
		txtHistory.setText(history.toString()); // For subsequent loads
		
		Button btnClear = new Button(shell, SWT.PUSH);
		btnClear.setText(LocalizedText.getLocalizedString("BTN_CLEAR_HISTORY"));
		btnClear.addListener(SWT.Selection, new Listener()
		{
	        public void handleEvent(Event event)
	        {
	    		// Empties the shared buffer itself, not just the view, so the caller's history is
	    		// cleared too.
	    		history.delete(0, history.length());
				txtHistory.setText("");
	        }
		});
		
		Button btnClose = new Button(shell, SWT.PUSH);
		btnClose.setText(LocalizedText.getLocalizedString("BTN_CLOSE"));
		btnClose.addListener(SWT.Selection, new Listener()
		{
	        public void handleEvent(Event event)
	        {
				Session.setAttribute("NOTES_DIALOG", null);
				shell.dispose();
	        }
		});

		FormLayout form = new FormLayout();
		shell.setLayout(form);

		FormData data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		lblNote.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblNote, 5);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		txtNote.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtNote, 10);
		data.left = new FormAttachment(0, 10);
		data.height = 22;
		data.width = 70;
		btnAdd.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnAdd, 20);
		data.left = new FormAttachment(0, 10);
		lblHistory.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblHistory, 5);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.height = 60;
		txtHistory.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtHistory, 5);
		data.left = new FormAttachment(0, 10);
		data.height = 22;
		data.width = 70;
		btnClear.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtHistory, 5);
		// An offset of -80 with a width of 70 leaves the Close button 10 pixels from the right
		// edge, matching the left margin.
		data.left = new FormAttachment(100, -80);
		data.height = 22;
		data.width = 70;
		btnClose.setLayoutData(data);

		// Pressing Enter in the note field triggers Add.
		shell.setDefaultButton(btnAdd);

		shell.open();
		Utils.changeStyles(shell);

		// Run the event loop until the dialog is closed
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch()) display.sleep();
		}
	}

	/**
	 * A later constructor call uses this to focus the open window instead of opening another one.
	 */
	public void requestFocus()
	{
		shell.setFocus();
	}

}
