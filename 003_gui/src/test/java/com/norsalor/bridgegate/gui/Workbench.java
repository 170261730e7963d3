package com.norsalor.bridgegate.gui;

import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.gui.screen.inbound.InboundSash;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundSash;
import com.norsalor.bridgegate.gui.screen.save.SaveDialog;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Runs the Workbench (XMLEditor.main) in the test's JVM and, once a window shows, the given
 * steps on its UI thread, one after the other: a step that answers false is asked again 200 ms
 * later. Then the main window closes and main returns. Needs an X display (xvfb-run in CI).
 */
final class Workbench {
    private final List<BooleanSupplier> steps = new ArrayList<>();
    private Throwable failure;
    private long deadline, settled;
    private int done;
    private boolean running, finished;

    Workbench step(BooleanSupplier step) {
        steps.add(step);
        return this;
    }

    Workbench step(Runnable step) {
        return step(() -> { step.run(); return true; });
    }

    void run(String... args) throws Throwable {
        Thread watcher = new Thread(() -> {
            while (Session.getAttribute("DISPLAY") == null)
                try { Thread.sleep(100); } catch (InterruptedException e) { return; }
            deadline = System.currentTimeMillis() + 60_000;
            Display display = (Display) Session.getAttribute("DISPLAY");
            display.asyncExec(() -> next(display));
        });
        watcher.setDaemon(true);
        watcher.start();
        try {
            XMLEditor.main(args);
            ((Display) Session.getAttribute("DISPLAY")).dispose();
        } finally {
            if (failure != null)
                throw failure; // the first fault, not what closing the windows caused
        }
    }

    /**
     * Polls every 200 ms, also while a dialog runs its own event loop inside a step; a step
     * is not run again while one is running. On time-out every window closes, dialogs too.
     */
    private void next(Display display) {
        if (finished || display.isDisposed())
            return;
        display.timerExec(200, () -> next(display));
        try {
            if (System.currentTimeMillis() > deadline) {
                List<String> open = new ArrayList<>();
                for (Shell shell : display.getShells())
                    open.add(shell.getText());
                throw new AssertionError("step " + (done + 1) + " timed out; windows: " + open);
            }
            if (running)
                return;
            running = true;
            Shell main = (Shell) Session.getAttribute("SHELL");
            boolean started = false; // the main window or a dialog (login) shows
            for (Shell shell : display.getShells())
                started |= shell.isVisible() && shell != XMLEditor.getInstance().splashScreen;
            // one step a poll, the next one a second later: a page that a step opened in an embedded
            // browser is left to start loading before a later step can close it (WebKitGTK can crash
            // when a browser is disposed while its page is just starting)
            if (started && !steps.isEmpty() && System.currentTimeMillis() >= settled && steps.get(0).getAsBoolean()) {
                steps.remove(0);
                done++;
                settled = System.currentTimeMillis() + 1000;
                deadline = settled + 60_000;
            }
            running = false;
            if (steps.isEmpty() && inMainLoop()) {
                finished = true;
                main.dispose();
            }
        } catch (Throwable t) {
            if (failure == null)
                failure = t;
            finished = true;
            for (Shell shell : display.getShells())
                shell.dispose();
        }
    }

