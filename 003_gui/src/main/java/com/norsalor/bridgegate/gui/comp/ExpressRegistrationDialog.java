/*
 * Collects an email address, company, first and last name, terms acceptance and an activation
 * code, and sends them to a license server to register the product. The constructor builds the
 * widgets, places them with a FormLayout, opens the shell and then runs its own event loop, so it
 * returns only after the shell is disposed. Listeners on the email field, the terms checkbox and
 * the code field recompute whether the Activate button is enabled. Pressing Activate calls
 * requestActivation, which posts the form, parses a "STATUS,message" reply, stores the email and
 * code, shows the outcome and sets the registered flag. The shell is disposed from there only when
 * that call returns true.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.File;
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

/**
 * Dialog that lets the user enter account and product information to activate a BG product.
 * 
 */
public class ExpressRegistrationDialog {

  /**
   * Read from the session when the instance is created, before the constructor body runs, so
   * "DISPLAY" must already be stored in the Session before this dialog is built.
   */
  Display display = (Display) Session.getAttribute("DISPLAY");
  private Label LBL_FNAME;
  private Label LBL_LNAME;
  private Label LBL_COMPANY_NAME;
  private Text company;
  private Text fname;
  private Text lname;
  Shell shell;
  Label lblEmailAddress;
  Label lblTerms;
  Label lblActivationCode;
  Text txtEmailAddress;
  Text txtActivationCode;
  Button chkTerms;
  Button btnActivate;

  /** Link to bridgegate controller singleton */
  BridgeGateController bc;

  /**
   * Constructor.
   *
   */
  public ExpressRegistrationDialog() {
    this.bc = BridgeGateController.getInstance();

    // DIALOG_TRIM gives a title bar, close box and border but no resize handle, so the fixed pixel
    // layout below keeps its 600x355 size.
    shell = new Shell(display, SWT.DIALOG_TRIM);

    if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
      shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
    } else {
      shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT"));
    }
    shell.setSize(600, 355);
    shell.setImage(ImageManager.imgApplicationIcon16);
    // The size is set first so the bounds used for centering on the workbench are the final
    // 600x355.
    Rectangle rect = shell.getBounds();
    int x = XMLEditor.getCenterXofWorkbench(rect.width);
    int y = XMLEditor.getCenterYofWorkbench(rect.height);
    shell.setLocation(x, y);

    // Title and description
    Label lblTitle;
    Label lblBlueSwoosh;
    Label lblBGExpress;
    Label lblDescription;
    Label lblBlackLine;

    lblTitle = new Label(shell, SWT.NONE);
    lblTitle.setBackground(Session.getWhite());
    lblTitle.setFont(Session.getDialogTitleFont());
    lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_ACTIVATION_TIT"));

    lblBlueSwoosh = new Label(shell, SWT.NONE);
    lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
    lblBGExpress = new Label(shell, SWT.NONE);
    lblBGExpress.setImage(ImageManager.imgExpress);
    lblDescription = new Label(shell, SWT.NONE);
    lblDescription.setBackground(Session.getWhite());
    lblDescription.setFont(Session.getDialogDescriptionFont());
    lblDescription.setText(" " + LocalizedText.getLocalizedString("DIAG_EXPRESS_ACTIVATION_DESC"));
    lblBlackLine = new Label(shell, SWT.NONE);
    lblBlackLine.setImage(ImageManager.imgBlackLine);

