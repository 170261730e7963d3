package com.norsalor.bridgegate.gui.screen.workflow;
import com.norsalor.bridgegate.OutboundCondition;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.adapter.AdapterFactory;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import org.eclipse.swt.custom.SashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.screen.save.WorkflowVerifier;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard1;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.gui.utils.WorkflowUtils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.util.GeneralUtil;

import java.util.ArrayList;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.util.EncodingUtil;
import org.springframework.context.i18n.LocaleContextHolder;
import java.util.Map;
import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.gui.screen.adapter.AdapterBase;
import com.norsalor.bridgegate.gui.screen.adapter.DatabaseAdapter;
import com.norsalor.bridgegate.workflow.GetData;
import java.util.Iterator;
import java.util.Locale;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.screen.adapter.MQAdapter;
import com.norsalor.bridgegate.gui.utils.AuthUtils;
import com.norsalor.bridgegate.localization.DynamicText;
import org.eclipse.swt.widgets.Control;
import com.norsalor.bridgegate.gui.screen.adapter.BridgeGateFTPAdapter;
import com.norsalor.bridgegate.gui.screen.adapter.CommandPromptAdapter;
import com.norsalor.bridgegate.gui.screen.adapter.EmailAdapter;
import com.norsalor.bridgegate.gui.screen.adapter.FTPAdapter;
import com.norsalor.bridgegate.gui.screen.adapter.FileAdapter;
import com.norsalor.bridgegate.gui.screen.adapter.HTTPAdapter;
import com.norsalor.bridgegate.gui.screen.adapter.SocketAdapter;
import org.eclipse.swt.SWTException;

