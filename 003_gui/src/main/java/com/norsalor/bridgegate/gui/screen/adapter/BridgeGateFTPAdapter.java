/*
 * Builds the SWT form that edits one adapter's settings and keeps a map of string attributes in
 * step with its widgets. init reads a bit mask to decide which host screen shows the form and
 * whether to build the outbound (send) layout or the inbound (get) layout. Each builder creates
 * labels, fields, checkboxes and buttons, loads their starting values from the map, and then
 * attaches FormData positions. Every listener writes its edited value back into the map, refreshes
 * that key's font and, inside the data-connection dialog, sets the dialog's dirty flag. The
 * account combo drives the trading-partner list through a per-account cache held in Session.
 * enableDisablePassword must run after any zip-related change so the password controls follow the
 * zip checkbox and the compression type.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.gui.screen.workflow.SendDataScreen;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.SendData;

import java.util.ArrayList;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Adapter form whose widgets are created by one of the two builders and whose state lives in the
 * inherited attribute map. The builders depend on init having already set attributeMap,
 * predefinedAttrMap, the host flags and shell.
 */
public class BridgeGateFTPAdapter extends AdapterBase {
  /**
   * Parent shell read from the Session in init; every validation MessageBox opens on it.
   */
  Shell shell;
  Label lblFileDirectory;
  Label lblAccount;
  Label lblTradingPartner;
  /**
   * Editable account combo. Its items are the server's accounts with the localized SELECT entry
   * inserted at index 0, and its text decides which trading-partner list is shown.
   */
  Combo cmbAccount;
  /**
   * Trading-partner combo, refilled from getTradingPartnersForAccount whenever the account
   * changes. It must exist before that method runs, because the method clears it first.
   */
  Combo cmbTradingPartner;
  Text txtFileDirectory;
  Button btnFileDirectory;
  Button btnAccount;
  Button btnTradingPartner;
  /**
   * The abc button beside the account combo, created on both paths and in every host.
   */
  Button btnFileReceiptAccount;
  /**
   * Inbound-only abc button beside the trading-partner combo, working like the account one.
   */
  Button btnTradingPartnerABC;
  Label lblFileNameMask;
  Text txtFileNameMask;
  Button btnFileNameMask;
  /**
   * Inbound checkbox whose value is stored inverted: checked writes DELETE as FALSE and unchecked
   * writes TRUE.
   */
  Button btnDoNotDelete;
  /**
   * Inbound checkbox stored under SSH as the string TRUE or FALSE.
   */
  Button btnSSH;

  //used by OUTBOUND
  public Label lblFileName;
  public Text txtFileName;
  public Button btnFileName;
  /**
   * Set from mask bit 8. When true, no ellipsis buttons are created, so the layout code and the
   * visibility toggles test this flag before touching them.
   */
  boolean isDataConnectionDialog = false;
  boolean isWorkFlowScreen = false;
  boolean isErrorHandlerScreen = false;
  /**
   * Set only on the outbound path, when bit 2 is present and bit 4 is absent. It turns on the
   * wildcard rules that enable or disable the file-name fields against the send-data settings.
   */
  boolean isSendDataScreen = false;
  /**
   * True for the inbound build. setTradingPartnerCombo uses it to decide whether a refilled
   * partner list gets the ALL entry.
   */
  boolean isGetDataScreen = false;
  /**
   * Data-connection dialog read from the Session, assigned only when bit 8 is set. Listeners set
   * its dirty flag and skip that step while it is null.
   */
  DataConnectionDialog dialog;

  /**
   * Stores the two maps, decodes the mask bits into host flags and builds one layout. Worked
   * example: mask 0x22 has bit 8 clear and bit 2 set, so isWorkFlowScreen is set; 0x10 is clear
   * and 0x20 is set, and with bit 4 clear isSendDataScreen is set and the outbound form is built.
   * Mask 0x18 gives the data-connection dialog with the inbound form. A mask with neither 0x10 nor
   * 0x20 builds no widgets at all.
   */
  @Override
  public void init(Composite adapterComposite, HashMap attributes, HashMap predefinedAttributes, int mask) {
    attributeMap = attributes;
    predefinedAttrMap = predefinedAttributes;
    // mask bits tell which screen hosts the adapter
    if ((mask & 8) != 0) {
      isDataConnectionDialog = true;
      dialog = (DataConnectionDialog) Session.getAttribute("DATA_CONNECTION_DIALOG");
    } else if ((mask & 2) != 0) {
      isWorkFlowScreen = true;
    }
    shell = (Shell) Session.getAttribute("SHELL");

    // Bit 0x10 is tested first, so a mask carrying both 0x10 and 0x20 builds only the inbound
    // form.
    if ((mask & 0x10) != 0) {
      isGetDataScreen = true;
      createInboundAdapter(adapterComposite);
    } else if ((mask & 0x20) != 0) {
      // Within the outbound form, bit 4 outranks bit 2. Worked example: mask 0x26 sets the
      // error-handler flag and leaves isSendDataScreen false.
      if ((mask & 4) != 0) {
        isErrorHandlerScreen = true;
      } else if ((mask & 2) != 0) {
        isSendDataScreen = true;
      }
      createOutboundAdapter(adapterComposite);
    }

    // Runs after the build because the password checkbox, field and ellipsis start hidden and
    // disabled. This pass shows them when the restored zip state allows it and reapplies the
    // stored USE_ZIP_PASSWORD choice.
    enableDisablePassword();
    enableDisableDecryption();

    Utils.changeStyles(adapterComposite);
  }


