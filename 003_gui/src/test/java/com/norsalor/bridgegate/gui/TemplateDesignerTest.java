package com.norsalor.bridgegate.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.inbound.InboundController;
import com.norsalor.bridgegate.gui.screen.inbound.InboundSash;
import com.norsalor.bridgegate.gui.screen.save.SaveDialog;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/**
 * The inbound template designer on ../accounts: a field's description is edited in the field
 * screen, saved through the Save dialog, and read back when the template is reloaded from disk.
 * Works on a copy of the sample template in an account of its own.
 */
class TemplateDesignerTest {
    private String description;

    @Test
    void anEditedTemplateIsSavedAndReadBackOnReopen() throws Throwable {
        Path dir = Files.createDirectories(Paths.get("../accounts/designer/grp/inbound_templates"));
        Files.copy(Paths.get("../accounts/acct/grp/inbound_templates/people_in.xml"), dir.resolve("people_in.xml"),
                StandardCopyOption.REPLACE_EXISTING);
        Preferences.of("/bridgegate/client/4.0/account").put("ACCOUNT_NAME", "designer");
        new Workbench()
                .step(() -> SashManager.showInboundTemplateScreen())
                .step(() -> select(sash().workflowNavigatorTree, "people_in"))
                .step(() -> select(sash().bodyTree, "NAME"))
                .step(() -> {
                    Text text = textAfter((Shell) Session.getAttribute("SHELL"), LocalizedText.getLocalizedString("LBL_DESC"));
                    if (text == null)
                        return false;
                    text.setText("who");
                    text.notifyListeners(SWT.FocusOut, new Event());
                    return true;
                })
                .step(() -> Display.getCurrent().asyncExec(() -> new SaveDialog(false)))
                .step(() -> click(LocalizedText.getLocalizedString("BTN_SAVE_SEL_ITEMS"), true))
                .step(() -> click(LocalizedText.getLocalizedString("BTN_CLOSE"), !saveButton().isEnabled()))
                .step(() -> InboundController.reloadInboundTemplate(false))
                .step(() -> {
                    description = ((Field) item(sash().bodyTree.getItems(), "NAME").getData()).getDescr();
                })
                .run("-nologin");
        assertEquals("who", description);
    }

    private static InboundSash sash() {
        return (InboundSash) Session.getAttribute("CURRENT_SASH");
    }

    /** Selects the item as a click does. */
    private static boolean select(Tree tree, String text) {
        TreeItem item = item(tree.getItems(), text);
        if (item == null)
            return false;
        tree.setSelection(item);
        Event event = new Event();
        event.item = item;
        tree.notifyListeners(SWT.Selection, event);
        return true;
    }

    private static TreeItem item(TreeItem[] items, String text) {
        for (TreeItem item : items) {
            if (item.getText().equals(text) || item.getData() instanceof Field && text.equalsIgnoreCase(((Field) item.getData()).getMapName()))
                return item;
            TreeItem found = item(item.getItems(), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The text box placed right after the label with this text. */
    private static Text textAfter(Composite parent, String label) {
        Control[] children = parent.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof Label && label.equals(((Label) children[i]).getText())
                    && i + 1 < children.length && children[i + 1] instanceof Text && children[i + 1].isVisible())
                return (Text) children[i + 1];
            if (children[i] instanceof Composite) {
                Text found = textAfter((Composite) children[i], label);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static Shell saveShell() {
        for (Shell shell : Display.getCurrent().getShells())
            if (shell.getText().equals(LocalizedText.getLocalizedString("TIT_BG_CLIENT_SAVE")))
                return shell;
        return null;
    }

    private static Button button(String text) {
        Shell shell = saveShell();
        if (shell != null)
            for (Control c : shell.getChildren())
                if (c instanceof Button && text.equals(((Button) c).getText()))
                    return (Button) c;
        return null;
    }

    private static Button saveButton() {
        return button(LocalizedText.getLocalizedString("BTN_SAVE_SEL_ITEMS"));
    }

    /** Clicks the Save dialog's button once it shows with this text and the condition holds. */
    private static boolean click(String text, boolean when) {
        Button button = button(text);
        if (button == null || !button.isEnabled() || !when)
            return false;
        button.notifyListeners(SWT.Selection, new Event());
        return true;
    }
}