/**
 * Editor screen for one SendData step. It overrides the WorkflowScreenBase hooks
 * setOutboundSelection1, onWorkflowItemSelection1 and setSourceFieldNameSelection1 so wizard
 * screens can hand their choices back. Raw-type warnings are suppressed because the adapter
 * attribute map and the wizard property maps are untyped HashMaps.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class SendDataScreen extends WorkflowScreenBase {

  /////////////////  
  // ATTRIBUTES  //
  /////////////////
  
  Shell shell;
  // The step being edited. Listeners write changes into it as each widget event fires, and the
  // SendData getters are read back in populateItemProperties and in the selection helpers.
  SendData sendData;
  /**
   * Holds the attributes handed to the outgoing workflow adapter. It must be set before
   * toggleEncryptionParams runs, because every branch writes ENCRYPTION_TYPE into it.
   * Raw map shared with the adapter sub-form. Keys used here include WFITEM, CALL_WORKFLOW*,
   * PREDEFINED, DIRECTION, ID, ADAPTER_TYPE, OVERRIDE, ACCOUNT, OUTBOUND_NAME and TEMPLATE*.
   */
  HashMap adapterAttributeMap;
  // Content of the properties tab's scroller. Every form widget is its child, positioned by the
  // FormData block at the end of createItemPropertiesComposite, and several handlers call layout()
  // on it after controls change visibility or the adapter sub-form is swapped.
  Composite sendDataPropertiesComposite;
  // Objects used within the form
  ViewForm adapterViewForm;
  
  // Form controls
  //Labels
  Label lblSourceWfItem;
  Label lblOutboundCond;
  Label lblPreDefConnection;
  Label lblAdapterType;
  Label lblStaticDataWfGroup;
  Label lblStaticDataOutboundTemplate;
  Label lblEncodeSingleByteReplace;
  Label lblEncodeDoubleByteReplace;
  Label lblSourceFileDirectory;
  Label lblSourceFileMask;
  Label lblWfItemId;
  Label lblSourceFieldName;
  
  //TextFields
  public Text txtSendDataName;
  public Text txtEncodeSingleByteReplace;  
  public Text txtEncodeDoubleByteReplace;
  public Text txtSourceFileDirectory;  
  public Text txtSourceFileMask;

  //Combos
  public Combo cmbEncoding;
  // Items are localized texts. Handlers turn the shown text back into keys such as TRANSLATED_DATA
  // or LOCAL_FILE_SYSTEM with LocalizedText.getGUIKey before storing, so the item order is never
  // relied on.
  public Combo cmbDataSourceType;
  // Shared by several source types. Depending on what setDataSourceTypeSelection or
  // populateItemProperties loaded, it lists Translate items, GetData items, all workflow item
  // names, or a single called-workflow entry.
  public Combo cmbSourceWfItem;
  public Combo cmbOutboundCond;
  // Shows the adapter type. It is disabled while a predefined connection is active, and there it
  // only reflects that connection's type.
  public Combo cmbAdapterType;
  // Not read-only, so a name can be typed; a focus loss reruns comboPredefListener just as a
  // selection does.
  public Combo cmbPreDefConnection;
  public Combo cmbStaticDataWfGroup;
  public Combo cmbStaticDataOutboundTemplate;
  public Combo cmbSourceFieldName;

  //Buttons
  Button btnRunConcurrent;
  Button btnDisableWorkflowItem;
  Button btnPreDefConn;
  Button btnLogNoWfItemDetails;
  Button btnCurrentConn;
  Button btnOverride;
  Button btnOpenDataConnectionDialog;
  Button btnViewOutboundTemplate;
  Button btnSessionWizard;
  Button btnArchiveData;
  Button btnSourceFileDirectoryPreservePath;
  Button btnSourceFileDoNotDelete;

  Button btnSourceFileMask;
  Button btnSourceFileDirectory;
  
  Button btnPGPParameters;
  
  //QoS Controls
  Label lblQoSType;
  Label lblNumRetries;
  Label lblRetryWait;
  Label lblNotifyAfter1;
  Label lblNotifyAfter2;
  Label lblErrorHandler;
  Label lblRetryWaitSessDataSeconds;
  Label lblQOSHttpCode;
  // Items are the SELECT placeholder, retry logic and guaranteed delivery; setQoSTypeSelection
  // compares the text rather than the index.
  Combo cmbQoSType;
  Combo cmbErrorHandler;
  Text txtNumRetries;
  Text txtNotifyAfter;
  Text txtRetryWaitSessDataSeconds;
  Text txtQOSHttpCode;
  Button btnQoS;
  Button btnNumRetries;
  Button btnRetryWaitUseSessionData;
  Button btnRetryWait;
  Button btnQOSHttpCode;
  Label lblHours;
  Label lblMinutes;
  Label lblSeconds;
  // The hours, minutes and seconds spinners together hold TIME_BEFORE_RETRY. saveSpinnerLogic
  // turns them into a total in seconds, and setQoS splits a stored total back into the three
  // values.
  Spinner spinSeconds;
  Spinner spinHours;
  Spinner spinMinutes;

  //Encryption
  Label lblEncryptionType;
  Label lblPGPPassphrase;
  Label lblPGPParameters;
  Label lblJCEKey;
  Label lblTecSecPin;
  Label lblTecSecCredentials;
  Label lblEncryptionFilenameWithin;
  // Filled from the session's encryption types. toggleEncryptionParams treats PGP and GPG alike,
  // gives JCE and TecSec their own fields, and treats any other text as NONE.
  Combo cmbEncryptionType;
  Text txtPGPPassphrase;
  Text txtPGPParameters;
  Text txtJCEKey;
  Text txtTecSecPin;
  Text txtTecSecCredentials;
  Text txtEncryptionFilenameWithin;
  Button btnEncryption;
  Button btnDontRetainPlainText;
  Button btnEncryptionFilenameWithin;
  
  //Browser Controls
  Button btnFolderBrowser;
  Button btnFileBrowser;
  // Created lazily and reused, so its filter path remembers the last folder chosen; the file
  // browser reads and updates the same path.
  DirectoryDialog dirDialog;
  FileDialog fileDialog;
  
  //Description label
  Label lblDesc;
  
  // Set from the map just before an adapter type change, so clearPreviousAdapterAttributeValue can
  // remove the previous type's keys before the new sub-form reads the map.
  String oldAdapterType;
  String newAdapterType;

  /////////////////  
  // METHODS     //
  /////////////////

  public SendDataScreen(SashForm centerSash, SendData sendDataItem) {
    System.out.println("<SendDataScreen> loading...");
    // Main window taken from the Session. It is the parent of the folder and file dialogs and the
    // message boxes this screen opens, and checkSourceMaskWildcards uses it to check that the
    // display is still alive.
    shell = (Shell) Session.getAttribute("SHELL");
    this.sendData = sendDataItem;
    // The adapter settings are edited in place in the item's outbound template.
    adapterAttributeMap = sendData.getOutboundTemplate().getAdapterAttributeMap();

    // The properties tab is built and then filled before the description tab exists. Filling does
    // not touch lblDesc; only the name field's focus listener uses it, and that runs after
    // createItemDescriptionComposite has made it.
    TabFolder tabFolder = new TabFolder(centerSash, SWT.TOP);
    TabItem tabItem1 = new TabItem(tabFolder, SWT.NONE);
    tabItem1.setText(LocalizedText.getLocalizedString("LBL_SEND_DATA_PROP"));
    tabItem1.setImage(ImageManager.imgViewerIcon24x16);
    // Creation must come before population, because populateItemProperties reads item lists such
    // as cmbPreDefConnection's and calls helpers that expect every field widget to exist.
    createItemPropertiesComposite(tabFolder, tabItem1);
    populateItemProperties();

    tabItem2 = new TabItem(tabFolder, SWT.NONE);
    tabItem2.setText(LocalizedText.getLocalizedString("TBL_DESCRIPTION"));
    // The description tab uses the with-description icon when comments exist; the comments box's
    // focus listener swaps the icon the same way later.
    if (sendData.getComments() != null && !sendData.getComments().isEmpty())
      tabItem2.setImage(ImageManager.imgViewerIconWithDescr16);
    else
      tabItem2.setImage(ImageManager.imgViewerIcon24x16);
    createItemDescriptionComposite(tabFolder, tabItem2);
    tabFolder.setSelection(0);

    // Key under which the help pane is registered; the same key is used to read back its position.
    String registryKey = "/bridgegate/client/4.0/workflow/SendDataScreen";
    Utils.createHelpScreen(centerSash, "/Workbench/screens/workflow/senddata.html", registryKey, true);
    // y is the help pane's share in percent for this key, with "35" passed along to the lookup.
    // With y = 35 the sash weights become {65, 35}.
    int y = Utils.getHelpScreenPosition(registryKey, "35");
    centerSash.setWeights(new int[] {100 - y, y});
    Utils.changeStyles(centerSash);
  }

  // Creates every widget of the properties tab inside a scrolled composite, wires their listeners,
  // and then assigns FormData attachments in one block at the end. Widgets for each source type,
  // QoS mode and encryption type are all created here and only shown or hidden later. Several
  // share a position: the static-data combos sit on the rows of the source item and outbound
  // condition combos, and the PGP, JCE and TecSec fields overlap. Which widgets appear is
  // therefore decided by visibility, not placement.
  protected void createItemPropertiesComposite(TabFolder tabFolder, TabItem tabItem) {
    
    // Both expand flags make the composite fill the viewport. The minimum size of 300 by 1310
    // makes the scrollbars appear once the tab is smaller than that, and a page step scrolls 200
    // pixels.
    final ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    sendDataPropertiesComposite = new Composite(scroller, SWT.NONE);

    sendDataPropertiesComposite.setLayout(new FormLayout());
    scroller.setContent(sendDataPropertiesComposite);
    scroller.setExpandHorizontal(true);
    scroller.setExpandVertical(true);
    scroller.setMinWidth(300);
    scroller.setMinHeight(1310);
    scroller.getVerticalBar().setPageIncrement(200);
    
    // Name label
    Label lblName = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblName.setText(LocalizedText.getLocalizedString("LBL_NAME"));

    // Name textbox
    txtSendDataName = new Text(sendDataPropertiesComposite, SWT.BORDER);
    // Renaming happens only on focus loss. isUniqueItemName restores the old text for a blank,
    // unchanged or duplicate name, so the step, the tree item and the description heading are only
    // updated for an accepted new name.
    txtSendDataName.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        try {
          if (isUniqueItemName()) {
            setSendDataName(txtSendDataName.getText());
            // The description tab heading is rebuilt from the stored name so both tabs show the
            // same name.
            lblDesc.setText(WorkflowController.setDescriptionTabName(sendData.getName(), 50));
          }
        }
        catch (Throwable t) {
          // Handler errors go to an ExceptionScreen instead of escaping into the SWT event loop;
          // most listeners on this screen follow the same pattern.
          new ExceptionScreen(t);
        }
      }
    });
    
    // Wf ID label
    lblWfItemId = new Label(sendDataPropertiesComposite, SWT.NONE);
    // The id is appended to the localized label text; when sendData is null nothing is appended.
    lblWfItemId.setText(LocalizedText.getLocalizedString("LBL_WFITEMID") + ((sendData != null) ? sendData.getId() : ""));
    
    // Run workflow concurrently
    btnRunConcurrent = new Button(sendDataPropertiesComposite, SWT.CHECK);
    btnRunConcurrent.setText(LocalizedText.getLocalizedString("LBL_RUN_CONCURRENTLY"));
    btnRunConcurrent.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        try {
          sendData.setConcurrent(btnRunConcurrent.getSelection());
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    
    // Archive data
    btnArchiveData = new Button(sendDataPropertiesComposite, SWT.CHECK);
    btnArchiveData.setText(LocalizedText.getLocalizedString("LBL_ARCHIVE_DATA"));
    btnArchiveData.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        try {
          // Archiving changes what the workflow-level properties show, so after the flag is set
          // the current sash is cast to WorkflowSash and its properties composite is rebuilt.
          sendData.setArchiveTransactionData(btnArchiveData.getSelection());
          ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
          WorkflowSash workflowSash = (WorkflowSash)currentSash;
          workflowSash.createWorkflowPropertiesComposite();
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    
    // Disabled workflow item
    btnDisableWorkflowItem = new Button(sendDataPropertiesComposite, SWT.CHECK);
    btnDisableWorkflowItem.setText(LocalizedText.getLocalizedString("LBL_DISABLE_WFITEM"));
    // Checked when there is no step or the step is disabled; populateItemProperties sets the same
    // state again from the model.
    btnDisableWorkflowItem.setSelection((sendData == null) || !sendData.isEnabled());
    btnDisableWorkflowItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        try {
          // The model changes first, then the tree item is recoloured to match the new state.
          sendData.setEnabled(!btnDisableWorkflowItem.getSelection());
          btnDisableWorkflowItem();
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }        
      }
      // Grey text marks a disabled item in the workflow tree. When re-enabled, the text returns to
      // black and the icon is reset from the step's normal 24x16 image path.
      private void btnDisableWorkflowItem() {
        // grey out the tree item when the workflow item is disabled
        if (btnDisableWorkflowItem.getSelection()) {
          WorkflowController.selectedWorkflowItemTreeItem.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_GRAY));
        }
        else {
          WorkflowController.selectedWorkflowItemTreeItem.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_BLACK));
          WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(sendData.getImagePath24x16()));
        }
      }      
    });

    // Don't log workflow item details
    btnLogNoWfItemDetails = new Button(sendDataPropertiesComposite, SWT.CHECK);
    btnLogNoWfItemDetails.setText(LocalizedText.getLocalizedString("LBL_LOG_NO_WFITEM_DETAILS"));
    // The checkbox is the inverse of the model flag: checked means the step's details are not
    // logged.
    btnLogNoWfItemDetails.setSelection(!sendData.isLogWfItemDetails());
    btnLogNoWfItemDetails.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        try {
          sendData.setLogWfItemDetails(!btnLogNoWfItemDetails.getSelection());
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }        
      }
    });

    // Source Location Label
    Label lblDataSourceType = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblDataSourceType.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE_TYPE"));

    // Source Location
    cmbDataSourceType = new Combo(sendDataPropertiesComposite, SWT.READ_ONLY | SWT.BORDER);
    // Items in order: translated, forward-only, session, call-workflow, static and local file
    // system data.
    cmbDataSourceType.setItems(new String[] { LocalizedText.getLocalizedString("TRANSLATED_DATA"), LocalizedText.getLocalizedString("FORWARD_ONLY_DATA"), LocalizedText.getLocalizedString("SESSION_DATA"), LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA"), LocalizedText.getLocalizedString("STATIC_DATA"), LocalizedText.getLocalizedString("LOCAL_FILE_SYSTEM") });
    cmbDataSourceType.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        try {
          //Clear Outbound Name, and Combo
          cmbOutboundCond.removeAll();
          lblOutboundCond.setEnabled(false);
          cmbOutboundCond.setEnabled(false);
          
          //Clear Forward Only Fields
          sendData.setSourceWfItemName(null);
          sendData.setOutboundName(null);
          sendData.setInboundId(null);
          sendData.setInboundName(null);        
          
          //Clear Local File System
          sendData.setSourceFileDirectory(null);
          sendData.setSourceFileMask(null);
        
          //Clear Session Data Capture
          sendData.setSourceMapName(null);

          sendData.setSourceFileMask(null);

          sendData.setSourceFileMask(null);
          
          // The shown text is turned back into its key; for example the localized local-file label
          // becomes "LOCAL_FILE_SYSTEM", which setDataSourceTypeSelection also stores as the
          // step's source type.
          String source = cmbDataSourceType.getText();
          setDataSourceTypeSelection(LocalizedText.getGUIKey(source));
          
          // The text boxes are cleared after the model so the old path is not written back on the
          // next focus loss.
          txtSourceFileDirectory.setText("");
          txtSourceFileMask.setText("");
          
          // For a local file source, the adapter's file name fields depend on the mask, which is
          // now empty, so their enabled state is worked out again.
          if (LocalizedText.getLocalizedString("LOCAL_FILE_SYSTEM").equals(cmbDataSourceType.getText())) {
            checkSourceMaskWildcards();
          }

          // A predefined connection without override is applied again, so the adapter sub-form and
          // the batch mode check see the new source type.
          if (btnPreDefConn.getSelection() && (!btnOverride.getSelection())) {
            setPreDefConnectionSelection(cmbPreDefConnection.getText());
          }
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });

    // Source Files Directory Widgets
    // Label
    lblSourceFileDirectory = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblSourceFileDirectory.setText(LocalizedText.getLocalizedString("LBL_SOURCE_FILE_DIRECTORY"));
    lblSourceFileDirectory.setVisible(false);
    // Text
    txtSourceFileDirectory = new Text(sendDataPropertiesComposite, SWT.BORDER);
    txtSourceFileDirectory.setVisible(false);
    txtSourceFileDirectory.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        // Stored as typed, with no check; an empty box stores an empty string, not null.
        sendData.setSourceFileDirectory(txtSourceFileDirectory.getText());
      }
    });    
    // Button
    btnSourceFileDirectory = new Button(sendDataPropertiesComposite, SWT.PUSH);
    btnSourceFileDirectory.setText("...");
    btnSourceFileDirectory.setVisible(false);
    btnSourceFileDirectory.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        try {
          // WFSessionVarWizard2 edits the text box passed as TXT_REMOTE, with TYPE as its caption.
          // The box is read right after the constructor returns, so the model gets whatever the
          // wizard left in it.
          HashMap props = new HashMap();
          props.put("TXT_REMOTE", txtSourceFileDirectory);
          props.put("TYPE", lblSourceFileDirectory.getText());
          new WFSessionVarWizard2(props, true);
          sendData.setSourceFileDirectory(txtSourceFileDirectory.getText());
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    btnFolderBrowser = new Button(sendDataPropertiesComposite, SWT.PUSH);
    btnFolderBrowser.setImage(ImageManager.imgFolder16);
    btnFolderBrowser.setVisible(false);
    btnFolderBrowser.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        try {
          // The dialog is kept for reuse so the next browse starts in the same folder.
          if (dirDialog == null) {
            dirDialog = new DirectoryDialog(shell, SWT.OPEN);
          }
          dirDialog.setText("Select Folder");
          String selectedDirectory = dirDialog.open();
          // A cancelled dialog returns null, which clears the directory box and stores an empty
          // string.
          txtSourceFileDirectory.setText((selectedDirectory != null) ? selectedDirectory : "");
          sendData.setSourceFileDirectory(txtSourceFileDirectory.getText());
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });

    // Source Files File Mask Widgets
    // Label
    lblSourceFileMask = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblSourceFileMask.setText(LocalizedText.getLocalizedString("LBL_SOURCE_FILE_MASK"));
    lblSourceFileMask.setVisible(false);
    // Text
    txtSourceFileMask = new Text(sendDataPropertiesComposite, SWT.BORDER);
    txtSourceFileMask.setVisible(false);
    txtSourceFileMask.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        //check the mask for wildcards when reading from the local file system
        sendData.setSourceFileMask(txtSourceFileMask.getText());
        if (LocalizedText.getLocalizedString("LOCAL_FILE_SYSTEM").equals(cmbDataSourceType.getText())) {
          checkSourceMaskWildcards();
        }
        if (btnPreDefConn.getSelection() && (!btnOverride.getSelection())) {
          setPreDefConnectionSelection(cmbPreDefConnection.getText());
        }        
      }
    });    
    // Button
    btnSourceFileMask = new Button(sendDataPropertiesComposite, SWT.PUSH);
    btnSourceFileMask.setText("...");
    btnSourceFileMask.setVisible(false);
    btnSourceFileMask.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        try {
          HashMap props = new HashMap();
          props.put("TXT_REMOTE", txtSourceFileMask);
          props.put("TYPE", lblSourceFileMask.getText());
          new WFSessionVarWizard2(props, true);
          sendData.setSourceFileMask(txtSourceFileMask.getText());
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    btnFileBrowser = new Button(sendDataPropertiesComposite, SWT.PUSH);
    btnFileBrowser.setImage(ImageManager.imgFolder16);
    btnFileBrowser.setVisible(false);
    btnFileBrowser.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        try {
          // Both dialogs are created lazily so the file dialog can open in the folder last chosen
          // with the folder browser.
          if (fileDialog == null) {
            fileDialog = new FileDialog(shell, SWT.OPEN);
          }
          if (dirDialog == null) {
            dirDialog = new DirectoryDialog(shell, SWT.OPEN);
          }
          fileDialog.setText("Select File");
          String selectedDirectory = dirDialog.getFilterPath();
          fileDialog.setFilterPath(selectedDirectory);
          // After the dialog closes, its folder becomes the source directory and its file name
          // becomes the mask; picking /in/a.txt gives directory /in and mask a.txt. The return
          // value of open() is not read, so the filter path and file name are copied back in every
          // case.
          fileDialog.open();
          txtSourceFileDirectory.setText(fileDialog.getFilterPath());
          // Keeps the folder dialog in step, so the next folder or file browse opens in the same
          // place.
          dirDialog.setFilterPath(fileDialog.getFilterPath());
          sendData.setSourceFileDirectory(txtSourceFileDirectory.getText());
          txtSourceFileMask.setText(fileDialog.getFileName());
          sendData.setSourceFileMask(txtSourceFileMask.getText());
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    // Preserve Directory Structure
    btnSourceFileDirectoryPreservePath = new Button(sendDataPropertiesComposite, SWT.CHECK);
    btnSourceFileDirectoryPreservePath.setText(LocalizedText.getLocalizedString("BTN_PRESERVE_DIRECTORY_STRUCTURE"));
    btnSourceFileDirectoryPreservePath.setVisible(false);
    btnSourceFileDirectoryPreservePath.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        // Stored straight on the step; this checkbox is only shown for a local file source.
        sendData.setSourceFilePreservePaths(btnSourceFileDirectoryPreservePath.getSelection());
      }
    });
    // Do not delete source files
    btnSourceFileDoNotDelete = new Button(sendDataPropertiesComposite, SWT.CHECK);
    btnSourceFileDoNotDelete.setVisible(false);
    btnSourceFileDoNotDelete.setText(LocalizedText.getLocalizedString("BTN_DO_NOT_DELETE"));
    btnSourceFileDoNotDelete.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        sendData.setSourceFileDoNotDelete(btnSourceFileDoNotDelete.getSelection());
      }
    });

    // Source Workflow Item label
    lblSourceWfItem = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblSourceWfItem.setText(LocalizedText.getLocalizedString("LBL_SOURCE_WORKFLOW_ITEM"));

    // Source Workflow Item combo
    cmbSourceWfItem = new Combo(sendDataPropertiesComposite, SWT.READ_ONLY | SWT.BORDER);
    // Starts with the EMPTY_COMBO placeholder until a source type loads a real list.
    cmbSourceWfItem.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
    cmbSourceWfItem.setText(cmbSourceWfItem.getItem(0));
    cmbSourceWfItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        try {
          // Picking another source item invalidates the previous outbound condition, inbound
          // references and map name, so they are cleared before the new item is applied.
          cmbOutboundCond.removeAll();
          sendData.setSourceWfItemName(null);
          sendData.setOutboundName(null);
          sendData.setInboundId(null);
          sendData.setInboundName(null);
          sendData.setSourceMapName(null);  

          String source = cmbSourceWfItem.getText();
          // A placeholder (EMPTY_COMBO or SELECT) leaves the outbound combo with a single empty
          // entry; a real name is resolved by setSourceWfItemSelection.
          if (source.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || source.equals(LocalizedText.getLocalizedString("SELECT")) == true) {
            cmbOutboundCond.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
            cmbOutboundCond.setText(cmbOutboundCond.getItem(0));
          }
          else {
            setSourceWfItemSelection(source);
          }
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });

    // Source Workflow Item session wizard button
    btnSessionWizard = new Button(sendDataPropertiesComposite, SWT.PUSH);
    btnSessionWizard.setText("...");
    // Disabled at first; only the call-workflow source type enables it.
    btnSessionWizard.setEnabled(false);
    btnSessionWizard.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        // instantiate a session data map to pass to the WFSessionVarWizard screen
        HashMap map = new HashMap();
        map.put("SOURCE", "OUTBOUND");
        map.put("OBJECT", adapterAttributeMap);
        map.put("OBJECT_PARAM", "1");
        map.put("CALL_WORKFLOW_FLAG", true);
        map.put("TXT_REMOTE", cmbSourceFieldName); // the combo with the source field names
        map.put("TXT_REMOTE_PARENT", cmbSourceWfItem); // the combo with the wfitem names
        map.put("TXT_OUTBOUND", cmbOutboundCond); // the combo with the outbound names
        map.put("BASE_CLASS", SendDataScreen.this);
        //  call the WFSessionVarWizard1 class to allow the user to select the 
        // session data type, wf item name, outbound name, and map name
        new WFSessionVarWizard1(map);
      }
    });

    // Outbound Condition label
    lblOutboundCond = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblOutboundCond.setEnabled(false);
    lblOutboundCond.setText(LocalizedText.getLocalizedString("LBL_OUT_COND"));

    // Outbound Condition combo
    cmbOutboundCond = new Combo(sendDataPropertiesComposite, SWT.READ_ONLY | SWT.BORDER);
    cmbOutboundCond.setEnabled(false);
    // The condition is applied on focus loss rather than on selection. Both branches call
    // setOutboundConditionSelection; only the View button's state differs. For a placeholder,
    // setOutboundConditionSelection finds no condition and resets the combo to its first entry.
    cmbOutboundCond.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        try {
          sendData.setOutboundName(null);
          String outbound = cmbOutboundCond.getText();
          if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT")) == true) {
            btnViewOutboundTemplate.setEnabled(false);
            setOutboundConditionSelection(outbound);
          }
          else {
            btnViewOutboundTemplate.setEnabled(true);
            setOutboundConditionSelection(outbound);
          }
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });

    cmbOutboundCond.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
      }
    });

    // Source Field Name label 
    lblSourceFieldName = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblSourceFieldName.setText(LocalizedText.getLocalizedString("LBL_SOURCE_FIELD_NAME"));
    lblSourceFieldName.setEnabled(false);
    lblSourceFieldName.setVisible(false);

    // Source Field Name combo
    cmbSourceFieldName = new Combo(sendDataPropertiesComposite, SWT.BORDER);
    cmbSourceFieldName.setEnabled(false);
    cmbSourceFieldName.setVisible(false);
    cmbSourceFieldName.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        setSourceFieldNameSelection(cmbSourceFieldName.getText());
      }

    });

    cmbSourceFieldName.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent event) {
        setSourceFieldNameSelection(cmbSourceFieldName.getText());
      }
    });

    // Static Data Workflow Group Widgets
    // Workflow Group label  
    lblStaticDataWfGroup = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblStaticDataWfGroup.setVisible(false);
    lblStaticDataWfGroup.setText(LocalizedText.getLocalizedString("LBL_WF_GROUP"));

    // Workflow Group Combo
    cmbStaticDataWfGroup = new Combo(sendDataPropertiesComposite, SWT.READ_ONLY | SWT.BORDER);
    cmbStaticDataWfGroup.setVisible(false);
    // Workflow group names come from Utils. The first group is selected if there are any, but
    // nothing is stored until saveStaticWfGroup runs.
    cmbStaticDataWfGroup.setItems(Utils.getWorkflowGroupNamesForCombo());
    if (cmbStaticDataWfGroup.getItemCount() > 0) {
      cmbStaticDataWfGroup.select(0);
    }
    cmbStaticDataWfGroup.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        saveStaticWfGroup();
      }
    });

    // Static Outbound Template Widgets
    // Outbound Template label  
    lblStaticDataOutboundTemplate = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblStaticDataOutboundTemplate.setVisible(false);
    lblStaticDataOutboundTemplate.setText(LocalizedText.getLocalizedString("LBL_OUT_TEM."));

    // Outbound Template combo
    cmbStaticDataOutboundTemplate = new Combo(sendDataPropertiesComposite, SWT.READ_ONLY | SWT.BORDER);
    cmbStaticDataOutboundTemplate.setVisible(false);
    cmbStaticDataOutboundTemplate.setItems(new String[] { LocalizedText.getLocalizedString("EMPTY_COMBO") });
    cmbStaticDataOutboundTemplate.select(0);        //default to first item of empty combo
    // A placeholder in either combo clears TEMPLATE and TEMPLATE_LOCATION and disables View.
    // Otherwise the location and file name are written to both the map and the outbound template
    // object.
    cmbStaticDataOutboundTemplate.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        try {
          //define a variable for the workflow group and another for the template          
          String wfGroup = cmbStaticDataWfGroup.getText();
          String template = cmbStaticDataOutboundTemplate.getText();
  
          if (wfGroup.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || wfGroup.equals(LocalizedText.getLocalizedString("SELECT")) || template.equals(LocalizedText.getLocalizedString("SELECT")) || template.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
            adapterAttributeMap.put("TEMPLATE_LOCATION", null);
            adapterAttributeMap.put("TEMPLATE", null);
            btnViewOutboundTemplate.setEnabled(false);
          }
          else {
            btnViewOutboundTemplate.setEnabled(true);
  
            OutboundTemplate ot = sendData.getOutboundTemplate();
  
            String tempLocation = null;
  
            if (!wfGroup.equals("")) {
              // Location form is account/group/outbound_templates. For example, account A and
              // group G1 give A/G1/outbound_templates; an empty group leaves the location null.
              tempLocation = Session.getAttribute("ACCOUNT_NAME") + "/" + wfGroup + "/outbound_templates";
            }
  
            adapterAttributeMap.put("TEMPLATE_LOCATION", tempLocation);
            ot.setTemplateLocation(tempLocation);
            
            //add .xml to the template file name
            if (!template.equals("")) {
              // Only the bare name is listed, so the stored file name gets .xml: T becomes T.xml.
              template = template + ".xml";
            }
            adapterAttributeMap.put("TEMPLATE", template);
            ot.setTemplateFileName(template);
          }
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });

    // Outbound Template button
    btnViewOutboundTemplate = new Button(sendDataPropertiesComposite, SWT.PUSH);
    btnViewOutboundTemplate.setText(LocalizedText.getLocalizedString("MNU_VIEW"));
    btnViewOutboundTemplate.setEnabled(false);
    // Works out which group and template to open. Static data reads both from its two combos.
    // Translated data looks up the Translate whose outbound condition carries this step's outbound
    // id and turns the stored values back into display form. Other source types keep the two empty
    // strings, which are not null, so the template screen is still opened with empty preferences.
    btnViewOutboundTemplate.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        try {
          String dataSourceType = cmbDataSourceType.getText();
          dataSourceType = LocalizedText.getGUIKey(dataSourceType);
  
          String group = "";
          String template = "";
          if (dataSourceType.equals("STATIC_DATA")) {
            group = cmbStaticDataWfGroup.getText();
            template = cmbStaticDataOutboundTemplate.getText();
          }
          else if (dataSourceType.equals("TRANSLATED_DATA")) {
            ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
            WorkflowSash workflowSash  = (WorkflowSash) currentSash;
            ArrayList itemList = WorkflowUtils.getAllWfItemsInTree(workflowSash.workflowItemTree);
            
            try {
              Translate translate = WorkflowVerifier.getTranslateThatContainsOutboundConditionThatReferencesThisOutboundId(sendData.getOutboundId(), itemList);
  
              ArrayList ocs = translate.getOutboundConditions();
              // If several conditions carry the same outbound id, the last one in the list wins.
              for (int i = 0;i < ocs.size();i++) {
                OutboundCondition oc = (OutboundCondition) ocs.get(i);
                if (oc.getOutboundId().equals(sendData.getOutboundId())) {
                  template = oc.getTemplate();
                  if (template != null) {
                    // Drops the last four characters, the .xml suffix added when the template was
                    // chosen: T.xml becomes T.
                    template = template.substring(0, template.length() - 4);
                  }
                  group = oc.getTemplateLocation();
                  if (group != null) {
                    // Keeps the text between the first and the last slash: A/G1/outbound_templates
                    // becomes G1.
                    group = group.substring(group.indexOf("/") + 1, group.lastIndexOf("/"));
                  }
                }
              }
            }
            catch (Exception e1) {
              // Lookup failures end here, including a Translate that cannot be found and so fails
              // on its first use. An error box is shown and the template screen is not opened.
              String errText = "";
              MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
              if ((e1 == null) || (e1.getMessage() == null)) {
                errText = "";
              }
              else {
                errText = e1.getMessage();
              }
  
              box.setMessage(LocalizedText.getLocalizedString("MSG_UNABLE_TO_VIEW_OT_FROM_TRANSLATE") + "\n\n" + errText);
              box.setText(LocalizedText.getLocalizedString("BOX_ERR"));     
              box.open();
              return;
            }
          }
  
          if (template != null) {
            // The outbound template screen is told what to open through these preference keys
            // before SashManager shows it.
            Preferences prefs = Preferences.of("/bridgegate/client/4.0/OutboundSash");
            prefs.put("OUTBOUND_TEMPLATE", template);
            prefs.put("WORKFLOW_GROUP", group);
            SashManager.showOutboundTemplateScreen();
          }
          else {
            MessageBox box1 = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            box1.setMessage(LocalizedText.getLocalizedString("BOX_NO_OUTBOUND_TEMPLATE_SELECTED_FOR_TRANSLATE"));
            box1.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box1.open();
          }
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });

    // Encoding label
    Label lblEncoding = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblEncoding.setText(LocalizedText.getLocalizedString("LBL_ENCODING"));

    // Encoding Type Combo
    cmbEncoding = new Combo(sendDataPropertiesComposite, SWT.READ_ONLY | SWT.BORDER);
    cmbEncoding.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        try {
          // DEFAULT_ENCODING is stored as a missing ENCODING key, not as a value;
          // populateItemProperties and setEncodingComboForAdapter read a missing key back as the
          // default.
          String encoding = LocalizedText.getGUIKey(cmbEncoding.getText());
          if (encoding.equals("DEFAULT_ENCODING")) {
            adapterAttributeMap.remove("ENCODING");
          }
          else {
            adapterAttributeMap.put("ENCODING", encoding);
          }
  
          // The byte-replacement inputs appear only for the encodings named in
          // showEncodingByteReplacementWidgets.
          boolean isVisible = showEncodingByteReplacementWidgets(encoding);
          lblEncodeSingleByteReplace.setVisible(isVisible);
          txtEncodeSingleByteReplace.setVisible(isVisible);
          lblEncodeDoubleByteReplace.setVisible(isVisible);
          txtEncodeDoubleByteReplace.setVisible(isVisible);
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });

    lblEncodeSingleByteReplace = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblEncodeSingleByteReplace.setText(LocalizedText.getLocalizedString("LBL_ENCODING_SINGLE_BYTE_REPLACE"));
    lblEncodeSingleByteReplace.setVisible(false);

    txtEncodeSingleByteReplace = new Text(sendDataPropertiesComposite, SWT.BORDER);
    txtEncodeSingleByteReplace.setVisible(false);
    // The input is checked by parsing it as hex, and only text that parses is stored under
    // ENCODE_REPLACE_WITH. On failure the map keeps its previous value and the text stays in the
    // box; the error box adds the parser's message for a NumberFormatException.
    txtEncodeSingleByteReplace.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        String replace = null;
        try {
          replace = txtEncodeSingleByteReplace.getText();
          GeneralUtil.getBytesFromHex(replace);
          adapterAttributeMap.put("ENCODE_REPLACE_WITH", replace);
        }
        catch (Exception e1) {
          MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
          if (e1 instanceof NumberFormatException) {
            box.setMessage(LocalizedText.getLocalizedString("BOX_REPLACE_SINGLE_BYTE_INVALID") + "\n\n" + e1.getMessage());
          }
          else {
            box.setMessage(LocalizedText.getLocalizedString("BOX_REPLACE_SINGLE_BYTE_INVALID"));
          }
          box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
          box.open();
          return;
        }
      }
    });

    lblEncodeDoubleByteReplace = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblEncodeDoubleByteReplace.setText(LocalizedText.getLocalizedString("LBL_ENCODING_DOUBLE_BYTE_REPLACE"));
    lblEncodeDoubleByteReplace.setVisible(false);

    txtEncodeDoubleByteReplace = new Text(sendDataPropertiesComposite, SWT.BORDER);
    txtEncodeDoubleByteReplace.setVisible(false);
    // Same check as the single-byte box, stored under ENCODE_REPLACE_WITH_KANJI.
    txtEncodeDoubleByteReplace.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        String replace = null;
        try {
          replace = txtEncodeDoubleByteReplace.getText();
          GeneralUtil.getBytesFromHex(replace);
          adapterAttributeMap.put("ENCODE_REPLACE_WITH_KANJI", replace);
        }
        catch (Exception e1) {
          MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
          if (e1 instanceof NumberFormatException) {
            box.setMessage(LocalizedText.getLocalizedString("BOX_REPLACE_DOUBLE_BYTE_INVALID") + "\n\n" + e1.getMessage());
          }
          else {
            box.setMessage(LocalizedText.getLocalizedString("BOX_REPLACE_DOUBLE_BYTE_INVALID"));
          }
          box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
          box.open();
          return;
        }
      }
    });

    // Select connection info label
    Label lblSelConnection = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblSelConnection.setText(LocalizedText.getLocalizedString("LBL_SELECT_CONN_INFO"));

    // Predefined connection radio button
    btnPreDefConn = new Button(sendDataPropertiesComposite, SWT.RADIO);
    btnPreDefConn.setText(LocalizedText.getLocalizedString("BTN_PREDEF_CONN"));
    // SWT radio buttons also fire a selection event when they are deselected, so the false case
    // returns early and only the newly chosen button does the work.
    btnPreDefConn.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        try {
          if (btnPreDefConn.getSelection() == false) {
            return;
          }
          else {
            //unselect the btnCurrentConn's toggled button
            btnCurrentConn.setSelection(false);
            setUsePreDefSelection(true);
            // Passing the combo's connection lets setPreDefConnectionSelection apply it afresh; a
            // placeholder entry passes null. The override box is disabled until that selection is made.
            String preDef = cmbPreDefConnection.getText();
            // For a real name this applies the connection a second time, because
            // setUsePreDefSelection(true) has just applied it.
            setPreDefConnectionSelection(preDef.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || preDef.equals(LocalizedText.getLocalizedString("SELECT")) ? null : preDef);
            btnOverride.setEnabled(false);
            sendDataPropertiesComposite.layout();
          }
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });

    // User defined connection radio button
    btnCurrentConn = new Button(sendDataPropertiesComposite, SWT.RADIO);
    btnCurrentConn.setText(LocalizedText.getLocalizedString("BTN_CURRENT_CONNECTION"));
    // Also fires on deselection, which returns early just like the predefined radio button.
    btnCurrentConn.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        try {
          if (btnCurrentConn.getSelection() == false) {
            return;
          }
          else {
            //unselect the btnPreDefConn's toggled button
            btnPreDefConn.setSelection(false);

            //clear the adapter map, keeping only the id, adapter type and template entries
            String id = (String) adapterAttributeMap.get("ID");
            String adapType = (String) adapterAttributeMap.get("ADAPTER_TYPE");
            String template = (String) adapterAttributeMap.get("TEMPLATE");
            String templateLoc = (String) adapterAttributeMap.get("TEMPLATE_LOCATION");

            // Everything else goes, including QoS, encryption and encoding keys and the predefined
            // connection's values. setUsePreDefSelection(false) then rebuilds the sub-form from
            // this reduced map.
            adapterAttributeMap.clear();
            if (template != null) {
              adapterAttributeMap.put("TEMPLATE", template);
            }
            if (templateLoc != null) {
              adapterAttributeMap.put("TEMPLATE_LOCATION", templateLoc);
            }
            adapterAttributeMap.put("ID", id);
            adapterAttributeMap.put("ADAPTER_TYPE", adapType);
            cmbPreDefConnection.select(0);
            setUsePreDefSelection(false);
            sendDataPropertiesComposite.layout();
          }
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });

    // Pre-defined Connection Label 
    lblPreDefConnection = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblPreDefConnection.setText(LocalizedText.getLocalizedString("LBL_PRE_DEF_CONN"));

    // Pre-defined Connection combo
    cmbPreDefConnection = new Combo(sendDataPropertiesComposite, SWT.BORDER);
    // The first entry is shown at once, so getItem(0) needs the session's outbound connection list
    // to hold at least one entry.
    cmbPreDefConnection.setItems(Session.getDataConnections("OUT"));
    cmbPreDefConnection.setText(cmbPreDefConnection.getItem(0));
    cmbPreDefConnection.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        // Selection and focus loss share comboPredefListener, which resets override and strips the
        // old adapter's keys before applying the chosen connection.
        comboPredefListener();
      }
    });

    cmbPreDefConnection.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        comboPredefListener();
      }
    });

    // Pre-defined Connection Editor Button
    btnOpenDataConnectionDialog = new Button(sendDataPropertiesComposite, SWT.PUSH);
    btnOpenDataConnectionDialog.setText("...");
    btnOpenDataConnectionDialog.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        try {
          // The dialog may change the combo's entries. Afterwards onPredefinedConnectionChange
          // applies whatever the combo now names and reloads the screen.
          new DataConnectionDialog(cmbPreDefConnection, "OUT", "ALL");
          onPredefinedConnectionChange();
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    // Without the data connection right the editor button is hidden and disabled; the combo's
    // right edge below is set to match.
    if (!"TRUE".equals(Session.getAttribute("RIGHTS_FOR_DATA_CONNECTIONS"))) {
      btnOpenDataConnectionDialog.setEnabled(false);
      btnOpenDataConnectionDialog.setVisible(false);
    }

    // Override checkbox
    btnOverride = new Button(sendDataPropertiesComposite, SWT.CHECK);
    btnOverride.setText(LocalizedText.getLocalizedString("BTN_OVERRIDE_PREDIFINED"));
    btnOverride.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        try {
          setOverrideSelection(btnOverride.getSelection());
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });

    // Connection Type Label
    lblAdapterType = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblAdapterType.setEnabled(false);
    lblAdapterType.setText(LocalizedText.getLocalizedString("LBL_CONN_TYPE"));

    // Connection Type Combo
    cmbAdapterType = new Combo(sendDataPropertiesComposite, SWT.READ_ONLY | SWT.BORDER);
    cmbAdapterType.setEnabled(false);
    // The full localized type list is trimmed of types this step does not offer.
    // Combo.remove(String) throws IllegalArgumentException when the item is missing, so each
    // removal has its own try and one missing entry does not skip the rest.
    cmbAdapterType.setItems(AdapterFactory.getLocalizedDataTypes());
    try {
      cmbAdapterType.remove(LocalizedText.getLocalizedString("BridgeGateSocket"));
    }
    catch (Exception e2) {
    }
    try {
      cmbAdapterType.remove(LocalizedText.getLocalizedString("SESSION_DATA"));
    }
    catch (Exception e2) {
    }
    try {
      cmbAdapterType.remove(LocalizedText.getLocalizedString("BridgeGateWebService"));
    }
    catch (Exception e2) {
    }
    try {
      cmbAdapterType.remove(LocalizedText.getLocalizedString("BridgeGateHTTP"));
    }
    catch (Exception e2) {
    }

    try {
      cmbAdapterType.remove(LocalizedText.getLocalizedString("BridgeGateJMS"));
    }
    catch (Exception e2) {
    }

    try {
      // These two are removed by their plain names, not by localized text.
      cmbAdapterType.remove("BridgeGateMSMQ");
    }
    catch (Exception e2) {
    }

    try {
      cmbAdapterType.remove("BridgeGateMQSeries");
    }
    catch (Exception e2) {
    }

    cmbAdapterType.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        try {
          // The old type is read before setAdapterTypeSelection overwrites ADAPTER_TYPE, so its
          // keys can be cleared first. Going from FILE to FTP clears the file attributes and then
          // builds the FTP sub-form from what remains.
          oldAdapterType = (String) adapterAttributeMap.get("ADAPTER_TYPE");
          String adapterType = AdapterFactory.getDataTypeFromLocalizedType(cmbAdapterType.getText());
          newAdapterType = adapterType;
          
          clearPreviousAdapterAttributeValue(oldAdapterType,newAdapterType);
          setAdapterTypeSelection(adapterType);
          sendDataPropertiesComposite.layout();
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });

    //ViewForm to hold the widgets for the connection screens
    adapterViewForm = new ViewForm(sendDataPropertiesComposite, SWT.NONE);
    Composite contentForViewForm = new Composite(adapterViewForm, SWT.NONE);
    adapterViewForm.setContent(contentForViewForm);

    // QoS checkbox
    btnQoS = new Button(sendDataPropertiesComposite, SWT.CHECK);
    btnQoS.setText(LocalizedText.getLocalizedString("LBL_QOS"));
    btnQoS.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        //clear the QoS variables and set QoS to false and make the controls not enabled
        if (btnQoS.getSelection()) {
          lblQoSType.setEnabled(true);
          cmbQoSType.setEnabled(true);
          setQoSTypeSelection();
        }
        else {           
          // Unchecking removes every QoS key and resets the controls to their defaults. The
          // spinners return to 0 h 10 min 0 s, the same wait as the 600 seconds
          // setQoSTypeSelection stores.
          adapterAttributeMap.remove("GUARANTY_DELIVERY");
          adapterAttributeMap.remove("RETRY_COUNT");
          adapterAttributeMap.remove("TIME_BEFORE_RETRY");
          adapterAttributeMap.remove("ALERT");
          adapterAttributeMap.remove("QOS_HTTP_CODES");
          lblQoSType.setEnabled(false);
          cmbQoSType.setEnabled(false);
          lblQOSHttpCode.setVisible(false);
          txtQOSHttpCode.setVisible(false);
          txtQOSHttpCode.setText("");
          btnQOSHttpCode.setVisible(false);
          lblNumRetries.setVisible(false);
          txtNumRetries.setVisible(false);
          txtNumRetries.setText("");
          btnNumRetries.setVisible(false);
          lblRetryWait.setVisible(false);
          lblHours.setVisible(false);
          spinHours.setVisible(false);
          spinHours.setSelection(0);
          lblMinutes.setVisible(false);
          spinMinutes.setVisible(false);
          spinMinutes.setSelection(10);
          lblSeconds.setVisible(false);
          spinSeconds.setVisible(false);
          spinSeconds.setSelection(0);
          lblNotifyAfter1.setVisible(false);
          txtNotifyAfter.setVisible(false);
          txtNotifyAfter.setText("");
          lblNotifyAfter2.setVisible(false);
          lblErrorHandler.setVisible(false);
          cmbErrorHandler.setVisible(false);
          cmbErrorHandler.setText(cmbErrorHandler.getItem(0));
          cmbQoSType.setText(cmbQoSType.getItem(0));
          lblRetryWaitSessDataSeconds.setVisible(false);
          txtRetryWaitSessDataSeconds.setVisible(false);
          btnRetryWait.setVisible(false);
          btnRetryWaitUseSessionData.setVisible(false);
        }
      }
    });

    // QoS type label
    lblQoSType = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblQoSType.setText(LocalizedText.getLocalizedString("LBL_TYPE_OF_QOS"));

    // QoS Combo
    cmbQoSType = new Combo(sendDataPropertiesComposite, SWT.READ_ONLY | SWT.BORDER);
    // The first item is the placeholder that the reset paths fall back to with getItem(0).
    cmbQoSType.setItems(new String[] {LocalizedText.getLocalizedString("SELECT"), LocalizedText.getLocalizedString("LBL_RETRY_LOGIC"), LocalizedText.getLocalizedString("LBL_GUARANTEED_DELIVERY")});
    cmbQoSType.setEnabled(false);
    cmbQoSType.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        setQoSTypeSelection();
      }
    });

    //QoS HTTP Code
    lblQOSHttpCode = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblQOSHttpCode.setText(LocalizedText.getLocalizedString("LBL_QOS_HTTP_CODES"));
    lblQOSHttpCode.setVisible(false);

    txtQOSHttpCode = new Text(sendDataPropertiesComposite, SWT.BORDER);
    txtQOSHttpCode.setVisible(false);
    txtQOSHttpCode.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        try {
          // A blank box removes QOS_HTTP_CODES. Other text is trimmed, and only text without % is
          // stored; text with % stays in the box and is written only by the wizard button below.
          if ((txtQOSHttpCode.getText() == null) || (txtQOSHttpCode.getText().trim().length() == 0)) {
            adapterAttributeMap.remove("QOS_HTTP_CODES");
          } 
          else {
            txtQOSHttpCode.setText(txtQOSHttpCode.getText().trim());
            if (txtQOSHttpCode.getText().trim().contains("%") == false) {
              try {
                adapterAttributeMap.put("QOS_HTTP_CODES", txtQOSHttpCode.getText());
              } 
              catch (Exception nfe) {
                txtQOSHttpCode.setText("");
                adapterAttributeMap.remove("QOS_HTTP_CODES");
              }
            }
          }
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });

    btnQOSHttpCode = new Button(sendDataPropertiesComposite, SWT.PUSH);
    btnQOSHttpCode.setText("...");
    btnQOSHttpCode.setVisible(false);
    btnQOSHttpCode.setEnabled(true);
    btnQOSHttpCode.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        try {
          HashMap props = new HashMap();
          props.put("TXT_REMOTE", txtQOSHttpCode);
          props.put("TYPE", lblQOSHttpCode.getText());
          props.put("DATE_TIME_FLAG", false);
          new WFSessionVarWizard2(props, true);
          // The wizard's result is stored as is, including values with %, which the focus listener
          // does not write.
          adapterAttributeMap.put("QOS_HTTP_CODES", txtQOSHttpCode.getText());
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });

    // Number of retries label
    lblNumRetries = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblNumRetries.setText(LocalizedText.getLocalizedString("LBL_NUM_RETRIES"));
    lblNumRetries.setVisible(false);

    // Number of retries textbox
    txtNumRetries = new Text(sendDataPropertiesComposite, SWT.BORDER);
    txtNumRetries.setVisible(false);
    txtNumRetries.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        try {
          // A blank box removes RETRY_COUNT. Plain values must parse as int: "3" is stored, "3x"
          // clears the box and removes the key, and text containing % stays in the box without
          // touching the map.
          if ((txtNumRetries.getText() == null) || (txtNumRetries.getText().trim().length() == 0)) {
            adapterAttributeMap.remove("RETRY_COUNT");
          }
          else {
            txtNumRetries.setText(txtNumRetries.getText().trim());
            if (txtNumRetries.getText().trim().contains("%") == false) {
              try {
                Integer.parseInt(txtNumRetries.getText());
                adapterAttributeMap.put("RETRY_COUNT", txtNumRetries.getText());
              }
              catch (NumberFormatException nfe) {
                txtNumRetries.setText("");
                adapterAttributeMap.remove("RETRY_COUNT");
              }
            }
          }
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });

    btnNumRetries = new Button(sendDataPropertiesComposite, SWT.PUSH);
    btnNumRetries.setText("...");
    btnNumRetries.setVisible(false);
    btnNumRetries.setEnabled(true);
    btnNumRetries.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        try {
          HashMap props = new HashMap();
          props.put("TXT_REMOTE", txtNumRetries);
          props.put("TYPE", lblNumRetries.getText());
          props.put("DATE_TIME_FLAG", false);
          new WFSessionVarWizard2(props, true);
          // As with the HTTP codes, the wizard result is stored without the integer check.
          adapterAttributeMap.put("RETRY_COUNT", txtNumRetries.getText());
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });

    // retry wait label
    lblRetryWait = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblRetryWait.setText(LocalizedText.getLocalizedString("LBL_RETRY_INTERVAL"));
    lblRetryWait.setVisible(false);
    spinHours = new Spinner(sendDataPropertiesComposite, SWT.BORDER);
    // Hours run 0-24, minutes and seconds 0-60. Each upper bound is the point where
    // saveSpinnerLogic rolls over: 60 seconds become one more minute, 60 minutes one more hour,
    // and 24 hours reset to one second.
    spinHours.setMinimum(0);
    spinHours.setMaximum(24);
    spinHours.setIncrement(1);
    spinHours.setPageIncrement(10);
    spinHours.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        saveSpinnerLogic();
      }
    });
    lblHours = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblHours.setText(LocalizedText.getLocalizedString("INTERVAL_HOUR"));

    spinMinutes = new Spinner(sendDataPropertiesComposite, SWT.BORDER);
    spinMinutes.setMinimum(0);
    spinMinutes.setMaximum(60);
    spinMinutes.setIncrement(1);
    spinMinutes.setPageIncrement(10);
    spinMinutes.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        saveSpinnerLogic();
      }
    });
    lblMinutes = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblMinutes.setText(LocalizedText.getLocalizedString("INTERVAL_MINUTE"));

    spinSeconds = new Spinner(sendDataPropertiesComposite, SWT.BORDER);
    spinSeconds.setMinimum(0);
    spinSeconds.setMaximum(60);
    spinSeconds.setIncrement(1);
    spinSeconds.setPageIncrement(10);
    spinSeconds.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        saveSpinnerLogic();
      }
    });
    lblSeconds = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblSeconds.setText(LocalizedText.getLocalizedString("INTERVAL_SECOND"));

    // Use session data checkbox
    btnRetryWaitUseSessionData = new Button(sendDataPropertiesComposite, SWT.CHECK);
    btnRetryWaitUseSessionData.setText(LocalizedText.getLocalizedString("LBL_QOS_USE_SESS_DATA"));
    btnRetryWaitUseSessionData.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        // Checked means the wait comes from the seconds box, which may hold a session value,
        // instead of the spinners.
        if (btnRetryWaitUseSessionData.getSelection()) {
          //disable the spinners
          spinHours.setEnabled(false);
          spinMinutes.setEnabled(false);
          spinSeconds.setEnabled(false);
          lblSeconds.setEnabled(false);
          lblMinutes.setEnabled(false);
          lblHours.setEnabled(false);
          //enable the session data retry wait seconds textbox
          lblRetryWaitSessDataSeconds.setEnabled(true);
          txtRetryWaitSessDataSeconds.setEnabled(true);
          btnRetryWait.setEnabled(true);
          lblRetryWaitSessDataSeconds.setVisible(true);
          txtRetryWaitSessDataSeconds.setVisible(true);
          btnRetryWait.setVisible(true);
        }
        else {
          //enable the spinners
          spinHours.setEnabled(true);
          spinMinutes.setEnabled(true);
          spinSeconds.setEnabled(true);
          lblSeconds.setEnabled(true);
          lblMinutes.setEnabled(true);
          lblHours.setEnabled(true);
          //disable the session data retry wait second textbox
          lblRetryWaitSessDataSeconds.setEnabled(false);
          txtRetryWaitSessDataSeconds.setEnabled(false);
          // In the unchecked case the box stays visible but disabled and is emptied. This does not
          // touch TIME_BEFORE_RETRY; the map keeps its last value until a spinner or the box
          // changes it.
          txtRetryWaitSessDataSeconds.setText("");
          btnRetryWait.setEnabled(false);
          lblRetryWaitSessDataSeconds.setVisible(true);
          txtRetryWaitSessDataSeconds.setVisible(true);
          btnRetryWait.setVisible(true);
        }
      }
    });

    lblRetryWaitSessDataSeconds = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblRetryWaitSessDataSeconds.setText(LocalizedText.getLocalizedString("INTERVAL_SECOND"));

    txtRetryWaitSessDataSeconds = new Text(sendDataPropertiesComposite, SWT.BORDER);
    txtRetryWaitSessDataSeconds.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        try {
          // Same rules as the retry count: blank removes TIME_BEFORE_RETRY, an int is stored,
          // other plain text is cleared, and text with % is kept in the box only.
          if ((txtRetryWaitSessDataSeconds.getText() == null) || (txtRetryWaitSessDataSeconds.getText().trim().length() == 0)) {
            adapterAttributeMap.remove("TIME_BEFORE_RETRY");
          }
          else {
            txtRetryWaitSessDataSeconds.setText(txtRetryWaitSessDataSeconds.getText().trim());
            if (txtRetryWaitSessDataSeconds.getText().trim().contains("%") == false) {
              try {
                Integer.parseInt(txtRetryWaitSessDataSeconds.getText());
                adapterAttributeMap.put("TIME_BEFORE_RETRY", txtRetryWaitSessDataSeconds.getText());
              }
              catch (NumberFormatException nfe) {
                txtRetryWaitSessDataSeconds.setText("");
                adapterAttributeMap.remove("TIME_BEFORE_RETRY");
              }
            }
          }
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }

      }
    });

    btnRetryWait = new Button(sendDataPropertiesComposite, SWT.PUSH);
    btnRetryWait.setText("...");
    btnRetryWait.setEnabled(true);
    btnRetryWait.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        try {
          HashMap props = new HashMap();
          props.put("TXT_REMOTE", txtRetryWaitSessDataSeconds);
          props.put("TYPE", lblRetryWaitSessDataSeconds.getText());
          props.put("DATE_TIME_FLAG", false);
          new WFSessionVarWizard2(props, true);
          // The wizard result is stored as the wait directly; setQoS later sees the % in it and
          // shows the session box checked.
          adapterAttributeMap.put("TIME_BEFORE_RETRY", txtRetryWaitSessDataSeconds.getText());
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });

    // Alert Label
    lblNotifyAfter1 = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblNotifyAfter1.setText(LocalizedText.getLocalizedString("FRG_NOTIFY_OF_FAILURE_AFTER"));
    lblNotifyAfter1.setVisible(false);

    // Alert Textbox
    txtNotifyAfter = new Text(sendDataPropertiesComposite, SWT.BORDER);
    txtNotifyAfter.setVisible(false);
    // Limited to nine characters and filtered by Utils.checkInteger on each key press. Nine digits
    // always fit in an int (999999999 is below 2147483647), so the parse below can only fail on
    // text the key filter let through.
    txtNotifyAfter.setTextLimit(9);
    txtNotifyAfter.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent evt) {
        Utils.checkInteger(evt);
      }
    });

    txtNotifyAfter.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        try {
          // Empty text removes ALERT; the text is trimmed before the parse.
          if (txtNotifyAfter == null || txtNotifyAfter.getText().length() == 0) {
            adapterAttributeMap.remove("ALERT");
          }
          else {
            txtNotifyAfter.setText(txtNotifyAfter.getText().trim());
            //check to make sure the value is an integer
            try {
              Integer.parseInt(txtNotifyAfter.getText());
              adapterAttributeMap.put("ALERT", txtNotifyAfter.getText());
            }
            catch (NumberFormatException nfe) {
              txtNotifyAfter.setText("");
              adapterAttributeMap.remove("ALERT");
            }
          }
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });

    // Attempts label next to alert text box
    lblNotifyAfter2 = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblNotifyAfter2.setText(LocalizedText.getLocalizedString("FRG_ATTEMPTS"));
    lblNotifyAfter2.setVisible(false);

    // Error Handler Label
    lblErrorHandler = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblErrorHandler.setText(LocalizedText.getLocalizedString("LBL_ERROR_HANDLER"));
    lblErrorHandler.setVisible(false);

    cmbErrorHandler = new Combo(sendDataPropertiesComposite, SWT.READ_ONLY | SWT.BORDER);
    cmbErrorHandler.setItems(WorkflowController.getErrorHandlers());
    cmbErrorHandler.setVisible(false);
    cmbErrorHandler.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        // Only the id of the chosen handler's outbound template is stored. setQoS maps
        // ERROR_HANDLER_ID back to the handler's OUTBOUND_NAME when the screen is filled. A name
        // that finds no template, or a template without an id, leaves the previous id in place.
        String errorHandlerName = cmbErrorHandler.getText();
        if (errorHandlerName != null && errorHandlerName.length() > 0) {
          OutboundTemplate ot = WorkflowController.getErrorHandlerByName(errorHandlerName);
          if (ot != null) {
            String id = (String) ot.getAdapterAttributeMap().get("ID");
            if (id != null) {
              adapterAttributeMap.put("ERROR_HANDLER_ID", id);
            }
          }
        }
      }
    });

    // Encryption checkbox
    btnEncryption = new Button(sendDataPropertiesComposite, SWT.CHECK);
    btnEncryption.setText(LocalizedText.getLocalizedString("LBL_ENCRYPTION"));
    btnEncryption.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        //clear the encryption variables and set encryption to NONE and make the controls not enabled
        if (btnEncryption.getSelection()) {
          btnDontRetainPlainText.setEnabled(true);
          lblEncryptionType.setEnabled(true);
          cmbEncryptionType.setEnabled(true);
          enableDisableZipButton(false);
        }
        else {
          // Unchecking stores NONE explicitly rather than removing the key; setEncryption treats
          // NONE, empty and missing alike. All encryption parameters are removed and zip is
          // enabled again.
          adapterAttributeMap.put("ENCRYPTION_TYPE", "NONE");
          adapterAttributeMap.remove("ENCRYPTION_PARAM1");
          adapterAttributeMap.remove("ENCRYPTION_PARAM2");
          adapterAttributeMap.remove("ENCRYPTION_PARAM_PGP");
          adapterAttributeMap.remove("DONT_RETAIN_PLAIN_TEXT");
          adapterAttributeMap.remove("FILENAME_WITHIN_ENC");
          btnDontRetainPlainText.setEnabled(false);
          btnDontRetainPlainText.setSelection(false);
          adapterAttributeMap.remove("DONT_RETAIN_PLAIN_TEXT");
          lblPGPPassphrase.setVisible(false);
          txtPGPPassphrase.setVisible(false);
          txtPGPPassphrase.setText("");
          lblPGPParameters.setVisible(false);
          txtPGPParameters.setVisible(false);
          txtPGPParameters.setText("");
          btnPGPParameters.setVisible(false);
          lblJCEKey.setVisible(false);
          txtJCEKey.setVisible(false);
          txtJCEKey.setText("");
          lblTecSecPin.setVisible(false);
          txtTecSecPin.setVisible(false);
          txtTecSecPin.setText("");
          lblTecSecCredentials.setVisible(false);
          txtTecSecCredentials.setVisible(false);
          txtTecSecCredentials.setText("");
          lblEncryptionType.setEnabled(false);
          cmbEncryptionType.setEnabled(false);
          cmbEncryptionType.setText(cmbEncryptionType.getItem(0));
          enableDisableZipButton(true);
        	lblEncryptionFilenameWithin.setVisible(false);
        	txtEncryptionFilenameWithin.setVisible(false);
        	btnEncryptionFilenameWithin.setVisible(false);
        	adapterAttributeMap.remove("FILENAME_WITHIN_ENC");
        }
      }
    });

    // Dont retain plain text (btnDontRetainPlainText) checkbox
    btnDontRetainPlainText = new Button(sendDataPropertiesComposite, SWT.CHECK);
    btnDontRetainPlainText.setText(LocalizedText.getLocalizedString("LBL_ENCRYPTION_REM_PLAINTEXT"));
    btnDontRetainPlainText.setEnabled(false);
    // Stored as the string TRUE, or removed when unchecked; setEncryption compares the value
    // case-insensitively when reading it back.
    btnDontRetainPlainText.addListener(SWT.Selection, e -> {
        try {
        	if (btnDontRetainPlainText.getSelection()) {
        		adapterAttributeMap.put("DONT_RETAIN_PLAIN_TEXT", "TRUE");
        	} else {
        		adapterAttributeMap.remove("DONT_RETAIN_PLAIN_TEXT");
        	}
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }            	
    });
    
    // Encryption Type Label
    lblEncryptionType = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblEncryptionType.setText(LocalizedText.getLocalizedString("LBL_ENCRYPTION_TYPE"));
    lblEncryptionType.setEnabled(false);
    
    // Encryption Type Combo
    cmbEncryptionType = new Combo(sendDataPropertiesComposite, SWT.READ_ONLY | SWT.BORDER);
    cmbEncryptionType.setItems(Session.getEncrpytionTypes());
    cmbEncryptionType.setEnabled(false);
    cmbEncryptionType.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        // The old type is removed first, then toggleEncryptionParams writes the new one for any
        // choice, including the NONE fallback.
        adapterAttributeMap.remove("ENCRYPTION_TYPE");
        toggleEncryptionParams();
      }
    });

    // Recipient User ID
    lblPGPPassphrase = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblPGPPassphrase.setText(LocalizedText.getLocalizedString("LBL_RECIPIENT_USER_ID"));
    lblPGPPassphrase.setVisible(false);
    txtPGPPassphrase = new Text(sendDataPropertiesComposite, SWT.BORDER);
    txtPGPPassphrase.setVisible(false);
    txtPGPPassphrase.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        // The recipient id shares ENCRYPTION_PARAM1 with the JCE key and the TecSec pin, so
        // whichever of these boxes loses focus last sets the value.
        adapterAttributeMap.put("ENCRYPTION_PARAM1", txtPGPPassphrase.getText());
      }
    });

    // Encryption/Decryption Parameters
    lblPGPParameters = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblPGPParameters.setText(LocalizedText.getLocalizedString("LBL_PGP_PARAMETERS"));
    lblPGPParameters.setVisible(false);

    txtPGPParameters = new Text(sendDataPropertiesComposite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
    txtPGPParameters.setVisible(false);
    txtPGPParameters.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        try {
          // Multi-line PGP parameters are stored as one string under ENCRYPTION_PARAM_PGP.
          adapterAttributeMap.put("ENCRYPTION_PARAM_PGP", txtPGPParameters.getText());
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }          
      }
    });

    btnPGPParameters = new Button(sendDataPropertiesComposite, SWT.PUSH);
    btnPGPParameters.setText("...");
    btnPGPParameters.setVisible(false);
    btnPGPParameters.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        try {
          HashMap props = new HashMap();
          props.put("TXT_REMOTE", txtPGPParameters);
          props.put("TYPE", lblPGPParameters.getText());
          new WFSessionVarWizard2(props, true);
          adapterAttributeMap.put("ENCRYPTION_PARAM_PGP", txtPGPParameters.getText());
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });

    // Encryption key
    lblJCEKey = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblJCEKey.setText(LocalizedText.getLocalizedString("LBL_CRYPTO_KEY"));
    lblJCEKey.setVisible(false);
    txtJCEKey = new Text(sendDataPropertiesComposite, SWT.BORDER);
    txtJCEKey.setVisible(false);
    // The key is masked on screen but stored as plain text in ENCRYPTION_PARAM1.
    txtJCEKey.setEchoChar('*');
    txtJCEKey.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        adapterAttributeMap.put("ENCRYPTION_PARAM1", txtJCEKey.getText());
      }
    });

    // Pin 
    lblTecSecPin = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblTecSecPin.setText(LocalizedText.getLocalizedString("LBL_PIN"));
    lblTecSecPin.setVisible(false);
    txtTecSecPin = new Text(sendDataPropertiesComposite, SWT.BORDER);
    txtTecSecPin.setVisible(false);
    txtTecSecPin.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        adapterAttributeMap.put("ENCRYPTION_PARAM1", txtTecSecPin.getText());
      }
    });

    // Credentials
    lblTecSecCredentials = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblTecSecCredentials.setText(LocalizedText.getLocalizedString("LBL_CREDENTIALS"));
    lblTecSecCredentials.setVisible(false);
    txtTecSecCredentials = new Text(sendDataPropertiesComposite, SWT.BORDER);
    txtTecSecCredentials.setVisible(false);
    txtTecSecCredentials.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        // TecSec credentials are the only value stored under ENCRYPTION_PARAM2.
        adapterAttributeMap.put("ENCRYPTION_PARAM2", txtTecSecCredentials.getText());
      }
    });

    // Encryption Filename Within
    lblEncryptionFilenameWithin = new Label(sendDataPropertiesComposite, SWT.NONE);
    lblEncryptionFilenameWithin.setText(LocalizedText.getLocalizedString("FILENAME_WITHIN_ENC"));
    lblEncryptionFilenameWithin.setVisible(false);
    txtEncryptionFilenameWithin = new Text(sendDataPropertiesComposite, SWT.BORDER);
    txtEncryptionFilenameWithin.setVisible(false);
    txtEncryptionFilenameWithin.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        // An empty name removes FILENAME_WITHIN_ENC instead of storing an empty string; the wizard
        // button below applies the same rule.
        if ((txtEncryptionFilenameWithin.getText() == null) || txtEncryptionFilenameWithin.getText().isEmpty()) {
        	adapterAttributeMap.remove("FILENAME_WITHIN_ENC");
        } else {
        	adapterAttributeMap.put("FILENAME_WITHIN_ENC", txtEncryptionFilenameWithin.getText());
        }
      }
    });
    
    btnEncryptionFilenameWithin = new Button(sendDataPropertiesComposite, SWT.PUSH);
    btnEncryptionFilenameWithin.setText("...");
    btnEncryptionFilenameWithin.setVisible(false);
    btnEncryptionFilenameWithin.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        try {
          HashMap props = new HashMap();
          props.put("TXT_REMOTE", txtEncryptionFilenameWithin);
          props.put("TYPE", lblEncryptionFilenameWithin.getText());
          new WFSessionVarWizard2(props, true);
          if ((txtEncryptionFilenameWithin.getText() == null) || txtEncryptionFilenameWithin.getText().isEmpty()) {
          	adapterAttributeMap.remove("FILENAME_WITHIN_ENC");
          } else {
          	adapterAttributeMap.put("FILENAME_WITHIN_ENC", txtEncryptionFilenameWithin.getText());
          }
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    
    //////// Set layout data ////////////
    FormData data;

    // name
    data = new FormData();
    // Layout: labels start at x=10 and inputs at x=150, and each row hangs off the row above with
    // a gap of about 8 pixels.
    data.top = new FormAttachment(0, 10);
    data.left = new FormAttachment(0, 10);
    lblName.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(0, 10);
    data.left = new FormAttachment(0, 150);
    // Stops 80 pixels short of the right edge to leave room for the workflow item id label placed
    // after it.
    data.right = new FormAttachment(100, -80);
    txtSendDataName.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(0, 10);
    data.left = new FormAttachment(txtSendDataName, 10);
    lblWfItemId.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(lblName, 8);
    data.left = new FormAttachment(0, 150);
    btnLogNoWfItemDetails.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(btnLogNoWfItemDetails, 0);
    data.left = new FormAttachment(0, 150);
    data.width = 125;
    btnRunConcurrent.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(btnLogNoWfItemDetails, 0);
    data.left = new FormAttachment(btnRunConcurrent, 20);
    data.right = new FormAttachment(100, -10);
    btnArchiveData.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(btnRunConcurrent, 0);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, -10);
    btnDisableWorkflowItem.setLayoutData(data);

    // data source type
    data = new FormData();
    data.top = new FormAttachment(btnDisableWorkflowItem, 8);
    data.left = new FormAttachment(0, 10);
    lblDataSourceType.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnDisableWorkflowItem, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, -10);
    cmbDataSourceType.setLayoutData(data);

    // source workflow item label
    data = new FormData();
    data.top = new FormAttachment(lblDataSourceType, 8);
    data.left = new FormAttachment(0, 10);
    lblSourceWfItem.setLayoutData(data);

    // source workflow item combo
    data = new FormData();
    data.top = new FormAttachment(lblDataSourceType, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, -50);
    cmbSourceWfItem.setLayoutData(data);

    // source workflow item session wizard button
    data = new FormData();
    data.top = new FormAttachment(lblDataSourceType, 8);
    data.left = new FormAttachment(cmbSourceWfItem, 1);
    data.right = new FormAttachment(100, -10);
    btnSessionWizard.setLayoutData(data);

    // outbound condition label
    data = new FormData();
    data.top = new FormAttachment(lblSourceWfItem, 8);
    data.left = new FormAttachment(0, 10);
    lblOutboundCond.setLayoutData(data);

    // outbound condition combo
    data = new FormData();
    data.top = new FormAttachment(lblSourceWfItem, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, -50);
    cmbOutboundCond.setLayoutData(data);

    // source field name label
    data = new FormData();
    data.top = new FormAttachment(lblOutboundCond, 8);
    data.left = new FormAttachment(0, 10);
    lblSourceFieldName.setLayoutData(data);

    // source field name combo
    data = new FormData();
    data.top = new FormAttachment(lblOutboundCond, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, -10);
    cmbSourceFieldName.setLayoutData(data);

    // Source Files Directory Widgets
    // Label
    data = new FormData();
    // The source file rows reuse the rows of the source item and outbound condition widgets; only
    // one of these sets is visible at a time.
    data.top = new FormAttachment(lblDataSourceType, 8);
    data.left = new FormAttachment(0, 10);
    lblSourceFileDirectory.setLayoutData(data);
    // Text
    data = new FormData();
    data.top = new FormAttachment(lblDataSourceType, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, -70);
    txtSourceFileDirectory.setLayoutData(data);
    // Button
    data = new FormData();
    data.top = new FormAttachment(lblDataSourceType, 8);
    data.left = new FormAttachment(txtSourceFileDirectory, 1);
    data.right = new FormAttachment(100, -40);
    data.height = 20;
    btnSourceFileDirectory.setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(lblDataSourceType, 8);
    data.left = new FormAttachment(btnSourceFileDirectory, 1);
    data.right = new FormAttachment(100, -10);
    data.height = 20;
    btnFolderBrowser.setLayoutData(data);

    // Source Files File Mask Widgets
    // Label
    data = new FormData();
    data.top = new FormAttachment(lblSourceFileDirectory, 8);
    data.left = new FormAttachment(0, 10);
    lblSourceFileMask.setLayoutData(data);
    // Text
    data = new FormData();
    data.top = new FormAttachment(lblSourceFileDirectory, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, -70);
    txtSourceFileMask.setLayoutData(data);
    // Button
    data = new FormData();
    data.top = new FormAttachment(lblSourceFileDirectory, 8);
    data.left = new FormAttachment(txtSourceFileMask, 1);
    data.right = new FormAttachment(100, -40);
    data.height = 20;
    btnSourceFileMask.setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(lblSourceFileDirectory, 8);
    data.left = new FormAttachment(btnSourceFileMask, 1);
    data.right = new FormAttachment(100, -10);
    data.height = 20;
    btnFileBrowser.setLayoutData(data);
    // Preserve Directory Structure
    data = new FormData();
    data.top = new FormAttachment(lblSourceFileMask, 8);
    data.left = new FormAttachment(0, 150);
    btnSourceFileDirectoryPreservePath.setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(lblSourceFileMask, 8);
    data.left = new FormAttachment(btnSourceFileDirectoryPreservePath, 10);
    btnSourceFileDoNotDelete.setLayoutData(data);

    // Static Workflow Group Label
    data = new FormData();
    data.top = new FormAttachment(lblDataSourceType, 8);
    data.left = new FormAttachment(0, 10);
    lblStaticDataWfGroup.setLayoutData(data);

    // WF Group Combo Layout (overlayed on top of the Source Workflow Item Combo)
    data = new FormData();
    data.top = new FormAttachment(lblDataSourceType, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, -10);
    cmbStaticDataWfGroup.setLayoutData(data);

    // Static Outbound Template Label
    data = new FormData();
    data.top = new FormAttachment(lblSourceWfItem, 8);
    data.left = new FormAttachment(0, 10);
    lblStaticDataOutboundTemplate.setLayoutData(data);

    // Combo Layout (overlayed on the Outbound Condition Combo)
    data = new FormData();
    data.top = new FormAttachment(lblSourceWfItem, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, -50);
    data.height = 800;
    cmbStaticDataOutboundTemplate.setLayoutData(data);

    // Button layout
    data = new FormData();
    data.top = new FormAttachment(lblSourceWfItem, 8);
    data.left = new FormAttachment(cmbStaticDataOutboundTemplate, 1);
    data.right = new FormAttachment(100, -10);
    btnViewOutboundTemplate.setLayoutData(data);

    // Encoding label
    data = new FormData();
    // The encoding row hangs off the preserve-path checkbox. FormLayout still gives hidden
    // controls their space, so the rows below keep the same position whether or not that checkbox
    // is shown.
    data.top = new FormAttachment(btnSourceFileDirectoryPreservePath, 8);
    data.left = new FormAttachment(0, 10);
    lblEncoding.setLayoutData(data);

    // Encoding combo
    data = new FormData();
    data.top = new FormAttachment(btnSourceFileDirectoryPreservePath, 10);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, -10);
    cmbEncoding.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblEncoding, 8);
    data.left = new FormAttachment(0, 10);
    data.height = -30;
    lblEncodeSingleByteReplace.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblEncoding, 10);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, -10);
    txtEncodeSingleByteReplace.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblEncodeSingleByteReplace, 8);
    data.left = new FormAttachment(0, 10);
    lblEncodeDoubleByteReplace.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblEncodeSingleByteReplace, 10);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, -10);
    txtEncodeDoubleByteReplace.setLayoutData(data);

    // Select connection info label
    data = new FormData();
    data.top = new FormAttachment(lblEncodeDoubleByteReplace, 20);
    data.left = new FormAttachment(0, 10);
    lblSelConnection.setLayoutData(data);

    // Predefined connection radio button
    data = new FormData();
    data.top = new FormAttachment(lblSelConnection, 8);
    data.left = new FormAttachment(0, 10);
    btnPreDefConn.setLayoutData(data);

    // User defined connection radio button
    data = new FormData();
    data.top = new FormAttachment(lblSelConnection, 8);
    data.left = new FormAttachment(btnPreDefConn, 20);
    btnCurrentConn.setLayoutData(data);

    // Pre-defined Connection
    data = new FormData();
    data.top = new FormAttachment(btnCurrentConn, 12);
    data.left = new FormAttachment(0, 10);
    lblPreDefConnection.setLayoutData(data);

    // Pre-defined Connection combo
    data = new FormData();
    data.top = new FormAttachment(btnCurrentConn, 12);
    data.left = new FormAttachment(0, 150);
    // The combo stretches to the right margin when the editor button is hidden, and leaves 40
    // pixels for it otherwise.
    data.right = new FormAttachment(100, btnOpenDataConnectionDialog.getVisible() ? -40 : -10);
    cmbPreDefConnection.setLayoutData(data);

    // Pre-defined Connection Editor Button
    data = new FormData();
    data.top = new FormAttachment(btnCurrentConn, 12);
    data.left = new FormAttachment(cmbPreDefConnection, 1);
    data.right = new FormAttachment(100, -10);
    data.height = 20;
    btnOpenDataConnectionDialog.setLayoutData(data);

    // Override checkbox
    data = new FormData();
    data.top = new FormAttachment(btnOpenDataConnectionDialog, 4);
    data.left = new FormAttachment(0, 150);
    btnOverride.setLayoutData(data);

    // Connection Type Label
    data = new FormData();
    data.top = new FormAttachment(btnOverride, 8);
    data.left = new FormAttachment(0, 10);
    lblAdapterType.setLayoutData(data);

    // Connection Type Combo
    data = new FormData();
    data.top = new FormAttachment(btnOverride, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, -10);
    cmbAdapterType.setLayoutData(data);

    //viewForm layout
    data = new FormData();
    // The adapter sub-form spans the full width. QoS and everything below it attach under it, so
    // the sub-form's height moves those sections.
    data.top = new FormAttachment(lblAdapterType, 8);
    data.left = new FormAttachment(0, 0);
    data.right = new FormAttachment(100, 0);
    adapterViewForm.setLayoutData(data);

    // QoS checkbox
    data = new FormData();
    data.top = new FormAttachment(adapterViewForm, 2);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(100, -10);
    btnQoS.setLayoutData(data);

    // QoS type Label
    data = new FormData();
    data.top = new FormAttachment(btnQoS, 2);
    data.left = new FormAttachment(0, 10);
    lblQoSType.setLayoutData(data);

    // QoS type Combo
    data = new FormData();
    data.top = new FormAttachment(btnQoS, 1);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, -10);
    cmbQoSType.setLayoutData(data);

    // QoS HTTP code label
    data = new FormData();
    data.top = new FormAttachment(lblQoSType, 8);
    data.left = new FormAttachment(0, 10);
    lblQOSHttpCode.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblQoSType, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, -40);
    txtQOSHttpCode.setLayoutData(data);

    // Button
    data = new FormData();
    data.top = new FormAttachment(lblQoSType, 8);
    data.left = new FormAttachment(txtQOSHttpCode, 1);
    data.right = new FormAttachment(100, -10);
    data.height = 20;
    btnQOSHttpCode.setLayoutData(data);

    // Number of retries label
    data = new FormData();
    data.top = new FormAttachment(lblQOSHttpCode, 8);
    data.left = new FormAttachment(0, 10);
    lblNumRetries.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblQOSHttpCode, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, -40);
    txtNumRetries.setLayoutData(data);

    // Button
    data = new FormData();
    data.top = new FormAttachment(lblQOSHttpCode, 8);
    data.left = new FormAttachment(txtNumRetries, 1);
    data.right = new FormAttachment(100, -10);
    data.height = 20;
    btnNumRetries.setLayoutData(data);

    // Alert label
    data = new FormData();
    data.top = new FormAttachment(lblQOSHttpCode, 10);
    data.left = new FormAttachment(0, 10);
    lblNotifyAfter1.setLayoutData(data);

    // Alert textbox
    data = new FormData();
    data.top = new FormAttachment(lblQOSHttpCode, 8);
    data.left = new FormAttachment(0, 150);
    data.width = 30;
    txtNotifyAfter.setLayoutData(data);

    // Attempts label
    data = new FormData();
    data.top = new FormAttachment(lblQOSHttpCode, 10);
    data.left = new FormAttachment(txtNotifyAfter, 4);
    lblNotifyAfter2.setLayoutData(data);

    // Retry wait label
    data = new FormData();
    data.top = new FormAttachment(lblNumRetries, 8);
    data.left = new FormAttachment(0, 10);
    lblRetryWait.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblNumRetries, 8);
    data.left = new FormAttachment(0, 150);
    data.width = 20;
    spinHours.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblNumRetries, 10);
    data.left = new FormAttachment(spinHours, 5);
    lblHours.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblNumRetries, 8);
    data.left = new FormAttachment(lblHours, 10);
    data.width = 20;
    spinMinutes.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblNumRetries, 10);
    data.left = new FormAttachment(spinMinutes, 5);
    lblMinutes.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblNumRetries, 8);
    data.left = new FormAttachment(lblMinutes, 10);
    data.width = 20;
    spinSeconds.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblNumRetries, 10);
    data.left = new FormAttachment(spinSeconds, 5);
    lblSeconds.setLayoutData(data);

    // The session-data checkbox sits under the retry wait row, and the error handler row hangs off
    // it.
    data = new FormData();
    data.top = new FormAttachment(lblRetryWait, 1);
    data.left = new FormAttachment(0, 30);
    btnRetryWaitUseSessionData.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblRetryWait, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, -97);
    txtRetryWaitSessDataSeconds.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblRetryWait, 8);
    data.left = new FormAttachment(txtRetryWaitSessDataSeconds, 5);
    lblRetryWaitSessDataSeconds.setLayoutData(data);

    // Button layout
    data = new FormData();
    data.top = new FormAttachment(lblRetryWait, 8);
    data.left = new FormAttachment(lblRetryWaitSessDataSeconds, 1);
    data.right = new FormAttachment(100, -10);
    data.width = 30;
    data.height = 20;
    btnRetryWait.setLayoutData(data);

    // Error handler label
    data = new FormData();
    data.top = new FormAttachment(btnRetryWaitUseSessionData, 12);
    data.left = new FormAttachment(0, 10);
    lblErrorHandler.setLayoutData(data);

    // Error handler combo
    data = new FormData();
    data.top = new FormAttachment(btnRetryWaitUseSessionData, 12);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, -10);
    cmbErrorHandler.setLayoutData(data);

    // Encryption checkbox
    data = new FormData();
    data.top = new FormAttachment(lblErrorHandler, 20);
    data.left = new FormAttachment(0, 10);
    data.width = 125;
    btnEncryption.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblErrorHandler, 20);
    data.left = new FormAttachment(btnEncryption, 20);
    data.right = new FormAttachment(100, -10);
    btnDontRetainPlainText.setLayoutData(data);
    
    // Encryption type Label
    data = new FormData();
    data.top = new FormAttachment(btnEncryption, 8);
    data.left = new FormAttachment(0, 10);
    lblEncryptionType.setLayoutData(data);

    // encryption type Combo
    data = new FormData();
    data.top = new FormAttachment(btnEncryption, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, -10);
    cmbEncryptionType.setLayoutData(data);

    // Recipient User ID
    data = new FormData();
    // The PGP, JCE and TecSec rows all attach under the encryption type row and overlap;
    // toggleEncryptionParams shows one set at a time.
    data.top = new FormAttachment(lblEncryptionType, 8);
    data.left = new FormAttachment(0, 10);
    lblPGPPassphrase.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblEncryptionType, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, -10);
    txtPGPPassphrase.setLayoutData(data);

    // PGP Parameters Label
    data = new FormData();
    data.top = new FormAttachment(lblPGPPassphrase, 8);
    data.left = new FormAttachment(0, 10);
    lblPGPParameters.setLayoutData(data);

    // PGP Parameters Text box
    data = new FormData();
    data.top = new FormAttachment(lblPGPPassphrase, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, -40);
    // The bottom is fixed 108 pixels below the recipient row, giving the multi-line PGP box its
    // height.
    data.bottom = new FormAttachment(lblPGPPassphrase, 108);
    txtPGPParameters.setLayoutData(data);

    // PGP session wizard button
    data = new FormData();
    data.top = new FormAttachment(lblPGPPassphrase, 8);
    data.left = new FormAttachment(txtPGPParameters, 1);
    data.right = new FormAttachment(100, -10);
    btnPGPParameters.setLayoutData(data);

    // encryption key
    data = new FormData();
    data.top = new FormAttachment(lblEncryptionType, 8);
    data.left = new FormAttachment(0, 10);
    lblJCEKey.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblEncryptionType, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, -10);
    txtJCEKey.setLayoutData(data);

    // Pin 
    data = new FormData();
    data.top = new FormAttachment(lblEncryptionType, 8);
    data.left = new FormAttachment(0, 10);
    lblTecSecPin.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblEncryptionType, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, -10);
    txtTecSecPin.setLayoutData(data);

    // Credentials
    data = new FormData();
    data.top = new FormAttachment(lblTecSecPin, 8);
    data.left = new FormAttachment(0, 10);
    lblTecSecCredentials.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblTecSecPin, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, -10);
    txtTecSecCredentials.setLayoutData(data);
    
    data = new FormData();
    // The filename-within row follows the PGP box, which is shown together with it for PGP and
    // GPG.
    data.top = new FormAttachment(txtPGPParameters, 8);
    data.left = new FormAttachment(0, 10);
    lblEncryptionFilenameWithin.setLayoutData(data);
    
    // Encryption Filename Within
    data = new FormData();
    data.top = new FormAttachment(txtPGPParameters, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, -40);
    txtEncryptionFilenameWithin.setLayoutData(data);
    
    // Encryption Filename Within
    data = new FormData();
    data.top = new FormAttachment(txtPGPParameters, 8);
    data.left = new FormAttachment(txtEncryptionFilenameWithin, 1);
    data.right = new FormAttachment(100, -10);
    data.height = 20;
    btnEncryptionFilenameWithin.setLayoutData(data);

    
    // The scroller, not the inner composite, becomes the tab's control.
    tabItem.setControl(scroller);
    sendDataPropertiesComposite.layout(true);
    Utils.changeStyles(sendDataPropertiesComposite);
  }

    /**
     * Shows the settings that belong to the selected encryption type, hides the others
     * and stores the type in the adapter attribute map.
     */
    private void toggleEncryptionParams() {
        // PGP and GPG share the same fields, and the combo text itself is stored as the type.
        if ("PGP".equals(cmbEncryptionType.getText()) || "GPG".equals(cmbEncryptionType.getText())) {
            // set encryption type for outgoing WFA in WF map
            adapterAttributeMap.put("ENCRYPTION_TYPE", cmbEncryptionType.getText());

            // PGP:
            lblPGPPassphrase.setVisible(true);
            txtPGPPassphrase.setVisible(true);
            lblPGPParameters.setVisible(true);
            txtPGPParameters.setVisible(true);
            btnPGPParameters.setVisible(true);

            // JCE:
            lblJCEKey.setVisible(false);
            txtJCEKey.setVisible(false);
            // Clearing the JCE box leaves ENCRYPTION_PARAM1 in the map, where the PGP recipient id
            // may also be kept.
            txtJCEKey.setText("");

            // TECSEC:
            lblTecSecPin.setVisible(false);
            txtTecSecPin.setVisible(false);
            lblTecSecCredentials.setVisible(false);
            txtTecSecCredentials.setVisible(false);

            // ENC FILENAME:
            lblEncryptionFilenameWithin.setVisible(true);
            txtEncryptionFilenameWithin.setVisible(true);
            btnEncryptionFilenameWithin.setVisible(true);


        } else if ("JCE".equals(cmbEncryptionType.getText())) {
            // set encryption type for outgoing WFA in WF map
            adapterAttributeMap.put("ENCRYPTION_TYPE", "JCE");

            // PGP:
            lblPGPPassphrase.setVisible(false);
            txtPGPPassphrase.setVisible(false);
            lblPGPParameters.setVisible(false);
            txtPGPParameters.setVisible(false);
            txtPGPPassphrase.setText("");
            txtPGPParameters.setText("");
            btnPGPParameters.setVisible(false);

            // JCE:
            lblJCEKey.setVisible(true);
            txtJCEKey.setVisible(true);

            // TECSEC:
            lblTecSecPin.setVisible(false);
            txtTecSecPin.setVisible(false);
            lblTecSecCredentials.setVisible(false);
            txtTecSecCredentials.setVisible(false);

            // ENC FILENAME:
            lblEncryptionFilenameWithin.setVisible(false);
            txtEncryptionFilenameWithin.setVisible(false);
            btnEncryptionFilenameWithin.setVisible(false);

            // The filename-within option is only offered for PGP and GPG, so the other types
            // remove the key.
            adapterAttributeMap.remove("FILENAME_WITHIN_ENC");


        } else if ("TecSec".equals(cmbEncryptionType.getText())) {
            // set encryption type for outgoing WFA in WF map
            adapterAttributeMap.put("ENCRYPTION_TYPE", "TecSec");

            // PGP:
            lblPGPPassphrase.setVisible(false);
            txtPGPPassphrase.setVisible(false);
            lblPGPParameters.setVisible(false);
            txtPGPParameters.setVisible(false);
            txtPGPPassphrase.setText("");
            txtPGPParameters.setText("");
            btnPGPParameters.setVisible(false);

            // JCE:
            lblJCEKey.setVisible(false);
            txtJCEKey.setVisible(false);
            txtJCEKey.setText("");

            // TECSEC:
            lblTecSecPin.setVisible(true);
            txtTecSecPin.setVisible(true);
            lblTecSecCredentials.setVisible(true);
            txtTecSecCredentials.setVisible(true);

            // ENC FILENAME:
            lblEncryptionFilenameWithin.setVisible(false);
            txtEncryptionFilenameWithin.setVisible(false);
            btnEncryptionFilenameWithin.setVisible(false);

            adapterAttributeMap.remove("FILENAME_WITHIN_ENC");

        } else {
            // set encryption type "NONE" for outgoing WFA in WF map
            adapterAttributeMap.put("ENCRYPTION_TYPE", "NONE");

            // PGP:
            lblPGPPassphrase.setVisible(false);
            txtPGPPassphrase.setVisible(false);
            txtPGPPassphrase.setText("");
            lblPGPParameters.setVisible(false);
            txtPGPParameters.setVisible(false);
            txtPGPParameters.setText("");
            btnPGPParameters.setVisible(false);

            // JCE:
            lblJCEKey.setVisible(false);
            txtJCEKey.setVisible(false);
            txtJCEKey.setText("");

            // TECSEC:
            lblTecSecPin.setVisible(false);
            txtTecSecPin.setVisible(false);
            txtTecSecPin.setText("");
            lblTecSecCredentials.setVisible(false);
            txtTecSecCredentials.setVisible(false);
            txtTecSecCredentials.setText("");

            // ENC FILENAME:
            lblEncryptionFilenameWithin.setVisible(false);
            txtEncryptionFilenameWithin.setVisible(false);
            btnEncryptionFilenameWithin.setVisible(false);

            adapterAttributeMap.remove("FILENAME_WITHIN_ENC");
        }
    }

	// Workflow item last resolved as the source. It is used to list session variables and to
	// reduce field names with Utils.getCoreMapName. It is set by setSourceWfItemSelection,
	// onWorkflowItemSelection1 and the call-workflow branch of populateItemProperties.
	WorkflowItem selectedWfItem;

	// Copies the stored step and map into the widgets once, right after they are created. Order
	// matters: the encoding fields first, then the source section for the stored source type, then
	// the connection section, which rebuilds the adapter sub-form. Only after that come the
	// encoding list, QoS and encryption, which read the adapter type the connection section
	// settled. Missing values fall back to TRANSLATED_DATA for the source and FILE for a
	// hand-configured adapter.
	protected void populateItemProperties() {

		// name
		txtSendDataName.setText(sendData.getName() != null ? sendData.getName() : "");

		// concurrent
		btnRunConcurrent.setSelection(sendData.isConcurrent());

		//archive
		btnArchiveData.setSelection(sendData.archiveTransactionData());

		// activate or disable item
		btnDisableWorkflowItem.setSelection(!sendData.isEnabled());

		// encoding
		String encoding = (String) (adapterAttributeMap.get("ENCODING") != null ? adapterAttributeMap
				.get("ENCODING") : "DEFAULT_ENCODING");

		// fall back to the default encoding if empty or not offered
		if ((encoding.length() == 0)
				|| (!EncodingUtil.isEncodingInArray(
						cmbEncoding.getItems(), encoding)))
			encoding = "DEFAULT_ENCODING";
		
		cmbEncoding.setText(LocalizedText.getLocalizedString(encoding));

		// The byte-replacement fields are shown according to the encoding key settled above.
		boolean isVisible = showEncodingByteReplacementWidgets(encoding);
		lblEncodeSingleByteReplace.setVisible(isVisible);
		txtEncodeSingleByteReplace.setVisible(isVisible);
		lblEncodeDoubleByteReplace.setVisible(isVisible);
		txtEncodeDoubleByteReplace.setVisible(isVisible);
		
	    // The replacement texts are only loaded when present, so the boxes otherwise keep their
	    // empty start value.
	    String singleByteReplacement = (String) adapterAttributeMap.get("ENCODE_REPLACE_WITH");
	    if (singleByteReplacement != null)
			txtEncodeSingleByteReplace.setText(singleByteReplacement);
	    
	    String doubleByteReplacement = (String) adapterAttributeMap.get("ENCODE_REPLACE_WITH_KANJI");
	    if (doubleByteReplacement != null)
			txtEncodeDoubleByteReplace.setText(doubleByteReplacement);

		// source
		String sourceType = (sendData.getSourceType() != null ? sendData
				.getSourceType() : "TRANSLATED_DATA");
	
		cmbDataSourceType.setText(LocalizedText.getLocalizedString(sourceType));

		// View starts disabled; only branches that confirm a template or condition enable it.
		btnViewOutboundTemplate.setEnabled(false);

		// forward-only data
		if (sourceType.equals("FORWARD_ONLY_DATA")) {
			// The stored inbound name is shown only if the list contains it and its id still
			// exists in the workflow. Otherwise the first entry is selected, and the stored
			// inbound fields are left as they are.
			cmbSourceWfItem.setItems(WorkflowController.getAvailableGetDataItems(false));
			lblSourceFieldName.setVisible(false);
			cmbSourceFieldName.setVisible(false);

			// populate the inbound name
			String inboundName = (sendData.getInboundName() != null ? sendData
					.getInboundName() : "");

			if (cmbSourceWfItem.indexOf(inboundName) != -1) {
				if (!WorkflowController.doesWfItemExistById(sendData.getInboundId()))
					cmbSourceWfItem.select(0);
				else
					cmbSourceWfItem.setText(inboundName);
			} else
				cmbSourceWfItem.select(0);
			btnSourceFileDirectoryPreservePath.setVisible(false);
			btnSourceFileDoNotDelete.setVisible(false);
			
		}else if (sourceType.equals("TRANSLATED_DATA")){

			// A stored Translate name that is still listed enables the outbound section and loads
			// that Translate's condition names.
			cmbSourceWfItem.setItems(WorkflowController.getAvailableTranslateItems());
			lblSourceFieldName.setVisible(false);
			cmbSourceFieldName.setVisible(false);
			
			// TRANSLATE-STEP
			// populate the translate step name
			String translate = sendData.getSourceWfItemName();
			if ((translate != null) && (translate.length() != 0)
					&& (cmbSourceWfItem.indexOf(translate) != -1))
			{
				// enable outbound
				lblOutboundCond.setEnabled(true);
				cmbOutboundCond.setEnabled(true);

				cmbSourceWfItem.setText(translate);
				cmbOutboundCond.setItems(WorkflowController.getOutboundFilterNames(translate));

				// OUTBOUND-COND
				String outboundName = sendData.getOutboundName();
				sendData.getOutboundId();

				// outbound
				if ((outboundName != null) && (outboundName.length() != 0)
						&& (cmbOutboundCond.indexOf(outboundName) != -1))
				{
					// The stored condition is checked against the workflow tree. If no Translate
					// among all items owns a condition of this name, the first condition is
					// selected and View stays disabled; if the lookup throws, the name is shown
					// anyway.
					try
					{
						ClientSashForm currentSash = (ClientSashForm) Session
								.getAttribute("CURRENT_SASH");
						WorkflowSash workflowSash = (WorkflowSash) currentSash;
						ArrayList itemList = WorkflowUtils
								.getAllWfItemsInTree(workflowSash.workflowItemTree);
						Translate testTranslate = WorkflowVerifier
								.getTranslateOutboundConditionThatReferencesThisOutboundConditionName(
										outboundName, itemList,
										sendData.getSourceWfItemName());
						if (testTranslate != null)
						{
							btnViewOutboundTemplate.setEnabled(true);	
							cmbOutboundCond.setText(outboundName);
							try{
								// If the Translate reports a different outbound id for this
								// condition, the step and the map's ID are brought in line with
								// it. An id starting with NOTMAPPED counts as none and leaves the
								// step's id unchanged.
								String outId = testTranslate.getOutboundIdFromName(sendData.getOutboundName());
								if (outId.startsWith("NOTMAPPED"))
									outId = "";
								if ((outId != null)
										&& (!outId.isEmpty())
										&& (!outId.equals(sendData
												.getOutboundId()))) {
									sendData.setOutboundId(outId);
									sendData.getOutboundTemplate().getAdapterAttributeMap().put("ID", outId);
								}
							}catch (Exception ee){
								ee.printStackTrace();
							}
						}
						else
						{
							btnViewOutboundTemplate.setEnabled(false);
							cmbOutboundCond.select(0);
						}
					}
					catch (Exception e1)
					{
						e1.printStackTrace();
						cmbOutboundCond.setText(outboundName);
					}
				}
				else
				{
					// With no valid stored condition, the first entry is shown, and a single real
					// entry is applied automatically through setOutboundConditionSelection.
					outboundName = cmbOutboundCond.getItem(0);

					// default outbound selection
					cmbOutboundCond.setText(outboundName);

					if (cmbOutboundCond.getItemCount() == 1 && !outboundName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
						setOutboundConditionSelection(outboundName);
				}
			} else {
				// The same rule applies to the Translate: a single non-placeholder item is applied
				// as if it had been picked.
				translate = cmbSourceWfItem.getItem(0);

				// default translate selection
				cmbSourceWfItem.setText(translate);

				// set source wf item if this is the only one in the list
				if (cmbSourceWfItem.getItemCount() == 1 && !translate.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
					setSourceWfItemSelection(translate);
			}
			
			btnSourceFileDirectoryPreservePath.setVisible(false);
			btnSourceFileDoNotDelete.setVisible(false);
		} else if (sourceType.equals("LOCAL_FILE_SYSTEM")) {
			// Local file source: the source item and condition widgets are hidden and the
			// directory, mask, browse and option controls are shown and filled from the step.
			cmbSourceWfItem.setVisible(false);
			btnSessionWizard.setVisible(false);
			lblSourceWfItem.setVisible(false);
			cmbOutboundCond.setVisible(false);
			lblOutboundCond.setVisible(false);
			lblSourceFieldName.setVisible(false);
			cmbSourceFieldName.setVisible(false);
			lblStaticDataWfGroup.setVisible(true);
			cmbStaticDataWfGroup.setVisible(false);
			lblStaticDataOutboundTemplate.setVisible(false);
			cmbStaticDataOutboundTemplate.setVisible(false);
			btnViewOutboundTemplate.setVisible(false);
			lblSourceFileDirectory.setVisible(true);
			txtSourceFileDirectory.setVisible(true);
			lblSourceFileMask.setVisible(true);
			txtSourceFileMask.setVisible(true);
			btnSourceFileMask.setVisible(true);
			btnSourceFileDirectory.setVisible(true);
			btnFolderBrowser.setVisible(true);
			btnFileBrowser.setVisible(true);
			btnSourceFileDirectoryPreservePath.setVisible(true);
			btnSourceFileDoNotDelete.setVisible(true);

			// File specific attributes
			txtSourceFileDirectory.setText(sendData.getSourceFileDirectory() != null ? sendData.getSourceFileDirectory() : "");
			txtSourceFileMask.setText(sendData.getSourceFileMask() != null ? sendData.getSourceFileMask() : "");
			btnSourceFileDirectoryPreservePath.setSelection(sendData.isSourceFilePreservePaths());
			btnSourceFileDoNotDelete.setSelection(sendData.isSourceFileDoNotDelete());
		} else if (sourceType.equals("CALL_WORKFLOW_DATA")) {
			cmbSourceWfItem.setVisible(true);
			lblSourceWfItem.setVisible(true);
			btnSessionWizard.setEnabled(true);

			// The called item's id comes from the step, or from SOURCE_WFITEM_ID in the map when
			// the step has none.
			String wfItemId = sendData.getSourceWFItemId();

			// check for saved value if null in the send data step settings
			if ((wfItemId == null) || (wfItemId.equals("")))
				wfItemId = adapterAttributeMap.get("SOURCE_WFITEM_ID") != null ? (String) adapterAttributeMap.get("SOURCE_WFITEM_ID") : "";


			String calledWfAccName = adapterAttributeMap.get("CALL_WORKFLOW_ACCOUNT") != null ? (String) adapterAttributeMap.get("CALL_WORKFLOW_ACCOUNT") : "";
			String calledWfGroupName = adapterAttributeMap.get("CALL_WORKFLOW_GROUP") != null ? (String) adapterAttributeMap.get("CALL_WORKFLOW_GROUP") : "";
			String calledWfName = (String) (adapterAttributeMap.get("CALL_WORKFLOW") != null ? adapterAttributeMap.get("CALL_WORKFLOW") : "");

			// The item is looked up in the called workflow named by the CALL_WORKFLOW* keys. If
			// found, the combo gets one entry of the form workflow\item; item T in called workflow
			// W shows as W\T.
			WorkflowItem calledWfItem = WorkflowController.getWfItemFromCalledWorkFlowItemID(wfItemId, calledWfAccName, calledWfGroupName, calledWfName);
			if (calledWfItem != null) {
				selectedWfItem = calledWfItem;
				String wfItemName = calledWfItem.getName();
				cmbSourceWfItem.setItems(new String[] { calledWfName + "\\" + wfItemName });
				cmbSourceWfItem.setText(cmbSourceWfItem.getItem(0));
			}
			cmbOutboundCond.setVisible(true);
			lblOutboundCond.setVisible(true);
			btnViewOutboundTemplate.setVisible(true);
			lblSourceFieldName.setVisible(true);
			cmbSourceFieldName.setVisible(true);
			lblSourceFieldName.setEnabled(true);
			cmbSourceFieldName.setEnabled(true);
			cmbSourceFieldName.setItems(WorkflowController.getWfItemSessionVars(selectedWfItem));
			// Shows the stored map name localized, or else the first session variable.
			cmbSourceFieldName.setText(sendData.getSourceMapName() != null ? LocalizedText.getLocalizedString(sendData.getSourceMapName()) : LocalizedText.getLocalizedString(cmbSourceFieldName.getItem(0)));
			btnSourceFileDirectoryPreservePath.setVisible(false);
			btnSourceFileDoNotDelete.setVisible(false);

		} else if (sourceType.equals("SESSION_DATA")) {
			cmbSourceWfItem.setVisible(true);
			lblSourceWfItem.setVisible(true);


			// get the list of available workflow items
			String[] wfItems = WorkflowController.getAvailableWfItemNames();
			cmbSourceWfItem.setItems(sort(wfItems));

			// keep the name of the workflow
			sessWorkflowName = WorkflowController.selectedWorkflow.getName();

			sessWorkflowName += " (" + LocalizedText.getLocalizedString("STAT_WORKFLOW") + ")";

			// select the saved item, or the first one
			cmbSourceWfItem.setText(sendData.getSourceWfItemName() != null ? sendData.getSourceWfItemName() : cmbSourceWfItem.getItem(0));

			// populate dependent fields for the selected source
			String source = cmbSourceWfItem.getText();
			if (!source.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) &&
					!source.equals(LocalizedText.getLocalizedString("SELECT")))
				setSourceWfItemSelection(source);

			cmbOutboundCond.setVisible(true);
			lblOutboundCond.setVisible(true);
			btnViewOutboundTemplate.setVisible(true);
			lblSourceFieldName.setVisible(true);
			cmbSourceFieldName.setVisible(true);
			lblSourceFieldName.setEnabled(true);
			cmbSourceFieldName.setEnabled(true);
			cmbSourceFieldName.setItems(WorkflowController.getWfItemSessionVars(WorkflowController.getWfItemByName(source)));
			// Here the field name is localized with the Spring locale from LocaleContextHolder,
			// while setSourceWfItemSelection and setSourceFieldNameSelection use
			// Locale.getDefault().
			cmbSourceFieldName.setText(sendData.getSourceMapName() != null ? LocalizedText.getLocalizedString(sendData.getSourceMapName(), LocaleContextHolder.getLocale(), false) : LocalizedText.getLocalizedString(cmbSourceFieldName.getItem(0), LocaleContextHolder.getLocale(), false));

			// The shown text is reduced to its core map name and stored, unless it is a
			// placeholder.
			String mapName = Utils.getCoreMapName(cmbSourceFieldName.getText());
			if (!mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) &&
					!mapName.equals(LocalizedText.getLocalizedString("SELECT")))
				setSourceFieldNameSelection(mapName);

			btnSourceFileDirectoryPreservePath.setVisible(false);
			btnSourceFileDoNotDelete.setVisible(false);
		
		} else if (sourceType.equals("STATIC_DATA")) {
			
			cmbSourceWfItem.setVisible(false);
			lblSourceWfItem.setVisible(false);
			cmbOutboundCond.setVisible(false);
			lblOutboundCond.setVisible(false);
			lblSourceFieldName.setVisible(false);
			cmbSourceFieldName.setVisible(false);
			lblStaticDataWfGroup.setVisible(true);
			cmbStaticDataWfGroup.setVisible(true);
			lblStaticDataOutboundTemplate.setVisible(true);
			cmbStaticDataOutboundTemplate.setVisible(true);
			
			String tempLocation = (String) adapterAttributeMap.get("TEMPLATE_LOCATION");
			// With no stored location and a real group already selected in the combo,
			// saveStaticWfGroup writes that group's first template into the map. The local
			// tempLocation still holds null, so the parsing below is skipped on this pass, while
			// the TEMPLATE read further down sees the new value.
			if (tempLocation == null && (!(cmbStaticDataWfGroup.getText().equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))) && (!(cmbStaticDataWfGroup.getText().equals(LocalizedText.getLocalizedString("SELECT")))))
				saveStaticWfGroup();
			if (tempLocation != null) {
				try 
				{
					// Takes the group out of account/group/outbound_templates, so
					// A/G1/outbound_templates gives G1, and then reloads that group's templates.
					tempLocation = tempLocation.substring(tempLocation.indexOf("/") + 1, tempLocation.lastIndexOf("/"));
					cmbStaticDataWfGroup.setText(tempLocation);
					cmbStaticDataOutboundTemplate.setItems(Utils.getTemplateListForWorkflowGroup("outbound_templates", tempLocation));
					if (cmbStaticDataOutboundTemplate.getItemCount() > 0)
						cmbStaticDataOutboundTemplate.select(0);
				}catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			String template = (String) adapterAttributeMap.get("TEMPLATE");
			if (template != null && !template.isEmpty())
			{
				try
				{
					// Cuts the name at .xml, found case-insensitively, so T.XML gives T. A name
					// without .xml makes indexOf return -1; the substring then throws, and that is
					// printed and View is left as it was.
					template = template.substring(0, template.toLowerCase().indexOf(".xml"));
					cmbStaticDataOutboundTemplate.setText(template);
					btnViewOutboundTemplate.setEnabled(true);	
				}catch (Exception e)
				{
					e.printStackTrace();
				}
			}else
				btnViewOutboundTemplate.setEnabled(false);


			btnSourceFileDirectoryPreservePath.setVisible(false);
			btnSourceFileDoNotDelete.setVisible(false);
		}
		
		

		// A stored predefined name missing from the session's list is added so it can still be
		// shown. If the list held the EMPTY_COMBO placeholder, that is replaced by SELECT at index
		// 0.
		String preDefConn = (String) (adapterAttributeMap.get("PREDEFINED") != null ? adapterAttributeMap
				.get("PREDEFINED") : "");
		if (preDefConn.length() > 0) {
			if (cmbPreDefConnection.indexOf(preDefConn) == -1) {
				cmbPreDefConnection.add(preDefConn);

				if (cmbPreDefConnection.indexOf(LocalizedText
						.getLocalizedString("EMPTY_COMBO")) != -1) {
					cmbPreDefConnection.remove(LocalizedText
							.getLocalizedString("EMPTY_COMBO"));
					cmbPreDefConnection.add(LocalizedText
							.getLocalizedString("SELECT"), 0);
				}
			}
		}

		// Predefined path: the connection is applied, the predefined state is set (which applies
		// it again for a real name), and then the override flag is restored.
		// setOverrideSelection(false) strips adapter-specific keys and applies the connection once
		// more.
		if (preDefConn.length() != 0) {
			btnPreDefConn.setSelection(true);
			btnCurrentConn.setSelection(false);
			cmbPreDefConnection.setText(preDefConn);
			setPreDefConnectionSelection(preDefConn);
			setUsePreDefSelection(true);

			btnOverride.setSelection(("TRUE").equals(adapterAttributeMap
					.get("OVERRIDE")));
			setOverrideSelection(btnOverride.getSelection());
		} else {
			btnPreDefConn.setSelection(false);
			btnCurrentConn.setSelection(true);

			// connection properties
			String adapterType = (String) adapterAttributeMap.get("ADAPTER_TYPE");
			// Hand-configured path: a missing ADAPTER_TYPE defaults to FILE and is written back to
			// the map.
			if (adapterType == null){
				adapterType = "FILE";
				adapterAttributeMap.put("ADAPTER_TYPE", adapterType);
			}
			cmbAdapterType.setText(AdapterFactory
					.getLocalizedTypeFromDataType(adapterType));

			// The step map is passed as both map arguments here, while the predefined path passes
			// a merged copy and the connection's own properties.
			adapterViewForm
			.setContent(com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory
					.createOutboundAdapter(adapterType, adapterViewForm,
							adapterAttributeMap, adapterAttributeMap,
							34));

			// not using a predefined connection
			setUsePreDefSelection(false);
		}

		
		// set encoding for the adapter
		setEncodingComboForAdapter();

		// set QOS
		setQoS();

		// set encryption
		setEncryption();
		
		if (LocalizedText.getLocalizedString("LOCAL_FILE_SYSTEM").equals(cmbDataSourceType.getText()))
			checkSourceMaskWildcards();

		// check if batch send data step
		try
		{
			// BATCH_MODE is a string flag. Boolean.parseBoolean treats null, or anything other
			// than "true" in any case, as false.
			setDataSourceForBatch(Boolean.parseBoolean((String) adapterAttributeMap.get("BATCH_MODE")));
		}catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}


	// Batch mode forces the LOCAL_FILE_SYSTEM source and locks the source combo; leaving batch
	// mode only unlocks it and keeps the source that is shown. The forced switch repeats the
	// clearing done by the source combo's listener. Exceptions are swallowed, so the caller
	// carries on after a failure here.
	public void setDataSourceForBatch(boolean isBatch)
	{
		try
		{
			// Does nothing when the combo is missing or already disposed.
			if ((cmbDataSourceType != null) && !cmbDataSourceType.isDisposed())
			{
				if (isBatch)
				{				
					// A source that is already the local file system is not cleared, so its
					// directory and mask stay.
					if (!LocalizedText.getLocalizedString("LOCAL_FILE_SYSTEM").equals(cmbDataSourceType.getText()))
					{
						try
						{
							String sourceType = "LOCAL_FILE_SYSTEM";
							cmbDataSourceType.setText(LocalizedText.getLocalizedString(sourceType));

							// clear up source properties before switching to local file system
							cmbOutboundCond.removeAll();
							lblOutboundCond.setEnabled(false);
							cmbOutboundCond.setEnabled(false);
							sendData.setSourceWfItemName(null);
							sendData.setOutboundName(null);
							sendData.setInboundId(null);
							sendData.setInboundName(null);
							sendData.setSourceFileDirectory(null);
							sendData.setSourceFileMask(null);
							sendData.setSourceMapName(null);

							cmbDataSourceType.getText();
							setDataSourceTypeSelection(LocalizedText.getGUIKey(sourceType));

							txtSourceFileDirectory.setText("");
							txtSourceFileMask.setText("");

							if (LocalizedText.getLocalizedString("LOCAL_FILE_SYSTEM").equals(cmbDataSourceType.getText()))
								checkSourceMaskWildcards();

							// predefined option selected without override
							if (btnPreDefConn.getSelection()) {

								// The predefined connection is applied again only without
								// override, as in the source combo's listener.
								if (!btnOverride.getSelection())
									setPreDefConnectionSelection(cmbPreDefConnection.getText());
							}		    			
						} catch (Exception e1)
						{
						}
					}
					
					cmbDataSourceType.setEnabled(false);	
				}else
				{
					cmbDataSourceType.setEnabled(true);	
				}
			}
		}catch (Exception e)
		{
		}
	}

  // Reloads the template list for the chosen workflow group, selects its first template, and
  // stores location and file name in both the map and the outbound template. A placeholder group
  // clears both keys and leaves a single EMPTY_COMBO entry. A group with no templates returns
  // after setting the empty list and leaves the map as it was.
  private void saveStaticWfGroup() {
    try {
      String wfGroup = cmbStaticDataWfGroup.getText();
      if (wfGroup.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
          || wfGroup.equals(LocalizedText.getLocalizedString("SELECT"))) {
        cmbStaticDataOutboundTemplate.setItems(new String[]{LocalizedText.getLocalizedString("EMPTY_COMBO")});
        cmbStaticDataOutboundTemplate.select(0);
        adapterAttributeMap.put("TEMPLATE_LOCATION", null);
        adapterAttributeMap.put("TEMPLATE", null);
        return;
      }

      cmbStaticDataOutboundTemplate.setItems(Utils.getTemplateListForWorkflowGroup("outbound_templates", wfGroup));
      if (cmbStaticDataOutboundTemplate.getItemCount() <= 0)
        return;
      cmbStaticDataOutboundTemplate.select(0);
      String template = cmbStaticDataOutboundTemplate.getText();

      // With a real group, only the template part of this test can still be true, for example when
      // the group's first listed template is a placeholder.
      if (wfGroup.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
          || wfGroup.equals(LocalizedText.getLocalizedString("SELECT"))
          || template.equals(LocalizedText.getLocalizedString("SELECT"))
          || template.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
        adapterAttributeMap.put("TEMPLATE_LOCATION", null);
        adapterAttributeMap.put("TEMPLATE", null);
        return;
      }

      OutboundTemplate ot = sendData.getOutboundTemplate();
      String tempLocation = null;
      // Same construction as the template combo's listener: account A, group G1 and template T
      // give A/G1/outbound_templates and T.xml.
      if (!wfGroup.equals("")) {
        tempLocation = Session.getAttribute("ACCOUNT_NAME") + "/" + wfGroup + "/outbound_templates";
      }
      adapterAttributeMap.put("TEMPLATE_LOCATION", tempLocation);
      ot.setTemplateLocation(tempLocation);

      // append .xml extension
      if (!template.equals("")) {
        template = template + ".xml";
      }
      adapterAttributeMap.put("TEMPLATE", template);
      ot.setTemplateFileName(template);
    } catch (Throwable t) {
      new ExceptionScreen(t);
    }

  }


  // Rebuilds the QoS section from the map. DATABASE adapters get no QoS section and lose
  // QOS_HTTP_CODES. For other adapters the box is checked if RETRY_COUNT exists or
  // GUARANTY_DELIVERY is true; when both hold, retry logic is shown. The wait comes from
  // TIME_BEFORE_RETRY, either as a session value containing % or as seconds split into the
  // spinners.
  private void setQoS() {
    String adapterType = AdapterFactory.getDataTypeFromLocalizedType(cmbAdapterType.getText());
    if ("DATABASE".equals(adapterType)) {
      adapterAttributeMap.remove("QOS_HTTP_CODES");
      btnQoS.setVisible(false);
      lblQoSType.setVisible(false);
      cmbQoSType.setVisible(false);
      lblQOSHttpCode.setVisible(false);
      txtQOSHttpCode.setVisible(false);
      btnQOSHttpCode.setVisible(false);
      lblNumRetries.setVisible(false);
      txtNumRetries.setVisible(false);
      lblRetryWait.setVisible(false);
      spinHours.setVisible(false);
      spinMinutes.setVisible(false);
      spinSeconds.setVisible(false);
      lblSeconds.setVisible(false);
      lblMinutes.setVisible(false);
      lblHours.setVisible(false);
      btnRetryWaitUseSessionData.setVisible(false);
      txtRetryWaitSessDataSeconds.setVisible(false);
      lblRetryWaitSessDataSeconds.setVisible(false);
      btnRetryWait.setVisible(false);
      lblNotifyAfter1.setVisible(false);
      lblNotifyAfter2.setVisible(false);
      txtNotifyAfter.setVisible(false);
      lblErrorHandler.setVisible(false);
      cmbErrorHandler.setVisible(false);
    } else {
      btnQoS.setVisible(true);
      lblQoSType.setVisible(true);
      cmbQoSType.setVisible(true);

      //reset full controls
      String s = adapterAttributeMap.get("TIME_BEFORE_RETRY") != null ? (String) adapterAttributeMap.get("TIME_BEFORE_RETRY") : "600";
      // Boolean.valueOf gives false for null or any text other than true in any case.
      boolean hasGuaranteedDelivery = Boolean.valueOf((String) adapterAttributeMap.get("GUARANTY_DELIVERY"));
      if (adapterAttributeMap.get("RETRY_COUNT") == null && !hasGuaranteedDelivery) {
        btnQoS.setSelection(false);
        lblQoSType.setEnabled(false);
        cmbQoSType.setEnabled(false);
        cmbQoSType.setText(cmbQoSType.getItem(0));
        btnRetryWaitUseSessionData.setSelection(false);
        txtRetryWaitSessDataSeconds.setText("");
      } else {
        btnQoS.setSelection(true);
        lblQoSType.setEnabled(true);
        cmbQoSType.setEnabled(true);
        if (adapterAttributeMap.get("RETRY_COUNT") != null)
          cmbQoSType.setText(LocalizedText.getLocalizedString("LBL_RETRY_LOGIC"));
        else
          cmbQoSType.setText(LocalizedText.getLocalizedString("LBL_GUARANTEED_DELIVERY"));
        // let's see if it is using the session var
        if (s != null && s.contains("%")) {
          btnRetryWaitUseSessionData.setSelection(true);
          txtRetryWaitSessDataSeconds.setText(s);
        } else
          btnRetryWaitUseSessionData.setSelection(false);
      }

      // HTTP codes are only offered for HTTP adapters, and only while the QoS box is checked;
      // other adapters lose the key.
      if ("HTTP".equals(adapterType)) {
        lblQOSHttpCode.setVisible(btnQoS.getSelection());
        txtQOSHttpCode.setVisible(btnQoS.getSelection());
        btnQOSHttpCode.setVisible(btnQoS.getSelection());
        String httpCodes = adapterAttributeMap.get("QOS_HTTP_CODES") != null ? (String) adapterAttributeMap.get("QOS_HTTP_CODES") : "";
        txtQOSHttpCode.setText(httpCodes);
      } else {
        adapterAttributeMap.remove("QOS_HTTP_CODES");
        lblQOSHttpCode.setVisible(false);
        txtQOSHttpCode.setVisible(false);
        btnQOSHttpCode.setVisible(false);
      }

      lblNumRetries.setVisible(adapterAttributeMap.get("RETRY_COUNT") != null);
      txtNumRetries.setVisible(adapterAttributeMap.get("RETRY_COUNT") != null);
      txtNumRetries.setText(adapterAttributeMap.get("RETRY_COUNT") != null ? (String) adapterAttributeMap.get("RETRY_COUNT") : "");
      // Without retry count or guaranteed delivery the whole retry wait block is hidden; otherwise
      // it is shown, with the session box enabling or disabling the seconds box and its wizard
      // button.
      if (adapterAttributeMap.get("RETRY_COUNT") == null && !hasGuaranteedDelivery) {
        lblRetryWait.setVisible(false);
        spinHours.setVisible(false);
        spinMinutes.setVisible(false);
        spinSeconds.setVisible(false);
        lblHours.setVisible(false);
        lblMinutes.setVisible(false);
        lblSeconds.setVisible(false);
        btnNumRetries.setVisible(false);
        btnRetryWaitUseSessionData.setVisible(false);
        lblRetryWaitSessDataSeconds.setVisible(false);
        txtRetryWaitSessDataSeconds.setVisible(false);
        btnRetryWait.setVisible(false);
      } else {
        lblRetryWait.setVisible(true);
        spinHours.setVisible(true);
        spinMinutes.setVisible(true);
        spinSeconds.setVisible(true);
        lblHours.setVisible(true);
        lblMinutes.setVisible(true);
        lblSeconds.setVisible(true);
        btnNumRetries.setVisible(true);
        btnRetryWaitUseSessionData.setVisible(true);
        lblRetryWaitSessDataSeconds.setEnabled(btnRetryWaitUseSessionData.getSelection());
        txtRetryWaitSessDataSeconds.setEnabled(btnRetryWaitUseSessionData.getSelection());
        btnRetryWait.setEnabled(btnRetryWaitUseSessionData.getSelection());

      }

      // A session value zeroes and disables the spinners, since the wait is taken from the box.
      if (txtRetryWaitSessDataSeconds.getText().trim().contains("%")) {
        spinHours.setSelection(0);
        spinMinutes.setSelection(0);
        spinSeconds.setSelection(0);
        spinHours.setEnabled(false);
        spinMinutes.setEnabled(false);
        spinSeconds.setEnabled(false);
        lblHours.setEnabled(false);
        lblMinutes.setEnabled(false);
        lblSeconds.setEnabled(false);
      } else {
        // Splits the total: s = "3725" gives 1 h (3725 / 3600), remainder 125, then 2 min and 5 s.
        // The default "600" gives 0 h 10 min 0 s. A value that does not parse removes the key and
        // leaves 0 seconds.
        int seconds = 0;
        try {
          seconds = Integer.parseInt(s);
        } catch (NumberFormatException nfe) {
          adapterAttributeMap.remove("TIME_BEFORE_RETRY");
        }

        int hours = seconds / 3600;
        seconds = seconds % 3600;
        int minutes = seconds / 60;
        seconds = seconds % 60;

        spinHours.setSelection(hours);
        spinMinutes.setSelection(minutes);
        spinSeconds.setSelection(seconds);
        // A total of 0 is shown as 1 second. The map is not updated here; saveSpinnerLogic writes
        // a value when a spinner changes.
        if (spinHours.getSelection() == 0 &&
            spinMinutes.getSelection() == 0 &&
            spinSeconds.getSelection() < 1) {
          spinSeconds.setSelection(1);
        }
      }


      // The notify-after and error handler controls belong to guaranteed delivery only.
      lblNotifyAfter1.setVisible(hasGuaranteedDelivery);
      txtNotifyAfter.setVisible(hasGuaranteedDelivery);
      txtNotifyAfter.setText(adapterAttributeMap.get("ALERT") != null ? (String) adapterAttributeMap.get("ALERT") : "");
      lblNotifyAfter2.setVisible(hasGuaranteedDelivery);

      // The stored handler id is turned back into the handler's OUTBOUND_NAME for display; an
      // unknown id leaves the combo as it is.
      String errorHandlerId = (String) adapterAttributeMap.get("ERROR_HANDLER_ID");
      if (errorHandlerId != null && errorHandlerId.length() > 0) {
        OutboundTemplate ot = WorkflowController.getErrorHandlerById(errorHandlerId);
        if (ot != null) {
          String name = (String) ot.getAdapterAttributeMap().get("OUTBOUND_NAME");
          if (name != null) {
            cmbErrorHandler.setText(name);
          }
        }
      }
      lblErrorHandler.setVisible(hasGuaranteedDelivery);
      cmbErrorHandler.setVisible(hasGuaranteedDelivery);
    }


  }

  // Restores the encryption controls from the map. DATABASE adapters get none of them and lose
  // FILENAME_WITHIN_ENC. Otherwise encryption counts as on when ENCRYPTION_TYPE is present, not
  // empty and not NONE; then toggleEncryptionParams shows that type's fields and writes
  // ENCRYPTION_TYPE again.
  private void setEncryption() {
    String adapterType = AdapterFactory.getDataTypeFromLocalizedType(cmbAdapterType.getText());
    if ("DATABASE".equals(adapterType)) {
      btnEncryption.setVisible(false);
      btnDontRetainPlainText.setVisible(false);
      lblEncryptionType.setVisible(false);
      cmbEncryptionType.setVisible(false);
      lblPGPPassphrase.setVisible(false);
      txtPGPPassphrase.setVisible(false);
      lblPGPParameters.setVisible(false);
      txtPGPParameters.setVisible(false);
      btnPGPParameters.setVisible(false);
      lblJCEKey.setVisible(false);
      txtJCEKey.setVisible(false);
      lblTecSecPin.setVisible(false);
      txtTecSecPin.setVisible(false);
      lblTecSecCredentials.setVisible(false);
      txtTecSecCredentials.setVisible(false);
      lblEncryptionFilenameWithin.setVisible(false);
      txtEncryptionFilenameWithin.setVisible(false);
      btnEncryptionFilenameWithin.setVisible(false);
      adapterAttributeMap.remove("FILENAME_WITHIN_ENC");
    } else {
      btnEncryption.setVisible(true);
      btnDontRetainPlainText.setVisible(true);
      lblEncryptionType.setVisible(true);
      cmbEncryptionType.setVisible(true);

      //reset full controls
      if (adapterAttributeMap.get("ENCRYPTION_TYPE") != null && ((String) adapterAttributeMap.get("ENCRYPTION_TYPE")).length() != 0 && !"NONE".equals(adapterAttributeMap.get("ENCRYPTION_TYPE"))) {
        btnEncryption.setSelection(true);
        btnDontRetainPlainText.setEnabled(true);
        // Looks for a DONT_RETAIN_PLAIN_TEXT entry whose value is TRUE in any case, so "true" also
        // counts.
        btnDontRetainPlainText.setSelection(adapterAttributeMap.entrySet().stream()
            .filter(e -> ((Map.Entry) e).getKey().equals("DONT_RETAIN_PLAIN_TEXT"))
            .anyMatch(e -> ((Map.Entry) e).getValue().toString().equalsIgnoreCase("TRUE")));
      }
      else {
        btnEncryption.setSelection(false);
        btnDontRetainPlainText.setEnabled(false);
        btnDontRetainPlainText.setSelection(false);
      }
      cmbEncryptionType.setText(adapterAttributeMap.get("ENCRYPTION_TYPE") != null ? (String) adapterAttributeMap.get("ENCRYPTION_TYPE") : cmbEncryptionType.getItem(0));
      // ENCRYPTION_PARAM1 is shared: the PGP passphrase, JCE key and TecSec pin fields are all
      // filled from the same entry. TecSec credentials come from ENCRYPTION_PARAM2.
      txtPGPPassphrase.setText(adapterAttributeMap.get("ENCRYPTION_PARAM1") != null ? (String) adapterAttributeMap.get("ENCRYPTION_PARAM1") : "");

      txtPGPParameters.setText(adapterAttributeMap.get("ENCRYPTION_PARAM_PGP") != null ? (String) adapterAttributeMap.get("ENCRYPTION_PARAM_PGP") : "");

      txtJCEKey.setText(adapterAttributeMap.get("ENCRYPTION_PARAM1") != null ? (String) adapterAttributeMap.get("ENCRYPTION_PARAM1") : "");

      txtTecSecPin.setText(adapterAttributeMap.get("ENCRYPTION_PARAM1") != null ? (String) adapterAttributeMap.get("ENCRYPTION_PARAM1") : "");

      txtTecSecCredentials.setText(adapterAttributeMap.get("ENCRYPTION_PARAM2") != null ? (String) adapterAttributeMap.get("ENCRYPTION_PARAM2") : "");

      // Encryption on: the type choice is enabled, the filename-within text is loaded, and
      // toggleEncryptionParams picks the visible fields. Off: the first type is shown.
      if (adapterAttributeMap.get("ENCRYPTION_TYPE") != null && ((String) adapterAttributeMap.get("ENCRYPTION_TYPE")).length() != 0 && !"NONE".equals(adapterAttributeMap.get("ENCRYPTION_TYPE"))) {
        lblEncryptionType.setEnabled(true);
        cmbEncryptionType.setEnabled(true);
        txtEncryptionFilenameWithin.setText(adapterAttributeMap.get("FILENAME_WITHIN_ENC") != null ? (String) adapterAttributeMap.get("FILENAME_WITHIN_ENC") : "");
        txtEncryptionFilenameWithin.setText(adapterAttributeMap.get("FILENAME_WITHIN_ENC") != null ? (String) adapterAttributeMap.get("FILENAME_WITHIN_ENC") : "");

        toggleEncryptionParams();
      } else cmbEncryptionType.setText(cmbEncryptionType.getItem(0));
    }

  }


  // Applies an outbound condition of the current source Translate. An unknown name, including a
  // placeholder, resets the combo to its first entry and stores nothing. Otherwise the step gets
  // an outbound id if it lacks one and the field name is refreshed. For non-session sources the
  // step's outbound id is written onto the condition; for session data the condition's session
  // variables are listed instead. The condition name is stored last.
  public void setOutboundConditionSelection(String condName) {
    OutboundCondition oc;
    //get outbound condition
    oc = WorkflowController.getOutboundConditionByTranslate(sendData.getSourceWfItemName(), condName);
    if (oc == null) {
      cmbOutboundCond.setText(cmbOutboundCond.getItem(0));
      return;
    }
    // if it exists, make it navigable
    btnViewOutboundTemplate.setEnabled(true);

    // A step without an outbound id gets the next free workflow id here, before it is copied onto
    // the condition.
    if (sendData.getOutboundId() == null) {
      String id = WorkflowController.discoverNextWorkflowId();
      sendData.setOutboundId(id);
    }

    lblSourceFieldName.setVisible(false);
    cmbSourceFieldName.setVisible(false);

    cmbSourceFieldName.setItems(WorkflowController.getWfItemSessionVars(WorkflowController.getWfItemByName(cmbSourceFieldName.getText())));

    // Shows the stored map name in its core form, or SELECT when none is stored; a real name is
    // stored again through setSourceFieldNameSelection.
    cmbSourceFieldName.setText(sendData.getSourceMapName() != null ? Utils.getCoreMapName(sendData.getSourceMapName()) : LocalizedText.getLocalizedString("SELECT"));

    String mapName;
    mapName = Utils.getCoreMapName(cmbSourceFieldName.getText());

    if (!mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
        && !mapName.equals(LocalizedText.getLocalizedString("SELECT"))) {
      setSourceFieldNameSelection(mapName);
    }

    // session data sources take their field names from the translate's session variables
    if (!"SESSION_DATA".equals(sendData.getSourceType()) && !"SESSION_DATA".equals(sendData.getSourceType())) {
      oc.setOutboundId(sendData.getOutboundId());
    } else {
      // The source item named in the combo is used only if it is a Translate; other items leave
      // the field list as loaded above.
      String inRecordType = cmbSourceWfItem.getText();
      WorkflowItem wfItem = WorkflowController.getWfItemByName(inRecordType);
      Translate translate = wfItem instanceof Translate ? (Translate) wfItem : null;

      if (translate != null) {
        cmbSourceFieldName.setItems(translate.getSessionVarNamesAsStringArray(condName));
        lblSourceFieldName.setVisible(true);
        cmbSourceFieldName.setVisible(true);
        lblSourceFieldName.setEnabled(true);
        cmbSourceFieldName.setEnabled(true);
      }
      // If the current name is not among the variables, the first variable is shown. A single real
      // variable is also stored as the map name, reduced for selectedWfItem.
      if (cmbSourceFieldName.indexOf(mapName) == -1 && cmbSourceFieldName.getItemCount() > 0) {
        String selectionString = cmbSourceFieldName.getItem(0);
        cmbSourceFieldName.setText(selectionString);
        if (cmbSourceFieldName.getItemCount() == 1 && !selectionString.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
          sendData.setSourceMapName(Utils.getCoreMapName(selectionString, selectedWfItem));
      } else {
        cmbSourceFieldName.setText(mapName);
      }
    }

    sendData.setOutboundName(condName);

  }

   
/************************************************************************************************
*  FUNCTION: setOutboundSelection1(...)
*************************************************************************************************/      
   @Override
   public void setOutboundSelection1(String outbound)
      {
         // Wizard callback: loads the outbound conditions of the Translate named by WFITEM and
         // shows the given one. For call-workflow data, a workflow\item prefix on WFITEM is
         // stripped before the lookup in the called workflow, so W\T becomes T for workflow W. An
         // empty first condition name is replaced by the EMPTY_COMBO entry, and a single real
         // condition is applied.
         Translate translate;
         if (cmbDataSourceType.getText().equals(LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA")))
         {
            String calledWorkFlowGroup = (String) adapterAttributeMap.get("CALL_WORKFLOW_GROUP");
            String accountName = (String) adapterAttributeMap.get("CALL_WORKFLOW_ACCOUNT");
            String calledWorkFlowName = (String) adapterAttributeMap.get("CALL_WORKFLOW");
            String subStringItemName = calledWorkFlowName + "\\";
            String wfItemName = (String) adapterAttributeMap.get("WFITEM");
            if (wfItemName.indexOf(subStringItemName) != -1) wfItemName = wfItemName.substring(subStringItemName.length()); 
            translate = (Translate) WorkflowController.getWfItemFromCalledWorkFlow(wfItemName, accountName, calledWorkFlowGroup, calledWorkFlowName);
         }
         else translate = (Translate) WorkflowController.getWfItemByName((String) adapterAttributeMap.get("WFITEM"));
         // The condition is stored before the list loads, so the combo shows it rather than the
         // first entry.
         sendData.setOutboundName(outbound);
         lblOutboundCond.setEnabled(true);
         cmbOutboundCond.setEnabled(true);
         lblOutboundCond.setVisible(true);
         cmbOutboundCond.setVisible(true);
         String[] s = WorkflowController.getOutboundFilterNames(translate);
         cmbOutboundCond.setItems(s);
         cmbOutboundCond.setText(sendData.getOutboundName() != null
                  ? LocalizedText.getLocalizedString(sendData.getOutboundName(), LocaleContextHolder.getLocale(), false)
                  : LocalizedText.getLocalizedString(cmbOutboundCond.getItem(0), LocaleContextHolder.getLocale(), false));
         String outboundCond = cmbOutboundCond.getItem(0);
         if ((outboundCond).length()==0)
         {
            cmbOutboundCond.removeAll();
            cmbOutboundCond.add(LocalizedText.getLocalizedString("EMPTY_COMBO")); 
            cmbOutboundCond.setText(cmbOutboundCond.getItem(0)); 
         }
         else if ((cmbOutboundCond.getItemCount() == 1) && (!(outboundCond).equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))))
            setOutboundConditionSelection(outboundCond);
      }

/************************************************************************************************
*  FUNCTION: setSendDataName(...)
*************************************************************************************************/      
   private void setSendDataName(String name)
   {
      // Forward-only steps also use their own name as the outbound name, both in the map's
      // OUTBOUND_NAME and on the step; other source types rename only the step. The tree label is
      // updated, and so are the action items that refer to the old name, using the step id.
      String oldName =  sendData.getName();
      if (cmbDataSourceType.getText().equals(LocalizedText.getLocalizedString("FORWARD_ONLY_DATA")))
      {
         adapterAttributeMap.put( "OUTBOUND_NAME", name);
         sendData.setName(name);
         sendData.setOutboundName(name);
      }
      else sendData.setName(name);
      WorkflowController.selectedWorkflowItemTreeItem.setText(name);
      WorkflowController.updateAllActionItems(oldName, name, sendData.getId());
   }
   
/************************************************************************************************
*  FUNCTION: setSourceWfItemSelection(...)
*************************************************************************************************/      
   private void setSourceWfItemSelection(String dataSource)
   {
      // Binds the step to a source workflow item by name. An unknown name clears the stored name
      // and falls back to the combo's first entry. A known item records the name and
      // selectedWfItem and loads its session variables; for session or call-workflow data the item
      // id is recorded too.
      WorkflowItem wfItem = WorkflowController.getWfItemByName(dataSource);
      if (wfItem == null)
      {
         sendData.setSourceWfItemName(null);
         cmbSourceWfItem.setText(cmbSourceWfItem.getItem(0));
         // The placeholder is appended to whatever the outbound combo already holds.
         cmbOutboundCond.add(LocalizedText.getLocalizedString("EMPTY_COMBO")); 
         cmbOutboundCond.setText(cmbOutboundCond.getItem(0)); 
         return;
      }
      
      sendData.setSourceWfItemName(dataSource);
      selectedWfItem = wfItem;
      lblSourceFieldName.setEnabled(true);
      cmbSourceFieldName.setEnabled(true);
      String[] s = WorkflowController.getWfItemSessionVars(WorkflowController.getWfItemByName(dataSource));
      cmbSourceFieldName.setItems(s);
      // Shows the stored map name localized with the default locale, or else the first variable.
      cmbSourceFieldName.setText((sendData.getSourceMapName() != null
               ? LocalizedText.getLocalizedString(sendData.getSourceMapName(), Locale.getDefault(), false)
               : LocalizedText.getLocalizedString(cmbSourceFieldName.getItem(0), Locale.getDefault(), false)));
      if ("SESSION_DATA".equals(sendData.getSourceType()) || ("CALL_WORKFLOW_DATA".equals(sendData.getSourceType())))
      {
          sendData.setSourceWFItemId(selectedWfItem.getId());
      }
      
      // Conditions start disabled and are enabled again only for a Translate source.
      lblOutboundCond.setEnabled(false);
      cmbOutboundCond.setEnabled(false);
      
      if (wfItem instanceof GetData)
      {
         lblOutboundCond.setEnabled(false);
         cmbOutboundCond.setEnabled(false);
         // A GetData source records its id and name as the inbound reference, and the step's own
         // name becomes the outbound name, as setSendDataName does for forward-only data.
         sendData.setInboundId(((GetData)wfItem).getId());
         sendData.setInboundName(((GetData)wfItem).getName());
         sendData.setOutboundName(txtSendDataName.getText());
      }
      else if (wfItem instanceof Translate)
      {
         // Only session and call-workflow data pick a field name from a Translate; other sources
         // disable it.
         if ("SESSION_DATA".equals(sendData.getSourceType()) || ("CALL_WORKFLOW_DATA".equals(sendData.getSourceType())))
         {
            lblSourceFieldName.setEnabled(true);
            cmbSourceFieldName.setEnabled(true);
         }
         else
         {
            lblSourceFieldName.setEnabled(false);
            cmbSourceFieldName.setEnabled(false);
         }
         lblOutboundCond.setEnabled(true);
         cmbOutboundCond.setEnabled(true);
         s = WorkflowController.getOutboundFilterNames((Translate) wfItem);
         cmbOutboundCond.setItems(s);
            cmbOutboundCond.setText(sendData.getOutboundName() != null
                     ? LocalizedText.getLocalizedString(sendData.getOutboundName(), Locale.getDefault(), false)
                     : LocalizedText.getLocalizedString(cmbOutboundCond.getItem(0), Locale.getDefault(), false));
         // Same empty-name and single-condition rules as setOutboundSelection1.
         String outbound = cmbOutboundCond.getItem(0);
         if ((outbound).length()==0)
         {
            cmbOutboundCond.removeAll();
            cmbOutboundCond.add(LocalizedText.getLocalizedString("EMPTY_COMBO")); 
            cmbOutboundCond.setText(cmbOutboundCond.getItem(0)); 
         }
         else if ((cmbOutboundCond.getItemCount() == 1) && (!(outbound).equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))))
            setOutboundConditionSelection(outbound);
      }
   }
   
