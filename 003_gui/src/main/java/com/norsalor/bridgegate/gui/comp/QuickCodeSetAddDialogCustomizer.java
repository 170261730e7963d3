/*
 * Builds and runs a modal SWT window where the user views and changes the record and field
 * delimiters of a QuickCodeSetAddDialog. The constructor first loads three key-value tables from
 * the quick_add preferences node. It then builds the shell: header images, title, description, one
 * tab and a Done button, all placed with FormLayout. It fills the tab with two delimiter buttons
 * showing the current values and runs its own event loop until the shell is disposed, so
 * construction blocks the caller. Each delimiter button opens a DelimiterDialog and then copies
 * the delimiter held by ClientController into the owning dialog.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.util.GeneralUtil;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * The constructor does all the work and only returns after the user closes the window, so one
 * instance serves one display of the dialog.
 */
public class QuickCodeSetAddDialogCustomizer {

    Shell shell;
    /**
     * Both are read from the session during field initialization, which runs before the
     * constructor body; this display drives the event loop at the end of the constructor.
     */
    Display display = (Display) Session.getAttribute("DISPLAY");
    Shell masterShell = (Shell) Session.getAttribute("SHELL");
    TabFolder tabFolder;
    Button btnDone;
    Button btnRecordDelimiter;
    Button btnFieldDelimiter;

    /**
     * Filled by loadJavaRegistry from the preference strings during construction.
     */
    HashMap dateFormats;
    HashMap constantValues;
    HashMap fieldTypes;

    /**
     * Its recordDelimiter and fieldDelimiter fields are overwritten whenever the user picks a new
     * delimiter here.
     */
    QuickCodeSetAddDialog QFAD;

    public QuickCodeSetAddDialogCustomizer(QuickCodeSetAddDialog QFAD) {
        this.QFAD = QFAD;
        // Runs before any widget exists, so missing preference defaults are written even if
        // building the window later fails.
        loadJavaRegistry();

        // APPLICATION_MODAL blocks input to the application's other windows while this one is
        // open.
        shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.SHELL_TRIM);

