/*
 * Builds the SWT form for a socket connection's settings inside a given composite and keeps a
 * shared attribute map in step with it, one map key per field. init reads a bit mask to pick the
 * host context and the direction, then calls createInboundAdapter or createOutboundAdapter. Each
 * of those creates its widgets, seeds them from the map, wires listeners that write edits back,
 * restores the zip or decompression controls, and finally lays everything out with FormData
 * offsets. Edits reach the map on focus loss or on selection, and when a data connection dialog is
 * the host they also set its dirty flag. Outside that dialog each editable field gets a "..."
 * button that opens WFSessionVarWizard2 on the field and copies the result back. The outbound form
 * also enables the key alias row from the SSL box and ties the synchronous response box to the
 * selected SendData workflow item.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.DelimiterDialog;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.gui.screen.workflow.SendDataScreen;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.util.ConcurrentUtil;
import com.norsalor.util.log.Log;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

/**
 * The attribute maps, the composite and the zip and decompression widgets are inherited; the
 * fields below hold the socket-specific widgets and the host-context flags that init sets.
 */
public class SocketAdapter extends SSLAdapterBase {
    /**
     * Parent shell read from the session in init, before any widget is built; it owns the invalid
     * file name message box and is passed to loadX509Aliases when the alias combo is made.
     */
    Shell          shell;
    Label          lblIPAddress;
    Label          lblPort;
    Label          lblAlias;
    Text           txtIPAddress;
    Text           txtPort;
    Combo          cmbAlias;
    Button         btnSynchronous;
    Button         btnAlias;
    /**
     * Inbound-only widgets: the end-of-data terminator and timeout rows exist only after
     * createInboundAdapter.
     */
    Label          lblEODTerminator;
    Label          lblTimeout;
    Text           txtTimeout;
    Button         btnEODTerminatorABC;
    /**
     * btnIPAddress and btnPort stay null in a data connection dialog, where no wizard buttons are
     * created.
     */
    public Button  btnIPAddress;
    public Button  btnPort;
    public Button  btnSSL;
    public Button  btnKeepAlive;
    /**
     * Set once by init from the mask; isDataConnectionDialog decides whether the "..." wizard
     * buttons exist and how wide the fields are, and isSendDataScreen turns on the wildcard rule
     * for the zip file name.
     */
    boolean        isDataConnectionDialog = false;
    boolean        isWorkFlowScreen       = false;
    boolean        isErrorHandlerScreen   = false;
    boolean        isSendDataScreen       = false;
    boolean        isGetDataScreen        = false;
    /**
     * Host dialog taken from the session when mask bit 8 is set; it stays null otherwise, so every
     * listener skips its dirty-flag update outside that dialog.
     */
    DataConnectionDialog dialog;
    int            mask;

    /**
     * Stores the maps and the mask, resolves the host and shell from the session, then builds one
     * direction. Bit 8 wins over bit 2 for the host, bit 0x10 over 0x20 for direction, and bit 4
     * over bit 2 on the outbound side. Example: mask 0x26 (0x20|4|2) sets isWorkFlowScreen and
     * isErrorHandlerScreen but not isSendDataScreen; mask 0x22 sets isSendDataScreen. With neither
     * 0x10 nor 0x20 no widgets are built, though the style pass still runs.
     */
    public void init(Composite adapterComposite, HashMap attributes, HashMap predefinedAttributes, int mask) {
        attributeMap       = attributes;
        predefinedAttrMap  = predefinedAttributes;
        this.mask          = mask;

        if ((mask & 8) != 0) {
            isDataConnectionDialog = true;
            dialog = (DataConnectionDialog) Session.getAttribute("DATA_CONNECTION_DIALOG");
        } else if ((mask & 2) != 0) {
            isWorkFlowScreen = true;
        }

        // Read before either create method runs, because createCombo passes this shell to
        // loadX509Aliases during the outbound build.
        shell = (Shell) Session.getAttribute("SHELL");


        if ((mask & 0x10) != 0) {
            isGetDataScreen = true;
            createInboundAdapter(adapterComposite);
        } else if ((mask & 0x20) != 0) {
            if ((mask & 4) != 0) {
                isErrorHandlerScreen = true;
            } else if ((mask & 2) != 0) {
                isSendDataScreen = true;
            }
            createOutboundAdapter(adapterComposite);
        }

        // Runs last, once the chosen form's widgets are in place in the composite.
        Utils.changeStyles(adapterComposite);
    }

