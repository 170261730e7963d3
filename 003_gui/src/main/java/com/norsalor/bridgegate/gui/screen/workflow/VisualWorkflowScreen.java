package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * The diagram view of the selected workflow, shown in the center sash in visual mode. The page
 * visual.html is written by VisualWorkflowController.updateVisualWorkflowFile from the workflow
 * JSON. The page calls back applyWorkflowJson(json, action, sourceId, targetId) when the user
 * changes the diagram and selectWorkflowItem(id) when a node is clicked.
 */
public class VisualWorkflowScreen extends WorkflowScreenBase {

    /**
     * Static fields, so each new screen replaces them and they always refer to the last one built.
     */
    public static VisualWorkflowScreen currentVisualWorkflowScreen;
    public static SashForm sashForm;
    public static Browser browser;

    Shell shell;

    public VisualWorkflowScreen(SashForm centerSash) {
        System.out.println("<VisualWorkflowScreen> loading...");
        // The parent of the warning box and the save dialog.
        shell = (Shell) Session.getAttribute("SHELL");
        currentVisualWorkflowScreen = this;
        sashForm = new SashForm(centerSash, SWT.VERTICAL);
        sashForm.setLayout(new FillLayout());
        browser = new Browser(sashForm, SWT.BORDER);
        // The sash, not the browser, is the screen's main composite.
        mainComposite = sashForm;

        // Missing arguments arrive as null through arg(). Any Throwable is shown in an
        // ExceptionScreen, so it does not reach the page's script call.
        new BrowserFunction(browser, "applyWorkflowJson") {
            public Object function(Object[] args) {
                try {
                    VisualWorkflowController.applyJSONtoWorkflow(arg(args, 0), arg(args, 1), arg(args, 2), arg(args, 3));
                } catch (Throwable t) { new ExceptionScreen(t); }
                return null;
            }
        };
        new BrowserFunction(browser, "selectWorkflowItem") {
            public Object function(Object[] args) {
                try {
                    String id = arg(args, 0);
                    // The tree selection changes only when an item with this id was found.
                    if (id != null && WorkflowController.selectWorkflowItemById(id))
                        WorkflowController.setWorkflowItemTreeSelection(true, false);
                } catch (Throwable t) { new ExceptionScreen(t); }
                return null;
            }
        };
        // The canvas test runs after each page load until a positive answer is stored in Session.
        // A negative answer is not stored, so the warning returns on every load.
        browser.addProgressListener(new ProgressAdapter() {
            public void completed(ProgressEvent event) {
                if (!Session.isHtml5CanvasCompatible())
                    testCompatible();
            }
        });

        // The page file is written before the URL is set, so the browser loads the current
        // workflow JSON.
        VisualWorkflowController.updateVisualWorkflowFile();
        // The path is relative to the working directory:
        // ../docs/<RESOURCE_PATH>/Workbench/screens/workflow/visual.html.
        File page = new File(new File("."), "../docs/" + Session.getAttribute("RESOURCE_PATH") + "/Workbench/screens/workflow/visual.html");
        browser.setUrl(page.getAbsoluteFile().toURI().toString());
    }

    /**
     * Gives null when args is null, too short, or holds null at i. Otherwise it uses toString, so
     * a JavaScript number 3 arrives as "3.0".
     */
    private static String arg(Object[] args, int i) {
        return args != null && args.length > i && args[i] != null ? args[i].toString() : null;
    }

    /** Highlights the node of the workflow item with this id in the diagram. */
    public void selectItemInBrowswer(String itemId) {
        if (itemId == null || browser == null || browser.isDisposed())
            return;
        // Each single quote gets a backslash so the id stays inside the script's string literal. A
        // page without selectNode ignores the call.
        browser.execute("if (typeof selectNode == 'function') selectNode('" + itemId.replace("'", "\\'") + "');");
    }

    /**
     * Checks that the embedded browser can draw on an HTML5 canvas; Session remembers a positive
     * answer, a negative one is reported to the user.
     */
    public void testCompatible() {
        if (browser == null || browser.isDisposed())
            return;
        // evaluate runs the script as a function body, so it needs a return. A Boolean result
        // reads as "true" or "false".
        Object result = browser.evaluate("var elem = document.createElement('canvas');"
                + "return !!(elem.getContext && elem.getContext('2d'));");
        // Null or anything other than "true" counts as not compatible.
        if (result != null && Boolean.parseBoolean(result.toString())) {
            Session.setHtml5CanvasCompatible(true);
        } else {
            MessageBox box = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK);
            box.setText(LocalizedText.getLocalizedString("BOX_WARN"));
            box.setMessage(LocalizedText.getLocalizedString("ERR_BROWSER_NOT_HTML5_CANVAS"));
            box.open();
        }
    }

    /** Prints the diagram scaled to a page of width x height pixels. */
    public void printWorkflow(int width, int height) {
        // Without printWorkflow on the page, window.print is used and width and height are
        // ignored.
        browser.execute("if (typeof printWorkflow == 'function') printWorkflow(" + width + "," + height + "); else window.print();");
    }

    /** Saves the diagram as a PNG file the user picks. */
    public void saveWorkflowImage() {
        // Null when the page has no makeImageData; then no dialog is shown and nothing is saved.
        Object data = browser.evaluate("return (typeof makeImageData == 'function') ? makeImageData() : null;");
        if (data == null)
            return;
        FileDialog dialog = new FileDialog(shell, SWT.SAVE);
        dialog.setFilterExtensions(new String[] { "*.png" });
        dialog.setFileName(WorkflowController.selectedWorkflow != null ? WorkflowController.selectedWorkflow.getName() + ".png" : "workflow.png");
        // The dialog asks before an existing file is replaced.
        dialog.setOverwrite(true);
        String fileName = dialog.open();
        // Null when the user cancels.
        if (fileName == null)
            return;
        // makeImageData answers a data URL: "data:image/png;base64,<data>".
        String dataUrl = data.toString();
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            // Everything after the first comma is decoded. With no comma, indexOf gives -1 and the
            // substring starts at 0, so the whole string is decoded.
            out.write(Base64.getDecoder().decode(dataUrl.substring(dataUrl.indexOf(',') + 1)));
        } catch (Throwable t) { new ExceptionScreen(t); }
    }
}
