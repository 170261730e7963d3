/*
 * Shows two modal SWT dialogs: an about box with the version, build, Java runtime version and
 * license text, and a resizable help window that loads an HTML page from the docs folder into a
 * browser. Each constructor builds its shell on the display stored in the Session and centres it
 * over the workbench. Each also makes Escape and its button dispose the shell, then runs its own
 * event loop, so the constructor returns only after the dialog is closed. Titles, and in the about
 * box the logo, depend on the product brand or type reported by ClientController.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Version;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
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

/**
 * Help Dialog
 * 
 */

public class HelpDialog
{

	/**
	 * Dialog window; the listeners dispose it, and each constructor's event loop ends once it is
	 * disposed.
	 */
	Shell shell;
	BridgeGateController bc = BridgeGateController.getInstance();
	/**
	 * Stays empty unless a library file is found in the constructor and its name yields a
	 * four-character suffix.
	 */
	String swtVersion = "";

	/**
	 * Constructor
	 * 
	 * @throws Throwable
	 */
	public HelpDialog() throws Throwable
	{

		// The Display is shared through the Session under the DISPLAY key; the cast assumes it was
		// stored there before any dialog opens.
		Display display = (Display) Session.getAttribute("DISPLAY");
		// APPLICATION_MODAL blocks input to the application's other windows while this one is
		// open; without SWT.RESIZE the 435 by 275 size is fixed.
		shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

		if ("CLEARSENSE".equals(ClientController.getProductBrand()))
		{
			shell.setText(LocalizedText.getLocalizedString("TIT_ABOUT_BG_CLIENT_CS"));
		} else
		{
			shell.setText(LocalizedText.getLocalizedString("TIT_ABOUT_BG_CLIENT"));
		}

		shell.setSize(435, 275);
		shell.setBackground(Session.getWhite());
		shell.setImage(ImageManager.imgApplicationIcon16);

		// close the dialog on escape
		shell.addListener(SWT.Traverse, new Listener()
		{
			public void handleEvent(Event e)
			{
				// Only Escape closes the dialog; other traversal keys pass through unchanged.
				if (e.detail == SWT.TRAVERSE_ESCAPE)
				{
					shell.dispose();
				}
			}

		});

		// Tries the first of two library names in the root's lib folder and falls back to the
		// second; if neither exists, swtVersion stays empty.
		File file = new File(bc.getBridgeGateRootDir() + File.separator + "lib" + File.separator + "swt-awt-win32-3138.dll");
		if (!file.exists())
		{
			file = new File(bc.getBridgeGateRootDir() + File.separator + "lib" + File.separator + "swt-awt-win32-3034.dll");
		}

		if (file.exists())
		{
			String fileName = file.getName();
			// Keeps the text between "win32-" and ".dll" and accepts it only when it is exactly
			// four characters long.
			fileName = fileName.substring(fileName.indexOf("win32-") + 6);
			fileName = fileName.substring(0, fileName.indexOf(".dll"));
			if (fileName.length() == 4)
			{
				swtVersion = fileName;
			}
		}

		// Center to Display
		Rectangle rect = shell.getBounds();
		// Centring reads the bounds after setSize, so it uses the final 435 by 275 size.
		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);
		shell.setLocation(x, y);

		// bridgeGate logo

		Label lblImage = new Label(shell, SWT.NONE);
		// The health brand is checked first, so it wins over the other branded logo if both checks
		// hold.
		if (ClientController.isBridgeGateHealth())
		{
			lblImage.setImage(ImageManager.imgHelpScreenHealth);
		} else if (ClientController.isClearsense())
		{
			lblImage.setImage(ImageManager.imgHelpScreenClearsense);
		} else
		{
			lblImage.setImage(ImageManager.imgHelpScreen);
		}

		// Version
		Label lblVersion = new Label(shell, SWT.NONE);
		String version = LocalizedText.getLocalizedString("LBL_VERSION") + " " + Version.getVersion() + " " + LocalizedText.getLocalizedString("LBL_BUILD") + " " + Version.getBuild();
		lblVersion.setText(version);
		lblVersion.setFont(Session.getDialogTitleFont());
		lblVersion.setBackground(Session.getWhite());

		// Java Version
		Label lblJavaVersion = new Label(shell, SWT.NONE);
		// If the java.runtime.version property is absent, string concatenation prints "null" after
		// the label.
		String javaVersion = LocalizedText.getLocalizedString("LBL_JAVA_VERSION") + " " + System.getProperties().getProperty("java.runtime.version");
		lblJavaVersion.setText(javaVersion);
		lblJavaVersion.setFont(Session.getDialogDescriptionFont());
		lblJavaVersion.setBackground(Session.getWhite());

