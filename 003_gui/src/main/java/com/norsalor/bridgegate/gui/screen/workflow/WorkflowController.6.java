package com.norsalor.bridgegate.gui.screen.workflow;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.OutboundCondition;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.gui.comp.CustomMessageBox3;
import com.norsalor.bridgegate.gui.comp.ElseWfItemWrapper;
import com.norsalor.bridgegate.gui.comp.OutboundConditionFilterDialog;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.ItemList;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.util.log.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 *
 * The WorkflowController class controls all user interactions and events.
 *
 */

public class WorkflowController {

    /**
     * Set by whichever workflow screen is active. The action methods cast it to the screen type
     * they need, such as VariableScreen or TranslateScreen, so they must be called only while that
     * screen is current.
     */
    public static WorkflowScreenBase currentWfScreenBase;

    /**
     * Filled by copyVariableAction and read by pasteAlreadyCopiedVariableAction; it holds the
     * variable object itself, not a copy.
     */
    public static Variable copiedVariable;

    /**
     * Read once when the class is loaded, so the "SHELL" session attribute must be set before this
     * class is first used.
     */
    static Shell shell = (Shell)Session.getAttribute("SHELL");

    // Variable
    public static void createNewVariableAction(Boolean isCalledFromRightcLick)
    {
        VariableScreen screen = (VariableScreen)currentWfScreenBase;
        Tree wkTree = screen.variableTree;

        VariableList variableList = screen.variableList;

        Variable newVariable = new Variable();
        variableList.add(newVariable);

        HashMap fieldMap = newVariable.getFieldMap();

        if(screen.txtInitialValue.getText().length() > 0)
            fieldMap.put("START_VALUE", screen.txtInitialValue.getText());

        if(screen.cmbName.getText().length() > 0)
            newVariable.setName(screen.cmbName.getText());

        // A variable created from the context menu starts with CONCATENATE, otherwise with SET.
        // The localized label is turned back into the stored action value.
        String action = LocalizedText.getLocalizedString("SET");
        if(isCalledFromRightcLick){
            action = LocalizedText.getLocalizedString("CONCATENATE");
        }

        action = VariableList.getVariableActionFromLocalizedType(action);

        fieldMap.put("ACTION", action);

        fieldMap.put("FIELDTYPE", "ALPHA");

        TreeItem item = new TreeItem(wkTree, SWT.NONE);
        // The label stays "UNKNOWN" until selectVariableAction shows the variable and its name is
        // edited.
        item.setText("UNKNOWN");
        item.setData(newVariable);

        item.setImage(ImageManager.imgVariable16);

        wkTree.setSelection(new TreeItem[] { item });

        screen.selectVariableAction();
    }

    // Variable
    public static void deleteVariableAction()
    {
        VariableScreen screen = (VariableScreen)currentWfScreenBase;
        Tree wkTree = screen.variableTree;

        VariableList variableList = screen.variableList;

        TreeItem[] items = wkTree.getSelection();

        if(items.length > 0) {
            TreeItem item = items[0];
            Variable variable = (Variable)item.getData();
            // The variable is removed from the model first and its tree item disposed after;
            // populateVariableList then rebuilds the tree from the list.
            variableList.remove(variable);

            item.dispose();

            screen.populateVariableList();
        }
    }

    // Variable
    public static Variable copyVariableAction()
    {
        VariableScreen screen = (VariableScreen)currentWfScreenBase;
        Tree wkTree = screen.variableTree;

        VariableList variableList = screen.variableList;

        TreeItem[] items = wkTree.getSelection();

        Variable variable=null;

        if(items.length > 0) {
            TreeItem item = items[0];
            variable = (Variable)item.getData();
        }
        copiedVariable = variable;
        return variable;
    }

    // Variable
    public static Variable pasteVariableAction()
    {
        VariableScreen screen = (VariableScreen)currentWfScreenBase;
        Tree wkTree = screen.variableTree;

        VariableList variableList = screen.variableList;

        TreeItem[] items = wkTree.getSelection();

        Variable variable=null;

        if(items.length > 0) {
            TreeItem item = items[0];
            variable = (Variable)item.getData();
            // Adds the selected variable object itself again, so the list holds the same instance
            // twice.
            variableList.add(variable);
            screen.populateVariableList();
        }
        return variable;
    }

