/*
 * Builds the schedule screen as a horizontal sash of three columns, created in the order
 * rightSash, centerSash, leftSash. rightSash stacks the available-workflow and available-calendar
 * trees, centerSash shows a help page in a browser, and leftSash stacks the schedule tree over the
 * associated-workflow and associated-calendar trees. Each tree sits in a ViewForm with an icon, a
 * caption and a flat arrow button; the button opens the same MenubarManager popup that the tree
 * uses as its context menu. Drag sources and drop targets all share one text transfer, which links
 * the panes. The constructor creates every tree before setTreeListeners wires mouse and key
 * handling, and only then calls ScheduleController.initScheduleScreen.
 */
package com.norsalor.bridgegate.gui.screen.schedule;

import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.ToolbarManager;
import com.norsalor.bridgegate.gui.screen.wizards.CreateNewScheduleWizard3;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.Schedule;

import java.io.File;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ScheduleSash extends ClientSashForm {
	/**
	 * Read once, when the sash is built, from the session's SHELL attribute; it is the parent of
	 * the message boxes opened by the schedule tree's key handler.
	 */
	Shell shell = (Shell)Session.getAttribute("SHELL");
	
	public Tree scheduleTree;
	public Tree assocWfTree;
	public Tree assocCalTree;
	public Tree wfTree;
	public Tree calTree;

	
	public SashForm leftSash;
	public SashForm rightSash;
	public SashForm centerSash;
	
	public ViewForm scheduleListViewForm;
	public ViewForm assocWfListViewForm;
	public ViewForm assocCalListViewForm;
	public ViewForm wfListViewForm;
	public ViewForm calListViewForm;
	
	// Support drag-and-drop.
	Transfer types[] = new Transfer[]{TextTransfer.getInstance()};
	/**
	 * Every DragSource and DropTarget below uses this operation set together with the single
	 * TextTransfer in types, so any source tree and any target tree agree on both transfer and
	 * operation.
	 */
	int operations = DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK;

	//=============================================================================== 
	// Constructor and methods
	//===============================================================================
	public ScheduleSash(Composite parent) {
		super(parent,SWT.HORIZONTAL, 5);
		type = 5;
		
		// From this point the sash is reachable through the CURRENT_SASH session attribute, before
		// any of its panes exist.
		Session.setAttribute("CURRENT_SASH", this);
		
		rightSash = new SashForm(this,SWT.VERTICAL);
		rightSash.setLayout(new FillLayout());
	    SashForm rightSash1 = new SashForm(rightSash, SWT.HORIZONTAL);
	    rightSash1.setLayout(new FillLayout());
		createAvailWfView(rightSash1);
	    SashForm rightSash2 = new SashForm(rightSash, SWT.HORIZONTAL);
	    rightSash2.setLayout(new FillLayout());
		createAvailCalView(rightSash2);
		// Splits rightSash 70/30 between the available-workflow and available-calendar panes. It
		// must follow both create calls, because SashForm needs one weight for each child that
		// exists.
		rightSash.setWeights(new int[] {70,30});

		centerSash = new SashForm(this,SWT.VERTICAL);
		centerSash.setLayout(new FillLayout());
	    ViewForm helpViewForm = new ViewForm(centerSash, SWT.NONE);
	    helpViewForm.marginHeight=5;
	    Composite leftComposite= new Composite(helpViewForm, SWT.NONE);
	    leftComposite.setLayout(new FormLayout());
		Label lblIcon = new Label(leftComposite, SWT.LEFT);
		lblIcon.setImage(ImageManager.imgHelpIcon16);
		Label lblCaption= new Label(leftComposite, SWT.LEFT);
		lblCaption.setText(LocalizedText.getLocalizedString("LBL_HELP"));
		helpViewForm.setTopLeft(leftComposite);
	    // After the repeated assignments, the icon ends up at the top edge 2 pixels from the left,
	    // and the caption 2 pixels down and 5 pixels right of the icon.
	    FormData data= new FormData();
        data.top = new FormAttachment(0,2);
	    data.top = new FormAttachment(0,0);
	    data.left = new FormAttachment(0,2);
	    lblIcon.setLayoutData(data);
	    data= new FormData();
	    data.top = new FormAttachment(0,4);
	    data.top = new FormAttachment(0,2);
	    data.left = new FormAttachment(lblIcon,5);
	    lblCaption.setLayoutData(data);
	    File file = new File(".");
		// getAbsolutePath keeps the trailing "." of the working directory, so with a working
		// directory of /app/bin the page resolves to
		// /app/docs/<RESOURCE_PATH>/Workbench/screens/schedules/schedule.html. If the attribute is
		// null, Java string concatenation inserts the text "null".
		String url = file.getAbsolutePath()+"/../docs/"+Session.getAttribute("RESOURCE_PATH")+"/Workbench/screens/schedules/schedule.html";
		Browser browser = Session.createHelpScreen(helpViewForm,url);
        helpViewForm.setContent(browser);
        // Relays out the centre column now that the browser has been set as the help form's
        // content.
        centerSash.layout(true);
		
		leftSash = new SashForm(this,SWT.VERTICAL);
		leftSash.setLayout(new FillLayout());
	    SashForm leftSash1 = new SashForm(leftSash, SWT.HORIZONTAL);
	    leftSash1.setLayout(new FillLayout());
		createSchedulesView(leftSash1);
	    SashForm leftSash2 = new SashForm(leftSash, SWT.HORIZONTAL);
	    leftSash2.setLayout(new FillLayout());
		createAssocWfView(leftSash2);
	    SashForm leftSash3 = new SashForm(leftSash, SWT.HORIZONTAL);
	    leftSash3.setLayout(new FillLayout());
		createAssocCalView(leftSash3);
		// Gives the schedule list 60 percent of the column height and each associated list 20
		// percent.
		leftSash.setWeights(new int[] {60,20,20});
		
		// Weights follow child creation order: rightSash gets 24, centerSash 52 and leftSash 24.
		setWeights(new int[] {24,52,24});
		
		// The parent must be a ViewForm. Any other Composite throws ClassCastException here, after
		// all child widgets have already been built.
		ViewForm viewForm = (ViewForm)parent;
		viewForm.setContent(this);
		
		ToolbarManager.stripContextualToolBars();
		
		// Needs all five trees to exist, so it has to come after the create calls above.
		setTreeListeners();
		
		// Runs only after the trees and their listeners are in place.
		ScheduleController.initScheduleScreen();
		
		Utils.changeStyles(rightSash);
		Utils.changeStyles(centerSash);
		Utils.changeStyles(leftSash);

	} // end constructor 

	/**
	 * Builds the schedule list. It is the only tree without SWT.MULTI, so at most one schedule
	 * item can be selected, and it is both a drag source and a drop target.
	 */
	private void createSchedulesView(SashForm sash) {
		scheduleListViewForm= new ViewForm(sash,SWT.NONE);
		Composite composite= new Composite(scheduleListViewForm, SWT.NONE);
		composite.setLayout(new FormLayout());
		Label lblIcon = new Label(composite, SWT.LEFT);
		lblIcon.setImage(ImageManager.imgNavigatorIcon16);
		Label lblCaption= new Label(composite, SWT.LEFT);
		lblCaption.setText(LocalizedText.getLocalizedString("LBL_SCHEDULES"));
		scheduleListViewForm.setTopLeft(composite);
		
	    FormData data= new FormData();
	    data.top = new FormAttachment(0, 2);
	    data.left = new FormAttachment(0, 2);
	    lblIcon.setLayoutData(data);
	    data= new FormData();
	    data.top = new FormAttachment(0, 4);
	    data.left = new FormAttachment(lblIcon, 5);
	    lblCaption.setLayoutData(data);
	    
	    final Button btnMenu=new Button(scheduleListViewForm, SWT.FLAT);
	    btnMenu.setImage(ImageManager.imgDownArrowIcon16);
	    btnMenu.addListener(SWT.Selection,new Listener() {
	    public void handleEvent(Event event) {
			try {
		    	// The menu is fetched again on every click, and any Throwable goes to
		    	// ExceptionScreen instead of escaping the SWT event loop.
		    	Menu m = MenubarManager.getSchedulePopupMenu(btnMenu.getParent(), scheduleTree);
				Rectangle b = btnMenu.getBounds();
				// Takes the button's bottom-left corner in its parent's coordinates and converts
				// it to screen coordinates. For example, bounds (100, 0, 20, 22) give the parent
				// point (100, 22), so the menu drops directly below the button.
				Point p = btnMenu.getParent().toDisplay(new Point(b.x, b.y + b.height));
				m.setLocation(p.x, p.y);
				m.setVisible(true);
			} catch(Throwable t) {
				new ExceptionScreen(t);
			}
			}
	    });    
	    scheduleListViewForm.setTopRight(btnMenu);

		scheduleTree= new Tree(scheduleListViewForm, SWT.BORDER);
		// The context menu installed here is only the initial one; setTreeListeners replaces it on
		// every right-button press.
		Menu m = MenubarManager.getSchedulePopupMenu(scheduleTree, scheduleTree);
		scheduleTree.setMenu(m);
		
		// Support dragging items out of schedule tree.
		TreeDragListenerScheduleTree scheduleTreeDragListener = new TreeDragListenerScheduleTree(scheduleTree,"SCHEDULE_TARGET_TREE");
		// The listener is given the tag SCHEDULE_TARGET_TREE. Each drag-source tree passes its own
		// tag.
		DragSource scheduleTreeDragSource = new DragSource(scheduleTree,operations);
		scheduleTreeDragSource.setTransfer(types);
		scheduleTreeDragSource.addDragListener(scheduleTreeDragListener);

		//Support dropping items into schedules tree
		TreeDropListenerScheduleTree scheduleTreeDropListener=new TreeDropListenerScheduleTree(scheduleTree);
		// Schedules accept drops as well, so items can be dragged within this tree as well as
		// dropped onto it from elsewhere.
		DropTarget scheduleTreeDropTarget = new DropTarget(scheduleTree,operations);
		scheduleTreeDropTarget.setTransfer(types);
		scheduleTreeDropTarget.addDropListener(scheduleTreeDropListener);

		scheduleListViewForm.setContent(scheduleTree);
		Utils.changeStyles(composite);
		}
	
	/**
	 * Builds the multi-select list of associated workflows. It only receives drops and has no
	 * DragSource, so its items cannot be dragged out.
	 */
	private void createAssocWfView(SashForm sash) {
		assocWfListViewForm= new ViewForm(sash,SWT.NONE);
		Composite composite= new Composite(assocWfListViewForm, SWT.NONE);
		composite.setLayout(new FormLayout());
		Label lblIcon = new Label(composite, SWT.LEFT);
		lblIcon.setImage(ImageManager.imgNavigatorIcon16);
		Label lblCaption= new Label(composite, SWT.LEFT);
		lblCaption.setText(LocalizedText.getLocalizedString("LBL_ASSOC_WORKFLOWS"));
		assocWfListViewForm.setTopLeft(composite);
		
	    FormData data= new FormData();
	    data.top = new FormAttachment(0, 2);
	    data.left = new FormAttachment(0, 2);
	    lblIcon.setLayoutData(data);
	    data= new FormData();
	    data.top = new FormAttachment(0, 4);
	    data.left = new FormAttachment(lblIcon, 5);
	    lblCaption.setLayoutData(data);
	    
	    final Button btnMenu=new Button(assocWfListViewForm, SWT.FLAT);
	    btnMenu.setImage(ImageManager.imgDownArrowIcon16);
	    btnMenu.addListener(SWT.Selection,new Listener() {
	    public void handleEvent(Event event) {
			try {
		    	Menu m = MenubarManager.getScheduleAssocWfPopupMenu(btnMenu.getParent(), assocWfTree);
				Rectangle b = btnMenu.getBounds();
				Point p = btnMenu.getParent().toDisplay(new Point(b.x, b.y + b.height));
				m.setLocation(p.x, p.y);
				m.setVisible(true);
			} catch(Throwable t) {
				new ExceptionScreen(t); 
			}
			}
	    });    
	    assocWfListViewForm.setTopRight(btnMenu);

		assocWfTree= new Tree(assocWfListViewForm, SWT.BORDER | SWT.MULTI);
		Menu m = MenubarManager.getScheduleAssocWfPopupMenu(assocWfTree, assocWfTree);
		assocWfTree.setMenu(m);
		
		//Support dropping items into assocWfTree
		TreeDropListenerAssocWfTree assocWfTreeDropListener=new TreeDropListenerAssocWfTree(assocWfTree);
		DropTarget assocWfTreeDropTarget = new DropTarget(assocWfTree,operations);
		assocWfTreeDropTarget.setTransfer(types);
		assocWfTreeDropTarget.addDropListener(assocWfTreeDropListener);

		assocWfListViewForm.setContent(assocWfTree);
		Utils.changeStyles(composite);
		}

	/**
	 * Same structure as the associated-workflow pane, but it uses the calendar popup menu and the
	 * calendar drop listener. It is also drop-only.
	 */
	private void createAssocCalView(SashForm sash) {
		assocCalListViewForm= new ViewForm(sash,SWT.NONE);
		Composite composite= new Composite(assocCalListViewForm, SWT.NONE);
		composite.setLayout(new FormLayout());
		Label lblIcon = new Label(composite, SWT.LEFT);
		lblIcon.setImage(ImageManager.imgNavigatorIcon16);
		Label lblCaption= new Label(composite, SWT.LEFT);
		lblCaption.setText(LocalizedText.getLocalizedString("LBL_ASSOC_CALENDARS"));
		assocCalListViewForm.setTopLeft(composite);
		
	    FormData data= new FormData();
	    data.top = new FormAttachment(0, 2);
	    data.left = new FormAttachment(0, 2);
	    lblIcon.setLayoutData(data);
	    data= new FormData();
	    data.top = new FormAttachment(0, 4);
	    data.left = new FormAttachment(lblIcon, 5);
	    lblCaption.setLayoutData(data);
	    
	    final Button btnMenu=new Button(assocCalListViewForm, SWT.FLAT);
	    btnMenu.setImage(ImageManager.imgDownArrowIcon16);
	    btnMenu.addListener(SWT.Selection,new Listener() {
	    public void handleEvent(Event event) {
			try {
		    	Menu m = MenubarManager.getScheduleAssocCalPopupMenu(btnMenu.getParent(), assocCalTree);
				Rectangle b = btnMenu.getBounds();
				Point p = btnMenu.getParent().toDisplay(new Point(b.x, b.y + b.height));
				m.setLocation(p.x, p.y);
				m.setVisible(true);
			} catch(Throwable t) {
			    new ExceptionScreen(t); 
			}
			}
	    });    
	    assocCalListViewForm.setTopRight(btnMenu);

		assocCalTree= new Tree(assocCalListViewForm, SWT.BORDER | SWT.MULTI);
		Menu m = MenubarManager.getScheduleAssocCalPopupMenu(assocCalTree, assocCalTree);
		assocCalTree.setMenu(m);
		
		//Support dropping items into assocCalTree
		TreeDropListenerAssocCalTree assocCalTreeDropListener=new TreeDropListenerAssocCalTree(assocCalTree);
		DropTarget assocCalTreeDropTarget = new DropTarget(assocCalTree,operations);
		assocCalTreeDropTarget.setTransfer(types);
		assocCalTreeDropTarget.addDropListener(assocCalTreeDropListener);

		assocCalListViewForm.setContent(assocCalTree);
		Utils.changeStyles(composite);
		}

	/**
	 * Builds the multi-select list of available workflows. It is drag-only, with the tag
	 * WF_TARGET_TREE, and has no DropTarget.
	 */
	private void createAvailWfView(SashForm sash) {
		wfListViewForm= new ViewForm(sash,SWT.NONE);
		Composite composite= new Composite(wfListViewForm, SWT.NONE);
		composite.setLayout(new FormLayout());
		Label lblIcon = new Label(composite, SWT.LEFT);
		lblIcon.setImage(ImageManager.imgTemplateViewerIcon16);
		Label lblCaption= new Label(composite, SWT.LEFT);
		lblCaption.setText(LocalizedText.getLocalizedString("LBL_AVAIL_WORKFLOWS"));
		wfListViewForm.setTopLeft(composite);
		
	    FormData data= new FormData();
	    data.top = new FormAttachment(0, 2);
	    data.left = new FormAttachment(0, 2);
	    lblIcon.setLayoutData(data);
	    data= new FormData();
	    data.top = new FormAttachment(0, 4);
	    data.left = new FormAttachment(lblIcon, 5);
	    lblCaption.setLayoutData(data);
	    
	    final Button btnMenu=new Button(wfListViewForm, SWT.FLAT);
	    btnMenu.setImage(ImageManager.imgDownArrowIcon16);
	    btnMenu.addListener(SWT.Selection,new Listener() {
	    public void handleEvent(Event event) {
			try {
		    	Menu m = MenubarManager.getScheduleAvailWfPopupMenu(btnMenu.getParent(), wfTree);
				Rectangle b = btnMenu.getBounds();
				Point p = btnMenu.getParent().toDisplay(new Point(b.x, b.y + b.height));
				m.setLocation(p.x, p.y);
				m.setVisible(true);
			} catch(Throwable t) {
			    new ExceptionScreen(t); 
			}
			}
	    });    
	    wfListViewForm.setTopRight(btnMenu);

		wfTree= new Tree(wfListViewForm, SWT.BORDER | SWT.MULTI);
		Menu m = MenubarManager.getScheduleAvailWfPopupMenu(wfTree, wfTree);
		wfTree.setMenu(m);
		
		// Support for dragging items out of the available workflows tree.
		TreeDragListenerAvailWfTree availWfTreeDragListener = new TreeDragListenerAvailWfTree(wfTree,"WF_TARGET_TREE");
		DragSource availWfTreeDragSource = new DragSource(wfTree,operations);
		availWfTreeDragSource.setTransfer(types);
		availWfTreeDragSource.addDragListener(availWfTreeDragListener);
		
		wfListViewForm.setContent(wfTree);
		Utils.changeStyles(composite);
		}

	/**
	 * Same structure as the available-workflow pane for calendars. It is drag-only, with the tag
	 * CAL_TARGET_TREE.
	 */
	private void createAvailCalView(SashForm sash) {
		calListViewForm= new ViewForm(sash,SWT.NONE);
		Composite composite= new Composite(calListViewForm, SWT.NONE);
		composite.setLayout(new FormLayout());
		Label lblIcon = new Label(composite, SWT.LEFT);
		lblIcon.setImage(ImageManager.imgTemplateViewerIcon16);
		Label lblCaption= new Label(composite, SWT.LEFT);
		lblCaption.setText(LocalizedText.getLocalizedString("LBL_AVAIL_CALENDARS"));
		calListViewForm.setTopLeft(composite);
		
	    FormData data= new FormData();
	    data.top = new FormAttachment(0, 2);
	    data.left = new FormAttachment(0, 2);
	    lblIcon.setLayoutData(data);
	    data= new FormData();
	    data.top = new FormAttachment(0, 4);
	    data.left = new FormAttachment(lblIcon, 5);
	    lblCaption.setLayoutData(data);
	    
	    final Button btnMenu=new Button(calListViewForm, SWT.FLAT);
	    btnMenu.setImage(ImageManager.imgDownArrowIcon16);
	    btnMenu.addListener(SWT.Selection,new Listener() {
	    public void handleEvent(Event event) {
			try {
		    	Menu m = MenubarManager.getScheduleAvailCalPopupMenu(btnMenu.getParent(), calTree);
				Rectangle b = btnMenu.getBounds();
				Point p = btnMenu.getParent().toDisplay(new Point(b.x, b.y + b.height));
				m.setLocation(p.x, p.y);
				m.setVisible(true);
			} catch(Throwable t) {
			    new ExceptionScreen(t); 
			}
			}
	    });    
	    calListViewForm.setTopRight(btnMenu);

		calTree= new Tree(calListViewForm, SWT.BORDER | SWT.MULTI);
		Menu m = MenubarManager.getScheduleAvailCalPopupMenu(calTree, calTree);
		calTree.setMenu(m);
		
		// Support for dragging items out of the available calendars tree.
		TreeDragListenerAvailCalTree availCalTreeDragListener = new TreeDragListenerAvailCalTree(calTree,"CAL_TARGET_TREE");
		DragSource availCalTreeDragSource = new DragSource(calTree,operations);
		availCalTreeDragSource.setTransfer(types);
		availCalTreeDragSource.addDragListener(availCalTreeDragListener);
		
		calListViewForm.setContent(calTree);
		Utils.changeStyles(composite);
		}
	
	/**
	 * Installs input handling for all five trees. A right-button press (button 3) rebuilds the
	 * tree's popup menu from MenubarManager and installs it on the tree.
	 */
	private void setTreeListeners() {
		scheduleTree.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				int i = e.button;
				if (i == 3) {
					Menu m1 = MenubarManager.getSchedulePopupMenu(scheduleTree, scheduleTree);
					scheduleTree.setMenu(m1);
				}
			}});
	
		scheduleTree.addKeyListener(new KeyListener() {

		public void keyPressed(KeyEvent e) {
			try {
			char c = e.character;
			// Ctrl+C arrives as character 3 and Ctrl+V as 22. Both keys follow the same copy path,
			// and the session action type is set to COPY before any checks run.
			if (c == 3 || c == 22) {
			    //Control+C || Control+V
				Session.setAttribute("MENU_POPUP_ACTION_TYPE", "COPY");
				// Copying needs a selected workflow group. Without one, the else branch shows an
				// error and nothing is copied.
				WorkflowGroup wfGroup = ScheduleController.getSelectedWorkflowGroup();
				if (wfGroup != null) {
					HashMap props = new HashMap();
					props.put("TYPE","COPY");
					TreeItem[] items = scheduleTree.getSelection();
					// With nothing selected, the handler shows an error box and returns before the
					// wizard opens.
					if (items.length == 0) {
						MessageBox box = new MessageBox(shell,SWT.OK | SWT.ICON_ERROR);
						box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_FILE_TO_COPY"));
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
						return;
					}
					// TYPE was put as COPY just above, so this branch is always taken.
					if (props.get("TYPE").toString().equals("COPY")) {
						// Only the first selected item is used; the schedule tree is single-select
						// anyway.
						TreeItem item = items[0];
						TreeItem parentItem = item.getParentItem();
						// A top-level item has no parent and is rejected. Otherwise the parent's
						// text becomes COPYDIR, the item's text COPYFILE and its data
						// COPYSCHEDULE.
						if (parentItem == null) {
							MessageBox box = new MessageBox(shell,SWT.OK | SWT.ICON_ERROR);
							box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_FILE_TO_COPY_") + item.getText() + LocalizedText.getLocalizedString("_FRG_IS_A_DIR"));
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();
							return;
						}
						props.put("COPYDIR",parentItem.getText());
						props.put("COPYFILE",item.getText());
						props.put("COPYSCHEDULE",item.getData());
						}
					// The copy wizard receives the schedule tree and the filled props map.
					new CreateNewScheduleWizard3(scheduleTree,props);
				} else {
					MessageBox mb = new MessageBox(shell,SWT.ICON_ERROR);
					mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_CREATE_WF_GROUP"));
					mb.open();
					return;
				}
			}
			// Control+X
			if (c == 24) {
				// Ctrl+X arrives as character 24. This check is separate from the copy branch, but
				// a single key press cannot match both.
				ScheduleController.deleteSchedule();
			}
			} catch(Throwable t) {
				new ExceptionScreen(t); 
			}
		}
		public void keyReleased(KeyEvent e) {
			// Refreshes the controller's selection after keyboard navigation. This call sits
			// outside any try, so a failure here propagates to SWT instead of reaching
			// ExceptionScreen.
			ScheduleController.setScheduleTreeSelection();
		}
	
	});

		scheduleTree.addListener(SWT.Selection,new Listener() {
	    public void handleEvent(Event event) {
			try {
				// Mouse selection triggers the same controller update as key release does.
				ScheduleController.setScheduleTreeSelection();
			} catch(Throwable t) {
			    new ExceptionScreen(t); 
			}
			}
	    });

		assocWfTree.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				int i = e.button;
				if (i == 3) {
					Menu m1 = MenubarManager.getScheduleAssocWfPopupMenu(assocWfTree, assocWfTree);
					assocWfTree.setMenu(m1);
				}
			}});

		assocCalTree.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				int i = e.button;
				if (i == 3) {
					Menu m1 = MenubarManager.getScheduleAssocCalPopupMenu(assocCalTree, assocCalTree);
					assocCalTree.setMenu(m1);
				}
			}});

		wfTree.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// The available-workflow menu is rebuilt only when the first selected
				// schedule-tree item holds a Schedule. Otherwise a right-click shows whichever
				// menu was last set.
				if (scheduleTree.getSelectionCount() > 0 && scheduleTree.getSelection()[0].getData() instanceof Schedule) {
					int i = e.button;
					if (i == 3) {
						Menu m1 = MenubarManager.getScheduleAvailWfPopupMenu(wfTree, wfTree);
						wfTree.setMenu(m1);
					}
				}
			}});

		calTree.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// Same condition for the calendar list: without a selected Schedule, the existing
				// menu stays in place.
				if (scheduleTree.getSelectionCount() > 0 && scheduleTree.getSelection()[0].getData() instanceof Schedule) {
					int i = e.button;
					if (i == 3) {
						Menu m1 = MenubarManager.getScheduleAvailCalPopupMenu(calTree, calTree);
						calTree.setMenu(m1);
					}
				}
			}});
		}
	
	/**
	 * Always reports the sash as valid.
	 */
	public boolean isValid() {
		return(true);
	}

	} // end class