/************************************************************************************************
*  FUNCTION: setPreDefConnectionSelection(...)
*************************************************************************************************/      
   private void setPreDefConnectionSelection(String connection)
   {
      // Applies a named outbound data connection. PREDEFINED, DIRECTION and ID are written first,
      // even when the name does not resolve, and an unknown name then disables and clears the
      // adapter controls. For a known connection, the adapter type comes from it, the sub-form is
      // built from a merged copy of its properties, the adapter controls are disabled, and
      // encoding, QoS, encryption and batch mode are refreshed.
      adapterAttributeMap.put( "PREDEFINED", connection);
      adapterAttributeMap.put( "DIRECTION", "OUT");
      adapterAttributeMap.put( "ID", sendData.getOutboundId());
      
      DataConnection dc = Session.getDataConnectionByName("OUT",connection);
      if (dc == null)
      {
         enableAdapterControls(false, true);
         return;
      }
      else
      {
         adapterAttributeMap.remove( "ADAPTER_TYPE");   // In outbound data, always start with most current
         btnOverride.setEnabled(false);
      }
      
      lblAdapterType.setVisible(true);
      cmbAdapterType.setVisible(true);
      btnOverride.setEnabled(true);
      String adapterType = dc.getProps().get("ADAPTER_TYPE");
      adapterAttributeMap.put( "ADAPTER_TYPE", adapterType);
      cmbAdapterType.setText(AdapterFactory.getLocalizedTypeFromDataType(adapterType));
      // The connection's properties are copied before merging so map values are not added to the
      // connection's own map.
      HashMap tempProps = (HashMap)dc.getProps().clone();
      // ACCOUNT is dropped from the step unless override is on, so the connection's account
      // applies.
      if (adapterAttributeMap != null && !"TRUE".equalsIgnoreCase((String)adapterAttributeMap.get("OVERRIDE")) )
         adapterAttributeMap.remove("ACCOUNT");
      // Merge rule: keys only in the map are added to the copy; for keys in both, the connection's
      // value stays unless OVERRIDE is TRUE, when the map's value wins. Connection K=a with map
      // K=b gives a without override and b with it.
      Iterator keyIter = adapterAttributeMap.keySet().iterator();
      while (keyIter.hasNext())
      {
         Object tmpKey = keyIter.next();
         if (tempProps.containsKey(tmpKey))
         {
            if ("TRUE".equals(adapterAttributeMap.get("OVERRIDE") ))
               tempProps.put(tmpKey,adapterAttributeMap.get(tmpKey));   // if overriding, use adapterAttrMap to populate                                              
         }
         else tempProps.put(tmpKey,adapterAttributeMap.get(tmpKey));
      }
      // The connection's own properties go in as the second map, unlike the hand-configured path,
      // which passes the step map twice.
      adapterViewForm.setContent(com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.createOutboundAdapter(adapterType,adapterViewForm, tempProps,dc.getProps(), 34));  
      enableAdapterControls(false);
      setEncodingComboForAdapter();
      setQoS();
      setEncryption();
      cmbAdapterType.getParent().layout();
      // Batch mode is read from the merged properties, so a connection with BATCH_MODE true forces
      // the local file source.
      try {setDataSourceForBatch(Boolean.parseBoolean((String)tempProps.get("BATCH_MODE")));}
      catch (Exception ex) {ex.printStackTrace();}
   }
   