		Button okButton = new Button(shell, SWT.PUSH);
		okButton.setText(LocalizedText.getLocalizedString("BTN_OK"));
		okButton.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				shell.dispose();
			}
		});

		// Copyright
		String editionType = ClientController.getProductType() != null ? ClientController.getProductType() : "";
		// A product type "X" becomes "X EDITION"; a null or empty type leaves the line after the
		// license text blank.
		if (editionType != null && editionType.length() > 0)
		{
			editionType = editionType + " EDITION";
		}

		Label lblCopyright = new Label(shell, SWT.NONE);
		lblCopyright.setText(LocalizedText.getLocalizedString("BG_GEN_LICENSE") + "\n\n" + editionType);
		lblCopyright.setBackground(Session.getWhite());

		// layout
		FormLayout form = new FormLayout();
		// The logo label gets no FormData, so FormLayout puts it at the top-left at its preferred
		// size; the text labels start 130 pixels from the top.
		shell.setLayout(form);

		// version
		FormData data = new FormData();
		data.top = new FormAttachment(0, 130);
		data.left = new FormAttachment(0, 10);
		lblVersion.setLayoutData(data);

		// Java Version
		data = new FormData();
		data.top = new FormAttachment(0, 155);
		data.left = new FormAttachment(0, 10);
		lblJavaVersion.setLayoutData(data);

		// copyright
		data = new FormData();
		data.top = new FormAttachment(0, 180);
		data.left = new FormAttachment(0, 10);
		lblCopyright.setLayoutData(data);

		// ok button
		data = new FormData();
		// Top at 25 pixels above the bottom with a height of 20 leaves a 5 pixel margin below the
		// button.
		data.top = new FormAttachment(100, -25);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		data.width = 70;
		okButton.setLayoutData(data);

		// Pressing Enter activates OK, which disposes the dialog like Escape does.
		shell.setDefaultButton(okButton);
		shell.open();
		Utils.changeStyles(shell);
		// handle events!
		while (!shell.isDisposed())
		{
			// Dispatches events until a listener disposes the shell; sleep waits for the next
			// event instead of spinning.
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
	}

	/**
	 * Constructor
	 * 
	 * @param fileName
	 */
	public HelpDialog(String fileName)
	{

		Display display = (Display) Session.getAttribute("DISPLAY");
		// Unlike the about box, this window adds SWT.RESIZE, and the form attachments below
		// stretch the browser with it.
		shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL
				| SWT.RESIZE);

		if ("CLEARSENSE".equals(ClientController.getProductBrand()))
		{
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		} else
		{
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		}

		shell.setSize(750, 350);
		shell.setImage(ImageManager.imgApplicationIcon16);

		// Center to Display
		Rectangle rect = shell.getBounds();
		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);
		shell.setLocation(x, y);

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

		// set text
		File file = new File(".");
		// The path is relative to the working directory, not the root directory used by the about
		// box: from "/work" it gives
		// "/work/./../docs/<RESOURCE_PATH>/Workbench/dialogs/<fileName>".
		String url = file.getAbsolutePath() + "/../docs/" + Session.getAttribute("RESOURCE_PATH")
				+ "/Workbench/dialogs/"
				+ fileName;
		Browser browser = Session.createHelpScreen(shell, url);

		// buttons
		Button okButton = new Button(shell, SWT.PUSH);
		okButton.setText(LocalizedText.getLocalizedString("BTN_CLOSE"));
		okButton.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				shell.dispose();
			}
		});

		// layout
		FormLayout form = new FormLayout();
		shell.setLayout(form);

		// text browser

		FormData data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		// Stopping 35 pixels above the bottom leaves a strip for the 22 pixel button placed 25
		// pixels up.
		data.bottom = new FormAttachment(100, -35);
		browser.setLayoutData(data);

		// close button
		data = new FormData();
		data.top = new FormAttachment(100, -25);
		// Left at 80 pixels in from the right with width 80 puts the button flush with the right
		// edge.
		data.left = new FormAttachment(100, -80);
		data.height = 22;
		data.width = 80;
		okButton.setLayoutData(data);

		shell.setDefaultButton(okButton);
		shell.open();
		Utils.changeStyles(shell);

		// handle events!
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
	}
}
