/*
 * Builds and drives the outbound-template screen: a left column with the workflow-group and
 * template navigator above a tabbed template-properties pane, a center column, and a right column
 * with header, body and trailer record trees. The navigator is filled from the account directory
 * on disk, and the last chosen template and tree items are kept in Preferences and restored on
 * construction. In mapping mode (inoutMap), selecting, collapsing, scrolling or switching tabs in
 * the record trees draws or removes connector lines to the source tree held by OutboundController,
 * and draws rectangles on a narrow mapTree band between them. Every drawn line or rectangle is a
 * paint listener stored in static maps under a key of parent text, item text and item hash code,
 * so removal must rebuild the same key. populateMapTreeScreen creates mapTree and must run before
 * rectangles are drawn or removed, and per-object drawn flags, reset on mouse down and key press,
 * keep a node from being boxed twice in one pass.
 */
package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.CommentItem;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.SearchDialog;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.ToolbarManager;
import com.norsalor.bridgegate.gui.screen.wizards.CreateNewOutboundWizard4;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.plugin.Plugin;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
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
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class OutboundSash extends ClientSashForm {
	/**
	 * Shared controller, used here for the account root directory when listing workflow groups and
	 * when building copy paths.
	 */
	BridgeGateController bc = BridgeGateController.getInstance();
	Display display;
	Shell shell;
	public SashForm leftSash, centerSash, rightSash, mapSash, triSashForm;
	ViewForm templatePropertiesViewForm;
	ViewForm recordTreeViewForm,	mapTreeViewForm;
	Composite recordTreeComposite,mapTreeComposite;
	Button btnCollapseAll, btnExpandAll, btnSearch;
	Composite rightComposite;
	Button btnRemoveAllLines,btnShowAllLines , btnShowAllRef;
	public Tree workflowNavigatorTree, headerTree, bodyTree, trailerTree;
	public TabFolder tabFolder, tempPropsTabFolder,mapTabFolder;
	Label lblFieldProps;
	public TemplatePropertiesScreen templatePropertiesScreen;
	TrackingReportsScreen trackingReportsScreen;	
	GlobalSubstitutionsScreen globalSubstitutionsScreen;
	FieldLevelSubstitutionsScreen fieldLevelSubstitutionsScreen;
	DefaultFieldTypeValuesScreen defaultFieldTypeValuesScreen;
	public OutboundDescriptionScreen outboundDescScreen;	
	TabItem tabItem1;
	public ArrayList inboundRecordModel;	
	/**
	 * Drag and drop on every tree of this screen uses plain text transfer and allows move, copy
	 * and link operations.
	 */
	Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
	int operations = DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK;
	/**
	 * Band between the source trees and the record trees on which mapping rectangles are painted;
	 * it stays null until populateMapTreeScreen runs, and every rectangle drawing and removal path
	 * paints on it or removes listeners from it.
	 */
	Tree mapTree = null;
	/**
	 * Static, so shared by every OutboundSash: listener lists for the origin tree, keyed like the
	 * other maps by parent text, item text and item hash code. removeSubListnerFromTree reads the
	 * first map for right-to-left lines and the second for left-to-right lines.
	 */
	static HashMap originTreePaintListnerMap=new HashMap();
	static HashMap originPaintListnerMapInBound=new HashMap();
	
	/**
	 * Record-tree items whose right-to-left mapping lines are currently drawn; compared with the
	 * next selection so that only lines of items no longer selected are removed.
	 */
	List<TreeItem> oldItems = new ArrayList<TreeItem>();
	/**
	 * Counterpart of oldItems for lines drawn from the source tree towards the record tree; filled
	 * by traverseToDrawAllLines and cleared on a tab change.
	 */
	List<TreeItem> inBoundOldItems = new ArrayList<TreeItem>();
	
	/**
	 * Static registries for drawRectanglesOnTree: outboundTreeListnerMap holds the connector
	 * listeners added to the record tree and outbound_RectTreeMap the ones added to mapTree. Each
	 * value is a list whose entries are read as Object[] pairs of listener and the item the
	 * drawing points to.
	 */
	static HashMap outboundTreeListnerMap = new HashMap();
	static HashMap outbound_RectTreeMap = new HashMap();
	/**
	 * Record-tree items whose rectangles are currently drawn; set to the current selection after
	 * each selection and emptied by removeOutboundMapping.
	 */
	List<TreeItem> outboundOldList = new ArrayList<TreeItem>();
	List<TreeItem> updatedOutboundList = new ArrayList<TreeItem>();
	/**
	 * True in the combined mapping layout built by the second constructor; every line and
	 * rectangle drawing step in the listeners is skipped while it is false.
	 */
	private boolean inoutMap;
	/**
	 * Record tab index before the latest tab switch, starting at 1 (body). Static, so shared by
	 * all instances; the tab listener uses it to find the tree whose drawings must be cleared.
	 */
	static int previousIndex = 1;
	/**
	 * Horizontal inset of the next rectangle drawn on mapTree; drawRectanglesOnTree grows it by 3
	 * per rectangle and wraps it back to 20, so stacked rectangles stay apart.
	 */
	static int width = 20;
	/**
	 * Screen identifier handed to SearchDialog by the search button.
	 */
	final int OUTBOUND_SCREEN = 2;
	/**
	 * Gates processCustomDBFieldNodeForColumns inside drawLinesForAllNodesonOutboundTemplate;
	 * drawMappingLineOnOutbound sets it true and lowers it only around the
	 * CustomDbNodeUsedByAnoterNode call.
	 */
	boolean iscustDBField = false; 
	/**
	 * The constructor.
	 */
	public OutboundSash(Composite parent) {
		// Builds the three-column layout without the mapping band: the left column is split 35/65
		// between navigator and properties, and the columns get weights 24/48/28. The trees must
		// exist before setTreeListeners, and restorePreferences selects items in the tree that
		// populateWorkflowGroupNavigator has just filled, so the call order matters.
		super(parent, SWT.HORIZONTAL, 4);
		type = 4;

		// Registered first so that helpers and listeners that look up CURRENT_SASH in the Session
		// find this instance.
		Session.setAttribute("CURRENT_SASH", this);
		this.shell =  (Shell)Session.getAttribute("SHELL");
		leftSash = new SashForm(this, SWT.VERTICAL);		 		
		leftSash.setLayout(new FillLayout());
		createTemplateTreeViewForm();
		createTemplatePropertiesViewForm();
		leftSash.setWeights(new int[] {35,65});
		
		centerSash = new SashForm(this, SWT.VERTICAL);
		centerSash.setLayout(new FillLayout());

		rightSash = new SashForm(this, SWT.VERTICAL);
		rightSash.setLayout(new FillLayout());
		createRecordTreeViewForm();
		
		setWeights(new int[] {24,48,28});
		
		// The parent must be a ViewForm; the cast throws ClassCastException otherwise.
		ViewForm viewForm = (ViewForm)parent;
		viewForm.setContent(this);
		
		// Removes the contextual toolbars of the previous screen before installing the outbound
		// toolbar.
		ToolbarManager.stripContextualToolBars();
		ToolbarManager.setOutboundToolbar();		
		setTreeListeners();
		populateWorkflowGroupNavigator();
		restorePreferences();	
		// Record-type values for all types are loaded last into the public inboundRecordModel
		// list.
		inboundRecordModel =DataProvider.getRecordTypeComboValuesAsArrayList("ALL");
		
		Utils.changeStyles(shell);
	}
	
	/**
	 * The constructor.
	 */
	public OutboundSash(Composite parent,boolean inoutMap) {
		// Mapping variant: the center column is wrapped in triSashForm so populateMapTreeScreen
		// can add mapTree beside it later, the column weights come from setConsistentWidgetSize,
		// and addMappingTreeListners adds the collapse, scroll, double-click and tab listeners
		// used for mapping.
		super(parent, SWT.HORIZONTAL, 4);
		type = 4;
		Session.setAttribute("CURRENT_SASH", this);
		this.inoutMap =inoutMap;
		setLayout(new FillLayout());
		shell =  (Shell)Session.getAttribute("SHELL");
		leftSash = new SashForm(this, SWT.VERTICAL);		 		
		leftSash.setLayout(new FillLayout());
		createTemplateTreeViewForm();
		createTemplatePropertiesViewForm();
		leftSash.setWeights(new int[] {35,65});
		//outbound sash
		triSashForm = new SashForm(this, SWT.HORIZONTAL);
		centerSash = new SashForm(triSashForm, SWT.VERTICAL);
		centerSash.setLayout(new FillLayout());
		// triSashForm has a single child at this point, so it takes a one-element weight array;
		// populateMapTreeScreen switches it to {40, 6} after adding the second child.
		triSashForm.setWeights(new int[] {46});
		
		rightSash = new SashForm(this, SWT.VERTICAL);
		rightSash.setLayout(new FillLayout());		
		createRecordTreeViewForm();
		// Must run after all three columns exist, because SashForm.setWeights rejects an array
		// whose length differs from the number of children.
		setConsistentWidgetSize(this);  
		
		ViewForm viewForm = (ViewForm)parent;
		viewForm.setContent(this);
		
		ToolbarManager.stripContextualToolBars();
		ToolbarManager.setOutboundToolbar();		
		setTreeListeners();
		populateWorkflowGroupNavigator();
		restorePreferences();	
		inboundRecordModel =DataProvider.getRecordTypeComboValuesAsArrayList("ALL");
		// Installed after setTreeListeners; every listener added there tests isInoutMap, which
		// this constructor sets from its argument.
		addMappingTreeListners();
		Utils.changeStyles(shell);
	}

	/**
	 * Applies the column weights stored in the Session under SASH_FORM_WIDGETS so every mapping
	 * screen opens with the same split; without a stored value it uses 26/46/28. A stored array
	 * must hold three entries, one per column.
	 */
	private void setConsistentWidgetSize(SashForm currentSash) {
		int[] widgetsSize = (int[])Session.getAttribute("SASH_FORM_WIDGETS");		
		if (widgetsSize == null) {
			currentSash.setWeights(new int[] {26, 46, 28});
		}			
		else {
			currentSash.setWeights(widgetsSize);
		}		
	}
	
	public void restorePreferences() {				
		// All of this screen's state lives under this Preferences node; the navigator's mouseDown
		// handler writes the same template, group and account keys.
		Preferences prefs = Preferences.of("/bridgegate/client/4.0/OutboundSash");		
		String outboundTemplate = prefs.get("OUTBOUND_TEMPLATE", null);
		String workflowGroup = prefs.get("WORKFLOW_GROUP", null);
					
		// Template and workflow group are matched together, so a template of the same name in
		// another group is not selected.
		if (outboundTemplate != null) {
			TreeItem[] items = workflowNavigatorTree.getItems();
			TreeItem item = Utils.getTreeItemFromText(items, workflowGroup, outboundTemplate);
			if (item != null) {
				workflowNavigatorTree.setSelection(item);							
			}
		}			
		
		// Restore previous treeItem selections in outbound_screen trees 				
		OutboundController.setWorkflowGroupNavigatorSelection();
		
		// HTML documents have no record trees to restore, and without a saved template there is
		// nothing to match, so the lineage keys are not read.
		if (outboundTemplate==null || FileUtil.isHTML(outboundTemplate)) {
			return;
		}
		
		String headerLineage = prefs.get("HEADER_ITEM_LINEAGE", null);			
		// The full lineage text is tried first; if it finds nothing, each lineage token is matched
		// one level deeper, descending into the children of every hit. A miss on any token leaves
		// item null and nothing is selected, e.g. tokens Loop1, Amount with no Amount under Loop1
		// restore no selection.
		if ((headerLineage != null) && (headerTree.isDisposed() == false)) {								
			TreeItem[] items = headerTree.getItems();
			if (items.length != 0) {				
				List<String> lineageList = Utils.getLineageList(headerLineage);
				TreeItem item = Utils.getTreeItemFromText(items, headerLineage);
				if (item == null) {
					for (String token : lineageList) {
						item = Utils.getTreeItemFromText(items, token);
						if (item == null)			
							break;	
						items = item.getItems();
					}
				}
				if (item != null) {
					headerTree.setSelection(new TreeItem[] {item});
				}
			}
		}					

		String bodyLineage = prefs.get("BODY_ITEM_LINEAGE", null);			
		if ((bodyLineage != null) && (bodyTree.isDisposed() == false)) {
			TreeItem[] items = bodyTree.getItems();
			if (items.length != 0) {
				List<String> lineageList = Utils.getLineageList(bodyLineage);
				TreeItem item = Utils.getTreeItemFromText(items, bodyLineage);
				if (item == null) {
					for (String token : lineageList) {
						item = Utils.getTreeItemFromText(items, token);
						if (item == null)			
							break;						
						items = item.getItems();
					}
				}
				if (item != null) {
					bodyTree.setSelection(new TreeItem[] {item});
					// Only the body restore tells OutboundController about the restored selection.
					OutboundController.setTargetTreeItemSelection(true);
				}
			}
		}			
					
		String trailerLineage = prefs.get("TRAILER_ITEM_LINEAGE", null);			
		if ((trailerLineage != null) && (trailerTree.isDisposed() == false)) {
			TreeItem[] items = trailerTree.getItems();
			if (items.length != 0) {
				List<String> lineageList = Utils.getLineageList(trailerLineage);
				TreeItem item = Utils.getTreeItemFromText(items, trailerLineage);
				if (item == null) {
					for (String token : lineageList) {
						item = Utils.getTreeItemFromText(items, token);
						if (item == null)			
							break;						
						items = item.getItems();
					}
				}							
				if (item != null) {
					trailerTree.setSelection(new TreeItem[] {item});					 
				}								
			}
		}					

	}	
	/**
	 * ********************************************************************************
	 * 
	 * Populate Tree with folders (workflow group names) and files (outbound templates) stored
	 * on disk in directory on a workflow group basis...
	 * 
	 * ********************************************************************************
	 */
	public void populateWorkflowGroupNavigator() {
		// Rebuilds the navigator from scratch; removeAll drops the old items first, so repeated
		// calls do not duplicate groups.
		Tree outboundTree = workflowNavigatorTree;
		outboundTree.removeAll();
		String accountRoot = this.bc.getAccountRootDir();
		String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
		File acctRootDir = new File(accountRoot + "/" + accountName);		
		// listFiles returns null when the account directory does not exist or cannot be read; the
		// tree then stays empty.
		File[] workflowGroupDirs = acctRootDir.listFiles();		

		if (workflowGroupDirs != null) {
			// Names go into a list for sorting and into a name-to-File map to resolve them back
			// after the case-insensitive sort; names differing only in case are both kept because
			// the map uses the exact name.
			ArrayList orderedWfGroupList = new ArrayList();
			HashMap hm = new HashMap();
			
			for(int i=0; i<workflowGroupDirs.length; i++) {
				File workflowGroupDir = workflowGroupDirs[i];
				hm.put(workflowGroupDir.getName(), workflowGroupDir);
				orderedWfGroupList.add(workflowGroupDir.getName());
			}			
			Collections.sort(orderedWfGroupList, String.CASE_INSENSITIVE_ORDER);
			
			for(int i=0; i<orderedWfGroupList.size(); i++) {
				String key = (String)orderedWfGroupList.get(i);
				File workflowGroupDir = (File)hm.get(key);
				
					// Plain files in the account directory are skipped; only directories become
					// group items, shown in lower case and tagged with the data
					// outbound_templates.
					if (workflowGroupDir.isDirectory()) {
						TreeItem workflowGroupItem = new TreeItem(outboundTree, SWT.NONE);
						workflowGroupItem.setText(workflowGroupDir.getName().toLowerCase());							
						workflowGroupItem.setImage(ImageManager.imgRecord16);
						workflowGroupItem.setData("outbound_templates");
						
						File outboundDir = new File(workflowGroupDir.getAbsolutePath() + "/outbound_templates");
						File[] files = outboundDir.listFiles();

						if (files != null) {
							ArrayList orderedFileList = new ArrayList();
							
							for (int j=0; j < files.length; j++) {
								File file = files[j];
								String templateName;
								// Templates are .xml files shown without the 4-character
								// extension, e.g. Orders.XML becomes orders; HTML files keep their
								// full lower-cased name, and any other file is ignored.
								if (file.getAbsolutePath().toLowerCase().endsWith(".xml")) {
									templateName = file.getName().substring(0, file.getName().length() - 4).toLowerCase();
									orderedFileList.add(templateName);
								}
								else {									
								    if (FileUtil.isHTML(file.getAbsolutePath())) {
								    	templateName = file.getName().toLowerCase();
								    	orderedFileList.add(templateName);	
								    }
								}
							}
							Collections.sort(orderedFileList, String.CASE_INSENSITIVE_ORDER);
							
							for (int j=0; j < orderedFileList.size(); j++) {
								String templateName = (String)orderedFileList.get(j);
								TreeItem item = new TreeItem(workflowGroupItem, SWT.NONE);
								// The item data marks the node kind tested later: DOCUMENT for
								// HTML pages and TEMPLATE for templates; isDocumentFile and the
								// preference saving compare against these exact strings.
								if (FileUtil.isHTML(templateName)) {
									item.setText(templateName);
									item.setImage(ImageManager.imgPage16);
									item.setData("DOCUMENT");
								}
								else {
									item.setText(templateName);
									item.setImage(ImageManager.imgOutboundTemplate16);							
									item.setData("TEMPLATE");
								}																
							}
						}
					}
				
			}
			
		}
	}	

	/**
	 * Reports this screen as valid unconditionally.
	 */
	public boolean isValid() {
		return true;
	}

	/**
	 * Builds the navigator panel: a caption with icon, a drop-down menu button, and
	 * workflowNavigatorTree with its popup menu, mouse, key and drag-and-drop listeners. Both
	 * constructors call it before setTreeListeners, which needs workflowNavigatorTree to exist.
	 */
	private void createTemplateTreeViewForm() {					
			ViewForm templateTreeViewForm = new ViewForm(leftSash, SWT.NONE);	

			Composite leftComposite = new Composite(templateTreeViewForm, SWT.NONE);
			leftComposite.setLayout(new FormLayout());		
			Label lblIcon = new Label(leftComposite, SWT.LEFT);
			lblIcon.setImage(ImageManager.imgTemplateViewerIcon16);
			Label lblCaption = new Label(leftComposite, SWT.LEFT);
			lblCaption.setText(LocalizedText.getLocalizedString("MNU_OUT_TEMPLATES"));
			templateTreeViewForm.setTopLeft(leftComposite);
			
			FormData data = new FormData();
			data.top = new FormAttachment(0, 2);
			data.left = new FormAttachment(0, 2);
			lblIcon.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(0, 4);
			data.left = new FormAttachment(lblIcon, 5);		
			lblCaption.setLayoutData(data);
			
			Button btnMenu = new Button(templateTreeViewForm, SWT.FLAT);
			
			btnMenu.setImage(ImageManager.imgDownArrowIcon16);	
			btnMenu.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {					
						Menu m = null;
						// The menu is rebuilt on every click so it fits the current selection: an
						// HTML document gets the document menu, anything else the template menu.
						if (isDocumentFile()) {
							m = MenubarManager.getDocumentOBTempPopupMenu(
									btnMenu.getParent(),
									workflowNavigatorTree);
		
						}
						else {
							m = MenubarManager.getOutboundTemplatePopupMenu(
									btnMenu.getParent(),
									workflowNavigatorTree);
						}
						
						// The builder may return null, in which case no menu is shown.
						if (m == null) return;
						Rectangle b = btnMenu.getBounds();
						// Converts the button's bottom-left corner to display coordinates so the
						// menu opens right under the button.
						Point p = btnMenu.getParent().toDisplay(new Point(b.x, b.y + b.height));
						m.setLocation(p.x, p.y);
						m.setVisible(true);
					}
					catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
			templateTreeViewForm.setTopRight(btnMenu);
			workflowNavigatorTree = new Tree(templateTreeViewForm, SWT.BORDER);
						
			// Initial context menu; mouseDown replaces it to follow the kind of the selected node.
			Menu m = MenubarManager.getOutboundTemplatePopupMenu(workflowNavigatorTree, workflowNavigatorTree);
			workflowNavigatorTree.setMenu(m);

			workflowNavigatorTree.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent e) {					
					Menu m = null;
					if (isDocumentFile()) {
						m = MenubarManager.getDocumentOBTempPopupMenu(workflowNavigatorTree, workflowNavigatorTree);	
					}
					else {
						m = MenubarManager.getOutboundTemplatePopupMenu(workflowNavigatorTree, workflowNavigatorTree);	
					}
					
					// When no menu applies, the tree's current menu is disposed so a stale one
					// cannot open.
					if (m == null) {
						workflowNavigatorTree.getMenu().dispose();
						return;
					}

					int i = e.button;
					// Only mouse button 3 installs the freshly built menu on the tree.
					if (i == 3) {
						workflowNavigatorTree.setMenu(m);						
					}
					
					try {
						TreeItem[] items = workflowNavigatorTree.getSelection();
						if (items.length > 0) {
							TreeItem selectedItem = items[0];					
							// Only template nodes are remembered; groups and documents leave the
							// saved preferences unchanged. A template's parent item is its
							// workflow group, saved as WORKFLOW_GROUP.
							if ((selectedItem != null) && ("TEMPLATE".equals(selectedItem.getData()))) {								
								String outboundTemplate = selectedItem.getText();					
								TreeItem parentItem = selectedItem.getParentItem();
								
								Preferences prefs = Preferences.of("/bridgegate/client/4.0/OutboundSash");
								prefs.put("OUTBOUND_TEMPLATE", outboundTemplate);		
								prefs.put("WORKFLOW_GROUP", parentItem.getText());
								prefs.put("ACCOUNT", (String)Session.getAttribute("ACCOUNT_NAME"));
							}
						}
					} catch (Throwable t) { new ExceptionScreen(t); }
				}
			});
			
			workflowNavigatorTree.addKeyListener(new KeyListener(){
				public void keyReleased(KeyEvent e){}
				// Shortcuts are ignored for HTML documents. One character code deletes the
				// selected template through OutboundController; the two others both start a copy
				// through CreateNewOutboundWizard4.
				public void keyPressed(KeyEvent e){
					try {
					char c = e.character;	
					if (isDocumentFile()) {
						return;
					}
					if (c == '\u0018') {
							OutboundController.deleteOutboundTemplate();
					}
					else if (c == 3 || c == 22) {
						System.out.println("Copy");
						BridgeGateController bc = BridgeGateController.getInstance();
						Session.setAttribute("MENU_POPUP_ACTION_TYPE", "COPY");
							String accountName = (String)Session.getAttribute("ACCOUNT_NAME");

							Tree outboundTree = workflowNavigatorTree;								
							// Copying needs at least one workflow group in the tree.
							if (outboundTree.getItemCount()==0) {
								MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
								mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_CREATE_WF_GROUP"));
								mb.open();			
								return;
							}
							
							TreeItem[] items = outboundTree.getSelection();
							
							// With nothing selected the top item is selected, but items still
							// holds the empty selection, so the check below shows the error and
							// returns.
							if (items.length == 0) {
								TreeItem selectedItem = outboundTree.getTopItem();							
								outboundTree.setSelection(selectedItem);
							}
							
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
								String fullPath = bc.getAccountRootDir() + "/" + account + "/";		
								
								TreeItem template = items[0];
								TreeItem comGroup = template.getParentItem();
								
								// A selected item without a parent is a workflow group, not a
								// template, and is refused with an error.
								if (comGroup == null) {
									MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
									box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_FILE_TO_COPY_") + 
											template.getText() + 
											LocalizedText.getLocalizedString("_FRG_IS_A_DIR"));
									box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
									box.open();			
									return;
								}					
				
								// COPYFILE joins the account root, account, group,
								// outbound_templates and the displayed template text, e.g.
								// root/acct1/group1/outbound_templates/orders; the displayed text
								// carries no .xml extension.
								fullPath = fullPath + comGroup.getText() + "/outbound_templates/" + template.getText();
								props.put("COPYDIR", comGroup.getText());
								props.put("COPYFILE", fullPath);
								
							}
								
							new CreateNewOutboundWizard4(outboundTree, props);
						
					}
					}catch (Throwable t) { new ExceptionScreen(t); }
				}
			});
			
			//start tree listeners
			 TreeDragListenerWorkflowNavigatorTree dragListener = new TreeDragListenerWorkflowNavigatorTree(workflowNavigatorTree, "WORKFLOW_NAVIGATOR_TREE");
			 // The navigator is both a drag source tagged WORKFLOW_NAVIGATOR_TREE and a drop
			 // target, using the shared transfer types and operations.
			 DragSource dragSource = new DragSource(workflowNavigatorTree, operations);
			 dragSource.setTransfer(types);
			 dragSource.addDragListener(dragListener);
			 
			 TreeDropListenerWorkflowNavigatorTree dropListener = new TreeDropListenerWorkflowNavigatorTree(workflowNavigatorTree);
			 DropTarget dropTarget = new DropTarget(workflowNavigatorTree, operations);
			 dropTarget.setTransfer(types);
			 dropTarget.addDropListener(dropListener);
			//end tree listeners
			 
			
			templateTreeViewForm.setContent(workflowNavigatorTree);	
			Utils.changeStyles(leftComposite);

	}
	
	/**
	 * Creates the template-properties tab folder and its five screens; the view form is reused
	 * while it exists, but each call makes a new tab folder. Tab order 0 to 4 (properties,
	 * description, global substitutions, field-level substitutions, default field type values)
	 * must match the indices handled in the selection listener below.
	 */
	public void createTemplatePropertiesViewForm() {
		
			if (templatePropertiesViewForm == null || templatePropertiesViewForm.isDisposed()) {
				templatePropertiesViewForm = new ViewForm(leftSash, SWT.NONE);
			}

			tempPropsTabFolder = new TabFolder(templatePropertiesViewForm, SWT.TOP);
			
			tempPropsTabFolder.addListener(SWT.Selection, new Listener() { 
				public void handleEvent(Event e) {
					try {					
						// On a tab switch the chosen screen reloads its tree or properties, so it
						// shows the current template's data.
						int tab = tempPropsTabFolder.getSelectionIndex();
						// Tab 0 is never reloaded
						if (tab == 0) {
							return;
						}
						else if (tab == 1) {
							outboundDescScreen.populateTemplateProperties();	
						}	
						else if (tab == 2) {
							globalSubstitutionsScreen.populateGlobalSubstitutionTree();
						}
						else if (tab == 3) {
							fieldLevelSubstitutionsScreen.populateFieldLevelSubstitutionTree();
						}
						else if (tab == 4) {
							defaultFieldTypeValuesScreen.populateDefaultFieldTypesTree();
						}
					}
					catch (Throwable t) { new ExceptionScreen(t); }
				}
			});	
		
			
			templatePropertiesViewForm.setContent(tempPropsTabFolder);					
				
				TabItem tabItem0 = new TabItem(tempPropsTabFolder, SWT.NONE);
				tabItem0.setText(LocalizedText.getLocalizedString("LBL_TEM_PROP"));
				tabItem0.setImage(ImageManager.imgViewerIcon24x16);		
				templatePropertiesScreen = new TemplatePropertiesScreen(tempPropsTabFolder, tabItem0);								
				
				tabItem1 = new TabItem(tempPropsTabFolder, SWT.NONE);
				tabItem1.setText(LocalizedText.getLocalizedString("TBL_DESCRIPTION"));
				tabItem1.setImage(ImageManager.imgViewerIcon24x16);		
				outboundDescScreen = new OutboundDescriptionScreen(tempPropsTabFolder, tabItem1);				
				
				TabItem tabItem2 = new TabItem(tempPropsTabFolder, SWT.NONE);
				tabItem2.setText(LocalizedText.getLocalizedString("LBL_GLOBAL_SUBSTITUTIONS"));
				tabItem2.setImage(ImageManager.imgViewerIcon24x16);		
				globalSubstitutionsScreen = new GlobalSubstitutionsScreen(tempPropsTabFolder, tabItem2);				
				
				TabItem tabItem3 = new TabItem(tempPropsTabFolder, SWT.NONE);
				tabItem3.setText(LocalizedText.getLocalizedString("LBL_FLD_LEVEL_SUBSTITUTIONS"));
				tabItem3.setImage(ImageManager.imgViewerIcon24x16);		
				fieldLevelSubstitutionsScreen = new FieldLevelSubstitutionsScreen(tempPropsTabFolder, tabItem3);				
	
		
				TabItem tabItem4 = new TabItem(tempPropsTabFolder, SWT.NONE);
				tabItem4.setText(LocalizedText.getLocalizedString("LBL_DEF_FLD_TYPE_VALUES"));
				tabItem4.setImage(ImageManager.imgViewerIcon24x16);		
				defaultFieldTypeValuesScreen = new DefaultFieldTypeValuesScreen(tempPropsTabFolder, tabItem4);
		
			Utils.changeStyles(templatePropertiesViewForm);

	}
	
	 
