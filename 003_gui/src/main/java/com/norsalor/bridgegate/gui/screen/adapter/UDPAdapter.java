/*
 * Builds a panel of connection settings inside a given composite and keeps an attribute map in
 * step with what the user enters. init decodes the mask bits and fetches the shell from the
 * Session, plus the open dialog in the data-connection case. It then builds either the inbound
 * fields (connection string, port, maximum bytes, timeout) or the outbound ones (IP address,
 * port). If neither bit 0x10 nor 0x20 is set, no controls are created. Each text field writes its
 * value into the map when it loses focus and, when a dialog is present, marks that dialog dirty.
 * Outside the data-connection dialog, the first two fields each get a "..." button that opens a
 * session-variable wizard on that field.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The widgets are held as fields so that listeners created in the build methods can reach them
 * later. attributeMap, predefinedAttrMap and getFontForControl come from AdapterBase.
 */
public class UDPAdapter  extends AdapterBase {

  Shell shell;
  Composite adapterComposite;
  Label lblIPAddress, lblPort;
  Text txtIPAddress, txtPort;
  Label lblMaxSize, lblTimeout;
  Text txtMaxSize, txtTimeout;
  /**
   * btnIPAddress and btnPort stay null when the panel is built for the data-connection dialog, so
   * outside code must check them before use.
   */
  public Button btnIPAddress, btnPort, btnKeepAlive;
  /**
   * These screen flags are derived from the mask in init. isDataConnectionDialog is the one that
   * decides whether the "..." buttons exist and how far the text fields reach.
   */
  boolean isDataConnectionDialog = false;
  boolean isWorkFlowScreen = false;
  boolean isErrorHandlerScreen = false;
  boolean isSendDataScreen = false;
  boolean isGetDataScreen = false;
  /**
   * Looked up only when mask bit 8 is set. Otherwise it stays null, which is why every listener
   * checks it before setting dirty.
   */
  DataConnectionDialog dialog;
  int mask;

  /**
   * Both build methods read attributeMap and isDataConnectionDialog, which are set here first.
   * Example: mask 0x22 sets isWorkFlowScreen and isSendDataScreen and builds the outbound fields.
   * Mask 0x18 sets isDataConnectionDialog and builds the inbound fields without "..." buttons.
   */
  public void init(Composite adapterComposite,HashMap hm,HashMap predDefMap,int mask) {
    this.attributeMap=hm;
    this.predefinedAttrMap=predDefMap;
    this.mask=mask;

    // Bit 8 takes precedence. When it is set, bit 2 is not examined here, so isWorkFlowScreen
    // stays false.
    if ((mask&8) != 0) {
      isDataConnectionDialog = true;
      dialog = (DataConnectionDialog) Session.getAttribute("DATA_CONNECTION_DIALOG");
    } else if ((mask&2) != 0) {
      isWorkFlowScreen=true;
    }

    shell = (Shell) Session.getAttribute("SHELL");

    // If both 0x10 and 0x20 are set, only the inbound panel is built.
    if((mask&0x10)!=0){
      isGetDataScreen=true;
      createInboundAdapter(adapterComposite);
    }else if((mask&0x20)!=0){
      //Check for ErrorHandler
      if((mask & 4)!=0){
        isErrorHandlerScreen=true;
      } else if ((mask & 2) != 0) {
        isSendDataScreen=true;
      }
      createOutboundAdapter(adapterComposite);
    }

    // This runs even when neither build method was called.
    Utils.changeStyles(adapterComposite);
  }

