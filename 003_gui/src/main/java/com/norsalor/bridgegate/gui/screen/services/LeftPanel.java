package com.norsalor.bridgegate.gui.screen.services;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.Workflow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Panel that displays the list of all the work Flow Groups and work flows.
 * Used for selecting the workflow for which we want to create the service.
 */
public class LeftPanel extends SashForm {
    /* View form holding the available workflows tree */
    ViewForm workflowGroupViewForm;
    /* Tree that displays WorkFlow Groups and their WorkFlows */
    public Tree workFlowGroupTree;
    /* Parent Reference to the middle panel */
    SashForm middlePanel;
    /* Parent Reference to the right panel */
    SashForm rightPanel;

    /**
     * Default Constructor
     * @param parent Composite to which tThis forms belong
     * @param style Style Bit-mask of swt styles
     */
    public LeftPanel(Composite parent, int style) {
        super(parent,style);
    }

    /**
     * Populate the left Panel with controls
     */
    public void populateLeftPanel(){
        // The inner sash holds the workflow view form; a FillLayout makes that single child fill
        // the whole panel.
        SashForm leftSash1 = new SashForm(this,SWT.HORIZONTAL);
        leftSash1.setLayout(new FillLayout());
        createWorkFlowGroupView(leftSash1);
    }

    /**
     * Create the tree for the workflow Groups
     * @param sash Parent composite for this panels
     */
    private void createWorkFlowGroupView(SashForm sash){
        workflowGroupViewForm = new ViewForm(sash, SWT.NONE);
        //Image
        Composite composite = new Composite(workflowGroupViewForm,SWT.NONE);
        composite.setLayout(new FormLayout());
        Label lblIcon=new Label(composite,SWT.LEFT);
        lblIcon.setImage(ImageManager.imgNavigatorIcon16);
        Label lblCaption=new Label(composite,SWT.LEFT);
        lblCaption.setText(LocalizedText.getLocalizedString("LBL_AVAIL_WORKFLOWS"));
        workflowGroupViewForm.setTopLeft(composite);
        FormData data=new FormData();
        data.top=new FormAttachment(0,2);
        data.left=new FormAttachment(0,2);
        lblIcon.setLayoutData(data);
        data=new FormData();
        data.top=new FormAttachment(0,4);
        data.left=new FormAttachment(lblIcon,5);
        lblCaption.setLayoutData(data);
        //Tree
        workFlowGroupTree = new Tree(workflowGroupViewForm,
                SWT.BORDER);
        // The tree is filled before it is set as the view form content, so it shows its items as
        // soon as it is laid out.
        populateLeftWorkFlowGroupTree();
        workflowGroupViewForm.setContent(workFlowGroupTree);
        workFlowGroupTree.addMouseListener(new MouseAdapter() {
            public void mouseDown(org.eclipse.swt.events.MouseEvent e) {
                int i = e.button;
                Menu m;
                // Only button 3 (the usual right button) builds the popup menu; it is rebuilt on
                // every right press so it reflects the current selection and right panel.
                if (i == 3)  {
                    m = MenubarManager.getServicesPopupMenu(workFlowGroupTree,
                            workFlowGroupTree, true, rightPanel);
                    workFlowGroupTree.setMenu(m);
                }
            }
        });
        //Event that is generated when a tree item is selected
        //After the event the new tree is created
        workFlowGroupTree.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // The selection may hold a group item or a workflow item; both are passed on, and
                // only workflow items with a service change the right side tree.
                TreeItem[] treeItems=workFlowGroupTree.getSelection();
                ((RightPanel)getRightPanel()).showCurrentService(treeItems);
                
                // The flag is cleared before synchronizing, so the service controller treats the
                // right side update as coming from this tree.
                ServiceController.setWorkflowGroupTreeSelection(false);
                synchronizeWithRightSideTree(treeItems);
            }
        });
        Utils.changeStyles(composite);
    }
    
    /**
     * Populate the left tree , with work flow groups
     */
    @SuppressWarnings("unchecked")
    private void populateLeftWorkFlowGroupTree(){
        populateWorkflowGroups();
    }
    
    /**
     * Populate the work flow Groups available on a the integration model.
     */
    private void populateWorkflowGroups(){
        Iterator itr,itr1;
        try{
            // Clearing first makes this safe to call again on refresh without duplicating nodes.
            workFlowGroupTree.removeAll();
            String accountName=(String)Session.getAttribute("ACCOUNT_NAME");
            Map<String,WorkflowGroup> workflowGroups=BridgeGateController.getInstance().refreshWfGroupMap();
            List<String> wfGroupList=new ArrayList<String>();
            for (itr=workflowGroups.keySet().iterator();itr.hasNext();){
                String key=(String)itr.next();
                // Keys look like "account/group"; only the text before the first slash is compared
                // with the session account, ignoring case. A key with no slash makes indexOf
                // return -1 and substring throw, which the catch below reports.
                String workflowAccount=key.substring(0, key.indexOf("/"));
                if (accountName.toLowerCase().equals(workflowAccount.toLowerCase())){
                    wfGroupList.add(key);
                }
            }
            // Sorting the keys gives a stable alphabetical order of groups in the tree,
            // independent of the map's iteration order.
            Collections.sort(wfGroupList);
            //Iterate workflowgroups
            for (itr1=wfGroupList.iterator();itr1.hasNext();){
                String wfGroupName=(String)itr1.next();
                WorkflowGroup workflowGroup=workflowGroups.get(wfGroupName);
                // Groups with no workflow offering service data are skipped, so the tree never
                // shows an empty group.
                if (isValidForService(workflowGroup)){
                    addNodeInWorkGroupTree(workflowGroup);
                }
            }
        } catch (Throwable e) {
            // Any failure, including a missing account name, is shown in the exception screen; the
            // tree keeps whatever nodes were added before the failure.
            new ExceptionScreen(e); //Show the exception
        }
    }
    
    /**
     * Check if one of the workflows of the group is valid 
     * for defining a service
     * @param workFlowGroup Work flow Groups
     * @return boolean True if atlist one workflow is valid else false
     */
    @SuppressWarnings("unchecked")
    private boolean isValidForService(WorkflowGroup workFlowGroup){
        Map<String,Workflow> workflowMap=workFlowGroup.getWorkFlowMap();
        List list =workFlowGroup.getWorkFlowsSorted();
        Iterator iterator=list.iterator();
        while (iterator.hasNext()){
            String workFlowKey =(String)iterator.next();
            Workflow workFlow=workflowMap.get(workFlowKey);
            //Check if the workflow is in edit ,if it is get workflow from cache
            Workflow workFlowFromSession=Session.getWorkflowFromCache(workFlow.getName(),workFlowGroup.getName(),(String)Session.getAttribute("ACCOUNT_NAME"));
            if (workFlowFromSession!=null){
                workFlow=workFlowFromSession;
            }
            // Returns on the first workflow that qualifies; the result is always true here.
            if (workFlow.hasServiceGetData()){
                return workFlow.hasServiceGetData(); 
            }
        }
        return false;
    }
    
    /**
     * Add a node in the tree
     * @param workflowGroup WorkFlow group for populating the tree
     */
    @SuppressWarnings("unchecked")
    private void addNodeInWorkGroupTree(WorkflowGroup workflowGroup){
        Iterator it2;
        // Group nodes carry the WorkflowGroup as data and workflow nodes carry the Workflow, which
        // is how selection handlers tell them apart.
        TreeItem item = new TreeItem(workFlowGroupTree, SWT.NONE);
        item.setText(workflowGroup.getName());
        item.setData(workflowGroup);
        item.setImage(ImageManager.imgRecord16);
        Map<String,Workflow> workflows=workflowGroup.getWorkFlowMap();
        ArrayList list=workflowGroup.getWorkFlowsSorted();
        
        //Iterate work flows
        for (it2=list.iterator();it2.hasNext();){
            String key2=(String)it2.next();
            Workflow workflow=workflows.get(key2);
            // Uses the same cache lookup as isValidForService, so the check and the added nodes
            // agree on which version of each workflow is used.
            Workflow workflowFromSession=Session.getWorkflowFromCache(workflow.getName(),
                    workflowGroup.getName(),(String)Session.getAttribute("ACCOUNT_NAME"));
            if (workflowFromSession!=null){
                //If the workflow is in edit mode then
                //Use modified workflow
                workflow=workflowFromSession;
            }
            if (workflow.hasServiceGetData()){
                TreeItem item2 = new TreeItem(item, SWT.NONE);
                item2.setText(workflow.getName());
                item2.setData(workflow);
                item2.setImage(ImageManager.imgWorkflow16);
            }
            
        }
    }
    
    /**
     * Getter Setter For Variables
     */
    public SashForm getMiddlePanel() {
        return middlePanel;
    }

    public void setMiddlePanel(SashForm middlePanel) {
        this.middlePanel = middlePanel;
    }

    public SashForm getRightPanel() {
        return rightPanel;
    }

    public void setRightPanel(SashForm rightPanel) {
        this.rightPanel = rightPanel;
    }

    public Tree getWorkFlowGroupTree() {
        return workFlowGroupTree;
    }

    public void setWorkFlowGroupTree(Tree workFlowGroupTree) {
        this.workFlowGroupTree = workFlowGroupTree;
    }
    
    /**
     * Syncronise the right panel with the selection in this panel
     * @param treeItems Selected tree items from the workflow group tree
     */
    private void synchronizeWithRightSideTree(TreeItem[] treeItems){
        //Check if something was selected
        if (treeItems!=null){
            // Only the first selected item is used; an empty array passes the null check and would
            // throw here.
            TreeItem item=treeItems[0];
            Object data=item.getData();
            if (data instanceof Workflow){
                Workflow workflow=(Workflow)data;
                if (workflow.getService()!=null){
                    ServiceController.renderServiceTreeWithCurrentSelection(item,true);
                    // The right panel is rebuilt from scratch, then the tree view preferences are
                    // restored because the rebuild replaces those trees.
                    WorkflowController.removeAllControls(rightPanel);
                    ((RightPanel)rightPanel).populateRightPanel();
                    ServiceController.restoreAdapterTreeViewPreferences();
                    ServiceController.restoreWorkFlowTreeViewPreferences();
                }
            }
        }
    }
    
}