/**
 * Builds the record panel: caption, a row of small buttons, and a tab folder whose tabs 0, 1 and 2
 * hold the header, body and trailer trees, with a field-properties label below.
 * getPreviousSelectedTree relies on that tab order.
 */
private void createRecordTreeViewForm() {												
			recordTreeViewForm = new ViewForm(rightSash, SWT.NONE);						

			Composite leftComposite = new Composite(recordTreeViewForm, SWT.NONE);
			leftComposite.setLayout(new FormLayout());		
			Label lblIcon = new Label(leftComposite, SWT.LEFT);
			lblIcon.setImage(ImageManager.imgNavigatorIcon16);
			Label lblCaption = new Label(leftComposite, SWT.LEFT);
			lblCaption.setText(LocalizedText.getLocalizedString("LBL_RECORDS"));
			
			recordTreeViewForm.setTopLeft(leftComposite);

			FormData data = new FormData();
			data.top = new FormAttachment(0, 2);
			data.left = new FormAttachment(0, 2);
			lblIcon.setLayoutData(data);
			
			FormData data1 = null;
			data = new FormData();
			data.top = new FormAttachment(0, 4);
			data.left = new FormAttachment(lblIcon, 5);		
			lblCaption.setLayoutData(data);
			rightComposite = new Composite(recordTreeViewForm, SWT.NONE);
			rightComposite.setLayout(new FormLayout());
			//Expand All Button
			btnExpandAll = new Button(rightComposite, SWT.FLAT);
			btnExpandAll.setImage(ImageManager.imgExpandAll16);
			btnExpandAll.setToolTipText(LocalizedText.getLocalizedString("BTN_EXPAND_ALL_ITEMS"));		
			// Expand and collapse act on whichever tree OutboundController reports as the current
			// target; both buttons start disabled.
			btnExpandAll.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					Utils.expandTree(OutboundController.getCurrentTargetTree());
				}
			});
			btnExpandAll.setEnabled(false);
			//Collapse All Button
			btnCollapseAll = new Button(rightComposite, SWT.FLAT);
			btnCollapseAll.setImage(ImageManager.imgCollapseAll16);
			btnCollapseAll.setToolTipText(LocalizedText.getLocalizedString("BTN_COLLAPSE_ALL_ITEMS"));		
			btnCollapseAll.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					Utils.collapseTree(OutboundController.getCurrentTargetTree());
					// In mapping mode collapsing hides the items the lines point at, so lines of
					// both directions and the record tree's rectangles are removed.
					if (isInoutMap()) {
						removeAllMappingLines(false);
						removeAllMappingLines(true);
						if(OutboundController.getCurrentTargetTree() != null)
							removeOutboundMapping(OutboundController.getCurrentTargetTree());
					}
				}
			});
			btnCollapseAll.setEnabled(false);
			
			//Search Button		
			btnSearch = new Button(rightComposite, SWT.FLAT);
			btnSearch.setImage(ImageManager.imgMagnifyingGlass16);
			btnSearch.setToolTipText(LocalizedText.getLocalizedString("BTN_SEARCH"));		
			btnSearch.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						new SearchDialog(OUTBOUND_SCREEN);
					} catch(Throwable t) {
						new ExceptionScreen(t);
					}

				}
			});
			
			//Menu Button		
			final Button btnLoopMenu = new Button(rightComposite, SWT.FLAT);			
			btnLoopMenu.setImage(ImageManager.imgDownArrowIcon16);
			btnLoopMenu.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						// XML-only menu entries are offered only for the body; header and trailer
						// always get the plain menu.
						boolean showXMLMenuItems = OutboundController.isXML();
						
						if ((OutboundController.isHeader()) || (OutboundController.isTrailer())) {
							showXMLMenuItems = false;
						}
						
						Menu m = MenubarManager.getOutboundItemPopupMenu(btnLoopMenu.getParent(), showXMLMenuItems);
						Rectangle b = btnLoopMenu.getBounds();
						Point p = btnLoopMenu.getParent().toDisplay(new Point(b.x, b.y + b.height));
						m.setLocation(p.x, p.y);
						m.setVisible(true);
					}
					catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});

			// Buttons are chained from the right edge leftwards: loop menu, collapse, expand,
			// search, each 25 by 20 pixels.
			data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			data.width = 25;
			data.height = 20;
			btnLoopMenu.setLayoutData(data);
						
			data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.right = new FormAttachment(btnLoopMenu, 0);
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
			
			recordTreeViewForm.setTopRight(rightComposite);
			
			// Create Composite for Tabs content and Label
			recordTreeComposite = new Composite(recordTreeViewForm, SWT.NONE);						
			recordTreeComposite.setLayout(new FormLayout());
			
			// *********************************************

			tabFolder = new TabFolder(recordTreeComposite, SWT.TOP);

			// Focus moves to the account combo, away from the tree being left, and then the
			// controller is told which tree is now current.
			tabFolder.addListener(SWT.Selection, new Listener() { 
				public void handleEvent(Event e) {					
					if (ToolbarManager.cmbAccounts != null && ToolbarManager.cmbAccounts.isDisposed() == false) {
						ToolbarManager.cmbAccounts.setFocus();
					}
					OutboundController.setTargetTreeItemSelection();
				}
			});
			
			TabItem headerTab = new TabItem(tabFolder, SWT.TOP);
			headerTab.setText(LocalizedText.getLocalizedString("TAB_HEADER"));

			TabItem bodyTab = new TabItem(tabFolder, SWT.TOP);
			bodyTab.setText(LocalizedText.getLocalizedString("TAB_BODY"));
			
			TabItem trailerTab = new TabItem(tabFolder, SWT.TOP);
			trailerTab.setText(LocalizedText.getLocalizedString("TAB_TRAILER"));
			
			// ***************** Header *************************
			headerTree = new Tree(tabFolder, SWT.BORDER | SWT.MULTI);
			TreeItem iItem = new TreeItem(headerTree, SWT.NONE);		    
			iItem.setText(LocalizedText.getLocalizedString("LBL_NO_OUT_TEM_SEL"));					
			headerTab.setControl(headerTree);
								
			// Define Drag Source
			TreeDragListenerRecordTree headerDragListener = new TreeDragListenerRecordTree(headerTree, "TARGET_TREE");
			DragSource headerSource = new DragSource(headerTree, operations);
			headerSource.setTransfer(types);
			headerSource.addDragListener(headerDragListener);
			
			// Define Drop Target
			TreeDropListenerRecordTree headerDropListener = new TreeDropListenerRecordTree(headerTree);
			DropTarget headerTarget = new DropTarget(headerTree, operations);
			headerTarget.setTransfer(types);
			headerTarget.addDropListener(headerDropListener);
			
			// *****************  Body *************************
			bodyTree = new Tree(tabFolder, SWT.BORDER | SWT.MULTI);
			iItem = new TreeItem(bodyTree, SWT.NONE);		    
			iItem.setText(LocalizedText.getLocalizedString("LBL_NO_OUT_TEM_SEL"));
			bodyTab.setControl(bodyTree);

			 // Define Drag Source
			 TreeDragListenerRecordTree bodyDragListener = new TreeDragListenerRecordTree(bodyTree, "TARGET_TREE");
			 DragSource bodySource = new DragSource(bodyTree, operations);
			 bodySource.setTransfer(types);
			 bodySource.addDragListener(bodyDragListener);			
			 
			// Define Drop Target			 
			TreeDropListenerRecordTree bodyDropListener = new TreeDropListenerRecordTree(bodyTree);
			DropTarget bodyTarget = new DropTarget(bodyTree, operations);
			bodyTarget.setTransfer(types);
			bodyTarget.addDropListener(bodyDropListener);
			
			// ***************** Trailer ***********************************			
			 trailerTree = new Tree(tabFolder, SWT.BORDER | SWT.MULTI);
			 iItem = new TreeItem(trailerTree, SWT.NONE);		    
			 iItem.setText(LocalizedText.getLocalizedString("LBL_NO_OUT_TEM_SEL"));
			 trailerTab.setControl(trailerTree);

			 // Define Drag Source
			 TreeDragListenerRecordTree trailerDragListener = new TreeDragListenerRecordTree(trailerTree, "TARGET_TREE");
			 DragSource trailerSource = new DragSource(trailerTree, operations);
			 trailerSource.setTransfer(types);
			 trailerSource.addDragListener(trailerDragListener);			 			
			 
			 // Define Drop Target			 
			 TreeDropListenerRecordTree trailerDropListener = new TreeDropListenerRecordTree(trailerTree);
			 DropTarget trailerTarget = new DropTarget(trailerTree, operations);
			 trailerTarget.setTransfer(types);
			 trailerTarget.addDropListener(trailerDropListener);
			 
			 // Label for field properties
			 lblFieldProps = new Label(recordTreeComposite, SWT.NONE);
			 lblFieldProps.setVisible(true);
			 data1 = new FormData();
			 data1.top = new FormAttachment(0, 2);
			 data1.left = new FormAttachment(0, 0);
		   data1.right = new FormAttachment(100, 0);
		   // The tab folder stops 85 pixels above the bottom, leaving room for the
		   // field-properties label attached 8 pixels below it.
		   data1.bottom = new FormAttachment(100, -85);
		   tabFolder.setLayoutData(data1);

			 // Form Attachments			 
			 data1 = new FormData();
			 data1.top = new FormAttachment(tabFolder, 8);	
			 data1.left = new FormAttachment(0, 10);
			 lblFieldProps.setLayoutData(data1);
			 
			 recordTreeViewForm.setContent(recordTreeComposite);					
			 Utils.changeStyles(leftComposite);
	}  
	
	/**
	 * Add listeners to various widgets
	 */
	private void setTreeListeners() {
		// Selecting in the navigator loads the chosen group or template through
		// OutboundController.
		workflowNavigatorTree.addListener(SWT.Selection, new Listener() { 
			public void handleEvent(Event e) { 
				try {					
					OutboundController.setWorkflowGroupNavigatorSelection();
				}
				catch (Throwable t) { new ExceptionScreen(t); }
			}
		});				
		// Mouse up and key release both hand the tree's selection to OutboundController, so the
		// property panes follow clicks and arrow-key moves alike.
		headerTree.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				try {					
					OutboundController.setTargetTreeItemSelection();
				}
				catch (Throwable t) { new ExceptionScreen(t); }
			}
		});	
		headerTree.addMouseListener(new MouseAdapter() {
	    	public void mouseDown(MouseEvent e) {
	    		// Before a click changes the selection, the drawn flags of all loaded nodes are
	    		// reset so the next drawing pass can box every match again.
	    		TreeItem[] items = headerTree.getItems();
				if(items.length >0){
					setIsDrawnFieldOfTreeItemData(items);
				}
				int i = e.button;
	    		// Right click installs the item menu; the header never shows the XML entries.
	    		if (i == 3) {
	    			headerTree.setMenu(MenubarManager.getOutboundItemPopupMenu(headerTree, false));		    			
				}
		      
	    	}
		 });		
		 addListenersForComment(headerTree); 
		 headerTree.addKeyListener(new KeyListener(){
			 public void keyPressed(KeyEvent e)
			 {try {
				 TreeItem[] items = headerTree.getItems();
				   if(items.length >0){
					   setIsDrawnFieldOfTreeItemData(items);  
				   }
				  char c = e.character;
				  // SWT.DEL deletes the selected item; the two other character codes copy and
				  // paste through OutboundController.
				  if (c == SWT.DEL) {
					  OutboundController.deleteItem();
				  }
				  else if (c == 3) {
					  OutboundController.copyItem();
				  }
				  else if (c == 22) {
					  OutboundController.pasteItem();
				  }
					
		 } catch (Throwable t) { new ExceptionScreen(t); }
		}

		public void keyReleased(KeyEvent e){
			 try {
					OutboundController.setTargetTreeItemSelection();
				}
			catch (Throwable t) { new ExceptionScreen(t); }
		 }
		 }); 
		 
		 headerTree.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent arg0) {
					// In mapping mode a selection redraws everything: the source tree is expanded
					// so mapped items have bounds, lines are drawn for the new items while lines
					// of items no longer selected are removed, rectangles follow the same rule,
					// and both history lists are then set to exactly the current selection,
					// whichever branch runs.
					if(isInoutMap()){
						Tree treeInBound = OutboundController.getCurrentSourceTree();
						Utils.expandTree(treeInBound);
						TreeItem[] items = headerTree.getSelection(); 
						proceedWithKeyRelease(items, oldItems,headerTree, OutboundController.getCurrentSourceTree() ,true);
						drawMappingOnOutboundTemplate(items,outboundOldList,headerTree);
						OutboundController.refreshDrawLines();
						if (!oldItems.isEmpty()){
							oldItems.clear();
							oldItems.addAll(0, Arrays.asList(items));  	
						}
						else
							oldItems.addAll(0, Arrays.asList(items));
						if (!outboundOldList.isEmpty()){
							outboundOldList.clear();
							outboundOldList.addAll(0, Arrays.asList(items));  	
						}	
						else
							outboundOldList.addAll(0, Arrays.asList(items));
					}
				}
			});
		 bodyTree.addMouseListener(new MouseAdapter() {
			 public void mouseUp(MouseEvent e) {
				 try {					
						OutboundController.setTargetTreeItemSelection();
					}
				catch (Throwable t) { new ExceptionScreen(t); }
			 }
		 });
		 
		 bodyTree.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent e) {					
					 TreeItem[] items = bodyTree.getItems();
					   if(items.length >0){
						   setIsDrawnFieldOfTreeItemData(items);  
					   }
					    int i = e.button;
						if (i == 3) {
							// The body menu includes the XML entries when the current template is
							// XML.
							bodyTree.setMenu(MenubarManager.getOutboundItemPopupMenu(bodyTree, OutboundController.isXML()));
						}
					
				}
			 });		 
		 addListenersForComment(bodyTree);	 
		 bodyTree.addKeyListener(new KeyListener(){
			 public void keyPressed(KeyEvent e) {
				 try {
				    TreeItem[] items = bodyTree.getItems();
				    if(items.length >0){
				    	setIsDrawnFieldOfTreeItemData(items);
				    }
				    char c = e.character;					
					if (c == SWT.DEL) {
						OutboundController.deleteItem();
					}
					else if (c == 3) {
						OutboundController.copyItem();
					}
					else if (c == 22) {
						OutboundController.pasteItem();
					}
			 } catch (Throwable t) { new ExceptionScreen(t); }
		}

		public void keyReleased(KeyEvent e){
			 try {
					OutboundController.setTargetTreeItemSelection();
				}
			catch (Throwable t) { new ExceptionScreen(t); }
		 }
		 });		
		 
		 trailerTree.addMouseListener(new MouseAdapter() {
				public void mouseUp(MouseEvent e) {
					try {					
						OutboundController.setTargetTreeItemSelection();
					}
					catch (Throwable t) { new ExceptionScreen(t); }
					
				}
			 });		 

		 trailerTree.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent e) {
					TreeItem[] items = trailerTree.getItems();
					   if(items.length >0){
						   setIsDrawnFieldOfTreeItemData(items);  
					   }			
					   int i = e.button;
						if (i == 3) {
							trailerTree.setMenu(MenubarManager.getOutboundItemPopupMenu(trailerTree, false));
						}
					
				}
			 });
		 addListenersForComment(trailerTree);
		 trailerTree.addKeyListener(new KeyListener(){
			 public void keyPressed(KeyEvent e)
			 {try {
				 TreeItem[] items = trailerTree.getItems();
				   if(items.length >0){
					   setIsDrawnFieldOfTreeItemData(items);  
				   }
				  char c = e.character;
				  if (c == SWT.DEL) {
					  OutboundController.deleteItem();
				  }
				  else if (c == 3) {
					  OutboundController.copyItem();
				  }
				  else if (c == 22) {
					  OutboundController.pasteItem();
				  }				  
		 }catch (Throwable t) { new ExceptionScreen(t); }
		}
		public void keyReleased(KeyEvent e){
		 try {
				OutboundController.setTargetTreeItemSelection();
			}
			catch (Throwable t) { new ExceptionScreen(t); }
		 }
		 });		 
		 
		// Same drawing sequence as the header selection listener, applied to the trailer tree.
		trailerTree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				if(isInoutMap()){
					Tree treeInBound = OutboundController.getCurrentSourceTree();
					Utils.expandTree(treeInBound);
					TreeItem[] items = trailerTree.getSelection();
					
					proceedWithKeyRelease(items,oldItems,trailerTree,OutboundController.getCurrentSourceTree(),true);
					drawMappingOnOutboundTemplate(items, outboundOldList,trailerTree);
					OutboundController.refreshDrawLines();
					if (!oldItems.isEmpty()){
						oldItems.clear();
						oldItems.addAll(0, Arrays.asList(items));  	
					}
					else
						oldItems.addAll(0, Arrays.asList(items));
					if (!outboundOldList.isEmpty()){
						outboundOldList.clear();
						outboundOldList.addAll(0, Arrays.asList(items));  	
					}	
					else
						outboundOldList.addAll(0, Arrays.asList(items));
				}
			}
		});
			
		// Same drawing sequence as the header selection listener, applied to the body tree.
		bodyTree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				if(isInoutMap()){
					Tree treeInBound = OutboundController.getCurrentSourceTree();
					Utils.expandTree(treeInBound);
					TreeItem[] items = bodyTree.getSelection();
					
					proceedWithKeyRelease(items,oldItems,bodyTree,OutboundController.getCurrentSourceTree(),true);
					drawMappingOnOutboundTemplate(items, outboundOldList,bodyTree);
					OutboundController.refreshDrawLines();
					if (!oldItems.isEmpty()){
						oldItems.clear();
						oldItems.addAll(0, Arrays.asList(items));  	
					}
					else
						oldItems.addAll(0, Arrays.asList(items));
					if (!outboundOldList.isEmpty()){
						outboundOldList.clear();
						outboundOldList.addAll(0, Arrays.asList(items));  	
					}	
					else
						outboundOldList.addAll(0, Arrays.asList(items));

				}
			}
		});
	}

	/**
	 * Adds mapping-only listeners to the record trees: collapse removes lines and rectangles of
	 * hidden children, expand and scrolling repaint, double click scrolls the source tree to the
	 * mapped item, and a tab switch clears all drawings of the tab being left. Only the mapping
	 * constructor calls it.
	 */
	private void addMappingTreeListners(){
			headerTree.addTreeListener(new TreeListener() {
				public void treeCollapsed(TreeEvent event) {
				     TreeItem currentItem = (TreeItem)event.item;
				     TreeItem[] items = currentItem.getItems();
				     // The sash is taken from the Session rather than from this, so the cast
				     // throws ClassCastException if CURRENT_SASH holds another screen type.
				     ClientSashForm currentSash = (ClientSashForm)Session
								.getAttribute("CURRENT_SASH");
						OutboundSash outboundSash = (OutboundSash) currentSash;
						
					
						if(outboundSash.isInoutMap()){
							// For the children of the collapsed item, the lines of both directions
							// are removed, then the rectangle listeners of matching drawn items,
							// then the children's own rectangles and history entries; the lines
							// are repainted once after the loop.
							for(int k=0;k<items.length;k++){

								OutboundController.removeTreeMappingListnersOnCollapse(
										outboundSash, items, inBoundOldItems,
										OutboundController.getCurrentSourceTree(),headerTree, false);
								
								OutboundController.removeTreeMappingListnersOnCollapse(
										outboundSash, items, oldItems,
										headerTree, OutboundController.getCurrentSourceTree(), true);
								
								removeOutboundTreeMapListnersOnCollapse(
										items, outboundOldList,	headerTree);
								traverseToRemoveChildLines(items,headerTree);
							}
						
							OutboundController.refreshDrawLines();
						}
				}

				public void treeExpanded(TreeEvent arg0) {
					ClientSashForm currentSash = (ClientSashForm)Session
					.getAttribute("CURRENT_SASH");
					OutboundSash outboundSash = (OutboundSash) currentSash;
				if(outboundSash.isInoutMap()){
					OutboundController.refreshDrawLines();
				}
				
				}   
			});	
			
			headerTree.addMouseListener(new MouseAdapter() {
				public void mouseDoubleClick(MouseEvent arg0) {
					if(isInoutMap()){
						ArrayList list = new ArrayList();
						TreeItem[] items =headerTree.getSelection();
						OutboundController.refreshDrawLines();
						// The source tree is scrolled so the first item mapped to each selected
						// item is at the top; with several selected items the last one that has a
						// mapping decides the final position.
						for (int j = 0; j < items.length; j++) {
							if(items[j]!=null){
								list = OutboundController.getMappedItems(headerTree, items[j],OutboundController.getCurrentSourceTree());
								if(list != null && list.size() >0 ){
									TreeItem  firstMappedItem = (TreeItem) list.get(0);
									OutboundController.getCurrentSourceTree().setTopItem(firstMappedItem);
								}
							}
						}
						
					}
				}
			});
			
			trailerTree.addMouseListener(new MouseAdapter() {
				public void mouseDoubleClick(MouseEvent arg0) {
					if(isInoutMap()){
						ArrayList list = new ArrayList();
						TreeItem[] items =trailerTree.getSelection();
						OutboundController.refreshDrawLines();
						for (int j = 0; j < items.length; j++) {
							if(items[j]!=null){
								list = OutboundController.getMappedItems(trailerTree, items[j], OutboundController.getCurrentSourceTree());
								if(list != null && list.size() >0 ){
									TreeItem  firstMappedItem = (TreeItem) list.get(0);
									OutboundController.getCurrentSourceTree().setTopItem(firstMappedItem);
								}
							}
						}
					}
				}
			});
			
			bodyTree.addMouseListener(new MouseAdapter() {
				public void mouseDoubleClick(MouseEvent arg0) {
					if(isInoutMap()){
						ArrayList list = new ArrayList();
						TreeItem[] items =bodyTree.getSelection();
						OutboundController.refreshDrawLines();
						for (int j = 0; j < items.length; j++) {
							if(items[j]!=null){
								list = OutboundController.getMappedItems(bodyTree, items[j], OutboundController.getCurrentSourceTree());
								if(list != null && list.size() >0 ){
									TreeItem  firstMappedItem = (TreeItem) list.get(0);
									OutboundController.getCurrentSourceTree().setTopItem(firstMappedItem);
								}
							}
						}
					}
				}
			});
			
			bodyTree.addTreeListener(new TreeListener() {
				public void treeCollapsed(TreeEvent event) {
					TreeItem currentItem = (TreeItem)event.item;	
					TreeItem[] items =currentItem.getItems();
					ClientSashForm currentSash = (ClientSashForm)Session
					.getAttribute("CURRENT_SASH");
					OutboundSash outboundSash = (OutboundSash)currentSash;
					if(outboundSash.isInoutMap()){
						for(int k=0;k<items.length;k++){
							OutboundController.removeTreeMappingListnersOnCollapse(outboundSash, items, 
							inBoundOldItems, OutboundController.getCurrentSourceTree(), bodyTree, false);
							removeOutboundTreeMapListnersOnCollapse(items, outboundOldList, bodyTree);
							OutboundController.removeTreeMappingListnersOnCollapse(outboundSash, items, 
									oldItems,bodyTree, OutboundController.getCurrentSourceTree(),true);
							traverseToRemoveChildLines(items,bodyTree);
						}
						
						OutboundController.refreshDrawLines();
					}	
				}

				public void treeExpanded(TreeEvent arg0) {
					ClientSashForm currentSash = (ClientSashForm)Session
					.getAttribute("CURRENT_SASH");
					OutboundSash outboundSash = (OutboundSash) currentSash;
				if(outboundSash.isInoutMap()){
					OutboundController.refreshDrawLines();
				}  
				}   
			});
			
			trailerTree.addTreeListener(new TreeListener() {
				public void treeCollapsed(TreeEvent event) {
					TreeItem currentItem = (TreeItem)event.item;	
					TreeItem[] items =currentItem.getItems();
					ClientSashForm currentSash = (ClientSashForm)Session
					.getAttribute("CURRENT_SASH");
					OutboundSash outboundSash = (OutboundSash)currentSash;
					if(outboundSash.isInoutMap()){
						for(int k=0;k<items.length;k++){
							OutboundController.removeTreeMappingListnersOnCollapse(outboundSash, items, 
							inBoundOldItems, OutboundController.getCurrentSourceTree(), trailerTree, false);
							OutboundController.removeTreeMappingListnersOnCollapse(outboundSash, items, 
									oldItems,trailerTree, OutboundController.getCurrentSourceTree(),true);
							removeOutboundTreeMapListnersOnCollapse(items, outboundOldList, trailerTree);
							traverseToRemoveChildLines(items,trailerTree);
						}
						
						OutboundController.refreshDrawLines();
					}	
				}

				public void treeExpanded(TreeEvent arg0) {
					ClientSashForm currentSash = (ClientSashForm)Session
					.getAttribute("CURRENT_SASH");
					OutboundSash outboundSash = (OutboundSash) currentSash;
				if(outboundSash.isInoutMap()){
					OutboundController.refreshDrawLines();
				}  
				}   
			});
			
		ScrollBar bodyBar =	bodyTree.getVerticalBar();
		// Lines are painted at item coordinates, so any vertical scroll of a record tree triggers
		// a repaint of the mapping lines.
		bodyBar.addListener(SWT.Selection,new Listener() {
		public void handleEvent(Event arg0) {
			OutboundController.refreshDrawLines(true);
		}	
	});
		
		ScrollBar headerBar =	headerTree.getVerticalBar();
		headerBar.addListener(SWT.Selection,new Listener() {
			public void handleEvent(Event arg0) {
				OutboundController.refreshDrawLines(true);
			}			
	});
		
		ScrollBar trailerBar =	trailerTree.getVerticalBar();
		trailerBar.addListener(SWT.Selection,new Listener() {
			public void handleEvent(Event arg0) {
			OutboundController.refreshDrawLines(true);
		}	
	});
		
		tabFolder.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				ClientSashForm currentSash = (ClientSashForm)Session
				.getAttribute("CURRENT_SASH");
				OutboundSash outboundSash = (OutboundSash) currentSash;
				
				// The tree of the previous tab, found through previousIndex, loses its rectangles
				// and both line directions, and the controller's listener maps are emptied. The
				// history lists are cleared in every mode and previousIndex is updated, e.g.
				// switching from body (1) to trailer (2) clears the body tree and sets
				// previousIndex to 2.
				if (OutboundController.sourceTabFolder != null && isInoutMap()) {
					Tree outBounndTree = getPreviousSelectedTree(previousIndex);
					Tree inBoundTree = OutboundController.getCurrentSourceTree();
					if (outBounndTree != null && inBoundTree != null) {
						removeOutboundMapping(outBounndTree);
						
						OutboundController.removeAllMappingTreeListners(
								outboundSash, outBounndTree,
								inBoundTree, oldItems, true);
						OutboundController.removeAllMappingTreeListners(outboundSash, inBoundTree,outBounndTree, inBoundOldItems, false);
						OutboundController.refreshDrawLines(); 
						OutboundController.clearListnersMaps();
					}
					lblFieldProps.setText("");
				}
				if (!oldItems.isEmpty()) {
					oldItems.clear();
				}
				if(!inBoundOldItems.isEmpty()){
					inBoundOldItems.clear();
				}
				previousIndex = tabFolder.getSelectionIndex();
				if (!outboundOldList.isEmpty()){
					outboundOldList.clear();
				}
			}
		
		});
	}

	/**
	 * Adds the mapTree band as the second child of triSashForm with a 40/6 split, placing the tree
	 * 50 pixels from the top and 85 from the bottom so its area lines up with the record trees.
	 * Must run before any rectangle is drawn, since drawRectanglesOnTree and the removal helpers
	 * use mapTree.
	 */
	public void populateMapTreeScreen() {						
		// the narrow band between the source trees (center) and the layout trees, where the mapping lines are drawn
		mapSash = new SashForm(triSashForm, SWT.VERTICAL);
		triSashForm.setWeights(new int[] {40, 6});
		mapTreeViewForm = new ViewForm(mapSash, SWT.NONE);
		Composite leftComposite = new Composite(mapTreeViewForm, SWT.NONE);
		leftComposite.setLayout(new FormLayout());		
		FormData data = null;
		data = new FormData();
		mapTreeViewForm.setLayout(new FormLayout());
		mapTreeComposite = new Composite(mapTreeViewForm, SWT.NONE);
		mapTreeComposite.setLayout(new FormLayout());
		mapTree = new Tree (mapTreeComposite,SWT.NONE);
		data.top = new FormAttachment(0, 50);
		data.left = new FormAttachment(0, -2);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, -85);
		mapTree.setLayout(new FormLayout());
		mapTree.setLayoutData(data);		
		mapTreeViewForm.setContent(mapTreeComposite);
		// Lays out the new composite so mapTree gets its bounds at once; the rectangle coordinates
		// are computed from them.
		mapTreeComposite.layout();
}


