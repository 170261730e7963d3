/*
 * Builds the SWT form that edits an HTTP connection's settings and writes most user changes back
 * into a shared attribute map under keys such as CONNECTIONSTRING, KEY_ALIAS, SSL_TYPE and ZIP.
 * init reads a bit mask to learn which screen hosts the form, then builds either the send form or
 * the receive form. Each builder does three things in order: it creates controls seeded from the
 * map and attaches listeners that store the edited value and mark the hosting dialog dirty; it
 * stacks the rows with FormAttachments; and it loads the key aliases. enableDisablePassword keeps
 * the zip password controls in step with the compression checkbox, the compression type and the
 * USE_ZIP_PASSWORD flag, and it runs after init and after every compression-related change.
 */
package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.gui.screen.workflow.SendDataScreen;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.WorkflowItem;

import java.util.HashMap;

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
 * The wizard property maps and the other maps filled here are raw HashMaps, so each put would
 * otherwise raise an unchecked warning.
 */
@SuppressWarnings("unchecked")
public class HTTPAdapter extends SSLAdapterBase {
   
   /**
    * Taken from the session under SHELL during init. It is the parent of the message box shown for
    * an invalid zip entry name and is passed to loadX509Aliases, so it must be set before either
    * builder runs.
    */
   Shell shell;
   Composite clientModeComposite;
   
   /**
    * Label and field pairs that both forms create and bind to the CONNECTIONSTRING, KEY_ALIAS and
    * HTTP_TIMEOUT keys.
    */
   Label lblURL, lblKeyAlias, lblTimeout;
   Text txtURL, txtTimeout;   
   Combo cmbKeyAlias;
   
   /**
    * btnURL and btnKeyAlias stay null when the data connection dialog flag is set, and
    * btnSyncronous stays null on the error handler screen, so callers reaching these public fields
    * must allow for null.
    */
   public Button btnURL, btnSyncronous, btnURLEncode, btnKeyAlias, btnForceHostVerification;
   
   int leftOffset;
   /**
    * Created only by createOutboundAdapter; after createInboundAdapter these public fields remain
    * null.
    */
   public Label lblRequestType, lblContentType, lblSOAPAction;
   Combo cmbRequestType, cmbContentType;
   public Text txtSOAPAction;
   public Button btnHeaderFields;
   
   /**
    * Credential controls built by both forms; the two ellipsis buttons exist only outside the data
    * connection dialog.
    */
   Label lblUserName, lblPassword;
   Text txtUserName, txtPassword;
   Button btnUserName, btnPassword;
   
   /**
    * Screen flags that init decodes from the mask. The builders test them to decide which optional
    * controls to create and how wide the text fields are, so they must be set before a builder is
    * called.
    */
   boolean isDataConnectionDialog = false, isWorkFlowScreen = false, isErrorHandlerScreen = false,
           isSendDataScreen = false, isGetDataScreen = false;
   
   /**
    * Assigned only when mask bit 8 is set. Every listener marks it dirty after writing the map; in
    * all other cases it stays null, and edits land only in the attribute map.
    */
   DataConnectionDialog dialog;
   
   /**
    * The raw mask as passed to init, kept alongside the flags decoded from it.
    */
   int mask;
   
   /**
    * SSL protocol combo and its label, built by both forms and bound to the SSL_TYPE key.
    */
   private Combo cmbSSLType;
   private Label lblSSLType;
   
   
   /**
    * Stores the caller's maps, decodes the screen mask, builds one form, then syncs the zip
    * password controls. Examples: mask 0x22 gives the workflow send-data send form; 0x24 gives the
    * error handler send form without the synchronous checkbox; 0x18 gives the receive form inside
    * the data connection dialog with no ellipsis buttons. A mask with neither 0x10 nor 0x20 builds
    * no controls, and enableDisablePassword then finds them all null and skips them.
    */
   public void init(
         Composite adapterComposite, HashMap hm, HashMap predDefMap, int mask ) {

      // Stored by reference, so each listener below writes straight into the caller's map, and the
      // caller sees the edits without a separate save step.
      this.attributeMap = hm;
      this.predefinedAttrMap = predDefMap;
      this.mask = mask;
      
      // 8: data connection dialog, 2: workflow screen
      if ((mask & 8) != 0) {
            // Bit 8 is tested before bit 2, so a mask carrying both, such as 0x0A, marks only the
            // data connection dialog and leaves isWorkFlowScreen false.
            this.isDataConnectionDialog = true;
            // The dialog comes from the session rather than from a parameter, so the
            // DATA_CONNECTION_DIALOG entry must already be set when this bit is used; if the entry
            // is missing, dialog is null and no dirty flag is raised.
            this.dialog = (DataConnectionDialog) Session.getAttribute("DATA_CONNECTION_DIALOG");
       } else if ((mask & 2) != 0) {
            this.isWorkFlowScreen = true;
       }
      // Read before any builder runs, because the zip entry name listener and loadX509Aliases both
      // use it.
      shell = (Shell) Session.getAttribute("SHELL");
      
      // 0x10: get data screen, 0x20: send data screen, 4: error handler screen
      if ((mask & 0x10) != 0) {
         // Bit 0x10 wins over 0x20, so a mask with both, such as 0x30, builds only the receive
         // form.
         this.isGetDataScreen = true;
         
         this.createInboundAdapter(adapterComposite);
      } else if ((mask & 0x20) != 0) {
         // Bit 4 is checked before bit 2, so 0x26 gives the error handler form. Bit 2 is read here
         // from the raw mask, so with 0x2A both isDataConnectionDialog and isSendDataScreen end up
         // true.
         if ((mask & 4) != 0) {
            isErrorHandlerScreen = true;
         } else if ((mask & 2) != 0) {
            isSendDataScreen = true;
         }
         
         this.createOutboundAdapter(adapterComposite);
      }
      
      // Runs after the builder. The zip password controls are created hidden and disabled, and
      // this call gives them the state implied by the loaded ZIP, compression type and
      // USE_ZIP_PASSWORD values.
      this.enableDisablePassword();
      this.enableDisableDecryption();

      // Applied last so the style change reaches every control the builder added to the composite.
      Utils.changeStyles(adapterComposite);
   }
   