/************************************************************************************************
*  FUNCTION: setAdapterTypeSelection(...)
*************************************************************************************************/      
   private void setAdapterTypeSelection(String type)
   {
      // Rebuilds the hand-configured sub-form for a new type. ID and ADAPTER_TYPE are written
      // before the sub-form reads the map, pack() resizes the ViewForm, and encoding, QoS and
      // encryption are refreshed because their choices depend on the type.
      adapterAttributeMap.put( "ID", sendData.getOutboundId());
      adapterAttributeMap.put( "ADAPTER_TYPE", type);
      adapterViewForm.setContent(com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.createOutboundAdapter(type,
            adapterViewForm, adapterAttributeMap, adapterAttributeMap,  34)); 
      adapterViewForm.pack();
      setEncodingComboForAdapter();
      setQoS();
      setEncryption();
   }
   
/************************************************************************************************
*  FUNCTION: setDataSourceTypeSelection(...)
*************************************************************************************************/      
   private void setDataSourceTypeSelection(String type)
   {
	   // Check Source Type Before resetting source controls
	   String originalSourceType = sendData.getSourceType();
       
       // Set all controls to not visible initially
      cmbSourceWfItem.setVisible(false);
      // Every source type starts from this hidden state, and each branch below shows only its own
      // widgets again. The source field name, session wizard and preserve-path controls are not in
      // this list, so each branch sets those itself.
      lblSourceWfItem.setVisible(false);
      cmbOutboundCond.setVisible(false);
      lblOutboundCond.setVisible(false);
      lblStaticDataWfGroup.setVisible(false);
      cmbStaticDataWfGroup.setVisible(false);
      lblStaticDataOutboundTemplate.setVisible(false);
      cmbStaticDataOutboundTemplate.setVisible(false);
      btnViewOutboundTemplate.setEnabled(false);
      btnViewOutboundTemplate.setVisible(false);
      lblSourceFileDirectory.setVisible(false);
      txtSourceFileDirectory.setVisible(false);
      lblSourceFileMask.setVisible(false);
      txtSourceFileMask.setVisible(false);
      btnSourceFileMask.setVisible(false);
      btnSourceFileDirectory.setVisible(false);
      btnFileBrowser.setVisible(false);
      btnFolderBrowser.setVisible(false);
      // The new type is stored before the branch runs, because setSourceWfItemSelection reads it
      // to decide whether to record the source item id.
      sendData.setSourceType(type);
      if (type.equals("FORWARD_ONLY_DATA"))
      {
         cmbSourceWfItem.setVisible(true);
         lblSourceWfItem.setVisible(true);
         cmbOutboundCond.setVisible(true);
         lblOutboundCond.setVisible(true);
         btnViewOutboundTemplate.setVisible(true);
         lblSourceFieldName.setVisible(false);
         cmbSourceFieldName.setVisible(false);
         try 
         {
            // A database sub-form shows its delimiter controls only for forward-only data; the
            // translated and static branches hide them.
            AdapterBase adapterBase = com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter;
            if (adapterBase instanceof DatabaseAdapter)
            {
               DatabaseAdapter db = (DatabaseAdapter) adapterBase;
               db.lblDelimiter.setVisible(true);
               db.btnDelimiter.setVisible(true);
            }
         } catch (Exception e) {e.printStackTrace();}
         // Loads the GetData items and, if there is a single real one, applies it right away.
         cmbSourceWfItem.setItems(WorkflowController.getAvailableGetDataItems(false));
         String source = cmbSourceWfItem.getItem(0);
         cmbSourceWfItem.setText(source);
         if ((cmbSourceWfItem.getItemCount() == 1) && (!source.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))))
            setSourceWfItemSelection(source);
         
         btnSourceFileDirectoryPreservePath.setVisible(false);
         btnSourceFileDoNotDelete.setVisible(false);        
      }
      else if (type.equals("TRANSLATED_DATA"))
      {
         cmbSourceWfItem.setVisible(true);
         lblSourceWfItem.setVisible(true);
         cmbOutboundCond.setVisible(true);
         lblOutboundCond.setVisible(true);
         btnViewOutboundTemplate.setVisible(true);
         lblSourceFieldName.setVisible(false);
         cmbSourceFieldName.setVisible(false);
         try 
         {
            AdapterBase adapterBase = com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter;
            if (adapterBase instanceof DatabaseAdapter)
            {
               DatabaseAdapter db = (DatabaseAdapter) adapterBase;
               db.lblDelimiter.setVisible(false);
               db.btnDelimiter.setVisible(false);
            }
         } catch (Exception e) {e.printStackTrace();}
         // Loads the Translate items with the same single-item rule.
         cmbSourceWfItem.setItems(WorkflowController.getAvailableTranslateItems());
         String source = cmbSourceWfItem.getItem(0);
         cmbSourceWfItem.setText(source);
         if ((cmbSourceWfItem.getItemCount() == 1) && (!source.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))))
            setSourceWfItemSelection(source);
         
         btnSourceFileDirectoryPreservePath.setVisible(false);
         btnSourceFileDoNotDelete.setVisible(false);        
      }
      else if (type.equals("CALL_WORKFLOW_DATA"))
      {
  	    // Leaving static data clears the template chosen there, so call-workflow or session data
  	    // does not carry it over.
  	    if("STATIC_DATA".equals(originalSourceType)){clearOutboundTemplate();}
         
    	 // The lists are emptied; the session wizard fills them for call-workflow data.
    	 cmbSourceWfItem.removeAll();
         cmbSourceFieldName.removeAll();
         cmbSourceWfItem.setVisible(true);
         lblSourceWfItem.setVisible(true);
         btnSessionWizard.setEnabled(true);
         cmbOutboundCond.setVisible(true);
         lblOutboundCond.setVisible(true);
         btnViewOutboundTemplate.setVisible(true);

         lblSourceFieldName.setVisible(true);
         cmbSourceFieldName.setVisible(true);
         lblSourceFieldName.setEnabled(true);
         cmbSourceFieldName.setEnabled(true);
         btnSourceFileDirectoryPreservePath.setVisible(false);
         btnSourceFileDoNotDelete.setVisible(false);        
      }
      else if (type.equals("SESSION_DATA"))
      {
    	if("STATIC_DATA".equals(originalSourceType)){clearOutboundTemplate();}
         
    	 cmbSourceWfItem.removeAll();
         cmbSourceFieldName.removeAll();
         cmbSourceWfItem.setVisible(true);
         lblSourceWfItem.setVisible(true);
         // Session data picks its item from the combo, so the wizard button is disabled.
         btnSessionWizard.setEnabled(false);
         String[] wfItems = WorkflowController.getAvailableWfItemNames();
         cmbSourceWfItem.setItems(sort(wfItems));
         sessWorkflowName = WorkflowController.selectedWorkflow.getName();
         sessWorkflowName += " (" + LocalizedText.getLocalizedString("STAT_WORKFLOW")  + ")";
         cmbSourceWfItem.setText(sendData.getSourceWfItemName() != null ? sendData.getSourceWfItemName(): cmbSourceWfItem.getItem(0)); 
         String source = cmbSourceWfItem.getText();        
         if ((!source.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) && (!source.equals(LocalizedText.getLocalizedString("SELECT"))))
            setSourceWfItemSelection(source);
         
         cmbOutboundCond.setVisible(true);
         lblOutboundCond.setVisible(true);
         btnViewOutboundTemplate.setVisible(true);

         lblSourceFieldName.setVisible(true);
         cmbSourceFieldName.setVisible(true);
         lblSourceFieldName.setEnabled(true);
         cmbSourceFieldName.setEnabled(true);
         cmbSourceFieldName.setItems(WorkflowController.getWfItemSessionVars(WorkflowController.getWfItemByName(source)));
         // Unlike populateItemProperties, this always shows the first variable rather than a
         // stored map name.
         cmbSourceFieldName.setText( LocalizedText.getLocalizedString(cmbSourceFieldName.getItem(0), Locale.getDefault(), false));
         String mapName = cmbSourceFieldName.getText();
         if ((!mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) && (!mapName.equals(LocalizedText.getLocalizedString("SELECT"))))
            setSourceFieldNameSelection(mapName);
         
            btnSourceFileDirectoryPreservePath.setVisible(false);
            btnSourceFileDoNotDelete.setVisible(false);        
      }
      else if (type.equals("LOCAL_FILE_SYSTEM"))
      {
         lblSourceFileDirectory.setVisible(true);
         txtSourceFileDirectory.setVisible(true);
         lblSourceFileMask.setVisible(true);
         txtSourceFileMask.setVisible(true);
         btnSourceFileMask.setVisible(true);
         btnSourceFileDirectory.setVisible(true);
         btnSourceFileDirectoryPreservePath.setVisible(true);
         btnSourceFileDoNotDelete.setVisible(true);
         btnFileBrowser.setVisible(true);
         btnFolderBrowser.setVisible(true);
         lblSourceFieldName.setVisible(false);
         cmbSourceFieldName.setVisible(false);
      }
      
      else 
      {
         // Any type not matched above is treated as static data, and the group combo's current
         // value is stored at once through saveStaticWfGroup.
         lblStaticDataWfGroup.setVisible(true);
         cmbStaticDataWfGroup.setVisible(true);
         lblStaticDataOutboundTemplate.setVisible(true);
         cmbStaticDataOutboundTemplate.setVisible(true);
         btnViewOutboundTemplate.setEnabled(false);
         btnViewOutboundTemplate.setVisible(true);

         lblSourceFieldName.setVisible(false);
         cmbSourceFieldName.setVisible(false);
         try 
         {
            AdapterBase adapterBase = com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter;
            if (adapterBase instanceof DatabaseAdapter)
            {
               DatabaseAdapter db = (DatabaseAdapter) adapterBase;
               db.lblDelimiter.setVisible(false);
               db.btnDelimiter.setVisible(false);
            }
         } catch (Exception e) {e.printStackTrace();}
         btnSourceFileDirectoryPreservePath.setVisible(false);
         btnSourceFileDoNotDelete.setVisible(false);        
         saveStaticWfGroup();
      }

   }
   
   /*********************************************************************************************
    * clearOutboundTemplate - reset outbound template information and its controls
    * 
    */
   private void clearOutboundTemplate()
   {
	 // Removes the static-data template from the outbound template object and from the map, and
	 // resets the template combo to a single EMPTY_COMBO entry. Each step checks for null or
	 // disposal, and errors are printed instead of raised.
	 try
	 {
		 OutboundTemplate ot = sendData.getOutboundTemplate();
		 if(ot!=null){
			// The location becomes an empty string while the file name becomes null.
			ot.setTemplateLocation("");
			ot.setTemplateFileName(null);
		 }

		 if(adapterAttributeMap!=null) {
	        adapterAttributeMap.put( "TEMPLATE_LOCATION", null);
	        adapterAttributeMap.put( "TEMPLATE", null);
	     }
		 
		 if(cmbStaticDataOutboundTemplate!=null && !cmbStaticDataOutboundTemplate.isDisposed()){		 		 			 
			 cmbStaticDataOutboundTemplate.setItems(new String[] {LocalizedText.getLocalizedString("EMPTY_COMBO")});
			 cmbStaticDataOutboundTemplate.select(0);
		 }
	 }
	 catch(Exception ex){
		 ex.printStackTrace();
	 }
	 
   }
	
	// Controller singleton. Its adapter map gives the runtime adapter for a type, whose
	// outbound-specific keys are removed when override is turned off or the connection changes.
	BridgeGateController bc = BridgeGateController.getInstance();
	
	
	// Switches the connection section between predefined and hand-configured modes. The connection
	// editor button also needs account rights. In predefined mode the sub-form is disabled and the
	// combo's connection is applied unless it is a placeholder. In hand-configured mode PREDEFINED
	// and override are dropped, ADAPTER_TYPE (or FILE) picks the type, and the sub-form is rebuilt
	// from the step map.
	private void setUsePreDefSelection(boolean usePredefined) {
		
		boolean hasAccountRights = usePredefined;
		
		if (!AuthUtils.userHasAccountRights())
			hasAccountRights = false;
		
		lblPreDefConnection.setEnabled(usePredefined);
		cmbPreDefConnection.setEnabled(usePredefined);
		btnOpenDataConnectionDialog.setEnabled(hasAccountRights);
		btnOverride.setEnabled(usePredefined);
		lblAdapterType.setEnabled(!usePredefined);
		cmbAdapterType.setEnabled(!usePredefined);
		lblAdapterType.setVisible(true);
		cmbAdapterType.setVisible(true);
		if (usePredefined) {
			// Also disables cmbAdapterType, as enableAdapterControls always does.
			enableAdapterControls(false);
		
			String preDef = cmbPreDefConnection.getText();
			if (preDef.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || (preDef.equals(LocalizedText.getLocalizedString("SELECT"))))
				return;
			else
				setPreDefConnectionSelection(preDef);
			
				
		} else {
			adapterAttributeMap.remove("PREDEFINED");
			btnOverride.setEnabled(false);
			btnOverride.setSelection(false);
			String adapterType = adapterAttributeMap.get("ADAPTER_TYPE")!=null ? 
					(String)adapterAttributeMap.get("ADAPTER_TYPE") : 
						"FILE";  //Default to File when switching from predefined to manual
			cmbAdapterType.setText(AdapterFactory.getLocalizedTypeFromDataType(adapterType));
			// enableAdapterControls disables the type combo in every case, so it is enabled again
			// right after.
			enableAdapterControls(true);
			cmbAdapterType.setEnabled(true); 
			adapterViewForm.setContent(com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.createOutboundAdapter(adapterType, adapterViewForm, adapterAttributeMap, adapterAttributeMap, 34));
					
		}
	}
	
	private void enableAdapterControls(boolean enable) {
		enableAdapterControls(enable,false);
	}
	
	// Text boxes are emptied and combos lose all their items; other controls are left as they are.
	private void clearFieldControl(Control control) {
		if (control instanceof Text) ((Text)control).setText("");
		if (control instanceof Combo) ((Combo)control).removeAll();
	}
	
	// Sets the enabled state of each control in the adapter sub-form, recursing into nested
	// composites, and can also clear the top-level text boxes and combos. The adapter type combo
	// is disabled whatever the argument. The MQ header fields button stays enabled regardless, and
	// when enabling an MQ sub-form the cipher suite controls follow the SSL checkbox instead of
	// the general state.
	private void enableAdapterControls(boolean enable,boolean clearFields) {
		
		lblAdapterType.setEnabled(enable);
		cmbAdapterType.setEnabled(false);
		
		// Returns early when no sub-form has been set on the ViewForm.
		Composite adapterComp = ((Composite)adapterViewForm.getContent());
		
		if(adapterComp == null)
			return;
		
		Control[] controls = adapterComp.getChildren();
		
		for (int i=0; i<controls.length; i++) {
			if (controls[i].isDisposed())
				continue;
			if (controls[i] instanceof Button && LocalizedText.getLocalizedString("LBL_MQ_HEADER_FIELDS").equals(((Button)controls[i]).getText()) ) 
					controls[i].setEnabled(true);
			else
				controls[i].setEnabled(enable);
			
			// Clearing only reaches direct children; the recursive helper only changes enabled
			// state.
			if ( clearFields ) 
				clearFieldControl(controls[i]);
			
					
			if (controls[i] instanceof Composite) {
				enableAdapterControlsRecurse(enable, (Composite)controls[i]);
			}
		}
		
		if ( enable && com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter instanceof MQAdapter) {
			// determine if cipher suite should also be updated
			MQAdapter mqa = (MQAdapter) com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter;
			if ( !mqa.lblCipherSuite.isDisposed() && !mqa.btnSSL.isDisposed()) {
				mqa.lblCipherSuite.setEnabled( mqa.btnSSL.getSelection() );
				mqa.cmbCipherSuite.setEnabled( mqa.btnSSL.getSelection() );
			}
		}
			
	}
	
	// Recursive part of enableAdapterControls: it skips disposed controls and changes enabled
	// state only.
	private void enableAdapterControlsRecurse(boolean enable, Composite anotherComp) {
		if (anotherComp == null)
			return;
		
		Control[] controls = anotherComp.getChildren();
		
		for (int i=0; i<controls.length; i++) {
			if (controls[i].isDisposed())
				continue;
			controls[i].setEnabled(enable);
			if (controls[i] instanceof Composite) 
				enableAdapterControlsRecurse(enable, (Composite)controls[i]);
		}
	}
	
	// Records OVERRIDE as TRUE or FALSE. Turning it off drops custom HTTP header fields and every
	// outbound-specific key of the current adapter type, then applies the predefined connection
	// again so its values return. Turning it on hands the step map to the current sub-form so
	// edits go into it. In both cases the local file wildcard rules are checked again, and the
	// sub-form is enabled only while overriding.
	private void setOverrideSelection(boolean override) {
		
		adapterAttributeMap.put("OVERRIDE", override ? "TRUE" : "FALSE");
			
		if (!override) {
			adapterAttributeMap.remove("HTTP_CUSTOM_HEADER_FIELDS");
			try {
				String adapterType = AdapterFactory.getDataTypeFromLocalizedType(cmbAdapterType.getText());
				if (adapterType != null && adapterType.length() > 0) {
					HashMap adapterMap = bc.getAdapterMap();
					com.norsalor.bridgegate.adapter.AdapterBase adapter = (com.norsalor.bridgegate.adapter.AdapterBase)adapterMap.get(adapterType);
					ArrayList adapterSpecificKeys =  adapter.getOutboundSpecificKeys();
					for (int i=0; i<adapterSpecificKeys.size(); i++) {
						try {
							String key = (String)adapterSpecificKeys.get(i);
							adapterAttributeMap.remove(key);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}					
			} catch (Exception e) {
				e.printStackTrace();
			}
			// With OVERRIDE now FALSE, the merge in setPreDefConnectionSelection keeps the
			// connection's values for shared keys.
			setPreDefConnectionSelection(cmbPreDefConnection.getText());
		} else {
			if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter!=null)
				com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.setAdapterMap(adapterAttributeMap);
		}		
		
		// check wildcard states
		if ( LocalizedText.getLocalizedString("LOCAL_FILE_SYSTEM").equals(cmbDataSourceType.getText()) ) {
			checkSourceMaskWildcards();
		}
		
		enableAdapterControls(override);
	}
	
	
	// Applies the chosen QoS type to the map and the controls. Both real types reset
	// TIME_BEFORE_RETRY to 600 seconds, which is 10 minutes. Retry logic removes
	// GUARANTY_DELIVERY. Guaranteed delivery sets it to TRUE and removes RETRY_COUNT and the HTTP
	// codes. The placeholder removes all four QoS keys.
	private void setQoSTypeSelection() {
		String adapterType = AdapterFactory.getDataTypeFromLocalizedType(cmbAdapterType.getText());
		if (cmbQoSType.getText().equals(LocalizedText.getLocalizedString("LBL_RETRY_LOGIC"))) { // Retry Logic
			
			adapterAttributeMap.put("TIME_BEFORE_RETRY", "600");
			adapterAttributeMap.remove("GUARANTY_DELIVERY");
			if ("HTTP".equals( adapterType ) ) {
				// HTTP adapter offers HTTP codes
				lblQOSHttpCode.setVisible(true);
				txtQOSHttpCode.setVisible(true);
				btnQOSHttpCode.setVisible(true);
			} else {
				adapterAttributeMap.remove("QOS_HTTP_CODES");
				lblQOSHttpCode.setVisible(false);
				txtQOSHttpCode.setVisible(false);
				btnQOSHttpCode.setVisible(false);
			}
			lblNumRetries.setVisible(true);
			txtNumRetries.setVisible(true);
			btnNumRetries.setVisible(true);
			
			lblRetryWait.setVisible(true);
			spinHours.setVisible(true);
			spinMinutes.setVisible(true);
			spinSeconds.setVisible(true);
			lblSeconds.setVisible(true);
			lblMinutes.setVisible(true);
			lblHours.setVisible(true);
			
			btnRetryWaitUseSessionData.setVisible(true);
			lblRetryWaitSessDataSeconds.setVisible(true);
			txtRetryWaitSessDataSeconds.setVisible(true);
			btnRetryWait.setVisible(true);
			lblRetryWaitSessDataSeconds.setEnabled(btnRetryWaitUseSessionData.getSelection());
			txtRetryWaitSessDataSeconds.setEnabled(btnRetryWaitUseSessionData.getSelection());
			btnRetryWait.setEnabled(btnRetryWaitUseSessionData.getSelection());
			
			// Retry logic has no failure notice or error handler, so those controls are hidden.
			lblNotifyAfter1.setVisible(false);
			txtNotifyAfter.setVisible(false);
			lblNotifyAfter2.setVisible(false);
			lblErrorHandler.setVisible(false);
			cmbErrorHandler.setVisible(false);
		} else if (cmbQoSType.getText().equals(LocalizedText.getLocalizedString("LBL_GUARANTEED_DELIVERY"))) { // Guaranteed Delivery
			adapterAttributeMap.put("GUARANTY_DELIVERY", "TRUE");
			adapterAttributeMap.put("TIME_BEFORE_RETRY", "600");
			adapterAttributeMap.remove("RETRY_COUNT");
			adapterAttributeMap.remove("QOS_HTTP_CODES");
			txtNumRetries.setText("");
			lblQOSHttpCode.setVisible(false);
			txtQOSHttpCode.setVisible(false);
			txtQOSHttpCode.setText("");
			btnQOSHttpCode.setVisible(false);
			lblNumRetries.setVisible(false);
			txtNumRetries.setVisible(false);
			btnNumRetries.setVisible(false);
			
			lblRetryWait.setVisible(true);
			spinHours.setVisible(true);
			spinMinutes.setVisible(true);
			spinSeconds.setVisible(true);
			lblSeconds.setVisible(true);
			lblMinutes.setVisible(true);
			lblHours.setVisible(true);
			btnRetryWaitUseSessionData.setVisible(true);
			lblRetryWaitSessDataSeconds.setVisible(true);
			txtRetryWaitSessDataSeconds.setVisible(true);
			btnRetryWait.setVisible(true);
			lblRetryWaitSessDataSeconds.setEnabled(btnRetryWaitUseSessionData.getSelection());
			txtRetryWaitSessDataSeconds.setEnabled(btnRetryWaitUseSessionData.getSelection());
			btnRetryWait.setEnabled(btnRetryWaitUseSessionData.getSelection());
			
			// Guaranteed delivery shows the notify-after count and error handler, starting with an
			// empty count.
			lblNotifyAfter1.setVisible(true);
			txtNotifyAfter.setVisible(true);
			txtNotifyAfter.setText("");
			lblNotifyAfter2.setVisible(true);
			lblErrorHandler.setVisible(true);
			cmbErrorHandler.setVisible(true);
		} else {
			adapterAttributeMap.remove("GUARANTY_DELIVERY");
			adapterAttributeMap.remove("RETRY_COUNT");
			adapterAttributeMap.remove("TIME_BEFORE_RETRY");
			adapterAttributeMap.remove("QOS_HTTP_CODES");
			
			lblQOSHttpCode.setVisible(false);
			txtQOSHttpCode.setVisible(false);
			btnQOSHttpCode.setVisible(false);
			lblNumRetries.setVisible(false);
			txtNumRetries.setVisible(false);
			txtNumRetries.setText("");
			lblRetryWait.setVisible(false);
			lblHours.setVisible(false);
			spinHours.setVisible(false);
			spinHours.setSelection(0);
			lblMinutes.setVisible(false);
			spinMinutes.setVisible(false);
			spinMinutes.setSelection(10);
			lblSeconds.setVisible(false);
			spinSeconds.setVisible(false);
			spinSeconds.setSelection(0);
			lblNotifyAfter1.setVisible(false);
			txtNotifyAfter.setVisible(false);
			txtNotifyAfter.setText("");
			lblNotifyAfter2.setVisible(false);
			lblErrorHandler.setVisible(false);
			cmbErrorHandler.setVisible(false);
			cmbErrorHandler.setText(cmbErrorHandler.getItem(0));
			btnRetryWaitUseSessionData.setVisible(false);
			lblRetryWaitSessDataSeconds.setVisible(false);
			txtRetryWaitSessDataSeconds.setVisible(false);
			txtRetryWaitSessDataSeconds.setText("");
			btnRetryWait.setVisible(false);
		}
	}
	
	
	
	// True only for the fifteen encoding keys listed here; any other key, including
	// DEFAULT_ENCODING, gives false.
	private boolean showEncodingByteReplacementWidgets(String encoding) {
		
		boolean retVal = false;
		
		if ("OI-Shift_JIS".equals(encoding)) {
			retVal = true;
		} else if ("ISO-2022-JP".equals(encoding)) {
			retVal = true;
		} else if ("EUC-JP".equals(encoding)) {
			retVal = true;
		} else if ("EBCDIC-JP".equals(encoding)) {
			retVal = true;
		} else if ("EBCDIK-JP".equals(encoding)) {
			retVal = true;
		} else if ("IBM-KANJI_NO-MIX".equals(encoding)) {
			retVal = true;
		} else if ("IBM-KANJI_EBCDIC-JP".equals(encoding)) {
			retVal = true;
		} else if ("IBM-KANJI_EBCDIK-JP".equals(encoding)) {
			retVal = true;
		} else if ("IBM-JAPAN".equals(encoding)) {
			retVal = true;
		} else if ("EBCDIC-JEF".equals(encoding)) {
			retVal = true;
		} else if ("EBCDIK-JEF".equals(encoding)) {
			retVal = true;
		} else if ("JEF-KANJI".equals(encoding)) {
			retVal = true;
		} else if ("JEF-KANJI_EBCDIC".equals(encoding)) {
			retVal = true;
		} else if ("JEF-KANJI_EBCDIK".equals(encoding)) {
			retVal = true;
		} else if ("FUJITSU-JAPAN".equals(encoding)) {
			retVal = true;
		}

		return retVal;
	}
	
	// Normalizes the three spinners and stores their total in seconds as TIME_BEFORE_RETRY.
	// Overflow carries upward one step per recursive call: 60 seconds become 0 plus a minute, 60
	// minutes become 0 plus an hour, and 24 hours reset to 0:00:01. For example 1:59:60 becomes
	// 1:60:00, then 2:00:00, stored as 7200. A total of 0 shows an error and is raised to 1
	// second.
	private void saveSpinnerLogic() {
		int hours = spinHours.getSelection();
		int minutes = spinMinutes.getSelection();
		int seconds = spinSeconds.getSelection();
		
		if (seconds >= 60) {
			spinSeconds.setSelection(0);
			spinMinutes.setSelection( spinMinutes.getSelection() + 1);
			saveSpinnerLogic();
			return;
		}
		if (minutes >= 60) {
			spinMinutes.setSelection(0);
			spinHours.setSelection(spinHours.getSelection() + 1);
			saveSpinnerLogic();
			return;
		}
		if (hours >= 24) {
			spinHours.setSelection(0);
			spinMinutes.setSelection(0);
			spinSeconds.setSelection(1);
			saveSpinnerLogic();
			return;
		}

		hours = spinHours.getSelection();
		minutes = spinMinutes.getSelection();
		seconds = spinSeconds.getSelection();
		
		int SECONDS_PER_MINUTE = 60;
		// 60 × 60 = 3600 seconds per hour.
		int SECONDS_PER_HOURS = (SECONDS_PER_MINUTE*SECONDS_PER_MINUTE);
		
		int totalSeconds = (hours*SECONDS_PER_HOURS);
		totalSeconds += (minutes*SECONDS_PER_MINUTE);
		totalSeconds += seconds;
		if (totalSeconds < 1) {
			DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_MIN_VALUE_FOR_QOS_RETRY_IS_"));
			dt.setNextPlaceHolder("1");
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(dt.getText());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			totalSeconds = 1;
			spinHours.setSelection(0);
			spinMinutes.setSelection(0);
			spinSeconds.setSelection(1);
		}
		adapterAttributeMap.put("TIME_BEFORE_RETRY", "" + totalSeconds);
	
	}

	// Description tab, kept as a field so the comments listener can switch its icon.
	TabItem tabItem2;
	
	// A wildcard source mask leaves no single target file name, so the adapter's file name fields are disabled
	private void checkSourceMaskWildcards() {
		try {
			// Acts only while the shell and its display are alive. The mask is read from
			// txtSourceFileMask, not from the step.
			if (this.shell != null && (!this.shell.isDisposed())) {
				if (this.shell.getDisplay() != null && (!this.shell.getDisplay().isDisposed())) {
					if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter instanceof FileAdapter) {
						final FileAdapter adapter = (FileAdapter) com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter;
						// File adapter: a wildcard mask without zip clears FILENAME on the step
						// and the adapter map, disables the file name and append controls, and
						// forces APPEND_FILE to FALSE; with zip, the name inside the zip is
						// cleared and disabled instead. Without a wildcard the fields are enabled
						// again, but only when the sub-form can be edited (hand-configured or
						// override).
						if (Utils.containsWildcard(txtSourceFileMask.getText()) && !adapter.btnZip.getSelection()) {
							this.sendData.setFileName(null);
							adapter.getAdapterMap().remove("FILENAME");
							adapter.lblFileName.setEnabled(false);
							adapter.txtFileName.setEnabled(false);
							adapter.txtFileName.setText("");
							adapter.btnFileName.setEnabled(false);
							adapter.btnAppendFile.setEnabled(false);
							adapter.btnAppendFile.setSelection(false);
							adapter.getAdapterMap().put("APPEND_FILE", "FALSE");
						} else if (this.btnCurrentConn.getSelection() || this.btnOverride.getSelection()) {
							adapter.lblFileName.setEnabled(true);
							adapter.txtFileName.setEnabled(true);
							adapter.btnFileName.setEnabled(true);
							adapter.btnAppendFile.setEnabled(true);
						}
						if (Utils.containsWildcard(txtSourceFileMask.getText()) && adapter.btnZip.getSelection()) {
							adapter.getAdapterMap().remove("FILE_NAME_WITHIN_ZIP");
							adapter.lblZipFileName.setEnabled(false);
							adapter.txtZipFileName.setEnabled(false);
							adapter.txtZipFileName.setText("");
							adapter.btnZipFileName.setEnabled(false);
						} else if (this.btnCurrentConn.getSelection() || this.btnOverride.getSelection()) {
							adapter.txtZipFileName.setEnabled(true);
							adapter.lblZipFileName.setEnabled(true);
							adapter.btnZipFileName.setEnabled(true);
						}
					} else if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter instanceof FTPAdapter) {
						// The FTP adapter's zip state comes from its zip menu item, not a zip
						// button; there is no append option.
						final FTPAdapter adapter = (FTPAdapter) com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter;
						if (Utils.containsWildcard(txtSourceFileMask.getText()) && !adapter.btnZipMenuItem.getSelection()) {
							this.sendData.setFileName(null);
							adapter.getAdapterMap().remove("FILENAME");
							adapter.lblFileName.setEnabled(false);
							adapter.txtFileName.setEnabled(false);
							adapter.txtFileName.setText("");
							adapter.btnFileName.setEnabled(false);
						} else if (this.btnCurrentConn.getSelection() || this.btnOverride.getSelection()) {
							adapter.lblFileName.setEnabled(true);
							adapter.txtFileName.setEnabled(true);
							adapter.btnFileName.setEnabled(true);
						}
						if (Utils.containsWildcard(txtSourceFileMask.getText()) && adapter.btnZipMenuItem.getSelection()) {
							adapter.getAdapterMap().remove("FILE_NAME_WITHIN_ZIP");
							adapter.lblZipFileName.setEnabled(false);
							adapter.txtZipFileName.setEnabled(false);
							adapter.txtZipFileName.setText("");
							adapter.btnZipFileName.setEnabled(false);
						} else if (this.btnCurrentConn.getSelection() || this.btnOverride.getSelection()) {
							adapter.txtZipFileName.setEnabled(true);
							adapter.lblZipFileName.setEnabled(true);
							adapter.btnZipFileName.setEnabled(true);
						}
					} else if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter instanceof BridgeGateFTPAdapter) {
						final BridgeGateFTPAdapter adapter = (BridgeGateFTPAdapter) com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter;
						if (Utils.containsWildcard(txtSourceFileMask.getText()) && !adapter.btnZip.getSelection()) {
							this.sendData.setFileName(null);
							adapter.getAdapterMap().remove("FILENAME");
							adapter.lblFileName.setEnabled(false);
							adapter.txtFileName.setEnabled(false);
							adapter.txtFileName.setText("");
							adapter.btnFileName.setEnabled(false);
						} else if (this.btnCurrentConn.getSelection() || this.btnOverride.getSelection()) {
							adapter.lblFileName.setEnabled(true);
							adapter.txtFileName.setEnabled(true);
							adapter.btnFileName.setEnabled(true);
						}
						if (Utils.containsWildcard(txtSourceFileMask.getText()) && adapter.btnZip.getSelection()) {
							adapter.getAdapterMap().remove("FILE_NAME_WITHIN_ZIP");
							adapter.lblZipFileName.setEnabled(false);
							adapter.txtZipFileName.setEnabled(false);
							adapter.txtZipFileName.setText("");
							adapter.btnZipFileName.setEnabled(false);
						} else if (this.btnCurrentConn.getSelection() || this.btnOverride.getSelection()) {
							adapter.txtZipFileName.setEnabled(true);
							adapter.lblZipFileName.setEnabled(true);
							adapter.btnZipFileName.setEnabled(true);
						}
					} else if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter instanceof CommandPromptAdapter) {
						final CommandPromptAdapter adapter = (CommandPromptAdapter) com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter;
						if (Utils.containsWildcard(txtSourceFileMask.getText()) && !adapter.btnZip.getSelection()) {
							this.sendData.setFileName(null);
							adapter.getAdapterMap().remove("FILENAME");
							adapter.lblFileName.setEnabled(false);
							adapter.txtFileName.setEnabled(false);
							adapter.txtFileName.setText("");
							adapter.btnFileName.setEnabled(false);
						} else if (this.btnCurrentConn.getSelection() || this.btnOverride.getSelection()) {
							adapter.lblFileName.setEnabled(true);
							adapter.txtFileName.setEnabled(true);
							adapter.btnFileName.setEnabled(true);
						}
						if (Utils.containsWildcard(txtSourceFileMask.getText()) && adapter.btnZip.getSelection()) {
							adapter.getAdapterMap().remove("FILE_NAME_WITHIN_ZIP");
							adapter.lblZipFileName.setEnabled(false);
							adapter.txtZipFileName.setEnabled(false);
							adapter.txtZipFileName.setText("");
							adapter.btnZipFileName.setEnabled(false);
						} else if (this.btnCurrentConn.getSelection() || this.btnOverride.getSelection()) {
							adapter.txtZipFileName.setEnabled(true);
							adapter.lblZipFileName.setEnabled(true);
							adapter.btnZipFileName.setEnabled(true);
						}
					} else if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter instanceof EmailAdapter) {
						final EmailAdapter adapter = (EmailAdapter) com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter;
						if (Utils.containsWildcard(txtSourceFileMask.getText()) && adapter.btnZip.getSelection()) {
							adapter.getAdapterMap().remove("FILE_NAME_WITHIN_ZIP");
							adapter.lblZipFileName.setEnabled(false);
							adapter.txtZipFileName.setEnabled(false);
							adapter.txtZipFileName.setText("");
							adapter.btnZipFileName.setEnabled(false);
						} else if (this.btnCurrentConn.getSelection() || this.btnOverride.getSelection()) {
							adapter.txtZipFileName.setEnabled(true);
							adapter.lblZipFileName.setEnabled(true);
							adapter.btnZipFileName.setEnabled(true);
						}
					} else if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter instanceof HTTPAdapter) {
						final HTTPAdapter adapter = (HTTPAdapter) com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter;
						if (Utils.containsWildcard(txtSourceFileMask.getText()) && adapter.btnZip.getSelection()) {
							adapter.getAdapterMap().remove("FILE_NAME_WITHIN_ZIP");
							adapter.lblZipFileName.setEnabled(false);
							adapter.txtZipFileName.setEnabled(false);
							adapter.txtZipFileName.setText("");
							adapter.btnZipFileName.setEnabled(false);
						} else if (this.btnCurrentConn.getSelection() || this.btnOverride.getSelection()) {
							adapter.txtZipFileName.setEnabled(true);
							adapter.lblZipFileName.setEnabled(true);
							adapter.btnZipFileName.setEnabled(true);
						}
					} else if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter instanceof SocketAdapter) {
						final SocketAdapter adapter = (SocketAdapter) com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter;
						if (Utils.containsWildcard(txtSourceFileMask.getText()) && adapter.btnZip.getSelection()) {
							adapter.getAdapterMap().remove("FILE_NAME_WITHIN_ZIP");
							adapter.lblZipFileName.setEnabled(false);
							adapter.txtZipFileName.setEnabled(false);
							adapter.txtZipFileName.setText("");
							adapter.btnZipFileName.setEnabled(false);
						} else if (this.btnCurrentConn.getSelection() || this.btnOverride.getSelection()) {
							adapter.txtZipFileName.setEnabled(true);
							adapter.lblZipFileName.setEnabled(true);
							adapter.btnZipFileName.setEnabled(true);
						}
					}
				}
			}
		} catch (NullPointerException npe) {
			System.out.println("SendData Wildcard Catch: " + (npe != null ? npe.getMessage() : ""));
		} catch (SWTException swte) {
			System.out.println("SendData Wildcard Catch: " + (swte != null ? swte.getMessage() : ""));
		} 
	}
	
	// Builds the description tab: a heading with the step name and a multi-line comments box.
	// Comments are saved on focus loss, and the tab and tree icons switch to their
	// with-description versions whenever text is present.
	protected void createItemDescriptionComposite(final TabFolder tabFolder, final TabItem tabItem) {
		final ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		final Composite descriptionComposite = new Composite(scroller, (SWT.NONE));
		descriptionComposite.setLayout(new FormLayout());
		scroller.setContent(descriptionComposite);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		scroller.setMinWidth(300);
		scroller.setMinHeight(50);
		scroller.getVerticalBar().setPageIncrement(200);
		this.lblDesc = new Label(descriptionComposite, SWT.NONE);
		this.lblDesc.setText(WorkflowController.setDescriptionTabName(this.sendData.getName(), 50));
		Text txtComments;
		txtComments = new Text(descriptionComposite, SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.BORDER);
		txtComments.addFocusListener(new FocusAdapter() {
			public void focusLost(final FocusEvent e) {
				try {
					sendData.setComments(txtComments.getText());
					if (txtComments.getText() != null && (!txtComments.getText().isEmpty())) {
						tabItem2.setImage(ImageManager.imgViewerIconWithDescr16);
						// The tree item's icon comes from the image map by the step's
						// with-description 16-pixel path.
						WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(sendData.getWithDescrImagePath16()));
					} else {
						tabItem2.setImage(ImageManager.imgViewerIcon24x16);
						WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(sendData.getImagePath24x16()));
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		txtComments.setText(this.sendData.getComments() != null ? this.sendData.getComments() : "");
		FormData data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		data.width = 500;
		this.lblDesc.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.lblDesc, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.bottom = new FormAttachment(100, -10);
		data.height = 100;
		txtComments.setLayoutData(data);
		descriptionComposite.layout(true);
		tabItem.setControl(scroller);
	}

	// Decides whether the name box holds an acceptable new name. Blank or unchanged text restores
	// the old name and returns false. A name already used by a workflow item shows an error,
	// restores the old name and returns false. Otherwise the trimmed name is written back and true
	// is returned, so " Send2 " with no clash becomes "Send2".
	private boolean isUniqueItemName() {
		final String newName = this.txtSendDataName.getText().trim();
		final String oldName = this.sendData.getName() != null ? this.sendData.getName().trim() : "";
		// The comparison uses trimmed text, so "A " counts as the same as "A".
		if (newName == null || newName.length() == 0 || newName.equals(oldName)) {
			this.txtSendDataName.setText(oldName);
			return false;
		} else {
			// check to see if the name already exists
			final boolean doesWfItemExist = WorkflowController.doesWfItemExistByName(newName);
			if (doesWfItemExist) {
				final MessageBox box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_WFITEM_NAMES_MUST_BE_UNIQUE"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				this.txtSendDataName.setText(oldName);
				return false;
			} else {
				this.txtSendDataName.setText(newName);
			}
			return true;
		}
	}
	
	// Applies the combo's connection again after the connection dialog closes. Nothing happens if
	// the combo is gone or names no known connection. Otherwise the override checkbox is cleared
	// and PREDEFINED removed, and for a real name the connection is applied and the current screen
	// reloaded.
	private void onPredefinedConnectionChange() {
		try {
			if (this.cmbPreDefConnection == null || this.cmbPreDefConnection.isDisposed()) return;
			final String preDef = this.cmbPreDefConnection.getText();
			final DataConnection dc = Session.getDataConnectionByName("OUT", preDef);
			if (dc == null) return;
			this.btnOverride.setSelection(false);
			this.adapterAttributeMap.remove("PREDEFINED");
			if (!(preDef.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || preDef.equals(LocalizedText.getLocalizedString("SELECT")))) {
				setPreDefConnectionSelection(preDef);
				SashManager.reloadCurrentScreen();
			}
		} catch (Throwable t) {
			new ExceptionScreen(t);
		}
	}

	// When the type really changes, removes the old type's attributes from the map with the
	// matching Utils helper. Only the old value is trimmed for the comparison. FILE to FTP calls
	// clearFileAttributeValues; FILE to FILE or an unknown old type calls nothing. Kafka and Azure
	// are checked after the chain, and no name matches more than one test, so at most one helper
	// runs.
	private void clearPreviousAdapterAttributeValue(final String oldAdapterAttributeValues, final String newAdapterAttributeValues) {
		if (oldAdapterAttributeValues != null && (!oldAdapterAttributeValues.trim().equals(newAdapterAttributeValues))) {
			if (oldAdapterAttributeValues.equals("FILE")) {
				Utils.clearFileAttributeValues(this.adapterAttributeMap, true);
			} else if (oldAdapterAttributeValues.equals("FTP")) {
				Utils.clearFTPAttributeValues(this.adapterAttributeMap, true);
			} else if (oldAdapterAttributeValues.equals("SOCKET")) {
				Utils.clearSocketAttributeValues(this.adapterAttributeMap, true);
			} else if (oldAdapterAttributeValues.equals("EMAIL")) {
				Utils.clearEmailAttributeValues(this.adapterAttributeMap, true);
			} else if (oldAdapterAttributeValues.equals("HTTP")) {
				Utils.clearHttpAttributeValues(this.adapterAttributeMap, true);
			} else if (oldAdapterAttributeValues.equals("SERVLET")) {
				Utils.clearServletAttributeValues(this.adapterAttributeMap, true);
			} else if (oldAdapterAttributeValues.equals("CMD")) {
				Utils.clearCMDAttributeValues(this.adapterAttributeMap, true);
			} else if (oldAdapterAttributeValues.equals("DATABASE")) {
				Utils.clearDatabaseAttributeValues(this.adapterAttributeMap, true);
			} else if (oldAdapterAttributeValues.equals("SALESFORCE")) {
				Utils.clearSalesForceAttributeValues(this.adapterAttributeMap, true);
			} else if (oldAdapterAttributeValues.equals("BridgeGateFTP")) {
				Utils.clearBridgeGateFTPAttributeValues(this.adapterAttributeMap, true);
			} else if (oldAdapterAttributeValues.equals("JMS")) {
				Utils.clearJMSAttributeValues(this.adapterAttributeMap, true);
			} else if (oldAdapterAttributeValues.equals("Web Service")) {
				Utils.clearWebServiceAttributeValues(this.adapterAttributeMap, true);
			} else if (oldAdapterAttributeValues.equals("BridgeGateHTTP")) {
				Utils.clearBridgeGateHTTPAttributeValues(this.adapterAttributeMap, true);
			} else if (oldAdapterAttributeValues.equals("Synchronous Response")) {
				Utils.clearSynchronousResponseAttributeValues(this.adapterAttributeMap, true);
			} else if (oldAdapterAttributeValues.equals("BridgeGateSocket")) {
				Utils.clearBridgeGateSocketAttributeValues(this.adapterAttributeMap, true);
			} else if (oldAdapterAttributeValues.equals("BridgeGateJMS")) {
				Utils.clearBridgeGateJMSAttributeValues(this.adapterAttributeMap, true);
			} else if (oldAdapterAttributeValues.equals("MQ Series")) {
				Utils.clearMQSeriesAttributeValues(this.adapterAttributeMap, true);
			} else if (oldAdapterAttributeValues.equals("AS2")) {
				Utils.clearAS2AttributeValues(this.adapterAttributeMap, true);
			} else if (oldAdapterAttributeValues.equals("Command Prompt")) {
				Utils.clearCommandPromptAttributeValues(this.adapterAttributeMap, true);
			} else if (oldAdapterAttributeValues.equals("SSH")) {
				Utils.clearSSHAttributeValues(this.adapterAttributeMap, true);
			} else if (oldAdapterAttributeValues.equals("BridgeGateWebService")) {
				Utils.clearBridgeGateWebServicesAttributeValues(this.adapterAttributeMap, true);
			} else if (oldAdapterAttributeValues.equals("DATA STREAM") || oldAdapterAttributeValues.equals("Data Stream")) {
				Utils.clearDataStreamAttributeValues(this.adapterAttributeMap, true);
			}
			if (oldAdapterAttributeValues.equals("Kafka")) {
				Utils.clearKafkaAttributeValues(this.adapterAttributeMap, true);
			}
			if (oldAdapterAttributeValues.equals("Azure")) {
				Utils.clearAzureAttributeValues(this.adapterAttributeMap, true);
			}
		}
	}
	
	// Reloads the encoding list for ADAPTER_TYPE and selects the stored encoding. When none is
	// stored, it is empty, or the new list lacks it, DEFAULT_ENCODING is shown. The map's ENCODING
	// is not changed by that fallback; it is only rewritten when an encoding is picked.
	private void setEncodingComboForAdapter() {
		final String adapterType = (String) this.adapterAttributeMap.get("ADAPTER_TYPE");
		this.cmbEncoding.setItems(EncodingUtil.getSendDataEncodings(adapterType));
		String encoding = this.adapterAttributeMap.get("ENCODING") != null ? (String) this.adapterAttributeMap.get("ENCODING") : "DEFAULT_ENCODING";
		if(encoding.length() == 0 || !EncodingUtil.isEncodingInArray(this.cmbEncoding.getItems(), encoding)) {
			encoding = "DEFAULT_ENCODING";
		}
		this.cmbEncoding.setText(LocalizedText.getLocalizedString(encoding));
	}
	
	
	/**
	 * Set the data source map name
	 * @param mapName
	 */
	public void setSourceFieldNameSelection(String mapName) {
		try {
			// Without a step there is nothing to store.
			if (sendData == null) {
				return;
			}

			// Reduces the name to its core map name for selectedWfItem; a null result or a
			// placeholder clears the stored name. The combo then shows the stored name localized,
			// or its first item when none is stored.
			String srcMapName = Utils.getCoreMapName(mapName, selectedWfItem);
			if (srcMapName != null && !srcMapName.equals(LocalizedText.getLocalizedString("SELECT")) 
					&& !srcMapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
				sendData.setSourceMapName(srcMapName);				
			} else {
				sendData.setSourceMapName(null);
			}

			if (cmbSourceFieldName != null && !cmbSourceFieldName.isDisposed()) {
				cmbSourceFieldName.setText((sendData.getSourceMapName()!= null)?
						LocalizedText.getLocalizedString(sendData.getSourceMapName(), Locale.getDefault(), false) :
								LocalizedText.getLocalizedString(cmbSourceFieldName.getItem(0), Locale.getDefault(), false));
			}
		} catch (Throwable t) {
			// Errors are printed, not shown in an ExceptionScreen.
			t.printStackTrace();
		}
	}

	
	@Override
	public void onWorkflowItemSelection1(String wfItemName) {
		// Wizard callback for a chosen source item. For call-workflow data the item is looked up
		// in the called workflow named by the CALL_WORKFLOW* keys, and those keys plus the item's
		// id and name are copied into the step's template attributes. For other types it is looked
		// up in the current workflow. The combo first gets parent\item as its single entry, and
		// then its text is set to the plain item name.
		WorkflowItem calledWfItem;
		if (LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA").equals(cmbDataSourceType.getText())) {
			// if current data type is call workflow the user has already set the account, group and name so we read them.
			String calledWfAccName = adapterAttributeMap.get("CALL_WORKFLOW_ACCOUNT") != null ? (String)adapterAttributeMap.get("CALL_WORKFLOW_ACCOUNT") : "";
			String calledWfGroupName = adapterAttributeMap.get("CALL_WORKFLOW_GROUP") != null ? (String)adapterAttributeMap.get("CALL_WORKFLOW_GROUP") : "";
			String calledWfName = adapterAttributeMap.get("CALL_WORKFLOW") != null ? (String)adapterAttributeMap.get("CALL_WORKFLOW"): "";

			// then we get the called workflow item
			calledWfItem = WorkflowController.getWfItemFromCalledWorkFlow(wfItemName, 
					calledWfAccName, calledWfGroupName, calledWfName);

			// then we keep all needed info to call the workflow correctly
			sendData.getTemplateAttribs().put("CALL_WORKFLOW_ACCOUNT", calledWfAccName);
			sendData.getTemplateAttribs().put("CALL_WORKFLOW_GROUP", calledWfGroupName);
			sendData.getTemplateAttribs().put("CALL_WORKFLOW", calledWfName);
			sendData.getTemplateAttribs().put("WF_ITEM_ID", calledWfItem.getId());
			sendData.getTemplateAttribs().put("WF_ITEM_LOCATION", calledWfItem.getName());
			sendData.getTemplateAttribs().put("WFITEM", calledWfItem.getName());

			sendData.setSourceWFItemId(calledWfItem.getId());
			sendData.setSourceWfItemName(calledWfItem.getName());
		} else {
			calledWfItem = WorkflowController.getWfItemByName(wfItemName);			
		}

		// update controls in display		
		if (calledWfItem != null) {
			selectedWfItem = calledWfItem;
			cmbSourceWfItem.setItems(new String[] { calledWfItem.getParentItem().getName() + "\\" + wfItemName});
			cmbSourceWfItem.setText(cmbSourceWfItem.getItem(0));
		}
		// The name is stored as given, overwriting the name set above for call-workflow data.
		sendData.setSourceWfItemName(wfItemName);
		cmbSourceWfItem.setText(wfItemName);
		lblSourceFieldName.setEnabled(true);
		cmbSourceFieldName.setEnabled(true);
	}

	
	
	// Wizard callback for a chosen field name. It stores the name; for a real name it also enables
	// the field combo, reloads selectedWfItem's session variables and shows the stored name.
	@Override
	public void setSourceFieldNameSelection1(String mapName) {
		try {
			setSourceFieldNameSelection(mapName);

			if (mapName.equals(LocalizedText.getLocalizedString("SELECT"))||
					mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {				
				return;
			}

			lblSourceFieldName.setEnabled(true);
			cmbSourceFieldName.setEnabled(true);

			cmbSourceFieldName.setItems(WorkflowController.getWfItemSessionVars(selectedWfItem));
			cmbSourceFieldName.setText((sendData.getSourceMapName()!= null)?
					LocalizedText.getLocalizedString(sendData.getSourceMapName(), Locale.getDefault(), false) :
						LocalizedText.getLocalizedString(cmbSourceFieldName.getItem(0), Locale.getDefault(), false));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	
	// Handles a change in the predefined connection combo. Override is reset in both the checkbox
	// and the map. The current adapter type's outbound-specific keys are removed, and for MSMQ and
	// MQ Series the header value keys too. Then a real connection name is applied.
	public void comboPredefListener() {
		try {
			try {
				// reset override button so that you will have to 
				// explicitly set this override value to true
				btnOverride.setSelection(false); 
				// With OVERRIDE set to FALSE, the merge in setPreDefConnectionSelection takes the
				// new connection's values over any left in the map.
				adapterAttributeMap.put("OVERRIDE", "FALSE");

				// remove adapter specific values from map
				String adapterType = AdapterFactory.getDataTypeFromLocalizedType(cmbAdapterType.getText());
				HashMap adapterMap = bc.getAdapterMap();
				com.norsalor.bridgegate.adapter.AdapterBase adapter = (com.norsalor.bridgegate.adapter.AdapterBase)adapterMap.get(adapterType);
				if (adapter != null) {
					ArrayList adapterSpecificKeys = adapter.getOutboundSpecificKeys();
					if (adapterSpecificKeys != null) {
						// MSMQ and MQ Series send the header fields if any as well.
						if ("MSMQ".equals(adapterType) || "MQ Series".equals(adapterType)) {
							adapterSpecificKeys.addAll(adapter.getHeaderValueKeys());
						}

						for (int i = 0; i < adapterSpecificKeys.size(); i++) {
							String key = (String)adapterSpecificKeys.get(i);
							adapterAttributeMap.remove(key);
						}
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			String preDef = cmbPreDefConnection.getText();
			if (preDef.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))||
					preDef.equals(LocalizedText.getLocalizedString("SELECT"))) {
				return;
			}

			setPreDefConnectionSelection(preDef);

			sendDataPropertiesComposite.layout();
		} catch (Throwable t) {
			new ExceptionScreen(t);
		}
	}


	/**
	 * @param enable
	 */
	private void enableDisableZipButton(boolean enable) {
		// Only a hand-configured sub-form is changed. Zip controls are found in two ways: buttons
		// in the sub-form matched by their label text, and fields of the adapter object held by
		// the GUI adapter factory. The zip password, type and file name controls are hidden in
		// both cases, and DECOMPRESSION_DIRECTORY and ZIP_PASSWORD are removed from the adapter's
		// map.
		Composite selectedAdapterComposite = (Composite)adapterViewForm.getContent();
		if (btnCurrentConn.getSelection() && selectedAdapterComposite != null) {
			Control[] children = selectedAdapterComposite.getChildren();
			for (Control ctrl : children) {
				if (ctrl instanceof Button) {
					Button btn = (Button) ctrl;
					if ("Options...".equals(btn.getText())) {
						// Behind the Options... button the zip choice is a menu item on the
						// adapter; it is enabled or disabled and always unchecked.
						if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.btnZipMenuItem != null && !com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.btnZipMenuItem.isDisposed()) {
							com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.btnZipMenuItem.setEnabled(enable);
							com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.btnZipMenuItem.setSelection(false);
						}
					} else if (LocalizedText.getLocalizedString("BTN_USE_ZIP_COMPRESS").equals(btn.getText())) {
						btn.setEnabled(enable);
						if (enable == false) {
							btn.setSelection(enable);
						}
					} else if ((LocalizedText.getLocalizedString("BTN_USE_ZIP_PASSWORD") + "     ").equals(btn.getText())) {
						btn.setVisible(false);
						btn.setEnabled(enable);
						btn.setSelection(false);
					}
				}
			}

			if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter != null) {
				// hide the zip password, zip type and zip file name controls
				if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.txtZipPassword != null && !com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.txtZipPassword.isDisposed()) {
					com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.txtZipPassword.setEnabled(enable);
					com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.txtZipPassword.setVisible(false);
					// Disabling also empties the password and zip file name boxes, so no value is
					// left behind in hidden fields.
					if (enable == false) {
						com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.txtZipPassword.setText("");
					}
				}

				if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.txtZipFileName != null && !com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.txtZipFileName.isDisposed()) {
					com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.txtZipFileName.setEnabled(enable);
					com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.txtZipFileName.setVisible(false);
					if (enable == false) {
						com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.txtZipFileName.setText("");
					}
				}

				if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.lblZipFileName != null && !com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.lblZipFileName.isDisposed()) {
					com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.lblZipFileName.setVisible(false);
				}

				if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.lblZipType != null && !com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.lblZipType.isDisposed()) {
					com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.lblZipType.setVisible(false);
				}

				if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.btnZipPasswordEllipse != null && !com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.btnZipPasswordEllipse.isDisposed()) {
					com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.btnZipPasswordEllipse.setEnabled(enable);
					com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.btnZipPasswordEllipse.setVisible(false);
				}

				if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.cmbZipType != null && !com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.cmbZipType.isDisposed()) {
					com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.cmbZipType.setEnabled(enable);
					com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.cmbZipType.setVisible(false);
				}

				if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.btnZipFileName != null && !com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.btnZipFileName.isDisposed()) {
					com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.btnZipFileName.setEnabled(enable);
					com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.btnZipFileName.setVisible(false);
				}
				
				if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.attributeMap != null) {
					com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.attributeMap.remove("DECOMPRESSION_DIRECTORY");
					com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.attributeMap.remove("ZIP_PASSWORD");
				}

				// The use-password checkbox is only unchecked when disabling; enabling leaves it
				// as it was.
				if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.btnUseZipPassword != null && !com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.btnUseZipPassword.isDisposed()) {
					if (enable == false) {
						com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.btnUseZipPassword.setSelection(false);
					}
				}
			}
		}
	}
} // end class SendDataScreen
