/*
 * Opens a modal window that shows the given table data in a HexViewer with a Done button, and
 * returns only when the window is closed. The constructor builds the shell on the display kept in
 * the session and centers it on the workbench. It places the viewer over most of the window and
 * the button in the bottom-right corner, then runs its own event loop.
 */
package com.norsalor.bridgegate.gui.screen.repository;

import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.comp.HexViewer;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the conversion table of an encoding conversion in a hex viewer: each data set is the range
 * of characters converted into outEncoding, shown with its row width and start address.
 */
public class EncodingConversionTableDumpDialog {

	public EncodingConversionTableDumpDialog(String title, String[] data, String outEncoding, int[] widths, int[] addresses) {
		Display display = (Display) Session.getAttribute("DISPLAY");
		final Shell shell = new Shell(display, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(title);
		shell.setImage(ImageManager.imgApplicationIcon16);
		shell.setSize(800, 600);
		Rectangle rect = shell.getBounds();
		// The bounds are read after setSize, so the centering helpers get the 800x600 size.
		shell.setLocation(XMLEditor.getCenterXofWorkbench(rect.width), XMLEditor.getCenterYofWorkbench(rect.height));

		HexViewer hexViewer = new HexViewer(shell);
		hexViewer.setText(data, outEncoding, widths, addresses);

		Button btnDone = new Button(shell, SWT.PUSH);
		btnDone.setText(LocalizedText.getLocalizedString("BTN_DONE"));
		btnDone.addListener(SWT.Selection, e -> shell.dispose());

		shell.setLayout(new FormLayout());
		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 10);
		formData.left = new FormAttachment(0, 10);
		formData.right = new FormAttachment(100, -10);
		// The viewer ends 35 pixels above the bottom edge, leaving room for the 22-pixel-high
		// button that starts 25 pixels above it.
		formData.bottom = new FormAttachment(100, -35);
		hexViewer.setLayoutData(formData);
		formData = new FormData();
		formData.top = new FormAttachment(100, -25);
		formData.right = new FormAttachment(100, -10);
		formData.height = 22;
		formData.width = 100;
		btnDone.setLayoutData(formData);

		shell.setDefaultButton(btnDone);
		shell.open();
		Utils.changeStyles(shell);
		// This loop blocks the caller until Done or the window's close control disposes the shell;
		// sleep waits while no event is queued.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
}
