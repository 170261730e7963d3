/*
 * Builds the tab that edits an outbound template's global substitutions: a tree with one entry per
 * find-and-replace rule, above a form for editing the selected rule and for testing all rules on
 * sample text. The rules live in the "GLOBAL_REPLACE" entry of the template header of the
 * OutboundTemplateMaintenance stored in the Session. populateGlobalSubstitutionTree parses that
 * string into tree items, and each edit writes it back through recreateGlobalSubstitutions.
 * Between those two points the tree item texts are the working model: an edit first rewrites the
 * selected item's text, then the whole string is rebuilt by parsing every item's text. Selecting
 * an item fills the form from its text; with nothing selected the form is disabled, and the edit
 * handlers rely on a selected item.
 */
package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.Replace;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.RegExHelpDialog;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.DataFormatUtil;
import com.norsalor.util.GeneralUtil;

import java.util.HashMap;
import java.util.StringTokenizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * This class deals with outbound global substitutions
 * A tab is shown on the outbound template maintenance screen for this purpose
 * The GUI on this tab is handled by this class
 */

public class GlobalSubstitutionsScreen extends OutboundScreenBase {
    /**
     * Parent for the test error MessageBox, read once from the Session when the screen object is
     * created.
     */
    Shell shell = (Shell) Session.getAttribute("SHELL");
    BridgeGateController bc = BridgeGateController.getInstance();
    Composite globalSubComposite;
    ViewForm globalSubPropsViewForm;
    /**
     * The item whose text the edit handlers rewrite; it is null while the tree has no selection
     * and is set only by setGlobalSubstitutionTreeItemSelection.
     */
    TreeItem selectedGlobalSubstitutionTreeItem;
    /**
     * Each item holds one rule as display text: the localized "FRG_REPLACE_" fragment, the value,
     * a space, the "FRG_WITH_" fragment, the replacement, a space, then the "[VERBATIM]" or
     * "[REG_EX]" fragment; two methods below parse this text back.
     */
    Tree globalSubTree;
    /**
     * The two rule fields commit on focus loss; the test fields are read and written only by the
     * test button.
     */
    Text txtGblValueToReplace, txtGblReplacementValue, txtTestData, txtTestResult;
    /**
     * Radio buttons sharing one parent, so SWT keeps exactly one of them selected; only
     * btnVerbatim's state decides which mode tag goes into the item text.
     */
    Button btnVerbatim, btnRegEx;

