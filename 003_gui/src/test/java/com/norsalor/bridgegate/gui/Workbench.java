package com.norsalor.bridgegate.gui;

import com.norsalor.bridgegate.gui.control.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs the Workbench (XMLEditor.main) in the test's JVM and, once a window shows, the given
 * steps on its UI thread, one after the other: a step that answers false is asked again 200 ms
 * later. Then the main window closes and main returns. Needs an X display (xvfb-run in CI).
 */
final class Workbench {
    private final List<BooleanSupplier> steps = new ArrayList<>();
    private Throwable failure;
    private long deadline;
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
            while (started && !steps.isEmpty() && steps.get(0).getAsBoolean()) {
                steps.remove(0);
                done++;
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
}
