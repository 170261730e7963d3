/*
 * Builds the scrollable template-properties tab of the outbound template editor. The tab has a
 * data type combo with its version, message type and trigger event rows, a group box whose content
 * depends on the data type, the inbound dependency pickers, a column of options that apply to all
 * fields, and, when ClientController reports no product type, a trading partner lookup tree with
 * its own field type editor. Widget events write through DataProvider and into the
 * OutboundTemplateMaintenance kept in the Session under "SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE",
 * then ask OutboundController to rebuild the template and redraw the loop trees.
 * populateTempPropsComposite loads stored values into the widgets. setDataTypeSelection chooses
 * the group box, creating each sub-composite the first time it is needed. The database panel keeps
 * a JDBC Connection field that its connect, disconnect and reselection actions open and close.
 */
package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.db.DBUtils;
import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.comp.DatabaseSchemaDialog;
import com.norsalor.bridgegate.gui.comp.DelimiterDialog;
import com.norsalor.bridgegate.gui.comp.ModalProgressBarDialog;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.StatusbarManager;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingDataGenerator;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingData;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.gui.utils.AuthUtils;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Every widget is a field so that listeners, the populate methods and setDataTypeSelection can
 * reach one another. The JSON, CSV/fixed-length, database and delimiter sub-composites are built
 * lazily, so code that touches their widgets depends on the matching create method having run
 * first.
 */
public class TemplatePropertiesScreen extends OutboundScreenBase {

	/**
	 * Called from outside the constructor. The null check is needed because the data connection
	 * button only exists once createDBComposite has run. This method only disables the button and
	 * never enables it again.
	 */
	public void restrictRights() {
		if (btnOpenDataConnectionDialog != null) {
			if (!AuthUtils.userHasAccountRights()) {
				btnOpenDataConnectionDialog.setEnabled(false);
			}
		}
	}

	/**
	 * Read from the Session once, when the screen object is created. Every MessageBox in this
	 * class uses it as parent, so the "SHELL" attribute must be set before construction.
	 */
	Shell shell = (Shell) Session.getAttribute("SHELL");
	/**
	 * Supplies the map of database drivers keyed by database type. connectToDatabase and
	 * setSchemaSelection use it to find the JDBC driver class name.
	 */
	BridgeGateController bc = BridgeGateController.getInstance();

	// this composite goes into scrolledComposite
	Composite tempPropsComposite;

	Composite dataTypeComposite;

	/**
	 * Content of partnerLookupDataViewForm, holding the lookup field type combo and
	 * fieldTypeViewForm. It is only built when the trading partner section exists.
	 */
	Composite partnerLookupDataComposite;
	/**
	 * Constant-value editor for the selected lookup field. createConstantTypeComposite and
	 * createFieldTypeComposite each dispose the other's composite and null its field, so at most
	 * one of this and fieldTypeComposite is alive at a time.
	 */
	Composite constantTypeComposite;

	Composite fieldTypeComposite;

	/**
	 * Live JDBC connection opened by connectToDatabase. It is closed when another data connection
	 * is chosen, when the data connection dialog is opened, or when the connect button is clicked
	 * while it shows a label other than the connect text.
	 */
	public Connection connection;
	public Combo cmbTxnSet;
	public Combo cmbDataType;
	public Combo cmbInboundTemplateGroup;
	public Combo cmbInboundTemplate;
	public Combo cmbSendRecords;
	public Combo cmbDataTypeVersion;
	/**
	 * Its text is the name that setSFSchemaSelection looks up among the outbound data connections.
	 */
	public Combo cmbSFDataConnection;
	public Combo cmbJSONValidationType;

	/**
	 * Builds the whole tab in one pass. Widgets are created first with their listeners, then
	 * FormData attachments stack them top to bottom, then the composite is placed in the scroller
	 * and the tab. No template values are loaded here; populateTempPropsComposite does that
	 * afterwards.
	 */
	public TemplatePropertiesScreen(TabFolder tabFolder, TabItem tabItem) {
		ScrolledComposite sc = new ScrolledComposite(tabFolder,
				SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		// With both expand flags on and a minimum of 290 by 1370 pixels, the scroller stretches
		// the content to the tab's size but shows scrollbars once the tab is narrower or shorter
		// than that. One page click on the vertical bar moves 200 pixels.
		sc.setMinWidth(290);
		sc.setMinHeight(1370);
		sc.getVerticalBar().setPageIncrement(200);

		tempPropsComposite = new Composite(sc, SWT.NONE);
		tempPropsComposite.setLayout(new FormLayout());

		lblDataType = new Label(tempPropsComposite, SWT.NONE);
		lblDataType.setText(LocalizedText
				.getLocalizedString("LBL_DATA_TYPE"));
		cmbDataType = new Combo(tempPropsComposite, SWT.BORDER
				| SWT.READ_ONLY);
		// The list starts from every localized data type and then drops the NVP and EXCEL entries,
		// so those two types cannot be picked from this combo.
		cmbDataType.setItems(DataType.getLocalizedDataTypes());
		cmbDataType.remove(DataType.getLocalizedTypeFromDataType("NVP"));
		cmbDataType.remove(DataType.getLocalizedTypeFromDataType("EXCEL"));
		// First of two selection listeners on this combo. It may veto the change, clears every
		// outbound delimiter, seeds type-specific defaults into the template maintenance and then
		// hands the type to setDataTypeSelection, which swaps the group box and rebuilds the
		// template.
		cmbDataType.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session
							.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");

					// A type change on a 5010-related template that contains field-group loops
					// representing repeating fields needs confirmation. Cancel puts the combo back
					// to the localized name of the type DataProvider still holds and leaves
					// everything else untouched.
					if (DataProvider.is5010related()
							&& DataProvider
									.containsFieldGroupLoopsRepresentingRepeatingFields()) {
						MessageBox box = new MessageBox(shell, SWT.ICON_WARNING
								| SWT.CANCEL | SWT.OK);
						box.setText(LocalizedText
										.getLocalizedString("BOX_DATA_TYPE_CHANGE_REPEATING_INSTANCE_HEADER"));
						box.setMessage(LocalizedText
								.getLocalizedString("BOX_DATA_TYPE_CHANGE_REPEATING_INSTANCE_WARNING"));
						int ok = box.open();
						if (ok != SWT.OK) {
							if (DataProvider.getDataType() != null) {
								String dtype = DataProvider.getDataType();
								cmbDataType.setText(LocalizedText
										.getLocalizedString(dtype));
							}
							return;
						}
					}

					// The combo shows localized names, while the rest of the handler and the
					// template header work with the core type key, so the text is converted back
					// here.
					String type = DataType.getDataTypeFromLocalizedType(cmbDataType
							.getText());

					if (otMaint != null) {
						// Delimiters and the FILL_CHARACTER_VALIDATION header entry are cleared
						// first. The defaults below, and those setDataTypeSelection applies to
						// empty EDI and HL7 delimiters, then start from blank values instead of
						// inheriting the previous type's characters.
						resetOutboundDelimiters(otMaint);
					}

					// CSV gets a comma field delimiter. FIXED_LENGTH gets an empty one plus
					// FILL_CHARACTER_VALIDATION "TRUE" in the header. DATABASE turns quote-all on
					// both in the checkbox and in DataProvider.
					if ("CSV".equals(type)) {
						otMaint.setDelimiter(",");
					} else if ("FIXED_LENGTH".equals(type)) {
						otMaint.setDelimiter("");
						otMaint.getTemplateHeader().put(
								"FILL_CHARACTER_VALIDATION", "TRUE");
					} else if ("DATABASE".equals(type)) {
						btnQuoteAll.setSelection(true);
						DataProvider.setQuoteAll(true);
					}

					// The "EDI X12" SUB_TYPE marker is set for EDI and survives a switch to
					// DELIMITED; any other new type drops it. For example, going from EDI to
					// DELIMITED keeps SUB_TYPE, while going from EDI to CSV removes it.
					if ("EDI".equals(type)) {
						otMaint.getTemplateHeader().put("SUB_TYPE", "EDI X12");
					} else if ("EDI X12".equals(otMaint.getTemplateHeader()
							.get("SUB_TYPE"))) {
						if (!"DELIMITED".equals(type))
							otMaint.getTemplateHeader().remove("SUB_TYPE");
					}

					// Passing false marks this as a user change, so setDataTypeSelection rebuilds
					// the template maintenance and redraws the loop trees instead of only filling
					// widgets.
					setDataTypeSelection(type, false);

				} catch (Throwable t) {
					// Any Throwable from the handler is shown through ExceptionScreen instead of
					// leaving the SWT listener.
					new ExceptionScreen(t);
				}
			}

