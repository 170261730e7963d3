/*
 * Builds the service-properties editor as two sash panes: a tab folder with the name field,
 * enabled checkbox and description field, followed by a help screen. showCurrentServices copies
 * the selected workflow's Service into the controls and records that workflow in selectedWorkflow.
 * The focus-lost and selection listeners write edits back to that Service and store the workflow
 * again with Session.addWorkflowToCache. LeftPanel reads that cache through
 * Session.getWorkflowFromCache, so cached edits win over the stored workflow there.
 * populateMiddlePanel must run before showCurrentServices or clearFields, because it creates the
 * controls they use.
 */
package com.norsalor.bridgegate.gui.screen.services;

import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.workflow.Workflow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * This class  displays the tabs for
 * editing the service properties:
 * name, enabled flag, description.
 */
public class MiddlePanel extends SashForm {

    /* Help view form */
    private ViewForm centerHelpViewForm;

    /*Form for Services Properties */
    private ViewForm centerPropertyViewForm;

    /*  Controls for Property tab */
    private Text txtServiceName;  // service name
    private Text txtDescription;  // description
    private Composite topComposite; // Tab composite
    private Label lblServiceName;
    private Label lblDescription;
    private Button btnActive; // enabled Property

    /* Reference to the selected work Flow*/
    private Workflow selectedWorkflow;

    /**
     * Default Constructor
     * @param parent Composite to which this forms belong
     * @param style Style Bitmask of swt styles
     */
    public MiddlePanel(Composite parent, int style) {
        super(parent,style);
        // Change styles of panels
        Utils.changeStyles(parent);
    }

    /**
     * Populate the middle panel
     * @return boolean always false
     */
    public boolean populateMiddlePanel(){
        // sash1 property grid
        createServicesProperties();
        // Help for services
        showHelpScreen();
        // SashForm.setWeights needs exactly one entry per child control, so this relies on the
        // property view form and the help screen being the only two children.
        setWeights(new int[] {50, 50});
        return false;
    }

    /*
     * Show help Screen
     */
    public void showHelpScreen(){
        // Key under which the help pane's size is kept; getHelpScreenPosition is given "50" as the
        // fallback value.
        String registryKey="/bridgegate/client/4.0/services/servicesScreen";
        Utils.createHelpScreen(this, "/Workbench/screens/services/services.html",registryKey,true);
        int y=Utils.getHelpScreenPosition(registryKey,"50");
        // The two weights always add up to 100: a stored position of 30 gives {70, 30}, so the
        // property pane gets 70 percent.
        setWeights(new int[] {100-y,y});
        Utils.changeStyles(this);
    }

    /**
     * Creates the property tab for setting the name,
     * the enabled button and the
     * description.
     */
    private boolean createServicesProperties()  {
        // Created as the first child of this sash, so it takes the first weight; this is why
        // createServicesProperties runs before showHelpScreen.
        centerPropertyViewForm = new ViewForm(this,SWT.NONE);
        final TabFolder tabFolder =new TabFolder(centerPropertyViewForm,SWT.TOP);
        TabItem tabItem =new TabItem(tabFolder,SWT.NONE);
        tabItem.setImage(ImageManager.imgViewerIcon16);
        tabItem.setText(LocalizedText.getLocalizedString("LBL_SERVICES_PROPERTIES"));
        populatePropertiesComposite(tabFolder, tabItem);
        tabFolder.setSelection(0);
        centerPropertyViewForm.setContent(tabFolder);
        return false;
    }

