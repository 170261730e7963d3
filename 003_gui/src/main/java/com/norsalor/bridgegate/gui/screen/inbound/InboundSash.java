/*
 * Builds the three-pane inbound template workspace and connects its widgets to InboundController
 * and MenubarManager. The constructor builds a left vertical sash with the template navigator tree
 * above a properties tab folder, an empty centre sash, and a right sash with header, body and
 * trailer record trees in a tab folder, then installs itself as the parent ViewForm's content.
 * Listeners are attached only after every tree and screen exists, and user actions such as popup
 * menus, copy, paste, delete, expand and search are handed to the static controller and menu
 * helpers. The navigator tree and the record trees share one text-only drag-and-drop setup. Record
 * trees also get a hover popup showing a CommentItem's comment, and Session supplies the shell,
 * display and account name.
 */
package com.norsalor.bridgegate.gui.screen.inbound;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.CommentItem;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.SearchDialog;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.ToolbarManager;
import com.norsalor.bridgegate.gui.screen.wizards.CreateNewInboundWizard4;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class InboundSash extends ClientSashForm {
  /**
   * Controller singleton fetched once when the sash is built; the copy handler below fetches it
   * again locally.
   */
  BridgeGateController bc = BridgeGateController.getInstance();
  Shell shell;
  SashForm leftSash;
  SashForm centerSash;
  SashForm rightSash;
  ViewForm tempTreeViewForm, recTreeViewForm;
  Button btnCollapseAll, btnExpandAll, btnRecordMenu, btnSearch;
  TabFolder tabFolder;
  TabFolder tempPropertiesTabFolder;
  TabItem headerTab, bodyTab, trailerTab;
  ScrolledComposite templatePropertiesScroller;
  
  public Tree workflowNavigatorTree; // Top-Left
  /**
   * These trees show the header, body and trailer
   * records of the currently selected template.
   */
  public Tree headerTree, bodyTree, trailerTree; // Right

  /**
   * This screen is the one that contains all of the
   * current template properties (the ones below
   * the "Templates" tree)
   */
  public TemplatePropertiesScreen templatePropertiesScreen;
  
  public TrackingReportsScreen trackingReportsScreen;
  
  /**
   * This screen shows the description of the
   * currently selected inbound template.
   */
  public InboundDescriptionScreen inboundDescScreen;
  
  /**
   * The description tab of the template
   * properties tab folder.
   */
  TabItem tabItem1;
  
  final int INBOUND_SCREEN = 1;
  
  /**
   * One text-only transfer list shared by every drag source and drop target created here, so drag
   * data moves between the trees as plain strings.
   */
  Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
  /**
   * Move, link and copy are all allowed on every drag source and drop target; each listener
   * decides which one it actually applies.
   */
  int operations = DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_COPY;
	/**
	 * The third superclass argument and the type field are both set to 3. The parent passed in
	 * must be a ViewForm, because the constructor casts it to one later.
	 */
	public InboundSash(Composite parent) {
	  super(parent, SWT.HORIZONTAL, 3);
		type = 3;
		// The sash is put in the session and the shell is read from it before any child widget is
		// created, so the shell must already be stored under "SHELL".
		Session.setAttribute("CURRENT_SASH", this);
		shell = (Shell)Session.getAttribute("SHELL");
    
    Utils.changeStyles(shell);
		// SashForm places its children in creation order, so building the left, centre and right
		// sashes in this sequence fixes their positions from left to right.
		leftSash = new SashForm(this, SWT.VERTICAL);
    leftSash.setLayout(new FillLayout());
    Utils.changeStyles(leftSash);
		createTemplateTreeViewForm();
    createTemplatePropertiesTabFolder();
                
    // Weights are relative, so the template tree gets 40% and the properties tab folder 60% of the
    // left column's height; the order matches the creation order of the two children.
    leftSash.setWeights(new int[] {40, 60});
    
		centerSash = new SashForm(this, SWT.VERTICAL);
    centerSash.setLayout(new FillLayout());
    Utils.changeStyles(centerSash);
    
    InboundController.showHelpScreen();
    
		rightSash = new SashForm(this, SWT.VERTICAL);
    rightSash.setLayout(new FillLayout());
    Utils.changeStyles(rightSash);
    createRecordTreeViewForm();
    
		// Column widths of 28%, 44% and 28% for the left, centre and right sashes, in the order
		// they were created.
		setWeights(new int[] {28, 44, 28});
		// Installs this sash as the parent ViewForm's content; a parent of any other type fails
		// here with a ClassCastException.
		ViewForm viewForm = (ViewForm)parent;
		viewForm.setContent(this);
		ToolbarManager.stripContextualToolBars();

			// Must run after all three create methods: it dereferences workflowNavigatorTree, the
			// three record trees and inboundDescScreen, which would all still be null if it were
			// called earlier.
			setTreeListeners();
			InboundController.initInboundSashData();
	}

	/**
	 * Creates the top-left panel: a titled ViewForm with an icon and caption on the left, a
	 * drop-down menu button on the right, and the template navigator tree as its content.
	 */
	private void createTemplateTreeViewForm() {
	  tempTreeViewForm = new ViewForm(leftSash, SWT.NONE);
	  
		Composite leftComposite = new Composite(tempTreeViewForm, SWT.NONE);
		leftComposite.setLayout(new FormLayout());
		Label lblIcon = new Label(leftComposite, SWT.LEFT);
		lblIcon.setImage(ImageManager.imgTemplateViewerIcon16);
		Label lblCaption = new Label(leftComposite, SWT.LEFT);
		lblCaption.setText(LocalizedText.getLocalizedString("LBL_IN_TEMPLATES"));
                        
		tempTreeViewForm.setTopLeft(leftComposite);
    
		FormData data = new FormData();
		data.top = new FormAttachment(0, 2);
		data.left = new FormAttachment(0, 2);
		lblIcon.setLayoutData(data);
        
		// The caption sits 2 pixels lower than the icon (offset 4 instead of 2) and 5 pixels to
		// its right.
		data = new FormData();
		data.top = new FormAttachment(0, 4);
		data.left = new FormAttachment(lblIcon, 5);
		lblCaption.setLayoutData(data);
		Utils.changeStyles(leftComposite);
    
		final Button btnMenu = new Button(tempTreeViewForm, SWT.FLAT);
		btnMenu.setImage(ImageManager.imgDownArrowIcon16);
                
    btnMenu.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event event) {
        try {
          Menu m = null;
          // The popup depends on the selected navigator item: a DOCUMENT item gets the document
          // template menu, anything else gets the inbound template menu.
          if(isDocumentFile()) {
            m = MenubarManager.getDocumentIBTempPopupMenu(btnMenu.getParent(), workflowNavigatorTree);
          } else {
            m = MenubarManager.getInboundTemplatePopupMenu(btnMenu.getParent(), workflowNavigatorTree);
          }
          // If the menu helper returns null, nothing is shown.
          if (m == null) {
            return;
          }
          // Positions the menu just below the button: the button's bottom-left corner (x, y +
          // height) is converted from parent to display coordinates, so a button at (10, 0) with
          // height 20 opens the menu at the display point matching (10, 20).
          Rectangle b = btnMenu.getBounds();
          Point p = btnMenu.getParent().toDisplay(new Point(b.x, b.y + b.height));
          m.setLocation(p.x, p.y);
          m.setVisible(true);
        } catch(Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    
		tempTreeViewForm.setTopRight(btnMenu);
    
		workflowNavigatorTree = new Tree(tempTreeViewForm, SWT.BORDER);
    // Gives the tree a menu from the start; the mouseDown handler below replaces it on
    // right-clicks to match the kind of item selected.
    Menu m = MenubarManager.getInboundTemplatePopupMenu(workflowNavigatorTree, workflowNavigatorTree);
		workflowNavigatorTree.setMenu(m);
		workflowNavigatorTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
			  Menu m = null;
			  if(isDocumentFile()) {
	        m = MenubarManager.getDocumentIBTempPopupMenu(workflowNavigatorTree, workflowNavigatorTree);
	      } else {
	        m = MenubarManager.getInboundTemplatePopupMenu(workflowNavigatorTree, workflowNavigatorTree);
	      }
				// When no menu can be built, the tree's current menu is disposed so a stale one is
				// not shown.
				if (m == null) { workflowNavigatorTree.getMenu().dispose(); return; }
				int i = e.button;
				// SWT reports the right mouse button as button 3; only then is the freshly built
				// menu installed as the tree's context menu.
				if (i == 3) {
					workflowNavigatorTree.setMenu(m);
				}

        //*************************
        //Add an entry to the preferences
        //to store the current selected
        //inbound template.
        //*************************
        try {
          TreeItem[] items = workflowNavigatorTree.getSelection();
          if (items.length > 0) {
            TreeItem selectedItem = items[0];
            
            // Only items whose data is the string "TEMPLATE" are remembered; group nodes and
            // DOCUMENT items change nothing.
            if (selectedItem != null && "TEMPLATE".equals(selectedItem.getData())) {
              String outboundTemplate = selectedItem.getText();
              TreeItem parentItem = selectedItem.getParentItem();
                    
              // Stores the template name, the name of its parent group and the current account
              // under a fixed preferences node, overwriting the previous values each time.
              Preferences prefs = Preferences.of("/bridgegate/client/4.0/InboundSash");
              prefs.put("INBOUND_TEMPLATE", outboundTemplate);
              prefs.put("WORKFLOW_GROUP", parentItem.getText());
              prefs.put("ACCOUNT", (String)Session.getAttribute("ACCOUNT_NAME"));
            }
          }
          
        } catch (Throwable t) { new ExceptionScreen(t); }
			}
		});
		workflowNavigatorTree.addKeyListener(new KeyListener() {
      @Override
      public void keyReleased(KeyEvent e) {
      }
      
      @Override
      public void keyPressed(KeyEvent e) {
        try {
          char c = e.character;
          // Keyboard shortcuts are ignored while a DOCUMENT item is selected.
          if(isDocumentFile()) return;
          
          if (c == 24) { //Ctrl+X
            InboundController.deleteInboundTemplate();
            return;
          } else if( c == 3 || c== 22) {//Ctrl+C or Ctrl+V
            
            // Ctrl+C and Ctrl+V take the same path: both mark the popup action as COPY and open
            // the copy wizard for the selected template.
            Session.setAttribute("MENU_POPUP_ACTION_TYPE", "COPY");
            BridgeGateController bc = BridgeGateController.getInstance();
            String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
            Tree inboundTree = workflowNavigatorTree;
            
            // An empty tree has no workflow group to copy into, so the user is told to create one
            // first.
            if(inboundTree.getItemCount() == 0) {
              MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
              mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_CREATE_WF_GROUP")); 
              mb.open();
              return;
            }
            
            TreeItem[] items = inboundTree.getSelection();
            if (items.length == 0) {
              TreeItem selectedItem = inboundTree.getTopItem();
              inboundTree.setSelection(new TreeItem[] { selectedItem });
            }
            
            // The props map carries the wizard's parameters; TYPE is always "COPY" here, so the
            // check further down always passes.
            HashMap props = new HashMap();
            props.put("TYPE", "COPY");
            if (items.length == 0) {
              MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
              box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_FILE_TO_COPY")); 
              box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
              box.open();
              return;
            }

            if (props.get("TYPE").toString().equals("COPY")) {
              String account = accountName;
              // Builds the template's file path from the account root, account, group and template
              // name; for example root "/data", account "acct1", group "grp" and template "t1"
              // give "/data/acct1/grp/inbound_templates/t1".
              String fullPath = bc.getAccountRootDir() + "/" + account + "/";
              TreeItem template = items[0];
              TreeItem comGroup = template.getParentItem();

              // Top-level items have no parent item and are workflow groups rather than templates,
              // so trying to copy one reports that it is a directory.
              if (comGroup == null) {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_FILE_TO_COPY_") + template.getText() + LocalizedText.getLocalizedString("_FRG_IS_A_DIR")); 
                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                box.open();
                return;
              }
              fullPath = fullPath + comGroup.getText() + "/inbound_templates/" + template.getText();

              props.put("COPYDIR", comGroup.getText());
              props.put("COPYFILE", fullPath);
              // The wizard receives the tree plus TYPE, COPYDIR (the source group name) and
              // COPYFILE (the full template path).
              new CreateNewInboundWizard4(inboundTree, props);
            }
            return;
            
          } 
        } catch (Throwable t) { new ExceptionScreen(t); }
      }
		});
    
    //*******************************
    //Setting up drag and drop
    //*******************************
    TreeDragListenerWorkflowNavigatorTree dragListener = new TreeDragListenerWorkflowNavigatorTree(workflowNavigatorTree, "WORKFLOW_NAVIGATOR_TREE");
    // The drag listener is tagged "WORKFLOW_NAVIGATOR_TREE", while the record trees use
    // "TARGET_TREE"; the same tree is also a drop target, so templates can be dragged within it.
    DragSource dragSource = new DragSource(workflowNavigatorTree, operations);
    dragSource.setTransfer(types);
    dragSource.addDragListener(dragListener);

    TreeDropListenerWorkflowNavigatorTree dropListener = new TreeDropListenerWorkflowNavigatorTree(workflowNavigatorTree);
    DropTarget dropTarget = new DropTarget(workflowNavigatorTree, operations);
    dropTarget.setTransfer(types);
    dropTarget.addDropListener(dropListener);
    //*******************************
    
		tempTreeViewForm.setContent(workflowNavigatorTree);
	}

	/**
	 * Creates the bottom-left tab folder. Tab 0 holds the template properties screen and tab 1 the
	 * description screen, and the description is filled only when its tab is selected.
	 */
	private void createTemplatePropertiesTabFolder() {
    tempPropertiesTabFolder = new TabFolder(leftSash, SWT.NONE);
    tempPropertiesTabFolder.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        try {
          // Selecting tab 0 does nothing extra; selecting tab 1 refreshes the description of the
          // currently selected template.
          int tab = tempPropertiesTabFolder.getSelectionIndex();
          if(tab == 0) return;
          else if(tab == 1) inboundDescScreen.populateTemplateProperties();
        } catch(Throwable t) { new ExceptionScreen(t); }
      }
    });
    
    TabItem tabItem0 = new TabItem(tempPropertiesTabFolder, SWT.NONE);
    tabItem0.setText(LocalizedText.getLocalizedString("LBL_TEM_PROP"));
    tabItem0.setImage(ImageManager.imgViewerIcon24x16);
    // The TemplatePropertiesScreen screen is the one responsible for
    // showing all of the properties of the currently selected
    // inbound template.
    templatePropertiesScreen = new TemplatePropertiesScreen(tempPropertiesTabFolder, tabItem0);
    
    tabItem1 = new TabItem(tempPropertiesTabFolder, SWT.NONE);
    tabItem1.setText(LocalizedText.getLocalizedString("TBL_DESCRIPTION"));
    tabItem1.setImage(ImageManager.imgViewerIcon24x16);
    inboundDescScreen = new InboundDescriptionScreen(tempPropertiesTabFolder, tabItem1);
    
    Utils.changeStyles(tempPropertiesTabFolder);
  }
	
	/**
	 * Creates the right panel: a titled ViewForm whose title bar has search, expand-all,
	 * collapse-all and menu buttons, and whose content is a tab folder with the header, body and
	 * trailer record trees.
	 */
	private void createRecordTreeViewForm() {
    recTreeViewForm = new ViewForm(rightSash, SWT.NONE);
    
    Composite leftComposite = new Composite(recTreeViewForm, SWT.NONE);
    leftComposite.setLayout(new FormLayout());
    Label lblIcon = new Label(leftComposite, SWT.LEFT);
    lblIcon.setImage(ImageManager.imgNavigatorIcon16);
    Label lblCaption = new Label(leftComposite, SWT.LEFT);
    lblCaption.setText(LocalizedText.getLocalizedString("LBL_RECORDS"));
                    
    recTreeViewForm.setTopLeft(leftComposite);
    
    FormData data = new FormData();
    data.top = new FormAttachment(0, 2);
    data.left = new FormAttachment(0, 2);
    lblIcon.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(0, 4);
    data.left = new FormAttachment(lblIcon, 5);
    lblCaption.setLayoutData(data);
    
    Composite rightComposite = new Composite(recTreeViewForm, SWT.NONE);
    rightComposite.setLayout(new FormLayout());
    
    btnExpandAll = new Button(rightComposite, SWT.FLAT);
    btnExpandAll.setImage(ImageManager.imgExpandAll16);
    btnExpandAll.setToolTipText(LocalizedText.getLocalizedString("BTN_EXPAND_ALL_ITEMS"));
    btnExpandAll.addListener(SWT.Selection, new Listener(){
      public void handleEvent(Event event){
        // Expand and collapse act on whichever record tree InboundController reports as current,
        // not on a fixed tree.
        Utils.expandTree(InboundController.getCurrentTree());
      }
    });
    // Expand-all and collapse-all start disabled, so they stay inactive until something enables
    // them.
    btnExpandAll.setEnabled(false);
    
    btnCollapseAll = new Button(rightComposite, SWT.FLAT);
    btnCollapseAll.setImage(ImageManager.imgCollapseAll16);
    btnCollapseAll.setToolTipText(LocalizedText.getLocalizedString("BTN_COLLAPSE_ALL_ITEMS"));
    btnCollapseAll.addListener(SWT.Selection, new Listener(){
      public void handleEvent(Event event){
        Utils.collapseTree(InboundController.getCurrentTree());
      }
    });
    btnCollapseAll.setEnabled(false);
    
    btnRecordMenu = new Button(rightComposite, SWT.FLAT);
    btnRecordMenu.setImage(ImageManager.imgDownArrowIcon16);
    btnRecordMenu.addListener(SWT.Selection, new Listener(){
      public void handleEvent(Event event){
        try {
          // Same placement rule as the template menu button: the record item menu opens just below
          // the button's bottom-left corner.
          Menu m = MenubarManager.getInboundItemPopupMenu(btnRecordMenu.getParent());
          Rectangle b = btnRecordMenu.getBounds();
          Point p = btnRecordMenu.getParent().toDisplay(new Point(b.x, b.y + b.height));
          m.setLocation(p.x, p.y);
          m.setVisible(true);
        } catch(Throwable t) { new ExceptionScreen(t); }
      }
    });
    
    btnSearch = new Button(rightComposite, SWT.FLAT);
    btnSearch.setImage(ImageManager.imgMagnifyingGlass16);
    btnSearch.setToolTipText(LocalizedText.getLocalizedString("BTN_SEARCH"));
    btnSearch.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        try {
          new SearchDialog(1);
        } catch (Throwable t) { new ExceptionScreen(t); }
      }
    });
    
    // The title-bar buttons are chained from right to left, each 25x20: the menu button sits at
    // the right edge, collapse-all to its left, then expand-all, then search on the far left.
    data = new FormData();
    data.top = new FormAttachment(0, 0);
    data.right = new FormAttachment(100, 0);
    data.width = 25;
    data.height = 20;
    btnRecordMenu.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(0, 0);
    data.right = new FormAttachment(btnRecordMenu, 0);
    data.width = 25;
    data.height = 20;
    btnCollapseAll.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(0, 0);
    data.right = new FormAttachment(btnCollapseAll, 0);
    data.width = 25;
    data.height = 20;
    btnExpandAll.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(0, 0);
    data.right = new FormAttachment(btnExpandAll, 0);
    data.width = 25;
    data.height = 20;
    btnSearch.setLayoutData(data);
                            
    Utils.changeStyles(leftComposite);
                    
    recTreeViewForm.setTopRight(rightComposite);
    Utils.changeStyles(recTreeViewForm);
    
    //*********************************************
    //Create the tab folder for the three types
    //of records: header, body, and trailer items.
    //*********************************************
    tabFolder = new TabFolder(recTreeViewForm, SWT.TOP | SWT.BORDER);
    tabFolder.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        // Moves focus to the toolbar account combo when it exists and has not been disposed.
        if (ToolbarManager.cmbAccounts != null && !ToolbarManager.cmbAccounts.isDisposed()) ToolbarManager.cmbAccounts.setFocus();
        InboundController.showTreeItem(true);
        // For data types other than XML and DATABASE the title-bar options are always enabled. For
        // XML or DATABASE they are disabled on the header (index 0) and trailer (index 2) tabs and
        // enabled on the body tab (index 1); for example, XML on the trailer tab disables them.
        if (!("XML".equals(DataProvider.getDataType()) || "DATABASE".equals(DataProvider.getDataType()))) {
          InboundController.enableRecordNavigatorTitleBarOptions(true);
        }
        else if (tabFolder.getSelectionIndex() == 0 || tabFolder.getSelectionIndex() == 2) {
          InboundController.enableRecordNavigatorTitleBarOptions(false);
        }
        else InboundController.enableRecordNavigatorTitleBarOptions(true);
      }
    });
    headerTab = new TabItem(tabFolder, SWT.TOP | SWT.BORDER);
    headerTab.setText(LocalizedText.getLocalizedString("TAB_HEADER"));
    bodyTab = new TabItem(tabFolder, SWT.TOP | SWT.BORDER);
    bodyTab.setText(LocalizedText.getLocalizedString("TAB_BODY"));
    trailerTab = new TabItem(tabFolder, SWT.TOP | SWT.BORDER);
    trailerTab.setText(LocalizedText.getLocalizedString("TAB_TRAILER"));
    
    // Each record tree starts with a single placeholder item, replaced once a template is loaded,
    // and SWT.MULTI allows several records to be selected at once.
    headerTree = new Tree(tabFolder, SWT.BORDER | SWT.MULTI);
    TreeItem iItem = new TreeItem(headerTree, SWT.NULL);
    iItem.setText(LocalizedText.getLocalizedString("TXT_NO_IN_TEM_SEL"));
    headerTab.setControl(headerTree);
    
    // Each of the three record trees gets its own drag source and drop target, all tagged
    // "TARGET_TREE" and using the shared transfer types and operations.
    TreeDragListenerRecordTree headerDragListener = new TreeDragListenerRecordTree(headerTree, "TARGET_TREE");
    DragSource headerSource = new DragSource(headerTree, operations);
    headerSource.setTransfer(types);
    headerSource.addDragListener(headerDragListener);
    
    TreeDropListenerRecordTree headerDropListener = new TreeDropListenerRecordTree(headerTree);
    DropTarget headerTarget = new DropTarget(headerTree, operations);
    headerTarget.setTransfer(types);
    headerTarget.addDropListener(headerDropListener);
    
    bodyTree = new Tree(tabFolder, SWT.BORDER | SWT.MULTI);
    iItem = new TreeItem(bodyTree, SWT.NULL);
    iItem.setText(LocalizedText.getLocalizedString("TXT_NO_IN_TEM_SEL"));
    bodyTab.setControl(bodyTree);
    
    TreeDragListenerRecordTree bodyDragListener = new TreeDragListenerRecordTree(bodyTree, "TARGET_TREE");
    DragSource bodySource = new DragSource(bodyTree, operations);
    bodySource.setTransfer(types);
    bodySource.addDragListener(bodyDragListener);
    
    TreeDropListenerRecordTree bodyDropListener = new TreeDropListenerRecordTree(bodyTree);
    DropTarget bodyTarget = new DropTarget(bodyTree, operations);
    bodyTarget.setTransfer(types);
    bodyTarget.addDropListener(bodyDropListener);
    
    trailerTree = new Tree(tabFolder, SWT.BORDER | SWT.MULTI);
    iItem = new TreeItem(trailerTree, SWT.NULL);
    iItem.setText(LocalizedText.getLocalizedString("TXT_NO_IN_TEM_SEL"));
    trailerTab.setControl(trailerTree);
    
    TreeDragListenerRecordTree trailerDragListener = new TreeDragListenerRecordTree(trailerTree, "TARGET_TREE");
    DragSource trailerSource = new DragSource(trailerTree, operations);
    trailerSource.setTransfer(types);
    trailerSource.addDragListener(trailerDragListener);
    
    TreeDropListenerRecordTree trailerDropListener = new TreeDropListenerRecordTree(trailerTree);
    DropTarget trailerTarget = new DropTarget(trailerTree, operations);
    trailerTarget.setTransfer(types);
    trailerTarget.addDropListener(trailerDropListener);
    
    recTreeViewForm.setContent(tabFolder);
    Utils.changeStyles(tabFolder);
	}

	  /**
	   * Attaches behaviour to all four trees. The three record trees are wired the same way:
	   * mouse-up and key-release refresh the shown item, a right mouse-down installs the item
	   * popup menu, Delete, Ctrl+C and Ctrl+V run delete, copy and paste, and hovering shows
	   * comments.
	   */
	  private void setTreeListeners() {
	    workflowNavigatorTree.addListener(SWT.Selection, new Listener(){
        public void handleEvent(Event e) {
          // The controller's selection state is updated before the description is refreshed.
          InboundController.setWorkflowGroupNavigatorSelection();
          inboundDescScreen.populateTemplateProperties();
        }
      });
	    
	    headerTree.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseUp(MouseEvent e) {
          InboundController.showTreeItem(false);
        }
      });
      // A second, separate mouse listener; mouse-down handles only the right button (3),
      // installing a fresh item popup menu before the context menu opens.
      headerTree.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseDown(MouseEvent e) {
          int i = e.button;
          if (i == 3) {
            headerTree.setMenu(MenubarManager.getInboundItemPopupMenu(headerTree));
          }
        }
      });
      addListenersForComment(headerTree);
      headerTree.addKeyListener(new KeyListener() {
        @Override
        public void keyPressed(KeyEvent e) {
          char c = e.character;
          // The checks are independent ifs, but a single key character can match at most one of
          // them: SWT.DEL, or the control characters 3 (Ctrl+C) and 22 (Ctrl+V).
          if(c == SWT.DEL) { InboundController.deleteItem(); }
          if(c == 3) { InboundController.copyItem(); }
          if(c == 22) { InboundController.pasteItem(); }
        }
        
        @Override
        public void keyReleased(KeyEvent e) {
          // Releasing any key, including arrow keys, refreshes the displayed item so keyboard
          // navigation updates the view like a mouse click.
          InboundController.showTreeItem(false);
        }
      });
	    
      bodyTree.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseUp(MouseEvent e) {
          InboundController.showTreeItem(false);
        }
      });
      
      bodyTree.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseDown(MouseEvent e) {
          int i = e.button;
          if (i == 3) {
            bodyTree.setMenu(MenubarManager.getInboundItemPopupMenu(bodyTree));
          }
        }
      });
      addListenersForComment(bodyTree);
      bodyTree.addKeyListener(new KeyListener() {
        @Override
        public void keyPressed(KeyEvent e) {
          char c = e.character;
          if(c == SWT.DEL) { InboundController.deleteItem(); }
          if(c == 3) { InboundController.copyItem(); }
          if(c == 22) { InboundController.pasteItem(); }
        }
        
        @Override
        public void keyReleased(KeyEvent e) {
          InboundController.showTreeItem(false);
        }
      });  
      
      trailerTree.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseUp(MouseEvent e) {
          InboundController.showTreeItem(false);
        }
      });
      
      trailerTree.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseDown(MouseEvent e) {
          int i = e.button;
          if (i == 3) {
            trailerTree.setMenu(MenubarManager.getInboundItemPopupMenu(trailerTree));
          }
        }
      });
      addListenersForComment(trailerTree);
      trailerTree.addKeyListener(new KeyListener() {
        @Override
        public void keyPressed(KeyEvent e) {
          char c = e.character;
          if(c == SWT.DEL) { InboundController.deleteItem(); }
          if(c == 3) { InboundController.copyItem(); }
          if(c == 22) { InboundController.pasteItem(); }
        }
        
        @Override
        public void keyReleased(KeyEvent e) {
        InboundController.showTreeItem(false);
        }
      });  
	  }
	  
	  /**
	   * Adds a hover popup to a record tree that shows the hovered item's CommentItem comment in a
	   * small tool shell. One listener set is created for each call, so every tree keeps its own
	   * popup state.
	   */
	  private void addListenersForComment(final Tree theTree) {
      theTree.setToolTipText("");
      // Handles events on the popup label: a click forwards a Selection event to the tree and
      // closes the popup, and moving the pointer off the label just closes it.
      Listener labelListener = new Listener () {
        public void handleEvent(Event event) {
          Label label = (Label) event.widget;
          // This local shell is the popup shell that contains the label, not the main shell field,
          // so disposing it removes only the popup.
          Shell shell = label.getShell();
          switch (event.type) {
            case SWT.MouseDown:
              Event e = new Event();
              int i = e.button;
              if (i == 3) {
                theTree.setMenu(MenubarManager.getInboundItemPopupMenu(theTree));
              }
              theTree.notifyListeners(SWT.Selection, e);
              shell.dispose();
              break;
            case SWT.MouseExit:
              shell.dispose();
              break;
          }
        }
      };
      // Holds the popup shell and label currently open for this tree; disposing the tree, pressing
      // a key or moving the mouse closes any open popup and clears both references.
      Listener treeListener = new Listener () {
        Shell tip = null;
        Label label = null;
        public void handleEvent(Event event) {
          switch (event.type) {
            case SWT.Dispose:
            case SWT.KeyDown:
            case SWT.MouseMove: {
              if (tip == null) break;
              tip.dispose();
              tip = null;
              label = null;
              break;
            }
            // On hover, the item under the pointer is found and any earlier popup is disposed
            // before a new one is built as a child of the main shell, using the system tooltip
            // colours.
            case SWT.MouseHover: {
              Display display = (Display)Session.getAttribute("DISPLAY");
              TreeItem item = theTree.getItem(new Point(event.x, event.y));
              if (item != null) {
                if (tip != null && !tip.isDisposed()) tip.dispose();
                tip = new Shell(shell, SWT.ON_TOP | SWT.NO_FOCUS | SWT.TOOL);
                tip.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
                FillLayout layout = new FillLayout();
                layout.marginWidth = 2;
                tip.setLayout(layout);
                label = new Label(tip, SWT.NONE);
                label.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
                label.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
                // Keeps a reference to the hovered item on the label under the key "_TABLEITEM".
                label.setData("_TABLEITEM", item);
                // The label gets text only when the item's data is a CommentItem with a non-null,
                // non-empty comment.
                if (item.getData() instanceof CommentItem && ((CommentItem)item.getData()).getComment() != null && !((CommentItem)item.getData()).getComment().isEmpty()) {
                  label.setText(((CommentItem)item.getData()).getComment());
                }
                // Without text the popup shell is left invisible but still referenced, so the next
                // mouse move, key press or tree disposal disposes it.
                if (label.getText() == null || label.getText().isEmpty()) break;
                label.addListener(SWT.MouseExit, labelListener);
                label.addListener(SWT.MouseDown, labelListener);
                // The popup takes its preferred size and is placed 50 pixels to the left of the
                // item's first column, level with the item's top edge, in display coordinates.
                Point size = tip.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                Rectangle rect = item.getBounds(0);
                Point pt = theTree.toDisplay(rect.x, rect.y);
                tip.setBounds(pt.x - 50, pt.y, size.x, size.y);
                tip.setVisible(true);
              }
            }
          }
        }
      };
      theTree.addListener(SWT.Dispose, treeListener);
      theTree.addListener(SWT.KeyDown, treeListener);
      theTree.addListener(SWT.MouseMove, treeListener);
      theTree.addListener(SWT.MouseHover, treeListener);
	  }
	  
	 /**
	  * Returns true if there is an item
	  * selected in the workflow navigator tree
	  * and is of type document.
	  * @return true if the selected item is a document
	  */
	  public boolean isDocumentFile() {
      // Any exception, including a NullPointerException if the tree does not exist yet, makes the
      // method return false, so it returns true only for a selected first item whose data is
      // "DOCUMENT".
      try {
        if(workflowNavigatorTree.getSelectionCount() > 0 && 
           "DOCUMENT".equals(workflowNavigatorTree.getSelection()[0].getData()))
        {
         return true;  
        }
      } catch(Exception e) {}
      return false;
	  }
	  
  }
