/*
 * Builds the SWT form for a SalesForce adapter's user name and password, and keeps both values in
 * the inherited attributeMap. init reads the mask, sets data connection dialog mode, and then runs
 * inbound or outbound creation before restyling the composite, so the mode flag and the dialog
 * must be set before either create method runs. Each field writes its text back to the map on
 * focus loss. Outside dialog mode a "..." button runs WFSessionVarWizard2 on the field; inside
 * dialog mode a test button hands the map to TestConnectionDialog instead. The inbound and
 * outbound forms differ only in where the test button is anchored.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class SalesForceAdapter extends AdapterBase {
	Composite adapterComposite;
	Label lblUserName;
	Label lblPassword;
	Text txtUserName;
	Text txtPassword;
	Button btnTestConnection;
	Button btnUserName;
	Button btnPassword;
	/**
	 * True only when mask bit 8 was set in init; it decides whether the "..." buttons or the test
	 * button are built, and how wide the text fields are.
	 */
	boolean isDataConnectionDialog = false;
	/**
	 * Taken from the Session attribute DATA_CONNECTION_DIALOG in dialog mode; it stays null
	 * otherwise, so every dirty flag update is skipped outside that mode.
	 */
	DataConnectionDialog dialog = null;
	int mask = 0;

	@Override
	public void init(Composite adapterComposite, HashMap attributes,
			HashMap predDefMap, int mask) {
		this.attributeMap = attributes;
		this.predefinedAttrMap = predDefMap;
		this.mask = mask;

		// Bit 8 is handled first because both create methods read isDataConnectionDialog while
		// building controls.
		if ((mask & 8) != 0) {
			isDataConnectionDialog = true;
			dialog = ((DataConnectionDialog) Session
					.getAttribute("DATA_CONNECTION_DIALOG"));
		}
		// Bit 0x10 wins when both 0x10 and 0x20 are set; with neither set no controls are built,
		// but the styles pass below still runs on the empty composite.
		if ((mask & 0x10) != 0) {
			createInboundAdapter(adapterComposite);
		} else if ((mask & 0x20) != 0) {
			createOutboundAdapter(adapterComposite);
		}
		// finally change the style of the controls
		Utils.changeStyles(adapterComposite);
	}

	/**
	 * Lays out two rows, user name then password, each with a label at x=10 and a text field from
	 * x=150, and wires every control to write its value back into attributeMap.
	 */
	public void createOutboundAdapter(Composite comp) {
		this.adapterComposite = comp;
		lblUserName = new Label(adapterComposite, SWT.NONE);
		lblUserName.setText(LocalizedText.getLocalizedString("LBL_USERNAME"));
		lblPassword = new Label(adapterComposite, SWT.NONE);
		lblPassword.setText(LocalizedText.getLocalizedString("LBL_PASSWORD"));

		txtUserName = new Text(adapterComposite, SWT.BORDER);
		// A missing USERNAME entry shows an empty field instead of passing null to setText.
		txtUserName
				.setText((this.attributeMap.get("USERNAME") != null) ? (String) this.attributeMap
						.get("USERNAME") : "");
		txtUserName.setFont(this.getFontForControl("USERNAME"));
		txtUserName.addFocusListener(new FocusAdapter() {
			// Copies the text into the map before asking for the font, so the font lookup runs
			// after the map holds the edited value, then marks the dialog as changed when one is
			// present.
			public void focusLost(FocusEvent e) {
				try {
					attributeMap.put("USERNAME", txtUserName.getText());
					txtUserName.setFont(getFontForControl("USERNAME"));
					if (dialog != null) {
						dialog.dirty = true;
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		if (!isDataConnectionDialog) {
			btnUserName = new Button(adapterComposite, SWT.PUSH);
			btnUserName.setText("...");
			btnUserName.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					// The wizard receives the Text control itself under TXT_REMOTE and the label
					// text under TYPE; once its constructor returns, whatever the field now holds
					// is copied into the map. No dirty flag is set here because these buttons
					// exist only when dialog is null.
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtUserName);
						props.put("TYPE", lblUserName.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("USERNAME", txtUserName.getText());
						txtUserName.setFont(getFontForControl("USERNAME"));
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}
		txtPassword = new Text(adapterComposite, SWT.BORDER);
		// The echo char hides the typed characters on screen; getText still returns the typed
		// text, and that is what goes into the map.
		txtPassword.setEchoChar('*');
		txtPassword
				.setText((this.attributeMap.get("PASSWORD") != null) ? (String) this.attributeMap
						.get("PASSWORD") : "");
		txtPassword.setFont(this.getFontForControl("PASSWORD"));
		txtPassword.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				try {
					attributeMap.put("PASSWORD", txtPassword.getText());
					txtPassword.setFont(getFontForControl("PASSWORD"));
					if (dialog != null) {
						dialog.dirty = true;
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		if (!isDataConnectionDialog) {
			btnPassword = new Button(adapterComposite, SWT.PUSH);
			btnPassword.setText("...");
			btnPassword.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtPassword);
						props.put("TYPE", lblPassword.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("PASSWORD", txtPassword.getText());
						txtPassword.setFont(getFontForControl("PASSWORD"));
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}
		if (isDataConnectionDialog) {
			btnTestConnection = new Button(adapterComposite, SWT.PUSH);
			btnTestConnection.setText(LocalizedText
					.getLocalizedString("BTN_TEST_CONNECTION"));
			btnTestConnection.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					// Sends the current attributeMap, so the values tested are those last stored
					// by focus loss or the wizard.
					testConnection();
				}
			});
		}
		// Labels are pinned 8 px from the top and 10 px from the left, and text fields start at
		// x=150, which gives a fixed label column.
		FormData data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 10);
		lblUserName.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 150);
		// In dialog mode the field stretches to 10 px from the right edge. Otherwise it stops 40
		// px short, leaving a 30 px strip for the button, which runs from 1 px after the field to
		// 10 px from the edge. For example, on a 400 px wide composite the field spans 150 to 360
		// and the button 361 to 390.
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
		txtUserName.setLayoutData(data);
		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(0, 8);
			data.left = new FormAttachment(txtUserName, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnUserName.setLayoutData(data);
		}
		data = new FormData();
		// Attaching to the user name label puts the password row 8 px below it.
		data.top = new FormAttachment(lblUserName, 8);
		data.left = new FormAttachment(0, 10);
		lblPassword.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblUserName, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
		txtPassword.setLayoutData(data);
		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblUserName, 8);
			data.left = new FormAttachment(txtPassword, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnPassword.setLayoutData(data);
		}
		if (isDataConnectionDialog) {
			data = new FormData();
			// The test button sits 25 px below the password field, inset 50 px from each side.
			data.top = new FormAttachment(txtPassword, 25);
			data.left = new FormAttachment(0, 50);
			data.right = new FormAttachment(100, -50);
			btnTestConnection.setLayoutData(data);
		}
	}

	/**
	 * Builds the same controls, listeners and layout as createOutboundAdapter; only the test
	 * button's anchor differs.
	 */
	public void createInboundAdapter(Composite comp) {
		this.adapterComposite = comp;
		lblUserName = new Label(adapterComposite, SWT.NONE);
		lblUserName.setText(LocalizedText.getLocalizedString("LBL_USERNAME"));
		lblPassword = new Label(adapterComposite, SWT.NONE);
		lblPassword.setText(LocalizedText.getLocalizedString("LBL_PASSWORD"));

		txtUserName = new Text(adapterComposite, SWT.BORDER);
		txtUserName
				.setText((this.attributeMap.get("USERNAME") != null) ? (String) this.attributeMap
						.get("USERNAME") : "");
		txtUserName.setFont(this.getFontForControl("USERNAME"));
		txtUserName.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				try {
					attributeMap.put("USERNAME", txtUserName.getText());
					txtUserName.setFont(getFontForControl("USERNAME"));
					if (dialog != null) {
						dialog.dirty = true;
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		if (!isDataConnectionDialog) {
			btnUserName = new Button(adapterComposite, SWT.PUSH);
			btnUserName.setText("...");
			btnUserName.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtUserName);
						props.put("TYPE", lblUserName.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("USERNAME", txtUserName.getText());
						txtUserName.setFont(getFontForControl("USERNAME"));
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}
		txtPassword = new Text(adapterComposite, SWT.BORDER);
		txtPassword.setEchoChar('*');
		txtPassword
				.setText((this.attributeMap.get("PASSWORD") != null) ? (String) this.attributeMap
						.get("PASSWORD") : "");
		txtPassword.setFont(this.getFontForControl("PASSWORD"));
		txtPassword.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				try {
					attributeMap.put("PASSWORD", txtPassword.getText());
					txtPassword.setFont(getFontForControl("PASSWORD"));
					if (dialog != null) {
						dialog.dirty = true;
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		if (!isDataConnectionDialog) {
			btnPassword = new Button(adapterComposite, SWT.PUSH);
			btnPassword.setText("...");
			btnPassword.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtPassword);
						props.put("TYPE", lblPassword.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("PASSWORD", txtPassword.getText());
						txtPassword.setFont(getFontForControl("PASSWORD"));
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}
		if (isDataConnectionDialog) {
			btnTestConnection = new Button(adapterComposite, SWT.PUSH);
			btnTestConnection.setText(LocalizedText
					.getLocalizedString("BTN_TEST_CONNECTION"));
			btnTestConnection.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					testConnection();
				}
			});
		}
		FormData data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 10);
		lblUserName.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
		txtUserName.setLayoutData(data);
		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(0, 8);
			data.left = new FormAttachment(txtUserName, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnUserName.setLayoutData(data);
		}
		data = new FormData();
		data.top = new FormAttachment(lblUserName, 8);
		data.left = new FormAttachment(0, 10);
		lblPassword.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblUserName, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
		txtPassword.setLayoutData(data);
		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblUserName, 8);
			data.left = new FormAttachment(txtPassword, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnPassword.setLayoutData(data);
		}
		if (isDataConnectionDialog) {
			data = new FormData();
			// Here the test button is placed 25 px below the password label rather than below the
			// password field.
			data.top = new FormAttachment(lblPassword, 25);
			data.left = new FormAttachment(0, 50);
			data.right = new FormAttachment(100, -50);
			btnTestConnection.setLayoutData(data);
		}
	}

	/**
	 * Creates a TestConnectionDialog with the SALESFORCE type and this adapter's attributeMap.
	 */
	private void testConnection() {
		new TestConnectionDialog("SALESFORCE", this.attributeMap);
	}
}