    /**
     * Populate the Properties Composite
     */
    private void populatePropertiesComposite(TabFolder tabFolder,TabItem tabItem) {

        // The FormLayout positions are set later, in applyIndentDentOnControll.
        topComposite =new Composite(tabFolder,SWT.BORDER);
        topComposite.setLayout(new FormLayout());

        lblServiceName = new Label(topComposite,SWT.NONE);
        lblServiceName.setText(LocalizedText.getLocalizedString("LBL_NAME"));

        txtServiceName =new Text(topComposite,SWT.BORDER);

        btnActive=new Button(topComposite,SWT.CHECK);
        btnActive.setText(LocalizedText.getLocalizedString("BTN_ENABLED"));

        lblDescription = new Label(topComposite,SWT.NONE);
        lblDescription.setText(LocalizedText.getLocalizedString("DESCRIPTION"));

        txtDescription =new Text(topComposite,SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);

        // Runs only after all five controls exist, because the FormAttachments refer to
        // txtServiceName, btnActive and lblDescription.
        applyIndentDentOnControll(tabItem);
        //Show Current Service
        Workflow workflow=WorkflowController.getSelectedWorkflow();
        // If no workflow is selected, or it has no service, the fields stay empty and
        // selectedWorkflow stays null, so the listeners below do nothing.
        showCurrentServices(workflow);
        Utils.changeStyles( topComposite);
        //Update the service when the description loses focus
        
        txtDescription.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                // Edits are applied to whatever workflow showCurrentServices last recorded, not to
                // the current tree selection.
                if (getSelectedWorkflow()!=null){
                    Service service=getSelectedWorkflow().getService();
                    if (service!=null){
                        String description=service.getDescription();
                        // A null stored description is compared as empty text, as
                        // showCurrentServices shows it.
                        if (!txtDescription.getText().equals(description==null?"":description)){
                            service.setDescription(txtDescription.getText());
                            getSelectedWorkflow().setService(service);
                            // Re-caching makes the edited workflow the one LeftPanel and later
                            // screens get from Session.getWorkflowFromCache.
                            Session.addWorkflowToCache(getSelectedWorkflow());
                        }
                    }
                }
            }
        });
        
        //Update the service when the name loses focus
        
        txtServiceName.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                if (getSelectedWorkflow()!=null){
                    Service service=getSelectedWorkflow().getService();
                    if (service!=null){
                        String ServiceName=service.getName();
                        // The stored name is compared without null handling, so a null name never
                        // equals the field: leaving an empty field stores "" as the name.
                        if (!txtServiceName.getText().equals(ServiceName)){
                            service.setName(txtServiceName.getText());
                            getSelectedWorkflow().setService(service);
                            Session.addWorkflowToCache(getSelectedWorkflow());
                        }
                    }
                }
            }
        });

        btnActive.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                if (getSelectedWorkflow()!=null){
                    Service service=getSelectedWorkflow().getService();
                    if (service!=null){
                        Boolean enable=service.getEnabled();
                        // The Boolean from getEnabled is compared with the boxed checkbox state,
                        // so the service is written and re-cached only when the state really
                        // changed.
                        if (!enable.equals(btnActive.getSelection())){
                            service.setEnabled(btnActive.getSelection());
                            getSelectedWorkflow().setService(service);
                            Session.addWorkflowToCache(getSelectedWorkflow());
                        }
                    }
                }
            }
        });
    }

    /**
     * Show The current Service
     * @param workflowObj Current Workflow Obj selected
     * @return boolean true if a service was shown, else false
     */
    public boolean showCurrentServices(Object workflowObj){
        // Takes Object so callers can pass raw tree item data; anything that is not a Workflow,
        // null included, returns false and leaves the fields and selection unchanged.
        if (workflowObj instanceof Workflow){
            Workflow workflow=(Workflow)workflowObj;
            if (workflow!=null){
                Service currentService=workflow.getService();
                if (currentService!=null){
                    // Null name or description is shown as empty text; the description listener
                    // applies the same rule when it compares.
                    String serviceName=currentService.getName()!=null?currentService.getName():"";
                    String description=currentService.getDescription()!=null?currentService.getDescription():"";
                    txtServiceName.setText(serviceName);
                    btnActive.setSelection(currentService.getEnabled());
                    txtDescription.setText(description);
                    // selectedWorkflow changes only here or through the setter, so a workflow
                    // without a service keeps the previous one in place.
                    setSelectedWorkflow(workflow);
                    //Update the cache
                    Session.addWorkflowToCache(workflow);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lay out the controls of the property tab
     * @param tabItem
     */
    private void applyIndentDentOnControll(TabItem tabItem) {
        FormData data=new FormData();
        data.top=new FormAttachment(0,10);
        data.left=new FormAttachment(0,10);
        lblServiceName.setLayoutData(data);

        data=new FormData();
        data.top=new FormAttachment(0,10);
        // Fields start 150 pixels from the left, leaving that column for the labels, and stretch
        // to 10 pixels before the right edge.
        data.left=new FormAttachment(0,150);
        data.right=new FormAttachment(100,-10);
        txtServiceName.setLayoutData(data);

        data=new FormData();
        // The checkbox sits 8 pixels below the name field, in the same 150-pixel column.
        data.top=new FormAttachment(txtServiceName,8);
        data.left=new FormAttachment(0,150);
        btnActive.setLayoutData(data);

        data=new FormData();
        // Each row below is chained 8 pixels under the previous control, so moving one control
        // shifts everything beneath it.
        data.top=new FormAttachment(btnActive,8);
        data.left=new FormAttachment(0,10);
        lblDescription.setLayoutData(data);

        data=new FormData();
        data.top=new FormAttachment(lblDescription,8);
        data.left=new FormAttachment(0,10);
        data.right=new FormAttachment(100,-10);
        // Preferred size of the multi-line description box; its left and right attachments still
        // set the actual width.
        data.width=125;
        data.height=190;
        txtDescription.setLayoutData(data);
        // Without this the tab would show no content.
        tabItem.setControl(topComposite);
    }

    /**
     * Getter Setters for repective Variables
     */
    public Button getBtnActive() {
        return btnActive;
    }

    public void setBtnActive(Button btnActive) {
        this.btnActive = btnActive;
    }

    public Text getTxtDescription() {
        return txtDescription;
    }

    public void setTxtDescription(Text txtDescription) {
        this.txtDescription = txtDescription;
    }

    public Text getTxtServiceName() {
        return txtServiceName;
    }

    public void setTxtServiceName(Text txtServiceName) {
        this.txtServiceName = txtServiceName;
    }

    /**
     * Only the controls are reset; selectedWorkflow is kept, so a later edit still goes to the
     * service that was shown last.
     */
    public void clearFields(){
        txtServiceName.setText("");
        txtDescription.setText("");
        btnActive.setSelection(false);
    }

    /**
     * Read by the three listeners each time they fire, rather than captured when they are created.
     */
    public Workflow getSelectedWorkflow() {
        return selectedWorkflow;
    }

    public void setSelectedWorkflow(Workflow selectedWorkflow) {
        this.selectedWorkflow = selectedWorkflow;
    }
}
