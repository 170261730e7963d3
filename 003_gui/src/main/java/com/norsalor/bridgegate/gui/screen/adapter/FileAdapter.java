/*
 * Builds the SWT controls that edit a file-system adapter's settings in one of two layouts: an
 * inbound layout with directory, file name mask, delete and duplicate options and decompression,
 * or an outbound layout with directory, file name, append, compression type and a name inside the
 * archive. Both layouts share a zip password row. init must run first: it stores the attribute
 * maps, reads the shell and the optional data connection dialog from Session, decodes the mask and
 * calls one create method. Input controls are seeded from the attribute map and write back to it
 * from focus-lost or selection listeners, and most of them also set the dialog's dirty flag.
 * enableDisablePassword re-derives the password row after each change to compression.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.gui.screen.workflow.SendDataScreen;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.SendData;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class FileAdapter extends AdapterBase {
	
	/**
	 * Parent for every MessageBox, DirectoryDialog and FileDialog opened here; init reads it from
	 * the SHELL session attribute before either create method runs.
	 */
	Shell shell;
	
	Label lblFileDirectory;
	Text txtFileDirectory;
	/**
	 * Created only by createInboundAdapter and only when the selected workflow has a service
	 * get-data step. Otherwise it stays null, which the null checks before enabling, hiding and
	 * laying it out rely on.
	 */
	public Button chkEnableDistrFileProc;
	public Button btnDoNotDelete;
	public Button btnDoNotProcessDupes;
	Label lblFileNameMask;
	Text txtFileNameMask;
	Button btnFileDirectory;
	Button btnFileNameMask;
	Button btnAdvancedProperties;
	Button btnFolderBrowser;
	Button btnFileBrowser;
	/**
	 * Created on the first folder or file browse and then reused. Its filter path therefore
	 * carries the last chosen folder into later folder browses, and it also sets the starting
	 * folder of the file browser.
	 */
	DirectoryDialog dirDialog;
	/**
	 * Created lazily on the first file browse and kept, like dirDialog.
	 */
	FileDialog fileDialog;
	
	public Label lblFileName;
	public Button btnAppendFile;
	public Button btnFileName;
	public Text txtFileName;
	
	/**
	 * Set by init from the mask bits. isDataConnectionDialog removes every ellipsis and browse
	 * button and narrows the layouts; isSendDataScreen turns on the wildcard rules for the
	 * outbound file name.
	 */
	boolean isDataConnectionDialog = false;
	boolean isWorkFlowScreen = false;
	boolean isErrorHandlerScreen = false;
	boolean isSendDataScreen = false;
	boolean isGetDataScreen = false;
	
	/**
	 * Non-null only when mask bit 0x08 is set. Listeners set its dirty flag after they write to
	 * the attribute map.
	 */
	DataConnectionDialog dialog;
	
	/**
	 * Precondition: Session must hold SHELL, and DATA_CONNECTION_DIALOG when bit 0x08 is set. The
	 * maps are kept by reference, so every listener below writes straight into the caller's
	 * attributes map.
	 */
	public void init (Composite adapterComposite, HashMap attributes, HashMap predefinedAttributes, int mask) {
		this.attributeMap = attributes;
		this.predefinedAttrMap = predefinedAttributes;
		// mask bits: 0x02 workflow, 0x04 error handler, 0x08 data connection, 0x10 get data, 0x20 send data
		if ((mask & 8) != 0)  {
			isDataConnectionDialog = true;
			dialog = (DataConnectionDialog)Session.getAttribute ( "DATA_CONNECTION_DIALOG" );
		}
		else if ((mask & 2) != 0) {
			isWorkFlowScreen = true;
		}
		shell = (Shell)Session.getAttribute ( "SHELL" );
		
		// 0x10 is tested before 0x20, so a mask carrying both builds only the inbound layout. A
		// mask with neither bit runs no create method at all.
		if ( (mask & 0x10) != 0 ) {
			isGetDataScreen = true;
			createInboundAdapter(adapterComposite);
		} else if ( (mask & 0x20 ) != 0 ) {
			// Bit 0x04 wins over 0x02 here. For example, 0x26 marks the error handler screen, 0x22
			// the send data screen, and 0x20 alone marks neither.
			if ( (mask & 4) != 0) {
				isErrorHandlerScreen = true;
			} else if( (mask & 2) != 0) {
				isSendDataScreen = true;
			}
			createOutboundAdapter(adapterComposite);
		}
		// These calls come after the controls exist, so the password row starts out matching the
		// zip state the create method restored from the map.
		enableDisablePassword();

		enableDisableDecryption();
		Utils.changeStyles(adapterComposite);
	}
	
	/**
	 * Builds the send-side layout. Order matters: the zip controls must exist before the restore
	 * block reads ZIP, and the send-data wildcard rules must run after that block so that they see
	 * the restored compression state.
	 */
	public void createOutboundAdapter(Composite adapterComposite) {
		this.adapterComposite = adapterComposite;

		
		lblFileDirectory = new Label (adapterComposite, SWT.NONE);
		lblFileDirectory.setText(LocalizedText.getLocalizedString("LBL_FILE_DIR"));
		
		lblFileName = new Label (adapterComposite, SWT.NONE);
		lblFileName.setText(LocalizedText.getLocalizedString("LBL_FILE_NAME"));

		txtFileDirectory = new Text(adapterComposite, SWT.BORDER); 
		txtFileDirectory.setText(attributeMap.get("FILE_LOCATION") != null ? (String)attributeMap.get("FILE_LOCATION") : "");
		txtFileDirectory.setFont(getFontForControl("FILE_LOCATION"));
		// On focus loss the typed directory is checked and, if needed, repaired before it is
		// stored, so FILE_LOCATION only ever receives the repaired text.
		txtFileDirectory.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				String fileName = txtFileDirectory.getText();
				// When validateDirectoryName rejects the text, fixDirectoryName rewrites it. The
				// field is updated to the rewritten form and an information box announces the
				// change before the value reaches the map.
				if ( !Utils.validateDirectoryName(fileName, true)) {
					fileName = Utils.fixDirectoryName(fileName);
					txtFileDirectory.setText(fileName);
					MessageBox box=new MessageBox(shell,SWT.ICON_INFORMATION | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_CHARACTER_FOR_DIR_NAME_CONVERTED_TO_UNDERSCORE"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
				}
				attributeMap.put ("FILE_LOCATION", fileName);
				txtFileDirectory.setFont(getFontForControl("FILE_LOCATION"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		// The ellipsis and browse buttons exist only outside the data connection dialog. The
		// layout code below repeats the same test before it touches them, because they stay null
		// otherwise.
		if (!isDataConnectionDialog) {
			btnFileDirectory = new Button(adapterComposite, SWT.PUSH);
			btnFileDirectory.setText("...");
			btnFileDirectory.addListener(SWT.Selection, new Listener() {
				public void handleEvent (Event e) {
					try {
						// The wizard receives the text control itself under TXT_REMOTE and a label
						// text under TYPE. The pattern repeats for every ellipsis button in this
						// class.
						HashMap props = new HashMap ();
						props.put ("TXT_REMOTE", txtFileDirectory);
						props.put ("TYPE", lblFileDirectory.getText ());				
						new WFSessionVarWizard2(props, true);
						// The field is read back after the wizard's constructor returns, so any
						// value the wizard placed in the control reaches FILE_LOCATION.
						attributeMap.put("FILE_LOCATION", txtFileDirectory.getText());
						txtFileDirectory.setFont(getFontForControl("FILE_LOCATION"));
						if (dialog != null) {
							dialog.dirty = true;
						}
					} catch ( Throwable ex ) {
						new ExceptionScreen ( ex );
					}
				}
			});
		}
		if (!isDataConnectionDialog) {
			btnFolderBrowser = new Button(adapterComposite, SWT.PUSH);
			btnFolderBrowser.setImage(ImageManager.imgFolder16);
			btnFolderBrowser.addListener(SWT.Selection, new Listener() {
				public void handleEvent (Event e) {
					try {
						// The dialog is reused on later clicks, so it remembers the folder chosen
						// last time.
						if (dirDialog == null)
							dirDialog = new DirectoryDialog(shell, SWT.OPEN);
						dirDialog.setText("Select Directory");
						String selectedDirectory = dirDialog.open();
						// A cancelled dialog returns null. If a location was already stored, that
						// location is kept and becomes the dialog's filter path. With nothing
						// stored, the field and FILE_LOCATION both become the empty string.
						if ((selectedDirectory == null || selectedDirectory.length() <= 0) && attributeMap.get("FILE_LOCATION") != null) {
							selectedDirectory = attributeMap.get("FILE_LOCATION").toString();
							dirDialog.setFilterPath(selectedDirectory);
						}
						txtFileDirectory.setFont(getFontForControl("FILE_LOCATION"));
						txtFileDirectory.setText(selectedDirectory != null ? selectedDirectory : "");
						attributeMap.put("FILE_LOCATION", txtFileDirectory.getText());
						if (dialog != null) {
							dialog.dirty = true;
						}
					} catch ( Throwable ex ) {
						new ExceptionScreen ( ex );
					}
				}
			});
		}
		txtFileName = new Text(adapterComposite, SWT.BORDER);
		// Seeds from FILENAME, then falls back to FILENAMEMASK, so a mask saved by the inbound
		// layout appears as the outbound name.
		txtFileName.setText(attributeMap.get("FILENAME") != null ? (String) attributeMap.get("FILENAME") : (attributeMap.get("FILENAMEMASK") != null ?  (String) attributeMap.get("FILENAMEMASK") : ""));
		txtFileName.setFont(getFontForControl("FILENAME"));
		txtFileName.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				String fileName = txtFileName.getText();
				// Same repair-and-notify step as for the directory, using the file-name variants
				// of the Utils checks.
				if ( !Utils.validateFileName(fileName, true)) {
					fileName = Utils.fixFileName(fileName);
					txtFileName.setText(fileName);
					MessageBox box=new MessageBox(shell,SWT.ICON_INFORMATION | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_CHARACTER_FOR_FILE_NAME_CONVERTED_TO_UNDERSCORE"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
				}
				// The length rule runs on the repaired name. A 101-character name shows an error
				// box and leaves FILENAME at its previous value while the field still shows the
				// long text; a name of exactly 100 characters is stored.
				if ( fileName.length() > 100 ) {
					DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_MAX_LENGTH_FOR_NAME_IS"));
					dt.setNextPlaceHolder("100");
					MessageBox box=new MessageBox(shell,SWT.ICON_ERROR | SWT.OK);
					box.setMessage(dt.getText());
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
				} else {
					attributeMap.put("FILENAME", fileName);
					txtFileName.setFont(getFontForControl("FILENAME"));
				}
				// The dirty flag is set even when the length rule refused the value.
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		if (!isDataConnectionDialog) {
			btnFileName = new Button (adapterComposite, SWT.PUSH);
			btnFileName.setText("...");
			btnFileName.addListener(SWT.Selection, new Listener() {
				public void handleEvent (Event e) {
					try {
						HashMap props = new HashMap ();
						props.put ("TXT_REMOTE", txtFileName );
						props.put ("TYPE", lblFileName.getText());				
						new WFSessionVarWizard2(props, true);
						attributeMap.put("FILENAME", txtFileName.getText());
						txtFileName.setFont(getFontForControl("FILENAME"));
						if (dialog != null) {
							dialog.dirty = true;
						}
					} catch ( Throwable ex ) {
						new ExceptionScreen ( ex );
					}
				}
			});
		}
		
		if (!isDataConnectionDialog) {
			btnFileBrowser = new Button(adapterComposite, SWT.PUSH);
			btnFileBrowser.setImage(ImageManager.imgFolder16);
			btnFileBrowser.addListener(SWT.Selection, new Listener() {
				public void handleEvent (Event e) {
					try {
						// Both dialogs are created here if needed, because the file browser reads
						// dirDialog's filter path to choose its starting folder.
						if (fileDialog == null)
							fileDialog = new FileDialog(shell,  SWT.OPEN);
						if (dirDialog == null)
							dirDialog = new DirectoryDialog(shell, SWT.OPEN);
						
						fileDialog.setText("Select File");
						// The starting folder is the last folder browsed, or the stored
						// FILE_LOCATION when no folder has been browsed yet.
						String selectedDirectory = dirDialog.getFilterPath();
						if ((selectedDirectory == null || selectedDirectory.length() <= 0) && attributeMap.get("FILE_LOCATION") != null) 
							selectedDirectory = attributeMap.get("FILE_LOCATION").toString();
						fileDialog.setFilterPath(selectedDirectory);
						// The return value of open is not used; the folder and file name are read
						// from the dialog's getters afterwards.
						fileDialog.open();
						
						// The browsed folder overwrites the directory field and is pushed into
						// dirDialog, so the next folder browse starts there too.
						txtFileDirectory.setText(fileDialog.getFilterPath());
						dirDialog.setFilterPath(fileDialog.getFilterPath());
						attributeMap.put("FILE_LOCATION", txtFileDirectory.getText());
						
						// An empty file name from the dialog falls back to the stored FILENAME, so
						// cancelling does not blank an existing name.
						String fileName = fileDialog.getFileName();
						if ((fileName == null || fileName.length() <= 0) && attributeMap.get("FILENAME") != null)
							fileName = attributeMap.get("FILENAME").toString();

						txtFileName.setText(fileName);
						txtFileName.setFont(getFontForControl("FILENAME"));
						attributeMap.put("FILENAME", txtFileName.getText());
						if (dialog != null) {
							dialog.dirty = true;
						}
					} catch ( Throwable ex ) {
						new ExceptionScreen ( ex );
					}
				}
			});
		}
		// After this block APPEND_FILE is always present in the map: "TRUE" when the client-wide
		// default from ClientController is "TRUE", and "FALSE" for any other value.
		if(attributeMap.get("APPEND_FILE") == null) {
			if("TRUE".equals(ClientController.getAppendFile()))
				attributeMap.put("APPEND_FILE","TRUE");
			else
				attributeMap.put("APPEND_FILE","FALSE");
		}
		btnAppendFile = new Button (adapterComposite, SWT.CHECK);
		// The trailing spaces widen the check box's preferred size. Its text is later swapped
		// between BTN_APPEND_FILE and BTN_APPEND_ARCHIVE without a relayout in this class.
		btnAppendFile.setText(LocalizedText.getLocalizedString("BTN_APPEND_FILE") + "                    ");
		btnAppendFile.setSelection("TRUE".equals(attributeMap.get("APPEND_FILE")));
		btnAppendFile.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event){
				if(btnAppendFile.getSelection())
					attributeMap.put("APPEND_FILE","TRUE");	
				else
					attributeMap.put("APPEND_FILE","FALSE");
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		
		// btnZip and the zip controls below are inherited fields. This listener refers to controls
		// that are created further down, which works because it only runs on user clicks after the
		// method has finished.
		btnZip = new Button (adapterComposite, SWT.CHECK);
		btnZip.setText(LocalizedText.getLocalizedString("BTN_USE_ZIP_COMPRESS"));
		btnZip.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event){
				// Checking turns on compression with "ZIP" as the initial type and shows the
				// compression type and archive entry name rows.
				if(btnZip.getSelection()){
					btnAppendFile.setText(LocalizedText.getLocalizedString("BTN_APPEND_ARCHIVE"));
					attributeMap.put("ZIP", "ZIP");	
					
					lblZipType.setVisible(true);
					cmbZipType.setVisible(true);
					cmbZipType.setText("ZIP");
					
					lblZipFileName.setVisible(true);
					txtZipFileName.setVisible(true);
					if (!isDataConnectionDialog) {
						btnZipFileName.setVisible(true);
					}
				}
				else {
					// Unchecking stores ZIP as an empty string rather than removing it. Every
					// check in this class treats an empty value and a missing value alike as
					// compression off. The archive entry name is cleared from both the field and
					// the map.
					btnAppendFile.setText(LocalizedText.getLocalizedString("BTN_APPEND_FILE"));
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
				// On the send data screen the target name controls must be kept consistent with
				// the source file mask each time compression is toggled.
				if (isSendDataScreen) {
					TreeItem treeItem = WorkflowController.selectedWorkflowItemTreeItem;
					if (treeItem != null && treeItem.getData() instanceof SendData) {
						SendData sd = treeItem != null ? (SendData) treeItem.getData():null;
						SendDataScreen sds = (SendDataScreen) WorkflowController.currentWfScreenBase;
						// This check reads the live SendDataScreen combo and compares it with the
						// localized label. The construction-time check further down reads the
						// stored SendData source type instead.
						if ( sds != null && LocalizedText.getLocalizedString("LOCAL_FILE_SYSTEM").equals(sds.cmbDataSourceType.getText())) {
							// Rule for a wildcard source mask without compression: there is no
							// single target file name. The name controls are disabled and emptied,
							// the model's file name is cleared through setFileName(null), and
							// append is switched off.
							if ( Utils.containsWildcard(sds.txtSourceFileMask.getText()) && !btnZip.getSelection()) {
								if ( (lblFileName != null) && (!lblFileName.isDisposed())) {
									lblFileName.setEnabled(false);
								}
								if ( txtFileName != null && !txtFileName.isDisposed()) {
									txtFileName.setEnabled(false);
									txtFileName.setText("");
								}
								if (sd != null)
									sd.setFileName(null);
								if ( btnFileName != null && !btnFileName.isDisposed()) {
									btnFileName.setEnabled(false);
								}
								if ( btnAppendFile != null && !btnAppendFile.isDisposed()) {
									btnAppendFile.setEnabled(false);
									// setSelection does not fire the Selection listener, so
									// APPEND_FILE is written to the map here as well.
									btnAppendFile.setSelection(false);
									attributeMap.put("APPEND_FILE","FALSE");
								}
							} else {
								if ( (lblFileName != null) && (!lblFileName.isDisposed())) {
									lblFileName.setEnabled(true);
								}
								if ( txtFileName != null && !txtFileName.isDisposed()) {
									txtFileName.setEnabled(true); 
								}
								if ( btnFileName != null && !btnFileName.isDisposed()) {
									btnFileName.setEnabled(true);
								}
								if ( btnAppendFile != null && !btnAppendFile.isDisposed()) {
									btnAppendFile.setEnabled(true);
								}
							}
							// With a wildcard source and compression on, the archive entry name is
							// blanked and removed from the map instead, and its row is disabled.
							if ( Utils.containsWildcard(sds.txtSourceFileMask.getText()) && btnZip.getSelection()) {
								if ( lblZipFileName != null && !lblZipFileName.isDisposed()){
									lblZipFileName.setEnabled(false);
								}
								if (txtZipFileName != null && !txtZipFileName.isDisposed()) {
									txtZipFileName.setEnabled(false);
									txtZipFileName.setText("");
								}
								if (attributeMap != null)
									attributeMap.remove("FILE_NAME_WITHIN_ZIP");
								if (btnZipFileName != null && !btnZipFileName.isDisposed()) {
									btnZipFileName.setEnabled(false);
								}
							}
						} else {
							// A source type other than the local file system never restricts the
							// append option.
							btnAppendFile.setEnabled(true);						
						}
					} else {
						btnAppendFile.setEnabled(true);
					}
				}
				// Toggling compression changes which password controls apply, so the row is
				// recomputed.
				enableDisablePassword();
				
				enableDisableDecryption();
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		lblZipType = new Label (adapterComposite, SWT.NONE);		
		lblZipType.setText(LocalizedText.getLocalizedString("LBL_COMPRESSION_TYPE"));
		lblZipType.setVisible(false);
		// Items come from WorkflowController.getCompressionTypes. The chosen text is stored
		// directly as the ZIP value, and enableDisablePassword matches against it.
		cmbZipType = new Combo(adapterComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbZipType.setItems(WorkflowController.getCompressionTypes());
		cmbZipType.setVisible(false);
		cmbZipType.setFont(getFontForControl("ZIP"));
		cmbZipType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event){
				String zipType = cmbZipType.getText();
				// The SELECT and EMPTY_COMBO placeholder entries remove ZIP entirely, which the
				// rest of the class treats as compression off.
				if ( ( LocalizedText.getLocalizedString("SELECT").equals(zipType)) || ( LocalizedText.getLocalizedString("EMPTY_COMBO").equals(zipType) )) {
					attributeMap.remove("ZIP");
				} else {
					attributeMap.put("ZIP", zipType);
				}
				cmbZipType.setFont(getFontForControl("ZIP"));
				if (dialog != null) {
					dialog.dirty = true;
				}
				// The type affects the password row: choosing GZ, TGZ or TAR hides it through
				// enableDisablePassword.
				enableDisablePassword();

				enableDisableDecryption();
			}
		});
				
		lblZipFileName  = new Label (adapterComposite, SWT.NONE);
		lblZipFileName.setText(LocalizedText.getLocalizedString("LBL_ZIP_FILE_NAME"));
		lblZipFileName.setVisible(false);
		txtZipFileName= new Text(adapterComposite, SWT.BORDER); 
		txtZipFileName.setText(attributeMap.get("FILE_NAME_WITHIN_ZIP")!=null?(String)attributeMap.get("FILE_NAME_WITHIN_ZIP"):"");
		txtZipFileName.setFont(getFontForControl("FILE_NAME_WITHIN_ZIP"));
		txtZipFileName.setVisible(false);
		// The archive entry name gets the same character repair as the file name, but not the
		// 100-character limit.
		txtZipFileName.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				String fileName = txtZipFileName.getText();
				if ( !Utils.validateFileName(fileName, true)) {
					fileName = Utils.fixFileName(fileName);
					txtZipFileName.setText(fileName);
					MessageBox box=new MessageBox(shell,SWT.ICON_INFORMATION | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_CHARACTER_FOR_FILE_NAME_CONVERTED_TO_UNDERSCORE"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
				}
				attributeMap.put ("FILE_NAME_WITHIN_ZIP", fileName);
				txtZipFileName.setFont(getFontForControl("FILE_NAME_WITHIN_ZIP"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});

		if (!isDataConnectionDialog) {
			btnZipFileName = new Button(adapterComposite, SWT.PUSH);
			btnZipFileName.setText("...");
			btnZipFileName.setVisible(false);
			// This ellipsis button writes FILE_NAME_WITHIN_ZIP back after the wizard returns.
			btnZipFileName.addListener(SWT.Selection, new Listener() {
				public void handleEvent (Event e) {
					try {
						
						HashMap props = new HashMap ();
						props.put ("TXT_REMOTE", txtZipFileName);
						props.put ("TYPE", lblZipFileName.getText());				
						
						new WFSessionVarWizard2(props, true);
						
						attributeMap.put("FILE_NAME_WITHIN_ZIP", txtZipFileName.getText());
						txtZipFileName.setFont(getFontForControl("FILE_NAME_WITHIN_ZIP"));
						
					} catch ( Throwable ex ) {
						new ExceptionScreen ( ex );
					}
				}
			});
		}
		// This restores the compressed state from a non-empty ZIP. The stored value becomes the
		// combo text, so a saved "TGZ" reopens with TGZ selected.
		if (attributeMap.get("ZIP") != null && ((String) attributeMap.get("ZIP")).length() > 0){
			btnAppendFile.setText(LocalizedText.getLocalizedString("BTN_APPEND_ARCHIVE"));
			btnZip.setSelection(true);
			
			lblZipType.setVisible(true);
			cmbZipType.setVisible(true);
			cmbZipType.setText((String)attributeMap.get("ZIP"));
			
			lblZipFileName.setVisible(true);
			txtZipFileName.setVisible(true);
			if (!isDataConnectionDialog) {
				btnZipFileName.setVisible(true);
			}
		}

		// This is the construction-time form of the wildcard rules in the btnZip listener. Here
		// they are driven by the stored SendData and the ZIP attribute rather than by the live
		// screen.
		if (isSendDataScreen) {
			TreeItem treeItem = WorkflowController.selectedWorkflowItemTreeItem;
			if (treeItem != null && treeItem.getData() instanceof SendData) {
				SendData sd = treeItem != null ? (SendData) treeItem.getData():null;
				// Compares the raw key LOCAL_FILE_SYSTEM with the model's source type, whereas the
				// listener compares the localized label with combo text.
				if (sd != null && "LOCAL_FILE_SYSTEM".equals(sd.getSourceType())) {
					// Compression is derived from the map the same way as in the restore block, so
					// the result matches btnZip's restored selection.
					boolean useCompression = false;
					if (attributeMap.get("ZIP") != null && ((String) attributeMap.get("ZIP")).length() > 0)
						useCompression = true;
					if ( Utils.containsWildcard(sd.getSourceFileMask()) && !useCompression) {
						if ( (lblFileName != null) && (!lblFileName.isDisposed())) {
							lblFileName.setEnabled(false);
						}
						if (txtFileName != null && !txtFileName.isDisposed()) {
							txtFileName.setText("");
							txtFileName.setEnabled(false);
						}
						if (btnFileName != null && !btnFileName.isDisposed()) 
							btnFileName.setEnabled(false);
						if (btnAppendFile != null && !btnAppendFile.isDisposed()) {
							btnAppendFile.setEnabled(false);
							btnAppendFile.setSelection(false);
						}
					} else {
						if ( (lblFileName != null) && (!lblFileName.isDisposed())) {
							lblFileName.setEnabled(true);
						}
						if ( txtFileName != null && !txtFileName.isDisposed()) {
							txtFileName.setEnabled(true); 
						}
						if ( btnFileName != null && !btnFileName.isDisposed()) {
							btnFileName.setEnabled(true);
						}
						if ( btnAppendFile != null && !btnAppendFile.isDisposed()) {
							btnAppendFile.setEnabled(true);
						}
					}
					if ( Utils.containsWildcard(sd.getSourceFileMask()) && useCompression) {
						if ( (lblZipFileName != null) && (!lblZipFileName.isDisposed())) {
							lblZipFileName.setEnabled(false);
						}
						if (txtZipFileName != null && !txtZipFileName.isDisposed()) {
							txtZipFileName.setEnabled(false);
							txtZipFileName.setText("");
						}
						if (btnZipFileName != null && !btnZipFileName.isDisposed()) 
							btnZipFileName.setEnabled(false);
					}			
				} else {
					btnAppendFile.setEnabled(true);			
				}
			} else {
				btnAppendFile.setEnabled(true);
			}
		}

		// Starts checked only when USE_ZIP_PASSWORD is exactly "TRUE". Each toggle writes TRUE or
		// FALSE and then re-derives the row.
		btnUseZipPassword = new Button(adapterComposite, SWT.CHECK);
		btnUseZipPassword.setText(LocalizedText.getLocalizedString("BTN_USE_ZIP_PASSWORD") + "     ");
		btnUseZipPassword.setSelection("TRUE" .equals(attributeMap.get("USE_ZIP_PASSWORD")));
		btnUseZipPassword.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				if(btnUseZipPassword.getSelection())
					attributeMap.put("USE_ZIP_PASSWORD","TRUE");	
				else
					attributeMap.put("USE_ZIP_PASSWORD","FALSE");
				enableDisablePassword();
				enableDisableDecryption();
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		
		// The field starts hidden and disabled. The enableDisablePassword call at the end of init
		// decides what is actually shown.
		txtZipPassword = new Text(adapterComposite, SWT.BORDER  );	
		txtZipPassword.setEchoChar('*');
		txtZipPassword.setText(attributeMap.get("ZIP_PASSWORD")!=null ? ((String)attributeMap.get("ZIP_PASSWORD")) : ""); 
		txtZipPassword.setFont( getFontForControl("ZIP_PASSWORD"));
		txtZipPassword.setVisible(false);
		txtZipPassword.setEnabled(false);
		txtZipPassword.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				String fileName = txtZipPassword.getText();
				attributeMap.put ("ZIP_PASSWORD", fileName);				
				txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		if (!isDataConnectionDialog) {
			// The password ellipsis button starts hidden and disabled; enableDisablePassword shows
			// and enables it together with the check box.
			btnZipPasswordEllipse = new Button(adapterComposite, SWT.PUSH);
			btnZipPasswordEllipse.setText("...");
			txtZipPassword.setFont( getFontForControl("ZIP_PASSWORD"));
			btnZipPasswordEllipse.setVisible(false);
			btnZipPasswordEllipse.setEnabled(false);
			btnZipPasswordEllipse.addListener(SWT.Selection, new Listener() {
				public void handleEvent (Event e) {
					try {
						
						HashMap props = new HashMap ();
						props.put ("TXT_REMOTE", txtZipPassword);
						// Unlike the other ellipsis buttons, TYPE here carries the field's current
						// text, not a label's text.
						props.put ("TYPE", txtZipPassword.getText());				
						
						new WFSessionVarWizard2(props, true);
						
						attributeMap.put("ZIP_PASSWORD", txtZipPassword.getText());
						txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
						if (dialog != null) {
							dialog.dirty = true;
						}
					} catch ( Throwable ex ) {
						new ExceptionScreen ( ex );
					}
				}
			});
		}
		
		// Columns: labels at x=10, fields from x=150. Each row attaches its top 8 pixels below the
		// label of the row above.
		FormData data;

		data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 10);
		lblFileDirectory.setLayoutData(data);

		data = new FormData ();
		data.top = new FormAttachment (0,8); 			
		data.left = new FormAttachment (0, 150); 		
		// With both buttons present the field stops 70 pixels from the right edge. The ellipsis
		// spans from the field plus 1 to -40 and the browse button from there plus 1 to -10, about
		// 29 pixels each. In the data connection dialog there are no buttons, so the field runs to
		// -10.
		data.right = new FormAttachment (100, !isDataConnectionDialog ? -70 : -10);
		txtFileDirectory.setLayoutData(data);	
		
		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(0, 8);
			data.left = new FormAttachment(txtFileDirectory, 1);
			data.right = new FormAttachment(100, -40);
			data.height = 20;
			btnFileDirectory.setLayoutData(data);
		}
		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(0, 8);
			data.left = new FormAttachment(btnFileDirectory, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnFolderBrowser.setLayoutData(data);
		}
		
		data = new FormData();
		data.top = new FormAttachment(lblFileDirectory, 8);
		data.left = new FormAttachment(0, 10);
		lblFileName.setLayoutData(data);
		
		data = new FormData ();
		data.top = new FormAttachment (lblFileDirectory,8); 			
		data.left = new FormAttachment (0, 150); 		
		data.right = new FormAttachment (100, !isDataConnectionDialog ? -70 : -10);
		txtFileName.setLayoutData(data);
		
		if (!isDataConnectionDialog) { 
			data = new FormData ();
			data.top = new FormAttachment (lblFileDirectory,8); 			
			data.left = new FormAttachment (txtFileName, 1); 		
			data.right = new FormAttachment (100, -40);
			data.height = 20;  
			btnFileName.setLayoutData(data);
		}
		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblFileDirectory, 8);
			data.left = new FormAttachment(btnFileName, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnFileBrowser.setLayoutData(data);
		}

		// The compression and append check boxes share one row, with append placed 8 pixels to the
		// right of btnZip.
		data = new FormData ();
		data.top = new FormAttachment (lblFileName, 8);
		data.left = new FormAttachment (0, 150);
		btnZip.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFileName, 8);
		data.left = new FormAttachment(btnZip, 8);
		btnAppendFile.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnZip, 8);
		data.left = new FormAttachment(0, 10);
		lblZipType.setLayoutData(data);
		
		data = new FormData ();
		data.top = new FormAttachment (btnZip, 8);
		data.left = new FormAttachment (0, 150);
		data.right = new FormAttachment (100, -10); 
		cmbZipType.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblZipType, 8);
		data.left = new FormAttachment(0, 10);
		lblZipFileName.setLayoutData(data);
		
		data = new FormData ();
		data.top = new FormAttachment (lblZipType, 8);
		data.left = new FormAttachment (0, 150);
		// The archive entry name has only one button, so its field stops at -40 instead of -70.
		data.right = new FormAttachment (100, !isDataConnectionDialog ? -40 : -10); 
		txtZipFileName.setLayoutData(data);

		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(lblZipType, 8);
			data.left = new FormAttachment(txtZipFileName, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnZipFileName.setLayoutData(data);
		}
		data = new FormData ();
		// The password row sits at a fixed 56 pixels below btnZip, below the compression type and
		// archive name rows. Because the offset is fixed, the row does not move when those rows
		// are hidden.
		data.top = new FormAttachment (btnZip, 56);
		data.left = new FormAttachment (0, 150);
		btnUseZipPassword.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnZip, 56);
		data.left = new FormAttachment(btnUseZipPassword, 8);
		data.right = new FormAttachment (100, !isDataConnectionDialog ? -40 : -10); 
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
	 * Builds the receive-side layout. The chain of attachments below follows which optional check
	 * boxes exist, and the restore block must come after every decompression control has been
	 * created.
	 */
	public void createInboundAdapter(Composite adapterComposite) {
		this.adapterComposite = adapterComposite;
		
		lblFileDirectory = new Label (adapterComposite, SWT.NONE);
		lblFileDirectory.setText(LocalizedText.getLocalizedString("LBL_FILE_DIR"));
		
		lblFileNameMask = new Label (adapterComposite, SWT.NONE);
		lblFileNameMask.setText(LocalizedText.getLocalizedString("LBL_FILE_NAME_MASK"));

		txtFileDirectory = new Text(adapterComposite, SWT.BORDER); 
		txtFileDirectory.setText(attributeMap.get("FILE_LOCATION") != null ? (String)attributeMap.get("FILE_LOCATION") : "");
		txtFileDirectory.setFont(getFontForControl("FILE_LOCATION"));
		// Same repair-and-store behaviour as the outbound directory field.
		txtFileDirectory.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				String fileName = txtFileDirectory.getText();
				if ( !Utils.validateDirectoryName(fileName, true)) {
					fileName = Utils.fixDirectoryName(fileName);
					txtFileDirectory.setText(fileName);
					MessageBox box=new MessageBox(shell,SWT.ICON_INFORMATION | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_CHARACTER_FOR_DIR_NAME_CONVERTED_TO_UNDERSCORE"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
				}
				attributeMap.put ("FILE_LOCATION", fileName);
				txtFileDirectory.setFont(getFontForControl("FILE_LOCATION"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		if (!isDataConnectionDialog) {
			btnFileDirectory = new Button(adapterComposite, SWT.PUSH);
			btnFileDirectory.setText("...");
			btnFileDirectory.addListener(SWT.Selection, new Listener() {
				public void handleEvent (Event e) {
					try {
						HashMap props = new HashMap ();
						props.put ("TXT_REMOTE", txtFileDirectory);
						props.put ("TYPE", lblFileDirectory.getText ());				
						new WFSessionVarWizard2(props, true);
						attributeMap.put("FILE_LOCATION", txtFileDirectory.getText());
						txtFileDirectory.setFont(getFontForControl("FILE_LOCATION"));
						if (dialog != null) {
							dialog.dirty = true;
						}
					} catch ( Throwable ex ) {
						new ExceptionScreen ( ex );
					}
				}
			});
		}
		if (!isDataConnectionDialog) {
			btnFolderBrowser = new Button(adapterComposite, SWT.PUSH);
			btnFolderBrowser.setImage(ImageManager.imgFolder16);
			btnFolderBrowser.addListener(SWT.Selection, new Listener() {
				public void handleEvent (Event e) {
					try {
						if (dirDialog == null)
							dirDialog = new DirectoryDialog(shell, SWT.OPEN);
						dirDialog.setText("Select Directory");
						String selectedDirectory = dirDialog.open();
						// Cancelling keeps the stored FILE_LOCATION, exactly as in the outbound
						// folder browser.
						if ((selectedDirectory == null || selectedDirectory.length() <= 0) && attributeMap.get("FILE_LOCATION") != null) {
							selectedDirectory = attributeMap.get("FILE_LOCATION").toString();
							dirDialog.setFilterPath(selectedDirectory);
						}
						txtFileDirectory.setFont(getFontForControl("FILE_LOCATION"));
						txtFileDirectory.setText(selectedDirectory != null ? selectedDirectory : "");
						attributeMap.put("FILE_LOCATION", txtFileDirectory.getText());
						if (dialog != null) {
							dialog.dirty = true;
						}
					} catch ( Throwable ex ) {
						new ExceptionScreen ( ex );
					}				
				}
			});
		}
		txtFileNameMask = new Text(adapterComposite, SWT.BORDER);
		// Seeds from FILENAMEMASK and falls back to FILENAME, the reverse order of the outbound
		// name field.
		txtFileNameMask.setText(attributeMap.get("FILENAMEMASK") != null ? (String) attributeMap.get("FILENAMEMASK") : 
			(attributeMap.get("FILENAME") != null ? (String) attributeMap.get("FILENAME") : ""));
		txtFileNameMask.setFont(getFontForControl("FILENAMEMASK"));
		txtFileNameMask.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// The mask is stored as typed, without the character repair applied to names and
				// directories.
				attributeMap.put("FILENAMEMASK", txtFileNameMask.getText());
				txtFileNameMask.setFont(getFontForControl("FILENAMEMASK"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		if (!isDataConnectionDialog) {
			btnFileNameMask = new Button (adapterComposite, SWT.PUSH);
			btnFileNameMask.setText("...");
			btnFileNameMask.addListener(SWT.Selection, new Listener() {
				public void handleEvent (Event e) {
					try {
						HashMap props = new HashMap ();
						props.put ("TXT_REMOTE", txtFileNameMask);
						props.put ("TYPE", lblFileNameMask.getText());				
						new WFSessionVarWizard2(props, true);
						attributeMap.put("FILENAMEMASK", txtFileNameMask.getText());
						txtFileNameMask.setFont(getFontForControl("FILENAMEMASK"));
						if (dialog != null) {
							dialog.dirty = true;
						}
					} catch ( Throwable ex ) {
						new ExceptionScreen ( ex );
					}
				}
			});

			// Precondition outside the data connection dialog: when a tree item is selected, its
			// data must be a GetData, because the cast here runs outside any try block.
			btnAdvancedProperties = new Button(adapterComposite, SWT.PUSH);
			btnAdvancedProperties.setEnabled(true);
			btnAdvancedProperties.setVisible(true);
			TreeItem treeItem = WorkflowController.selectedWorkflowItemTreeItem;
			if (treeItem != null) {
				GetData gd = (GetData) treeItem.getData();
				// The button caption is computed by Utils from the GetData's adapter attribute
				// map, not from this adapter's attributeMap.
				btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(gd.getAdapterAttribMap()));
			} else {
				btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
			}
			btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
				public void handleEvent ( Event event ) {
					try {
						TreeItem treeItem = WorkflowController.selectedWorkflowItemTreeItem;
						if (treeItem != null) {
							GetData gd = (GetData) treeItem.getData();
							// The map is fetched before the dialog opens and reused for the
							// caption afterwards, so the caption reflects that same map object
							// once the dialog's constructor returns.
							HashMap adapterAttribMap = gd.getAdapterAttribMap();
							new AdvancedPropertiesDialog( AdvancedPropertiesDialog.GETDATA, gd, btnAdvancedProperties);
							btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(adapterAttribMap));
						} else {
							btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
						}
					} catch ( Throwable ex ) {
						new ExceptionScreen ( ex );
					}
				}
			});
		}
		
		if (!isDataConnectionDialog) {
			btnFileBrowser = new Button(adapterComposite, SWT.PUSH);
			btnFileBrowser.setImage(ImageManager.imgFolder16);
			btnFileBrowser.addListener(SWT.Selection, new Listener() {
				public void handleEvent (Event e) {
					try {
						if (fileDialog == null)
							fileDialog = new FileDialog(shell,  SWT.OPEN);
						if (dirDialog == null)
							dirDialog = new DirectoryDialog(shell, SWT.OPEN);
						
						fileDialog.setText("Select File");
						String selectedDirectory = dirDialog.getFilterPath();
						if ((selectedDirectory == null || selectedDirectory.length() <= 0) && attributeMap.get("FILE_LOCATION") != null) 
							selectedDirectory = attributeMap.get("FILE_LOCATION").toString();
						fileDialog.setFilterPath(selectedDirectory);
						fileDialog.open();
						
						txtFileDirectory.setText(fileDialog.getFilterPath());
						dirDialog.setFilterPath(fileDialog.getFilterPath());
						attributeMap.put("FILE_LOCATION", txtFileDirectory.getText());
						
						String fileName = fileDialog.getFileName();
						// Cancelling the file dialog keeps the stored FILENAMEMASK rather than
						// blanking it.
						if ((fileName == null || fileName.length() <= 0) && attributeMap.get("FILENAMEMASK") != null)
							fileName = attributeMap.get("FILENAMEMASK").toString();

						txtFileNameMask.setText(fileName);
						txtFileNameMask.setFont(getFontForControl("FILENAMEMASK"));
						attributeMap.put("FILENAMEMASK", txtFileNameMask.getText());
						if (dialog != null) {
							dialog.dirty = true;
						}
					} catch ( Throwable ex ) {
						new ExceptionScreen ( ex );
					}
				}
			});
		}
		
		btnDoNotDelete = new Button (adapterComposite, SWT.CHECK);
		btnDoNotDelete.setText(LocalizedText.getLocalizedString("BTN_DO_NOT_DELETE"));
		// The check box has inverted sense: it is checked when DELETE is "FALSE", and any other
		// value, including a missing one, leaves it unchecked.
		btnDoNotDelete.setSelection("FALSE".equals(attributeMap.get("DELETE")));
		// Enabled only when no workflow is selected or the selected one has no service. This is
		// the opposite condition to the duplicate-files check box below, so at most one of the two
		// is enabled at a time.
		btnDoNotDelete.setEnabled(WorkflowController.getSelectedWorkflow() == null || WorkflowController.getSelectedWorkflow().getService() == null);
		btnDoNotDelete.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event){
				if(btnDoNotDelete.getSelection())
					attributeMap.put("DELETE","FALSE");	
				else
					attributeMap.put("DELETE","TRUE");
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		
		btnDoNotProcessDupes = new Button (adapterComposite, SWT.CHECK);
		btnDoNotProcessDupes.setText(LocalizedText.getLocalizedString("DO_NOT_PROCESS_DUPLICATE_FILES"));
		Object processDupesAttrib = attributeMap.get("DO_NOT_PROCESS_DUPLICATE_FILES");
		// A missing attribute counts as checked. A stored value is compared ignoring case, so
		// "true" and "TRUE" both check the box and any other text unchecks it.
		boolean processDupes = processDupesAttrib == null ? true : "true".equalsIgnoreCase((String)processDupesAttrib);
		btnDoNotProcessDupes.setSelection(processDupes);
		btnDoNotProcessDupes.setEnabled(WorkflowController.getSelectedWorkflow() != null && WorkflowController.getSelectedWorkflow().getService() != null);
		btnDoNotProcessDupes.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event){
				if(btnDoNotProcessDupes.getSelection())
					attributeMap.put("DO_NOT_PROCESS_DUPLICATE_FILES","TRUE");	
				else
					attributeMap.put("DO_NOT_PROCESS_DUPLICATE_FILES","FALSE");
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		// This makes the default explicit: when the attribute is absent or set to true in any
		// case, the map now holds "TRUE". A stored "false" is left untouched.
		if (btnDoNotProcessDupes.getSelection()) {
			attributeMap.put("DO_NOT_PROCESS_DUPLICATE_FILES", "TRUE");
		}
		
		btnZip = new Button (adapterComposite, SWT.CHECK);
		btnZip.setText(LocalizedText.getLocalizedString("BTN_USE_ZIP_DECOMPRESS"));
		if (attributeMap.get("ZIP") != null && ((String) attributeMap.get("ZIP")).length() > 0)
			btnZip.setSelection(true);
		btnZip.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event){
				// Checking stores ZIP="ZIP" and puts SPECIFY_DECOMPRESSION_DIRECTORY with a null
				// value. The key therefore stays in the map, but get returns null for it.
				if (btnZip.getSelection()) {
					attributeMap.put("ZIP", "ZIP");	
					attributeMap.put("SPECIFY_DECOMPRESSION_DIRECTORY", null);
					btnSpecifyDecompressionDir.setVisible(true);
				} else {
					// Unchecking stores an empty ZIP, unchecks and hides the decompression
					// directory controls, and removes DECOMPRESSION_DIRECTORY, so no stale
					// directory survives.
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
		});
		
		btnSpecifyDecompressionDir = new Button(adapterComposite, SWT.CHECK);
		btnSpecifyDecompressionDir.setText(LocalizedText.getLocalizedString("LBL_SPECIFY_DECOMPRESSION_DIRECTORY"));
		btnSpecifyDecompressionDir.setVisible(false);
		btnSpecifyDecompressionDir.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event){
				// Checking shows the directory row. Unchecking hides and empties it and removes
				// DECOMPRESSION_DIRECTORY.
				if (btnSpecifyDecompressionDir.getSelection()) {
					lblDecompressToDir.setVisible(true);
					txtDecompressToDir.setVisible(true);
					attributeMap.put("SPECIFY_DECOMPRESSION_DIRECTORY", "TRUE");
					if (!isDataConnectionDialog) {
						btnDecompressToDir.setVisible(true);
					}
				} else {
					attributeMap.put("SPECIFY_DECOMPRESSION_DIRECTORY", null);
					lblDecompressToDir.setVisible(false);
					txtDecompressToDir.setVisible(false);
					txtDecompressToDir.setText("");
					if (!isDataConnectionDialog) {
						btnDecompressToDir.setVisible(false);
					}
					attributeMap.remove("DECOMPRESSION_DIRECTORY");
				}
			}
		});
		
		lblDecompressToDir = new Label(adapterComposite, SWT.NONE);
		lblDecompressToDir.setText(LocalizedText.getLocalizedString("LBL_DECOMPRESS_DIRECTORY"));
		lblDecompressToDir.setVisible(false);
		
		txtDecompressToDir = new Text(adapterComposite, SWT.BORDER  );  
		// String concatenation lets a non-String value still be shown.
		txtDecompressToDir.setText(attributeMap.get("DECOMPRESSION_DIRECTORY") != null ? "" + attributeMap.get("DECOMPRESSION_DIRECTORY") : "");
		txtDecompressToDir.setFont(getFontForControl("DECOMPRESSION_DIRECTORY"));
		txtDecompressToDir.setVisible(false);
		txtDecompressToDir.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				attributeMap.put ("DECOMPRESSION_DIRECTORY", txtDecompressToDir.getText());					
				txtDecompressToDir.setFont(getFontForControl("DECOMPRESSION_DIRECTORY"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});

		if (!isDataConnectionDialog) {
			btnDecompressToDir = new Button(adapterComposite, SWT.PUSH);
			btnDecompressToDir.setText("...");
			btnDecompressToDir.setVisible(false);
			btnDecompressToDir.addListener(SWT.Selection, new Listener() {
				public void handleEvent (Event event) {
					try {
						HashMap props = new HashMap ();
						props.put ("TXT_REMOTE", txtDecompressToDir);
						props.put ("TYPE", lblDecompressToDir.getText ());			
						
						new WFSessionVarWizard2(props, true);
						attributeMap.put ("DECOMPRESSION_DIRECTORY", txtDecompressToDir.getText ());					
						
						txtDecompressToDir.setFont(getFontForControl("DECOMPRESSION_DIRECTORY"));
					} catch ( Throwable ex ) {
						new ExceptionScreen ( ex );
					}
				}
			});
		}
		// When ZIP is non-empty, the directory option is shown. It is restored as checked only
		// when DECOMPRESSION_DIRECTORY is non-empty; SPECIFY_DECOMPRESSION_DIRECTORY is not
		// consulted here.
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
		
		if (WorkflowController.getSelectedWorkflow() != null && WorkflowController.getSelectedWorkflow().hasServiceGetData()) {
			// Created only for workflows with a service get-data step. The enabled state set below
			// is replaced right after this block.
			chkEnableDistrFileProc = new Button(adapterComposite, SWT.CHECK);
			chkEnableDistrFileProc.setText(LocalizedText.getLocalizedString("LBL_ENABLE_DISTRIBUTED_FILE_PROCESSING"));
			chkEnableDistrFileProc.setSelection ( "TRUE".equals ( attributeMap.get("ENABLE_DISTRIBUTED_FILE_PROC")));
			chkEnableDistrFileProc.setEnabled ( WorkflowController.getSelectedWorkflow().getService() != null && WorkflowController.getSelectedWorkflow().getService().isEnabled() );
			chkEnableDistrFileProc.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					// Each toggle writes TRUE or FALSE for ENABLE_DISTRIBUTED_FILE_PROC.
					attributeMap.put("ENABLE_DISTRIBUTED_FILE_PROC", chkEnableDistrFileProc.getSelection() ? "TRUE" : "FALSE");
				}
			});
		}
		
		if (chkEnableDistrFileProc != null && ! chkEnableDistrFileProc.isDisposed()) {
			chkEnableDistrFileProc.setEnabled(false); // disabled by default
		}

		// Same password check box as in the outbound layout. It is created after btnZip, so
		// enableDisablePassword can read both.
		btnUseZipPassword = new Button(adapterComposite, SWT.CHECK);
		btnUseZipPassword.setText(LocalizedText.getLocalizedString("BTN_USE_ZIP_PASSWORD") + "     ");
		btnUseZipPassword.setSelection("TRUE" .equals(attributeMap.get("USE_ZIP_PASSWORD")));
		btnUseZipPassword.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				if(btnUseZipPassword.getSelection())
					attributeMap.put("USE_ZIP_PASSWORD","TRUE");	
				else
					attributeMap.put("USE_ZIP_PASSWORD","FALSE");
				enableDisablePassword();
				enableDisableDecryption();
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		
		// Same hidden, disabled, masked password field as in the outbound layout.
		txtZipPassword = new Text(adapterComposite, SWT.BORDER  );	
		txtZipPassword.setEchoChar('*');
		txtZipPassword.setText(attributeMap.get("ZIP_PASSWORD")!=null ? ((String)attributeMap.get("ZIP_PASSWORD")) : ""); 
		txtZipPassword.setFont( getFontForControl("ZIP_PASSWORD"));
		txtZipPassword.setVisible(false);
		txtZipPassword.setEnabled(false);
		txtZipPassword.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				String fileName = txtZipPassword.getText();
				attributeMap.put ("ZIP_PASSWORD", fileName);				
				txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
				if (dialog != null) {
					dialog.dirty = true;
				}
			}
		});
		if (!isDataConnectionDialog) {
			// Same password ellipsis button as in the outbound layout, starting hidden and
			// disabled.
			btnZipPasswordEllipse = new Button(adapterComposite, SWT.PUSH);
			btnZipPasswordEllipse.setText("...");
			txtZipPassword.setFont( getFontForControl("ZIP_PASSWORD"));
			btnZipPasswordEllipse.setVisible(false);
			btnZipPasswordEllipse.setEnabled(false);
			btnZipPasswordEllipse.addListener(SWT.Selection, new Listener() {
				public void handleEvent (Event e) {
					try {
						
						HashMap props = new HashMap ();
						props.put ("TXT_REMOTE", txtZipPassword);
						props.put ("TYPE", txtZipPassword.getText());				

						new WFSessionVarWizard2(props, true);
						attributeMap.put("ZIP_PASSWORD", txtZipPassword.getText());
						txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
						if (dialog != null) {
							dialog.dirty = true;
						}
					} catch ( Throwable ex ) {
						new ExceptionScreen ( ex );
					}
				}
			});
		}	
		
		// The first two rows use the same column and button geometry as the outbound layout.
		FormData data;

		data = new FormData();
		data.top = new FormAttachment(0, 8);
		data.left = new FormAttachment(0, 10);
		lblFileDirectory.setLayoutData(data);
		
		data = new FormData ();
		data.top = new FormAttachment (0,8); 			
		data.left = new FormAttachment (0, 150); 		
		data.right = new FormAttachment (100, !isDataConnectionDialog ? -70 : -10);
		txtFileDirectory.setLayoutData(data);	
		
		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(0, 8);
			data.left = new FormAttachment(txtFileDirectory, 1);
			data.right = new FormAttachment(100, -40);
			data.height = 20;  
			btnFileDirectory.setLayoutData(data);

		
			data = new FormData();
			data.top = new FormAttachment(0, 8);
			data.left = new FormAttachment(btnFileDirectory, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;  
			btnFolderBrowser.setLayoutData(data);
		}
		
		data = new FormData();
		data.top = new FormAttachment(lblFileDirectory, 8);
		data.left = new FormAttachment(0, 10);
		lblFileNameMask.setLayoutData(data);

		data = new FormData ();
		data.top = new FormAttachment (lblFileDirectory,8); 			
		data.left = new FormAttachment (0, 150);
		data.right = new FormAttachment (100, !isDataConnectionDialog ? -70 : -10);
		txtFileNameMask.setLayoutData(data);

		if (!isDataConnectionDialog) {
			data = new FormData ();
			data.top = new FormAttachment (lblFileDirectory,8); 			
			data.left = new FormAttachment (txtFileNameMask, 1); 		
			data.right = new FormAttachment (100, -40);
			data.height = 20;  
			btnFileNameMask.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(lblFileDirectory, 8);
			data.left = new FormAttachment(btnFileNameMask, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;  
			btnFileBrowser.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(lblFileNameMask, 8);
			data.left = new FormAttachment(0, 150);
			data.right = new FormAttachment(100, -40);
			// The advanced properties button fills the field column up to -40, one row below the
			// mask.
			btnAdvancedProperties.setLayoutData(data);
		}
		
			
		data = new FormData();
		// In the data connection dialog there is no advanced properties button, so the check box
		// row attaches below the mask field instead.
		data.top = new FormAttachment(!isDataConnectionDialog ? btnAdvancedProperties : txtFileNameMask, 8);
		data.left = new FormAttachment(0, 150);
		btnDoNotDelete.setLayoutData(data);
		
		// nextBtn tracks the lowest control in the column, so btnZip attaches below do-not-delete,
		// or below the distributed-processing check box when that box exists.
		Button nextBtn = btnDoNotDelete;
		
		if (!isDataConnectionDialog) {
			data = new FormData();
			data.top = new FormAttachment(!isDataConnectionDialog ? btnAdvancedProperties : txtFileNameMask, 8);
			data.left = new FormAttachment(btnDoNotDelete, 8);
			btnDoNotProcessDupes.setLayoutData(data);
	
			if (WorkflowController.getSelectedWorkflow() != null && WorkflowController.getSelectedWorkflow().hasServiceGetData()) {
				data = new FormData();
				data.top = new FormAttachment(nextBtn, 8);
				data.left = new FormAttachment(0, 150);
				chkEnableDistrFileProc.setLayoutData(data);	
				nextBtn = chkEnableDistrFileProc;
			}
		} else {
			// In the data connection dialog both check boxes are hidden. btnDoNotProcessDupes gets
			// no layout data in this branch.
			btnDoNotProcessDupes.setVisible(false);
			if (chkEnableDistrFileProc != null && !chkEnableDistrFileProc.isDisposed()) {
				chkEnableDistrFileProc.setVisible(false);				
			}
		}
		
		data = new FormData ();
		data.top = new FormAttachment (nextBtn, 8);
		data.left = new FormAttachment (0, 150);
		btnZip.setLayoutData(data);

		data = new FormData ();
		data.top = new FormAttachment (btnZip, 8);
		data.left = new FormAttachment (0, 150);
		data.right = new FormAttachment (100, !isDataConnectionDialog ? -40 : -10);  
		btnSpecifyDecompressionDir.setLayoutData(data);

		data = new FormData ();
		data.top = new FormAttachment (btnSpecifyDecompressionDir, 8);
		data.left = new FormAttachment (0, 10);
		lblDecompressToDir.setLayoutData(data);
		
		data = new FormData ();
		data.top = new FormAttachment (btnSpecifyDecompressionDir, 8);
		data.left = new FormAttachment (0, 150);
		data.right = new FormAttachment (100, !isDataConnectionDialog ? -40 : -10);
		txtDecompressToDir.setLayoutData(data);
		
		if (!isDataConnectionDialog) {
			data = new FormData ();
			data.top = new FormAttachment (btnSpecifyDecompressionDir, 8);
			data.left = new FormAttachment (txtDecompressToDir, 1);
			data.right = new FormAttachment (100, -10);
			data.height = 20;  
			btnDecompressToDir.setLayoutData(data);
		}
		data = new FormData ();
		// The password row is placed 32 pixels below the directory option, at a fixed offset, so
		// it does not move when the directory row is hidden.
		data.top = new FormAttachment (btnSpecifyDecompressionDir, 32);
		data.left = new FormAttachment (0, 150);
		btnUseZipPassword.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnSpecifyDecompressionDir, 32);
		data.left = new FormAttachment(btnUseZipPassword, 8);
		data.right = new FormAttachment (100, !isDataConnectionDialog ? -40 : -10); 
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
	 * Derives the zip password row from the current controls: it is shown only when compression is
	 * on with a type that accepts passwords, and its field and ellipsis are enabled only when the
	 * check box ends up checked.
	 */
	private void enableDisablePassword() {
		// createInboundAdapter creates no cmbZipType, so in that layout only btnZip decides
		// whether compression is on.
		boolean isZip = (btnZip != null) ? btnZip.getSelection() : false;

		// GZ, TGZ and TAR archives do not support passwords
		if (isZip && cmbZipType != null && ! cmbZipType.isDisposed()) {
			String type = cmbZipType.getText();
			if ("GZ".equalsIgnoreCase(type) || "TGZ".equalsIgnoreCase(type) || "TAR".equalsIgnoreCase(type)) {
				isZip = false;
			}
		}
		
		// Each widget is null-checked separately, because init can reach this method before a
		// layout has created them.
		if (btnUseZipPassword != null) {
			btnUseZipPassword.setVisible(isZip);
		}  
		
		if (btnZipPasswordEllipse != null && !btnZipPasswordEllipse.isDisposed()) { 
			btnZipPasswordEllipse.setVisible(isZip);
		}   
		
		if (txtZipPassword != null) {
			txtZipPassword.setVisible(isZip);
		}  
		
		// parseBoolean ignores case and returns false for null, so "TRUE" or "true" enables the
		// password and a missing attribute does not. A checked box also counts, even when the map
		// says otherwise.
		boolean useZipPassword = Boolean.parseBoolean ( (String) attributeMap.get("USE_ZIP_PASSWORD"));
		if (!useZipPassword && btnUseZipPassword != null && btnUseZipPassword.getSelection()) {
			useZipPassword = btnUseZipPassword.getSelection();
		}
		
		// The map is not rewritten when compression is off. With USE_ZIP_PASSWORD="TRUE",
		// unchecking compression clears the check box, and checking it again re-checks the box
		// from the map.
		if (!isZip) {
			useZipPassword = false;
		}
		
		if (btnUseZipPassword != null) {
			btnUseZipPassword.setSelection(useZipPassword);
		}
		
		if (btnZipPasswordEllipse != null && !btnZipPasswordEllipse.isDisposed()) { 
			// btnUseZipPassword is created before btnZipPasswordEllipse and txtZipPassword in both
			// layouts, so these unguarded getSelection calls only run once the check box exists.
			btnZipPasswordEllipse.setEnabled(btnUseZipPassword.getSelection());
		} 
		
		if (txtZipPassword != null) {
			txtZipPassword.setEnabled(btnUseZipPassword.getSelection());
		}  
	}
}
