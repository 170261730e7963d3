/*
 * Provides a modal find dialog that searches the tree shown on the inbound, outbound or workflow
 * screen and lets the user step through the hits. The constructor picks the tree for the given
 * screen, builds the widgets and then runs its own event loop, so it returns only after the dialog
 * shell is disposed. Pressing Find walks the tree depth-first from the root and tests each item
 * through matched, which routes to name or value matching and then to doSearch for the text
 * comparison; hits are painted yellow and collected in tree order. Next moves an index through
 * that snapshot, forward or backward and optionally wrapping, and the shared fields matchCount,
 * nextIndex and matchedItemsArray tie the Find, Next, direction and wrap handlers together.
 * Changing any search criterion disables Next until Find is pressed again.
 */
package com.norsalor.bridgegate.gui.comp;

import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.inbound.InboundController;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowSash;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.plugin.Plugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class SearchDialog {

    /**
     * Taken from the session under "DISPLAY" when the instance is created, before the constructor
     * body runs; it is used for the shell, the event loop and the yellow highlight colour.
     */
    Display display = (Display) Session.getAttribute("DISPLAY");
    /**
     * Static, so the listeners that dispose it act on the shell of the most recently built dialog.
     */
    static Shell shell;

    Label lblTitle;
    Label lblDescription;
    Label lblBlackLine;
    Label lblLine1;
    Label lblLine2;
    Label lblBlueSwoosh;

    Label lblType, lblCompare, lblFind;
    Combo cmbType, cmbCompare;
    Text txtFind, txtStatus;
    Button btnCaseSensitive, btnWrapSearch, btnForward, btnBackward, btnSearchByValue, btnSearchByName, btnFind, btnNext, btnDone;

    /**
     * Holds one of the three screen constants below; it selects which tree is searched, whether
     * the type combo and the name/value checkboxes take effect, and which controller is told about
     * selection changes.
     */
    int screen;
    final int INBOUND_SCREEN = 1;
    final int OUTBOUND_SCREEN = 2;
    final int WORKFLOW_SCREEN = 3;

    /**
     * Both stay null when the constructor finds no tree; matched then returns false for the root
     * and performSearch returns at once, so Find reports "Not Found.".
     */
    Tree currentTree;
    TreeItem rootItem;
    /**
     * Number of hits from the last Find; Next is only enabled when it is above 1.
     */
    int matchCount = 0;
    /**
     * Position in matchedItemsArray of the currently selected hit; each Find resets it to 0.
     */
    int nextIndex = 0;
    /**
     * Filled in tree order while Find runs and cleared at the start of each Find.
     */
    ArrayList<TreeItem> matchedItemsList = new ArrayList<TreeItem>();
    /**
     * Snapshot of matchedItemsList taken after a successful Find and indexed by Next; starting
     * empty keeps reads of its length valid in the wrap and direction handlers before the first
     * search.
     */
    TreeItem[] matchedItemsArray = new TreeItem[0];

    // Constructor
    public SearchDialog(int screen) {

        // Any failure while building the dialog is reported through ExceptionScreen instead of
        // reaching the caller.
        try {
            System.out.println("<SearchDialog> loading...");
            // Registers this dialog in the session; the Escape, Done and shell-close paths each
            // set the entry back to null.
            Session.setAttribute("SearchDialog", this);
            this.screen = screen;
            // Any failure here, such as a tree with no items making getItems()[0] throw, is
            // swallowed and leaves the dialog with no tree to search.
            try {
                if (screen == INBOUND_SCREEN) {
                    currentTree = InboundController.getCurrentTree();
                    rootItem = currentTree.getItems()[0];
                } else if (screen == OUTBOUND_SCREEN) {
                    currentTree = OutboundController.getCurrentTargetTree();
                    rootItem = currentTree.getItems()[0];
                } else if (screen == WORKFLOW_SCREEN) {
                    // The workflow tree is reached through the sash stored in the session under
                    // "CURRENT_SASH", which must be a WorkflowSash for the cast to succeed.
                    ClientSashForm currentSash = (ClientSashForm) (Session.getAttribute("CURRENT_SASH"));
                    WorkflowSash workflowSash = (WorkflowSash) currentSash;
                    currentTree = workflowSash.workflowItemTree;
                    rootItem = currentTree.getItems()[0];
                }

                // Clears highlights left by an earlier search: the root here and all of its
                // descendants in resetSearch.
                rootItem.setBackground(Session.getWhite());
                resetSearch(rootItem);

            } catch (Exception e) {
                //no tree present
            }


            // Application modal, so the rest of the application takes no input while the dialog is
            // open.
            shell = new Shell(display, SWT.APPLICATION_MODAL
                    | SWT.TITLE | SWT.BORDER);
            shell.setText(LocalizedText.getLocalizedString("DIAG_SEARCH"));
            shell.setSize(335, 280);
            shell.setImage(ImageManager.imgApplicationIcon16);

            display.getBounds();
            Rectangle rect = shell.getBounds();
            // The 335 by 280 size set above is passed in so the dialog is centred over the
            // workbench.
            int x = XMLEditor.getCenterXofWorkbench(rect.width);
            int y = XMLEditor.getCenterYofWorkbench(rect.height);

            shell.setLocation(x, y);


            shell.addShellListener(new ShellAdapter() {
                @Override
                public void shellClosed(ShellEvent event) {
                    try {
                        Session.setAttribute("SearchDialog", null);
                    } catch (Exception e) {
                        new ExceptionScreen(e);
                    }
                }
            });

            // Escape is caught through the traverse event; it clears the session entry and
            // disposes the shell directly, as the Done button does.
            shell.addListener(SWT.Traverse, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        switch (event.detail) {
                            case SWT.TRAVERSE_ESCAPE:
                                Session.setAttribute("SearchDialog", null);
                                shell.dispose();
                                break;
                        }
                    } catch (Exception e) {
                        new ExceptionScreen(e);
                    }
                }
            });

            lblTitle = new Label(shell, SWT.NONE);
            lblTitle.setBackground(Session.getWhite());
            lblTitle.setFont(Session.getDialogTitleFont());
            lblTitle.setText("  " + LocalizedText.getLocalizedString("DIAG_SEARCH_TITLE"));

            lblDescription = new Label(shell, SWT.NONE);
            lblDescription.setBackground(Session.getWhite());
            lblDescription.setFont(Session.getDialogDescriptionFont());
            lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_SEARCH_DESC"));

            lblBlackLine = new Label(shell, SWT.NONE);
            lblBlackLine.setImage(ImageManager.imgBlackLine);

            lblBlueSwoosh = new Label(shell, SWT.NONE);
            lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

            lblLine1 = new Label(shell, SWT.NONE);
            lblLine1.setImage(ImageManager.imgLine);

            FormLayout form = new FormLayout();
            shell.setLayout(form);

            FormData data = new FormData();
            data.top = new FormAttachment(0, 0);
            // The swoosh image is pinned 47 pixels in from the right edge; title and description
            // stop at the same offset so they do not run under it.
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

            data = new FormData();
            data.top = new FormAttachment(lblBlackLine, 3);
            data.left = new FormAttachment(0, 0);
            data.right = new FormAttachment(100, 0);
            data.height = 1;
            lblLine1.setLayoutData(data);


            // Must run before setDefaultButton, because btnFind does not exist until the main
            // contents are created.
            createMainContents(shell);

            // Pressing Enter in the dialog fires the Find handler.
            shell.setDefaultButton(btnFind);
            shell.open();
            Utils.changeStyles(shell);

            // Local event loop: the constructor blocks here, dispatching events until Done, Escape
            // or a close disposes the shell.
            while (!shell.isDisposed()) {
                if (!display.readAndDispatch()) display.sleep();
            }

        } catch (Exception e) {
            new ExceptionScreen(e);
        }
    }

    private void createMainContents(Composite parent) {

        // Gives the shell a fresh FormLayout; the header labels keep the layout data set on them,
        // and the controls below start 60 pixels down to clear the header.
        parent.setLayout(new FormLayout());

        lblType = new Label(parent, SWT.NONE);
        lblType.setText(LocalizedText.getLocalizedString("DIAG_SEARCH_TYPE") + ":");

        cmbType = new Combo(parent, SWT.BORDER | SWT.READ_ONLY);
        // Filters which items searchInName tests: all items, only records and loops, or only
        // fields; the choice is later recognised by comparing its localized text.
        cmbType.setItems(new String[] {LocalizedText.getLocalizedString("ALL"), LocalizedText.getLocalizedString("DIAG_SEARCH_RECORD"), LocalizedText.getLocalizedString("DIAG_SEARCH_FIELD")});
        cmbType.setText(cmbType.getItem(0));
        // Any change of criteria makes the stored hits stale, so the status is cleared and Next
        // disabled until Find runs again; the compare, find text and case listeners below do the
        // same.
        cmbType.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    txtStatus.setText("");
                    btnNext.setEnabled(false);

                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        // On the workflow screen the type stays at its first entry, so every item there is tested
        // by name.
        if (screen == WORKFLOW_SCREEN) {
            cmbType.setEnabled(false);
        }

        lblCompare = new Label(parent, SWT.NONE);
        lblCompare.setText(LocalizedText.getLocalizedString("DIAG_SEARCH_COMPARE") + ":");

        cmbCompare = new Combo(parent, SWT.BORDER | SWT.READ_ONLY);
        // doSearch recognises the selected mode by its localized label, not its position; the
        // first entry makes contains the default.
        cmbCompare.setItems(new String[] {LocalizedText.getLocalizedString("CONTAINS"), LocalizedText.getLocalizedString("EQUALS"), LocalizedText.getLocalizedString("STARTS_WITH"), LocalizedText.getLocalizedString("ENDS_WITH")});
        cmbCompare.setText(cmbCompare.getItem(0));
        cmbCompare.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    txtStatus.setText("");
                    btnNext.setEnabled(false);
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        lblFind = new Label(parent, SWT.NONE);
        lblFind.setText(LocalizedText.getLocalizedString("DIAG_SEARCH_FIND") + ":");

        txtFind = new Text(parent, SWT.BORDER);
        txtFind.setText("");
        txtFind.setFocus();
        // Fires on every key press, including keys that leave the text unchanged, and still
        // disables Next.
        txtFind.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                try {
                    txtStatus.setText("");
                    btnNext.setEnabled(false);
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        btnCaseSensitive = new Button(parent, SWT.CHECK);
        btnCaseSensitive.setText(LocalizedText.getLocalizedString("DIAG_SEARCH_CASE_SENS"));
        btnCaseSensitive.setSelection(false);
        btnCaseSensitive.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    txtStatus.setText("");
                    btnNext.setEnabled(false);
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        btnWrapSearch = new Button(parent, SWT.CHECK);
        btnWrapSearch.setText(LocalizedText.getLocalizedString("DIAG_SEARCH_WRAP_SEARCH"));
        btnWrapSearch.setSelection(true);
        // Turning wrap on re-enables Next whenever there is more than one hit; turning it off
        // disables Next only when the selection already sits at the end it would move past.
        // Example: 3 hits, forward, nextIndex 2, wrap cleared gives 2 == 2, so Next is disabled.
        btnWrapSearch.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    if (btnForward.getSelection()) {
                        if (btnWrapSearch.getSelection()) {
                            if (matchCount > 1) btnNext.setEnabled(true);
                        } else {
                            if (nextIndex == (matchedItemsArray.length - 1)) btnNext.setEnabled(false);
                        }
                    } else {
                        if (btnWrapSearch.getSelection()) {
                            if (matchCount > 1) btnNext.setEnabled(true);
                        } else {
                            if (nextIndex == 0) btnNext.setEnabled(false);
                        }
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        btnForward = new Button(parent, SWT.RADIO);
        btnForward.setText(LocalizedText.getLocalizedString("DIAG_SEARCH_FORWARD"));
        btnForward.setSelection(true);
        btnForward.setEnabled(true);
        // Switching to forward re-enables Next only when a later hit exists, that is nextIndex
        // below the last index.
        btnForward.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    btnSearchByName.setEnabled(true);
                    btnSearchByName.setSelection(true);
                    btnBackward.setSelection(false);
                    btnForward.setSelection(true);
                    if (matchCount > 1) {
                        if (nextIndex < (matchedItemsArray.length - 1)) btnNext.setEnabled(true);
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        btnBackward = new Button(parent, SWT.RADIO);
        btnBackward.setText(LocalizedText.getLocalizedString("DIAG_SEARCH_BACKWARD"));
        btnBackward.setSelection(false);
        btnBackward.setEnabled(true);
        // Switching to backward re-enables Next only when an earlier hit exists, that is nextIndex
        // above 0.
        btnBackward.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    btnBackward.setSelection(true);
                    btnForward.setSelection(false);
                    btnSearchByName.setEnabled(true);
                    btnSearchByName.setSelection(true);
                    if (matchCount > 1) {
                        if (nextIndex > 0) btnNext.setEnabled(true);
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });


        // This and the value checkbox are laid out only on the outbound screen, and matched
        // consults them only there.
        btnSearchByName = new Button(parent, SWT.CHECK);
        btnSearchByName.setText(LocalizedText.getLocalizedString("DIAG_SEARCH_BY_NAME"));
        btnSearchByName.setSelection(true);
        btnSearchByName.setEnabled(true);
        // Changing the search mode puts the direction back to forward.
        btnSearchByName.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                btnForward.setSelection(true);
                btnForward.setEnabled(true);
                btnBackward.setSelection(false);
                btnBackward.setEnabled(true);
            }
        });

        btnSearchByValue = new Button(parent, SWT.CHECK);
        btnSearchByValue.setText(LocalizedText.getLocalizedString("DIAG_SEARCH_BY_VALUE"));
        btnSearchByValue.setSelection(false);
        btnSearchByValue.setEnabled(true);
        btnSearchByValue.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                btnForward.setSelection(true);
                btnForward.setEnabled(true);
                btnBackward.setSelection(false);
                btnBackward.setEnabled(true);
            }
        });

        lblLine2 = new Label(parent, SWT.NONE);
        lblLine2.setImage(ImageManager.imgLine);

        // Shows the outcome of the last Find: the hit count or "Not Found.".
        txtStatus = new Text(parent, SWT.READ_ONLY);
        txtStatus.setText("");

        btnFind = new Button(parent, SWT.PUSH);
        btnFind.setText(LocalizedText.getLocalizedString("DIAG_SEARCH_FIND"));
        btnFind.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {

                    // Whitespace-only input is ignored, but a non-blank search text is compared
                    // untrimmed, so surrounding spaces take part in the match.
                    if (txtFind.getText() == null || txtFind.getText().trim().length() <= 0) {
                        return;
                    }

                    // Starts from an empty result set so hits from an earlier Find are not reused.
                    matchedItemsList.clear();
                    matchCount = 0;
                    nextIndex = 0;

                    // The direction radios are disabled during the search and enabled again only
                    // when something is found.
                    btnForward.setSelection(true);
                    btnForward.setEnabled(false);
                    btnBackward.setSelection(false);
                    btnBackward.setEnabled(false);

                    // performSearch tests only the children of the item it is given, so the root
                    // is tested here; adding it first keeps it at index 0, in tree order.
                    if (matched(rootItem)) {
                        rootItem.setBackground(display.getSystemColor(SWT.COLOR_YELLOW));
                        matchedItemsList.add(rootItem);
                        matchCount++;
                    }

                    performSearch(rootItem);

                    if (matchCount > 0) {
                        // Freezes the hits into an array for Next; the first hit is selected
                        // because nextIndex was reset to 0.
                        matchedItemsArray = matchedItemsList.toArray(new TreeItem[matchedItemsList.size()]);
                        txtStatus.setText("Found ... " + matchCount);
                        Utils.expandTree(currentTree);
                        currentTree.setSelection(new TreeItem[] {matchedItemsArray[nextIndex]});
                        currentTree.showSelection();
                        repaintSelectedItem();
                        btnForward.setEnabled(true);
                        btnBackward.setEnabled(true);

                    } else {
                        txtStatus.setText("Not Found.");
                    }
                    // With a single hit there is nothing to step to, so Next stays disabled.
                    if (matchCount > 1) btnNext.setEnabled(true);
                    else btnNext.setEnabled(false);

                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        btnNext = new Button(parent, SWT.PUSH);
        btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
        btnNext.setEnabled(false);
        btnNext.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    // Forward moves one hit ahead and wraps to the first past the end: with 3 hits
                    // and nextIndex 2, nextIndex becomes 3, which is above 2, so it returns to 0.
                    if (btnForward.getSelection()) {
                        nextIndex += 1;  // Go forward one
                        if (nextIndex > (matchedItemsArray.length - 1)) {
                            nextIndex = 0;
                        }
                        currentTree.setSelection(new TreeItem[] {matchedItemsArray[nextIndex]});
                        currentTree.showSelection();
                        repaintSelectedItem();
                        // Without wrap, Next is disabled once the last hit is selected; the wrap
                        // listener enables it again if wrap is switched on.
                        if ((nextIndex == (matchedItemsArray.length - 1)) && btnWrapSearch.getSelection() == false) {
                            btnNext.setEnabled(false);
                        }
                    } else {
                        // Backward moves one hit back and wraps from the first to the last: with 3
                        // hits and nextIndex 0, nextIndex becomes -1 and is set to 2.
                        nextIndex -= 1;  // Go backward one
                        if (nextIndex < 0) {
                            nextIndex = matchedItemsArray.length - 1;
                        }
                        currentTree.setSelection(new TreeItem[] {matchedItemsArray[nextIndex]});
                        currentTree.showSelection();
                        repaintSelectedItem();
                        // Without wrap, Next is disabled once the first hit is selected going
                        // backward.
                        if (nextIndex == 0 && btnWrapSearch.getSelection() == false) {
                            btnNext.setEnabled(false);

                        }
                    }

                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        btnDone = new Button(parent, SWT.PUSH);
        btnDone.setText(LocalizedText.getLocalizedString("DIAG_SEARCH_DONE"));
        btnDone.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // Clears the session entry before disposing, which also ends the constructor's
                // event loop.
                Session.setAttribute("SearchDialog", null);
                shell.dispose();
            }
        });

        // COL 1
        FormData data = new FormData();
        // Labels sit 10 pixels from the left, and inputs start at 100 pixels and stretch to 10
        // pixels from the right; each row is placed 12 pixels below the label of the row above.
        data.top = new FormAttachment(0, 60);
        data.left = new FormAttachment(0, 10);
        lblType.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(0, 60);
        data.left = new FormAttachment(0, 100);
        data.right = new FormAttachment(100, -10);
        cmbType.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblType, 12);
        data.left = new FormAttachment(0, 10);
        lblCompare.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblType, 12);
        data.left = new FormAttachment(0, 100);
        data.right = new FormAttachment(100, -10);
        cmbCompare.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblCompare, 12);
        data.left = new FormAttachment(0, 10);
        lblFind.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblCompare, 12);
        data.left = new FormAttachment(0, 100);
        data.right = new FormAttachment(100, -10);
        txtFind.setLayoutData(data);

        data = new FormData();
        // The option checkboxes and direction radios line up with the inputs at 100 pixels, each
        // row just below the previous one.
        data.top = new FormAttachment(lblFind, 10);
        data.left = new FormAttachment(0, 100);
        btnCaseSensitive.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(btnCaseSensitive, 2);
        data.left = new FormAttachment(0, 100);
        btnWrapSearch.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(btnWrapSearch, 3);
        data.left = new FormAttachment(0, 100);
        btnForward.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(btnWrapSearch, 3);
        data.left = new FormAttachment(btnForward, 10);
        btnBackward.setLayoutData(data);
        // On the other screens the two checkboxes get no layout data.
        if (screen == OUTBOUND_SCREEN) {
            data = new FormData();
            data.top = new FormAttachment(btnForward, 3);
            data.left = new FormAttachment(0, 100);
            btnSearchByName.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(btnBackward, 3);
            data.left = new FormAttachment(btnSearchByName, 10);
            btnSearchByValue.setLayoutData(data);
        }

        data = new FormData();
        // The status text, Find, Next and Done are placed from the bottom edge in one row, each 5
        // pixels right of the previous one.
        data.top = new FormAttachment(100, -40);
        lblLine2.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(100, -25);
        data.left = new FormAttachment(0, 10);
        data.height = 15;
        data.width = 80;
        txtStatus.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(100, -30);
        data.left = new FormAttachment(txtStatus, 5);
        data.height = 22;
        data.width = 70;
        btnFind.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(100, -30);
        data.left = new FormAttachment(btnFind, 5);
        data.height = 22;
        data.width = 70;
        btnNext.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(100, -30);
        data.left = new FormAttachment(btnNext, 5);
        data.height = 22;
        data.width = 70;
        btnDone.setLayoutData(data);

        parent.layout(true);
        Utils.changeStyles(parent);

    }

    protected boolean valueMatched(TreeItem item) {
        // Get the object of type - loop, variable list, etc

        Object obj = item.getData();

        if (obj instanceof Loop) {
            Loop data = (Loop) item.getData();
        }
        return false;
    }

    /**
     * @param item
     * @return true if the search string matched with any of the given attributes.
     * Check for all given cases for search.
     */
    private boolean matched(TreeItem item) {

        // Also covers the null root of a dialog opened without a tree.
        if (item == null) {
            return false;
        }

        // Resetting every visited item to white before testing clears highlights from a previous
        // Find; items that match are painted yellow again by the caller.
        item.setBackground(Session.getWhite());

        // Value search applies only on the outbound screen. With value alone checked only values
        // are tested; with both checked an item matches on either; with name alone, neither
        // checked, or any other screen, only the name is tested.
        if (!btnSearchByName.getSelection() && btnSearchByValue.getSelection() && screen == OUTBOUND_SCREEN) {
            //For value based searching
            //If both checkboxes are selected, search in value as well as name.
            return searchInValue(item);
        } else if (btnSearchByName.getSelection() && btnSearchByValue.getSelection() && screen == OUTBOUND_SCREEN) {
            return (searchInValue(item) || searchInName(item));
        } else {
            return searchInName(item);
        }
    }

    /**
     * @param item
     * @return If item matched with search string, return true.
     */
    private boolean searchInName(TreeItem item) {
        // The name is the item's displayed label text.
        String name = getName(item);
        Object obj = item.getData();

        boolean testIt = false;

        // Example: with the field option selected, an item whose data is a Loop is skipped here
        // and so never matches by name.
        if (cmbType.getText().equals(LocalizedText.getLocalizedString("ALL"))) {
            testIt = true;
        } else if (cmbType.getText().equals(LocalizedText.getLocalizedString("DIAG_SEARCH_RECORD"))) {
            if (obj instanceof com.norsalor.bridgegate.Record | obj instanceof Loop) testIt = true;
        } else if (cmbType.getText().equals(LocalizedText.getLocalizedString("DIAG_SEARCH_FIELD"))) {
            if (obj instanceof Field) testIt = true;
        }


        if (testIt) {
            return doSearch(name);
        }
        return false;
    }

    /**
     * Checks whether the search string occurs in the values held by the item's data.
     *
     * @param item
     * @return true if a value matched the search string
     */
    private Boolean searchInValue(TreeItem item) {
        Boolean valueExists = false;
        Object itemData = item.getData();

        // Each supported data type is searched through its own values; null data or data of any
        // other type yields false.
        if (itemData instanceof Field) {
            Field field = (Field) itemData;
            if (null != field && null != field.getValue()) {
                String value = (field.getValue());
                // A blank field value returns false at once instead of being compared.
                if (StringUtils.isBlank(value)) {
                    return false;

                } else {
                    valueExists = (doSearch(value));
                }
            }
        } else if (itemData instanceof VariableList) {
            VariableList varList = (VariableList) itemData;
            if (null != varList) {
                // Each variable's field map is scanned except the NAME entry and blank values; the
                // first matching value ends both loops.
                Iterator<Variable> iterator = varList.iterator();
                Boolean found = false;
                while (iterator.hasNext()) {
                    Variable var = iterator.next();
                    Map<String, String> attribMap = var.getFieldMap();
                    Iterator<String> mapIterator = attribMap.keySet().iterator();
                    while (mapIterator.hasNext()) {
                        String key = mapIterator.next();
                        if ("NAME".equalsIgnoreCase(key)) {
                            continue;
                        }
                        String value = attribMap.get(key);
                        if (StringUtils.isBlank(value)) {
                            continue;
                        } else {
                            found = doSearch(value);
                            if (found) {
                                break;
                            }
                        }
                    }
                    if (found) {
                        break;
                    }
                }
                valueExists = found;
            }
        } else if (itemData instanceof Plugin) {
            Plugin plugin = (Plugin) itemData;
            // Both field lists must be present; inbound fields are searched first and outbound
            // fields only if nothing matched there.
            if (null != plugin && null != plugin.getInboundFieldList() && null != plugin.getOutboundFieldList()) {
                ArrayList<Field> fields = plugin.getInboundFieldList();
                ArrayList<Field> oBFields = plugin.getOutboundFieldList();
                Boolean found = false;
                found = searchInFields(fields, found);
                if (!found)
                    found = searchInFields(oBFields, found);
                valueExists = found;
            }
        } else if (itemData instanceof Loop) {
            Loop loop = (Loop) itemData;
            // A loop is matched through the value of its field; a loop without a field, or with a
            // blank value, yields false.
            if (null != loop.getField()) {
                String value = (loop.getField().getValue());
                if (StringUtils.isBlank(value)) {
                    return false;
                } else {
                    valueExists = (doSearch(value));
                }
            }
        } else if (itemData instanceof ConditionalFields) {
            ConditionalFields itemlist = (ConditionalFields) itemData;
            // The non-blank attribute values of every condition held by the item's condition are
            // searched.
            if (null != itemlist && null != itemlist.getCondition()) {
                ArrayList<Condition> conditionList = itemlist.getCondition().getConditionList();
                Boolean found = false;
                found = searchInCondition(conditionList, found);
                valueExists = found;
            }
        }
        return valueExists;
    }

    /**
     * Returns true as soon as any non-blank attribute value matches; otherwise it returns the
     * false value of the last comparison, or the passed-in value when nothing was compared, and
     * every caller passes false.
     */
    private Boolean searchInCondition(ArrayList<Condition> conditionList,
                                      Boolean found) {
        for (Condition cond : conditionList) {
            Map<String, String> adapterAttribMap = cond.getAttributeMap();
            for (Map.Entry<String, String> entry : adapterAttribMap.entrySet()) {
                String value = entry.getValue();
                if (StringUtils.isBlank(value)) {
                    continue;
                } else {
                    found = doSearch(value);
                    if (found) {
                        return found;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Same scan as searchInCondition over each field's template attributes, returning true on the
     * first non-blank value that matches.
     */
    private Boolean searchInFields(ArrayList<Field> fields, Boolean found) {
        for (Field field : fields) {
            Map<String, String> attribMap = field.getTemplateAttribs();
            for (Map.Entry<String, String> entry : attribMap.entrySet()) {
                String value = entry.getValue();
                if (StringUtils.isBlank(value)) {
                    continue;
                } else {
                    found = doSearch(value);
                    if (found) {
                        return found;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Compares the given text with the search string using the selected
     * compare mode {CONTAINS, EQUALS, STARTS_WITH, ENDS_WITH} and case sensitivity.
     *
     * @param name
     * @return true if the text matched the search string.
     */
    private boolean doSearch(String name) {
        // The compare mode is recognised by its localized text, and false is returned if none
        // matches. The case-insensitive modes upper-case both sides: finding "id" with contains in
        // "OrderID" compares "ORDERID" against "ID" and matches.
        if (cmbCompare.getText().equals(LocalizedText.getLocalizedString("EQUALS"))) {
            if (btnCaseSensitive.getSelection()) {
                // Equals is called on the search text, so a null name just gives false; the other
                // modes call methods on name and need it non-null.
                if (txtFind.getText().equals(name)) {
                    return true;
                }
            } else {
                if (txtFind.getText().equalsIgnoreCase(name)) {
                    return true;
                }
            }
        } else if (cmbCompare.getText().equals(LocalizedText.getLocalizedString("STARTS_WITH"))) {
            if (btnCaseSensitive.getSelection()) {
                if (name.startsWith(txtFind.getText())) {
                    return true;
                }
            } else {
                if (name.toUpperCase().startsWith(txtFind.getText().toUpperCase())) {
                    return true;
                }
            }
        } else if (cmbCompare.getText().equals(LocalizedText.getLocalizedString("ENDS_WITH"))) {
            if (btnCaseSensitive.getSelection()) {
                if (name.endsWith(txtFind.getText())) {
                    return true;
                }
            } else {
                if (name.toUpperCase().endsWith(txtFind.getText().toUpperCase())) {
                    return true;
                }
            }
        } else if (cmbCompare.getText().equals(LocalizedText.getLocalizedString("CONTAINS"))) {
            if (btnCaseSensitive.getSelection()) {
                if (name.contains(txtFind.getText())) {
                    return true;
                }
            } else {
                if (name.toUpperCase().contains(txtFind.getText().toUpperCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param parentItem
     *                       searched recursively through all of its children; matches are highlighted.
     */
    private void performSearch(TreeItem parentItem) {
        // Visits children depth-first in order, each parent before its children, so
        // matchedItemsList follows the order in which items appear in the tree.
        if (parentItem == null) {
            return;
        }
        TreeItem[] items = parentItem.getItems();

        for (int i = 0; i < items.length; i++) {
            TreeItem item = items[i];

            if (matched(item)) {
                item.setBackground(display.getSystemColor(SWT.COLOR_YELLOW));
                matchedItemsList.add(item);
                matchCount++;
            }

            if (item.getItemCount() > 0) {
                performSearch(item);
            }
        }
    }

    /**
     * Tells the active screen's controller that the tree selection changed after Find or Next
     * moved it.
     */
    private void repaintSelectedItem() {
        if (screen == INBOUND_SCREEN) {
            InboundController.showTreeItem(true);
        } else if (screen == OUTBOUND_SCREEN) {
            OutboundController.setTargetTreeItemSelection(true);
        } else if (screen == WORKFLOW_SCREEN) {
            WorkflowController.setWorkflowItemTreeSelection(true);
        }
    }

    // Clears the highlight from all descendants of the given item
    private void resetSearch(TreeItem parentItem) {
        // Only descendants are reset; the constructor whitens the root itself.
        if (parentItem == null) {
            return;
        }
        TreeItem[] items = parentItem.getItems();

        for (int i = 0; i < items.length; i++) {
            TreeItem item = items[i];
            item.setBackground(Session.getWhite());
            if (item.getItemCount() > 0) {
                resetSearch(item);
            }
        }
    }

    /**
     * Used by searchInName, so name matching is against the label text shown in the tree.
     */
    private String getName(TreeItem item) {

        return item.getText();
    }
}
