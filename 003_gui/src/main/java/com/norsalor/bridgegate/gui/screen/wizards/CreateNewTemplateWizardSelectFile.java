/*
 * Runs one modal SWT screen of a template-creation wizard, where the user gives a path to a schema
 * or sample file, or pastes raw data, for the kind named by the "TYPE" entry of a shared props
 * map. The map is the state passed between wizard screens: this screen reads SCREEN_TYPE, TYPE,
 * PATH and ROOT, and writes PATH, ROOT, STATUS and kind-specific entries such as parsed DTD, XSD
 * or XML converters, CSV delimiters and SEF settings. The constructor builds the widgets, wires
 * their listeners, lays them out and then runs its own event loop, so it does not return until the
 * shell is disposed. populateRoots fills the root combo whenever a path is chosen or the path
 * field loses focus, and for XML it also builds the converter that Next checks for. Back stores
 * the entered values and opens the main wizard screen; Next validates the input per kind and opens
 * the name screen.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.comp.CustomText1;
import com.norsalor.bridgegate.gui.comp.DelimiterDialog;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIMessage;
import com.norsalor.bridgegate.importUtils.dr.sef.SEFDocRepAccessor;
import com.norsalor.bridgegate.importUtils.xml.DTDToInboundTemplate;
import com.norsalor.bridgegate.importUtils.xml.DTDToOutboundTemplate;
import com.norsalor.bridgegate.importUtils.xml.XMLToInboundTemplate;
import com.norsalor.bridgegate.importUtils.xml.XMLToOutboundTemplate;
import com.norsalor.bridgegate.importUtils.xml.XSDToInboundTemplate;
import com.norsalor.bridgegate.importUtils.xml.XSDToOutboundTemplate;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.GeneralUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

/**
 * This class represents the 2nd screen in the create template wizard where the user either selects a schema or pastes
 * some raw data from which a template will be created.
 */
public class CreateNewTemplateWizardSelectFile {

    /**
     * Modal shell of this screen; every dialog and message box here is parented to it, and its
     * disposal ends the constructor's event loop.
     */
    Shell shell;

    /**
     * Navigator tree handed on unchanged to the previous and next wizard screens.
     */
    Tree workflowGroupNavigatorTree;

    BridgeGateController bc = BridgeGateController.getInstance();
    ClientController client = ClientController.getInstance();

    /**
     * Display taken from the session under "DISPLAY"; the shell is created on it and the blocking
     * loop at the end of the constructor reads and dispatches its events.
     */
    Display display = (Display) Session.getAttribute("DISPLAY");

    /**
     * Status line under the form; it is also put into props under STATUS, and populateRoots writes
     * a root-lookup message into it or clears it.
     */
    public Label lblStatus;
    Label lblRoot;
    Label lblFldDelim;
    Label lblRecDelim;
    Text txtPath;
    /**
     * Hidden text field that holds the chosen field delimiter; it is written by DelimiterDialog
     * and read by Next. Only created when TYPE is CSV, so it stays null for the other kinds.
     */
    Text txtFldDelim;
    /**
     * Hidden text field for the record delimiter, with the same CSV-only rule as the field
     * delimiter.
     */
    Text txtRecDelim;
    /**
     * Root element combo for DTD and XSD, or the EDI set combo for SEF; populateRoots clears and
     * refills it.
     */
    Combo cmbRoot;
    Button btnGenerate997;
    Button btnPath;
    Button btnFldDelim;
    Button btnRecDelim;
    /**
     * Multi-line box for pasted raw data; it starts with a localized prompt that Next ignores as
     * data.
     */
    CustomText1 txtRawData;

    /**
     * Chooses between the inbound and outbound converter classes when Next parses a DTD or XSD and
     * when populateRoots parses XML.
     */
    boolean isInbound;

