/*
 * Builds the SWT form of an e-mail adapter's settings and binds each control to a key of the
 * shared attribute map. init picks the reading or sending form from the mask. Each form calls
 * start, then adds rows top to bottom through text, choice, check and zip, which read values with
 * value and store edits with put. row chains each new row below the previous field. Inside a data
 * connection dialog every stored edit marks the dialog dirty, and the "..." buttons are left out.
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
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Settings of the e-mail adapter. Reading (mask 0x10): mail server, protocol, port, user, the
 * login (password, or Outlook OAuth2 tenant and client), SSL/TLS, which mail to get, what to do
 * after reading, what to read (body, first attachment, or save the attachments) and where to
 * decompress. Sending (mask
 * 0x20): SMTP server, sender, recipients, subject, body, the data inline or as a named
 * attachment, authentication, SSL/TLS and zip compression. Every edit is written into the
 * adapter attribute map at once; text fields take workflow session variables through "...".
 */
public class EmailAdapter extends AdapterBase {

	/**
	 * These arrays are parallel: index i of READ_TYPES is the value stored for the combo item
	 * labelled by index i of READ_TYPE_LABELS, so both need the same order.
	 */
	private static final String[] READ_TYPES = { "FROM_EMAIL", "FROM_FIRST_ATTACHMENT", "SAVE_ATTACHMENTS" };
	private static final String[] READ_TYPE_LABELS = { "LBL_FROM_BODY", "LBL_FROM_ATTACHMENT", "LBL_WRITE_ATTACHMENTS" };

	private DataConnectionDialog dialog = null;
	private boolean isDataConnectionDialog = false;
	/**
	 * The field of the latest row, which the next row attaches below. lastLabel and lastButton
	 * keep the label and optional button of the latest text row, so zip can reach them.
	 */
	private Control last = null;
	private Label lastLabel = null;
	private Button lastButton = null;

	/**
	 * Bit 8 turns on data connection dialog mode. Bit 0x10 builds the reading form and 0x20 the
	 * sending form; reading wins when both are set, and nothing is built when neither is. For
	 * example, 0x18 gives the reading form in dialog mode.
	 */
	@Override
	public void init(Composite adapterComposite, HashMap attributes, HashMap predDefMap, int mask) {
		this.attributeMap = attributes;
		this.predefinedAttrMap = predDefMap;
		if ((mask & 8) != 0) {
			isDataConnectionDialog = true;
			dialog = (DataConnectionDialog) Session.getAttribute("DATA_CONNECTION_DIALOG");
		}
		if ((mask & 0x10) != 0) {
			createInboundAdapter(adapterComposite);
		} else if ((mask & 0x20) != 0) {
			createOutboundAdapter(adapterComposite);
		}
		Utils.changeStyles(adapterComposite);
	}

	@Override
	public void createInboundAdapter(Composite comp) {
		start(comp);
		text("LBL_MAIL_SERV", "CONNECTIONSTRING", false);
		Label lblProtocol = label("LBL_PROTOCOL");
		final Combo cmbProtocol = new Combo(adapterComposite, SWT.READ_ONLY);
		cmbProtocol.setItems(new String[] { "POP3", "IMAP" });
		cmbProtocol.setText(value("MAIL_TYPE", "POP3"));
		cmbProtocol.addListener(SWT.Selection, e -> put("MAIL_TYPE", cmbProtocol.getText()));
		row(lblProtocol, cmbProtocol, null);
		text("LBL_PORT", "PORT", false);
		text("LBL_USERNAME", "USERNAME", false);
		choice("LBL_AUTH_TYPE", "AUTH_TYPE", new String[] { "BASIC_AUTH", "OUTLOOK_OAUTH2" });
		text("LBL_PASSWORD", "PASSWORD", true);
		text("LBL_TENANT_ID", "TENANT_ID", false);
		text("LBL_CLIENT_ID", "CLIENT_ID", false);
		text("LBL_CLIENT_SECRET", "CLIENT_SECRET", true);
		check("BTN_SSL", "SSL");
		check("BTN_TLS", "TLS");
		choice("LBL_EMAIL_FOLDER", "GET_EMAIL_TYPE", new String[] { "ALL", "SEEN", "RECENT" });
		choice("LBL_AFTER_READING", "AFTER_READ_ACTION", new String[] { "DELETED", "SEEN" });
		Label lblRead = label("LBL_SPECIFY_PORTION_TO_USE");
		final Combo cmbRead = new Combo(adapterComposite, SWT.READ_ONLY);
		for (String key : READ_TYPE_LABELS) {
			cmbRead.add(LocalizedText.getLocalizedString(key));
		}
		// A stored "TRUE" selects the first-attachment entry, and an unknown value gives -1, which
		// Math.max turns into the body entry. For example, "true" is upper-cased to "TRUE" and
		// selects 1, while "xyz" gives -1 and selects 0.
		String readType = value("READ_FROM_ATTACHMENT", "FROM_EMAIL").toUpperCase();
		int index = "TRUE".equals(readType) ? 1 : java.util.Arrays.asList(READ_TYPES).indexOf(readType);
		cmbRead.select(Math.max(0, index));
		// The index is mapped back through READ_TYPES, so a constant is stored, never the
		// localized label.
		cmbRead.addListener(SWT.Selection, e -> put("READ_FROM_ATTACHMENT", READ_TYPES[cmbRead.getSelectionIndex()]));
		row(lblRead, cmbRead, null);
		zip("BTN_USE_ZIP_DECOMPRESS");
		text("LBL_DECOMPRESS_DIRECTORY", "DECOMPRESSION_DIRECTORY", false);
	}

