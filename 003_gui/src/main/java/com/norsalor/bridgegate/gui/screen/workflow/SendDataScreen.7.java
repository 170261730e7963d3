package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.adapter.BridgeGateFTPAdapter;
import com.norsalor.bridgegate.gui.screen.adapter.CommandPromptAdapter;
import com.norsalor.bridgegate.gui.screen.adapter.EmailAdapter;
import com.norsalor.bridgegate.gui.screen.adapter.FTPAdapter;
import com.norsalor.bridgegate.gui.screen.adapter.FileAdapter;
import com.norsalor.bridgegate.gui.screen.adapter.HTTPAdapter;
import com.norsalor.bridgegate.gui.screen.adapter.SocketAdapter;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.util.EncodingUtil;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class SendDataScreen extends WorkflowScreenBase {
	Shell shell;

	SendData sendData;

	HashMap adapterAttributeMap;

	public Text txtSendDataName;
	public Text txtSourceFileMask;
	public Combo cmbEncoding;
	
	public Combo cmbPreDefConnection;
	
	Button btnCurrentConn;
	Button btnOverride;

	Label lblDesc;

	TabItem tabItem2;
	
	// A wildcard source mask leaves no single target file name, so the adapter's file name fields are disabled
	private void checkSourceMaskWildcards() {
		// Every widget call below sits inside this check, because focus and modify events can
		// still fire while the shell or its display is being torn down.
		try {
			if (this.shell != null && (!this.shell.isDisposed())) {
				if (this.shell.getDisplay() != null && (!this.shell.getDisplay().isDisposed())) {
					// The outbound adapter is read from a static field shared across screens, so
					// the branch taken depends on whichever adapter was last built, not on
					// anything held by this screen.
					if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter instanceof FileAdapter) {
						final FileAdapter adapter = (FileAdapter) com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter;
						// A wildcard mask can match many source files, so a single target file
						// name has no meaning unless the output is zipped into one archive. The
						// name is then cleared from both the workflow item and the adapter map,
						// not just greyed out, so a stale value is not saved.
						if (Utils.containsWildcard(txtSourceFileMask.getText()) && !adapter.btnZip.getSelection()) {
							this.sendData.setFileName(null);
							adapter.getAdapterMap().remove("FILENAME");
							adapter.lblFileName.setEnabled(false);
							adapter.txtFileName.setEnabled(false);
							adapter.txtFileName.setText("");
							adapter.btnFileName.setEnabled(false);
							adapter.btnAppendFile.setEnabled(false);
							// Appending needs one fixed target file, so it is switched off as well
							// as disabled.
							adapter.btnAppendFile.setSelection(false);
						} else if (this.btnCurrentConn.getSelection() || this.btnOverride.getSelection()) {
							adapter.lblFileName.setEnabled(true);
							adapter.txtFileName.setEnabled(true);
							adapter.btnFileName.setEnabled(true);
							adapter.btnAppendFile.setEnabled(true);
						}
						// When zipping, the archive itself keeps a name, but a wildcard leaves no
						// single entry name inside the zip, so only the within-zip name is
						// cleared.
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
	
	/**
	 * Builds the description tab. It is a scrolled form with the item name as a label and a
	 * multi-line comments box that fills the rest of the tab.
	 */
	protected void createItemDescriptionComposite(final TabFolder tabFolder, final TabItem tabItem) {
		final ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		final Composite descriptionComposite = new Composite(scroller, (SWT.NONE));
		descriptionComposite.setLayout(new FormLayout());
		scroller.setContent(descriptionComposite);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		// Below 300 by 50 the composite stops shrinking and scroll bars appear instead.
		scroller.setMinWidth(300);
		scroller.setMinHeight(50);
		scroller.getVerticalBar().setPageIncrement(200);
		this.lblDesc = new Label(descriptionComposite, SWT.NONE);
		this.lblDesc.setText(WorkflowController.setDescriptionTabName(this.sendData.getName(), 50));
		Text txtComments;
		txtComments = new Text(descriptionComposite, SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.BORDER);
		txtComments.addFocusListener(new FocusAdapter() {
			// Comments are saved when focus leaves the box, not on each keystroke. The tab icon
			// and tree icon then switch between the with-description and plain variants, so the
			// tree shows which items carry comments.
			public void focusLost(final FocusEvent e) {
				try {
					sendData.setComments(txtComments.getText());
					if (txtComments.getText() != null && (!txtComments.getText().isEmpty())) {
						tabItem2.setImage(ImageManager.imgViewerIconWithDescr16);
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
		// A null comment is shown as an empty box. Saving it back on focus loss stores the empty
		// string rather than null.
		txtComments.setText(this.sendData.getComments() != null ? this.sendData.getComments() : "");
		FormData data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		data.width = 500;
		this.lblDesc.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.lblDesc, 10);
		data.left = new FormAttachment(0, 10);
		// Attaching right and bottom at 100% minus 10 stretches the comments box to the tab edges
		// with a 10 pixel margin. The height of 100 is only its preferred size.
		data.right = new FormAttachment(100, -10);
		data.bottom = new FormAttachment(100, -10);
		data.height = 100;
		txtComments.setLayoutData(data);
		descriptionComposite.layout(true);
		tabItem.setControl(scroller);
	}

	/**
	 * Returns true only for a new, non-empty name that no other workflow item uses. In every other
	 * case the field is put back to the old name, so the text box never keeps a rejected value.
	 */
	private boolean isUniqueItemName() {
		final String newName = this.txtSendDataName.getText().trim();
		final String oldName = this.sendData.getName().trim();
		// An empty or unchanged name is not an error, so no message is shown. The caller just sees
		// false and does nothing.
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
				// The trimmed name is written back, so leading and trailing spaces never reach the
				// saved item.
				this.txtSendDataName.setText(newName);
			}
			return true;
		}
	}
	
	/**
	 * Applies a newly chosen predefined outbound connection. Choosing one always clears the
	 * override and the stored PREDEFINED entry before the new selection is applied.
	 */
	private void onPredefinedConnectionChange() {
		try {
			if (this.cmbPreDefConnection == null || this.cmbPreDefConnection.isDisposed()) return;
			final String preDef = this.cmbPreDefConnection.getText();
			final DataConnection dc = Session.getDataConnectionByName("OUT", preDef);
			// A name with no matching outbound connection leaves the screen untouched.
			if (dc == null) return;
			this.btnOverride.setSelection(false);
			this.adapterAttributeMap.remove("PREDEFINED");
			// The empty and "select" placeholder entries only clear the old state. They apply
			// nothing and do not reload the screen.
			if (!(preDef.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || preDef.equals(LocalizedText.getLocalizedString("SELECT")))) {
				setPreDefConnectionSelection(preDef);
				// The screen is reloaded so the adapter fields are rebuilt from the chosen
				// connection's values.
				SashManager.reloadCurrentScreen();
			}
		} catch (Throwable t) {
			new ExceptionScreen(t);
		}
	}

	/**
	 * When the adapter type changes, the attributes of the old type are removed from the shared
	 * map, so they are not saved alongside the new adapter's settings. An unchanged type or a null
	 * old type leaves the map as it is.
	 */
	private void clearPreviousAdapterAttributeValue(final String oldAdapterAttributeValues, final String newAdapterAttributeValues) {
		// Only the old value is trimmed for this comparison. The type checks below match it
		// untrimmed.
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
			// Kafka and Azure are tested on their own after the chain. An old type matches at most
			// one name, so this gives the same result as adding them to the chain.
			if (oldAdapterAttributeValues.equals("Kafka")) {
				Utils.clearKafkaAttributeValues(this.adapterAttributeMap, true);
			}
			if (oldAdapterAttributeValues.equals("Azure")) {
				Utils.clearAzureAttributeValues(this.adapterAttributeMap, true);
			}
		}
	}
	
	/**
	 * Fills the encoding list for the current adapter type and selects the stored encoding. The
	 * fallback is DEFAULT_ENCODING when the stored value is missing, empty, or not offered by this
	 * adapter type.
	 */
	private void setEncodingComboForAdapter() {
		final String adapterType = (String) this.adapterAttributeMap.get("ADAPTER_TYPE");
		// The items must be replaced before the check below, because the stored encoding is tested
		// against the new adapter's list.
		this.cmbEncoding.setItems(EncodingUtil.getSendDataEncodings(adapterType));
		String encoding = this.adapterAttributeMap.get("ENCODING") != null ? (String) this.adapterAttributeMap.get("ENCODING") : "DEFAULT_ENCODING";
		if(encoding.length() == 0 || !EncodingUtil.isEncodingInArray(this.cmbEncoding.getItems(), encoding)) {
			encoding = "DEFAULT_ENCODING";
		}
		// The combo shows localized text, so the stored value acts as a text key, not the display
		// string.
		this.cmbEncoding.setText(LocalizedText.getLocalizedString(encoding));
	}
}