  /**
   * Builds the outbound rows for IP address and port, plus a hidden keep-alive checkbox. Missing
   * map values show as empty text.
   */
  public void createOutboundAdapter(Composite comp){
    adapterComposite=comp;
    lblIPAddress = new Label(adapterComposite, SWT.NONE);
    lblIPAddress.setText(LocalizedText.getLocalizedString("LBL_IP_ADDR"));
    lblPort = new Label(adapterComposite, SWT.NONE);
    lblPort.setText(LocalizedText.getLocalizedString("LBL_PORT"));

    txtIPAddress = new Text(adapterComposite,SWT.BORDER);
    txtIPAddress.setText(attributeMap.get("IP_ADDRESS")!=null?(String)attributeMap.get("IP_ADDRESS"):"");
    txtIPAddress.setFont(this.getFontForControl("IP_ADDRESS"));
    // The map is updated only on focus loss, so a value typed into a field that never loses focus
    // is not stored. The font is fetched again after the map changes.
    txtIPAddress.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        attributeMap.put("IP_ADDRESS",txtIPAddress.getText());
        txtIPAddress.setFont(getFontForControl("IP_ADDRESS"));
        // Set only when a data-connection dialog was found, telling it that a setting changed.
        if (dialog != null) {
          dialog.dirty = true;
        }
      }
    });

    // The "..." buttons are left out inside the data-connection dialog, which also lets the text
    // fields run wider.
    if (!isDataConnectionDialog) {
      btnIPAddress = new Button(adapterComposite,SWT.PUSH);
      btnIPAddress.setText("...");
      btnIPAddress.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event event) {
          try {
            HashMap props=new HashMap();
            // The wizard receives the text widget itself under TXT_REMOTE and the label text under
            // TYPE. After it returns, the widget's current text is copied into the map.
            props.put("TXT_REMOTE",txtIPAddress);
            props.put("TYPE",lblIPAddress.getText());
            new WFSessionVarWizard2(props,true);
            attributeMap.put("IP_ADDRESS",txtIPAddress.getText());
            txtIPAddress.setFont(getFontForControl("IP_ADDRESS"));
          } catch (Throwable t) {
            new ExceptionScreen(t);
          }
        }
      });
    }

    txtPort = new Text(adapterComposite,SWT.BORDER);
    txtPort.setText(attributeMap.get("PORT")!=null?(String)attributeMap.get("PORT"):"");
    txtPort.setFont(this.getFontForControl("PORT"));
    txtPort.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        attributeMap.put("PORT",txtPort.getText());
        txtPort.setFont(getFontForControl("PORT"));
        if (dialog != null) {
          dialog.dirty = true;
        }
      }
    });

    if(! isDataConnectionDialog) {
      btnPort = new Button(adapterComposite,SWT.PUSH);
      btnPort.setText("...");
      btnPort.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event event) {
          try {
            HashMap props=new HashMap();
            props.put("TXT_REMOTE",txtPort);
            props.put("TYPE",lblPort.getText());
            new WFSessionVarWizard2(props,true);
            attributeMap.put("PORT",txtPort.getText());
            txtPort.setFont(getFontForControl("PORT"));
          } catch (Throwable t) {
            new ExceptionScreen(t);
          }
        }
      });
    }

    // The keep-alive state is still read from and written to the map, even though the checkbox is
    // hidden at the end of this method.
    btnKeepAlive = new Button(adapterComposite, SWT.CHECK);
    btnKeepAlive.setText(LocalizedText.getLocalizedString("BTN_USE_KEEP_ALIVE"));
    // Only the exact string "TRUE" ticks the box. Any other value, or a missing key, leaves it
    // clear.
    if ("TRUE".equals(attributeMap.get("KEEP_ALIVE"))) {
      btnKeepAlive.setSelection(true);
    }
    btnKeepAlive.addListener(SWT.Selection, new Listener(){
      public void handleEvent(Event event){
        if(btnKeepAlive.getSelection()) {
          attributeMap.put("KEEP_ALIVE", "TRUE");
        }else{
          // Unticking removes the key rather than storing a false value, so absence means off.
          attributeMap.remove("KEEP_ALIVE");
        }
        if (dialog != null) {
          dialog.dirty = true;
        }
      }
    });


    FormData data = new FormData();
    data.top = new FormAttachment(0, 8);
    data.left = new FormAttachment(0, 10);
    lblIPAddress.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(0, 8);
    data.left = new FormAttachment(0, 150);
    // With a button, the field ends 40 px from the right edge. The button starts 1 px after the
    // field and ends 10 px from the edge, making it 29 px wide. Without buttons, the field runs to
    // 10 px from the edge.
    data.right = new FormAttachment(100, (!isDataConnectionDialog ? -40 : -10));
    txtIPAddress.setLayoutData(data);

    if(! isDataConnectionDialog) {
      data = new FormData();
      data.top = new FormAttachment(0, 8);
      data.left = new FormAttachment(txtIPAddress, 1);
      data.right = new FormAttachment(100, -10);
      data.height = 20;
      btnIPAddress.setLayoutData(data);
    }

    data = new FormData();
    // Rows stack by attaching to the label above with an 8 px gap. Each text field shares its
    // label's top and starts at x = 150.
    data.top = new FormAttachment(lblIPAddress, 8);
    data.left = new FormAttachment(0, 10);
    lblPort.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblIPAddress, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, (!isDataConnectionDialog ? -40 : -10));
    txtPort.setLayoutData(data);

    if(! isDataConnectionDialog) {
      data = new FormData();
      data.top = new FormAttachment(lblIPAddress, 8);
      data.left = new FormAttachment(txtPort, 1);
      data.right = new FormAttachment(100, -10);
      data.height = 20;
      btnPort.setLayoutData(data);
    }

    btnKeepAlive.setVisible(false);
  }

  /**
   * Builds the inbound rows: connection string, port, maximum bytes and timeout, plus the hidden
   * keep-alive checkbox. The first field carries the IP address label but is stored under
   * CONNECTIONSTRING, not IP_ADDRESS.
   */
  public void createInboundAdapter(Composite comp){
    adapterComposite=comp;
    lblIPAddress = new Label(adapterComposite, SWT.NONE);
    lblIPAddress.setText(LocalizedText.getLocalizedString("LBL_IP_ADDR"));
    lblPort = new Label(adapterComposite, SWT.NONE);
    lblPort.setText(LocalizedText.getLocalizedString("LBL_PORT"));

    txtIPAddress = new Text(adapterComposite,SWT.BORDER);
    txtIPAddress.setText(attributeMap.get("CONNECTIONSTRING")!=null?(String)attributeMap.get("CONNECTIONSTRING"):"");
    txtIPAddress.setFont(this.getFontForControl("CONNECTIONSTRING"));
    txtIPAddress.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        attributeMap.put("CONNECTIONSTRING",txtIPAddress.getText());
        txtIPAddress.setFont(getFontForControl("CONNECTIONSTRING"));
        if (dialog != null) {
          dialog.dirty = true;
        }
      }
    });
    if (!isDataConnectionDialog) {
      btnIPAddress = new Button(adapterComposite,SWT.PUSH);
      btnIPAddress.setText("...");
      btnIPAddress.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event event) {
          try {
            HashMap props=new HashMap();
            props.put("TXT_REMOTE",txtIPAddress);
            props.put("TYPE",lblIPAddress.getText());
            new WFSessionVarWizard2(props,true);
            attributeMap.put("CONNECTIONSTRING",txtIPAddress.getText());
            txtIPAddress.setFont(getFontForControl("CONNECTIONSTRING"));
          } catch (Throwable t) {
            new ExceptionScreen(t);
          }
        }
      });
    }

    txtPort = new Text(adapterComposite,SWT.BORDER);
    txtPort.setText(attributeMap.get("PORT")!=null?(String)attributeMap.get("PORT"):"");
    txtPort.setFont(this.getFontForControl("PORT"));
    txtPort.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        attributeMap.put("PORT",txtPort.getText());
        txtPort.setFont(getFontForControl("PORT"));
        if (dialog != null) {
          dialog.dirty = true;
        }
      }
    });

    if(! isDataConnectionDialog) {
      btnPort = new Button(adapterComposite,SWT.PUSH);
      btnPort.setText("...");
      btnPort.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event event) {
          try {
            HashMap props=new HashMap();
            props.put("TXT_REMOTE",txtPort);
            props.put("TYPE",lblPort.getText());
            new WFSessionVarWizard2(props,true);
            attributeMap.put("PORT",txtPort.getText());
            txtPort.setFont(getFontForControl("PORT"));
          } catch (Throwable t) {
            new ExceptionScreen(t);
          }
        }
      });
    }

    lblTimeout = new Label(adapterComposite, SWT.NONE);
    lblTimeout.setText(LocalizedText.getLocalizedString("LBL_TIMEOUT"));

    txtTimeout = new Text(adapterComposite,SWT.BORDER);
    // Shows "0" when TIMEOUT is absent. That default reaches the map only after the field loses
    // focus, so on an untouched panel the key stays missing.
    txtTimeout.setText(attributeMap.get("TIMEOUT")!=null?(String)attributeMap.get("TIMEOUT"):"0");
    txtTimeout.setFont(this.getFontForControl("TIMEOUT"));
    txtTimeout.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        attributeMap.put("TIMEOUT",txtTimeout.getText());
        txtTimeout.setFont(getFontForControl("TIMEOUT"));
        if (dialog != null) {
          dialog.dirty = true;
        }
      }
    });

    lblMaxSize = new Label(adapterComposite, SWT.NONE);
    lblMaxSize.setText(LocalizedText.getLocalizedString("MAX_BYTES"));

    txtMaxSize = new Text(adapterComposite,SWT.BORDER);
    // MAX_LENGTH gets the same "0" display default and the same focus-loss rule for storing it.
    txtMaxSize.setText(attributeMap.get("MAX_LENGTH")!=null?(String)attributeMap.get("MAX_LENGTH"):"0");
    txtMaxSize.setFont(this.getFontForControl("TIMEOUT"));
    txtMaxSize.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        attributeMap.put("MAX_LENGTH",txtMaxSize.getText());
        txtTimeout.setFont(getFontForControl("TIMEOUT"));
        if (dialog != null) {
          dialog.dirty = true;
        }
      }
    });
    
    btnKeepAlive = new Button(adapterComposite, SWT.CHECK);
    btnKeepAlive.setText(LocalizedText.getLocalizedString("BTN_USE_KEEP_ALIVE"));
    if ("TRUE".equals(attributeMap.get("KEEP_ALIVE"))) {
      btnKeepAlive.setSelection(true);
    }
    btnKeepAlive.addListener(SWT.Selection, new Listener(){
      public void handleEvent(Event event){
        if(btnKeepAlive.getSelection()) {
          attributeMap.put("KEEP_ALIVE", "TRUE");
        }else{
          attributeMap.remove("KEEP_ALIVE");
        }
        if (dialog != null) {
          dialog.dirty = true;
        }
      }
    });
    
    FormData data = new FormData();
    data.top = new FormAttachment(0, 8);
    data.left = new FormAttachment(0, 10);
    lblIPAddress.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(0, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, (!isDataConnectionDialog ? -40 : -10));
    txtIPAddress.setLayoutData(data);

    if(! isDataConnectionDialog) {
      data = new FormData();
      data.top = new FormAttachment(0, 8);
      data.left = new FormAttachment(txtIPAddress, 1);
      data.right = new FormAttachment(100, -10);
      data.height = 20;
      btnIPAddress.setLayoutData(data);
    }

    data = new FormData();
    data.top = new FormAttachment(lblIPAddress, 8);
    data.left = new FormAttachment(0, 10);
    lblPort.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblIPAddress, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, (!isDataConnectionDialog ? -40 : -10));
    txtPort.setLayoutData(data);

    if(! isDataConnectionDialog) {
      data = new FormData();
      data.top = new FormAttachment(lblIPAddress, 8);
      data.left = new FormAttachment(txtPort, 1);
      data.right = new FormAttachment(100, -10);
      data.height = 20;
      btnPort.setLayoutData(data);
    }

    // The maximum-bytes row sits under the port row, and the timeout row sits under that. Neither
    // has a "..." button, so both text fields reach 10 px from the right edge in every mode.
    data = new FormData();
    data.top = new FormAttachment(lblPort, 8);
    data.left = new FormAttachment(0, 10);
    lblMaxSize.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblPort, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, -10);
    txtMaxSize.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(lblMaxSize, 8);
    data.left = new FormAttachment(0, 10);
    lblTimeout.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblMaxSize, 8);
    data.left = new FormAttachment(0, 150);
    data.right = new FormAttachment(100, -10);
    txtTimeout.setLayoutData(data);

    btnKeepAlive.setVisible(false);
  }
}
