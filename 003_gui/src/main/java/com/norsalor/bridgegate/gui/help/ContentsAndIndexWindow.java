/*
 * Opens a standalone help window with a contents/index tab form and a help browser side by side,
 * and blocks in its own event loop until the window is disposed. While it is open, the instance is
 * registered in the Session so other code can find and focus it. The tab and browser forms are
 * registered under their own keys. Closing the window or pressing Escape clears the window key.
 */
package com.norsalor.bridgegate.gui.help;

import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

public class ContentsAndIndexWindow {

    /**
     * Field initializers run before the constructor body, so the display comes from the Session
     * before the shell is built on it.
     */
    Display display = (Display) Session.getAttribute("DISPLAY");
    Shell shell;
    SashForm sashForm;

    public ContentsAndIndexWindow() {
        // Registered first so the key stays set for the whole life of the window, including while
        // the constructor blocks in its event loop below.
        Session.setAttribute("EXTERNAL_HELP_DIALOG_VISIBLE", this);

        shell = new Shell(display);
        // The product brand chooses the first half of the title; both branches append the same
        // documentation label.
        if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
            shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS") + " " + LocalizedText.getLocalizedString("LBL_DOC_MNU"));
        } else {
            shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_3") + " " + LocalizedText.getLocalizedString("LBL_DOC_MNU"));
        }

        shell.setImage(ImageManager.imgHelpIcon16);
        shell.setLayout(new FormLayout());
        shell.setSize(800, 500);
        Utils.changeStyles(shell);

        shell.addShellListener(new ShellAdapter() {
            @Override
            public void shellClosed(ShellEvent e) {
                Session.setAttribute("EXTERNAL_HELP_DIALOG_VISIBLE", null);
            }
        });

        // Escape closes the window through dispose, which does not send the close event that
        // shellClosed handles, so this path clears the Session key itself.
        shell.addListener(SWT.Traverse, new Listener() {
            @Override
            public void handleEvent(Event e) {
                if (e.detail == SWT.TRAVERSE_ESCAPE) {
                    Session.setAttribute("EXTERNAL_HELP_DIALOG_VISIBLE", null);
                    shell.dispose();
                }
            }
        });

        sashForm = new SashForm(shell, SWT.HORIZONTAL);
        FormData data = new FormData();
        // Leaves a 10-pixel margin on all four sides of the shell.
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        data.bottom = new FormAttachment(100, -10);
        sashForm.setLayoutData(data);

        // Contents/index tabs on the left, help browser on the right
        TabViewForm tabViewForm = new TabViewForm(sashForm, SWT.NONE);
        Session.setAttribute("HELP_TAB_VIEW_FORM_EXTERNAL", tabViewForm);

        BrowserViewForm browserViewForm = new BrowserViewForm(sashForm, SWT.NONE, false);
        Session.setAttribute("HELP_BROWSER_VIEW_FORM_EXTERNAL", browserViewForm);

        // Splits the sash 30:70. With an 800-pixel shell minus the 20 pixels of margins, the tabs
        // get roughly 234 pixels and the browser roughly 546.
        sashForm.setWeights(new int[]{30, 70});

        // Selects the first top-level contents entry, whose data is cast to ContentsItem, so the
        // window opens with a page already chosen.
        TreeItem items[] = tabViewForm.contentsTree.getItems();
        TreeItem item = items[0];
        ContentsItem ci = (ContentsItem) item.getData();
        tabViewForm.setSelectedContentItem(ci);

        shell.open();
        Utils.changeStyles(shell);
        // Dispatches pending events and sleeps when there are none, until the shell is disposed by
        // closing or Escape.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        shell.dispose();
    }

    /**
     * Called by the help pane's maximize label to bring the already open window forward.
     */
    public void setFocus() {
        shell.setFocus();
    }
}
