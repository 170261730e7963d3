/*
 * Starts the real editor through XMLEditor.main and checks, from the SWT UI thread, that the login
 * dialog shows its user name and password labels before the main window comes up with its title
 * and first menu. A daemon watcher thread waits for the Session to hold the Display, then sets a
 * 60-second deadline and queues poll on that Display. poll runs check, which re-arms itself every
 * 200 ms until the main window is finished, the deadline passes or an error occurs. Each sighting
 * is logged in seen, and the test compares that log with the expected two entries once main
 * returns.
 */
package com.norsalor.bridgegate.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** Needs an X display (xvfb-run in CI). Files go under the surefire working directory's parent. */
class WorkbenchStartTest {
    /**
     * Filled only on the UI thread and read by the test after main returns; an extra login
     * sighting, an unexpected window, a timeout or an error each add an entry, so any of them
     * fails the comparison.
     */
    private final List<String> seen = new ArrayList<>();
    /**
     * Set by the watcher before it queues the first poll.
     */
    private long deadline;

    @Test
    void startShowsTheLoginDialogOverTheMainWindow() throws Exception {
        Thread watcher = new Thread(() -> {
            // The test thread is blocked inside main at this point, so the watcher must find the
            // Display itself. An interrupt ends the watcher without scheduling any poll.
            while (Session.getAttribute("DISPLAY") == null)
                try { Thread.sleep(100); } catch (InterruptedException e) { return; }
            deadline = System.currentTimeMillis() + 60_000;
            Display display = (Display) Session.getAttribute("DISPLAY");
            // SWT widgets may only be touched on the Display's own thread.
            display.asyncExec(() -> poll(display));
        });
        // As a daemon, a watcher still sleeping cannot keep the JVM alive.
        watcher.setDaemon(true);
        watcher.start();

        XMLEditor.main(new String[0]); // returns when poll() disposes the main window
        ((Display) Session.getAttribute("DISPLAY")).dispose();

        assertEquals(List.of("login: " + labels("LBL_USER_NAME", "LBL_PASSWORD"),
                "main: " + labels("LBL_BG_CLIENT_3", "MNU_FILE")), seen);
    }

    /** Runs on the UI thread until the start is done: logs what shows, cancels the login, closes. */
    private void poll(Display display) {
        try {
            check(display);
        } catch (Throwable t) {
            // The failure becomes an entry in the log, and disposing every shell lets main return
            // so the assertion reports it.
            seen.add(t.toString());
            for (Shell shell : display.getShells())
                shell.dispose();
        }
    }

    private void check(Display display) {
        Shell main = (Shell) Session.getAttribute("SHELL");
        for (Shell shell : display.getShells()) {
            // Apart from the main window, hidden shells and the splash, each shell is either the
            // login dialog, found by its localized title, or unexpected.
            if (shell == main || !shell.isVisible() || shell == XMLEditor.getInstance().splashScreen)
                continue;
            if (shell.getText().equals(LocalizedText.getLocalizedString("TIT_BG_CLIENT"))) {
                List<String> labels = labels(shell);
                // Only the user name and password labels are kept, in the dialog's child order;
                // for example, labels [X, user, pass] give "user, pass".
                labels.retainAll(List.of(labels("LBL_USER_NAME", "LBL_PASSWORD").split(", ")));
                seen.add("login: " + String.join(", ", labels));
                // Firing Selection with no event object runs Cancel's listeners as a click would.
                button(shell, LocalizedText.getLocalizedString("BTN_CANCEL")).notifyListeners(SWT.Selection, null);
            } else {
                seen.add("unexpected window: " + shell.getText() + " " + labels(shell));
                shell.dispose();
            }
        }
        // Start is done only once the splash is disposed and main is visible; disposing main lets
        // main() return.
        if (main.isVisible() && XMLEditor.getInstance().splashScreen.isDisposed()) {
            seen.add("main: " + main.getText() + ", " + main.getMenuBar().getItem(0).getText());
            main.dispose();
        } else if (System.currentTimeMillis() > deadline) {
            seen.add("timed out");
            for (Shell shell : display.getShells())
                shell.dispose();
        } else {
            display.timerExec(200, () -> poll(display));
        }
    }

    /**
     * Joins the localized texts with ", ", the same form check logs.
     */
    private static String labels(String... keys) {
        List<String> texts = new ArrayList<>();
        for (String key : keys)
            texts.add(LocalizedText.getLocalizedString(key));
        return String.join(", ", texts);
    }

    /**
     * Only direct children are scanned, so labels nested in composites are missed.
     */
    private static List<String> labels(Shell shell) {
        List<String> texts = new ArrayList<>();
        for (Control c : shell.getChildren())
            if (c instanceof Label)
                texts.add(((Label) c).getText());
        return texts;
    }

    private static Button button(Shell shell, String text) {
        for (Control c : shell.getChildren())
            if (c instanceof Button && text.equals(((Button) c).getText()))
                return (Button) c;
        // Thrown on the UI thread, this is caught and logged by poll.
        throw new AssertionError("no button " + text);
    }
}
