/*
 * Builds the SWT form for editing the outbound AS2 connection settings and keeps the shared
 * attributeMap in step with it. init stores the maps and the mask bits, then calls
 * createOutboundAdapter. That method builds a row of label, field and optional "..." button for
 * each setting, attaches the rows with FormData, and finally loads lists and values from the map
 * through populateAS2CombosOut. Each field writes back to attributeMap on selection or focus loss,
 * removing the key when the field is blank or shows a placeholder, and marks the data connection
 * dialog dirty when one is present. Mask bit 0x8 selects the dialog mode without "..." buttons,
 * and bit 0x20 adds a file name row and swaps the two identifier labels relative to bit 0x10.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.data.Option;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Members used here but not declared, such as attributeMap, predefinedAttrMap, adapterComposite,
 * the compression widgets, getFontForControl, loadX509Aliases and enableDisableDecryption, are
 * inherited from AdapterBase or its supertypes.
 */
public class AS2Adapter extends AdapterBase {

	/**
	 * Read once, when the instance is constructed, from the session key SHELL; its only use here
	 * is as the first argument to loadX509Aliases in populateAS2CombosOut.
	 */
	Shell shell = (Shell) Session.getAttribute("SHELL");

	/**
	 * One label per row; several of these texts are also passed to the session variable wizard
	 * under the TYPE key, so changing a label text changes what the wizard receives.
	 */
	Label lblAS2Url;
	Label lblAS2Transport;
	Label lblAS2Security;
	Label lblAS2SigAlg;
	Label lblAS2EncAlg;
	Label lblAS2MdnTransport;
	Label lblAS2MdnSecurity;
	Label lblAS2Email;
	Label lblAS2X509AliasSigning;
	Label lblAS2X509AliasEncryption;
	Label lblAS2X509AliasHTTPS;
	Label lblAS2AsnIdentifier;
	Label lblAS2MdnUrl;
	Label lblAS2Filename;
	Label lblSenderAS2Identifier;

	/**
	 * Free-text fields are copied into attributeMap only on focus loss or after the wizard button,
	 * never on each keystroke.
	 */
	Text txtAS2Url;
	Text txtAS2Email;
	Text txtAS2AsnIdentifier;
	Text txtAS2MdnUrl;
	Text txtAS2Filename;

	/**
	 * The combos are created with SWT.BORDER but without SWT.READ_ONLY, so users can type text
	 * that is not in the list; that is why each combo handles focus loss as well as selection.
	 */
	Combo cmbAS2Transport;
	Combo cmbAS2Security;
	Combo cmbAS2SigAlg;
	Combo cmbAS2EncAlg;
	Combo cmbAS2MdnTransport;
	Combo cmbAS2MdnSecurity;
	Combo cmbAS2X509AliasSigning;
	Combo cmbAS2X509AliasEncryption;
	Combo cmbAS2X509AliasHTTPS;
	Combo cmbSenderAS2Identifier;

	/**
	 * The "..." buttons are created only outside data connection dialog mode and otherwise stay
	 * null, so every later use of them sits behind the same isDataConnectionDialog check.
	 */
	Button btnAS2Url, btnAS2Email, btnAS2AsnIdentifier, btnAS2MdnUrl, btnAS2X509AliasEncryption,
			btnAS2X509AliasHTTPS, btnAS2Transport, btnAS2Security, btnAS2SigAlg, btnAS2EncAlg,
			btnAS2MdnTransport, btnAS2MdnSecurity, btnAS2X509AlasSigning, btnAS2Filename, btnSenderAS2Identifier;

	/**
	 * Set from mask bit 0x8 in init; it decides whether the "..." buttons exist and whether fields
	 * end 40 or 10 pixels from the right edge.
	 */
	boolean isDataConnectionDialog = false;
	/**
	 * Non-null only when init saw bit 0x8; every listener checks it before setting its dirty flag.
	 */
	DataConnectionDialog dialog = null;

	/**
	 * Copy of the init argument, kept so createOutboundAdapter and populateAS2CombosOut can test
	 * bits 0x10 and 0x20 later.
	 */
	int mask = 0;

	@Override
	public void init(Composite adapterComposite, HashMap attrMap, HashMap predDefMap, int mask) {
		// The maps and the mask must be stored before any widget is built, because the listeners
		// and the final populate step read them.
		this.attributeMap = attrMap;
		this.predefinedAttrMap = predDefMap;
		this.mask = mask;

		// Bits are tested independently, so a mask of 0x28 means both dialog mode and the 0x20
		// outbound variant.
		if ((mask & 0x8) != 0) {
			isDataConnectionDialog = true;
			dialog = (DataConnectionDialog) Session.getAttribute("DATA_CONNECTION_DIALOG");
		}

		// Both bits build the same outbound form, and the differences between them are handled
		// inside createOutboundAdapter. With neither bit set, no widgets are created, yet
		// changeStyles still runs on the empty composite.
		if (((mask & 0x10) != 0)) {
			createOutboundAdapter(adapterComposite);
		} else if (((mask & 0x20) != 0)) {
			createOutboundAdapter(adapterComposite);
		}

		// Runs after the form is built, so whatever styling it applies reaches the newly created
		// children.
		Utils.changeStyles(adapterComposite);
	}

	@Override
	public void createInboundAdapter(Composite comp) {

	}

