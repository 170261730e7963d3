/*
 * The stack trace goes to standard output first. A modal SWT window is then shown only when the
 * session holds a live Display. Work from other threads moves to the display's thread through
 * syncExec. open keeps its own event loop running until the shell is disposed.
 */
package com.norsalor.bridgegate.gui;

import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows an error that reached a screen's handler: its message on top and the stack trace below,
 * with a Done button. The trace is also printed to the console log. The constructor returns when
 * the user closes the window.
 */
public class ExceptionScreen {

	Shell shell;

	/**
	 * A null throwable is allowed: the trace stays empty and the message label is blank.
	 */
	public ExceptionScreen(final Throwable t) {
		StringWriter trace = new StringWriter();
		if (t != null) {
			t.printStackTrace(new PrintWriter(trace));
		}
		System.out.println("<ExceptionScreen> " + trace);

		final Display display = (Display) Session.getAttribute("DISPLAY");
		// With no display stored under DISPLAY, or a disposed one, the error goes only to the
		// console.
		if (display == null || display.isDisposed()) {
			return;
		}
		// SWT widgets must be built on their display's thread. syncExec blocks the caller until
		// open returns.
		if (Display.getCurrent() != display) {
			display.syncExec(() -> open(display, t, trace.toString()));
		} else {
			open(display, t, trace.toString());
		}
	}

	private void open(Display display, Throwable t, String trace) {
		// APPLICATION_MODAL keeps input away from the application's other windows while the error
		// shows.
		shell = new Shell(display, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setText(LocalizedText.getLocalizedString("LBL_ERROR"));
		shell.setImage(ImageManager.imgApplicationIcon16);
		shell.setSize(700, 400);
		Rectangle rect = shell.getBounds();
		// The size is set first, so getBounds gives the real 700 by 400 to centre on the
		// workbench.
		shell.setLocation(XMLEditor.getCenterXofWorkbench(rect.width), XMLEditor.getCenterYofWorkbench(rect.height));

		Label lblMessage = new Label(shell, SWT.WRAP);
		// A throwable without a message shows its class name instead.
		String message = t == null ? "" : (t.getMessage() != null ? t.getMessage() : t.getClass().getName());
		lblMessage.setText(message);

		Text txtTrace = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		txtTrace.setText(trace);

		Button btnDone = new Button(shell, SWT.PUSH);
		btnDone.setText(LocalizedText.getLocalizedString("BTN_DONE"));
		btnDone.addListener(SWT.Selection, e -> shell.dispose());

		shell.setLayout(new FormLayout());
		FormData data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		lblMessage.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblMessage, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		// The trace stops 35 pixels above the bottom. That leaves a 10-pixel gap above the
		// 22-pixel Done button, whose top is 25 pixels from the bottom.
		data.bottom = new FormAttachment(100, -35);
		txtTrace.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.right = new FormAttachment(100, -10);
		data.height = 22;
		data.width = 100;
		btnDone.setLayoutData(data);

		shell.setDefaultButton(btnDone);
		shell.open();
		Utils.changeStyles(shell);

		// This loop runs until Done or the window's close box disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
}
