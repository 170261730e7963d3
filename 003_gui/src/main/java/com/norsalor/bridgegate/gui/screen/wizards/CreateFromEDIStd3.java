/*
 * Shows one modal wizard step that lists the EDI transaction sets of the release named by the
 * "EDI_RELEASE" entry in props, read from the EDI document repository. The constructor builds the
 * shell and fills the list from messages. It preselects the stored "EDI_TRX" or else the first
 * entry, lays out the widgets, then runs its own event loop until the shell is disposed. Back,
 * Next, double-click and Cancel each store the shell bounds in ClientController before disposing,
 * so the following step opens in the same place. Next and double-click write the chosen
 * transaction set ID into the shared props map and open step 4 for the inbound or outbound
 * direction.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.importUtils.TemplateWizardConstants;
import com.norsalor.bridgegate.importUtils.dr.DocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.IDocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.RepositoryException;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIDocRepAccessor;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIMessage;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

public class CreateFromEDIStd3 implements TemplateWizardConstants {
    Shell shell;
    Tree workflowGroupNavigatorTree;
    BridgeGateController bc = BridgeGateController.getInstance();
    ClientController client = ClientController.getInstance();
    /**
     * Read from the session when the object is created, before the constructor body runs, so the
     * shell below can use it.
     */
    Display display = (Display) Session.getAttribute("DISPLAY");
    /**
     * Starts empty so that, when loadMessages fails, the list stays empty and Next is disabled
     * instead of indexing into a null list.
     */
    List<EDIMessage> messages = new ArrayList<EDIMessage>(0);

    /**
     * Does not return until the shell is disposed, because of the event loop at the end; props is
     * changed in place and handed on to the next step.
     */
    public CreateFromEDIStd3(Tree tr, final HashMap props, final boolean isOutbound) {
        workflowGroupNavigatorTree = tr;
        shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
        String shellTxt = isOutbound ? LocalizedText.getLocalizedString("TIT_NEW_OUT_TEM_WIZ") : LocalizedText.getLocalizedString("TIT_NEW_IN_TEM_WIZ");
        shell.setText(shellTxt);
        shell.setSize(495, 495);
        shell.setImage(ImageManager.imgApplicationIcon16);

        // A bounds value stored by an earlier step is reused so every step sits where the user
        // left the last one; otherwise the 495 by 495 shell is centred on the workbench.
        if (ClientController.getWizardLocation() != null) {
            Rectangle rect = ClientController.getWizardLocation();
            shell.setBounds(rect);
        } else {
            Rectangle rect = shell.getBounds();
            int x = XMLEditor.getCenterXofWorkbench(rect.width);
            int y = XMLEditor.getCenterYofWorkbench(rect.height);
            shell.setLocation(x, y);
        }
        shell.addShellListener(new ShellAdapter() {
            public void shellClosed(ShellEvent e) {
                Rectangle rect = shell.getBounds();
                ClientController.setWizardLocation(rect);
            }
        });
        // Escape disposes the shell directly; dispose does not raise the close event, so the
        // bounds are not stored on this path.
        shell.addListener(SWT.Traverse, new Listener() {
            public void handleEvent(Event e) {
                if (e.detail == SWT.TRAVERSE_ESCAPE) {
                    shell.dispose();
                }
            }
        });

        Label lblTitle = new Label(shell, SWT.NONE);
        lblTitle.setBackground(Session.getWhite());
        lblTitle.setFont(Session.getDialogTitleFont());
        String titleTxt = isOutbound ? LocalizedText.getLocalizedString("DIAG_OUTBOUND_WIZARD1_TIT") : LocalizedText.getLocalizedString("DIAG_INBOUND_WIZARD1_TIT");
        lblTitle.setText(" " + titleTxt);

        Label lblDescription = new Label(shell, SWT.NONE);
        lblDescription.setBackground(Session.getWhite());
        lblDescription.setFont(Session.getDialogDescriptionFont());
        lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_FROM_EDI_STD3_DESC"));

        Label lblBlackLine = new Label(shell, SWT.NONE);
        lblBlackLine.setImage(ImageManager.imgBlackLine);
        Label lblBlueSwoosh = new Label(shell, SWT.NONE);
        lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

        // Written with its full name because java.util.List is imported for the messages field.
        final org.eclipse.swt.widgets.List lstTrxType = new org.eclipse.swt.widgets.List(shell, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);

        // Must run before the loop below; on a repository error messages keeps its empty value and
        // the error box appears once the event loop starts.
        loadMessages(props);
        for (EDIMessage message : messages) {
            // Items are added in the order of messages, so a list index is also an index into
            // messages, which the listeners and findMessageIdx rely on.
            lstTrxType.add(message.getTrxSetID() + " - " + message.getName());
        }

        if (lstTrxType.getItemCount() > 0) {
            String trxSetID = (String) props.get("EDI_TRX");
            // If the stored ID is missing or null, idx is -1; SWT ignores an out-of-range index,
            // leaving nothing selected, which the check below detects.
            int idx = findMessageIdx(trxSetID);
            lstTrxType.setSelection(idx);
            // fall back to the first message when the stored one is not in this release
            if (lstTrxType.getSelection().length == 0) {
                lstTrxType.setSelection(0);
                props.put("EDI_TRX",
                        messages.get(0).getTrxSetID());
            }
            // Double-clicking an entry does the same as pressing Next.
            lstTrxType.addMouseListener(new MouseAdapter() {
                public void mouseDoubleClick(MouseEvent event) {
                    Rectangle rect = shell.getBounds();
                    ClientController.setWizardLocation(rect);
                    String trxSetID =
                            (messages.get(lstTrxType.getSelectionIndex()).
                                    getTrxSetID());
                    props.put("EDI_TRX", trxSetID);
                    shell.dispose();
                    if (isOutbound) {
                        new CreateNewOutboundWizard4(workflowGroupNavigatorTree, props);
                    } else {
                        new CreateNewInboundWizard4(workflowGroupNavigatorTree, props);
                    }
                }
            });
        }
        Label lblLine = new Label(shell, SWT.NONE);
        lblLine.setImage(ImageManager.imgLine);

        Button btnBack = new Button(shell, SWT.PUSH);
        btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
        btnBack.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                Rectangle rect = shell.getBounds();
                ClientController.setWizardLocation(rect);
                shell.dispose();
                // Goes back to step 2 with the same props and direction, so earlier choices are
                // kept.
                new CreateFromEDIStd2(workflowGroupNavigatorTree, props,
                        isOutbound);
            }
        });
        Button btnNext = new Button(shell, SWT.PUSH);
        btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
        // Only wired when the list has entries; by then a selection was set above, so the index
        // lookup lands in messages.
        if (lstTrxType.getItemCount() > 0) {
            btnNext.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    Rectangle rect = shell.getBounds();
                    ClientController.setWizardLocation(rect);
                    String trxSetID = (messages.get(lstTrxType.getSelectionIndex()).
                            getTrxSetID());
                    props.put("EDI_TRX", trxSetID);
                    shell.dispose();
                    if (isOutbound) {
                        new CreateNewOutboundWizard4(workflowGroupNavigatorTree, props);
                    } else {
                        new CreateNewInboundWizard4(workflowGroupNavigatorTree, props);
                    }
                }
            });
        } else {
            btnNext.setEnabled(false);
        }
        Button btnFinish = new Button(shell, SWT.PUSH);
        btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
        // This step cannot finish the wizard; Finish stays disabled.
        btnFinish.setEnabled(false);
        Button btnCancel = new Button(shell, SWT.PUSH);
        btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
        btnCancel.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                Rectangle rect = shell.getBounds();
                ClientController.setWizardLocation(rect);
                shell.dispose();
            }
        });

        FormLayout form = new FormLayout();

        shell.setLayout(form);
        // The swoosh image is pinned to the top right, starting 47 pixels from the right edge; the
        // title and description stop at that same offset so they sit beside it.
        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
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
        // The black line sits under the swoosh image and spans the full width.
        data.top = new FormAttachment(lblBlueSwoosh, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.height = 5;
        lblBlackLine.setLayoutData(data);

        data = new FormData();
        // The list starts 100 pixels below the top, spans 15% to 85% of the width and ends 65
        // pixels above the bottom; for a 480 pixel wide client area that is x 72 to 408.
        data.top = new FormAttachment(0, 100);
        data.left = new FormAttachment(15, 0);
        data.right = new FormAttachment(85, 0);
        data.bottom = new FormAttachment(100, -65);
        lstTrxType.setLayoutData(data);


        data = new FormData();
        // The divider sits 45 pixels above the bottom, just above the button row at 30 pixels.
        data.top = new FormAttachment(100, -45);
        lblLine.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(100, -30);
        // Cancel starts 75 pixels from the right edge and is 70 wide, leaving a 5 pixel margin;
        // Finish and Next chain leftwards from it with 4 pixel gaps.
        data.left = new FormAttachment(100, -75);
        data.height = 22;
        data.width = 70;
        btnCancel.setLayoutData(data);


        data = new FormData();
        data.top = new FormAttachment(100, -30);
        data.right = new FormAttachment(btnCancel, -4);
        data.width = 70;
        data.height = 22;
        btnFinish.setLayoutData(data);


        data = new FormData();
        data.top = new FormAttachment(100, -30);
        data.right = new FormAttachment(btnFinish, -4);
        data.width = 70;
        data.height = 22;
        btnNext.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(100, -30);
        // Back is attached with no gap, so it touches Next.
        data.right = new FormAttachment(btnNext, 0);
        data.width = 70;
        data.height = 22;
        btnBack.setLayoutData(data);


        // Pressing Enter triggers Next.
        shell.setDefaultButton(btnNext);
        shell.open();
        Utils.changeStyles(shell);

        // Keeps dispatching events until a listener or Escape disposes the shell; the next step,
        // created inside a listener, runs its own loop nested within this one.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }

    }

    /**
     * Looks up the repository for the release and asks it for that release's messages, casting the
     * repository to the EDI accessor type.
     */
    private void loadMessages(HashMap props) {
        try {
            // Concatenation turns a missing "EDI_RELEASE" into the text "null" rather than
            // throwing.
            String releaseUID = "" + props.get("EDI_RELEASE");
            IDocRepFactory df = DocRepFactory.getEdiFactory();
            EDIDocRepAccessor dr = (EDIDocRepAccessor)
                    df.getDocRepository(releaseUID);
            messages = dr.getMessages(releaseUID);
        } catch (final RepositoryException ex) {
            // The error box is queued because the shell is not yet open; it runs from the event
            // loop, shows the expanded message, then disposes the shell so the constructor
            // returns.
            display.asyncExec(new Runnable() {
                public void run() {
                    MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
                    mb.setMessage(LocalizedText.expandCoreSubString(ex.getMessage()));
                    mb.open();
                    shell.dispose();
                }
            });
        }
    }


    /**
     * Linear search returning the index of the first message whose transaction set ID equals the
     * argument, or -1 when none does; for IDs X, Y and argument Y it returns 1, and a null
     * argument gives -1 since equals(null) is false.
     */
    private int findMessageIdx(String trxSetID) {
        int i = 0;
        for (EDIMessage message : messages) {
            if (message.getTrxSetID().equals(trxSetID)) {
                return i;
            }
            i++;
        }
        return -1;
    }
}
