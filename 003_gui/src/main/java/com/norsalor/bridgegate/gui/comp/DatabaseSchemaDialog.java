/*
 * Modal dialog for choosing a database schema for the inbound template, the outbound template, or
 * an outbound custom DB field screen. The constructor builds inbound widgets when direction is
 * "IN" and outbound widgets otherwise, then adds an OK button. The combo listener keeps the chosen
 * name in schemaName, or clears it and the matching session keys when a placeholder entry is
 * picked. OK passes schemaName to the screen for the current mode and disposes the shell. The
 * constructor blocks in its own event loop until the shell is disposed.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.inbound.InboundController;
import com.norsalor.bridgegate.gui.screen.inbound.InboundSash;
import com.norsalor.bridgegate.gui.screen.outbound.CustomDBFieldScreen;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundSash;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundScreenBase;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * This is the schema dialog for selecting a database schema in both inbound and outbound sashes
 */
public class DatabaseSchemaDialog {

	Shell shell;
	/**
	 * "IN" selects the inbound path; any other value is treated as outbound.
	 */
	String direction;
	/**
	 * Stays null until the user picks a real entry; setting the combo text in code does not fire
	 * the Selection listener.
	 */
	String schemaName;
	boolean isOutboundCustomDBField = false;
	/**
	 * Passed unchanged to the custom DB field screen along with the chosen schema.
	 */
	String customDBFieldPredefinedConnection;

	public DatabaseSchemaDialog(String inboundOrOutbound, boolean outboundCustomDBField, String predefinedConnection) {

		direction = inboundOrOutbound;

		isOutboundCustomDBField = outboundCustomDBField;
		customDBFieldPredefinedConnection = predefinedConnection;

		Display display = (Display) Session.getAttribute("DISPLAY");

		// Application modal, so other windows take no input while the schema is chosen.
		shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);

		// The title depends on the product brand reported by ClientController.
		if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		}
		else {
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		}
		shell.setSize(350, 90);
		shell.setImage(ImageManager.imgApplicationIcon16);

		//place dialog on the workbench's center
		display.getBounds();
		Rectangle rect = shell.getBounds();
		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);
		shell.setLocation(x, y);
		// Escape closes the dialog without applying any selection.
		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					shell.dispose();
				}
			}
		});
		FormLayout form = new FormLayout();
		shell.setLayout(form);

		if (direction.equals("IN"))
			createInboundWidgets();
		else
			createOutboundWidgets();

		//create Ok button
		Button okButton = new Button(shell, SWT.PUSH);
		okButton.setText(LocalizedText.getLocalizedString("BTN_OK"));
		okButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					// With no schema chosen, OK only closes the dialog.
					if (schemaName != null) {
						if (direction.equals("IN")) {
							ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
							InboundSash inboundSash = (InboundSash) currentSash;
							inboundSash.templatePropertiesScreen.setSchemaSelection(schemaName);
						}
						else if (isOutboundCustomDBField) {
							// In custom DB field mode the target is the outbound item screen
							// currently selected, cast to CustomDBFieldScreen.
							OutboundScreenBase selectedItemScreen = OutboundController.selectedItemScreen;
							CustomDBFieldScreen screen = (CustomDBFieldScreen) selectedItemScreen;
							screen.setSchemaSelection(schemaName, customDBFieldPredefinedConnection);
						}
						else {
							ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
							OutboundSash outboundSash = (OutboundSash) currentSash;
							outboundSash.templatePropertiesScreen.setSchemaSelection(schemaName);
						}
					}
				}
				catch (Throwable t) {
					new ExceptionScreen(t);
				}
				finally {
					// Disposed whether the selection was applied or an error was shown.
					shell.dispose();
				}
			}
		});
		// The OK button sits in the bottom right corner at 75 pixels wide.
		FormData data = new FormData();
		data.right = new FormAttachment(100, -10);
		data.bottom = new FormAttachment(100, -5);
		data.width = 75;
		okButton.setLayoutData(data);

		shell.open();

		Utils.changeStyles(shell);

		// Returns to the caller only once OK or Escape has disposed the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * Fills the combo from InboundController's schema list and keeps the user's choice in
	 * schemaName.
	 */
	private void createInboundWidgets() {
		Label lblSelectSchema = new Label(shell, SWT.NONE);
		lblSelectSchema.setText(LocalizedText.getLocalizedString("LBL_SELECT_DATABASE_SCHEMA"));

		final Combo cmbSelectSchema = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
		cmbSelectSchema.setItems(InboundController.getSchemaComboValues());
		// Shows the first item without selecting it; SWT's getItem(0) throws when the list is
		// empty, so at least one item is required.
		cmbSelectSchema.setText(cmbSelectSchema.getItem(0));
		cmbSelectSchema.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					String name = cmbSelectSchema.getText();
					// The localized empty or select placeholders mean no schema: the choice and
					// the inbound table list and schema session entries are cleared.
					if (name.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || 
							name.equals(LocalizedText.getLocalizedString("SELECT"))) {
						schemaName = null;
						Session.setAttribute(Session.INBOUND_TABLE_LIST, null);
						Session.setAttribute(Session.SELECTED_INBOUND_SCHEMA, null);
						return;
					}
					schemaName = name;

				}
				catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		FormData data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		lblSelectSchema.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 10);
		// The combo starts 200 pixels from the left edge, leaving that space for the label.
		data.left = new FormAttachment(0, 200);
		data.right = new FormAttachment(100, -10);
		cmbSelectSchema.setLayoutData(data);
		Utils.changeStyles(shell);
	}

	/**
	 * Like the inbound builder, but the schema list comes from the selected custom DB field screen
	 * in custom field mode and from OutboundController otherwise.
	 */
	private void createOutboundWidgets() {
		Label lblSelectSchema = new Label(shell, SWT.NONE);
		lblSelectSchema.setText(LocalizedText.getLocalizedString("LBL_SELECT_DATABASE_SCHEMA"));

		final Combo cmbSelectSchema = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
		if (isOutboundCustomDBField) {
			OutboundScreenBase selectedItemScreen = OutboundController.selectedItemScreen;
			CustomDBFieldScreen screen = (CustomDBFieldScreen) selectedItemScreen;
			cmbSelectSchema.setItems(screen.getSchemaComboValues());
		}
		else {
			cmbSelectSchema.setItems(OutboundController.getSchemaComboValues());
		}
		cmbSelectSchema.setText(cmbSelectSchema.getItem(0));
		cmbSelectSchema.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					String name = cmbSelectSchema.getText();
					if (name.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || 
							name.equals(LocalizedText.getLocalizedString("SELECT"))) {
						// Which session keys are cleared depends on whether the dialog serves a
						// custom DB field or the outbound template.
						if (isOutboundCustomDBField) {
							schemaName = null;
							Session.setAttribute("CUSTOM_DB_FIELD_TABLE_LIST", null);
							Session.setAttribute("SELECTED_CUSTOM_DB_SCHEMA", null);
						}
						else {
							schemaName = null;
							Session.setAttribute(Session.OUTBOUND_TABLE_LIST, null);
							Session.setAttribute(Session.SELECTED_OUTBOUND_SCHEMA, null);
						}
						return;
					}
					schemaName = name;

				}
				catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		FormData data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		lblSelectSchema.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 200);
		data.right = new FormAttachment(100, -10);
		cmbSelectSchema.setLayoutData(data);
		Utils.changeStyles(shell);
	}
}