/**
 * Removes the lines of each previously selected item that is not in the new selection and still
 * exists; items still selected keep theirs. Example: old {A, B} and new {B, C} removes only A's
 * lines.
 */
public void removeListnerFromTree(List newItems, List oldItems,Tree destTree,Tree originTree,boolean rightToLeft){
	if(oldItems!=null && oldItems.size() >0){
		for(int i=0;i<oldItems.size();i++){
			if(!newItems.contains(oldItems.get(i))){
		TreeItem childItem = (TreeItem)oldItems.get(i);
		if(!childItem.isDisposed()){
		removeSubListnerFromTree(childItem,destTree,originTree,rightToLeft);
			}
		}
		}
		}
}

/**
 * Detaches every listener recorded for childItem from the destination tree, mapTree and the origin
 * tree, then forgets the key. rightToLeft picks the OutboundController maps for outbound-to-source
 * lines, otherwise the inbound maps. The key must match registration: parent text, item text and
 * hash code, a top-level item being its own parent, e.g. BodyAmount12345 or BodyBody678.
 */
public void removeSubListnerFromTree(TreeItem childItem,Tree destTree,Tree originTree,boolean rightToLeft){
	if(destTree!=null && originTree!=null){
		HashMap  map = rightToLeft?OutboundController.destinationTreePaintListnerMap:OutboundController.destinationPaintListnerMapInBound  ;
		HashMap  mapMiddle = rightToLeft?OutboundController.treeMapPaintListnerMap:OutboundController.treeMapPaintListnerMapInBound ;
		HashMap  originMap = rightToLeft?originTreePaintListnerMap:originPaintListnerMapInBound ;
		TreeItem parentItem = childItem.getParentItem();
		if(parentItem == null){
			parentItem= childItem; 
		}
		String key = parentItem.getText() + childItem.getText() + childItem.hashCode();
		// Entries are read as Object[] whose first element is the listener to detach.
		if(map.get(key) != null){
			ArrayList	mapList = (ArrayList)map.get(key);
			if(mapList!=null && mapList.size() >0){
				for (int k = 0; k < mapList.size(); k++) {
					if(mapList.get(k) != null){
						Object obj[]  = (Object[])mapList.get(k);
						TreePaintListner listner = (TreePaintListner)obj[0];					
						if(listner!=null){
							destTree.removePaintListener(listner);
						}
					}	  
				}
			}
			map.remove(key);
		} 
		if(mapMiddle.get(key) != null){
			ArrayList	mapMiddleList = (ArrayList)mapMiddle.get(key);
			if(mapMiddleList!=null && mapMiddleList.size() >0){
			for (int k = 0; k < mapMiddleList.size(); k++) {
				if(mapMiddleList.get(k) != null){
					Object middleEntry[]  = (Object[])mapMiddleList.get(k);
					TreePaintListner listner2 = (TreePaintListner)middleEntry[0];
					if(listner2!=null){
						// mapTree is set only by populateMapTreeScreen.
						mapTree.removePaintListener(listner2);
						}
				}
		  }
			}
			mapMiddle.remove(key);
		}
		
		if(originMap.get(key) != null){
			ArrayList	originMapList = (ArrayList)originMap.get(key);
			if(originMapList!=null && originMapList.size() >0){
				for (int k = 0; k < originMapList.size(); k++) {
					if(originMapList.get(k) != null){
						Object originEntry[]  = (Object[])originMapList.get(k);
						OriginTreePaintListner listner =(OriginTreePaintListner) originEntry[0];
						if(listner!=null){
							originTree.removePaintListener(listner);
						}}
				}
			}
			originMap.remove(key);
		}
	}
}