    /**
     * Builds the sending side: address, port and key alias rows, then a row of check boxes
     * (keep-alive, zip, SSL and, outside the data connection dialog, synchronous response), then
     * the hidden compression type and zip file name rows. Every widget is created before any
     * FormData is attached, since attachments refer to widgets that must already exist.
     * attributeMap and shell must be set before calling; init does both.
     */
    public void createOutboundAdapter(Composite composite) { // Start SEND Socket
        // Stored before any widget is created, because createTextBox builds into this field and
        // the combo's async loader reads its display.
        adapterComposite = composite;
        lblIPAddress            = new Label(adapterComposite, SWT.NONE);
        lblIPAddress.setText(LocalizedText.getLocalizedString("LBL_IP_ADDR"));
        lblPort                 = new Label(adapterComposite, SWT.NONE);
        lblPort.setText(LocalizedText.getLocalizedString("LBL_PORT"));

        txtIPAddress = new Text(adapterComposite, SWT.BORDER);
        // A missing CONNECTIONSTRING shows as an empty box; the map is written only when focus
        // leaves the field.
        txtIPAddress.setText(attributeMap.get("CONNECTIONSTRING") != null ? (String) attributeMap.get("CONNECTIONSTRING") : "");
        txtIPAddress.setFont(getFontForControl("CONNECTIONSTRING"));
        // On focus loss the text goes into the map, the font is recomputed for the key and, in a
        // data connection dialog, the dirty flag is set.
        txtIPAddress.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                attributeMap.put("CONNECTIONSTRING", txtIPAddress.getText());
                txtIPAddress.setFont(getFontForControl("CONNECTIONSTRING"));
                if (dialog != null)
                    dialog.dirty = true;
            }
        });

        // The "..." session-variable buttons exist only outside the data connection dialog; the
        // layout below narrows each field by 40 pixels to make room for them.
        if (!isDataConnectionDialog) {
             btnIPAddress = new Button(adapterComposite, SWT.PUSH);
             btnIPAddress.setText("...");
             btnIPAddress.addListener(SWT.Selection, new Listener() {
                   public void handleEvent(Event event) {
                	     try {
                         	    // The wizard receives the text box itself under TXT_REMOTE and the
                         	    // label text under TYPE; once its constructor returns, whatever
                         	    // the box holds is copied to the map, because a programmatic
                         	    // change to the box does not go through the focus listener. Any
                         	    // Throwable is shown in an ExceptionScreen instead of escaping the
                         	    // event handler.
                         	    HashMap props = new HashMap();
                                  props.put("TXT_REMOTE", txtIPAddress);
                          	    props.put("TYPE", lblIPAddress.getText());
                          	    new WFSessionVarWizard2(props, true);
                                  attributeMap.put("CONNECTIONSTRING", txtIPAddress.getText());
                                  txtIPAddress.setFont(getFontForControl("CONNECTIONSTRING"));
                          	  } catch (Throwable t) {
                          		new ExceptionScreen(t);
                          	  }
                   }
             });
        }

        // Port goes through the shared helper, which binds the box to PORT with the same
        // focus-loss write-back as the address field.
        txtPort = createTextBox(adapterComposite, "PORT");
        if (!isDataConnectionDialog) {
            btnPort = new Button(adapterComposite, SWT.PUSH);
            btnPort.setText("...");
            btnPort.addListener(SWT.Selection, new Listener() {
   	            public void handleEvent(Event event) {
   	            	 try {
						 	 HashMap props = new HashMap();
                               // Same wizard round trip as the address button, copying the result
                               // back under PORT.
                               props.put("TXT_REMOTE", txtPort);
                       	    props.put("TYPE", lblPort.getText());
                       	    new WFSessionVarWizard2(props, true);
                               attributeMap.put("PORT", txtPort.getText());
                               txtPort.setFont(getFontForControl("PORT"));
                       	  } catch (Throwable t) {
                       		new ExceptionScreen(t);
                       	  }
   	            }
   	        });
        }

        lblAlias = new Label(adapterComposite, SWT.NONE);
        lblAlias.setText(LocalizedText.getLocalizedString("LBL_KEY_ALIAS"));
        // Alias combo bound to KEY_ALIAS; no option loader is passed, so its list comes only from
        // loadX509Aliases inside createCombo.
        cmbAlias = createCombo(adapterComposite, "KEY_ALIAS", null);
        if (!isDataConnectionDialog) {
            btnAlias = new Button(adapterComposite, SWT.PUSH);
            btnAlias.setText("...");
            btnAlias.addListener(SWT.Selection, new Listener() {
      	            public void handleEvent(Event event) {
      	            	try {
                                HashMap props = new HashMap();
                                  // Here the combo itself is handed to the wizard, and its text
                                  // goes back under KEY_ALIAS.
                                  props.put("TXT_REMOTE", cmbAlias);
                          	    props.put("TYPE", lblAlias.getText());
                          	    new WFSessionVarWizard2(props, true);
                                  attributeMap.put("KEY_ALIAS", cmbAlias.getText());
                                  cmbAlias.setFont(getFontForControl("KEY_ALIAS"));
                          	  } catch (Throwable t) {
                       		   new ExceptionScreen(t);
                       	     }
      	            }
      	        });
        }

        btnKeepAlive = new Button(adapterComposite, SWT.CHECK);
        btnKeepAlive.setText(LocalizedText.getLocalizedString("BTN_USE_KEEP_ALIVE"));
        // Only the exact string TRUE checks the box; any other value or none leaves it clear, and
        // a later click always writes TRUE or FALSE.
        if ("TRUE".equals(attributeMap.get("KEEP_ALIVE"))) {
            btnKeepAlive.setSelection(true);
        }
        btnKeepAlive.addListener(SWT.Selection, new Listener() {
              public void handleEvent(Event event) {
                    if (btnKeepAlive.getSelection()) {
                        attributeMap.put("KEEP_ALIVE", "TRUE");
                    } else {
                        attributeMap.put("KEEP_ALIVE", "FALSE");
                    }
                    if (dialog != null)
                        dialog.dirty = true;
              }
        });

        // Created disabled and never enabled in this method; its check state comes from the ZIP
        // restore step further down.
        btnZip = new Button(adapterComposite, SWT.CHECK);
        btnZip.setEnabled(false);
        btnZip.setText(LocalizedText.getLocalizedString("BTN_USE_ZIP_COMPRESS"));
        // This listener uses lblZipType, cmbZipType and the zip file name widgets, which are
        // created further down; that works because it runs only on a later selection event, after
        // the whole method has finished.
        btnZip.addListener(SWT.Selection, new Listener() {
              public void handleEvent(Event event) {
                // Checking stores the default type ZIP and shows the type and file name rows;
                // unchecking stores an empty ZIP rather than removing the key, which the restore
                // check treats as off, and drops FILE_NAME_WITHIN_ZIP and the box text so no old
                // name stays behind.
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

                // On the send-data screen, when the source combo shows the localized
                // LOCAL_FILE_SYSTEM text, Utils.containsWildcard accepts the source file mask and
                // zip is checked, the name-within-zip row is disabled, emptied and removed from
                // the map.
                if (isSendDataScreen) {
                   // The cast relies on the current workflow screen being a SendDataScreen
                   // whenever isSendDataScreen is set.
                   SendDataScreen sds = (SendDataScreen)WorkflowController.currentWfScreenBase;
                   if (LocalizedText.getLocalizedString("LOCAL_FILE_SYSTEM").equals(sds.cmbDataSourceType.getText()) && Utils.containsWildcard(sds.txtSourceFileMask.getText()) && btnZip.getSelection()) {
                	    	 lblZipFileName.setEnabled(false);
                	    	 txtZipFileName.setEnabled(false);
                	    	 txtZipFileName.setText("");
                	    	 attributeMap.remove("FILE_NAME_WITHIN_ZIP");
                	    	 btnZipFileName.setEnabled(false);
                   }
                }
                if (dialog != null)
                    dialog.dirty = true;
            }
        });
        btnSSL = new Button(adapterComposite, SWT.CHECK);
        btnSSL.setText(LocalizedText.getLocalizedString("BTN_SSL"));
        // Boolean.valueOf ignores case and gives false for null, so a missing SSL key or any value
        // other than true leaves the box clear.
        boolean isSSL = Boolean.valueOf((String) attributeMap.get("SSL"));
        btnSSL.setSelection(isSSL);
        btnSSL.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // Enables the alias row to match the box, asks the parent to lay out again, then
                // stores TRUE or FALSE under SSL.
                setAliasEnabled(btnSSL.getSelection());
                adapterComposite.getParent().layout(true);
                attributeMap.put("SSL", (btnSSL.getSelection())?"TRUE":"FALSE");
                if (dialog != null)
                    dialog.dirty = true;
            }
        });
        // Applies the starting SSL state once, after cmbAlias and btnAlias exist, so the alias row
        // starts disabled when SSL is off.
        setAliasEnabled(btnSSL.getSelection());

        // The synchronous-response box writes straight to the selected SendData workflow item
        // rather than to attributeMap; a click while no SendData item is selected changes nothing.
        if (!isDataConnectionDialog) {
            btnSynchronous = new Button(adapterComposite, SWT.CHECK);
            btnSynchronous.setText(LocalizedText.getLocalizedString("BTN_RECEIVE_SYNC_RESPONSE"));
            btnSynchronous.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    WorkflowItem wfItem = WorkflowController.selectedWorkflowItem;
                    if (wfItem != null && wfItem instanceof SendData) {
                        SendData sd = (SendData) wfItem;
                        sd.setReceiveSynchronousResponse(btnSynchronous.getSelection());
                    }
                }
            });
            // Seeds the box from the item selected at build time; the listener reads
            // WorkflowController.selectedWorkflowItem again on every click.
            WorkflowItem wfItem = WorkflowController.selectedWorkflowItem;
            if (wfItem != null && wfItem instanceof SendData) {
                SendData sd = (SendData) wfItem;
                btnSynchronous.setSelection(sd.isReceiveSynchronousResponse());
            }
        }


        lblZipType = new Label(adapterComposite, SWT.NONE);
        lblZipType.setText(LocalizedText.getLocalizedString("LBL_COMPRESSION_TYPE"));
        lblZipType.setVisible(false);
        cmbZipType = new Combo(adapterComposite, SWT.BORDER | SWT.READ_ONLY);
        // Read-only, so the user can only pick one of the compression types supplied by
        // WorkflowController.
        cmbZipType.setItems(WorkflowController.getCompressionTypes());
        cmbZipType.setVisible(false);
        cmbZipType.setFont(getFontForControl("ZIP"));
        cmbZipType.addListener(SWT.Selection, new Listener() {
           public void handleEvent(Event event) {
                  String zipType = cmbZipType.getText();
                  // Picking the localized SELECT or EMPTY_COMBO placeholder removes ZIP entirely;
                  // any other choice is stored as its visible text, so choosing ZIP stores ZIP.
                  if (LocalizedText.getLocalizedString("SELECT").equals(zipType) || LocalizedText.getLocalizedString("EMPTY_COMBO").equals(zipType)) {
                      attributeMap.remove("ZIP");
                  } else {
                      attributeMap.put("ZIP", zipType);
                  }
                  cmbZipType.setFont(getFontForControl("ZIP"));
                  if (dialog != null)
                      dialog.dirty = true;
          }
        });

        lblZipFileName = new Label(adapterComposite, SWT.NONE);
        lblZipFileName.setText(LocalizedText.getLocalizedString("LBL_ZIP_FILE_NAME"));
        lblZipFileName.setVisible(false);
        txtZipFileName = new Text(adapterComposite, SWT.BORDER);
        txtZipFileName.setText(attributeMap.get("FILE_NAME_WITHIN_ZIP") != null ? (String) attributeMap.get("FILE_NAME_WITHIN_ZIP") : "");
        txtZipFileName.setFont(getFontForControl("FILE_NAME_WITHIN_ZIP"));
        txtZipFileName.setVisible(false);
        txtZipFileName.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                 // A name that fails Utils.validateFileName is replaced by the result of
                 // Utils.fixFileName, shown in the box and reported in an information box owned by
                 // shell; the possibly changed name is then stored and the dialog marked dirty.
                 String fileName = txtZipFileName.getText();
                 if (!Utils.validateFileName(fileName)) {
                	 fileName = Utils.fixFileName(fileName);
                	 txtZipFileName.setText(fileName);
                	 MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
                	 box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_CHARACTER_FOR_FILE_NAME_CONVERTED_TO_UNDERSCORE"));
                     box.setText(LocalizedText.getLocalizedString("BOX_ERR")); //$NON-NLS-1$
                	 box.open();
                 }
                 attributeMap.put("FILE_NAME_WITHIN_ZIP", fileName);
                 txtZipFileName.setFont(getFontForControl("FILE_NAME_WITHIN_ZIP"));
                 if (dialog != null)
                     dialog.dirty = true;
            }
        });

        // Wizard button for the zip file name, hidden until zip is on and absent in the data
        // connection dialog, which is why each visibility change on it is guarded by
        // isDataConnectionDialog.
        if (!isDataConnectionDialog) {
            btnZipFileName = new Button(adapterComposite, SWT.PUSH);
	          btnZipFileName.setText("...");
	          btnZipFileName.setVisible(false);
	          btnZipFileName.addListener(SWT.Selection, new Listener() {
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
	      	        });
        }

        // Restores saved compression: any non-empty ZIP checks the box, shows both zip rows and
        // puts the stored type into the combo. It has to run after those widgets exist.
        if (attributeMap.get("ZIP") != null && ((String)attributeMap.get("ZIP")).length() > 0) {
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

        // Same wildcard rule as the zip listener, applied once at build time to the SendData item
        // behind the selected tree node, comparing its source type with LOCAL_FILE_SYSTEM as
        // stored on the item.
        if (isSendDataScreen) {
        	  TreeItem treeItem = WorkflowController.selectedWorkflowItemTreeItem;
              // A null tree item leaves sd null and skips the check; otherwise the node's data is
              // cast to SendData.
              SendData sd = (treeItem != null ? (SendData) treeItem.getData() : null);
              if (sd != null && "LOCAL_FILE_SYSTEM".equals(sd.getSourceType())) {
            	  boolean useCompression = false;
            	  if (attributeMap.get("ZIP") != null && ((String)attributeMap.get("ZIP")).length() > 0) {
            		  useCompression = true;
            	  }
            	  if (Utils.containsWildcard(sd.getSourceFileMask()) && useCompression) {
            	    	 lblZipFileName.setEnabled(false);
            	    	 txtZipFileName.setEnabled(false);
            	    	 txtZipFileName.setText("");
            	    	 btnZipFileName.setEnabled(false);
            	  }
              }
        }

        // Labels sit 10 pixels from the left, fields start at 150, and each row is attached 8
        // pixels below the previous row's label, so rows stack in creation order.
        FormData data = new FormData();
        data.top     = new FormAttachment(0, 8);
        data.left    = new FormAttachment(0, 10);
        lblIPAddress.setLayoutData(data);

        data = new FormData();
        data.top     = new FormAttachment(0, 8);
        data.left    = new FormAttachment(0, 150);
        // Outside the dialog the field ends 40 pixels from the right edge and the "..." button
        // spans from the field's end plus 1 to 10 pixels from the edge. For a 500-pixel-wide
        // composite the field covers 150 to 460 and the button 461 to 490; in the dialog the field
        // runs to 490.
        data.right   = new FormAttachment(100, (!isDataConnectionDialog?-40:-10));
        txtIPAddress.setLayoutData(data);
        if (!isDataConnectionDialog) {
	        data = new FormData();
	        data.top     = new FormAttachment(0, 8);
	        data.left    = new FormAttachment(txtIPAddress, 1);
	        data.right   = new FormAttachment(100, -10);
	        data.height  = 20;
	        btnIPAddress.setLayoutData(data);
        }

        data = new FormData();
        data.top     = new FormAttachment(lblIPAddress, 8);
        data.left    = new FormAttachment(0, 10);
        lblPort.setLayoutData(data);

        data = new FormData();
        data.top     = new FormAttachment(lblIPAddress, 8);
        data.left    = new FormAttachment(0, 150);
        data.right   = new FormAttachment(100, (!isDataConnectionDialog?-40:-10));
        txtPort.setLayoutData(data);
        if (!isDataConnectionDialog) {
		        data = new FormData();
		        data.top     = new FormAttachment(lblIPAddress, 8);
		        data.left    = new FormAttachment(txtPort, 1);
		        data.right   = new FormAttachment(100, -10);
		        data.height  = 20;
		        btnPort.setLayoutData(data);
        }

        data = new FormData();
        data.top     = new FormAttachment(lblPort, 8);
        data.left    = new FormAttachment(0, 10);
        lblAlias.setLayoutData(data);

        data = new FormData();
        data.top     = new FormAttachment(lblPort, 8);
        data.left    = new FormAttachment(0, 150);
        data.right   = new FormAttachment(100, (!isDataConnectionDialog?-40:-10));
        cmbAlias.setLayoutData(data);
        if (!isDataConnectionDialog) {
	        data = new FormData();
	        data.top     = new FormAttachment(lblPort, 8);
	        data.left    = new FormAttachment(cmbAlias, 1);
	        data.right   = new FormAttachment(100, -10);
	        data.height  = 20;
	        btnAlias.setLayoutData(data);
        }

        // Check boxes start below the alias combo at the field column; zip, SSL and synchronous
        // response share one row, each 10 pixels right of the box before it.
        data = new FormData();
        data.top     = new FormAttachment(cmbAlias, 8);
        data.left    = new FormAttachment(0, 150);
        btnKeepAlive.setLayoutData(data);

        data = new FormData();
        data.top     = new FormAttachment(btnKeepAlive, 8);
        data.left    = new FormAttachment(0, 150);
        btnZip.setLayoutData(data);

        data = new FormData();
        data.top     = new FormAttachment(btnKeepAlive, 8);
        data.left    = new FormAttachment(btnZip, 10);
        btnSSL.setLayoutData(data);

        if (!isDataConnectionDialog) {
	        data = new FormData();
	        data.top     = new FormAttachment(btnKeepAlive, 8);
	        data.left    = new FormAttachment(btnSSL, 10);
	        btnSynchronous.setLayoutData(data);
        }

        // The compression rows are attached below btnZip while hidden; since positions come only
        // from attachments, showing or hiding them does not move other rows.
        data = new FormData();
        data.top     = new FormAttachment(btnZip, 8);
        data.left    = new FormAttachment(0, 10);
        lblZipType.setLayoutData(data);

        data = new FormData();
        data.top     = new FormAttachment(btnZip, 8);
        data.left    = new FormAttachment(0, 150);
        data.right   = new FormAttachment(100, -10);
        cmbZipType.setLayoutData(data);

        data = new FormData();
        data.top     = new FormAttachment(lblZipType, 8);
        data.left    = new FormAttachment(0, 10);
        lblZipFileName.setLayoutData(data);

        data = new FormData();
        data.top     = new FormAttachment(lblZipType, 8);
        data.left    = new FormAttachment(0, 150);
        data.right   = new FormAttachment(100, (!isDataConnectionDialog?-40:-10));
        txtZipFileName.setLayoutData(data);
        if (!isDataConnectionDialog) {
    	    data = new FormData();
    	    data.top     = new FormAttachment(lblZipType, 8);
    	    data.left    = new FormAttachment(txtZipFileName, 1);
    	    data.right   = new FormAttachment(100, -10);
    	    data.height  = 20;
    	    btnZipFileName.setLayoutData(data);
        }
    } // End SEND Socket

    /**
     * Creates a bordered box in adapterComposite, so that field must be set first, fills it with
     * the map value for key or an empty string, and on each focus loss writes the text back under
     * the same key and marks the dialog dirty when there is one. An emptied box is stored as an
     * empty string, not removed.
     */
    private Text createTextBox(Composite parent, final String key) {
        final Text txt = new Text(adapterComposite, SWT.BORDER);
        txt.setText(attributeMap.get(key) != null ? (String) attributeMap.get(key) : "");
        txt.setFont(getFontForControl(key));
        txt.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                attributeMap.put(key, txt.getText());
                txt.setFont(getFontForControl(key));
                if (dialog != null)
                    dialog.dirty = true;
            }
        });
        return txt;
    }

    /**
     * Builds an editable drop-down bound to key the same way createTextBox binds a box. An
     * optional loader runs through ConcurrentUtil.blocking; because its callback may run off the
     * UI thread, the results are added through asyncExec, and only while the combo is not
     * disposed. A failed load is only logged at debug level.
     */
    private Combo createCombo(Composite parent, final String key, Callable<List<String>> options) {
        final Combo combo = new Combo(parent, SWT.BORDER | SWT.DROP_DOWN);
        combo.setItems(new String[] {});
        if (options != null) {
            Futures.addCallback(ConcurrentUtil.blocking(options), new FutureCallback<List<String>>() {
                public void onSuccess(final List<String> result) {
                    adapterComposite.getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            if (combo != null && !combo.isDisposed()) {
                                for (String key : result) {
                                    combo.add(key);
                                }
                            }
                        }
                    });
                }
                public void onFailure(Throwable t) {
                    Log.debug(HTTPAdapter.class, "Could not retrieve private key aliases: " + t.getMessage());
                }
            }, MoreExecutors.directExecutor());
        }
        // loadX509Aliases takes an array of combos, so the single combo is wrapped in a
        // one-element array.
        final Combo[] aliasCombos = {combo};
        loadX509Aliases(shell, aliasCombos);
        // Option.of covers a missing key; since the combo is editable, the stored value shows as
        // text even when it is not among the list items.
        combo.setText(Option.of((String)attributeMap.get(key)).getOrElse(""));
        combo.setFont(getFontForControl(key));
        combo.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                attributeMap.put(key, combo.getText());
                combo.setFont(getFontForControl(key));
                if (dialog != null) {
                    dialog.dirty = true;
                }
            }
        });
        return combo;
    }

    /**
     * The list leaves out btnAlias in the dialog because it is never created there; the null and
     * disposed checks skip controls not yet made or already gone.
     */
    private void setAliasEnabled(boolean enabled) {
        System.out.println("Setting SSL Alias enabled to " + enabled);
        List<Control> aliasControls = (isDataConnectionDialog)
            ? ImmutableList.<Control>of(lblAlias, cmbAlias)
            : ImmutableList.<Control>of(lblAlias, cmbAlias, btnAlias);
        for(Control w : aliasControls) {
            if (w != null && !w.isDisposed()) {
                w.setEnabled(enabled);
            }
        }
    }

    /**
     * Builds the receiving side: address and port rows, an end-of-data terminator button, a
     * timeout field, then keep-alive, zip decompression and an optional decompression directory
     * row. As on the outbound form, all widgets are created before any FormData is attached; there
     * are no SSL or alias controls here.
     */
    public void createInboundAdapter(Composite composite) {
        adapterComposite = composite;
        lblIPAddress            = new Label(adapterComposite, SWT.NONE);
        lblIPAddress.setText(LocalizedText.getLocalizedString("LBL_IP_ADDR"));
        lblPort                 = new Label(adapterComposite, SWT.NONE);
        lblPort.setText(LocalizedText.getLocalizedString("LBL_PORT"));

        txtIPAddress = new Text(adapterComposite, SWT.BORDER);
        txtIPAddress.setText(attributeMap.get("CONNECTIONSTRING") != null ? (String) attributeMap.get("CONNECTIONSTRING") : "");
        txtIPAddress.setFont(getFontForControl("CONNECTIONSTRING"));
        txtIPAddress.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                attributeMap.put("CONNECTIONSTRING", txtIPAddress.getText());
                txtIPAddress.setFont(getFontForControl("CONNECTIONSTRING"));
                if (dialog != null)
                    dialog.dirty = true;
            }
        });

        if (!isDataConnectionDialog) {
             btnIPAddress = new Button(adapterComposite, SWT.PUSH);
             btnIPAddress.setText("...");
             btnIPAddress.addListener(SWT.Selection, new Listener() {
                   public void handleEvent(Event event) {
                	     try {
            	                HashMap props = new HashMap();
            	                props.put("TXT_REMOTE", txtIPAddress);
                        	    props.put("TYPE", lblIPAddress.getText());

            	                // Same wizard round trip as on the outbound form, copying the
            	                // result back under CONNECTIONSTRING.
            	                new WFSessionVarWizard2(props, true);
            	                attributeMap.put("CONNECTIONSTRING", txtIPAddress.getText());
                                txtIPAddress.setFont(getFontForControl("CONNECTIONSTRING"));
                        	  } catch (Throwable t) {
                        		new ExceptionScreen(t);
                        	  }
                   }
             });
        }

        // Port is built inline here with the same focus-loss write-back that createTextBox gives
        // the outbound form.
        txtPort = new Text(adapterComposite, SWT.BORDER);
        txtPort.setText(attributeMap.get("PORT") != null ? (String) attributeMap.get("PORT") : "");
        txtPort.setFont(getFontForControl("PORT"));
        txtPort.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                attributeMap.put("PORT", txtPort.getText());
                txtPort.setFont(getFontForControl("PORT"));
                if (dialog != null)
                    dialog.dirty = true;
            }
        });

        if (!isDataConnectionDialog) {
            btnPort = new Button(adapterComposite, SWT.PUSH);
            btnPort.setText("...");
            btnPort.addListener(SWT.Selection, new Listener() {
   	            public void handleEvent(Event event) {
   	            	try {
   	            	     HashMap props = new HashMap();
                            props.put("TXT_REMOTE", txtPort);
                     	    props.put("TYPE", lblPort.getText());

   	            	     // The wizard edits txtPort in place, and the text is copied back under
   	            	     // PORT afterwards.
   	            	     new WFSessionVarWizard2(props, true);
                            attributeMap.put("PORT", txtPort.getText());
                            txtPort.setFont(getFontForControl("PORT"));
                    	  } catch (Throwable t) {
                    		new ExceptionScreen(t);
                    	  }
   	            }
   	        });
        }

        lblEODTerminator                 = new Label(adapterComposite, SWT.NONE);
        lblEODTerminator.setText(LocalizedText.getLocalizedString("LBL_EOD_TERMINATOR"));

        btnEODTerminatorABC = new Button(adapterComposite, SWT.PUSH);
        // The caption is derived from the stored EOD_TERMINATOR by Utils.populateDelimiterButton;
        // clicking opens DelimiterDialog with this button and attributeMap, so the terminator is
        // edited through that dialog rather than a text box.
        btnEODTerminatorABC.setText(Utils.populateDelimiterButton((String) attributeMap.get("EOD_TERMINATOR")));
        btnEODTerminatorABC.addListener(SWT.Selection, new Listener() {
               public void handleEvent(Event event) {
                    try {
                        new DelimiterDialog(btnEODTerminatorABC, DelimiterDialog.WORKFLOW_BGSOCKET, attributeMap);
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });


        lblTimeout = new Label(adapterComposite, SWT.NONE);
        lblTimeout.setText(LocalizedText.getLocalizedString("LBL_TIMEOUT"));

        txtTimeout = new Text(adapterComposite, SWT.BORDER);
        // An absent TIMEOUT displays as 0, but the map gets a value only once the field loses
        // focus, and the text is stored as typed with no numeric check here.
        txtTimeout.setText(attributeMap.get("TIMEOUT") != null ? (String) attributeMap.get("TIMEOUT") : "0");
        txtTimeout.setFont(getFontForControl("TIMEOUT"));
        txtTimeout.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                 attributeMap.put("TIMEOUT", txtTimeout.getText());
                 txtTimeout.setFont(getFontForControl("TIMEOUT"));
                if (dialog != null)
                    dialog.dirty = true;
            }
        });

        btnKeepAlive = new Button(adapterComposite, SWT.CHECK);
        btnKeepAlive.setText(LocalizedText.getLocalizedString("BTN_USE_KEEP_ALIVE"));
        // Same TRUE-only seeding and TRUE or FALSE write-back as the outbound keep-alive box.
        if ("TRUE".equals(attributeMap.get("KEEP_ALIVE"))) {
            btnKeepAlive.setSelection(true);
        }
        btnKeepAlive.addListener(SWT.Selection, new Listener() {
              public void handleEvent(Event event) {
                    if (btnKeepAlive.getSelection()) {
                        attributeMap.put("KEEP_ALIVE", "TRUE");
                    } else {
                    	attributeMap.put("KEEP_ALIVE", "FALSE");
                    }
                    if (dialog != null)
                        dialog.dirty = true;
              }
        });

        btnZip = new Button(adapterComposite, SWT.CHECK);
        // Created disabled like the outbound zip box; its check state comes only from a non-empty
        // ZIP.
        btnZip.setEnabled(false);
        btnZip.setText(LocalizedText.getLocalizedString("BTN_USE_ZIP_DECOMPRESS"));
        if (attributeMap.get("ZIP") != null && ((String)attributeMap.get("ZIP")).length() > 0) {
        	  btnZip.setSelection(true);
        }

        btnZip.addListener(SWT.Selection, new Listener() {
              public void handleEvent(Event event) {
                // Checking stores ZIP and shows the decompression-directory box; unchecking stores
                // an empty ZIP, hides and unchecks that box, hides and clears the directory row
                // and removes DECOMPRESSION_DIRECTORY, so turning zip off never leaves a directory
                // behind.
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
                if (dialog != null)
                    dialog.dirty = true;
            }
        });

        // Second-level option, visible only while zip is on: checking shows the directory row,
        // unchecking hides it, clears the text and removes DECOMPRESSION_DIRECTORY from the map.
        btnSpecifyDecompressionDir = new Button(adapterComposite, SWT.CHECK);
        btnSpecifyDecompressionDir.setText(LocalizedText.getLocalizedString("LBL_SPECIFY_DECOMPRESSION_DIRECTORY"));
        btnSpecifyDecompressionDir.setVisible(false);
        btnSpecifyDecompressionDir.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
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
        });


        lblDecompressToDir = new Label(adapterComposite, SWT.NONE);
        lblDecompressToDir.setText(LocalizedText.getLocalizedString("LBL_DECOMPRESS_DIRECTORY"));
        lblDecompressToDir.setVisible(false);
        txtDecompressToDir = new Text(adapterComposite, SWT.BORDER);
        // String concatenation lets a stored value of any type display as text.
        txtDecompressToDir.setText(attributeMap.get("DECOMPRESSION_DIRECTORY") != null ? ("" + attributeMap.get("DECOMPRESSION_DIRECTORY")) : "");
        txtDecompressToDir.setFont(getFontForControl("DECOMPRESSION_DIRECTORY"));
        txtDecompressToDir.setVisible(false);
        txtDecompressToDir.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                 // The directory is stored as typed on focus loss, including an empty string.
                 attributeMap.put("DECOMPRESSION_DIRECTORY", txtDecompressToDir.getText());
                 txtDecompressToDir.setFont(getFontForControl("DECOMPRESSION_DIRECTORY"));
                 if (dialog != null)
                     dialog.dirty = true;
            }
        });

        if (!isDataConnectionDialog) {
	        btnDecompressToDir = new Button(adapterComposite, SWT.PUSH);
	        btnDecompressToDir.setText("...");
	        btnDecompressToDir.setVisible(false);
	        btnDecompressToDir.addListener(SWT.Selection, new Listener() {
		          public void handleEvent(Event event) {
		          	try {
							HashMap props = new HashMap();
                         // The wizard edits the directory box in place, and the result is copied
                         // back under DECOMPRESSION_DIRECTORY.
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

        // Restores saved state after all decompression widgets exist: a non-empty ZIP shows the
        // directory box, and a non-empty DECOMPRESSION_DIRECTORY also checks it and shows the
        // filled directory row. An empty directory string leaves the row hidden.
        if (attributeMap.get("ZIP") != null && ((String)attributeMap.get("ZIP")).length() > 0) {
      	        btnZip.setSelection(true);
      	        btnSpecifyDecompressionDir.setVisible(true);
              if (attributeMap.get("DECOMPRESSION_DIRECTORY") != null && ((String)attributeMap.get("DECOMPRESSION_DIRECTORY")).length() > 0) {
            	    btnSpecifyDecompressionDir.setSelection(true);
                  lblDecompressToDir.setVisible(true);
                  txtDecompressToDir.setVisible(true);
                  txtDecompressToDir.setText((String)attributeMap.get("DECOMPRESSION_DIRECTORY"));
                  if (!isDataConnectionDialog) {
                	    btnDecompressToDir.setVisible(true);
                  }
              }
      }

        // Same grid as the outbound form: labels at 10, fields at 150, rows 8 pixels apart, and
        // fields 40 pixels short of the edge when a "..." button follows.
        FormData data = new FormData();
        data.top     = new FormAttachment(0, 8);
        data.left    = new FormAttachment(0, 10);
        lblIPAddress.setLayoutData(data);

        data = new FormData();
        data.top     = new FormAttachment(0, 8);
        data.left    = new FormAttachment(0, 150);
        data.right   = new FormAttachment(100, (!isDataConnectionDialog?-40:-10));
        txtIPAddress.setLayoutData(data);
        if (!isDataConnectionDialog) {
	        data = new FormData();
	        data.top     = new FormAttachment(0, 8);
	        data.left    = new FormAttachment(txtIPAddress, 1);
	        data.right   = new FormAttachment(100, -10);
	        data.height  = 20;
	        btnIPAddress.setLayoutData(data);
        }

        data = new FormData();
        data.top     = new FormAttachment(lblIPAddress, 8);
        data.left    = new FormAttachment(0, 10);
        lblPort.setLayoutData(data);

        data = new FormData();
        data.top     = new FormAttachment(lblIPAddress, 8);
        data.left    = new FormAttachment(0, 150);
        data.right   = new FormAttachment(100, (!isDataConnectionDialog?-40:-10));
        txtPort.setLayoutData(data);
        if (!isDataConnectionDialog) {
	        data = new FormData();
	        data.top     = new FormAttachment(lblIPAddress, 8);
	        data.left    = new FormAttachment(txtPort, 1);
	        data.right   = new FormAttachment(100, -10);
	        data.height  = 20;
	        btnPort.setLayoutData(data);
        }

        data = new FormData();
        data.top     = new FormAttachment(lblPort, 8);
        data.left    = new FormAttachment(0, 10);
        lblEODTerminator.setLayoutData(data);

        data = new FormData();
        data.top     = new FormAttachment(lblPort, 8);
        data.left    = new FormAttachment(0, 150);
        data.right   = new FormAttachment(100, -10);
        // The button is attached at 150 on the left and 10 from the right edge, so those
        // attachments fix its span; width and height serve as preferred sizes.
        data.width   = 40;
        data.height  = 20;
        btnEODTerminatorABC.setLayoutData(data);

        data = new FormData();
        data.top     = new FormAttachment(lblEODTerminator, 8);
        data.left    = new FormAttachment(0, 10);
        lblTimeout.setLayoutData(data);

        data = new FormData();
        data.top     = new FormAttachment(lblEODTerminator, 8);
        data.left    = new FormAttachment(0, 150);
        data.right   = new FormAttachment(100, -10);
        txtTimeout.setLayoutData(data);

        // The keep-alive and zip boxes stack in one column at the field position below the timeout
        // row.
        data = new FormData();
        data.top     = new FormAttachment(lblTimeout, 8);
        data.left    = new FormAttachment(0, 150);
        btnKeepAlive.setLayoutData(data);

        data = new FormData();
        data.top     = new FormAttachment(btnKeepAlive, 8);
        data.left    = new FormAttachment(0, 150);
        btnZip.setLayoutData(data);

        data = new FormData();
        data.top     = new FormAttachment(btnZip, 8);
        data.left    = new FormAttachment(0, 150);
        data.right   = new FormAttachment(100, (!isDataConnectionDialog?-40:-10));
        // The decompression box sits below btnZip, and the directory row below it keeps the
        // 40-pixel gap for its "..." button outside the dialog.
        btnSpecifyDecompressionDir.setLayoutData(data);

        data = new FormData();
        data.top     = new FormAttachment(btnSpecifyDecompressionDir, 8);
        data.left    = new FormAttachment(0, 10);
        lblDecompressToDir.setLayoutData(data);

        data = new FormData();
        data.top     = new FormAttachment(btnSpecifyDecompressionDir, 8);
        data.left    = new FormAttachment(0, 150);
        data.right   = new FormAttachment(100, (!isDataConnectionDialog?-40:-10));
        txtDecompressToDir.setLayoutData(data);
        if (!isDataConnectionDialog) {
	        data = new FormData();
	        data.top     = new FormAttachment(btnSpecifyDecompressionDir, 8);
	        data.left    = new FormAttachment(txtDecompressToDir, 1);
	        data.right   = new FormAttachment(100, -10);
	        data.height  = 20;
	        btnDecompressToDir.setLayoutData(data);
        }
    }
}
