/*
 * Builds the SWT form where a Kafka adapter's settings are edited, and keeps every edit in the
 * attribute map inherited from AdapterBase. init stores the map, the predefined attributes and the
 * mask, takes the shell and, when the mask marks a data connection dialog, that dialog from
 * Session, then builds either the inbound (consumer) or the outbound (producer) form. Each builder
 * creates label/input/button rows, seeds each input from the map or from a default, and adds
 * listeners that write values back into the map on focus loss or selection and mark the dialog
 * dirty. setAuthType and setSSLType then enable, disable and clear the credential and certificate
 * rows, and FormData attachments stack the rows top to bottom.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.Constants;
import com.norsalor.bridgegate.adapter.kafka.KafkaConstants;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.FileUtil;

import java.io.File;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Every widget is a field so that listeners, setAuthType and setSSLType can reach controls created
 * anywhere in the form. The inbound and outbound builders assign the same fields, and init calls
 * only one of them for a given mask.
 */
public class KafkaAdapter extends AdapterBase {
	/**
	 * Parent shell for the lazily created FileDialog. It is read from Session under SHELL in init,
	 * so it is null until init has run.
	 */
	Shell shell;
	/**
	 * Composite that both builders create their controls on. Each builder gives every control
	 * FormData, which takes effect only under a FormLayout, so the composite passed in needs that
	 * layout.
	 */
	Composite adapterComposite;
	
	/**
	 * Push buttons labelled "..." open WFSessionVarWizard2 for the Text in the same row; the two
	 * FileBrowser buttons show a folder image and open a FileDialog. None are created in the data
	 * connection dialog, so they stay null there, and every use is guarded by
	 * isDataConnectionDialog.
	 */
	Button btnTimeout;
	Button btnCLIENT_ID_CONFIG;
	Button btnGROUP_ID_CONFIG;
	Button btnBOOTSTRAP_SERVERS_CONFIG;
	Button btnKEY_DESERIALIZER_CLASS_CONFIG;
	Button btnVALUE_DESERIALIZER_CLASS_CONFIG;
	Button btnKEY_SERIALIZER_CLASS_CONFIG;
	Button btnVALUE_SERIALIZER_CLASS_CONFIG;
	Button btnMAX_POLL_RECORDS_CONFIG;
	Button btnENABLE_AUTO_COMMIT_CONFIG;
	Button btnAUTO_OFFSET_RESET_CONFIG;
	Button btnTopicName;	
	Button btnUserName;
	Button btnPassword;
	Button btnPathToKeystore;
	Button btnPathToKeystoreFileBrowser;
	Button btnPathToTruststore;
	Button btnPathToTruststoreFileBrowser;
	Button btnKeystorePassword;
	Button btnTruststorePassword;
	Button btnKeyPassword;

	/**
	 * Row labels. Besides showing localized text they are the vertical anchors of the layout,
	 * because each next row attaches its top to the previous row's label. Their text is also
	 * passed to the wizard under TYPE.
	 */
	Label lblTimeout;
	Label lblCLIENT_ID_CONFIG;
	Label lblGROUP_ID_CONFIG;
	Label lblBOOTSTRAP_SERVERS_CONFIG;
	Label lblKEY_DESERIALIZER_CLASS_CONFIG;
	Label lblVALUE_DESERIALIZER_CLASS_CONFIG;
	Label lblKEY_SERIALIZER_CLASS_CONFIG;
	Label lblVALUE_SERIALIZER_CLASS_CONFIG;
	Label lblMAX_POLL_RECORDS_CONFIG;
	Label lblENABLE_AUTO_COMMIT_CONFIG;
	Label lblAUTO_OFFSET_RESET_CONFIG;
	Label lblTopicName;
	Label lblUserName;
	Label lblPassword;
	Label lblAuthType;
	Label lblSSLType;
	Label lblKeystorePassword;
	Label lblPathToKeystore;
	Label lblTruststorePassword;
	Label lblPathToTruststore;
	Label lblKeyPassword;
	
	/**
	 * Free-text inputs. Their text is written into attributeMap when the control loses focus or
	 * when the wizard returns, never on each keystroke.
	 */
	Text txtTimeout;
	Text txtCLIENT_ID_CONFIG;
	Text txtGROUP_ID_CONFIG;
	Text txtBOOTSTRAP_SERVERS_CONFIG;
	Text txtMAX_POLL_RECORDS_CONFIG;
	Text txtTopicName;
	Text txtUserName;
	Text txtPassword;
	Text txtKeystorePassword;
	Text txtPathToKeystore;
	Text txtTruststorePassword;
	Text txtPathToTruststore;
	Text txtKeyPassword;
	
	/**
	 * Read-only combos that commit on selection. cmbAuthType and cmbSSLType also decide, through
	 * setAuthType and setSSLType, which credential and certificate rows are enabled.
	 */
	Combo cmbKEY_DESERIALIZER_CLASS_CONFIG;
	Combo cmbVALUE_DESERIALIZER_CLASS_CONFIG;
	Combo cmbKEY_SERIALIZER_CLASS_CONFIG;
	Combo cmbVALUE_SERIALIZER_CLASS_CONFIG;
	Combo cmbENABLE_AUTO_COMMIT_CONFIG;
	Combo cmbAUTO_OFFSET_RESET_CONFIG;
	Combo cmbAuthType;
	Combo cmbSSLType;

	/** flag that is set true if the dialog is DataConnectionDialog */
	boolean isDataConnectionDialog = false;
	/**
	 * Set only when the mask has the 0x08 bit. It is the only object the listeners mark dirty, so
	 * in other modes edits change attributeMap without setting any dirty flag.
	 */
	DataConnectionDialog dialog;
	/**
	 * One FileDialog shared by the keystore and truststore browse buttons. It is created on the
	 * first click and reused, with its filter path set again before each open.
	 */
	FileDialog fileDialog;

	/**
	 * Raw mask kept from init after its bits have been read there.
	 */
	int mask;

	/** Initializes the adapter.
	 * @param adapterComposite the Composite onto which the Adapter must be rendered.
	 *@param hm the HashMap containing the configuration data.
	 *@param predDefMap the List of PredefinedAttribute values.
	 *@param mask the value denoting if the Adapter is inbound or outbound.
	 */
	@Override
	public void init(Composite adapterComposite, HashMap hm, HashMap predDefMap, int mask) {
		// A reference assignment, so each put below writes straight into the caller's map and no
		// copy-back step is needed.
		this.attributeMap = hm;
		this.predefinedAttrMap = predDefMap;
		this.mask = mask;

		// mask bits: 0x08 = data connection dialog, 0x10 = inbound, 0x20 = outbound
		if((mask & 0x08) != 0) {
			// Set before either builder runs, because the builders read this flag to decide
			// whether to create the "..." and browse buttons and how far each Text stretches.
			isDataConnectionDialog = true;
			// The cast expects a DataConnectionDialog under this Session key. A null result leaves
			// dialog null, and dirty marking is then skipped everywhere.
			dialog = (DataConnectionDialog)Session.getAttribute("DATA_CONNECTION_DIALOG");
		}

		// Fetched before building because the browse-button handlers open their FileDialog on this
		// shell.
		shell = (Shell)Session.getAttribute("SHELL");

		// The inbound bit is tested first. For mask 0x38 (0x08|0x10|0x20) only the inbound form is
		// built, in data-connection mode. With neither 0x10 nor 0x20 set, no controls are created
		// and only the style call below runs.
		if((mask & 0x10) != 0) {
			createInboundAdapter(adapterComposite);
		} else if((mask & 0x20) != 0) {
			createOutboundAdapter(adapterComposite);
		}

		// Runs after the builder, so the composite it receives already holds every control that
		// was just created.
		Utils.changeStyles(adapterComposite);
	}