    /**
     * props must contain a non-null TYPE, because several steps call toString on it directly; PATH
     * and ROOT, when present, are read as Strings to refill the fields after returning from the
     * previous screen.
     */
    public CreateNewTemplateWizardSelectFile(
        final Tree tr,
        final Map<String, Object> props) {

        this.workflowGroupNavigatorTree = tr;

        // Only the exact value "INBOUND" counts as inbound; a missing or different SCREEN_TYPE
        // gives the outbound screen, and the title, heading and description below follow the same
        // test.
        if ("INBOUND".equals(props.get("SCREEN_TYPE"))) {
            isInbound = true;
        } else {
            isInbound = false;
        }

        shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
        if ("INBOUND".equals(props.get("SCREEN_TYPE"))) {
            shell.setText(LocalizedText.getLocalizedString("TIT_NEW_IN_TEM_WIZ"));
        } else {
            shell.setText(LocalizedText.getLocalizedString("TIT_NEW_OUT_TEM_WIZ"));
        }

        shell.setSize(495, 495);
        shell.setImage(ImageManager.imgApplicationIcon16);
        // Reuses the bounds saved by the last wizard screen, so each step opens where the previous
        // one closed; on the first screen, with nothing saved, the 495 by 495 shell is centred on
        // the workbench instead.
        if (ClientController.getWizardLocation() != null) {
            Rectangle rect = ClientController.getWizardLocation();
            shell.setBounds(rect);
        } else {
            Rectangle rect = shell.getBounds();

            int x = XMLEditor.getCenterXofWorkbench(rect.width);
            int y = XMLEditor.getCenterYofWorkbench(rect.height);
            shell.setLocation(x, y);
        }

        //Implemented if user clicks X
        shell.addShellListener(new ShellAdapter() {
            @Override
            public void shellClosed(ShellEvent e) {
                Rectangle rect = shell.getBounds();

                //Save the location and size
                ClientController.setWizardLocation(rect);
            }
        });

        //Implemented if user pushes the escape key
        shell.addListener(SWT.Traverse, new Listener() {

            // Escape disposes the shell straight away; unlike X, Back, Next and Cancel, this path
            // does not store the bounds.
            @Override
            public void handleEvent(Event e) {
                if (e.detail == SWT.TRAVERSE_ESCAPE) {
                    shell.dispose();
                }
            }
        });

        final Label lblTitle = new Label(shell, SWT.NONE);
        lblTitle.setBackground(Session.getWhite());
        lblTitle.setFont(Session.getDialogTitleFont());

        if ("INBOUND".equals(props.get("SCREEN_TYPE"))) {
            lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_INBOUND_WIZARD2_TIT"));
        } else {
            lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_OUTBOUND_WIZARD2_TIT"));
        }

        final Label lblDescription = new Label(shell, SWT.NONE);
        lblDescription.setBackground(Session.getWhite());
        lblDescription.setFont(Session.getDialogDescriptionFont());

        if ("INBOUND".equals(props.get("SCREEN_TYPE"))) {
            lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_INBOUND_WIZARD2_DESC"));
        } else {
            lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_OUTBOUND_WIZARD2_DESC"));
        }

        final Label lblBlackLine = new Label(shell, SWT.NONE);
        lblBlackLine.setImage(ImageManager.imgBlackLine);

        final Label lblBlueSwoosh = new Label(shell, SWT.NONE);
        lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

        lblStatus = new Label(shell, SWT.NONE);
        lblStatus.setText("");
        // Puts the status label into the shared map under STATUS, next to the other values this
        // screen passes on.
        props.put("STATUS", lblStatus);

        final Label lblPath = new Label(shell, SWT.NONE);

        // A missing or non-String TYPE becomes the empty string here. DTD is shown as it is; any
        // other kind is looked up as a localized display name.
        String type = GeneralUtil.safeCast(props.get("TYPE"), String.class).getOrElse("");
        String csvType = GeneralUtil.safeCast("CSV", String.class).getOrElse("");
        type = type.equals("DTD")
            ? type
            : LocalizedText.getLocalizedString(type, Locale.getDefault(), false);

        // Builds the path prompt from the localized prompt, the kind name and a colon; when the
        // kind name equals "CSV", CSV_HEADER is shown in its place. For TYPE "XSD" the label reads
        // the prompt, a space, the localized XSD name and ":".
        lblPath.setText(
            LocalizedText.getLocalizedString("FRG_ENTER_FULL_PATH_TO_") + " " +
            (csvType.equals(type) ? "CSV_HEADER" : type) + ":");

        txtPath = new Text(shell, SWT.BORDER);
        // Restores a path stored earlier in props, for example when the user comes back with Back
        // from the next screen.
        txtPath.setText(props.get("PATH") != null ? (String) props
            .get("PATH") : "");
        // A DTD, XSD or XML converter built earlier belongs to the old path, so it is dropped as
        // soon as the path changes and Next builds it for the new file.
        txtPath.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                props.remove("DTD");
                props.remove("XSD");
                props.remove("XML");
            }
        });
        // Leaving the path field refills the root combo from the typed path; an empty field does
        // nothing, and any Throwable from parsing is shown in an ExceptionScreen rather than
        // thrown out of the listener.
        txtPath.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {

                try {

                    if (txtPath.getText() == null || txtPath.getText().length() == 0) {
                        return;
                    }
                    populateRoots(txtPath.getText(), cmbRoot, props);
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        // The "..." button opens a file chooser, puts the picked file into the path field and
        // refills the roots right away.
        btnPath = new Button(shell, SWT.PUSH);
        btnPath.setText("...");
        btnPath.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                try {
                    FileDialog dialog = new FileDialog(shell, SWT.OPEN);

                    // Picks the file filter by TYPE; each listed kind offers "All Files" first and
                    // then its own extension, and a TYPE matching none of these branches opens the
                    // dialog without filters.
                    if (props.get("TYPE").toString().equals("DTD")) {
                        dialog.setFilterNames(new String[] { "All Files (*.*)", "Data Type Definition Files (*.dtd)" });
                        dialog.setFilterExtensions(new String[] { "*.*", "*.dtd" });
                    } else if (props.get("TYPE").toString().equals("XSD")) {
                        dialog.setFilterNames(new String[] { "All Files (*.*)", "XSD Files (*.xsd)" });
                        dialog.setFilterExtensions(new String[] { "*.*", "*.xsd" });
                    } else if (props.get("TYPE").toString().equals("XML")) {
                        dialog.setFilterNames(new String[] { "All Files (*.*)", "XML Files (*.xml)" });
                        dialog.setFilterExtensions(new String[] { "*.*", "*.xml" });
                    } else if (props.get("TYPE").toString().equals("SEF")) {
                        dialog.setFilterNames(new String[] { "All Files (*.*)", "SEF Files (*.sef)" });
                        dialog.setFilterExtensions(new String[] { "*.*", "*.sef" });
                    } else if (props.get("TYPE").toString().equals("SQL")) {
                        dialog.setFilterNames(new String[] { "All Files (*.*)", "SQL Files (*.sql)" });
                        dialog.setFilterExtensions(new String[] { "*.*", "*.sql" });
                    } else if (props.get("TYPE").toString().equals("JSON_DATA")) {
                        dialog.setFilterNames(new String[] { "All Files (*.*)", "JSON Files (*.json)" });
                        dialog.setFilterExtensions(new String[] { "*.*", "*.json" });
                    } else if (props.get("TYPE").toString().equals("JSON_SCHEMA")) {
                        dialog.setFilterNames(new String[] { "All Files (*.*)", "JSON Schema Files (*.schema)" });
                        dialog.setFilterExtensions(new String[] { "*.*", "*.schema" });
                    } else if (props.get("TYPE").toString().equals("CSV")) {
                        dialog.setFilterNames(new String[] { "All Files (*.*)", "CSV Files (*.csv)" });
                        dialog.setFilterExtensions(new String[] { "*.*", "*.csv" });
                    }
                    // Starts the chooser in the folder used last, shared through ClientController
                    // across file choosers.
                    String lastPath = ClientController.getFileChooserLastLocation();
                    dialog.setFilterPath(lastPath);
                    String file = dialog.open();
                    if (file != null) {
                        // Keeps the folder part of the chosen file as the next starting folder;
                        // for a chosen path such as C:\data\orders.xsd the stored folder is
                        // C:\data.
                        lastPath = file.substring(0, file.lastIndexOf(File.separator));
                        ClientController.setFileChooserLastLocation(lastPath);

                        // Setting the text fires the modify listener, which drops any cached
                        // converter, before the roots are rebuilt for the new file.
                        txtPath.setText(file);
                        populateRoots(file, cmbRoot, props);
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        final Label lblRawData = new Label(shell, SWT.NONE);
        lblRawData.setText(LocalizedText.getLocalizedString("FRG_ENTER_JSON_DATA_"));

        // The box starts with the JSON prompt; the TYPE branches below replace the label and
        // prompt for XML, JSON_SCHEMA and CSV.
        txtRawData = new CustomText1(shell, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
        txtRawData.setText(LocalizedText.getLocalizedString("TXT_PASTE_JSON_TEMPLATE_DATA_HERE"));
        // Selecting everything on focus means typing or pasting replaces the prompt text instead
        // of being added to it.
        txtRawData.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent event) {
                txtRawData.selectAll();
            }
        });

        txtRawData.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {}
        });

        // The delimiter label, hidden fields and buttons are created only for CSV; every later use
        // of them is inside a CSV check, so the null fields are never touched for other kinds.
        if (props.get("TYPE").toString().equals("CSV")) {

            lblFldDelim = new Label(shell, SWT.NONE);
            lblFldDelim.setText(LocalizedText.getLocalizedString("LBL_CSV_DELIM_"));

            txtFldDelim = new Text(shell, SWT.BORDER);
            // The value lives in this hidden field, while the button next to it shows a readable
            // form made by Utils.populateDelimiterButton.
            txtFldDelim.setVisible(false);

            btnFldDelim = new Button(shell, SWT.PUSH);
            btnFldDelim.setText(Utils.populateDelimiterButton(","));
            btnFldDelim.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    try {
                        // The dialog gets both the button and the hidden field, so a chosen
                        // delimiter can update the visible text and the stored value together.
                        new DelimiterDialog(btnFldDelim, DelimiterDialog.TEXT, txtFldDelim);
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });

            lblRecDelim = new Label(shell, SWT.NONE);
            lblRecDelim.setText(LocalizedText.getLocalizedString("LBL_REC_DELIM_"));

            txtRecDelim = new Text(shell, SWT.BORDER);
            txtRecDelim.setVisible(false);

            btnRecDelim = new Button(shell, SWT.PUSH);
            // The record delimiter starts as CRLF, matching the "\r\n" put into the hidden field
            // for CSV further down.
            btnRecDelim.setText(Utils.populateDelimiterButton("\r\n"));
            btnRecDelim.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    try {
                        new DelimiterDialog(btnRecDelim, DelimiterDialog.TEXT, txtRecDelim);
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });
        }

        // Created for every kind but hidden; only the SEF branch gives it a position, and Next
        // reads its state for SEF.
        btnGenerate997 = new Button(shell, SWT.CHECK);
        btnGenerate997.setText(LocalizedText.getLocalizedString("LBL_GENERATE_997"));
        btnGenerate997.setVisible(false);

        lblRoot = new Label(shell, SWT.NONE);
        lblRoot.setText(LocalizedText.getLocalizedString("LBL_ROOT_ELEM_NM"));

        cmbRoot = new Combo(shell, SWT.BORDER);
        // For DTD and XSD the combo is refilled from a ROOT stored earlier and placed under the
        // path row, from 175 px to 10 px from the right, with its label right-aligned 10 px before
        // it.
        if ("DTD".equals(props.get("TYPE"))) {
            cmbRoot.setText(props.get("ROOT") != null ? (String) props
                .get("ROOT") : "");

            FormData data = new FormData();
            data.top = new FormAttachment(lblPath, 10);
            data.left = new FormAttachment(0, 175);
            data.right = new FormAttachment(100, -10);
            cmbRoot.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblPath, 10);
            data.right = new FormAttachment(cmbRoot, -10);
            lblRoot.setLayoutData(data);
        } else if ("XSD".equals(props.get("TYPE"))) {
            cmbRoot.setText(props.get("ROOT") != null ? (String) props
                .get("ROOT") : "");

            FormData data = new FormData();
            data.top = new FormAttachment(lblPath, 10);
            data.left = new FormAttachment(0, 175);
            data.right = new FormAttachment(100, -10);
            cmbRoot.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblPath, 10);
            data.right = new FormAttachment(cmbRoot, -10);
            lblRoot.setLayoutData(data);
        } else if ("XML".equals(props.get("TYPE"))) {

            // For XML the root comes from the document itself, set by populateRoots, so the root
            // controls are hidden and the user gives the file or pastes the data instead.
            cmbRoot.setVisible(false);
            lblRoot.setVisible(false);

            lblRawData.setText(LocalizedText.getLocalizedString("FRG_ENTER_XML_DATA_"));
            txtRawData.setText(LocalizedText.getLocalizedString("TXT_PASTE_XML_TEMPLATE_DATA_HERE"));
        } else if ("JSON".equals(props.get("TYPE"))) {
            lblRawData.setText(LocalizedText.getLocalizedString("FRG_ENTER_JSON_DATA_"));
            txtRawData.setText(LocalizedText.getLocalizedString("TXT_PASTE_JSON_TEMPLATE_DATA_HERE"));
        } else if ("JSON_SCHEMA".equals(props.get("TYPE"))) {
            lblRawData.setText(LocalizedText.getLocalizedString("FRG_ENTER_JSON_SCHEMA_"));
            txtRawData.setText(LocalizedText.getLocalizedString("TXT_PASTE_JSON_TEMPLATE_SCHEMA_HERE"));
        } else if ("CSV".equals(props.get("TYPE"))) {
            lblRawData.setText(LocalizedText.getLocalizedString("FRG_ENTER_CSV_DATA_"));
            txtRawData.setText(LocalizedText.getLocalizedString("TXT_PASTE_CSV_TEMPLATE_DATA_HERE"));

            lblFldDelim.setText(LocalizedText.getLocalizedString("LBL_CSV_DELIM_"));
            txtFldDelim.setText(",");

            lblRecDelim.setText(LocalizedText.getLocalizedString("LBL_REC_DELIM_"));
            txtRecDelim.setText("\r\n");
        } else if ("SEF".equals(props.get("TYPE"))) {
            // For SEF the combo lists the EDI sets found in the file, under a relabelled caption
            // at 125 px with the combo 8 px to its right; the 997 checkbox is placed under the
            // combo.
            cmbRoot.setVisible(true);
            lblRoot.setText(LocalizedText.getLocalizedString("LBL_EDI_SET"));
            lblRoot.setVisible(true);

            FormData data = new FormData();
            data.top = new FormAttachment(lblPath, 12);
            data.left = new FormAttachment(0, 125);
            lblRoot.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblPath, 10);
            data.left = new FormAttachment(lblRoot, 8);
            data.right = new FormAttachment(100, -10);
            cmbRoot.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(cmbRoot, 10);
            data.left = new FormAttachment(0, 145);
            btnGenerate997.setLayoutData(data);
        }

        // The prompt left in the raw-data box does not count as pasted data.
        final String rawDataPrompt = txtRawData.getText();

        // Separator image placed just above the button row.
        final Label lblLine = new Label(shell, SWT.NONE);
        lblLine.setImage(ImageManager.imgLine);

        final Button btnBack = new Button(shell, SWT.PUSH);
        btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
        // Back stores the bounds and the path, and the root for DTD and XSD, so the values are
        // back in the fields if the user returns to this screen.
        btnBack.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                Rectangle rect = shell.getBounds();

                // Save the location and size
                ClientController.setWizardLocation(rect);
                props.put("PATH", txtPath.getText());

                if ("DTD".equals(props.get("TYPE"))) {
                    props.put("ROOT", cmbRoot.getText());
                } else if ("XSD".equals(props.get("TYPE"))) {
                    props.put("ROOT", cmbRoot.getText());
                } else if ("XML".equals(props.get("TYPE"))) {}

                // The shell is disposed before the main wizard screen is built, so only one wizard
                // shell is open at a time.
                shell.dispose();
                new CreateNewTemplateWizardMain(workflowGroupNavigatorTree, props);
            }
        });

        final Button btnNext = new Button(shell, SWT.PUSH);
        btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
        // Next first stores the bounds, then checks that a path or real pasted data is present,
        // then checks and parses per kind, and only after all checks pass saves PATH and opens the
        // name screen. Any failed check shows a message and returns, leaving this screen open.
        btnNext.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {

                Rectangle rect = shell.getBounds();

                // Save the location and size
                ClientController.setWizardLocation(rect);

                // Raw data entered instead of a file path
                if (txtPath.getText().trim().length() == 0 && txtRawData.getText().trim().length() > 0 &&
                    !txtRawData.getText().equals(rawDataPrompt)) {
                    // The raw-data branch is taken only when the path is blank and the box holds
                    // non-blank text other than the prompt. For XML the old converter is removed
                    // and populateRoots is called with a null file so it parses XML_DATA; if that
                    // leaves no XML converter the parse failed and the screen stays open.
                    if (props.get("TYPE").toString().equals("XML")) {
                        props.put("XML_DATA", txtRawData.getText().trim());

                        props.remove("XML");
                        populateRoots(null, cmbRoot, props);
                        if (props.get("XML") == null) {
                            return;
                        }
                    } else if (props.get("TYPE").toString().equals("CSV")) {
                        // Pasted text is stored trimmed, under the key that matches the kind.
                        props.put("CSV_DATA", txtRawData.getText().trim());
                    } else if (props.get("TYPE").toString().equals("JSON_SCHEMA")) {
                        props.put("JSON_SCHEMA", txtRawData.getText().trim());
                    } else {
                        // Any other kind, including JSON_DATA, keeps pasted text under JSON_DATA.
                        props.put("JSON_DATA", txtRawData.getText().trim());
                    }
                } else if (txtPath.getText().trim().length() == 0) {
                    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_FULL_PATH_TO_DESC_FILE"));
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                    return;
                }

                // Test and see if the file parses
                if (props.get("TYPE").toString().equals("DTD")) {
                    // A DTD cannot be turned into a template without a root, so a blank root combo
                    // stops here.
                    if (cmbRoot.getText().trim().length() == 0) {
                        MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                        box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_ROOT_ELEM_NM"));
                        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                        box.open();
                        return;
                    } else {
                        // The parsed DTD is cached in props, so returning to this screen and
                        // pressing Next again does not reparse it, as long as the path is not
                        // changed.
                        if (props.get("DTD") == null) {
                            try {
                                // The direction chosen in the constructor picks the DTD converter
                                // class; a parse error shows its message and returns with DTD
                                // still unset, so the next Next tries again.
                                if (isInbound) {
                                    DTDToInboundTemplate dtdIn = new DTDToInboundTemplate(txtPath.getText());
                                    props.put("DTD", dtdIn);
                                } else {
                                    DTDToOutboundTemplate dtdOut = new DTDToOutboundTemplate(txtPath.getText());
                                    props.put("DTD", dtdOut);
                                }
                            } catch (Exception e) {
                                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR);
                                box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_PARSING_DTD_") + e.getMessage());
                                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                                box.open();
                                return;
                            }
                        }
                        // ROOT is only recorded once a DTD converter exists, either cached or just
                        // built.
                        props.put("ROOT", cmbRoot.getText());
                    }
                } else if (props.get("TYPE").toString().equals("XSD")) {
                    // Same steps as the DTD branch, for XSD: a root is required, the parsed
                    // converter is cached under XSD, and a parse failure keeps the user on this
                    // screen.
                    if (cmbRoot.getText().trim().length() == 0) {
                        MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                        box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_ROOT_ELEM_NM"));
                        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                        box.open();
                        return;
                    } else {
                        if (props.get("XSD") == null) {
                            try {
                                if (isInbound) {
                                    XSDToInboundTemplate xsdIn = new XSDToInboundTemplate(txtPath.getText());
                                    props.put("XSD", xsdIn);
                                } else {
                                    XSDToOutboundTemplate xsdOut = new XSDToOutboundTemplate(txtPath.getText());
                                    props.put("XSD", xsdOut);
                                }
                            } catch (Exception e) {
                                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR);
                                box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_PARSING_SCHEMA_DOC_") +
                                    e.getMessage());
                                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                                box.open();
                                return;
                            }
                        }
                        props.put("ROOT", cmbRoot.getText());
                    }
                } else if (props.get("TYPE").toString().equals("XML")) {
                    // A file that failed to parse leaves no XML converter, so it is parsed again here.
                    if (props.get("XML") == null) {
                        // For a path this rebuilds the converter; for pasted XML the converter was
                        // already set by the raw-data step, so this branch is skipped.
                        populateRoots(txtPath.getText(), cmbRoot, props);
                        if (props.get("XML") == null) {
                            return;
                        }
                    }
                } else if (props.get("TYPE")
                    .toString().equals("CSV")) {

                    // The delimiter dialog writes into these hidden text fields. The literal
                    // "CRLF" is turned into the two characters \r\n before storing. The text is
                    // not trimmed, so a tab, or the line feed that the dialog gives for LF, is kept.
                    String fldDelim = txtFldDelim.getText();
                    if ("CRLF".equals(fldDelim)) {
                        fldDelim = "\r\n";
                    }
                    // For example, a field delimiter text of "CRLF" is stored as the two
                    // characters \r\n, and a text of "," is stored unchanged.
                    props.put("FLD_DELIM", fldDelim);

                    String recDelim = txtRecDelim.getText();
                    if ("CRLF".equals(recDelim)) {
                        recDelim = "\r\n";
                    }
                    props.put("REC_DELIM", recDelim);
                } else if (props.get("TYPE").toString().equals("SEF")) {
                    // The checkbox state is stored as the string "TRUE" or "FALSE", not as a
                    // Boolean.
                    props.put("GENERATE_997", btnGenerate997.getSelection() ? "TRUE" : "FALSE");
                    props.put("SEF_EDI_SET", cmbRoot.getText());

                    // Handle when SEF file is not valid
                    if (txtPath != null && !txtPath.isDisposed() && cmbRoot != null && !cmbRoot.isDisposed()) {

                        final String pathToSEF = txtPath.getText();
                        final String sefEdiSet = cmbRoot.getText();

                        // Both the SEF file path and a selected EDI set are required; either being
                        // empty shows one error and keeps the screen open.
                        if (sefEdiSet == null || sefEdiSet.isEmpty() || pathToSEF == null || pathToSEF.isEmpty()) {
                            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                            box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_SEF_FILE_REQUIRED"));
                            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                            box.open();
                            return;
                        }
                    }
                }

                // PATH is stored for every kind, blank when raw data was pasted, before this
                // screen is disposed and the name screen is opened.
                props.put("PATH", txtPath.getText());
                shell.dispose();
                new CreateNewTemplateWizardEnterName(workflowGroupNavigatorTree, props);
            }
        });

        final Button btnFinish = new Button(shell, SWT.PUSH);
        btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
        // Finish stays disabled on this step, so the user can only go on with Next.
        btnFinish.setEnabled(false);

        final Button btnCancel = new Button(shell, SWT.PUSH);
        btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
        // Cancel saves the bounds and closes the wizard without opening another screen or changing
        // props.
        btnCancel.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                Rectangle rect = shell.getBounds();

                // Save the location and size
                ClientController.setWizardLocation(rect);

                shell.dispose();
            }
        });

        // Create the form layout
        FormLayout form = new FormLayout();
        // All positions below are FormAttachments relative to the shell edges or to other
        // controls; controls given no layout data here get it in the TYPE branches above.
        shell.setLayout(form);

        // Title
        FormData data = new FormData();
        // The swoosh image sits at the top right, 47 px from the right edge, and the title and
        // description stop 47 px short of the right edge so they do not run under it.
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
        data.right = new FormAttachment(100, -47);
        data.height = 20;
        lblDescription.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblBlueSwoosh, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.height = 5;
        lblBlackLine.setLayoutData(data);

        // The path field runs from 175 px to 50 px from the right at 75 px down; the "..." button
        // fills the gap from 1 px after the field to 10 px from the right, and the label is
        // right-aligned 4 px before the field.
        data = new FormData();
        data.top = new FormAttachment(0, 75);
        data.left = new FormAttachment(0, 175);
        data.right = new FormAttachment(100, -50);
        txtPath.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 75);
        data.left = new FormAttachment(txtPath, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnPath.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 75);
        data.right = new FormAttachment(txtPath, -4);
        lblPath.setLayoutData(data);

        // Only these four kinds give the raw-data label and a 200 px high box a position under the
        // path row.
        if (props.get("TYPE").toString().equals("JSON_DATA") ||
            props.get("TYPE").toString().equals("JSON_SCHEMA") ||
            props.get("TYPE").toString().equals("XML") ||
            props.get("TYPE").toString().equals("CSV")) {
            data = new FormData();
            data.top = new FormAttachment(lblPath, 10);
            data.left = new FormAttachment(0, 10);
            lblRawData.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblRawData, 10);
            data.left = new FormAttachment(0, 10);
            data.right = new FormAttachment(100, -10);
            data.height = 200;
            txtRawData.setLayoutData(data);
        }

        // For CSV the delimiter row sits 100 px above the bottom: label, a 120 px field-delimiter
        // button, then 50 px later the record label and a button that stretches to 10 px from the
        // right.
        if (props.get("TYPE").toString().equals("CSV")) {
            data = new FormData();
            data.top = new FormAttachment(100, -100);
            data.left = new FormAttachment(0, 10);
            lblFldDelim.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(100, -100);
            data.left = new FormAttachment(lblFldDelim, 10);
            data.width = 120;
            data.height = 20;
            btnFldDelim.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(100, -100);
            data.left = new FormAttachment(btnFldDelim, 50);
            lblRecDelim.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(100, -100);
            data.left = new FormAttachment(lblRecDelim, 10);
            data.right = new FormAttachment(100, -10);
            data.height = 20;
            btnRecDelim.setLayoutData(data);
        }

        // Bottom area from the bottom edge: line at 45 px, status at 70 px and 400 px wide, and 70
        // by 22 px buttons at 30 px.
        data = new FormData();
        data.top = new FormAttachment(100, -45);
        lblLine.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(100, -70);
        data.left = new FormAttachment(2, 0);
        data.width = 400;
        lblStatus.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(100, -30);
        data.left = new FormAttachment(100, -75);
        data.height = 22;
        data.width = 70;
        // Cancel's left edge is 75 px from the right; Finish and Next each sit 4 px to the left of
        // the button after them, and Back touches Next with no gap.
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

        // Pressing Enter in the shell triggers Next.
        shell.setDefaultButton(btnNext);

        shell.open();

        // Style changes are applied after the shell is opened, once all child controls exist.
        Utils.changeStyles(shell);

        // Blocks the constructor until the shell is disposed by Back, Next, Cancel, Escape or the
        // X, so the code that creates this screen continues only after it closes.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    /**
     * Fills cmbRoots from file according to TYPE: SEF lists its EDI sets, DTD and XSD list their
     * possible root names, and XML builds the inbound or outbound converter from the file or from
     * XML_DATA and stores it under XML with its root under ROOT. Parse errors are shown in message
     * boxes and not thrown, so for XML callers detect failure by XML being absent afterwards.
     */
    private void populateRoots(
        final String file,
        final Combo cmbRoots,
        final Map<String, Object> props) {

        // The method goes on when file, combo and props are all non-null, or TYPE is not XML, or
        // XML_DATA is set; so pasted XML with a null file still reaches the XML branch below.
        if (!(file != null && cmbRoots != null && props != null
            || !props.get("TYPE").toString().equals("XML")
            || props.get("XML_DATA") != null)) {
            return;
        }

        // The combo is emptied before any parsing, so a file that fails to parse leaves it empty
        // rather than showing roots from the previous file.
        cmbRoots.removeAll();

        if (props.get("TYPE").toString().equals("SEF")) {
            try {
                // Each EDI set is listed as "id - name"; for id 850 and name Purchase Order the
                // item is "850 - Purchase Order", and a set without a name appears as "850 - ".
                List<EDIMessage> ediSets = SEFDocRepAccessor.loadSEFSets(file);

                if (ediSets != null) {
                    String versionUID = null;
                    Iterator itr = ediSets.iterator();
                    while (itr.hasNext()) {
                        EDIMessage root = (EDIMessage) itr.next();
                        cmbRoots.add(root.getTrxSetID() + " - " + (root.getName() != null ? root.getName() : ""));
                        // versionUID keeps the first non-empty release UID met while going through
                        // the sets; later sets do not overwrite it.
                        if (root.getReleaseUID() != null && !root.getReleaseUID().isEmpty() &&
                            (versionUID == null || versionUID.isEmpty())) {
                            versionUID = root.getReleaseUID();
                        }
                    }

                    // Set the item to the first value when repopulated
                    if (cmbRoots != null && cmbRoots.getItemCount() > 0) {
                        cmbRoots.setText(cmbRoots.getItem(0));
                    }

                    // An empty combo text puts a message in the status line telling the user to
                    // retype the root; otherwise any earlier message is cleared.
                    if (cmbRoots == null || cmbRoots.getText().length() == 0) {
                        lblStatus.setText(LocalizedText.getLocalizedString("BOX_ERR_LOCATING_ROOT__RETYPE_ROOT_ELEM"));
                    } else {
                        lblStatus.setText("");
                    }
                    props.put("ROOT", cmbRoots.getText());

                    // SEF_VERSION is only written when some set had a release UID; otherwise a
                    // value already in props stays as it was.
                    if (versionUID != null && !versionUID.isEmpty()) {
                        props.put("SEF_VERSION", versionUID);
                    }
                }
            } catch (Exception e) {
                // A failure is printed and shown in a message box; the combo stays empty and ROOT
                // is not updated.
                e.printStackTrace();
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR);
                box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_PARSING_SEF_") + e.getMessage());
                box.open();
            }
        } else if (props.get("TYPE").toString().equals("DTD")) {
            try {
                // The inbound converter is used here only to list root names for both directions;
                // Next builds the converter for the actual direction and caches it under DTD.
                DTDToInboundTemplate dtdIn = new DTDToInboundTemplate(file);
                Collection possibleRoots = dtdIn.getPossibleRootNames();
                if (possibleRoots != null) {
                    Iterator itr = possibleRoots.iterator();
                    while (itr.hasNext()) {
                        String root = (String) itr.next();
                        cmbRoots.add(root);
                        // The selection is reset on every pass, so the final text is the
                        // converter's root guess when it has a non-empty one, otherwise the first
                        // item; for roots a and b with no guess the combo shows a.
                        if (dtdIn.getRootGuess() != null && dtdIn.getRootGuess().length() > 0) {
                            cmbRoots.setText(dtdIn.getRootGuess());
                        } else {
                            cmbRoots.setText(cmbRoots.getItem(0));
                        }
                    }
                    if (cmbRoots == null || cmbRoots.getText().length() == 0) {
                        lblStatus.setText(LocalizedText.getLocalizedString("BOX_ERR_LOCATING_ROOT__RETYPE_ROOT_ELEM"));
                    } else {
                        lblStatus.setText("");
                    }
                    props.put("ROOT", cmbRoots.getText());
                }
            } catch (Exception e) {
                e.printStackTrace();
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR);
                box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_PARSING_DTD_") + e.getMessage());
                box.open();
            }
        } else if (props.get("TYPE").toString().equals("XSD")) {
            try {
                // Same listing as for DTD, using the inbound XSD converter; the direction-specific
                // converter is built by Next under XSD.
                XSDToInboundTemplate xsdIn = new XSDToInboundTemplate(file);
                Collection possibleRoots = xsdIn.getPossibleRootNames();
                if (possibleRoots != null) {
                    Iterator itr = possibleRoots.iterator();
                    while (itr.hasNext()) {
                        String root = (String) itr.next();
                        cmbRoots.add(root);
                        if (xsdIn.getRootGuess() != null && xsdIn.getRootGuess().length() > 0) {
                            cmbRoots.setText(xsdIn.getRootGuess());
                        } else {
                            cmbRoots.setText(cmbRoots.getItem(0));
                        }
                    }
                    if (cmbRoots == null || cmbRoots.getText().length() == 0) {
                        lblStatus.setText(LocalizedText.getLocalizedString("BOX_ERR_LOCATING_ROOT__RETYPE_ROOT_ELEM"));
                    } else {
                        lblStatus.setText("");
                    }
                    props.put("ROOT", cmbRoots.getText());
                }
            } catch (Exception e) {
                e.printStackTrace();
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR);
                box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_PARSING_SCHEMA_DOC_") + e.getMessage());
                box.open();
            }
        } else if (props.get("TYPE").toString().equals("XML")) {

            try {

                // A non-empty file path wins over pasted data; only with no path is XML_DATA used.
                if (isInbound) {
                    XMLToInboundTemplate xmlIn = null;
                    if (file != null && !file.isEmpty()) {
                        xmlIn = new XMLToInboundTemplate(file);
                    } else if (props.get("XML_DATA") != null &&
                        !props.get("XML_DATA").toString().isEmpty()) {
                        InputStream xmlStream = null;
                        try {
                            // Takes the String from safeCast's result and wraps its UTF-8 bytes in
                            // an in-memory stream for the converter.
                            for (String xmlData : GeneralUtil.safeCast(props.get("XML_DATA"),
                                String.class)) {
                                xmlStream = new ByteArrayInputStream(xmlData.getBytes("UTF-8"));
                            }
                        } catch (Exception e) {
                            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                            box.setMessage(LocalizedText.getLocalizedString("ERR_NO_JSON_DATA") + e.getMessage());
                            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                            box.open();
                        }
                        xmlIn = new XMLToInboundTemplate(xmlStream);
                    }

                    // ROOT and XML are only written when a converter was built; with neither a
                    // path nor data, props is left as it was.
                    if (xmlIn != null) {
                        props.put("ROOT", xmlIn.getRootName());
                        props.put("XML", xmlIn);
                    }
                } else {
                    XMLToOutboundTemplate xmlOut = null;
                    if (file != null && !file.isEmpty()) {
                        xmlOut = new XMLToOutboundTemplate(file);
                    } else if (props.get("XML_DATA") != null &&
                        !props.get("XML_DATA").toString().isEmpty()) {
                        InputStream xmlStream = null;
                        try {
                            for (String xmlData : GeneralUtil.safeCast(props.get("XML_DATA"),
                                String.class)) {
                                xmlStream = new ByteArrayInputStream(xmlData.getBytes("UTF-8"));
                            }
                        } catch (Exception e) {
                            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                            box.setMessage(LocalizedText.getLocalizedString("ERR_NO_JSON_DATA") + e.getMessage());
                            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                            box.open();
                        }
                        xmlOut = new XMLToOutboundTemplate(xmlStream);
                    }

                    // The outbound branch stores its converter and root under the same ROOT and
                    // XML keys as the inbound branch.
                    if (xmlOut != null) {
                        props.put("ROOT", xmlOut.getRootName());
                        props.put("XML", xmlOut);
                    }
                }
            } catch (Exception e) {
                // Any parse failure removes XML so that Next, which checks for that key, keeps the
                // user on this screen.
                props.remove("XML");
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR);
                String msg = e.getMessage();
                // An exception message that is the literal text "null" is dropped from the dialog
                // text.
                if ("null".equals(msg)) {
                    msg = "";
                }
                box.setMessage("Error parsing XML file, confirm the xml data is in the correct format. " + msg);
                box.open();
            }
        }
    }
}
