package com.norsalor.bridgegate.gui.control;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.CreateNewWorkflowGroupDialog;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.schedule.ScheduleController;
import com.norsalor.bridgegate.gui.screen.wizards.CreateNewScheduleWizard1;
import com.norsalor.bridgegate.gui.screen.wizards.CreateNewScheduleWizard3;
import com.norsalor.bridgegate.gui.screen.wizards.RenameScheduleWizard1;
import com.norsalor.bridgegate.gui.screen.wizards.RenameWorkflowGroupWizard1;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.workflow.Workflow;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Builds popup and context menus for the outbound, workflow and schedule
 * screens, wiring each menu entry to its handler.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class MenubarManager {
    // The shell is read once, when the class initialises. Session must already hold "SHELL" before
    // any method here runs, or the message boxes get a null parent.
    static Shell shell = (Shell) Session.getAttribute("SHELL");


    /** @noinspection ALL*/
    public static Menu getOutboundGlobalSubstitutionsMenu(final Control control) {
        Menu m = new Menu(control);

        MenuItem itmNew = new MenuItem(m, SWT.CASCADE);
        itmNew.setText(LocalizedText.getLocalizedString("MNU_NEW_GLOBAL_SUBSTITUTION"));
        itmNew.setImage(ImageManager.imgGlobalSubstitution16);
        itmNew.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.createGlobalSubstitution();
            }
        });

        new MenuItem(m, SWT.SEPARATOR);

        MenuItem itmDelete = new MenuItem(m, SWT.CASCADE);
        itmDelete.setText(LocalizedText.getLocalizedString("MNU_DEL_GLOBAL_SUBSTITUTION"));
        itmDelete.setImage(ImageManager.imgDelete16);
        // The cast assumes the control is a Tree; any other control throws ClassCastException
        // here. The replacement and stripping menus below guard this with instanceof instead.
        Tree globalSubTree = (Tree) control;
        // Delete is disabled when the tree has no items at all. Only the top-level item count is
        // checked, not the current selection.
        if (globalSubTree.getItems().length <= 0) {
            itmDelete.setEnabled(false);
        }
        itmDelete.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.deleteGlobalSubstitution();
            }
        });

        return m;
    }


    /** @noinspection ALL*/
    public static Menu getOutboundAdvancedPropertiesReplacementPopupMenu(final Control control) {
        Menu m = new Menu(control);

        MenuItem itmNew = new MenuItem(m, SWT.CASCADE);
        itmNew.setText(LocalizedText.getLocalizedString("MNU_NEW_REPLACEMENT"));
        itmNew.setImage(ImageManager.imgGlobalSubstitution16);
        itmNew.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.createOutboundAdvancedPropertiesReplacement();
            }
        });

        new MenuItem(m, SWT.SEPARATOR);

        MenuItem itmDelete = new MenuItem(m, SWT.CASCADE);
        itmDelete.setText(LocalizedText.getLocalizedString("MNU_DEL_REPLACEMENT"));
        itmDelete.setImage(ImageManager.imgDelete16);
        // For a control that is not a Tree, Delete stays enabled whatever is shown.
        if (control instanceof Tree) {
            Tree replaceMentTree = (Tree) control;
            if (replaceMentTree.getItems().length <= 0) {
                itmDelete.setEnabled(false);
            }
        }
        itmDelete.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.deleteOutboundAdvancedPropertiesReplacement();
            }
        });

        return m;
    }


    /** @noinspection ALL*/
    public static Menu getOutboundAdvancedPropertiesStrippingPopupMenu(final Control control) {
        Menu m = new Menu(control);

        MenuItem itmNew = new MenuItem(m, SWT.CASCADE);
        itmNew.setText(LocalizedText.getLocalizedString("MNU_NEW_STRIP"));
        itmNew.setImage(ImageManager.imgGlobalSubstitution16);
        itmNew.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.createOutboundAdvancedPropertiesStrip();
            }
        });

        new MenuItem(m, SWT.SEPARATOR);

        MenuItem itmDelete = new MenuItem(m, SWT.CASCADE);
        itmDelete.setText(LocalizedText.getLocalizedString("MNU_DEL_STRIP"));
        itmDelete.setImage(ImageManager.imgDelete16);
        if (control instanceof Tree) {
            Tree strippingTree = (Tree) control;
            if (strippingTree.getItems().length <= 0) {
                itmDelete.setEnabled(false);
            }
        }
        itmDelete.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.deleteOutboundAdvancedPropertiesStrip();
            }
        });

        return m;
    }

    /** @noinspection ALL*/
    public static Menu getWfTradingPartnerLookupMenu(final Control control) {
        Menu m = new Menu(control);

        MenuItem itmNew = new MenuItem(m, SWT.CASCADE);
        itmNew.setText(LocalizedText.getLocalizedString("MNU_NEW_LOOKUP_FLD"));
        itmNew.setImage(ImageManager.imgCustomDBField16);
        itmNew.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                WorkflowController.createTradingPartnerLookupField();
            }
        });

        new MenuItem(m, SWT.SEPARATOR);

        MenuItem itmDelete = new MenuItem(m, SWT.CASCADE);
        itmDelete.setText(LocalizedText.getLocalizedString("MNU_DEL_LOOKUP_FLD"));
        itmDelete.setImage(ImageManager.imgDelete16);
        Tree tradingPartnerTree = (Tree) control;
        if (tradingPartnerTree.getItems().length <= 0) {
            itmDelete.setEnabled(false);
        }
        itmDelete.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                WorkflowController.deleteTradingPartnerLookupField();
            }
        });

        return m;
    }

    /** @noinspection ALL*/
    public static Menu getOutboundTradingPartnerLookupMenu(final Control control) {
        Menu m = new Menu(control);

        MenuItem itmNew = new MenuItem(m, SWT.CASCADE);
        itmNew.setText(LocalizedText.getLocalizedString("MNU_NEW_LOOKUP_FLD"));
        itmNew.setImage(ImageManager.imgCustomDBField16);
        itmNew.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.createTradingPartnerLookupField();
            }
        });

        new MenuItem(m, SWT.SEPARATOR);

        MenuItem itmDelete = new MenuItem(m, SWT.CASCADE);
        itmDelete.setText(LocalizedText.getLocalizedString("MNU_DEL_LOOKUP_FLD"));
        itmDelete.setImage(ImageManager.imgDelete16);
        Tree tradingPartnerTree = (Tree) control;
        if (tradingPartnerTree.getItems().length <= 0) {
            itmDelete.setEnabled(false);
        }
        itmDelete.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.deleteTradingPartnerLookupField();
            }
        });

        return m;
    }


    /** @noinspection ALL*/
    public static Menu getOutboundFieldSubstitutionsMenu(final Control control) {
        Menu m = new Menu(control);

        MenuItem itmNew = new MenuItem(m, SWT.CASCADE);
        itmNew.setText(LocalizedText.getLocalizedString("MNU_NEW_FLD_LEVEL_SUBSTITUTION"));
        itmNew.setImage(ImageManager.imgGlobalSubstitution16);
        itmNew.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.createFieldLevelSubstitution();
            }
        });

        new MenuItem(m, SWT.SEPARATOR);

        MenuItem itmDelete = new MenuItem(m, SWT.CASCADE);
        itmDelete.setText(LocalizedText.getLocalizedString("MNU_DEL_FLD_LEVEL_SUBSTITUTION"));
        itmDelete.setImage(ImageManager.imgDelete16);
        Tree fieldSubtree = (Tree) control;
        if (fieldSubtree.getItems().length <= 0) {
            itmDelete.setEnabled(false);
        }
        itmDelete.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.deleteFieldLevelSubstitution();
            }
        });

        return m;
    }


    /** @noinspection ALL*/
    public static Menu getSchedulePopupMenu(final Control control,final Tree tree) {

        boolean showTemplateOperations = false;
        boolean showWFGroupOperations = false;
        TreeItem item;

        try {
            // An empty selection makes index 0 throw. The catch below then leaves both flags
            // false, which disables every item except "new group".
            item = tree.getSelection()[0];
            // Any selected node that is not a Schedule counts as a workflow group. This includes
            // nodes whose data is null.
            if (item.getData() instanceof Schedule){
                //Selected item is  schedule
                showTemplateOperations=true;
            }else {
                showWFGroupOperations=true;
            }
        } catch (Exception e1) {

        }

        Menu menu = new Menu(control);

        //<WorkflowGroups>
        MenuItem itmNewGroup = new MenuItem(menu, SWT.PUSH);
        itmNewGroup.setText(LocalizedText.getLocalizedString("MNU_NEW_WF_GROUP"));
        itmNewGroup.setImage(ImageManager.imgRecord16);
        itmNewGroup.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // The dialog is built with the tree and does its work in its constructor. The
                // schedule screen is refreshed afterwards.
                CreateNewWorkflowGroupDialog createNewWorkflowGroupDialog = new CreateNewWorkflowGroupDialog(tree);
                SashManager.showScheduleScreen();
            }
        });


        MenuItem itmRenameGroup = new MenuItem(menu, SWT.PUSH);
        itmRenameGroup.setText(LocalizedText.getLocalizedString("MNU_REN_SEL_WF_GROUP"));
        itmRenameGroup.setImage(ImageManager.imgRenameWorkflowGroup16);
        itmRenameGroup.setEnabled(showWFGroupOperations);
        itmRenameGroup.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    // Failures while renaming or deleting a group are shown in an ExceptionScreen
                    // instead of propagating out of the SWT listener.
                    RenameWorkflowGroupWizard1 renameWorkflowGroupWizard1 = new RenameWorkflowGroupWizard1(tree, new HashMap<String, Object>());
                    SashManager.showScheduleScreen();
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        MenuItem itmDeleteGroup = new MenuItem(menu, SWT.PUSH);
        itmDeleteGroup.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_WF_GROUP"));
        itmDeleteGroup.setImage(ImageManager.imgDeleteWorkflowGroup16);
        itmDeleteGroup.setEnabled(showWFGroupOperations);
        itmDeleteGroup.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    ScheduleController.deleteWorkflowGroup();
                    SashManager.showScheduleScreen();
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        //</WorkflowGroups>


        //Separator Schedules after Workflow Groups
        new MenuItem(menu, SWT.SEPARATOR);


         //<Schedules>
        MenuItem itmNewTemplate = new MenuItem(menu, SWT.PUSH);
        itmNewTemplate.setText(LocalizedText.getLocalizedString("MNU_NEW_SCHED_WIZ"));
        // New Schedule needs some selection, either a group or a schedule. The handler still
        // checks getSelectedWorkflowGroup, because the menu state is fixed when the menu is built,
        // not when the item is clicked.
        itmNewTemplate.setEnabled(showWFGroupOperations||showTemplateOperations);
        itmNewTemplate.setImage(ImageManager.imgWizard16);
        itmNewTemplate.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                WorkflowGroup wfGroup = ScheduleController.getSelectedWorkflowGroup();
                if (wfGroup != null) {
                    // The wizard starts with an empty property map; this path carries no copy
                    // settings.
                    CreateNewScheduleWizard1 createNewScheduleWizard1=new CreateNewScheduleWizard1(tree, new HashMap<String, Object>());

                } else {
                    MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
                    mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_CREATE_WF_GROUP"));
                    mb.open();
                }
            }
        });
        
        MenuItem itmCopyWorkflow = new MenuItem(menu, SWT.PUSH);
        itmCopyWorkflow.setText(LocalizedText.getLocalizedString("BTN_COPY_EXIST_SCHED"));
        itmCopyWorkflow.setImage(ImageManager.imgCopy16);
        itmCopyWorkflow.setEnabled(showTemplateOperations);
        itmCopyWorkflow.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
            	
            	// The session attribute is set before the group check, so it stays "COPY" even
            	// when the copy is refused further down.
            	Session.setAttribute("MENU_POPUP_ACTION_TYPE", "COPY");
            	
                WorkflowGroup wfGroup = ScheduleController.getSelectedWorkflowGroup();
                if (wfGroup != null) {
                	HashMap props = new HashMap<String, Object>();
                	props.put("TYPE", "COPY");
                	TreeItem[] items = tree.getSelection();
            		// The selection can have changed since the menu was built, so it is checked
            		// again here.
            		if (items.length == 0) {
            			MessageBox box = new MessageBox(shell,
            					SWT.OK | SWT.ICON_ERROR);
            			box.setMessage(LocalizedText
            					.getLocalizedString("BOX_SEL_FILE_TO_COPY"));
            			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            			box.open();
            			return;
            		}

            		// This check is always true because TYPE was put as "COPY" just above. The
            		// block sets COPYDIR, COPYFILE and COPYSCHEDULE from the selection.
            		if (props.get("TYPE").toString().equals("COPY")) {
            			TreeItem item = items[0];
            			TreeItem parentItem = item.getParentItem();
            			// A top-level item has no parent, so it is a directory-level node rather
            			// than a schedule file. Copying is refused and the item's text appears in
            			// the message.
            			if (parentItem == null) {
            				MessageBox box = new MessageBox(shell,
            						SWT.OK | SWT.ICON_ERROR);
            				box
            						.setMessage(LocalizedText
            								.getLocalizedString("BOX_SEL_FILE_TO_COPY_")
            								+ item.getText()
            								+ LocalizedText
            										.getLocalizedString("_FRG_IS_A_DIR"));
            				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            				box.open();
            				return;
            			}

            			props.put("COPYDIR",parentItem.getText());
            			props.put("COPYFILE",item.getText());
            			// COPYSCHEDULE holds the TreeItem's data object itself, which the copy
            			// wizard receives inside props.
            			props.put("COPYSCHEDULE", item.getData());

            		}
            		
                	// The web UIs are reloaded before CreateNewScheduleWizard3 is constructed with
                	// the copy properties.
                	SashManager.readloadWebUIs();
                    CreateNewScheduleWizard3 createNewScheduleWizard3=new CreateNewScheduleWizard3(tree,props);

                } else {
                    MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
                    mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_CREATE_WF_GROUP"));
                    mb.open();
                }
            }
        });

        MenuItem itmRenameTemplate = new MenuItem(menu, SWT.PUSH);
        itmRenameTemplate.setText(LocalizedText.getLocalizedString("MNU_REN_SCHED"));
        itmRenameTemplate.setImage(ImageManager.imgRenameSchedule16);
        itmRenameTemplate.setEnabled(showTemplateOperations);
        itmRenameTemplate.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                RenameScheduleWizard1 renameScheduleWizard1 = new RenameScheduleWizard1(tree, new HashMap<String, Object>());
            }
        });

        MenuItem itmDeleteTemplate = new MenuItem(menu, SWT.PUSH);
        itmDeleteTemplate.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_SCHED"));
        itmDeleteTemplate.setImage(ImageManager.imgDeleteSchedule16);
        itmDeleteTemplate.setEnabled(showTemplateOperations);
        itmDeleteTemplate.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                ScheduleController.deleteSchedule();
            }
        });

        MenuItem itmReloadTemplate = new MenuItem(menu, SWT.PUSH);
        itmReloadTemplate.setText(LocalizedText.getLocalizedString("MNU_RELOAD_SCHED"));
        itmReloadTemplate.setImage(ImageManager.imgReloadSchedule16);
        itmReloadTemplate.setEnabled(showTemplateOperations);
        itmReloadTemplate.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                ScheduleController.reloadSchedule();
            }
        });
       //</Schedules>


        //<Revision History>
        MenuItem itmRevision = new MenuItem(menu, SWT.CASCADE);
        itmRevision.setText(LocalizedText.getLocalizedString("LBL_LOCAL_REVISION_HISTORY"));
        itmRevision.setImage(ImageManager.imgRevisionHistory16);
        itmRevision.setEnabled(showTemplateOperations);
        itmRevision.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
               ScheduleController.localRevisionSchedule();
            }
        });
        //</Revision History>
        return menu;
    }
  static String schedWfName;
  static String schedWfGroupName;



    /** @noinspection ALL*/
    public static Menu getScheduleAssocWfPopupMenu(final Control control,final Tree tree) {

        boolean showTemplateOperations = false;
        TreeItem item;

        try {
            item = tree.getSelection()[0];
            // A bare catch around this block means that any failure leaves both names unchanged
            // and the items disabled. That covers an empty selection (index 0 throws), a workflow
            // with no parent item, and a parent whose data is not a WorkflowGroup.
            if (item.getData() instanceof Workflow){
                //Selected item is a workflow
                showTemplateOperations=true;
                // schedWfName and schedWfGroupName are static and shared with
                // getScheduleAvailWfPopupMenu. They are only overwritten when a workflow is
                // selected, so the Manage Workflow handler may still see names from an earlier
                // popup.
                schedWfName=((Workflow)item.getData()).getName();
                schedWfGroupName=((WorkflowGroup)item.getParentItem().getData()).getName();
            }
        } catch (Exception e1) {

        }

        Menu menu = new Menu(control);

        //<Workflow>
        MenuItem itmRemoveWf = new MenuItem(menu, SWT.CASCADE);
        itmRemoveWf.setText(LocalizedText.getLocalizedString("MNU_REMOVE_ASSOC_WORKFLOW"));
        itmRemoveWf.setImage(ImageManager.imgDelete16);
        itmRemoveWf.setEnabled(showTemplateOperations);
        itmRemoveWf.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                ScheduleController.removeAssocWorkflowFromSchedule();
            }
        });


        MenuItem itmManageWf = new MenuItem(menu, SWT.CASCADE);
        itmManageWf.setText(LocalizedText.getLocalizedString("MNU_MANAGE_WORKFLOW"));
        itmManageWf.setImage(ImageManager.imgWorkflow16);
        itmManageWf.setEnabled(showTemplateOperations);
        itmManageWf.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                // The preferences node is written before the workflow screen is shown, so that
                // screen can read SELECTED_WORKFLOW, SELECTED_WORKFLOW_GROUP and ACCOUNT_NAME as
                // its starting selection. A null value leaves the key as it was.
                Preferences prefs = Preferences.of("/bridgegate/client/4.0/WorkflowSash");
                // if workflow name on schedule is set, place it in SELECTED_WORKFLOW pref key
                if (schedWfName != null) {
                	prefs.put("SELECTED_WORKFLOW", schedWfName);
                }
                // same for workflow group
                if (schedWfGroupName != null) {
                	prefs.put("SELECTED_WORKFLOW_GROUP", schedWfGroupName);
                }
                // select account that has the selected workflow
                if (Session.getAttribute("ACCOUNT_NAME") != null) {
                	prefs.put("ACCOUNT_NAME",(String)Session.getAttribute("ACCOUNT_NAME"));
                }
                SashManager.showWorkflowScreen();
            }
        });


        return menu;
    }


    /** @noinspection ALL*/
    public static Menu getScheduleAssocCalPopupMenu(final Control control,final Tree tree) {

        boolean showCalendarOperations = false;

        // Both calendar items are enabled whenever anything is selected. Unlike the workflow
        // menus, the type of the selected data is not checked.
        if (tree.getSelectionCount() > 0){
        		showCalendarOperations=true;
        }

        Menu menu = new Menu(control);

        MenuItem itmRemoveCal = new MenuItem(menu, SWT.CASCADE);
        itmRemoveCal.setText(LocalizedText.getLocalizedString("MNU_REMOVE_ASSOC_CALENDAR"));
        itmRemoveCal.setImage(ImageManager.imgDelete16);
        itmRemoveCal.setEnabled(showCalendarOperations);
        itmRemoveCal.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                ScheduleController.removeAssocCalendarFromSchedule();
            }
        });



        MenuItem itmViewCal = new MenuItem(menu, SWT.CASCADE);
        itmViewCal.setText(LocalizedText.getLocalizedString("MNU_VIEW_CALENDAR_DATES"));
        itmViewCal.setImage(ImageManager.imgCalendar16);
        itmViewCal.setEnabled(showCalendarOperations);
        itmViewCal.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                ScheduleController.viewCalendarDates(tree);
            }
        });


        return menu;
    }


    /** @noinspection ALL*/
    public static Menu getScheduleAvailWfPopupMenu(final Control control,final Tree tree) {

        boolean showTemplateOperations = false;
        TreeItem item;
        try {
            item = tree.getSelection()[0];
            // This mirrors getScheduleAssocWfPopupMenu. Selecting a workflow here also overwrites
            // the shared static names that Manage Workflow uses.
            if (item.getData() instanceof Workflow){
                //Selected item is a workflow
                showTemplateOperations=true;
                schedWfName=((Workflow)item.getData()).getName();
                schedWfGroupName=((WorkflowGroup)item.getParentItem().getData()).getName();
            }
        } catch (Exception e1) {
        }

        Menu menu = new Menu(control);


        MenuItem itmRemoveWf = new MenuItem(menu, SWT.CASCADE);
        itmRemoveWf.setText(LocalizedText.getLocalizedString("MNU_ASSOC_WORKFLOW"));
        itmRemoveWf.setImage(ImageManager.imgPlugin16);
        itmRemoveWf.setEnabled(showTemplateOperations);
        itmRemoveWf.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                ScheduleController.assocWorkflowWithSchedule();
            }
        });


        MenuItem itmManageWf = new MenuItem(menu, SWT.CASCADE);
        itmManageWf.setText(LocalizedText.getLocalizedString("MNU_MANAGE_WORKFLOW"));
        itmManageWf.setImage(ImageManager.imgWorkflow16);
        itmManageWf.setEnabled(showTemplateOperations);
        itmManageWf.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                Preferences prefs = Preferences.of("/bridgegate/client/4.0/WorkflowSash");
                // if workflow name on schedule is set, place it in SELECTED_WORKFLOW pref key
                if (schedWfName != null) {
                	prefs.put("SELECTED_WORKFLOW", schedWfName);
                }
                // same for workflow group
                if (schedWfGroupName != null) {
                	prefs.put("SELECTED_WORKFLOW_GROUP", schedWfGroupName);
                }
                // select account that has the selected workflow
                if (Session.getAttribute("ACCOUNT_NAME") != null) {
                	prefs.put("ACCOUNT_NAME",(String)Session.getAttribute("ACCOUNT_NAME"));
                }
                SashManager.showWorkflowScreen();
            }
        });


        return menu;
    }



}
