package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.Session;

import java.util.StringTokenizer;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the repository dialogs that remember where the user left them: the bounds are kept
 * under LOCATION in the preference node dialogPrefsKey. Without a stored position the dialog gets
 * its default size, centred on the workbench.
 */
public class DialogBase {

	protected Shell shell;
	/**
	 * The display is read from the session when the dialog is created, not when it opens.
	 */
	protected Display display = (Display) Session.getAttribute("DISPLAY");

	private String dialogPrefsKey = "/bridgegate/client/4.0/dialogbase";
	private int shellDefaultWidth = 1220;
	private int shellDefaultHeight = 650;

	public void setDialogPrefsKey(String dialogPrefsKey) {
		this.dialogPrefsKey = dialogPrefsKey;
	}

	public void setShellDefaultWidth(int width) {
		this.shellDefaultWidth = width;
	}

	public void setShellDefaultHeight(int height) {
		this.shellDefaultHeight = height;
	}

	public int getShellDefaultWidth() {
		return shellDefaultWidth;
	}

	public int getShellDefaultHeight() {
		return shellDefaultHeight;
	}

	/** Puts the shell where saveLastPostion left it; a malformed value leaves the shell as it is. */
	public void setShellPostion() {
		// shell must be set before this is called.
		String rect = ClientController.getProperty(dialogPrefsKey, "LOCATION", null);
		if (rect != null) {
			try {
				// the stored form is Rectangle.toString(): "Rectangle {x, y, width, height}"
				rect = rect.substring(rect.indexOf("{") + 1, rect.indexOf("}"));
				StringTokenizer tokenizer = new StringTokenizer(rect, ",");
				// The order is x, y, width, height. Fewer than four tokens throw and are ignored
				// like bad numbers.
				int left = Integer.parseInt(tokenizer.nextToken().trim());
				int top = Integer.parseInt(tokenizer.nextToken().trim());
				int width = Integer.parseInt(tokenizer.nextToken().trim());
				int height = Integer.parseInt(tokenizer.nextToken().trim());
				shell.setBounds(left, top, width, height);
			} catch (Exception e) {
			}
		} else {
			// With nothing stored, the dialog gets the default size, centred using its actual
			// bounds.
			shell.setSize(shellDefaultWidth, shellDefaultHeight);
			Rectangle bounds = shell.getBounds();
			shell.setLocation(XMLEditor.getCenterXofWorkbench(bounds.width), XMLEditor.getCenterYofWorkbench(bounds.height));
		}
	}

	public void saveLastPostion() {
		// The value is stored as Rectangle.toString(), for example "Rectangle {10, 20, 1220,
		// 650}", which setShellPostion parses.
		ClientController.setProperty(dialogPrefsKey, "LOCATION", shell.getBounds().toString());
	}
}