	@Override
	public void createOutboundAdapter(Composite comp) {
		// Every widget below uses the stored composite as its parent. Callers must call init
		// first, because the mask, the dialog flag and attributeMap are all read while building.
		adapterComposite = comp;

		lblSenderAS2Identifier = new Label(adapterComposite, SWT.LEFT);
		// The combo row shows LBL_AS2_IDENTIFIER under bit 0x10 and LBL_SENDER_AS2_IDENTIFIER
		// under bit 0x20, but in both cases the combo writes SENDER_AS2_ID.
		if ((mask & 0x10) != 0) {
			lblSenderAS2Identifier.setText(LocalizedText.getLocalizedString("LBL_AS2_IDENTIFIER"));
		} else if ((mask & 0x20) != 0) {
			lblSenderAS2Identifier.setText(LocalizedText.getLocalizedString("LBL_SENDER_AS2_IDENTIFIER"));
		}

		cmbSenderAS2Identifier = new Combo(adapterComposite, SWT.BORDER);
		// The two localized placeholders, EMPTY_COMBO and SELECT, mean "no value", so the key is
		// removed rather than storing the placeholder text; any other text is stored as shown.
		cmbSenderAS2Identifier.addListener(SWT.Selection, v -> {
			String str = cmbSenderAS2Identifier.getText();
			if (!str.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
					&& !str.equals(LocalizedText.getLocalizedString("SELECT")))
				attributeMap.put("SENDER_AS2_ID", str);
			else
				attributeMap.remove("SENDER_AS2_ID");
			// The dirty flag is set on every selection or focus loss, even when the value is
			// unchanged, and only when a data connection dialog is present.
			if (dialog != null)
				dialog.dirty = true;
		});

		// Repeats the selection logic so that text typed directly into the combo also reaches the
		// map when focus leaves it.
		cmbSenderAS2Identifier.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				String str = cmbSenderAS2Identifier.getText();
				if (!str.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
						&& !str.equals(LocalizedText.getLocalizedString("SELECT")))
					attributeMap.put("SENDER_AS2_ID", str);
				else
					attributeMap.remove("SENDER_AS2_ID");
				if (dialog != null)
					dialog.dirty = true;
			}
		});

		if (!isDataConnectionDialog) {
			btnSenderAS2Identifier = new Button(adapterComposite, SWT.PUSH);
			btnSenderAS2Identifier.setText("...");
			// Hands the wizard the combo itself under TXT_REMOTE and the label text under TYPE,
			// then reads the combo text back as soon as the constructor returns and stores it
			// without the placeholder check. The font is then chosen by getFontForControl for the
			// same key.
			btnSenderAS2Identifier.addListener(SWT.Selection, v -> {

				try {
					HashMap props = new HashMap();
					props.put("TXT_REMOTE", cmbSenderAS2Identifier);
					props.put("TYPE", lblSenderAS2Identifier.getText());
					new WFSessionVarWizard2(props, true);
					attributeMap.put("SENDER_AS2_ID", cmbSenderAS2Identifier.getText());
					cmbSenderAS2Identifier.setFont(getFontForControl("SENDER_AS2_ID"));
				} catch(Throwable t) {
					new ExceptionScreen(t);
				}

			});
		}

		lblAS2AsnIdentifier = new Label(adapterComposite, SWT.LEFT);
		// The label assignment is the reverse of the combo row above, while this text field always
		// writes AS2_ID and NAME.
		if ((mask & 0x10) != 0) {
			lblAS2AsnIdentifier.setText(LocalizedText.getLocalizedString("LBL_SENDER_AS2_IDENTIFIER"));
		} else if ((mask & 0x20) != 0) {
			lblAS2AsnIdentifier.setText(LocalizedText.getLocalizedString("LBL_AS2_IDENTIFIER"));
		}

		txtAS2AsnIdentifier = new Text(adapterComposite, SWT.BORDER);
		txtAS2AsnIdentifier.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				String str = txtAS2AsnIdentifier.getText();

				// AS2_ID and NAME always receive the same untrimmed text; input made only of
				// spaces removes both keys. For example, " X " is stored as " X ", while "   "
				// clears both.
				if (str != null && str.trim().length() != 0) {
					attributeMap.put("AS2_ID", str);
					attributeMap.put("NAME", str);
				} else {
					attributeMap.remove("AS2_ID");
					attributeMap.remove("NAME");
				}

				if (dialog != null)
					dialog.dirty = true;
			}
		});

		if (!isDataConnectionDialog) {
			btnAS2AsnIdentifier = new Button(adapterComposite, SWT.PUSH);
			btnAS2AsnIdentifier.setText("...");
			btnAS2AsnIdentifier.addListener(SWT.Selection, v -> {

				try {
					HashMap props = new HashMap();
					props.put("TXT_REMOTE", txtAS2AsnIdentifier);
					props.put("TYPE", lblAS2AsnIdentifier.getText());
					new WFSessionVarWizard2(props, true);
					// This path stores only AS2_ID, does not touch NAME, and stores the text even
					// when it is empty.
					attributeMap.put("AS2_ID", txtAS2AsnIdentifier.getText());
					txtAS2AsnIdentifier.setFont(getFontForControl("AS2_ID"));
				} catch(Throwable t) {
					new ExceptionScreen(t);
				}

			});
		}

		lblAS2X509AliasSigning = new Label(adapterComposite, SWT.LEFT);
		lblAS2X509AliasSigning.setText(LocalizedText.getLocalizedString("LBL_X509_ALIAS_SIGNING"));

		cmbAS2X509AliasSigning = new Combo(adapterComposite, SWT.BORDER);
		// The signing alias combo follows the same placeholder rule. Its list is filled by
		// loadX509Aliases in populateAS2CombosOut.
		cmbAS2X509AliasSigning.addListener(SWT.Selection, v -> {
			String str = cmbAS2X509AliasSigning.getText();

			if (!str.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
					&& !str.equals(LocalizedText.getLocalizedString("SELECT")))
				attributeMap.put("X509_ALIAS_SIGNING", str);
			else
				attributeMap.remove("X509_ALIAS_SIGNING");

			if (dialog != null)
				dialog.dirty = true;
		});

		cmbAS2X509AliasSigning.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				String str = cmbAS2X509AliasSigning.getText();

				if (!str.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
						&& !str.equals(LocalizedText.getLocalizedString("SELECT")))
					attributeMap.put("X509_ALIAS_SIGNING", str);
				else
					attributeMap.remove("X509_ALIAS_SIGNING");

				if (dialog != null)
					dialog.dirty = true;
			}
		});

		if (!isDataConnectionDialog) {
			btnAS2X509AlasSigning = new Button(adapterComposite, SWT.PUSH);
			btnAS2X509AlasSigning.setText("...");
			btnAS2X509AlasSigning.addListener(SWT.Selection, v -> {

				try {
					HashMap props = new HashMap();
					props.put("TXT_REMOTE", cmbAS2X509AliasSigning);
					props.put("TYPE", lblAS2X509AliasSigning.getText());
					new WFSessionVarWizard2(props, true);
					attributeMap.put("X509_ALIAS_SIGNING", cmbAS2X509AliasSigning.getText());
					cmbAS2X509AliasSigning.setFont(getFontForControl("X509_ALIAS_SIGNING"));
				} catch(Throwable t) {
					new ExceptionScreen(t);
				}

			});
		}

		lblAS2X509AliasEncryption = new Label(adapterComposite, SWT.LEFT);
		lblAS2X509AliasEncryption.setText(LocalizedText.getLocalizedString("LBL_X509_ALIAS_ENCRYPTION"));

		cmbAS2X509AliasEncryption = new Combo(adapterComposite, SWT.BORDER);
		// Same placeholder and dirty handling as the signing alias, under the
		// X509_ALIAS_ENCRYPTION key.
		cmbAS2X509AliasEncryption.addListener(SWT.Selection, v -> {

			String str = cmbAS2X509AliasEncryption.getText();
			if (!str.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
					&& !str.equals(LocalizedText.getLocalizedString("SELECT")))
				attributeMap.put("X509_ALIAS_ENCRYPTION", str);
			else
				attributeMap.remove("X509_ALIAS_ENCRYPTION");
			if (dialog != null)
				dialog.dirty = true;

		});

		cmbAS2X509AliasEncryption.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				String str = cmbAS2X509AliasEncryption.getText();
				if (!str.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
						&& !str.equals(LocalizedText.getLocalizedString("SELECT")))
					attributeMap.put("X509_ALIAS_ENCRYPTION", str);
				else
					attributeMap.remove("X509_ALIAS_ENCRYPTION");
				if (dialog != null)
					dialog.dirty = true;
			}
		});

		if (!isDataConnectionDialog) {
			btnAS2X509AliasEncryption = new Button(adapterComposite, SWT.PUSH);
			btnAS2X509AliasEncryption.setText("...");
			btnAS2X509AliasEncryption.addListener(SWT.Selection, v -> {

				try {
					HashMap props = new HashMap();
					props.put("TXT_REMOTE", cmbAS2X509AliasEncryption);
					props.put("TYPE", lblAS2X509AliasEncryption.getText());
					new WFSessionVarWizard2(props, true);
					attributeMap.put("X509_ALIAS_ENCRYPTION", cmbAS2X509AliasEncryption.getText());
					cmbAS2X509AliasEncryption.setFont(getFontForControl("X509_ALIAS_ENCRYPTION"));
				} catch(Throwable t) {
					new ExceptionScreen(t);
				}

			});
		}

		lblAS2X509AliasHTTPS = new Label(adapterComposite, SWT.LEFT);
		lblAS2X509AliasHTTPS.setText(LocalizedText.getLocalizedString("LBL_X509_ALIAS_HTTPS"));

		cmbAS2X509AliasHTTPS = new Combo(adapterComposite, SWT.BORDER);
		// Same handling under the X509_ALIAS_HTTPS key; this combo shares its alias list load with
		// the encryption combo.
		cmbAS2X509AliasHTTPS.addListener(SWT.Selection, v -> {
			String str = cmbAS2X509AliasHTTPS.getText();
			if (!str.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
					&& !str.equals(LocalizedText.getLocalizedString("SELECT")))
				attributeMap.put("X509_ALIAS_HTTPS", str);
			else
				attributeMap.remove("X509_ALIAS_HTTPS");
			if (dialog != null)
				dialog.dirty = true;
		});

		cmbAS2X509AliasHTTPS.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				String str = cmbAS2X509AliasHTTPS.getText();
				if (!str.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
						&& !str.equals(LocalizedText.getLocalizedString("SELECT")))
					attributeMap.put("X509_ALIAS_HTTPS", str);
				else
					attributeMap.remove("X509_ALIAS_HTTPS");
				if (dialog != null)
					dialog.dirty = true;
			}
		});

		if (!isDataConnectionDialog) {
			btnAS2X509AliasHTTPS = new Button(adapterComposite, SWT.PUSH);
			btnAS2X509AliasHTTPS.setText("...");
			btnAS2X509AliasHTTPS.addListener(SWT.Selection, v -> {

				try {
					HashMap props = new HashMap();
					props.put("TXT_REMOTE", cmbAS2X509AliasHTTPS);
					props.put("TYPE", lblAS2X509AliasHTTPS.getText());
					new WFSessionVarWizard2(props, true);
					attributeMap.put("X509_ALIAS_HTTPS", cmbAS2X509AliasHTTPS.getText());
					cmbAS2X509AliasHTTPS.setFont(getFontForControl("X509_ALIAS_HTTPS"));
				} catch(Throwable t) {
					new ExceptionScreen(t);
				}

			});
		}

		lblAS2Email = new Label(adapterComposite, SWT.LEFT);
		lblAS2Email.setText(LocalizedText.getLocalizedString("LBL_EMAIL_ADDR"));

		txtAS2Email = new Text(adapterComposite, SWT.BORDER);
		txtAS2Email.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				String str = txtAS2Email.getText();

				// A blank or whitespace-only address removes EMAIL; otherwise the text is stored
				// untrimmed.
				if (str != null && str.trim().length() != 0)
					attributeMap.put("EMAIL", str);
				else
					attributeMap.remove("EMAIL");

				if (dialog != null)
					dialog.dirty = true;
			}
		});

		if (!isDataConnectionDialog) {
			btnAS2Email = new Button(adapterComposite, SWT.PUSH);
			btnAS2Email.setText("...");
			btnAS2Email.addListener(SWT.Selection, v -> {

				try {
					HashMap props = new HashMap();
					props.put("TXT_REMOTE", txtAS2Email);
					props.put("TYPE", lblAS2Email.getText());
					new WFSessionVarWizard2(props, true);
					attributeMap.put("EMAIL", txtAS2Email.getText());
					txtAS2Email.setFont(getFontForControl("EMAIL"));
				} catch(Throwable t) {
					new ExceptionScreen(t);
				}

			});
		}

		lblAS2Url = new Label(adapterComposite, SWT.LEFT);
		lblAS2Url.setText(LocalizedText.getLocalizedString("LBL_AS2_URL"));

		txtAS2Url = new Text(adapterComposite, SWT.BORDER);
		txtAS2Url.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				String str = txtAS2Url.getText();
				// Same blank rule for the AS2 URL; the text is stored exactly as typed.
				if (str != null && str.trim().length() != 0)
					attributeMap.put("AS2_URL", str);
				else
					attributeMap.remove("AS2_URL");
				if (dialog != null)
					dialog.dirty = true;
			}
		});

		if (!isDataConnectionDialog) {
			btnAS2Url = new Button(adapterComposite, SWT.PUSH);
			btnAS2Url.setText("...");
			btnAS2Url.addListener(SWT.Selection, v -> {

				try {
					HashMap props = new HashMap();
					props.put("TXT_REMOTE", txtAS2Url);
					props.put("TYPE", lblAS2Url.getText());
					new WFSessionVarWizard2(props, true);
					attributeMap.put("AS2_URL", txtAS2Url.getText());
					txtAS2Url.setFont(getFontForControl("AS2_URL"));
				} catch(Throwable t) {
					new ExceptionScreen(t);
				}

			});
		}

		lblAS2Transport = new Label(adapterComposite, SWT.LEFT);
		lblAS2Transport.setText(LocalizedText.getLocalizedString("LBL_AS2_TRANSPORT"));

		cmbAS2Transport = new Combo(adapterComposite, SWT.BORDER);
		cmbAS2Transport.addListener(SWT.Selection, v -> {
			String str = cmbAS2Transport.getText();

			// The transport list has SELECT at index 0, so choosing it removes AS2_TRANSPORT from
			// the map.
			if (!str.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) &&
					!str.equals(LocalizedText.getLocalizedString("SELECT")))
				attributeMap.put("AS2_TRANSPORT", str);
			else
				attributeMap.remove("AS2_TRANSPORT");

			if (dialog != null)
				dialog.dirty = true;
		});

		cmbAS2Transport.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				String str = cmbAS2Transport.getText();

				if (!str.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
						&& !str.equals(LocalizedText.getLocalizedString("SELECT")))
					attributeMap.put("AS2_TRANSPORT", str);
				else
					attributeMap.remove("AS2_TRANSPORT");

				if (dialog != null)
					dialog.dirty = true;
			}
		});

		if (!isDataConnectionDialog) {
			btnAS2Transport = new Button(adapterComposite, SWT.PUSH);
			btnAS2Transport.setText("...");
			btnAS2Transport.addListener(SWT.Selection, v -> {

				try {
					HashMap props = new HashMap();
					props.put("TXT_REMOTE", cmbAS2Transport);
					props.put("TYPE", lblAS2Transport.getText());
					new WFSessionVarWizard2(props, true);
					attributeMap.put("AS2_TRANSPORT", cmbAS2Transport.getText());
					cmbAS2Transport.setFont(getFontForControl("AS2_TRANSPORT"));
				} catch(Throwable t) {
					new ExceptionScreen(t);
				}

			});
		}

		lblAS2Security = new Label(adapterComposite, SWT.LEFT);
		lblAS2Security.setText(LocalizedText.getLocalizedString("LBL_AS2_SECURITY"));

		cmbAS2Security = new Combo(adapterComposite, SWT.BORDER);
		cmbAS2Security.addListener(SWT.Selection, v -> {
			String str = cmbAS2Security.getText();

			// The security list also starts with SELECT, which removes AS2_SECURITY when chosen.
			if (!str.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) &&
					!str.equals(LocalizedText.getLocalizedString("SELECT")))
				attributeMap.put("AS2_SECURITY", str);
			else
				attributeMap.remove("AS2_SECURITY");

			if (dialog != null)
				dialog.dirty = true;
		});

		cmbAS2Security.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {

				String str = cmbAS2Security.getText();
				if (!str.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) &&
						!str.equals(LocalizedText.getLocalizedString("SELECT")))
					attributeMap.put("AS2_SECURITY", str);
				else
					attributeMap.remove("AS2_SECURITY");

				if (dialog != null)
					dialog.dirty = true;
			}
		});

		if (!isDataConnectionDialog) {
			btnAS2Security = new Button(adapterComposite, SWT.PUSH);
			btnAS2Security.setText("...");
			btnAS2Security.addListener(SWT.Selection, v -> {

				try {
					HashMap props = new HashMap();
					props.put("TXT_REMOTE", cmbAS2Security);
					props.put("TYPE", lblAS2Security.getText());
					new WFSessionVarWizard2(props, true);
					attributeMap.put("AS2_SECURITY", cmbAS2Security.getText());
					cmbAS2Security.setFont(getFontForControl("AS2_SECURITY"));
				} catch(Throwable t) {
					new ExceptionScreen(t);
				}

			});
		}

		lblAS2SigAlg = new Label(adapterComposite, SWT.LEFT);
		lblAS2SigAlg.setText(LocalizedText.getLocalizedString("LBL_AS2_SIGN_ALG"));

		cmbAS2SigAlg = new Combo(adapterComposite, SWT.BORDER);
		cmbAS2SigAlg.addListener(SWT.Selection, v -> {
			String str = cmbAS2SigAlg.getText();

			// The signature algorithm list has no SELECT entry, so this key is removed only when
			// EMPTY_COMBO or SELECT is typed, or when the combo is empty.
			if (!str.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) &&
					!str.equals(LocalizedText.getLocalizedString("SELECT")))
				attributeMap.put("AS2_SIG_ALG", str);
			else
				attributeMap.remove("AS2_SIG_ALG");

			if (dialog != null)
				dialog.dirty = true;
		});

		cmbAS2SigAlg.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				String str = cmbAS2SigAlg.getText();
				if (!str.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) &&
						!str.equals(LocalizedText.getLocalizedString("SELECT")))
					attributeMap.put("AS2_SIG_ALG", str);
				else
					attributeMap.remove("AS2_SIG_ALG");

				if (dialog != null)
					dialog.dirty = true;
			}
		});

		lblAS2EncAlg = new Label(adapterComposite, SWT.LEFT);
		lblAS2EncAlg.setText(LocalizedText.getLocalizedString("LBL_AS2_ENC_ALG"));

		cmbAS2EncAlg = new Combo(adapterComposite, SWT.BORDER);
		cmbAS2EncAlg.addListener(SWT.Selection, v -> {
			String str = cmbAS2EncAlg.getText();

			// The encryption algorithm list, like the signature one, has no placeholder entry, and
			// the same removal rule applies.
			if (!str.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) &&
					!str.equals(LocalizedText.getLocalizedString("SELECT")))
				attributeMap.put("AS2_ENC_ALG", str);
			else
				attributeMap.remove("AS2_ENC_ALG");

			if (dialog != null)
				dialog.dirty = true;
		});

		cmbAS2EncAlg.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				String str = cmbAS2EncAlg.getText();
				if (!str.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) &&
						!str.equals(LocalizedText.getLocalizedString("SELECT")))
					attributeMap.put("AS2_ENC_ALG", str);
				else
					attributeMap.remove("AS2_ENC_ALG");

				if (dialog != null)
					dialog.dirty = true;
			}
		});

		// The buttons for both algorithm rows are created together after both combos exist. Layout
		// still places each button on its own row.
		if (!isDataConnectionDialog) {
			btnAS2SigAlg = new Button(adapterComposite, SWT.PUSH);
			btnAS2SigAlg.setText("...");
			btnAS2SigAlg.addListener(SWT.Selection, v -> {

				try {
					HashMap props = new HashMap();
					props.put("TXT_REMOTE", cmbAS2SigAlg);
					props.put("TYPE", lblAS2SigAlg.getText());
					new WFSessionVarWizard2(props, true);
					attributeMap.put("AS2_SIG_ALG", cmbAS2SigAlg.getText());
					cmbAS2SigAlg.setFont(getFontForControl("AS2_SIG_ALG"));
				} catch(Throwable t) {
					new ExceptionScreen(t);
				}

			});

			btnAS2EncAlg = new Button(adapterComposite, SWT.PUSH);
			btnAS2EncAlg.setText("...");
			btnAS2EncAlg.addListener(SWT.Selection, v -> {

				try {
					HashMap props = new HashMap();
					props.put("TXT_REMOTE", cmbAS2EncAlg);
					props.put("TYPE", lblAS2EncAlg.getText());
					new WFSessionVarWizard2(props, true);
					attributeMap.put("AS2_ENC_ALG", cmbAS2EncAlg.getText());
					cmbAS2EncAlg.setFont(getFontForControl("AS2_ENC_ALG"));
				} catch(Throwable t) {
					new ExceptionScreen(t);
				}

			});
		}

		lblAS2Compression = new Label(adapterComposite, SWT.LEFT);
		lblAS2Compression.setText(LocalizedText.getLocalizedString("LBL_AS2_COMPRESSION"));

		// The compression combo has no focus listener, so typed text reaches the map only through
		// the wizard button or a selection event.
		cmbAS2Compression = new Combo(adapterComposite, SWT.BORDER);
		// The list holds only the localized FALSE and TRUE strings, in that order.
		cmbAS2Compression.setItems(new String[]{ LocalizedText.getLocalizedString("FALSE"), LocalizedText.getLocalizedString("TRUE") });
		cmbAS2Compression.addListener(SWT.Selection, v -> {

			// Localized choices are stored as the fixed strings "TRUE" or "FALSE", whatever the
			// display language; any other text, such as something the wizard placed there, is
			// stored raw. Unlike the other combos, this one never removes its key.
			String compressed = cmbAS2Compression.getText();
			if (LocalizedText.getLocalizedString("TRUE").equals(compressed)) {
				attributeMap.put("AS2_COMPRESSION", "TRUE");
			} else if (LocalizedText.getLocalizedString("FALSE").equals(compressed)) {
				attributeMap.put("AS2_COMPRESSION", "FALSE");
			} else {
				attributeMap.put("AS2_COMPRESSION", compressed);
			}
			// Called after the map has been updated, on every compression change.
			enableDisableDecryption();

			if (dialog != null)
				dialog.dirty = true;
		});

		if (!isDataConnectionDialog) {
			btnAS2Compression = new Button(adapterComposite, SWT.PUSH);
			btnAS2Compression.setText("...");
			btnAS2Compression.addListener(SWT.Selection, v -> {

				try {
					HashMap props = new HashMap();
					props.put("TXT_REMOTE", cmbAS2Compression);
					props.put("TYPE", lblAS2Compression.getText());
					new WFSessionVarWizard2(props, true);
					// Unlike the selection path, the wizard path stores the combo text as
					// displayed, without mapping localized TRUE or FALSE back to the fixed
					// strings.
					attributeMap.put("AS2_COMPRESSION", cmbAS2Compression.getText());
					cmbAS2Compression.setFont(getFontForControl("AS2_COMPRESSION"));
				} catch(Throwable t) {
					new ExceptionScreen(t);
				}
				// Sits outside the try block, so it still runs when the wizard throws.
				enableDisableDecryption();

			});
		}

		lblAS2MdnTransport = new Label(adapterComposite, SWT.LEFT);
		lblAS2MdnTransport.setText(LocalizedText.getLocalizedString("LBL_AS2_MDN_TRANSPORT"));

		cmbAS2MdnTransport = new Combo(adapterComposite, SWT.BORDER);
		cmbAS2MdnTransport.addListener(SWT.Selection, v -> {

			String str = cmbAS2MdnTransport.getText();

			// Any text other than the two placeholders is stored exactly as displayed, whether it
			// matches SYNCHRONOUS, ASYNCHRONOUS or something typed.
			if (!str.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) &&
					!str.equals(LocalizedText.getLocalizedString("SELECT"))) {
				if (str.equals(LocalizedText.getLocalizedString("SYNCHRONOUS")))
					attributeMap.put("AS2_MDN_TRANSPORT", str);
				else if (str.equals(LocalizedText.getLocalizedString("ASYNCHRONOUS")))
					attributeMap.put("AS2_MDN_TRANSPORT", str);
				else
					attributeMap.put("AS2_MDN_TRANSPORT", str);
			} else
				attributeMap.remove("AS2_MDN_TRANSPORT");

			if (dialog != null)
				dialog.dirty = true;
		});

		cmbAS2MdnTransport.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				String str = cmbAS2MdnTransport.getText();
				if (!str.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) &&
						!str.equals(LocalizedText.getLocalizedString("SELECT"))) {
					if (str.equals(LocalizedText.getLocalizedString("SYNCHRONOUS")))
						attributeMap.put("AS2_MDN_TRANSPORT", str);
					else if (str.equals(LocalizedText.getLocalizedString("ASYNCHRONOUS")))
						attributeMap.put("AS2_MDN_TRANSPORT", str);
					else
						attributeMap.put("AS2_MDN_TRANSPORT", str);
				} else
					attributeMap.remove("AS2_MDN_TRANSPORT");

				if (dialog != null)
					dialog.dirty = true;
			}
		});

		if (!isDataConnectionDialog) {
			btnAS2MdnTransport = new Button(adapterComposite, SWT.PUSH);
			btnAS2MdnTransport.setText("...");
			btnAS2MdnTransport.addListener(SWT.Selection, v -> {

				try {
					HashMap props = new HashMap();
					props.put("TXT_REMOTE", cmbAS2MdnTransport);
					props.put("TYPE", lblAS2MdnTransport.getText());
					new WFSessionVarWizard2(props, true);
					attributeMap.put("AS2_MDN_TRANSPORT", cmbAS2MdnTransport.getText());
					cmbAS2MdnTransport.setFont(getFontForControl("AS2_MDN_TRANSPORT"));
				} catch(Throwable t) {
					new ExceptionScreen(t);
				}

			});
		}

		lblAS2MdnUrl = new Label(adapterComposite, SWT.LEFT);
		lblAS2MdnUrl.setText(LocalizedText.getLocalizedString("LBL_AS2_MDN_URL"));

		txtAS2MdnUrl = new Text(adapterComposite, SWT.BORDER);
		txtAS2MdnUrl.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				String str = txtAS2MdnUrl.getText();
				// A blank MDN URL removes AS2_MDN_URL; any other text is stored untrimmed.
				if (str != null && str.trim().length() != 0)
					attributeMap.put("AS2_MDN_URL", str);
				else
					attributeMap.remove("AS2_MDN_URL");
				if (dialog != null)
					dialog.dirty = true;
			}
		});

		if (!isDataConnectionDialog) {
			btnAS2MdnUrl = new Button(adapterComposite, SWT.PUSH);
			btnAS2MdnUrl.setText("...");
			btnAS2MdnUrl.addListener(SWT.Selection, v -> {

				try {
					HashMap props = new HashMap();
					props.put("TXT_REMOTE", txtAS2MdnUrl);
					props.put("TYPE", lblAS2MdnUrl.getText());
					new WFSessionVarWizard2(props, true);
					attributeMap.put("AS2_MDN_URL", txtAS2MdnUrl.getText());
					txtAS2MdnUrl.setFont(getFontForControl("AS2_MDN_URL"));
				} catch(Throwable t) {
					new ExceptionScreen(t);
				}

			});
		}

		lblAS2MdnSecurity = new Label(adapterComposite, SWT.LEFT);
		lblAS2MdnSecurity.setText(LocalizedText.getLocalizedString("LBL_AS2_MDN_SECURITY"));

		cmbAS2MdnSecurity = new Combo(adapterComposite, SWT.BORDER);
		cmbAS2MdnSecurity.addListener(SWT.Selection, v -> {

			String str = cmbAS2MdnSecurity.getText();
			// On selection, the chosen MDN security text is stored as displayed.
			if (!str.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) &&
					!str.equals(LocalizedText.getLocalizedString("SELECT")))
				attributeMap.put("AS2_MDN_SECURITY", str);
			else
				attributeMap.remove("AS2_MDN_SECURITY");

			if (dialog != null)
				dialog.dirty = true;
		});

		cmbAS2MdnSecurity.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				String str = cmbAS2MdnSecurity.getText();
				if (!str.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) &&
						!str.equals(LocalizedText.getLocalizedString("SELECT"))) {
					// On focus loss, text equal to the localized SIGNEDSHA1 (ignoring case) is
					// stored as the localized SIGNED instead; populateAS2CombosOut maps a stored
					// "SIGNED" back to the SIGNEDSHA1 entry for display.
					if (LocalizedText.getLocalizedString("SIGNEDSHA1").equalsIgnoreCase(str))
						attributeMap.put("AS2_MDN_SECURITY", LocalizedText.getLocalizedString("SIGNED"));
					else
						attributeMap.put("AS2_MDN_SECURITY", str);
				} else
					attributeMap.remove("AS2_MDN_SECURITY");

				if (dialog != null)
					dialog.dirty = true;
			}
		});

		if (!isDataConnectionDialog) {
			btnAS2MdnSecurity = new Button(adapterComposite, SWT.PUSH);
			btnAS2MdnSecurity.setText("...");
			btnAS2MdnSecurity.addListener(SWT.Selection, v -> {

				try {
					HashMap props = new HashMap();
					props.put("TXT_REMOTE", cmbAS2MdnSecurity);
					props.put("TYPE", lblAS2MdnSecurity.getText());
					new WFSessionVarWizard2(props, true);
					attributeMap.put("AS2_MDN_SECURITY", cmbAS2MdnSecurity.getText());
					cmbAS2MdnSecurity.setFont(getFontForControl("AS2_MDN_SECURITY"));
				} catch(Throwable t) {
					new ExceptionScreen(t);
				}

			});
		}
		// The file name row exists only under bit 0x20. Under 0x10 both txtAS2Filename and
		// lblAS2Filename stay null, which the layout and populate steps check for.
		if ((mask & 0x20) != 0) {
			lblAS2Filename = new Label(adapterComposite, SWT.LEFT);
			lblAS2Filename.setText(LocalizedText.getLocalizedString("LBL_AS2_FILE_NAME"));

			txtAS2Filename = new Text(adapterComposite, SWT.BORDER);
			txtAS2Filename.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					String str = txtAS2Filename.getText();
					// A blank file name removes AS2_FILE_NAME; any other text is stored as typed.
					if (str != null && str.trim().length() != 0)
						attributeMap.put("AS2_FILE_NAME", str);
					else
						attributeMap.remove("AS2_FILE_NAME");
					if (dialog != null)
						dialog.dirty = true;
				}
			});

			if (!isDataConnectionDialog) {
				btnAS2Filename = new Button(adapterComposite, SWT.PUSH);
				btnAS2Filename.setText("...");
				btnAS2Filename.addListener(SWT.Selection, v -> {

					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtAS2Filename);
						props.put("TYPE", lblAS2Filename.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("AS2_FILE_NAME", txtAS2Filename.getText());
						txtAS2Filename.setFont(getFontForControl("AS2_FILE_NAME"));
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}

				});
			}
		}

		// Layout pass: each label sits at x=10 and each field spans from x=150 to the right edge.
		// The first row starts 8 pixels from the top.
		FormData data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 10);
		lblSenderAS2Identifier.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 150);
		// In normal mode, a field ends 40 pixels before the right edge to leave room for its
		// button; in dialog mode it ends at 10 pixels. For a 400-pixel-wide composite, the field
		// spans 150 to 360 in normal mode and 150 to 390 in dialog mode.
		data.right = new FormAttachment(100, (!isDataConnectionDialog ? -40 : -10));
		cmbSenderAS2Identifier.setLayoutData(data);

		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(0, 8);
			// The button starts 1 pixel after the field, ends 10 pixels from the right edge, and
			// is fixed at 20 pixels high. With the 400-pixel example, that is 361 to 390.
			data.left = new FormAttachment(cmbSenderAS2Identifier, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnSenderAS2Identifier.setLayoutData(data);
		}

		data = new FormData();
		// The second row hangs 10 pixels below the first label. Each later row hangs 8 pixels
		// below the previous row's label, so inserting a row means re-pointing the next row's top
		// attachment.
		data.top = new FormAttachment(lblSenderAS2Identifier, 10);
		data.left = new FormAttachment(0, 10);
		lblAS2AsnIdentifier.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSenderAS2Identifier, 10);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, (!isDataConnectionDialog ? -40 : -10));
		txtAS2AsnIdentifier.setLayoutData(data);

		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblSenderAS2Identifier, 10);
			data.left = new FormAttachment(txtAS2AsnIdentifier, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnAS2AsnIdentifier.setLayoutData(data);
		}

		data = new FormData();
		// Every widget in a row shares the same top attachment, so the label, field and button
		// stay aligned even though only the label is referenced by the next row.
		data.top = new FormAttachment(lblAS2AsnIdentifier, 8);
		data.left = new FormAttachment(0, 10);
		lblAS2X509AliasSigning.setLayoutData(data);

 		data = new FormData();
		data.top = new FormAttachment(lblAS2AsnIdentifier, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, (!isDataConnectionDialog ? -40 : -10));
		cmbAS2X509AliasSigning.setLayoutData(data);

		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblAS2AsnIdentifier, 8);
			data.left = new FormAttachment(cmbAS2X509AliasSigning, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnAS2X509AlasSigning.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblAS2X509AliasSigning, 8);
		data.left = new FormAttachment(0, 10);
		lblAS2X509AliasEncryption.setLayoutData(data);

 		data = new FormData();
		data.top = new FormAttachment(lblAS2X509AliasSigning, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, (!isDataConnectionDialog ? -40 : -10));
		cmbAS2X509AliasEncryption.setLayoutData(data);

		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblAS2X509AliasSigning, 8);
			data.left = new FormAttachment(cmbAS2X509AliasEncryption, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnAS2X509AliasEncryption.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblAS2X509AliasEncryption, 8);
		data.left = new FormAttachment(0, 10);
		lblAS2X509AliasHTTPS.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblAS2X509AliasEncryption, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, (!isDataConnectionDialog ? -40 : -10));
		cmbAS2X509AliasHTTPS.setLayoutData(data);

		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblAS2X509AliasEncryption, 8);
			data.left = new FormAttachment(cmbAS2X509AliasHTTPS, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnAS2X509AliasHTTPS.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblAS2X509AliasHTTPS, 8);
		data.left = new FormAttachment(0, 10);
		lblAS2Email.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblAS2X509AliasHTTPS, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, (!isDataConnectionDialog ? -40 : -10));
		txtAS2Email.setLayoutData(data);

		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblAS2X509AliasHTTPS, 8);
			data.left = new FormAttachment(txtAS2Email, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnAS2Email.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblAS2Email, 8);
		data.left = new FormAttachment(0, 10);
		lblAS2Url.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblAS2Email, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, (!isDataConnectionDialog ? -40 : -10));
		txtAS2Url.setLayoutData(data);

		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblAS2Email, 8);
			data.left = new FormAttachment(txtAS2Url, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnAS2Url.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblAS2Url, 8);
		data.left = new FormAttachment(0, 10);
		lblAS2Transport.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblAS2Url, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, (!isDataConnectionDialog ? -40 : -10));
		cmbAS2Transport.setLayoutData(data);

		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblAS2Url, 8);
			data.left = new FormAttachment(cmbAS2Transport, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnAS2Transport.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblAS2Transport, 8);
		data.left = new FormAttachment(0, 10);
		lblAS2Security.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblAS2Transport, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, (!isDataConnectionDialog ? -40 : -10));
		cmbAS2Security.setLayoutData(data);

		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblAS2Transport, 8);
			data.left = new FormAttachment(cmbAS2Security, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnAS2Security.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblAS2Security, 8);
		data.left = new FormAttachment(0, 10);
		lblAS2SigAlg.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblAS2Security, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, (!isDataConnectionDialog ? -40 : -10));
		cmbAS2SigAlg.setLayoutData(data);

		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblAS2Security, 8);
			data.left = new FormAttachment(cmbAS2SigAlg, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnAS2SigAlg.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblAS2SigAlg, 8);
		data.left = new FormAttachment(0, 10);
		lblAS2EncAlg.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblAS2SigAlg, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, (!isDataConnectionDialog ? -40 : -10));
		cmbAS2EncAlg.setLayoutData(data);

		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblAS2SigAlg, 8);
			data.left = new FormAttachment(cmbAS2EncAlg, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnAS2EncAlg.setLayoutData(data);
		}

		data = new FormData();
		// The compression row sits between the encryption algorithm and MDN transport rows; it is
		// the top anchor for the MDN transport row.
		data.top = new FormAttachment(lblAS2EncAlg, 8);
		data.left = new FormAttachment(0, 10);
		lblAS2Compression.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblAS2EncAlg, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, (!isDataConnectionDialog ? -40 : -10));
		cmbAS2Compression.setLayoutData(data);

		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblAS2EncAlg, 8);
			data.left = new FormAttachment(cmbAS2Compression, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnAS2Compression.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblAS2Compression, 8);
		data.left = new FormAttachment(0, 10);
		lblAS2MdnTransport.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblAS2Compression, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, (!isDataConnectionDialog ? -40 : -10));
		cmbAS2MdnTransport.setLayoutData(data);

		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblAS2Compression, 8);
			data.left = new FormAttachment(cmbAS2MdnTransport, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnAS2MdnTransport.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblAS2MdnTransport, 8);
		data.left = new FormAttachment(0, 10);
		lblAS2MdnUrl.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblAS2MdnTransport, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, (!isDataConnectionDialog ? -40 : -10));
		txtAS2MdnUrl.setLayoutData(data);

		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblAS2MdnTransport, 8);
			data.left = new FormAttachment(txtAS2MdnUrl, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnAS2MdnUrl.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblAS2MdnUrl, 8);
		data.left = new FormAttachment(0, 10);
		lblAS2MdnSecurity.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblAS2MdnUrl, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, (!isDataConnectionDialog ? -40 : -10));
		cmbAS2MdnSecurity.setLayoutData(data);

		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblAS2MdnUrl, 8);
			data.left = new FormAttachment(cmbAS2MdnSecurity, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnAS2MdnSecurity.setLayoutData(data);
		}

		if ((mask & 0x20) != 0) {
			// The file name row is laid out only when it was created, under the same bit test, and
			// hangs below the MDN security label.
			data = new FormData();
			data.top = new FormAttachment(lblAS2MdnSecurity, 8);
			data.left = new FormAttachment(0, 10);
			lblAS2Filename.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblAS2MdnSecurity, 8);
			data.left = new FormAttachment(0, 150);
			data.right = new FormAttachment(100, (!isDataConnectionDialog ? -40 : -10));
			txtAS2Filename.setLayoutData(data);

			if (!isDataConnectionDialog) {
				data = new FormData();
				data.top = new FormAttachment(lblAS2MdnSecurity, 8);
				data.left = new FormAttachment(cmbAS2MdnSecurity, 1);
				data.right = new FormAttachment(100, -10);
				data.height = 20;
				btnAS2Filename.setLayoutData(data);
			}
		}

		// Runs after every widget exists, because it fills lists and texts on all of them,
		// including the optional file name field.
		populateAS2CombosOut();
		// The text fields fall back to an empty string when their key is absent.
		txtAS2Url.setText(attributeMap.get("AS2_URL") != null ? (String) attributeMap.get("AS2_URL") : "");
		txtAS2Email.setText(attributeMap.get("EMAIL") != null ? (String) attributeMap.get("EMAIL") : "");
		// These re-apply, after the lists are filled, the stored identifier and alias values to
		// their combos.
		cmbSenderAS2Identifier.setText(Option.of((String)attributeMap.get("SENDER_AS2_ID")).getOrElse(""));
		cmbAS2X509AliasSigning.setText(Option.of((String)attributeMap.get("X509_ALIAS_SIGNING")).getOrElse(""));
		cmbAS2X509AliasEncryption.setText(Option.of((String)attributeMap.get("X509_ALIAS_ENCRYPTION")).getOrElse(""));
		cmbAS2X509AliasHTTPS.setText(Option.of((String)attributeMap.get("X509_ALIAS_HTTPS")).getOrElse(""));
		txtAS2AsnIdentifier.setText(attributeMap.get("AS2_ID") != null ? (String) attributeMap.get("AS2_ID") : "");

		// An absent AS2_COMPRESSION is treated as "FALSE". The fixed strings "TRUE" and "FALSE"
		// are shown as their localized forms, and any other stored value is shown raw.
		String isCompressed = attributeMap.get("AS2_COMPRESSION") != null ? (String) attributeMap.get("AS2_COMPRESSION") : "FALSE";
		if ("TRUE".equals(isCompressed))
			cmbAS2Compression.setText(LocalizedText.getLocalizedString("TRUE"));
		else if ("FALSE".equals(isCompressed))
			cmbAS2Compression.setText(LocalizedText.getLocalizedString("FALSE"));
		else
			cmbAS2Compression.setText((String) attributeMap.get("AS2_COMPRESSION"));

		// Called once at the end so that the initial compression value is taken into account, the
		// same way a later change would be.
		enableDisableDecryption();
	}

	/**
	 * Fills every fixed-choice combo from localized strings, loads the alias and sender lists, and
	 * sets the MDN URL and file name texts from attributeMap. For each combo it selects index 0
	 * when the key is absent; otherwise it sets the stored text.
	 */
	private void populateAS2CombosOut() {

		Combo[] aliasCombos = {cmbAS2X509AliasEncryption, cmbAS2X509AliasHTTPS};
		// The encryption and HTTPS alias combos are loaded with the last argument false, while the
		// signing combo gets true only under bit 0x20.
		loadX509Aliases(shell, aliasCombos, null, null, null, false);

		Combo[] aliasCombosPrivate = {cmbAS2X509AliasSigning};
		loadX509Aliases(shell, aliasCombosPrivate, null, null, null, (mask & 0x20) != 0);

		// removeAll comes first so that repeated calls do not duplicate entries. Calling select(0)
		// does not fire the Selection listener, so an absent key stays absent until the user acts.
		cmbAS2Transport.removeAll();
		cmbAS2Transport.add(LocalizedText.getLocalizedString("SELECT"));
		cmbAS2Transport.add(LocalizedText.getLocalizedString("HTTP"));
		cmbAS2Transport.add(LocalizedText.getLocalizedString("HTTPS"));
		String str = (String) attributeMap.get("AS2_TRANSPORT");
		if (str == null) {
			cmbAS2Transport.select(0); 
		} else {
			// On these editable combos, setText shows the stored value even when it matches no
			// list entry.
			cmbAS2Transport.setText(str);
		}

		cmbAS2Security.removeAll();
		cmbAS2Security.add(LocalizedText.getLocalizedString("SELECT"));
		cmbAS2Security.add(LocalizedText.getLocalizedString("SIGNED"));
		cmbAS2Security.add(LocalizedText.getLocalizedString("ENCRYPTED"));
		cmbAS2Security.add(LocalizedText.getLocalizedString("SIGNED_ENCRYPTED"));
		str = (String) attributeMap.get("AS2_SECURITY");
		if (str == null)
			cmbAS2Security.select(0);
		else
			cmbAS2Security.setText(str);

		// With no SELECT entry, the default selection here is the first algorithm, SHA1, shown on
		// screen while AS2_SIG_ALG remains unset.
		cmbAS2SigAlg.removeAll();
		cmbAS2SigAlg.add(LocalizedText.getLocalizedString("SHA1"));
		cmbAS2SigAlg.add(LocalizedText.getLocalizedString("SHA224"));
		cmbAS2SigAlg.add(LocalizedText.getLocalizedString("SHA256"));
		cmbAS2SigAlg.add(LocalizedText.getLocalizedString("SHA384"));
		cmbAS2SigAlg.add(LocalizedText.getLocalizedString("SHA512"));
		cmbAS2SigAlg.add(LocalizedText.getLocalizedString("MD5"));
		str = (String) attributeMap.get("AS2_SIG_ALG");
		if (str == null)
			cmbAS2SigAlg.select(0); 
		else
			cmbAS2SigAlg.setText(str);

		// Likewise, the first encryption entry, 3DES, is shown by default without writing
		// AS2_ENC_ALG.
		cmbAS2EncAlg.removeAll();
		cmbAS2EncAlg.add(LocalizedText.getLocalizedString("3DES"));
		cmbAS2EncAlg.add(LocalizedText.getLocalizedString("AES128-CBC"));
		cmbAS2EncAlg.add(LocalizedText.getLocalizedString("AES256-CBC"));
		cmbAS2EncAlg.add(LocalizedText.getLocalizedString("AES128-GCM"));
		cmbAS2EncAlg.add(LocalizedText.getLocalizedString("AES256-GCM"));
		str = (String) attributeMap.get("AS2_ENC_ALG");
		if (str == null)
			cmbAS2EncAlg.select(0);
		else
			cmbAS2EncAlg.setText(str);

		cmbAS2MdnTransport.removeAll();
		cmbAS2MdnTransport.add(LocalizedText.getLocalizedString("SELECT"));
		cmbAS2MdnTransport.add(LocalizedText.getLocalizedString("SYNCHRONOUS"));
		cmbAS2MdnTransport.add(LocalizedText.getLocalizedString("ASYNCHRONOUS"));
		str = (String) attributeMap.get("AS2_MDN_TRANSPORT");
		if (str == null)
			cmbAS2MdnTransport.select(0);
		else
			cmbAS2MdnTransport.setText(str);

		String mdnUrlTo = (String) attributeMap.get("AS2_MDN_URL");
		// The MDN URL text is set here as well as in createOutboundAdapter, so this method can
		// refresh it alone.
		txtAS2MdnUrl.setText(mdnUrlTo != null ? mdnUrlTo : "");

		cmbAS2MdnSecurity.removeAll();
		cmbAS2MdnSecurity.add(LocalizedText.getLocalizedString("SELECT"));
		cmbAS2MdnSecurity.add(LocalizedText.getLocalizedString("SIGNEDSHA1"));
		cmbAS2MdnSecurity.add(LocalizedText.getLocalizedString("SIGNEDSHA224"));
		cmbAS2MdnSecurity.add(LocalizedText.getLocalizedString("SIGNEDSHA256"));
		cmbAS2MdnSecurity.add(LocalizedText.getLocalizedString("SIGNEDSHA384"));
		cmbAS2MdnSecurity.add(LocalizedText.getLocalizedString("SIGNEDSHA512"));
		cmbAS2MdnSecurity.add(LocalizedText.getLocalizedString("SIGNEDMD5"));
		cmbAS2MdnSecurity.add(LocalizedText.getLocalizedString("UNSIGNED"));
		// A stored value equal to "SIGNED" (ignoring case) is displayed as the localized
		// SIGNEDSHA1 entry, matching the mapping made on focus loss.
		str = (String) attributeMap.get("AS2_MDN_SECURITY");
		if (str == null)
			cmbAS2MdnSecurity.select(0);
		else if ("SIGNED".equalsIgnoreCase(str))
			cmbAS2MdnSecurity.setText(LocalizedText.getLocalizedString("SIGNEDSHA1"));
		else
			cmbAS2MdnSecurity.setText(str);

		// The field is null under bit 0x10; the isDisposed check also skips a widget that has
		// already been destroyed.
		if (txtAS2Filename != null && !txtAS2Filename.isDisposed()) {
			String as2Filename = (String) attributeMap.get("AS2_FILE_NAME");
			txtAS2Filename.setText(as2Filename != null ? as2Filename : "");
		}

		cmbSenderAS2Identifier.removeAll();
		// Sender IDs come from BridgeGateController for the account named by the session key
		// ACCOUNT_NAME. If the list is empty, select(0) finds no item and the combo stays blank.
		BridgeGateController.getInstance().getAS2SenderIds((String) Session.getAttribute("ACCOUNT_NAME"))
			.forEach(id -> cmbSenderAS2Identifier.add(id));
		str = (String) attributeMap.get("SENDER_AS2_ID");
		if (str == null)
			cmbSenderAS2Identifier.select(0);
		else
			cmbSenderAS2Identifier.setText(str);

	}

}
