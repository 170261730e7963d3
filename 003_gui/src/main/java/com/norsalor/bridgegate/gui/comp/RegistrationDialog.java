/*
 * Builds and runs an SWT window where a user first requests an activation code by e-mail and then
 * enters that code to mark the client as registered. The constructor creates the widgets, wires
 * their listeners, lays them out with a FormLayout, opens the shell and then runs its own event
 * loop. Because of that loop, constructing the dialog blocks until the shell is disposed. Key,
 * focus and checkbox listeners call the two enable methods, which decide when each button is
 * usable. The request button posts form data and shows the server's reply, and the activate button
 * decrypts the entered code and compares it with the local host name. Registration state and the
 * e-mail address are written through ClientController.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.Crypt;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RegistrationDialog
{
  /**
   * The display comes from the Session attribute "DISPLAY", so that attribute must be set before
   * this dialog is built. It is used for the terms shell and for the event loop at the end of the
   * constructor.
   */
  Display display = (Display)Session.getAttribute("DISPLAY");
  Shell shell;

  Label  lblEmailAddress;
  Label  lblTerms;
  Label  lblActivationCode;
  
  Text   txtEmailAddress;
  Text   txtActivationCode;
  
  Button chkTerms;
  Button btnRequestActivationCode;
  Button btnActivate;
  
  /**
   * The controller singleton is used only when activation throws, to put the root directory into
   * the second error message.
   */
  BridgeGateController bc = BridgeGateController.getInstance();
  
  public RegistrationDialog()
  {
    // No resize, minimize or maximize style is given, so the fixed size set below stays the size
    // the form layout is designed for.
    shell = new Shell( display, SWT.BORDER | SWT.TITLE | SWT.CLOSE );
    
    // The product brand picks the title key; any other brand, null included, gets the generic
    // title.
    if( "CLEARSENSE".equals( ClientController.getProductBrand() ) ) {
      shell.setText( LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS") );
    }
    else {
      shell.setText( LocalizedText.getLocalizedString("LBL_BG_CLIENT") );
    }
    
    shell.setSize( 485, 225 );
    shell.setImage( ImageManager.imgApplicationIcon16 );
    // The bounds are read after setSize, so the centering helpers see the 485 by 225 size, and
    // their results are used directly as the shell's location.
    Rectangle rect = shell.getBounds();
    int x = XMLEditor.getCenterXofWorkbench( rect.width    );
    int y = XMLEditor.getCenterYofWorkbench( rect.height   );
    shell.setLocation( x, y );
    
    Label lblTitle = new Label( shell, SWT.NONE );
    lblTitle.setBackground( Session.getWhite() );
    lblTitle.setFont( Session.getDialogTitleFont() );;
    lblTitle.setText( " " + LocalizedText.getLocalizedString("DIAG_ACTIVATION_TIT") );
    
    Label lblBlueSwoosh = new Label( shell, SWT.NONE );
    lblBlueSwoosh.setImage( ImageManager.imgBlueSwoosh );
    
    Label lblDescription = new Label( shell, SWT.NONE );
    lblDescription.setBackground( Session.getWhite() );
    lblDescription.setFont( Session.getDialogDescriptionFont() );;
    lblDescription.setText( "   " + LocalizedText.getLocalizedString("DIAG_ACTIVATION_DESC") );
    
    Label lblBlackLine = new Label( shell, SWT.NONE );
    lblBlackLine.setImage( ImageManager.imgBlackLine );
    
    lblEmailAddress = new Label( shell, SWT.NONE );
    lblEmailAddress.setText( LocalizedText.getLocalizedString("LBL_EMAIL_ADDR") );
    
    txtEmailAddress = new Text( shell, SWT.BORDER );
    // Re-checking on focus loss covers text that reaches the field without key events, such as a
    // mouse paste.
    txtEmailAddress.addFocusListener(
      new FocusAdapter() {

        @Override
        public void focusLost(FocusEvent event) {
          enableRequestActivationCodeButton();
        }
        
      }
    );
    // Both key press and key release re-check the button; in SWT the typed character is usually
    // not in the text yet at key press, so the release call is the one that sees it.
    txtEmailAddress.addKeyListener(
      new KeyListener() {

        public void keyPressed(KeyEvent e) {
          enableRequestActivationCodeButton();
        }

        public void keyReleased(KeyEvent e) {
          enableRequestActivationCodeButton();
        }
        
      }
    );
    
    btnRequestActivationCode = new Button( shell, SWT.PUSH );
    btnRequestActivationCode.setText( LocalizedText.getLocalizedString("LBL_REQUEST_ACTIVATION_CODE") );
    // The button starts disabled and only enableRequestActivationCodeButton turns it on.
    btnRequestActivationCode.setEnabled( false );
    btnRequestActivationCode.addListener(
      SWT.Selection,
      new Listener() {
        
        public void handleEvent(Event event) {
          requestActivationCode();
        }
        
      }
    );
    
    chkTerms = new Button( shell, SWT.CHECK );
    chkTerms.setText( LocalizedText.getLocalizedString("BG_LICENSE_AGREE_TO_TERMS") );
    // Toggling the checkbox re-evaluates the request button at once, so unchecking the terms
    // disables it again.
    chkTerms.addListener(
      SWT.Selection,
      new Listener() {
        
        public void handleEvent(Event event) {
          enableRequestActivationCodeButton();
        }
        
      }
    );
    
    lblTerms = new Label( shell, SWT.NONE );
    lblTerms.setText( LocalizedText.getLocalizedString("CLICK_HERE_TO_READ_TERMS") );
    lblTerms.setForeground( Session.getBlue() );
    lblTerms.addMouseListener(
      new MouseAdapter() {

        // Clicking the label opens a separate, non-modal shell whose Browser is attached at 0 and
        // 100 percent on every side, so it fills and stretches with that shell.
        public void mouseDown(MouseEvent event)
        {
          try
          {
            Shell shellb = new Shell( display );
            shellb.setText( LocalizedText.getLocalizedString("BG_TERMS_AND_AGREEMENTS") );
            shellb.setSize( 600, 400 );
            shellb.setLayout( new FormLayout() );
            
            Browser browser = new Browser( shellb, SWT.NONE );
            FormData data   = new FormData();
            data.top        = new FormAttachment( 0,    0       );
            data.left       = new FormAttachment( 0,    0       );
            data.right      = new FormAttachment( 100,  0       );
            data.bottom     = new FormAttachment( 100,  0       );
            browser.setLayoutData( data );

            // The page path is built from the working directory. For example, working directory
            // /opt/app/bin, RESOURCE_PATH "en" and product type "X" give
            // /opt/app/bin/./../docs/en/html/terms_X.html.
            File file = new File(".");
            String url = file.getAbsolutePath() + "/../docs/" + Session.getAttribute("RESOURCE_PATH") + "/html/terms_" + ClientController.getProductType() + ".html";
            System.out.println( url );
            browser.setUrl( url );

            shellb.open();
          }
          catch ( Exception e )
          {
            // Any failure here, such as the Browser not being created, is only printed, and the
            // dialog stays usable.
            e.printStackTrace();
          }
        }
        
      }
    );
    
    lblActivationCode = new Label( shell, SWT.NONE );
    lblActivationCode.setText( LocalizedText.getLocalizedString("LBL_ACTIVATION_CODE") );
    
    txtActivationCode = new Text( shell, SWT.BORDER );
    // The activate button is enabled by any non-empty text, even spaces alone; activateProduct
    // trims the code before decrypting it.
    txtActivationCode.addKeyListener(
      new KeyListener() {

        public void keyPressed(KeyEvent e) {
          enableActivationCodeButton();
        }

        public void keyReleased(KeyEvent e) {
          enableActivationCodeButton();
        }
        
      }
    );
    
    btnActivate = new Button( shell, SWT.PUSH );
    btnActivate.setText( LocalizedText.getLocalizedString("LBL_ACTIVATE") );
    btnActivate.setEnabled( false );
    btnActivate.addListener(
      SWT.Selection,
      new Listener() {
        
        // The dialog closes only when activation succeeds, so after a failure the user can correct
        // the code and try again.
        public void handleEvent(Event event) {
          if( activateProduct() ) {
            shell.dispose();
          }
        }
        
      }
    );
    
    // The header stacks the title, description and black line, with the swoosh image on the right.
    // Each form row is then placed relative to the black line or to the widget above it.
    FormLayout form = new FormLayout();
    shell.setLayout( form );
    FormData data;

    data = new FormData();
    data.top  = new FormAttachment(    0,    0   );
    // The swoosh's left edge sits 47 pixels from the right edge, which matches the title's right
    // edge, so the two share the top row.
    data.left = new FormAttachment(    100,  -47 );
    data.height = 40;
    lblBlueSwoosh.setLayoutData( data );

    data = new FormData();
    data.top    = new FormAttachment( 0,    0 );
    data.left   = new FormAttachment( 0,    0 );
    data.right  = new FormAttachment( 100,  -47 );
    data.height = 20;
    lblTitle.setLayoutData( data );

    data = new FormData();
    data.top    = new FormAttachment( lblTitle,    0 );
    data.left   = new FormAttachment( 0,           0 );
    data.right  = new FormAttachment( 100,         0 );
    data.height = 30;
    lblDescription.setLayoutData( data );

    data = new FormData();
    data.top    = new FormAttachment( lblDescription,   0 );
    data.left   = new FormAttachment( 0,                0 );
    data.right  = new FormAttachment( 100,              0 );
    data.height = 5;
    lblBlackLine.setLayoutData( data );

    data = new FormData();
    data.top  = new FormAttachment(    lblBlackLine, 20    );
    data.left = new FormAttachment(    0,            10    );
    lblEmailAddress.setLayoutData( data );

    data = new FormData();
    data.top    = new FormAttachment(  lblBlackLine,  20    );
    data.left   = new FormAttachment(  0,             120   );
    data.width  = 200;
    txtEmailAddress.setLayoutData( data );

    data = new FormData();
    data.top    = new FormAttachment(  lblBlackLine,      20    );
    // Both buttons attach 10 pixels to the right of the e-mail field. Since both text fields use
    // left 120 and width 200, the two buttons line up in one column.
    data.left   = new FormAttachment(  txtEmailAddress,   10    );
    data.height = 22;
    data.width  = 130;
    btnRequestActivationCode.setLayoutData( data );
    
    data = new FormData();
    // The checkbox sits 8 pixels below the e-mail label and is indented further than the labels.
    data.top  = new FormAttachment(    lblEmailAddress,   8     );
    data.left = new FormAttachment(    0,                 20    );
    chkTerms.setLayoutData( data );

    data = new FormData();
    data.top = new FormAttachment(    chkTerms,          4       );
    data.left = new FormAttachment(   0,                 35     );
    lblTerms.setLayoutData( data );

    data = new FormData();
    data.top  = new FormAttachment(    lblTerms,          25     );
    data.left = new FormAttachment(    0,                 10     );
    lblActivationCode.setLayoutData( data );

    data = new FormData();
    data.top    = new FormAttachment(  lblTerms,          25     );
    data.left   = new FormAttachment(  0,                 120    );
    data.width  = 200;
    txtActivationCode.setLayoutData( data );
    
    data = new FormData();
    data.top    = new FormAttachment(  lblTerms,            25    );
    data.left   = new FormAttachment(  txtEmailAddress,     10    );
    data.height = 22;
    data.width  = 130;
    btnActivate.setLayoutData( data );
    
    // Enter triggers the activate button, but only while it is enabled.
    shell.setDefaultButton( btnActivate );
    
    shell.open();
    
    Utils.changeStyles(shell);

    // The constructor blocks here until the shell is disposed, which happens on successful
    // activation or when the window is closed; it sleeps while no events are pending.
    while( !shell.isDisposed() ) {
      if( !display.readAndDispatch() )
        display.sleep();
    }
  }
  
  /**
   * The request button is enabled only when the terms are checked and the e-mail passes
   * Utils.isValidEmail; otherwise it is disabled.
   */
  void enableRequestActivationCodeButton() {
    if( ( chkTerms.getSelection() ) &&
        ( Utils.isValidEmail( txtEmailAddress.getText() ) ) )
    {
      btnRequestActivationCode.setEnabled( true );
    }
    else {
      btnRequestActivationCode.setEnabled( false );
    }
  }
  
  void enableActivationCodeButton() {
    if( txtActivationCode.getText().length() > 0 )
      btnActivate.setEnabled( true );
    else
      btnActivate.setEnabled( false );
  }
  
  /**
   * Returns true only when the decrypted code equals the host name, ignoring case. For example,
   * host "WS-01" matches a code that decrypts to "ws-01". A mismatch sets the client unregistered
   * and returns false. An exception also returns false, but leaves the registered flag as it was.
   */
  boolean activateProduct() {
    boolean retVal = false;
    
    try {
      MessageBox box;
      
      // The Crypt is built with the controller's algorithm, and the trimmed code is decrypted with
      // key material from Utils.getBunchOfChars.
      Crypt e = new Crypt( BridgeGateController.getEncryptionAlgorithm() );
      String key = e.decrypt( txtActivationCode.getText().trim(), Utils.getBunchOfChars() );
      
      // The activation code decrypts to this machine's host name
      if( key.equalsIgnoreCase( InetAddress.getLocalHost().getHostName() ) ) {
        ClientController.setIsRegistered( true );
        // The e-mail is stored only when the field is non-empty, so activating with a blank field
        // keeps any address saved earlier.
        if( ( txtEmailAddress.getText() != null ) && ( txtEmailAddress.getText().length() > 0 ) ) {
          ClientController.setRegisteredEmailAddress( txtEmailAddress.getText() );
        }
        
        retVal = true;
        
        // The product type fills the next placeholder in the completion message.
        DynamicText dt = new DynamicText( LocalizedText.getLocalizedString("LBL_ACTIVATION_COMPLETE_MESSAGE") );
        dt.setNextPlaceHolder( ClientController.getProductType() );
        box = new MessageBox(shell, SWT.OK | SWT.ICON_INFORMATION);
        box.setText( LocalizedText.getLocalizedString("LBL_ACTIVATION_COMPLETE") );
        box.setMessage( dt.getText() );
        box.open();
      }
      else {
        ClientController.setIsRegistered( false );
        box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
        box.setText( LocalizedText.getLocalizedString("LBL_ACTIVATION_FAILED") );
        box.setMessage( LocalizedText.getLocalizedString("LBL_ACTIVATION_FAILED_MESSAGE") );
        box.open();
      }
      
    }
    catch ( Exception e )
    {
      // This catches decryption failures and host lookup errors alike, and shows two error boxes
      // one after the other.
      e.printStackTrace();
      MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
      box.setMessage( LocalizedText.getLocalizedString("LBL_ACTIVATION_FAILED") );
      box.setText( LocalizedText.getLocalizedString("LBL_ACTIVATION_ERROR_MESSAGE1") + " " + e.getMessage() );
      box.open();
      
      // The second error message takes the controller's root directory as its placeholder value.
      DynamicText dt = new DynamicText( LocalizedText.getLocalizedString("LBL_ACTIVATION_ERROR_MESSAGE2") );
      
      dt.setNextPlaceHolder( bc.getBridgeGateRootDir() );
      dt.setNextPlaceHolder( bc.getBridgeGateRootDir() );
      
      box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
      box.setMessage( LocalizedText.getLocalizedString("LBL_ACTIVATION_FAILED") );
      box.setText( dt.getText() );
      box.open();
    }
    
    return retVal;
  }

  void requestActivationCode() {
    // These failure texts are the defaults shown when the reply is null, empty or has no comma.
    String status  = LocalizedText.getLocalizedString("LBL_ACTIVATION_REQUEST_FAILED");
    String message = LocalizedText.getLocalizedString("LBL_ACTIVATION_REQUEST_FAILED_MESSAGE");
    
    // ACCOUNT_TYPE is sent only when a product type is known.
    HashMap formData = new HashMap();
    formData.put( "process", "accounts" );
    formData.put( "action", "register_account" );
    formData.put("ACCOUNT_ACTION", "REGISTER");
    formData.put("LOCALE", Locale.getDefault().toString());  
    formData.put("EMAIL_ADDRESS", txtEmailAddress.getText());
    if( ClientController.getProductType() != null ) {
      formData.put("ACCOUNT_TYPE", ClientController.getProductType());
    }

    try {
      // If the host lookup throws, the error is only printed, any host field not yet added is left
      // out, and the request is still posted.
      formData.put("HOST_NAME", InetAddress.getLocalHost().getHostName() );
      formData.put("HOST_IP", InetAddress.getLocalHost().getHostAddress() );
    } catch (UnknownHostException e) {
      e.printStackTrace();
    }

    // The returned string is the whole reply, and it is parsed below.
    String results = Utils.doPost( "http://licenses.registry.example/admin/adminServlet", formData );
    
    // The server answers with "<status>,<message>"
    if( results != null && results.length() > 0 && results.indexOf(",") >= 0 ) {
      // The reply is split at its first comma only. For example, "SUCCESS,Code sent, check mail"
      // gives status "SUCCESS" and message "Code sent, check mail".
      status  = results.substring( 0, results.indexOf(",") );
      message = results.substring( results.indexOf(",") + 1 );
    }
    
    try {
      // The e-mail is saved whatever the server answered. A SecurityException shows an error box
      // and then ends the whole JVM with status 1.
      ClientController.setRegisteredEmailAddress( txtEmailAddress.getText() );
    }
    catch ( SecurityException e ) {
      MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
      box.setMessage( LocalizedText.getLocalizedString("LBL_SECURITY_RIGHTS_NEEDED_FOR_USER_REGISTRY") );
      box.setText( LocalizedText.getLocalizedString("BOX_ERR") );
      box.open();
      System.exit(1);
    }
    
    // Only the exact status "FAILURE" uses the error icon; every other status, including the
    // default text set at the top, is shown with the information icon.
    if( "FAILURE".equals( status ) ) {
      MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
      box.setMessage( message );
      box.setText( status );
      box.open();
    }
    else {
      MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_INFORMATION);
      box.setMessage( message );
      box.setText( status );
      box.open();
    }
  }
  
}
