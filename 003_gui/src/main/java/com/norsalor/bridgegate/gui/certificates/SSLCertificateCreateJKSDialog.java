/*
 * Shows an SWT form that collects a keystore file path, a password typed twice, a key alias and
 * distinguished-name fields, then runs the JRE's keytool to generate an RSA key pair in a new JKS
 * keystore. The constructor builds and lays out every widget, then runs its own event loop until
 * the shell is disposed, so it does not return while the dialog is open. The Finish handler checks
 * the fields in a fixed order and stops at the first failure. Once every check passes it calls
 * createJKSKeystore, which launches keytool, drains its output through two ProcessStreamReader
 * threads and fills a log that is shown in a message box. On success, and on Back, the dialog
 * closes and the certificate list dialog is created; Cancel or Escape only close it.
 */
package com.norsalor.bridgegate.gui.certificates;

import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SSLCertificateCreateJKSDialog {

    /**
     * The display is taken from the shared Session attributes, so a Display must already be stored
     * under "DISPLAY" before this class is instantiated. Field initializers run before the
     * constructor body, so the shell already exists on that display when the constructor starts.
     */
    Display display = (Display)Session.getAttribute("DISPLAY");
    Shell shell = new Shell(display);
    /**
     * btnNext is created disabled and is given no listener, so only Back, Finish and Cancel act in
     * this dialog.
     */
    Button btnBack, btnNext, btnCancel, btnFinish;
    /**
     * These are fields rather than constructor locals so that createJKSKeystore, a separate
     * method, can read the values the Finish handler has already validated.
     */
    Text txtFile, txtPassword, txtRepeatPassword, txtKeyAlias, txtCountry, txtState, txtCity
        , txtOrgName, txtOrgUnitName, txtCommonName, txtEmail;
    Button btnFile;

    /**
     * Control returns to the caller only after the shell is disposed, because the constructor ends
     * with its own read-and-dispatch loop.
     */
    public SSLCertificateCreateJKSDialog() {
        //// Localization Started
        if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
            shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
        } else {
            shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
        }
        //// Localization ended

        shell.setSize(750, 495);
        shell.setImage(ImageManager.imgApplicationIcon16);

        // center this dialog
        display.getBounds();
        // The bounds are read back after setSize, so the workbench helpers receive the 750 by 495
        // size and return the top-left corner that centers the shell; moving setSize below this
        // would center the wrong size.
        Rectangle rect = shell.getBounds();
        int x = XMLEditor.getCenterXofWorkbench(rect.width);
        int y = XMLEditor.getCenterYofWorkbench(rect.height);
        shell.setLocation(x, y);

        // Escape disposes the shell directly, which ends the event loop at the bottom of the
        // constructor in the same way as Cancel; nothing is created or reopened.
        shell.addListener(SWT.Traverse, new Listener() {
            public void handleEvent(Event e) {
                if (e.detail == SWT.TRAVERSE_ESCAPE) {
                    shell.dispose();
                }
            }
        });

        //// Title labels
        Label lblTitle = new Label(shell, SWT.NONE);
        lblTitle.setBackground(Session.getWhite());
        lblTitle.setFont(Session.getDialogTitleFont());
        lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_SSL_CERTIFICATE_MGR_TIT"));
        Label lblDescription = new Label(shell, SWT.NONE);
        lblDescription.setBackground(Session.getWhite());
        lblDescription.setFont(Session.getDialogDescriptionFont());
        lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_SSL_CERTIFICATE_MGR_DESC"));

        //// Divider lines
        Label lblBlackLine = new Label(shell, SWT.NONE);
        lblBlackLine.setImage(ImageManager.imgBlackLine);

        Label lblBlueSwoosh = new Label(shell, SWT.NONE);
        lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

        Label lblLine = new Label(shell, SWT.NONE);
        lblLine.setImage(ImageManager.imgLine);

        // SWT.WRAP lets the localized message break across lines inside the 40-pixel-high slot
        // that the form layout gives it below.
        Label lblMessage = new Label(shell, SWT.WRAP);
        lblMessage.setText(LocalizedText.getLocalizedString("LBL_SSL_CERTIFICATE_CREATE_JKS_MESSAGE"));

        //// File
        Label lblFile = new Label(shell, SWT.NONE);
        lblFile.setText(LocalizedText.getLocalizedString("LBL_FILE_LOC"));
        txtFile = new Text(shell, SWT.BORDER);
        btnFile = new Button(shell, SWT.PUSH);
        btnFile.setText("...");
        btnFile.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // SAVE style lets the user type the name of a file that does not exist yet, which
                // is the normal case because keytool creates the keystore.
                FileDialog dialog = new FileDialog(shell, SWT.SAVE);
                // The single filter name labels the first pattern, "*.jks"; the second pattern,
                // "*.*", lets the user pick or name any file.
                String extentions[] = new String[1];
                extentions[0] = "JKS Keystore (.jks)";
                dialog.setFilterNames(extentions);
                extentions = new String[2];
                extentions[0] = "*.jks";
                extentions[1] = "*.*";
                dialog.setFilterExtensions(extentions);
                // The starting folder is the last location remembered by ClientController, so file
                // choosers that read and write it start where the previous one ended.
                String lastPath = ClientController.getFileChooserLastLocation();
                dialog.setFilterPath(lastPath);
                String file = dialog.open();
                // A null result means the dialog was cancelled, in which case the text field and
                // the remembered location both stay unchanged.
                if (file != null) {
                    // The folder ends at the last slash or backslash. For example, "C:/keys/a.jks"
                    // gives the last location "C:/keys".
                    lastPath = file.substring(0, Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\')));
                    ClientController.setFileChooserLastLocation(lastPath);
                    txtFile.setText(file);
                }
            }
        });

        //// Password
        Label lblPassword = new Label(shell, SWT.NONE);
        lblPassword.setText(LocalizedText.getLocalizedString("LBL_PASSWORD"));
        txtPassword = new Text(shell, SWT.BORDER);
        // The echo character hides the typed password on screen; getText still returns the real
        // characters for validation and for keytool.
        txtPassword.setEchoChar('*');

        //// Repeat password
        Label lblRepeatPassword = new Label(shell, SWT.NONE);
        lblRepeatPassword.setText(LocalizedText.getLocalizedString("LBL_REPEAT_PASSWORD"));
        txtRepeatPassword = new Text(shell, SWT.BORDER);
        txtRepeatPassword.setEchoChar('*');

        //// Key Alias
        Label lblKeyAlias = new Label(shell, SWT.NONE);
        lblKeyAlias.setText(LocalizedText.getLocalizedString("LBL_KEY_ALIAS_TO_USE"));
        txtKeyAlias = new Text(shell, SWT.BORDER);

        //// Country
        Label lblCountry = new Label(shell, SWT.NONE);
        lblCountry.setText(LocalizedText.getLocalizedString("LBL_COUNTRY_CODE"));
        txtCountry = new Text(shell, SWT.BORDER);

        //// State
        Label lblState = new Label(shell, SWT.NONE);
        lblState.setText(LocalizedText.getLocalizedString("LBL_STATE_OR_PROVIDENCE"));
        txtState = new Text(shell, SWT.BORDER);

        //// Locality
        Label lblCity = new Label(shell, SWT.NONE);
        lblCity.setText(LocalizedText.getLocalizedString("LBL_LOCALITY"));
        txtCity = new Text(shell, SWT.BORDER);

        //// Organization Name
        Label lblOrgName = new Label(shell, SWT.NONE);
        lblOrgName.setText(LocalizedText.getLocalizedString("LBL_ORG_NAME"));
        txtOrgName = new Text(shell, SWT.BORDER);

        //// Organization Unit Name
        Label lblOrgUnitName = new Label(shell, SWT.NONE);
        lblOrgUnitName.setText(LocalizedText.getLocalizedString("LBL_ORG_UNIT_NAME"));
        txtOrgUnitName = new Text(shell, SWT.BORDER);

        //// Common Name
        Label lblCommonName = new Label(shell, SWT.NONE);
        lblCommonName.setText(LocalizedText.getLocalizedString("LBL_COMMON_NAME"));
        txtCommonName = new Text(shell, SWT.BORDER);

        //// EMail
        Label lblEmail = new Label(shell, SWT.NONE);
        lblEmail.setText(LocalizedText.getLocalizedString("LBL_EMAIL_ADDR_OPTIONAL"));
        txtEmail = new Text(shell, SWT.BORDER);

        //// Buttons
        btnBack = new Button(shell, SWT.PUSH);
        btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
        // Back discards everything typed here: this shell is disposed first, then the certificate
        // list dialog is created.
        btnBack.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                shell.dispose();
                new SSLCertificateListDialog();
            }
        });

        btnNext = new Button(shell, SWT.PUSH);
        btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
        // Next is disabled from the start and has no handler; this form is finished in one step.
        btnNext.setEnabled(false);

        btnFinish = new Button(shell, SWT.PUSH);
        btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
        // Each check below shows an error box and returns on failure, leaving the dialog open with
        // all entries intact, so the user sees only the first problem in this order.
        btnFinish.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // Trimming means a path made only of spaces counts as empty.
                if (txtFile.getText().trim().length() == 0) {
                    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_SELECT_FILE_LOCATION"));
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                    return;

                }
                if (txtPassword.getText().trim().length() == 0) {
                    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_PASSWORD"));
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                    return;
                }
                // The minimum is measured on trimmed text: "  abc12 " trims to "abc12", length 5,
                // and is rejected, while "abcdef" has length 6 and passes.
                if (txtPassword.getText().trim().length() < 6) {
                    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_PASSWORD_MUST_HAVE_SIX_CHARACTERS"));
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                    return;
                }
                if (txtRepeatPassword.getText().trim().length() == 0) {
                    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_REPEAT_PASSWORD"));
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                    return;
                }
                // The repeated password gets the same empty and six-character checks as the first
                // one, each with its own message.
                if (txtRepeatPassword.getText().trim().length() < 6) {
                    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_REPEAT_PASSWORD_MUST_HAVE_SIX_CHARACTERS"));
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                    return;
                }
                // Unlike the length checks, this comparison uses the untrimmed text, so "secret1"
                // and "secret1 " are rejected as different even though both passed the trimmed
                // checks above.
                if (!txtPassword.getText().equals(txtRepeatPassword.getText())) {
                    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_PASSWORDS_DO_NOT_MATCH"));
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                    return;

                }
                // From here each required distinguished-name field must be non-blank; the email
                // field is not checked.
                if (txtKeyAlias.getText().trim().length() == 0) {
                    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_SPECIFY_KEY_ALIAS_TO_USE"));
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                    return;
                }
                if (txtCountry.getText().trim().length() == 0) {
                    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_COUNTRY"));
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                    return;
                }
                if (txtState.getText().trim().length() == 0) {
                    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_STATE"));
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                    return;
                }
                if (txtCity.getText().trim().length() == 0) {
                    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_LOCALITY"));
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                    return;
                }
                if (txtOrgName.getText().trim().length() == 0) {
                    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_ORG_NAME"));
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                    return;
                }
                if (txtOrgUnitName.getText().trim().length() == 0) {
                    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_ORG_UNIT"));
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                    return;
                }
                if (txtCommonName.getText().trim().length() == 0) {
                    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_COMMON_NAME"));
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                    return;
                }
                // The log filled by createJKSKeystore is shown whether the run succeeded or not,
                // so the command, exit code and any keytool output reach the user in the same box.
                StringBuilder logBuffer = new StringBuilder();
                boolean success = createJKSKeystore(logBuffer);
                MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
                box.setMessage(logBuffer.toString());
                box.setText(LocalizedText.getLocalizedString("TAB_RESULT_"));
                box.open();
                // On failure the dialog stays open with the entries kept, so the user can correct
                // them and press Finish again.
                if (success) {
                    shell.dispose();
                    // show the certificate list again
                    new SSLCertificateListDialog();
                }
            }
        });

        btnCancel = new Button(shell, SWT.PUSH);
        btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
        // Cancel only disposes the shell; unlike Back and a successful Finish, it does not create
        // the certificate list dialog.
        btnCancel.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                shell.dispose();
            }
        });

        //// End Dialog Form layout

        FormLayout form = new FormLayout();
        shell.setLayout(form);

        // under title image
        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        // FormAttachment(100, -47) starts the swoosh image 47 pixels left of the right edge; the
        // title and description below end at the same offset, so the text stops where the image
        // begins.
        data.left = new FormAttachment(100, -47);
        data.height = 40;
        lblBlueSwoosh.setLayoutData(data);

        // title text
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, -47);
        data.height = 20;
        lblTitle.setLayoutData(data);

        // description text
        data = new FormData();
        data.top = new FormAttachment(lblTitle, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, -47);
        data.height = 20;
        lblDescription.setLayoutData(data);

        // black line under the header
        data = new FormData();
        // The black line is attached to the bottom of the 40-pixel swoosh and spans the full
        // width, separating the header from the form.
        data.top = new FormAttachment(lblBlueSwoosh, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.height = 5;
        lblBlackLine.setLayoutData(data);

        data = new FormData();
        // The message is attached 20 pixels below the swoosh, which puts it below the 5-pixel
        // black line with a gap.
        data.top = new FormAttachment(lblBlueSwoosh, 20);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        data.height = 40;
        lblMessage.setLayoutData(data);

        // File
        data = new FormData();
        // The file row sits 25 pixels below the message. Each later row attaches to the label of
        // the row above with an 8-pixel gap, so rows form a chain, and inserting a row means
        // re-pointing the top attachment of the row that follows it.
        data.top = new FormAttachment(lblMessage, 25);
        data.left = new FormAttachment(0, 10);
        lblFile.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblMessage, 25);
        data.left = new FormAttachment(0, 335);
        // The file field ends 40 pixels short of the right edge, and the 30-pixel browse button is
        // attached 1 pixel to its right, so the button fits in that gap.
        data.right = new FormAttachment(100, -40);
        txtFile.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblMessage, 25);
        data.left = new FormAttachment(txtFile, 1);
        data.width = 30;
        data.height = 20;
        btnFile.setLayoutData(data);

        // Password
        data = new FormData();
        data.top = new FormAttachment(lblFile, 8);
        data.left = new FormAttachment(0, 10);
        lblPassword.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblFile, 8);
        data.left = new FormAttachment(0, 335);
        data.right = new FormAttachment(100, -10);
        txtPassword.setLayoutData(data);

        // Repeat Password
        data = new FormData();
        data.top = new FormAttachment(lblPassword, 8);
        data.left = new FormAttachment(0, 10);
        lblRepeatPassword.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblPassword, 8);
        data.left = new FormAttachment(0, 335);
        data.right = new FormAttachment(100, -10);
        txtRepeatPassword.setLayoutData(data);

        // Key Alias
        data = new FormData();
        data.top = new FormAttachment(lblRepeatPassword, 8);
        data.left = new FormAttachment(0, 10);
        lblKeyAlias.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblRepeatPassword, 8);
        data.left = new FormAttachment(0, 335);
        data.right = new FormAttachment(100, -10);
        txtKeyAlias.setLayoutData(data);

        // Country
        data = new FormData();
        // The country row uses a 25-pixel gap instead of 8, which visually separates the keystore
        // settings above from the distinguished-name fields below.
        data.top = new FormAttachment(lblKeyAlias, 25);
        data.left = new FormAttachment(0, 10);
        lblCountry.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblKeyAlias, 25);
        data.left = new FormAttachment(0, 335);
        data.right = new FormAttachment(100, -10);
        txtCountry.setLayoutData(data);

        // State
        data = new FormData();
        data.top = new FormAttachment(lblCountry, 8);
        data.left = new FormAttachment(0, 10);
        lblState.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblCountry, 8);
        data.left = new FormAttachment(0, 335);
        data.right = new FormAttachment(100, -10);
        txtState.setLayoutData(data);

        // City
        data = new FormData();
        data.top = new FormAttachment(lblState, 8);
        data.left = new FormAttachment(0, 8);
        lblCity.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblState, 8);
        data.left = new FormAttachment(0, 335);
        data.right = new FormAttachment(100, -10);
        txtCity.setLayoutData(data);

        // Organization Name
        data = new FormData();
        data.top = new FormAttachment(lblCity, 8);
        data.left = new FormAttachment(0, 10);
        lblOrgName.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblCity, 8);
        data.left = new FormAttachment(0, 335);
        data.right = new FormAttachment(100, -10);
        txtOrgName.setLayoutData(data);

        // Organization Unit Name
        data = new FormData();
        data.top = new FormAttachment(lblOrgName, 8);
        data.left = new FormAttachment(0, 10);
        lblOrgUnitName.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblOrgName, 8);
        data.left = new FormAttachment(0, 335);
        data.right = new FormAttachment(100, -10);
        txtOrgUnitName.setLayoutData(data);

        // Common Name
        data = new FormData();
        data.top = new FormAttachment(lblOrgUnitName, 8);
        data.left = new FormAttachment(0, 10);
        lblCommonName.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblOrgUnitName, 8);
        data.left = new FormAttachment(0, 335);
        data.right = new FormAttachment(100, -10);
        txtCommonName.setLayoutData(data);

        // EMail
        data = new FormData();
        data.top = new FormAttachment(lblCommonName, 8);
        data.left = new FormAttachment(0, 10);
        lblEmail.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblCommonName, 8);
        data.left = new FormAttachment(0, 335);
        data.right = new FormAttachment(100, -10);
        txtEmail.setLayoutData(data);

        // buttons
        data = new FormData();
        // All four buttons sit 30 pixels above the bottom edge. Cancel is placed 75 pixels from
        // the right edge, then each button attaches to the left of the previous one: Finish 4
        // pixels left of Cancel, Next 4 pixels left of Finish, Back directly against Next.
        data.top = new FormAttachment(100, -30);
        data.left = new FormAttachment(100, -75);
        data.height = 22;
        data.width = 70;
        btnCancel.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(100, -30);
        data.right = new FormAttachment(btnCancel, -4);
        data.width = 70;
        data.height = 22;
        btnFinish.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(100, -30);
        data.right = new FormAttachment(btnFinish, -4);
        data.width = 70;
        data.height = 22;
        btnNext.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(100, -30);
        data.right = new FormAttachment(btnNext, 0);
        data.width = 70;
        data.height = 22;
        btnBack.setLayoutData(data);

        //// Dialog Form layout done

        shell.open();
        Utils.changeStyles(shell);

        // The loop keeps this constructor running until Escape, Cancel, Back or a successful
        // Finish disposes the shell, and it sleeps whenever there is no pending event.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }

    }


    /**
     * Returns false if keytool cannot be started, the wait is interrupted, the exit code cannot be
     * read or the code is positive; otherwise it returns true. Every message is appended to
     * logBuffer with CRLF line ends for the result box, and on success the new keystore may become
     * the configured one.
     */
    private boolean createJKSKeystore(StringBuilder logBuffer) {
        String fileName = txtFile.getText();
        String pwd = txtPassword.getText();
        String keyAlias = txtKeyAlias.getText();
        String country = txtCountry.getText();
        String state = txtState.getText();
        String city = txtCity.getText();
        String orgName = txtOrgName.getText();
        String orgUnitName = txtOrgUnitName.getText();
        String commonName = txtCommonName.getText();
        txtEmail.getText();

        // each value is passed as its own argument so user input cannot add further keytool options
        String[] fullCommand = {".." + File.separator + "jre64" + File.separator + "bin" + File.separator + "keytool.exe",
                "-genkey", "-alias", keyAlias, "-keyalg", "RSA", "-validity", "2922", "-storetype", "JKS", "-keystore", fileName,
                "-dname", "CN=" + commonName + ", OU=" + orgUnitName + ", O=" + orgName + ", L=" + city + ", ST=" + state + ", C="
                + country, "-keypass", pwd, "-storepass", pwd};
        // The log copy of the command shows the same values with both passwords replaced by a
        // placeholder, so the result box never displays the password; this string is only logged
        // and never executed.
        String fakeCommand = ".." + File.separator + "jre64" + File.separator + "bin" + File.separator
                + "keytool.exe -genkey -alias " + keyAlias + " -keyalg RSA -validity 2922 -storetype JKS -keystore "
                + fileName + " -dname \" CN=" + commonName + ", OU=" + orgUnitName + ", O=" + orgName + ", L=" + city + ", ST=" + state + ", C="
                + country + " \" -keypass (shhh...) -storepass (shhh...)";
        // The readable command goes first, followed by a blank line, so the exit code and keytool
        // output appear below it in the result box.
        logBuffer.append(fakeCommand + "\r\n\r\n");
        Process process;
        try {
            // Passing an array gives each element to keytool as one argument. The keytool path is
            // relative, so it resolves against the client process's working directory.
            process = Runtime.getRuntime().exec(fullCommand);
        } catch (IOException io) {
            // If keytool cannot be started, the log holds only the command and a localized I/O
            // error, and the method reports failure.
            System.out.println("io Error" + io.getMessage());
            logBuffer.append(LocalizedText.getLocalizedString("ERR_IO_ERROR") + "\r\n");
            return false;
        }

        // Both stdout and stderr are read on their own threads while this thread waits, so keytool
        // is not blocked writing to a full pipe that nobody is reading.
        ProcessStreamReader psr_stdout = new ProcessStreamReader(process.getInputStream());
        ProcessStreamReader psr_stderr = new ProcessStreamReader(process.getErrorStream());
        psr_stdout.start();
        psr_stderr.start();

        int exitCode;
        try {
            // waitFor returns when keytool ends; the two joins then make sure each reader thread
            // has finished appending before getString is called below.
            exitCode = process.waitFor();
            psr_stdout.join();
            psr_stderr.join();
        } catch (InterruptedException i) {
            System.out.println("Exception at waitfor! " + i.getMessage());
            // An interrupt during the wait or the joins ends the method with failure and adds the
            // exception message to the log.
            logBuffer.append(LocalizedText.getLocalizedString("ERR_WAITING_FOR_PROCESS_TO_RETURN") + i.getMessage() + "\r\n");
            return false;
        }
        try {
            // After waitFor has returned, exitValue gives the same code.
            // IllegalThreadStateException is thrown only for a process that has not ended, and
            // that path returns false without logging.
            exitCode = process.exitValue();
            logBuffer.append(LocalizedText.getLocalizedString("EXIT_CODE") + exitCode + "\r\n");
        } catch (IllegalThreadStateException itse) {
            return false;
        }
        String result = psr_stdout.getString();
        String err = psr_stderr.getString();
        // Output that is empty or only whitespace is skipped; both streams are labelled with the
        // same localized result text, stdout first.
        if (result != null && result.trim().length() > 0) {
            logBuffer.append(LocalizedText.getLocalizedString("EXIT_RESULT") + result + "\r\n");
        }
        if (err != null && err.trim().length() > 0) {
            logBuffer.append(LocalizedText.getLocalizedString("EXIT_RESULT") + err + "\r\n");
        }
        // Only a positive code counts as failure. For example, keytool exiting with 1 returns
        // false here, with the code and output already logged and the configured keystore left
        // untouched.
        if (exitCode > 0) {
            return false;
        }

        // if no keystore is configured in ClientController yet, use this new one right away
        if (ClientController.getBgKeystoreLocation().length() == 0) {
            // The path and password are stored together, so the configured keystore location and
            // its password refer to the same newly created file.
            ClientController.setBGKeystoreLocation(fileName);
            ClientController.setBGKeystorePassword(pwd);
        }

        // The process has already ended at this point, so destroy only releases what is left of
        // it.
        process.destroy();

        return true;
    }


    /**
     * Reads from either the stdout or stderr stream of the process.
     */
    class ProcessStreamReader extends Thread {
        /**
         * Collected text lives in a StringBuffer, whose methods are synchronized; the dialog
         * thread reads it only after join.
         */
        StringBuffer stream;
        /**
         * InputStreamReader without a charset decodes keytool's bytes with the platform default
         * encoding.
         */
        InputStreamReader in;
        final static int BUFFER_SIZE = 1024;

        /**
         * Wraps the raw process stream; the thread does nothing until start is called.
         */
        ProcessStreamReader(InputStream in) {
            this.in = new InputStreamReader(in);
            stream = new StringBuffer();
        }

        /**
         * Reads chunks of at most BUFFER_SIZE - 1, that is 1023, characters and appends each one.
         * The loop ends when read returns -1 or 0, or right after any chunk shorter than 1023
         * characters. An IOException ends reading quietly and keeps the text collected so far.
         */
        public void run() {
            try {
                char[] c = new char[BUFFER_SIZE];
                int read = 0;
                while ((read = in.read(c, 0, BUFFER_SIZE - 1)) > 0) {
                    stream.append(c, 0, read);
                    if (read < BUFFER_SIZE - 1) return;
                }
            } catch (IOException io) {
            }
        }

        /**
         * Returns the text collected so far; it is complete only after the thread has been joined,
         * as createJKSKeystore does.
         */
        String getString() {
            return stream.toString();
        }
    }

}