        if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
            shell.setText(LocalizedText.getLocalizedString(""));
        } else {
            shell.setText(LocalizedText.getLocalizedString(""));
        }

        // The size is fixed before the bounds are read, so the centering below uses 450 by 300.
        shell.setSize(450, 300);
        shell.setImage(ImageManager.imgApplicationIcon16);
        display.getBounds();
        Rectangle rect = shell.getBounds();
        // The XMLEditor helpers turn the shell's width and height into a top-left position centred
        // on the workbench.
        int x = XMLEditor.getCenterXofWorkbench(rect.width);
        int y = XMLEditor.getCenterYofWorkbench(rect.height);
        shell.setLocation(x, y);

        Label lblBlackLine = new Label(shell, SWT.NONE);
        lblBlackLine.setImage(ImageManager.imgBlackLine);
        Label lblBlueSwoosh = new Label(shell, SWT.NONE);
        lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

        Label lblTitle = new Label(shell, SWT.NONE);
        lblTitle.setBackground(Session.getWhite());
        lblTitle.setFont(Session.getDialogTitleFont());
        lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_QUICK_CODESET_ADD_CUSTOMIZER_TIT"));

        Label lblDescription = new Label(shell, SWT.NONE);
        lblDescription.setBackground(Session.getWhite());
        lblDescription.setFont(Session.getDialogDescriptionFont());
        lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_QUICK_FIELD_ADD_CUSTOMIZER_DESC"));

        tabFolder = new TabFolder(shell, SWT.NONE);

        TabItem tab1 = new TabItem(tabFolder, SWT.PUSH);
        tab1.setText(LocalizedText.getLocalizedString("TAB_DELIMITER") + ":");

        btnDone = new Button(shell, SWT.PUSH);
        btnDone.setText(LocalizedText.getLocalizedString("BTN_DONE"));
        // Done only disposes the shell, which ends the event loop below; delimiter changes are
        // already applied by the delimiter buttons, so nothing is saved here.
        btnDone.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                shell.dispose();
            }
        });

        FormLayout form = new FormLayout();
        shell.setLayout(form);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        // Offset -47 from the right edge puts the swoosh in the rightmost 47 pixels; the title's
        // right edge stops at the same point.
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
        data.right = new FormAttachment(100, 0);
        data.height = 27;
        lblDescription.setLayoutData(data);

        data = new FormData();
        // The swoosh is 40 high, so the black line starts 47 pixels down, below both title rows.
        data.top = new FormAttachment(lblBlueSwoosh, 7);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.height = 5;
        lblBlackLine.setLayoutData(data);

        data = new FormData();
        // The tab folder fills the space between the black line and a 30-pixel bottom strip, with
        // 10-pixel side margins.
        data.top = new FormAttachment(lblBlackLine, 10);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        data.bottom = new FormAttachment(100, -30);
        tabFolder.setLayoutData(data);

        data = new FormData();
        // The button's top is 25 pixels above the bottom and it is 22 high, so it sits inside the
        // strip left free by the tab folder.
        data.top = new FormAttachment(100, -25);
        data.right = new FormAttachment(100, -10);
        data.height = 22;
        data.width = 70;
        btnDone.setLayoutData(data);

        // createDelimiterTab must run first because it creates the two buttons that
        // populateDelimiterTab writes to; in the other order the buttons would still be null.
        createDelimiterTab(tab1);
        populateDelimiterTab();

        shell.setDefaultButton(btnDone);
        shell.open();
        Utils.changeStyles(shell);
        // Standard SWT loop: readAndDispatch handles one queued event and returns false when none
        // is waiting, then sleep waits for the next; it exits once Done or the window close
        // disposes the shell.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }

    }

    /**
     * Reads both delimiters from ClientController, passes each through GeneralUtil.replace to drop
     * carriage returns and line feeds, and lets Utils.populateDelimiterButton turn the rest into
     * the button caption.
     */
    private void populateDelimiterTab() {
        // Record Delimiter
        String recordDelim = ClientController.getQuickValueAddRecordDelimiter();
        recordDelim = GeneralUtil.replace(recordDelim,"\r", "");
        recordDelim = GeneralUtil.replace(recordDelim,"\n", "");
        btnRecordDelimiter.setText(Utils.populateDelimiterButton(recordDelim));

        // Field Delimiter
        String fieldDelim = ClientController.getQuickValueAddFieldDelimiter();
        fieldDelim = GeneralUtil.replace(fieldDelim,"\r", "");
        fieldDelim = GeneralUtil.replace(fieldDelim,"\n", "");
        btnFieldDelimiter.setText(Utils.populateDelimiterButton(fieldDelim));

    }

    /**
     * Lays out a wrapped message and two label-button rows on a composite that becomes the tab's
     * control.
     */
    private void createDelimiterTab(TabItem tab) {
        Composite comp = new Composite(tabFolder, SWT.NONE);
        comp.setLayout(new FormLayout());
        tab.setControl(comp);
        Label lblMessage = new Label(comp, SWT.LEFT | SWT.WRAP);
        lblMessage.setText(LocalizedText.getLocalizedString("LBL_QUICK_CODESET_ADD_CUSTOMIZE_DIALOG_DELIM_MESSAGE"));

        Label lblRecordDelimiter = new Label(comp, SWT.NONE);
        lblRecordDelimiter.setText(LocalizedText.getLocalizedString("LBL_REC_DELIM"));

        Label lblFieldDelimiter = new Label(comp, SWT.NONE);
        lblFieldDelimiter.setText(LocalizedText.getLocalizedString(""));

        btnRecordDelimiter = new Button(comp, SWT.PUSH);
        // The caption stays blank until populateDelimiterTab runs after this method.
        btnRecordDelimiter.setText("");
        btnRecordDelimiter.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    // The new value is read back from ClientController right after the
                    // DelimiterDialog constructor returns, not taken from the dialog object.
                    new DelimiterDialog(btnRecordDelimiter, DelimiterDialog.QUICK_VALUE_ADD_DIALOG_RECORD_DELIM, null);
                    QFAD.recordDelimiter = ClientController.getQuickValueAddRecordDelimiter();
                } catch(Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        btnFieldDelimiter = new Button(comp, SWT.PUSH);
        btnFieldDelimiter.setText("");
        btnFieldDelimiter.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    // Same pattern as the record button, using the field-delimiter mode and
                    // getter.
                    new DelimiterDialog(btnFieldDelimiter, DelimiterDialog.QUICK_VALUE_ADD_DIALOG_FIELD_DELIM, null);
                    QFAD.fieldDelimiter = ClientController.getQuickValueAddFieldDelimiter();
                } catch(Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        FormData data = new FormData();
        data.top = new FormAttachment(0,10);
        data.left = new FormAttachment(0,10);
        data.right = new FormAttachment(100,-10);
        data.height = 40;
        lblMessage.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(lblMessage,10);
        data.left = new FormAttachment(0,10);
        lblRecordDelimiter.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblMessage,10);
        // Both buttons start 110 pixels from the left and are 130 by 20, so they line up in a
        // column beside their labels.
        data.left = new FormAttachment(0,110);
        data.height = 20;
        data.width = 130;
        btnRecordDelimiter.setLayoutData(data);

        data = new FormData();
        // The field row is anchored 5 pixels below the record button, so moving that button moves
        // this row too.
        data.top = new FormAttachment(btnRecordDelimiter,5);
        data.left = new FormAttachment(0,10);
        lblFieldDelimiter.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(btnRecordDelimiter,5);
        data.left = new FormAttachment(0,110);
        data.height = 20;
        data.width = 130;
        btnFieldDelimiter.setLayoutData(data);

        Utils.changeStyles(comp);     
    }

    /**
     * Splits the string at each char 31 into pairs, then splits each pair at its first char 30
     * into key and value. For example "a"+(char)30+"1"+(char)31+"b"+(char)30+"2" yields a=1 on the
     * first pass, leaves "b"+(char)30+"2", and yields b=2 on the second. Empty input returns an
     * empty map. Every pair must contain char 30, or substring throws
     * StringIndexOutOfBoundsException.
     */
    private static HashMap prefsStringToHashMap(String s) {
        HashMap retVal = new HashMap();
        do {
            String pair;

            // With no separator left the remainder is the last pair; an empty remainder adds
            // nothing.
            if(s.indexOf((char) 31) == -1) {    // Last pair
                if (s.length() == 0) {break;}
                pair = s;
                s = "";
            } else {
                pair = s.substring(0, s.indexOf((char) 31));
                s = s.substring(s.indexOf((char) 31)+ 1);
            }

            String key = pair.substring(0, pair.indexOf((char)30));
            String value = pair.substring(pair.indexOf((char) 30) + 1);

            // HashMap.put replaces existing keys, so a later duplicate key wins.
            retVal.put(key, value);
        } while(s.length() != 0 && !s.equals(""));

            return retVal;
    }

    /**
     * Reads three entries from one preferences node. A missing entry gets a default that is stored
     * back, and each value is parsed into its map.
     */
    private void loadJavaRegistry() {
        Preferences prefs = Preferences.of("/bridgegate/client/4.0/quick_add");

        // The null default tells an absent key apart from a stored value, so the default is built
        // only when nothing was ever saved.
        String dates = prefs.get("DATE_FORMATS", null);
        if(dates == null) {
            dates = "";
            dates += "";
            dates += "";
            dates += "";
            dates += "";
            dates += "";
            dates += "";
            dates += "";
            dates += "";
            prefs.put("DATE_FORMATS", dates);
        }
        dateFormats = prefsStringToHashMap(dates);

        String constants = prefs.get("CONSTANT_VALUES", null);
        if(constants == null) {
            constants = "";
            prefs.put("CONSTANT_VALUES", constants);
        }
        constantValues = prefsStringToHashMap(constants);

        String fTypes = prefs.get("FIELD_TYPES", null);
        if(fTypes == null) {
            fTypes = "" + LocalizedText.getLocalizedString("DATE") + "";
            fTypes += "" + LocalizedText.getLocalizedString("DATE") + "";
            fTypes += "" + LocalizedText.getLocalizedString("FLOAT") + "";
            fTypes += "" + LocalizedText.getLocalizedString("INTEGER") + "";
            fTypes += "" + LocalizedText.getLocalizedString("INTEGER") + "";
            fTypes += "" + LocalizedText.getLocalizedString("DATE") + "";
            fTypes += "" + LocalizedText.getLocalizedString("INTEGER") + "";
            fTypes += "" + LocalizedText.getLocalizedString("ALPHA") + "";
            fTypes += "" + LocalizedText.getLocalizedString("INTEGER") + "";
            fTypes += "" + LocalizedText.getLocalizedString("ALPHA") + "";

        }
        // Unlike the other two entries, FIELD_TYPES is written back whether or not it already
        // existed.
        prefs.put("FIELD_TYPES", fTypes);
        fieldTypes = prefsStringToHashMap(fTypes);

        // Each key checked here that is missing from the parsed map causes entries to be appended
        // to fTypes and saved by the put at the end; fieldTypes itself is not parsed again, so it
        // lacks them until the next load.
        if(fieldTypes.get("") == null) {
            fTypes += "" + LocalizedText.getLocalizedString("DATE") + "";
        }
        if(fieldTypes.get("") == null) {
            fTypes += "" + LocalizedText.getLocalizedString("INTEGER") + "";
        }
        if(fieldTypes.get("") == null) {
            fTypes += "" + LocalizedText.getLocalizedString("ALPHA") + "";
        }
        // A missing "9" key appends two entries at once.
        if(fieldTypes.get("9") == null) {
            fTypes += "" + LocalizedText.getLocalizedString("INTEGER") + "";
            fTypes += "" + LocalizedText.getLocalizedString("ALPHA") + "";
        }
        prefs.put("FIELD_TYPES", fTypes);
    }
}