/**
 * Collapse variant: from the destination and mapTree lists only entries belonging to item are
 * removed, or all of them when item lies in originTree. The origin entry goes only once no
 * destination entry remains, and only then are the destination and middle keys dropped.
 */
public void removeSubListnerFromTreeOnCollapse(TreeItem childItem,Tree destTree,Tree originTree,List oldItems,TreeItem item,boolean rightToLeft){
	if(destTree!=null && originTree!=null){
		HashMap  map = rightToLeft?OutboundController.destinationTreePaintListnerMap:OutboundController.destinationPaintListnerMapInBound  ;
		HashMap  mapMiddle = rightToLeft?OutboundController.treeMapPaintListnerMap:OutboundController.treeMapPaintListnerMapInBound ;
		HashMap  originMap = rightToLeft?originTreePaintListnerMap:originPaintListnerMapInBound ;
		
		TreeItem parentItem = childItem.getParentItem();
		if(parentItem == null){
			parentItem= childItem; 
		}
		String key = parentItem.getText() + childItem.getText() + childItem.hashCode();
		ArrayList	mapList = null;
		if(map.get(key) != null){
			mapList = (ArrayList)map.get(key);
			removeMappingFromDestnationTree(mapList,  destTree, originTree, item);
		}
		if(mapMiddle.get(key) != null){
			ArrayList	mapMiddleList = (ArrayList)mapMiddle.get(key);
			removeMappingFromMapTree(mapMiddleList, originTree, item);
		}		
		if(originMap.get(key) != null){
			ArrayList	originMapList = (ArrayList)originMap.get(key);
			// success is true only when the origin listener for childItem was removed, which needs
			// mapList to exist and already be empty.
			boolean success = removeMappingFromOriginTree(originMapList,mapList, childItem, originTree,oldItems);
			if(success){
				mapMiddle.remove(key);
				map.remove(key);
			}
		}
	}
}

	/**
	 * True when item was in the previous selection; a null list, as traverseToDrawAllLines passes,
	 * counts as not previous.
	 */
	private boolean isExistPrevious(List oldItems,TreeItem item){	
		if( oldItems != null && oldItems.contains(item) ){ 
			return true;
		}
		else
			return false;						
}
	/*
	 * for linking of tree to each other
	 */
	public void proceedWithKeyRelease(TreeItem[] items,List oldItems, Tree OriginTree, Tree SourceTree, boolean rightToLeft) { 
			// An empty source tree only warns in the right-to-left direction; a left-to-right call
			// with an empty source does nothing.
			if ((SourceTree != null) && (SourceTree.getItemCount() <= 0) && rightToLeft) {
				MessageBox messageBox = new MessageBox(shell, SWT.OK);
				messageBox.setText(LocalizedText.getLocalizedString("BOX_WARN"));
				messageBox.setMessage(LocalizedText.getLocalizedString("BLANK_TREE"));
				messageBox.open();
			}
			else {
				// The first source item is expanded so mapped descendants have bounds, stale lines
				// are removed, then a line is drawn from each non-null item through
				// OutboundController.
				if (SourceTree != null && SourceTree.getItemCount() > 0) {
					TreeItem firstItem = SourceTree.getItem(0);
					if (firstItem.getExpanded() == false) {
						firstItem.setExpanded(true);
					}
					if(items!=null){
						removeListnerFromTree(Arrays.asList(items),oldItems,SourceTree,OriginTree,rightToLeft);
						for (int j = 0; j < items.length; j++) {
						
						    if(items[j]!=null){
						    TreeItem tItem = items[j];
						    OutboundController.drawMappingLineToFromOutbound(SourceTree, tItem, rightToLeft,OriginTree);			  
				    }
				}
			}
			}
		}
	}

	/**
	 * Checks that the source and record tabs may be mapped together: source tab 0 or 1 allows any
	 * record tab, source tab 2 only record tab 2 or 0, and any other index is refused. E.g. source
	 * 2 with record 1 warns and returns false; with either folder missing it returns false without
	 * a message.
	 */
	public boolean isValidTabIndex() {
		int targetTabIndex = -2;
		int sourceTabIndex = -1;
		boolean flag = false;
		if (tabFolder != null && OutboundController.sourceTabFolder != null) {
			targetTabIndex = tabFolder.getSelectionIndex();
			sourceTabIndex = OutboundController.sourceTabFolder.getSelectionIndex();
			switch (sourceTabIndex) {
			case 0:
				flag = true;
				break;
			case 1:
				flag = true;
				break;
			case 2:
				flag = (sourceTabIndex == targetTabIndex) || (targetTabIndex == 0);
				break;
		}
		if (!flag) {
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK);
			messageBox.setText(LocalizedText.getLocalizedString("BOX_WARN"));
			messageBox.setMessage(LocalizedText.getLocalizedString("MISMATCH_PANEL"));
			messageBox.open();
			return false;
			}
		}
		return flag;
	}
	
	public boolean isInoutMap() {
		return inoutMap;
	}
	public void setInoutMap(boolean inoutMap) {
		this.inoutMap = inoutMap;
	}

	/**
	 * Draws every mapping at once: both trees are fully expanded, and after the tab check the
	 * traversal starts from the record tree when rightToLeft, otherwise from the source tree.
	 */
	public void showAllMappingLines(boolean rightToLeft) {
		
		Tree treeOutBound = OutboundController.getCurrentTargetTree();
		Tree treeInBound = OutboundController.getCurrentSourceTree();
		Utils.expandTree(treeInBound);
		Utils.expandTree(treeOutBound);
		if(treeOutBound == null || treeInBound == null || (treeInBound.getItemCount() <= 0) || (treeOutBound.getItemCount() <= 0)){
			MessageBox messageBox = new MessageBox(shell, SWT.OK);
			messageBox.setText(LocalizedText.getLocalizedString("BOX_WARN"));
			messageBox.setMessage(LocalizedText.getLocalizedString("BLANK_TREE"));
			messageBox.open();
		}else {
			TreeItem[] items =null;
			if(isValidTabIndex()){
				if(rightToLeft){
					items = treeOutBound.getItems();
					traverseToDrawAllLines(treeOutBound, treeInBound,items, rightToLeft);
				} else {
					
				items = treeInBound.getItems();
				traverseToDrawAllLines(treeInBound, treeOutBound,items, rightToLeft);
				}
				OutboundController.refreshDrawLines();
			}
			
		}
	}
			
		 /**
		  * Recursive walk that draws lines for each top-level item and for the children of every
		  * item, plus rectangles for those children, recording the items in the history lists so
		  * later removal finds them. A null old list means nothing is removed and every item is
		  * drawn. width is reset to 20 on each call, so rectangle insets restart per level.
		  */
		 private void traverseToDrawAllLines(Tree originTree,Tree destTree,TreeItem[] items, boolean rightToLeft) {
    	  
          if(items !=null && items.length >0){
          // Recurse the TreeView items array
             width = 20;
  	       for(int i=0; i<items.length; i++) {
  	           TreeItem item = items[i];
  	          if(item.getParentItem() ==null){
  	    	  TreeItem[] treeRootNode = {item};
  	    	  proceedWithKeyRelease(treeRootNode,null,originTree,destTree,rightToLeft);
  	              }    	   	        
	    	   	  proceedWithKeyRelease(item.getItems(),null,originTree,destTree,rightToLeft);
	    	  	  drawMappingOnOutboundTemplate(item.getItems(),null,originTree);
	     
  	    		// Items drawn right-to-left go to oldItems, the others to inBoundOldItems; all of
  	    		// them go to outboundOldList because rectangles were drawn for them.
  	    		if(item!=null){	   	    	
  	          	if(rightToLeft){
  	          		if (item.getParentItem() == null) {
  	        			    oldItems.add(item);
  	        		    	}
  	          		oldItems.addAll(Arrays.asList(item.getItems()));
  	    	    	}else{
  		    	    	if (item.getParentItem() == null) {
  	        			inBoundOldItems.add(item);
  	        		    	}
  		    	    	inBoundOldItems.addAll(Arrays.asList(item.getItems()));
  	          	}
  	    		if (item.getParentItem() == null) {
  	    		outboundOldList.add(item);
  	    		}
  	    		outboundOldList.addAll(Arrays.asList(item.getItems()));
  	    	}
             if(item.getItems().length > 0 ){
              // Item has sub-items so recurse
            	 traverseToDrawAllLines(originTree,destTree, item.getItems(),rightToLeft);
             }
          }
          }
       }		 
		
		
		
