/*
 * Shows a modal window for typing a comment and hands the text back through the caller's
 * StringBuffer. The constructor builds the shell and then runs its own event loop, so it returns
 * only after the window is disposed. The caller reads the buffer and submitSelected after that.
 * The open dialog is stored under the session key NOTES_DIALOG, so a second construction only
 * focuses the existing window. Every way of closing clears that key so that a later call can open
 * a new window.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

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

public class CommentDialog
{	
	/**
	 * Stays null when the constructor returns early because another instance is already open.
	 */
	Shell shell;
	/**
	 * Only the commit button sets this to true. Closing with Escape or the close box leaves it
	 * false, which is how the caller tells a commit from a cancel.
	 */
	public boolean submitSelected = false;
	public static String lastComment = "[Enter your comment here]"; 

	public CommentDialog(final StringBuffer commentBuffer)
	{	
		final StringBuffer comment = commentBuffer;
		// An empty buffer gets the placeholder before the open-instance check, so the buffer keeps
		// the placeholder even when this call only refocuses an existing window.
		if( comment.length() == 0 ){
			comment.append("[Enter your comment here]");
		}
		
		if (Session.getAttribute("NOTES_DIALOG") != null)
		{
			try
			{
				CommentDialog existingDialog = (CommentDialog) Session.getAttribute("NOTES_DIALOG");
				existingDialog.requestFocus();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return;
		} 
		
		final Display display = (Display) Session.getAttribute("DISPLAY");
		Session.setAttribute("NOTES_DIALOG", this);

		shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.MAX | SWT.MIN | SWT.RESIZE);

		if("CLEARSENSE".equals(ClientController.getProductBrand()))
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		else
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		
	    shell.setSize(450, 300); 
	    shell.setImage(ImageManager.imgApplicationIcon16);
	    
		shell.addShellListener(new ShellAdapter()
		{
			public void shellClosed(ShellEvent e)
			{
				Session.setAttribute("NOTES_DIALOG", null);
			}
		});

		shell.addListener(SWT.Traverse, new Listener()
		{
			public void handleEvent(Event e)
			{
				// dispose() does not send a Close event, so the shellClosed listener never runs on
				// this path; the session key is cleared here as well.
				if (e.detail == SWT.TRAVERSE_ESCAPE)
				{
					Session.setAttribute("NOTES_DIALOG", null);
					shell.dispose();
				}
			}
		});

		display.getBounds();
		Rectangle rect = shell.getBounds();
		// The position is computed from the shell's own size, so setSize above must run first.
		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);
		shell.setLocation(x, y);

		Label lblNote = new Label(shell, SWT.NONE);
		lblNote.setText(LocalizedText.getLocalizedString("LBL_NEW_COMMENT") + ":");

		final Text txtNote = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		// The text starts from the buffer contents, which hold the placeholder when empty.
		txtNote.setText(comment.toString());
		txtNote.setBounds(0, 0, 250, 250);
		// Selects all the text so that the first keystroke replaces the placeholder.
		txtNote.setSelection(0, txtNote.getText().length());

		Button btnComm = new Button(shell, SWT.PUSH);
		btnComm.setText(LocalizedText.getLocalizedString("BTN_COMMIT"));

		btnComm.addListener(SWT.Selection, new Listener()
		{

			public void handleEvent(Event event)
			{
				Session.setAttribute("NOTES_DIALOG", null);
				// The buffer is cleared first. If the text still equals the placeholder exactly,
				// nothing is appended, and the caller sees an empty buffer with submitSelected
				// true.
				comment.setLength(0);
				
				if(!txtNote.getText().equals("[Enter your comment here]"))
					comment.append(txtNote.getText());
				

				submitSelected = true;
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
		data.height = 190;
		txtNote.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtNote, 5);
		// A left edge 80 px from the right with a width of 70 leaves a 10 px right margin,
		// matching the text field's margins.
		data.left = new FormAttachment(100, -80);
		data.height = 22;
		data.width = 70;
		btnComm.setLayoutData(data);

		shell.setDefaultButton(btnComm);
		

		shell.open();
		Utils.changeStyles(shell);
		
		// Run the event loop until the dialog is closed
        while (!shell.isDisposed())
        {
                 if (!display.readAndDispatch())
                 {
                         display.sleep();
                 }
        }
	}

	public void requestFocus()
	{
		shell.setFocus();
	}

}
