/*
 * Builds the comments tab for the workflow currently selected in WorkflowController: a scrollable
 * panel holding one multi-line text field, placed into the supplied tab item. The constructor
 * loads the stored comments into the field, or disables it when no workflow is selected. A
 * focus-loss listener writes the trimmed text back to the workflow. The constructor and the
 * listener use the same emptiness test to switch the tab icon between a plain viewer icon and a
 * "with description" icon.
 */
package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.CustomText1;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.workflow.Workflow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("unused")
public class WorkflowDescriptionScreen extends WorkflowScreenBase {

    //------------------------------------------------------------------------------------------------------
    // members
    //------------------------------------------------------------------------------------------------------
    Shell shell;

    Composite      workflowPropertiesComposite;
    Text           txtComments;

    /**
     * Read once from WorkflowController.selectedWorkflow in the constructor and may be null, in
     * which case the text field stays disabled.
     */
    Workflow       workflow;
    /**
     * Kept as a field so the focus listener can change this tab's icon after construction.
     */
    final TabItem  tabItem;
    //------------------------------------------------------------------------------------------------------
    // constructor
    //------------------------------------------------------------------------------------------------------
    public WorkflowDescriptionScreen(TabFolder tabFolder, TabItem _tabItem) {
        System.out.println("<WorkflowDescriptionScreen> loading...");

        // Fetched from the shared session under the "SHELL" key.
        shell = (Shell)Session.getAttribute("SHELL");
        tabItem = _tabItem;

        //----------------------------------------------------------------------------------------------
        // Screen
        //----------------------------------------------------------------------------------------------
        ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
        // With both expand flags on, the content fills the viewport, and scrollbars appear only
        // when the viewport shrinks below 290 by 245 pixels.
        scroller.setMinWidth(290);
        scroller.setMinHeight(245);
        workflowPropertiesComposite = new Composite(scroller, SWT.BORDER);
        workflowPropertiesComposite.setLayout(new FormLayout());

        workflow = WorkflowController.selectedWorkflow;

        //----------------------------------------------------------------------------------------------
        // Workflow tab
        //----------------------------------------------------------------------------------------------
        txtComments = new CustomText1(workflowPropertiesComposite, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
        // Comments are saved when the field loses focus, not on each keystroke, so an edit is
        // stored only after focus moves elsewhere.
        txtComments.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                try {
                    // Stored trimmed, so a comment of only spaces is saved as an empty string.
                    workflow.setComments(txtComments.getText().trim());
                    // The icon tracks the trimmed text; for example, "  " trims to "" and gets the
                    // plain viewer icon, while "draft" gets the description icon.
                    if (txtComments.getText().trim() == null || txtComments.getText().trim().isEmpty())
                        tabItem.setImage(ImageManager.imgViewerIcon24x16);
                    else
                        tabItem.setImage(ImageManager.imgViewerIconWithDescr16);
                } catch (Throwable t) { new ExceptionScreen(t); }
            }
        });
        if (workflow!=null) {
            txtComments.setEnabled(true);
            txtComments.setText(workflow.getComments()!=null ? workflow.getComments() : "");
        } else {
            txtComments.setEnabled(false);
        }
        // Applies the same icon rule at startup, so the tab already shows whether comments exist
        // before any edit.
        if (txtComments.getText().trim() == null || txtComments.getText().trim().isEmpty())
            tabItem.setImage(ImageManager.imgViewerIcon24x16);
        else
            tabItem.setImage(ImageManager.imgViewerIconWithDescr16);
        // Attaching all four sides stretches the field with the panel, keeping a 13-pixel top
        // margin and 10-pixel margins elsewhere.
        FormData data = new FormData();
        data.top = new FormAttachment(0, 13);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        data.bottom = new FormAttachment(100, -10);
        data.height = 100;
        txtComments.setLayoutData(data);

        // The content is set only after its child is created and laid out.
        scroller.setContent(workflowPropertiesComposite);
        scroller.getVerticalBar().setPageIncrement(200);
        tabItem.setControl(scroller);

        // Styles are applied last, so they reach the fully built panel and its text field.
        Utils.changeStyles(workflowPropertiesComposite);
    }
}