/**
 * Remove mapping lines from display
 */
 public void removeAllMappingLines(boolean rightToLeft) {
		  // Delegates to OutboundController, which clears the line listeners of the given
		  // direction for this screen.
		  OutboundController.removeAllMappigTreeListners(this,rightToLeft);
}

 /**
  * Clears the rectangles of every item in outboundOldList from mapTree and the given tree, then
  * repaints and empties the list; with an empty list nothing is repainted.
  */
 public void removeOutboundMapping(Tree outBounndTree) {
	 removeAllMappingTreeListners(outBounndTree,outboundOldList);   
	    if(outboundOldList != null && outboundOldList.size() >0 ){
	    	OutboundController.refreshDrawLines();
			if (!outboundOldList.isEmpty()){
		    	outboundOldList.clear();
	    	}
		}
}
	/**
	 * Uses the key scheme of drawRectanglesOnTree; each key is removed from both maps even when
	 * nothing was stored under it.
	 */
	private void removeAllMappingTreeListners(Tree currentTargetTree,List<TreeItem> outboundOldList2) {
			HashMap mapMiddle = outbound_RectTreeMap;
			HashMap originMap = outboundTreeListnerMap;
			if (outboundOldList2 != null) {
				int size = outboundOldList2.size();
				for (int i = 0; i < size; i++) {
					TreeItem childItem = outboundOldList2.get(i);
					TreeItem parentItem = childItem.getParentItem();
					if (parentItem == null) {
						parentItem = childItem;
					}
					String key = parentItem.getText() + childItem.getText() + childItem.hashCode();

					ArrayList mapMiddleList = (ArrayList) mapMiddle.get(key);
					if (mapMiddleList != null && mapMiddleList.size() > 0) {
						int length = mapMiddleList.size();
						for (int k = 0; k < length; k++) {
							Object coupledValue[] = (Object[]) mapMiddleList.get(k);
							TreePaintListner listner2 = (TreePaintListner) coupledValue[0];
							if (listner2 != null) {
								mapTree.removePaintListener(listner2);
							}
						}
					}
					mapMiddle.remove(key);

					ArrayList originMapList = (ArrayList) originMap.get(key);
					if (originMapList != null && originMapList.size() > 0) {
						int length = originMapList.size();
						for (int k = 0; k < length; k++) {
							Object coupledValue[] = (Object[]) originMapList.get(k);
							OriginTreePaintListner listner = (OriginTreePaintListner) coupledValue[0];
							if (listner != null) {
								currentTargetTree.removePaintListener(listner);
							}
						}
					}
					originMap.remove(key);
				}
			}
	}
		/**
		 * Maps a record tab index to its tree: 0 header, 1 body, 2 trailer, anything else null.
		 */
		public Tree getPreviousSelectedTree(int index) {
			Tree customTree;
			try {
			if(index ==0){
				customTree = headerTree;
			} else if ( index == 1){
				customTree = bodyTree;
			} else if(index ==2) {
				customTree = trailerTree;
			}else {
				customTree = null;
			}
			return customTree;
			}
			catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}

/**
 * Render hide mapping line button
 */
private void renderDisplayHideButtons() {
		//Hide all Button
		    btnRemoveAllLines = new Button(rightComposite, SWT.FLAT);				   		    			    		    			    	   
		    // Adds a hide-all button left of the search button that removes the right-to-left
		    // lines and the record tree's rectangles, then the show-all-references box, and lays
		    // out the panel again so the new controls appear.
		    btnRemoveAllLines.setToolTipText(LocalizedText.getLocalizedString("BTN_REMOVE_ALL_MAP_LINES"));
		    btnRemoveAllLines.setImage(ImageManager.imgHideAll16);
		    btnRemoveAllLines.addListener (SWT.Selection, new Listener () {
		    	public void handleEvent (Event arg0) {
		    		removeAllMappingLines(true);
		    		if(OutboundController.getCurrentTargetTree() != null)
		    		removeOutboundMapping(OutboundController.getCurrentTargetTree());
		    	}
		    });
		    
		    FormData data = new FormData();
		    data.top = new FormAttachment(0, 0);
			data.right = new FormAttachment(btnSearch, 0);
			data.width = 30;
			data.height = 20;
			btnRemoveAllLines.setLayoutData(data);
			
		    renderShowAllReferences();
			rightComposite.layout();
			recordTreeViewForm.layout();
	    }

