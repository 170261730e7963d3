package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.controller.TemplateController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.plugin.Plugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class OutboundController extends TemplateController {

	static Tree sourceHeaderTree;
	static Tree		sourceBodyTree;
	static Tree		sourceTrailerTree;

	//maps for destination tree listners
	static HashMap destinationTreePaintListnerMap = new HashMap();
	//maps for mapping panel tree listners
	static HashMap treeMapPaintListnerMap = new HashMap();

	static HashMap destinationPaintListnerMapInBound = new HashMap();

	static HashMap treeMapPaintListnerMapInBound = new HashMap();




	/**
	 * This will draw line for those nodes which are mapped with a plugin.
	 */
	private static boolean drawLineToPluginTypeField(Plugin plugin,String[] fieldValues, Tree tree,TreeItem item, TreeItem itemFrom, boolean rightToLeft) {

		String[] fieldStrings = null;
		Object data = itemFrom.getData();
		boolean flag = false;
		if(data instanceof Field){

			//fetching all plugin source nodes.
			ArrayList pluginFieldList = plugin.getInboundFieldList();

			for(int s=0;s<pluginFieldList.size();s++){

				Field pluginField = (Field)pluginFieldList.get(s);
				fieldStrings = getValuesFromItemData(pluginField);

				if(fieldStrings!=null && fieldValues!=null){

					if(Arrays.equals(fieldStrings, fieldValues)){

						//expand the tree parents.
						expandParentNodes(item);
						flag = drawLineOnDestinationTreeAndMappingPanel(tree,item, itemFrom, rightToLeft);

						//if in case line is created, then leave the iteration.
						if(flag){
							break;
						}

					}

				}
			}
		}
		return flag;
	}


	public static String getParentName(Field field) {

		if(field!=null) {

			com.norsalor.bridgegate.Record parentRecord = field.getParentRecord();

			StringBuilder buff = new StringBuilder();
			if(parentRecord!=null) {

				// The loop stops at the top record, so the root adds nothing. With records A > B >
				// C and the field in C, it adds C.getParent() and then B.getParent(), each placed
				// in front of the earlier text.
				while(parentRecord.getParentRecord()!=null) {
					buff.insert(0, "\u001e"+parentRecord.getParent());
					parentRecord = parentRecord.getParentRecord();

				}
				String parentRecsParentRecType = field.getParentRecord().getParentRecord()!=null ? field.getParentRecord().getParentRecord().getRecordType():"";
				// For inbound dependency XML, a field whose record type equals its grandparent
				// record's type also gets its own record type added to the end. This keeps such
				// keys apart from their parent's keys.
				if(isInboundDependencyXML()  && field.getRecordType()!=null &&  field.getRecordType().equals(parentRecsParentRecType)) {
					buff.append("\u001e" + field.getRecordType());
				}

				String retVal = buff.toString().trim();
                // Records nested under the root still need the "NONE" lead, so keys from
                // getParentName and from Condition/Variable data can match.
                if(!retVal.startsWith("NONE")) {
                    retVal = "NONE\u001e" + retVal;
                }
				return retVal.trim();

			}else {
				if(field.getParent()==null) {
					return "NONE";
				}else {
					return field.getParent();
				}
			}

		}else {
			return "";
		}
	}

	/**
	 * Unlike getParentName, this walks every record up to and including the root and uses record
	 * names, not getParent().
	 */
	public static String getParentNameOfField(Field field) {

		if(field!=null) {

			com.norsalor.bridgegate.Record parentRecord = field.getParentRecord();

			StringBuilder buff = new StringBuilder();
			if(parentRecord!=null) {

				while(parentRecord!=null) {

					buff.insert(0, "\u001e"+parentRecord.getName());
					parentRecord = parentRecord.getParentRecord();

				}
				String retVal = buff.toString().trim();
				if(!retVal.startsWith("NONE")) {
					retVal = "NONE\u001e" + retVal;
				}

				return retVal.trim();

			}else {
				if(field.getParent()==null) {
					return "NONE";
				}else {
					return field.getParent();
				}
			}

		}else {
			return "";
		}
	}

	/**
	 * Key used to match source and target nodes: record type, map name and parent path. Null parts
	 * become "". For a null field the array still has length 3, and every entry is null.
	 */
	public static String[] getValuesFromItemData(Field field) {

		String[] fieldValue = new String[3];
		if(field!=null) {

			fieldValue[0] = field.getRecordType()!=null?field.getRecordType():"";
			fieldValue[1] = field.getMapName()!=null?field.getMapName():"";
			fieldValue[2] = getParentName(field);

		}
		return fieldValue;
	}


	/**
	 * Returns null for a null field, unlike getValuesFromItemData. Slot 0 holds the field type,
	 * but only when the record type is non-null.
	 */
	public static String[] getValuesFromAnItem(Field field) {

		String[] fieldValue = new String[3];
		if(field!=null) {

			fieldValue[0] = field.getRecordType()!=null?field.getFieldType():"";
			fieldValue[1] = field.getDescr()!=null?field.getDescr():"";
			fieldValue[2] = getParentName(field);

		}else
			return null;

		return fieldValue;
	}

	/**
	 * Draws the dotted line once right away. It also registers paint listeners so the line is
	 * drawn again on every repaint. The listeners are stored under a key so
	 * removeAllMappingTreeListners can detach them later.
	 */
	private static boolean drawLineOnDestinationTreeAndMappingPanel(Tree tree,TreeItem item, TreeItem itemFrom, boolean rightToLeft) {

		//------------------code for creating dotted line on destination node -----------------

		Rectangle itemRectangle = item.getBounds();

		Rectangle parentRectangle = tree.getBounds();

		Rectangle fromRectangle = itemFrom.getBounds();

		GC gc = new GC(tree);
		gc.setLineStyle(SWT.LINE_DOT);

		if(rightToLeft){

			// Right-to-left runs from the item's right edge across the tree width. The other
			// direction starts 10 pixels left of the item.
			gc.drawLine(itemRectangle.x + itemRectangle.width, itemRectangle.y + itemRectangle.height/2, itemRectangle.x + parentRectangle.width, itemRectangle.y + itemRectangle.height/2);

		}else{

			gc.drawLine(itemRectangle.x-10, itemRectangle.y + itemRectangle.height/2, itemRectangle.x - parentRectangle.width, itemRectangle.y + itemRectangle.height/2);
		}

		// A GC made on a control must be disposed, or the native graphics handle leaks.
		gc.dispose();

		//---------------code for storing dotted line listener in  a map for further referefnce -------------

		TreePaintListner paintistner = new TreePaintListner(tree, null, item, itemFrom, rightToLeft,false,0);

		tree.addPaintListener(paintistner);

		TreeItem parentItem = itemFrom.getParentItem();

		if(parentItem==null){
			parentItem = itemFrom;
		}

		// removeAllMappingTreeListners rebuilds this key with the same formula from the item
		// itself. Both must stay identical, or listeners can no longer be found. Top-level items
		// use their own text as the parent text.
		String key = parentItem.getText()+itemFrom.getText()+itemFrom.hashCode();

		// Direction picks the map pair. Right-to-left uses the outbound maps, and the other
		// direction uses the InBound maps.
		HashMap map = rightToLeft?destinationTreePaintListnerMap:destinationPaintListnerMapInBound;


		addInHashMap(map,key,paintistner, item);



		//----------------------- code for creating dotted line on mapping panel's vertical line -------------------------

		//fetching the current sash
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");

		// Assumes the session's current sash is an OutboundSash; any other type throws
		// ClassCastException.
		OutboundSash outboundSash = (OutboundSash) currentSash;

		//fetching the tree associate with mapping panel
		Tree testForm = outboundSash.mapTree;

		//calculating the bounds of the mapping panel
		Rectangle sashRectangle = testForm.getBounds();

		//creating gc against the tree to draw the dotted line
		GC sashgc = new GC(testForm);

		sashgc.setLineStyle(SWT.LINE_DOT);

		if(rightToLeft){

			sashgc.drawLine(sashRectangle.x, itemRectangle.y + fromRectangle.height/2, sashRectangle.x + sashRectangle.width,fromRectangle.y + fromRectangle.height/2);

		}else{

			sashgc.drawLine(sashRectangle.x + sashRectangle.width,itemRectangle.y + itemRectangle.height/2, sashRectangle.x, fromRectangle.y + fromRectangle.height/2);
		}

		sashgc.dispose();




		//------------------code for storing dotted line listener in  a map for further referefnce(mapping panels specific) -------------


		TreePaintListner mapPaintListner = new TreePaintListner(null,outboundSash.mapTree, item, itemFrom, rightToLeft,false,0);

		testForm.addPaintListener(mapPaintListner);

		HashMap map2 = rightToLeft?treeMapPaintListnerMap:treeMapPaintListnerMapInBound;

		addInHashMap(map2,key,mapPaintListner, item);

		return true;
	}

	/**
	 * Each key maps to a list of {listener, item} pairs, so one source item can have several
	 * lines. A key present with a null value is replaced by a new list.
	 */
	public static void addInHashMap(HashMap map,String key,Object obj, TreeItem item){

		if(map.containsKey(key) && map.get(key)!=null){

			ArrayList list = (ArrayList)map.get(key);

			Object[] coupledValue2 = new Object[2];
			coupledValue2[0] = obj;
			coupledValue2[1] = item;
			list.add(coupledValue2);


		}else{

			ArrayList listnew = new ArrayList();

			Object[] coupledValue = new Object[2];
			coupledValue[0] = obj;
			coupledValue[1] = item;

			listnew.add(coupledValue);

			map.put(key,listnew);
		}

	}

	/**
	 * Redraws all three trees, but only in in/out map mode. That repaint makes the stored
	 * listeners draw their lines again.
	 */
	public static void refreshDrawLines(){

		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");

		OutboundSash outboundSash = (OutboundSash) currentSash;

		if(outboundSash.isInoutMap()){

			Tree sourceBodyTree = getCurrentSourceTree();

			Tree bodyTree = getCurrentTargetTree();
			outboundSash.mapTree.redraw();

			bodyTree.redraw();

			sourceBodyTree.redraw();

		}

	}

	/**
	 * Redraws the mapping tree plus only the side for the given direction.
	 */
	public static void refreshDrawLines(boolean rightToLeft){

		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");

		OutboundSash outboundSash = (OutboundSash) currentSash;

		if(outboundSash.isInoutMap()){

			Tree sourceBodyTree = getCurrentSourceTree();

			Tree bodyTree = getCurrentTargetTree();

			outboundSash.mapTree.redraw();
			if(!rightToLeft){
				sourceBodyTree.redraw();
			}else{
				bodyTree.redraw();
			}

		}

	}


	/**
	 * Expands item and each ancestor that has a parent. The top-level item is never expanded by
	 * this loop.
	 */
	private static void expandParentNodes(TreeItem item){
		if(item!=null){
            while (true) {
                if (!(item.getParentItem() != null)) break;
                item.setExpanded(true);
                item = item.getParentItem();
            }
		}
	}

	public static void createMappingModeHelp() {
		//fetch current sash.
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");

		OutboundSash outboundSash = (OutboundSash) currentSash;

		ViewForm templatePropertiesViewForm = outboundSash.templatePropertiesViewForm;

		templatePropertiesViewForm.setContent(null);

		Composite helpComposite = new Composite(templatePropertiesViewForm,SWT.NONE);

		helpComposite.setLayout(new FormLayout());

		Label lblIcon = new Label(helpComposite,SWT.LEFT);

		lblIcon.setImage(ImageManager.imgHelpIcon16);

		Label lblCaption = new Label(helpComposite,SWT.LEFT);

		lblCaption.setText(LocalizedText.getLocalizedString("LBL_HELP"));

		FormData data = new FormData();

		data.top = new FormAttachment(0,2);
		data.left = new FormAttachment(0,2);

		lblIcon.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0,4);
		data.left = new FormAttachment(lblIcon,5);
		lblCaption.setLayoutData(data);

		// The help path is resolved from the process working directory. It goes to
		// "../docs/<RESOURCE_PATH>/...", so it depends on where the application is started.
		File file = new File(".");

		String url = file.getAbsolutePath()+"/../docs/"+Session.getAttribute("RESOURCE_PATH")+"/Workbench/screens/outbound/dragdrop.html";

		Browser browser = Session.createHelpScreen(templatePropertiesViewForm, url);

		templatePropertiesViewForm.setTopLeft(helpComposite);

		templatePropertiesViewForm.setTopRight(null);

		templatePropertiesViewForm.setContent(browser);

		// Layout is needed after swapping the ViewForm content, or the new controls are not sized.
		outboundSash.triSashForm.layout();

		Utils.changeStyles(helpComposite);

	}

	/**
	 * leftToRight selects the outbound old items and maps; otherwise the inbound ones are used.
	 * Trees are only redrawn when there were old items to clear.
	 */
	public static void removeAllMappigTreeListners(OutboundSash outboundSash, boolean leftToRight){


		//determining origin tree.
		Tree originTree = leftToRight? getCurrentTargetTree():getCurrentSourceTree();

		//determining source tree(from which line orignate).
		Tree sourcetTree = leftToRight? getCurrentSourceTree():getCurrentTargetTree();

		//determining the old items list from where line originate.
		List oldItems = leftToRight?outboundSash.oldItems:outboundSash.inBoundOldItems;

		if(originTree!=null && sourcetTree!=null){

			//finally calling the method to remove the treeListners.
			removeAllMappingTreeListners(outboundSash, originTree, sourcetTree, oldItems, leftToRight);

			if(!oldItems.isEmpty()){

				//redrawing the lines for all trees.
				refreshDrawLines();

			}

		}

	}


	/**
	 * For each old item still alive, this detaches and forgets its listeners in all three maps:
	 * destination, middle panel and origin. Keys follow the same parent-text + text + hashCode
	 * formula used when they were stored.
	 */
	public static void removeAllMappingTreeListners(OutboundSash outboundSash, Tree originTree, Tree sourcetTree,List oldItems,boolean leftToRight){


		//fetch the destination tree pain tlistement map.
		HashMap map = leftToRight?destinationTreePaintListnerMap:destinationPaintListnerMapInBound;

		//fetch the target tree pain tlistement-- middle-panel.
		HashMap mapMiddle = leftToRight?treeMapPaintListnerMap:treeMapPaintListnerMapInBound;

		//fetch the target tree pain tlistement.
		HashMap originMap = leftToRight?OutboundSash.originTreePaintListnerMap:OutboundSash.originPaintListnerMapInBound;


		int length = 0;

		if(oldItems!=null){

			int size = oldItems.size();

			for(int i=0;i<size;i++){

				TreeItem childItem = (TreeItem) oldItems.get(i);

				// Disposed items are skipped, because getText() on them would throw. Their map
				// entries are left as they are.
				if(childItem.isDisposed()){
					continue;
				}

				TreeItem parentItem = childItem.getParentItem();

				if(childItem!=null && parentItem == null){

					parentItem = childItem;
				}

				if(!childItem.isDisposed() && !parentItem.isDisposed()){

					String key = parentItem.getText()+childItem.getText()+childItem.hashCode();

					//fetch all listners for a key
					ArrayList mapList = (ArrayList)map.get(key);

					if(mapList!=null && mapList.size()>0){

						length = mapList.size();

						for(int k=0;k<length;k++){

							Object[] coupledValue = (Object[])mapList.get(k);

							TreePaintListner listner = (TreePaintListner) coupledValue[0];

							if(listner!=null)
								//removing the listner from the destination tree.
								sourcetTree.removePaintListener(listner);
						}
					}


					//remove now mapping from maps also.
					map.remove(key);


					//fetch all listners for a key
					ArrayList mapMiddleList = (ArrayList)mapMiddle.get(key);

					if(mapMiddleList!=null && mapMiddleList.size()>0){

						length = mapMiddleList.size();

						for(int k=0;k<length;k++){

							Object[] coupledValue = (Object[])mapMiddleList.get(k);
							//get the tree paint listner from the association
							TreePaintListner listner2 = (TreePaintListner)coupledValue[0];
							//if not null, then remove the paintlistner from the tree.
							if(listner2!=null){
								outboundSash.mapTree.removePaintListener(listner2);
							}
						}
					}


					//remove the map .
					mapMiddle.remove(key);


					//fetch all listners for a key
					ArrayList originMapList = (ArrayList)originMap.get(key);

					if(originMapList!=null && originMapList.size()>0){

						length = originMapList.size();

						for(int k=0;k<length;k++){

							Object[] coupledValue = (Object[])originMapList.get(k);
							//converting it into proper listner.
							OriginTreePaintListner listner = (OriginTreePaintListner)coupledValue[0];
							//if listner is not mpty then remove listner from tree.
							if (listner != null) {
								originTree.removePaintListener(listner);
							}
						}
					}

					//remove the map .
					originMap.remove(key);

				}
			}
		}


	}

	/**
	 * Only empties the lookup maps. Listeners already attached to trees are not removed here.
	 */
	public static void clearListnersMaps(){

		//clear the map of destination tree(left tree listeners)


		if(!destinationTreePaintListnerMap.isEmpty()){


			destinationTreePaintListnerMap.clear();

			//clear the map of middle tree (mapping pane listeners)
		}

		if(!treeMapPaintListnerMap.isEmpty()){

			treeMapPaintListnerMap.clear();
		}

		if(!treeMapPaintListnerMapInBound.isEmpty()){

			treeMapPaintListnerMapInBound.clear();
		}

		if(!destinationPaintListnerMapInBound.isEmpty()){

			destinationPaintListnerMapInBound.clear();
		}


		if(!OutboundSash.outboundTreeListnerMap.isEmpty()){

			OutboundSash.outboundTreeListnerMap.clear();
		}

		if(!OutboundSash.outbound_RectTreeMap.isEmpty()){

			OutboundSash.outbound_RectTreeMap.clear();
		}

	}


	/**
	 * Index 0, 1 and 2 give the header, body and trailer source trees. Any other index gives null.
	 */
	public static Tree getPreviousSelectedTree(int index){

		try{

			if(index == 0) {
				return sourceHeaderTree;
			}else if(index == 1) {
				return sourceBodyTree;
			}else if(index == 2) {
				return sourceTrailerTree;
			}

		}catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}


	/**
	 * Walks the visible part of the tree. Every item is synchronized, but children are only
	 * visited when their parent is expanded, because collapsed rows have no usable bounds.
	 */
	public static void removeTreeMappingListnersOnCollapse(OutboundSash outboundSash, TreeItem[] items, List oldItems, Tree sourceTree, Tree originTree, boolean rightToLeft){

		if(items!=null && items.length>0){

			for(int i=0;i<items.length;i++){

				TreeItem treeItem = items[i];

				if(treeItem.getItemCount()>0){

					if(treeItem.getExpanded()){

						synchronizeNewWithOldItems(outboundSash, treeItem, oldItems, sourceTree, originTree, rightToLeft);

						removeTreeMappingListnersOnCollapse(outboundSash, treeItem.getItems(), oldItems,sourceTree, originTree, rightToLeft);

					}else{
						synchronizeNewWithOldItems(outboundSash, treeItem, oldItems,sourceTree, originTree, rightToLeft);
					}

				}else{
					synchronizeNewWithOldItems(outboundSash, treeItem, oldItems,sourceTree, originTree, rightToLeft);
				}
			}
		}
	}


	/**
	 * Turns the item's data into one or more three-part keys (record type, map name, parent path).
	 * Each key is checked against oldItems. The data type decides how many keys are made: one per
	 * Variable, inbound field or condition side.
	 */
	public static void synchronizeNewWithOldItems(OutboundSash outboundSash,TreeItem item, List oldItems,Tree sourceTree, Tree originTree, boolean rightToLeft){

		//fetching the item object

		Object itemData = item.getData();

		Field itemField = null;

		String fieldsValue[] = null;

		//if instance of Field
		if( itemData instanceof Field){

			itemField = (Field) itemData;

			fieldsValue = getValuesFromItemData(itemField);

			//call to synchronize and draw lines accrodingly.
			synchronizedWithOldItems(fieldsValue,outboundSash,oldItems, sourceTree, originTree, item,rightToLeft);

		}else if(itemData instanceof VariableList){			//if instance of Variable List.

			VariableList variableList = (VariableList) itemData;

			if(variableList!=null && variableList.size()>0){

				for (Variable variable : variableList) {

					HashMap fieldMap = variable.getFieldMap();

					if(fieldMap!=null){

						// Variables carry their key parts as map entries, not as a Field, so
						// missing entries stay null.
						String recordName1 = (String)fieldMap.get("RECORD_TYPE");
						String fieldName1 = (String)fieldMap.get("MAPNAME");
						String dataFromParent1 = (String)fieldMap.get("PARENT");
						fieldsValue = new String[]{recordName1, fieldName1, dataFromParent1 };

						//call to synchronize and draw lines accrodingly.
						synchronizedWithOldItems(fieldsValue,outboundSash,oldItems, sourceTree, originTree, item,rightToLeft);
					}

				}

			}

		}else if(itemData instanceof CustomDBField){	//if instance of Custom DB Field

			CustomDBField customDBField = (CustomDBField) itemData;

			//fetching all custom source nodes.
			ArrayList customDBFieldList = customDBField.getInboundFieldList();

			for(int s=0;s<customDBFieldList.size();s++){

				Field custField = (Field)customDBFieldList.get(s);

				fieldsValue = getValuesFromItemData(custField);

				//call to synchronize and draw lines accrodingly.
				synchronizedWithOldItems(fieldsValue,outboundSash, oldItems, sourceTree, originTree, item,rightToLeft);

			}


		}else if (itemData instanceof Plugin){	//if instance of Plugin

			Plugin plugin = (Plugin) itemData;

			//fetching all plugin source nodes.
			ArrayList pluginFieldList = plugin.getInboundFieldList();

			for(int s=0;s<pluginFieldList.size();s++){

				Field pluginField = (Field)pluginFieldList.get(s);

				fieldsValue = getValuesFromItemData(pluginField);

				//call to synchronize and draw lines accrodingly.
				synchronizedWithOldItems(fieldsValue, outboundSash,  oldItems,sourceTree, originTree, item,rightToLeft);

			}


		}else if(itemData instanceof ConditionalFields){	//if instance of ConditionalFields


			ConditionalFields conditinalFields = (ConditionalFields) itemData;

			Condition condition = conditinalFields.getCondition();

			ArrayList<Condition> conditionList = condition.getConditionList();


			// Each condition is checked twice, once for its first operand and once for its second.
			// The same array is refilled between the two calls.
			for (Condition cond : conditionList) {


				String str[] = new String[3];
				if(condition!=null) {
					str[0] = cond.getRecordType();
					str[1] = cond.getMapName();
					str[2] = cond.getParentString();
				}


				//call to synchronize and draw lines accrodingly.
				synchronizedWithOldItems(str, outboundSash,oldItems, sourceTree, originTree, item,rightToLeft);


				String recordName2 = cond.getRecordType2();
				String fieldName2 = cond.getMapName2();
				String dataFromParent2 = cond.getParentString2();

				str[0] = recordName2;
				str[1] = fieldName2;
				str[2] = dataFromParent2;

				//call to synchronize and draw lines accrodingly.
				synchronizedWithOldItems(str, outboundSash,oldItems,sourceTree, originTree, item,rightToLeft);

			}

		}else if(itemData instanceof com.norsalor.bridgegate.Record){    //if instance of Record.

			com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record) itemData;

			String recordName = "";
			String itemDataParent = "";

			if(record!=null){

				recordName = record.getName();

				StringBuilder recordParentName = new StringBuilder();

				// The record's own key uses an empty map name and a parent path without the "NONE"
				// lead.
				while(record.getParentRecord()!=null){

					recordParentName.insert(0, "\u001e"+record.getParent());
					record = record.getParentRecord();

				}

				itemDataParent = recordParentName.toString().trim();

				String str[] = new String[]{recordName, "", itemDataParent};

				//call to synchronize and draw lines accrodingly.
				synchronizedWithOldItems(str, outboundSash,oldItems,sourceTree, originTree, item,rightToLeft);

			}

		}else if(itemData instanceof Loop){

			Loop loop = (Loop) itemData;

			String recordName = loop.getType();

			String itemDataParent = loop.getParentString();

			// In XML mode a loop is matched through its field's key. Otherwise it is matched by
			// its type and parent string.
			if(isXML()) {
				String[] fieldString = getValuesFromItemData(loop.getField());
				if(fieldString!=null && fieldString.length>0){
					//call to synchronize and draw lines accrodingly.
					synchronizedWithOldItems(fieldString, outboundSash,oldItems, sourceTree, originTree, item,rightToLeft);
				}
			}else {
				String str[] = new String[]{recordName, "", itemDataParent};
				//call to synchronize and draw lines accrodingly.
				synchronizedWithOldItems(str,outboundSash,oldItems, sourceTree, originTree, item,rightToLeft);
			}
		}


	}


}