    // Email address
    lblEmailAddress = new Label(shell, SWT.NONE);
    lblEmailAddress.setText(LocalizedText.getLocalizedString("LBL_EMAIL_ADDR"));
    txtEmailAddress = new Text(shell, SWT.BORDER);
    // The email field re-checks the button on focus loss and on every key press and release, so
    // the button follows the text as it is typed.
    txtEmailAddress.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent event) {
        enableRequestActivationCodeButton();
      }
    });
    txtEmailAddress.addKeyListener(new KeyListener() {
      @Override
      public void keyPressed(KeyEvent event) {
        enableRequestActivationCodeButton();
      }

      @Override
      public void keyReleased(KeyEvent event) {
        enableRequestActivationCodeButton();
      }
    });
    LBL_FNAME = new Label(shell, SWT.NONE);
    LBL_FNAME.setText(LocalizedText.getLocalizedString("LBL_FNAME"));
    LBL_LNAME = new Label(shell, SWT.NONE);
    LBL_LNAME.setText(LocalizedText.getLocalizedString("LBL_LNAME"));
    LBL_COMPANY_NAME = new Label(shell, SWT.NONE);
    LBL_COMPANY_NAME.setText(LocalizedText.getLocalizedString("LBL_COMPANY_NAME"));
    company = new Text(shell, SWT.BORDER);
    fname = new Text(shell, SWT.BORDER);
    lname = new Text(shell, SWT.BORDER);
    chkTerms = new Button(shell, SWT.CHECK);
    chkTerms.setText(LocalizedText.getLocalizedString("BG_LICENSE_AGREE_TO_TERMS"));
    // Ticking or clearing the terms box re-runs the same check, because the box is one of its
    // three conditions.
    chkTerms.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event event) {
        enableRequestActivationCodeButton();
      }
    });
    lblTerms = new Label(shell, SWT.NONE);
    lblTerms.setText(LocalizedText.getLocalizedString("CLICK_HERE_TO_READ_TERMS"));
    lblTerms.setForeground(Session.getBlue());
    lblTerms.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseDown(final MouseEvent event) {
        try {
          final Shell shellb = new Shell(display);
          shellb.setText(LocalizedText.getLocalizedString("BG_TERMS_AND_AGREEMENTS"));
          shellb.setSize(600, 400);
          shellb.setLayout(new FormLayout());

          final Browser browser = new Browser(shellb, SWT.NONE);
          FormData data = new FormData();
          data.top = new FormAttachment(0, 0);
          data.left = new FormAttachment(0, 0);
          data.right = new FormAttachment(100, 0);
          data.bottom = new FormAttachment(100, 0);
          browser.setLayoutData(data);

          File file = new File(".");
          String url = file.getAbsolutePath() + "/../docs/"
              + Session.getAttribute("RESOURCE_PATH") + "/html/terms_"
              + ClientController.getProductType() + ".html";
          System.out.println(url);
          browser.setUrl(url);
          shellb.open();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    lblActivationCode = new Label(shell, SWT.NONE);
    lblActivationCode.setText(LocalizedText.getLocalizedString("LBL_ACTIVATION_CODE"));
    txtActivationCode = new Text(shell, SWT.BORDER);
    // Typing in the code field re-checks the button, since a non-empty code is required.
    txtActivationCode.addKeyListener(new KeyListener() {
      @Override
      public void keyPressed(KeyEvent event) {
        enableActivationCodeButton();
      }

      @Override
      public void keyReleased(KeyEvent event) {
        enableActivationCodeButton();
      }
    });
    btnActivate = new Button(shell, SWT.PUSH);
    btnActivate.setText(LocalizedText.getLocalizedString("LBL_ACTIVATE"));
    // The button starts disabled, and only the listeners' checks turn it on.
    btnActivate.setEnabled(false);
    btnActivate.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event event) {
        // On failure the shell stays open so the user can correct the fields and try again.
        if (requestActivation()) {
          shell.dispose();
        }
      }
    });

    // Layout objects for form
    FormLayout form = new FormLayout();
    shell.setLayout(form);

    // The swoosh image sits in the top right corner, 47 px in from the right edge, and the title
    // fills the width to its left.
    FormData data = new FormData();
    data.top = new FormAttachment(0, 0);
    data.left = new FormAttachment(100, -47);
    data.height = 40;
    lblBlueSwoosh.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(0, 0);
    data.left = new FormAttachment(0, 0);
    data.right = new FormAttachment(100, -47);
    data.height = 20;
    lblTitle.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblTitle, 0);
    data.left = new FormAttachment(0, 0);
    data.height = 30;
    // A width of 1000 is wider than the 600 px shell, so the description band runs across the
    // whole dialog.
    data.width = 1000; // fill
    lblDescription.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblDescription, 0);
    data.left = new FormAttachment(0, 0);
    data.height = 5;
    lblBlackLine.setLayoutData(data);

    // The form uses two columns: labels at x=10 and 22 px below the row above, fields at x=120 and
    // 20 px below it. The 2 px difference lines each label up with its field.
    data = new FormData();
    data.top = new FormAttachment(lblBlackLine, 22);
    data.left = new FormAttachment(0, 10);
    lblEmailAddress.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblBlackLine, 0);
    data.left = new FormAttachment(0, 395);
    lblBGExpress.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblBlackLine, 20);
    data.left = new FormAttachment(0, 120);
    data.width = 200;
    txtEmailAddress.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(txtEmailAddress, 22);
    data.left = new FormAttachment(0, 10);
    LBL_COMPANY_NAME.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(txtEmailAddress, 20);
    data.left = new FormAttachment(0, 120);
    data.width = 200;
    company.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(company, 22);
    data.left = new FormAttachment(0, 10);
    LBL_FNAME.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(company, 20);
    data.left = new FormAttachment(0, 120);
    data.width = 120;
    fname.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(fname, 22);
    data.left = new FormAttachment(0, 10);
    LBL_LNAME.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(fname, 20);
    data.left = new FormAttachment(0, 120);
    data.width = 120;
    lname.setLayoutData(data);

    data = new FormData();
    data.width = 182;
    data.height = 14;
    // Numerator 0 over denominator 1000 puts the left edge at the shell's left side, plus the 28
    // px offset.
    data.left = new FormAttachment(0, 1000, 28);
    data.top = new FormAttachment(lname, 8);
    chkTerms.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(chkTerms, 4);
    data.left = new FormAttachment(0, 35);
    lblTerms.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblTerms, 27);
    data.left = new FormAttachment(0, 10);
    lblActivationCode.setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(lblTerms, 25);

    data.left = new FormAttachment(0, 120);
    data.width = 119;
    txtActivationCode.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblTerms, 25);
    data.left = new FormAttachment(0, 280);
    data.width = 100;
    btnActivate.setLayoutData(data);

    btnActivate.setLayoutData(data);
    // With Activate as the default button, Enter triggers it, but only while the button is
    // enabled.
    shell.setDefaultButton(btnActivate);

    shell.open();

    // Activate the theme if necessary.
    Utils.changeStyles(shell);

    // This local loop blocks the caller until the shell is disposed, either by a successful
    // activation or by the close box.
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
  }

  /**
   * Check validity of all the fields before enabling the button
   */
  void enableRequestActivationCodeButton() {
    // All three conditions are needed: terms ticked, a non-empty code and an email that
    // Utils.isValidEmail accepts. For example, terms ticked and code "A1" with email "bob@" leaves
    // the button disabled. Company and name fields are not checked and may be empty.
    if (chkTerms.getSelection() && txtActivationCode.getText().length() > 0
        && Utils.isValidEmail(txtEmailAddress.getText())) {
      btnActivate.setEnabled(true);
    } else {
      btnActivate.setEnabled(false);
    }
  }

  /**
   * Check to enable the activate button.
   */
  void enableActivationCodeButton() {
    // This runs the same test as enableRequestActivationCodeButton and is the one wired to the
    // code field's keys.
    if (chkTerms.getSelection() && txtActivationCode.getText().length() > 0
        && Utils.isValidEmail(txtEmailAddress.getText())) {
      btnActivate.setEnabled(true);
    } else {
      btnActivate.setEnabled(false);
    }
  }

  /**
   * Request activation from the license server.
   * 
   * @return TRUE == success; False == activation request failed.
   */
  boolean requestActivation() {

    // These failure texts are the defaults shown if the server gives no reply that can be parsed.
    String status = LocalizedText.getLocalizedString("LBL_ACTIVATION_REQUEST_FAILED");
    String message = LocalizedText.getLocalizedString("LBL_ACTIVATION_REQUEST_FAILED_MESSAGE");

    HashMap formData = new HashMap();

    formData.put("process", "accounts");
    formData.put("action", "register_account");
    formData.put("ACCOUNT_ACTION", "REGISTER_EXPRESS");
    formData.put("LOCALE", Locale.getDefault().toString());
    formData.put("EMAIL_ADDRESS", txtEmailAddress.getText());
    formData.put("FIRST_NAME", fname.getText());
    formData.put("LAST_NAME", lname.getText());
    formData.put("COMPANY_NAME", company.getText());
    formData.put("ORDER_ID", txtActivationCode.getText());
    // ACCOUNT_TYPE is left out of the post when no product type is set.
    if (ClientController.getProductType() != null) {
      formData.put("ACCOUNT_TYPE", ClientController.getProductType());
    }
    formData.put("HOST_NAME", SystemManager.getLocalServer().getHostName());
    formData.put("HOST_IP", SystemManager.getLocalServer().getHostAddress());

    String results = Utils.doPost("http://activation-server.example" + "/admin/adminServlet", formData);

    // Response is "STATUS,message"
    boolean responded = false;
    // The reply is split at its first comma. For example, "SUCCESS,Activated, thanks" gives the
    // status "SUCCESS" and the message "Activated, thanks". A null or empty reply, or one with no
    // comma, counts as no response.
    if (results != null && results.length() > 0 && results.indexOf(",") >= 0) {
      status = results.substring(0, results.indexOf(","));
      message = results.substring(results.indexOf(",") + 1);
      responded = true;
    }

    // The email and code are stored before the outcome is known, so they are saved even when
    // activation fails. A SecurityException shows an error and ends the process with status 1.
    try {
      ClientController.setRegisteredEmailAddress(txtEmailAddress.getText());
      ClientController.setRegisteredActivationCode(txtActivationCode.getText());
    } catch (SecurityException e) {
      MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
      box.setMessage(LocalizedText.getLocalizedString("LBL_SECURITY_RIGHTS_NEEDED_FOR_USER_REGISTRY"));
      box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
      box.open();
      System.exit(1);
    }

    // Set registered flag accordingly
    if (!responded || "FAILURE".equals(status)) {
      MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
      box.setMessage(message);
      box.setText(status);
      box.open();

      ClientController.setIsRegistered(false);
      return false;

    } else {
      MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
      box.setMessage(message);
      box.setText(status);
      box.open();

      ClientController.setIsRegistered(true);
      return true;
    }

  }

}
