package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Replace;
import com.norsalor.bridgegate.Variable;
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
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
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

public class AdvancedPropertiesDialog {

    Shell shell;
    TabFolder tabFolder;
    TabItem strippingTab;

    HashMap tempMap;

    public Tree replacementTree;
    public Text txtValueToReplace;
    public Text txtReplacementValue;
    public Button btnRegExHelp;
    public Button btnVerbatimReplace;
    public Button btnRegExReplace;
    public Button btnXPathReplace;
    public Button btnJSONPathReplace;
    public Button btnDelimiter1;
    public Button btnDelimiter2;
    public Button btnSessionVar1;
    public Button btnSessionVar2;
    TreeItem lastSelectedReplacementItem;

    TreeItem lastSelectedStripItem;
    public Tree strippingTree;
    public Text txtValueToStrip;
    public Button btnVerbatimStrip;
    public Button btnRegExStrip;

    int type;  // 0 = Field, 1 = field map, 2 = Variable
    Object object;


    /**
     * Rebuilds the encoded replacement string from the current tree items, in tree order, stores
     * it in tempMap and returns it.
     */
    public String recreateReplacements() {
        TreeItem[] items = replacementTree.getItems();
        String replacements = "";
        // entries end with \u001e, value and replacement are split by \u001f;
        // a leading \u001d, \u001c or \u001b marks reg-ex, XPath or JSONPath entries
        for (int i = 0; i < items.length; i++) {
            TreeItem item = items[i];
            String data = item.getText();
            // Item text is parsed back into its parts: the value sits between the FRG_REPLACE_
            // prefix and " " + FRG_WITH_, and the replacement sits between FRG_WITH_ and " " + the
            // mode tag. This relies on every item having been built in exactly that shape.
            String replace = data.substring(LocalizedText.getLocalizedString("FRG_REPLACE_").length());
            replace = replace.substring(0, replace.indexOf(" " + LocalizedText.getLocalizedString("FRG_WITH_")));
            String with = data.substring(data.indexOf(LocalizedText.getLocalizedString("FRG_WITH_")) + LocalizedText.getLocalizedString("FRG_WITH_").length());
            // The mode tags are tested in a fixed order: verbatim, then reg-ex, then XPath, then
            // JSONPath. An item whose text contains none of the tags adds nothing to the result.
            if (data.indexOf(LocalizedText.getLocalizedString("[VERBATIM]")) != -1) {
                with = with.substring(0, with.indexOf(" " + LocalizedText.getLocalizedString("[VERBATIM]")));
                replacements += replace + "\u001f" + with + "\u001e";
            } else if (data.indexOf(LocalizedText.getLocalizedString("[REG_EX]")) != -1) {
                with = with.substring(0, with.indexOf(" " + LocalizedText.getLocalizedString("[REG_EX]")));
                replacements += "\u001d" + replace + "\u001f" + with + "\u001e";
            } else if (data.indexOf(LocalizedText.getLocalizedString("[XPATH]")) != -1) {
                with = with.substring(0, with.indexOf(" " + LocalizedText.getLocalizedString("[XPATH]")));
                replacements += "\u001c" + replace + "\u001f" + with + "\u001e";
            } else if (data.indexOf(LocalizedText.getLocalizedString("[JSONPATH]")) != -1) {
                with = with.substring(0, with.indexOf(" " + LocalizedText.getLocalizedString("[JSONPATH]")));
                replacements += "\u001b" + replace + "\u001f" + with + "\u001e";
            }
        }
        // The rebuilt string is always written to tempMap under "REPLACE", even when it is empty.
        // An empty tree therefore clears any earlier stored value.
        tempMap.put("REPLACE", replacements);
        return replacements;
    }