			// Nulls every delimiter and the escape character on the maintenance object and removes
			// the fill-character flag from its header.
			private void resetOutboundDelimiters(
					OutboundTemplateMaintenance otMaint) {
				otMaint.setDelimiter(null);
				otMaint.setLineDelimiter(null);
				otMaint.setGroupDelimiter(null);
				otMaint.setRecordDelimiter(null);
				otMaint.setSubGroupDelimiter(null);
				otMaint.setRepetitionDelimiter(null);
				otMaint.setEscapeChar(null);
				otMaint.getTemplateHeader().remove("FILL_CHARACTER_VALIDATION");
			}
		});
		// Registered second, so SWT runs it after the type change handled above. It compares the
		// displayed combo text with the literal "JSON", enables the escape-all and
		// include-if-null-all boxes only then, and restores their checks from DataProvider.
		cmbDataType.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				btnEscapeAll.setEnabled("JSON".equals(cmbDataType.getText()));
				btnEscapeAll.setSelection("JSON".equals(cmbDataType.getText())
						&& DataProvider.getEscapeAll());
				btnIncludeIfNullAll.setEnabled("JSON".equals(cmbDataType
						.getText()));
				btnIncludeIfNullAll.setSelection("JSON".equals(cmbDataType
						.getText())
						&& DataProvider.getIncludeNullAll());
			}

		});

		cmbDataType.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent event) {
				try {
					Utils.ignoreMouseWheel(event);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		lblDataTypeVersion = new Label(tempPropsComposite, SWT.NONE);
		lblDataTypeVersion.setText(LocalizedText
				.getLocalizedString("LBL_DATATYPE_VERSION") + ":");
		cmbDataTypeVersion = new Combo(tempPropsComposite, SWT.BORDER
				| SWT.READ_ONLY);
		// Every version change asks for confirmation, and the warning gains the repeating-instance
		// note when the template is 5010-related and holds field-group loops for repeating fields.
		// OK applies the version as a user change through setDataTypeVersionSelection. Cancel
		// writes DataProvider's stored version back into the combo.
		cmbDataTypeVersion.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					MessageBox box = new MessageBox(shell, SWT.ICON_WARNING
							| SWT.CANCEL | SWT.OK);
					box.setText(LocalizedText.getLocalizedString("BOX_VER_CHANGE_HEADER"));
					box.setMessage(LocalizedText.getLocalizedString("BOX_VER_CHANGE_WARNING"));

					if (DataProvider.is5010related()
							&& DataProvider
									.containsFieldGroupLoopsRepresentingRepeatingFields()) {
						box.setMessage(box.getMessage() + "\n"
								+ LocalizedText
										.getLocalizedString("BOX_DATA_TYPE_CHANGE_REPEATING_INSTANCE_WARNING"));
					}
					int ok = box.open();
					if (ok == SWT.OK) {
						setDataTypeVersionSelection(
								cmbDataTypeVersion.getText(), false);
					} else {
						if (DataProvider.getDataTypeVersion() != null) {
							cmbDataTypeVersion.setText(DataProvider
									.getDataTypeVersion());
						}
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}

		});

		lblMessageType = new Label(tempPropsComposite, SWT.NONE);
		lblMessageType.setText(LocalizedText
				.getLocalizedString("MESSAGE_TYPE") + ":");
		// Unlike most combos here, this one lacks READ_ONLY, so its text can be typed as well as
		// picked.
		cmbMessageType = new Combo(tempPropsComposite, SWT.BORDER);
		// A confirmed message type change clears the trigger event and refills its combo, so the
		// trigger event chosen before is not carried over. On Cancel the stored message type is
		// written back.
		cmbMessageType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					MessageBox box = new MessageBox(shell, SWT.ICON_WARNING
							| SWT.CANCEL | SWT.OK);
					box.setMessage(LocalizedText
							.getLocalizedString("BOX_MSGTYPE_TRGREVNT_CHANGE_WARNING"));
					box.setText(LocalizedText
							.getLocalizedString("BOX_MSGTYPE_TRGREVNT_CHANGE_HEADER"));
					int ok = box.open();
					if (ok == SWT.OK) {
						setMessageTypeSelection(cmbMessageType.getText(), false);
						DataProvider.setTriggerEvent(null);
						populateTriggerEvent(false);
					} else {
						if (DataProvider.getMessageType() != null) {
							cmbMessageType
									.setText(DataProvider.getMessageType());
						}
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		lblTriggerEvent = new Label(tempPropsComposite, SWT.NONE);
		lblTriggerEvent.setText("Trigger Event:");
		cmbTriggerEvent = new Combo(tempPropsComposite, SWT.BORDER);
		// Follows the same confirm-or-revert pattern as the message type combo. OK stores the
		// trigger event as a user change, which rebuilds the template and the trees.
		cmbTriggerEvent.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					MessageBox box = new MessageBox(shell, SWT.ICON_WARNING
							| SWT.CANCEL | SWT.OK);
					box.setMessage(LocalizedText
							.getLocalizedString("BOX_MSGTYPE_TRGREVNT_CHANGE_WARNING"));
					box.setText(LocalizedText
							.getLocalizedString("BOX_MSGTYPE_TRGREVNT_CHANGE_HEADER"));
					int ok = box.open();
					if (ok == SWT.OK) {
						setTriggerEventSelection(cmbTriggerEvent.getText(),
								false);
					} else {
						if (DataProvider.getTriggerEvent() != null) {
							cmbTriggerEvent.setText(DataProvider
									.getTriggerEvent());
						}
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// begin first group box
		dataTypeViewForm = new ViewForm(tempPropsComposite, SWT.NONE);

		// begin second group box
		lblInboundDepenency = new Label(tempPropsComposite, SWT.NONE);
		lblInboundDepenency.setText(LocalizedText
				.getLocalizedString("LBL_IN_DEPENDANCY"));
		lblInboundTemplateGroup = new Label(tempPropsComposite, SWT.NONE);
		lblInboundTemplateGroup.setText(LocalizedText
				.getLocalizedString("LBL_TEMP_GROUP"));
		cmbInboundTemplateGroup = new Combo(tempPropsComposite, SWT.BORDER
				| SWT.READ_ONLY);
		// Items are the workflow group names from Utils. The selected group decides which inbound
		// templates the next combo offers.
		cmbInboundTemplateGroup.setItems(Utils
				.getWorkflowGroupNamesForCombo());
		// Changing the group clears the inbound template list and the stored dependency, then
		// rebuilds the maintenance before anything else. A placeholder group leaves only the
		// EMPTY_COMBO entry and turns View off. Otherwise the group's templates are listed and the
		// first is shown, but only a list with exactly one non-placeholder entry sets the
		// dependency at once. For example, a group returning just "Orders" makes "Orders" the
		// dependency, while a longer list waits for the user. Loop trees are redrawn on every
		// path.
		cmbInboundTemplateGroup.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					cmbInboundTemplate.removeAll();
					DataProvider.setInboundDependency(null);
					String group = cmbInboundTemplateGroup.getText();
					// Runs after the dependency is cleared, so the rebuilt maintenance object
					// stored back into the Session no longer refers to the previous inbound
					// template.
					refreshOutboundTemplateMaintenance();

					if (group.equals(LocalizedText
							.getLocalizedString("EMPTY_COMBO"))
							|| group.equals(LocalizedText
									.getLocalizedString("SELECT"))) {
						cmbInboundTemplate.add(LocalizedText
								.getLocalizedString("EMPTY_COMBO"));
						cmbInboundTemplate.setText(cmbInboundTemplate
								.getItem(0));
						btnViewInboundTemplate.setEnabled(false);
						OutboundController.populateLoopTrees();
						return;
					}
					cmbInboundTemplate.setItems(OutboundController
							.getInboundTempComboValues(group));
					String inbound = cmbInboundTemplate.getItem(0);
					cmbInboundTemplate.setText(inbound);
					if (cmbInboundTemplate.getItemCount() == 1) {
						if (!inbound.equals(LocalizedText
								.getLocalizedString("EMPTY_COMBO"))) {
							setInboundTemplateSelection(inbound);
						}
					}
					OutboundController.populateLoopTrees();
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		lblInboundTemplate = new Label(tempPropsComposite, SWT.NONE);
		lblInboundTemplate.setText(LocalizedText
				.getLocalizedString("LBL_TEMP"));
		cmbInboundTemplate = new Combo(tempPropsComposite, SWT.BORDER
				| SWT.READ_ONLY);
		cmbInboundTemplate.setItems(new String[] { LocalizedText
				.getLocalizedString("EMPTY_COMBO") });
		// Uses the same reset-then-apply order as the group combo: the dependency is cleared and
		// the maintenance rebuilt first, then a real template (neither EMPTY_COMBO nor SELECT)
		// becomes the dependency. The trees are redrawn either way.
		cmbInboundTemplate.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					DataProvider.setInboundDependency(null);
					refreshOutboundTemplateMaintenance();

					String inTemp = cmbInboundTemplate.getText();
					if (inTemp.equals(LocalizedText
							.getLocalizedString("EMPTY_COMBO"))
							|| inTemp.equals(LocalizedText
									.getLocalizedString("SELECT"))) {
						btnViewInboundTemplate.setEnabled(false);
						OutboundController.populateLoopTrees();
						return;
					}
					setInboundTemplateSelection(inTemp);
					OutboundController.populateLoopTrees();
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		btnViewInboundTemplate = new Button(tempPropsComposite, SWT.PUSH);
		btnViewInboundTemplate.setText(LocalizedText
				.getLocalizedString("MNU_VIEW"));
		// Writes the chosen template and group into the InboundSash preferences node, then opens
		// the inbound template screen through SashManager.
		btnViewInboundTemplate.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event e) {
				try {
					Preferences prefs = Preferences
							.of("/bridgegate/client/4.0/InboundSash");
					prefs.put("INBOUND_TEMPLATE",
							cmbInboundTemplate.getText());
					prefs.put("WORKFLOW_GROUP",
							cmbInboundTemplateGroup.getText());
					SashManager.showInboundTemplateScreen();
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		lblSendRecords = new Label(tempPropsComposite, SWT.NONE);
		lblSendRecords.setText(LocalizedText
				.getLocalizedString("LBL_SND_RECORDS"));
		cmbSendRecords = new Combo(tempPropsComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbSendRecords.setItems(new String[] {
				LocalizedText.getLocalizedString("LBL_ALL_AT_ONCE"),
				LocalizedText.getLocalizedString("LBL_ONE_AT_A_TIME") });
		// Defaults to the first entry, sending all records at once. setDataTypeSelection later
		// replaces both items with the execute-SQL choices for DATABASE.
		cmbSendRecords.setText(cmbSendRecords.getItem(0));
		// Allow Dynamic File Name stays available only when all records go at once; any other
		// choice unchecks and disables it and clears the flag in DataProvider. The localized combo
		// text itself is stored as the send-records value, which is why later code compares
		// against LocalizedText strings.
		cmbSendRecords.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				// enable or disable Allow Dynamic File Name only when Send
				// Records selection is Change
				try {
					if (LocalizedText.getLocalizedString("LBL_ALL_AT_ONCE")
							.equals(cmbSendRecords.getText())) {
						btnAllowDynamicFileName.setEnabled(true);
					} else {
						btnAllowDynamicFileName.setSelection(false);
						btnAllowDynamicFileName.setEnabled(false);
						DataProvider.setAllowDynamicFileName(false);
					}

					DataProvider.setSendRecords(cmbSendRecords.getText());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		btnAllowDynamicFileName = new Button(tempPropsComposite, SWT.CHECK);
		btnAllowDynamicFileName.setText(LocalizedText.getLocalizedString("BTN_ALLOW_DYNAMIC_FILENAME"));
		// Starts disabled. populateTempPropsComposite and setDataTypeSelection enable it when the
		// stored send-records value is the all-at-once text.
		btnAllowDynamicFileName.setEnabled(false);
		btnAllowDynamicFileName.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					DataProvider.setAllowDynamicFileName(btnAllowDynamicFileName.getSelection());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		btnIncludeIfNullAll = new Button(tempPropsComposite, SWT.CHECK);
		btnIncludeIfNullAll.setText(LocalizedText
				.getLocalizedString("BTN_INCLUDE_IF_NULL_ALL_FLDS"));
		// At construction the data type combo has no selection yet, so this evaluates to false and
		// the box starts disabled until a JSON type is shown.
		btnIncludeIfNullAll.setEnabled("JSON"
				.equals(cmbDataType.getText()));
		btnIncludeIfNullAll.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					DataProvider.setIncludeIfNullAll(btnIncludeIfNullAll
							.getSelection());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		btnQuoteAll = new Button(tempPropsComposite, SWT.CHECK);
		btnQuoteAll.setText(LocalizedText
				.getLocalizedString("BTN_QUOTE_ALL_FLDS"));
		btnQuoteAll.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					DataProvider.setQuoteAll(btnQuoteAll.getSelection());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// Clicks are ignored in fixed-length mode. This matches populateTempPropsComposite, which
		// unchecks and disables the box for fixed length.
		btnTrimAll = new Button(tempPropsComposite, SWT.CHECK);
		btnTrimAll.setText(LocalizedText.getLocalizedString("BTN_TRIM_ALL_FLDS"));
		btnTrimAll.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					if (!OutboundController.isFixedLength()) {
						DataProvider.setTrimAll(btnTrimAll.getSelection());
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// Instead of keeping one flag, the URL-encode property is pushed onto every field through
		// setCheckboxAllFields. The escape-all box below does the same with ESCAPE_DATA.
		btnURLEncodeAll = new Button(tempPropsComposite, SWT.CHECK);
		btnURLEncodeAll.setText(LocalizedText.getLocalizedString("BTN_URLENCODE_ALL_FLDS"));
		btnURLEncodeAll.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					DataProvider.setCheckboxAllFields(
							FieldProperty.URLENCODE, 
							btnURLEncodeAll.getSelection());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		btnEscapeAll = new Button(tempPropsComposite, SWT.CHECK);
		btnEscapeAll.setText(LocalizedText
				.getLocalizedString("BTN_ESCAPE_ALL_FIELDS"));
		btnEscapeAll.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					DataProvider.setCheckboxAllFields(FieldProperty.ESCAPE_DATA, 
							btnEscapeAll.getSelection());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// This and the checkboxes that follow each copy their state into one DataProvider setter
		// on every click. populateTempPropsComposite reads the same values back when a template is
		// loaded.
		btnKeepOriginalDataOnError = new Button(tempPropsComposite, SWT.CHECK);
		btnKeepOriginalDataOnError.setText(LocalizedText.getLocalizedString("BTN_KEEP_ORIG_DATA_ON_CONV_ERR"));
		btnKeepOriginalDataOnError.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					DataProvider.setKeepOriginalDataOnConversionError(btnKeepOriginalDataOnError.getSelection());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		btnSendDataIfBodyEmpty = new Button(tempPropsComposite, SWT.CHECK);
		btnSendDataIfBodyEmpty
				.setText(LocalizedText.getLocalizedString("BTN_SND_DATA_IF_BODY_EMPTY"));
		btnSendDataIfBodyEmpty.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					DataProvider.setSendDataIfBodyIsEmpty(btnSendDataIfBodyEmpty
							.getSelection());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		btnRemoveTrailingDelimiters = new Button(tempPropsComposite, SWT.CHECK);
		btnRemoveTrailingDelimiters
				.setText(LocalizedText.getLocalizedString("BTN_REM_TRAILING_EMPTY_FLD_DELIM"));
		btnRemoveTrailingDelimiters.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					DataProvider.setRemoveTrailingEmptyDelimiters(btnRemoveTrailingDelimiters
							.getSelection());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		btnDoNotIncrementInternalRelationCount = new Button(
				tempPropsComposite, SWT.CHECK);
		btnDoNotIncrementInternalRelationCount
				.setText(LocalizedText
						.getLocalizedString("BTN_DONT_INC_INT_RELATION_CNT"));
		btnDoNotIncrementInternalRelationCount.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					DataProvider.setDoNotIncrementInternalRelationCount(btnDoNotIncrementInternalRelationCount.getSelection());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// Shown and enabled for XML output. setDataTypeSelection hides it and clears the stored
		// flag for other types.
		btnSuppressAttributeMissingFieldIdentifiers = new Button(tempPropsComposite, SWT.CHECK);
		btnSuppressAttributeMissingFieldIdentifiers
				.setText(LocalizedText.getLocalizedString("BTN_SUPP_ATTRIB_MSSNG_FLD_IDENT"));
		btnSuppressAttributeMissingFieldIdentifiers.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					DataProvider.setSuppAttribMissngFldIdent(btnSuppressAttributeMissingFieldIdentifiers
							.getSelection());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// Shown together with the attribute-suppression box and managed through
		// enableSuppressEmptyRecords and disableSuppressEmptyRecords, so hiding it also resets its
		// stored value.
		btnSuppressEmptyRecords = new Button(tempPropsComposite, SWT.CHECK);
		btnSuppressEmptyRecords.setText(LocalizedText.getLocalizedString("BTN_SUPPRESS_EMPTY_RECORDS"));
		btnSuppressEmptyRecords.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					DataProvider.setSuppressEmptyRecords(btnSuppressEmptyRecords.getSelection());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// Visible only while OutboundController.isFixedLength() is true. The populate and
		// type-change code uncheck and hide it otherwise.
		btnFillCharacterValidation = new Button(tempPropsComposite, SWT.CHECK);
		btnFillCharacterValidation
				.setText(LocalizedText.getLocalizedString("BTN_FILL_CHAR_VALIDATION"));
		btnFillCharacterValidation.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					DataProvider.setFillCharacterValidation(btnFillCharacterValidation
							.getSelection());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		Label lblTradingPartners = null;
		Label lblSeparator = null;
		// The trading partner section is built only when ClientController reports no product type.
		// Otherwise the two labels stay null and tradingPartnerTree, partnerLookupDataViewForm and
		// the lookup widgets are never created. The layout block below and
		// populateTempPropsComposite check the same condition.
		if (ClientController.getProductType() == null) {
			lblTradingPartners = new Label(tempPropsComposite, SWT.NONE);
			lblTradingPartners
					.setText(LocalizedText.getLocalizedString("LBL_TRADE_PARTNER_LOOKUP_DATA"));
			lblSeparator = new Label(tempPropsComposite, SWT.NONE);
			lblSeparator.setImage(ImageManager.imgLine);
			tradingPartnerTree = new Tree(tempPropsComposite, SWT.BORDER);
			tradingPartnerTree
					.setMenu(MenubarManager
							.getOutboundTradingPartnerLookupMenu(tradingPartnerTree));
			// Selecting a lookup field reloads the field type panel from that item's map.
			tradingPartnerTree.addListener(SWT.Selection, new Listener() {

				public void handleEvent(Event event) {
					try {
						setTradingPartnerLookupFieldSelection();
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
			// In SWT, button 3 is normally the right mouse button. The menu is fetched again from
			// MenubarManager on each right press instead of relying only on the one attached
			// above.
			tradingPartnerTree.addMouseListener(new MouseAdapter() {

				public void mouseDown(MouseEvent e) {
					int i = e.button;
					if (i == 3) {
						tradingPartnerTree.setMenu(MenubarManager.getOutboundTradingPartnerLookupMenu(tradingPartnerTree));
					}
				}
			});

			// begin third group box
			partnerLookupDataViewForm = new ViewForm(tempPropsComposite,
					SWT.NONE);
			// Must run after the view form above exists, because the lookup composite is created
			// as its child.
			createPartnerLookupDataComposite();
		}

		/**
		 * *************************** showing buttons/groupboxes and setting
		 * layout positions
		 */
		FormData data = new FormData();
		// Labels sit at x=10, and their controls run from x=110 to 10 pixels short of the right
		// edge. Each label is placed 3 pixels lower than its combo, and every following row hangs
		// 8 pixels below the previous label.
		data.top = new FormAttachment(0, 10 + 3);
		data.left = new FormAttachment(0, 10);
		lblDataType.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 110);
		data.right = new FormAttachment(100, -10);
		cmbDataType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDataType, 8);
		data.left = new FormAttachment(0, 10);
		lblDataTypeVersion.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDataType, 8);
		data.left = new FormAttachment(0, 110);
		data.right = new FormAttachment(100, -10);
		cmbDataTypeVersion.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDataTypeVersion, 8);
		data.left = new FormAttachment(0, 10);
		lblMessageType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDataTypeVersion, 8);
		data.left = new FormAttachment(0, 110);
		data.right = new FormAttachment(100, -10);
		cmbMessageType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblMessageType, 8);
		data.left = new FormAttachment(0, 10);
		lblTriggerEvent.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblMessageType, 8);
		data.left = new FormAttachment(0, 110);
		data.right = new FormAttachment(100, -10);
		cmbTriggerEvent.setLayoutData(data);

		// The data type group box is full width with a fixed 180-pixel height, directly below the
		// trigger event row. Its content changes with the data type but its size does not.
		data = new FormData();
		data.top = new FormAttachment(cmbTriggerEvent, 1);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.height = 180;
		dataTypeViewForm.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(dataTypeViewForm, 8);
		data.left = new FormAttachment(0, 10);
		lblInboundDepenency.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblInboundDepenency, 5);
		data.left = new FormAttachment(0, 20);
		lblInboundTemplateGroup.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblInboundDepenency, 2);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		cmbInboundTemplateGroup.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cmbInboundTemplateGroup, 5);
		data.left = new FormAttachment(0, 20);
		lblInboundTemplate.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(cmbInboundTemplateGroup, 2);
		data.left = new FormAttachment(0, 130);
		// The template combo stops 50 pixels from the right edge, so the View button attached to
		// its right side fits in the remaining space.
		data.right = new FormAttachment(100, -50);
		cmbInboundTemplate.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(cmbInboundTemplateGroup, 2);
		data.left = new FormAttachment(cmbInboundTemplate, 1);
		data.right = new FormAttachment(100, -10);
		btnViewInboundTemplate.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cmbInboundTemplate, 8);
		data.left = new FormAttachment(0, 10);
		lblSendRecords.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(cmbInboundTemplate, 5);
		data.left = new FormAttachment(0, 130);
		data.right = new FormAttachment(100, -10);
		cmbSendRecords.setLayoutData(data);

		// The checkbox column is one attachment chain, each box placed 4 to 8 pixels under the
		// previous one. Inserting a box means re-pointing the next box's top attachment to it.
		data = new FormData();
		data.top = new FormAttachment(cmbSendRecords, 4);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		btnAllowDynamicFileName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnAllowDynamicFileName, 8);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		btnIncludeIfNullAll.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnIncludeIfNullAll, 8);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		btnQuoteAll.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnQuoteAll, 4);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		btnTrimAll.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnTrimAll, 4);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		btnURLEncodeAll.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnURLEncodeAll, 4);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		btnEscapeAll.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnEscapeAll, 4);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		btnKeepOriginalDataOnError.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnKeepOriginalDataOnError, 4);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		btnSendDataIfBodyEmpty.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnSendDataIfBodyEmpty, 4);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		btnRemoveTrailingDelimiters.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnRemoveTrailingDelimiters, 4);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		btnDoNotIncrementInternalRelationCount.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnDoNotIncrementInternalRelationCount,
				4);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		btnSuppressAttributeMissingFieldIdentifiers.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnSuppressAttributeMissingFieldIdentifiers, 4);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		btnSuppressEmptyRecords.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnSuppressEmptyRecords, 4);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		btnFillCharacterValidation.setLayoutData(data);

		// Uses the same product-type condition as above, so lblSeparator and lblTradingPartners
		// are non-null here. The tree is 50 pixels high and the lookup view form below it is 610.
		if (ClientController.getProductType() == null) {
			data = new FormData();
			data.top = new FormAttachment(btnFillCharacterValidation, 24);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			lblSeparator.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(lblSeparator, 4);
			data.left = new FormAttachment(0, 10);
			data.right = new FormAttachment(100, -10);
			lblTradingPartners.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(lblTradingPartners, 6);
			data.left = new FormAttachment(0, 10);
			data.right = new FormAttachment(100, -10);
			data.height = 50;
			tradingPartnerTree.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(tradingPartnerTree, 0);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			data.height = 610;
			partnerLookupDataViewForm.setLayoutData(data);
		}

		/*
		 * End showing buttons/groupboxes and setting layout positions
		 */

		sc.setContent(tempPropsComposite);
		// The scroller, not tempPropsComposite, becomes the tab's control, so the whole form
		// scrolls as one unit.
		tabItem.setControl(sc);

		// Styles are applied after all children exist. Sub-composites created later call
		// Utils.changeStyles on themselves.
		Utils.changeStyles(tempPropsComposite);
		Utils.changeStyles(sc);
	}

	/**
	 * Creates the lookup field's type combo and the fieldTypeViewForm, which holds either the
	 * constant editor or the data source editor. A selection converts the localized name to the
	 * core field type and saves it onto the selected tree item's map.
	 */
	public void createPartnerLookupDataComposite() {
		partnerLookupDataComposite = new Composite(partnerLookupDataViewForm,
				SWT.NONE);
		partnerLookupDataComposite.setLayout(new FormLayout());
		lblFieldType = new Label(partnerLookupDataComposite, SWT.NONE);
		lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
		// Editable, unlike the data type combo, because no READ_ONLY style is given.
		cmbFieldType = new Combo(partnerLookupDataComposite, SWT.BORDER);
		cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
		cmbFieldType.remove(0); // drop the first field type entry
		cmbFieldType.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					String fieldType = FieldType
							.getFieldTypeFromLocalizedType(cmbFieldType
									.getText());
					saveFieldTypeSelection(fieldType);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		fieldTypeViewForm = new ViewForm(partnerLookupDataComposite, SWT.NONE);

		/*
		 * ***************************** showing buttons/groupboxes and setting
		 * layout positions
		 */
		FormData data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 10);
		lblFieldType.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 5);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbFieldType.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(cmbFieldType, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.height = 580;
		fieldTypeViewForm.setLayoutData(data);

		partnerLookupDataViewForm.setContent(partnerLookupDataComposite);
	}

	/**
	 * **************************************************************************
	 * In this composite, content in the BOTTOM box will change when we click the
	 * TOP combo box item This composite will be creater when one of the TOP
	 * combo's item is chosen
	 * ***********************************
	 * ***************************************
	 */

	public void createConstantTypeComposite() {
		// Tears down whatever the field type view form shows, including a data source editor,
		// before building the constant editor, so the two editors never coexist.
		// btnAdvancedProperties is reassigned to the new button, so methods that later set its
		// text or data address the newest one.
		if (fieldTypeComposite != null && !fieldTypeComposite.isDisposed()) {
			fieldTypeComposite.dispose();
		}
		fieldTypeComposite = null;
		// Disposing the view form's current content as well covers a composite it holds that
		// neither field points to.
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}
		constantTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		constantTypeComposite.setLayout(new FormLayout());
		lblLookupFieldConstantValue = new Label(constantTypeComposite, SWT.NONE);
		lblLookupFieldConstantValue.setText(LocalizedText
				.getLocalizedString("LBL_CONST_VAL"));
		txtLookupFieldConstantValue = new Text(constantTypeComposite,
				SWT.BORDER);
		txtLookupFieldConstantValue.addFocusListener(new FocusAdapter() {

			// The value is saved when the text box loses focus, not on each keystroke. An empty
			// box is stored as null rather than "".
			public void focusLost(FocusEvent event) {
				try {
					String value = txtLookupFieldConstantValue.getText();
					if (value.equals("")) {
						value = null;
					}
					saveConstantValue(value);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		btnAdvancedProperties = new Button(constantTypeComposite, SWT.PUSH);
		btnAdvancedProperties.setText(LocalizedText
				.getLocalizedString("BTN_ADV_PROPERTIES"));
		// Opens the advanced properties dialog for the selected lookup field's map.
		btnAdvancedProperties.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					setAdvancedPropertiesBtnClickAction();
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		/*
		 * ***************************** showing buttons/groupboxes and setting
		 * layout positions
		 */
		FormData data = new FormData();
		data.top = new FormAttachment(0, 4);
		data.left = new FormAttachment(0, 10);
		lblLookupFieldConstantValue.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 4);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtLookupFieldConstantValue.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(txtLookupFieldConstantValue, 5);
		data.left = new FormAttachment(0, 30);
		data.right = new FormAttachment(100, -30);
		btnAdvancedProperties.setLayoutData(data);

		/**
		 * end showing buttons/groupboxes and setting layout positions
		 */

		fieldTypeViewForm.setContent(constantTypeComposite);
		Utils.changeStyles(constantTypeComposite);

	}

	/**
	 * **************************************************************************
	 * All content in the BOTTOM group box will change when we click one of the
	 * TOP combo box item
	 * So when one of the TOP combo's item is chosen, this composite will be
	 * created and replaced
	 * ***********************************
	 * ***************************************
	 */

	public void createFieldTypeComposite() {
		if (constantTypeComposite != null && !constantTypeComposite.isDisposed()) {
			constantTypeComposite.dispose();
		}
		constantTypeComposite = null;
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}
		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());
		// Has no text; it only serves as the top anchor for the data source composite.
		final Label lblDataSource = new Label(fieldTypeComposite, SWT.NONE);

		btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
		btnAdvancedProperties.setText(LocalizedText
				.getLocalizedString("BTN_ADV_PROPERTIES"));
		btnAdvancedProperties.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					setAdvancedPropertiesBtnClickAction();
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// Reads the selected tree item's map, so a lookup field must be selected before this
		// composite is built. saveFieldTypeSelection returns early when none is selected, before
		// calling this.
		final DataSourceComposite inboundDataComposite = createDataSourceComposite(fieldTypeComposite, lblDataSource);
		
		/*
		 * ****************************** showing buttons/groupboxes and setting
		 * layout positions
		 */
		FormData data = new FormData();
		// The negative offset pulls the empty anchor label above the panel's top edge, so the data
		// source composite, attached 6 pixels under it, starts near the top.
		data.top = new FormAttachment(0, -25);
		data.left = new FormAttachment(0, 10);
		lblDataSource.setLayoutData(data);
		
		data = new FormData();
		// The advanced properties button is chained below the data source composite, so its
		// position follows that composite's height.
		data.top = new FormAttachment(inboundDataComposite, 5);
		data.left = new FormAttachment(0, 30);
		data.right = new FormAttachment(100, -30);
		btnAdvancedProperties.setLayoutData(data);

		/*
		 * **************************** end showing buttons/groupboxes and
		 * setting layout positions
		 */

		fieldTypeViewForm.setContent(fieldTypeComposite);
		Utils.changeStyles(fieldTypeComposite);
	}

	/**
	 * **************************************************************************
	 * All content for CSV/FIXED length in the BOTTOM group box will change when 
	 * we click the TOP combo box item
	 * So when one of the TOP combo's item is chosen, this composite will be
	 * created and replaced
	 * ***********************************
	 * ***************************************
	 */
	public void createCSVFLComposite() {
		// Built once and reused by both CSV and FIXED_LENGTH. setDataTypeSelection decides which
		// of its rows are visible, and populateCSVFLComposite fills them.
		csvFlComposite = new Composite(dataTypeViewForm, SWT.NONE);
		csvFlComposite.setLayout(new FormLayout());

		Label lblRecordDelimiter = new Label(csvFlComposite, SWT.NONE);
		lblRecordDelimiter.setText(LocalizedText.getLocalizedString("LBL_REC_DELIM"));
		btnCSVFLRecordDelimiter = new Button(csvFlComposite, SWT.PUSH);
		btnCSVFLRecordDelimiter.setText("");
		// DelimiterDialog receives the button itself, the same pattern as the other delimiter
		// buttons.
		btnCSVFLRecordDelimiter.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					new DelimiterDialog(btnCSVFLRecordDelimiter, DelimiterDialog.OUTBOUND_RECORD_DELIMITER, null);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		btnCSVFL_OverrideEncodingAtFieldLevel = new Button(csvFlComposite, SWT.CHECK);
		btnCSVFL_OverrideEncodingAtFieldLevel.setText(LocalizedText.getLocalizedString("BTN_OVERRIDE_ENCODING_AT_FIELD_LEVEL"));
		// Shown only when the client setting returns "TRUE" and the template is fixed length.
		// setDataTypeSelection re-evaluates this on each switch to FIXED_LENGTH or CSV.
		btnCSVFL_OverrideEncodingAtFieldLevel.setVisible("TRUE".equals(ClientController.getOverrideEncodingAtFieldLevel()) && OutboundController.isFixedLength());
		// Stores the flag, refreshes the target tree selection, and enables the manufacturer row
		// only while both the client setting and this box are on. Unchecking clears the stored
		// manufacturer; checking seeds it with "JP_MFG_IBM", the same value populateCSVFLComposite
		// falls back to.
		btnCSVFL_OverrideEncodingAtFieldLevel.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				DataProvider.setOverrideEncodingAtFieldLevel(btnCSVFL_OverrideEncodingAtFieldLevel.getSelection());
				OutboundController.setTargetTreeItemSelection(true);
				
				lblManufacturerType.setEnabled("TRUE".equals(ClientController.getOverrideEncodingAtFieldLevel()) && btnCSVFL_OverrideEncodingAtFieldLevel.getSelection());
				cmbManufacturerType.setEnabled("TRUE".equals(ClientController.getOverrideEncodingAtFieldLevel()) && btnCSVFL_OverrideEncodingAtFieldLevel.getSelection());

				if (!btnCSVFL_OverrideEncodingAtFieldLevel.getSelection()) {
					DataProvider.setEncodingManufacturer(null);
				} else {
					DataProvider.setEncodingManufacturer("JP_MFG_IBM");
				}
			}
		});

		lblManufacturerType = new Label(csvFlComposite, SWT.NONE);
		lblManufacturerType.setText(LocalizedText.getLocalizedString("LBL_MANUFACTURER"));
		lblManufacturerType.setEnabled(false);
		
		cmbManufacturerType = new Combo(csvFlComposite, SWT.BORDER
				| SWT.READ_ONLY);
		cmbManufacturerType.setItems(Utils.getLocalizedLegacyTypes());
		cmbManufacturerType.setEnabled(false);
		// The manufacturer is saved on focus loss rather than on selection. The localized label is
		// converted back to its core legacy type before it is stored and the target tree
		// refreshed.
		cmbManufacturerType.addFocusListener(
			new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent event) {
					String it = cmbManufacturerType.getText();
					it = Utils.getCoreLegacyTypeForLocalizedType(it);
					DataProvider.setEncodingManufacturer(it);
					OutboundController.setTargetTreeItemSelection(true);
				}
			}
		);
		
		FormData data = new FormData();
		data.top = new FormAttachment(0, 3);
		data.left = new FormAttachment(0, 10);
		lblRecordDelimiter.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 120);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnCSVFLRecordDelimiter.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(btnCSVFLRecordDelimiter, 2);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnCSVFL_OverrideEncodingAtFieldLevel.setLayoutData(data);
				
		data = new FormData();
		data.top = new FormAttachment(btnCSVFL_OverrideEncodingAtFieldLevel, 5);
		data.left = new FormAttachment(0, 10);
		lblManufacturerType.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(btnCSVFL_OverrideEncodingAtFieldLevel, 5);
		data.left = new FormAttachment(0, 150);
		data.right = new FormAttachment(100, -10);
		cmbManufacturerType.setLayoutData(data);
						
		Utils.changeStyles(csvFlComposite);
	}

	/**
	 * The validation type combo offers NONE and SCHEMA. Only SCHEMA reveals the schema location
	 * row, whose chooser button starts hidden.
	 */
	public void createJSONComposite() {
		JSONComposite = new Composite(dataTypeViewForm, SWT.NONE);
		JSONComposite.setLayout(new FormLayout());

		lblJSONValidationType = new Label(JSONComposite, SWT.NONE);
		lblJSONValidationType.setText(LocalizedText.getLocalizedString("LBL_VALID_TYPE"));
		cmbJSONValidationType = new Combo(JSONComposite, SWT.BORDER
				| SWT.READ_ONLY);
		cmbJSONValidationType.setItems(new String[] {
				LocalizedText.getLocalizedString("NONE"),
				LocalizedText.getLocalizedString("SCHEMA") });
		cmbJSONValidationType.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				setValidationTypeSelection(cmbJSONValidationType.getText(),
						"JSON");
			}
		});
		cmbJSONValidationType.setVisible(true);

		lblJSONFilePath = new Label(JSONComposite, SWT.NONE);
		lblJSONFilePath.setText(LocalizedText.getLocalizedString("LBL_SCHEMA_LOC"));
		txtJSONFilePath = new Text(JSONComposite, SWT.BORDER | SWT.SINGLE);
		txtJSONFilePath.setText(DataProvider.getCurFilePath());
		// This focus handler refuses an empty location: it shows a warning and puts back the path
		// stored in DataProvider, so it never passes an empty path on.
		txtJSONFilePath.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent event) {
				String filePath = txtJSONFilePath.getText();
				if (filePath.length() > 0) {
					DataProvider.setFilePath(filePath);
				} else {
					MessageBox box = new MessageBox(shell, SWT.ICON_WARNING);
					box.setMessage(LocalizedText
							.getLocalizedString("BOX_LOC_MUST_BE_SPECIFIED"));
					box.setText(LocalizedText.getLocalizedString("BOX_WARN"));
					box.open();
					txtJSONFilePath.setText(DataProvider.getCurFilePath());
				}
			}
		});

		btnJSONFileChooser = new Button(JSONComposite, SWT.PUSH);
		btnJSONFileChooser.setText("...");
		btnJSONFileChooser.setToolTipText(LocalizedText
				.getLocalizedString("TXT_LOCATE_SCHEMA"));
		btnJSONFileChooser.setVisible(false);
		// The wizard gets the text widget itself under TXT_REMOTE, along with its current text.
		// The setFilePath call sits outside the try, so whatever the text box holds after the
		// wizard constructor returns or throws is stored.
		btnJSONFileChooser.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event e) {
				try {
					HashMap<String, Object> props = new HashMap<String, Object>();
					props.put("TXT_REMOTE", txtJSONFilePath);
					props.put("TYPE", LocalizedText
							.getLocalizedString("TXT_LOCATE_SCHEMA"));
					props.put("MODIFIED_VALUE", txtJSONFilePath.getText());
					Variable v = new Variable();
					props.put("SOURCE", "OUTBOUND");
					props.put("OBJECT", v);
					props.put("CALL_WORKFLOW_FLAG", false);
					props.put("ALLOW_APPEND", true);
					new WFSessionVarWizard2(props, true);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
				DataProvider.setFilePath(txtJSONFilePath.getText());
			}
		});

		FormData data = new FormData();
		data.top = new FormAttachment(0, 3);
		data.left = new FormAttachment(0, 10);
		lblJSONValidationType.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 2);
		data.left = new FormAttachment(0, 110);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		cmbJSONValidationType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cmbJSONValidationType, 5);
		data.left = new FormAttachment(0, 10);
		lblJSONFilePath.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(cmbJSONValidationType, 2);
		data.left = new FormAttachment(0, 110);
		data.right = new FormAttachment(100, -40);
		txtJSONFilePath.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(cmbJSONValidationType, 2);
		data.left = new FormAttachment(txtJSONFilePath, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnJSONFileChooser.setLayoutData(data);

		Utils.changeStyles(JSONComposite);
	}

	/**
	 * Builds the database group box: an editable connection combo with its dialog button, sort and
	 * include-null checkboxes, and a connect button whose label also records the connection state.
	 */
	public void createDBComposite() {
		dbComposite = new Composite(dataTypeViewForm, SWT.NONE);
		dbComposite.setLayout(new FormLayout());

		Label lblDataConnection = new Label(dbComposite, SWT.NONE);
		lblDataConnection.setText(LocalizedText.getLocalizedString("LBL_DATA_CONN"));
		cmbDataConnection = new Combo(dbComposite, SWT.BORDER);
		// Both picking an item and leaving the combo after typing apply the name through
		// dataConnectionListener, which first closes any open connection.
		cmbDataConnection.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				dataConnectionListener();
			}
		});
		cmbDataConnection.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent event) {
				dataConnectionListener();
			}
		});

		btnOpenDataConnectionDialog = new Button(dbComposite, SWT.PUSH);
		btnOpenDataConnectionDialog.setText("...");
		// Closes the open connection and resets the connect label before opening
		// DataConnectionDialog, which is given the combo.
		btnOpenDataConnectionDialog.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					if (connection != null && !connection.isClosed()) {
						connection.close();
					}
					btnConnect.setText(LocalizedText
							.getLocalizedString("BTN_CONNECT_TO_SEL_DB"));
					new DataConnectionDialog(cmbDataConnection, "OUT", "DATABASE");
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		// Either missing right disables the button. Without the data connection right it is also
		// hidden, which the layout below reads through getVisible.
		if (!AuthUtils.userHasAccountRights()) {
			btnOpenDataConnectionDialog.setEnabled(false);
		}
		if (!"TRUE".equals(Session.getAttribute("RIGHTS_FOR_DATA_CONNECTIONS"))) {
			btnOpenDataConnectionDialog.setEnabled(false);
			btnOpenDataConnectionDialog.setVisible(false);
		}

		btnSortDBColumns = new Button(dbComposite, SWT.CHECK);
		btnSortDBColumns.setText(LocalizedText.getLocalizedString("BTN_SORT_DB_COLUMNS"));
		btnSortDBColumns.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				setSortDBColumns(btnSortDBColumns.getSelection());
			}
		});

		btnIncludeNull = new Button(dbComposite, SWT.CHECK);
		btnIncludeNull.setText(LocalizedText.getLocalizedString("BTN_INCLUDE_NULL_IN_SQL"));
		// Include-null is applied to every field rather than stored as one flag.
		btnIncludeNull.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event e) {
				try {
					DataProvider.setCheckboxAllFields(FieldProperty.INCLUDE_NULL,
							btnIncludeNull.getSelection());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		btnConnect = new Button(dbComposite, SWT.PUSH);
		btnConnect.setText(LocalizedText.getLocalizedString("BTN_CONNECT_TO_SEL_DB"));
		btnConnect.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				// The same button connects or disconnects, depending on its current label.
				processConnectToDatabaseAction();
			}
		});

		FormData data = new FormData();
		data.top = new FormAttachment(0, 3);
		data.left = new FormAttachment(0, 10);
		lblDataConnection.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 124);
		// The combo leaves 40 pixels for the "..." button when the button is visible and 10
		// otherwise. getVisible is read after the rights checks above, so those checks must stay
		// before this line.
		data.right = new FormAttachment(100,
				btnOpenDataConnectionDialog.getVisible() ? -40 : -10);
		cmbDataConnection.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(cmbDataConnection, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnOpenDataConnectionDialog.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDataConnection, 8);
		data.left = new FormAttachment(0, 124);
		data.right = new FormAttachment(100, 0);
		btnSortDBColumns.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(btnSortDBColumns, 4);
		data.left = new FormAttachment(0, 124);
		data.right = new FormAttachment(100, 0);
		btnIncludeNull.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnIncludeNull, 2);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnConnect.setLayoutData(data);

		Utils.changeStyles(dbComposite);
	}

	/**
	 * The displayed validation type is turned back into its GUI key. The path controls show only
	 * for the key "SCHEMA" with a JSON data type. An empty key is stored as null, so the setting
	 * is cleared rather than set to "".
	 */
	public void setValidationTypeSelection(String type, String dType) {
		try {
			String typeKey = LocalizedText.getGUIKey(type);
			if (typeKey.equals("SCHEMA") && "JSON".equalsIgnoreCase(dType)) {
				lblJSONFilePath.setVisible(true);
				txtJSONFilePath.setVisible(true);
				btnJSONFileChooser.setVisible(true);
				txtJSONFilePath.setText(DataProvider.getCurFilePath());
			} else {
				lblJSONFilePath.setVisible(false);
				txtJSONFilePath.setVisible(false);
				btnJSONFileChooser.setVisible(false);
			}
			if (typeKey.equals("")) {
				typeKey = null;
			}
			DataProvider.setValidationType(typeKey);
		} catch (Throwable t) {
			new ExceptionScreen(t);
		}
	}

	/**
	 * Shared by the selection and focus-loss handlers. It closes any open connection, resets the
	 * connect label and stores the typed name, turning "" into null. Errors are dropped without a
	 * message.
	 */
	private void dataConnectionListener() {
		try {
			if (connection != null && !connection.isClosed()) {
				connection.close();
			}
			btnConnect.setText(LocalizedText
					.getLocalizedString("BTN_CONNECT_TO_SEL_DB"));
			String conn = cmbDataConnection.getText();
			if (conn.equals("")) {
				conn = null;
			}
			setDataConnectionSelection(conn);
		} catch (Throwable e) {
			// ignored
		}
	}

	/**
	 * One composite serves DELIMITED, EDI, DELIM_FLD_ID, HL7 and MULIT_DELIMITED.
	 * setDataTypeSelection hides or shows its rows and relabels the group delimiter per type, and
	 * populateDELEDIComposite fills the button captions.
	 */
	public void createDELEDIComposite() {
		delEdiComposite = new Composite(dataTypeViewForm, SWT.NONE);
		delEdiComposite.setLayout(new FormLayout());

		lblTxnSet = new Label(delEdiComposite, SWT.NONE);
		lblTxnSet.setText(LocalizedText.getLocalizedString("LBL_TRANS_SET"));
		cmbTxnSet = new Combo(delEdiComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbTxnSet.setItems(DataProvider.getTransSets());
		cmbTxnSet.setEnabled(true);
		// A pick equal to the header's TXN_SET_TYPE does nothing; a missing header entry counts as
		// "". A different pick asks for confirmation: OK writes it into the header, and Cancel
		// restores the stored value if one exists. If none exists, the new text stays shown but
		// unsaved.
		cmbTxnSet.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session
						.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
				String tmpTxnSet = otMaint.getTemplateHeader().get("TXN_SET_TYPE") != null
						? (String) otMaint.getTemplateHeader().get("TXN_SET_TYPE") : "";
				if (!cmbTxnSet.getText().equals(tmpTxnSet)) {
					MessageBox box = new MessageBox(shell, SWT.ICON_WARNING
							| SWT.CANCEL | SWT.OK);
					box.setMessage(LocalizedText
							.getLocalizedString("BOX_TXN_CHANGE_WARNING"));
					box.setText(LocalizedText
							.getLocalizedString("BOX_TXN_CHANGE_HEADER"));
					int ok = box.open();
					if (ok == SWT.OK) {
						if (otMaint != null && otMaint.getTemplateHeader() != null) {
							otMaint.getTemplateHeader().put("TXN_SET_TYPE",
									cmbTxnSet.getText());
						}
					} else if (otMaint != null && otMaint.getTemplateHeader() != null
							&& otMaint.getTemplateHeader().get("TXN_SET_TYPE") != null) {
						cmbTxnSet.setText((String) otMaint.getTemplateHeader()
								.get("TXN_SET_TYPE"));
					}
				}
			}
		});

		Label lblRecordDelimiter = new Label(delEdiComposite, SWT.NONE);
		lblRecordDelimiter.setText(LocalizedText.getLocalizedString("LBL_REC_DELIM"));
		Label lblFieldDelimiter = new Label(delEdiComposite, SWT.NONE);
		lblFieldDelimiter.setText(LocalizedText.getLocalizedString("LBL_FLD_DELIM"));

		// Each delimiter button opens DelimiterDialog with itself and a constant naming which
		// outbound delimiter it edits. Its caption is produced by Utils.populateDelimiterButton
		// from the stored value.
		btnDELEDIRecordDelimiter = new Button(delEdiComposite, SWT.PUSH);
		btnDELEDIRecordDelimiter.setText("");
		btnDELEDIRecordDelimiter.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					new DelimiterDialog(btnDELEDIRecordDelimiter, DelimiterDialog.OUTBOUND_RECORD_DELIMITER, null);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		btnFieldDelimiter = new Button(delEdiComposite, SWT.PUSH);
		btnFieldDelimiter.setText("");
		btnFieldDelimiter.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					new DelimiterDialog(btnFieldDelimiter, DelimiterDialog.OUTBOUND_FIELD_DELIMITER, null);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		lblGroupDelimiter = new Label(delEdiComposite, SWT.NONE);
		lblGroupDelimiter.setText(LocalizedText.getLocalizedString("LBL_GRP_DELIM"));
		btnGroupDelimiter = new Button(delEdiComposite, SWT.PUSH);
		btnGroupDelimiter.setText("");
		btnGroupDelimiter.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					new DelimiterDialog(btnGroupDelimiter, DelimiterDialog.OUTBOUND_GROUP_DELIMITER, null);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		lblSubGroupDelimiter = new Label(delEdiComposite, SWT.NONE);
		lblSubGroupDelimiter.setText(LocalizedText.getLocalizedString("LBL_SUB_COMP_DELIM"));
		btnSubGroupDelimiter = new Button(delEdiComposite, SWT.PUSH);
		btnSubGroupDelimiter.setText("");
		btnSubGroupDelimiter.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					new DelimiterDialog(btnSubGroupDelimiter, DelimiterDialog.OUTBOUND_SUBGROUP_DELIMITER, null);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		lblRepeatDelimiter = new Label(delEdiComposite, SWT.NONE);
		lblRepeatDelimiter.setText(LocalizedText.getLocalizedString("LBL_REPEAT_DELIM"));
		btnRepeatDelimiter = new Button(delEdiComposite, SWT.PUSH);
		btnRepeatDelimiter.setText("");
		btnRepeatDelimiter.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					new DelimiterDialog(btnRepeatDelimiter, DelimiterDialog.OUTBOUND_REPEAT_DELIMITER, null);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		lblEscapeDelimiter = new Label(delEdiComposite, SWT.NONE);
		lblEscapeDelimiter.setText(LocalizedText.getLocalizedString("LBL_ESCAPE_DELIM"));
		btnEscapeDelimiter = new Button(delEdiComposite, SWT.PUSH);
		btnEscapeDelimiter.setText("");
		btnEscapeDelimiter.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					new DelimiterDialog(btnEscapeDelimiter, DelimiterDialog.OUTBOUND_ESCAPE_DELIMITER, null);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// Stored as its own flag. Nothing here enables or disables the delimiter buttons based on
		// it.
		btnUseInboundDelimiters = new Button(delEdiComposite, SWT.CHECK);
		btnUseInboundDelimiters.setText(LocalizedText
				.getLocalizedString("BTN_USE_INBOUND_DELIMITERS"));
		btnUseInboundDelimiters.setEnabled(true);
		btnUseInboundDelimiters.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				try {
					DataProvider.setUseInboundDelimiters(btnUseInboundDelimiters
							.getSelection());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// Labels sit at x=10 and buttons at x=155 with a fixed 20-pixel height. Rows are chained
		// in the order transaction set, record, field, group, repeat, escape, sub-group, then the
		// inbound-delimiter checkbox. Rows unused by a type are hidden rather than removed, so the
		// chain keeps its positions.
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblTxnSet.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 110);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		cmbTxnSet.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cmbTxnSet, 5);
		data.left = new FormAttachment(0, 10);
		lblRecordDelimiter.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(cmbTxnSet, 4);
		data.left = new FormAttachment(0, 155);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnDELEDIRecordDelimiter.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnDELEDIRecordDelimiter, 5);
		data.left = new FormAttachment(0, 10);
		lblFieldDelimiter.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(btnDELEDIRecordDelimiter, 2);
		data.left = new FormAttachment(0, 155);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnFieldDelimiter.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnFieldDelimiter, 5);
		data.left = new FormAttachment(0, 10);
		data.width = 110;
		lblGroupDelimiter.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(btnFieldDelimiter, 2);
		data.left = new FormAttachment(0, 155);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnGroupDelimiter.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnGroupDelimiter, 5);
		data.left = new FormAttachment(0, 10);
		lblRepeatDelimiter.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(btnGroupDelimiter, 2);
		data.left = new FormAttachment(0, 155);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnRepeatDelimiter.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnRepeatDelimiter, 5);
		data.left = new FormAttachment(0, 10);
		lblEscapeDelimiter.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(btnRepeatDelimiter, 2);
		data.left = new FormAttachment(0, 155);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnEscapeDelimiter.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnEscapeDelimiter, 5);
		data.left = new FormAttachment(0, 10);
		lblSubGroupDelimiter.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(btnEscapeDelimiter, 2);
		data.left = new FormAttachment(0, 155);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnSubGroupDelimiter.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnSubGroupDelimiter, 5);
		data.left = new FormAttachment(0, 10);
		btnUseInboundDelimiters.setLayoutData(data);

		Utils.changeStyles(delEdiComposite);
	}

	/**
	 * builds the HL7 escape replacements for the current delimiters and stores
	 * them in the template header
	 */
	public void setHL7GlobalSettings() {
		OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session
				.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
		HashMap templateHeader = otMaint.getTemplateHeader();
		String escapeChar = DataProvider.getEscapeChar();
		String del = "";
		StringBuilder global = new StringBuilder();

		del = DataProvider.getEscapeChar();
		global.append(del + "\u001f" + escapeChar + "E" + escapeChar + "\u001e");

		del = DataProvider.getRecordDelimiter();
		// These Java literals are backslash text, not control characters, so the two-character
		// sequences \r and \n and the pair \r\n all become the .br escape.
		global.append("\\r\\n\u001f" + escapeChar + ".br" + escapeChar + "\u001e");
		global.append("\\r\u001f" + escapeChar + ".br" + escapeChar + "\u001e");
		global.append("\\n\u001f" + escapeChar + ".br" + escapeChar + "\u001e");
		// Record delimiters stored as the names CR or CRLF are skipped; any other record delimiter
		// gets an entry with the F escape.
		if (!"CR".equals(del) && !"CRLF".equals(del)) {
			global.append(del + "\u001f" + escapeChar + "F" + escapeChar + "\u001e");
		}

		del = DataProvider.getFieldDelimiter();
		global.append(del + "\u001f" + escapeChar + "F" + escapeChar + "\u001e");

		del = DataProvider.getSubGroupDelimiter();
		global.append(del + "\u001f" + escapeChar + "T" + escapeChar + "\u001e");

		del = DataProvider.getGroupDelimiter();
		global.append(del + "\u001f" + escapeChar + "S" + escapeChar + "\u001e");

		del = DataProvider.getRepetitionDelimiter();
		global.append(del + "\u001f" + escapeChar + "R" + escapeChar + "\u001e");

		// Stored under GLOBAL_REPLACE in the header. setDataTypeSelection removes the entry when a
		// template leaves HL7.
		templateHeader.put("GLOBAL_REPLACE", global.toString());
	}

	/**
	 * The dependency is stored as a path of group, "/inbound_templates/" and template name; group
	 * "Sales" and template "Orders" give "Sales/inbound_templates/Orders". The navigator selection
	 * is synced afterwards, and its errors go to ExceptionScreen without undoing the dependency.
	 */
	public void setInboundTemplateSelection(String inbound) {
		btnViewInboundTemplate.setEnabled(true);
		String group = cmbInboundTemplateGroup.getText();
		DataProvider.setInboundDependency(group + "/inbound_templates/" + inbound);
		try {
			OutboundController.setWorkflowGroupNavigatorSelection();
		} catch (Throwable t) {
			new ExceptionScreen(t);
		}
	}

	Label lblTxnSet;
	Label lblDataType;
	Label lblDataTypeVersion;
	Label lblSendRecords;
	Label lblJSONValidationType;

	Label lblInboundDepenency;
	Label lblInboundTemplateGroup;
	Label lblInboundTemplate;
	Label lblMessageType;
	Label lblTriggerEvent;

	public Button btnConnect;
	public Button btnQuoteAll;
	public Button btnTrimAll;
	public Button btnURLEncodeAll;
	public Button btnEscapeAll;
	public Button btnIncludeIfNullAll;
	public Button btnKeepOriginalDataOnError;
	public Button btnSendDataIfBodyEmpty;
	public Button btnJSONFileChooser;
	public Button btnSessionMapName;
	public Button btnSortDBColumns;
	public Button btnRemoveTrailingDelimiters;
	public Button btnDoNotIncrementInternalRelationCount;
	public Button btnAllowDynamicFileName;
	public Button btnSuppressAttributeMissingFieldIdentifiers;
	public Button btnFillCharacterValidation;
	public Button btnSuppressEmptyRecords;
	public Button btnAdvancedProperties;
	public Button btnOpenDataConnectionDialog;
	public Button btnViewInboundTemplate;

	Text txtLookupFieldConstantValue;
	Text txtJSONFilePath;

	ViewForm dataTypeViewForm;
	ViewForm fieldTypeViewForm;
	ViewForm partnerLookupDataViewForm;

	Tree tradingPartnerTree;
	/**
	 * Tree item whose HashMap the lookup editors read and write. It is null when no lookup field
	 * is selected, and then saveFieldTypeSelection and setAdvancedPropertiesBtnText do nothing.
	 */
	TreeItem selectedTradingPartnerTreeItem;

	public Combo cmbFieldType;
	/**
	 * Read by setCmbRecordTypeItems. The source type text decides which list fills the record type
	 * combo.
	 */
	public Combo cmbSourceType;
	public Combo cmbRecordType;
	public Combo cmbMapName;
	public Combo cmbMessageType;
	public Combo cmbTriggerEvent;

	Label lblFieldType;
	Label lblSourceType;
	Label lblRecordType;
	Label lblMapName;

	Label lblDataSource;
	Label lblDataSourceSeparator;
	Label lblLookupFieldConstantValue;
	Label lblJSONFilePath;
	Label lblJSONSchemaValidationType;

	public Button btnSFConnect;
	public Button btnSFIncludeNull;
	public Button btnSFSortColumns;

	/**
	 * Editable combo of outbound database connections. Its text is the name looked up in the
	 * Session whenever a connection or schema is opened.
	 */
	public Combo cmbDataConnection;

	/**
	 * Copies the loaded template's DataProvider state into the widgets. The loading flag is passed
	 * to setDataTypeSelection so that the rebuild steps guarded by it are skipped. Inbound
	 * dependency, send records and checkbox states are restored afterwards.
	 */
	public void populateTempPropsComposite(boolean loadingOutboundTemplate) {
		String dataType = DataProvider.getDataType();
		setDataTypeSelection(dataType, loadingOutboundTemplate);
		// The combo is set after setDataTypeSelection has run. setText does not fire SWT Selection
		// events, so loading does not trigger the warning dialogs or the delimiter reset.
		cmbDataType.setText(LocalizedText.getLocalizedString(dataType));

		String inboundDependencyGroup = DataProvider.getInboundDependencyGroup();
		String inboundDependencyTemplate = DataProvider.getInboundDependencyTemplate();
		btnViewInboundTemplate.setEnabled(false);
		// An empty stored group means there is no dependency. The first group entry is shown, and
		// only a combo holding a single real group is expanded; if that group has exactly one real
		// template, it becomes the dependency. The getters are compared with equals, so they are
		// expected to return "" rather than null.
		if (inboundDependencyGroup.equals("")) {
			String inGroup = cmbInboundTemplateGroup.getItem(0);
			cmbInboundTemplateGroup.setText(inGroup);
			if (cmbInboundTemplateGroup.getItemCount() == 1) {
				if (!inGroup.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
					cmbInboundTemplate.setItems(OutboundController.getInboundTempComboValues(inGroup));
					String inbound = cmbInboundTemplate.getItem(0);
					cmbInboundTemplate.setText(inbound);
					if (cmbInboundTemplate.getItemCount() == 1) {
						if (!inbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
							setInboundTemplateSelection(inbound);
						}
					}
				}
			} else {
				// With several groups, the first entry is shown. If it is the SELECT prompt, the
				// template list is reduced to the EMPTY_COMBO placeholder.
				cmbInboundTemplateGroup.setText(cmbInboundTemplateGroup
						.getItem(0));
				cmbInboundTemplate.setText(cmbInboundTemplate.getItem(0));

				if (LocalizedText.getLocalizedString("SELECT").equals(
						cmbInboundTemplateGroup.getText())) {
					cmbInboundTemplate.removeAll();
					cmbInboundTemplate.add(LocalizedText
							.getLocalizedString("EMPTY_COMBO"));
					cmbInboundTemplate.setText(cmbInboundTemplate.getItem(0));
				}
			}
		} else {
			// A stored dependency restores both combos. View is enabled only when a template name
			// is stored; an empty name shows the first template entry instead.
			cmbInboundTemplateGroup.setText(inboundDependencyGroup);
			cmbInboundTemplate.setItems(OutboundController
					.getInboundTempComboValues(inboundDependencyGroup));
			if (inboundDependencyTemplate.equals("")) {
				cmbInboundTemplate
						.setText(cmbInboundTemplate.getItem(0));
			} else {
				btnViewInboundTemplate.setEnabled(true);
				cmbInboundTemplate.setText(inboundDependencyTemplate);
			}
		}

		cmbSendRecords.setText(DataProvider.getSendRecords());

		// select a default if non selected
		if (cmbSendRecords.getSelectionIndex() == -1) {
			// If the stored text matches none of the current items, nothing is selected. For
			// example, an all-at-once value after the list switched to the DATABASE execute
			// choices has no match, so the first item is chosen and written back.
			cmbSendRecords.select(0);
			DataProvider.setSendRecords(cmbSendRecords.getText());
		}

		// enable or disable Allow Dynamic File Name depending on the
		// selected chice
		if (LocalizedText.getLocalizedString("LBL_ALL_AT_ONCE").equals(
				DataProvider.getSendRecords())) {
			btnAllowDynamicFileName.setEnabled(true);
		} else {
			btnAllowDynamicFileName.setEnabled(false);
		}

		btnQuoteAll.setSelection(DataProvider.getQuoteAll());
		// Fixed-length output forces trim-all off and disabled, matching the click handler that
		// ignores it.
		if (OutboundController.isFixedLength()) {
			btnTrimAll.setSelection(false);
			btnTrimAll.setEnabled(false);
		} else {
			btnTrimAll.setEnabled(true);
			btnTrimAll.setSelection(DataProvider.getTrimAll());
		}
		btnURLEncodeAll.setSelection(DataProvider.getURLEncodeAll());
		// Escape-all and include-if-null-all are checked only for JSON, whatever DataProvider
		// holds for other types.
		btnEscapeAll.setSelection("JSON".equals(dataType)
				&& DataProvider.getEscapeAll());
		btnIncludeIfNullAll.setEnabled("JSON".equals(cmbDataType
				.getText()));
		btnIncludeIfNullAll.setSelection("JSON".equals(dataType)
				&& DataProvider.getIncludeNullAll());
		btnKeepOriginalDataOnError.setSelection(DataProvider.getKeepOriginalDataOnConversionError());
		btnSendDataIfBodyEmpty.setSelection(DataProvider.getSendDataIfBodyIsEmpty());
		btnRemoveTrailingDelimiters.setSelection(DataProvider.getRemoveTrailingEmptyDelimiters());
		btnDoNotIncrementInternalRelationCount.setSelection(DataProvider.getDoNotIncrementInternalRelationCount());
		// Both suppression checkboxes are shown only for XML. For other types,
		// disableSuppressEmptyRecords also clears the stored flag.
		if ("XML".equals(DataProvider.getDataType())) {
			btnSuppressAttributeMissingFieldIdentifiers.setSelection(DataProvider.getSuppAttribForMissingFieldIdent());
			btnSuppressAttributeMissingFieldIdentifiers.setEnabled(true);
			btnSuppressAttributeMissingFieldIdentifiers.setVisible(true);
			enableSuppressEmptyRecords();
		} else {
			btnSuppressAttributeMissingFieldIdentifiers.setSelection(false);
			btnSuppressAttributeMissingFieldIdentifiers.setEnabled(false);
			btnSuppressAttributeMissingFieldIdentifiers.setVisible(false);
			disableSuppressEmptyRecords();
		}
		if ("JSON".equals(DataProvider.getDataType())) {
			cmbJSONValidationType.setEnabled(true);
			cmbJSONValidationType.setVisible(true);
		}
		
		if (OutboundController.isFixedLength()) {
			btnFillCharacterValidation.setSelection(DataProvider.getFillCharacterValidation());
			btnFillCharacterValidation.setEnabled(true);
			btnFillCharacterValidation.setVisible(true);
		} else {
			btnFillCharacterValidation.setSelection(false);
			btnFillCharacterValidation.setEnabled(false);
			btnFillCharacterValidation.setVisible(false);
		}
		
		if (DataProvider.getAllowDynamicFileName()) {
			btnAllowDynamicFileName.setSelection(true);
		} else {
			btnAllowDynamicFileName.setSelection(false);
		}

		// Guarded because the tree only exists when no product type is set.
		if (ClientController.getProductType() == null) {
			populateTradingPartnerLookupFields();
		}
	}

	/**
	 * Treats null and the raw keys "SELECT" and "EMPTY_COMBO", not their localized text, as no map
	 * name.
	 */
	private boolean isEmptyMapName(String mapName) {
		boolean empty = false;
		if (mapName != null) {
			if (mapName.equals("SELECT") || mapName.equals("EMPTY_COMBO")) {
				empty = true;
			}
		} else {
			empty = true;
		}
		return empty;
	}

	/**
	 * build the tree for trading partner lookup fields
	 */
	public void populateTradingPartnerLookupFields() {
		tradingPartnerTree.removeAll();
		OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session
				.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
		if (otMaint == null) {
			return;
		}

		ArrayList tradingPartners = otMaint.getTradingPartnerList();

		if (tradingPartners == null) {
			tradingPartners = new ArrayList();
			otMaint.setTradingPartnerList(tradingPartners);
		} else {
			if (tradingPartners.size() > 0) {
				for (int i = 0; i < tradingPartners.size(); i++) {
					HashMap hm = (HashMap) tradingPartners.get(i);

					TreeItem item = new TreeItem(tradingPartnerTree, SWT.NONE);
					item.setText(LocalizedText.getLocalizedString("MNU_LOOKUP_FLD"));
					// Placeholder map names are removed from the stored map itself, not only from
					// the display.
					if (isEmptyMapName((String) hm.get("MAPNAME"))) {
						hm.remove("MAPNAME");
					}
					item.setData(hm);
					item.setImage(ImageManager.imgCustomDBField16);
				}
				TreeItem[] items = tradingPartnerTree.getItems();
				tradingPartnerTree.setSelection(new TreeItem[]{items[0]});
			}
		}

		setTradingPartnerLookupFieldSelection();
	}

	/**
	 * No selection, or an item without data, resets the panel to a disabled constant editor.
	 * Otherwise the item becomes the current one and its FIELDTYPE is shown in the combo, falling
	 * back to the localized CONSTANT text when absent. The panel is then enabled and the matching
	 * editor built by saveFieldTypeSelection.
	 */
	public void setTradingPartnerLookupFieldSelection() {
		TreeItem[] items = tradingPartnerTree.getSelection();
		if ((items.length == 0) || items[0].getData() == null) {
			resetPartnerLookupToConstant();
		} else {
			selectedTradingPartnerTreeItem = items[0];
			HashMap hm = (HashMap) selectedTradingPartnerTreeItem.getData();
			String fieldType = hm.get("FIELDTYPE") != null ? (String) hm
					.get("FIELDTYPE") : LocalizedText
					.getLocalizedString("CONSTANT");
			cmbFieldType.setText(FieldType
					.getLocalizedTypeFromFieldType(fieldType));
			Utils.enableComposite(partnerLookupDataViewForm, true);
			saveFieldTypeSelection(fieldType);
		}
		setAdvancedPropertiesBtnText();
	}

	/**
	 * selectedTradingPartnerTreeItem is cleared first. The constant editor is then built empty and
	 * the whole lookup panel disabled, so nothing can be entered until a field is selected.
	 */
	public void resetPartnerLookupToConstant() {
		selectedTradingPartnerTreeItem = null;
		createConstantTypeComposite();
		cmbFieldType.setText(LocalizedText.getLocalizedString("CONSTANT"));
		txtLookupFieldConstantValue.setText("");
		Utils.enableComposite(partnerLookupDataViewForm, false);
	}

	/**
	 * A missing validation type hides the schema row, selects the first entry (NONE) and clears
	 * the path. Otherwise the stored type is shown, and the row appears only for SCHEMA. The final
	 * call stores the resulting type back into DataProvider in both cases.
	 */
	private void populateJSONComposite() {
		lblJSONValidationType.setVisible(true);
		cmbJSONValidationType.setVisible(true);
		String type = LocalizedText.getLocalizedString(DataProvider.getCurValidationType());
		if ((type == null) || (type.length() == 0)) {
			lblJSONFilePath.setVisible(false);
			txtJSONFilePath.setVisible(false);
			btnJSONFileChooser.setVisible(false);
			cmbJSONValidationType.select(0);
			txtJSONFilePath.setText("");
		} else {
			cmbJSONValidationType.setText(type);
			txtJSONFilePath.setText(DataProvider.getCurFilePath());
			if ("SCHEMA".equalsIgnoreCase(type)) {
				lblJSONFilePath.setVisible(true);
				txtJSONFilePath.setVisible(true);
				btnJSONFileChooser.setVisible(true);
				txtJSONFilePath.setText(DataProvider.getCurFilePath());
			} else {
				lblJSONFilePath.setVisible(false);
				txtJSONFilePath.setVisible(false);
				btnJSONFileChooser.setVisible(false);
			}
		}
		// fire off the selection listener for the json validation type
		setValidationTypeSelection(type, "JSON");

	}

	/**
	 * The caption is built by replacing real CR and LF characters with the names CR and LF before
	 * calling Utils.populateDelimiterButton, so "\r\n" displays as CRLF. Fixed length with nothing
	 * stored keeps an empty delimiter and shows the no-delimiter caption. Any other type with
	 * nothing stored gets "CRLF" written into DataProvider.
	 */
	private void populateCSVFLComposite() {
		String recordDelim = DataProvider.getRecordDelimiter();
		String dataType = DataProvider.getDataType();
		if ("FIXED_LENGTH".equals(dataType)) {
			if ((recordDelim == null) || recordDelim.length() == 0) {
				recordDelim = "";
				DataProvider.setLineDelimiter(recordDelim);
				btnCSVFLRecordDelimiter
						.setText(LocalizedText.getLocalizedString("BTN_NO_DELIM_CHOSEN"));
			} else {
				recordDelim = GeneralUtil.replace(recordDelim, "\r", "CR");
				recordDelim = GeneralUtil.replace(recordDelim, "\n", "LF");
				btnCSVFLRecordDelimiter.setText(Utils.populateDelimiterButton(recordDelim));
			}
		} else {
			if ((recordDelim == null) || (recordDelim.length() == 0)) {
				recordDelim = "CRLF";
				DataProvider.setLineDelimiter(recordDelim);
			}

			recordDelim = GeneralUtil.replace(recordDelim, "\r", "CR");
			recordDelim = GeneralUtil.replace(recordDelim, "\n", "LF");
			btnCSVFLRecordDelimiter.setText(Utils.populateDelimiterButton(recordDelim));
		}
		
		btnCSVFL_OverrideEncodingAtFieldLevel.setSelection(DataProvider.getOverrideEncodingAtFieldLevel());

        // With no stored manufacturer, or one Utils cannot localize, the combo shows "JP_MFG_IBM".
        // The manufacturer row is enabled only while the client setting is "TRUE" and the override
        // box is checked.
        String it = DataProvider.getEncodingManufacturer();
        it = Utils.getLocalizedLegacyType(it); 
        cmbManufacturerType.setText((it != null) ? it : "JP_MFG_IBM");
        
        lblManufacturerType.setEnabled("TRUE".equals(ClientController.getOverrideEncodingAtFieldLevel()) && btnCSVFL_OverrideEncodingAtFieldLevel.getSelection());
        cmbManufacturerType.setEnabled("TRUE".equals(ClientController.getOverrideEncodingAtFieldLevel()) && btnCSVFL_OverrideEncodingAtFieldLevel.getSelection());
	}

    /**
     * Refills the connection list from the Session's outbound database connections, keeps the text
     * the user had, and adds a predefined connection missing from the list. It then decides
     * whether a connection can be applied immediately. The sort checkbox is set checked and
     * include-null is read from DataProvider.
     */
    private void populateDBComposite() {
		String dataConnection = cmbDataConnection.getText();
		cmbDataConnection.setItems(Session.getDatabaseDataConnections("OUT"));
		// If refilling changed the visible text, the previous text overwrites the first item and
		// is shown again.
		if (!cmbDataConnection.getText().equals(dataConnection)) {
			cmbDataConnection.setItem(0, dataConnection);
			cmbDataConnection.setText(dataConnection);
		}
		String preDef = DataProvider.getPredefinedDataConnection();
		if (preDef != null) {
			// A predefined name missing from the list is appended. If the EMPTY_COMBO placeholder
			// is present, it is replaced by a SELECT prompt at index 0.
			if (preDef.length() > 0 && cmbDataConnection.indexOf(preDef) == -1) {
				cmbDataConnection.add(preDef);
				if (cmbDataConnection.indexOf(LocalizedText
						.getLocalizedString("EMPTY_COMBO")) != -1) {
					cmbDataConnection.remove(LocalizedText
							.getLocalizedString("EMPTY_COMBO"));
					cmbDataConnection.add(LocalizedText
							.getLocalizedString("SELECT"), 0);
				}
			}
		}
		// Without a usable predefined name, the first item is shown. It is applied only when it is
		// the single entry and not the placeholder. Otherwise the predefined name is shown and
		// Connect enabled.
		if (preDef == null || cmbDataConnection.indexOf(preDef) == -1) {
			preDef = cmbDataConnection.getItem(0);
			cmbDataConnection.setText(preDef);

			if (cmbDataConnection.getItemCount() == 1) {
				if (!preDef.equals(LocalizedText
						.getLocalizedString("EMPTY_COMBO"))) {
					btnConnect.setEnabled(true);
					setDataConnectionSelection(preDef);
				}
			}
		} else {
			btnConnect.setEnabled(true);
			cmbDataConnection.setText(preDef);
		}
		btnSortDBColumns.setSelection(true);
		btnIncludeNull.setSelection(DataProvider.getIncludeNull());
	}

	/**
	 * Shows all six delimiters stored in DataProvider on their buttons, each after turning real CR
	 * and LF characters into the names CR and LF, and restores the inbound-delimiter checkbox.
	 */
	private void populateDELEDIComposite() {
		String recordDelim = DataProvider.getRecordDelimiter();
		recordDelim = GeneralUtil.replace(recordDelim, "\r", "CR");
		recordDelim = GeneralUtil.replace(recordDelim, "\n", "LF");
		btnDELEDIRecordDelimiter.setText(Utils.populateDelimiterButton(recordDelim));

		String fieldDelim = DataProvider.getFieldDelimiter();
		fieldDelim = GeneralUtil.replace(fieldDelim, "\r", "CR");
		fieldDelim = GeneralUtil.replace(fieldDelim, "\n", "LF");
		btnFieldDelimiter.setText(Utils.populateDelimiterButton(fieldDelim));

		String delim = DataProvider.getSubGroupDelimiter();
		delim = GeneralUtil.replace(delim, "\r", "CR");
		delim = GeneralUtil.replace(delim, "\n", "LF");
		btnSubGroupDelimiter.setText(Utils.populateDelimiterButton(delim));

		delim = DataProvider.getGroupDelimiter();
		delim = GeneralUtil.replace(delim, "\r", "CR");
		delim = GeneralUtil.replace(delim, "\n", "LF");
		btnGroupDelimiter.setText(Utils.populateDelimiterButton(delim));

		delim = DataProvider.getRepetitionDelimiter();
		delim = GeneralUtil.replace(delim, "\r", "CR");
		delim = GeneralUtil.replace(delim, "\n", "LF");
		btnRepeatDelimiter.setText(Utils.populateDelimiterButton(delim));

		delim = DataProvider.getEscapeChar();
		delim = GeneralUtil.replace(delim, "\r", "CR");
		delim = GeneralUtil.replace(delim, "\n", "LF");
		btnEscapeDelimiter.setText(Utils.populateDelimiterButton(delim));

		btnUseInboundDelimiters.setSelection(DataProvider.getUseInboundDelimiters());
	}

	Composite csvFlComposite;
	Composite salesForceComposite;
	Composite dbComposite;
	Composite delEdiComposite;
	Composite JSONComposite;

	/**
	 * Switches the screen to a data type. HL7 rows are hidden and the send-records list reset;
	 * then the type's group box is created if needed, shown and filled with per-type defaults.
	 * After the type is stored, a change triggers version repopulation and template rebuilds,
	 * XML-only header entries and options are removed for other types, and the fixed-length,
	 * version, HL7 and JSON controls are refreshed. loadingOutboundTemplate suppresses only the
	 * rebuilds guarded by it.
	 */
	public void setDataTypeSelection(String dataType, boolean loadingOutboundTemplate) {
		if (dataType == null) {
			// A null argument falls back to the combo's displayed text.
			dataType = cmbDataType.getText();
		}

		// Captured before setDataType is called below, so the later comparisons see the previous
		// type.
		String curCoreDataType = DataProvider.getDataType();

		lblMessageType.setVisible(false);
		cmbMessageType.setVisible(false);
		lblTriggerEvent.setVisible(false);
		cmbTriggerEvent.setVisible(false);

		btnRemoveTrailingDelimiters.setEnabled(true);
		btnTrimAll.setEnabled(true);

		// Both send-records items are restored for every type. Only the DATABASE branch swaps them
		// for the execute-SQL choices and renames the label.
		cmbSendRecords.removeAll();
		cmbSendRecords.setItems(new String[] { LocalizedText.getLocalizedString("LBL_ALL_AT_ONCE"),
				LocalizedText.getLocalizedString("LBL_ONE_AT_A_TIME") });

		lblSendRecords.setText(LocalizedText.getLocalizedString("LBL_SND_RECORDS"));
		
        if (dataType.equals("JSON")) {
			if (JSONComposite == null) {
				createJSONComposite();
			}
			dataTypeViewForm.setContent(JSONComposite);
			populateJSONComposite();

        } else if (dataType.equals("CSV") || dataType.equals("FIXED_LENGTH")) {
			if (csvFlComposite == null) {
				createCSVFLComposite();
			}
			
			// Fixed length shows the override and manufacturer rows according to the client
			// setting, and switches trim-all off both in the box and in DataProvider. CSV hides
			// those rows.
			if ("FIXED_LENGTH".equals(dataType)) {
				btnCSVFL_OverrideEncodingAtFieldLevel.setVisible("TRUE".equals(ClientController.getOverrideEncodingAtFieldLevel()));
				btnCSVFL_OverrideEncodingAtFieldLevel.setEnabled("TRUE".equals(ClientController.getOverrideEncodingAtFieldLevel()));
		        lblManufacturerType.setVisible("TRUE".equals(ClientController.getOverrideEncodingAtFieldLevel()));
				cmbManufacturerType.setVisible("TRUE".equals(ClientController.getOverrideEncodingAtFieldLevel()));
				btnTrimAll.setSelection(false);
				DataProvider.setTrimAll(false);
				btnTrimAll.setEnabled(false);				
			} else if("CSV".equals(dataType)) {
				btnCSVFL_OverrideEncodingAtFieldLevel.setVisible(false);
				lblManufacturerType.setVisible(false);
				cmbManufacturerType.setVisible(false);
			}
			
			dataTypeViewForm.setContent(csvFlComposite);
			populateCSVFLComposite();
			
        } else if (dataType.equals("DATABASE")) {
			if (dbComposite == null) {
				createDBComposite();
			}

			// DATABASE turns dynamic file names off, and send records becomes a choice between
			// batch and immediate SQL execution.
			DataProvider.setAllowDynamicFileName(false);
			cmbSendRecords.removeAll();
			cmbSendRecords.setItems(new String[] { LocalizedText.getLocalizedString("LBL_EXECUTE_BATCH"),
					LocalizedText.getLocalizedString("LBL_EXECUTE_IMMEDIATE") });

			lblSendRecords.setText(LocalizedText.getLocalizedString("LBL_EXECUTE_SQL"));

			btnAllowDynamicFileName.setEnabled(false);
			dataTypeViewForm.setContent(dbComposite);
			populateDBComposite();
			btnRemoveTrailingDelimiters.setEnabled(false);
            
        } else if (dataType.equals("DELIMITED") || dataType.equals("EDI") || dataType.equals("DELIM_FLD_ID")) {
			if (delEdiComposite == null) {
				createDELEDIComposite();
			}
			dataTypeViewForm.setContent(delEdiComposite);
			populateDELEDIComposite();
			// All optional delimiter rows are hidden first and then re-shown per type.
			// DELIM_FLD_ID adds the group delimiter; EDI adds the transaction set and the group
			// delimiter, relabelled as component delimiter.
			lblTxnSet.setVisible(false);
			cmbTxnSet.setVisible(false);
			lblGroupDelimiter.setVisible(false);
			btnGroupDelimiter.setVisible(false);
			lblSubGroupDelimiter.setVisible(false);
			btnSubGroupDelimiter.setVisible(false);
			lblRepeatDelimiter.setVisible(false);
			btnRepeatDelimiter.setVisible(false);
			lblEscapeDelimiter.setVisible(false);
			btnEscapeDelimiter.setVisible(false);
			btnUseInboundDelimiters.setVisible(true);
			btnUseInboundDelimiters.setSelection(DataProvider.getUseInboundDelimiters());

			if ("DELIM_FLD_ID".equals(dataType)) {
				lblGroupDelimiter.setVisible(true);
				btnGroupDelimiter.setVisible(true);
			} else if ("EDI".equals(dataType)) {
				lblGroupDelimiter.setText(OutboundController.getLocalizedStringForLableNames("LBL_COMP_DELIM"));
				lblTxnSet.setVisible(true);
				cmbTxnSet.setVisible(true);
				lblGroupDelimiter.setVisible(true);
				btnGroupDelimiter.setVisible(true);
				// Empty EDI delimiters are seeded with "~" for records, "*" for fields and ":" for
				// the component (group) delimiter. The repetition row appears only for
				// 5010-related templates. The captions are then redrawn from the new values.
				if (DataProvider.getRecordDelimiter() == null
						|| DataProvider.getRecordDelimiter().length() == 0) {
					DataProvider.setLineDelimiter("~");
				}
				if (DataProvider.getFieldDelimiter() == null
						|| DataProvider.getFieldDelimiter().length() == 0) {
					DataProvider.setFieldDelimiter("*");
				}
				if (DataProvider.getGroupDelimiter() == null
						|| DataProvider.getGroupDelimiter().length() == 0) {
					DataProvider.setGroupDelimiter(":");
				}
				show5010Delimiter(DataProvider.is5010related());

				String gdelim = DataProvider.getGroupDelimiter();
				gdelim = GeneralUtil.replace(gdelim, "\r", "CR");
				gdelim = GeneralUtil.replace(gdelim, "\n", "LF");
				btnGroupDelimiter.setText(Utils.populateDelimiterButton(gdelim));

				String fdelim = DataProvider.getFieldDelimiter();
				fdelim = GeneralUtil.replace(fdelim, "\r", "CR");
				fdelim = GeneralUtil.replace(fdelim, "\n", "LF");
				btnFieldDelimiter.setText(Utils.populateDelimiterButton(fdelim));

				String rdelim = DataProvider.getRecordDelimiter();
				rdelim = GeneralUtil.replace(rdelim, "\r", "CR");
				rdelim = GeneralUtil.replace(rdelim, "\n", "LF");
				btnDELEDIRecordDelimiter.setText(Utils.populateDelimiterButton(rdelim));
			}

		} else if (dataType.equals("HL7") || dataType.equals("MULIT_DELIMITED")) {
			if ("HL7".equals(dataType)) {
				lblMessageType.setVisible(true);
				cmbMessageType.setVisible(true);
				lblTriggerEvent.setVisible(true);
				cmbTriggerEvent.setVisible(true);
			} else {
				lblMessageType.setVisible(false);
				cmbMessageType.setVisible(false);
				lblTriggerEvent.setVisible(false);
				cmbTriggerEvent.setVisible(false);
			}

			if (delEdiComposite == null) {
				createDELEDIComposite();
			}
			dataTypeViewForm.setContent(delEdiComposite);

			lblGroupDelimiter.setText(OutboundController.getLocalizedStringForLableNames("LBL_COMP_DELIM"));
			String recordDelim = DataProvider.getRecordDelimiter();
			String fieldDelim = DataProvider.getFieldDelimiter();
			String gdelim = DataProvider.getGroupDelimiter();
			String sgdelim = DataProvider.getSubGroupDelimiter();
			String rdelim = DataProvider.getRepetitionDelimiter();
			String edelim = DataProvider.getEscapeChar();

			// Defaults are applied only when the group, sub-group and repetition delimiters are
			// all empty: | for fields, ^ for components, & for sub-components, ~ for repetitions,
			// CR for records and \ as escape. The HL7 GLOBAL_REPLACE table is then built from
			// these values. Those three getters are used with length(), so they are expected to be
			// non-null here.
			if (sgdelim.length() == 0 && rdelim.length() == 0 && gdelim.length() == 0) {
				fieldDelim = "|";
				gdelim = "^";
				sgdelim = "&";
				rdelim = "~";
				recordDelim = "CR";
				edelim = "\\";

				DataProvider.setEscapeChar(edelim);
				DataProvider.setFieldDelimiter(fieldDelim);
				DataProvider.setSubGroupDelimiter(sgdelim);
				DataProvider.setRepetitionDelimiter(rdelim);
				DataProvider.setGroupDelimiter(gdelim);
				DataProvider.setLineDelimiter(recordDelim);

				setHL7GlobalSettings();
				btnDELEDIRecordDelimiter.setText(Utils.populateDelimiterButton(recordDelim));
			}
			// populateDELEDIComposite redraws the buttons from DataProvider. The lines below draw
			// them again from the local copies, which hold the same values.
			populateDELEDIComposite();
			lblTxnSet.setVisible(false);
			cmbTxnSet.setVisible(false);
			lblGroupDelimiter.setVisible(true);
			btnGroupDelimiter.setVisible(true);
			lblSubGroupDelimiter.setVisible(true);
			btnSubGroupDelimiter.setVisible(true);
			lblRepeatDelimiter.setVisible(true);
			btnRepeatDelimiter.setVisible(true);
			lblEscapeDelimiter.setVisible(true);
			btnEscapeDelimiter.setVisible(true);
			btnUseInboundDelimiters.setVisible(true);
			fieldDelim = GeneralUtil.replace(fieldDelim, "\r", "CR");
			fieldDelim = GeneralUtil.replace(fieldDelim, "\n", "LF");
			btnFieldDelimiter.setText(Utils.populateDelimiterButton(fieldDelim));
			gdelim = GeneralUtil.replace(gdelim, "\r", "CR");
			gdelim = GeneralUtil.replace(gdelim, "\n", "LF");
			btnGroupDelimiter.setText(Utils.populateDelimiterButton(gdelim));
			sgdelim = GeneralUtil.replace(sgdelim, "\r", "CR");
			sgdelim = GeneralUtil.replace(sgdelim, "\n", "LF");
			btnSubGroupDelimiter.setText(Utils.populateDelimiterButton(sgdelim));
			rdelim = GeneralUtil.replace(rdelim, "\r", "CR");
			rdelim = GeneralUtil.replace(rdelim, "\n", "LF");
			btnRepeatDelimiter.setText(Utils.populateDelimiterButton(rdelim));
			edelim = GeneralUtil.replace(edelim, "\r", "CR");
			edelim = GeneralUtil.replace(edelim, "\n", "LF");
			btnEscapeDelimiter.setText(Utils.populateDelimiterButton(edelim));
			btnUseInboundDelimiters.setSelection(DataProvider.getUseInboundDelimiters());
		} else {
			// Any type not handled above, XML included, leaves the group box empty.
			dataTypeViewForm.setContent(null);
		}

		// Applies the same default-selection rule as populateTempPropsComposite, needed here
		// because the item list was just replaced.
		cmbSendRecords.setText(DataProvider.getSendRecords());

		// select a default if non selected
		if (cmbSendRecords.getSelectionIndex() == -1) {
			cmbSendRecords.select(0);
			DataProvider.setSendRecords(cmbSendRecords.getText());
		}

		// enable or disable Allow Dynamic File Name depending on the
		// selected chice
		if (LocalizedText.getLocalizedString("LBL_ALL_AT_ONCE").equals(DataProvider.getSendRecords()))
			btnAllowDynamicFileName.setEnabled(true);
		else
			btnAllowDynamicFileName.setEnabled(false);

		// The new type is stored only after the group box has been filled.
		DataProvider.setDataType(dataType);
		// A changed type refreshes the version list. When the user made the change, the template
		// is also rebuilt and the trees and help screen redrawn.
		if (!dataType.equals(curCoreDataType)) {
			populateDataTypeVersion(loadingOutboundTemplate);
			if (!loadingOutboundTemplate) {
				OutboundController.reconstructOutboundTemplateMaintenance();
				OutboundController.populateLoopTrees();
				OutboundController.showHelpScreen();
			}
		}

		// remove header info not relevant to other data types
		if (!"XML".equals(dataType)) {
			// For non-XML types, the XML body name is dropped, the body loop's field is cleared
			// unless the type is HL7, and both suppression options are hidden and cleared.
			OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance)Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
			otMaint.getTemplateHeader().remove("XML_BODY_NAME");
			
			Loop currentLoop = otMaint.getBody();
			if ("HL7".equals(dataType) == false) {
				currentLoop.setField(null);
			}
			
			btnSuppressAttributeMissingFieldIdentifiers.setEnabled(false);					
			btnSuppressAttributeMissingFieldIdentifiers.setVisible(false);
			DataProvider.setSuppAttribMissngFldIdent(false);
			disableSuppressEmptyRecords();

		}

		// Switching to XML copies the global quote, trim and URL-encode settings into the XML
		// element and attribute settings. The suppression options appear only when the inbound
		// dependency is a delimited-field-identifier template.
		if ("XML".equals(dataType) && !dataType.equals(curCoreDataType)) {
			DataProvider.setXMLElemAndAttrib("QUOTE_DATA", DataProvider.getQuoteAll());
			DataProvider.setXMLElemAndAttrib("TRIMDATA", DataProvider.getTrimAll());
			DataProvider.setXMLElemAndAttrib("URLENCODE", DataProvider.getURLEncodeAll());
			if (OutboundController.isInboundDependencyDelemetedFldIdentifier()) {
				btnSuppressAttributeMissingFieldIdentifiers.setSelection(DataProvider.getSuppAttribForMissingFieldIdent());
				btnSuppressAttributeMissingFieldIdentifiers.setEnabled(true);					
				btnSuppressAttributeMissingFieldIdentifiers.setVisible(true);
				enableSuppressEmptyRecords();
			} else {
				btnSuppressAttributeMissingFieldIdentifiers.setEnabled(false);					
				btnSuppressAttributeMissingFieldIdentifiers.setVisible(false);
				DataProvider.setSuppAttribMissngFldIdent(false);
				disableSuppressEmptyRecords();
			}
			
		}

		// Runs on any type change, including while loading, and regardless of
		// loadingOutboundTemplate. Leaving HL7 drops GLOBAL_REPLACE, the version, message type and
		// trigger event are reset to null, and the maintenance object and trees are rebuilt.
		if (curCoreDataType == null || !dataType.equals(curCoreDataType)) {

			if ("HL7".equals(curCoreDataType) && !"HL7".equals(dataType)) {
				OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session
						.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
				otMaint.getTemplateHeader().remove("GLOBAL_REPLACE");
			}

			DataProvider.setDataTypeVersion(null);
			DataProvider.setMessageType(null);
			DataProvider.setTriggerEvent(null);
			OutboundController.reconstructOutboundTemplateMaintenance();
			OutboundController.populateLoopTrees();
			OutboundController.setTargetTreeItemSelection();
		}
		
		if (OutboundController.isFixedLength()) {
			btnFillCharacterValidation.setSelection(DataProvider.getFillCharacterValidation());
			btnFillCharacterValidation.setEnabled(true);
			btnFillCharacterValidation.setVisible(true);
		} else {
			btnFillCharacterValidation.setSelection(false);
			btnFillCharacterValidation.setEnabled(false);
			btnFillCharacterValidation.setVisible(false);
		}
		
		// Runs on every call. After a type change, the version has just been reset to null, so the
		// combo falls back to its first entry.
		populateDataTypeVersion(loadingOutboundTemplate);
		if ("HL7".equals(dataType)) {
			populateMessageType(loadingOutboundTemplate);
			populateTriggerEvent(loadingOutboundTemplate);
		}
		btnEscapeAll.setEnabled("JSON".equals(dataType));
		btnIncludeIfNullAll.setEnabled("JSON".equals(cmbDataType.getText()));
	}

	/**
	 * Showing the box restores its stored value.
	 */
	private void enableSuppressEmptyRecords() {
		btnSuppressEmptyRecords.setSelection(DataProvider.getSuppressEmptyRecords());
		btnSuppressEmptyRecords.setEnabled(true);
		btnSuppressEmptyRecords.setVisible(true);
	}

	/**
	 * Hiding the box also writes false to DataProvider, so a hidden box never leaves the option
	 * on.
	 */
	private void disableSuppressEmptyRecords() {
		btnSuppressEmptyRecords.setEnabled(false);
		btnSuppressEmptyRecords.setVisible(false);
		btnSuppressEmptyRecords.setSelection(false);
		DataProvider.setSuppressEmptyRecords(false);
	}

	Button btnFieldDelimiter;
	Button btnNVPRecordDelimiter;
	Button btnValBeginDelimiter;
	Button btnValEndDelimiter;
	Button btnIncludeNull;
	Button btnSubGroupDelimiter;
	Button btnGroupDelimiter;
	Button btnRepeatDelimiter;
	Button btnEscapeDelimiter;
	Button btnUseInboundDelimiters;

	Label lblSubGroupDelimiter;
	Label lblGroupDelimiter;
	Label lblRepeatDelimiter;
	Label lblEscapeDelimiter;
	Label lblManufacturerType;

	Text txtSheetName;

	Button btnCSVFLRecordDelimiter;
	Button btnCSVFL_OverrideEncodingAtFieldLevel;
	Button btnDELEDIRecordDelimiter;
	public Combo cmbManufacturerType;
	
	/**
	 * The stored version is displayed through the key "LBL_DATATYPE_VERSION_" plus the version. If
	 * the result still starts with that prefix, the code treats it as untranslated and shows the
	 * raw version; for example, "5010" with no entry shows "5010". An empty stored version selects
	 * the first item.
	 */
	private void populateDataTypeVersion(boolean loadingOutboundTemplate) {
		cmbDataTypeVersion.setItems(DataProvider.getDataTypeVersionComboValues());
		String dtVersion = DataProvider.getDataTypeVersion();
		if ((dtVersion != null)
				&& (dtVersion.trim().length() > 0)) {
			dtVersion = LocalizedText.getLocalizedString("LBL_DATATYPE_VERSION_" + dtVersion, Locale.getDefault(),
					false);
			if (dtVersion.startsWith("LBL_DATATYPE_VERSION_")) {
				dtVersion = DataProvider.getDataTypeVersion();
			}
			cmbDataTypeVersion.setText(dtVersion);
		} else {
			cmbDataTypeVersion.select(0);
		}

		// The version row is hidden when the combo shows the EMPTY_COMBO placeholder.
		lblDataTypeVersion.setVisible(!cmbDataTypeVersion.getText()
				.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")));
		cmbDataTypeVersion.setVisible(!cmbDataTypeVersion.getText()
				.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")));
		// The displayed text is applied at the end, so populating also stores the version in
		// DataProvider.
		setDataTypeVersionSelection(cmbDataTypeVersion.getText(), loadingOutboundTemplate);
	}

	/**
	 * Acts only when the combo shows a real version rather than the SELECT or EMPTY_COMBO prompt;
	 * otherwise the stored version is cleared. The combo's text is tested, while the argument is
	 * what gets converted and stored.
	 */
	public void setDataTypeVersionSelection(String dtVersion, boolean loadingOutboundTemplate) {
		if (!cmbDataTypeVersion.getText().equals(
				LocalizedText.getLocalizedString("SELECT"))
				&& !cmbDataTypeVersion.getText().equals(
						LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
			dtVersion = DataType.getDataTypeVersionFromLocalizedType(dtVersion);
			DataProvider.setDataTypeVersion(dtVersion);
			String type = DataProvider.getDataType();
			// For EDI, the transaction sets for the new version are loaded. A header value in the
			// list is selected; a non-empty value that is not is appended so it stays visible, so
			// "850" missing from the new list is added at the end. Without a header value, the
			// first set is selected and written into the header.
			if ("EDI".equals(type)) {
				cmbTxnSet.setItems(DataProvider.getTransSets());
				OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session
						.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
				if (otMaint != null && otMaint.getTemplateHeader() != null
						&& otMaint.getTemplateHeader().get("TXN_SET_TYPE") != null) {
					String tmpTxnVal = otMaint.getTemplateHeader().get("TXN_SET_TYPE").toString();
					if (DataProvider.getTransSetsAsArrayList().contains(tmpTxnVal)) {
						cmbTxnSet.setText(tmpTxnVal);
					} else {
						if (tmpTxnVal != null && !tmpTxnVal.isEmpty()) {
							List<String> txnSetList = new ArrayList<String>(DataProvider.getTransSetsAsArrayList());
							txnSetList.add(tmpTxnVal);
							cmbTxnSet.setItems(txnSetList.toArray(new String[txnSetList.size()]));
							cmbTxnSet.setText(tmpTxnVal);
						} else if (cmbTxnSet.getItemCount() > 0) {
							cmbTxnSet.setText(cmbTxnSet.getItem(0));
							otMaint.getTemplateHeader().put("TXN_SET_TYPE", cmbTxnSet.getItem(0));
						}
					} 
				} else if (cmbTxnSet.getItemCount() > 0) {
					cmbTxnSet.setText(cmbTxnSet.getItem(0));
					if (otMaint != null) {
						otMaint.getTemplateHeader().put("TXN_SET_TYPE", cmbTxnSet.getItem(0));
					}
				}

				// The repetition delimiter's visibility follows whether the new version is
				// 5010-related.
				show5010Delimiter(DataProvider.is5010related());
			}
			if (!loadingOutboundTemplate) {
				OutboundController.reconstructOutboundTemplateMaintenance();
				OutboundController.populateLoopTrees();
				OutboundController.showHelpScreen();
			}
		} else {
			DataProvider.setDataTypeVersion(null);
		}
	}

	// this is when one of the Field Type combo's item is chosen
	// we need to save it into the template

	public void saveFieldTypeSelection(String fieldType) {
		try {
			if (selectedTradingPartnerTreeItem == null) {
				return;
			}

			HashMap fieldMap = (HashMap) selectedTradingPartnerTreeItem
					.getData();
			if (fieldMap == null) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR);
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				return;
			}
			if (fieldType.equals(LocalizedText.getLocalizedString("SELECT"))) {
				fieldType = null;
			}
			fieldMap.put("FIELDTYPE", fieldType);
			if (fieldType == null) {
				fieldMap.remove("RECORD_TYPE");
				fieldMap.remove("MAPNAME");
				fieldMap.remove("VALUE");
			} else if ("CONSTANT".equals(fieldType)) {
				fieldMap.remove("RECORD_TYPE");
				fieldMap.remove("MAPNAME");
				createConstantTypeComposite();
				txtLookupFieldConstantValue
						.setText(fieldMap.get("VALUE") != null ? (String) fieldMap
								.get("VALUE") : "");
				txtLookupFieldConstantValue.setEnabled(true);
				fieldTypeViewForm.setContent(constantTypeComposite);
			} else {
				fieldMap.remove("VALUE");

				// Resets the inbound data state so the new data source editor does not start from
				// a previously used tab folder, tree item or source type.
				inboundDataTabFolder = null;
				selectedInboundDataTreeItem = null;
				savedSourceType = "";

				createFieldTypeComposite();
				fieldTypeViewForm.setContent(fieldTypeComposite);
			}
		} catch (Throwable t) {
			new ExceptionScreen(t);
		}
		setAdvancedPropertiesBtnText();
	}

	/**
	 * Expects a selected lookup field. The dialog is given that field's map and the button.
	 */
	public void setAdvancedPropertiesBtnClickAction() {
		HashMap fieldMap = (HashMap) selectedTradingPartnerTreeItem.getData();
		new AdvancedPropertiesDialog(AdvancedPropertiesDialog.OUTBOUND_TRADING_PARTNER_FIELD, fieldMap, btnAdvancedProperties);
	}

	/**
	 * The button text is derived from the selected field's map. A missing item or map, or a
	 * disposed button, leaves the text unchanged, and any exception is ignored.
	 */
	public void setAdvancedPropertiesBtnText() {
		try {
			
			if( selectedTradingPartnerTreeItem != null ) {
				HashMap fieldMap = (HashMap) selectedTradingPartnerTreeItem
						.getData();
				
				if( fieldMap != null && btnAdvancedProperties != null &&
						!btnAdvancedProperties.isDisposed() ) {
					String buttonText = Utils.setAdvancedPropertiesButtonText(fieldMap);
					btnAdvancedProperties.setText(buttonText);
				}
			}
		} catch( Exception ex ) {
			// don't do anything

		}
	}

	/**
	 * Stores the constant and drops RECORD_TYPE and MAPNAME from the same map. Expects a selected
	 * lookup field.
	 */
	public void saveConstantValue(String value) {
		HashMap fieldMap = (HashMap) selectedTradingPartnerTreeItem.getData();
		if (fieldMap == null) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR);
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			return;
		}
		fieldMap.put("VALUE", value);
		fieldMap.remove("RECORD_TYPE");
		fieldMap.remove("MAPNAME");
	}

	/**
	 * Closes an open connection and resets the connect label before storing the predefined
	 * connection name; null clears it. Connect is then enabled unless something threw.
	 */
	public void setDataConnectionSelection(String preDefConn) {
		try {
			if (connection != null) {
				if (!connection.isClosed()) {
					connection.close();
					btnConnect.setText(LocalizedText
							.getLocalizedString("BTN_CONNECT_TO_SEL_DB"));
				}
			}
			DataProvider.setPredefinedDataConnection(preDefConn);
			btnConnect.setEnabled(true);
		} catch (Throwable t) {
			new ExceptionScreen(t);
		}
	}

	/**
	 * The button's label doubles as connection state. While it reads the connect text, a click
	 * shows please-wait and connects. Any other label, including the error label, closes the
	 * connection and resets the text, so after a failure one click resets the button and the next
	 * one connects.
	 */
	public void processConnectToDatabaseAction() {
		try {

			if (btnConnect.getText().equals(
					LocalizedText.getLocalizedString("BTN_CONNECT_TO_SEL_DB"))) {
				btnConnect.setText(LocalizedText
						.getLocalizedString("LBL_PLEASE_WAIT"));
				connectToDatabase();
				OutboundController.setTargetTreeItemSelection(true);
			} else {
				if (connection != null) {
					if (!connection.isClosed()) {
						connection.close();
					}
				}
				btnConnect.setText(LocalizedText
						.getLocalizedString("BTN_CONNECT_TO_SEL_DB"));
			}
		} catch (Throwable t) {
			btnConnect.setText(LocalizedText.getLocalizedString("LBL_ERR"));
			btnConnect.setEnabled(true);
			new ExceptionScreen(t);
		}
	}

	/**
	 * OUTBOUND_TABLE_LIST holds maps from table name to column list. The name is matched ignoring
	 * case, so asking for "orders" finds a table stored as "ORDERS", and the stored list itself is
	 * returned. No match, or no table list in the Session, gives a new empty list.
	 */
	public ArrayList getColumnsForDBTable(String tableName) {
		ArrayList tables = (ArrayList) Session
				.getAttribute(Session.OUTBOUND_TABLE_LIST);
		if (tables == null) {
			tables = new ArrayList();
		}

		for (int i = 0; i < tables.size(); i++) {
			HashMap thisTable = (HashMap) tables.get(i);
			Iterator it = thisTable.keySet().iterator();
			while (it.hasNext()) {
				String thisTableName = (String) it.next();
				if (!thisTableName.equalsIgnoreCase(tableName)) {
					continue;
				}

				Iterator it2 = thisTable.keySet().iterator();
				while (it2.hasNext()) {
					String storedTableName = (String) it2.next();
					if (storedTableName.equals(thisTableName)) {
						return (ArrayList) thisTable
								.get(storedTableName);
					}
				}
			}
		}
		return new ArrayList();
	}

	/**
	 * connects to the selected data connection, loads its schemas and then
	 * selects a schema to read the tables from
	 */
	private void connectToDatabase() {
		DataConnection dc = Session.getDataConnectionByName("OUT", cmbDataConnection.getText());
		if (dc == null) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_UNABLE_LOC_DATACONN__COULD_NOT_CONNECT"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			btnConnect.setEnabled(true);
			btnConnect.setText(LocalizedText.getLocalizedString("BTN_CONNECT_TO_SEL_DB"));
			return;
		}
		Map props = dc.getProps();
		String username = (String) props.get("USERNAME");
		String password = (String) props.get("PASSWORD");
		String jurl = (String) props.get("JDBCURL");
		String databaseType = (String) props.get("DATABASE_TYPE");
		Map databases = bc.getDatabaseDrivers();
		Map driverMap = (HashMap) databases.get(databaseType);

		if (driverMap == null) {
			DynamicText dt = new DynamicText(LocalizedText
					.getLocalizedString("BOX_UNABLE_TO_FIND_DATABASE_DRIVER"));
			dt.setNextPlaceHolder(databaseType);
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(dt.getText());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			btnConnect.setEnabled(true);
			btnConnect.setText(LocalizedText.getLocalizedString("BTN_CONNECT_TO_SEL_DB"));
			return;
		}
		String driver = (String) driverMap.get("DRIVER");

		try {
			StatusbarManager.setPanel1(LocalizedText.getLocalizedString("LBL_CONNECTING_TO_SERVER")
					+ " " + jurl + " - " + username);
			// The driver class is loaded by name before DriverManager is asked for a connection.
			Class.forName(driver);
			connection = DriverManager.getConnection(jurl, username, password);

			// Schemas are read through Utils with the same credentials rather than through the
			// connection opened above.
			ArrayList schemaList = Utils.getSchemas(jurl, username, password, databaseType, driver);
			Session.setAttribute(Session.OUTBOUND_SCHEMA_LIST, schemaList);

			Loop loop = null;
			if (schemaList.size() == 1) {
				setSchemaSelection((String) schemaList.get(0));
			} else if (schemaList.size() > 1) {
				String selectedSchema = null;
				TreeItem selectedTreeItem = DataProvider.getSelectedTreeItem();
				if (selectedTreeItem != null) {
					if (selectedTreeItem.getData() instanceof Loop) {
						loop = (Loop) DataProvider.getSelectedItem();
						if (loop != null) {
							selectedSchema = loop.getDatabaseSchema();
						}
					} else {
						TreeItem parentItem = selectedTreeItem.getParentItem();
						if (parentItem != null) {
							if (parentItem.getData() instanceof Loop) {
								loop = (Loop) parentItem.getData();
								if (loop != null) {
									selectedSchema = loop.getDatabaseSchema();
								}
							}
						}
					}
				}

				boolean foundSchema = false;
				if (selectedSchema != null && selectedSchema.length() > 0) {
					if (schemaList.contains(selectedSchema)) {
						setSchemaSelection(selectedSchema);
						foundSchema = true;
					}
				}
				// A loop with no recorded schema goes straight to the schema dialog. A recorded
				// schema the database does not list first shows a warning naming the loop's
				// description, or UNNAMED when no loop was found.
				if (!foundSchema) {
					if (selectedSchema == null || selectedSchema.length() == 0) {
						new DatabaseSchemaDialog("OUT", false, null);
					} else {
						DynamicText dt = new DynamicText(LocalizedText
								.getLocalizedString("LBL_SCHEMA_NOT_FOUND"));
						if (loop != null) {
							dt.setNextPlaceHolder(loop.getDescription());
						} else {
							dt.setNextPlaceHolder("UNNAMED");
						}
						MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box.setMessage(dt.getText());
						box.setText(LocalizedText.getLocalizedString("BOX_WARN"));
						box.open();
						new DatabaseSchemaDialog("OUT", false, null);
					}
				}
			} else {
				setSchemaSelection(null);
			}
			StatusbarManager.setPanel1("");

			btnConnect.setEnabled(true);
			btnConnect.setText(LocalizedText.getLocalizedString("BTN_DISCONN_FROM_DB"));
		} catch (Exception e) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(DBUtils.makeClearlyDBError(e, databaseType, jurl));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			btnConnect.setEnabled(true);
			btnConnect.setText(LocalizedText.getLocalizedString("BTN_CONNECT_TO_SEL_DB"));
			Session.setAttribute(Session.OUTBOUND_TABLE_LIST, new ArrayList());
		}
	}

	/**
	 * retrieves the Salesforce tables through a progress dialog and stores
	 * them in the session
	 */
	public void setSFSchemaSelection() {
		DataConnection dc = Session.getDataConnectionByName("OUT", cmbSFDataConnection.getText());
		if (dc == null) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_UNABLE_LOC_DATACONN__COULD_NOT_CONNECT"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			btnSFConnect.setEnabled(true);
			btnSFConnect.setText(LocalizedText.getLocalizedString("BTN_CONNECT_TO_SALESFORCE"));
			return;
		}
		Map props = dc.getProps();
		String username = (String) props.get("USERNAME");
		String password = (String) props.get("PASSWORD");
		
		try {
			ModalProgressBarDialog progressDialog = new ModalProgressBarDialog(
					100, null, LocalizedText.getLocalizedString("RETRIEVING_TABLE_INFO"), "CONNECT_TO_DATABASE_DIALOG");
			progressDialog.getBar().setSelection(0);
			progressDialog.setMessage(LocalizedText.getLocalizedString("RETRIEVING_TABLE_INFO"));
			HashMap hm = new HashMap();
			hm.put("TYPE", "SALESFORCE_GET_TABLES");
			hm.put("USERNAME", username);
			hm.put("PASSWORD", password);
			hm.put("SAVE_IN_SESSION_AS", Session.OUTBOUND_TABLE_LIST);
			progressDialog.setProps(hm);
			progressDialog.open();
		} catch (Exception e) {
			e.printStackTrace();
			new ExceptionScreen(e);
			btnSFConnect.setEnabled(true);
			btnSFConnect.setText(LocalizedText.getLocalizedString("BTN_CONNECT_TO_SALESFORCE"));
			Session.setAttribute(Session.OUTBOUND_TABLE_LIST, null);
		} finally {
			StatusbarManager.setPanel1("");
		}
	}

	/**
	 * retrieves the tables of the given database schema through a progress
	 * dialog and stores them in the session
	 */
	public void setSchemaSelection(String schema) {
		try {
			Session.setAttribute(Session.SELECTED_OUTBOUND_SCHEMA, schema);

			DataConnection dc = Session.getDataConnectionByName("OUT", cmbDataConnection.getText());
			if (dc == null) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_UNABLE_LOC_DATACONN__COULD_NOT_CONNECT"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				btnConnect.setEnabled(true);
				btnConnect.setText(LocalizedText.getLocalizedString("BTN_CONNECT_TO_SEL_DB"));
				return;
			}

			Map props = dc.getProps();
			String username = (String) props.get("USERNAME");
			String password = (String) props.get("PASSWORD");
			String jurl = (String) props.get("JDBCURL");
			String databaseType = (String) props.get("DATABASE_TYPE");
			Map databases = bc.getDatabaseDrivers();
			Map driverMap = (HashMap) databases.get(databaseType);

			if (driverMap == null) {
				DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_UNABLE_TO_FIND_DATABASE_DRIVER"));
				dt.setNextPlaceHolder(databaseType);
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(dt.getText());
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				btnConnect.setEnabled(true);
				btnConnect.setText(LocalizedText.getLocalizedString("BTN_CONNECT_TO_SEL_DB"));
				return;
			}

			String driver = (String) driverMap.get("DRIVER");
			try {
				ModalProgressBarDialog progressDialog = new ModalProgressBarDialog(
						100, null, LocalizedText.getLocalizedString("RETRIEVING_TABLE_INFO"), "CONNECT_TO_DATABASE_DIALOG");
				progressDialog.getBar().setSelection(0);
				progressDialog.setMessage(LocalizedText.getLocalizedString("RETRIEVING_TABLE_INFO"));
				HashMap hm = new HashMap();
				hm.put("TYPE", "DATABASE_GET_TABLES");
				hm.put("SCHEMA", schema);
				hm.put("JDBCURL", jurl);
				hm.put("USERNAME", username);
				hm.put("PASSWORD", password);
				hm.put("DRIVER", driver);
				hm.put("SAVE_IN_SESSION_AS", Session.OUTBOUND_TABLE_LIST);
				progressDialog.setProps(hm);
				progressDialog.open();
			} catch (Exception e) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(DBUtils.makeClearlyDBError(e, databaseType, jurl));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				btnConnect.setEnabled(true);
				btnConnect.setText(LocalizedText.getLocalizedString("BTN_CONNECT_TO_SEL_DB"));
				Session.setAttribute(Session.OUTBOUND_TABLE_LIST, null);
			}
		} finally {
			StatusbarManager.setPanel1("");
		}
	}

	/**
	 * Stores the sort flag and refreshes the target tree selection.
	 */
	void setSortDBColumns(boolean b) {
		DataProvider.setSortDBColumns(b);
		OutboundController.setTargetTreeItemSelection(true);
	}

	/**
	 * Only an existing maintenance object is rebuilt. The rebuilt one replaces it in the Session,
	 * so code still holding the old reference keeps the old object.
	 */
	void refreshOutboundTemplateMaintenance() {
		OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session
				.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
		if (otMaint != null) {
			otMaint = OutboundController.reconstructOutboundTemplateMaintenance();
			Session.setAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE", otMaint);
		}
	}

	/**
	 * Shows the repetition delimiter row only when the flag is true. When shown with nothing
	 * stored, "^" is stored as the default and the caption redrawn.
	 */
	public void show5010Delimiter(boolean show5010Delim) {

		lblRepeatDelimiter.setVisible(show5010Delim);
		btnRepeatDelimiter.setVisible(show5010Delim);

		if (show5010Delim) {
			String rdelim = DataProvider.getRepetitionDelimiter();
			if (rdelim.length() == 0) {
				rdelim = "^";
				DataProvider.setRepetitionDelimiter(rdelim);
			}
			rdelim = GeneralUtil.replace(rdelim, "\r", "CR");
			rdelim = GeneralUtil.replace(rdelim, "\n", "LF");
			btnRepeatDelimiter.setText(Utils.populateDelimiterButton(rdelim));
		}
	}

	/**
	 * Fills the record type combo according to the source type. INBOUND_DATA sets
	 * OutboundController.inboundDataOnly to true for the duration of the DataProvider call.
	 * SYSTEM_ITEM and OUTBOUND_ITEM lists get a SELECT prompt in front, or only EMPTY_COMBO when
	 * empty. The first entry is then shown.
	 */
	protected void setCmbRecordTypeItems() {
		try {
			String type = "ALL";

			cmbRecordType.removeAll();
			if (cmbSourceType.getText().equals(
					LocalizedText.getLocalizedString("INBOUND_DATA"))) {
				OutboundController.inboundDataOnly = true;
				cmbRecordType.setItems(DataProvider
						.getRecordTypeComboValues(type));
				OutboundController.inboundDataOnly = false;
			} else if (cmbSourceType.getText().equals(
					LocalizedText.getLocalizedString("SYSTEM_ITEM"))) {
				ArrayList recList = DataProvider.getLocalizedSystemItemList();
				if (recList.isEmpty())
					recList.add(LocalizedText
							.getLocalizedString("EMPTY_COMBO"));
				else if (recList.size() >= 1)
					recList.add(0, LocalizedText.getLocalizedString("SELECT"));
				String[] strList = (String[]) recList.toArray(new String[0]);
				cmbRecordType.setItems(strList);
				// A fixed set of system items is taken out of the list; exceptions from these
				// removals are ignored.
				try {
					cmbRecordType.remove(LocalizedText
							.getLocalizedString("TRADING_PARTNER_KEYS"));
					cmbRecordType.remove(LocalizedText
							.getLocalizedString("PROCESSING_ERRORS"));
					cmbRecordType.remove(LocalizedText
							.getLocalizedString("TRANSLATION_ERRORS"));
					cmbRecordType.remove(LocalizedText
							.getLocalizedString("VALIDATION_ERRORS"));
					cmbRecordType.remove(LocalizedText
							.getLocalizedString("STATUS_MESSAGES"));
					cmbRecordType.remove(LocalizedText
							.getLocalizedString("LOOP_COUNT"));
					cmbRecordType.remove(LocalizedText
							.getLocalizedString("GLOBAL_SEGMENT_COUNT"));
					cmbRecordType.remove(LocalizedText
							.getLocalizedString("SEGMENT_COUNT"));
					cmbRecordType.remove(LocalizedText
							.getLocalizedString("SEG_VAL_ERR"));
					cmbRecordType.remove(LocalizedText
							.getLocalizedString("TRN_SET_VAL_ERR"));
					cmbRecordType.remove(LocalizedText
							.getLocalizedString("FNCT_GRP_VAL_ERR"));
					cmbRecordType.remove(LocalizedText
							.getLocalizedString("ELEM_VAL_ERR"));
				} catch (Exception e) {
					// don't care
				}
			} else if (cmbSourceType.getText().equals(
					LocalizedText.getLocalizedString("OUTBOUND_ITEM"))) {
				ArrayList recList = DataProvider
						.getLocalizedOutboundItemList();
				if (recList.isEmpty())
					recList.add(LocalizedText
							.getLocalizedString("EMPTY_COMBO"));
				else if (recList.size() >= 1)
					recList.add(0, LocalizedText.getLocalizedString("SELECT"));

				String[] strList = (String[]) recList.toArray(new String[0]);
				cmbRecordType.setItems(strList);
			}
			cmbRecordType.setText(cmbRecordType.getItem(0));
		} catch (Throwable t) {
			new ExceptionScreen(t);
		}
	}

	/**
	 * Fills the message type combo from DataProvider, shows the stored value or else the first
	 * entry, makes the row visible and applies the value.
	 */
	private void populateMessageType(boolean loadingOutboundTemplate) {
		cmbMessageType.setItems(DataProvider.getMessageTypeComboValues());
		String msgType = DataProvider.getMessageType();
		if ((msgType != null) && (msgType.trim().length() > 0)) {
			cmbMessageType.setText(msgType);
		} else {
			cmbMessageType.select(0);
		}
		lblMessageType.setVisible(true);
		cmbMessageType.setVisible(true);
		setMessageTypeSelection(cmbMessageType.getText(), loadingOutboundTemplate);
	}

	/**
	 * The combo's text decides whether a real message type is chosen; SELECT or EMPTY_COMBO clears
	 * the stored value. The template is rebuilt only when not loading.
	 */
	public void setMessageTypeSelection(String messageType, boolean loadingOutboundTemplate) {
		if (!cmbMessageType.getText().equals(LocalizedText.getLocalizedString("SELECT"))
				&& !cmbMessageType.getText().equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
			DataProvider.setMessageType(messageType);
			if (!loadingOutboundTemplate) {
				OutboundController.reconstructOutboundTemplateMaintenance();
				OutboundController.populateLoopTrees();
				OutboundController.showHelpScreen();
			}
		} else {
			DataProvider.setMessageType(null);
		}
	}

	/**
	 * Fills the trigger event combo from DataProvider, shows the stored value or else the first
	 * entry, makes the row visible and applies the value.
	 */
	private void populateTriggerEvent(boolean loadingOutboundTemplate) {
		cmbTriggerEvent.setItems(DataProvider.getTriggerEventComboValues());
		String trgrEvent = DataProvider.getTriggerEvent();

		if ((trgrEvent != null) && (trgrEvent.trim().length() > 0)) {
			cmbTriggerEvent.setText(trgrEvent);
		} else {
			cmbTriggerEvent.select(0);
		}
		lblTriggerEvent.setVisible(true);
		cmbTriggerEvent.setVisible(true);
		setTriggerEventSelection(cmbTriggerEvent.getText(), loadingOutboundTemplate);
	}

	/**
	 * The combo's text decides whether a real trigger event is chosen; SELECT or EMPTY_COMBO
	 * clears the stored value. The template is rebuilt only when not loading.
	 */
	public void setTriggerEventSelection(String triggerEvent, boolean loadingOutboundTemplate) {
		if (!cmbTriggerEvent.getText().equals(LocalizedText.getLocalizedString("SELECT"))
				&& !cmbTriggerEvent.getText().equals(
						LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
			DataProvider.setTriggerEvent(triggerEvent);
			if (!loadingOutboundTemplate) {
				OutboundController.reconstructOutboundTemplateMaintenance();
				OutboundController.populateLoopTrees();
				OutboundController.showHelpScreen();
			}
		} else {
			DataProvider.setTriggerEvent(null);
		}
	}
	
	/**
	 * Wraps the selected field's map in a Field to derive its mapping. A mapping flagged as
	 * auto-corrected is written back into the map at once; otherwise only the advanced properties
	 * data is captured. Later changes in the composite clear the flag and save the new mapping.
	 */
	private DataSourceComposite createDataSourceComposite(Composite parent, Control top) {
		HashMap fieldMap = (HashMap) selectedTradingPartnerTreeItem.getData();
		final Field tempField = new Field(fieldMap);
		Option<MappingData> mapping = MappingDataGenerator.getMappingData(tempField);

		if (tempField.isAutoCorrectedMapping()) {
			saveMapping(mapping);
		} else {
			reCaptureForAdvPropsDialog(mapping);
		}

		DataSourceComposite compositeDataSource = new DataSourceComposite(parent, mapping);
		compositeDataSource.addUpdateListener(new UpdateListener<Option<MappingData>>() {
			@Override
			public void valueChanged(Option<MappingData> oldValue, Option<MappingData> newValue) {
				tempField.setAutoCorrectedMapping(false);
				saveMapping(newValue);
			}
		});
		
		FormData data = new FormData();
		data.top = new FormAttachment(top, 6);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		compositeDataSource.setLayoutData(data);
		return compositeDataSource;
	}

	/**
	 * All six mapping keys are removed first, so a new mapping never mixes with old values. Each
	 * value the Option yields is mapped onto a fresh Field and copied into the map; if it yields
	 * none, the keys stay removed.
	 */
	private void saveMapping(Option<MappingData> newValue) {
		Log.debug(getClass(), "Received mapping: " + newValue.toString());
		HashMap fieldMap = (HashMap) selectedTradingPartnerTreeItem.getData();
		removeMapping();
		for (MappingData mapping : newValue) {
			Field tempField = new Field();
			mapping.map(tempField);
			captureForAdvPropsDialog(mapping);
			map(tempField);
			for (InboundMappingData inbound : GeneralUtil.safeCast(mapping, InboundMappingData.class)) {
				for (Field field : GeneralUtil.safeCast(inbound.getTarget(), Field.class)) {
				}
			}
		}
	}
	

	/**
	 * Captures advanced properties data for each value the Option yields, without changing the
	 * stored map.
	 */
	private void reCaptureForAdvPropsDialog(Option<MappingData> newValue) {
		for (MappingData mapping : newValue) {
			Field tempField = new Field();
			mapping.map(tempField);
			captureForAdvPropsDialog(mapping);
		}
	}
	
	/**
	 * Resets the button's data. Then, for an inbound mapping whose target is a Field, it records
	 * the field type and, for DATE fields, the inbound pattern (or the plain pattern when that is
	 * empty) and the time zone as keyed data. For example, a DATE target with no inbound pattern
	 * and pattern "yyyyMMdd" gives INBOUND_TYPE "DATE" and INBOUND_PATTERN "yyyyMMdd"; empty
	 * values are not stored.
	 */
	public void captureForAdvPropsDialog(MappingData mapping) {
		if (btnAdvancedProperties != null && !btnAdvancedProperties.isDisposed()) {
			btnAdvancedProperties.setData(null);
		}

		if (mapping instanceof InboundMappingData) {
			TemplateItem target = ((InboundMappingData) mapping).getTarget();
			if (btnAdvancedProperties != null && !btnAdvancedProperties.isDisposed()) {
				btnAdvancedProperties.setData(null);

				String inboundPattern = null;
				String timeZone = null;
				String fieldType = null;
				if (target instanceof Field) {
					Field other = (Field) target;
					fieldType = other.getFieldType();
					if ("DATE".equalsIgnoreCase(fieldType)) {
						inboundPattern = other.getInboundPattern();
						if (inboundPattern == null || inboundPattern.isEmpty()) {
							inboundPattern = other.getPattern();
						}
						timeZone = other.getTimeZone();
					}
				}

				if (fieldType != null && !fieldType.isEmpty()) {
					btnAdvancedProperties.setData("INBOUND_TYPE", fieldType);
				}
				if (inboundPattern != null && !inboundPattern.isEmpty()) {
					btnAdvancedProperties.setData("INBOUND_PATTERN", inboundPattern);
				}
				if (timeZone != null && !timeZone.isEmpty()) {
					btnAdvancedProperties.setData("TIMEZONE", timeZone);
				}
			}
		}
	}

	/**
	 * Copies the six mapping attributes from the Field into the selected item's map. Null values
	 * are stored as nulls rather than removed.
	 */
	public void map(Field tempField) {
		HashMap fieldMap = (HashMap) selectedTradingPartnerTreeItem.getData();
		fieldMap.put("VALUE", tempField.getValue());
		fieldMap.put("RECORD_TYPE", tempField.getRecordType());
		fieldMap.put("MAPNAME", tempField.getMapName());
		fieldMap.put("PARENT", tempField.getParent());
		fieldMap.put("WF_ITEM", tempField.getWfItemId());
		fieldMap.put("WF_ITEM_LOCATION", tempField.getWfItemLocation());
	}
	
	/**
	 * Removes exactly the six keys that map writes.
	 */
	public void removeMapping() {
		HashMap fieldMap = (HashMap) selectedTradingPartnerTreeItem.getData();
		fieldMap.remove("VALUE");
		fieldMap.remove("RECORD_TYPE");
		fieldMap.remove("MAPNAME");
		fieldMap.remove("PARENT");
		fieldMap.remove("WF_ITEM");
		fieldMap.remove("WF_ITEM_LOCATION");
	}
}