	/**
	 * Builds the consumer form: topic, bootstrap servers, group id, key and value deserializers,
	 * auto-commit, offset reset, max poll records and timeout, then the authentication and SSL
	 * rows it shares with the outbound form. It first creates all controls, then calls setAuthType
	 * and setSSLType, then assigns layout data row by row. That order matters, because both
	 * methods and the FormAttachments refer to fields that must already hold controls.
	 */
	@Override
	public void createInboundAdapter(Composite comp) {
		// Stored in the field because the listeners and the layout code refer to adapterComposite,
		// not to the parameter.
		adapterComposite = comp;

		lblTopicName = new Label(adapterComposite, SWT.NULL);
		lblTopicName.setText(LocalizedText.getLocalizedString("LBL_TOPIC_NAME"));

		txtTopicName = new Text(adapterComposite, SWT.BORDER);
		// With no TOPIC_NAME the field starts empty and, unlike the broker and group id rows, no
		// default is put into the map. The key therefore appears only after the first focus loss
		// or wizard return. The String cast fails with ClassCastException if the map holds another
		// type.
		txtTopicName.setText(attributeMap.get("TOPIC_NAME") != null ? (String)attributeMap.get("TOPIC_NAME") : "");
		txtTopicName.setFont(getFontForControl("TOPIC_NAME"));
		// The map is updated before the font is set, so getFontForControl sees the value just
		// stored.
		txtTopicName.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("TOPIC_NAME", txtTopicName.getText());
				txtTopicName.setFont(getFontForControl("TOPIC_NAME"));

				// dialog is non-null only in the data connection dialog, so the dirty flag is
				// raised only there.
				if(dialog != null)
					dialog.dirty = true;
			}
		});
		
		// In the data connection dialog there is no wizard button, and the Text stretches to 10 px
		// from the right edge instead of 40, as the layout section below sets.
		if(!isDataConnectionDialog) {
			btnTopicName = new Button(adapterComposite, SWT.PUSH);
			btnTopicName.setText("...");
			btnTopicName.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						// The wizard receives the Text control itself under TXT_REMOTE, not its
						// current string, and the label text under TYPE.
						props.put("TXT_REMOTE", txtTopicName);
						props.put("TYPE", lblTopicName.getText());
						// The wizard object is not kept. The next line reads the Text as soon as
						// the constructor returns and stores whatever it then holds, so a value
						// the wizard writes into the Text is saved the same way as a typed one.
						new WFSessionVarWizard2(props, true);
						attributeMap.put("TOPIC_NAME", txtTopicName.getText());
						txtTopicName.setFont(getFontForControl("TOPIC_NAME"));
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}
		
        lblBOOTSTRAP_SERVERS_CONFIG = new Label(adapterComposite, SWT.NULL);
        lblBOOTSTRAP_SERVERS_CONFIG.setText(LocalizedText.getLocalizedString("LBL_BOOTSTRAP_SERVERS_CONFIG"));

		txtBOOTSTRAP_SERVERS_CONFIG = new Text(adapterComposite, SWT.BORDER);
		// Falls back to KafkaConstants.KAFKA_BROKERS when the map has no entry. For a Text the
		// check below then always matches, so a new configuration already carries the broker
		// default in the map without any edit. A stored value is never replaced at build time.
		txtBOOTSTRAP_SERVERS_CONFIG.setText(attributeMap.get("BOOTSTRAP_SERVERS_CONFIG") != null ? (String)attributeMap.get("BOOTSTRAP_SERVERS_CONFIG") : KafkaConstants.KAFKA_BROKERS);
		
		// add the attribute to the list if the default value is present
		if(attributeMap.get("BOOTSTRAP_SERVERS_CONFIG") == null && KafkaConstants.KAFKA_BROKERS.equals(txtBOOTSTRAP_SERVERS_CONFIG.getText()))
			attributeMap.put("BOOTSTRAP_SERVERS_CONFIG", txtBOOTSTRAP_SERVERS_CONFIG.getText());
		
		txtBOOTSTRAP_SERVERS_CONFIG.setFont(getFontForControl("BOOTSTRAP_SERVERS_CONFIG"));		
		// Same commit rule as the topic row: the map changes only when focus leaves the field.
		txtBOOTSTRAP_SERVERS_CONFIG.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("BOOTSTRAP_SERVERS_CONFIG", txtBOOTSTRAP_SERVERS_CONFIG.getText());
				txtBOOTSTRAP_SERVERS_CONFIG.setFont(getFontForControl("BOOTSTRAP_SERVERS_CONFIG"));

				if(dialog != null)
					dialog.dirty = true;				
			}
		});

		if(!isDataConnectionDialog) {
			btnBOOTSTRAP_SERVERS_CONFIG = new Button(adapterComposite, SWT.PUSH);
			btnBOOTSTRAP_SERVERS_CONFIG.setText("...");
			btnBOOTSTRAP_SERVERS_CONFIG.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						// Same wizard round trip as the topic row, applied to the bootstrap
						// servers Text.
						props.put("TXT_REMOTE", txtBOOTSTRAP_SERVERS_CONFIG);
						props.put("TYPE", lblBOOTSTRAP_SERVERS_CONFIG.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("BOOTSTRAP_SERVERS_CONFIG", txtBOOTSTRAP_SERVERS_CONFIG.getText());
						txtBOOTSTRAP_SERVERS_CONFIG.setFont(getFontForControl("BOOTSTRAP_SERVERS_CONFIG"));
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

        lblGROUP_ID_CONFIG = new Label(adapterComposite, SWT.NULL);
        lblGROUP_ID_CONFIG.setText(LocalizedText.getLocalizedString("LBL_GROUP_ID_CONFIG"));

		txtGROUP_ID_CONFIG = new Text(adapterComposite, SWT.BORDER);
		// Same seeding rule as the broker row, with KafkaConstants.GROUP_ID_CONFIG as the
		// fallback. An empty stored string counts as a value and is kept, because only null
		// triggers the fallback.
		txtGROUP_ID_CONFIG.setText(attributeMap.get("GROUP_ID_CONFIG") != null ? (String)attributeMap.get("GROUP_ID_CONFIG") : KafkaConstants.GROUP_ID_CONFIG);

		// add the attribute to the list if the default value is present
		if(attributeMap.get("GROUP_ID_CONFIG") == null && KafkaConstants.GROUP_ID_CONFIG.equals(txtGROUP_ID_CONFIG.getText()))
			attributeMap.put("GROUP_ID_CONFIG", txtGROUP_ID_CONFIG.getText());

		txtGROUP_ID_CONFIG.setFont(getFontForControl("GROUP_ID_CONFIG"));
		// Committed on focus loss like the other Text rows. An empty group id is stored as an
		// empty string, not removed.
		txtGROUP_ID_CONFIG.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("GROUP_ID_CONFIG", txtGROUP_ID_CONFIG.getText());
				txtGROUP_ID_CONFIG.setFont(getFontForControl("GROUP_ID_CONFIG"));

				if(dialog != null)
					dialog.dirty = true;				
			}
		});

		if(!isDataConnectionDialog) {
			btnGROUP_ID_CONFIG = new Button(adapterComposite, SWT.PUSH);
			btnGROUP_ID_CONFIG.setText("...");
			btnGROUP_ID_CONFIG.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtGROUP_ID_CONFIG);
						props.put("TYPE", lblGROUP_ID_CONFIG.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("GROUP_ID_CONFIG", txtGROUP_ID_CONFIG.getText());
						txtGROUP_ID_CONFIG.setFont(getFontForControl("GROUP_ID_CONFIG"));
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

        lblKEY_DESERIALIZER_CLASS_CONFIG = new Label(adapterComposite, SWT.NULL);
        lblKEY_DESERIALIZER_CLASS_CONFIG.setText(LocalizedText.getLocalizedString("LBL_KEY_DESERIALIZER_CLASS_CONFIG"));

		// READ_ONLY restricts choices to allKafkaDeserializers. On such a combo, setText selects
		// only a matching item, so a stored or default name that is not in the list leaves the
		// combo empty.
		cmbKEY_DESERIALIZER_CLASS_CONFIG = new Combo(adapterComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbKEY_DESERIALIZER_CLASS_CONFIG.setItems(Constants.allKafkaDeserializers);
		// Because of that matching rule, the default reaches the map only if StringDeserializer is
		// one of the items. Otherwise getText returns an empty string, the equality test below
		// fails, and the key stays absent.
		cmbKEY_DESERIALIZER_CLASS_CONFIG.setText(attributeMap.get("KEY_DESERIALIZER_CLASS_CONFIG") != null ? (String)attributeMap.get("KEY_DESERIALIZER_CLASS_CONFIG") : "StringDeserializer");

		// add the attribute to the list if the default value is present
		if(attributeMap.get("KEY_DESERIALIZER_CLASS_CONFIG") == null && "StringDeserializer".equals(cmbKEY_DESERIALIZER_CLASS_CONFIG.getText()))
			attributeMap.put("KEY_DESERIALIZER_CLASS_CONFIG", cmbKEY_DESERIALIZER_CLASS_CONFIG.getText());

		cmbKEY_DESERIALIZER_CLASS_CONFIG.setFont(getFontForControl("KEY_DESERIALIZER_CLASS_CONFIG"));
		// Combos commit on SWT.Selection, so the map changes as soon as an item is picked. Focus
		// changes alone do nothing here.
		cmbKEY_DESERIALIZER_CLASS_CONFIG.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				attributeMap.put("KEY_DESERIALIZER_CLASS_CONFIG", cmbKEY_DESERIALIZER_CLASS_CONFIG.getText());
				cmbKEY_DESERIALIZER_CLASS_CONFIG.setFont(getFontForControl("KEY_DESERIALIZER_CLASS_CONFIG"));

				if(dialog != null)
					dialog.dirty = true;				
			}
		});

        lblVALUE_DESERIALIZER_CLASS_CONFIG = new Label(adapterComposite, SWT.NULL);
        lblVALUE_DESERIALIZER_CLASS_CONFIG.setText(LocalizedText.getLocalizedString("LBL_VALUE_DESERIALIZER_CLASS_CONFIG"));

		cmbVALUE_DESERIALIZER_CLASS_CONFIG = new Combo(adapterComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbVALUE_DESERIALIZER_CLASS_CONFIG.setItems(Constants.allKafkaDeserializers);
		// Seeded and committed exactly like the key deserializer combo, from the same item list.
		cmbVALUE_DESERIALIZER_CLASS_CONFIG.setText(attributeMap.get("VALUE_DESERIALIZER_CLASS_CONFIG") != null ? (String)attributeMap.get("VALUE_DESERIALIZER_CLASS_CONFIG") : "StringDeserializer");

		// add the attribute to the list if the default value is present
		if(attributeMap.get("VALUE_DESERIALIZER_CLASS_CONFIG") == null && "StringDeserializer".equals(cmbVALUE_DESERIALIZER_CLASS_CONFIG.getText()))
			attributeMap.put("VALUE_DESERIALIZER_CLASS_CONFIG", cmbVALUE_DESERIALIZER_CLASS_CONFIG.getText());

		cmbVALUE_DESERIALIZER_CLASS_CONFIG.setFont(getFontForControl("VALUE_DESERIALIZER_CLASS_CONFIG"));
		cmbVALUE_DESERIALIZER_CLASS_CONFIG.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				attributeMap.put("VALUE_DESERIALIZER_CLASS_CONFIG", cmbVALUE_DESERIALIZER_CLASS_CONFIG.getText());
				cmbVALUE_DESERIALIZER_CLASS_CONFIG.setFont(getFontForControl("VALUE_DESERIALIZER_CLASS_CONFIG"));

				if(dialog != null)
					dialog.dirty = true;				
			}
		});

        lblENABLE_AUTO_COMMIT_CONFIG = new Label(adapterComposite, SWT.NULL);
        lblENABLE_AUTO_COMMIT_CONFIG.setText(LocalizedText.getLocalizedString("LBL_ENABLE_AUTO_COMMIT_CONFIG"));

		cmbENABLE_AUTO_COMMIT_CONFIG = new Combo(adapterComposite, SWT.BORDER | SWT.READ_ONLY);
		// The items are the upper-case strings TRUE and FALSE, and those exact strings are stored.
		// FALSE is the fallback, so a new inbound configuration starts with auto-commit off in the
		// map.
		cmbENABLE_AUTO_COMMIT_CONFIG.setItems(new String[] {"TRUE", "FALSE"});
		cmbENABLE_AUTO_COMMIT_CONFIG.setText(attributeMap.get("ENABLE_AUTO_COMMIT_CONFIG") != null ? (String)attributeMap.get("ENABLE_AUTO_COMMIT_CONFIG") : "FALSE");

		// add the attribute to the list if the default value is present
		if(attributeMap.get("ENABLE_AUTO_COMMIT_CONFIG") == null && "FALSE".equals(cmbENABLE_AUTO_COMMIT_CONFIG.getText()))
			attributeMap.put("ENABLE_AUTO_COMMIT_CONFIG", cmbENABLE_AUTO_COMMIT_CONFIG.getText());

		cmbENABLE_AUTO_COMMIT_CONFIG.setFont(getFontForControl("ENABLE_AUTO_COMMIT_CONFIG"));
		cmbENABLE_AUTO_COMMIT_CONFIG.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				attributeMap.put("ENABLE_AUTO_COMMIT_CONFIG", cmbENABLE_AUTO_COMMIT_CONFIG.getText());
				cmbENABLE_AUTO_COMMIT_CONFIG.setFont(getFontForControl("ENABLE_AUTO_COMMIT_CONFIG"));

				if(dialog != null)
					dialog.dirty = true;				
			}
		});

        lblAUTO_OFFSET_RESET_CONFIG = new Label(adapterComposite, SWT.NULL);
        lblAUTO_OFFSET_RESET_CONFIG.setText(LocalizedText.getLocalizedString("LBL_AUTO_OFFSET_RESET_CONFIG"));

		cmbAUTO_OFFSET_RESET_CONFIG = new Combo(adapterComposite, SWT.BORDER | SWT.READ_ONLY);
		// Only the two KafkaConstants offset-reset values are offered. The EARLIER one is both the
		// fallback and the value recorded when the map has none.
		cmbAUTO_OFFSET_RESET_CONFIG.setItems(new String[] {KafkaConstants.OFFSET_RESET_EARLIER, KafkaConstants.OFFSET_RESET_LATEST});
		cmbAUTO_OFFSET_RESET_CONFIG.setText(attributeMap.get("AUTO_OFFSET_RESET_CONFIG") != null ? (String)attributeMap.get("AUTO_OFFSET_RESET_CONFIG") : KafkaConstants.OFFSET_RESET_EARLIER);

		// add the attribute to the list if the default value is present
		if(attributeMap.get("AUTO_OFFSET_RESET_CONFIG") == null && KafkaConstants.OFFSET_RESET_EARLIER.equals(cmbAUTO_OFFSET_RESET_CONFIG.getText()))
			attributeMap.put("AUTO_OFFSET_RESET_CONFIG", cmbAUTO_OFFSET_RESET_CONFIG.getText());

		cmbAUTO_OFFSET_RESET_CONFIG.setFont(getFontForControl("AUTO_OFFSET_RESET_CONFIG"));
		cmbAUTO_OFFSET_RESET_CONFIG.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				attributeMap.put("AUTO_OFFSET_RESET_CONFIG", cmbAUTO_OFFSET_RESET_CONFIG.getText());
				cmbAUTO_OFFSET_RESET_CONFIG.setFont(getFontForControl("AUTO_OFFSET_RESET_CONFIG"));

				if(dialog != null)
					dialog.dirty = true;				
			}
		});

        lblMAX_POLL_RECORDS_CONFIG = new Label(adapterComposite, SWT.NULL);
        lblMAX_POLL_RECORDS_CONFIG.setText(LocalizedText.getLocalizedString("LBL_MAX_POLL_RECORDS_CONFIG"));

		txtMAX_POLL_RECORDS_CONFIG = new Text(adapterComposite, SWT.BORDER);

		// enable the Text box only when the selected workflow has a service
		if(WorkflowController.getSelectedWorkflow() != null && WorkflowController.getSelectedWorkflow().getService() != null)
			txtMAX_POLL_RECORDS_CONFIG.setEnabled(true);
		else
			txtMAX_POLL_RECORDS_CONFIG.setEnabled(false);

		// Tags the control with the string under the key NAME, which getData("NAME") returns.
		txtMAX_POLL_RECORDS_CONFIG.setData("NAME", "TXT_MAX_POLL_RECORDS_CONFIG");
		// Concatenating with "" turns the default into a String whatever its declared type. The
		// check below builds the same string, so it matches exactly when the fallback was used.
		txtMAX_POLL_RECORDS_CONFIG.setText(attributeMap.get("MAX_POLL_RECORDS_CONFIG") != null ? (String)attributeMap.get("MAX_POLL_RECORDS_CONFIG") : "" + KafkaConstants.MAX_POLL_RECORDS);

		// add the attribute to the list if the default value is present
		if(attributeMap.get("MAX_POLL_RECORDS_CONFIG") == null && ("" + KafkaConstants.MAX_POLL_RECORDS).equals(txtMAX_POLL_RECORDS_CONFIG.getText()))
			attributeMap.put("MAX_POLL_RECORDS_CONFIG", txtMAX_POLL_RECORDS_CONFIG.getText());

		txtMAX_POLL_RECORDS_CONFIG.setFont(getFontForControl("MAX_POLL_RECORDS_CONFIG"));		
		// Whatever text is present, including an empty or non-numeric string, is stored unchanged
		// on focus loss.
		txtMAX_POLL_RECORDS_CONFIG.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("MAX_POLL_RECORDS_CONFIG", txtMAX_POLL_RECORDS_CONFIG.getText());
				txtMAX_POLL_RECORDS_CONFIG.setFont(getFontForControl("MAX_POLL_RECORDS_CONFIG"));

				if(dialog != null)
					dialog.dirty = true;
			}
		});

		if(!isDataConnectionDialog) {
			btnMAX_POLL_RECORDS_CONFIG = new Button(adapterComposite, SWT.PUSH);
			// The button gets its own NAME tag and follows the same workflow-service rule as the
			// Text, so it is disabled whenever the Text is.
			btnMAX_POLL_RECORDS_CONFIG.setData("NAME", "BTN_MAX_POLL_RECORDS_CONFIG");

			// enable the Button only when the selected workflow has a service
			if(WorkflowController.getSelectedWorkflow() != null && WorkflowController.getSelectedWorkflow().getService() != null)
				btnMAX_POLL_RECORDS_CONFIG.setEnabled(true);
			else
				btnMAX_POLL_RECORDS_CONFIG.setEnabled(false);					

			btnMAX_POLL_RECORDS_CONFIG.setText("...");
			btnMAX_POLL_RECORDS_CONFIG.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtMAX_POLL_RECORDS_CONFIG);
						props.put("TYPE", lblMAX_POLL_RECORDS_CONFIG.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("MAX_POLL_RECORDS_CONFIG", txtMAX_POLL_RECORDS_CONFIG.getText());
						txtMAX_POLL_RECORDS_CONFIG.setFont(getFontForControl("MAX_POLL_RECORDS_CONFIG"));
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		lblTimeout = new Label(adapterComposite, SWT.NULL);
		lblTimeout.setText(LocalizedText.getLocalizedString("LBL_TIMEOUT"));

		txtTimeout = new Text(adapterComposite, SWT.BORDER);
		// Starts empty when absent, with no default written. An untouched timeout therefore leaves
		// no TIMEOUT key in the map.
		txtTimeout.setText(attributeMap.get("TIMEOUT") != null ? (String)attributeMap.get("TIMEOUT") : "");
		txtTimeout.setFont(getFontForControl("TIMEOUT"));
		txtTimeout.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("TIMEOUT", txtTimeout.getText());
				txtTimeout.setFont(getFontForControl("TIMEOUT"));

				if(dialog != null)
					dialog.dirty = true;
			}
		});
		
		// Wizard button for the timeout, created only outside the data connection dialog like the
		// other "..." buttons.
		if(!isDataConnectionDialog) {
			btnTimeout = new Button(adapterComposite, SWT.PUSH);
			btnTimeout.setText("...");
			btnTimeout.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtTimeout);
						props.put("TYPE", lblTimeout.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("TIMEOUT", txtTimeout.getText());
						txtTimeout.setFont(getFontForControl("TIMEOUT"));
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}		

        lblAuthType = new Label(adapterComposite, SWT.NULL);
        lblAuthType.setText(LocalizedText.getLocalizedString("LBL_AUTH_TYPE"));

		cmbAuthType = new Combo(adapterComposite, SWT.BORDER | SWT.READ_ONLY);
		// These three strings are the only modes setAuthType acts on. Any other combo text would
		// leave every credential row unchanged.
		cmbAuthType.setItems(new String[] {"NONE", "SASL_PLAIN", "SSL"});
		cmbAuthType.setFont(getFontForControl("AUTH_TYPE"));
		
		// A missing AUTH_TYPE is stored as NONE first, which keeps the String cast and
		// equalsIgnoreCase below from hitting null.
		if(attributeMap.get("AUTH_TYPE") == null)
			attributeMap.put("AUTH_TYPE", "NONE");

		// The stored mode is matched ignoring case and mapped onto an item. For example, "ssl"
		// shows SSL and "kerberos" shows NONE, while the map keeps the stored spelling until the
		// user picks an item, because only the selection handler writes AUTH_TYPE again.
		if(((String)attributeMap.get("AUTH_TYPE")).equalsIgnoreCase("SASL_PLAIN"))
			cmbAuthType.setText("SASL_PLAIN");
		else if(((String)attributeMap.get("AUTH_TYPE")).equalsIgnoreCase("SSL"))
			cmbAuthType.setText("SSL");
		else
			cmbAuthType.setText("NONE");

		cmbAuthType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// Stores the exact item text first, then setAuthType enables and clears rows to
				// match, then the parent composite is laid out again.
				attributeMap.put("AUTH_TYPE", cmbAuthType.getText());
				setAuthType();
				cmbAuthType.getParent().layout();

				if(dialog != null)
					dialog.dirty = true;
			}
		});

		lblUserName = new Label(adapterComposite, SWT.NULL);
		lblUserName.setText(LocalizedText.getLocalizedString("LBL_USERNAME"));

		// Seeded from USERNAME or empty. setAuthType may clear it again before the form is shown
		// if the mode is not SASL_PLAIN.
		txtUserName = new Text(adapterComposite, SWT.BORDER);
		txtUserName.setText(attributeMap.get("USERNAME") != null ? (String)attributeMap.get("USERNAME") : "");
		txtUserName.setFont(getFontForControl("USERNAME"));
		txtUserName.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("USERNAME", txtUserName.getText());
				txtUserName.setFont(getFontForControl("USERNAME"));

				if(dialog != null)
					dialog.dirty = true;
			}
		});
		
		if(!isDataConnectionDialog) {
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
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		lblPassword = new Label(adapterComposite, SWT.NULL);
		lblPassword.setText(LocalizedText.getLocalizedString("LBL_PASSWORD"));

		txtPassword = new Text(adapterComposite, SWT.BORDER);
		txtPassword.setText(attributeMap.get("PASSWORD") != null ? (String)attributeMap.get("PASSWORD") : "");
		txtPassword.setFont(getFontForControl("PASSWORD"));
		// The echo character only hides the text on screen. getText still returns the typed
		// characters, and that string is what goes into PASSWORD.
		txtPassword.setEchoChar('*');
		txtPassword.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("PASSWORD", txtPassword.getText());
				txtPassword.setFont(getFontForControl("PASSWORD"));

				if(dialog != null)
					dialog.dirty = true;
			}
		});
		
		if(!isDataConnectionDialog) {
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
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		lblSSLType = new Label(adapterComposite, SWT.NULL);
		lblSSLType.setText(LocalizedText.getLocalizedString("LBL_SSL_TYPE"));

		cmbSSLType = new Combo(adapterComposite, SWT.BORDER | SWT.READ_ONLY);
		// The first item is the localized NONE string, so what appears for "no TLS" depends on the
		// locale. The other items are protocol names that are stored exactly as shown.
		cmbSSLType.setItems(new String[] {LocalizedText.getLocalizedString("NONE"), "TLSv1.3", "TLSv1.2", "TLSv1.1", "TLSv1"});
		// With no SSL_TYPE the localized NONE is selected. A stored value that is not one of the
		// items leaves the read-only combo empty.
		cmbSSLType.setText(attributeMap.get("SSL_TYPE") != null ? (String)attributeMap.get("SSL_TYPE") : LocalizedText.getLocalizedString("NONE"));
		// The combo text is written back unconditionally. After this line SSL_TYPE holds the
		// chosen protocol, the localized NONE, or an empty string for an unmatched value. The
		// selection handler below removes the key for NONE instead.
		attributeMap.put("SSL_TYPE", cmbSSLType.getText());
		cmbSSLType.setFont(getFontForControl("SSL_TYPE"));
		cmbSSLType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				String str = cmbSSLType.getText();

				// EMPTY_COMBO, SELECT and NONE, each compared in localized form, remove the key.
				// Any other item, for example TLSv1.2, is stored verbatim. setSSLType then updates
				// the truststore rows.
				if(str.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || str.equals(LocalizedText.getLocalizedString("SELECT")) || str.equals(LocalizedText.getLocalizedString("NONE")))
					attributeMap.remove("SSL_TYPE");
				else
					attributeMap.put("SSL_TYPE", str);

				setSSLType();

				if(dialog != null)
					dialog.dirty = true;
			}
		});

		lblKeystorePassword = new Label(adapterComposite, SWT.NULL);
		lblKeystorePassword.setText(LocalizedText.getLocalizedString("LBL_KEYSTORE_PASSWORD"));
		// The keystore rows start disabled. setAuthType, called at the end of the builder, enables
		// them only when the mode is SSL.
		lblKeystorePassword.setEnabled(false);

		txtKeystorePassword = new Text(adapterComposite, SWT.BORDER);
		// Seeded from KEYSTORE_PWD, but setAuthType empties this field and its map entry unless
		// the mode is SSL.
		txtKeystorePassword.setText(attributeMap.get("KEYSTORE_PWD") != null ? (String)attributeMap.get("KEYSTORE_PWD") : "");
		txtKeystorePassword.setFont(getFontForControl("KEYSTORE_PWD"));
		txtKeystorePassword.setEchoChar('*');
		txtKeystorePassword.setEnabled(false);
		txtKeystorePassword.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("KEYSTORE_PWD", txtKeystorePassword.getText());
				txtKeystorePassword.setFont(getFontForControl("KEYSTORE_PWD"));

				if(dialog != null)
					dialog.dirty = true;
			}
		});
		
		if(!isDataConnectionDialog) {
			btnKeystorePassword = new Button(adapterComposite, SWT.PUSH);
			btnKeystorePassword.setText("...");
			btnKeystorePassword.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtKeystorePassword);
						props.put("TYPE", lblKeystorePassword.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("KEYSTORE_PWD", txtKeystorePassword.getText());
						txtKeystorePassword.setFont(getFontForControl("KEYSTORE_PWD"));
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		lblKeyPassword = new Label(adapterComposite, SWT.NULL);
		lblKeyPassword.setText(LocalizedText.getLocalizedString("LBL_KEY_PASSWORD"));
		// Key password row, also disabled until setAuthType sees SSL.
		lblKeyPassword.setEnabled(false);

		txtKeyPassword = new Text(adapterComposite, SWT.BORDER);
		txtKeyPassword.setText(attributeMap.get("KEY_PWD") != null ? (String)attributeMap.get("KEY_PWD") : "");
		txtKeyPassword.setFont(getFontForControl("KEY_PWD"));
		txtKeyPassword.setEchoChar('*');
		txtKeyPassword.setEnabled(false);
		txtKeyPassword.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("KEY_PWD", txtKeyPassword.getText());
				txtKeyPassword.setFont(getFontForControl("KEY_PWD"));

				if(dialog != null)
					dialog.dirty = true;
			}
		});
		
		if(!isDataConnectionDialog) {
			btnKeyPassword = new Button(adapterComposite, SWT.PUSH);
			btnKeyPassword.setText("...");
			btnKeyPassword.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtKeyPassword);
						props.put("TYPE", lblKeyPassword.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("KEY_PWD", txtKeyPassword.getText());
						txtKeyPassword.setFont(getFontForControl("KEY_PWD"));
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		lblPathToKeystore = new Label(adapterComposite, SWT.NULL);
		lblPathToKeystore.setText(LocalizedText.getLocalizedString("LBL_KEYSTORE"));
		// Keystore path row, disabled at creation and governed by setAuthType like the two
		// keystore password rows.
		lblPathToKeystore.setEnabled(false);

		txtPathToKeystore = new Text(adapterComposite, SWT.BORDER);
		txtPathToKeystore.setText(attributeMap.get("KEYSTORE") != null ? (String)attributeMap.get("KEYSTORE") : "");
		txtPathToKeystore.setFont(getFontForControl("KEYSTORE"));
		txtPathToKeystore.setEnabled(false);
		txtPathToKeystore.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("KEYSTORE", txtPathToKeystore.getText());
				txtPathToKeystore.setFont(getFontForControl("KEYSTORE"));

				if(dialog != null)
					dialog.dirty = true;
			}
		});
		
		if(!isDataConnectionDialog) {
			btnPathToKeystore = new Button(adapterComposite, SWT.PUSH);
			btnPathToKeystore.setText("...");
			// Unlike most wizard handlers, this one also marks the dialog dirty after storing
			// KEYSTORE.
			btnPathToKeystore.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtPathToKeystore);
						props.put("TYPE", lblPathToKeystore.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("KEYSTORE", txtPathToKeystore.getText());
						txtPathToKeystore.setFont(getFontForControl("KEYSTORE"));

						if(dialog != null)
							dialog.dirty = true;
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		if(!isDataConnectionDialog) {
			// Folder-image button that fills the keystore path from a file picker instead of the
			// wizard.
			btnPathToKeystoreFileBrowser = new Button(adapterComposite, SWT.PUSH);
			btnPathToKeystoreFileBrowser.setImage(ImageManager.imgFolder16);
			btnPathToKeystoreFileBrowser.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					try {
						// Created on the first click from either browse button and reused
						// afterwards.
						if(fileDialog == null)
							fileDialog = new FileDialog(shell, SWT.OPEN);

						fileDialog.setText("Select File");

						// The dialog opens at the stored KEYSTORE value when there is one, and
						// with an empty filter path otherwise.
						String selectedDirectory = "";

						if(selectedDirectory == null || selectedDirectory.length() <= 0)
							if(attributeMap.get("KEYSTORE") != null)
								selectedDirectory = attributeMap.get("KEYSTORE").toString();

						fileDialog.setFilterPath(selectedDirectory);
						// open returns null when the user cancels, and then neither the field nor
						// the map changes.
						if(fileDialog.open() == null)
							return;

						// The full path is rebuilt from the chosen directory and file name joined
						// by File.separator. For example, directory certs and file client.jks
						// become certs, separator, client.jks, which is passed through
						// FileUtil.makePathConsistant before being shown and stored.
						String filePath = fileDialog.getFilterPath();
						String fileName = fileDialog.getFileName();
						txtPathToKeystore.setText(FileUtil.makePathConsistant(filePath + File.separator + fileName));
						txtPathToKeystore.setFont(getFontForControl("KEYSTORE"));
						// The map receives the Text's content after setText, so it holds exactly
						// the normalized path that is displayed.
						attributeMap.put("KEYSTORE", txtPathToKeystore.getText());

						if(dialog != null)
							dialog.dirty = true;						
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		lblTruststorePassword = new Label(adapterComposite, SWT.NULL);
		lblTruststorePassword.setText(LocalizedText.getLocalizedString("LBL_TRUSTSTORE_PASSWORD"));
		// Truststore rows start disabled and are enabled by setSSLType, not setAuthType. They
		// follow the SSL type combo even when the auth mode is NONE.
		lblTruststorePassword.setEnabled(false);

		txtTruststorePassword = new Text(adapterComposite, SWT.BORDER);
		// Seeded from TRUSTSTORE_PWD and masked like the other password fields.
		txtTruststorePassword.setText(attributeMap.get("TRUSTSTORE_PWD") != null ? (String)attributeMap.get("TRUSTSTORE_PWD") : "");
		txtTruststorePassword.setFont(getFontForControl("TRUSTSTORE_PWD"));
		txtTruststorePassword.setEchoChar('*');
		txtTruststorePassword.setEnabled(false);
		txtTruststorePassword.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("TRUSTSTORE_PWD", txtTruststorePassword.getText());
				txtTruststorePassword.setFont(getFontForControl("TRUSTSTORE_PWD"));

				if(dialog != null)
					dialog.dirty = true;
			}
		});
		
		if(!isDataConnectionDialog) {
			btnTruststorePassword = new Button(adapterComposite, SWT.PUSH);
			btnTruststorePassword.setText("...");
			btnTruststorePassword.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtTruststorePassword);
						props.put("TYPE", lblTruststorePassword.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("TRUSTSTORE_PWD", txtTruststorePassword.getText());
						txtTruststorePassword.setFont(getFontForControl("TRUSTSTORE_PWD"));
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		lblPathToTruststore = new Label(adapterComposite, SWT.NULL);
		lblPathToTruststore.setText(LocalizedText.getLocalizedString("LBL_TRUSTSTORE"));
		// Truststore path row, disabled at creation and governed by setSSLType together with the
		// truststore password row.
		lblPathToTruststore.setEnabled(false);

		txtPathToTruststore = new Text(adapterComposite, SWT.BORDER);
		txtPathToTruststore.setText(attributeMap.get("TRUSTSTORE") != null ? (String)attributeMap.get("TRUSTSTORE") : "");
		txtPathToTruststore.setFont(getFontForControl("TRUSTSTORE"));
		txtPathToTruststore.setEnabled(false);
		txtPathToTruststore.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("TRUSTSTORE", txtPathToTruststore.getText());
				txtPathToTruststore.setFont(getFontForControl("TRUSTSTORE"));

				if(dialog != null)
					dialog.dirty = true;
			}
		});
		
		if(!isDataConnectionDialog) {
			btnPathToTruststore = new Button(adapterComposite, SWT.PUSH);
			btnPathToTruststore.setText("...");
			// Wizard handler for the truststore path. It also marks the dialog dirty, like its
			// keystore counterpart.
			btnPathToTruststore.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtPathToTruststore);
						props.put("TYPE", lblPathToTruststore.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("TRUSTSTORE", txtPathToTruststore.getText());
						txtPathToTruststore.setFont(getFontForControl("TRUSTSTORE"));

						if(dialog != null)
							dialog.dirty = true;
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		if(!isDataConnectionDialog) {
			btnPathToTruststoreFileBrowser = new Button(adapterComposite, SWT.PUSH);
			btnPathToTruststoreFileBrowser.setImage(ImageManager.imgFolder16);
			btnPathToTruststoreFileBrowser.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					try {
						// Shares the keystore browser's FileDialog, so the title and filter path
						// are set again before each open.
						if(fileDialog == null)
							fileDialog = new FileDialog(shell, SWT.OPEN);

						fileDialog.setText("Select File");

						// Opens at the stored TRUSTSTORE value when present, and with an empty
						// filter path otherwise.
						String selectedDirectory = "";

						if(selectedDirectory == null || selectedDirectory.length() <= 0)
							if(attributeMap.get("TRUSTSTORE") != null)
								selectedDirectory = attributeMap.get("TRUSTSTORE").toString();

						fileDialog.setFilterPath(selectedDirectory);
						// Cancelling leaves the truststore field and map entry untouched.
						if(fileDialog.open() == null)
							return;

						String filePath = fileDialog.getFilterPath();
						String fileName = fileDialog.getFileName();
						// Same directory-plus-separator-plus-file construction and normalization
						// as the keystore browser.
						txtPathToTruststore.setText(FileUtil.makePathConsistant(filePath + File.separator + fileName));
						txtPathToTruststore.setFont(getFontForControl("TRUSTSTORE"));
						attributeMap.put("TRUSTSTORE", txtPathToTruststore.getText());

						if(dialog != null)
							dialog.dirty = true;						
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		// Runs only after every control exists, because both methods reach rows across the whole
		// form. They also rewrite map entries: with mode NONE, USERNAME, PASSWORD, KEYSTORE,
		// KEYSTORE_PWD and KEY_PWD are set to empty strings here, replacing stored values. When
		// setSSLType sees NONE, TRUSTSTORE and TRUSTSTORE_PWD are cleared the same way.
		setAuthType();
		setSSLType();

		// Layout pass. Each row has its label at x=10 and its input starting at x=150, and its top
		// sits 8 px below the previous row's label. The first row sits 8 px below the composite's
		// top.
		FormData data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 10);
		lblTopicName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 150);
		// FormAttachment(100, -40) puts the right edge 40 px short of the composite's width,
		// leaving room for the "..." button. On a 600 px composite the Text spans x=150 to 560; in
		// the data connection dialog it runs to 590.
		data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
		txtTopicName.setLayoutData(data);
		
		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(0, 8);
			// The button starts 1 px right of its Text and ends 10 px from the edge, so on the
			// same 600 px composite it covers x=561 to 590, at a fixed height of 20 px.
			data.left = new FormAttachment(txtTopicName, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnTopicName.setLayoutData(data);
		}
		
		data = new FormData();
		// Attaching to the label rather than the Text means the spacing between rows follows the
		// label's height.
		data.top = new FormAttachment(lblTopicName, 8);
		data.left = new FormAttachment(0, 10);
		lblBOOTSTRAP_SERVERS_CONFIG.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTopicName, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
		txtBOOTSTRAP_SERVERS_CONFIG.setLayoutData(data);

		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblTopicName, 8);
			data.left = new FormAttachment(txtBOOTSTRAP_SERVERS_CONFIG, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnBOOTSTRAP_SERVERS_CONFIG.setLayoutData(data);
		}
		
		data = new FormData();
		data.top = new FormAttachment(lblBOOTSTRAP_SERVERS_CONFIG, 8);
		data.left = new FormAttachment(0, 10);
		lblGROUP_ID_CONFIG.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblBOOTSTRAP_SERVERS_CONFIG, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
		txtGROUP_ID_CONFIG.setLayoutData(data);

		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblBOOTSTRAP_SERVERS_CONFIG, 8);
			data.left = new FormAttachment(txtGROUP_ID_CONFIG, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnGROUP_ID_CONFIG.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblGROUP_ID_CONFIG, 8);
		data.left = new FormAttachment(0, 10);
		lblKEY_DESERIALIZER_CLASS_CONFIG.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblGROUP_ID_CONFIG, 8);
		data.left = new FormAttachment(0, 150);
		// Combo rows never have a wizard button, so they stretch to 10 px from the right edge in
		// either mode.
		data.right = new FormAttachment(100, -10);
		cmbKEY_DESERIALIZER_CLASS_CONFIG.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblKEY_DESERIALIZER_CLASS_CONFIG, 8);
		data.left = new FormAttachment(0, 10);
		lblVALUE_DESERIALIZER_CLASS_CONFIG.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblKEY_DESERIALIZER_CLASS_CONFIG, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbVALUE_DESERIALIZER_CLASS_CONFIG.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblVALUE_DESERIALIZER_CLASS_CONFIG, 8);
		data.left = new FormAttachment(0, 10);
		lblENABLE_AUTO_COMMIT_CONFIG.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblVALUE_DESERIALIZER_CLASS_CONFIG, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbENABLE_AUTO_COMMIT_CONFIG.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblENABLE_AUTO_COMMIT_CONFIG, 8);
		data.left = new FormAttachment(0, 10);
		lblAUTO_OFFSET_RESET_CONFIG.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblENABLE_AUTO_COMMIT_CONFIG, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbAUTO_OFFSET_RESET_CONFIG.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblAUTO_OFFSET_RESET_CONFIG, 8);
		data.left = new FormAttachment(0, 10);
		lblMAX_POLL_RECORDS_CONFIG.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblAUTO_OFFSET_RESET_CONFIG, 8);
		data.left = new FormAttachment(0, 150);
		// The max poll records row keeps the 40 px gap for its button even when that button is
		// disabled.
		data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
		txtMAX_POLL_RECORDS_CONFIG.setLayoutData(data);
		
		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblAUTO_OFFSET_RESET_CONFIG, 8);
			data.left = new FormAttachment(txtMAX_POLL_RECORDS_CONFIG, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnMAX_POLL_RECORDS_CONFIG.setLayoutData(data);
		}
		
		data = new FormData();
		data.top = new FormAttachment(lblMAX_POLL_RECORDS_CONFIG, 8);
		data.left = new FormAttachment(0, 10);
		lblTimeout.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblMAX_POLL_RECORDS_CONFIG, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
		txtTimeout.setLayoutData(data);
		
		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblMAX_POLL_RECORDS_CONFIG, 8);
			data.left = new FormAttachment(txtTimeout, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnTimeout.setLayoutData(data);
		}
		
		data = new FormData();
		data.top = new FormAttachment(lblTimeout, 8);
		data.left = new FormAttachment(0, 10);
		lblAuthType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTimeout, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbAuthType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblAuthType, 8);
		data.left = new FormAttachment(0, 10);
		lblUserName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblAuthType, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
		txtUserName.setLayoutData(data);
		
		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblAuthType, 8);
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
		data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
		txtPassword.setLayoutData(data);
		
		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblUserName, 8);
			data.left = new FormAttachment(txtPassword, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnPassword.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblPassword, 8);
		data.left = new FormAttachment(0, 10);
		lblSSLType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPassword, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbSSLType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSSLType, 8);
		data.left = new FormAttachment(0, 10);
		lblPathToKeystore.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSSLType, 8);
		data.left = new FormAttachment(0, 150);
		// The keystore row carries two buttons, so its Text ends 70 px from the edge. On a 600 px
		// composite the Text ends at 530, the "..." button spans 531 to 560, and the folder button
		// spans 561 to 590.
		data.right = new FormAttachment(100, !isDataConnectionDialog ? -70 : -10);
		txtPathToKeystore.setLayoutData(data);
		
		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblSSLType, 8);
			data.left = new FormAttachment(txtPathToKeystore, 1);
			data.right = new FormAttachment(100, -40);
			data.height = 20;
			btnPathToKeystore.setLayoutData(data);
		}
		
		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblSSLType, 8);
			// Chained to the "..." button. Both are created under the same condition, so the
			// anchor exists whenever this block runs.
			data.left = new FormAttachment(btnPathToKeystore, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnPathToKeystoreFileBrowser.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblPathToKeystore, 8);
		data.left = new FormAttachment(0, 10);
		lblKeystorePassword.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPathToKeystore, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
		txtKeystorePassword.setLayoutData(data);
		
		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblPathToKeystore, 8);
			data.left = new FormAttachment(txtKeystorePassword, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnKeystorePassword.setLayoutData(data);
		}
		
		data = new FormData();
		data.top = new FormAttachment(lblKeystorePassword, 8);
		data.left = new FormAttachment(0, 10);
		lblKeyPassword.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblKeystorePassword, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
		txtKeyPassword.setLayoutData(data);
		
		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblKeystorePassword, 8);
			data.left = new FormAttachment(txtKeyPassword, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnKeyPassword.setLayoutData(data);
		}
		
		data = new FormData();
		data.top = new FormAttachment(lblKeyPassword, 8);
		data.left = new FormAttachment(0, 10);
		lblPathToTruststore.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblKeyPassword, 8);
		data.left = new FormAttachment(0, 150);
		// The truststore row uses the same two-button geometry as the keystore row.
		data.right = new FormAttachment(100, !isDataConnectionDialog ? -70 : -10);
		txtPathToTruststore.setLayoutData(data);
		
		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblKeyPassword, 8);
			data.left = new FormAttachment(txtPathToTruststore, 1);
			data.right = new FormAttachment(100, -40);
			data.height = 20;
			btnPathToTruststore.setLayoutData(data);
		}
		
		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblKeyPassword, 8);
			data.left = new FormAttachment(btnPathToTruststore, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnPathToTruststoreFileBrowser.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblPathToTruststore, 8);
		data.left = new FormAttachment(0, 10);
		lblTruststorePassword.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPathToTruststore, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
		txtTruststorePassword.setLayoutData(data);
		
		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblPathToTruststore, 8);
			data.left = new FormAttachment(txtTruststorePassword, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnTruststorePassword.setLayoutData(data);
		}

		// layout(true) makes the composite recompute positions without cached sizes, so the
		// FormData just assigned takes effect.
		adapterComposite.layout(true);
	} // end createInboundAdapter

	/**
	 * Applies the mode shown in cmbAuthType to the credential rows. NONE disables and empties user
	 * name, password, keystore path, keystore password and key password. SASL_PLAIN enables user
	 * name and password and empties the three keystore fields. SSL empties user name and password
	 * and enables the keystore fields. Emptied fields are put into the map as empty strings, not
	 * removed. Any other text changes nothing.
	 */
	private void setAuthType() {
		// Reads the combo, not the AUTH_TYPE entry, so callers must set the combo before calling.
		String type = cmbAuthType.getText();

		try {
			if(type.equalsIgnoreCase("NONE")) {
				lblUserName.setEnabled(false);
				txtUserName.setEnabled(false);
				// Clearing the Text first and then storing getText keeps the control and the map
				// in step, with both holding an empty string.
				txtUserName.setText("");
				attributeMap.put("USERNAME", txtUserName.getText());
				
				// Wizard and browse buttons are null in the data connection dialog, which is why
				// each one is guarded.
				if(!isDataConnectionDialog)
					btnUserName.setEnabled(false);
				
				lblPassword.setEnabled(false);
				txtPassword.setEnabled(false);
				txtPassword.setText("");
				attributeMap.put("PASSWORD", txtPassword.getText());
				
				if(!isDataConnectionDialog)
					btnPassword.setEnabled(false);

				lblPathToKeystore.setEnabled(false);
				txtPathToKeystore.setEnabled(false);
				txtPathToKeystore.setText("");
				attributeMap.put("KEYSTORE", txtPathToKeystore.getText());
				
				if(!isDataConnectionDialog)
					btnPathToKeystore.setEnabled(false);
				
				if(!isDataConnectionDialog)
					btnPathToKeystoreFileBrowser.setEnabled(false);
				
				lblKeystorePassword.setEnabled(false);
				txtKeystorePassword.setEnabled(false);
				txtKeystorePassword.setText("");
				attributeMap.put("KEYSTORE_PWD", txtKeystorePassword.getText());
				
				if(!isDataConnectionDialog)
					btnKeystorePassword.setEnabled(false);
				
				lblKeyPassword.setEnabled(false);
				txtKeyPassword.setEnabled(false);
				txtKeyPassword.setText("");
				attributeMap.put("KEY_PWD", txtKeyPassword.getText());
				
				if(!isDataConnectionDialog)
					btnKeyPassword.setEnabled(false);
			} else if(type.equalsIgnoreCase("SASL_PLAIN")) {
				// SASL_PLAIN keeps any user name and password already entered. Only the keystore
				// side is cleared.
				lblUserName.setEnabled(true);
				txtUserName.setEnabled(true);
				
				if(!isDataConnectionDialog)
					btnUserName.setEnabled(true);
				
				lblPassword.setEnabled(true);
				txtPassword.setEnabled(true);
				
				if(!isDataConnectionDialog)
					btnPassword.setEnabled(true);

				lblPathToKeystore.setEnabled(false);
				txtPathToKeystore.setEnabled(false);
				txtPathToKeystore.setText("");
				attributeMap.put("KEYSTORE", txtPathToKeystore.getText());
				
				if(!isDataConnectionDialog)
					btnPathToKeystore.setEnabled(false);
				
				if(!isDataConnectionDialog)
					btnPathToKeystoreFileBrowser.setEnabled(false);
				
				lblKeystorePassword.setEnabled(false);
				txtKeystorePassword.setEnabled(false);
				txtKeystorePassword.setText("");
				attributeMap.put("KEYSTORE_PWD", txtKeystorePassword.getText());
				
				if(!isDataConnectionDialog)
					btnKeystorePassword.setEnabled(false);
				
				lblKeyPassword.setEnabled(false);
				txtKeyPassword.setEnabled(false);
				txtKeyPassword.setText("");
				attributeMap.put("KEY_PWD", txtKeyPassword.getText());
				
				if(!isDataConnectionDialog)
					btnKeyPassword.setEnabled(false);
			} else if(type.equalsIgnoreCase("SSL")) {
				// SSL discards the SASL credentials in both the controls and the map.
				lblUserName.setEnabled(false);
				txtUserName.setEnabled(false);
				txtUserName.setText("");
				attributeMap.put("USERNAME", txtUserName.getText());
				
				if(!isDataConnectionDialog)
					btnUserName.setEnabled(false);
				
				lblPassword.setEnabled(false);
				txtPassword.setEnabled(false);
				txtPassword.setText("");
				attributeMap.put("PASSWORD", txtPassword.getText());
				
				if(!isDataConnectionDialog)
					btnPassword.setEnabled(false);

				lblPathToKeystore.setEnabled(true);
				txtPathToKeystore.setEnabled(true);
				// Enabling stores the current text again, so a keystore path loaded from the map
				// survives the switch to SSL. Switching from SSL to another mode and back loses
				// it, because the other branches empty the field.
				attributeMap.put("KEYSTORE", txtPathToKeystore.getText());
				
				if(!isDataConnectionDialog)
					btnPathToKeystore.setEnabled(true);
				
				if(!isDataConnectionDialog)
					btnPathToKeystoreFileBrowser.setEnabled(true);
				
				lblKeystorePassword.setEnabled(true);
				txtKeystorePassword.setEnabled(true);
				attributeMap.put("KEYSTORE_PWD", txtKeystorePassword.getText());
				
				if(!isDataConnectionDialog)
					btnKeystorePassword.setEnabled(true);
				
				lblKeyPassword.setEnabled(true);
				txtKeyPassword.setEnabled(true);
				attributeMap.put("KEY_PWD", txtKeyPassword.getText());
				
				if(!isDataConnectionDialog)
					btnKeyPassword.setEnabled(true);
			}
		} catch(Throwable t) {
			// A failure, for example a control that was never created, is shown through
			// ExceptionScreen. Rows handled before it keep their new state.
			new ExceptionScreen(t);
		}
	}

	/**
	 * Does for the truststore rows what setAuthType does for the credential rows, keyed on
	 * cmbSSLType. Text equal to NONE, ignoring case, disables and empties the truststore path and
	 * password in both the controls and the map. Any other text, such as TLSv1.2 or an empty
	 * string, enables them and stores their current text again.
	 */
	private void setSSLType() {
		String type = cmbSSLType.getText();

		try {
			if(type.equalsIgnoreCase("NONE")) {
				lblPathToTruststore.setEnabled(false);
				txtPathToTruststore.setEnabled(false);
				// Emptied before storing, so TRUSTSTORE becomes an empty string rather than
				// disappearing from the map.
				txtPathToTruststore.setText("");
				attributeMap.put("TRUSTSTORE", txtPathToTruststore.getText());
				
				if(!isDataConnectionDialog)
					btnPathToTruststore.setEnabled(false);
				
				if(!isDataConnectionDialog)
					btnPathToTruststoreFileBrowser.setEnabled(false);
				
				lblTruststorePassword.setEnabled(false);
				txtTruststorePassword.setEnabled(false);
				txtTruststorePassword.setText("");
				attributeMap.put("TRUSTSTORE_PWD", txtTruststorePassword.getText());
				
				if(!isDataConnectionDialog)
					btnTruststorePassword.setEnabled(false);				
			} else {
				// No other value is checked here, so an empty combo text from an unmatched stored
				// SSL_TYPE also enables the truststore rows.
				lblPathToTruststore.setEnabled(true);
				txtPathToTruststore.setEnabled(true);
				attributeMap.put("TRUSTSTORE", txtPathToTruststore.getText());
				
				if(!isDataConnectionDialog)
					btnPathToTruststore.setEnabled(true);
				
				if(!isDataConnectionDialog)
					btnPathToTruststoreFileBrowser.setEnabled(true);
				
				lblTruststorePassword.setEnabled(true);
				txtTruststorePassword.setEnabled(true);
				attributeMap.put("TRUSTSTORE_PWD", txtTruststorePassword.getText());
				
				if(!isDataConnectionDialog)
					btnTruststorePassword.setEnabled(true);
			}
		} catch(Throwable t) {
			new ExceptionScreen(t);
		}
	}

	/**
	 * Builds the producer form: topic, bootstrap servers, client id, and key and value
	 * serializers, followed by the same authentication and SSL rows as the consumer form. It
	 * assigns the same fields as createInboundAdapter and keeps the same order of creating
	 * controls, calling setAuthType and setSSLType, then laying out.
	 */
	@Override
	public void createOutboundAdapter(Composite comp) {
		// Stored in the field for the listeners and layout code, as in the inbound builder.
		adapterComposite = comp;

		lblTopicName = new Label(adapterComposite, SWT.NULL);
		lblTopicName.setText(LocalizedText.getLocalizedString("LBL_TOPIC_NAME"));

		txtTopicName = new Text(adapterComposite, SWT.BORDER);
		// Topic row behaves as in the inbound form: it starts empty, stores no default, and
		// commits on focus loss or wizard return.
		txtTopicName.setText(attributeMap.get("TOPIC_NAME") != null ? (String)attributeMap.get("TOPIC_NAME") : "");
		txtTopicName.setFont(getFontForControl("TOPIC_NAME"));
		txtTopicName.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("TOPIC_NAME", txtTopicName.getText());
				txtTopicName.setFont(getFontForControl("TOPIC_NAME"));

				if(dialog != null)
					dialog.dirty = true;
			}
		});

		if(!isDataConnectionDialog) {
			btnTopicName = new Button(adapterComposite, SWT.PUSH);
			btnTopicName.setText("...");
			btnTopicName.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtTopicName);
						props.put("TYPE", lblTopicName.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("TOPIC_NAME", txtTopicName.getText());
						txtTopicName.setFont(getFontForControl("TOPIC_NAME"));
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

        lblBOOTSTRAP_SERVERS_CONFIG = new Label(adapterComposite, SWT.NULL);
        lblBOOTSTRAP_SERVERS_CONFIG.setText(LocalizedText.getLocalizedString("LBL_BOOTSTRAP_SERVERS_CONFIG"));

		txtBOOTSTRAP_SERVERS_CONFIG = new Text(adapterComposite, SWT.BORDER);
		// Falls back to KafkaConstants.KAFKA_BROKERS and records that default in the map when no
		// value was stored, as the inbound form does.
		txtBOOTSTRAP_SERVERS_CONFIG.setText(attributeMap.get("BOOTSTRAP_SERVERS_CONFIG") != null ? (String)attributeMap.get("BOOTSTRAP_SERVERS_CONFIG") : KafkaConstants.KAFKA_BROKERS);
		
		// add the attribute to the list if the default value is present
		if(attributeMap.get("BOOTSTRAP_SERVERS_CONFIG") == null && KafkaConstants.KAFKA_BROKERS.equals(txtBOOTSTRAP_SERVERS_CONFIG.getText()))
			attributeMap.put("BOOTSTRAP_SERVERS_CONFIG", txtBOOTSTRAP_SERVERS_CONFIG.getText());

		txtBOOTSTRAP_SERVERS_CONFIG.setFont(getFontForControl("BOOTSTRAP_SERVERS_CONFIG"));
		txtBOOTSTRAP_SERVERS_CONFIG.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("BOOTSTRAP_SERVERS_CONFIG", txtBOOTSTRAP_SERVERS_CONFIG.getText());
				txtBOOTSTRAP_SERVERS_CONFIG.setFont(getFontForControl("BOOTSTRAP_SERVERS_CONFIG"));

				if(dialog != null)
					dialog.dirty = true;				
			}
		});

		if(!isDataConnectionDialog) {
			btnBOOTSTRAP_SERVERS_CONFIG = new Button(adapterComposite, SWT.PUSH);
			btnBOOTSTRAP_SERVERS_CONFIG.setText("...");
			btnBOOTSTRAP_SERVERS_CONFIG.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtBOOTSTRAP_SERVERS_CONFIG);
						props.put("TYPE", lblBOOTSTRAP_SERVERS_CONFIG.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("BOOTSTRAP_SERVERS_CONFIG", txtBOOTSTRAP_SERVERS_CONFIG.getText());
						txtBOOTSTRAP_SERVERS_CONFIG.setFont(getFontForControl("BOOTSTRAP_SERVERS_CONFIG"));
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}
		
        lblCLIENT_ID_CONFIG = new Label(adapterComposite, SWT.NULL);
        lblCLIENT_ID_CONFIG.setText(LocalizedText.getLocalizedString("LBL_CLIENT_ID_CONFIG"));

		txtCLIENT_ID_CONFIG = new Text(adapterComposite, SWT.BORDER);
		// The client id starts empty and has no default. Nothing is written for it until focus
		// loss or the wizard returns.
		txtCLIENT_ID_CONFIG.setText(attributeMap.get("CLIENT_ID_CONFIG") != null ? (String)attributeMap.get("CLIENT_ID_CONFIG") : "");
		txtCLIENT_ID_CONFIG.setFont(getFontForControl("CLIENT_ID_CONFIG"));
		txtCLIENT_ID_CONFIG.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("CLIENT_ID_CONFIG", txtCLIENT_ID_CONFIG.getText());
				txtCLIENT_ID_CONFIG.setFont(getFontForControl("CLIENT_ID_CONFIG"));

				if(dialog != null)
					dialog.dirty = true;				
			}
		});

		if(!isDataConnectionDialog) {
			btnCLIENT_ID_CONFIG = new Button(adapterComposite, SWT.PUSH);
			btnCLIENT_ID_CONFIG.setText("...");
			btnCLIENT_ID_CONFIG.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtCLIENT_ID_CONFIG);
						props.put("TYPE", lblCLIENT_ID_CONFIG.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("CLIENT_ID_CONFIG", txtCLIENT_ID_CONFIG.getText());
						txtCLIENT_ID_CONFIG.setFont(getFontForControl("CLIENT_ID_CONFIG"));
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}		

        lblKEY_SERIALIZER_CLASS_CONFIG = new Label(adapterComposite, SWT.NULL);
        lblKEY_SERIALIZER_CLASS_CONFIG.setText(LocalizedText.getLocalizedString("LBL_KEY_SERIALIZER_CLASS_CONFIG"));
		
		cmbKEY_SERIALIZER_CLASS_CONFIG = new Combo(adapterComposite, SWT.BORDER | SWT.READ_ONLY);
		// Items come from allKafkaSerializers. As with the deserializer combos, the
		// StringSerializer default reaches the map only if that name is one of the items.
		cmbKEY_SERIALIZER_CLASS_CONFIG.setItems(Constants.allKafkaSerializers);
		cmbKEY_SERIALIZER_CLASS_CONFIG.setText(attributeMap.get("KEY_SERIALIZER_CLASS_CONFIG") != null ? (String)attributeMap.get("KEY_SERIALIZER_CLASS_CONFIG") : "StringSerializer");

		// add the attribute to the list if the default value is present
		if(attributeMap.get("KEY_SERIALIZER_CLASS_CONFIG") == null && "StringSerializer".equals(cmbKEY_SERIALIZER_CLASS_CONFIG.getText()))
			attributeMap.put("KEY_SERIALIZER_CLASS_CONFIG", cmbKEY_SERIALIZER_CLASS_CONFIG.getText());

		cmbKEY_SERIALIZER_CLASS_CONFIG.setFont(getFontForControl("KEY_SERIALIZER_CLASS_CONFIG"));
		// Commits the chosen serializer as soon as it is selected and marks the data connection
		// dialog dirty.
		cmbKEY_SERIALIZER_CLASS_CONFIG.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				attributeMap.put("KEY_SERIALIZER_CLASS_CONFIG", cmbKEY_SERIALIZER_CLASS_CONFIG.getText());
				cmbKEY_SERIALIZER_CLASS_CONFIG.setFont(getFontForControl("KEY_SERIALIZER_CLASS_CONFIG"));

				if(dialog != null)
					dialog.dirty = true;				
			}
		});

        lblVALUE_SERIALIZER_CLASS_CONFIG = new Label(adapterComposite, SWT.NULL);
        lblVALUE_SERIALIZER_CLASS_CONFIG.setText(LocalizedText.getLocalizedString("LBL_VALUE_SERIALIZER_CLASS_CONFIG"));

		cmbVALUE_SERIALIZER_CLASS_CONFIG = new Combo(adapterComposite, SWT.BORDER | SWT.READ_ONLY);
		// Value serializer combo with the same item list, fallback and seeding rule as the key
		// serializer.
		cmbVALUE_SERIALIZER_CLASS_CONFIG.setItems(Constants.allKafkaSerializers);
		cmbVALUE_SERIALIZER_CLASS_CONFIG.setText(attributeMap.get("VALUE_SERIALIZER_CLASS_CONFIG") != null ? (String)attributeMap.get("VALUE_SERIALIZER_CLASS_CONFIG") : "StringSerializer");

		// add the attribute to the list if the default value is present
		if(attributeMap.get("VALUE_SERIALIZER_CLASS_CONFIG") == null && "StringSerializer".equals(cmbVALUE_SERIALIZER_CLASS_CONFIG.getText()))
			attributeMap.put("VALUE_SERIALIZER_CLASS_CONFIG", cmbVALUE_SERIALIZER_CLASS_CONFIG.getText());

		cmbVALUE_SERIALIZER_CLASS_CONFIG.setFont(getFontForControl("VALUE_SERIALIZER_CLASS_CONFIG"));
		cmbVALUE_SERIALIZER_CLASS_CONFIG.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				attributeMap.put("VALUE_SERIALIZER_CLASS_CONFIG", cmbVALUE_SERIALIZER_CLASS_CONFIG.getText());
				cmbVALUE_SERIALIZER_CLASS_CONFIG.setFont(getFontForControl("VALUE_SERIALIZER_CLASS_CONFIG"));

				if(dialog != null)
					dialog.dirty = true;				
			}
		});

		lblAuthType = new Label(adapterComposite, SWT.NULL);
		lblAuthType.setText(LocalizedText.getLocalizedString("LBL_AUTH_TYPE"));

		cmbAuthType = new Combo(adapterComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbAuthType.setItems(new String[] {"NONE", "SASL_PLAIN", "SSL"});
		cmbAuthType.setFont(getFontForControl("AUTH_TYPE"));
		
		// Same handling as the inbound form: a missing mode becomes NONE in the map before the
		// case-insensitive match below.
		if(attributeMap.get("AUTH_TYPE") == null)
			attributeMap.put("AUTH_TYPE", "NONE");

		if(((String)attributeMap.get("AUTH_TYPE")).equalsIgnoreCase("SASL_PLAIN"))
			cmbAuthType.setText("SASL_PLAIN");
		else if(((String)attributeMap.get("AUTH_TYPE")).equalsIgnoreCase("SSL"))
			cmbAuthType.setText("SSL");
		else
			cmbAuthType.setText("NONE");

		// Stores the selected mode, then setAuthType enables and clears rows, then the parent is
		// laid out again.
		cmbAuthType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				attributeMap.put("AUTH_TYPE", cmbAuthType.getText());
				setAuthType();
				cmbAuthType.getParent().layout();

				if(dialog != null)
					dialog.dirty = true;
			}
		});

		lblUserName = new Label(adapterComposite, SWT.NULL);
		lblUserName.setText(LocalizedText.getLocalizedString("LBL_USERNAME"));

		txtUserName = new Text(adapterComposite, SWT.BORDER);
		txtUserName.setText(attributeMap.get("USERNAME") != null ? (String)attributeMap.get("USERNAME") : "");
		txtUserName.setFont(getFontForControl("USERNAME"));
		txtUserName.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("USERNAME", txtUserName.getText());
				txtUserName.setFont(getFontForControl("USERNAME"));

				if(dialog != null)
					dialog.dirty = true;
			}
		});
		
		if(!isDataConnectionDialog) {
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
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		lblPassword = new Label(adapterComposite, SWT.NULL);
		lblPassword.setText(LocalizedText.getLocalizedString("LBL_PASSWORD"));

		txtPassword = new Text(adapterComposite, SWT.BORDER);
		txtPassword.setText(attributeMap.get("PASSWORD") != null ? (String)attributeMap.get("PASSWORD") : "");
		txtPassword.setFont(getFontForControl("PASSWORD"));
		// Masked on screen only; PASSWORD receives the plain text on focus loss.
		txtPassword.setEchoChar('*');
		txtPassword.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("PASSWORD", txtPassword.getText());
				txtPassword.setFont(getFontForControl("PASSWORD"));

				if(dialog != null)
					dialog.dirty = true;
			}
		});
		
		if(!isDataConnectionDialog) {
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
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		lblSSLType = new Label(adapterComposite, SWT.NULL);
		lblSSLType.setText(LocalizedText.getLocalizedString("LBL_SSL_TYPE"));

		cmbSSLType = new Combo(adapterComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbSSLType.setItems(new String[] {LocalizedText.getLocalizedString("NONE"), "TLSv1.3", "TLSv1.2", "TLSv1.1", "TLSv1"});
		// Same seeding as the inbound SSL combo: the localized NONE is the fallback, and an
		// unmatched stored value leaves the combo empty.
		cmbSSLType.setText(attributeMap.get("SSL_TYPE") != null ? (String)attributeMap.get("SSL_TYPE") : LocalizedText.getLocalizedString("NONE"));
		// Writes the combo text back, including the localized NONE or an empty string. The handler
		// below removes the key for NONE instead.
		attributeMap.put("SSL_TYPE", cmbSSLType.getText());
		cmbSSLType.setFont(getFontForControl("SSL_TYPE"));
		cmbSSLType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				String str = cmbSSLType.getText();

				if(str.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || str.equals(LocalizedText.getLocalizedString("SELECT")) || str.equals(LocalizedText.getLocalizedString("NONE")))
					attributeMap.remove("SSL_TYPE");
				else
					attributeMap.put("SSL_TYPE", str);

				setSSLType();

				if(dialog != null)
					dialog.dirty = true;
			}
		});

		lblKeystorePassword = new Label(adapterComposite, SWT.NULL);
		lblKeystorePassword.setText(LocalizedText.getLocalizedString("LBL_KEYSTORE_PASSWORD"));
		// Keystore rows start disabled here too and are enabled only by setAuthType in SSL mode.
		lblKeystorePassword.setEnabled(false);

		txtKeystorePassword = new Text(adapterComposite, SWT.BORDER);
		txtKeystorePassword.setText(attributeMap.get("KEYSTORE_PWD") != null ? (String)attributeMap.get("KEYSTORE_PWD") : "");
		txtKeystorePassword.setFont(getFontForControl("KEYSTORE_PWD"));
		txtKeystorePassword.setEchoChar('*');
		txtKeystorePassword.setEnabled(false);
		txtKeystorePassword.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("KEYSTORE_PWD", txtKeystorePassword.getText());
				txtKeystorePassword.setFont(getFontForControl("KEYSTORE_PWD"));

				if(dialog != null)
					dialog.dirty = true;
			}
		});
		
		if(!isDataConnectionDialog) {
			btnKeystorePassword = new Button(adapterComposite, SWT.PUSH);
			btnKeystorePassword.setText("...");
			btnKeystorePassword.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtKeystorePassword);
						props.put("TYPE", lblKeystorePassword.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("KEYSTORE_PWD", txtKeystorePassword.getText());
						txtKeystorePassword.setFont(getFontForControl("KEYSTORE_PWD"));
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		lblKeyPassword = new Label(adapterComposite, SWT.NULL);
		lblKeyPassword.setText(LocalizedText.getLocalizedString("LBL_KEY_PASSWORD"));
		lblKeyPassword.setEnabled(false);

		txtKeyPassword = new Text(adapterComposite, SWT.BORDER);
		txtKeyPassword.setText(attributeMap.get("KEY_PWD") != null ? (String)attributeMap.get("KEY_PWD") : "");
		txtKeyPassword.setFont(getFontForControl("KEY_PWD"));
		txtKeyPassword.setEchoChar('*');
		txtKeyPassword.setEnabled(false);
		txtKeyPassword.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("KEY_PWD", txtKeyPassword.getText());
				txtKeyPassword.setFont(getFontForControl("KEY_PWD"));

				if(dialog != null)
					dialog.dirty = true;
			}
		});
		
		if(!isDataConnectionDialog) {
			btnKeyPassword = new Button(adapterComposite, SWT.PUSH);
			btnKeyPassword.setText("...");
			btnKeyPassword.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtKeyPassword);
						props.put("TYPE", lblKeyPassword.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("KEY_PWD", txtKeyPassword.getText());
						txtKeyPassword.setFont(getFontForControl("KEY_PWD"));
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		lblPathToKeystore = new Label(adapterComposite, SWT.NULL);
		lblPathToKeystore.setText(LocalizedText.getLocalizedString("LBL_KEYSTORE"));
		lblPathToKeystore.setEnabled(false);

		txtPathToKeystore = new Text(adapterComposite, SWT.BORDER);
		txtPathToKeystore.setText(attributeMap.get("KEYSTORE") != null ? (String)attributeMap.get("KEYSTORE") : "");
		txtPathToKeystore.setFont(getFontForControl("KEYSTORE"));
		txtPathToKeystore.setEnabled(false);
		txtPathToKeystore.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("KEYSTORE", txtPathToKeystore.getText());
				txtPathToKeystore.setFont(getFontForControl("KEYSTORE"));

				if(dialog != null)
					dialog.dirty = true;
			}
		});
		
		// Wizard handler for the keystore path that also marks the dialog dirty after storing
		// KEYSTORE.
		if(!isDataConnectionDialog) {
			btnPathToKeystore = new Button(adapterComposite, SWT.PUSH);
			btnPathToKeystore.setText("...");
			btnPathToKeystore.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtPathToKeystore);
						props.put("TYPE", lblPathToKeystore.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("KEYSTORE", txtPathToKeystore.getText());
						txtPathToKeystore.setFont(getFontForControl("KEYSTORE"));

						if(dialog != null)
							dialog.dirty = true;
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		if(!isDataConnectionDialog) {
			btnPathToKeystoreFileBrowser = new Button(adapterComposite, SWT.PUSH);
			btnPathToKeystoreFileBrowser.setImage(ImageManager.imgFolder16);
			btnPathToKeystoreFileBrowser.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					try {
						// Shares the single FileDialog field with the truststore browser and
						// creates it on the first click from either button.
						if(fileDialog == null)
							fileDialog = new FileDialog(shell, SWT.OPEN);

						fileDialog.setText("Select File");

						// Opens at the stored KEYSTORE value when one exists.
						String selectedDirectory = "";

						if(selectedDirectory == null || selectedDirectory.length() <= 0)
							if(attributeMap.get("KEYSTORE") != null)
								selectedDirectory = attributeMap.get("KEYSTORE").toString();

						fileDialog.setFilterPath(selectedDirectory);
						// Returns without changes when the picker is cancelled.
						if(fileDialog.open() == null)
							return;

						String filePath = fileDialog.getFilterPath();
						String fileName = fileDialog.getFileName();
						// Joins the directory and file name with File.separator and normalizes the
						// result before showing and storing it.
						txtPathToKeystore.setText(FileUtil.makePathConsistant(filePath + File.separator + fileName));
						txtPathToKeystore.setFont(getFontForControl("KEYSTORE"));
						attributeMap.put("KEYSTORE", txtPathToKeystore.getText());

						if(dialog != null)
							dialog.dirty = true;						
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		lblTruststorePassword = new Label(adapterComposite, SWT.NULL);
		lblTruststorePassword.setText(LocalizedText.getLocalizedString("LBL_TRUSTSTORE_PASSWORD"));
		// Truststore rows follow setSSLType, independently of the auth mode.
		lblTruststorePassword.setEnabled(false);

		txtTruststorePassword = new Text(adapterComposite, SWT.BORDER);
		txtTruststorePassword.setText(attributeMap.get("TRUSTSTORE_PWD") != null ? (String)attributeMap.get("TRUSTSTORE_PWD") : "");
		txtTruststorePassword.setFont(getFontForControl("TRUSTSTORE_PWD"));
		txtTruststorePassword.setEchoChar('*');
		txtTruststorePassword.setEnabled(false);
		txtTruststorePassword.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("TRUSTSTORE_PWD", txtTruststorePassword.getText());
				txtTruststorePassword.setFont(getFontForControl("TRUSTSTORE_PWD"));

				if(dialog != null)
					dialog.dirty = true;
			}
		});
		
		if(!isDataConnectionDialog) {
			btnTruststorePassword = new Button(adapterComposite, SWT.PUSH);
			btnTruststorePassword.setText("...");
			btnTruststorePassword.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtTruststorePassword);
						props.put("TYPE", lblTruststorePassword.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("TRUSTSTORE_PWD", txtTruststorePassword.getText());
						txtTruststorePassword.setFont(getFontForControl("TRUSTSTORE_PWD"));					
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		lblPathToTruststore = new Label(adapterComposite, SWT.NULL);
		lblPathToTruststore.setText(LocalizedText.getLocalizedString("LBL_TRUSTSTORE"));
		// Truststore path row, disabled until setSSLType sees anything other than NONE.
		lblPathToTruststore.setEnabled(false);

		txtPathToTruststore = new Text(adapterComposite, SWT.BORDER);
		txtPathToTruststore.setText(attributeMap.get("TRUSTSTORE") != null ? (String)attributeMap.get("TRUSTSTORE") : "");
		txtPathToTruststore.setFont(getFontForControl("TRUSTSTORE"));
		txtPathToTruststore.setEnabled(false);
		txtPathToTruststore.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put("TRUSTSTORE", txtPathToTruststore.getText());
				txtPathToTruststore.setFont(getFontForControl("TRUSTSTORE"));

				if(dialog != null)
					dialog.dirty = true;
			}
		});
		
		if(!isDataConnectionDialog) {
			btnPathToTruststore = new Button(adapterComposite, SWT.PUSH);
			btnPathToTruststore.setText("...");
			btnPathToTruststore.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					try {
						HashMap props = new HashMap();
						props.put("TXT_REMOTE", txtPathToTruststore);
						props.put("TYPE", lblPathToTruststore.getText());
						new WFSessionVarWizard2(props, true);
						attributeMap.put("TRUSTSTORE", txtPathToTruststore.getText());
						txtPathToTruststore.setFont(getFontForControl("TRUSTSTORE"));

						if(dialog != null)
							dialog.dirty = true;
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		if(!isDataConnectionDialog) {
			btnPathToTruststoreFileBrowser = new Button(adapterComposite, SWT.PUSH);
			btnPathToTruststoreFileBrowser.setImage(ImageManager.imgFolder16);
			btnPathToTruststoreFileBrowser.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					try {
						// Reuses the FileDialog that either browse button may already have
						// created.
						if(fileDialog == null)
							fileDialog = new FileDialog(shell, SWT.OPEN);

						fileDialog.setText("Select File");

						String selectedDirectory = "";

						if(selectedDirectory == null || selectedDirectory.length() <= 0)
							if(attributeMap.get("TRUSTSTORE") != null)
								selectedDirectory = attributeMap.get("TRUSTSTORE").toString();

						fileDialog.setFilterPath(selectedDirectory);
						// Returns without changes when the picker is cancelled.
						if(fileDialog.open() == null)
							return;

						String filePath = fileDialog.getFilterPath();
						String fileName = fileDialog.getFileName();
						// Same path construction as the keystore browser; the map receives the
						// normalized text shown in the field.
						txtPathToTruststore.setText(FileUtil.makePathConsistant(filePath + File.separator + fileName));
						txtPathToTruststore.setFont(getFontForControl("TRUSTSTORE"));
						attributeMap.put("TRUSTSTORE", txtPathToTruststore.getText());

						if(dialog != null)
							dialog.dirty = true;						
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}
		
		// Must come after every control is created, as in the inbound builder. For a new
		// configuration with no AUTH_TYPE, this call writes empty USERNAME, PASSWORD, KEYSTORE,
		// KEYSTORE_PWD and KEY_PWD entries.
		setAuthType();
		setSSLType();

		// Same grid as the inbound layout: labels at x=10, inputs from x=150, each row 8 px below
		// the previous label.
		FormData data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 10);
		lblTopicName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
		txtTopicName.setLayoutData(data);
		
		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(0, 8);
			data.left = new FormAttachment(txtTopicName, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnTopicName.setLayoutData(data);
		}
		
		data = new FormData();
		data.top = new FormAttachment(lblTopicName, 8);
		data.left = new FormAttachment(0, 10);
		lblBOOTSTRAP_SERVERS_CONFIG.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTopicName, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
		txtBOOTSTRAP_SERVERS_CONFIG.setLayoutData(data);

		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblTopicName, 8);
			data.left = new FormAttachment(txtBOOTSTRAP_SERVERS_CONFIG, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnBOOTSTRAP_SERVERS_CONFIG.setLayoutData(data);
		}
		
		// The client id row takes the third position, where the inbound form places group id.
		data = new FormData();
		data.top = new FormAttachment(lblBOOTSTRAP_SERVERS_CONFIG, 8);
		data.left = new FormAttachment(0, 10);
		lblCLIENT_ID_CONFIG.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblBOOTSTRAP_SERVERS_CONFIG, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
		txtCLIENT_ID_CONFIG.setLayoutData(data);

		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblBOOTSTRAP_SERVERS_CONFIG, 8);
			data.left = new FormAttachment(txtCLIENT_ID_CONFIG, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnCLIENT_ID_CONFIG.setLayoutData(data);
		}
		
		data = new FormData();
		data.top = new FormAttachment(lblCLIENT_ID_CONFIG, 8);
		data.left = new FormAttachment(0, 10);
		lblKEY_SERIALIZER_CLASS_CONFIG.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblCLIENT_ID_CONFIG, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbKEY_SERIALIZER_CLASS_CONFIG.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblKEY_SERIALIZER_CLASS_CONFIG, 8);
		data.left = new FormAttachment(0, 10);
		lblVALUE_SERIALIZER_CLASS_CONFIG.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblKEY_SERIALIZER_CLASS_CONFIG, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbVALUE_SERIALIZER_CLASS_CONFIG.setLayoutData(data);

		data = new FormData();
		// The auth row attaches below the value serializer label, because the outbound form has no
		// offset, poll or timeout rows.
		data.top = new FormAttachment(lblVALUE_SERIALIZER_CLASS_CONFIG, 8);
		data.left = new FormAttachment(0, 10);
		lblAuthType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblVALUE_SERIALIZER_CLASS_CONFIG, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbAuthType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblAuthType, 8);
		data.left = new FormAttachment(0, 10);
		lblUserName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblAuthType, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
		txtUserName.setLayoutData(data);
		
		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblAuthType, 8);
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
		data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
		txtPassword.setLayoutData(data);
		
		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblUserName, 8);
			data.left = new FormAttachment(txtPassword, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnPassword.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblPassword, 8);
		data.left = new FormAttachment(0, 10);
		lblSSLType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPassword, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbSSLType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSSLType, 8);
		data.left = new FormAttachment(0, 10);
		lblPathToKeystore.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSSLType, 8);
		data.left = new FormAttachment(0, 150);
		// Two-button keystore row geometry: the Text stops 70 px from the edge, leaving two 30 px
		// button slots.
		data.right = new FormAttachment(100, !isDataConnectionDialog ? -70 : -10);
		txtPathToKeystore.setLayoutData(data);
		
		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblSSLType, 8);
			data.left = new FormAttachment(txtPathToKeystore, 1);
			data.right = new FormAttachment(100, -40);
			data.height = 20;
			btnPathToKeystore.setLayoutData(data);
		}
		
		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblSSLType, 8);
			data.left = new FormAttachment(btnPathToKeystore, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnPathToKeystoreFileBrowser.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblPathToKeystore, 8);
		data.left = new FormAttachment(0, 10);
		lblKeystorePassword.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPathToKeystore, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
		txtKeystorePassword.setLayoutData(data);
		
		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblPathToKeystore, 8);
			data.left = new FormAttachment(txtKeystorePassword, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnKeystorePassword.setLayoutData(data);
		}
		
		data = new FormData();
		data.top = new FormAttachment(lblKeystorePassword, 8);
		data.left = new FormAttachment(0, 10);
		lblKeyPassword.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblKeystorePassword, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
		txtKeyPassword.setLayoutData(data);
		
		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblKeystorePassword, 8);
			data.left = new FormAttachment(txtKeyPassword, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnKeyPassword.setLayoutData(data);
		}
		
		data = new FormData();
		data.top = new FormAttachment(lblKeyPassword, 8);
		data.left = new FormAttachment(0, 10);
		lblPathToTruststore.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblKeyPassword, 8);
		data.left = new FormAttachment(0, 150);
		// The truststore row reuses the two-button geometry, with its browse button chained to the
		// "..." button.
		data.right = new FormAttachment(100, !isDataConnectionDialog ? -70 : -10);
		txtPathToTruststore.setLayoutData(data);
		
		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblKeyPassword, 8);
			data.left = new FormAttachment(txtPathToTruststore, 1);
			data.right = new FormAttachment(100, -40);
			data.height = 20;
			btnPathToTruststore.setLayoutData(data);
		}
		
		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblKeyPassword, 8);
			data.left = new FormAttachment(btnPathToTruststore, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnPathToTruststoreFileBrowser.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(lblPathToTruststore, 8);
		data.left = new FormAttachment(0, 10);
		lblTruststorePassword.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPathToTruststore, 8);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, !isDataConnectionDialog ? -40 : -10);
		txtTruststorePassword.setLayoutData(data);
		
		if(!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblPathToTruststore, 8);
			data.left = new FormAttachment(txtTruststorePassword, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnTruststorePassword.setLayoutData(data);
		}

		// Recomputes the layout without cached sizes so the outbound FormData takes effect.
		adapterComposite.layout(true);
	} // end createOutboundAdapter
}
