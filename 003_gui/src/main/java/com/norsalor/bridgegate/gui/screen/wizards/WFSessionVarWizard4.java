/*
 * Builds and runs a modal SWT dialog in which the user types a SimpleDateFormat pattern, can
 * preview today's date with it, and turns it into a "%TODAY,pattern%" token placed in the session
 * variable value being edited. The constructor reads the caller's property map (target control,
 * type, optional cursor position, current value), lays out the widgets and then pumps the display
 * event loop until the dialog is disposed. Next and Finish both call addDateFormatToString, which
 * merges the token into the stored value and puts the result back into the local text field. Next
 * then stores that text in the map and opens step 2 again, while Finish writes it into the
 * caller's Text or Combo. Each of the four bottom buttons saves the dialog bounds to
 * ClientController, and a later wizard screen reuses them to place itself.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Step 4 of the Session Var wizard.
 */
public class WFSessionVarWizard4 {

    // GUI objects
    Shell shell;
    /**
     * Holds the pattern the user types, until addDateFormatToString replaces its content with the
     * full merged value that Next and Finish then read back.
     */
    Text txtLocal;
    /**
     * The caller's input control that Finish writes into; the Finish handler handles only a Text
     * or a Combo, and any other type fails its Combo cast.
     */
    Control txtRemote;

    // Other data
    Integer cursorPosition;                 // If captured

    /**
     * Screen constructor
     */
    public WFSessionVarWizard4(final HashMap props) {

        final Display display = (Display)Session.getAttribute("DISPLAY");

        // Any data we need to store locally
        txtRemote = (Control)props.get("TXT_REMOTE");
        String type = (String)props.get("TYPE");
        // Stays null when the map has no cursor position, which makes addDateFormatToString append
        // the token instead of inserting it.
        cursorPosition = props.get("Cursor_Position") != null ? (Integer)props.get("Cursor_Position") : null;

        // Create the shell
        shell = new Shell(display, SWT.DIALOG_TRIM|SWT.APPLICATION_MODAL);
        shell.setText(type + " " + LocalizedText.getLocalizedString("DIAG_WORKFLOW_SESSION_VARIABLE_WIZARD"));
        shell.setSize(495, 495);
        shell.setImage(ImageManager.imgApplicationIcon16);
        // Reuses the bounds saved by the previous wizard screen so that moving between steps keeps
        // the dialog in place; on a first open it is centred on the workbench at its 495x495 size.
        if(ClientController.getWizardLocation() != null) {
            Rectangle rect = ClientController.getWizardLocation();
            shell.setBounds(rect);
        } else {
            Rectangle rect = shell.getBounds();
            int x = XMLEditor.getCenterXofWorkbench(rect.width);
            int y = XMLEditor.getCenterYofWorkbench(rect.height);
            shell.setLocation(x, y);
        }
        // Saves the bounds when the user closes the dialog from the title bar; a direct dispose(),
        // as the Escape handler does, does not send this close event, so that path keeps the older
        // location.
        shell.addShellListener(new ShellAdapter() {
            public void shellClosed(ShellEvent e) {
                Rectangle rect = shell.getBounds();
                ClientController.setWizardLocation(rect);
            }
        });

        // Allow him to hit escape
        shell.addListener(SWT.Traverse, new Listener() {
            public void handleEvent (Event e) {
                if (e.detail == SWT.TRAVERSE_ESCAPE)
                    shell.dispose();
            }
        });

        // Create the wizard title
        Label lblTitle = new Label(shell, SWT.NULL);
        lblTitle.setBackground(Session.getWhite());
        lblTitle.setFont(Session.getDialogTitleFont());
        lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_WORKFLOW_SESSION_VARIABLE_WIZARD4_TIT"));

        // Create our description
        Label lblDescription = new Label(shell, SWT.NULL);
        lblDescription.setBackground(Session.getWhite());

        lblDescription.setFont(Session.getDialogDescriptionFont());
        lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_WORKFLOW_SESSION_VARIABLE_WIZARD4_DESC"));

        Label lblBlackLine = new Label(shell, SWT.NULL);
        lblBlackLine.setImage(ImageManager.imgBlackLine);

        // Create an image to draw over
        Label lblBlueSwoosh = new Label(shell, SWT.NULL);
        lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

        // Get the message for them
        Label lblMessage = new Label(shell, SWT.WRAP|SWT.LEFT);
        lblMessage.setText(LocalizedText.getLocalizedString("DIAG_WORKFLOW_SESSION_VARIABLE_WIZARD4_MSG"));

        // Create a help screen browser to explain formatting to them
        File file = new File(".");
        // The help page path is built from the parent of the process working directory, so it
        // resolves only when the application is started from the expected folder.
        String url = file.getAbsolutePath() + "/../docs/" + Session.getAttribute("RESOURCE_PATH") + "/Workbench/dialogs/DateFormatter.html";
        Browser browser = Session.createHelpScreen(shell, url);

        // Make them enter it there
        Label lblDateFormat = new Label(shell, SWT.NULL);
        lblDateFormat.setText(LocalizedText.getLocalizedString("LBL_ENTER_DT_FORMAT_HERE"));
        txtLocal = new Text(shell, SWT.BORDER);

        // Let them run a test
        Button btnTestDateFormat = new Button(shell, SWT.PUSH);
        btnTestDateFormat.setText(LocalizedText.getLocalizedString("BTN_TEST"));
        btnTestDateFormat.addListener(SWT.Selection, new Listener() {
            public void handleEvent (Event event) {

                // Default
                String testingField = txtLocal.getText();
                String result = "";

                // If there is a value in there
                if(testingField.length() > 0) {

                    // Run the test
                    try {
                        Date testDate = new Date();
                        // SimpleDateFormat rejects an invalid pattern with
                        // IllegalArgumentException, which this catch turns into an error box;
                        // returning there skips the results box. For example "yyyy-MM-dd" formats,
                        // while a pattern using an unquoted letter such as "q" throws.
                        SimpleDateFormat formatter = new SimpleDateFormat(testingField);
                        result = formatter.format(testDate);
                    } catch(Exception e) {

                        // Tell them that it is not valid
                        MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                        box.setMessage(LocalizedText.getLocalizedString("BOX_FORMAT_ENTERED_ISNT_VALID_TM_DT_FORMAT__CORRECT_IT"));
                        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                        box.open();
                        return;
                    }

                    // Show them results
                    String verbage = LocalizedText.getLocalizedString("VAL_HERE_IS_RESULT_OF_TEST");
                    verbage = verbage + LocalizedText.getLocalizedString("VAL_TODAYS_DT_WITH_FORMAT") + result;

                    MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_INFORMATION);
                    box.setMessage(verbage);
                    box.setText(LocalizedText.getLocalizedString("RESULTS"));
                    box.open();
                }
            }
        });