	@Override
	public void createOutboundAdapter(Composite comp) {
		start(comp);
		text("LBL_SMTP_MAIL_SERV", "CONNECTIONSTRING", false);
		text("LBL_FROM_MAIL", "FROM_EMAIL", false);
		text("LBL_EMAIL_ADDR", "TO_EMAIL", false);
		text("LBL_CC", "CC_EMAIL", false);
		text("LBL_BCC", "BCC_EMAIL", false);
		text("LBL_SUBJECT", "SUBJECT", false);
		Button btnBody = new Button(adapterComposite, SWT.PUSH);
		btnBody.setText(LocalizedText.getLocalizedString("LBL_BODY"));
		// The body dialog edits the attribute map itself; afterwards the adapter is marked changed
		// whether or not anything was edited.
		btnBody.addListener(SWT.Selection, e -> {
			try {
				new EmailBodyDialog(attributeMap);
				changed();
			} catch (Throwable t) {
				new ExceptionScreen(t);
			}
		});
		row(null, btnBody, null);
		check("LBL_AS_ATTACHMENT", "OUTPUT_AS_ATTACHMENT");
		text("LBL_ATTACHMENT_NAME", "FILENAME", false);
		check("BTN_USE_AUTHENTICATION", "REQUIRES_AUTHENTICATION");
		text("LBL_USERNAME", "USERNAME", false);
		text("LBL_PASSWORD", "PASSWORD", true);
		check("BTN_SSL", "SSL");
		check("BTN_TLS", "TLS");
		zip("BTN_USE_ZIP_COMPRESS");
	}

	/**
	 * Resets last so the first row of the new form attaches to the top of the composite.
	 */
	private void start(Composite comp) {
		adapterComposite = comp;
		adapterComposite.setLayout(new FormLayout());
		last = null;
	}

	private String value(String key, String def) {
		Object value = attributeMap.get(key);
		return value == null ? def : String.valueOf(value);
	}

	/**
	 * Every write through here marks the dialog dirty. choice writes its initial value straight to
	 * the map, so merely opening the form does not.
	 */
	private void put(String key, String value) {
		attributeMap.put(key, value);
		changed();
	}

	private void changed() {
		if (dialog != null) {
			dialog.dirty = true;
		}
	}

	private Label label(String key) {
		Label lbl = new Label(adapterComposite, SWT.NONE);
		lbl.setText(LocalizedText.getLocalizedString(key));
		return lbl;
	}

