/*
 * Shows a modal prompt for a time-based one-time code and checks it against the user's secret,
 * passing everything through Session attributes. Only one prompt is active at a time: the instance
 * registers itself under 2FA_DIALOG. A construction made while that entry is set just focuses the
 * registered instance and returns without building a shell. The secret comes from USER_2FA_STR,
 * the typed code is copied to USER_2FA_TOTP on focus loss, and the outcome is stored in
 * USER_2FA_VALIDATE. The constructor runs its own event loop and returns once the shell is
 * disposed.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.TimeBasedOneTimePasswordUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TwofactorAuthDialog {

    /**
     * These stay null when the constructor returns early because another prompt is registered.
     */
    public Display display;
    public Shell shell;
    public Font font;
    /**
     * totpField holds the typed code. message is a read-only area, hidden until a code is missing
     * or fails the check.
     */
    private Text totpField, message;

    public TwofactorAuthDialog () {

        // If casting or focusing the registered entry fails, the error is only printed;
        // construction still stops at the return.
        if ( com.norsalor.bridgegate.gui.control.Session.getAttribute("2FA_DIALOG") != null ) {
            try {
                TwofactorAuthDialog tad = (TwofactorAuthDialog)com.norsalor.bridgegate.gui.control.Session.getAttribute("2FA_DIALOG");
                tad.requestFocus();
            }
            catch ( Exception e ) {
                e.printStackTrace();
            }
            return;
        }

        display = (Display)com.norsalor.bridgegate.gui.control.Session.getAttribute("DISPLAY");

        shell = new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.BORDER | SWT.ON_TOP | SWT.APPLICATION_MODAL );
        // Every exit path must clear this entry, or later constructions would keep returning
        // early.
        com.norsalor.bridgegate.gui.control.Session.setAttribute("2FA_DIALOG", this);

        if ( "CLEARSENSE".equals(ClientController.getProductBrand()) ) {
            shell.setText( LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS") );
        }
        else {
            shell.setText( LocalizedText.getLocalizedString("TIT_BG_CLIENT") );
        }
        shell.setSize(350, 250);
        shell.setImage(ImageManager.imgApplicationIcon16);
        // Closing from the title bar clears the registration but leaves USER_2FA_VALIDATE as it
        // is. A plain dispose() does not send this close event, which is why the other exits clear
        // 2FA_DIALOG themselves.
        shell.addShellListener(new ShellAdapter() {
            @Override
            public void shellClosed(ShellEvent e) {
                com.norsalor.bridgegate.gui.control.Session.setAttribute("2FA_DIALOG", null);
            }
        });
        shell.addListener(SWT.Traverse, new Listener() {
            public void handleEvent(Event e) {
                // Escape counts as declining: validation is set to false before disposal.
                if (e.detail == SWT.TRAVERSE_ESCAPE) {
                    com.norsalor.bridgegate.gui.control.Session.setAttribute("2FA_DIALOG", null);
                    com.norsalor.bridgegate.gui.control.Session.setAttribute("USER_2FA_VALIDATE", false);
                    shell.dispose();
                }
            }
        });

        Rectangle rect = shell.getBounds();
        int x = XMLEditor.getCenterXofWorkbench(rect.width);
        int y = XMLEditor.getCenterYofWorkbench(rect.height);
        shell.setLocation(x, y);

        Label lblTOTP = new Label(shell, SWT.NONE);
        lblTOTP.setText( LocalizedText.getLocalizedString("LBL_SUBMIT_2FA") );
        totpField = new Text(shell, SWT.BORDER);
        // The session copy is refreshed only when the field loses focus, not on each keystroke.
        totpField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                com.norsalor.bridgegate.gui.control.Session.setAttribute("USER_2FA_TOTP", totpField.getText());
            }
        });
        message = new Text(shell, SWT.READ_ONLY | SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
        message.setText("");
        message.setVisible(false);

        Button btnSubmitTOTP = new Button(shell, SWT.PUSH);
        btnSubmitTOTP.setText( LocalizedText.getLocalizedString("BTN_SUBMIT_TOTP") );
        btnSubmitTOTP.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                boolean totpCodePassed = false;

                String totpCode = totpField.getText();
                // String concatenation converts whatever object is stored under USER_2FA_STR into
                // its string form.
                String userSecret = "" + com.norsalor.bridgegate.gui.control.Session.getAttribute("USER_2FA_STR");
                if ( totpCode == null || totpCode.isEmpty() ) {
                    message.setText( LocalizedText.getLocalizedString("ERR_CHECK_TOTPCODE_MISSING") );
                    message.setVisible(true);
                }
                else {
                    try {
                        // A non-numeric code such as 12a456 makes parseInt throw. The exception is
                        // printed and the result stays false, so it is reported as a failed check.
                        // The third argument is passed to the utility unchanged.
                        totpCodePassed = TimeBasedOneTimePasswordUtil.validateCurrentNumber(userSecret, Integer.parseInt(totpCode), 300L);
					}
					catch ( Exception ex ) {
						ex.printStackTrace();
					}
                    // Stored for both outcomes whenever a non-empty code is submitted. A failure
                    // keeps the dialog open so the user can retry.
                    com.norsalor.bridgegate.gui.control.Session.setAttribute("USER_2FA_VALIDATE", totpCodePassed);
                    if ( !totpCodePassed ) {
                        message.setText( LocalizedText.getLocalizedString("ERR_CHECK_TOTPCODE_FAILED") );
                        message.setVisible(true);
                    }
                    else {
                        // On success 2FA_DIALOG is cleared before the shell is disposed.
                        com.norsalor.bridgegate.gui.control.Session.setAttribute("2FA_DIALOG", null);
                        shell.dispose();
                    }
                }
            }
        });

        Button btnClose = new Button(shell, SWT.PUSH);
        btnClose.setText( LocalizedText.getLocalizedString("BTN_CLOSE") );
        btnClose.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // The Close button is treated like Escape: it clears the registration and records
                // a failed validation.
                com.norsalor.bridgegate.gui.control.Session.setAttribute("2FA_DIALOG", null);
                com.norsalor.bridgegate.gui.control.Session.setAttribute("USER_2FA_VALIDATE", false);
                shell.dispose();
            }
        });

        // Stacks the label, input, submit button and message area from the top, with Close
        // right-aligned 20px below the message.
        FormLayout form = new FormLayout();
        shell.setLayout(form);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 10);
        lblTOTP.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblTOTP, 10);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        totpField.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(totpField, 10);
        data.left = new FormAttachment(0, 20);
        data.height = 22;
        data.width = 200;
        btnSubmitTOTP.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnSubmitTOTP, 10);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        data.height = 60;
        message.setLayoutData(data);

        // Place close button
        data = new FormData();
        data.top = new FormAttachment(message, 20);
        data.left = new FormAttachment(100, -80);
        data.height = 22;
        data.width = 70;
        btnClose.setLayoutData(data);

        // Enter submits the code.
        shell.setDefaultButton(btnSubmitTOTP);
        shell.open();

        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) { display.sleep(); }
        }
    }

    /**
     * Called on the registered instance when another prompt is requested, so it relies on that
     * instance's shell having been built.
     */
    public void requestFocus(){
        shell.setFocus();
    }
}