        // BACK
        Button btnBack = new Button(shell, SWT.PUSH);
        btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
        btnBack.addListener(SWT.Selection, new Listener(){
            // Back leaves the map untouched, so step 2 sees the value exactly as it was before
            // this screen opened.
            public void handleEvent(Event event){
                Rectangle rect = shell.getBounds();
                ClientController.setWizardLocation(rect);
                shell.dispose();
                new WFSessionVarWizard2(props, false);
            }
        });

        // NEXT
        Button btnNext = new Button(shell, SWT.PUSH);
        btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
        btnNext.addListener(SWT.Selection, new Listener(){
            public void handleEvent(Event event){
                Rectangle rect = shell.getBounds();
                ClientController.setWizardLocation(rect);
                try {
                    // The order matters: addDateFormatToString overwrites txtLocal with the merged
                    // value, and only then is that text copied into MODIFIED_VALUE. Reading
                    // txtLocal first would store the bare pattern instead of the merged value.
                    addDateFormatToString(props);
                    props.put("MODIFIED_VALUE", txtLocal.getText());
                    shell.dispose();
                    new WFSessionVarWizard2(props, false);
                } catch(Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        // Finish button
        Button btnFinish = new Button(shell, SWT.PUSH);
        btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
        btnFinish.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                Rectangle rect = shell.getBounds();
                ClientController.setWizardLocation(rect);
                // Unlike Next, this path does not write MODIFIED_VALUE back to the map; the merged
                // value goes only into the caller's control, and the exceptions caught by Next's
                // handler are not caught here.
                addDateFormatToString(props);
                if (txtRemote instanceof Text) {
                    Text txt = (Text) txtRemote;
                    txt.setText(txtLocal.getText());
                    txt.setFocus();
                } else {
                    Combo txt = (Combo) txtRemote;
                    txt.setText(txtLocal.getText());
                    txt.setFocus();
                }
                // The dialog is disposed after the remote control gets focus, which ends the event
                // loop below and lets the constructor return.
                shell.dispose();
            }
        });

        // CANCEL
        Button btnCancel = new Button(shell, SWT.PUSH);
        btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
        btnCancel.addListener(SWT.Selection, new Listener(){
            public void handleEvent(Event event){
                Rectangle rect = shell.getBounds();
                ClientController.setWizardLocation(rect);
                shell.dispose();
            }
        });

        // Put it in a form layout
        FormLayout form = new FormLayout();
        shell.setLayout(form);

        FormData data = new FormData();
        data.top = new FormAttachment(0,0);
        // The swoosh image is pinned 47 pixels from the right edge, and the title and description
        // stop at the same offset so that they sit beside it.
        data.left = new FormAttachment(100, -47);
        data.height = 40;
        lblBlueSwoosh.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0,0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, -47);
        data.height = 20;
        lblTitle.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblTitle, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, -47);
        data.height = 20;
        lblDescription.setLayoutData(data);

        data = new FormData();
        // The black rule is attached under the 40-pixel-high swoosh rather than under the text
        // labels, so it always lies below the whole header band.
        data.top = new FormAttachment(lblBlueSwoosh, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.height = 5;
        lblBlackLine.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblBlackLine, 5);
        data.left = new FormAttachment(0,10);
        data.right = new FormAttachment(100, -10);
        data.height = 35;
        lblMessage.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblMessage,5);
        data.left = new FormAttachment(0,10);
        data.right = new FormAttachment(100,-10);
        // The help browser takes all remaining height between the message and a 100-pixel strip at
        // the bottom that holds the entry row and the buttons.
        data.bottom = new FormAttachment(100,-100);
        browser.setLayoutData(data);

        // TXT FIELD
        data = new FormData();
        data.top = new FormAttachment(100, -90);
        data.left = new FormAttachment(0, 10);
        lblDateFormat.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(100, -70);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -100);
        txtLocal.setLayoutData(data);

        // TEST BUTTON
        data = new FormData();
        data.top = new FormAttachment(100,-70);
        // The Test button starts 4 pixels right of the entry field, which itself stops 100 pixels
        // from the right edge, leaving the button about 86 pixels wide.
        data.left = new FormAttachment(txtLocal,4);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnTestDateFormat.setLayoutData(data);

        // CANCEL here
        data = new FormData();
        data.top = new FormAttachment(100,-30);
        // Cancel is anchored to the right edge, and Finish, Next and Back are chained leftward
        // from it; Back touches Next with no gap.
        data.left = new FormAttachment(100,-75);
        data.height = 22;
        data.width = 70;
        btnCancel.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(100,-30);
        data.right = new FormAttachment(btnCancel,-4);
        data.width = 70;
        data.height = 22;
        btnFinish.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(100,-30);
        data.right = new FormAttachment(btnFinish,-4);
        data.width = 70;
        data.height = 22;
        btnNext.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(100,-30);
        data.right = new FormAttachment(btnNext,0);
        data.width = 70;
        data.height = 22;
        btnBack.setLayoutData(data);

        // Pressing Enter in the dialog triggers Next, so the token is merged and step 2 opens.
        shell.setDefaultButton(btnNext);

        // Open the wizard screen
        shell.open();

        // Apply the configured styles
        Utils.changeStyles(shell);

        // Run the event window loop
        while (!shell.isDisposed()) {

            // If not in the event queue
            if (!display.readAndDispatch()) {

                // Sleep until an event occurs (prevents machine from waking up every millisec with no work to do)
                display.sleep();
            }
        }
    }

    /**
     * <b>addDateFormatToString</b><p>
     * If a cursor position was passed in, inserts the date format token there,
     * otherwise appends it to the current value.
     * @param props wizard properties holding the current value
     */
    private void addDateFormatToString(HashMap props) {

        // Get any current string
        String modifiedValue = (String) props.get("MODIFIED_VALUE");

        // If null
        if(modifiedValue == null)
            modifiedValue = "";

        // Create a buffer
        StringBuffer dateFormatString = new StringBuffer(modifiedValue);
        // Holds the token built from the current pattern text.
        String dateFormat;

        // Add their date format
        dateFormat = "%TODAY," + txtLocal.getText() + "%";

        // Example: with value "Run_" and pattern "yyyyMMdd", appending gives
        // "Run_%TODAY,yyyyMMdd%". With cursor position 2 and value "abcd", the same pattern gives
        // "ab%TODAY,yyyyMMdd%cd".
        if(cursorPosition != null) {
            // Throws StringIndexOutOfBoundsException if the position is negative or past the end
            // of the value.
            dateFormatString.insert(cursorPosition.intValue(), dateFormat);
        } else {
            dateFormatString.append(dateFormat);
        }

        // Set this as our new txt
        txtLocal.setText(dateFormatString.toString());
    }
}