    public GlobalSubstitutionsScreen(final TabFolder tabFolder, final TabItem tabItem) {
        // A minimum size of 290 by 560 makes scroll bars appear when the tab is smaller, instead
        // of squeezing the form.
        ScrolledComposite sc = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL| SWT.H_SCROLL);
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);
        sc.setMinWidth(290);
        sc.setMinHeight(560);

        globalSubComposite = new Composite(sc, SWT.BORDER);
        globalSubComposite.setLayout(new FormLayout());

        globalSubTree = new Tree(globalSubComposite, SWT.BORDER);
        globalSubTree.setMenu(MenubarManager.getOutboundGlobalSubstitutionsMenu(globalSubTree));
        // A selection change refills the form from the chosen item's text; any failure opens an
        // ExceptionScreen instead of propagating out of the SWT event loop.
        globalSubTree.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    setGlobalSubstitutionTreeItemSelection();
                }
                catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        globalSubTree.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                int button = e.button;
                // Button 3 is the right mouse button; the context menu is rebuilt on each right
                // press so it reflects the tree at that moment rather than at construction.
                if (button == 3) {
                    final Menu menu = MenubarManager.getOutboundGlobalSubstitutionsMenu(globalSubTree);
                    globalSubTree.setMenu(menu);
                }
            }
        });

        globalSubPropsViewForm = new ViewForm(globalSubComposite, SWT.NONE);
        // Must run after the view form exists, because the properties composite is created inside
        // it and becomes its content.
        createGlobalSubstitutionPropsComposite();

        FormData data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        // The tree gets a fixed 60-pixel height; the properties form attached below it takes all
        // remaining height down to the bottom edge.
        data.height = 60;
        globalSubTree.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(globalSubTree, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.bottom = new FormAttachment(100, 0);
        globalSubPropsViewForm.setLayoutData(data);

        sc.setContent(globalSubComposite);
        tabItem.setControl(sc);
        Utils.changeStyles(sc);
        Utils.changeStyles(globalSubComposite);
    }

    /**
     * Builds the rule editor and the test area inside the view form, storing the text fields and
     * radio buttons in fields so the handlers and parsing methods can reach them.
     */
    public void createGlobalSubstitutionPropsComposite() {
        Composite globalSubPropsComposite = new Composite(globalSubPropsViewForm, SWT.NONE);
        globalSubPropsComposite.setLayout(new FormLayout());

        Label lblValueToReplace = new Label(globalSubPropsComposite, SWT.NONE);
        lblValueToReplace.setText(LocalizedText.getLocalizedString("LBL_VAL_TO_REPLACE"));
        txtGblValueToReplace = new Text(globalSubPropsComposite, SWT.BORDER);
        // Because the commit happens on focus loss, typing alone changes nothing; the tree item
        // and the header update only when the field loses focus.
        txtGblValueToReplace.addFocusListener(
                new FocusAdapter() {
                    public void focusLost(FocusEvent event) {
                        try {
                            setValueToReplace(txtGblValueToReplace.getText());
                        }
                        catch (Throwable t) {
                            new ExceptionScreen(t);
                        }
                    }
                }
        );
        Label lblReplacementValue = new Label(globalSubPropsComposite, SWT.NONE);
        lblReplacementValue.setText(LocalizedText.getLocalizedString("LBL_REPLACEMENT_VAL"));
        txtGblReplacementValue = new Text(globalSubPropsComposite, SWT.BORDER);
        txtGblReplacementValue.addFocusListener(
                new FocusAdapter() {
                    public void focusLost(FocusEvent event) {
                        try {
                            setReplacementValue(txtGblReplacementValue.getText());
                        }
                        catch (Throwable t) {
                            new ExceptionScreen(t);
                        }
                    }
                }
        );
        btnVerbatim = new Button(globalSubPropsComposite, SWT.RADIO);
        btnVerbatim.setText(LocalizedText.getLocalizedString("BTN_USE_VAL_TO_REPLACE_VERBATIM"));
        // SWT sends Selection both to the radio that turns off and to the one that turns on; both
        // handlers build the tag from btnVerbatim's current state, so either order yields the same
        // text.
        btnVerbatim.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    setVerbatimBtnAction();
                }
                catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        } );
        btnRegEx = new Button(globalSubPropsComposite, SWT.RADIO);
        btnRegEx.setText(LocalizedText.getLocalizedString("BTN_USE_VAL_TO_REPLACE_EXPR"));
        btnRegEx.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    setRegularExpressionBtnAction();
                }
                catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        } );
        //add a reg ex help button here
        Button btnRegExHelp = new Button(globalSubPropsComposite, SWT.PUSH);
        btnRegExHelp.setText(LocalizedText.getLocalizedString("BTN_REG_EXPR_HELP"));
        btnRegExHelp.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    // The help dialog is opened on its own and reads nothing from this screen.
                    new RegExHelpDialog();
                }
                catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        } );
        Label lblTestHere = new Label(globalSubPropsComposite, SWT.NONE);
        lblTestHere.setText(LocalizedText.getLocalizedString("LBL_TEST_GLOBAL_SUBSTITUTIONS"));
        Label lblTestData = new Label(globalSubPropsComposite, SWT.NONE);
        lblTestData.setText(LocalizedText.getLocalizedString("LBL_TEST_DATA"));
        txtTestData = new Text(globalSubPropsComposite, SWT.BORDER);
        Label lblTestResult = new Label(globalSubPropsComposite, SWT.NONE);
        lblTestResult.setText(LocalizedText.getLocalizedString("LBL_TEST_RESULT"));
        txtTestResult = new Text(globalSubPropsComposite, SWT.BORDER);
        Button btnTest = new Button(globalSubPropsComposite, SWT.PUSH);
        btnTest.setText(LocalizedText.getLocalizedString("BTN_CLICK_TO_TEST"));
        btnTest.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    setTestGlobalSubstitutionBtnAction();
                }
                catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        } );

        //set up layout from top to bottom
        //labels all aligned (left); all fields start
        //at 130 and go right -10
        FormData data = new FormData();
        data.top = new FormAttachment(globalSubTree, 8);
        data.left = new FormAttachment(0, 10);
        lblValueToReplace.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(globalSubTree, 5);
        data.left = new FormAttachment(0, 130);
        data.right = new FormAttachment(100, -10);
        txtGblValueToReplace.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtGblValueToReplace, 8);
        data.left = new FormAttachment(0, 10);
        lblReplacementValue.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtGblValueToReplace, 5);
        data.left = new FormAttachment(0, 130);
        data.right = new FormAttachment(100, -10);
        txtGblReplacementValue.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtGblReplacementValue, 8);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        btnVerbatim.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnVerbatim, 4);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        btnRegEx.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnRegEx, 8);
        // The two push buttons are inset 50 pixels on each side, so they are narrower than the
        // fields above them.
        data.left = new FormAttachment(0, 50);
        data.right = new FormAttachment(100, -50);
        btnRegExHelp.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnRegExHelp, 20);
        data.left = new FormAttachment(0, 10);
        lblTestHere.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblTestHere, 8);
        data.left = new FormAttachment(0, 30);
        lblTestData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblTestHere, 5);
        data.left = new FormAttachment(0, 130);
        data.right = new FormAttachment(100, -10);
        txtTestData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtTestData, 8);
        data.left = new FormAttachment(0, 30);
        lblTestResult.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtTestData, 5);
        data.left = new FormAttachment(0, 130);
        data.right = new FormAttachment(100, -10);
        txtTestResult.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtTestResult, 15);
        data.left = new FormAttachment(0, 50);
        data.right = new FormAttachment(100, -50);
        btnTest.setLayoutData(data);

        globalSubPropsViewForm.setContent(globalSubPropsComposite);
        Utils.changeStyles(globalSubPropsComposite);
    }

    public void populateGlobalSubstitutionTree() {
        globalSubTree.removeAll();

        try {
            // Any failure here, including a missing session attribute or header, lands in the
            // catch below, which only prints the stack trace and leaves the tree as far as it was
            // built.
            OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
            HashMap templateHeader = otMaint.getTemplateHeader();
            String replacements = (String) templateHeader.get("GLOBAL_REPLACE");
            if (replacements != null && replacements.length() > 0) {
                StringTokenizer tokenizer = new StringTokenizer(replacements, "\u001e");
                while (tokenizer.hasMoreTokens()) {
                    String pair = tokenizer.nextToken();
                    String with = pair.substring(pair.indexOf('\u001f'));
                    String replace = pair.substring(0, pair.indexOf('\u001f'));
                    String dataRow = pair.substring(pair.indexOf('\u001f') + 1);
                    if (replace.startsWith("\u001d")) {
                        replace = replace.substring(1);
                        replace = LocalizedText.getLocalizedString("FRG_REPLACE_") + replace + " " +
                                  LocalizedText.getLocalizedString("FRG_WITH_") + dataRow + " " +
                                  LocalizedText.getLocalizedString("[REG_EX]");
                    }
                    else {
                        replace = LocalizedText.getLocalizedString("FRG_REPLACE_") + replace + " " +
                                  LocalizedText.getLocalizedString("FRG_WITH_") + dataRow + " " +
                                  LocalizedText.getLocalizedString("[VERBATIM]");
                    }
                    // Items are added in header order, so rule order in the tree matches the order
                    // written back to the header.
                    TreeItem item = new TreeItem(globalSubTree, SWT.NONE);
                    item.setText(replace);
                    item.setImage(ImageManager.imgGlobalSubstitution16);
                }
                //select the topmost item to allow for convenient editing
                TreeItem root = globalSubTree.getTopItem();
                globalSubTree.setSelection(new TreeItem[] { root });
            }
            // Runs even when there are no rules; the selection is then empty and the form ends up
            // disabled.
            setGlobalSubstitutionTreeItemSelection();            
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tests all rules together, not only the selected one: the header string is rebuilt from the
     * tree (which also stores it in the template header), then converted to a replace list and
     * applied to the test data.
     */
    public void setTestGlobalSubstitutionBtnAction() {
        String replacements = recreateGlobalSubstitutions();
        String testData =  txtTestData.getText();
        DataFormatUtil format = new DataFormatUtil();
        try {
            String result = format.replace(testData, Replace.getReplaceListFromString(replacements));
            txtTestResult.setText(result);
        }
        catch (Exception e) {
            e.printStackTrace();
            // Convert to a more readable error message if possible
            String message = e.getMessage();
            if (message != null && message.indexOf("For input string:") != 1) {
                message = GeneralUtil.replace(message, "For input string:", LocalizedText.getLocalizedString("FOR_INPUT_STRING"));
            }
            // Any failure from parsing or applying the rules is shown to the user as an error box:
            // a localized prefix followed by the exception message.
            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_TESTING") + " " + message);
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
        }
    }

    /**
     * Resets the form to an empty verbatim rule first, so no stale values remain when the
     * selection is empty or the chosen item's text is empty.
     */
    public void setGlobalSubstitutionTreeItemSelection() {
        //clear out the values before setting them
        txtGblValueToReplace.setText("");
        txtGblReplacementValue.setText("");
        btnVerbatim.setSelection(true);
        btnRegEx.setSelection(false);
        TreeItem[] items = globalSubTree.getSelection();
        if (items.length == 0) {
            selectedGlobalSubstitutionTreeItem = null;
            // With no selection the form is disabled; the edit handlers below dereference
            // selectedGlobalSubstitutionTreeItem and so depend on a selection existing.
            Utils.enableComposite(globalSubPropsViewForm, false);
            return ;
        }
        Utils.enableComposite(globalSubPropsViewForm, true);
        // Only the first selected item is used; the tree is created without SWT.MULTI, so at most
        // one item can be selected.
        selectedGlobalSubstitutionTreeItem = items[0];
        populateGlobalSubstitutionProperties();
    }

    /**
     * Rebuilds the selected item's text from the new value plus the current replacement field and
     * radio state, then rewrites the whole header string from all items. The text must keep the
     * exact display format, or the parsing in recreateGlobalSubstitutions fails.
     */
    public void setValueToReplace(String val) {
        selectedGlobalSubstitutionTreeItem.setText(LocalizedText.getLocalizedString("FRG_REPLACE_") + val + " " +
                LocalizedText.getLocalizedString("FRG_WITH_") +  txtGblReplacementValue.getText() + " " +
                (btnVerbatim.getSelection() ? LocalizedText.getLocalizedString("[VERBATIM]") : LocalizedText.getLocalizedString("[REG_EX]")));
        recreateGlobalSubstitutions();
    }

    /**
     * Same as setValueToReplace, with the new replacement value in place of the replacement
     * field's text.
     */
    public void setReplacementValue(String replaceVal) {
        selectedGlobalSubstitutionTreeItem.setText(LocalizedText.getLocalizedString("FRG_REPLACE_") + txtGblValueToReplace.getText() + " " +
                LocalizedText.getLocalizedString("FRG_WITH_") +  replaceVal + " " +
                (btnVerbatim.getSelection() ? LocalizedText.getLocalizedString("[VERBATIM]") : LocalizedText.getLocalizedString("[REG_EX]")));
        recreateGlobalSubstitutions();
    }

    /**
     * This method and setRegularExpressionBtnAction produce identical text, since both read the
     * mode from btnVerbatim.getSelection().
     */
    public void setVerbatimBtnAction() {
        selectedGlobalSubstitutionTreeItem.setText(LocalizedText.getLocalizedString("FRG_REPLACE_") + txtGblValueToReplace.getText() + " " +
                LocalizedText.getLocalizedString("FRG_WITH_") +  txtGblReplacementValue.getText() + " " +
                (btnVerbatim.getSelection() ? LocalizedText.getLocalizedString("[VERBATIM]") : LocalizedText.getLocalizedString("[REG_EX]")));
        recreateGlobalSubstitutions();
    }

    public void setRegularExpressionBtnAction() {
        selectedGlobalSubstitutionTreeItem.setText(LocalizedText.getLocalizedString("FRG_REPLACE_") + txtGblValueToReplace.getText() + " " +
                LocalizedText.getLocalizedString("FRG_WITH_") +  txtGblReplacementValue.getText() + " " +
                (btnVerbatim.getSelection() ? LocalizedText.getLocalizedString("[VERBATIM]") : LocalizedText.getLocalizedString("[REG_EX]")));
        recreateGlobalSubstitutions();
    }

    public String recreateGlobalSubstitutions() {
        TreeItem[] items = globalSubTree.getItems();
        String replacements = "";
        for (int i = 0; i < items.length; i++) {
            TreeItem item = items[i];
            String data = item.getText();
            // Cuts the prefix by its length, so the text must start with the "FRG_REPLACE_"
            // fragment; the split uses the first " " + "FRG_WITH_" fragment, so a value containing
            // that sequence is cut at it.
            String replace = data.substring(LocalizedText.getLocalizedString("FRG_REPLACE_").length());
            replace = replace.substring(0, replace.indexOf(" " + LocalizedText.getLocalizedString("FRG_WITH_")));
            String with = data.substring(data.indexOf(LocalizedText.getLocalizedString("FRG_WITH_")) +
                                         LocalizedText.getLocalizedString("FRG_WITH_").length());
            // The mode is chosen by whether the "[VERBATIM]" fragment appears anywhere in the
            // text, so a value or replacement containing that fragment makes the rule read as
            // verbatim.
            if (data.indexOf(LocalizedText.getLocalizedString("[VERBATIM]")) != -1) {
                with = with.substring(0, with.indexOf(" " + LocalizedText.getLocalizedString("[VERBATIM]")));
                replacements += (replace + "\u001f" + with + "\u001e");
            }
            else {
                with = with.substring(0, with.indexOf(" " + LocalizedText.getLocalizedString("[REG_EX]")));
                replacements += ("\u001d" + replace + "\u001f" + with + "\u001e");
            }
        }
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap templateHeader = otMaint.getTemplateHeader();
        // Writes into the header map held by the session's template maintenance object; this is
        // how tree edits reach the template. The method is called after every edit and before
        // every test.
        templateHeader.put("GLOBAL_REPLACE", replacements);
        return replacements;
    }

    /**
     * Fills the form from the selected item's text, using the same prefix, "FRG_WITH_" and
     * mode-tag splitting as recreateGlobalSubstitutions.
     */
    private void populateGlobalSubstitutionProperties() {
        String data = selectedGlobalSubstitutionTreeItem.getText();
        // An empty item text disables the form, leaving the fields as the caller already cleared
        // them.
        if (data.length() == 0) {
            Utils.enableComposite(globalSubPropsViewForm, false);
            return;
        }
        String replace = data.substring(LocalizedText.getLocalizedString("FRG_REPLACE_").length());
        replace = replace.substring(0, replace.indexOf(" " + LocalizedText.getLocalizedString("FRG_WITH_")));
        String with = data.substring(data.indexOf(LocalizedText.getLocalizedString("FRG_WITH_")) +
                                     LocalizedText.getLocalizedString("FRG_WITH_").length());
        if (data.indexOf(LocalizedText.getLocalizedString("[VERBATIM]")) != -1) {
            with = with.substring(0, with.indexOf(" " + LocalizedText.getLocalizedString("[VERBATIM]")));
        }
        else {
            with = with.substring(0, with.indexOf(" " + LocalizedText.getLocalizedString("[REG_EX]")));
        }
        txtGblValueToReplace.setText(replace);
        txtGblReplacementValue.setText(with);
        // Setting both radios explicitly in code fires no Selection events, so loading the form
        // does not rewrite the item or the header.
        if (data.indexOf(LocalizedText.getLocalizedString("[VERBATIM]")) != -1) {
            btnVerbatim.setSelection(true);
            btnRegEx.setSelection(false);
        }
        else {
            btnRegEx.setSelection(true);
            btnVerbatim.setSelection(false);
        }
    }
}