  /**
   * Builds the send-side form: account, trading partner, directory and file-name rows, a
   * compression checkbox with its type and inner file name, and the zip password row, then
   * positions them all. Every widget is created before any layout data is set, because the
   * FormData attachments refer to neighbouring controls. cmbTradingPartner has to exist before the
   * first call to getTradingPartnersForAccount.
   */
  @Override
  public void createOutboundAdapter(Composite comp) {
    adapterComposite = comp;

    /**
     * ACCOUNT
     */
    lblAccount = new Label(adapterComposite, SWT.NONE);
    lblAccount.setText(LocalizedText.getLocalizedString("LBL_ACCOUNT"));

    cmbAccount = new Combo(adapterComposite, SWT.BORDER);
    cmbAccount.setItems(Session.getAccountsFromServer());
    // SELECT is inserted at index 0 after the server list is set, so it is the first entry.
    // setTradingPartnerCombo treats this value as "no account".
    cmbAccount.add(LocalizedText.getLocalizedString("SELECT"), 0);

    String account = (String) attributeMap.get("ACCOUNT");
    // An absent or empty ACCOUNT leaves the combo text empty. preSelectAccountComboSelection then
    // looks for a matching list item and leaves the text as it is when none matches.
    cmbAccount.setText((account != null && account.length() > 0) ? account : "");
    preSelectAccountComboSelection();
    cmbAccount.setFont(getFontForControl("ACCOUNT"));

    // Selection and focus loss both go through setTradingPartnerCombo. That method does nothing
    // while the text still equals the stored or predefined ACCOUNT, so tabbing out without an edit
    // keeps the current partner.
    cmbAccount.addListener(SWT.Selection,
            new Listener() {
              public void handleEvent(Event e) {
                setTradingPartnerCombo(cmbAccount.getText());
              }
            }
    );

    cmbAccount.addFocusListener(
            new FocusAdapter() {
              public void focusLost(org.eclipse.swt.events.FocusEvent e) {
                setTradingPartnerCombo(cmbAccount.getText());
              }
            }
    );


    btnFileReceiptAccount = new Button(adapterComposite, SWT.PUSH);
    btnFileReceiptAccount.setText("abc");
    btnFileReceiptAccount.addListener(SWT.Selection,
            new Listener() {
              // After the dialog, focus returns to the account combo, so the next focus loss runs
              // setTradingPartnerCombo on whatever text the dialog left there.
              public void handleEvent(Event event) {
                try {
                  new TextAreaDialog(cmbAccount);
                  cmbAccount.setFocus();
                } catch (Throwable t) {
                  // Any Throwable, Errors included, is shown in an ExceptionScreen rather than
                  // escaping the listener.
                  new ExceptionScreen(t);
                }
              }
            }
    );

    // Ellipsis buttons are built only outside the data-connection dialog. When they are absent,
    // the layout below gives their slot to the abc button.
    if (!isDataConnectionDialog) {
      btnAccount = new Button(adapterComposite, SWT.PUSH);
      btnAccount.setText("...");
      btnAccount.addListener(SWT.Selection,
              new Listener() {
                public void handleEvent(Event event) {
                  try {
                    HashMap props = new HashMap();
                    props.put("TXT_REMOTE", cmbAccount);
                    props.put("TYPE", lblAccount.getText());
                    // The wizard receives the combo itself under TXT_REMOTE and the label text
                    // under TYPE. The combo text is then copied into ACCOUNT as is, with no SELECT
                    // filtering. The partner list is rebuilt without ALL and reset to its first
                    // item.
                    new WFSessionVarWizard2(props, true);
                    attributeMap.put("ACCOUNT", cmbAccount.getText());

                    cmbTradingPartner.setItems(getTradingPartnersForAccount(true));
                    cmbTradingPartner.select(0);
                    cmbAccount.setFont(getFontForControl("ACCOUNT"));
                  } catch (Throwable t) {
                    new ExceptionScreen(t);
                  }
                }
              }
      );
    }

    /**
     * TRADING_PARTNER
     */
    lblTradingPartner = new Label(adapterComposite, SWT.NONE);
    lblTradingPartner.setText(LocalizedText.getLocalizedString("LBL_TRADE_PARTNER_USER_NM"));

    cmbTradingPartner = new Combo(adapterComposite, SWT.BORDER);

    // Called after cmbTradingPartner exists, because the method begins by clearing it. The
    // outbound form passes true, so no ALL entry is offered.
    cmbTradingPartner.setItems(getTradingPartnersForAccount(true));
    String tp = (String) attributeMap.get("TRADING_PARTNER_NAME");
    // A stored partner name is shown as typed text even when it is not in the list. Otherwise the
    // first entry, SELECT or EMPTY_COMBO, is selected.
    if (tp != null && tp.length() > 0) {
      cmbTradingPartner.setText(tp);
    } else {
      cmbTradingPartner.select(0);
    }
    cmbTradingPartner.setFont(getFontForControl("TRADING_PARTNER_NAME"));

    cmbTradingPartner.addListener(SWT.Selection,
            new Listener() {
              public void handleEvent(Event event) {

                String tp = cmbTradingPartner.getText();
                // Placeholder entries are never stored. Choosing SELECT or EMPTY_COMBO removes
                // TRADING_PARTNER_NAME, so an unset partner is an absent key rather than
                // placeholder text.
                if ((!LocalizedText.getLocalizedString("SELECT").equals(tp))
                        && (!LocalizedText.getLocalizedString("EMPTY_COMBO").equals(tp))) {

                  attributeMap.put("TRADING_PARTNER_NAME", tp);
                } else {
                  attributeMap.remove("TRADING_PARTNER_NAME");
                }
                cmbTradingPartner.setFont(getFontForControl("TRADING_PARTNER_NAME"));

                if (dialog != null) {
                  dialog.dirty = true;
                }
              }
            }
    );

    // Same rule on focus loss, so a name typed into the editable combo is saved without needing a
    // selection event.
    cmbTradingPartner.addFocusListener(
            new FocusAdapter() {
              public void focusLost(org.eclipse.swt.events.FocusEvent e) {
                String tp = cmbTradingPartner.getText();
                if ((!LocalizedText.getLocalizedString("SELECT").equals(tp))
                        && (!LocalizedText.getLocalizedString("EMPTY_COMBO").equals(tp))) {
                  attributeMap.put("TRADING_PARTNER_NAME", tp);
                } else {
                  attributeMap.remove("TRADING_PARTNER_NAME");
                }
                cmbTradingPartner.setFont(getFontForControl("TRADING_PARTNER_NAME"));

                if (dialog != null) {
                  dialog.dirty = true;
                }
              }
            }
    );

    if (!isDataConnectionDialog) {
      btnTradingPartner = new Button(adapterComposite, SWT.PUSH);
      btnTradingPartner.setText("...");
      btnTradingPartner.addListener(SWT.Selection,
              new Listener() {
                public void handleEvent(Event event) {
                  try {
                    HashMap props = new HashMap();
                    // Unlike the selection listener, this path stores whatever text the wizard
                    // leaves in the combo, placeholders included.
                    props.put("TXT_REMOTE", cmbTradingPartner);
                    props.put("TYPE", lblTradingPartner.getText());
                    new WFSessionVarWizard2(props, true);
                    attributeMap.put("TRADING_PARTNER_NAME", cmbTradingPartner.getText());
                    cmbTradingPartner.setFont(getFontForControl("TRADING_PARTNER_NAME"));
                  } catch (Throwable t) {
                    new ExceptionScreen(t);
                  }
                }
              }
      );
    }


    /**
     * FILE_LOCATION
     */
    lblFileDirectory = new Label(adapterComposite, SWT.NONE);
    lblFileDirectory.setText(LocalizedText.getLocalizedString("LBL_FILE_DIR"));

    txtFileDirectory = new Text(adapterComposite, SWT.BORDER);
    // Concatenating with an empty string turns any non-null stored value into text; a missing key
    // gives an empty field.
    txtFileDirectory.setText(attributeMap.get("FILE_LOCATION") != null ? attributeMap.get("FILE_LOCATION") + "" : "");
    txtFileDirectory.setFont(getFontForControl("FILE_LOCATION"));
    txtFileDirectory.addFocusListener(
            new FocusAdapter() {
              public void focusLost(org.eclipse.swt.events.FocusEvent e) {
                String fileName = txtFileDirectory.getText();
                // An invalid name is repaired with Utils.fixDirectoryName, written back into the
                // field and reported in an information box. The repaired value is then stored, or
                // the original when it was valid, so an empty field stores an empty string.
                boolean test = Utils.validateDirectoryName(fileName);
                if (!test) {
                  fileName = Utils.fixDirectoryName(fileName);
                  txtFileDirectory.setText(fileName);
                  MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
                  box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_CHARACTER_FOR_DIR_NAME_CONVERTED_TO_UNDERSCORE"));
                  box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                  box.open();
                }
                attributeMap.put("FILE_LOCATION", fileName);

                txtFileDirectory.setFont(getFontForControl("FILE_LOCATION"));

                if (dialog != null) {
                  dialog.dirty = true;
                }
              }
            }
    );


    if (!isDataConnectionDialog) {
      btnFileDirectory = new Button(adapterComposite, SWT.PUSH);
      btnFileDirectory.setText("...");
      btnFileDirectory.addListener(SWT.Selection,
              new Listener() {
                public void handleEvent(Event event) {
                  try {
                    HashMap props = new HashMap();
                    props.put("TXT_REMOTE", txtFileDirectory);
                    props.put("TYPE", lblFileDirectory.getText());
                    new WFSessionVarWizard2(props, true);
                    attributeMap.put("FILE_LOCATION", txtFileDirectory.getText());
                    txtFileDirectory.setFont(getFontForControl("FILE_LOCATION"));
                  } catch (Throwable t) {
                    new ExceptionScreen(t);
                  }
                }
              }
      );
    }

    /**
     * FILENAME
     */
    lblFileName = new Label(adapterComposite, SWT.NONE);
    lblFileName.setText(LocalizedText.getLocalizedString("LBL_FILE_NAME"));

    txtFileName = new Text(adapterComposite, SWT.BORDER);
    txtFileName.setText(attributeMap.get("FILENAME") != null ? attributeMap.get("FILENAME") + "" : "");
    txtFileName.setFont(getFontForControl("FILENAME"));
    txtFileName.addFocusListener(
            new FocusAdapter() {

              public void focusLost(org.eclipse.swt.events.FocusEvent e) {
                String fileName = txtFileName.getText();
                // Validation and repair run first, so the 100-character check below measures the
                // repaired name.
                boolean test = Utils.validateFileName(fileName);
                if (!test) {
                  fileName = Utils.fixFileName(fileName);
                  txtFileName.setText(fileName);
                  MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
                  box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_CHARACTER_FOR_FILE_NAME_CONVERTED_TO_UNDERSCORE"));
                  box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                  box.open();
                }
                // Names over 100 characters are rejected. An error box states the limit, FILENAME
                // keeps its previous value and the field still shows the long text. Worked
                // example: a 101-character name is refused, while exactly 100 characters is
                // stored.
                if (fileName.length() > 100) {
                  DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_MAX_LENGTH_FOR_NAME_IS"));
                  dt.setNextPlaceHolder("100");
                  MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                  box.setMessage(dt.getText());
                  box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                  box.open();
                } else {
                  attributeMap.put("FILENAME", fileName);

                  txtFileName.setFont(getFontForControl("FILENAME"));
                }
                // The dirty flag is set even when the name was rejected.
                if (dialog != null) {
                  dialog.dirty = true;
                }
              }
            }
    );

    if (!isDataConnectionDialog) {
      btnFileName = new Button(adapterComposite, SWT.PUSH);
      btnFileName.setText("...");
      // Like the other ellipsis buttons, it hands the field and its label text to the wizard and
      // then stores the field text without the validation the focus listener applies.
      btnFileName.addListener(SWT.Selection,
              new Listener() {
                public void handleEvent(Event event) {
                  try {
                    HashMap props = new HashMap();
                    props.put("TXT_REMOTE", txtFileName);
                    props.put("TYPE", lblFileName.getText());
                    new WFSessionVarWizard2(props, true);
                    attributeMap.put("FILENAME", txtFileName.getText());
                    txtFileName.setFont(getFontForControl("FILENAME"));
                  } catch (Throwable t) {
                    new ExceptionScreen(t);
                  }
                }
              }
      );
    }

    // Compression checkbox. Checking it writes ZIP as the default type and shows the type combo
    // and the inner file name. Unchecking stores an empty ZIP, removes FILE_NAME_WITHIN_ZIP, and
    // clears and hides those controls. An unchecked box is recorded as an empty string rather than
    // a removed key, and the restore step below treats empty as off.
    btnZip = new Button(adapterComposite, SWT.CHECK);
    btnZip.setText(LocalizedText.getLocalizedString("BTN_USE_ZIP_COMPRESS"));
    btnZip.addListener(SWT.Selection,
            new Listener() {
              public void handleEvent(Event event) {
                if (btnZip.getSelection()) {
                  attributeMap.put("ZIP", "ZIP");
                  lblZipType.setVisible(true);
                  cmbZipType.setVisible(true);
                  cmbZipType.setText("ZIP");

                  lblZipFileName.setVisible(true);
                  txtZipFileName.setVisible(true);
                  if (!isDataConnectionDialog) {
                    btnZipFileName.setVisible(true);
                  }
                } else {
                  lblZipFileName.setVisible(false);
                  txtZipFileName.setVisible(false);
                  attributeMap.put("ZIP", "");
                  attributeMap.remove("FILE_NAME_WITHIN_ZIP");
                  txtZipFileName.setText("");
                  lblZipType.setVisible(false);
                  cmbZipType.setVisible(false);
                  if (!isDataConnectionDialog) {
                    btnZipFileName.setVisible(false);
                  }
                }

                // On the send-data screen the file-name fields follow the live source settings.
                // With the local file system chosen and a wildcard reported by
                // Utils.containsWildcard, an unchecked zip disables and clears the output file
                // name and nulls it on the selected SendData. A checked zip instead disables and
                // clears the inner zip file name. Worked example: a wildcard mask with zip just
                // unchecked disables txtFileName.
                if (isSendDataScreen) {
                  TreeItem treeItem = WorkflowController.selectedWorkflowItemTreeItem;
                  // These casts assume that whenever isSendDataScreen is set, the selected tree
                  // item holds a SendData and the current workflow screen is a SendDataScreen.
                  SendData sd = (treeItem != null ? (SendData) treeItem.getData() : null);


                  SendDataScreen sds = (SendDataScreen) WorkflowController.currentWfScreenBase;
                  // The screen's combo holds display text, so it is compared with the localized
                  // LOCAL_FILE_SYSTEM string. The restore block below compares the model's source
                  // type with the raw key instead.
                  if (sds != null && LocalizedText.getLocalizedString("LOCAL_FILE_SYSTEM").equals(sds.cmbDataSourceType.getText())) {

                    if (Utils.containsWildcard(sds.txtSourceFileMask.getText()) && !btnZip.getSelection()) {
                      //disable the file name controls
                      lblFileName.setEnabled(false);
                      txtFileName.setEnabled(false);
                      txtFileName.setText("");
                      if (sd != null) {
                        sd.setFileName(null);
                      }
                      btnFileName.setEnabled(false);
                    } else {
                      lblFileName.setEnabled(true);
                      txtFileName.setEnabled(true);
                      btnFileName.setEnabled(true);
                    }

                    if (Utils.containsWildcard(sds.txtSourceFileMask.getText()) && btnZip.getSelection()) {
                      //disable the zip file name controls
                      lblZipFileName.setEnabled(false);
                      txtZipFileName.setEnabled(false);
                      txtZipFileName.setText("");
                      attributeMap.remove("FILE_NAME_WITHIN_ZIP");
                      btnZipFileName.setEnabled(false);
                    }
                  }
                }
                // Password controls are refreshed after every zip toggle, because showing them
                // depends on both the checkbox and the compression type.
                enableDisablePassword();
                enableDisableDecryption();

                if (dialog != null) {
                  dialog.dirty = true;
                }
              }
            }
    );

    lblZipType = new Label(adapterComposite, SWT.NONE);
    lblZipType.setText(LocalizedText.getLocalizedString("LBL_COMPRESSION_TYPE"));
    lblZipType.setVisible(false);
    // Read-only combo holding the compression types from WorkflowController; it stays hidden until
    // zip is checked.
    cmbZipType = new Combo(adapterComposite, SWT.BORDER | SWT.READ_ONLY);
    cmbZipType.setItems(WorkflowController.getCompressionTypes());
    cmbZipType.setVisible(false);
    cmbZipType.setFont(getFontForControl("ZIP"));
    cmbZipType.addListener(SWT.Selection,
            new Listener() {
              public void handleEvent(Event event) {
                String zipType = cmbZipType.getText();
                // A placeholder choice removes ZIP entirely, which the restore step reads as
                // compression off. The password controls are then recomputed, because some types
                // hide them.
                if ((!LocalizedText.getLocalizedString("SELECT").equals(zipType))
                        && (!LocalizedText.getLocalizedString("EMPTY_COMBO").equals(zipType))) {
                  attributeMap.put("ZIP", zipType);
                } else {
                  attributeMap.remove("ZIP");
                }
                cmbZipType.setFont(getFontForControl("ZIP"));
                if (dialog != null) {
                  dialog.dirty = true;
                }
                enableDisablePassword();
                enableDisableDecryption();
              }
            }
    );

    lblZipFileName = new Label(adapterComposite, SWT.NONE);
    lblZipFileName.setText(LocalizedText.getLocalizedString("LBL_ZIP_FILE_NAME"));
    lblZipFileName.setVisible(false);
    txtZipFileName = new Text(adapterComposite, SWT.BORDER);
    txtZipFileName.setText(attributeMap.get("FILE_NAME_WITHIN_ZIP") != null ? (String) attributeMap.get("FILE_NAME_WITHIN_ZIP") : "");
    txtZipFileName.setFont(getFontForControl("FILE_NAME_WITHIN_ZIP"));
    txtZipFileName.setVisible(false);
    txtZipFileName.addFocusListener(
            new FocusAdapter() {
              public void focusLost(org.eclipse.swt.events.FocusEvent e) {
                String fileName = txtZipFileName.getText();
                // Same repair as the file-name field but with no length limit; the repaired or
                // original name is always stored.
                boolean test = Utils.validateFileName(fileName);
                if (!test) {
                  fileName = Utils.fixFileName(fileName);
                  txtZipFileName.setText(fileName);
                  MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
                  box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_CHARACTER_FOR_FILE_NAME_CONVERTED_TO_UNDERSCORE"));
                  box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                  box.open();
                }
                attributeMap.put("FILE_NAME_WITHIN_ZIP", fileName);

                txtZipFileName.setFont(getFontForControl("FILE_NAME_WITHIN_ZIP"));
                if (dialog != null) {
                  dialog.dirty = true;
                }
              }
            }
    );

    if (!isDataConnectionDialog) {
      btnZipFileName = new Button(adapterComposite, SWT.PUSH);
      btnZipFileName.setText("...");
      btnZipFileName.setVisible(false);
      // Hidden at first, like the rest of the inner file-name row; the zip checkbox and the
      // restore step below make it visible.
      btnZipFileName.addListener(SWT.Selection,
              new Listener() {
                public void handleEvent(Event event) {
                  try {
                    HashMap props = new HashMap();
                    props.put("TXT_REMOTE", txtZipFileName);
                    props.put("TYPE", lblZipFileName.getText());
                    new WFSessionVarWizard2(props, true);
                    attributeMap.put("FILE_NAME_WITHIN_ZIP", txtZipFileName.getText());
                    txtZipFileName.setFont(getFontForControl("FILE_NAME_WITHIN_ZIP"));
                  } catch (Throwable t) {
                    new ExceptionScreen(t);
                  }
                }
              }
      );
    }

    // Restores saved compression state: a non-empty ZIP checks the box, shows the type combo with
    // the stored type and shows the inner file-name row. This must run after btnZipFileName is
    // created, because outside the dialog that button is made visible here.
    if (attributeMap.get("ZIP") != null && ((String) attributeMap.get("ZIP")).length() > 0) {
      btnZip.setSelection(true);
      lblZipType.setVisible(true);
      cmbZipType.setVisible(true);
      cmbZipType.setText((String) attributeMap.get("ZIP"));
      lblZipFileName.setVisible(true);
      txtZipFileName.setVisible(true);
      if (!isDataConnectionDialog) {
        btnZipFileName.setVisible(true);
      }
    }
    // Initial form of the send-data rule, read from the selected SendData model rather than the
    // live screen. For a LOCAL_FILE_SYSTEM source with a wildcard mask, a null or empty ZIP
    // disables and empties the output file name, while a non-empty ZIP disables and empties the
    // inner zip file name. Unlike the checkbox handler, it clears only the fields and not the
    // model's file name.
    if (isSendDataScreen) {
      TreeItem treeItem = WorkflowController.selectedWorkflowItemTreeItem;
      SendData sd = (treeItem != null ? (SendData) treeItem.getData() : null);
      if (sd != null && "LOCAL_FILE_SYSTEM".equals(sd.getSourceType())) {
        boolean useCompression = false;
        if (attributeMap.get("ZIP") != null && ((String) attributeMap.get("ZIP")).length() > 0) {
          useCompression = true;
        }
        if (Utils.containsWildcard(sd.getSourceFileMask()) && !useCompression) {
          //disable the file name controls
          lblFileName.setEnabled(false);
          txtFileName.setText("");
          txtFileName.setEnabled(false);
          btnFileName.setEnabled(false);
        } else {
          lblFileName.setEnabled(true);
          txtFileName.setEnabled(true);
          btnFileName.setEnabled(true);
        }

        if (Utils.containsWildcard(sd.getSourceFileMask()) && useCompression) {
          //disable the zip file name controls
          lblZipFileName.setEnabled(false);
          txtZipFileName.setEnabled(false);
          txtZipFileName.setText("");
          btnZipFileName.setEnabled(false);
        }
      }
    }

    btnUseZipPassword = new Button(adapterComposite, SWT.CHECK);
    // The label is padded with five spaces, which widens the checkbox and pushes the password
    // field, attached to its right edge, further right.
    btnUseZipPassword.setText(LocalizedText.getLocalizedString("BTN_USE_ZIP_PASSWORD") + "     ");
    // Only the exact string TRUE checks the box here. enableDisablePassword reads the same key
    // with Boolean.parseBoolean, which ignores case.
    btnUseZipPassword.setSelection("TRUE".equals(attributeMap.get("USE_ZIP_PASSWORD")));
    btnUseZipPassword.addListener(SWT.Selection,
            new Listener() {
              public void handleEvent(Event event) {
                if (btnUseZipPassword.getSelection()) {
                  // Stored as the string TRUE or FALSE; the key is never removed by this listener.
                  attributeMap.put("USE_ZIP_PASSWORD", "TRUE");
                } else {
                  attributeMap.put("USE_ZIP_PASSWORD", "FALSE");
                }
                enableDisablePassword();
                enableDisableDecryption();
                if (dialog != null) {
                  dialog.dirty = true;
                }
              }
            }
    );

    txtZipPassword = new Text(adapterComposite, SWT.BORDER);
    // Masked field that starts hidden and disabled. enableDisablePassword shows it when the zip
    // type allows a password and enables it only while the password checkbox is checked.
    txtZipPassword.setEchoChar('*');
    txtZipPassword.setText(attributeMap.get("ZIP_PASSWORD") != null ? (String) attributeMap.get("ZIP_PASSWORD") : "");
    txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
    txtZipPassword.setVisible(false);
    txtZipPassword.setEnabled(false);
    txtZipPassword.addFocusListener(
            new FocusAdapter() {
              public void focusLost(org.eclipse.swt.events.FocusEvent e) {
                String fileName = txtZipPassword.getText();
                // The typed text is stored on every focus loss, an empty field included.
                attributeMap.put("ZIP_PASSWORD", fileName);

                txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
                if (dialog != null) {
                  dialog.dirty = true;
                }
              }
            }
    );
    if (!isDataConnectionDialog) {
      // The ellipsis also starts hidden and disabled, so that enableDisablePassword alone decides
      // its state.
      btnZipPasswordEllipse = new Button(adapterComposite, SWT.PUSH);
      btnZipPasswordEllipse.setText("...");
      txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
      btnZipPasswordEllipse.setVisible(false);
      btnZipPasswordEllipse.setEnabled(false);
      btnZipPasswordEllipse.addListener(SWT.Selection,
              new Listener() {
                public void handleEvent(Event e) {
                  try {
                    HashMap props = new HashMap();
                    props.put("TXT_REMOTE", txtZipPassword);
                    // Unlike the other ellipsis buttons, this one passes the field's current text
                    // under TYPE instead of a label's text.
                    props.put("TYPE", txtZipPassword.getText());
                    new WFSessionVarWizard2(props, true);
                    attributeMap.put("ZIP_PASSWORD", txtZipPassword.getText());
                    txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
                    if (dialog != null) {
                      dialog.dirty = true;
                    }
                  } catch (Throwable t) {
                    new ExceptionScreen(t);
                  }
                }
              }
      );

    }


    // Labels sit 10 pixels from the left edge and inputs start at 150. Each row's top is 8 pixels
    // below the label of the row above, so rows stack in creation order.
    FormData data;

    data = new FormData();
    data.top = new FormAttachment(0, 8);
    data.left = new FormAttachment(0, 10);
    lblAccount.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(0, 8);
    data.left = new FormAttachment(0, 150);
    // Outside the dialog the account row holds three pieces: the combo ends 80 pixels from the
    // right, the abc button ends at 40 and the ellipsis ends at 10. In the dialog there is no
    // ellipsis, so the combo ends at 40 and the abc button fills the last 30 pixels.
    data.right = new FormAttachment(100, isDataConnectionDialog ? -40 : -80);
    cmbAccount.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(0, 8);
    data.left = new FormAttachment(cmbAccount, 1);
    data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
    data.height = 20;
    btnFileReceiptAccount.setLayoutData(data);
    if (!isDataConnectionDialog) {
      data = new FormData();
      data.top = new FormAttachment(0, 8);
      data.left = new FormAttachment(btnFileReceiptAccount, 1);
      data.right = new FormAttachment(100, -10);
      data.height = 20;
      btnAccount.setLayoutData(data);
    }

    data = new FormData();
    data.top = new FormAttachment(lblAccount, 8);
    data.left = new FormAttachment(0, 10);
    lblTradingPartner.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblAccount, 8);
    data.left = new FormAttachment(0, 150);
    // Inputs without an abc button end 40 pixels from the right to leave room for the ellipsis, or
    // 10 pixels inside the dialog where there is none.
    data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
    cmbTradingPartner.setLayoutData(data);
    if (!isDataConnectionDialog) {
      data = new FormData();
      data.top = new FormAttachment(lblAccount, 8);
      data.left = new FormAttachment(cmbTradingPartner, 1);
      data.right = new FormAttachment(100, -10);
      data.height = 20;
      btnTradingPartner.setLayoutData(data);
    }