   /**
    * Builds the send form in three phases: create each control, seed it from attributeMap and
    * attach its listener; attach FormData to stack the rows; then load the key aliases and reapply
    * the stored alias. The rows run URL, request type, content type, SOAP action, key alias, user
    * name, password, timeout, SSL type and header fields, then the checkboxes and the zip rows.
    * The method reads the screen flags that init sets, so calling it without init leaves them
    * false and gives the workflow layout with ellipsis buttons.
    */
   public void createOutboundAdapter( Composite comp ) {

      // Every control below is parented to this composite, so it must be assigned before the first
      // widget is created.
      adapterComposite = comp;
      
      this.lblURL = new Label( this.adapterComposite, SWT.NONE );
      this.lblURL.setText( LocalizedText.getLocalizedString( "LBL_URL" ) );
      
      this.txtURL = new Text( this.adapterComposite, SWT.BORDER );
      // An absent CONNECTIONSTRING shows as empty text. Nothing is written to the map until focus
      // leaves the field, so an untouched URL leaves the key absent.
      this.txtURL.setText( (attributeMap.get( "CONNECTIONSTRING" ) != null) ? 
                           (String) attributeMap.get( "CONNECTIONSTRING" ) : "" );
      
      // The font is looked up by attribute key, and each listener below looks it up again with the
      // same key after the value changes.
      this.txtURL.setFont(getFontForControl("CONNECTIONSTRING"));
      
      // Stores the text as typed when focus is lost, even when it is empty: clearing the URL
      // leaves CONNECTIONSTRING mapped to an empty string rather than removing the key.
      this.txtURL.addFocusListener( new FocusAdapter() {
            public void focusLost( FocusEvent e ) {
               attributeMap.put( "CONNECTIONSTRING", txtURL.getText() );
               txtURL.setFont(getFontForControl("CONNECTIONSTRING"));
               if (dialog != null) {
                  dialog.dirty = true;
               }
            }
         });
      
      // Ellipsis buttons exist only outside the data connection dialog. This is also why the field
      // beside each one ends 40 pixels from the right edge here and 10 pixels in the dialog.
      if(!this.isDataConnectionDialog) {
         this.btnURL = new Button(this.adapterComposite, SWT.PUSH);
         this.btnURL.setText("...");
         this.btnURL.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
               try {
                  HashMap props = new HashMap();
                  // The wizard gets the target control under TXT_REMOTE and the label text under
                  // TYPE. The map is refreshed from the control as soon as the constructor
                  // returns, so this relies on the wizard having written its choice into the
                  // control by then.
                  props.put("TXT_REMOTE", HTTPAdapter.this.txtURL);
                  props.put("TYPE", HTTPAdapter.this.lblURL.getText());
                  new WFSessionVarWizard2(props, true);
                  HTTPAdapter.this.attributeMap.put( "CONNECTIONSTRING", HTTPAdapter.this.txtURL.getText() );
                  HTTPAdapter.this.txtURL.setFont(getFontForControl("CONNECTIONSTRING"));
                  // dialog is assigned only in the data connection dialog, and these ellipsis
                  // buttons are not created there. So, once init has run, edits made through a
                  // button reach only the attribute map.
                  if (HTTPAdapter.this.dialog != null) {
                     HTTPAdapter.this.dialog.dirty = true;
                  }
               } catch (Throwable t) {
                  // Any failure inside the wizard is shown in an ExceptionScreen instead of
                  // propagating into the SWT event loop.
                  new ExceptionScreen(t);
               }
            }
         });
      }
      
      this.lblKeyAlias = new Label( this.adapterComposite, SWT.NONE );
      this.lblKeyAlias.setText(LocalizedText.getLocalizedString("LBL_KEY_ALIAS_TO_USE"));
      
      // An editable drop-down, so an alias not in the list can be typed. Its items start empty and
      // are filled by loadX509Aliases at the end of this method.
      this.cmbKeyAlias = new Combo( this.adapterComposite, SWT.DROP_DOWN | SWT.BORDER );
      this.cmbKeyAlias.setItems( new String[]{} );
      // Shows the stored alias, or empty text when KEY_ALIAS is absent. The same value is applied
      // again after the alias list is loaded at the end of the method.
      this.cmbKeyAlias.setText(Option.of((String) attributeMap.get( "KEY_ALIAS" )).getOrElse(""));
      this.cmbKeyAlias.setText((attributeMap.get( "KEY_ALIAS" ) != null) ?
                               (String) attributeMap.get( "KEY_ALIAS" ) : "");
      
      this.cmbKeyAlias.setFont(getFontForControl("KEY_ALIAS"));
      
      this.cmbKeyAlias.addFocusListener( new FocusAdapter() {
            public void focusLost( FocusEvent e ) {
               // Stores the alias when focus is lost, whether it was picked from the list or
               // typed.
               attributeMap.put( "KEY_ALIAS", cmbKeyAlias.getText() );
               cmbKeyAlias.setFont(getFontForControl("KEY_ALIAS"));
               if (dialog != null) {
                  dialog.dirty = true;
               }
            }
         });
      
      if(!this.isDataConnectionDialog) {
         this.btnKeyAlias = new Button(this.adapterComposite, SWT.PUSH);
         this.btnKeyAlias.setText("...");
         this.btnKeyAlias.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
               try {
                  HashMap props = new HashMap();
                  props.put("TXT_REMOTE", HTTPAdapter.this.cmbKeyAlias);
                  props.put("TYPE", HTTPAdapter.this.lblKeyAlias.getText());
                  new WFSessionVarWizard2(props, true);
                  HTTPAdapter.this.attributeMap.put( "KEY_ALIAS", HTTPAdapter.this.cmbKeyAlias.getText() );
                  HTTPAdapter.this.cmbKeyAlias.setFont(getFontForControl("KEY_ALIAS"));
                  if (HTTPAdapter.this.dialog != null) {
                     HTTPAdapter.this.dialog.dirty = true;
                  }
               } catch (Throwable t) {
                  new ExceptionScreen(t);
               }
            }
         });
      }
      
      this.lblUserName = new Label( this.adapterComposite, SWT.NONE );
      this.lblUserName.setText( LocalizedText.getLocalizedString( "LBL_USERNAME" ) );
      
      this.txtUserName = new Text( this.adapterComposite, SWT.BORDER );
      this.txtUserName.setText( (attributeMap.get( "USERNAME" ) != null) ? 
                                (String) attributeMap.get( "USERNAME" ) : "" );
      
      this.txtUserName.setFont(getFontForControl("USERNAME"));
      
      this.txtUserName.addFocusListener( new FocusAdapter() {
            public void focusLost( FocusEvent e ) {
               // Same rule as the URL: an emptied user name is kept in USERNAME as an empty
               // string.
               attributeMap.put( "USERNAME", txtUserName.getText() );
               txtUserName.setFont(getFontForControl("USERNAME"));
               if (dialog != null) {
                  dialog.dirty = true;
               }
            }
         });
      
      if(!this.isDataConnectionDialog) {
         this.btnUserName = new Button(this.adapterComposite, SWT.PUSH);
         this.btnUserName.setText("...");
         this.btnUserName.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
               try {
                  HashMap props = new HashMap();
                  props.put("TXT_REMOTE", HTTPAdapter.this.txtUserName);
                  props.put("TYPE", HTTPAdapter.this.lblUserName.getText());
                  new WFSessionVarWizard2(props, true);
                  HTTPAdapter.this.attributeMap.put( "USERNAME", HTTPAdapter.this.txtUserName.getText() );
                  HTTPAdapter.this.txtUserName.setFont(getFontForControl("USERNAME"));
                  
               } catch (Throwable t) {
                  new ExceptionScreen(t);
               }
            }
         });
      }
      
      this.lblPassword = new Label( this.adapterComposite, SWT.NONE );
      this.lblPassword.setText( LocalizedText.getLocalizedString( "LBL_PASSWORD" ) );
      
      this.txtPassword = new Text( this.adapterComposite, SWT.BORDER );
      // The echo character hides the password while it is typed; the map holds the text exactly as
      // entered.
      this.txtPassword.setEchoChar('*');
      this.txtPassword.setText( (attributeMap.get( "PASSWORD" ) != null) ? 
                                (String) attributeMap.get( "PASSWORD" ) : "" );
      
      this.txtPassword.setFont(getFontForControl("PASSWORD"));
      
      this.txtPassword.addFocusListener( new FocusAdapter() {
            public void focusLost( FocusEvent e ) {
               try {
                  // Whitespace-only input removes PASSWORD, but non-blank input is stored
                  // untrimmed. For example, three spaces remove the key, while " pw " is stored
                  // with its spaces.
                  String text = txtPassword.getText();
                  if(text.trim().length() > 0) {
                     attributeMap.put( "PASSWORD", text);
                  } else {
                     attributeMap.remove( "PASSWORD" );
                  }
                  
                  txtPassword.setFont(getFontForControl("PASSWORD"));
                  if (dialog != null) {
                     dialog.dirty = true;
                  }
               } catch (Throwable t) {
                  new ExceptionScreen(t);
               }
            }
         });
      
      if(!this.isDataConnectionDialog) {
         this.btnPassword = new Button(this.adapterComposite, SWT.PUSH);
         this.btnPassword.setText("...");
         this.btnPassword.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
               try {
                  HashMap props = new HashMap();
                  props.put("TXT_REMOTE", HTTPAdapter.this.txtPassword);
                  props.put("TYPE", HTTPAdapter.this.lblPassword.getText());
                  new WFSessionVarWizard2(props, true);
                  // Unlike the focus listener, the text read back after the wizard is stored even
                  // when it is blank.
                  HTTPAdapter.this.attributeMap.put( "PASSWORD", HTTPAdapter.this.txtPassword.getText() );
                  HTTPAdapter.this.txtPassword.setFont(getFontForControl("PASSWORD"));
                  
               } catch (Throwable t) {
                  new ExceptionScreen(t);
               }
            }
         });
      }
      
      this.lblRequestType = new Label( this.adapterComposite, SWT.NONE );
      this.lblRequestType.setText( LocalizedText.getLocalizedString("LBL_REQUEST_TYPE") );
      
      // Read-only, so only the listed methods can be chosen; the first entry is the localized
      // SELECT placeholder.
      this.cmbRequestType = new Combo( this.adapterComposite, SWT.BORDER | SWT.READ_ONLY );
      this.cmbRequestType.setItems( new String[] {LocalizedText.getLocalizedString("SELECT"), "DELETE", "GET", "HEAD", "OPTIONS", "PATCH", "POST", "PUT" } );
      // Defaults to GET when REQUEST_TYPE is absent. A read-only SWT combo accepts setText only
      // for one of its items, so a stored value outside the list leaves the combo text empty.
      this.cmbRequestType.setText( (attributeMap.get( "REQUEST_TYPE" ) != null) ? 
                                (String) attributeMap.get( "REQUEST_TYPE" ) : "GET" );
      
      // Written back at once, so a new connection carries REQUEST_TYPE=GET even if the user never
      // touches the combo. If the stored value was not in the list, the empty combo text replaces
      // it here.
      attributeMap.put( "REQUEST_TYPE", this.cmbRequestType.getText() );
      
      this.cmbRequestType.setFont(getFontForControl("REQUEST_TYPE"));
      
      this.cmbRequestType.addListener(SWT.Selection, new Listener() {
         public void handleEvent(Event event) {
            String str = HTTPAdapter.this.cmbRequestType.getText();
            
            // Choosing the SELECT placeholder, or text equal to the localized EMPTY_COMBO string,
            // removes REQUEST_TYPE; any method name is stored.
            if(!(str.equals( LocalizedText.getLocalizedString("EMPTY_COMBO")) || str.equals( LocalizedText.getLocalizedString("SELECT") ))) {
               attributeMap.put("REQUEST_TYPE", str);
            } else {
               attributeMap.remove("REQUEST_TYPE");
            }
            if (dialog != null) {
               dialog.dirty = true;
            }
         }
      });
      
      this.lblContentType = new Label( this.adapterComposite, SWT.NONE );
      this.lblContentType.setText( LocalizedText.getLocalizedString("LBL_CONTENT_TYPE") );
      
      // An editable combo: the listed content types are suggestions and any other type can be
      // typed, so the value is taken when focus is lost rather than on selection.
      this.cmbContentType = new Combo( this.adapterComposite, SWT.BORDER );
      this.cmbContentType.setItems( new String[] {"application/x-www-form-urlencoded","text/xml; charset=utf-8","application/json","json-patch+json","application/json-merge-patch"} );
      this.cmbContentType.setText( (attributeMap.get( "CONTENT_TYPE" ) != null) ? 
                                (String) attributeMap.get( "CONTENT_TYPE" ) : "" );
      
      this.cmbContentType.setFont(getFontForControl("CONTENT_TYPE"));
      
      this.cmbContentType.addFocusListener( new FocusAdapter() {
         public void focusLost( FocusEvent event ) {
            String str = HTTPAdapter.this.cmbContentType.getText();
            
            // Text equal to the localized SELECT or EMPTY_COMBO strings removes CONTENT_TYPE;
            // anything else, including a custom type, is stored as entered.
            if(!(str.equals( LocalizedText.getLocalizedString("EMPTY_COMBO")) || str.equals( LocalizedText.getLocalizedString("SELECT") ))) {
               attributeMap.put("CONTENT_TYPE", str);
            } else {
               attributeMap.remove("CONTENT_TYPE");
            }
            if (dialog != null) {
               dialog.dirty = true;
            }
         }
      });
      
      this.lblSOAPAction = new Label( this.adapterComposite, SWT.NONE );
      this.lblSOAPAction.setText( LocalizedText.getLocalizedString("LBL_SOAP_ACTION") );
      
      this.txtSOAPAction = new Text( this.adapterComposite, SWT.BORDER );
      this.txtSOAPAction.setText((attributeMap.get("SOAP_ACTION") != null) ? (String) attributeMap.get("SOAP_ACTION") : "");
      this.txtSOAPAction.setFont(getFontForControl("SOAP_ACTION"));
      this.txtSOAPAction.addFocusListener( new FocusAdapter() {
         public void focusLost( FocusEvent e ) {
            // The SOAP action is stored as typed, with no placeholder check, so an empty field
            // leaves SOAP_ACTION mapped to an empty string.
            attributeMap.put( "SOAP_ACTION", HTTPAdapter.this.txtSOAPAction.getText());
            HTTPAdapter.this.txtSOAPAction.setFont(getFontForControl("SOAP_ACTION"));
            if (dialog != null) {
               dialog.dirty = true;
            }
         }
      });
      
      this.btnHeaderFields = new Button(this.adapterComposite, SWT.PUSH);
      // The caption is computed from both attribute maps, so it has to be recomputed whenever the
      // header fields change.
      this.btnHeaderFields.setText(Utils.setCustomHeaderButtonText(attributeMap, predefinedAttrMap));
      this.btnHeaderFields.setFont(getFontForControl("HTTP_CUSTOM_HEADER_FIELDS"));
      this.btnHeaderFields.addListener(SWT.Selection, new Listener() {
         public void handleEvent(Event event) {
            // The header field dialog receives both maps. Once its constructor returns, the
            // caption and font are recomputed from them, and the connection is marked dirty
            // whether or not anything changed.
            new HTTP_CustomHeaderFieldDialog(attributeMap, predefinedAttrMap, isDataConnectionDialog);
            HTTPAdapter.this.btnHeaderFields.setText(Utils.setCustomHeaderButtonText(attributeMap, predefinedAttrMap));
            HTTPAdapter.this.btnHeaderFields.setFont(getFontForControl("HTTP_CUSTOM_HEADER_FIELDS"));
            if (dialog != null) {
               dialog.dirty = true;
            }
         }
      });
      
      this.lblSSLType = new Label( this.adapterComposite, SWT.NONE );
      this.lblSSLType.setText( LocalizedText.getLocalizedString("LBL_SSL_TYPE") );
      
      this.cmbSSLType = new Combo( this.adapterComposite, SWT.BORDER | SWT.READ_ONLY );
      // Same read-only pattern as the request type. It defaults to TLSv1.2, the value is written
      // back immediately, and selecting SELECT removes SSL_TYPE.
      this.cmbSSLType.setItems( new String[] {LocalizedText.getLocalizedString("SELECT"), "TLSv1.3", "TLSv1.2", "TLSv1.1", "TLSv1"} );
      this.cmbSSLType.setText( (attributeMap.get( "SSL_TYPE" ) != null) ? 
                                (String) attributeMap.get( "SSL_TYPE" ) : "TLSv1.2" );
      
      attributeMap.put( "SSL_TYPE", this.cmbSSLType.getText() );
      
      this.cmbSSLType.setFont(getFontForControl("SSL_TYPE"));
      
      this.cmbSSLType.addListener(SWT.Selection, new Listener() {
         public void handleEvent(Event event) {
            String str = HTTPAdapter.this.cmbSSLType.getText();
            
            if(!(str.equals( LocalizedText.getLocalizedString("EMPTY_COMBO")) || str.equals( LocalizedText.getLocalizedString("SELECT") ))) {
               attributeMap.put("SSL_TYPE", str);
            } else {
               attributeMap.remove("SSL_TYPE");
            }
            if (dialog != null) {
               dialog.dirty = true;
            }
         }
      });
      
      // Compression checkbox for the send form. Checking it stores ZIP=ZIP and shows the
      // compression type and zip entry name rows. Unchecking it hides them, keeps ZIP mapped to an
      // empty string, removes FILE_NAME_WITHIN_ZIP and clears the name field; an empty ZIP counts
      // as off when the form is rebuilt.
      this.btnZip = new Button(this.adapterComposite, SWT.CHECK);
      this.btnZip.setText(LocalizedText.getLocalizedString("BTN_USE_ZIP_COMPRESS"));
      this.btnZip.addListener(SWT.Selection, new Listener() {
         public void handleEvent(Event event) {
            if(HTTPAdapter.this.btnZip.getSelection()) {
               attributeMap.put("ZIP", "ZIP");
               HTTPAdapter.this.lblZipType.setVisible(true);
               HTTPAdapter.this.cmbZipType.setVisible(true);
               // A read-only combo takes this text only if ZIP is among the compression types
               // loaded into it, so what is shown depends on that list.
               HTTPAdapter.this.cmbZipType.setText("ZIP");
               HTTPAdapter.this.lblZipFileName.setVisible(true);
               HTTPAdapter.this.txtZipFileName.setVisible(true);
               // btnZipFileName is null in the data connection dialog, hence the guard before each
               // visibility change.
               if(!HTTPAdapter.this.isDataConnectionDialog) {
                  HTTPAdapter.this.btnZipFileName.setVisible(true);
               }
            } else {
               HTTPAdapter.this.lblZipFileName.setVisible(false);
               HTTPAdapter.this.txtZipFileName.setVisible(false);
               attributeMap.put("ZIP", "");
               attributeMap.remove("FILE_NAME_WITHIN_ZIP");
               HTTPAdapter.this.txtZipFileName.setText("");
               HTTPAdapter.this.lblZipType.setVisible(false);
               HTTPAdapter.this.cmbZipType.setVisible(false);
               if(!HTTPAdapter.this.isDataConnectionDialog) {
                  HTTPAdapter.this.btnZipFileName.setVisible(false);
               }
            }
            
            // On the send data screen, if the live source type combo shows the localized
            // local-file-system label and the source mask contains a wildcard, turning compression
            // on clears the zip entry name, removes it from the map and disables its controls.
            if(HTTPAdapter.this.isSendDataScreen) {
               // Requires the current workflow screen to be a SendDataScreen whenever
               // isSendDataScreen is true; any other screen type makes this cast throw.
               SendDataScreen sds = (SendDataScreen) WorkflowController.currentWfScreenBase;
               if(LocalizedText.getLocalizedString("LOCAL_FILE_SYSTEM").equals(sds.cmbDataSourceType.getText())) {
                  if(Utils.containsWildcard(sds.txtSourceFileMask.getText())) {
                     if(HTTPAdapter.this.btnZip.getSelection()) {   // Compress file(s) to zip
                        HTTPAdapter.this.lblZipFileName.setEnabled(false);
                        HTTPAdapter.this.txtZipFileName.setEnabled(false);
                        HTTPAdapter.this.txtZipFileName.setText("");
                        attributeMap.remove("FILE_NAME_WITHIN_ZIP");
                        HTTPAdapter.this.btnZipFileName.setEnabled(false);
                     }
                  }
               }
            }
            // Re-evaluated after each compression toggle, so the zip password controls appear and
            // hide with the checkbox.
            HTTPAdapter.this.enableDisablePassword();
            HTTPAdapter.this.enableDisableDecryption();
            
            if (dialog != null) {
               dialog.dirty = true;
            }
         }
      });
      
      // The synchronous response checkbox is left out on the error handler screen, which also
      // changes what the checkbox row holds in the layout below.
      if(!this.isErrorHandlerScreen) {
         this.btnSyncronous = new Button(this.adapterComposite, SWT.CHECK);
         this.btnSyncronous.setText(LocalizedText.getLocalizedString("BTN_RECEIVE_SYNC_RESPONSE"));
         this.btnSyncronous.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
               try {
                  // In the workflow, the choice is also pushed to the selected SendData item,
                  // keeping the model and the SYNCHRONOUS attribute in step. In the data
                  // connection dialog, only the map is written.
                  if(!isDataConnectionDialog) {
                     WorkflowItem wfItem = WorkflowController.selectedWorkflowItem;
                     if( (wfItem != null) && (wfItem instanceof SendData) ) {
                        SendData sd = (SendData) wfItem;
                        sd.setReceiveSynchronousResponse(HTTPAdapter.this.btnSyncronous.getSelection());
                     }
                  }
                  
                  if(HTTPAdapter.this.btnSyncronous.getSelection()) {
                     attributeMap.put("SYNCHRONOUS", "TRUE");
                  } else {
                     attributeMap.put("SYNCHRONOUS", "FALSE");
                  }
                  
                  if (dialog != null) {
                     dialog.dirty = true;
                  }
               } catch (Throwable t) {
                  new ExceptionScreen(t);
               }
            }
         });
         // The initial state prefers the selected SendData item over the map, even when the dialog
         // flag is set. Otherwise an absent SYNCHRONOUS shows as checked, because only the exact
         // string FALSE unchecks it.
         WorkflowItem wfItem = WorkflowController.selectedWorkflowItem;
         if( (wfItem != null) && (wfItem instanceof SendData) ) {
            SendData sd = (SendData) wfItem;
            btnSyncronous.setSelection(sd.isReceiveSynchronousResponse());
         } else {
            btnSyncronous.setSelection(!"FALSE".equals(attributeMap.get("SYNCHRONOUS")));
         }
      }
      
      this.lblTimeout = new Label( this.adapterComposite, SWT.NONE );
      this.lblTimeout.setText( LocalizedText.getLocalizedString( "LBL_TIMEOUT" ) );
      
      this.txtTimeout = new Text( this.adapterComposite, SWT.BORDER );
      // Falls back to the controller's HTTP timeout, turned into text by string concatenation.
      // That default is not written to the map until the field loses focus, and any text is then
      // stored as typed.
      this.txtTimeout.setText( (attributeMap.get( "HTTP_TIMEOUT" ) != null) ? 
                               (String) attributeMap.get( "HTTP_TIMEOUT" ) : "" + BridgeGateController.getInstance().getHttpTimeout());
      
      this.txtTimeout.setFont(getFontForControl("HTTP_TIMEOUT"));
      
      this.txtTimeout.addFocusListener( new FocusAdapter() {
            public void focusLost( FocusEvent e ) {
               attributeMap.put( "HTTP_TIMEOUT", txtTimeout.getText() );
               txtTimeout.setFont(getFontForControl("HTTP_TIMEOUT"));
               if (dialog != null) {
                  dialog.dirty = true;
               }
            }
         });
      
      this.btnURLEncode = new Button(this.adapterComposite, SWT.CHECK);
      this.btnURLEncode.setText(LocalizedText.getLocalizedString("BTN_URLENCODE"));
      // Checked unless URLENCODE is exactly FALSE: an absent key, TRUE and even lowercase false
      // all show as checked, and the next toggle rewrites the key as TRUE or FALSE.
      this.btnURLEncode.setSelection(!"FALSE".equals(attributeMap.get("URLENCODE")));
      this.btnURLEncode.addListener(SWT.Selection, new Listener() {
         public void handleEvent(Event event) {
            try {
               if(HTTPAdapter.this.btnURLEncode.getSelection()) {
                  attributeMap.put("URLENCODE", "TRUE");
               } else {
                  attributeMap.put("URLENCODE", "FALSE");
               }
               
               if (dialog != null) {
                  dialog.dirty = true;
               }
            } catch (Throwable t) {
               new ExceptionScreen(t);
            }
         }
      });
      
      this.btnForceHostVerification = new Button(this.adapterComposite, SWT.CHECK);
      this.btnForceHostVerification.setText(LocalizedText.getLocalizedString("BTN_FORCE_HOST_VERIFICATION"));
      // Same rule as URL encoding: host verification shows as checked unless
      // FORCE_HOST_VERIFICATION is exactly FALSE.
      if( !"FALSE".equals(attributeMap.get("FORCE_HOST_VERIFICATION")) ) {
         this.btnForceHostVerification.setSelection(true);
      } else {
         this.btnForceHostVerification.setSelection(false);
      }
      this.btnForceHostVerification.addListener(SWT.Selection, new Listener() {
         public void handleEvent(Event event) {
            try {
               if(HTTPAdapter.this.btnForceHostVerification.getSelection()) {
                  attributeMap.put("FORCE_HOST_VERIFICATION", "TRUE");
               } else {
                  attributeMap.put("FORCE_HOST_VERIFICATION", "FALSE");
               }
               
               if (dialog != null) {
                  dialog.dirty = true;
               }
            } catch (Throwable t) {
               new ExceptionScreen(t);
            }
         }
      });
      
      // The compression type row starts hidden. It is shown by the zip checkbox listener or by the
      // saved-state block further down.
      this.lblZipType = new Label( this.adapterComposite, SWT.NONE );
      this.lblZipType.setText( LocalizedText.getLocalizedString("LBL_COMPRESSION_TYPE"));
      this.lblZipType.setVisible(false);
      
      this.cmbZipType = new Combo( this.adapterComposite, SWT.BORDER | SWT.READ_ONLY );
      this.cmbZipType.setItems(WorkflowController.getCompressionTypes());
      this.cmbZipType.setVisible(false);

      this.cmbZipType.setFont(getFontForControl("ZIP"));

      // Choosing SELECT removes ZIP altogether, whereas unchecking the zip box keeps it as an
      // empty string. The password controls are then re-evaluated, because some compression types
      // hide them.
      this.cmbZipType.addListener(SWT.Selection, new Listener() {
         public void handleEvent(Event event) {
            String zipType = HTTPAdapter.this.cmbZipType.getText();
            if (!LocalizedText.getLocalizedString("SELECT").equals(zipType) &&
                  !LocalizedText.getLocalizedString("EMPTY_COMBO").equals(zipType)){
               attributeMap.put("ZIP", zipType);
            } else {
               attributeMap.remove("ZIP");
            }
            HTTPAdapter.this.cmbZipType.setFont(getFontForControl("ZIP"));
            
            if (dialog != null) {
               dialog.dirty = true;
            }

            HTTPAdapter.this.enableDisablePassword();
            HTTPAdapter.this.enableDisableDecryption();
         }
      });
      
      this.lblZipFileName = new Label( this.adapterComposite, SWT.NONE );
      this.lblZipFileName.setText( LocalizedText.getLocalizedString("LBL_ZIP_FILE_NAME"));
      this.lblZipFileName.setVisible(false);
      
      this.txtZipFileName = new Text( this.adapterComposite, SWT.BORDER );
      this.txtZipFileName.setText( (attributeMap.get( "FILE_NAME_WITHIN_ZIP" ) != null) ? 
                                (String) attributeMap.get( "FILE_NAME_WITHIN_ZIP" ) : "" );
      
      this.txtZipFileName.setFont(getFontForControl("FILE_NAME_WITHIN_ZIP"));
      this.txtZipFileName.setVisible(false);
      
      // A name that fails Utils.validateFileName is replaced by the result of Utils.fixFileName,
      // written back to the field and announced in an information box. In that case this listener
      // stores the replaced name, not the typed one.
      this.txtZipFileName.addFocusListener( new FocusAdapter() {
            public void focusLost( FocusEvent e ) {
               String fileName = txtZipFileName.getText();
               if(!Utils.validateFileName(fileName)) {
                  fileName = Utils.fixFileName(fileName);
                  txtZipFileName.setText(fileName);
                  // The box uses the shell taken from the session in init as its parent.
                  MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
                  box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_CHARACTER_FOR_FILE_NAME_CONVERTED_TO_UNDERSCORE"));
                  box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                  box.open();
               }
               attributeMap.put( "FILE_NAME_WITHIN_ZIP", fileName );
               txtZipFileName.setFont(getFontForControl("FILE_NAME_WITHIN_ZIP"));
               if (dialog != null) {
                  dialog.dirty = true;
               }
            }
         });
      
      if(!this.isDataConnectionDialog) {
         this.btnZipFileName = new Button(this.adapterComposite, SWT.PUSH);
         this.btnZipFileName.setText("...");
         this.btnZipFileName.setVisible(false);
         this.btnZipFileName.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
               try {
                  HashMap props = new HashMap();
                  props.put("TXT_REMOTE", HTTPAdapter.this.txtZipFileName);
                  props.put("TYPE", HTTPAdapter.this.lblZipFileName.getText());
                  new WFSessionVarWizard2(props, true);
                  HTTPAdapter.this.attributeMap.put("FILE_NAME_WITHIN_ZIP", HTTPAdapter.this.txtZipFileName.getText());
                  HTTPAdapter.this.txtZipFileName.setFont(getFontForControl("FILE_NAME_WITHIN_ZIP"));
                  
               } catch (Throwable t) {
                  new ExceptionScreen(t);
               }
            }
         });
      }
      
      // Restores the saved compression state. A non-empty ZIP checks the box, shows the type and
      // entry name rows and selects the stored type. An absent or empty ZIP, such as one left by
      // an earlier uncheck, leaves them hidden.
      if(attributeMap.get("ZIP") != null && ((String)attributeMap.get("ZIP")).length() > 0) {
         this.btnZip.setSelection(true);
         this.lblZipType.setVisible(true);
         this.cmbZipType.setVisible(true);
         this.cmbZipType.setText((String)attributeMap.get("ZIP"));
         this.lblZipFileName.setVisible(true);
         this.txtZipFileName.setVisible(true);
         if(!this.isDataConnectionDialog) {
            this.btnZipFileName.setVisible(true);
         }
      }
      
      // The initial counterpart of the wildcard rule in the zip listener. It reads the SendData
      // model behind the selected tree item, whose source type holds the unlocalized
      // LOCAL_FILE_SYSTEM key, while the listener compares against the localized label shown in
      // the screen's combo.
      if(this.isSendDataScreen) {
         TreeItem treeItem = WorkflowController.selectedWorkflowItemTreeItem;
         SendData sd = null;
         if( (treeItem != null) && (treeItem.getData() instanceof SendData)) {
            sd = (SendData)treeItem.getData();
         }
         
         if(sd != null && "LOCAL_FILE_SYSTEM".equals(sd.getSourceType())) {
            boolean useCompression = false;
            if(attributeMap.get("ZIP") != null && ((String)attributeMap.get("ZIP")).length() > 0) {
               useCompression = true;
            }
            
            // With compression on and a wildcard in the source mask, the entry name field is
            // cleared and disabled along with its label and button.
            if(Utils.containsWildcard(sd.getSourceFileMask())) {
               if(useCompression) {   // Compress file(s) to zip
                  this.lblZipFileName.setEnabled(false);
                  this.txtZipFileName.setEnabled(false);
                  this.txtZipFileName.setText("");
                  this.btnZipFileName.setEnabled(false);
               }
            }
         }
      }
      
      // The zip password field is attached to this checkbox's right edge, so the trailing spaces
      // widen the checkbox and push the field further right.
      this.btnUseZipPassword = new Button(this.adapterComposite, SWT.CHECK);
      this.btnUseZipPassword.setText(LocalizedText.getLocalizedString("BTN_USE_ZIP_PASSWORD") + "     ");
      // Only the exact string TRUE selects it here, while enableDisablePassword parses the same
      // flag without regard to case.
      this.btnUseZipPassword.setSelection("TRUE".equals(attributeMap.get("USE_ZIP_PASSWORD")));
      this.btnUseZipPassword.addListener(SWT.Selection, new Listener() {
         public void handleEvent(Event event) {
            if(HTTPAdapter.this.btnUseZipPassword.getSelection()) {
               attributeMap.put("USE_ZIP_PASSWORD", "TRUE");
            } else {
               attributeMap.put("USE_ZIP_PASSWORD", "FALSE");
            }
            HTTPAdapter.this.enableDisablePassword();
            HTTPAdapter.this.enableDisableDecryption();

            if (dialog != null) {
               dialog.dirty = true;
            }
         }
      });

      // Created hidden and disabled; enableDisablePassword sets both once the compression state
      // and USE_ZIP_PASSWORD are known.
      this.txtZipPassword = new Text( this.adapterComposite, SWT.BORDER );
      this.txtZipPassword.setEchoChar('*');
      this.txtZipPassword.setText( (attributeMap.get( "ZIP_PASSWORD" ) != null) ?
                                   (String) attributeMap.get( "ZIP_PASSWORD" ) : "" );

      this.txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
      this.txtZipPassword.setVisible(false);
      this.txtZipPassword.setEnabled(false);

      this.txtZipPassword.addFocusListener( new FocusAdapter() {
         public void focusLost( FocusEvent e ) {
            String fileName = txtZipPassword.getText();
            // Stored when focus is lost, even when empty, so clearing the field leaves
            // ZIP_PASSWORD mapped to an empty string.
            attributeMap.put( "ZIP_PASSWORD", fileName );
            txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
            if (dialog != null) {
               dialog.dirty = true;
            }
         }
      });

      if(!this.isDataConnectionDialog) {
         // The ellipsis button follows the text field: it stays hidden and disabled until
         // enableDisablePassword turns it on along with the field.
         this.btnZipPasswordEllipse = new Button(this.adapterComposite, SWT.PUSH);
         this.btnZipPasswordEllipse.setText("...");
         this.txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
         this.btnZipPasswordEllipse.setVisible(false);
         this.btnZipPasswordEllipse.setEnabled(false);
         this.btnZipPasswordEllipse.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
               try {
                  HashMap props = new HashMap();
                  props.put("TXT_REMOTE", HTTPAdapter.this.txtZipPassword);
                  props.put("TYPE", HTTPAdapter.this.txtZipPassword.getText());
                  new WFSessionVarWizard2(props, true);
                  HTTPAdapter.this.attributeMap.put("ZIP_PASSWORD", HTTPAdapter.this.txtZipPassword.getText());
                  HTTPAdapter.this.txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));

                  if (HTTPAdapter.this.dialog != null) {
                     HTTPAdapter.this.dialog.dirty = true;
                  }
               } catch (Throwable t) {
                  new ExceptionScreen(t);
               }
            }
         });
      }

      // Two-column layout: labels sit 10 pixels from the left and fields start at 150. Each row's
      // top is attached 8 pixels below the previous row's label, so inserting a row means
      // re-pointing the next row's top attachments.
      FormData data = new FormData();
      data.top = new FormAttachment(0, 8);
      data.left = new FormAttachment(0, 10);
      this.lblURL.setLayoutData(data);
      
      data = new FormData();
      data.top = new FormAttachment(0, 8);
      data.left = new FormAttachment(0, 150);
      // With ellipsis buttons, the field stops 40 pixels short of the right edge, and the button
      // fills the space from the field's edge plus 1 to 10 pixels from the edge. In a 500-pixel
      // composite the field spans 150 to 460 and the button 461 to 490; in the dialog the field
      // runs to 490.
      data.right = new FormAttachment(100, (!this.isDataConnectionDialog ? -40 : -10) );
      this.txtURL.setLayoutData(data);
      
      if(!this.isDataConnectionDialog) {
         data = new FormData();
         data.top = new FormAttachment(0, 8);
         data.left = new FormAttachment(this.txtURL, 1);
         data.right = new FormAttachment(100, -10);
         data.height = 20;
         this.btnURL.setLayoutData(data);
      }
      
      data = new FormData();
      // Attached below the URL label rather than the text field, so the spacing between rows
      // follows the label heights.
      data.top = new FormAttachment(this.lblURL, 8);
      data.left = new FormAttachment(0, 10);
      this.lblRequestType.setLayoutData(data);
      
      data = new FormData();
      data.top = new FormAttachment(this.lblURL, 8);
      data.left = new FormAttachment(0, 150);
      data.right = new FormAttachment(100, -10);
      this.cmbRequestType.setLayoutData(data);
      
      data = new FormData();
      data.top = new FormAttachment(this.lblRequestType, 8);
      data.left = new FormAttachment(0, 10);
      this.lblContentType.setLayoutData(data);
      
      data = new FormData();
      data.top = new FormAttachment(this.lblRequestType, 8);
      data.left = new FormAttachment(0, 150);
      data.right = new FormAttachment(100, -10);
      this.cmbContentType.setLayoutData(data);
      
      data = new FormData();
      data.top = new FormAttachment(this.lblContentType, 8);
      data.left = new FormAttachment(0, 10);
      this.lblSOAPAction.setLayoutData(data);
      
      data = new FormData();
      data.top = new FormAttachment(this.lblContentType, 8);
      data.left = new FormAttachment(0, 150);
      data.right = new FormAttachment(100, -10);
      this.txtSOAPAction.setLayoutData(data);
      
      data = new FormData();
      data.top = new FormAttachment( this.lblSOAPAction, 8 );
      data.left = new FormAttachment( 0, 10 );
      this.lblKeyAlias.setLayoutData( data );
      
      data = new FormData();
      data.top = new FormAttachment( this.lblSOAPAction, 8 );
      data.left = new FormAttachment( 0, 150 );
      data.right = new FormAttachment( 100, (!this.isDataConnectionDialog ? -40 : -10) );
      this.cmbKeyAlias.setLayoutData( data );
      
      if(!this.isDataConnectionDialog) {
         data = new FormData();
         data.top = new FormAttachment(this.lblSOAPAction, 8 );
         data.left = new FormAttachment(this.cmbKeyAlias, 1);
         data.right = new FormAttachment(100, -10);
         data.height = 20;
         this.btnKeyAlias.setLayoutData(data);
      }
      
      data = new FormData();
      data.top = new FormAttachment( this.lblKeyAlias, 8 );
      data.left = new FormAttachment( 0, 10 );
      this.lblUserName.setLayoutData( data );
      
      data = new FormData();
      data.top = new FormAttachment( this.lblKeyAlias, 8 );
      data.left = new FormAttachment( 0, 150 );
      data.right = new FormAttachment( 100, (!this.isDataConnectionDialog ? -40 : -10) );
      this.txtUserName.setLayoutData( data );
      
      if(!this.isDataConnectionDialog) {
         data = new FormData();
         data.top = new FormAttachment(this.lblKeyAlias, 8 );
         data.left = new FormAttachment(this.txtUserName, 1);
         data.right = new FormAttachment(100, -10);
         data.height = 20;
         this.btnUserName.setLayoutData(data);
      }
      
      data = new FormData();
      data.top = new FormAttachment( this.lblUserName, 8 );
      data.left = new FormAttachment( 0, 10 );
      this.lblPassword.setLayoutData( data );
      
      data = new FormData();
      data.top = new FormAttachment( this.lblUserName, 8 );
      data.left = new FormAttachment( 0, 150 );
      data.right = new FormAttachment( 100, (!this.isDataConnectionDialog ? -40 : -10) );
      this.txtPassword.setLayoutData( data );
      
      if(!this.isDataConnectionDialog) {
         data = new FormData();
         data.top = new FormAttachment(this.lblUserName, 8 );
         data.left = new FormAttachment(this.txtPassword, 1);
         data.right = new FormAttachment(100, -10);
         data.height = 20;
         this.btnPassword.setLayoutData(data);
      }
      
      data = new FormData();
      data.top = new FormAttachment( this.lblPassword, 8 );
      data.left = new FormAttachment( 0, 10 );
      this.lblTimeout.setLayoutData( data );
      
      data = new FormData();
      data.top = new FormAttachment(this.lblPassword, 8 );
      data.left = new FormAttachment( 0, 150 );
      data.right = new FormAttachment(100, (!this.isDataConnectionDialog ? -40 : -10) );
      this.txtTimeout.setLayoutData(data);
   
      data = new FormData();
      data.top = new FormAttachment( this.lblTimeout, 8 );
      data.left = new FormAttachment( 0, 10 );
      this.lblSSLType.setLayoutData( data );
      
      data = new FormData();
      data.top = new FormAttachment(this.lblTimeout, 8 );
      data.left = new FormAttachment( 0, 150 );
      data.right = new FormAttachment(100, (!this.isDataConnectionDialog ? -40 : -10) );
      this.cmbSSLType.setLayoutData(data);
      
      // From here on, each row attaches to the control that ended the row before it, tracked in
      // nextControl.
      Control nextControl = this.cmbSSLType;
      
      data = new FormData();
      data.top = new FormAttachment(nextControl, 8 );
      data.left = new FormAttachment( 0, 150 );
      data.right = new FormAttachment(100, -10);
      this.btnHeaderFields.setLayoutData(data);
      
      nextControl = this.btnHeaderFields;
      data = new FormData();
      data.top = new FormAttachment(nextControl, 8 );
      data.left = new FormAttachment( 0, 150 );
      this.btnForceHostVerification.setLayoutData(data);
      
      // The synchronous checkbox shares the host verification row, 10 pixels to its right. On the
      // error handler screen that row holds only the host verification checkbox.
      if(!this.isErrorHandlerScreen) {
         data = new FormData();
         data.top = new FormAttachment(nextControl, 8 );
         data.left = new FormAttachment(this.btnForceHostVerification, 10 );
         this.btnSyncronous.setLayoutData(data);
      }
      
      // The zip row attaches below the host verification checkbox, so its position does not depend
      // on whether the synchronous checkbox exists.
      nextControl = this.btnForceHostVerification;
      data = new FormData();
      data.top = new FormAttachment(nextControl, 8 );
      data.left = new FormAttachment( 0, 150 );
      this.btnZip.setLayoutData(data);
      
      data = new FormData();
      data.top = new FormAttachment(nextControl, 8 );
      data.left = new FormAttachment( this.btnZip, 10 );
      this.btnURLEncode.setLayoutData(data);
      
      // FormLayout keeps invisible controls in the layout, so the compression type and entry name
      // rows hold their space even while hidden, and showing them later does not move the other
      // rows.
      data = new FormData();
      data.top = new FormAttachment(this.btnZip, 8 );
      data.left = new FormAttachment( 0, 10 );
      this.lblZipType.setLayoutData(data);
      
      data = new FormData();
      data.top = new FormAttachment(this.btnZip, 8 );
      data.left = new FormAttachment( 0, 150 );
      data.right = new FormAttachment(100, -10);
      this.cmbZipType.setLayoutData(data);
      
      data = new FormData();
      data.top = new FormAttachment( this.lblZipType, 8 );
      data.left = new FormAttachment( 0, 10 );
      this.lblZipFileName.setLayoutData( data );
      
      data = new FormData();
      data.top = new FormAttachment( this.lblZipType, 8 );
      data.left = new FormAttachment( 0, 150 );
      data.right = new FormAttachment( 100, (!this.isDataConnectionDialog ? -40 : -10) );
      this.txtZipFileName.setLayoutData( data );
      
      if(!this.isDataConnectionDialog) {
         data = new FormData();
         data.top = new FormAttachment(this.lblZipType, 8);
         data.left = new FormAttachment(this.txtZipFileName, 1);
         data.right = new FormAttachment(100, -10);
         data.height = 20;
         this.btnZipFileName.setLayoutData(data);
      }

      data = new FormData();
      // The password row uses a fixed 56-pixel offset below the zip checkbox instead of attaching
      // to the entry name row. It clears the two zip rows above it only while their heights fit
      // within that gap.
      data.top = new FormAttachment( this.btnZip, 56 );
      data.left = new FormAttachment( 0, 150 );
      this.btnUseZipPassword.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment( this.btnZip, 56 );
      data.left = new FormAttachment( this.btnUseZipPassword, 8 );
      data.right = new FormAttachment( 100, (!this.isDataConnectionDialog ? -40 : -10) );
      this.txtZipPassword.setLayoutData(data);

      if(!this.isDataConnectionDialog) {
         data = new FormData();
         data.top = new FormAttachment(this.btnZip, 56 );
         data.left = new FormAttachment(this.txtZipPassword, 1);
         data.right = new FormAttachment(100, -10);
         data.height = 20;
         this.btnZipPasswordEllipse.setLayoutData(data);
      }
      
      // Load the available key aliases into the combo
      Combo[] aliasCombos = new Combo[]{ this.cmbKeyAlias };
      // Aliases are loaded after the layout is complete and before the stored KEY_ALIAS is applied
      // again below, so the saved alias is shown once the list is filled.
      loadX509Aliases(shell, aliasCombos, null, null, null, false);
      // Set the key alias to the one currently stored, if available
      this.cmbKeyAlias.setText(Option.of((String) attributeMap.get("KEY_ALIAS")).getOrElse(""));
   }
    
    
   /**
    * Builds the receive form. Compared with the send form, it has no request type, content type or
    * SOAP action rows, binds the synchronous checkbox to GetData, and treats zip as decompression
    * with an optional target directory. No compression type combo is created here, so
    * enableDisablePassword has no GZ, TGZ or TAR choice to check, and a checked zip box shows the
    * password controls.
    */
   public void createInboundAdapter( Composite comp ) {
      adapterComposite = comp;
      
      this.lblURL = new Label( this.adapterComposite, SWT.NONE );
      this.lblURL.setText( LocalizedText.getLocalizedString("LBL_URL") );
      
      this.txtURL = new Text( this.adapterComposite, SWT.BORDER );
      this.txtURL.setText( (attributeMap.get( "CONNECTIONSTRING" ) != null) ? 
                           (String) attributeMap.get( "CONNECTIONSTRING" ) : "" );
      
      this.txtURL.setFont(getFontForControl("CONNECTIONSTRING"));
      
      this.txtURL.addFocusListener( new FocusAdapter() {
            public void focusLost( FocusEvent e ) {
               attributeMap.put( "CONNECTIONSTRING", txtURL.getText() );
               txtURL.setFont(getFontForControl("CONNECTIONSTRING"));
               
               if (dialog != null) {
                  dialog.dirty = true;
               }
            }
         });
      
      if(!this.isDataConnectionDialog) {
         this.btnURL = new Button(this.adapterComposite, SWT.PUSH);
         this.btnURL.setText("...");
         this.btnURL.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
               try {
                  HashMap props = new HashMap();
                  props.put("TXT_REMOTE", HTTPAdapter.this.txtURL);
                  props.put("TYPE", HTTPAdapter.this.lblURL.getText());
                  new WFSessionVarWizard2(props, true);
                  HTTPAdapter.this.attributeMap.put( "CONNECTIONSTRING", HTTPAdapter.this.txtURL.getText() );
                  HTTPAdapter.this.txtURL.setFont(getFontForControl("CONNECTIONSTRING"));
                  if (HTTPAdapter.this.dialog != null) {
                     HTTPAdapter.this.dialog.dirty = true;
                  }
               } catch (Throwable t) {
                  new ExceptionScreen(t);
               }
            }
         });
      }
      
      this.lblKeyAlias = new Label( this.adapterComposite, SWT.NONE );
      this.lblKeyAlias.setText(LocalizedText.getLocalizedString("LBL_KEY_ALIAS"));
      
      this.cmbKeyAlias = new Combo( this.adapterComposite, SWT.DROP_DOWN | SWT.BORDER );
      // The key alias is not seeded before the list is loaded; its text is set only after
      // loadX509Aliases at the end of the method.
      this.cmbKeyAlias.setItems( new String[]{} );
      
      this.cmbKeyAlias.setFont(getFontForControl("KEY_ALIAS"));
      
      this.cmbKeyAlias.addFocusListener( new FocusAdapter() {
            public void focusLost( FocusEvent e ) {
               attributeMap.put( "KEY_ALIAS", cmbKeyAlias.getText() );
               cmbKeyAlias.setFont(getFontForControl("KEY_ALIAS"));
               if (dialog != null) {
                  dialog.dirty = true;
               }
            }
         });
      
      if(!this.isDataConnectionDialog) {
         this.btnKeyAlias = new Button(this.adapterComposite, SWT.PUSH);
         this.btnKeyAlias.setText("...");
         this.btnKeyAlias.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
               try {
                  HashMap props = new HashMap();
                  props.put("TXT_REMOTE", HTTPAdapter.this.cmbKeyAlias);
                  props.put("TYPE", HTTPAdapter.this.lblKeyAlias.getText());
                  new WFSessionVarWizard2(props, true);
                  HTTPAdapter.this.attributeMap.put( "KEY_ALIAS", HTTPAdapter.this.cmbKeyAlias.getText() );
                  HTTPAdapter.this.cmbKeyAlias.setFont(getFontForControl("KEY_ALIAS"));
                  if (HTTPAdapter.this.dialog != null) {
                     HTTPAdapter.this.dialog.dirty = true;
                  }
               } catch (Throwable t) {
                  new ExceptionScreen(t);
               }
            }
         });
      }
      
      this.lblUserName = new Label( this.adapterComposite, SWT.NONE );
      this.lblUserName.setText( LocalizedText.getLocalizedString("LBL_USERNAME") );
      
      this.txtUserName = new Text( this.adapterComposite, SWT.BORDER );
      this.txtUserName.setText( (attributeMap.get( "USERNAME" ) != null) ? 
                                (String) attributeMap.get( "USERNAME" ) : "" );
      
      this.txtUserName.setFont(getFontForControl("USERNAME"));
      
      this.txtUserName.addFocusListener( new FocusAdapter() {
            public void focusLost( FocusEvent e ) {
               attributeMap.put( "USERNAME", txtUserName.getText() );
               txtUserName.setFont(getFontForControl("USERNAME"));
               
               if (dialog != null) {
                  dialog.dirty = true;
               }
            }
         });
      
      if(!this.isDataConnectionDialog) {
         this.btnUserName = new Button(this.adapterComposite, SWT.PUSH);
         this.btnUserName.setText("...");
         this.btnUserName.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
               try {
                  HashMap props = new HashMap();
                  props.put("TXT_REMOTE", HTTPAdapter.this.txtUserName);
                  props.put("TYPE", HTTPAdapter.this.lblUserName.getText());
                  new WFSessionVarWizard2(props, true);
                  HTTPAdapter.this.attributeMap.put( "USERNAME", HTTPAdapter.this.txtUserName.getText() );
                  HTTPAdapter.this.txtUserName.setFont(getFontForControl("USERNAME"));
                  
               } catch (Throwable t) {
                  new ExceptionScreen(t);
               }
            }
         });
      }
      
      this.lblPassword = new Label( this.adapterComposite, SWT.NONE );
      this.lblPassword.setText( LocalizedText.getLocalizedString("LBL_PASSWORD") );
      
      this.txtPassword = new Text( this.adapterComposite, SWT.BORDER );
      this.txtPassword.setEchoChar('*');
      this.txtPassword.setText( (attributeMap.get( "PASSWORD" ) != null) ? 
                                (String) attributeMap.get( "PASSWORD" ) : "" );
      
      this.txtPassword.setFont(getFontForControl("PASSWORD"));
      
      this.txtPassword.addFocusListener( new FocusAdapter() {
            public void focusLost( FocusEvent e ) {
               try {
                  // Same rule as the send form: whitespace-only input removes PASSWORD, and other
                  // input is stored untrimmed.
                  String text = txtPassword.getText();
                  if(text.trim().length() > 0) {
                     attributeMap.put( "PASSWORD", text );
                  } else {
                     attributeMap.remove( "PASSWORD" );
                  }
                  
                  txtPassword.setFont(getFontForControl("PASSWORD"));
                  if (dialog != null) {
                     dialog.dirty = true;
                  }
               } catch (Throwable t) {
                  new ExceptionScreen(t);
               }
            }
         });
      if(!this.isDataConnectionDialog) {
         this.btnPassword = new Button(this.adapterComposite, SWT.PUSH);
         this.btnPassword.setText("...");
         this.btnPassword.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
               try {
                  HashMap props = new HashMap();
                  props.put("TXT_REMOTE", HTTPAdapter.this.txtPassword);
                  props.put("TYPE", HTTPAdapter.this.lblPassword.getText());
                  new WFSessionVarWizard2(props, true);
                  HTTPAdapter.this.attributeMap.put( "PASSWORD", HTTPAdapter.this.txtPassword.getText() );
                  HTTPAdapter.this.txtPassword.setFont(getFontForControl("PASSWORD"));
                  
               } catch (Throwable t) {
                  new ExceptionScreen(t);
               }
            }
         });
      }
      
      this.lblSSLType = new Label( this.adapterComposite, SWT.NONE );
      this.lblSSLType.setText( LocalizedText.getLocalizedString("LBL_SSL_TYPE") );
      
      this.cmbSSLType = new Combo( this.adapterComposite, SWT.BORDER | SWT.READ_ONLY );
      this.cmbSSLType.setItems( new String[] {LocalizedText.getLocalizedString("SELECT"), "TLSv1.3", "TLSv1.2", "TLSv1.1", "TLSv1"} );
      this.cmbSSLType.setText( (attributeMap.get( "SSL_TYPE" ) != null) ? 
                                (String) attributeMap.get( "SSL_TYPE" ) : "TLSv1.2" );
      
      // Written back immediately, so SSL_TYPE is present as TLSv1.2 for a new connection even if
      // the combo is never touched.
      attributeMap.put( "SSL_TYPE", this.cmbSSLType.getText() );
      
      this.cmbSSLType.setFont(getFontForControl("SSL_TYPE"));
      
      this.cmbSSLType.addListener(SWT.Selection, new Listener() {
         public void handleEvent(Event event) {
            String str = HTTPAdapter.this.cmbSSLType.getText();
            
            if(!(str.equals( LocalizedText.getLocalizedString("EMPTY_COMBO")) || str.equals( LocalizedText.getLocalizedString("SELECT") ))) {
               attributeMap.put("SSL_TYPE", str);
            } else {
               attributeMap.remove("SSL_TYPE");
            }
            if (dialog != null) {
               dialog.dirty = true;
            }
         }
      });
      
      this.btnHeaderFields = new Button(this.adapterComposite, SWT.PUSH);
      this.btnHeaderFields.setText(Utils.setCustomHeaderButtonText(attributeMap, predefinedAttrMap));
      this.btnHeaderFields.setFont(getFontForControl("HTTP_CUSTOM_HEADER_FIELDS"));
      this.btnHeaderFields.addListener(SWT.Selection, new Listener() {
         public void handleEvent(Event event) {
            new HTTP_CustomHeaderFieldDialog(attributeMap, predefinedAttrMap, isDataConnectionDialog);
            // The caption is recomputed from both maps after the header field dialog returns, just
            // as in the send form.
            HTTPAdapter.this.btnHeaderFields.setText(Utils.setCustomHeaderButtonText(attributeMap, predefinedAttrMap));
            HTTPAdapter.this.btnHeaderFields.setFont(getFontForControl("HTTP_CUSTOM_HEADER_FIELDS"));
            if (dialog != null) {
               dialog.dirty = true;
            }
         }
      });
      
      this.btnZip = new Button(this.adapterComposite, SWT.CHECK);
      this.btnZip.setText(LocalizedText.getLocalizedString("BTN_USE_ZIP_DECOMPRESS"));
      // Starts checked when ZIP holds any non-empty value, not only the string ZIP.
      if(attributeMap.get("ZIP") != null && ((String)attributeMap.get("ZIP")).length() > 0) {
         this.btnZip.setSelection(true);
      }
      this.btnZip.addListener(SWT.Selection, new Listener() {
         public void handleEvent(Event event) {
            // Checking stores ZIP=ZIP and offers the decompression directory checkbox. Unchecking
            // keeps ZIP as an empty string and resets the directory choice completely: the
            // checkbox is cleared and hidden, the directory field is emptied and hidden, and
            // DECOMPRESSION_DIRECTORY is removed.
            if(HTTPAdapter.this.btnZip.getSelection()) {
               attributeMap.put("ZIP","ZIP");
               HTTPAdapter.this.btnSpecifyDecompressionDir.setVisible(true);
            } else {
               attributeMap.put("ZIP","");
               HTTPAdapter.this.btnSpecifyDecompressionDir.setVisible(false);
               HTTPAdapter.this.btnSpecifyDecompressionDir.setSelection(false);
               HTTPAdapter.this.lblDecompressToDir.setVisible(false);
               HTTPAdapter.this.txtDecompressToDir.setVisible(false);
               HTTPAdapter.this.txtDecompressToDir.setText("");
               attributeMap.remove("DECOMPRESSION_DIRECTORY");
               if(!HTTPAdapter.this.isDataConnectionDialog) {
                  HTTPAdapter.this.btnDecompressToDir.setVisible(false);
               }
            }
            
            // Re-evaluated so the password controls follow the decompression checkbox.
            HTTPAdapter.this.enableDisablePassword();
            HTTPAdapter.this.enableDisableDecryption();
            
            if (dialog != null ) {
               dialog.dirty = true;
            }
         }
      });
      
      this.lblTimeout = new Label( this.adapterComposite, SWT.NONE );
      this.lblTimeout.setText( LocalizedText.getLocalizedString("LBL_TIMEOUT") );
      
      this.txtTimeout = new Text( this.adapterComposite, SWT.BORDER );
      this.txtTimeout.setText( (attributeMap.get("HTTP_TIMEOUT") != null) ? 
                             (String) attributeMap.get("HTTP_TIMEOUT") : "" + BridgeGateController.getInstance().getHttpTimeout());
      
      this.txtTimeout.setFont(getFontForControl("HTTP_TIMEOUT"));
      
      this.txtTimeout.addFocusListener( new FocusAdapter() {
         public void focusLost( FocusEvent e ) {
            attributeMap.put("HTTP_TIMEOUT", txtTimeout.getText());
            txtTimeout.setFont(getFontForControl("HTTP_TIMEOUT"));
            if (dialog != null) {
               dialog.dirty = true;
            }
         }
      });
      
      this.btnURLEncode = new Button(this.adapterComposite, SWT.CHECK);
      this.btnURLEncode.setText(LocalizedText.getLocalizedString("BTN_URLENCODE"));
      this.btnURLEncode.setSelection(!"FALSE".equals(attributeMap.get("URLENCODE")));
      this.btnURLEncode.addListener(SWT.Selection, new Listener() {
         public void handleEvent(Event event) {
            try {
               if(HTTPAdapter.this.btnURLEncode.getSelection()) {
                  attributeMap.put("URLENCODE", "TRUE");
               } else {
                  attributeMap.put("URLENCODE", "FALSE");
               }
               
               if (dialog != null) {
                  dialog.dirty = true;
               }
            } catch (Throwable t) {
               new ExceptionScreen(t);
            }
         }
      });
      
      this.btnForceHostVerification = new Button(this.adapterComposite, SWT.CHECK);
      this.btnForceHostVerification.setText(LocalizedText.getLocalizedString("BTN_FORCE_HOST_VERIFICATION"));
      if( !"FALSE".equals(attributeMap.get("FORCE_HOST_VERIFICATION"))) {
         this.btnForceHostVerification.setSelection(true);
      } else {
         this.btnForceHostVerification.setSelection(false);
      }
      this.btnForceHostVerification.addListener(SWT.Selection, new Listener() {
         public void handleEvent(Event event) {
            try {
               if(HTTPAdapter.this.btnForceHostVerification.getSelection()) {
                  attributeMap.put("FORCE_HOST_VERIFICATION", "TRUE");
               } else {
                  attributeMap.put("FORCE_HOST_VERIFICATION", "FALSE");
               }
               
               if (dialog != null) {
                  dialog.dirty = true;
               }
            } catch (Throwable t) {
               new ExceptionScreen(t);
            }
         }
      });
      
      if(!this.isErrorHandlerScreen) {
         this.btnSyncronous = new Button(this.adapterComposite, SWT.CHECK);
         // Receive-form wording. The selection is pushed to the selected GetData item's
         // send-synchronous-response flag as well as to the map.
         this.btnSyncronous.setText(LocalizedText.getLocalizedString("BTN_SEND_SYNC_RESPONSE"));
         this.btnSyncronous.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
               try {
                  if(!isDataConnectionDialog) {
                     WorkflowItem wfItem = WorkflowController.selectedWorkflowItem;
                     if( (wfItem != null) && (wfItem instanceof GetData) ) {
                        GetData gd = (GetData) wfItem;
                        gd.setSendSynchronousResponse(HTTPAdapter.this.btnSyncronous.getSelection());
                     }
                  }
                  
                  if(HTTPAdapter.this.btnSyncronous.getSelection()) {
                     attributeMap.put("SYNCHRONOUS", "TRUE");
                  } else {
                     attributeMap.put("SYNCHRONOUS", "FALSE");
                  }
                  
                  if (dialog != null) {
                     dialog.dirty = true;
                  }
               } catch (Throwable t) {
                  new ExceptionScreen(t);
               }
            }
         });
         // The initial state prefers the selected GetData item; otherwise SYNCHRONOUS shows as
         // checked unless it is exactly FALSE.
         WorkflowItem wfItem = WorkflowController.selectedWorkflowItem;
         if( (wfItem != null) && (wfItem instanceof GetData) ) {
            GetData gd = (GetData) wfItem;
            btnSyncronous.setSelection(gd.isSendSynchronousResponse());
         } else {
            btnSyncronous.setSelection(!"FALSE".equals(attributeMap.get("SYNCHRONOUS")));
         }
      }
      
      // Shown only while decompression is on. Checking it only reveals the directory field, so
      // DECOMPRESSION_DIRECTORY is written when that field loses focus; unchecking clears the
      // field and removes the key.
      this.btnSpecifyDecompressionDir = new Button(this.adapterComposite, SWT.CHECK);
      this.btnSpecifyDecompressionDir.setText(LocalizedText.getLocalizedString("LBL_SPECIFY_DECOMPRESSION_DIRECTORY"));
      this.btnSpecifyDecompressionDir.setVisible(false);
      this.btnSpecifyDecompressionDir.addListener(SWT.Selection, new Listener() {
         public void handleEvent(Event event) {
            if(HTTPAdapter.this.btnSpecifyDecompressionDir.getSelection()) {
               HTTPAdapter.this.lblDecompressToDir.setVisible(true);
               HTTPAdapter.this.txtDecompressToDir.setVisible(true);
               if(!HTTPAdapter.this.isDataConnectionDialog) {
                  HTTPAdapter.this.btnDecompressToDir.setVisible(true);
               }
            } else {
               HTTPAdapter.this.lblDecompressToDir.setVisible(false);
               HTTPAdapter.this.txtDecompressToDir.setVisible(false);
               HTTPAdapter.this.txtDecompressToDir.setText("");
               if(!HTTPAdapter.this.isDataConnectionDialog) {
                  HTTPAdapter.this.btnDecompressToDir.setVisible(false);
               }
               attributeMap.remove("DECOMPRESSION_DIRECTORY");
            }
         }
      });   
      this.lblDecompressToDir = new Label( this.adapterComposite, SWT.NONE );
      this.lblDecompressToDir.setText( LocalizedText.getLocalizedString("LBL_DECOMPRESS_DIRECTORY"));
      this.lblDecompressToDir.setVisible(false);
      
      this.txtDecompressToDir = new Text( this.adapterComposite, SWT.BORDER );
      // String concatenation shows any stored object as text, while the restore block below casts
      // the same entry to String.
      this.txtDecompressToDir.setText( (attributeMap.get( "DECOMPRESSION_DIRECTORY" ) != null) ? 
                                "" + attributeMap.get( "DECOMPRESSION_DIRECTORY" ) : "" );
      
      this.txtDecompressToDir.setFont(getFontForControl("DECOMPRESSION_DIRECTORY"));
      this.txtDecompressToDir.setVisible(false);
      
      this.txtDecompressToDir.addFocusListener( new FocusAdapter() {
            public void focusLost( FocusEvent e ) {
               attributeMap.put( "DECOMPRESSION_DIRECTORY", txtDecompressToDir.getText());
               txtDecompressToDir.setFont(getFontForControl("DECOMPRESSION_DIRECTORY"));
               
               if (dialog != null) {
                  dialog.dirty = true;
               }
            }
         });
      
      if(!this.isDataConnectionDialog) {
         this.btnDecompressToDir = new Button(this.adapterComposite, SWT.PUSH);
         this.btnDecompressToDir.setText("...");
         this.btnDecompressToDir.setVisible(false);
         this.btnDecompressToDir.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
               try {
                  HashMap props = new HashMap();
                  props.put("TXT_REMOTE", HTTPAdapter.this.txtDecompressToDir);
                  props.put("TYPE", HTTPAdapter.this.lblDecompressToDir.getText());
                  new WFSessionVarWizard2(props, true);
                  HTTPAdapter.this.attributeMap.put("DECOMPRESSION_DIRECTORY", HTTPAdapter.this.txtDecompressToDir.getText());
                  HTTPAdapter.this.txtDecompressToDir.setFont(getFontForControl("DECOMPRESSION_DIRECTORY"));
                  
               } catch (Throwable t) {
                  new ExceptionScreen(t);
               }
            }
         });
      }
      
      // Restores the decompression state. A non-empty ZIP shows the directory checkbox, and a
      // non-empty DECOMPRESSION_DIRECTORY also checks it and shows the directory row with the
      // stored path.
      if(attributeMap.get("ZIP") != null && ((String)attributeMap.get("ZIP")).length() > 0) {
         this.btnZip.setSelection(true);
         this.btnSpecifyDecompressionDir.setVisible(true);
         if(attributeMap.get("DECOMPRESSION_DIRECTORY") != null && 
               ((String)attributeMap.get("DECOMPRESSION_DIRECTORY")).length() > 0) {
            this.btnSpecifyDecompressionDir.setSelection(true);
            this.lblDecompressToDir.setVisible(true);
            this.txtDecompressToDir.setVisible(true);
            this.txtDecompressToDir.setText((String)attributeMap.get("DECOMPRESSION_DIRECTORY"));
            if(!this.isDataConnectionDialog) {
               this.btnDecompressToDir.setVisible(true);
            }
         }
      }

      this.btnUseZipPassword = new Button(this.adapterComposite, SWT.CHECK);
      this.btnUseZipPassword.setText(LocalizedText.getLocalizedString("BTN_USE_ZIP_PASSWORD") + "     ");
      // Only the exact string TRUE selects it when the form is built.
      this.btnUseZipPassword.setSelection("TRUE".equals(attributeMap.get("USE_ZIP_PASSWORD")));
      this.btnUseZipPassword.addListener(SWT.Selection, new Listener() {
         public void handleEvent(Event event) {
            if(HTTPAdapter.this.btnUseZipPassword.getSelection()) {
               attributeMap.put("USE_ZIP_PASSWORD", "TRUE");
            } else {
               attributeMap.put("USE_ZIP_PASSWORD", "FALSE");
            }
            HTTPAdapter.this.enableDisablePassword();
            HTTPAdapter.this.enableDisableDecryption();

            if (dialog != null) {
               dialog.dirty = true;
            }

         }
      });

      this.txtZipPassword = new Text( this.adapterComposite, SWT.BORDER );
      this.txtZipPassword.setEchoChar('*');
      this.txtZipPassword.setText( (attributeMap.get( "ZIP_PASSWORD" ) != null) ?
                                   (String) attributeMap.get( "ZIP_PASSWORD" ) : "" );

      this.txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
      this.txtZipPassword.setVisible(false);
      this.txtZipPassword.setEnabled(false);

      this.txtZipPassword.addFocusListener( new FocusAdapter() {
         public void focusLost( FocusEvent e ) {
            String fileName = txtZipPassword.getText();
            // Stored when focus is lost, even when empty, like the send form's zip password.
            attributeMap.put( "ZIP_PASSWORD", fileName );
            txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
            if (dialog != null) {
               dialog.dirty = true;
            }
         }
      });

      if(!this.isDataConnectionDialog) {
         this.btnZipPasswordEllipse = new Button(this.adapterComposite, SWT.PUSH);
         this.btnZipPasswordEllipse.setText("...");
         this.txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));
         this.btnZipPasswordEllipse.setVisible(false);
         this.btnZipPasswordEllipse.setEnabled(false);
         this.btnZipPasswordEllipse.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
               try {
                  HashMap props = new HashMap();
                  props.put("TXT_REMOTE", HTTPAdapter.this.txtZipPassword);
                  props.put("TYPE", HTTPAdapter.this.txtZipPassword.getText());
                  new WFSessionVarWizard2(props, true);
                  HTTPAdapter.this.attributeMap.put("ZIP_PASSWORD", HTTPAdapter.this.txtZipPassword.getText());
                  HTTPAdapter.this.txtZipPassword.setFont(getFontForControl("ZIP_PASSWORD"));

                  if (HTTPAdapter.this.dialog != null) {
                     HTTPAdapter.this.dialog.dirty = true;
                  }
               } catch (Throwable t) {
                  new ExceptionScreen(t);
               }
            }
         });
      }

      FormData data = new FormData();
      data.top = new FormAttachment(0, 8);
      data.left = new FormAttachment(0, 10);
      this.lblURL.setLayoutData(data);
      
      data = new FormData();
      data.top = new FormAttachment(0, 8);
      data.left = new FormAttachment(0, 150);
      data.right = new FormAttachment(100, (!this.isDataConnectionDialog ? -40 : -10) );
      this.txtURL.setLayoutData(data);
      
      if(!this.isDataConnectionDialog) {
         data = new FormData();
         data.top = new FormAttachment(0, 8);
         data.left = new FormAttachment(this.txtURL, 1);
         data.right = new FormAttachment(100, -10);
         data.height = 20;
         this.btnURL.setLayoutData(data);
      }
      
      data = new FormData();
      data.top = new FormAttachment( this.lblURL, 8 );
      data.left = new FormAttachment( 0, 10 );
      this.lblKeyAlias.setLayoutData( data );
      
      data = new FormData();
      data.top = new FormAttachment( this.lblURL, 8 );
      data.left = new FormAttachment( 0, 150 );
      data.right = new FormAttachment( 100, (!this.isDataConnectionDialog ? -40 : -10) );
      this.cmbKeyAlias.setLayoutData( data );
      
      if(!this.isDataConnectionDialog) {
         data = new FormData();
         data.top = new FormAttachment(this.lblURL, 8 );
         data.left = new FormAttachment(this.cmbKeyAlias, 1);
         data.right = new FormAttachment(100, -10);
         data.height = 20;
         this.btnKeyAlias.setLayoutData(data);
      }
      
      data = new FormData();
      data.top = new FormAttachment( this.lblKeyAlias, 8 );
      data.left = new FormAttachment( 0, 10 );
      this.lblUserName.setLayoutData( data );
      
      data = new FormData();
      data.top = new FormAttachment( this.lblKeyAlias, 8 );
      data.left = new FormAttachment( 0, 150 );
      data.right = new FormAttachment( 100, (!this.isDataConnectionDialog ? -40 : -10) );
      this.txtUserName.setLayoutData( data );
      
      if(!this.isDataConnectionDialog) {
         data = new FormData();
         data.top = new FormAttachment(this.lblKeyAlias, 8 );
         data.left = new FormAttachment(this.txtUserName, 1);
         data.right = new FormAttachment(100, -10);
         data.height = 20;
         this.btnUserName.setLayoutData(data);
      }
      
      data = new FormData();
      data.top = new FormAttachment( this.lblUserName, 8 );
      data.left = new FormAttachment( 0, 10 );
      this.lblPassword.setLayoutData( data );
      
      data = new FormData();
      data.top = new FormAttachment( this.lblUserName, 8 );
      data.left = new FormAttachment( 0, 150 );
      data.right = new FormAttachment( 100, (!this.isDataConnectionDialog ? -40 : -10) );
      this.txtPassword.setLayoutData( data );
      
      if(!this.isDataConnectionDialog) {
         data = new FormData();
         data.top = new FormAttachment(this.lblUserName, 8 );
         data.left = new FormAttachment(this.txtPassword, 1);
         data.right = new FormAttachment(100, -10);
         data.height = 20;
         this.btnPassword.setLayoutData(data);
      }
      
      data = new FormData();
      data.top = new FormAttachment( this.lblPassword, 8 );
      data.left = new FormAttachment( 0, 10 );
      this.lblTimeout.setLayoutData( data );
      
      data = new FormData();
      data.top = new FormAttachment(this.lblPassword, 8 );
      data.left = new FormAttachment( 0, 150 );
      data.right = new FormAttachment(100, (!this.isDataConnectionDialog ? -40 : -10) );
      this.txtTimeout.setLayoutData(data);
   
      data = new FormData();
      data.top = new FormAttachment( this.lblTimeout, 8 );
      data.left = new FormAttachment( 0, 10 );
      this.lblSSLType.setLayoutData( data );
      
      data = new FormData();
      data.top = new FormAttachment(this.lblTimeout, 8 );
      data.left = new FormAttachment( 0, 150 );
      data.right = new FormAttachment(100, (!this.isDataConnectionDialog ? -40 : -10) );
      this.cmbSSLType.setLayoutData(data);
      
      Control nextControl = this.cmbSSLType;
            
      data = new FormData();
      data.top = new FormAttachment(nextControl, 8 );
      data.left = new FormAttachment( 0, 150 );
      data.right = new FormAttachment(100, -10);
      this.btnHeaderFields.setLayoutData(data);
      
      nextControl = this.btnHeaderFields;
      data = new FormData();
      data.top = new FormAttachment(nextControl, 8 );
      data.left = new FormAttachment( 0, 150 );
      this.btnForceHostVerification.setLayoutData(data);

      if(!this.isErrorHandlerScreen) {
         data = new FormData();
         data.top = new FormAttachment(nextControl, 8 );
         data.left = new FormAttachment(this.btnForceHostVerification, 10 );
         this.btnSyncronous.setLayoutData(data);
      }
      
      nextControl = this.btnForceHostVerification;
      data = new FormData();
      data.top = new FormAttachment(nextControl, 8 );
      data.left = new FormAttachment( 0, 150 );
      this.btnZip.setLayoutData(data);
      
      data = new FormData();
      data.top = new FormAttachment(nextControl, 8 );
      data.left = new FormAttachment( this.btnZip, 10 );
      this.btnURLEncode.setLayoutData(data);
      
      // The decompression checkbox gets its own row below the zip checkbox, and the directory row
      // sits below that; both keep their space while hidden.
      data = new FormData();
      data.top = new FormAttachment( this.btnZip, 8 );
      data.left = new FormAttachment( 0, 150 );
      data.right = new FormAttachment( 100, (!this.isDataConnectionDialog ? -40 : -10) );
      this.btnSpecifyDecompressionDir.setLayoutData(data);
      
      data = new FormData();
      data.top = new FormAttachment( this.btnSpecifyDecompressionDir, 8 );
      data.left = new FormAttachment( 0, 10 );
      this.lblDecompressToDir.setLayoutData( data );
      
      data = new FormData();
      data.top = new FormAttachment( this.btnSpecifyDecompressionDir, 8 );
      data.left = new FormAttachment( 0, 150 );
      data.right = new FormAttachment( 100, (!this.isDataConnectionDialog ? -40 : -10) );
      this.txtDecompressToDir.setLayoutData( data );
      
      if(!this.isDataConnectionDialog) {
         data = new FormData();
         data.top = new FormAttachment( this.btnSpecifyDecompressionDir, 8 );
         data.left = new FormAttachment( this.txtDecompressToDir, 1 );
         data.right = new FormAttachment( 100, -10 );
         data.height = 20;
         this.btnDecompressToDir.setLayoutData(data);
      }

      data = new FormData();
      // The password row sits a fixed 32 pixels below the decompression checkbox, so it clears the
      // directory row without attaching to it.
      data.top = new FormAttachment( this.btnSpecifyDecompressionDir, 32 );
      data.left = new FormAttachment( 0, 150 );
      this.btnUseZipPassword.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment( this.btnSpecifyDecompressionDir, 32 );
      data.left = new FormAttachment( this.btnUseZipPassword, 8 );
      data.right = new FormAttachment( 100, (!this.isDataConnectionDialog ? -40 : -10) );
      this.txtZipPassword.setLayoutData(data);

      if(!this.isDataConnectionDialog) {
         data = new FormData();
         data.top = new FormAttachment( this.btnSpecifyDecompressionDir, 32 );
         data.left = new FormAttachment( this.txtZipPassword, 1 );
         data.right = new FormAttachment( 100, -10 );
         data.height = 20;
         this.btnZipPasswordEllipse.setLayoutData(data);
      }

      Combo[] aliasCombos = new Combo[]{ this.cmbKeyAlias };
      // Called with only the shell and the combo array, unlike the longer call in the send form.
      loadX509Aliases(shell, aliasCombos);
      // Set the key alias to the one currently stored, if available
      this.cmbKeyAlias.setText(Option.of((String) attributeMap.get("KEY_ALIAS")).getOrElse(""));
   }
   
   /**
    * Derives the state of the zip password controls from the compression choice. Passwords count
    * as available only when the zip checkbox is checked and the compression type is not GZ, TGZ or
    * TAR, compared without regard to case. Example: zip checked, type tgz and
    * USE_ZIP_PASSWORD=TRUE hides the three controls, unchecks the checkbox and disables the field.
    * The map keeps TRUE, so switching the type back to ZIP restores the checked state. Each
    * control is null-checked because this method can run before a builder or without one.
    */
   private void enableDisablePassword() {
      // btnZip is null if no form was built, which counts as no compression.
      boolean isZip = (btnZip != null)? btnZip.getSelection() : false;
      // A disposed combo is skipped, so a call after the form is torn down does not read a dead
      // widget.
      if (isZip && (cmbZipType != null) && !cmbZipType.isDisposed()){
         if ("GZ".equalsIgnoreCase(cmbZipType.getText()) || "TGZ".equalsIgnoreCase(cmbZipType.getText()) || "TAR".equalsIgnoreCase(cmbZipType.getText())) {
            isZip = false;
         }
      }

      if (btnUseZipPassword != null) {
         // Visibility depends on compression alone; whether the field can be edited is decided
         // below.
         btnUseZipPassword.setVisible(isZip);  
      }      
      if (btnZipPasswordEllipse != null && !btnZipPasswordEllipse.isDisposed()) {
         btnZipPasswordEllipse.setVisible(isZip);
      }
      if (txtZipPassword != null) {
         txtZipPassword.setVisible(isZip);
      }

      // Boolean.parseBoolean accepts TRUE or true in any case and returns false for null or any
      // other text.
      boolean useZipPassword = Boolean.parseBoolean((String)attributeMap.get("USE_ZIP_PASSWORD"));
      if(!useZipPassword) {
         // A selected checkbox also counts, which covers a selection the map does not yet hold.
         if( (btnUseZipPassword != null) && btnUseZipPassword.getSelection() ) {
            useZipPassword = btnUseZipPassword.getSelection();
         }
      }
      
      // Without password-capable compression the checkbox is forced off on screen; the map value
      // is left as it was.
      if(! isZip) {
         useZipPassword = false;
      }

      if (btnUseZipPassword != null) {
         btnUseZipPassword.setSelection(useZipPassword);
      }
      // In both builders btnUseZipPassword is created before the ellipsis button and the password
      // field, so it is non-null whenever either exists. Both are enabled only while the checkbox
      // is selected.
      if (btnZipPasswordEllipse != null && !btnZipPasswordEllipse.isDisposed()) {
         btnZipPasswordEllipse.setEnabled(btnUseZipPassword.getSelection());
      }
      if (txtZipPassword != null) {
         txtZipPassword.setEnabled(btnUseZipPassword.getSelection());
      }
   }
}
