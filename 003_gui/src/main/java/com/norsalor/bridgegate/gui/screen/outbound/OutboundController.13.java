package com.norsalor.bridgegate.gui.screen.outbound;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.StatusbarManager;
import com.norsalor.bridgegate.gui.controller.TemplateController;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.plugin.Plugin;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class OutboundController extends TemplateController {
	static Display display = (Display)Session.getAttribute("DISPLAY");
	static Tree sourceHeaderTree;
	static Tree sourceBodyTree;
	static Tree sourceTrailerTree;
	static Label lblMessage = null;

	/**
	 * Attaches the same set of listeners to the header, body and trailer source trees. Each set
	 * only acts while the sash is in in/out map mode, except for the message label and the scroll
	 * refresh. The sash is read from the session once here, so the listeners stay bound to that
	 * sash instance.
	 */
	private static void addMappingTreeListner(){
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		final OutboundSash outboundSash = (OutboundSash)currentSash;
		sourceHeaderTree.addTreeListener( new TreeListener() {
			@Override
			public void treeCollapsed(TreeEvent event) {
				TreeItem currentItem = (TreeItem) event.item;
				TreeItem[] items = currentItem.getItems(); //children
				// On collapse, the mapping listeners are removed for the hidden children in both
				// directions. The first call handles source-to-target lines through oldItems, and
				// the second handles the reverse direction through inBoundOldItems. The loop calls
				// the same pair once per child, passing the whole child array each time.
				if (outboundSash.isInoutMap()){
					for(int k=0;k < items.length; k++){
						removeTreeMappingListnersOnCollapse(outboundSash,items,outboundSash.oldItems,getCurrentTargetTree(),sourceHeaderTree,true); //main source to target	
						removeTreeMappingListnersOnCollapse(outboundSash,items,outboundSash.inBoundOldItems,sourceHeaderTree,getCurrentTargetTree(),false);	
					}	
					refreshDrawLines();
				}
			}
			@Override
			public void treeExpanded(TreeEvent event) {
				if (outboundSash.isInoutMap() ){
					refreshDrawLines();
				}
			}

		});

		sourceHeaderTree.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent e) {
				if (outboundSash.isInoutMap()){
					TreeItem[] items = sourceHeaderTree.getSelection();
					// The previous selection in inBoundOldItems is handed to proceedWithKeyRelease
					// before it is replaced. Reordering these steps would lose the old selection
					// that the call compares against. Both branches below end with inBoundOldItems
					// holding exactly the current selection.
					outboundSash.proceedWithKeyRelease(items,outboundSash.inBoundOldItems,sourceHeaderTree,getCurrentTargetTree(),false);
					refreshDrawLines();
					if (!outboundSash.inBoundOldItems.isEmpty()){
						outboundSash.inBoundOldItems.clear();
						outboundSash.inBoundOldItems.addAll(0,Arrays.asList(items) );
					} else{
						outboundSash.inBoundOldItems.addAll(0,Arrays.asList(items) );
					}
				}
				// The selected item is shown in the message label even when map mode is off.
				showSourceTreeItem(sourceHeaderTree, lblMessage);
			}
		});

		sourceHeaderTree.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (outboundSash.isInoutMap() ){
					TreeItem[] items = sourceHeaderTree.getSelection();
					outboundSash.proceedWithKeyRelease(items,outboundSash.inBoundOldItems,sourceHeaderTree,getCurrentTargetTree(),false);
					refreshDrawLines();
					if (!outboundSash.inBoundOldItems.isEmpty()){
						outboundSash.inBoundOldItems.clear();
						outboundSash.inBoundOldItems.addAll(0,Arrays.asList(items) );
					} else{
						outboundSash.inBoundOldItems.addAll(0,Arrays.asList(items) );
					}
				}
				showSourceTreeItem(sourceHeaderTree,lblMessage);
			}
		});
		sourceHeaderTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent event) {
				if (outboundSash.isInoutMap()){
					ArrayList list = new ArrayList();
					TreeItem[] items =  sourceHeaderTree.getSelection();

					// Lines are redrawn before scrolling because every mapping line must be drawn,
					// not only the one behind this event. With several selected items, the last
					// item that has a mapping decides the final top item of the target tree.
					refreshDrawLines();
					for(int j =0; j < items.length;j++)	{
						list = getMappedItems(sourceHeaderTree,items[j],getCurrentTargetTree());

						if (list != null && list.size() > 0){
							TreeItem firstMappedItem = (TreeItem)list.get(0); //we pick the first item for the scroll, as we have to draw all the lines, not just from this event
							getCurrentTargetTree().setTopItem(firstMappedItem);
						}
					}
				}
			}
		});

		final ScrollBar v3Bar = sourceHeaderTree.getVerticalBar();
		v3Bar.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Dragging the scrollbar redraws through the false variant of refreshDrawLines.
				refreshDrawLines(false);
			}
		});

		sourceBodyTree.addTreeListener( new TreeListener() {
			@Override
			public void treeCollapsed(TreeEvent event) {
				TreeItem currentItem = (TreeItem) event.item;
				TreeItem[] items = currentItem.getItems(); //children
				if (outboundSash.isInoutMap()){
					for(int k=0;k < items.length; k++){
						removeTreeMappingListnersOnCollapse(outboundSash,items,outboundSash.oldItems,getCurrentTargetTree(),sourceBodyTree,true); //main source to target	
						removeTreeMappingListnersOnCollapse(outboundSash,items,outboundSash.inBoundOldItems,sourceBodyTree,getCurrentTargetTree(),false);	
					}	
					refreshDrawLines();
				}
			}
			@Override
			public void treeExpanded(TreeEvent event) {
				if (outboundSash.isInoutMap() ){
					refreshDrawLines();
				}
			}

		});

		sourceBodyTree.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent e) {
				if (outboundSash.isInoutMap()){
					TreeItem[] items = sourceBodyTree.getSelection();
					outboundSash.proceedWithKeyRelease(items,outboundSash.inBoundOldItems,sourceBodyTree,getCurrentTargetTree(),false);
					refreshDrawLines();
					if (!outboundSash.inBoundOldItems.isEmpty()){
						outboundSash.inBoundOldItems.clear();
						outboundSash.inBoundOldItems.addAll(0,Arrays.asList(items) );
					} else{
						outboundSash.inBoundOldItems.addAll(0,Arrays.asList(items) );
					}
				}
				showSourceTreeItem(sourceBodyTree, lblMessage);
			}
		});

		sourceBodyTree.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (outboundSash.isInoutMap() ){
					TreeItem[] items = sourceBodyTree.getSelection();
					outboundSash.proceedWithKeyRelease(items,outboundSash.inBoundOldItems,sourceBodyTree,getCurrentTargetTree(),false);
					refreshDrawLines();
					if (!outboundSash.inBoundOldItems.isEmpty()){
						outboundSash.inBoundOldItems.clear();
						outboundSash.inBoundOldItems.addAll(0,Arrays.asList(items) );
					} else{
						outboundSash.inBoundOldItems.addAll(0,Arrays.asList(items) );
					}
				}
				showSourceTreeItem(sourceBodyTree,lblMessage);
			}
		});

		sourceBodyTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent event) {
				if (outboundSash.isInoutMap()){
					ArrayList list = new ArrayList();
					TreeItem[] items =  sourceBodyTree.getSelection();

					refreshDrawLines();
					for(int j =0; j < items.length;j++)	{
						list = getMappedItems(sourceBodyTree,items[j],getCurrentTargetTree());

						if (list != null && list.size() > 0){
							TreeItem firstMappedItem = (TreeItem)list.get(0); //we pick the first item for the scroll, as we have to draw all the lines, not just from this event
							getCurrentTargetTree().setTopItem(firstMappedItem);
						}
					}
				}
			}
		});

		final ScrollBar v2Bar = sourceBodyTree.getVerticalBar();
		v2Bar.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				refreshDrawLines(false);
			}
		});

		sourceTrailerTree.addTreeListener( new TreeListener() {
			@Override
			public void treeCollapsed(TreeEvent event) {
				TreeItem currentItem = (TreeItem) event.item;
				TreeItem[] items = currentItem.getItems(); //children
				if (outboundSash.isInoutMap()){
					for(int k=0;k < items.length; k++){
						removeTreeMappingListnersOnCollapse(outboundSash,items,outboundSash.oldItems,getCurrentTargetTree(),sourceTrailerTree,true); //main source to target	
						removeTreeMappingListnersOnCollapse(outboundSash,items,outboundSash.inBoundOldItems,sourceTrailerTree,getCurrentTargetTree(),false);	
					}	
					refreshDrawLines();
				}
			}
			@Override
			public void treeExpanded(TreeEvent event) {
				if (outboundSash.isInoutMap() ){
					refreshDrawLines();
				}
			}

		});

		sourceTrailerTree.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent e) {
				if (outboundSash.isInoutMap()){
					TreeItem[] items = sourceTrailerTree.getSelection();
					outboundSash.proceedWithKeyRelease(items,outboundSash.inBoundOldItems,sourceTrailerTree,getCurrentTargetTree(),false);
					refreshDrawLines();
					if (!outboundSash.inBoundOldItems.isEmpty()){
						outboundSash.inBoundOldItems.clear();
						outboundSash.inBoundOldItems.addAll(0,Arrays.asList(items) );
					} else{
						outboundSash.inBoundOldItems.addAll(0,Arrays.asList(items) );
					}
				}
				showSourceTreeItem(sourceTrailerTree, lblMessage);
			}
		});

		sourceTrailerTree.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (outboundSash.isInoutMap() ){
					TreeItem[] items = sourceTrailerTree.getSelection();
					outboundSash.proceedWithKeyRelease(items,outboundSash.inBoundOldItems,sourceTrailerTree,getCurrentTargetTree(),false);
					refreshDrawLines();
					if (!outboundSash.inBoundOldItems.isEmpty()){
						outboundSash.inBoundOldItems.clear();
						outboundSash.inBoundOldItems.addAll(0,Arrays.asList(items) );
					} else{
						outboundSash.inBoundOldItems.addAll(0,Arrays.asList(items) );
					}
				}
				showSourceTreeItem(sourceTrailerTree,lblMessage);
			}
		});
		sourceTrailerTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent event) {
				if (outboundSash.isInoutMap()){
					ArrayList list = new ArrayList();
					TreeItem[] items =  sourceTrailerTree.getSelection();

					refreshDrawLines();
					for(int j =0; j < items.length;j++)	{
						list = getMappedItems(sourceTrailerTree,items[j],getCurrentTargetTree());

						if (list != null && list.size() > 0){
							TreeItem firstMappedItem = (TreeItem)list.get(0); //we pick the first item for the scroll, as we have to draw all the lines, not just from this event
							getCurrentTargetTree().setTopItem(firstMappedItem);
						}
					}
				}
			}
		});

		final ScrollBar v4Bar = sourceTrailerTree.getVerticalBar();
		v4Bar.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				refreshDrawLines(false);
			}
		});
	}

	/**
	 * Tears down the mapping panel and leaves the sash in plain outbound mode. The sash weights
	 * are stored in the session before the panels are disposed so they can be restored later.
	 * Listeners are removed in both directions, and the outbound mapping is dropped only when a
	 * target tree exists.
	 */
	public static void disposeMappingPanel(){

		StatusbarManager.setPanel2(LocalizedText.getLocalizedString("STAT_OUTBOUND"));
		calcPercentMapped();
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		OutboundSash outboundSash = (OutboundSash)currentSash;
		removeAllMappigTreeListners(outboundSash,true);
		removeAllMappigTreeListners(outboundSash,false);
		Session.setAttribute("SASH_FORM_WIDGETS",outboundSash.getWeights());
		if (getCurrentTargetTree() != null)outboundSash.removeOutboundMapping(getCurrentTargetTree());

		// The listener maps are cleared before the redraw, so refreshDrawLines no longer finds any
		// line to draw.
		clearListnersMaps();
		refreshDrawLines();
		Button btn = outboundSash.btnRemoveAllLines;
		Button btnShow = outboundSash.btnShowAllLines;
		// The two line buttons are disposed only when both exist, then the right composite is laid
		// out again to reclaim their space.
		if (btn != null && btnShow != null){
			btn.dispose();
			btnShow.dispose();
			btnShow = null;
			btn = null;
			outboundSash.rightComposite.layout();
		}
		SashForm mappingPanel = outboundSash.mapSash;
		if (mappingPanel != null){
			mappingPanel.dispose();
			outboundSash.mapSash = null;
		}
		// The single weight matches the tri-sash once the map sash has been disposed.
		outboundSash.triSashForm.setWeights(new int[]{46});
		outboundSash.setInoutMap(false);
	}

	/**
	 * Builds the key that traverseTree matches against the opposing panel, choosing the key layout
	 * from the type of the item's data. Loop data under an XML inbound dependency puts the field
	 * name first, while most other types use record, map name, parent. Any data type not listed
	 * passes null, so traverseTree gets no field key.
	 */
	public static void drawMappingLineToFromOutbound(Tree parentTree, TreeItem item, boolean rightToLeft, Tree OriginTree){ //this method handles the draw lines when the connected field/record is found in an opposing panel
		Object dataFrom = item.getData();
		String[] fieldValues = null;
		if(dataFrom instanceof Loop){
			String recordName = "";
			Loop fieldFrom = (Loop)dataFrom;
			// For a record loop control the record name comes from the source type. Every other
			// loop uses its own type as the record name.
			if("RECORD_LOOP_CONTROL".equals(fieldFrom.getType())){
				recordName = fieldFrom.getSourceType();
			}else{
				recordName = fieldFrom.getType();
			}
			String fieldName = fieldFrom.getLoopSourceName();
			String dataFromParent = fieldFrom.getParentString();
			if (isInboundDependencyXML() && fieldFrom.getField() != null){
				// A missing map name becomes an empty string so the key array never holds a null
				// map name.
				String fieldMapName = (fieldFrom.getField().getMapName() != null ? fieldFrom.getField().getMapName() : "");
				fieldValues = new String [] { fieldName, fieldMapName, dataFromParent };
			} else{
				fieldValues = new String [] { recordName, dataFromParent, fieldName }; 
			}
			traverseTree(parentTree, item, rightToLeft, OriginTree, fieldValues);			
		} else if(dataFrom instanceof Field){
			Field fieldFrom = (Field)dataFrom;
			fieldValues = getValuesFromItemData(fieldFrom);
			traverseTree(parentTree, item, rightToLeft, OriginTree, fieldValues);
		}else if(dataFrom instanceof VariableList){
			VariableList variableList = (VariableList)dataFrom;
			// Only variables that have a field map add a traversal. A list of three variables with
			// one null map draws lines for two.
			for(Object obj : variableList){
				Variable variable = (Variable)obj;
				HashMap fieldMap = variable.getFieldMap();
				if(fieldMap != null){
					String recordName = (String)fieldMap.get("RECORD_TYPE");
					String fieldName = (String)fieldMap.get("MAPNAME");
					String dataFromParent = (String)fieldMap.get("PARENT");
					fieldValues = new String [] { recordName, fieldName, dataFromParent }; 
					traverseTree(parentTree, item, rightToLeft, OriginTree, fieldValues);
				}
			}
		}else if(dataFrom instanceof Plugin){
			Plugin plugin = (Plugin)dataFrom;
			ArrayList pluginFieldList = plugin.getInboundFieldList();
			int length = pluginFieldList.size();
			for(int s=0;s < length;s++){
				Field pluginField = (Field)pluginFieldList.get(s);
				// Null entries in the plugin inbound list are skipped rather than traversed.
				if(pluginField != null){
					fieldValues = getValuesFromItemData(pluginField);
					traverseTree(parentTree, item, rightToLeft, OriginTree, fieldValues); 
				}
			}
		}else if(dataFrom instanceof CustomDBField){
			CustomDBField customDBField = (CustomDBField)dataFrom;
			ArrayList customdbFieldList = customDBField.getInboundFieldList();
			int length = customdbFieldList.size();
			for(int s=0;s < length;s++){
				Field customField = (Field)customdbFieldList.get(s);
				// Null entries in the custom DB inbound list are skipped the same way.
				if(customField != null){
					fieldValues = getValuesFromItemData(customField);
					traverseTree(parentTree, item, rightToLeft, OriginTree, fieldValues);
				}
			}
		}else if(dataFrom instanceof ConditionalFields){
			ConditionalFields conditinalFields = (ConditionalFields)dataFrom;
			Condition condition = conditinalFields.getCondition();

			ArrayList<Condition> Conditionlist = condition.getConditionList();
			Iterator conditionItr = Conditionlist.listIterator();
			// Each condition can name two fields, so the tree is traversed twice per condition. A
			// condition with N entries gives 2N traversals.
			while(conditionItr.hasNext()){
				Condition cond = (Condition)conditionItr.next();

				String recordName = cond.getRecordType();
				String fieldName = cond.getMapName();
				String dataFromParent = cond.getParentString();
				fieldValues = new String [] { recordName, fieldName, dataFromParent }; 

				traverseTree(parentTree, item, rightToLeft, OriginTree, fieldValues);

				String recordName2 = cond.getRecordType2();
				String fieldName2 = cond.getMapName2();
				String dataFromParent2 = cond.getParentString2();
				fieldValues = new String [] { recordName2, fieldName2, dataFromParent2 }; 
				traverseTree(parentTree, item, rightToLeft, OriginTree, fieldValues);					
			}
		}else if(dataFrom instanceof FieldGroup){
			FieldGroup fgFrom = (FieldGroup)dataFrom;
			String recordName = (fgFrom.getRecordType() != null ? fgFrom.getRecordType() : "");
			// A field group has no single field, so the fixed name INTERNAL_ALL is used. It only
			// matches when the other side of the map is also a field group.
			String fieldName = "INTERNAL_ALL"; //we assume the other side of the map will be a field group
			String dataFromParent = (fgFrom.getParentStringSimple() != null ? fgFrom.getParentStringSimple() : "");
			fieldValues = new String [] {recordName, fieldName, dataFromParent };
			traverseTree(parentTree, item, rightToLeft, OriginTree, fieldValues);
		}else if(isInboundDependencyXML() && dataFrom instanceof com.norsalor.bridgegate.Record && ((com.norsalor.bridgegate.Record)dataFrom).isXMLRepeatingElement()){
			com.norsalor.bridgegate.Record xmlRepeatFrom = (com.norsalor.bridgegate.Record)dataFrom;
			String recordName = (xmlRepeatFrom.getRecordType() != null ? xmlRepeatFrom.getRecordType() : "");
			String fieldName = xmlRepeatFrom.getName();//this is the name of the xmlRepeatFrom field itself.. 
			String dataFromParent = (xmlRepeatFrom.getParentStringSimple() != null ? xmlRepeatFrom.getParentStringSimple() : "");
			// For an XML repeating element the element's own name leads the array, ahead of the
			// record type. This keeps the same name-first layout as the XML Loop branch above.
			fieldValues = new String [] {fieldName, recordName, dataFromParent };
			traverseTree(parentTree, item, rightToLeft, OriginTree, fieldValues);
		}else{
			traverseTree(parentTree, item, rightToLeft, OriginTree, null);	
		}
	}

	/**
	 * Takes the top-level items before entering syncExec, then runs the recursive match on the
	 * display thread and waits for it. When tree is null nothing is drawn and no UI work is
	 * queued.
	 */
	public static void traverseTree(final Tree tree, final TreeItem itemFrom, final boolean rightToLeft, final Tree OriginTree, final String[] fieldValues){
		if(tree != null){
			final TreeItem[]  items = tree.getItems();
			display.syncExec(new Runnable(){
				@Override
				public void run() {
					traverseRecurse(tree,items,itemFrom,rightToLeft,OriginTree,fieldValues);	
				}
			});
		}
	}
}