    data = new FormData();
    data.top = new FormAttachment(lblTradingPartner, 8);
    data.left = new FormAttachment(0, 10);
    lblFileDirectory.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblTradingPartner, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
    txtFileDirectory.setLayoutData(data);
    if (!isDataConnectionDialog) {
      data = new FormData();
      data.top = new FormAttachment(lblTradingPartner, 8);
      data.left = new FormAttachment(txtFileDirectory, 1);
      data.right = new FormAttachment(100, -10);
      data.height = 20;
      btnFileDirectory.setLayoutData(data);
    }

    data = new FormData();
    data.top = new FormAttachment(lblFileDirectory, 8);
    data.left = new FormAttachment(0, 10);
    lblFileName.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblFileDirectory, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
    txtFileName.setLayoutData(data);
    if (!isDataConnectionDialog) {
      data = new FormData();
      data.top = new FormAttachment(lblFileDirectory, 8);
      data.left = new FormAttachment(txtFileName, 1);
      data.right = new FormAttachment(100, -10);
      data.height = 20;
      btnFileName.setLayoutData(data);
    }

    // The zip checkbox lines up with the input column rather than with the labels.
    data = new FormData();
    data.top = new FormAttachment(lblFileName, 8);
    data.left = new FormAttachment(0, 150);
    btnZip.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnZip, 8);
    data.left = new FormAttachment(0, 10);
    lblZipType.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnZip, 8);
    data.left = new FormAttachment(0, 150);
    // The type combo reaches to 10 pixels from the right in every host, because it has no
    // ellipsis.
    data.right = new FormAttachment(100, -10);
    cmbZipType.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblZipType, 8);
    data.left = new FormAttachment(0, 10);
    lblZipFileName.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblZipType, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
    txtZipFileName.setLayoutData(data);
    if (!isDataConnectionDialog) {
      data = new FormData();
      data.top = new FormAttachment(lblZipType, 8);
      data.left = new FormAttachment(txtZipFileName, 1);
      data.right = new FormAttachment(100, -10);
      data.height = 20;
      btnZipFileName.setLayoutData(data);
    }

    data = new FormData();
    // The password row is placed at a fixed 56 pixels below the zip checkbox instead of being
    // chained to the inner file-name row.
    data.top = new FormAttachment(btnZip, 56);
    data.left = new FormAttachment(0, 150);
    btnUseZipPassword.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnZip, 56);
    // The field starts 8 pixels right of the padded checkbox, so its width depends on the length
    // of that checkbox's label.
    data.left = new FormAttachment(btnUseZipPassword, 8);
    data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
    txtZipPassword.setLayoutData(data);

    if (!isDataConnectionDialog) {
      data = new FormData();
      data.top = new FormAttachment(btnZip, 56);
      data.left = new FormAttachment(txtZipPassword, 1);
      data.right = new FormAttachment(100, -10);
      data.height = 20;
      btnZipPasswordEllipse.setLayoutData(data);
    }

  }

  /**
   * Builds the get-side form: account and trading partner, each with an abc button, then
   * directory, file-name mask, SSH, keep-file and decompress checkboxes, an optional decompression
   * directory and the zip password row. It differs from the outbound build in three ways: it
   * offers the ALL partner entry, it does not validate the mask or the decompression directory,
   * and it creates no compression-type combo.
   */
  @Override
  public void createInboundAdapter(Composite comp) {
    adapterComposite = comp;

    /**
     * ACCOUNT
     */
    lblAccount = new Label(adapterComposite, SWT.NONE);
    lblAccount.setText(LocalizedText.getLocalizedString("LBL_ACCOUNT"));

    cmbAccount = new Combo(adapterComposite, SWT.BORDER);
    cmbAccount.setItems(Session.getAccountsFromServer());
    cmbAccount.add(LocalizedText.getLocalizedString("SELECT"), 0);

    String account = (String) attributeMap.get("ACCOUNT");
    cmbAccount.setText((account != null && account.length() > 0) ? account : "");
    preSelectAccountComboSelection();
    cmbAccount.setFont(getFontForControl("ACCOUNT"));
    cmbAccount.addListener(SWT.Selection,
            new Listener() {
              public void handleEvent(Event e) {
                setTradingPartnerCombo(cmbAccount.getText());
              }
            }
    );
    cmbAccount.addFocusListener(
            new FocusAdapter() {
              public void focusLost(org.eclipse.swt.events.FocusEvent e) {
                setTradingPartnerCombo(cmbAccount.getText());
              }
            }
    );


    btnFileReceiptAccount = new Button(adapterComposite, SWT.PUSH);
    btnFileReceiptAccount.setText("abc");
    btnFileReceiptAccount.addListener(SWT.Selection,
            new Listener() {
              public void handleEvent(Event event) {
                try {
                  // The abc dialog works on the account combo, and focus goes back to it so its
                  // focus-loss listener picks up the result.
                  new TextAreaDialog(cmbAccount);
                  cmbAccount.setFocus();
                } catch (Throwable t) {
                  new ExceptionScreen(t);
                }
              }
            }
    );

    if (!isDataConnectionDialog) {
      btnAccount = new Button(adapterComposite, SWT.PUSH);
      btnAccount.setText("...");
      btnAccount.addListener(SWT.Selection,
              new Listener() {
                public void handleEvent(Event event) {
                  try {
                    HashMap props = new HashMap();
                    props.put("TXT_REMOTE", cmbAccount);
                    props.put("TYPE", lblAccount.getText());
                    new WFSessionVarWizard2(props, true);
                    attributeMap.put("ACCOUNT", cmbAccount.getText());
                    // Inbound refills pass false, so the rebuilt list starts with SELECT and then
                    // ALL.
                    cmbTradingPartner.setItems(getTradingPartnersForAccount(false));
                    cmbTradingPartner.select(0);
                    cmbAccount.setFont(getFontForControl("ACCOUNT"));
                  } catch (Throwable t) {
                    new ExceptionScreen(t);
                  }
                }
              }
      );
    }

    /**
     * TRADING_PARTNER
     */
    lblTradingPartner = new Label(adapterComposite, SWT.NONE);
    lblTradingPartner.setText(LocalizedText.getLocalizedString("LBL_TRADE_PARTNER_USER_NM"));

    cmbTradingPartner = new Combo(adapterComposite, SWT.BORDER);

    // Passing false adds ALL right after SELECT; a stored partner is shown as text even when it is
    // not one of the listed items.
    cmbTradingPartner.setItems(getTradingPartnersForAccount(false));
    String tp = (String) attributeMap.get("TRADING_PARTNER_NAME");
    if (tp != null && tp.length() > 0) {
      cmbTradingPartner.setText(tp);
    } else {
      cmbTradingPartner.select(0);
    }
    cmbTradingPartner.setFont(getFontForControl("TRADING_PARTNER_NAME"));

    cmbTradingPartner.addListener(SWT.Selection,
            new Listener() {
              public void handleEvent(Event event) {
                String tp = cmbTradingPartner.getText();
                if ((!LocalizedText.getLocalizedString("SELECT").equals(tp))
                        && (!LocalizedText.getLocalizedString("EMPTY_COMBO").equals(tp))) {

                  attributeMap.put("TRADING_PARTNER_NAME", tp);
                } else {
                  attributeMap.remove("TRADING_PARTNER_NAME");
                }
                cmbTradingPartner.setFont(getFontForControl("TRADING_PARTNER_NAME"));

                if (dialog != null) {
                  dialog.dirty = true;
                }
              }
            }
    );

    cmbTradingPartner.addFocusListener(
            new FocusAdapter() {
              public void focusLost(org.eclipse.swt.events.FocusEvent e) {
                String tp = cmbTradingPartner.getText();
                if ((!LocalizedText.getLocalizedString("SELECT").equals(tp))
                        && (!LocalizedText.getLocalizedString("EMPTY_COMBO").equals(tp))) {
                  attributeMap.put("TRADING_PARTNER_NAME", tp);
                } else {
                  attributeMap.remove("TRADING_PARTNER_NAME");
                }
                cmbTradingPartner.setFont(getFontForControl("TRADING_PARTNER_NAME"));

                if (dialog != null) {
                  dialog.dirty = true;
                }
              }
            }
    );

    // Second abc button, inbound only. It returns focus to the partner combo so the focus-loss
    // listener saves whatever the dialog produced.
    btnTradingPartnerABC = new Button(adapterComposite, SWT.PUSH);
    btnTradingPartnerABC.setText("abc");
    btnTradingPartnerABC.addListener(SWT.Selection,
            new Listener() {
              public void handleEvent(Event event) {
                try {
                  new TextAreaDialog(cmbTradingPartner);
                  cmbTradingPartner.setFocus();
                } catch (Throwable t) {
                  new ExceptionScreen(t);
                }
              }
            }
    );

    if (!isDataConnectionDialog) {
      btnTradingPartner = new Button(adapterComposite, SWT.PUSH);
      btnTradingPartner.setText("...");
      btnTradingPartner.addListener(SWT.Selection,
              new Listener() {
                public void handleEvent(Event event) {
                  try {
                    HashMap props = new HashMap();
                    props.put("TXT_REMOTE", cmbTradingPartner);
                    props.put("TYPE", lblTradingPartner.getText());
                    new WFSessionVarWizard2(props, true);
                    attributeMap.put("TRADING_PARTNER_NAME", cmbTradingPartner.getText());
                    cmbTradingPartner.setFont(getFontForControl("TRADING_PARTNER_NAME"));
                  } catch (Throwable t) {
                    new ExceptionScreen(t);
                  }
                }
              }
      );
    }


    /**
     * FILE_LOCATION
     */
    lblFileDirectory = new Label(adapterComposite, SWT.NONE);
    lblFileDirectory.setText(LocalizedText.getLocalizedString("LBL_FILE_DIR"));

    txtFileDirectory = new Text(adapterComposite, SWT.BORDER);
    txtFileDirectory.setText(attributeMap.get("FILE_LOCATION") != null ? attributeMap.get("FILE_LOCATION") + "" : "");
    txtFileDirectory.setFont(getFontForControl("FILE_LOCATION"));
    txtFileDirectory.addFocusListener(
            new FocusAdapter() {
              public void focusLost(org.eclipse.swt.events.FocusEvent e) {
                String fileName = txtFileDirectory.getText();
                // Same repair, information box and always-store rule as the outbound directory
                // field.
                boolean test = Utils.validateDirectoryName(fileName);
                if (!test) {
                  fileName = Utils.fixDirectoryName(fileName);
                  txtFileDirectory.setText(fileName);
                  MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
                  box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_CHARACTER_FOR_DIR_NAME_CONVERTED_TO_UNDERSCORE"));
                  box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                  box.open();
                }

                attributeMap.put("FILE_LOCATION", fileName);

                txtFileDirectory.setFont(getFontForControl("FILE_LOCATION"));

                if (dialog != null) {
                  dialog.dirty = true;
                }
              }
            }
    );


    if (!isDataConnectionDialog) {
      btnFileDirectory = new Button(adapterComposite, SWT.PUSH);
      btnFileDirectory.setText("...");
      btnFileDirectory.addListener(SWT.Selection,
              new Listener() {
                public void handleEvent(Event event) {
                  try {
                    HashMap props = new HashMap();
                    props.put("TXT_REMOTE", txtFileDirectory);
                    props.put("TYPE", lblFileDirectory.getText());
                    new WFSessionVarWizard2(props, true);
                    attributeMap.put("FILE_LOCATION", txtFileDirectory.getText());
                    txtFileDirectory.setFont(getFontForControl("FILE_LOCATION"));
                  } catch (Throwable t) {
                    new ExceptionScreen(t);
                  }
                }
              }
      );
    }

    /**
     * FILENAMEMASK
     */
    lblFileNameMask = new Label(adapterComposite, SWT.NONE);
    lblFileNameMask.setText(LocalizedText.getLocalizedString("LBL_FILE_NAME_MASK"));

    txtFileNameMask = new Text(adapterComposite, SWT.BORDER);
    txtFileNameMask.setText(attributeMap.get("FILENAMEMASK") != null ? attributeMap.get("FILENAMEMASK") + "" : "");
    txtFileNameMask.setFont(getFontForControl("FILENAMEMASK"));
    txtFileNameMask.addFocusListener(
            new FocusAdapter() {

              public void focusLost(org.eclipse.swt.events.FocusEvent e) {
                // The mask is stored exactly as typed, with no validation or repair.
                attributeMap.put("FILENAMEMASK", txtFileNameMask.getText());
                txtFileNameMask.setFont(getFontForControl("FILENAMEMASK"));
                if (dialog != null) {
                  dialog.dirty = true;
                }
              }
            }
    );

    if (!isDataConnectionDialog) {
      btnFileNameMask = new Button(adapterComposite, SWT.PUSH);
      btnFileNameMask.setText("...");
      // Hands the mask field and its label text to the wizard, then copies the field text into
      // FILENAMEMASK.
      btnFileNameMask.addListener(SWT.Selection,
              new Listener() {
                public void handleEvent(Event event) {
                  try {
                    HashMap props = new HashMap();
                    props.put("TXT_REMOTE", txtFileNameMask);
                    props.put("TYPE", lblFileNameMask.getText());
                    new WFSessionVarWizard2(props, true);
                    attributeMap.put("FILENAMEMASK", txtFileNameMask.getText());
                    txtFileNameMask.setFont(getFontForControl("FILENAMEMASK"));
                  } catch (Throwable t) {
                    new ExceptionScreen(t);
                  }
                }
              }
      );
    }

    btnSSH = new Button(adapterComposite, SWT.CHECK);
    btnSSH.setText("SSH");
    // Checked only when SSH holds exactly TRUE; the listener always writes TRUE or FALSE back.
    btnSSH.setSelection("TRUE".equals(attributeMap.get("SSH")));
    btnSSH.addListener(SWT.Selection,
            new Listener() {
              public void handleEvent(Event event) {
                if (btnSSH.getSelection()) {
                  attributeMap.put("SSH", "TRUE");
                } else {
                  attributeMap.put("SSH", "FALSE");
                }
                if (dialog != null) {
                  dialog.dirty = true;
                }
              }
            }
    );

    btnDoNotDelete = new Button(adapterComposite, SWT.CHECK);
    btnDoNotDelete.setText(LocalizedText.getLocalizedString("BTN_DO_NOT_DELETE"));
    // Checked only when DELETE is the string FALSE, so a missing key shows the box unchecked, and
    // the first toggle writes an explicit value.
    btnDoNotDelete.setSelection("FALSE".equals(attributeMap.get("DELETE")));
    // Editable only when no workflow is selected or the selected workflow has no service.
    // Otherwise the saved choice is shown but cannot be changed.
    btnDoNotDelete.setEnabled(WorkflowController.getSelectedWorkflow() == null || WorkflowController.getSelectedWorkflow().getService() == null);
    btnDoNotDelete.addListener(SWT.Selection,
            new Listener() {
              public void handleEvent(Event event) {
                if (btnDoNotDelete.getSelection()) {
                  attributeMap.put("DELETE", "FALSE");
                } else {
                  attributeMap.put("DELETE", "TRUE");
                }
                if (dialog != null) {
                  dialog.dirty = true;
                }

              }
            }
    );

    btnZip = new Button(adapterComposite, SWT.CHECK);
    btnZip.setText(LocalizedText.getLocalizedString("BTN_USE_ZIP_DECOMPRESS"));
    btnZip.addListener(SWT.Selection,
            new Listener() {
              // Checking writes ZIP as the type and offers the decompression-directory checkbox.
              // Unchecking stores an empty ZIP and clears the whole decompression sub-state: it
              // unchecks and hides the sub-checkbox, hides and empties the directory row, and
              // removes DECOMPRESSION_DIRECTORY.
              public void handleEvent(Event event) {
                if (btnZip.getSelection()) {
                  attributeMap.put("ZIP", "ZIP");
                  btnSpecifyDecompressionDir.setVisible(true);
                } else {
                  attributeMap.put("ZIP", "");
                  btnSpecifyDecompressionDir.setVisible(false);

                  btnSpecifyDecompressionDir.setSelection(false);
                  lblDecompressToDir.setVisible(false);
                  txtDecompressToDir.setVisible(false);
                  txtDecompressToDir.setText("");
                  attributeMap.remove("DECOMPRESSION_DIRECTORY");

                  if (!isDataConnectionDialog) {
                    btnDecompressToDir.setVisible(false);
                  }
                }

                enableDisablePassword();
                enableDisableDecryption();
                if (dialog != null) {
                  dialog.dirty = true;
                }
              }
            }
    );

    btnSpecifyDecompressionDir = new Button(adapterComposite, SWT.CHECK);
    btnSpecifyDecompressionDir.setText(LocalizedText.getLocalizedString("LBL_SPECIFY_DECOMPRESSION_DIRECTORY"));
    btnSpecifyDecompressionDir.setVisible(false);
    btnSpecifyDecompressionDir.addListener(SWT.Selection,
            new Listener() {
              public void handleEvent(Event event) {
                // This checkbox only toggles the directory row. Turning it off empties the field
                // and removes DECOMPRESSION_DIRECTORY; turning it on stores nothing until the
                // field loses focus.
                if (btnSpecifyDecompressionDir.getSelection()) {
                  lblDecompressToDir.setVisible(true);
                  txtDecompressToDir.setVisible(true);
                  if (!isDataConnectionDialog) {
                    btnDecompressToDir.setVisible(true);
                  }
                } else {
                  lblDecompressToDir.setVisible(false);
                  txtDecompressToDir.setVisible(false);
                  txtDecompressToDir.setText("");
                  if (!isDataConnectionDialog) {
                    btnDecompressToDir.setVisible(false);
                  }
                  attributeMap.remove("DECOMPRESSION_DIRECTORY");
                }
              }
            }
    );

    lblDecompressToDir = new Label(adapterComposite, SWT.NONE);
    lblDecompressToDir.setText(LocalizedText.getLocalizedString("LBL_DECOMPRESS_DIRECTORY"));
    lblDecompressToDir.setVisible(false);
    txtDecompressToDir = new Text(adapterComposite, SWT.BORDER);
    txtDecompressToDir.setText(attributeMap.get("DECOMPRESSION_DIRECTORY") != null ? attributeMap.get("DECOMPRESSION_DIRECTORY") + "" : "");
    txtDecompressToDir.setFont(getFontForControl("DECOMPRESSION_DIRECTORY"));
    txtDecompressToDir.setVisible(false);
    txtDecompressToDir.addFocusListener(
            new FocusAdapter() {
              public void focusLost(org.eclipse.swt.events.FocusEvent e) {
                // Stored as typed, an empty string included, with no directory-name validation.
                attributeMap.put("DECOMPRESSION_DIRECTORY", txtDecompressToDir.getText());
                txtDecompressToDir.setFont(getFontForControl("DECOMPRESSION_DIRECTORY"));
                if (dialog != null) {
                  dialog.dirty = true;
                }
              }
            }
    );

    if (!isDataConnectionDialog) {
      btnDecompressToDir = new Button(adapterComposite, SWT.PUSH);
      btnDecompressToDir.setText("...");
      btnDecompressToDir.setVisible(false);
      // Hidden at first; made visible only together with the directory row, by the sub-checkbox or
      // the restore step below.
      btnDecompressToDir.addListener(SWT.Selection,
              new Listener() {
                public void handleEvent(Event event) {
                  try {
                    HashMap props = new HashMap();
                    props.put("TXT_REMOTE", txtDecompressToDir);
                    props.put("TYPE", lblDecompressToDir.getText());
                    new WFSessionVarWizard2(props, true);
                    attributeMap.put("DECOMPRESSION_DIRECTORY", txtDecompressToDir.getText());
                    txtDecompressToDir.setFont(getFontForControl("DECOMPRESSION_DIRECTORY"));
                  } catch (Throwable t) {
                    new ExceptionScreen(t);
                  }
                }
              }
      );
    }

    // Restore step: a non-empty ZIP checks the box and shows the sub-checkbox, and only a
    // non-empty DECOMPRESSION_DIRECTORY also checks it and shows the directory row. Worked
    // example: ZIP set to ZIP with no directory shows the sub-checkbox unchecked and keeps the
    // directory row hidden.
    if (attributeMap.get("ZIP") != null && ((String) attributeMap.get("ZIP")).length() > 0) {
      btnZip.setSelection(true);
      btnSpecifyDecompressionDir.setVisible(true);
      if (attributeMap.get("DECOMPRESSION_DIRECTORY") != null && ((String) attributeMap.get("DECOMPRESSION_DIRECTORY")).length() > 0) {
        btnSpecifyDecompressionDir.setSelection(true);
        lblDecompressToDir.setVisible(true);
        txtDecompressToDir.setVisible(true);
        txtDecompressToDir.setText((String) attributeMap.get("DECOMPRESSION_DIRECTORY"));
        if (!isDataConnectionDialog) {
          btnDecompressToDir.setVisible(true);
        }
      }
    }


    // The password row behaves as on the outbound form, but because this path creates no type
    // combo, any checked zip lets it show.
    btnUseZipPassword = new Button(adapterComposite, SWT.CHECK);
    btnUseZipPassword.setText(LocalizedText.getLocalizedString("BTN_USE_ZIP_PASSWORD") + "     ");
    btnUseZipPassword.setSelection("TRUE".equals(attributeMap.get("USE_ZIP_PASSWORD")));
    btnUseZipPassword.addListener(SWT.Selection,
            new Listener() {
              public void handleEvent(Event event) {
                if (btnUseZipPassword.getSelection()) {
                  attributeMap.put("USE_ZIP_PASSWORD", "TRUE");
                } else {
                  attributeMap.put("USE_ZIP_PASSWORD", "FALSE");
                }
                enableDisablePassword();
                enableDisableDecryption();
                if (dialog != null) {
                  dialog.dirty = true;
                }
              }
            }
    );

    txtZipPassword = new Text(adapterComposite, SWT.BORDER);
    txtZipPassword.setEchoChar('*');
    txtZipPassword.setText(attributeMap.get("ZIP_PASSWORD") != null ? (String) attributeMap.get("ZIP_PASSWORD") : "");
    txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
    txtZipPassword.setVisible(false);
    txtZipPassword.setEnabled(false);
    txtZipPassword.addFocusListener(
            new FocusAdapter() {
              public void focusLost(org.eclipse.swt.events.FocusEvent e) {
                String fileName = txtZipPassword.getText();
                attributeMap.put("ZIP_PASSWORD", fileName);

                txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
                if (dialog != null) {
                  dialog.dirty = true;
                }
              }
            }
    );
    if (!isDataConnectionDialog) {
      btnZipPasswordEllipse = new Button(adapterComposite, SWT.PUSH);
      btnZipPasswordEllipse.setText("...");
      txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
      btnZipPasswordEllipse.setVisible(false);
      btnZipPasswordEllipse.setEnabled(false);
      btnZipPasswordEllipse.addListener(SWT.Selection,
              new Listener() {
                public void handleEvent(Event e) {
                  try {
                    HashMap props = new HashMap();
                    props.put("TXT_REMOTE", txtZipPassword);
                    props.put("TYPE", txtZipPassword.getText());
                    new WFSessionVarWizard2(props, true);
                    attributeMap.put("ZIP_PASSWORD", txtZipPassword.getText());
                    txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
                    if (dialog != null) {
                      dialog.dirty = true;
                    }
                  } catch (Throwable t) {
                    new ExceptionScreen(t);
                  }
                }
              }
      );

    }

    FormData data;

    data = new FormData();
    data.top = new FormAttachment(0, 8);
    data.left = new FormAttachment(0, 10);
    lblAccount.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(0, 8);
    data.left = new FormAttachment(0, 150);
    // Same three-slot account row as the outbound form.
    data.right = new FormAttachment(100, isDataConnectionDialog ? -40 : -80);
    cmbAccount.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(0, 8);
    data.left = new FormAttachment(cmbAccount, 1);
    data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
    data.height = 20;
    btnFileReceiptAccount.setLayoutData(data);
    if (!isDataConnectionDialog) {
      data = new FormData();
      data.top = new FormAttachment(0, 8);
      data.left = new FormAttachment(btnFileReceiptAccount, 1);
      data.right = new FormAttachment(100, -10);
      data.height = 20;
      btnAccount.setLayoutData(data);
    }

    data = new FormData();
    data.top = new FormAttachment(lblAccount, 8);
    data.left = new FormAttachment(0, 10);
    lblTradingPartner.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblAccount, 8);
    data.left = new FormAttachment(0, 150);
    // Unlike the outbound form, the partner combo also ends 80 pixels from the right, or 40 in the
    // dialog, to make room for its abc button.
    data.right = new FormAttachment(100, isDataConnectionDialog ? -40 : -80);
    cmbTradingPartner.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblAccount, 8);
    data.left = new FormAttachment(cmbTradingPartner, 1);
    data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
    data.height = 20;
    btnTradingPartnerABC.setLayoutData(data);

    if (!isDataConnectionDialog) {
      data = new FormData();
      data.top = new FormAttachment(lblAccount, 8);
      data.left = new FormAttachment(btnTradingPartnerABC, 1);
      data.right = new FormAttachment(100, -10);
      data.height = 20;
      btnTradingPartner.setLayoutData(data);
    }

    data = new FormData();
    data.top = new FormAttachment(lblTradingPartner, 8);
    data.left = new FormAttachment(0, 10);
    lblFileDirectory.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblTradingPartner, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
    txtFileDirectory.setLayoutData(data);
    if (!isDataConnectionDialog) {
      data = new FormData();
      data.top = new FormAttachment(lblTradingPartner, 8);
      data.left = new FormAttachment(txtFileDirectory, 1);
      data.right = new FormAttachment(100, -10);
      data.height = 20;
      btnFileDirectory.setLayoutData(data);
    }

    data = new FormData();
    data.top = new FormAttachment(lblFileDirectory, 8);
    data.left = new FormAttachment(0, 10);
    lblFileNameMask.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblFileDirectory, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
    txtFileNameMask.setLayoutData(data);
    if (!isDataConnectionDialog) {
      data = new FormData();
      data.top = new FormAttachment(lblFileDirectory, 8);
      data.left = new FormAttachment(txtFileNameMask, 1);
      data.right = new FormAttachment(100, -10);
      data.height = 20;
      btnFileNameMask.setLayoutData(data);
    }

    // SSH, keep-file and zip checkboxes share one row, each placed 10 pixels right of the previous
    // one.
    data = new FormData();
    data.top = new FormAttachment(lblFileNameMask, 8);
    data.left = new FormAttachment(0, 150);
    btnSSH.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblFileNameMask, 8);
    data.left = new FormAttachment(btnSSH, 10);
    btnDoNotDelete.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblFileNameMask, 8);
    data.left = new FormAttachment(btnDoNotDelete, 10);
    btnZip.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnZip, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
    btnSpecifyDecompressionDir.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnSpecifyDecompressionDir, 8);
    data.left = new FormAttachment(0, 10);
    lblDecompressToDir.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnSpecifyDecompressionDir, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
    txtDecompressToDir.setLayoutData(data);

    if (!isDataConnectionDialog) {
      data = new FormData();
      data.top = new FormAttachment(btnSpecifyDecompressionDir, 8);
      data.left = new FormAttachment(txtDecompressToDir, 1);
      data.right = new FormAttachment(100, -10);
      data.height = 20;
      btnDecompressToDir.setLayoutData(data);
    }

    data = new FormData();
    // The password row sits a fixed 32 pixels below the decompression checkbox, under the
    // directory row that hangs 8 pixels below the same checkbox.
    data.top = new FormAttachment(btnSpecifyDecompressionDir, 32);
    data.left = new FormAttachment(0, 150);
    btnUseZipPassword.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnSpecifyDecompressionDir, 32);
    data.left = new FormAttachment(btnUseZipPassword, 8);
    data.right = new FormAttachment(100, isDataConnectionDialog ? -10 : -40);
    txtZipPassword.setLayoutData(data);

    if (!isDataConnectionDialog) {
      data = new FormData();
      data.top = new FormAttachment(btnSpecifyDecompressionDir, 32);
      data.left = new FormAttachment(txtZipPassword, 1);
      data.right = new FormAttachment(100, -10);
      data.height = 20;
      btnZipPasswordEllipse.setLayoutData(data);
    }


  }

  /**
   * Returns the partner list for the account text currently in cmbAccount, clearing
   * cmbTradingPartner as a side effect. A real account is looked up in the Session cache keyed by
   * account name. Its list is cloned so the inserted entries never reach the cache; ALL is
   * prepended when hideAll is false, and SELECT is prepended last so it ends up first. Worked
   * example: cache {acme: [p1, p2]} with account acme gives SELECT, ALL, p1, p2 inbound, or
   * SELECT, p1, p2 outbound. The SELECT account or an empty cache gives just EMPTY_COMBO.
   */
  private String[] getTradingPartnersForAccount(boolean hideAll) {
    // The combo is emptied before the lookup, and callers then replace its items with the returned
    // array.
    cmbTradingPartner.removeAll();
    String acct = cmbAccount.getText();
    if (!LocalizedText.getLocalizedString("SELECT").equals(acct)) {
      HashMap partnerNamesByAccount = (HashMap) Session.getAttribute("DISTINCT_TRADING_PARTNER_NAMES_FOR_ALL_ACCOUNTS");
      if (partnerNamesByAccount.size() > 0) {
        ArrayList partnerNames = (ArrayList) partnerNamesByAccount.get(acct);
        if (partnerNames != null) {
          ArrayList retVal = (ArrayList) partnerNames.clone();
          if (!hideAll) {
            retVal.add(0, LocalizedText.getLocalizedString("ALL"));
          }
          retVal.add(0, LocalizedText.getLocalizedString("SELECT"));
          return (String[]) retVal.toArray(new String[0]);
        }
        //not yet in hashmap, add it;
        Session.refreshDistinctTradingPartnerNames(acct);
        // Repeats the whole lookup after the refresh, so the result comes from the refreshed
        // cache.
        return getTradingPartnersForAccount(hideAll);
      }
    }

    return new String[]{LocalizedText.getLocalizedString("EMPTY_COMBO")};
  }

  /**
   * Selects the list item whose trimmed text matches the trimmed combo text, ignoring case, so a
   * stored ACCOUNT shown as text becomes a real selection. If nothing matches, the loop ends at
   * the item count, an out-of-range index that Combo.select ignores, and the text stays as set.
   * Exceptions are swallowed. Worked example: items SELECT and acme with text " ACME" select index
   * 1, and the text becomes acme.
   */
  private void preSelectAccountComboSelection() {
    try {
      if (cmbAccount == null || cmbAccount.isDisposed() || cmbAccount.getItems() == null || cmbAccount.getText() == null) {
        return;
      }
      int accntIdx = 0;
      for (accntIdx = 0; accntIdx < cmbAccount.getItems().length; accntIdx++) {
        String acct = cmbAccount.getItems()[accntIdx];
        if (cmbAccount.getText().trim().equalsIgnoreCase(acct.trim())) {
          break;
        }
      }
      cmbAccount.select(accntIdx);
    } catch (Exception e) {
    }
  }

  /**
   * Reacts to an account edit. Unless testAccountDidNotChange reports that the text still equals
   * the stored or predefined ACCOUNT, it stores the account, or on a placeholder removes both
   * ACCOUNT and TRADING_PARTNER_NAME. It then refills the partner list, refreshes the font and
   * marks the dialog dirty. Exceptions are swallowed, leaving the form as it was.
   */
  private void setTradingPartnerCombo(String account) {
    try {
      if (!testAccountDidNotChange()) {
        if ((!LocalizedText.getLocalizedString("SELECT").equals(account))
                && (!LocalizedText.getLocalizedString("EMPTY_COMBO").equals(account))) {
          attributeMap.put("ACCOUNT", account);
        } else {
          attributeMap.remove("ACCOUNT");
          attributeMap.remove("TRADING_PARTNER_NAME");
        }
        // Only inbound screens list ALL after an account change, matching the ellipsis handlers
        // and the initial fill.
        cmbTradingPartner.setItems(getTradingPartnersForAccount(!isGetDataScreen));
        String tp = (String) attributeMap.get("TRADING_PARTNER_NAME");
        // A stored partner is shown again only when it contains a "|"; any other value, or none,
        // falls back to the first entry. The map value itself is removed only on the placeholder
        // branch above. Worked example: a|b is restored as text, while partner1 leaves the first
        // entry shown.
        if (tp != null && tp.length() > 0 && tp.indexOf("|") > -1) {
          cmbTradingPartner.setText(tp);
        } else {
          cmbTradingPartner.select(0);
        }
        cmbAccount.setFont(getFontForControl("ACCOUNT"));
        if (dialog != null) {
          dialog.dirty = true;
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * True when the combo text equals the stored ACCOUNT or the predefined ACCOUNT, so listeners
   * firing on an unchanged account never reset the partner list. Worked example: ACCOUNT acme with
   * combo text acme gives true; switching the combo to SELECT gives false and lets
   * setTradingPartnerCombo clear the account. Exceptions are swallowed, and the value computed up
   * to that point is returned.
   */
  private boolean testAccountDidNotChange() {
    boolean retVal = false;
    try {
      if (attributeMap != null) {
        String attribValue = (String) attributeMap.get("ACCOUNT");
        if (attribValue != null && attribValue.equals(cmbAccount.getText())) {
          retVal = true;
        }
      }
      if (predefinedAttrMap != null) {
        String preDefValue = (String) predefinedAttrMap.get("ACCOUNT");
        if (preDefValue != null && preDefValue.equals(cmbAccount.getText())) {
          retVal = true;
        }
      }
    } catch (Exception e) {
    }
    return retVal;
  }

  /**
   * Syncs the three password controls with the zip state. They are visible only while zip is
   * checked and the chosen type is not GZ, TGZ or TAR. The checkbox is then checked if
   * USE_ZIP_PASSWORD parses as true or the box was already checked, but it is forced off while
   * hidden. The field and ellipsis are enabled only while it is checked.
   */
  private void enableDisablePassword() {
    boolean isZip = btnZip != null ? btnZip.getSelection() : false;
    // The type test is skipped when no type combo exists, as on the inbound form. Worked example:
    // outbound with zip checked and type tgz, compared ignoring case, hides the password row.
    if (isZip && cmbZipType != null && !cmbZipType.isDisposed() && ("GZ".equalsIgnoreCase(cmbZipType.getText()) || "TGZ".equalsIgnoreCase(cmbZipType.getText()) || "TAR".equalsIgnoreCase(cmbZipType.getText()))) {
      isZip = false;
    }

    if (btnUseZipPassword != null) {
      btnUseZipPassword.setVisible(isZip);
    }
    if (btnZipPasswordEllipse != null && !btnZipPasswordEllipse.isDisposed()) {
      btnZipPasswordEllipse.setVisible(isZip);
    }
    if (txtZipPassword != null) {
      txtZipPassword.setVisible(isZip);
    }

    // The forced uncheck below is not written to the map, so USE_ZIP_PASSWORD can stay TRUE while
    // zip is off. Worked example: with TRUE stored, unchecking zip hides and unchecks the box;
    // checking zip again reads TRUE, checks the box back and enables the field.
    boolean useZipPassword = Boolean.parseBoolean((String) attributeMap.get("USE_ZIP_PASSWORD"));
    if (!useZipPassword && btnUseZipPassword != null && btnUseZipPassword.getSelection()) {
      useZipPassword = btnUseZipPassword.getSelection();
    }
    if (!isZip) {
      useZipPassword = false;
    }
    if (btnUseZipPassword != null) {
      btnUseZipPassword.setSelection(useZipPassword);
    }

    if (btnZipPasswordEllipse != null && !btnZipPasswordEllipse.isDisposed()) {
      // Enabling follows the checkbox state just set, so the field and ellipsis are disabled
      // whenever they are hidden.
      btnZipPasswordEllipse.setEnabled(btnUseZipPassword.getSelection());
    }
    if (txtZipPassword != null) {
      txtZipPassword.setEnabled(btnUseZipPassword.getSelection());
    }
  }
}