    /**
     * Loads the first selected replacement item into the edit controls and remembers it as the
     * item that later edits are written back to. If nothing is selected, the controls keep their
     * current state.
     */
    public void selectReplacement() {
        TreeItem items[] = replacementTree.getSelection();
        if (items != null && items.length > 0) {
            // The edit controls are enabled only once an item is selected, so edits always have a
            // target item.
            this.btnSessionVar1.setEnabled(true);
            this.btnSessionVar2.setEnabled(true);
            this.btnDelimiter1.setEnabled(true);
            this.btnDelimiter2.setEnabled(true);
            this.btnJSONPathReplace.setEnabled(true);
            this.txtValueToReplace.setEnabled(true);
            this.txtReplacementValue.setEnabled(true);
            this.btnVerbatimReplace.setEnabled(true);
            this.btnRegExReplace.setEnabled(true);
            this.btnXPathReplace.setEnabled(true);

            // Only the first item is used when several are selected.
            TreeItem item = items[0];
            String data = item.getText();
            String replace = data.substring(LocalizedText.getLocalizedString("FRG_REPLACE_").length());
            replace = replace.substring(0, replace.indexOf(" " + LocalizedText.getLocalizedString("FRG_WITH_")));
            String with = data.substring(data.indexOf(LocalizedText.getLocalizedString("FRG_WITH_")) + LocalizedText.getLocalizedString("FRG_WITH_").length());
            if (data.indexOf(LocalizedText.getLocalizedString("[VERBATIM]")) != -1) {
                with = with.substring(0, with.indexOf(" " + LocalizedText.getLocalizedString("[VERBATIM]")));
                txtReplacementValue.setText(with);
                btnVerbatimReplace.setSelection(true);
                // The shared help button changes its label to match the mode. Verbatim and reg-ex
                // both show the reg-ex help label.
                btnRegExHelp.setText(LocalizedText.getLocalizedString("BTN_REG_EXPR_HELP"));
                btnRegExReplace.setSelection(false);
                btnXPathReplace.setSelection(false);
                btnJSONPathReplace.setSelection(false);
            } else if (data.indexOf(LocalizedText.getLocalizedString("[REG_EX]")) != -1) {
                with = with.substring(0, with.indexOf(" " + LocalizedText.getLocalizedString("[REG_EX]")));
                txtReplacementValue.setText(with);
                btnRegExReplace.setSelection(true);
                btnRegExHelp.setText(LocalizedText.getLocalizedString("BTN_REG_EXPR_HELP"));
                btnVerbatimReplace.setSelection(false);
                btnXPathReplace.setSelection(false);
                btnJSONPathReplace.setSelection(false);
            } else if (data.indexOf(LocalizedText.getLocalizedString("[XPATH]")) != -1) {
                with = with.substring(0, with.indexOf(" " + LocalizedText.getLocalizedString("[XPATH]")));
                txtReplacementValue.setText(with);
                btnRegExReplace.setSelection(false);
                btnVerbatimReplace.setSelection(false);
                btnXPathReplace.setSelection(true);
                btnRegExHelp.setText(LocalizedText.getLocalizedString("BTN_XPATH_HELP"));
                btnJSONPathReplace.setSelection(false);
            } else if (data.indexOf(LocalizedText.getLocalizedString("[JSONPATH]")) != -1) {
                with = with.substring(0, with.indexOf(" " + LocalizedText.getLocalizedString("[JSONPATH]")));
                txtReplacementValue.setText(with);
                btnRegExReplace.setSelection(false);
                btnVerbatimReplace.setSelection(false);
                btnXPathReplace.setSelection(false);
                btnJSONPathReplace.setSelection(true);
                btnRegExHelp.setText(LocalizedText.getLocalizedString("BTN_JSONPATH_HELP"));
            }
            // The value to replace is filled in after the mode branch, so it is set even when no
            // mode tag matched. In that case the replacement text and radio buttons keep their
            // previous state.
            txtValueToReplace.setText(replace);

            // Stored so that later edits in the text fields and radio buttons can update this
            // item.
            lastSelectedReplacementItem = item;
        }
    }


