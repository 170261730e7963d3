/*
 * Builds and drives the SWT controls for configuring an inbound HTTP trigger: a read-only preview
 * of the call URL, an authentication choice, post-data, synchronous-response and ZIP
 * decompression/password options, and an editable tree of inbound values. init reads a bit mask to
 * decide which screen hosts the controls, loads the inbound Field list of the selected GetData
 * item and builds the inbound panel. Listeners write each choice straight into the inherited
 * attributeMap or into the Field objects behind the tree items, set the data connection dialog's
 * dirty flag where a dialog is present, and most then rebuild the URL preview. The tree,
 * inValuesList and lastSelectedInValuesItem are kept in step by createNewInValue,
 * deleteSelectedInValue, populateInValuesTree and selectInValuesField.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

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
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Holds one adapter panel's widgets and the screen flags decoded from the init mask. The
 * decompression and ZIP password widgets, adapterComposite and attributeMap are not declared here
 * and are inherited.
 */
public class BridgeGateHTTPAdapter extends AdapterBase {
  /**
   * Taken from the session in init and used as the parent of the error box in
   * deleteSelectedInValue.
   */
  Shell shell;
  /**
   * Non-null only when init saw mask bit 8. After an edit, listeners set its dirty flag only when
   * it exists, so other hosts are unaffected.
   */
  DataConnectionDialog dialog;
  Label lblURLPreview, lblInValueName, lblAuthenticate;
  Text txtURLPreview, txtInValueName;
  Button btnSendSychronousResponse, btnReceivePostData, btnUseAsSourceData, btnAddToWorkflowSession;
  Combo cmbAuthenticate;
  /**
   * Reference to this adapter, handed to the builder of the tree's popup menu.
   */
  BridgeGateHTTPAdapter bghttpa;

  /**
   * Each item's data is the Field it shows. formatURLPreview and the radio listeners cast that
   * data to Field, so every item must carry one.
   */
  Tree inValuesTree;
  /**
   * The item whose Field the name text and the two radios edit. It is set by selectInValuesField
   * and createNewInValue and must be non-null before those controls are used.
   */
  TreeItem lastSelectedInValuesItem;
  /**
   * Starts empty and is replaced in init by the selected GetData item's inbound list.
   * createNewInValue and deleteSelectedInValue add to and remove from whichever list is held here.
   */
  ArrayList inValuesList = new ArrayList();
  /**
   * Set from mask bit 8. When it is true, the "..." session-variable buttons are never created, so
   * every use of those buttons is guarded by this flag.
   */
  boolean isDataConnectionDialog = false;
  boolean isWorkFlowScreen = false;
  boolean isErrorHandlerScreen = false;
  boolean isSendDataScreen = false;
  /**
   * Set from mask bit 0x10. It makes formatURLPreview add the workflow group and name parameters.
   */
  boolean isGetDataScreen = false;
  int mask;


  /**
   * Stores the attribute maps and mask, then decodes the mask bits. Bit 8 (data connection dialog)
   * takes priority over bit 2 (workflow screen). Separately, bit 0x10 builds the inbound controls;
   * otherwise bit 0x20 picks error handler (bit 4) or send data (bit 2). Example: mask 0x12 sets
   * the workflow flag, and through 0x10 also the Get Data flag, and builds the inbound panel; mask
   * 0x24 sets only the error-handler flag.
   */
  public void init(Composite adapterComposite, HashMap attributes, HashMap predefinedAttributes, int mask) {
    this.attributeMap = attributes;
    this.predefinedAttrMap = predefinedAttributes;
    this.mask = mask;
    // Read before any control is built, since deleteSelectedInValue later uses it as the message
    // box parent.
    shell = (Shell) Session.getAttribute("SHELL");
    bghttpa = this;

    // DATA CONNECTION DIALOG
    if ((mask & 8) != 0) {
      isDataConnectionDialog = true;
      // The dialog is looked up only in this mode, which is what makes the listeners' null checks
      // on dialog tell the data connection dialog apart from other hosts.
      dialog = (DataConnectionDialog) Session.getAttribute("DATA_CONNECTION_DIALOG");
    }
    // WORKFLOW SCREEN
    else if ((mask & 2) != 0) {
      isWorkFlowScreen = true;
    }

    // GET DATA SCREEN
    if ((mask & 0x10) != 0) {
      isGetDataScreen = true;
      // The GetData behind the selected workflow tree node supplies the inbound list. A missing
      // node, a disposed node or a non-GetData node keeps the empty list.
      TreeItem treeItem = WorkflowController.selectedWorkflowItemTreeItem;
      if (treeItem != null && !treeItem.isDisposed() && treeItem.getData() instanceof GetData) {
        inValuesList = ((GetData) treeItem.getData()).getInboundFieldList();
      }
      isGetDataScreen = true;
      // Must follow the list lookup above, because the method ends by filling the tree from
      // inValuesList.
      createInboundAdapter(adapterComposite);
    }
    // SEND or ERROR HANDLER DATA SCREEN
    else if ((mask & 0x20) != 0) {
      if ((mask & 4) != 0) {
        isErrorHandlerScreen = true;
      } else if ((mask & 2) != 0) {
        isSendDataScreen = true;
      }
      createOutboundAdapter(adapterComposite);
    }

    // Runs whichever branch was taken. enableDisablePassword null-checks the controls it touches,
    // so it still works when no inbound panel was built.
    enableDisablePassword();
    enableDisableDecryption();
    Utils.changeStyles(adapterComposite);

  }

