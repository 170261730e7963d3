/*
 * Shows a workflow's description editor next to a help panel, side by side in a sash form. The
 * constructor first builds a scrollable panel with a heading label and a comments field, then
 * fills the field from the workflow. It then adds the help screen as the sash's second child and
 * sizes the two panes from a stored help position. Edits to the field are written back to the
 * workflow's comments whenever the field loses focus.
 */
package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.Workflow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("unused")
public class WorkflowScreen extends WorkflowScreenBase {

    //------------------------------------------------------------------------------------------------------
    // members
    //------------------------------------------------------------------------------------------------------
    static       Shell shell = (Shell)Session.getAttribute("SHELL");

    /**
     * Supplied by the caller and used directly for the label, the initial text and saving, so it
     * must not be null.
     */
    Workflow       workflow;

    Text           txtComments;

    //------------------------------------------------------------------------------------------------------
    // constructor
    //------------------------------------------------------------------------------------------------------

    public WorkflowScreen(SashForm centerSash, Workflow workflow) {
        System.out.println("<WorkflowScreen> loading...");
        this.workflow = workflow;

        //-------------------------------------------------------------------------------------------
        // Workflow tabs
        //-------------------------------------------------------------------------------------------
        createPropertiesTabFolder(centerSash);

        //-------------------------------------------------------------------------------------------
        // Help tab
        //-------------------------------------------------------------------------------------------
        final String registryKey = "/bridgegate/client/4.0/workflow/WorkflowScreen";
        final String url         = "/Workbench/screens/workflow/index.html";
        // The help screen is created after the properties panel, making it the sash's second
        // child, which matches the order of the weights set below.
        Utils.createHelpScreen(centerSash, url, registryKey, true);
        // The stored position falls back to 80 when nothing is saved.
        int y = Utils.getHelpScreenPosition(registryKey, "80");
        // Splits the sash in percent; for example, y = 80 gives weights {20, 80}, so the help pane
        // takes four fifths.
        centerSash.setWeights(new int[] {100-y, y});

        // change styles
        Utils.changeStyles(centerSash);
    }

    //--------------------------------------------------------------------------------------------------------
    // === Workflow Properties ===
    //--------------------------------------------------------------------------------------------------------
    private void createPropertiesTabFolder(SashForm centerSash) {
        // Resets the inherited mainComposite reference before the properties panel is built.
        mainComposite = null;
        createItemPropertiesComposite(centerSash);
        // Must run after the panel is created, because it writes into txtComments.
        populateItemProperties();
    }

    protected void createItemPropertiesComposite(SashForm centerSash) {
        ScrolledComposite scroller = new ScrolledComposite(centerSash, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        Composite centerComposite = new Composite(scroller, SWT.NONE);
        centerComposite.setLayout(new FormLayout());

        scroller.setContent(centerComposite);
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
        // Scrollbars appear only when the viewport is smaller than 300 by 50 pixels; otherwise the
        // content stretches to fill it.
        scroller.setMinWidth(300);
        scroller.setMinHeight(50);
        scroller.getVerticalBar().setPageIncrement(200);

        Label lblDesc = new Label(centerComposite, SWT.NONE);
        // A null name becomes an empty string, so the label then starts with two spaces before the
        // localized description caption.
        lblDesc.setText((workflow.getName()!=null ? workflow.getName() : "") +"  "+ LocalizedText.getLocalizedString("LBL_DESC"));

        txtComments = new Text(centerComposite, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
        txtComments.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                try {
                    // Saved exactly as typed, without trimming.
                    workflow.setComments(txtComments.getText());
                } catch (Throwable t) { new ExceptionScreen(t); }
            }
        });

        FormData data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 10);
        lblDesc.setLayoutData(data);

        data = new FormData();
        // Anchors the field 10 pixels below the label, while the other sides stretch with the
        // panel.
        data.top = new FormAttachment(lblDesc, 10);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        data.bottom = new FormAttachment(100, -10);
        data.height = 100;
        txtComments.setLayoutData(data);

        // Forces the form layout to recompute now that both children have their layout data.
        centerComposite.layout(true);

        Utils.changeStyles(centerComposite);
    }
    protected void populateItemProperties() {
        // A null comment is shown as an empty field.
        txtComments.setText(workflow.getComments()!=null ? workflow.getComments() : "");
    }
}