    /**
     * Builds the stripping tab and fills its tree from the stored replacements. A strip is a
     * stored entry with an empty replacement value.
     */
    private void createStrippingTab() {
        ViewForm childForm = new ViewForm(tabFolder, SWT.NONE);
        strippingTab.setControl(childForm);

        final Button btnMenu = new Button(childForm, SWT.FLAT);
        btnMenu.setImage(ImageManager.imgDownArrowIcon16);
        btnMenu.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                Menu m = MenubarManager.getOutboundAdvancedPropertiesStrippingPopupMenu(btnMenu.getParent());
                Rectangle b = btnMenu.getBounds();
                // The popup opens just below the button. Its top-left corner is the button's
                // bottom-left corner, converted to display coordinates.
                Point p = btnMenu.getParent().toDisplay(new Point(b.x, b.y + b.height));
                m.setLocation(p.x, p.y);
                m.setVisible(true);
            }
        });
        childForm.setTopRight(btnMenu);

        Composite composite = new Composite(childForm, SWT.NONE);
        composite.setLayout(new FormLayout());
        childForm.setContent(composite);

        strippingTree = new Tree(composite, SWT.BORDER);
        strippingTree.setMenu(MenubarManager.getOutboundAdvancedPropertiesStrippingPopupMenu(strippingTree));
        strippingTree.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                selectStrip();
            }
        });
        strippingTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                int i = e.button;
                // Button 3 is the right mouse button. The popup menu is fetched again before each
                // context click, so the tree gets a fresh menu.
                if (i == 3) {
                    Menu m1 = MenubarManager.getOutboundAdvancedPropertiesStrippingPopupMenu(strippingTree);
                    strippingTree.setMenu(m1);
                }
            }
        });

        Label lblValueToStrip = new Label(composite, SWT.NONE);
        lblValueToStrip.setText(LocalizedText.getLocalizedString("LBL_VAL_TO_STRIP"));

        txtValueToStrip = new Text(composite, SWT.BORDER);
        txtValueToStrip.setEnabled(false);
        txtValueToStrip.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                // Losing focus commits the typed value to the selected item. The mode tag is taken
                // from the radio buttons, so the item text keeps the "value [TAG]" shape that the
                // loader produces. The encoded string is then rebuilt.
                if (lastSelectedStripItem != null && !lastSelectedStripItem.isDisposed()) {
                    lastSelectedStripItem.setText(txtValueToStrip.getText()
                            + " " + (btnVerbatimStrip.getSelection() ? LocalizedText.getLocalizedString("[VERBATIM]") : LocalizedText.getLocalizedString("[REG_EX]")));
                    recreateStrips();
                }
            }
        });

        btnVerbatimStrip = new Button(composite, SWT.RADIO);
        btnVerbatimStrip.setText(LocalizedText.getLocalizedString("BTN_USE_VAL_TO_STRIP_VERBATIM"));
        btnVerbatimStrip.setSelection(true);
        btnVerbatimStrip.setEnabled(false);
        btnVerbatimStrip.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // Selecting a radio button rewrites the item's tag straight away and rebuilds the
                // strings. The user does not need to leave the text field first.
                if (lastSelectedStripItem != null && !lastSelectedStripItem.isDisposed()) {
                    lastSelectedStripItem.setText(txtValueToStrip.getText() + " " + LocalizedText.getLocalizedString("[VERBATIM]"));
                    recreateStrips();
                }
            }
        });

        btnRegExStrip = new Button(composite, SWT.RADIO);
        btnRegExStrip.setText(LocalizedText.getLocalizedString("BTN_USE_VAL_TO_STRIP_AS_REG_EXPR"));
        btnRegExStrip.setEnabled(false);
        btnRegExStrip.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                if (lastSelectedStripItem != null && !lastSelectedStripItem.isDisposed()) {
                    lastSelectedStripItem.setText(txtValueToStrip.getText() + " " + LocalizedText.getLocalizedString("[REG_EX]"));
                    recreateStrips();
                }
            }
        });

        // This local button is separate from the btnRegExHelp field, and its label always stays on
        // reg-ex help.
        Button btnRegExHelp = new Button(composite, SWT.PUSH);
        btnRegExHelp.setText(LocalizedText.getLocalizedString("BTN_REG_EXPR_HELP"));
        btnRegExHelp.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                new RegExHelpDialog();
            }
        });

        Label lblTestHere = new Label(composite, SWT.NONE);
        lblTestHere.setText(LocalizedText.getLocalizedString("LBL_TEST_YOUR_STRIPS_HERE"));

        Label lblTestData = new Label(composite, SWT.NONE);
        lblTestData.setText(LocalizedText.getLocalizedString("LBL_TEST_DATA"));

        final Text txtTestData = new Text(composite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);

        Label lblTestResult = new Label(composite, SWT.NONE);
        lblTestResult.setText(LocalizedText.getLocalizedString("LBL_TEST_RESULT"));

        final Text txtTestResult = new Text(composite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
        txtTestResult.setBackground(Session.getWhite());

        Button btnTest = new Button(composite, SWT.PUSH);
        btnTest.setText(LocalizedText.getLocalizedString("BTN_CLICK_TO_TEST"));
        btnTest.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    // The strings are rebuilt first, so the test uses the tree's current contents
                    // rather than the last saved state.
                    String strips = recreateStrips();
                    String testData = txtTestData.getText();
                    DataFormatUtil format = new DataFormatUtil();
                    String result = format.replace(testData, Replace.getReplaceListFromString(strips));
                    txtTestResult.setText(result);
                    // Only the first error reported by the formatter is shown. The result text has
                    // already been set at this point, so a partial result stays visible next to
                    // the error box.
                    if (format.getErrors().size() > 0) {
                        String message = (String) format.getErrors().get(0);
                        message = LocalizedText.expandCoreSubString(message);
                        if (message != null) {
                            // "For input string:" is the standard prefix of a Java
                            // NumberFormatException message. It is replaced with the localized
                            // phrase.
                            if (message.indexOf("For input string:") != -1)
                                message = GeneralUtil.replace(message, "For input string:", LocalizedText.getLocalizedString("FOR_INPUT_STRING"));
                        }
                        MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
                        box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_TESTING_STRIPS") + message);
                        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                        box.open();
                    }
                } catch (Exception e) {
                    String message = e.getMessage();
                    if (message != null) {
                        if (message.indexOf("For input string:") != -1)
                            message = GeneralUtil.replace(message, "For input string:", LocalizedText.getLocalizedString("FOR_INPUT_STRING"));
                    }
                    MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_TESTING_STRIPS") + message);
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                }
            }
        });

        // Labels and their text fields share the same top attachment so that they line up in rows.
        // The fields start 120 px from the left edge, which leaves room for the labels.
        FormData data = new FormData();
        data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        data.height = 60;
        strippingTree.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(strippingTree, 8);
        data.left = new FormAttachment(0, 10);
        lblValueToStrip.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(strippingTree, 8);
        data.left = new FormAttachment(0, 120);
        data.right = new FormAttachment(100, -10);
        txtValueToStrip.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblValueToStrip, 8);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        btnVerbatimStrip.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnVerbatimStrip, 8);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        btnRegExStrip.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnRegExStrip, 8);
        data.left = new FormAttachment(0, 50);
        data.right = new FormAttachment(100, -50);
        btnRegExHelp.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnRegExHelp, 10);
        data.left = new FormAttachment(0, 10);
        lblTestHere.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblTestHere, 8);
        data.left = new FormAttachment(0, 10);
        lblTestData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblTestHere, 8);
        data.left = new FormAttachment(0, 120);
        data.right = new FormAttachment(100, -10);
        data.height = 80;
        txtTestData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtTestData, 8);
        data.left = new FormAttachment(0, 10);
        lblTestResult.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtTestData, 8);
        data.left = new FormAttachment(0, 120);
        data.right = new FormAttachment(100, -10);
        data.height = 80;
        txtTestResult.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtTestResult, 15);
        data.left = new FormAttachment(0, 50);
        data.right = new FormAttachment(100, -50);
        btnTest.setLayoutData(data);

        // Styles are applied after every child has been created, so all of them are included.
        Utils.changeStyles(composite);

        // load the stored replacements; those without a replacement value are listed as strips
        String replacements = "";
        // How the stored value is found depends on type. A Field supplies its replace string
        // directly, while a Variable and a plain field map both supply the "REPLACE" entry of a
        // map. Any other type leaves the string empty, so no strips are loaded.
        if (type == 0) {
            Field field = (Field) object;
            replacements = field.getReplaceString();
        } else if (type == 2) {
            Variable var = (Variable) object;
            HashMap fieldMap = var.getFieldMap();
            replacements = (String) fieldMap.get("REPLACE");
        } else if (type == 1) {
            HashMap fieldMap = (HashMap) object;
            replacements = (String) fieldMap.get("REPLACE");
        }

        if (replacements != null && replacements.length() > 0) {
            boolean stripFound = false;
            StringTokenizer tokenizer = new StringTokenizer(replacements, "\u001e");
            while (tokenizer.hasMoreTokens()) {
                String pair = tokenizer.nextToken();
                int pairIdx = pair.indexOf('\u001f');
                if (pairIdx > -1 && pairIdx <= pair.length()) {
                    String testForReplacementValue = pair.substring(pair.indexOf('\u001f'));
                    if (testForReplacementValue.length() == 1) {
                        stripFound = true;
                        String strip = pair.substring(0, pair.indexOf('\u001f'));
                        // The leading marker is removed and shown as a trailing tag instead, which
                        // is the display shape the rest of the tab parses.
                        if (strip.startsWith("\u001d")) {
                            strip = strip.substring(1);
                            strip += " " + LocalizedText.getLocalizedString("[REG_EX]");
                        } else if (strip.startsWith("\u001c")) {
                            strip = strip.substring(1);
                            strip += " " + LocalizedText.getLocalizedString("[XPATH]");
                        } else if (strip.startsWith("\u001b")) {
                            strip = strip.substring(1);
                            strip += " " + LocalizedText.getLocalizedString("[JSONPATH]");
                        } else {
                            strip += " " + LocalizedText.getLocalizedString("[VERBATIM]");
                        }

                        TreeItem item = new TreeItem(strippingTree, SWT.NONE);
                        item.setText(strip);
                        item.setImage(ImageManager.imgGlobalSubstitution16);
                    }
                }
            }
            // When at least one strip was loaded, the top item is selected and shown in the edit
            // controls. The encoded strings are then rebuilt from the tree so that they match what
            // is displayed.
            if (stripFound) {
                TreeItem root = strippingTree.getTopItem();
                strippingTree.setSelection(new TreeItem[]{root});
                selectStrip();
                recreateStrips();
            }
        }
    }
}