  /**
   * Creates the controls in a fixed order, attaches them with FormData, then restores state.
   * Listeners may reference controls created later in the method, because they only fire after it
   * returns. populateInCheckButton and populateInValuesTree run last because they touch almost
   * every control.
   */
  public void createInboundAdapter(Composite comp) {
    adapterComposite = comp;

    lblURLPreview = new Label(adapterComposite, SWT.NONE);
    lblURLPreview.setText(LocalizedText.getLocalizedString("LBL_URL_PREVIEW"));

    txtURLPreview = new Text(adapterComposite, SWT.BORDER | SWT.READ_ONLY);
    // Shows the stored connection string until formatURLPreview, called later in this method,
    // replaces it with the computed URL.
    txtURLPreview.setText(attributeMap.get("CONNECTIONSTRING") != null ? (String) attributeMap.get("CONNECTIONSTRING") : "");

    btnUseDecompression = new Button(adapterComposite, SWT.CHECK);
    btnUseDecompression.setText(LocalizedText.getLocalizedString("BTN_USE_ZIP_DECOMPRESS"));
    // Checking the box sets ZIP to "TRUE" and shows the directory option. Unchecking blanks ZIP,
    // hides and clears the whole directory row and removes DECOMPRESSION_DIRECTORY, so no stale
    // directory remains. Both paths then refresh the password controls.
    btnUseDecompression.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        try {
          if (btnUseDecompression.getSelection()) {
            attributeMap.put("ZIP", "TRUE");
            btnSpecifyDecompressionDir.setVisible(true);
          } else {
            attributeMap.put("ZIP", "");
            btnSpecifyDecompressionDir.setVisible(false);
            btnSpecifyDecompressionDir.setSelection(false);
            lblDecompressToDir.setVisible(false);
            txtDecompressToDir.setVisible(false);
            txtDecompressToDir.setText("");
            attributeMap.remove("DECOMPRESSION_DIRECTORY");
            if (!isDataConnectionDialog)
              btnDecompressToDir.setVisible(false);
          }
          enableDisablePassword();
          enableDisableDecryption();
        } catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    // Visible only while decompression is checked. Toggling it shows or hides the directory row;
    // turning it off also empties the text and removes DECOMPRESSION_DIRECTORY.
    btnSpecifyDecompressionDir = new Button(adapterComposite, SWT.CHECK);
    btnSpecifyDecompressionDir.setText(LocalizedText.getLocalizedString("LBL_SPECIFY_DECOMPRESSION_DIRECTORY"));
    btnSpecifyDecompressionDir.setVisible(false);
    btnSpecifyDecompressionDir.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        if (btnSpecifyDecompressionDir.getSelection()) {
          lblDecompressToDir.setVisible(true);
          txtDecompressToDir.setVisible(true);
          if (!isDataConnectionDialog)
            btnDecompressToDir.setVisible(true);
        } else {
          lblDecompressToDir.setVisible(false);
          txtDecompressToDir.setVisible(false);
          txtDecompressToDir.setText("");
          if (!isDataConnectionDialog)
            btnDecompressToDir.setVisible(false);
          attributeMap.remove("DECOMPRESSION_DIRECTORY");
        }
      }
    });
    lblDecompressToDir = new Label(adapterComposite, SWT.NONE);
    lblDecompressToDir.setText(LocalizedText.getLocalizedString("LBL_DECOMPRESS_DIRECTORY"));
    lblDecompressToDir.setVisible(false);
    txtDecompressToDir = new Text(adapterComposite, SWT.BORDER);
    // Concatenating with "" turns any stored value into its string form.
    txtDecompressToDir.setText(attributeMap.get("DECOMPRESSION_DIRECTORY") != null ? "" + attributeMap.get("DECOMPRESSION_DIRECTORY") : "");
    txtDecompressToDir.setFont(getFontForControl("DECOMPRESSION_DIRECTORY"));
    txtDecompressToDir.setVisible(false);
    // The directory is written to attributeMap only when the field loses focus, and the font is
    // then recomputed for the new value.
    txtDecompressToDir.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        attributeMap.put("DECOMPRESSION_DIRECTORY", txtDecompressToDir.getText());
        txtDecompressToDir.setFont(getFontForControl("DECOMPRESSION_DIRECTORY"));
        if (dialog != null) {
          dialog.dirty = true;
        }
      }
    });
    if (!isDataConnectionDialog) {
      // Created only outside the data connection dialog. It opens the session-variable wizard for
      // the directory.
      btnDecompressToDir = new Button(adapterComposite, SWT.PUSH);
      btnDecompressToDir.setText("...");
      btnDecompressToDir.setVisible(false);
      btnDecompressToDir.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event event) {
          try {
            // TXT_REMOTE hands the text control to WFSessionVarWizard2 and TYPE carries the label
            // text. Once the wizard's constructor returns, the text control is read back into
            // DECOMPRESSION_DIRECTORY.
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
      });
    }
    btnSendSychronousResponse = new Button(adapterComposite, SWT.CHECK);
    btnSendSychronousResponse.setText(LocalizedText.getLocalizedString("BTN_WS_SEND_SYNC_RESPONSE"));
    // Updates the selected GetData item directly, and also stores "TRUE" or "FALSE" under
    // BTN_SEND_SYNC_RESPONSE.
    btnSendSychronousResponse.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        try {
          WorkflowItem wfItem = WorkflowController.selectedWorkflowItem;
          if (wfItem != null && wfItem instanceof GetData) {
            GetData gd = (GetData) wfItem;
            gd.setSendSynchronousResponse(btnSendSychronousResponse.getSelection());
          }
          if (btnSendSychronousResponse.getSelection()) {
            attributeMap.put("BTN_SEND_SYNC_RESPONSE", "TRUE");
          } else {
            attributeMap.put("BTN_SEND_SYNC_RESPONSE", "FALSE");
          }
          if (dialog != null) {
            dialog.dirty = true;
          }
        } catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    lblAuthenticate = new Label(adapterComposite, SWT.NONE);
    lblAuthenticate.setText(LocalizedText.getLocalizedString("LBL_AUTHENTICATION"));
    cmbAuthenticate = new Combo(adapterComposite, SWT.BORDER | SWT.READ_ONLY);
    // The listener below accepts either the raw key or the localized label. Basic auth is stored
    // as "TRUE", bearer as "BEARER_TOKEN", and anything else as "NO_AUTH".
    cmbAuthenticate.setItems(WorkflowController.getBGHTTPAuthTypes());
    cmbAuthenticate.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        String authType = cmbAuthenticate.getText();
        if ("BASIC_AUTH".equals(authType) ||LocalizedText.getLocalizedString("BGHTTP_BASIC_AUTH").equals(authType)) {
          attributeMap.put("AUTHENTICATE", "TRUE");
        } else if ("BEARER_TOKEN".equals(authType) ||LocalizedText.getLocalizedString("BEARER_TOKEN").equals(authType)) {
          attributeMap.put("AUTHENTICATE", "BEARER_TOKEN");
        } else {
          attributeMap.put("AUTHENTICATE", "NO_AUTH");
        }
        formatURLPreview();
      }
    });

    // Loads the stored choice into the combo. A missing AUTHENTICATE defaults to basic and is
    // written back as "TRUE". "FALSE" or "NO_AUTH" selects no authentication. Any other value
    // leaves the combo without text.
    String authType = null;
    if (attributeMap != null && attributeMap.get("AUTHENTICATE") != null)
      authType = String.valueOf(attributeMap.get("AUTHENTICATE"));
    if (authType == null || "TRUE".equals(authType) || "BASIC_AUTH".equals(authType) ||LocalizedText.getLocalizedString("BGHTTP_BASIC_AUTH").equals(authType)) {
      attributeMap.put("AUTHENTICATE", "TRUE");
      cmbAuthenticate.setText(LocalizedText.getLocalizedString("BGHTTP_BASIC_AUTH"));
    } else if ("BEARER_TOKEN".equals(authType) ||LocalizedText.getLocalizedString("BEARER_TOKEN").equals(authType)) {
      cmbAuthenticate.setText(LocalizedText.getLocalizedString("BEARER_TOKEN"));
    } else if("FALSE".equals(authType) || "NO_AUTH".equals(authType)|| LocalizedText.getLocalizedString("NO_AUTH").equals(authType)){
      cmbAuthenticate.setText(LocalizedText.getLocalizedString("NO_AUTH"));
    }
    btnReceivePostData = new Button(adapterComposite, SWT.CHECK);
    btnReceivePostData.setText(LocalizedText.getLocalizedString("BTN_WS_RECEIVE_POST_DATA"));
    // Post data and "use as source data" exclude each other. Checking post data enables
    // decompression, disables the source radio, clears every Field's source flag and selects the
    // session radio. Unchecking clears ZIP and the directory exactly as populateInCheckButton does
    // for a stored "FALSE", and re-enables the source radio only when the tree has items.
    btnReceivePostData.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        try {
          if (btnReceivePostData.getSelection()) {
            attributeMap.put("REC_POST_DATA", "TRUE");
            btnUseDecompression.setEnabled(true);
            btnUseAsSourceData.setSelection(false);
            btnUseAsSourceData.setEnabled(false);
            removeINValueUseAsDataSource();
            // Only the radio changes here. removeINValueUseAsDataSource has already given any
            // former source Field its item text as map name.
            btnAddToWorkflowSession.setSelection(true);
          } else {
            attributeMap.put("REC_POST_DATA", "FALSE");
            attributeMap.put("ZIP", "");
            btnSpecifyDecompressionDir.setVisible(false);
            btnSpecifyDecompressionDir.setSelection(false);
            lblDecompressToDir.setVisible(false);
            txtDecompressToDir.setVisible(false);
            txtDecompressToDir.setText("");
            btnUseDecompression.setSelection(false);
            btnUseDecompression.setEnabled(false);
            attributeMap.remove("DECOMPRESSION_DIRECTORY");
            if (!isDataConnectionDialog)
              btnDecompressToDir.setVisible(false);
            // Use as Source Data only makes sense when the tree has entries
            if (inValuesTree.getItems().length > 0) {
              btnUseAsSourceData.setEnabled(true);
            }
            enableDisablePassword();
            enableDisableDecryption();
          }
          formatURLPreview();
        } catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });

    inValuesTree = new Tree(adapterComposite, SWT.BORDER);
    inValuesTree.setMenu(MenubarManager.getBGHTTPAInValuesPopupMenu(inValuesTree, bghttpa));
    // Each selection reloads the name text and the radios from the clicked item's Field.
    inValuesTree.addListener(SWT.Selection, new Listener() {
      public void handleEvent(org.eclipse.swt.widgets.Event event) {
        try {
          selectInValuesField();
        } catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    lblInValueName = new Label(adapterComposite, SWT.NONE);
    lblInValueName.setText(LocalizedText.getLocalizedString("LBL_WS_VALUE_NAME") + ":");
    txtInValueName = new Text(adapterComposite, SWT.BORDER);
    // Stays disabled until an item is selected, because its edits go to lastSelectedInValuesItem.
    txtInValueName.setEnabled(false);
    // A blank entry is ignored. Otherwise the trimmed name renames both the tree item and the
    // Field's arg name, and the map name follows when the session radio is on. For example, "  id
    // " becomes "id" for the item text, the arg name and the map name.
    txtInValueName.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        try {
          if (txtInValueName != null && txtInValueName.getText().trim().length() > 0) {
            txtInValueName.setText(txtInValueName.getText().trim());
            lastSelectedInValuesItem.setText(txtInValueName.getText());
            ((Field) lastSelectedInValuesItem.getData()).setArgName(txtInValueName.getText());
            if (btnAddToWorkflowSession.getSelection()) {
              ((Field) lastSelectedInValuesItem.getData()).setMapName(lastSelectedInValuesItem.getText());
            }
          }
          formatURLPreview();
        } catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    // Keeps at most one source Field. Selecting this radio marks the current Field, clears the
    // flag on every other item and gives each of those its item text as map name, so they fall
    // back to session values.
    btnUseAsSourceData = new Button(adapterComposite, SWT.RADIO);
    btnUseAsSourceData.setText(LocalizedText.getLocalizedString("BTN_WS_USE_AS_SOURCE_DATA"));
    btnUseAsSourceData.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        if (btnUseAsSourceData.getSelection()) {
          ((Field) lastSelectedInValuesItem.getData()).setWriteToResponse(true);
          TreeItem[] items = inValuesTree.getItems();
          for (int i = 0; i < items.length; i++) {
            TreeItem item = items[i];
            if (item != lastSelectedInValuesItem) {
              ((Field) item.getData()).setWriteToResponse(false);
              ((Field) item.getData()).setMapName(item.getText());
            }
          }
        }
        formatURLPreview();
      }
    });
    // Selecting stores the item text as the map name; deselecting blanks it. SWT also sends this
    // listener a deselection when the sibling radio in the same composite is chosen.
    btnAddToWorkflowSession = new Button(adapterComposite, SWT.RADIO);
    btnAddToWorkflowSession.setText(LocalizedText.getLocalizedString("BTN_WS_USE_IN_SESSION"));
    btnAddToWorkflowSession.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        if (btnAddToWorkflowSession.getSelection()) {
          ((Field) lastSelectedInValuesItem.getData()).setMapName(lastSelectedInValuesItem.getText());
        } else {
          ((Field) lastSelectedInValuesItem.getData()).setMapName("");
        }
        formatURLPreview();
      }
    });

    btnUseZipPassword = new Button(adapterComposite, SWT.CHECK);
    btnUseZipPassword.setText(LocalizedText.getLocalizedString("BTN_USE_ZIP_PASSWORD") + "     ");
    // Only the exact string "TRUE" checks the box here, while enableDisablePassword reads the same
    // attribute with Boolean.parseBoolean, which ignores case.
    btnUseZipPassword.setSelection("TRUE".equals(attributeMap.get("USE_ZIP_PASSWORD")));
    btnUseZipPassword.addListener(SWT.Selection, new Listener() {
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
    });

    // Starts hidden and disabled. enableDisablePassword shows it together with decompression and
    // enables it together with the password checkbox.
    txtZipPassword = new Text(adapterComposite, SWT.BORDER);
    txtZipPassword.setEchoChar('*');
    txtZipPassword.setText(attributeMap.get("ZIP_PASSWORD") != null ? (String) attributeMap.get("ZIP_PASSWORD") : "");
    txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
    txtZipPassword.setVisible(false);
    txtZipPassword.setEnabled(false);
    // Copies the masked text into ZIP_PASSWORD on focus loss and refreshes the font.
    txtZipPassword.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        String fileName = txtZipPassword.getText();
        attributeMap.put("ZIP_PASSWORD", fileName);
        txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
        if (dialog != null) {
          dialog.dirty = true;
        }
      }
    });
    if (!isDataConnectionDialog) {
      // Like the directory button, this session-variable button exists only outside the data
      // connection dialog. Its visibility and enabled state follow the password text field.
      btnZipPasswordEllipse = new Button(adapterComposite, SWT.PUSH);
      btnZipPasswordEllipse.setText("...");
      txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
      btnZipPasswordEllipse.setVisible(false);
      btnZipPasswordEllipse.setEnabled(false);
      btnZipPasswordEllipse.addListener(SWT.Selection, new Listener() {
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
      });
    }

    // First computed preview; it replaces the connection string shown so far.
    formatURLPreview();

    // Rows from top to bottom: URL preview; decompression and sync response; authentication and
    // post data; specify-directory checkbox; directory row; ZIP password row; tree; value name;
    // radios.
    FormData data;
    data = new FormData();
    data.top = new FormAttachment(0, 8);
    data.left = new FormAttachment(0, 10);
    lblURLPreview.setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(0, 8);
    data.left = new FormAttachment(lblURLPreview, 10);
    data.right = new FormAttachment(100, -10);
    txtURLPreview.setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(lblURLPreview, 8);
    data.left = new FormAttachment(0, 86);
    btnUseDecompression.setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(lblURLPreview, 8);
    data.left = new FormAttachment(btnUseDecompression, 10);
    btnSendSychronousResponse.setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(btnSendSychronousResponse, 8);
    data.left = new FormAttachment(0, 10);
    lblAuthenticate.setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(btnSendSychronousResponse, 8);
    data.left = new FormAttachment(lblAuthenticate, 10);
    cmbAuthenticate.setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(btnSendSychronousResponse, 8);
    data.left = new FormAttachment(cmbAuthenticate, 22);
    btnReceivePostData.setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(btnReceivePostData, 8);
    data.left = new FormAttachment(0, 86);
    // Outside the dialog, 40 pixels are left on the right for the "..." button that is attached
    // after the text.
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
    // Sitting 32 pixels below the directory checkbox leaves room for the directory row, which is
    // attached only 8 pixels below the same checkbox.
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
    data = new FormData();
    data.top = new FormAttachment(btnUseZipPassword, 15);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(100, -10);
    data.height = 80;
    inValuesTree.setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(inValuesTree, 8);
    data.left = new FormAttachment(0, 10);
    lblInValueName.setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(inValuesTree, 8);
    data.left = new FormAttachment(lblInValueName, 10);
    data.right = new FormAttachment(100, -10);
    txtInValueName.setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(lblInValueName, 10);
    data.left = new FormAttachment(0, 10);
    btnUseAsSourceData.setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(lblInValueName, 10);
    data.left = new FormAttachment(btnUseAsSourceData, 10);
    btnAddToWorkflowSession.setLayoutData(data);


    // Order matters here. The check buttons are restored before the tree, so that
    // selectInValuesField, run for the first item, already sees the post-data state and disables
    // the source radio.
    populateInCheckButton();
    populateInValuesTree();
  }

  public void createOutboundAdapter(Composite comp) {
  }

  /**
   * A null or blank name becomes the localized UNNAMED text. The new Field is inbound, is not a
   * source and has an empty map name. It is appended to inValuesList and then selected, so the
   * editing controls point at it at once.
   */
  public void createNewInValue(String name) {
    if (name == null || name.trim().length() == 0) {
      name = LocalizedText.getLocalizedString("UNNAMED");
    }
    TreeItem item = new TreeItem(inValuesTree, SWT.NONE);
    item.setText(name);
    item.setImage(ImageManager.imgInboundTemplate16);

    Field field = new Field();
    field.setArgType("IN");
    field.setArgName(item.getText());
    field.setWriteToResponse(false);
    field.setMapName("");
    inValuesList.add(field);
    item.setData(field);

    inValuesTree.setSelection(new TreeItem[]{item});
    lastSelectedInValuesItem = item;
    selectInValuesField();
  }

  /**
   * The tree is single-select, so only the first selected item matters, and with no selection an
   * error box opens. After the item's Field is removed from inValuesList, the tree is rebuilt and
   * its first item, if any, is selected.
   */
  public void deleteSelectedInValue() {
    TreeItem[] items = inValuesTree.getSelection();
    if (items.length == 0) {
      MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
      box.setMessage(LocalizedText.getLocalizedString("BOX_SELECT_THE_VALUE_TO_DELETE"));
      box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
      box.open();
    } else {
      TreeItem item = items[0];
      inValuesList.remove(item.getData());
      item.dispose();
      populateInValuesTree();
    }
  }


  /**
   * Restores the post-data and sync-response checkboxes. Any REC_POST_DATA other than "TRUE",
   * including null, is rewritten as "FALSE" and clears ZIP and the directory, so the attributes
   * match the disabled decompression controls.
   */
  private void populateInCheckButton() {
    if ("TRUE".equals(attributeMap.get("REC_POST_DATA"))) {
      btnReceivePostData.setSelection(true);
      populateZipValue();
    } else {
      attributeMap.put("REC_POST_DATA", "FALSE");
      attributeMap.put("ZIP", "");
      btnSpecifyDecompressionDir.setVisible(false);
      btnSpecifyDecompressionDir.setSelection(false);
      lblDecompressToDir.setVisible(false);
      txtDecompressToDir.setVisible(false);
      txtDecompressToDir.setText("");
      btnUseDecompression.setSelection(false);
      btnUseDecompression.setEnabled(false);
      attributeMap.remove("DECOMPRESSION_DIRECTORY");
      if (!isDataConnectionDialog)
        btnDecompressToDir.setVisible(false);
    }
    formatURLPreview();

    // Any stored value other than "FALSE", such as "TRUE", checks the box; null unchecks it.
    if (attributeMap.get("BTN_SEND_SYNC_RESPONSE") != null && !"FALSE".equals(attributeMap.get("BTN_SEND_SYNC_RESPONSE"))) {
      btnSendSychronousResponse.setSelection(true);
    } else {
      btnSendSychronousResponse.setSelection(false);
    }
  }

  /**
   * Rebuilds the tree from inValuesList. The editing controls are disabled first, each Field gets
   * one item, and a null arg name shows as UNNAMED. The first item is selected if one exists; an
   * empty list leaves the editing controls disabled.
   */
  private void populateInValuesTree() {
    resetInValueControls("IN");
    inValuesTree.removeAll();
    if (inValuesList != null) {
      Iterator iter = inValuesList.iterator();
      while (iter.hasNext()) {
        Field field = (Field) iter.next();

        TreeItem item = new TreeItem(inValuesTree, SWT.NONE);
        item.setData(field);
        item.setText((field.getArgName() != null ? field.getArgName() : LocalizedText.getLocalizedString("UNNAMED")));
        item.setImage(ImageManager.imgInboundTemplate16);
      }
    }
    TreeItem[] items = inValuesTree.getItems();
    if (items.length > 0) {
      inValuesTree.setSelection(new TreeItem[]{items[0]});
      lastSelectedInValuesItem = items[0];
      selectInValuesField();
    }
  }

  /**
   * Requires a tree selection, since items[0] is read unchecked. The radios are cleared and then
   * set from the Field: the source flag wins, otherwise a non-blank map name selects the session
   * radio, otherwise neither is selected. When post data is on, the source radio is forced off and
   * every source flag is cleared.
   */
  private void selectInValuesField() {
    lblInValueName.setEnabled(true);
    txtInValueName.setEnabled(true);
    btnUseAsSourceData.setEnabled(true);
    btnAddToWorkflowSession.setEnabled(true);
    btnUseAsSourceData.setSelection(false);
    btnAddToWorkflowSession.setSelection(false);

    TreeItem[] items = inValuesTree.getSelection();
    TreeItem item = items[0];
    Field field = (Field) item.getData();

    lastSelectedInValuesItem = item;
    txtInValueName.setText((field.getArgName() != null ? field.getArgName() : ""));
    if (field.getWriteToResponse()) {
      btnUseAsSourceData.setSelection(true);
    } else {
      String mapName = ((Field) lastSelectedInValuesItem.getData()).getMapName();
      if (mapName != null && mapName.trim().length() > 0) {
        btnAddToWorkflowSession.setSelection(true);
      }
    }

    if (btnReceivePostData.getSelection()) {
      btnUseAsSourceData.setSelection(false);
      btnUseAsSourceData.setEnabled(false);
      removeINValueUseAsDataSource();
    }
    formatURLPreview();
  }

  private void formatURLPreview() {
    StringBuffer pathTrigger = new StringBuffer();
    String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
    pathTrigger.append("accountName=").append(accountName);
    if (isGetDataScreen) {
      // An exception here, for example when no workflow is selected, stops adding workflow
      // parameters at that point, and the preview is built from what was already appended.
      try {
        Workflow workflow = WorkflowController.selectedWorkflow;
        pathTrigger.append("&").append("wfGroupName=").append(workflow.getWfGroup().getName());
        pathTrigger.append("&").append("wfName=").append(workflow.getName());
      } catch (Exception e) {
      }
    }

    String loggedInServer = (String) Session.getAttribute("LOGGED_IN_SERVER");
    // A missing or blank server shows the [SERVER_URL] placeholder, which has no scheme or slash
    // and passes through the steps below unchanged.
    if (loggedInServer == null || loggedInServer.trim().length() == 0) {
      loggedInServer = "[SERVER_URL]";
    }
    if (loggedInServer.toLowerCase().startsWith("http://")) {
      loggedInServer = loggedInServer.substring(7);
    } else if (loggedInServer.toLowerCase().startsWith("https://")) {
      loggedInServer = loggedInServer.substring(8);
    }
    int index = loggedInServer.indexOf("/");
    if (index != -1) {
      loggedInServer = loggedInServer.substring(0, index);
    }

    TreeItem[] items = inValuesTree.getItems();
    String uri = "";
    for (int i = 0; i < items.length; i++) {
      TreeItem item = items[i];
      // Source fields appear under their item text and all others under their map name, so an
      // empty map name yields "&=[SESSION_VALUE]".
      if (((Field) item.getData()).getWriteToResponse()) {
        uri += "&" + item.getText() + "=[SOURCE_DATA]";
      } else {
        uri += "&" + ((Field) item.getData()).getMapName() + "=[SESSION_VALUE]";
      }
    }

    loggedInServer = "http://" + loggedInServer + "/portal/executeworkflow?" + pathTrigger + uri;

    // The credential placeholders are added only when the combo text equals one of these three
    // literal strings.
    String authType = cmbAuthenticate.getText();
    if("Basic Auth".equals(authType) || "BASIC_AUTH".equals(authType) || "BGHTTP_BASIC_AUTH".equals(authType))
      loggedInServer += "&userName=[USER]&password=[PWD]";
    txtURLPreview.setText(loggedInServer);
  }

  /**
   * Only the "IN" argument disables the value-editing controls; any other value does nothing.
   */
  private void resetInValueControls(String in) {
    if ("IN".equals(in)) {
      lblInValueName.setEnabled(false);
      txtInValueName.setEnabled(false);
      btnUseAsSourceData.setEnabled(false);
      btnAddToWorkflowSession.setEnabled(false);
    }
  }

  /**
   * Called only when REC_POST_DATA is "TRUE". A non-empty ZIP checks decompression and shows the
   * directory option. A non-empty DECOMPRESSION_DIRECTORY also checks that option and shows the
   * directory row with the stored path. Both values are cast to String.
   */
  private void populateZipValue() {
    if (attributeMap.get("ZIP") != null && ((String) attributeMap.get("ZIP")).length() > 0) {
      btnUseDecompression.setSelection(true);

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
  }

  /**
   * Clears the source flag on every tree Field and gives each former source its item text as map
   * name, so it becomes a session value.
   */
  private void removeINValueUseAsDataSource() {
    boolean flag = true;
    TreeItem[] items = inValuesTree.getItems();
    for (int i = 0; i < items.length; i++) {
      Field field = (Field) items[i].getData();
      if (field.getWriteToResponse()) {
        field.setWriteToResponse(false);
        field.setMapName(items[i].getText());
      }
    }
  }

  /**
   * Shows the password controls only while decompression is checked, and enables the text and
   * "..." button only if the password box ends up checked. The box is checked when
   * USE_ZIP_PASSWORD parses as true or the box is already checked, but never without
   * decompression. For example, turning decompression off unchecks the box and disables the text,
   * while USE_ZIP_PASSWORD in attributeMap stays unchanged.
   */
  private void enableDisablePassword() {
    boolean isZip = (btnUseDecompression != null) ? btnUseDecompression.getSelection() : false;
    if (btnUseZipPassword != null)
      btnUseZipPassword.setVisible(isZip);

    if (btnZipPasswordEllipse != null && !btnZipPasswordEllipse.isDisposed())
      btnZipPasswordEllipse.setVisible(isZip);

    if (txtZipPassword != null)
      txtZipPassword.setVisible(isZip);

    boolean useZipPassword = Boolean.parseBoolean((String) attributeMap.get("USE_ZIP_PASSWORD"));
    if (!useZipPassword) {
      if (btnUseZipPassword != null && btnUseZipPassword.getSelection()) {
        useZipPassword = btnUseZipPassword.getSelection();
      }
    }

    if (!isZip) {
      useZipPassword = false;
    }
    if (btnUseZipPassword != null)
      btnUseZipPassword.setSelection(useZipPassword);
    if (btnZipPasswordEllipse != null && !btnZipPasswordEllipse.isDisposed())
      btnZipPasswordEllipse.setEnabled(btnUseZipPassword.getSelection());
    if (txtZipPassword != null)
      txtZipPassword.setEnabled(btnUseZipPassword.getSelection());
  }
}
