/*
 * Builds the services navigator: a captioned ViewForm whose body is a two-tab folder holding an
 * adapter tree and a workflow tree, both filled from the workflow groups of the session's account.
 * The adapter tab nests groups and workflows under each listed service adapter type, while the
 * workflow tab lists groups directly; both keep only service workflows whose first GetData adapter
 * matches a listed adapter. Selecting an item hands its data to the MiddlePanel and asks
 * ServiceController to sync the other tree, so setMiddlePanel must be called before
 * populateRightPanel. The toolbar buttons and popup menu act on whichever tree the selected tab
 * shows.
 */
package com.norsalor.bridgegate.gui.screen.services;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.adapter.AdapterBase;
import com.norsalor.bridgegate.adapter.AdapterFactory;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.GetData;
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class RightPanel extends SashForm {

	ViewForm treeViewform;
	Tree adapterTreeView;
	Tree workFlowTreeView;
	Composite recordTreeComposite;
	/**
	 * Must hold a MiddlePanel, because showCurrentService and clearMiddlePanel cast it to that
	 * type.
	 */
	SashForm middlePanel;
	
	Button btnExpandAll;
	Button btnCollapseAll;
	Button btmMenu;
	
	TabFolder tabFolder;
	
	TabItem adapterView;
	TabItem workFlowView;

	public RightPanel(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Creates every child widget; tabFolder is assigned before populateAdapterTree and
	 * populateWorkFlowTree run, because both parent their Tree on it.
	 */
	public void populateRightPanel()  { 
		
		treeViewform = new ViewForm(this, SWT.NONE);
		
		Composite leftComposite = new Composite(treeViewform, SWT.NONE);
		leftComposite.setLayout(new FormLayout());

		Label lblIcon = new Label(leftComposite, SWT.LEFT);
		lblIcon.setImage(ImageManager.imgNavigatorIcon16);

		Label lblCaption = new Label(leftComposite, SWT.LEFT);
		lblCaption.setText(LocalizedText.getLocalizedString("SERVICES"));
		
		treeViewform.setTopLeft(leftComposite);
		
        FormData data = new FormData();
        data.top = new FormAttachment(0, 2);
        data.left = new FormAttachment(0, 2);
        lblIcon.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(0, 4);
        data.left = new FormAttachment(lblIcon, 5);
        lblCaption.setLayoutData(data);
		
		Composite rightComposite = new Composite(treeViewform, SWT.NONE);
		rightComposite.setLayout(new FormLayout());

		btnExpandAll = new Button(rightComposite, SWT.FLAT);
		btnExpandAll.setImage(ImageManager.imgExpandAll16);
		btnExpandAll.setToolTipText(LocalizedText.getLocalizedString("BTN_EXPAND_ALL_ITEMS"));
		// Acts on the tree of the currently selected tab, resolved at click time rather than at
		// build time.
		btnExpandAll.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {

				Utils.expandTree(getCurrentTargetTree());
			}
		});

		btnCollapseAll = new Button(rightComposite, SWT.FLAT);
		btnCollapseAll.setImage(ImageManager.imgCollapseAll16);
		btnCollapseAll.setToolTipText(LocalizedText.getLocalizedString("BTN_COLLAPSE_ALL_ITEMS"));
		btnCollapseAll.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event)
			{
				Utils.collapseTree(getCurrentTargetTree());
			}
		});
		
		btmMenu = new Button(rightComposite, SWT.FLAT);
		btmMenu.setImage(ImageManager.imgDownArrowIcon16);

		// The popup menu is rebuilt on each click and opened just under the button; bounds are
		// relative to the button's parent, so (x, y + height) is converted to display coordinates
		// through that parent.
		btmMenu.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event)
			{
				try {
					Menu m = MenubarManager.getServicesPopupMenu(btmMenu.getParent(), getCurrentTargetTree(), false, RightPanel.this);
					Rectangle b = btmMenu.getBounds();
					Point p = btmMenu.getParent().toDisplay(new Point(b.x, b.y + b.height));
					m.setLocation(p.x, p.y);
					m.setVisible(true);
				}
				catch(Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		
		treeViewform.setTopRight(rightComposite);

		// The three buttons are chained right to left: the menu button is pinned to the right
		// edge, expand sits to its left and collapse to the left of expand, each 25 by 20 pixels.
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.width = 25;
		data.height = 20;
		btmMenu.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.right = new FormAttachment(btmMenu, 0);
		data.width = 25;
		data.height = 20;
		btnExpandAll.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.right = new FormAttachment(btnExpandAll, 0);
		data.width = 25;
		data.height = 20;
		btnCollapseAll.setLayoutData(data);
		
		recordTreeComposite = new Composite(treeViewform, SWT.NONE);
		
		tabFolder = new TabFolder(recordTreeComposite, SWT.TOP);

		// Tab creation order fixes the indices getCurrentTargetTree relies on: adapter tab is
		// index 0, workflow tab index 1.
		TabItem adapterView = new TabItem(tabFolder, SWT.TOP);
		adapterView.setImage(ImageManager.imgRecord16);
		adapterView.setText(LocalizedText.getLocalizedString("LBL_ADAPTER_TAB").trim());

		TabItem workFlowView = new TabItem(tabFolder, SWT.TOP);
		workFlowView.setImage(ImageManager.imgNavigatorIcon16);
		workFlowView.setText(LocalizedText.getLocalizedString("LBL_WORRKFLOW_TAB").trim());

		// Each tree must exist before setControl, so it is built here right after its tab item.
		populateAdapterTree();
		adapterView.setControl(adapterTreeView);

		populateWorkFlowTree();
		workFlowView.setControl(workFlowTreeView);

		data = new FormData();
		data.top = new FormAttachment(0, 2);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		tabFolder.setLayoutData(data);

		recordTreeComposite.setLayout(new FormLayout());
		
		treeViewform.setContent(recordTreeComposite);

		treeViewform.layout(true);

		// A single weight, because treeViewform is this sash's only child.
		setWeights(new int[] { 100 });
		
		Utils.changeStyles(leftComposite);
	}
	

	private void populateAdapterTree()
	{
		adapterTreeView = new Tree(tabFolder, SWT.BORDER);

		populateWorkflowGroups(true, adapterTreeView);

		adapterTreeView.addMouseListener(new MouseAdapter() {

			public void mouseDown(MouseEvent e) {
				int button = e.button;
				// SWT reports the right mouse button as 3; a fresh menu is attached on each right
				// press so the context menu reflects the current state.
				if (button == 3) {
					Menu m = MenubarManager.getServicesPopupMenu(adapterTreeView, adapterTreeView, false, RightPanel.this);
					adapterTreeView.setMenu(m);
				}
			}

		});


		adapterTreeView.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent event) {

				// Only the first selected item is shown; the selection flag is set before the
				// workflow tree is synced to this tree.
				TreeItem[] treeItems = adapterTreeView.getSelection();
				showCurrentService(treeItems);
				ServiceController.setAdapterTreeViewSelection(false);
				ServiceController.synWorkFlowTreeWithAdapterTree();
			}

		});
		
	}

	private void populateWorkFlowTree()
	{
		workFlowTreeView = new Tree(tabFolder, SWT.BORDER);

		populateWorkflowGroups(false, workFlowTreeView);

		workFlowTreeView.addMouseListener(new MouseAdapter() {

			public void mouseDown(MouseEvent e) {
				int button = e.button;
				if (button == 3) {
					Menu m = MenubarManager.getServicesPopupMenu(workFlowTreeView, workFlowTreeView, false, RightPanel.this);
					workFlowTreeView.setMenu(m);
				}
			}

		});


		workFlowTreeView.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent event) {

				// Mirrors the adapter tree handler in the other direction: show the item, set the
				// workflow selection flag, then sync the adapter tree.
				TreeItem[] treeItems = workFlowTreeView.getSelection();
				showCurrentService(treeItems);
				ServiceController.setWorkflowItemTreeSelection(false);
				ServiceController.synAdapterTreeWithWorkFlowTree();
				
			}

		});

		
	}
	
	/**
	 * The item data is an AdapterBase, WorkflowGroup or Workflow, depending on the node; if
	 * MiddlePanel reports it could not show it, the fields are cleared. A null or empty array
	 * changes nothing.
	 */
	public void showCurrentService(TreeItem[] treeItems)
	{
		if(treeItems != null && treeItems.length > 0) {
			Object data = treeItems[0].getData();
			boolean flag = ((MiddlePanel) middlePanel).showCurrentServices(data);	
			if(!flag)
				clearMiddlePanel();
		}
	}
	
	public void clearMiddlePanel()
	{
		((MiddlePanel) middlePanel).clearFields();
	}
	
	/**
	 * Group keys have the form account/group; the text before the first slash is compared
	 * case-insensitively with the session's ACCOUNT_NAME, so key "sales/orders" is kept for
	 * account "SALES". The group map is refreshed on every call, so each tree reads its own fresh
	 * copy.
	 */
	private void populateWorkflowGroups(boolean topTree, Tree tree)
	{
		try {
		tree.removeAll();
		String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
		Map<String, WorkflowGroup> workflowGroups = BridgeGateController.getInstance().refreshWfGroupMap();
		List<String> wfGroupList = new ArrayList<String>();
		Iterator itr = workflowGroups.keySet().iterator();
		while(itr.hasNext())
		{
			String key = (String) itr.next();
			// A key without a slash makes indexOf return -1 and substring throw; that, or a
			// missing account name, ends in the catch below and the tree stays empty.
			String workflowAccount = key.substring(0, key.indexOf("/"));
			if(accountName.toLowerCase().equals(workflowAccount.toLowerCase()))
				wfGroupList.add(key);
		}
		// Natural String order, which is case-sensitive, so group names sort by account prefix
		// first.
		Collections.sort(wfGroupList);
		if(topTree) 
			populateTreeGroupByAdapterType(wfGroupList, workflowGroups, tree, topTree);
		else 
			populateTreeGroupByWorkFlowGroup(wfGroupList, workflowGroups, tree, topTree);
		}
		catch (Throwable e) {
			new ExceptionScreen(e);
		}
	}

	/**
	 * Adds one top-level node per sorted group; groups with no matching service workflow are left
	 * out by populateRightSideGroupViewTree.
	 */
	private void populateTreeGroupByWorkFlowGroup(List wfGroupList, Map<String, WorkflowGroup> workflowGroups, Tree tree , boolean topTree)
	{
		Iterator itr = wfGroupList.iterator();
		while(itr.hasNext())
		{
			String wfGroupName = (String) itr.next();
			WorkflowGroup workflowGroup = workflowGroups.get(wfGroupName);
			populateRightSideGroupViewTree(workflowGroup, tree, topTree);
		}
	}
	
	/**
	 * Adds one root node per service adapter even when no workflow matches it; under each root,
	 * every group is filtered again against that single adapter.
	 */
	private void populateTreeGroupByAdapterType(List wfGroupList, Map<String, WorkflowGroup> workflowGroups, Tree tree, boolean topTree)
	{
		ArrayList serviceAdapterList = AdapterFactory.getServiceAdapterList();
		for(Object obj: serviceAdapterList) {
			AdapterBase listAdapter = (AdapterBase) obj;
			TreeItem item =  new TreeItem(tree, SWT.NONE);
			item.setText(listAdapter.getAdapterType());
			item.setData(listAdapter);
			item.setImage(ImageManager.imgRecord16);
			Iterator itr = wfGroupList.iterator();
			while(itr.hasNext())
			{
				String wfGroupName = (String) itr.next();
				WorkflowGroup workflowGroup = workflowGroups.get(wfGroupName);
				populateRightSideTrees(workflowGroup, item, topTree, listAdapter);
			}	
		}
	}
	
	/**
	 * A group is added under the adapter node only when at least one of its workflows matches this
	 * adapter; a null group, from a key missing in the map, adds nothing.
	 */
	private void populateRightSideTrees(WorkflowGroup workflowGroup, TreeItem parentItem, boolean topTree, AdapterBase listAdapter)
	{
		if(workflowGroup != null){
			List workFlowList = populateValidWorkflowList(workflowGroup, listAdapter, topTree);
			if(workFlowList.size() > 0) {
			TreeItem item =  new TreeItem(parentItem, SWT.NONE);
			item.setText(workflowGroup.getName());
			item.setData(workflowGroup);
			item.setImage(ImageManager.imgRecord16);
			
			for(Object obj : workFlowList) {
				Workflow workflow = (Workflow) obj;
				TreeItem item2 =  new TreeItem(item, SWT.NONE);
				item2.setText(workflow.getName());
				item2.setData(workflow);
				item2.setImage(ImageManager.imgWorkflow16);
			}
		   }
		}
	}

	private void populateRightSideGroupViewTree(WorkflowGroup workflowGroup, Tree tree, boolean topTree)
	{
		if(workflowGroup != null){
			List workFlowList = populateValidWorkflowList(workflowGroup, null, topTree);
			if(workFlowList.size() > 0) {
				TreeItem item =  new TreeItem(tree, SWT.NONE);
				item.setText(workflowGroup.getName());
				item.setData(workflowGroup);
				item.setImage(ImageManager.imgRecord16); 
				
				for(Object obj : workFlowList) {
					Workflow workflow = (Workflow) obj;
					TreeItem item2 =  new TreeItem(item, SWT.NONE);
					item2.setText(workflow.getName());
					item2.setData(workflow);
					item2.setImage(ImageManager.imgWorkflow16);
				}
			}
		}
	}
	
	/**
	 * Walks workflow names in getWorkFlowsSorted order, resolves each from the group's map, and
	 * prefers the copy cached in the session for the same workflow, group and account. Only
	 * service workflows with a first GetData are considered; its adapter, resolved with the
	 * workflow's session, must match listAdapter for the adapter tree or any listed service
	 * adapter for the workflow tree.
	 */
	private List populateValidWorkflowList(WorkflowGroup workflowGroup, AdapterBase listAdapter, boolean topTree) {
		Map<String, Workflow> workflows = workflowGroup.getWorkFlowMap();
		ArrayList list = workflowGroup.getWorkFlowsSorted();
		List<Workflow> workFlowList = new ArrayList<Workflow>();
		Iterator it2 = list.iterator();
		while (it2.hasNext()) {
			String key2 = (String) it2.next();
			Workflow workflow = workflows.get(key2);
			Workflow workflowFromSession = Session.getWorkflowFromCache(workflow.getName(), workflowGroup.getName(), (String) Session
					.getAttribute("ACCOUNT_NAME"));
			
			if(workflowFromSession != null) 
				workflow = workflowFromSession;
			
			if(workflow != null && workflow.isService()) {
				GetData getData = workflow.getFirstGetData();

				if(getData != null) {
				IAdapter adapterBase = getData.getAdapter(workflow.getWfSession());
				boolean matchAdapter = false;
				if(topTree)
					matchAdapter = CompareWithAdapterList(listAdapter, adapterBase);
				else 
					matchAdapter = synchronizedWithAdapterList(adapterBase);
				if(matchAdapter)
					workFlowList.add(workflow);
				}
			}
		}
		return workFlowList;
	}
	
	/**
	 * Returns true when the adapter equals, or has the same adapter type string as, any adapter in
	 * AdapterFactory's service list; null returns false. The argument is cast to AdapterBase.
	 */
	public static boolean synchronizedWithAdapterList(IAdapter workflowAdapter)
	{
		if(workflowAdapter != null) {
			AdapterBase currentAdapter = (AdapterBase) workflowAdapter;
			ArrayList serviceAdapterList = AdapterFactory.getServiceAdapterList();
			for(Object obj: serviceAdapterList) {
				AdapterBase listedAdapter = (AdapterBase) obj;
				if(currentAdapter.equals(listedAdapter) || (currentAdapter.getAdapterType().equals(listedAdapter.getAdapterType())))
					return true;
			}
		}
		return false;
	}
	/**
	 * Matches by equality or by identical adapter type string; casting a null argument is allowed,
	 * and the null checks run before any method call on it.
	 */
	private boolean CompareWithAdapterList(AdapterBase listAdapter, IAdapter getDataAdapter)
	{
		AdapterBase dataAdapter = (AdapterBase) getDataAdapter;
		if(listAdapter != null && getDataAdapter != null && (dataAdapter.equals(listAdapter) || (listAdapter.getAdapterType().equals(dataAdapter.getAdapterType())))) 
			return true;
		return false;
	}
	
	public Tree getAdapterTreeView()
	{
		return adapterTreeView;
	}
	
	public Tree getWorkFlowTreeView()
	{
		return workFlowTreeView;
	}
	
	public ViewForm getTreeViewform() {
		return treeViewform;
	}
	
    public SashForm getMiddlePanel() {
		return middlePanel;
	}

	public void setMiddlePanel(SashForm middlePanel) {
		this.middlePanel = middlePanel;
	}
	
	/**
	 * Maps tab index 0 to the adapter tree and 1 to the workflow tree; no selection (index -1) or
	 * any other index returns null, as does any exception, which is only printed.
	 */
	public Tree getCurrentTargetTree()
	{
		int index = -1;
		try {
			index = tabFolder.getSelectionIndex();
			switch (index) {
			case 0:
				return adapterTreeView;
			case 1:
				return workFlowTreeView;
		
			default:
				break;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
}