	/** A labelled text for the attribute, with "..." for session variables outside the connection dialog. */
	private Text text(String labelKey, final String key, boolean password) {
		final Label lbl = label(labelKey);
		final Text txt = new Text(adapterComposite, SWT.BORDER);
		if (password) {
			txt.setEchoChar('*');
		}
		// The value is stored only when the field loses focus, not on each keystroke.
		txt.setText(value(key, ""));
		txt.setFont(getFontForControl(key));
		txt.addListener(SWT.FocusOut, e -> {
			put(key, txt.getText());
			txt.setFont(getFontForControl(key));
		});
		Button btn = null;
		if (!isDataConnectionDialog) {
			btn = new Button(adapterComposite, SWT.PUSH);
			btn.setText("...");
			btn.addListener(SWT.Selection, e -> {
				try {
					// The wizard receives the text widget itself; whatever the field holds when
					// the wizard returns is stored and marked changed.
					HashMap<String, Object> props = new HashMap<String, Object>();
					props.put("TXT_REMOTE", txt);
					props.put("TYPE", lbl.getText());
					new WFSessionVarWizard2(props, true);
					put(key, txt.getText());
					txt.setFont(getFontForControl(key));
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			});
		}
		row(lbl, txt, btn);
		lastLabel = lbl;
		lastButton = btn;
		return txt;
	}

	/** A combo of the values (shown localized) whose choice is stored at once, the first value when none is set. */
	private void choice(String labelKey, final String key, final String[] values) {
		Label lbl = label(labelKey);
		final Combo cmb = new Combo(adapterComposite, SWT.READ_ONLY);
		for (String v : values) {
			cmb.add(LocalizedText.getLocalizedString(v));
		}
		// The stored value, or values[0] when unset, is looked up among the raw values, and an
		// unknown one selects index 0. The choice is written back, so an unset key gets values[0]
		// in the map.
		cmb.select(Math.max(0, java.util.Arrays.asList(values).indexOf(value(key, values[0]))));
		attributeMap.put(key, values[cmb.getSelectionIndex()]);
		cmb.addListener(SWT.Selection, e -> put(key, values[cmb.getSelectionIndex()]));
		row(lbl, cmb, null);
	}

	private Button check(String labelKey, final String key) {
		final Button btn = new Button(adapterComposite, SWT.CHECK);
		btn.setText(LocalizedText.getLocalizedString(labelKey));
		// Only "TRUE", in any case, checks the box; toggling stores "TRUE" or "FALSE".
		btn.setSelection("TRUE".equalsIgnoreCase(value(key, "FALSE")));
		btn.addListener(SWT.Selection, e -> put(key, btn.getSelection() ? "TRUE" : "FALSE"));
		row(null, btn, null);
		return btn;
	}

	/** The zip check box and, while it is on, the name of the file within the zip. */
	private void zip(String labelKey) {
		// The file name row comes right after the ZIP box. Its label and button are taken from
		// lastLabel and lastButton, and the button is null in dialog mode. The enable state is set
		// once now and again on each toggle.
		btnZip = check(labelKey, "ZIP");
		txtZipFileName = text("LBL_ZIP_FILE_NAME", "FILE_NAME_WITHIN_ZIP", false);
		lblZipFileName = lastLabel;
		btnZipFileName = lastButton;
		enableZipFileName();
		btnZip.addListener(SWT.Selection, e -> {
			enableZipFileName();
			enableDisableDecryption();
		});
	}

	private void enableZipFileName() {
		boolean zip = btnZip.getSelection();
		lblZipFileName.setEnabled(zip);
		txtZipFileName.setEnabled(zip);
		if (btnZipFileName != null) {
			btnZipFileName.setEnabled(zip);
		}
	}

	/** Places a label, a field and an optional "..." button as the next row. */
	private void row(Label lbl, Control field, Button btn) {
		// Label and field attach 8 pixels below the last field; a labelled field starts at 150 and
		// an unlabelled one at 10. Buttons such as check boxes keep their natural width. Other
		// fields stretch to 10 pixels from the right, or to 40 when a "..." button fills the gap.
		FormData data;
		if (lbl != null) {
			data = new FormData();
			data.top = last == null ? new FormAttachment(0, 8) : new FormAttachment(last, 8);
			data.left = new FormAttachment(0, 10);
			lbl.setLayoutData(data);
		}
		data = new FormData();
		data.top = last == null ? new FormAttachment(0, 8) : new FormAttachment(last, 8);
		data.left = new FormAttachment(0, lbl == null ? 10 : 150);
		if (!(field instanceof Button)) {
			data.right = new FormAttachment(100, btn == null ? -10 : -40);
		}
		field.setLayoutData(data);
		if (btn != null) {
			data = new FormData();
			data.top = last == null ? new FormAttachment(0, 8) : new FormAttachment(last, 8);
			data.left = new FormAttachment(field, 1);
			data.right = new FormAttachment(100, -10);
			btn.setLayoutData(data);
		}
		last = field;
	}
}
