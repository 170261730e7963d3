package com.norsalor.bridgegate.gui.control;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.adapter.AdapterBase;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.SearchDialog;
import com.norsalor.bridgegate.gui.screen.adapter.BridgeGateHTTPAdapter;
import com.norsalor.bridgegate.gui.screen.adapter.BridgeGateWebServiceAdapter;
import com.norsalor.bridgegate.gui.screen.adapter.WebServiceAdapter;
import com.norsalor.bridgegate.gui.screen.reports.MappingReportDialog;
import com.norsalor.bridgegate.gui.screen.repository.TradingPartnerKeysDialog;
import com.norsalor.bridgegate.gui.screen.services.RightPanel;
import com.norsalor.bridgegate.gui.screen.services.ServiceController;
import com.norsalor.bridgegate.gui.screen.workflow.VisualWorkflowScreen;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.Workflow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class MenubarManager
{
    /**
     * Read once when the class loads, so the shell must be stored in the session before any menu
     * in this class is built.
     */
    static Shell shell = (Shell) Session.getAttribute("SHELL");

    /**
     * True when the first selected item holds a workflow group or an adapter; an empty selection
     * gives false.
     */
    private static boolean disableMenuForWorkFlowGroup(Tree workFlowFGroupAdapterTree)
    {
        TreeItem[] selectedItems = workFlowFGroupAdapterTree.getSelection();
        if (null != selectedItems && selectedItems.length > 0)
        {
            Object dataObject = selectedItems[0].getData();
            if (dataObject instanceof WorkflowGroup || dataObject instanceof AdapterBase)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the first selected item is a workflow that has no service yet.
     */
    private static boolean renderNewMenuAction(Tree workFlowGroupTree)
    {
        TreeItem[] selectedItems = workFlowGroupTree.getSelection();
        if (null != selectedItems && selectedItems.length > 0)
        {
            Object dataObject = selectedItems[0].getData();
            if (dataObject instanceof Workflow)
            {
                Workflow selectedWorkFlow = (Workflow) dataObject;
                if (null == selectedWorkFlow.getService())
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Creates a service for the first selected workflow only when its first GetData adapter
     * matches the adapter list and it has no service yet; returns true only when one was made.
     */
    private static boolean makeNewService(Tree tree)
    {
        TreeItem[] items = tree.getSelection();
        if (null != items && items.length > 0)
        {
            Object dataObject = items[0].getData();
            if (dataObject instanceof Workflow)
            {
                Workflow selectedWorkFlow = (Workflow) dataObject;
                GetData getData = selectedWorkFlow.getFirstGetData();
                if (null != getData)
                {
                    IAdapter iadapter = getData.getAdapter(null);
                    boolean flag = RightPanel.synchronizedWithAdapterList(iadapter);
                    Service service = selectedWorkFlow.getService();
                    if (flag && null == service)
                    {
                        service = new Service();
                        service.setName(selectedWorkFlow.getName());
                        service.setDescription(LocalizedText.getLocalizedString("DEFAULT_SERVICE_DESCRIPTION"));
                        selectedWorkFlow.setService(service);
                        // The tree is redrawn after the service is attached and before it is
                        // enabled, so the render sees the new service in its disabled state.
                        ServiceController.renderServiceTreeWithCurrentSelection(items[0], false);
                        service.setEnabled(true);
                        // Caches the workflow so the new service is kept with it.
                        Session.addWorkflowToCache(selectedWorkFlow);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Disposes every selected item; a parent with children loses them all through
     * deleteRecursively, while a childless workflow also has its service disabled and the change
     * cached. Always returns false.
     */
    private static boolean removeWorkFlowServices(Tree tree)
    {
        TreeItem[] treeItems = tree.getSelection();
        for (TreeItem item : treeItems)
        {
            if (null != item && !item.isDisposed())
            {
                if (item.getItems().length > 0)
                {
                    deleteRecursively(item.getItems());
                    item.dispose();
                }
                else
                {
                    Object data = item.getData();
                    if (data instanceof Workflow)
                    {
                        Workflow workflow = (Workflow)data;
                        // Assumes a childless workflow item still holds a service; a workflow
                        // without one throws a NullPointerException here.
                        workflow.getService().setEnabled(false);
                        workflow.setService(null);
                        Session.addWorkflowToCache(workflow);
                    }
                    item.dispose();
                }
            }
        }
        return false;
    }

    /**
     * Depth first: children are cleared and disposed before their parent, and each workflow found
     * has its service removed. Unlike the childless branch, the service is not disabled and the
     * workflow is not put back in the cache.
     */
    private static void deleteRecursively(TreeItem[] items)
    {
        for (TreeItem item : items)
        {
            Object data = item.getData();
            if (data instanceof Workflow)
            {
                Workflow workflow = (Workflow)data;
                workflow.setService(null);
            }
            deleteRecursively(item.getItems());
            // Checked after the recursion because disposing the children must not leave this item
            // already disposed when it is reached.
            if (null != item && !item.isDisposed())
            {
                item.dispose();
            }
        }
    }

    /**
     * Only acts when the first selected item is a workflow whose parent item holds a workflow
     * group.
     */
    private static void manageWorkflowAction(Tree tree)
    {
        TreeItem[] items = tree.getSelection();
        if (items.length > 0)
        {
            TreeItem currentSelected = items[0];
            TreeItem workFlowGroupItem = null;
            Object data = currentSelected.getData();
            if (data instanceof Workflow)
            {
                Workflow currentSelectedWorkflow = (Workflow) data;
                // A workflow item is expected to sit under a parent; a top-level workflow item
                // gives null here and fails on the next line.
                workFlowGroupItem = currentSelected.getParentItem();
                Object workFlowData = workFlowGroupItem.getData();
                if(workFlowData instanceof WorkflowGroup)
                {
                    WorkflowGroup currentSelectedWFGroup = (WorkflowGroup)workFlowData;
                    WorkflowController.manageWorkFlowWithCurrentWF(currentSelectedWorkflow, currentSelectedWFGroup, currentSelected);
                }
            }
        }
    }

    public static Menu getWSAInValuesPopupMenu(Control control, final WebServiceAdapter wsa) 
    {
        // Builds the in-value menu for a web service adapter: new adds an entry with the localized
        // unnamed label, delete removes the selected one.
        Menu menu = new Menu(control);
        MenuItem itmNewInValue = new MenuItem(menu, SWT.PUSH);
        itmNewInValue.setText(LocalizedText.getLocalizedString("MNU_WS_NEW_IN_VALUE"));
        itmNewInValue.setImage(ImageManager.imgNewItem16);
        itmNewInValue.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                wsa.createNewInValue(LocalizedText.getLocalizedString("UNNAMED"), null);
            }
        });
        new MenuItem(menu, SWT.SEPARATOR);
        MenuItem itmDeleteInValue = new MenuItem(menu, SWT.PUSH);
        itmDeleteInValue.setText(LocalizedText.getLocalizedString("MNU_WS_DEL_IN_VALUE"));
        itmDeleteInValue.setImage(ImageManager.imgDelete16);
        itmDeleteInValue.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                wsa.deleteSelectedInValue();
            }
        });
        return menu;
    }

    public static Menu getWSAOutValuesPopupMenu(Control control, final WebServiceAdapter wsa) 
    {  	 
        Menu menu = new Menu(control);
        MenuItem itmNewOutValue = new MenuItem(menu, SWT.PUSH);
        itmNewOutValue.setText(LocalizedText.getLocalizedString("MNU_WS_NEW_OUT_VALUE"));
        itmNewOutValue.setImage(ImageManager.imgNewItem16);
        itmNewOutValue.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                wsa.createNewOutValue(LocalizedText.getLocalizedString("UNNAMED"));
            }
        }); 
        new MenuItem(menu, SWT.SEPARATOR);
        MenuItem itmDeleteOutValue = new MenuItem(menu, SWT.PUSH);
        itmDeleteOutValue.setText(LocalizedText.getLocalizedString("MNU_WS_DEL_OUT_VALUE"));
        itmDeleteOutValue.setImage(ImageManager.imgDelete16);
        itmDeleteOutValue.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                wsa.deleteSelectedOutValue();
            }
        });
        return menu;
    }

    public static Menu getBGWSAInValuesPopupMenu(Control control, final BridgeGateWebServiceAdapter bgwsa) 
    {  	 
        Menu menu = new Menu(control);    	
        MenuItem itmNewInValue = new MenuItem(menu, SWT.PUSH);
        itmNewInValue.setText(LocalizedText.getLocalizedString("MNU_WS_NEW_IN_VALUE"));
        itmNewInValue.setImage(ImageManager.imgNewItem16);
        // New and delete of in-values are only allowed while the WSDL option is off; the state is
        // read once when the menu is built.
        itmNewInValue.setEnabled(!(bgwsa.btnUseWSDL.getSelection()));
        itmNewInValue.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                bgwsa.createNewInValue(LocalizedText.getLocalizedString("UNNAMED"));
            }
        }); 
        new MenuItem(menu, SWT.SEPARATOR);
    	
        MenuItem itmDeleteInValue = new MenuItem(menu, SWT.PUSH);
        itmDeleteInValue.setText(LocalizedText.getLocalizedString("MNU_WS_DEL_IN_VALUE"));
        itmDeleteInValue.setImage(ImageManager.imgDelete16);
        itmDeleteInValue.setEnabled(!(bgwsa.btnUseWSDL.getSelection()));
        itmDeleteInValue.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                bgwsa.deleteSelectedInValue();
            }
        });    	
        return menu;
    }
    /**
     * Both operation items are always enabled, unlike the value menus of the same adapter, which
     * follow the WSDL option.
     */
    public static Menu getBGWSAWsOperationPopupMenu(Control control, final BridgeGateWebServiceAdapter bgwsa)
    {
        Menu menu = new Menu(control);    	
        MenuItem itmNewWsOperation = new MenuItem(menu, SWT.PUSH);
        itmNewWsOperation.setText(LocalizedText.getLocalizedString("MNU_WS_NEW_WS_OPERATION"));
        itmNewWsOperation.setImage(ImageManager.imgNewItem16);
        itmNewWsOperation.setEnabled(true);
        itmNewWsOperation.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                bgwsa.createNewWsOperation(LocalizedText.getLocalizedString("UNNAMED"));
            }
        }); 
        new MenuItem(menu, SWT.SEPARATOR);
    	
        MenuItem itmDeleteWsOperation = new MenuItem(menu, SWT.PUSH);
        itmDeleteWsOperation.setText(LocalizedText.getLocalizedString("MNU_WS_DEL_WS_OPERATION"));
        itmDeleteWsOperation.setImage(ImageManager.imgDelete16);
        itmDeleteWsOperation.setEnabled(true);
        itmDeleteWsOperation.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                bgwsa.deleteSelectedWsOperation();
            }
        });    	
        return menu;
    }
    /**
     * The HTTP adapter menu has no WSDL check, so both items are always enabled.
     */
    public static Menu getBGHTTPAInValuesPopupMenu(Control control, final BridgeGateHTTPAdapter bghttpa) 
    {  	 
        Menu menu = new Menu(control);
        MenuItem itmNewInValue = new MenuItem(menu, SWT.PUSH);
        itmNewInValue.setText(LocalizedText.getLocalizedString("MNU_WS_NEW_IN_VALUE"));
        itmNewInValue.setImage(ImageManager.imgNewItem16);
        itmNewInValue.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                bghttpa.createNewInValue(LocalizedText.getLocalizedString("UNNAMED"));
            }
        }); 
        new MenuItem(menu, SWT.SEPARATOR);
    	
        MenuItem itmDeleteInValue = new MenuItem(menu, SWT.PUSH);
        itmDeleteInValue.setText(LocalizedText.getLocalizedString("MNU_WS_DEL_IN_VALUE"));
        itmDeleteInValue.setImage(ImageManager.imgDelete16);
        itmDeleteInValue.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                bghttpa.deleteSelectedInValue();
            }
        });    	
        return menu;
    }
    public static Menu getBGWSAOutValuesPopupMenu(Control control, final BridgeGateWebServiceAdapter bgwsa) 
    {  	 
        Menu menu = new Menu(control);
        MenuItem itmNewOutValue = new MenuItem(menu, SWT.PUSH);
        itmNewOutValue.setText(LocalizedText.getLocalizedString("MNU_WS_NEW_OUT_VALUE"));
        itmNewOutValue.setImage(ImageManager.imgNewItem16);
        // Same rule as for in-values: out-values can only be edited by hand while the WSDL option
        // is off.
        itmNewOutValue.setEnabled(!(bgwsa.btnUseWSDL.getSelection())); 
        itmNewOutValue.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                bgwsa.createNewOutValue(LocalizedText.getLocalizedString("UNNAMED"));
            }
        }); 
        new MenuItem(menu, SWT.SEPARATOR);
    	
        MenuItem itmDeleteOutValue = new MenuItem(menu, SWT.PUSH);
        itmDeleteOutValue.setText(LocalizedText.getLocalizedString("MNU_WS_DEL_OUT_VALUE"));
        itmDeleteOutValue.setImage(ImageManager.imgDelete16);
        itmDeleteOutValue.setEnabled(!(bgwsa.btnUseWSDL.getSelection())); 
        itmDeleteOutValue.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent( Event event )
            {
                bgwsa.deleteSelectedOutValue();
            }
        });    	
        return menu;
    }

    public static Menu getWorkflowItemPrintMenu(Control control)
    {
            Menu menu = new Menu(control);
            MenuItem itmPrintVisual = new MenuItem(menu, SWT.PUSH);
            itmPrintVisual.setText(LocalizedText.getLocalizedString("MNU_PRINT_VISUAL_WORKFLOW"));
            itmPrintVisual.setImage(ImageManager.imgPrint16);
            // Both visual items share one flag, set only when the current visual screen, its sash
            // form and browser all exist and are not disposed.
            boolean enableButton = false;
            if (null != VisualWorkflowScreen.currentVisualWorkflowScreen &&
            null != VisualWorkflowScreen.sashForm && !VisualWorkflowScreen.sashForm.isDisposed() &&
            null != VisualWorkflowScreen.browser && !VisualWorkflowScreen.browser.isDisposed())
            {
                enableButton = true;
            }
            itmPrintVisual.setEnabled(enableButton);
            itmPrintVisual.addListener(SWT.Selection, new Listener()
            {
                    public void handleEvent(Event event)
                    {
                            // The print runs through asyncExec so it happens after the menu
                            // closes; the screen may be gone by then, so the same checks are
                            // repeated inside.
                            shell.getDisplay().asyncExec(new Runnable()
                            {
                                    public void run()
                                    {
                                            try
                                            {
                                                    if (null != VisualWorkflowScreen.currentVisualWorkflowScreen &&
                                                    null != VisualWorkflowScreen.sashForm && !VisualWorkflowScreen.sashForm.isDisposed() &&
                                                    null != VisualWorkflowScreen.browser && !VisualWorkflowScreen.browser.isDisposed())
                                                    {
                                                            // Fixed page size in pixels passed to the print, 700
                                                            // wide and 960 high.
                                                            int width = 700;
                                                            int height = 960;
                                                            VisualWorkflowScreen.currentVisualWorkflowScreen.printWorkflow(width, height);
                                                    }
                                            }
                                            catch (Exception e)
                                            {
                                                    e.printStackTrace();
                                            }
                                    }
                            });
                    }
            });
            // Save Workflow as Image
            new MenuItem(menu, SWT.SEPARATOR);
            MenuItem itmSaveVisual = new MenuItem(menu, SWT.PUSH);
            itmSaveVisual.setText(LocalizedText.getLocalizedString("MNU_SAVE_VISUAL_WORKFLOW"));
            itmSaveVisual.setImage(ImageManager.imgPrint16);
            itmSaveVisual.setEnabled(enableButton);
            itmSaveVisual.addListener(SWT.Selection, new Listener()
            {
                    public void handleEvent(Event event)
                    {
                            shell.getDisplay().asyncExec(new Runnable()
                            {
                                    public void run()
                                    {
                                            try
                                            {
                                                    // Repeats the checks of the menu build, since the
                                                    // screen can be closed before this runnable runs.
                                                    if (null != VisualWorkflowScreen.currentVisualWorkflowScreen &&
                                                    null != VisualWorkflowScreen.sashForm && !VisualWorkflowScreen.sashForm.isDisposed() &&
                                                    null != VisualWorkflowScreen.browser && !VisualWorkflowScreen.browser.isDisposed())
                                                    {
                                                            VisualWorkflowScreen.currentVisualWorkflowScreen.saveWorkflowImage();
                                                    }
                                            }
                                            catch (Exception e)
                                            {
                                                    e.printStackTrace();
                                            }
                                    }
                            });
                    }
            });

            // MAPPING REPORT
            new MenuItem(menu, SWT.SEPARATOR);
            // The mapping report is always enabled, independent of the visual workflow screen.
            MenuItem itmPrintMappingReport = new MenuItem(menu, SWT.PUSH);
            itmPrintMappingReport.setText(LocalizedText.getLocalizedString("MNU_PRINT_MAP_RPT"));
            itmPrintMappingReport.setImage(ImageManager.imgPrint16);
            itmPrintMappingReport.setEnabled(true);
            itmPrintMappingReport.addListener(SWT.Selection, new Listener()
            {
                    public void handleEvent(Event event)
                    {
                            new MappingReportDialog();
                    }
            });

            return menu;
    }

    public static Menu getTradingPartnerPopupMenu(Control control)
    {
            Menu menu = new Menu(control);

            // COPY

            MenuItem itmCopy = new MenuItem(menu, SWT.CASCADE);
            itmCopy.setText(LocalizedText.getLocalizedString("MNU_COPY"));
            itmCopy.setImage(ImageManager.imgCopy16);
            // Marks the clipboard as filled before copying; the paste item reads this flag the
            // next time the menu is built.
            itmCopy.addListener(SWT.Selection, new Listener()
            {
                    public void handleEvent(Event e)
                    {
                            // The dialog must have been stored in the session under this key
                            // before the menu is used.
                            TradingPartnerKeysDialog dialog = (TradingPartnerKeysDialog) Session.getAttribute("TRADING_PARTNER_DIALOG");
                            Session.setAttribute("TRADING_PARTNER_COPIED", true);
                            dialog.copyTPInSession();
                    }
            });

            // Copy is turned off when the controller reports a unique composite.
            if (BridgeGateController.getInstance().isUniqueComposite)
            {
                    itmCopy.setEnabled(false);
            }

            // PASTE

            MenuItem itmPaste = new MenuItem(menu, SWT.CASCADE);
            itmPaste.setText(LocalizedText.getLocalizedString("MNU_PASTE"));
            itmPaste.setImage(ImageManager.imgPaste16);
            // Paste needs both a clipboard entry and a true copied flag; a missing flag counts as
            // not copied.
            if (null == Session.getAttribute("TRADING_PARTNER_CLIPBOARD") ||
                    null == Session.getAttribute("TRADING_PARTNER_COPIED") ||
                    ! (Boolean) Session.getAttribute("TRADING_PARTNER_COPIED"))
            {
                    itmPaste.setEnabled(false);
            }
            else
            {
                    // Even with something copied, paste stays off for a unique composite.
                    if (!BridgeGateController.getInstance().isUniqueComposite)
                            itmPaste.setEnabled(true);
                    else
                            itmPaste.setEnabled(false);
            }

            itmPaste.addListener(SWT.Selection, new Listener()
            {
                    public void handleEvent(Event e)
                    {
                            // The dialog is read from the session when clicked, so it must still
                            // be stored then or this throws.
                            TradingPartnerKeysDialog dialog = (TradingPartnerKeysDialog) Session.getAttribute("TRADING_PARTNER_DIALOG");
                            dialog.initiatePasteTP();
                            // Clears the flag after pasting, so one copy enables paste only until
                            // it is used.
                            Session.setAttribute("TRADING_PARTNER_COPIED", false);
                    }
            });

            return menu;
    }

    public static Menu getWorkflowItemSearchMenu(Control control)
    {
            Menu menu = new Menu(control);

            // Search Workflow

            new MenuItem(menu, SWT.SEPARATOR);

            MenuItem findSearchDialog = new MenuItem(menu, SWT.PUSH);
            findSearchDialog.setText(LocalizedText.getLocalizedString("DIAG_SEARCH_FIND"));
            findSearchDialog.setImage(ImageManager.imgFind16);
            findSearchDialog.setEnabled(true);
            findSearchDialog.addListener(SWT.Selection, new Listener()
            {
                    public void handleEvent(Event event)
                    {
                            try
                            {
                                    // The search and replace dialogs take this screen code to know
                                    // they were opened from the workflow screen.
                                    int WORKFLOW_SCREEN = 3;
                                    new SearchDialog(WORKFLOW_SCREEN);
                            }
                            catch (Throwable t)
                            {
                                    new ExceptionScreen(t);
                            }
                    }
            });

            // Replace Workflow

            new MenuItem(menu, SWT.SEPARATOR);

            final MenuItem findReplaceDialog = new MenuItem(menu, SWT.PUSH);
            findReplaceDialog.setText(LocalizedText.getLocalizedString("DB_NAV_REPLACE"));
            findReplaceDialog.setImage(ImageManager.imgReplace16);
            findReplaceDialog.setEnabled(true);
            findReplaceDialog.addListener(SWT.Selection, new Listener()
            {
                    public void handleEvent(Event event)
                    {
                            try
                            {
                                    int WORKFLOW_SCREEN = 3;
                                    new ReplaceDialog(WORKFLOW_SCREEN);
                            }
                            catch (Throwable t)
                            {
                                    new ExceptionScreen(t);
                            }
                    }
            });

            return menu;
    }

    public static Menu getWorkflowTradingPartnerLookupMenu(Control control)
    {
            Menu m = new Menu(control);

            // New

            MenuItem itmNew = new MenuItem(m, SWT.CASCADE);
            itmNew.setText(LocalizedText.getLocalizedString("MNU_NEW_LOOKUP_FLD"));
            itmNew.setImage(ImageManager.imgCustomDBField16);
            itmNew.addListener(SWT.Selection, new Listener()
            {
                    public void handleEvent(Event e)
                    {

                    }
            });

            // Delete

            new MenuItem(m, SWT.SEPARATOR);

            MenuItem itmDelete = new MenuItem(m, SWT.CASCADE);
            itmDelete.setText(LocalizedText.getLocalizedString("MNU_DEL_LOOKUP_FLD"));
            itmDelete.setImage(ImageManager.imgDelete16);
            // The control given must be a Tree, or this cast throws.
            Tree tradingPartnerTree = (Tree) control;
            // Delete starts disabled when the tree has no items; the state is not updated if items
            // are added while the menu exists.
            if (tradingPartnerTree.getItems().length <= 0)
            {
                    itmDelete.setEnabled(false);
            }

            itmDelete.addListener(SWT.Selection, new Listener()
            {
                    public void handleEvent(Event e)
                    {

                    }
            });

            return m;
    }

  
}