/**
 * Render show all reference CheckBox button
 */
	private void renderShowAllReferences() {
		// The Session flag starts TRUE and then mirrors the check box;
		// drawLinesForAllNodesonOutboundTemplate reads it to decide whether a walk stops at the
		// selected item.
		Session.setAttribute("SHOW_ALL_REFERENCES", Boolean.TRUE); 
			
		//Add CheckBox button
		 btnShowAllRef = new Button(rightComposite, SWT.CHECK);
		 	btnShowAllRef.setSelection(true);
		 	btnShowAllRef.setToolTipText(LocalizedText.getLocalizedString("BTN_SHOW_ALL_REFERENCES"));
		 	btnShowAllRef.addSelectionListener(new SelectionAdapter() {  
		 		   public void widgetSelected(SelectionEvent e) {
		 			 boolean selected = btnShowAllRef.getSelection();
		 			 Session.setAttribute("SHOW_ALL_REFERENCES", selected);
		    }
		 });
		 // Created hidden, so the flag keeps its TRUE default unless it is shown and changed.
		 btnShowAllRef.setVisible(false);
		 FormData data = new FormData();
		 data.top = new FormAttachment(3, 2);
		data.right = new FormAttachment(btnShowAllLines, -2);
		btnShowAllRef.setLayoutData(data);
	}
	

	/**
	 * traverse through right tree and call routine for mapping on center top rectangles
	 * @param items selected items
	 * @param oldOutItems previously selected items
	 * @param OriginTree tree the items belong to
	 */
	public void drawMappingOnOutboundTemplate(TreeItem[] items,List<TreeItem> oldOutItems,Tree OriginTree){
		
		// Rectangles of items no longer selected are removed first; items already drawn for the
		// previous selection are skipped so their rectangles are not registered twice.
		if(items != null){
	    removeListnerForRectangle(Arrays.asList(items),oldOutItems,OriginTree);
		for (int j = 0; j < items.length; j++) {
			TreeItem currentItem = items[j];
			if (currentItem != null) {	
				boolean preItem = isExistPrevious(oldOutItems,currentItem);
				if (!preItem) {
					drawMappingLineOnOutbound(currentItem,OriginTree);
				}
			}
		}
		}
	}
	public void drawMappingLineOnOutbound(TreeItem item,Tree OriginTree){
		// Dispatches on the item's data type and searches the same tree for related nodes. Loops,
		// variable lists, custom DB fields and plugins are searched both for what they use and for
		// nodes that use them; a plain field only for what it uses, and only when its record type
		// is one accepted by isValidForRectangle.
		Object dataFrom = item.getData();
		String fieldVaues[] = null;
		iscustDBField = true;
		
		if(dataFrom instanceof Loop){
			Loop loop = (Loop) dataFrom; 
			processSelectedLoop(loop,OriginTree,item);
		}
		else if(dataFrom instanceof Field){
			Field fieldFrom = (Field)dataFrom;
			fieldVaues = OutboundController.getValuesFromItemData(fieldFrom);
			if(isValidForRectangle(fieldVaues)){
				traverceOutBoundTree(OriginTree, item, OriginTree,true,fieldVaues,false);
			}
		}else if(dataFrom instanceof VariableList){
			VariableList variableList = (VariableList)dataFrom;
			processSelectedVariableNode(variableList,OriginTree, item);
		}else if(dataFrom instanceof CustomDBField){
			CustomDBField customDBField = (CustomDBField)dataFrom;
			if(customDBField.isSequence()){
				processSequenceNode(customDBField, OriginTree, item);
			}
			// iscustDBField is lowered only while CustomDbNodeUsedByAnoterNode runs and restored
			// before CustomDbUseAnotherNode, whose source-direction pass can reach
			// processCustomDBFieldNodeForColumns.
			iscustDBField = false;
			CustomDbNodeUsedByAnoterNode(customDBField,OriginTree,item);
			iscustDBField = true;
			CustomDbUseAnotherNode(customDBField,OriginTree,item);
			
		}else if(dataFrom instanceof Plugin){
		    Plugin plugin = (Plugin)dataFrom;
		    pluginUsedByAnotherNode(plugin,OriginTree,item);
		    pluginUseAnother(plugin,OriginTree,item);				    
		}else if(dataFrom instanceof ConditionalFields){
			processSelectedConditionalField(dataFrom,item,OriginTree);
		}
	}
	
	/**
	 * Each variable's field map supplies RECORD_TYPE, MAPNAME and PARENT as the search key; a
	 * variable without a map reuses the previous key. Afterwards the list itself is searched as
	 * VARIABLE or VARIABLE_COLLECTION with its name in the consumer direction, boxing nodes that
	 * read this variable.
	 */
	private void processSelectedVariableNode(VariableList variableList,Tree OriginTree,TreeItem item){
		List<Object> repeateList = new ArrayList<Object>();
		Variable variable  = null;
		String fieldValues[] = null;
		for(Object obj:variableList){
			variable = (Variable)obj;
			HashMap fieldMap = variable.getFieldMap(); 
			if(fieldMap!=null){
				String recordName = (String)fieldMap.get("RECORD_TYPE");
				String fieldName = (String)fieldMap.get("MAPNAME");
			    String dataFromParent = (String)fieldMap.get("PARENT");
			    fieldValues = new String[]{recordName,fieldName,dataFromParent};
			}
			if(isValidForRectangle(fieldValues) && !isRepeatedAgain(repeateList,fieldValues)){
				traverceOutBoundTree(OriginTree, item, OriginTree, true,fieldValues,false);
				repeateList.add(fieldValues);
			}
		}
		if(variableList!=null){
		  fieldValues = getDefaultFieldValueForVariableList(variableList); 
		  traverceOutBoundTree(OriginTree, item, OriginTree, true,fieldValues,true);
		  repeateList.add(fieldValues);
		}
	}
	
	/**
	 * First the loop's source is searched: source type for RECORD_LOOP_CONTROL loops, own type
	 * otherwise, with the loop source name, e.g. {VARIABLE, total}. The same array is then reused
	 * as {LOOP_COUNT, description} to find nodes consuming the loop count.
	 */
	private void processSelectedLoop(Object dataFrom,Tree OriginTree,TreeItem item){
		Loop loop = (Loop) dataFrom; 
		String fieldVaues[] = new String[2];
		if("RECORD_LOOP_CONTROL".equals(loop.getType())){
			fieldVaues[0] = loop.getSourceType();
		}else{
			fieldVaues[0] = loop.getType();
		}
		fieldVaues[1] = loop.getLoopSourceName();
		if(isValidForRectangle(fieldVaues)){
			traverceOutBoundTree(OriginTree, item, OriginTree, true,fieldVaues,false);
		}
		if(loop!=null){
		  fieldVaues[0] = "LOOP_COUNT";
		  fieldVaues[1] = loop.getDescription();
		  traverceOutBoundTree(OriginTree, item, OriginTree, true,fieldVaues,true);
		}	
	}
	
	private boolean isRepeatedAgain(List list,Object present[]){
		Iterator iterator = list.iterator();
		Object obj;
		if(iterator.hasNext()){
		 obj = iterator.next();
		 String str[] = (String[])obj;
			return Arrays.equals(str,present);
		}
		return false;
	}

	
	/**
	 * Each condition has two operands; both become record type, map name and parent triples and
	 * are searched, skipping triples already recorded in list.
	 */
	private void processSelectedConditionalField(Object dataFrom,TreeItem item,Tree OriginTree){
		ConditionalFields conditinalFields =(ConditionalFields) dataFrom;
		Condition condition = conditinalFields.getCondition();
		ArrayList conditionList = condition.getConditionList();
		List<Object> list = new ArrayList<Object>();
		for(Object obj:conditionList){
			Condition cond = (Condition)obj;
			if(cond!=null){
				String recordName1 = cond.getRecordType();
				String fieldName1 = cond.getMapName();
				String dataFromParent1 = cond.getParentString();
				String fieldValues[] = {recordName1,fieldName1,dataFromParent1};
				if (isValidForRectangle(fieldValues)
						&& !isRepeatedAgain(list, fieldValues)) {
					traverceOutBoundTree(OriginTree, item, OriginTree, true,
							fieldValues,false);
					list.add(fieldValues);
				}
						
				String recordName2 = cond.getRecordType2();
				String fieldName2 = cond.getMapName2();
			    String dataFromParent2 = cond.getParentString2();
				fieldValues = new String[]{recordName2,fieldName2,dataFromParent2};
				if (isValidForRectangle(fieldValues)
					&& !isRepeatedAgain(list, fieldValues)) {
					traverceOutBoundTree(OriginTree, item, OriginTree, true,
							fieldValues,false);
					list.add(fieldValues);
				}
		 }
		}
	}
	
	/**
	 * Searches the nodes that supply the plugin's inbound fields, in the source direction; returns
	 * true in every case.
	 */
	private boolean pluginUseAnother(Plugin plugin,Tree OriginTree,TreeItem item){
		    ArrayList inboundList = plugin.getInboundFieldList();
	for(Object obj:inboundList){	
		Field field = (Field)obj;
		if(field != null){
			String[] fieldValues = OutboundController.getValuesFromItemData(field);
			if(isValidForRectangle(fieldValues)){
				traverceOutBoundTree(OriginTree, item, OriginTree,true,fieldValues,false);
			}
		}
		}
		return true;
	}

	/**
	 * Keys each outbound field as {PLUGIN, map name} and searches in the consumer direction, so
	 * nodes reading the plugin's output are boxed.
	 */
	private boolean pluginUsedByAnotherNode(Plugin plugin,Tree OriginTree,TreeItem item){
		    ArrayList outboundList = plugin.getOutboundFieldList();
	for(Object obj:outboundList){	
		Field field = (Field)obj;
		if(field != null){
			String[] fieldValues = {"PLUGIN",field.getMapName()};
			if(isValidForRectangle(fieldValues)){
				traverceOutBoundTree(OriginTree, item, OriginTree,true,fieldValues,true);
			}
		}
		}
		return true;
	}
	
	/**
	 * Searches the nodes supplying the custom DB field's inbound fields, keyed by record type and
	 * map name.
	 */
	private boolean CustomDbUseAnotherNode(CustomDBField customDBField,Tree OriginTree,TreeItem item){
		           ArrayList inboundList = customDBField.getInboundFieldList();
		   for(Object obj:inboundList){	
			Field field = (Field)obj;
			if(field != null){
				String fieldVaues[] = new String[2];
				fieldVaues[0] = field.getRecordType();
				fieldVaues[1]= field.getMapName();
				if(isValidForRectangle(fieldVaues)){
					traverceOutBoundTree(OriginTree,item,OriginTree,true,fieldVaues,false);
				}
			}
			}
			return true;
	}
	
	/**
	 * Keys each outbound column as {CUSTOM_DB_FIELD, map name} and searches for consumers; one
	 * array is refilled for every column.
	 */
	private boolean CustomDbNodeUsedByAnoterNode(CustomDBField customDBField,Tree OriginTree,TreeItem item){
			String fieldValues[] = new String[2];
	        ArrayList outboundList = customDBField.getOutboundFieldList();
		    for(Object obj:outboundList){	
			Field field = (Field)obj;
			if(field != null){
				fieldValues[0] = "CUSTOM_DB_FIELD";
				fieldValues[1] = field.getMapName();
				if(isValidForRectangle(fieldValues)){
					traverceOutBoundTree(OriginTree, item, OriginTree,true,fieldValues,true);
				}
			}
			}
		    return true;
}	

	
	
	/**
	 * A sequence is keyed as {SEQUENCE, its name} and the nodes consuming it are searched.
	 */
	private void processSequenceNode(CustomDBField customDBField,Tree OriginTree,TreeItem item){
		String  fieldValues[] = new String[2];
		fieldValues[0] = "SEQUENCE";
		fieldValues[1] = customDBField.getName();
		if(isValidForRectangle(fieldValues)){
			traverceOutBoundTree(OriginTree, item, OriginTree, true,fieldValues,true);
		}	
	}
	
	/**
	 * Rectangles are drawn only for references to computed sources: the first element must equal
	 * PLUGIN, CUSTOM_DB_FIELD, SEQUENCE, VARIABLE, VARIABLE_COLLECTION or LOOP_COUNT,
	 * case-sensitive. {VARIABLE, x} passes; {variable, x}, a null first element or an empty array
	 * fail.
	 */
	private static boolean isValidForRectangle(String[] matchRecord) {
		String recordName = " ";
		boolean flag = false;
		if (matchRecord != null && matchRecord.length > 0) {
			recordName = matchRecord[0];
			if (recordName != null
					&& ("PLUGIN".equals(recordName) 
					  || "CUSTOM_DB_FIELD".equals(recordName)
					  || "SEQUENCE".equals(recordName)
					  || "VARIABLE".equals(recordName)
					  || "VARIABLE_COLLECTION".equals(recordName)
					  || "LOOP_COUNT".equals(recordName))) {
				flag = true;
			}
		}
			return flag;
}
	/**
	 * Walks all items of the given tree and draws the matching mapping rectangles.
	 */
	public void traverceOutBoundTree(Tree tree,TreeItem itemFrom,Tree targetTree,boolean drawRect,String[] fieldVaues,boolean isDrawInBound){
		// Every call in this class passes the same tree as tree and targetTree; the walk starts
		// from all root items.
		if(tree !=null){
			TreeItem[] items = tree.getItems();
			traverceOutBoundTreeRecursive(tree,items,itemFrom,targetTree,drawRect,fieldVaues,isDrawInBound);
		}	
	}
	
	/**
	 * Recursive part of traverceOutBoundTree; returns true once itemFrom itself is reached.
	 */
	private boolean traverceOutBoundTreeRecursive(Tree tree,TreeItem[] items,TreeItem itemFrom,Tree targetTree,boolean drawRect,String[] fieldVaues,boolean isDrawInBound){
		// Depth-first pre-order walk: each item is checked before its children, and the walk ends
		// once an item reports that it is itemFrom, which happens only while SHOW_ALL_REFERENCES
		// is false. With the box unchecked only nodes above the selected one in tree order are
		// boxed.
		boolean isCurrentNode = false;
		if(items!=null && items.length >0){
			for(int i=0; i<items.length; i++) {
				TreeItem item = items[i];
				Object itemData = item.getData();
				isCurrentNode = drawLinesForAllNodesonOutboundTemplate(item,itemData,itemFrom,targetTree,drawRect,fieldVaues,isDrawInBound);
				if(isCurrentNode){
					return isCurrentNode;
				}
				isCurrentNode = traverceOutBoundTreeRecursive(tree,item.getItems(),itemFrom,targetTree,drawRect,fieldVaues,isDrawInBound);
				if(isCurrentNode){
					return isCurrentNode;
	    		  }
	          }
		}
		return isCurrentNode;
   }
	
	private boolean isValidForMapping(TreeItem itemFrom,String mapProperty[]){
		return false;
	}
	
	/**
	 * Draw lines on outbound template
	 */
	private boolean drawLinesForAllNodesonOutboundTemplate(TreeItem item,Object itemData,TreeItem itemFrom,Tree targetTree,boolean drawRect,String[] fieldValues,boolean isDrawInBound){
		// Reaching the selected item ends the walk only when show-all is off; otherwise it is
		// processed like any other node.
		if (item.equals(itemFrom)) {
 			if (!(Boolean) Session.getAttribute("SHOW_ALL_REFERENCES")) {
 				return true;
 			}
 		}
 								
		// Marks REVERSE_MAPPING in the Session when the walk reaches the selected item.
		ignoreValidationForReverseMapping(item,itemFrom);
 		// isDrawInBound picks the direction: true looks for nodes whose inputs match fieldValues
 		// (consumers), false for nodes that are the value itself (sources). Plain fields and
 		// conditional fields are only checked as consumers.
 		if(itemData instanceof Loop){
 			processRecordLoopNode(item,itemFrom,targetTree,drawRect,itemData,fieldValues);
 			if(isDrawInBound){
 			processRecordLoopNodeOutBoundItems(item,itemFrom,targetTree,drawRect,itemData,fieldValues);
 			}
 		}else if(itemData instanceof Field){
 			if(isDrawInBound){										
 			processFieldNode(item,itemFrom,targetTree,drawRect,itemData,fieldValues);
 			}
 		}else if(itemData instanceof VariableList){
 			if(isDrawInBound){
 			  processVariableNodeOutBoundItems(item,itemFrom,targetTree,drawRect,itemData,fieldValues);
 			}
 			else{
 			  processVariableNode(item,itemFrom,targetTree,drawRect,itemData,fieldValues);			
 			}
 		}else if(itemData instanceof CustomDBField){
 			if(isDrawInBound){
 			  processSequenceNodeOutBoundItems(item,itemFrom,targetTree,drawRect,itemData,fieldValues);
 			}else{
 			  processCustomDBFieldNode(item,itemFrom,targetTree,drawRect,itemData,fieldValues);	
 			  if(iscustDBField){
 			  processCustomDBFieldNodeForColumns(item,itemFrom,targetTree,drawRect,itemData,fieldValues);	
 			 }
 			}
 		}else if(itemData instanceof Plugin){
 			if(isDrawInBound){
 			  processPluginNodeOutboundItems(item,itemFrom,targetTree,drawRect,itemData,fieldValues);	
 			}
 			else{
 			  processPluginNode(item,itemFrom,targetTree,drawRect,itemData,fieldValues);
 			}
 		}else if((itemData instanceof ConditionalFields) && isDrawInBound){
 			processConditionalFieldsOutboundItems(item,itemFrom,targetTree,drawRect,itemData,fieldValues);
 		}	
 		// Any node other than the selected one lets the walk continue.
 		return false;		
	}
	

	
	/**
	 * A field matches on record type and map name; the parent slot is not compared, and the drawn
	 * flag allows one box per field per pass.
	 */
	private void processFieldNode(TreeItem item,TreeItem itemFrom,Tree targetTree,boolean drawRect,Object itemData,String[] fieldValues){
		Field field = (Field) itemData;
		String[] fieldStrings = {field.getRecordType(),field.getMapName(),""};
		if (drawRect && compareFieldvalues(fieldStrings, fieldValues)) {
			if (!field.isDrawn()) {
				field.setDrawn(true);
				expandParentNodes(item);
    			drawRectanglesOnTree(targetTree, item, itemFrom, drawRect);
    		}
		     }
	}
	
	/**
	 * Only count loops act as sources, keyed {LOOP_COUNT, description}, and they are skipped when
	 * the selection is itself a loop.
	 */
	private void processRecordLoopNode(TreeItem item,TreeItem itemFrom,Tree targetTree,boolean drawRect,Object itemData,String[] fieldValues){
     if(!(itemFrom.getData() instanceof Loop)){
    	 Loop loopfield = (Loop) itemData;
    	 String[] fieldStrings = new String[2];
		 if(loopfield.isCountLoops()){
			 fieldStrings[0] = "LOOP_COUNT";
			 fieldStrings[1] = loopfield.getDescription();
		if (drawRect && compareFieldvalues(fieldStrings, fieldValues)) {
		 if (!loopfield.isDrawn()) {
			 loopfield.setDrawn(true);
			 expandParentNodes(item);
    			drawRectanglesOnTree(targetTree, item, itemFrom, drawRect);
    		}
		     }
		 }
         }
	}
	
	/**
	 * A loop consumes its source: record-control loops are keyed by source type, other loops by
	 * type, each with the loop source name.
	 */
	private void processRecordLoopNodeOutBoundItems(TreeItem item,TreeItem itemFrom,Tree targetTree,boolean drawRect,Object itemData,String[] fieldValues){
		if (!(itemFrom.getData() instanceof Loop)) {
			Loop loopfield = (Loop) itemData;
			String[] fieldStrings = new String[2];
			if (!"RECORD_LOOP_CONTROL".equals(loopfield.getType())) {
				fieldStrings[0] = loopfield.getType();
			} else {
				fieldStrings[0] = loopfield.getSourceType();
			}
			fieldStrings[1] = loopfield.getLoopSourceName();
			if (drawRect && compareFieldvalues(fieldStrings, fieldValues)) {
				if (!loopfield.isDrawn()) {
					loopfield.setDrawn(true);
					expandParentNodes(item);
					drawRectanglesOnTree(targetTree, item, itemFrom, drawRect);
				}
			}
		}
}

	
	/**
	 * Case-insensitive match of the first two slots only. The first two entries of fieldStrings
	 * must be non-null; a null in fieldVaues simply fails. E.g. {VARIABLE, Total} against
	 * {variable, TOTAL, x} is true.
	 */
	private boolean compareFieldvalues(String[] fieldStrings,String[] fieldVaues){
		if (fieldStrings != null && fieldVaues != null && fieldStrings[1] != null && fieldStrings[0] !=null){
			return fieldStrings[1].equalsIgnoreCase(fieldVaues[1]) && fieldStrings[0].equalsIgnoreCase(fieldVaues[0]);
		}
		else{
			return false;
		}
     }
	
	/**
	 * A variable list as source is keyed VARIABLE_COLLECTION or VARIABLE with its name.
	 */
	private void processVariableNode(TreeItem item,TreeItem itemFrom,Tree targetTree,boolean drawRect,Object itemData,String[] fieldVaues){
		String[] propArr = new String[2];
		VariableList variableList = (VariableList) itemData;
		if(variableList.isVariableCollection()){
			propArr[0] = "VARIABLE_COLLECTION";
		}else{
			propArr[0] = "VARIABLE";
		}
		propArr[1] = variableList.getName();
		if(variableList!=null && compareFieldvalues(propArr, fieldVaues)){
		   if(!variableList.isDrawn()){
			   variableList.setDrawn(true);
			   expandParentNodes(item);
	    	   drawRectanglesOnTree(targetTree,item,itemFrom,drawRect);
	       }
		}
		
	}
	
	/**
	 * A variable list consumes its variables' RECORD_TYPE and MAPNAME; propArr keeps the previous
	 * variable's values when a field map is missing, and the list is boxed at most once per pass.
	 */
	private void processVariableNodeOutBoundItems(TreeItem item,TreeItem itemFrom,Tree targetTree,boolean drawRect,Object itemData,String[] fieldValues){
		String[] propArr = new String[2];
		VariableList variableList = (VariableList) itemData;
		Variable variable  = null;
		for(Object obj:variableList){
			variable = (Variable)obj;
			HashMap fieldMap = variable.getFieldMap(); 
			if(fieldMap!=null){
				 propArr[0] = (String)fieldMap.get("RECORD_TYPE");
				 propArr[1] = (String)fieldMap.get("MAPNAME");
			}
			if(variableList!=null && compareFieldvalues(propArr, fieldValues)
					&& !variableList.isDrawn()){
					   variableList.setDrawn(true);
					   expandParentNodes(item);
			    	   drawRectanglesOnTree(targetTree,item,itemFrom,drawRect);
			    } 
			}
	}
	
	/**
	 * A custom DB field as source is keyed SEQUENCE for sequences, CUSTOM_DB_FIELD otherwise, with
	 * its own name.
	 */
	private void processCustomDBFieldNode(TreeItem item,TreeItem itemFrom,Tree targetTree,boolean drawRect,Object itemData,String[] fieldValues){
		CustomDBField customDBField = (CustomDBField)itemData;
		 String[] propArr = new String[2];
		if(customDBField.isSequence()){
		  propArr[0] = "SEQUENCE";
	 	}else{
		  propArr[0] = "CUSTOM_DB_FIELD";
		}
	 	propArr[1] = customDBField.getName();
	 	if(compareFieldvalues(propArr, fieldValues)){
	 		if(!customDBField.isDrawn()){
			  customDBField.setDrawn(true);
			  expandParentNodes(item);
	    	  drawRectanglesOnTree(targetTree,item,itemFrom,drawRect);
	       }
	  }	
	}
	
	/**
	 * A custom DB field as consumer is boxed once when any inbound field matches on record type
	 * and map name.
	 */
	private void processSequenceNodeOutBoundItems(TreeItem item,TreeItem itemFrom,Tree targetTree,boolean drawRect,Object itemData,String[] fieldValues){
		CustomDBField customDBField = (CustomDBField)itemData;
		 String[] propArr = new String[2];
		ArrayList inboundList = customDBField.getInboundFieldList();
		for(Object obj:inboundList){	
				Field field = (Field)obj;
				if(field != null){
				 propArr[0] = field.getRecordType();
		 	     propArr[1] = field.getMapName();
			     if(fieldValues != null && propArr != null && compareFieldvalues(propArr, fieldValues)){
			 		if(!customDBField.isDrawn()){
					   customDBField.setDrawn(true);
					   expandParentNodes(item);
			    	   drawRectanglesOnTree(targetTree,item,itemFrom,drawRect);
			       }
			   }	
		  }
	   }
	}

	/**
	 * Conditional fields carry no drawn flag; both operands of each condition are compared, and
	 * list records what was already boxed.
	 */
	private void processConditionalFieldsOutboundItems(TreeItem item,TreeItem itemFrom,Tree targetTree,boolean drawRect,Object itemData,String[] fieldvalues){
		String[] propArr = new String[2];
		ConditionalFields conditinalFields =(ConditionalFields) itemData;
		Condition condition = conditinalFields.getCondition();
		ArrayList conditionList = condition.getConditionList();
		List<Object> list = new ArrayList<Object>();
		for(Object obj:conditionList){
			Condition cond = (Condition)obj;
			if(cond!=null){
		       propArr[0] = cond.getRecordType();
		       propArr[1] = cond.getMapName();
		       if(compareFieldvalues(propArr,fieldvalues) && !isRepeatedAgain(list, propArr)){
		    		expandParentNodes(item);
		    		drawRectanglesOnTree(targetTree,item,itemFrom,drawRect);
		    		list.add(propArr);
		           }
		       propArr[0] = cond.getRecordType2();
		       propArr[1] = cond.getMapName2();
			   if(compareFieldvalues(propArr,fieldvalues) && !isRepeatedAgain(list, propArr)){
					expandParentNodes(item);
					drawRectanglesOnTree(targetTree,item,itemFrom,drawRect);
					list.add(propArr);
				}
			}
		}
	}
	
	/**
	 * Custom DB columns as sources: a non-sequence field is boxed once when any outbound column,
	 * keyed {CUSTOM_DB_FIELD, column map name}, matches.
	 */
	private void processCustomDBFieldNodeForColumns(TreeItem item,TreeItem itemFrom,Tree targetTree,boolean drawRect,Object itemData,String[] fieldValues){
		CustomDBField customDBField = (CustomDBField)itemData;
		String[] propArr = new String[2];
		if(!customDBField.isSequence()){
		 propArr[0] = "CUSTOM_DB_FIELD";
		 ArrayList list = customDBField.getOutboundFieldList();
		 for(Iterator iter = list.iterator();iter.hasNext();){
			 Field field = (Field)iter.next();			 
			 propArr[1] = field.getMapName();
			if(drawRect && compareFieldvalues(propArr, fieldValues)
					&& !customDBField.isDrawn()){
				 customDBField.setDrawn(true);
				 expandParentNodes(item);
		    	 drawRectanglesOnTree(targetTree,item,itemFrom,drawRect);	
			}
		}
		}
	}
	
	/**
	 * Plugin as source: drawMapWithPlugin compares its outbound fields with fieldVaues; both
	 * helpers share the plugin's drawn flag.
	 */
	private void processPluginNode(TreeItem item,TreeItem itemFrom,Tree targetTree,boolean drawRect,Object itemData,String[] fieldVaues){
		Plugin plugin = (Plugin) itemData;	
		drawMapWithPlugin(plugin, item, itemFrom, drawRect, targetTree,fieldVaues);
		drawMapOnDestOfPluginSelection(plugin, item, itemFrom, drawRect, targetTree, fieldVaues);
	}
	
	/**
	 * Plugin as consumer: boxed once when any inbound field's values match.
	 */
	private void processPluginNodeOutboundItems(TreeItem item,TreeItem itemFrom,Tree targetTree,boolean drawRect,Object itemData,String[] fieldValues){
		Plugin plugin = (Plugin) itemData;	
		ArrayList inboundList = plugin.getInboundFieldList();
		List<Object> fieldsList = new ArrayList<Object>();
		for (Object obj : inboundList) {
			Field field = (Field) obj;
			if (field != null) {
				String[] propArr = OutboundController.getValuesFromItemData(field);
				if (!isRepeatedAgain(fieldsList, propArr)
						&& fieldValues != null && propArr != null
						&& compareFieldvalues(propArr, fieldValues)
						&& !plugin.isDrawn()) {
					plugin.setDrawn(true);
					expandParentNodes(item);
					drawRectanglesOnTree(targetTree, item, itemFrom, drawRect);
					fieldsList.add(propArr);
				}
			}
		}	
	}
	
	/*
	 * to draw mapping on destination branch of right top tree
	 * if plugin
	 */
	private boolean drawMapOnDestOfPluginSelection(Plugin plugin,TreeItem item,TreeItem itemFrom,boolean drawRect,Tree targetTree,String[] fieldVaues){
		String[] fieldVaues2 = null;
		ArrayList inboundList = plugin.getInboundFieldList();
		for(Iterator iter = inboundList.iterator();iter.hasNext();){
			Field field = (Field)iter.next();	
			if(field != null){
			fieldVaues2 =OutboundController.getValuesFromItemData(field);
			if(drawRect && compareFieldvalues(fieldVaues, fieldVaues2) && isValidForMapping(itemFrom, fieldVaues2)
					&& !plugin.isDrawn()){
				plugin.setDrawn(true);
				expandParentNodes(item);
				drawRectanglesOnTree(targetTree,item,itemFrom,drawRect);
				break;
		    }
		}
	}
		return true;
}

	/*
	 * to draw mapping for the outbound fields of a plugin
	 */
	private boolean drawMapWithPlugin(Plugin plugin,TreeItem item,TreeItem itemFrom,boolean drawRect,Tree targetTree,String[] fieldVaues){
		// Stops at the first outbound field whose values match and boxes the plugin once.
		String[] fieldVaues2 ;
		ArrayList outboundList = plugin.getOutboundFieldList();
		for(Iterator iter = outboundList.iterator();iter.hasNext();){
			Field field = (Field)iter.next();
			if(field != null){
			fieldVaues2=OutboundController.getValuesFromItemData(field);
			if(drawRect && compareFieldvalues(fieldVaues, fieldVaues2) && !plugin.isDrawn()){
				plugin.setDrawn(true);
				expandParentNodes(item);
				drawRectanglesOnTree(targetTree,item,itemFrom,drawRect);
				break;
			}
			}
		}
		return true;
	}
	
	private void ignoreValidationForReverseMapping(TreeItem item,TreeItem itemFrom){
		// The flag is only ever set here, never reset, so it stays TRUE in the Session afterwards.
		if(item.equals(itemFrom)){
			Session.setAttribute("REVERSE_MAPPING", Boolean.TRUE);
		}
}
	/**
	 * Draws the connector lines on the origin tree and the rectangle on the map tree.
	 * @param OriginTree
	 * @param item
	 * @param itemFrom
	 */
	private void drawRectanglesOnTree(Tree OriginTree,TreeItem item,TreeItem itemFrom,boolean drawRect){		
		// Draws the link between itemFrom and a related item: short connectors at the left of
		// OriginTree for both items and a rectangle on mapTree spanning their vertical midpoints,
		// each also registered as a paint listener under itemFrom's key. Example: itemFrom at y 40
		// height 20 and item at y 100 height 20 give ycord 50 and hight 60, drawn blue since item
		// is below.
		ClientSashForm currentSash = (ClientSashForm)Session
		.getAttribute("CURRENT_SASH");
		OutboundSash outboundSash = (OutboundSash) currentSash;		
		Rectangle treeRectangle = OriginTree.getBounds();
		Rectangle fromRectangle = itemFrom.getBounds();			
		Rectangle itemRectangle = item.getBounds();
		Rectangle sashRectangle = outboundSash.mapTree.getBounds();
    	Color color = getMyForeGroundColor(fromRectangle,itemRectangle);
    	//Add Orign TreeListner to the Origin  tree
    	OriginTreePaintListner listner	= new OriginTreePaintListner(OriginTree, itemFrom, true, item, drawRect);
    	OriginTree.addPaintListener(listner);
    	
		TreeItem parentItem = itemFrom.getParentItem();
		if(parentItem == null){
			parentItem =itemFrom;
		}
		// The key is built from itemFrom exactly as the removal helpers build it, so all drawings
		// for one selected item share a key.
		String key = parentItem.getText() + itemFrom.getText()+itemFrom.hashCode();
		
		OutboundController.addInHashMap(outboundTreeListnerMap,key,listner,item);
		
    	int ycord = ((itemRectangle.y) > (fromRectangle.y)) ? (fromRectangle.y) + ((fromRectangle.height)/2) : (itemRectangle.y) + ((itemRectangle.height)/2);
    	int hight =	((itemRectangle.y) > (fromRectangle.y)) ? (itemRectangle.y) - (fromRectangle.y) : (fromRectangle.y) - (itemRectangle.y);
    	// The immediate GC drawing shows the lines at once, while the paint listeners redraw them
    	// on later repaints; each GC is disposed right after use.
    	GC gc = new GC(OriginTree);

		gc.setLineStyle(SWT.LINE_SOLID);
		//Draw Lines on the left Side
					
		if(OutboundController.display!= null){
				gc.setForeground(color);
				gc.drawLine(fromRectangle.x - 10,fromRectangle.y + fromRectangle.height / 2, treeRectangle.x - 5,fromRectangle.y + fromRectangle.height / 2);
    		gc.drawLine(itemRectangle.x - 10,itemRectangle.y +itemRectangle.height/ 2,treeRectangle.x-5,itemRectangle.y+itemRectangle.height / 2);
			    gc.setForeground(OutboundController.display.getSystemColor(SWT.COLOR_BLACK));
		}
        gc.dispose();
        
		//Add Listner to the Map Between the  trees
		TreePaintListner listner2 = new TreePaintListner(null,outboundSash.mapTree, item, itemFrom, true, drawRect,width);
		outboundSash.mapTree.addPaintListener(listner2);
		
		OutboundController.addInHashMap(outbound_RectTreeMap,key,listner2,item);

		GC mapGc = new GC(outboundSash.mapTree);
		// The rectangle is skipped when both items are level or either has a y of zero or less,
		// such as an item at or above the tree's top edge.
		if(OutboundController.display!=null && hight > 0 && itemRectangle.y > 0 && fromRectangle.y > 0){
			mapGc.setLineStyle(SWT.LINE_SOLID);
			mapGc.setForeground(color);
			// Its x is inset width pixels from the right edge of mapTree.
			mapGc.drawRectangle(sashRectangle.x+sashRectangle.width-width,ycord, width+2,hight);
		    mapGc.setForeground(OutboundController.display.getSystemColor(SWT.COLOR_BLUE));
		}
		
		// Each rectangle steps 3 pixels further in until width reaches mapTree's width minus 20,
		// then restarts at 20; with a 60-pixel band the insets run 20, 23, ..., 38, 41, then 20.
		width = (width < sashRectangle.width-20) ? width+3 : 20; 
		 
		mapGc.dispose();    

	}
	
	public Color getMyForeGroundColor(Rectangle fromRectangle,Rectangle itemRectangle){
		// Dark magenta when the related item is above the selected one, blue when it is below or
		// level.
		if ((itemRectangle.y) < (fromRectangle.y)) {
			return OutboundController.display.getSystemColor(SWT.COLOR_DARK_MAGENTA);
		}else{
		return OutboundController.display.getSystemColor(SWT.COLOR_BLUE);
		}
	}
	