    public static Variable pasteAlreadyCopiedVariableAction()
    {
        VariableScreen screen = (VariableScreen)currentWfScreenBase;
        Tree wkTree = screen.variableTree;

        VariableList variableList = screen.variableList;
        TreeItem[] items = wkTree.getSelection();
        Variable variable=null;

        // A paste needs both something copied and a selected tree item; the clone keeps the pasted
        // entry separate from the copied one. The method always returns null.
        if(null != copiedVariable){
            if(items.length > 0) {
                variableList.add((Variable)copiedVariable.clone());
            }
            screen.populateVariableList();
        }
        return variable;
    }

    public static void deleteWorkflowItem(){
        deleteWorkflowItem(false, false);
    }

    // General
    public static void deleteWorkflowItem(boolean dontAsk, boolean skipReload)
    {
        ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");

        WorkflowSash sash = (WorkflowSash)currentSash;

        Tree wkTree = sash.workflowItemTree;

        TreeItem[] items = wkTree.getSelection();

        StringBuffer mappedToMessageBuffer = new StringBuffer();

        //check, if items to be deleted are mapped to or by workflow items
        for (int i = 0; i < items.length; i++) {
            TreeItem item = items[i];
            TreeItem parentItem = item.getParentItem();

            if(parentItem == null){
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setMessage(LocalizedText.getLocalizedString("BOX_CANNOT_DELETE_WORKFLOW_FROM_HERE"));
                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                box.open();
                return;
            }

            // Collects, for each item, the text of other workflow items that map to it. A
            // non-empty result switches the confirmation to the larger box that lists these
            // mappings.
            String wfItemMappedToMessage = getMappedToMessageForWfItemToBeDeleted((WorkflowItem)item.getData());
            if(wfItemMappedToMessage.length() > 0){
                mappedToMessageBuffer.append("\n");
                mappedToMessageBuffer.append(((WorkflowItem)item.getData()).getMappedToText()).append(" ").append(LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_DEL_ITEMS_ISMAPPEDBY"));
                mappedToMessageBuffer.append("\n");
                mappedToMessageBuffer.append(wfItemMappedToMessage);
            }
        }//for..

        String mappedToMessage = mappedToMessageBuffer != null ? mappedToMessageBuffer.toString() : "";
        mappedToMessageBuffer=null;

        int result = SWT.NO;
        if(dontAsk){
            result = SWT.YES;
        }else{
            if(mappedToMessage != null && !mappedToMessage.isEmpty()){
                CustomMessageBox3 box = new CustomMessageBox3(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO, ImageManager.imgMessageBoxErrorIcon32);
                DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_DEL_ITEMS"));
                dt.setNextPlaceHolder("" + items.length);
                box.setMessageCaption(dt.getText() + "\n\n" + LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_DEL_ITEMS_MAPPEDTO_WARNING") + "\n");
                box.setMessage(mappedToMessage);
                box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
                result = box.open();
            }else{
                MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
                DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_DEL_ITEMS"));
                dt.setNextPlaceHolder("" + items.length);
                box.setMessage(dt.getText());
                box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
                result = box.open();
            }
        }//if dontAsk..

        // SWT.YES has the value 64, so this block runs only when the user answered Yes or dontAsk
        // was set; any other answer skips the deletion but still resets workflow processing below.
        if(result == 64)
        {
            TreeItem pItem = null;

            for (int i = 0; i < items.length; i++) {
                TreeItem item = items[i];
                // An item may already be disposed here: deleting an ItemList disposes the Else
                // wrapper that follows it, and that wrapper can also be in the selection.
                if(!item.isDisposed())
                {
                    Object data = item.getData();

                    // Deleting a SendData clears its outbound id from every OutboundCondition of
                    // every Translate, so no condition keeps pointing at a send step that no
                    // longer exists. A null id matches nothing.
                    if (data instanceof SendData)
                    {
                        String id = ((SendData)data).getOutboundId();

                        ArrayList translates = getAllWfItemsByType(Translate.class, false);

                        for(int j = 0; j < translates.size(); j++)
                        {
                            Translate translate = (Translate)translates.get(j);
                            ArrayList outboundConditions = translate.getOutboundConditions();

                            for(int k = 0; k < outboundConditions.size(); k++)
                            {
                                OutboundCondition oc = (OutboundCondition)outboundConditions.get(k);

                                if(id != null && id.equals(oc.getOutboundId()))
                                {
                                    oc.setOutboundId("");
                                }
                            }
                        }
                    }

                    // The Else wrapper shown right after an ItemList belongs to that list, so it
                    // is disposed together with it; any other next sibling is left alone.
                    if(data instanceof ItemList)
                    {
                        TreeItem nextSibling = getNextSibling(item, item.getParentItem());
                        if(nextSibling != null){
                            if(nextSibling.getData() instanceof ElseWfItemWrapper){
                                nextSibling.dispose();
                            }
                        }
                    }

                    // Must run before item.dispose(), since it compares the data against the first
                    // GetData still found among the workflow items.
                    reSetWorkFlowService(data);

                      TreeItem parentItem = item.getParentItem();
                      if(parentItem!=null)
                      {
                           if(!parentItem.isDisposed())
                           {
                                // Finds the sibling just before the deleted item so the selection
                                // can move there afterwards; for the first child, the parent is
                                // used instead. pItem is only set if still null, so with several
                                // items the first found position wins.
                                TreeItem[] testItems = parentItem.getItems();
                                for(int k=0; k<testItems.length; k++)
                                {
                                   if(testItems[k].equals(item))
                                   {
                                       if(k!=0)
                                       {
                                          if(!testItems[k-1].isDisposed())
                                          {
                                              pItem = testItems[k-1];
                                          }
                                       }
                                    }
                                }
                                if(pItem == null)
                                    pItem = parentItem;
                           }
                       }
                       // The item is disposed only after its data has been handled and the next
                       // selection chosen, because getParentItem and the sibling lookup need a
                       // live item.
                       item.dispose();
                }//if..
            }//for..

            // Rebuilds the workflow model from the tree once, after all disposals, rather than
            // once per item.
            reconstructWorkflowTemplateMaintenance();

            // Selection falls back to the first root item when no neighbour of a deleted item
            // could be found.
            if(wkTree.getItemCount() > 0) {
                wkTree.setSelection(new TreeItem[] { wkTree.getParentItem() });
                if(pItem == null)
                    wkTree.setSelection(new TreeItem[] { wkTree.getItems()[0] });
                else
                    wkTree.setSelection(new TreeItem[] { pItem });
            }

            // Callers that delete as part of a larger action pass skipReload to avoid refreshing
            // the item screen in between.
            if(skipReload){
                //do nothing
            }else{
                setWorkflowItemTreeSelection(false);
            }
        }//if result..

        // Runs whatever the user answered, including No.
        resetWorkflowProcessing();
    }

    @SuppressWarnings("unchecked")
	private static void reSetWorkFlowService(final Object data) {
    	// Only a GetData can carry the workflow's service. If the deleted item is the first
    	// GetData in the workflow, the selected workflow's service is cleared, so the service
    	// always follows the first GetData.
    	if (data instanceof GetData){

    		 GetData firstGetData = null;
             // A failure while listing GetData items is only logged at debug level; firstGetData
             // then stays null and the service is kept.
             try {
                 List<GetData> getDataList = getAllWfItemsByType(GetData.class, false);
                 if (getDataList != null && !getDataList.isEmpty()) {
                		firstGetData = getDataList.get(0);
                  }
             }catch (Exception ex){
                   if(Log.isDebug(WorkflowController.class)){
                       Log.debug(WorkflowController.class," reSetWorkFlowService() error:",ex);
                   }
             }
             Workflow currentSelectedWorkflow = getSelectedWorkflow();
             if(currentSelectedWorkflow != null){
                 Service service = currentSelectedWorkflow.getService();
                 if(service != null && service.getName()!=null){
                     if(data!=null && firstGetData!=null && (data.equals(firstGetData))){
                        currentSelectedWorkflow.setService(null);
                     }
                 }
             }
    	}
    }

    //Condition
    public static void createNewWorkflowOutboundFilter()
    {
        final TranslateScreen screen = (TranslateScreen)currentWfScreenBase;
        final OutboundConditionFilterDialog outboundConditionFilterDialog = screen.outboundCondFilterDialog;

        final Tree wkTree = outboundConditionFilterDialog.conditionTree;

        Menu condMenu = wkTree.getMenu();

        // Menu entry 3 is enabled as soon as a condition exists; the menu is assumed to have at
        // least four items.
        condMenu.getItem(3).setEnabled(true);

        ArrayList conditions = outboundConditionFilterDialog.condList;

        TreeItem[] items = wkTree.getSelection();

        Condition filter = new Condition();
        filter.setName(LocalizedText.getLocalizedString("UNNAMED"));

        // Placement rule shared by all four create methods: with no selection the new condition
        // goes at the top level; on a group it becomes a child of that group and takes over the
        // group's operator; on a plain child it becomes a sibling under the same parent with the
        // parent's child operator; on a plain top-level condition it is added at the top level.
        // The tree item and the model list are always updated together, so the tree mirrors the
        // condition lists.
        if(items.length == 0)
        {
            TreeItem item = new TreeItem(wkTree, SWT.NONE);

            item.setText(filter.toString());
            item.setData(filter);

            item.setImage(ImageManager.imgRecordMapping16);

            wkTree.setSelection(new TreeItem[] { item });

            conditions.add(filter);//list
        }
        else
        {
            TreeItem selectedItem = items[0];
            Condition selectedFilter = (Condition)selectedItem.getData();

            if(selectedFilter.isConditionGroup)
            {
                TreeItem item = new TreeItem(selectedItem, SWT.NONE);
                item.setText(filter.toString());
                item.setData(filter);

                item.setImage(ImageManager.imgRecordMapping16);
                wkTree.setSelection(new TreeItem[] { item });
                filter.setOperator(selectedFilter.getOperator());//AND OR
                ((Condition)selectedFilter).getConditionList().add(filter);
            }
            else
            {
                if(selectedItem.getParentItem() != null)
                {
                    TreeItem parentItem = selectedItem.getParentItem();
                    Condition parentFilter = (Condition)parentItem.getData();

                    TreeItem item = new TreeItem(parentItem, SWT.NONE);
                    item.setText(filter.toString());
                    item.setData(filter);

                    item.setImage(ImageManager.imgRecordMapping16);
                    wkTree.setSelection(new TreeItem[] { item });
                    filter.setOperator(parentFilter.getChildOperator());//AND OR
                    ((Condition)parentFilter).getConditionList().add(filter);
                }
                else
                {
                    TreeItem item = new TreeItem(wkTree, SWT.NONE);
                    item.setText(filter.toString());
                    item.setData(filter);

                    item.setImage(ImageManager.imgRecordMapping16);

                    wkTree.setSelection(new TreeItem[] { item });

                    conditions.add(filter);//list
                }

            }//if filter is a condition group..
        }//if-else

        outboundConditionFilterDialog.setConditionTreeSelection();
    }

    //Condition
    public static void createNewWorkflowFilter()
    {
        final ArrayList filters = currentWfScreenBase.condList;
        final Tree wkTree = currentWfScreenBase.conditionTree;
        final TreeItem[] items = wkTree.getSelection();

        Menu condMenu = wkTree.getMenu();
        condMenu.getItem(3).setEnabled(true);
        Condition filter = new Condition();
        filter.setName(LocalizedText.getLocalizedString("UNNAMED"));

        if(items.length == 0){
            TreeItem item = new TreeItem(wkTree, SWT.NONE);
            item.setText(filter.toString());
            item.setData(filter);
            item.setImage(ImageManager.imgRecordMapping16);
            wkTree.setSelection(new TreeItem[] { item });
            filters.add(filter);
        }
        else{
            TreeItem selectedItem = items[0];
            Condition selectedFilter = (Condition)selectedItem.getData();
            if(selectedFilter.isConditionGroup){
                TreeItem item = new TreeItem(selectedItem, SWT.NONE);
                item.setText(filter.toString());
                item.setData(filter);
                item.setImage(ImageManager.imgRecordMapping16);
                wkTree.setSelection(new TreeItem[] { item });
                filter.setOperator(selectedFilter.getOperator());//AND OR
                ((Condition)selectedFilter).getConditionList().add(filter);
            }
            else{
                if(selectedItem.getParentItem() != null){
                    TreeItem parentItem = selectedItem.getParentItem();
                    Condition parentFilter = (Condition)parentItem.getData();
                    TreeItem item = new TreeItem(parentItem, SWT.NONE);
                    item.setText(filter.toString());
                    item.setData(filter);
                    item.setImage(ImageManager.imgRecordMapping16);
                    wkTree.setSelection(new TreeItem[] { item });
                    filter.setOperator(parentFilter.getChildOperator());//AND OR
                    ((Condition)parentFilter).getConditionList().add(filter);
                }
                else{
                    TreeItem item = new TreeItem(wkTree, SWT.NONE);
                    item.setText(filter.toString());
                    item.setData(filter);
                    item.setImage(ImageManager.imgRecordMapping16);
                    wkTree.setSelection(new TreeItem[] { item });
                    filters.add(filter);//list
                }
                //if filter is a condition group..
            }
        }//else
        currentWfScreenBase.setConditionTreeSelection();
    }

    // Workflow Filters
    public static void createNewCompoundWorkflowOutboundFilter()
    {
        final TranslateScreen screen = (TranslateScreen)currentWfScreenBase;
        final OutboundConditionFilterDialog outboundCondFilterDialog = screen.outboundCondFilterDialog;

        final Tree wkTree = outboundCondFilterDialog.conditionTree;

        ArrayList conditions = outboundCondFilterDialog.condList;

        Menu condMenu = wkTree.getMenu();
        condMenu.getItem(3).setEnabled(true);

        final TreeItem[] items = wkTree.getSelection();

        Condition compoundFilter = new Condition();
        compoundFilter.setName(LocalizedText.getLocalizedString("COMP_COND"));

        compoundFilter.setChildOperator("AND");
        compoundFilter.isConditionGroup = true;

        ArrayList condList = new ArrayList();
        // create initial cond list  with an AND operator
        Condition filter1 = new Condition();
        filter1.setName(LocalizedText.getLocalizedString("UNNAMED")+"1");
        filter1.setOperator("AND");

        Condition filter2 = new Condition();
        filter2.setName(LocalizedText.getLocalizedString("UNNAMED")+"2");
        filter2.setOperator("AND");

        condList.add(filter1);
        condList.add(filter2);

        // The two children go into the model list before the group is placed, but get their tree
        // items only after placement, since their parent TreeItem is known only then.
        compoundFilter.setConditionList(condList);

        TreeItem item = null;

        if(items.length == 0)
        {
            item = new TreeItem(wkTree, SWT.NONE);

            // The label adds the AND/OR text of the group to its name, so the group's child
            // operator is visible in the tree.
            item.setText(compoundFilter.toString() + getAndOrGuiText(compoundFilter));
            item.setData(compoundFilter);

            item.setImage(ImageManager.imgCompoundRecordMapping16);

            wkTree.setSelection(new TreeItem[] { item });

            conditions.add(compoundFilter);//list
        }
        else
        {
            TreeItem selectedItem = items[0];
            Condition selectedFilter = (Condition)selectedItem.getData();

            if((selectedFilter).isConditionGroup)
             {
                item = new TreeItem(selectedItem, SWT.NONE);
                item.setText(compoundFilter.toString() + getAndOrGuiText(compoundFilter));
                item.setData(compoundFilter);

                item.setImage(ImageManager.imgCompoundRecordMapping16);

                wkTree.setSelection(new TreeItem[] { item });

                compoundFilter.setOperator(selectedFilter.getOperator());//AND OR
                (selectedFilter).getConditionList().add(compoundFilter);
            }
            else
            {
                if(selectedItem.getParentItem() != null)
                {
                    TreeItem parentItem = selectedItem.getParentItem();
                    Condition parentFilter = (Condition)parentItem.getData();

                    item = new TreeItem(parentItem, SWT.NONE);
                    item.setText(compoundFilter.toString() + getAndOrGuiText(compoundFilter));
                    item.setData(compoundFilter);

                    item.setImage(ImageManager.imgCompoundRecordMapping16);

                    wkTree.setSelection(new TreeItem[] { item });

                    compoundFilter.setOperator(parentFilter.getChildOperator());//AND OR
                    ((Condition)parentFilter).getConditionList().add(compoundFilter);
                }
                else
                {
                    item = new TreeItem(wkTree, SWT.NONE);

                    item.setText(compoundFilter.toString() + getAndOrGuiText(compoundFilter));
                    item.setData(compoundFilter);

                    item.setImage(ImageManager.imgCompoundRecordMapping16);

                    wkTree.setSelection(new TreeItem[] { item });

                    conditions.add(compoundFilter);//arraylist
                }

            }//if filter is a condition group..
        }//if-else

        // item is never null here, because each branch above creates it.
        TreeItem item1 = new TreeItem(item, SWT.NONE);
        item1.setText(filter1.toString());
        item1.setData(filter1);

        item1.setImage(ImageManager.imgRecordMapping16);

        TreeItem item2 = new TreeItem(item, SWT.NONE);
        item2.setText(filter2.toString());
        item2.setData(filter2);
        item2.setImage(ImageManager.imgRecordMapping16);

        // Expanded so that the two new child conditions are visible straight away.
        item.setExpanded(true);

        outboundCondFilterDialog.setConditionTreeSelection();
    }

    // Workflow filters
    public static void createNewCompoundWorkflowFilter()
    {
        final ArrayList filters = currentWfScreenBase.condList;
        final Tree wkTree = currentWfScreenBase.conditionTree;
        final TreeItem[] items = wkTree.getSelection();

        Menu condMenu = wkTree.getMenu();
        condMenu.getItem(3).setEnabled(true);

        Condition compoundFilter = new Condition();
        compoundFilter.setName(LocalizedText.getLocalizedString("COMP_COND"));

        compoundFilter.setChildOperator("AND");
        compoundFilter.isConditionGroup = true;

        ArrayList condList = new ArrayList();
        // create initial cond list  with an AND operator
        Condition filter1 = new Condition();
        filter1.setName(LocalizedText.getLocalizedString("UNNAMED")+"1");
        filter1.setOperator("AND");

        Condition filter2 = new Condition();
        filter2.setName(LocalizedText.getLocalizedString("UNNAMED")+"2");
        filter2.setOperator("AND");

        condList.add(filter1);
        condList.add(filter2);

        compoundFilter.setConditionList(condList);

        TreeItem item = null;

        if(items.length == 0){
            item = new TreeItem(wkTree, SWT.NONE);
            item.setText(compoundFilter.toString() + getAndOrGuiText(compoundFilter));
            item.setData(compoundFilter);
            item.setImage(ImageManager.imgCompoundRecordMapping16);
            wkTree.setSelection(new TreeItem[] { item });
            filters.add(compoundFilter);//list
        }
        else{
            TreeItem selectedItem = items[0];
            Condition selectedFilter = (Condition)selectedItem.getData();
            if((selectedFilter).isConditionGroup){
                item = new TreeItem(selectedItem, SWT.NONE);
                item.setText(compoundFilter.toString() + getAndOrGuiText(compoundFilter));
                item.setData(compoundFilter);
                item.setImage(ImageManager.imgCompoundRecordMapping16);
                wkTree.setSelection(new TreeItem[] { item });
                compoundFilter.setOperator(selectedFilter.getOperator());//AND OR
                (selectedFilter).getConditionList().add(compoundFilter);
            }
            else{
                if(selectedItem.getParentItem() != null){
                    TreeItem parentItem = selectedItem.getParentItem();
                    Condition parentFilter = (Condition)parentItem.getData();
                    item = new TreeItem(parentItem, SWT.NONE);
                    item.setText(compoundFilter.toString() + getAndOrGuiText(compoundFilter));
                    item.setData(compoundFilter);
                    item.setImage(ImageManager.imgCompoundRecordMapping16);
                    wkTree.setSelection(new TreeItem[] { item });
                compoundFilter.setOperator(parentFilter.getChildOperator());//AND OR
                ((Condition)parentFilter).getConditionList().add(compoundFilter);
                }
                else{
                    item = new TreeItem(wkTree, SWT.NONE);
                    item.setText(compoundFilter.toString() + getAndOrGuiText(compoundFilter));
                    item.setData(compoundFilter);
                    item.setImage(ImageManager.imgCompoundRecordMapping16);
                    wkTree.setSelection(new TreeItem[] { item });
                    filters.add(compoundFilter);//arraylist
                }
                //if filter is a condition group..
            }
        }//if-else
        TreeItem item1 = new TreeItem(item, SWT.NONE);
        item1.setText(filter1.toString());
        item1.setData(filter1);
        item1.setImage(ImageManager.imgRecordMapping16);

        TreeItem item2 = new TreeItem(item, SWT.NONE);
        item2.setText(filter2.toString());
        item2.setData(filter2);
        item2.setImage(ImageManager.imgRecordMapping16);
        item.setExpanded(true);
        currentWfScreenBase.setConditionTreeSelection();
    }


}
