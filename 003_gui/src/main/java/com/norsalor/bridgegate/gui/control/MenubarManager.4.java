package com.norsalor.bridgegate.gui.control;
import com.norsalor.bridgegate.Clause;
import com.norsalor.bridgegate.gui.screen.inbound.InboundController;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.localization.LocalizedText;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Builds the SWT context menus for the inbound, outbound and workflow trees. Each method makes a
 * new Menu owned by the given control, so the menu is disposed with that control. Every menu
 * action is handed to a static controller method, and the controller decides which tree item it
 * acts on.
 */
public class MenubarManager {
    
    /**
     * Menu with both add actions and Delete. Unlike the inbound-only and outbound-only variants,
     * this one never disables Delete, so parentControl does not have to be a Tree.
     */
    public static Menu getOutboundCustomDBFieldPopupMenu(Control parentControl) {
        final Menu menu = new Menu(parentControl);

        MenuItem itmNewInbound = new MenuItem(menu, SWT.PUSH); //MNU_NEW_WHERE_CLAUSE_VAL
        itmNewInbound.setText(LocalizedText.getLocalizedString("MNU_NEW_WHERE_CLAUSE_VAL"));
        itmNewInbound.setImage(ImageManager.imgCustomDBField16);
        itmNewInbound.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.createNewCustomDBFieldInboundField();
            }
        });

        MenuItem itmNewOutbound = new MenuItem(menu, SWT.PUSH); //MNU_NEW_COL_RET_VAL
        itmNewOutbound.setText(LocalizedText.getLocalizedString("MNU_NEW_COL_RET_VAL"));
        itmNewOutbound.setImage(ImageManager.imgCustomDBField16);
        itmNewOutbound.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.createNewCustomDBFieldOutboundField();
            }
        });

        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem itmDeleteTemplate = new MenuItem(menu, SWT.PUSH); //MNU_DEL_SEL_VAL
        itmDeleteTemplate.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_VAL"));
        itmDeleteTemplate.setImage(ImageManager.imgDelete16);
        
        itmDeleteTemplate.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController
                        .deleteCustomDBFieldSelectedField();
            }
        });

        return menu;
    }

    /**
     * Context menu for the inbound side of the custom DB field editor. parentControl must be a
     * Tree, or the cast below throws a ClassCastException.
     */
    public static Menu getOutboundCustomDBFieldInboundPopupMenu(Control parentControl) {
        final Menu menu = new Menu(parentControl);

        MenuItem itmNewInbound = new MenuItem(menu, SWT.PUSH); //MNU_NEW_WHERE_CLAUSE_VAL
        itmNewInbound.setText(LocalizedText.getLocalizedString("MNU_NEW_WHERE_CLAUSE_VAL"));
        itmNewInbound.setImage(ImageManager.imgCustomDBField16);
        itmNewInbound.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.createNewCustomDBFieldInboundField();
            }
        });

        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem itmDeleteTemplate = new MenuItem(menu, SWT.PUSH); //MNU_DEL_SEL_VAL
        itmDeleteTemplate.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_VAL"));
        itmDeleteTemplate.setImage(ImageManager.imgDelete16);

        Tree inBoundTree = (Tree) parentControl;
        // Delete is disabled only when the tree has no top-level items. It stays enabled when
        // items exist but none is selected, so the delete handler has to cope with an empty
        // selection.
        if (inBoundTree.getItems().length <= 0) {
            itmDeleteTemplate.setEnabled(false);
        }
        
        itmDeleteTemplate.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController
                        .deleteCustomDBFieldSelectedField();
            }
        });

        return menu;
    }

    /**
     * Context menu for the outbound side of the custom DB field editor. parentControl must be a
     * Tree.
     */
    public static Menu getOutboundCustomDBFieldOutboundPopupMenu(Control parentControl) {
        final Menu menu = new Menu(parentControl);

        MenuItem itmNewOutbound = new MenuItem(menu, SWT.PUSH); //MNU_NEW_COL_RET_VAL
        itmNewOutbound.setText(LocalizedText.getLocalizedString("MNU_NEW_COL_RET_VAL"));
        itmNewOutbound.setImage(ImageManager.imgCustomDBField16);
        itmNewOutbound.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.createNewCustomDBFieldOutboundField();
            }
        });

        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem itmDeleteTemplate = new MenuItem(menu, SWT.PUSH); //MNU_DEL_SEL_VAL
        itmDeleteTemplate.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_VAL"));
        itmDeleteTemplate.setImage(ImageManager.imgDelete16);
        
        // The enabled state of Delete is fixed when the menu is built, so this method has to be
        // called again after the selection changes. A menu built earlier and shown later will
        // still hold the old enabled state.
        Tree outBoundTree = (Tree) parentControl;
        TreeItem[] items = outBoundTree.getSelection();
        TreeItem item = null;
        // With nothing selected, only the first condition below can disable Delete. With a
        // multiple selection, only the first selected item is checked against the protected names.
        if (items.length > 0) {
            item = items[0];
        }
        
        // The built-in RESULT_COUNT and CURRENT_RECORD_INDEX fields cannot be deleted
        if (outBoundTree.getItems().length <= 0 
                || (item != null && ("RESULT_COUNT".equals(item.getText())
                || "CURRENT_RECORD_INDEX".equals(item.getText())))) {
            itmDeleteTemplate.setEnabled(false);
        }
        
        itmDeleteTemplate.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController
                        .deleteCustomDBFieldSelectedField();
            }
        });

        return menu;
    }
    
    
    /**
     * Condition menu for workflow outbound filters. It reuses the record mapping icons and the
     * generic condition labels, and parentControl must be a Tree.
     */
    public static Menu getWorkflowOutboundConditionMenu(Control parentControl) {
        final Menu menu = new Menu(parentControl);

        MenuItem itmNewRecordMapping = new MenuItem(menu, SWT.PUSH); //MNU_NEW_COND
        itmNewRecordMapping.setText(LocalizedText.getLocalizedString("MNU_NEW_COND"));
        itmNewRecordMapping.setImage(ImageManager.imgRecordMapping16);
        
        itmNewRecordMapping.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                WorkflowController.createNewWorkflowOutboundFilter();
            }
        });

        MenuItem itmNewCompoundRecordMapping = new MenuItem(menu, SWT.PUSH); //MNU_NEW_COMP_COND
        itmNewCompoundRecordMapping.setText(LocalizedText.getLocalizedString("MNU_NEW_COMP_COND"));
        itmNewCompoundRecordMapping.setImage(ImageManager.imgCompoundRecordMapping16);
        
        itmNewCompoundRecordMapping.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                WorkflowController.createNewCompoundWorkflowOutboundFilter();
            }
        });

        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem itmDeleteRecordMapping = new MenuItem(menu, SWT.PUSH); //MNU_DEL_SEL_COND
        itmDeleteRecordMapping.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_COND"));
        itmDeleteRecordMapping.setImage(ImageManager.imgDelete16);
        
        // Delete is turned off only for a tree with no top-level items, not for an empty
        // selection.
        Tree conditionTree = (Tree) parentControl;
        if (conditionTree.getItems().length <= 0) {
            itmDeleteRecordMapping.setEnabled(false);
        }
        
        itmDeleteRecordMapping.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                WorkflowController.deleteSelectedWorkflowOutboundFilter();
            }
        });

        return menu;
    }
    
    
    /**
     * Condition menu for workflow conditions. The add actions create filters, but Delete removes
     * the selected workflow condition.
     */
    public static Menu getWorkflowConditionMenu(Control parentControl) {
        final Menu menu = new Menu(parentControl);

        MenuItem itmNewRecordMapping = new MenuItem(menu, SWT.PUSH); //MNU_NEW_COND
        itmNewRecordMapping.setText(LocalizedText.getLocalizedString("MNU_NEW_COND"));
        itmNewRecordMapping.setImage(ImageManager.imgRecordMapping16);
        
        itmNewRecordMapping.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                WorkflowController.createNewWorkflowFilter();
            }
        });

        MenuItem itmNewCompoundRecordMapping = new MenuItem(menu, SWT.PUSH); //MNU_NEW_COMP_COND
        itmNewCompoundRecordMapping.setText(LocalizedText.getLocalizedString("MNU_NEW_COMP_COND"));
        itmNewCompoundRecordMapping.setImage(ImageManager.imgCompoundRecordMapping16);
        
        itmNewCompoundRecordMapping.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                WorkflowController.createNewCompoundWorkflowFilter();
            }
        });

        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem itmDeleteRecordMapping = new MenuItem(menu, SWT.PUSH); //MNU_DEL_SEL_COND
        itmDeleteRecordMapping.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_COND"));
        itmDeleteRecordMapping.setImage(ImageManager.imgDelete16);
        
        Tree conditionTree = (Tree) parentControl;
        if (conditionTree.getItems().length <= 0) {
            itmDeleteRecordMapping.setEnabled(false);
        }
        
        itmDeleteRecordMapping.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                System.err.println(" On selection executing delete operation ");
                WorkflowController.deleteSelectedWorkflowCondition();
            }
        });

        return menu;
    }
    
    
    /**
     * Record mapping menu for the inbound screen, offering simple and compound mappings.
     * parentControl must be a Tree.
     */
    public static Menu getInboundRecordMappingsMenu(Control parentControl) {
        final Menu menu = new Menu(parentControl);

        MenuItem itmNewRecordMapping = new MenuItem(menu, SWT.PUSH); //MNU_NEW_REC_MAPPING
        itmNewRecordMapping.setText(LocalizedText.getLocalizedString("MNU_NEW_REC_MAPPING"));
        itmNewRecordMapping.setImage(ImageManager.imgRecordMapping16);
        
        itmNewRecordMapping.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                InboundController.createNewRecordMapping();
            }
        });

        MenuItem itmNewCompoundRecordMapping = new MenuItem(menu, SWT.PUSH); //MNU_NEW_COMP_REC_MAPPING
        itmNewCompoundRecordMapping.setText(LocalizedText.getLocalizedString("MNU_NEW_COMP_REC_MAPPING"));
        itmNewCompoundRecordMapping.setImage(ImageManager.imgCompoundRecordMapping16);
        
        itmNewCompoundRecordMapping.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                InboundController.createNewCompoundRecordMapping();
            }
        });

        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem itmDeleteRecordMapping = new MenuItem(menu, SWT.PUSH); //MNU_DEL_SEL_REC_MAPPING
        itmDeleteRecordMapping.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_REC_MAPPING"));
        itmDeleteRecordMapping.setImage(ImageManager.imgDelete16);
        
        // This checks only whether the tree is empty; whether anything is selected is left to
        // InboundController.
        Tree recordMappingTree = (Tree) parentControl;
        if (recordMappingTree.getItems().length <= 0) {
            itmDeleteRecordMapping.setEnabled(false);
        }
        
        itmDeleteRecordMapping.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                InboundController.deleteSelectedRecordMapping();
            }
        });

        return menu;
    }
    
    /**
     * Context menu for the dynamic values of a clause. clause may be null, and then adding is
     * disabled.
     */
    public static Menu getInboundDatabaseRecordDynamicClausePopupMenu(Control parentControl, 
            Clause clause) {
        final Menu menu = new Menu(parentControl);
 
        MenuItem itmNewRecordMapping = new MenuItem(menu, SWT.PUSH); //MNU_NEW_DYNAMIC_CLAUSE_VALUE
        itmNewRecordMapping.setText(LocalizedText.getLocalizedString("MNU_NEW_DYNAMIC_CLAUSE_VALUE"));
        itmNewRecordMapping.setImage(ImageManager.imgCustomDBField16);
        // Adding a dynamic clause value starts out disabled and is enabled only when a clause with
        // a non-blank value is given. A null clause keeps it disabled.
        itmNewRecordMapping.setEnabled(false);
        // The clause value is trimmed, so a value made only of blanks still leaves the item
        // disabled. A non-null clause whose getValue() returns null throws a NullPointerException
        // here.
        if (clause != null && clause.getValue().trim().length() > 0) {
            itmNewRecordMapping.setEnabled(true);
        }
        
        itmNewRecordMapping.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                InboundController.createNewDynamicClauseValue();
            }
        });

        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem itmDeleteRecordMapping = new MenuItem(menu, SWT.PUSH); //MNU_DEL_DYNAMIC_CLAUSE_VALUE
        itmDeleteRecordMapping.setText(LocalizedText.getLocalizedString("MNU_DEL_DYNAMIC_CLAUSE_VALUE"));
        itmDeleteRecordMapping.setImage(ImageManager.imgDelete16);
        
        // Deletion is allowed while the tree has at least one top-level item, whatever the state
        // of the clause.
        Tree recordMappingTree = (Tree) parentControl;
        if (recordMappingTree.getItems().length <= 0) {
            itmDeleteRecordMapping.setEnabled(false);
        }
        
        itmDeleteRecordMapping.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                InboundController.deleteSelectedDynamicClauseValue();
            }
        });

        return menu;
    }
    
    /**
     * Sub-query link menu. Adding is always enabled, and Delete is disabled only for an empty
     * tree.
     */
    public static Menu getInboundDatabaseSubQueryPopupMenu(Control parentControl) {
        final Menu menu = new Menu(parentControl);

        MenuItem itmNewRecordMapping = new MenuItem(menu, SWT.PUSH); //MNU_NEW_SUB_QUERY_LINK
        itmNewRecordMapping.setText(LocalizedText.getLocalizedString("MNU_NEW_SUB_QUERY_LINK"));
        itmNewRecordMapping.setImage(ImageManager.imgCustomDBField16);
        itmNewRecordMapping.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                InboundController.createNewSubQueryLink();
            }
        });

        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem itmDeleteRecordMapping = new MenuItem(menu, SWT.PUSH); //MNU_DEL_SUB_QUERY_LINK
        itmDeleteRecordMapping.setText(LocalizedText.getLocalizedString("MNU_DEL_SUB_QUERY_LINK"));
        itmDeleteRecordMapping.setImage(ImageManager.imgDelete16);
        
        Tree subQueryTree = (Tree) parentControl;
        if (subQueryTree.getItems().length <= 0) {
            itmDeleteRecordMapping.setEnabled(false);
        }
        
        itmDeleteRecordMapping.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                InboundController.deleteSelectedSubQueryLink();
            }
        });

        return menu;
    }
    
    
    /**
     * Field rule menu for inbound record validation. No separator is placed between add and
     * delete, unlike the mapping menus.
     */
    public static Menu getInboundRecordDataValidationMenu(Control parentControl) {
        final Menu menu = new Menu(parentControl);

        MenuItem itmNewRule = new MenuItem(menu, SWT.PUSH); //MNU_NEW_SITUATION_FLD_RULE
        itmNewRule.setText(LocalizedText.getLocalizedString("MNU_NEW_SITUATION_FLD_RULE"));
        itmNewRule.setImage(ImageManager.imgEditRule16);
        
        itmNewRule.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                InboundController.createNewRecordEditRule();
            }
        });

        MenuItem itmDeleteRule = new MenuItem(menu, SWT.PUSH); //MNU_DEL_SEL_FLD_RULE
        itmDeleteRule.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_FLD_RULE")); 
        itmDeleteRule.setImage(ImageManager.imgDelete16);
        
        // parentControl must be a Tree. Delete is disabled when the tree has no items.
        Tree fieldRuleTree = (Tree) parentControl;
        if (fieldRuleTree.getItems().length <= 0) {
            itmDeleteRule.setEnabled(false);
        }
        
        itmDeleteRule.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                InboundController.deleteSelectedRecordEditRule();
            }
        });

        return menu;
    }
    
    
    /**
     * Same layout as the record rule menu, but the actions go to the field group rule handlers of
     * InboundController.
     */
    public static Menu getInboundRecordFieldGroupDataValidationMenu(Control parentControl) {
        final Menu menu = new Menu(parentControl);

        MenuItem itmNewRule = new MenuItem(menu, SWT.PUSH); //MNU_NEW_SITUATION_FLD_RULE
        itmNewRule.setText(LocalizedText.getLocalizedString("MNU_NEW_SITUATION_FLD_RULE"));
        itmNewRule.setImage(ImageManager.imgEditRule16);
        
        itmNewRule.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                InboundController.createNewRecordFieldGroupEditRule();
            }
        });

        MenuItem itmDeleteRule = new MenuItem(menu, SWT.PUSH); //MNU_DEL_SEL_FLD_RULE
        itmDeleteRule.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_FLD_RULE"));
        itmDeleteRule.setImage(ImageManager.imgDelete16);
        
        Tree fieldRuleTree = (Tree) parentControl;
        if (fieldRuleTree.getItems().length <= 0) {
            itmDeleteRule.setEnabled(false);
        }
        
        itmDeleteRule.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                InboundController.deleteSelectedRecordFieldGroupEditRule();
            }
        });

        return menu;
    }
    
    
    /**
     * Field rule menu for outbound loop validation. The actions go to OutboundController's record
     * rule handlers.
     */
    public static Menu getOutboundLoopDataValidationMenu(Control parentControl) {
        final Menu menu = new Menu(parentControl);

        MenuItem itmNewRule = new MenuItem(menu, SWT.PUSH); //MNU_NEW_SITUATION_FLD_RULE
        itmNewRule.setText(LocalizedText.getLocalizedString("MNU_NEW_SITUATION_FLD_RULE"));
        itmNewRule.setImage(ImageManager.imgEditRule16);
        
        itmNewRule.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.createNewRecordEditRule();
            }
        });

        MenuItem itmDeleteRule = new MenuItem(menu, SWT.PUSH); //MNU_DEL_SEL_FLD_RULE
        itmDeleteRule.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_FLD_RULE")); 
        itmDeleteRule.setImage(ImageManager.imgDelete16);
        
        Tree fieldRuleTree = (Tree) parentControl;
        if (fieldRuleTree.getItems().length <= 0) {
            itmDeleteRule.setEnabled(false);
        }
        
        itmDeleteRule.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.deleteSelectedRecordEditRule();
            }
        });

        return menu;
    }
    
    
    /**
     * Field rule menu for outbound field group validation. parentControl must be a Tree.
     */
    public static Menu getOutboundFieldGroupDataValidationMenu(Control parentControl) {
        final Menu menu = new Menu(parentControl);

        MenuItem itmNewRule = new MenuItem(menu, SWT.PUSH); //MNU_NEW_SITUATION_FLD_RULE
        itmNewRule.setText(LocalizedText.getLocalizedString("MNU_NEW_SITUATION_FLD_RULE"));
        itmNewRule.setImage(ImageManager.imgEditRule16);
        
        itmNewRule.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.createNewFieldGroupEditRule();
            }
        });

        MenuItem itmDeleteRule = new MenuItem(menu, SWT.PUSH); //MNU_DEL_SEL_FLD_RULE
        itmDeleteRule.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_FLD_RULE"));
        itmDeleteRule.setImage(ImageManager.imgDelete16);
        
        // Delete is disabled only when the rule tree has no top-level items.
        Tree fieldRuleTree = (Tree) parentControl;
        if (fieldRuleTree.getItems().length <= 0) {
            itmDeleteRule.setEnabled(false);
        }
        
        itmDeleteRule.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.deleteSelectedFieldGroupEditRule();
            }
        });

        return menu;
    }
}