    /** True when the poll comes from the Workbench's own event loop, not from a dialog's or the start's. */
    private static boolean inMainLoop() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        int loops = 0;
        String caller = null;
        for (int i = 0; i + 1 < stack.length; i++)
            if (stack[i].getMethodName().equals("readAndDispatch")) {
                loops++;
                caller = stack[i + 1].getClassName() + "." + stack[i + 1].getMethodName();
            }
        return loops == 1 && (XMLEditor.class.getName() + ".init").equals(caller);
    }

    /** The embedded browser under the control whose page address holds the text, or null. */
    static Browser browser(Control control, String url) {
        if (control instanceof Browser && ((Browser) control).getUrl().contains(url))
            return (Browser) control;
        if (control instanceof Composite)
            for (Control child : ((Composite) control).getChildren()) {
                Browser b = browser(child, url);
                if (b != null)
                    return b;
            }
        return null;
    }

    /** Logs in off-line as the last user, who works on the local accounts (saves record the user). */
    Workbench offLine() {
        ClientController.setLastLoginUserName("designer");
        ClientController.setLastLoginPassword("secret");
        return step(() -> LoginTest.login(LocalizedText.getLocalizedString("OFF_LINE_MODE"), "designer", "secret"))
                .step(() -> ClientController.isOffLineMode());
    }

    /** Opens the outbound template in its designer and selects the first item of its layout whose data passes the test. */
    Workbench outboundItem(String template, Predicate<Object> data) {
        return step(() -> SashManager.showOutboundTemplateScreen())
                .step(() -> select(outbound().workflowNavigatorTree, template))
                .step(() -> {
                    TreeItem item = item(outbound().bodyTree.getItems(), data);
                    return item != null && select(outbound().bodyTree, item.getText());
                });
    }

    static OutboundSash outbound() {
        return (OutboundSash) Session.getAttribute("CURRENT_SASH");
    }

    static InboundSash inbound() {
        return (InboundSash) Session.getAttribute("CURRENT_SASH");
    }

    /** Saves everything through File > Save: the Save dialog's "save selected items", then Close. */
    Workbench saveAll() {
        return step(() -> Display.getCurrent().asyncExec(() -> new SaveDialog(false)))
                .step(() -> click(LocalizedText.getLocalizedString("BTN_SAVE_SEL_ITEMS"), true))
                .step(() -> click(LocalizedText.getLocalizedString("BTN_CLOSE"), !saveButton().isEnabled()));
    }

    /**
     * Drags the selected items of one tree onto an item (or the empty space: null) of another
     * through the trees' own drag source and drop target, as a mouse drag does.
     */
    static void drag(Tree from, Tree to, TreeItem onto) {
        Event start = dndEvent(), drop = dndEvent(), end = dndEvent();
        start.doit = end.doit = true;
        ((DragSource) from.getData(DND.DRAG_SOURCE_KEY)).notifyListeners(DND.DragStart, start);
        drop.item = onto;
        drop.detail = DND.DROP_COPY;
        ((DropTarget) to.getData(DND.DROP_TARGET_KEY)).notifyListeners(DND.Drop, drop);
        ((DragSource) from.getData(DND.DRAG_SOURCE_KEY)).notifyListeners(DND.DragEnd, end);
    }

    /** The event SWT's drag and drop listeners take (a class of its own package). */
    private static Event dndEvent() {
        try {
            Constructor<?> make = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
            make.setAccessible(true);
            return (Event) make.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Selects the item as a click does. */
    static boolean select(Tree tree, String text) {
        TreeItem item = item(tree.getItems(), text);
        if (item == null)
            return false;
        tree.setSelection(item);
        Event event = new Event();
        event.item = item;
        event.button = 1;
        tree.notifyListeners(SWT.MouseDown, event);
        tree.notifyListeners(SWT.Selection, event);
        tree.notifyListeners(SWT.MouseUp, event);
        return true;
    }

    static TreeItem item(TreeItem[] items, String text) {
        for (TreeItem item : items) {
            if (item.getText().equals(text) || item.getData() instanceof Field && text.equalsIgnoreCase(((Field) item.getData()).getMapName()))
                return item;
            TreeItem found = item(item.getItems(), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The first item below these whose data passes the test, or null. */
    static TreeItem item(TreeItem[] items, Predicate<Object> data) {
        for (TreeItem item : items) {
            if (data.test(item.getData()))
                return item;
            TreeItem found = item(item.getItems(), data);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The text box placed right after the label with this text. */
    static Text textAfter(Composite parent, String label) {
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

    /** The button with this text in the open window with this title, or null. */
    static Button button(String title, String text) {
        for (Shell shell : Display.getCurrent().getShells())
            if (shell.isVisible() && shell.getText().equals(title)) {
                Button b = button(shell, text);
                if (b != null)
                    return b;
            }
        return null;
    }

    private static Button button(Composite parent, String text) {
        for (Control c : parent.getChildren()) {
            if (c instanceof Button && text.equals(((Button) c).getText()))
                return (Button) c;
            Button b = c instanceof Composite ? button((Composite) c, text) : null;
            if (b != null)
                return b;
        }
        return null;
    }

    private static Button saveButton() {
        return button(LocalizedText.getLocalizedString("TIT_BG_CLIENT_SAVE"), LocalizedText.getLocalizedString("BTN_SAVE_SEL_ITEMS"));
    }

    /** Clicks the Save dialog's button once it shows with this text and the condition holds. */
    private static boolean click(String text, boolean when) {
        Button button = button(LocalizedText.getLocalizedString("TIT_BG_CLIENT_SAVE"), text);
        if (button == null || !button.isEnabled() || !when)
            return false;
        button.notifyListeners(SWT.Selection, new Event());
        return true;
    }

    /**
     * Clicks, once the window titled by this key shows it enabled, the button named by the other
     * key; what it opens runs on its own while the next steps go on.
     */
    static boolean press(String titleKey, String buttonKey) {
        Button button = button(LocalizedText.getLocalizedString(titleKey), LocalizedText.getLocalizedString(buttonKey));
        if (button == null || !button.isEnabled())
            return false;
        Display.getCurrent().asyncExec(() -> button.notifyListeners(SWT.Selection, new Event()));
        return true;
    }

    /** Right-clicks the control and chooses the item named by the key from its pop-up menu (or its sub-menus), as press does. */
    static boolean menu(Control control, String key) {
        Event right = new Event(); // the right click that (re)builds some pop-up menus
        right.button = 3;
        control.notifyListeners(SWT.MouseDown, right);
        MenuItem item = menuItem(control.getMenu(), LocalizedText.getLocalizedString(key));
        if (item == null || !item.isEnabled())
            return false;
        Display.getCurrent().asyncExec(() -> item.notifyListeners(SWT.Selection, new Event()));
        return true;
    }

    static MenuItem menuItem(Menu menu, String text) {
        if (menu != null)
            for (MenuItem item : menu.getItems()) {
                MenuItem found = text.equals(item.getText()) ? item : menuItem(item.getMenu(), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Names, in the first text box of the wizard titled by this key, what it makes, and presses Finish. */
    static boolean finish(String titleKey, String name) {
        return enter(titleKey, name, "BTN_FINISH");
    }

    /** Types the text into the first text box of the wizard titled by this key and presses the button named by the other key while the box keeps the focus, as Enter does on the default button. */
    static boolean enter(String titleKey, String text, String buttonKey) {
        Text box = text(titleKey);
        if (box == null)
            return false;
        box.setText(text);
        return press(titleKey, buttonKey);
    }

    /** Closes every window titled by this key, dialogs that run their own event loop too; answers true. */
    static boolean close(String titleKey) {
        for (Shell shell : Display.getCurrent().getShells())
            if (shell.getText().equals(LocalizedText.getLocalizedString(titleKey)))
                shell.dispose();
        return true;
    }

    /** Closes the native message boxes (GTK dialogs that SWT's window list does not show); answers whether one was open. */
    static boolean closeMessageBoxes() {
        boolean closed = false;
        for (long l = GTK.gtk_window_list_toplevels(); l != 0; l = OS.g_list_next(l))
            if ("GtkMessageDialog".equals(Converter.cCharPtrToJavaString(OS.G_OBJECT_TYPE_NAME(OS.g_list_data(l)), false))) {
                OS.g_signal_emit_by_name(OS.g_list_data(l), Converter.javaStringToCString("close"));
                closed = true;
            }
        return closed;
    }

    /** The first text box of the open window titled by this key, or null. */
    static Text text(String titleKey) {
        for (Shell shell : Display.getCurrent().getShells())
            if (shell.isVisible() && shell.getText().equals(LocalizedText.getLocalizedString(titleKey)))
                for (Control c : shell.getChildren())
                    if (c instanceof Text)
                        return (Text) c;
        return null;
    }
}
