/*
 * A composite that uses a FormLayout to build labelled input rows and place them on the screen.
 * Its create methods make labels, text fields, combos, checkboxes and push buttons. The ellipsis
 * button opens a session-variable wizard and the path button opens a file dialog. Its position
 * methods attach FormData that sets each control 8 pixels below a given control, or 8 pixels below
 * the top edge when none is given. A typical row has the label at x=10, the field from x=150 to a
 * right margin of 10, 40 or 70 pixels, and the optional ellipsis and path buttons in that margin.
 * The only per-instance state is the optional layout callback used by layout().
 */
package com.norsalor.bridgegate.gui.widgets;

import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.callbacks.LayoutCallback;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard2;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class BridgeGateComposite extends Composite {

    /**
     * When null, layout() passes the re-layout on to the parent composite instead.
     */
    private LayoutCallback refreshLayoutCallback = null;

    public BridgeGateComposite(final Composite parent, final int style) {
        super(parent, style);
        // Only a FormLayout reads the FormData that every position helper here attaches, so this
        // layout has to stay in place for the helpers to work.
        final FormLayout layout = new FormLayout();
        setLayout(layout);
    }

    public LayoutCallback getRefreshLayoutCallback() {
        return refreshLayoutCallback;
    }

    public void setRefreshLayoutCallback(LayoutCallback refreshLayoutCallback) {
        this.refreshLayoutCallback = refreshLayoutCallback;
    }

    /**
     * After laying out its own children, it asks the callback or the parent to lay out again, so
     * size changes reach the enclosing screen. Only this no-argument overload is extended.
     */
    @Override
    public void layout() {
        super.layout();
        if (refreshLayoutCallback != null) {
            refreshLayoutCallback.layout();
        } else {
            getParent().layout();
        }
    }

    /**
     * Places the child composite directly under top with no gap, stretched from the left edge (0%)
     * to the right edge (100%), and then applies Utils.changeStyles to it.
     */
    public void setCompositePosition(Composite comp, Control top) {
        FormData data = new FormData();
        data.top = new FormAttachment(top, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        comp.setLayoutData(data);
        Utils.changeStyles(comp);
    }

    public Label createLabel(String nonLocalizedValue) {
        return createLabel(this, nonLocalizedValue);
    }

    /**
     * The key is looked up through LocalizedText before display. Utils.changeStyles runs on the
     * parent after the label has been added to it.
     */
    public Label createLabel(Composite parent, String nonLocalizedValue) {
        final Label lbl = new Label(parent, SWT.NONE);
        lbl.setText(LocalizedText.getLocalizedString(nonLocalizedValue));
        Utils.changeStyles(parent);
        return lbl;
    }

    public Text createText(String defaultValue) {
        return createText(this, defaultValue, SWT.SINGLE | SWT.BORDER);
    }

    public Text createText(Composite parent, String defaultValue) {
        return createText(parent, defaultValue, SWT.SINGLE | SWT.BORDER);
    }

    /**
     * If any character in the edit is in the set, the whole edit is vetoed. For example, with '/'
     * in the set, pasting "a/b" inserts nothing, not "ab".
     */
    public Text createValidatingText(final String defaultValue, final Set<Character> invalidCharacters) {
        Text txt = createText(defaultValue);
        return addVerifyListener(txt, new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                // The check covers the typed character and every character of the inserted text,
                // so pasted text is filtered too.
                if (invalidCharacters.contains(e.character)) {
                    e.doit = false;
                }
                // For deletions the inserted text is empty, so this loop does nothing and only
                // e.character is checked.
                for (char c : e.text.toCharArray()) {
                    if (invalidCharacters.contains(c)) {
                        e.doit = false;
                    }
                }
            }
        });
    }

    /**
     * The style is passed to the widget unchanged. The shorter overloads use SWT.SINGLE |
     * SWT.BORDER.
     */
    public Text createText(Composite parent, String defaultValue, int style) {
        final Text txt = new Text(parent, style);
        txt.setText(defaultValue);
        return txt;
    }

    /**
     * Creates the checkbox in this composite. The label is set as given, with no localization
     * lookup.
     */
    public Button createCheckbox(String label, boolean defaultValue) {
        final Button btn = new Button(this, SWT.CHECK);
        btn.setText(label);
        btn.setSelection(defaultValue);
        return btn;
    }

    /**
     * The generic return type keeps the concrete Text subtype, so a call can wrap widget creation
     * and still return the same typed widget.
     */
    public <A extends Text> A addSelectionListener(A widget, SelectionListener listener) {
        widget.addSelectionListener(listener);
        return widget;
    }

    public <A extends Text> A addVerifyListener(A widget, VerifyListener listener) {
        widget.addVerifyListener(listener);
        return widget;
    }

    public <A extends Text> A addModifyListener(A widget, ModifyListener listener) {
        widget.addModifyListener(listener);
        return widget;
    }

    /**
     * There is no right attachment, so the control keeps its preferred width. This is used for
     * labels in the left column.
     */
    public void setPosition(Control target, Control top) {
        FormData data = new FormData();
        data.top = (top == null ? new FormAttachment(0, 8) : new FormAttachment(top, 8));
        data.left = new FormAttachment(0, 10);
        target.setLayoutData(data);
    }

    public void setCheckboxPosition(Button target, Control top) {
        setTextPosition(target, top, false);
    }

    public void setLabelPosition(Label target, Control top) {
        setPosition(target, top);
    }

    /**
     * The field starts at x=150. A right margin of 40 instead of 10 leaves room for the ellipsis
     * button, which setEllipsisPosition stretches from the field's right edge plus 1 to 10 pixels
     * from the parent's right edge, about 29 pixels.
     */
    public void setTextPosition(Control target, Control top, boolean showEllipsis) {
        FormData data = new FormData();
        data.top = (top == null ? new FormAttachment(0, 8) : new FormAttachment(top, 8));
        data.left = new FormAttachment(0, 150);
        if(showEllipsis){
            data.right = new FormAttachment(100, -40);
        }
        else
        {
            data.right = new FormAttachment(100, -10);
        }
        target.setLayoutData(data);
    }

    /**
     * The right margin grows with the buttons shown. Both shown gives 70 (ellipsis from the field
     * to 40, path from the ellipsis to 10). Ellipsis only gives 40. Otherwise it is 10, so a path
     * button alone gets no reserved space.
     */
    public void setTextPosition(Control target, Control top, boolean showPath, boolean showEllipsis) {
        FormData data = new FormData();
        data.top = (top == null ? new FormAttachment(0, 8) : new FormAttachment(top, 8));
        data.left = new FormAttachment(0, 150);

        if(showEllipsis && showPath) {
            data.right = new FormAttachment(100, -70);
        } else if (showEllipsis ) {
            data.right = new FormAttachment(100, -40);
        } else {
            data.right = new FormAttachment(100, -10);
        }
        target.setLayoutData(data);
    }

    /**
     * Spans the full row from x=10 to 10 pixels from the right, for a control with no label
     * column.
     */
    public void setTextPositionFillScreen(Control target, Control top) {
        FormData data = new FormData();
        data.top = (top == null ? new FormAttachment(0, 8) : new FormAttachment(top, 8));
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        target.setLayoutData(data);
    }

    /**
     * Because left and right are both attached, FormLayout takes the width from those attachments
     * rather than the width of 10. A hidden button keeps its layout data, while the field's margin
     * computed with showEllipsis=false already takes back its space.
     */
    public void setEllipsisPosition(Button target, Control top, Control left, boolean showEllipsis) {
        FormData data = new FormData();
        data.top = (top == null ? new FormAttachment(0, 8) : new FormAttachment(top, 8));
        data.left = new FormAttachment(left, 1);
        data.right = new FormAttachment(100, -10);
        data.width = 10;
        data.height = 20;
        if (!showEllipsis) {
            target.setVisible(false);
        }
        target.setLayoutData(data);
    }

    /**
     * All three controls are attached to the same top, so they share one row. The ellipsis
     * button's left edge follows the text field's right edge.
     */
    public void setLinePositions(Label label, Text text, Button ellipsis, Control top, boolean showEllipsis) {
        setLabelPosition(label, top);
        setTextPosition(text, top, showEllipsis);
        setEllipsisPosition(ellipsis, top, text, showEllipsis);
    }

    public void setLinePositions(Label label, Text text, Button ellipsis, Control top, boolean showEllipsis,
                                 Button path, boolean showPath) {
        setLabelPosition(label, top);
        // The two flags are passed in the order (showPath, showEllipsis), matching the order this
        // overload declares them in.
        setTextPosition(text, top, showPath, showEllipsis);
        // Without a path button, the ellipsis takes the single-button layout up to 10 pixels from
        // the right edge, whatever showPath is.
        if (path != null) {
            setEllipsisAndPathPosition(ellipsis, top, text, showEllipsis, path, showPath);
        } else {
            setEllipsisPosition(ellipsis, top, text, showEllipsis);
        }
    }

    /**
     * Chains the two buttons after the field. The ellipsis runs to 40 pixels from the right, and
     * the path button follows it to 10 pixels from the right. Each is hidden on its own flag.
     */
    public void setEllipsisAndPathPosition(Button ellipsis, Control top, Control left, boolean showEllipsis,
                                           Button path, boolean showPath) {
        FormData data = new FormData();
        data.top = (top == null ? new FormAttachment(0, 8) : new FormAttachment(top, 8));
        data.left = new FormAttachment(left, 1);
        data.right = new FormAttachment(100, -40);
        data.width = 10;
        data.height = 20;
        if (!showEllipsis) {
            ellipsis.setVisible(false);
        }
        ellipsis.setLayoutData(data);

        data = new FormData();
        data.top = (top == null ? new FormAttachment(0, 8) : new FormAttachment(top, 8));
        data.left = new FormAttachment(ellipsis, 1);
        data.right = new FormAttachment(100, -10);
        data.width = 10;
        data.height = 20;
        if (!showPath) {
            path.setVisible(false);
        }
        path.setLayoutData(data);
    }

    /**
     * On click, the widget, the description and the field's current text go into a map under fixed
     * keys, and WFSessionVarWizard2 is built with it. Any Throwable is shown in an
     * ExceptionScreen, so it never leaves the listener.
     */
    public Button createEllipsisButton(Composite parent, final String description, final Text target) {
        final Button btn = new Button(parent, SWT.PUSH);
        btn.setText("...");
        btn.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(final Event e) {
                try {
                    HashMap<String, Object> props = new HashMap<String, Object>();
                    props.put("TXT_REMOTE", target);
                    props.put("TYPE", description);
                    props.put("MODIFIED_VALUE", target.getText());
                    new WFSessionVarWizard2(props, true);
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        return btn;
    }

    //TODO: rm duplicated code
    public Button createEllipsisButton(Composite parent, final String description, final Combo target) {
        // A read-only combo is rejected here with an IllegalArgumentException when the button is
        // created, not when it is clicked.
        Preconditions.checkArgument((target.getStyle() & SWT.READ_ONLY) == 0);
        final Button btn = new Button(parent, SWT.PUSH);
        btn.setText("...");
        btn.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(final Event e) {
                try {
                    HashMap<String, Object> props = new HashMap<String, Object>();
                    props.put("TXT_REMOTE", target);
                    props.put("TYPE", description);
                    props.put("MODIFIED_VALUE", target.getText());
                    new WFSessionVarWizard2(props, true);
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        return btn;
    }

    /**
     * Uses the same 150 and -10 offsets as a text field without an ellipsis button.
     */
    public void setComboPosition(Combo cmb, Control top) {
        cmb.setLayoutData(getPosition(top, 150, -10));
    }

    public void setComboPosition(Combo cmb, Control top, int left, int right) {
        cmb.setLayoutData(getPosition(top, left, right));
    }

    /**
     * Lays out a combo in the same label, field and ellipsis row as setLinePositions does for a
     * text field.
     */
    public void setComboPositions(Label label, Combo cmb, Button ellipsis, Control top, boolean showEllipsis) {
        setLabelPosition(label, top);
        setTextPosition(cmb, top, showEllipsis);
        setEllipsisPosition(ellipsis, top, cmb, showEllipsis);
    }

    /**
     * right is an offset from the right edge, so callers pass a negative value. For example,
     * getPosition(null, 150, -10) gives top 8, left 150 and a right edge 10 pixels inside the
     * parent.
     */
    public FormData getPosition(Control top, int left, int right) {
        final FormData data = new FormData();
        data.top = (top == null ? new FormAttachment(0, 8) : new FormAttachment(top, 8));
        data.left = new FormAttachment(0, left);
        data.right = new FormAttachment(100, right);
        return data;
    }

    public FormData getPosition(Control top, int left) {
        final FormData data = new FormData();
        data.top = (top == null ? new FormAttachment(0, 8) : new FormAttachment(top, 8));
        data.left = new FormAttachment(0, left);
        return data;
    }

    /**
     * top is an absolute offset from the parent's top edge, not from another control.
     */
    public FormData getPosition(int top, int left, int right) {
        final FormData data = new FormData();
        data.top = new FormAttachment(0, top);
        data.left = new FormAttachment(0, left);
        data.right = new FormAttachment(100, right);
        return data;
    }

    public FormData getPosition(int top, int left) {
        final FormData data = new FormData();
        data.top = new FormAttachment(0, top);
        data.left = new FormAttachment(0, left);
        return data;
    }

    /**
     * All four edges are attached to 0%, which collapses the control to zero size at the top-left
     * corner. This hides it in the layout without disposing it.
     */
    public FormData invisible() {
        final FormData inv = new FormData();
        inv.top = new FormAttachment(0);
        inv.left = new FormAttachment(0);
        inv.right = new FormAttachment(0);
        inv.bottom = new FormAttachment(0);
        return inv;
    }

    /**
     * Read-only, so the user can only pick one of the listed values.
     */
    public Combo createCombo(Iterable<String> values, Option<String> defaultValue) {
        return createCombo(values, defaultValue, SWT.READ_ONLY);
    }

    /**
     * Editable, so the default is also written as the text. For example, with values [a, b] and
     * default "c", item 0 is selected first and the text then becomes "c".
     */
    public Combo createEditableCombo(Iterable<String> values, Option<String> defaultValue) {
        Combo combo = createCombo(values, defaultValue, SWT.NONE);
        for (String value : defaultValue) {
            combo.setText(value);
        }
        return combo;
    }

    protected Combo createCombo(Iterable<String> values, Option<String> defaultValue, int style) {
        final Combo cmb = new Combo(this, SWT.DROP_DOWN | style);
        for (String s : values) {
            cmb.add(s);
        }
        // The Option is iterated as a collection of zero or one element, so the loop body runs
        // only when a default is present. A missing or unlisted default selects index 0. With no
        // values, select(0) is out of range and SWT ignores it.
        int selectIndex = 0;
        for (String value : defaultValue) {
            selectIndex = cmb.indexOf(value);
            if (selectIndex == -1) {
                selectIndex = 0;
            }
        }
        cmb.select(selectIndex);
        return cmb;
    }

    public Combo createLocalizedCombo(Iterable<String> values, Option<String> defaultValue) {
        // Both the values and the default are localized, so the indexOf match in createCombo
        // compares localized strings, and the combo's text is the localized form.
        // FluentIterable.transform is lazy and is read once while the items are added.
        Iterable<String> localizedValues = FluentIterable.from(values).transform(Functions.toLocalizedString);
        return createCombo(localizedValues, defaultValue.map(Functions.toLocalizedString));
    }

	public Combo createEditableLocalizedCombo(Iterable<String> values, Option<String> defaultValue) {
        Iterable<String> localizedValues = FluentIterable.from(values).transform(Functions.toLocalizedString);
        return createEditableCombo(localizedValues, defaultValue.map(Functions.toLocalizedString));
    }

    /**
     * Unlike the other createCheckbox, this one takes an explicit parent. A null callback is
     * allowed and simply adds no listener.
     */
    public Button createCheckbox(Composite parent, String label, boolean defaultValue, Listener callback) {
        Button checkbox = new Button(parent, SWT.CHECK);
        checkbox.setText(label);
        checkbox.setSelection(defaultValue);
        if (callback != null) {
            // The callback fires whenever the selection changes, by mouse or keyboard.
            checkbox.addListener(SWT.Selection, callback);
        }
        return checkbox;
    }

    /**
     * Also attaches the bottom edge to 100%, so the view form fills all the space below top.
     */
    public void setViewFormPosition(ViewForm viewFrom, Control top) {
        FormData data = new FormData();
        data.top = (top == null ? new FormAttachment(0, 8) : new FormAttachment(top, 8));
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.bottom = new FormAttachment(100, 0);
        viewFrom.setLayoutData(data);
    }

    /**
     * positions the path button to the right of the given control
     */
    public void setPathButtonPosition(Button target, Control top, Control left, boolean showPath) {
        FormData data = new FormData();
        data.top = (top == null ? new FormAttachment(0, 8) : new FormAttachment(top, 8));
        data.left = new FormAttachment(left, 1);
        data.right = new FormAttachment(100, -10);
        data.width = 10;
        data.height = 20;
        if (!showPath) {
            target.setVisible(false);
        }
        target.setLayoutData(data);
    }

    /**
     * creates a button that opens a file dialog and writes the chosen file into the text field
     */
    public Button createPathButton(Composite parent, final String description, final Text target) {
        // The dialog opens in the last directory saved through the static ClientController
        // accessor, so every path button shares that starting folder. open() returns null on
        // cancel, which leaves both the field and the saved folder unchanged.
        final Button btn = new Button(parent, SWT.PUSH);
        btn.setImage(ImageManager.imgFolder16);
        btn.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(final Event event) {
                try {
                    FileDialog dialog = new FileDialog(parent.getShell(), SWT.OPEN);
                    dialog.setText(description);
                    // Filter names and extensions are matched by index: "XML Files" goes with
                    // *.xml, and "All Files (*.*)" goes with *.*.
                    dialog.setFilterNames(new String[] { "XML Files", "All Files (*.*)" });
                    dialog.setFilterExtensions(new String[] { "*.xml", "*.*" });
                    String lastPath = ClientController.getFileChooserLastLocation();
                    dialog.setFilterPath(lastPath);
                    String file = dialog.open();
                    if (file != null) {
                        // Saves the chosen file's parent directory before writing the full path
                        // into the field, so the next dialog opens in that directory.
                        ClientController.setFileChooserLastLocation(new File(file).getParent());
                        target.setText(file);
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        return btn;
    }
}