/**
 * Removes the rectangles of items in oldItems that are not in newItems; items still selected keep
 * theirs.
 */
public void removeListnerForRectangle(List newItems, List oldItems,Tree originTree){
	if(oldItems!=null && oldItems.size() >0){
		for(int i=0;i<oldItems.size();i++){

		  if(!newItems.contains(oldItems.get(i))){
		        TreeItem childItem = (TreeItem)oldItems.get(i);
                removeSubListnerForRectangle(childItem,originTree);
		       }
		    }}}
	
public void removeSubListnerForRectangle(TreeItem childItem,Tree originTree){
		
		// Disposed items are skipped because their text can no longer be read to build the key.
		if(originTree!=null && !childItem.isDisposed()){
			TreeItem parentItem = null;
			String key = "";
			try {
				parentItem = childItem.getParentItem();
				if (parentItem == null) {
					parentItem = childItem;
				}
				String parentText = parentItem.getText();
				String childText = childItem.getText();
				int hashCode = childItem.hashCode();
				String hashText = String.valueOf(hashCode);				
				key = parentText + childText + hashText ; 
			} catch (RuntimeException ex) {
				ex.printStackTrace();			
			}
			//removing from middle tree
			if(outbound_RectTreeMap.get(key) != null){
				ArrayList	mapMiddleList = (ArrayList)outbound_RectTreeMap.get(key);
				if(mapMiddleList!=null && mapMiddleList.size() >0){
				for (int k = 0; k < mapMiddleList.size(); k++) {
					if(mapMiddleList.get(k) != null){
						Object middleEntry[]  = (Object[])mapMiddleList.get(k);
						TreePaintListner listner2 = (TreePaintListner)middleEntry[0];
						if(listner2!=null){
							mapTree.removePaintListener(listner2);
						}
					}
			  }
				}
				outbound_RectTreeMap.remove(key);
			}
			
		//removing from origin tree
			if(outboundTreeListnerMap.get(key) != null){
				ArrayList	originMapList = (ArrayList)outboundTreeListnerMap.get(key);
				if(originMapList!=null && originMapList.size() >0){
					for (int k = 0; k < originMapList.size(); k++) {
						if(originMapList.get(k) != null){
							Object originEntry[]  = (Object[])originMapList.get(k);
							OriginTreePaintListner listner =(OriginTreePaintListner) originEntry[0];
							if(listner!=null){
								originTree.removePaintListener(listner);
							}}
					}
				}
				outboundTreeListnerMap.remove(key);
			}
		}
	
}
	
	/**
	 * Walks the children of a collapsed item, descending only into expanded subtrees, and for each
	 * item removes the rectangles of drawn items that refer to the same values.
	 */
	private void removeOutboundTreeMapListnersOnCollapse(TreeItem[] items,List oldItems,Tree originTree){
		if(items!=null && items.length >0 ){
			for(int i=0;i<items.length;i++){
				TreeItem treeItem = items[i];
				if(treeItem.getItemCount() > 0 &&  treeItem.getExpanded()){
					sinkNewItemsWithOlds(treeItem,oldItems,originTree);
					removeOutboundTreeMapListnersOnCollapse(treeItem.getItems(),oldItems,originTree);
				}else{
					sinkNewItemsWithOlds(treeItem,oldItems,originTree);
				}
			}
		}
	}
	
	
	/**
	 * Turns the item's data into the value keys it uses or provides and matches each against the
	 * drawn items: fields only when their record type is special, variables by their field values
	 * or else as {VARIABLE, name}, custom DB fields and plugins by all inbound and outbound
	 * fields, conditional fields by both operands.
	 */
	public void sinkNewItemsWithOlds(TreeItem item,List oldItems, Tree originTree){
		Object itemData = item.getData();
		String fieldsValue[] =  null;
		Field itemField = null ;
		if(itemData instanceof Field){
			itemField = (Field)itemData;
			fieldsValue =OutboundController.getValuesFromItemData(itemField);
		    if(isValidForRectangle(fieldsValue)){
		    	matchWithOldListItems(fieldsValue,oldItems,originTree,item);
		    }
		}else if(itemData instanceof VariableList ){
			VariableList variableList = (VariableList)itemData;
			for(Object obj:variableList){
				Variable variable  = (Variable)obj;
				Field field = variable.getField();
				fieldsValue = OutboundController.getValuesFromItemData(field);
				if(isValidForRectangle(fieldsValue)){
					matchWithOldListItems(fieldsValue,oldItems,originTree,item);
				}else if(variable!=null){
					expandParentNodes(item);
					String variableFields[] = {"VARIABLE",variable.getName(),""};
					matchWithOldListItems(variableFields,oldItems,originTree,item);
				}
			}
		}else if(itemData instanceof CustomDBField ){
			CustomDBField customDBField = (CustomDBField)itemData;
			for(Object obj:customDBField.getOutboundFieldList()){
				Field field = (Field)obj;		
				fieldsValue =OutboundController.getValuesFromItemData(field);
				matchWithOldListItems(fieldsValue,oldItems,originTree,item);
		     }
			for(Object obj2:customDBField.getInboundFieldList()){
				Field field = (Field)obj2;
				fieldsValue =OutboundController.getValuesFromItemData(field);
				matchWithOldListItems(fieldsValue,oldItems,originTree,item);
		     }
		}else if(itemData instanceof Plugin ){
			Plugin plugin = (Plugin)itemData; 
			for(Object obj:plugin.getOutboundFieldList()){
				Field field = (Field)obj;
				fieldsValue =OutboundController.getValuesFromItemData(field);
				matchWithOldListItems(fieldsValue,oldItems,originTree,item);
		   }
			for(Object obj2:plugin.getInboundFieldList()){
				Field field = (Field)obj2;
				fieldsValue =OutboundController.getValuesFromItemData(field);
				matchWithOldListItems(fieldsValue,oldItems,originTree,item);
		  }
		}else if(itemData instanceof ConditionalFields){
			ConditionalFields conditinalFields =(ConditionalFields) itemData;
			Condition condition = conditinalFields.getCondition();
			ArrayList conditionList = condition.getConditionList();
			for(Object obj:conditionList){
				Condition cond = (Condition)obj;
				String str[] = new String[3];
				if(cond!=null){
			       str[0] = cond.getRecordType();
			       str[1] = cond.getMapName();
			       str[2] = cond.getParentString();
			       
			       matchWithOldListItems(str,oldItems,originTree,item);
					
					
				String recordName2 = cond.getRecordType2();
				String fieldName2 = cond.getMapName2();
			    String dataFromParent2 = cond.getParentString2();
			    str[0] = recordName2;
			    str[1] = fieldName2;
			    str[2] = dataFromParent2;
			   matchWithOldListItems(str,oldItems,originTree,item);
				}
			
			}
		}
	}
	
	
	private void matchWithOldListItems(String[] fieldsValue,List oldItems,Tree originTree,TreeItem item) {

		// For each drawn item, removes its rectangle when its data refers to the given key: a
		// field matches on record type, or failing that on map name alone; custom DB fields and
		// plugins go through compareCustomDbFields.
		for (int j = 0; j < oldItems.size(); j++) {

			TreeItem oldItem = (TreeItem) oldItems.get(j);
			Object oldData = oldItem.getData();
			String[] oldFieldVaues;
			if (oldData instanceof Field) {

				Field oldField = (Field) oldData;
				oldFieldVaues = OutboundController.getValuesFromItemData(oldField);
				if (fieldsValue!=null && oldFieldVaues !=null) {
					if (fieldsValue[0] != null && fieldsValue[0].equalsIgnoreCase(oldFieldVaues[0])) {
						removeSubListnersFromOutboundTreeOnCollapse(oldItem,originTree,oldItems,item);

					}
					else if (fieldsValue[1] != null && fieldsValue[1].equalsIgnoreCase(oldFieldVaues[1])) {

						removeSubListnersFromOutboundTreeOnCollapse(oldItem,originTree,oldItems,item);
					}
				}

			} else if (oldData instanceof VariableList) {

				VariableList variableList = (VariableList) oldData;
				for (int k = 0; k < variableList.size(); k++) {

					Variable variable = variableList.get(k);
					Field field = variable.getField();
					// A variable whose own field has a special record type always matches;
					// otherwise its name is compared with the map name in fieldsValue.
					if (isValidForRectangle(OutboundController
							.getValuesFromItemData(field))) {
						removeSubListnersFromOutboundTreeOnCollapse(oldItem,
								originTree, oldItems,item);
					} else {

						boolean flag = testCondition(variable, fieldsValue);
						if (flag) {
							removeSubListnersFromOutboundTreeOnCollapse(
									oldItem, originTree, oldItems,item);

						}

					}

				}

			} else if (oldData instanceof CustomDBField) {
				CustomDBField customDBField = (CustomDBField) oldData;
				boolean flag = compareCustomDbFields(customDBField.getOutboundFieldList(),fieldsValue);
				if(flag){
					removeSubListnersFromOutboundTreeOnCollapse(oldItem,originTree,oldItems,item);

				}
				flag = compareCustomDbFields(customDBField.getInboundFieldList(),fieldsValue);
				if(flag){
					removeSubListnersFromOutboundTreeOnCollapse(oldItem,originTree,oldItems,item);

				}
			} else if (oldData instanceof Plugin) {
				Plugin plugin = (Plugin) oldData;

				boolean flag = compareCustomDbFields(plugin.getOutboundFieldList(),fieldsValue);
				if(flag){
					removeSubListnersFromOutboundTreeOnCollapse(oldItem,originTree,oldItems,item);
					
				}
				
				flag = compareCustomDbFields(plugin.getInboundFieldList(),fieldsValue);
				if(flag){
					removeSubListnersFromOutboundTreeOnCollapse(oldItem,originTree,oldItems,item);
					
				}
			} else if (oldData instanceof ConditionalFields) {
				ConditionalFields conditinalFields =(ConditionalFields) oldData; 
				removeConditionalListnerOnCollapse(conditinalFields,oldItem,originTree,oldItems,item,fieldsValue);
			}
		}
	}
	
	
	/**
	 * Case-insensitive match of the variable name against the second slot, e.g. name Total matches
	 * {VARIABLE, TOTAL}.
	 */
	private boolean testCondition(Variable variable,String[] stringArray) {

		if (variable != null && variable.getName() != null && stringArray != null) {
			if (variable.getName().equalsIgnoreCase(stringArray[1])) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A conditional item's rectangle is removed when either operand matches fieldsValue on record
	 * type and map name, or, failing that, when either operand's map name matches alone.
	 */
	private void removeConditionalListnerOnCollapse(ConditionalFields conditinalFields,TreeItem oldItem, Tree originTree,List oldItems, TreeItem item,String[] fieldsValue) {
		String ofieldName;
		String orecordName;
		Condition condition = conditinalFields.getCondition();
		ArrayList conditionList = condition.getConditionList();
		for(Object obj:conditionList){
			Condition cond = (Condition)obj;
			if(cond!=null){
		       orecordName = cond.getRecordType();
		       ofieldName = cond.getMapName();
		       String dataFromParent = cond.getParentString();
			   String[] firstValues = {orecordName,ofieldName,dataFromParent};
		    
			    String recordName2 = cond.getRecordType2();
			    String fieldName2 = cond.getMapName2();
			    String dataFromParent2 = cond.getParentString2();
				
			    String secondValues[] = {recordName2,fieldName2,dataFromParent2};
			    boolean firstMatches = compareFieldvalues(firstValues,fieldsValue);
				boolean secondMatches =  compareFieldvalues(secondValues,fieldsValue);
				
				boolean mapNameMatches = removefromConditionAndVariableNode(fieldsValue,firstValues,secondValues);
				   
				   if(firstMatches || secondMatches){  
				       removeSubListnersFromOutboundTreeOnCollapse(oldItem,originTree,oldItems,item);
				   } else {
					   if(mapNameMatches ){
					       removeSubListnersFromOutboundTreeOnCollapse(oldItem,originTree,oldItems,item);  
					   }
				   }
	     }
	}
	
}
	
	/**
	 * Compares map names only, ignoring case: true when fieldValues[1] equals firstValues[1] or
	 * secondValues[1]; a null fieldValues or map name gives false.
	 */
	private boolean removefromConditionAndVariableNode(String[] fieldValues,String[] firstValues, String[] secondValues){
		if(fieldValues!=null && fieldValues[1]!=null){
	       boolean mapField = firstValues[1] !=null && firstValues[1].equalsIgnoreCase(fieldValues[1]);
	       boolean mapField2 =false;
	       if(secondValues!=null){
	           mapField2 =  secondValues[1] !=null && secondValues[1].equalsIgnoreCase(fieldValues[1]);
	       }
			return mapField || mapField2;
		}
		return false;
	}

	/**
	 * Decides from the first non-null field of the list, comparing its map name with fieldStrings;
	 * an empty list gives false.
	 */
	private boolean compareCustomDbFields(ArrayList outboundList,String[]fieldStrings) {
		String fieldVaues[]  = null;
		for(Object obj:outboundList){	
			Field field = (Field)obj;
			if(field!=null){
				fieldVaues = OutboundController.getValuesFromItemData(field);
				return removefromConditionAndVariableNode(fieldStrings, fieldVaues,null);
			}
		  }
		return false;
	 }
			
	/**
	 * Removes from mapTree and originTree only the listeners under childItem's key whose stored
	 * target is item. Once the origin list is empty, childItem leaves the old list and its
	 * middle-map key is dropped.
	 */
	public void removeSubListnersFromOutboundTreeOnCollapse(TreeItem childItem,Tree originTree,List oldItems,TreeItem item){
		 TreeItem parentItem = childItem.getParentItem();
		 if(parentItem == null){
				parentItem= childItem;
	         }
	       String key = parentItem.getText() + childItem.getText() + childItem.hashCode();
		   ArrayList		mapMiddleList = null;
	
			if(outbound_RectTreeMap.get(key) != null){
				mapMiddleList = (ArrayList)outbound_RectTreeMap.get(key);
				if(mapMiddleList!=null && mapMiddleList.size() >0){
				for (int k = 0; k < mapMiddleList.size(); k++) {
					if(mapMiddleList.get(k) != null){
						Object middleEntry[]  = (Object[])mapMiddleList.get(k); 
						TreePaintListner listner2 = (TreePaintListner)middleEntry[0];
						if(listner2!=null && item.equals(middleEntry[1])){
							mapTree.removePaintListener(listner2);
							mapMiddleList.remove(middleEntry);
						}
					}
			  }
				}
			}
			if(outboundTreeListnerMap.get(key) != null){
				ArrayList	originMapList = (ArrayList)outboundTreeListnerMap.get(key);
				if(originMapList!=null && originMapList.size() >0){
					for (int k = 0; k < originMapList.size(); k++) {
						if(originMapList.get(k) != null){
							Object originEntry[]  = (Object[])originMapList.get(k);
							OriginTreePaintListner listner =(OriginTreePaintListner) originEntry[0];
							if(listner!=null && item.equals(originEntry[1])){
							originTree.removePaintListener(listner);
							originMapList.remove(originEntry);
							}
						    if(originMapList.isEmpty()){
						    oldItems.remove(childItem);
						    outbound_RectTreeMap.remove(key);
							}
						  }
					  }
				    }
	 
	   }
    }

	/**
	 * Expands item and each ancestor below the root so the related item has real bounds; the
	 * top-level item itself is not expanded. For root, A, leaf: leaf and A are expanded.
	 */
	private static void expandParentNodes(TreeItem item){
		if (item != null) {
			while (item.getParentItem() != null) {
				item.setExpanded(true);
				item = item.getParentItem();
			}
		}
	}
	
		
	/**
	 * Recursively removes the rectangles of the items and all their descendants and drops them
	 * from outboundOldList.
	 */
	public void traverseToRemoveChildLines(TreeItem[] items,Tree tree) {
		if(items !=null && items.length >0){
		for(int i=0; i<items.length; i++) {
			TreeItem item = items[i];
			removeSubListnerForRectangle(item,tree);
			outboundOldList.remove(item);
		    traverseToRemoveChildLines(item.getItems(),tree);
		}
		}
   }
	/*
	 * when drawing lines on collapse like
	 * in case of plugin fields
	 */
	private boolean removeMappingFromDestnationTree(ArrayList mapList, Tree destTree,Tree originTree,TreeItem item) {
		// When item belongs to originTree every destination entry is removed, otherwise only
		// entries whose stored item is item. Removal goes through the iterator so the list can
		// shrink during the loop; the result is false in every case.
		if (mapList != null && mapList.size() > 0) {
			try {
				for (Iterator ite = mapList.iterator(); ite.hasNext();) {
					Object coupleValues[]  = (Object[])ite.next();
					TreePaintListner listner = (TreePaintListner)coupleValues[0];
					boolean proceed = item.getParent().equals(originTree) ? true:item.equals(coupleValues[1]);
					if (listner != null && proceed) {
						destTree.removePaintListener(listner);
						ite.remove();
					}
				}
			} catch (UnsupportedOperationException ex) {
				ex.printStackTrace();
			} catch (ConcurrentModificationException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Same rule as removeMappingFromDestnationTree, applied to the mapTree listeners.
	 */
	private boolean removeMappingFromMapTree(ArrayList mapMiddleList,Tree originTree,TreeItem item) {
		if (mapMiddleList != null && mapMiddleList.size() > 0) {
			try {
				for (Iterator treeIte = mapMiddleList.iterator(); treeIte.hasNext();) {
					Object coupledValues2[] = (Object[])treeIte.next();
					TreePaintListner listner2 = (TreePaintListner)coupledValues2[0];
					boolean proceed = item.getParent().equals(originTree) ? true:item.equals(coupledValues2[1]);
					if (listner2 != null && proceed) {
						mapTree.removePaintListener(listner2);
						treeIte.remove();
					}
				}
			} catch (UnsupportedOperationException ex) {
				ex.printStackTrace();
			} catch (ConcurrentModificationException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/*
	 * removing from origin tree
	 */
	private boolean removeMappingFromOriginTree(ArrayList<Object> originMapList,ArrayList<Object>mapList, TreeItem childItem, Tree originTree,List myOldList) {
		// Removes childItem's origin listener only when mapList exists and is already empty, so no
		// destination line of that key is left; childItem then also leaves myOldList. Returns true
		// when an entry was removed, false after a caught exception.
		boolean flag = false;
		if (originMapList != null
				&& originMapList.size() > 0) {
			try {
				for (Iterator originTreeIte = originMapList.iterator(); originTreeIte
						.hasNext();) {
					Object coupledValue3[] = (Object[]) originTreeIte.next();
					OriginTreePaintListner listner = (OriginTreePaintListner) coupledValue3[0];
					
					if (listner != null && mapList !=null  && mapList.isEmpty() && childItem.equals(coupledValue3[1])) {
						originTree.removePaintListener(listner);
						originTreeIte.remove();
						myOldList.remove(childItem);
			            flag = true;
					}
				}
				return flag;
			} catch (UnsupportedOperationException ex) {
				ex.printStackTrace();
				return false;
			} catch (ConcurrentModificationException e) {
				e.printStackTrace();
				return false;
			}
		}
			return false;
	}

/**
 * Clears drawn flags before a new drawing pass: nodes with children only clear a Loop flag and are
 * descended into, leaves clear the Loop, CustomDBField, Plugin, Field or VariableList flag.
 * Without this reset the process methods would skip nodes boxed in an earlier pass.
 */
private void setIsDrawnFieldOfTreeItemData(TreeItem[] items){
	for(int i=0;i<items.length;i++){
		TreeItem item=items[i];
		if(item.getItems().length >0){	
			if(item.getData() instanceof Loop){
				Loop loopRecord =(Loop)item.getData();
				loopRecord.setDrawn(false);
			}
			setIsDrawnFieldOfTreeItemData(item.getItems());
		}
		else{
				
			Object itemData = item.getData();
			if(item.getData() instanceof Loop){
				Loop loopRecord =(Loop)item.getData();
				loopRecord.setDrawn(false);
			}
			else if (itemData instanceof CustomDBField){
					CustomDBField customDBFieldItem =(CustomDBField)itemData;
					customDBFieldItem.setDrawn(false);
				
				} else if(itemData instanceof Plugin){
					Plugin customDBFieldItem =(Plugin)itemData;
					customDBFieldItem.setDrawn(false);
				}else if(itemData instanceof Field ){
					Field field =(Field)itemData;
					field.setDrawn(false);
				}else if(itemData instanceof VariableList ){
					VariableList variableList =(VariableList)itemData;
					variableList.setDrawn(false);
				}
			}
		}
}

/**
 * Key for the list itself with an empty parent slot: {VARIABLE_COLLECTION, name, ""} for
 * collections, {VARIABLE, name, ""} otherwise.
 */
private String[] getDefaultFieldValueForVariableList(VariableList variableList){
	   String[] fieldValues;
	   if(variableList.isVariableCollection()){
		    fieldValues = new String[]{"VARIABLE_COLLECTION",variableList.getName(),""};
	   }else{
		  fieldValues = new String[]{"VARIABLE",variableList.getName(),""};
	   }
	return fieldValues;
}

/**
 * Shows a small borderless tip with a CommentItem's comment while the mouse hovers over its node.
 * The tree listener keeps the open tip in its own fields and disposes it on mouse move, key press
 * or tree disposal; the label listener closes it when the pointer leaves and, on a click, forwards
 * a selection event to the tree.
 */
private void addListenersForComment(final Tree theTree) {
	// The tree's own tooltip text is cleared so only the custom tip carries the comment.
	theTree.setToolTipText("");	
	
	Listener labelListener = new Listener () {
		public void handleEvent (Event event) {
			Label label = (Label)event.widget;
			Shell shell = label.getShell();
			switch (event.type) {
				case SWT.MouseDown:
					Event e = new Event ();
					int i = e.button;
					if (i == 3) {
						theTree.setMenu(MenubarManager.getOutboundItemPopupMenu(theTree, false));
					}
					theTree.notifyListeners (SWT.Selection, e);
					shell.dispose ();
					break;
				case SWT.MouseExit:
					shell.dispose ();
					break;
			}
		}
	};
	
	Listener treeListener = new Listener () {
		Shell tip = null;
		Label label = null;
		public void handleEvent (Event event) {
				switch (event.type) {
					case SWT.Dispose:
					case SWT.KeyDown:
					case SWT.MouseMove: {
						if (tip == null) break;
						tip.dispose ();
						tip = null;
						label = null;
						break;
					}
					case SWT.MouseHover: {
						Display display = (Display)Session.getAttribute("DISPLAY");
						TreeItem item = theTree.getItem (new Point (event.x, event.y));
						if (item != null) {
							// Any tip still open is disposed before a new one is made, so at most
							// one exists per tree.
							if (tip != null && !tip.isDisposed ()) tip.dispose ();
							tip = new Shell (shell, SWT.ON_TOP | SWT.NO_FOCUS | SWT.TOOL);
							tip.setBackground (display.getSystemColor (SWT.COLOR_INFO_BACKGROUND));
							FillLayout layout = new FillLayout ();
							layout.marginWidth = 2;
							tip.setLayout (layout);
							label = new Label (tip, SWT.NONE);
							label.setForeground (display.getSystemColor (SWT.COLOR_INFO_FOREGROUND));
							label.setBackground (display.getSystemColor (SWT.COLOR_INFO_BACKGROUND));
							label.setData ("_TABLEITEM", item);
							if (item != null) {			
								if (item.getData() instanceof CommentItem) {									
									if (((CommentItem)item.getData()).getComment() != null && !((CommentItem)item.getData()).getComment().isEmpty()) {								
										label.setText(((CommentItem)item.getData()).getComment());
									}
								}														
							}

							// Only show the tip when the item has a comment
							if (label.getText() != null && !label.getText().isEmpty()) {
								label.addListener (SWT.MouseExit, labelListener);
								label.addListener (SWT.MouseDown, labelListener);
								Point size = tip.computeSize (SWT.DEFAULT, SWT.DEFAULT);
								Rectangle rect = item.getBounds (0);
								Point pt = theTree.toDisplay(rect.x, rect.y);
								// Placed 50 pixels left of the item's first column, at its top, in
								// display coordinates.
								tip.setBounds(pt.x - 50, pt.y, size.x, size.y);
								tip.setVisible(true);
							}
						}
					}
				}
		}
	};
	
	theTree.addListener (SWT.Dispose, treeListener);
	theTree.addListener (SWT.KeyDown, treeListener);
	theTree.addListener (SWT.MouseMove, treeListener);
	theTree.addListener (SWT.MouseHover, treeListener);
	
}

public boolean isDocumentFile() {
	// True when the first selected navigator item is tagged DOCUMENT; no selection, any other tag
	// or an exception during the check gives false.
	try {
		if ((workflowNavigatorTree.getSelectionCount() > 0) && ("DOCUMENT".equals(workflowNavigatorTree.getSelection()[0].getData()))) {
			return true;
		}					    						
	}
	catch (Exception e) {
		return false;
	}	
	
	return false;
}	

}
