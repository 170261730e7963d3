package com.norsalor.bridgegate.gui.screen.workflow;
import com.norsalor.bridgegate.OutboundCondition;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.adapter.AdapterFactory;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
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

public class SendDataScreen extends WorkflowScreenBase {

  /////////////////  
  // ATTRIBUTES  //
  /////////////////
  
  Shell shell;
  SendData sendData;
  HashMap adapterAttributeMap;
  Composite sendDataPropertiesComposite;
  ViewForm adapterViewForm;
  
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
  public Combo cmbDataSourceType;
  public Combo cmbSourceWfItem;
  public Combo cmbOutboundCond;
  public Combo cmbAdapterType;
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
  DirectoryDialog dirDialog;
  FileDialog fileDialog;
  
  //Description label
  Label lblDesc;
  
  String oldAdapterType;
  String newAdapterType;

  /////////////////  
  // METHODS     //
  /////////////////

  protected void createItemPropertiesComposite(TabFolder tabFolder, TabItem tabItem) {
    
    // The properties form sits inside a scroller. With a minimum height of 1310 px, the vertical
    // scrollbar appears on any tab shorter than the full form.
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
    txtSendDataName.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        try {
          if (isUniqueItemName()) {
            setSendDataName(txtSendDataName.getText());
            lblDesc.setText(WorkflowController.setDescriptionTabName(sendData.getName(), 50));
          }
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    
    // Wf ID label
    lblWfItemId = new Label(sendDataPropertiesComposite, SWT.NONE);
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
          sendData.setArchiveTransactionData(btnArchiveData.getSelection());
          // Toggling archiving rebuilds the workflow properties pane, which presumably depends on
          // this flag. Assumes the current sash is a WorkflowSash; otherwise the cast throws.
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
    // With no SendData bound, the item is shown as disabled.
    btnDisableWorkflowItem.setSelection((sendData == null) || !sendData.isEnabled());
    btnDisableWorkflowItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        try {
          sendData.setEnabled(!btnDisableWorkflowItem.getSelection());
          btnDisableWorkflowItem();
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }        
      }
      // Keeps the tree item's look in step with the flag. Disabled items are greyed; re-enabled
      // items get black text and their normal icon back.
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
          
          String source = cmbDataSourceType.getText();
          setDataSourceTypeSelection(LocalizedText.getGUIKey(source));
          
          // The file fields are blanked in the UI as well, to match the nulled model values.
          txtSourceFileDirectory.setText("");
          txtSourceFileMask.setText("");
          
          // Wildcard checking applies only when reading from the local file system.
          if (LocalizedText.getLocalizedString("LOCAL_FILE_SYSTEM").equals(cmbDataSourceType.getText())) {
            checkSourceMaskWildcards();
          }

          // With a predefined connection active and not overridden, the connection is re-applied
          // so that its values reflect the new source choice.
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
          HashMap props = new HashMap();
          props.put("TXT_REMOTE", txtSourceFileDirectory);
          props.put("TYPE", lblSourceFileDirectory.getText());
          // The wizard writes its result into the text passed as TXT_REMOTE. The model is updated
          // from that text after the wizard returns.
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
          if (dirDialog == null) {
            dirDialog = new DirectoryDialog(shell, SWT.OPEN);
          }
          dirDialog.setText("Select Folder");
          String selectedDirectory = dirDialog.open();
          // A cancelled directory dialog returns null, which clears the directory field.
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
        // The mask is stored first and then checked for wildcards, but only for the local file
        // system source.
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
          if (fileDialog == null) {
            fileDialog = new FileDialog(shell, SWT.OPEN);
          }
          if (dirDialog == null) {
            dirDialog = new DirectoryDialog(shell, SWT.OPEN);
          }
          fileDialog.setText("Select File");
          // The file dialog opens in the folder last used by either browser. Both dialogs are
          // created lazily and then reused, so the chosen path carries over between uses.
          String selectedDirectory = dirDialog.getFilterPath();
          fileDialog.setFilterPath(selectedDirectory);
          fileDialog.open();
          // Both directory and mask come from the file dialog. If the dialog is cancelled these
          // are its previous filter path and file name, not blanks.
          txtSourceFileDirectory.setText(fileDialog.getFilterPath());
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
    cmbSourceWfItem.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
    cmbSourceWfItem.setText(cmbSourceWfItem.getItem(0));
    cmbSourceWfItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        try {
          // Every dependent source value is cleared before the new selection is applied. A
          // placeholder choice therefore leaves the item with no source at all.
          cmbOutboundCond.removeAll();
          sendData.setSourceWfItemName(null);
          sendData.setOutboundName(null);
          sendData.setInboundId(null);
          sendData.setInboundName(null);
          sendData.setSourceMapName(null);  

          String source = cmbSourceWfItem.getText();
          // The EMPTY_COMBO and SELECT placeholders both mean no source item. The outbound combo
          // then gets a lone placeholder instead of real conditions.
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
    btnSessionWizard.setEnabled(false);
    btnSessionWizard.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        // instantiate a session data map to pass to the WFSessionVarWizard screen
        HashMap map = new HashMap();
        // Keys read by WFSessionVarWizard1. The combos under TXT_REMOTE, TXT_REMOTE_PARENT and
        // TXT_OUTBOUND are filled in by the wizard. BASE_CLASS lets it call back into this screen.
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
    cmbOutboundCond.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        try {
          // The outbound name is cleared first, so a placeholder selection leaves it null.
          sendData.setOutboundName(null);
          String outbound = cmbOutboundCond.getText();
          // Both branches call setOutboundConditionSelection; only the view button's enabled state
          // differs. Placeholder values keep the button disabled.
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
    cmbStaticDataOutboundTemplate.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        try {
          //define a variable for the workflow group and another for the template          
          String wfGroup = cmbStaticDataWfGroup.getText();
          String template = cmbStaticDataOutboundTemplate.getText();
  
          // Either combo showing the EMPTY_COMBO or SELECT placeholder counts as "no template".
          // Both template keys are then nulled in the adapter map, and the view button is
          // disabled.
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
              // Template location has the form "<account>/<group>/outbound_templates". The
              // TRANSLATED_DATA branch of the view button later parses the group name back out of
              // this shape. It stays null when the group text is empty.
              tempLocation = Session.getAttribute("ACCOUNT_NAME") + "/" + wfGroup + "/outbound_templates";
            }
  
            adapterAttributeMap.put("TEMPLATE_LOCATION", tempLocation);
            ot.setTemplateLocation(tempLocation);
            
            //add .xml to the template file name
            if (!template.equals("")) {
              // The file name is stored with ".xml" added. The view button strips the last four
              // characters to recover the name shown in the combo.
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
    btnViewOutboundTemplate.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        try {
          String dataSourceType = cmbDataSourceType.getText();
          dataSourceType = LocalizedText.getGUIKey(dataSourceType);
  
          String group = "";
          String template = "";
          // The template to view comes from the static combos for STATIC_DATA. For TRANSLATED_DATA
          // it comes from the outbound condition, in the Translate item, whose outbound id matches
          // this item's. For any other type group and template stay "", which still opens the
          // screen.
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
              // Loops over every condition. If several share the outbound id, the last match wins.
              for (int i = 0;i < ocs.size();i++) {
                OutboundCondition oc = (OutboundCondition) ocs.get(i);
                if (oc.getOutboundId().equals(sendData.getOutboundId())) {
                  template = oc.getTemplate();
                  if (template != null) {
                    // Reverses the ".xml" suffix added when a static template is chosen, so the
                    // view screen gets the bare name. For example, "orders.xml" becomes "orders".
                    // A stored name shorter than four characters would make substring throw.
                    template = template.substring(0, template.length() - 4);
                  }
                  group = oc.getTemplateLocation();
                  if (group != null) {
                    // Takes the text between the first and the last "/" of the template location.
                    // That location has the form built for static templates,
                    // "<account>/<group>/outbound_templates", so "acme/billing/outbound_templates"
                    // gives "billing".
                    group = group.substring(group.indexOf("/") + 1, group.lastIndexOf("/"));
                  }
                }
              }
            }
            catch (Exception e1) {
              // Failure to locate the Translate is reported in a box and ends the handler; nothing
              // is written to preferences.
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
  
          // A null template means a matching condition exists but no template is set on it.
          if (template != null) {
            // The template screen reads its starting template and group from these preferences, so
            // they must be written before it is shown.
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
          String encoding = LocalizedText.getGUIKey(cmbEncoding.getText());
          // Choosing DEFAULT_ENCODING removes the key rather than storing it, so the default is
          // recorded as the absence of ENCODING.
          if (encoding.equals("DEFAULT_ENCODING")) {
            adapterAttributeMap.remove("ENCODING");
          }
          else {
            adapterAttributeMap.put("ENCODING", encoding);
          }
  
          // The byte-replacement label and text pairs are shown or hidden together, depending on
          // the chosen encoding.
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
    txtEncodeSingleByteReplace.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        String replace = null;
        try {
          replace = txtEncodeSingleByteReplace.getText();
          // Called only to check that the text parses as hex; the bytes are thrown away. The map
          // is updated only when the parse succeeds. On failure the previous ENCODE_REPLACE_WITH
          // value stays in place and an error box is shown.
          GeneralUtil.getBytesFromHex(replace);
          adapterAttributeMap.put("ENCODE_REPLACE_WITH", replace);
        }
        catch (Exception e1) {
          MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
          // For a NumberFormatException its message is appended, showing which part of the hex was
          // rejected. Other exceptions show only the generic text.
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
    txtEncodeDoubleByteReplace.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        String replace = null;
        try {
          replace = txtEncodeDoubleByteReplace.getText();
          // Same validation as the single-byte field, but the result is stored under
          // ENCODE_REPLACE_WITH_KANJI.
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
    btnPreDefConn.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        try {
          // A radio button fires Selection both when it gains and when it loses the selection. The
          // deselect event is ignored, so the logic runs once, for the button being chosen.
          if (btnPreDefConn.getSelection() == false) {
            return;
          }
          else {
            //unselect the btnCurrentConn's toggled button
            btnCurrentConn.setSelection(false);
            setUsePreDefSelection(true);
            // Passing null lets setPreDefConnectionSelection apply the combo's current entry
            // afresh. The override box is disabled until that selection is made.
            setPreDefConnectionSelection(null);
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

            adapterAttributeMap.clear();
            if (template != null) {
              adapterAttributeMap.put("TEMPLATE", template);
            }
            if (templateLoc != null) {
              adapterAttributeMap.put("TEMPLATE_LOCATION", templateLoc);
            }
            adapterAttributeMap.put("ID", id);
            adapterAttributeMap.put("ADAPTER_TYPE", adapType);
            // Resets the predefined combo to its first entry, because the map no longer carries
            // predefined connection data.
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
    cmbPreDefConnection.setItems(Session.getDataConnections("OUT"));
    // Shows the first connection as the initial text. This assumes
    // Session.getDataConnections("OUT") returns at least one entry, otherwise getItem(0) throws.
    cmbPreDefConnection.setText(cmbPreDefConnection.getItem(0));
    cmbPreDefConnection.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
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
          new DataConnectionDialog(cmbPreDefConnection, "OUT", "ALL");
          // Re-reads the predefined connection after the dialog closes, because the dialog may
          // have edited or replaced the combo's entries.
          onPredefinedConnectionChange();
        }
        catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    // Only users whose session attribute RIGHTS_FOR_DATA_CONNECTIONS is "TRUE" get the connection
    // editor. This must run before the layout section, which reads the button's visibility to size
    // the combo.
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
    cmbAdapterType.setItems(AdapterFactory.getLocalizedDataTypes());
    try {
      // Combo.remove(String) throws IllegalArgumentException when the item is not present. Each
      // removal is wrapped so that an absent type is simply skipped.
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

    // These two entries are removed by their raw names, not by a localized string.
    try {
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
          // The old type is read from the map before anything changes, so
          // clearPreviousAdapterAttributeValue can remove the attributes of the type being left.
          // The old type must be captured before setAdapterTypeSelection runs.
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
          // Ten minutes is the default retry interval restored when QoS is switched off.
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
          if ((txtQOSHttpCode.getText() == null) || (txtQOSHttpCode.getText().trim().length() == 0)) {
            adapterAttributeMap.remove("QOS_HTTP_CODES");
          } 
          else {
            txtQOSHttpCode.setText(txtQOSHttpCode.getText().trim());
            // As with the other QoS fields, text containing "%" is left as typed and is not stored
            // by this listener.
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
          if ((txtNumRetries.getText() == null) || (txtNumRetries.getText().trim().length() == 0)) {
            adapterAttributeMap.remove("RETRY_COUNT");
          }
          else {
            txtNumRetries.setText(txtNumRetries.getText().trim());
            // Text containing "%" skips the integer check and is not written to the map here.
            // Whatever the map already holds for the key is left unchanged.
            if (txtNumRetries.getText().trim().contains("%") == false) {
              try {
                // Parsed only to validate the text. The map keeps the trimmed string form. On
                // NumberFormatException the field is cleared and RETRY_COUNT is removed, so an
                // invalid count is never stored.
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
    spinHours.setMinimum(0);
    // Limits the hours spinner to 0–24, and the minutes and seconds spinners to 0–60. Every change
    // goes through saveSpinnerLogic.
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
        // Session-data mode disables the spinners and enables a seconds text box, which can hold a
        // session value. Leaving this mode clears that text. The text, label and button stay
        // visible but disabled.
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
          if ((txtRetryWaitSessDataSeconds.getText() == null) || (txtRetryWaitSessDataSeconds.getText().trim().length() == 0)) {
            adapterAttributeMap.remove("TIME_BEFORE_RETRY");
          }
          else {
            txtRetryWaitSessDataSeconds.setText(txtRetryWaitSessDataSeconds.getText().trim());
            // Same rule as the retry count: blank removes TIME_BEFORE_RETRY, and a "%" value is
            // not stored here. A plain value must parse as an int or the field is cleared.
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
    // Nine digits is the most the field accepts. The largest such value, 999,999,999, is below
    // Integer.MAX_VALUE, so the parseInt check in the focus listener cannot overflow.
    txtNotifyAfter.setTextLimit(9);
    txtNotifyAfter.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent evt) {
        Utils.checkInteger(evt);
      }
    });

    txtNotifyAfter.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        try {
          // Empty text removes ALERT instead of storing "", so no empty alert threshold is ever
          // kept.
          if (txtNotifyAfter == null || txtNotifyAfter.getText().length() == 0) {
            adapterAttributeMap.remove("ALERT");
          }
          else {
            txtNotifyAfter.setText(txtNotifyAfter.getText().trim());
            //check to make sure the value is an integer
            try {
              // Validates that the text is an int. Non-numeric input clears the field and drops
              // ALERT.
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
        String errorHandlerName = cmbErrorHandler.getText();
        // ERROR_HANDLER_ID is set only when the handler exists and carries an ID. Otherwise any
        // earlier ID stays in the map.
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
          // Zip and encryption are mutually exclusive: enabling encryption disables the zip
          // button, and disabling encryption re-enables it.
          enableDisableZipButton(false);
        }
        else {
          // Disabled encryption is stored explicitly as "NONE", not by removing the key. All
          // parameter keys and the fields feeding them are cleared.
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
        // The type key is dropped before toggleEncryptionParams runs, so that method decides what,
        // if anything, to store for the new type.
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
        // The recipient id, JCE key and TecSec PIN all write ENCRYPTION_PARAM1. Only the field for
        // the current encryption type is visible, and the last one to lose focus determines the
        // stored value.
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
    // Masks the key as it is typed.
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
        // An empty name removes the key instead of storing "".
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
    data.top = new FormAttachment(0, 10);
    data.left = new FormAttachment(0, 10);
    lblName.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(0, 10);
    data.left = new FormAttachment(0, 150);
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
    // The file-system widgets share rows with the source item and outbound combos. Only one set is
    // made visible at a time, depending on the source type.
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
    // When the editor button is hidden, the combo stretches to within 10 px of the right edge;
    // otherwise it stops 40 px short to leave room for the button.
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
    // Pinning the bottom 108 px below the previous label gives the multi-line parameter box about
    // five lines of height.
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
    // Placed below the PGP parameters box, the tallest control in the encryption block, so it
    // never overlaps it.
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

    
    tabItem.setControl(scroller);
    // Lays out once all controls have form data. Styles are applied afterwards to the completed
    // set of children.
    sendDataPropertiesComposite.layout(true);
    Utils.changeStyles(sendDataPropertiesComposite);
  }

}
