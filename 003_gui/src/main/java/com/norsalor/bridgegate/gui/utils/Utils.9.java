package com.norsalor.bridgegate.gui.utils;

import com.google.common.cache.LoadingCache;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.outbound.DataProvider;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.importUtils.dr.DocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.IDocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7DocRepAccessor;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7MessageTypes;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7MsgStructIds;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.UnicodeSupport;
import java.io.BufferedReader;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import org.apache.commons.beanutils.BeanComparator;
import org.apache.commons.collections.comparators.ComparatorChain;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class Utils {
    
    // Result of the last inbound data tree search: "TRUE" and the found item.
    static List<Object> selectedInboundDataTreeItemResultsList;
    
    // Map Repetition Index Combo values.
    public static String[] getMapRepetitionIndexComboValues(String screenType, boolean isLoopOverValue, boolean isTopMostLoopRecord){
        // Variable collection screens offer every option, including ALL_AS_MULTIPLE.
        if ("VARIABLE_COLLECTION".equals(screenType)) { // Variable loop values all possible.
            return new String[] {LocalizedText.getLocalizedString("CURRENT"), LocalizedText.getLocalizedString("FIRST"), LocalizedText.getLocalizedString("LAST"), LocalizedText.getLocalizedString("ALL_AS_STRING"), LocalizedText.getLocalizedString("ALL_AS_MULTIPLE")};
        }else if (isLoopOverValue && !isTopMostLoopRecord) { // Loop values minus "ALL" if we are loop over and not topmost loop record.
            return new String[] {LocalizedText.getLocalizedString("CURRENT"), LocalizedText.getLocalizedString("FIRST"), LocalizedText.getLocalizedString("LAST")};
        }else if (isLoopOverValue && isTopMostLoopRecord) { // Top most loop record.
            return new String[] {LocalizedText.getLocalizedString("FIRST"), LocalizedText.getLocalizedString("LAST")};
        }else{ // Default
            return new String[] {LocalizedText.getLocalizedString("CURRENT"), LocalizedText.getLocalizedString("FIRST"), LocalizedText.getLocalizedString("LAST"), LocalizedText.getLocalizedString("ALL_AS_STRING")};
        }
    }
    
    /**
     * Strip out letters from a number.
     * @param theNumber An integer to check for letters.
     * @param minimumOne True if the minimum is one and we want to minimize non-integer or zero values to be one.
     */
    public static String stripLettersFormNumeric(String theNumber, boolean minimumOne){
        String origValue = theNumber;
        try{
            boolean hasDigits = false;
            boolean hasNonDigits = false;
            String justDigits = "";
            // Digits are kept in order and everything else is dropped. "a0b12" becomes "012" and
            // then "12". "-5" becomes "5", because '-' counts as a non-digit.
            for (int i=0; i<theNumber.length(); i++){
                if (Character.isDigit(theNumber.charAt(i))){
                    hasDigits = true;
                    justDigits = justDigits + theNumber.charAt(i);
                }else{
                    hasNonDigits = true;
                }
            }       

            if ((hasDigits && hasNonDigits)){
                theNumber = justDigits;  
            }   

            // A string without digits, including the empty string, is returned unchanged.
            if (hasDigits){
                // Zero, in any form such as "0" or "00", becomes "1" when minimumOne is set.
                // Otherwise it becomes "0".
                if (Integer.parseInt(theNumber) == 0 && minimumOne){
                    theNumber = "1";
                }
                // Reparsing drops leading zeros: "007" becomes "7".
                theNumber = Integer.valueOf(theNumber).toString();
            }
            return theNumber;
        }catch(Exception ex){
            return origValue;
        }
    }


    /**
     * Checks if we should use the parent node for validation, or if we should 
     * run validation on the child node.
     */
    public static boolean useParentValidation(TreeItem item){
        boolean retVal = false;

        try{
            // Any failure, such as no parent item or parent data that is not a FieldGroupLoop,
            // leaves the result false.
            FieldGroupLoop fgl = (FieldGroupLoop)item.getParentItem().getData();
            if (fgl.isRepresentingRepeatingField()){
                retVal = true;
            }
        }catch(Exception e){
            // Do nothing
        }

        return retVal;
    }

    /**
     * Cache of message types per data type version.
     */
    public static final LoadingCache<String,ArrayList<HL7MessageTypes>> MessageTypes;

    public static ArrayList<HL7MessageTypes> retrieveMessageTypes(String dataType, String dataTypeVersion) throws Exception {
        if ("HL7".equals(dataType)) { // HL7 only
            // Cache load errors propagate to the caller here, unlike retrieveTriggerEvents, which
            // returns null on failure.
            return MessageTypes.get(dataTypeVersion);
        }else{
            // Data types other than HL7 have no message types and get null.
            return null;
        }
    }

    private static ArrayList<HL7MessageTypes> retrieveMessageTypesLoad(String dataTypeVersion) throws Exception {
        IDocRepFactory df = DocRepFactory.getHl7Factory();        
        HL7DocRepAccessor dr = (HL7DocRepAccessor)(Object)df.getDocRepository(dataTypeVersion);
        // The list returned by the accessor is sorted in place by its messageType bean property
        // and then cached, so callers share one sorted list per version.
        ArrayList<HL7MessageTypes> messageTypes = (ArrayList)dr.getMessageTypes();

        // Sort the messageTypes
        ComparatorChain compChain = new ComparatorChain();
        compChain.addComparator(new BeanComparator("messageType"));
        Collections.sort(messageTypes, compChain);

        return messageTypes;
    }
    
    /**
     * Cache of trigger events (message structures) per data type version.
     */
    public static final LoadingCache<String,ArrayList<HL7MsgStructIds>> TriggerEventsLoad;

    public static ArrayList<HL7MsgStructIds> retrieveTriggerEvents(String dataType, String dataTypeVersion) throws Exception {
        if ("HL7".equals(dataType)) { // HL7 only

            try{
                // Any load failure gives null, the same as a data type other than HL7.
                return TriggerEventsLoad.get(dataTypeVersion);
            } catch (Exception e) {
                return null;
            }

        }else{
            return null;
        }
    }

    private static ArrayList<HL7MsgStructIds> retrieveTriggerEventsLoad(String dataTypeVersion) throws Exception{
        IDocRepFactory df = DocRepFactory.getHl7Factory();        
        HL7DocRepAccessor dr = (HL7DocRepAccessor)(Object)df.getDocRepository(dataTypeVersion);
        ArrayList<HL7MsgStructIds> messageStructures = (ArrayList)dr.getMessageStructures();

        // Sort the message structures
        ComparatorChain compChain = new ComparatorChain();
        // Sorted ascending by the messageStructure bean property; the sorted list is what the
        // cache holds.
        compChain.addComparator(new BeanComparator("messageStructure"));
        Collections.sort(messageStructures, compChain);

        return messageStructures;
    }

    /**
     * Get an inbound data tree item string representation from a condition.
     */
    public static String getFindItem(Condition cond, boolean useSecondValues){    
        String findItem = null;
        try{
            String parent = cond.getParentString();
            String recType = cond.getRecordType();
            String fldName = cond.getMapName();
            
            if (useSecondValues){
                parent = cond.getParentString2();
                recType = cond.getRecordType2();
                fldName = cond.getMapName2();
            }
            
            // Get any potential renamed record type.
            String parentAndRecType = DataProvider.getRecordTypeForCombo(parent, recType, OutboundController.isInboundDependencyXML()); // will be combo type OR just record type
            // A null here means the record type could not be resolved, and the method returns
            // null. A null record from getRecordByType ends up in the catch and also yields null.
            if (parentAndRecType != null){ // successfully renamed.
                com.norsalor.bridgegate.Record rec = DataProvider.getRecordByType(parentAndRecType);
                // The parent path comes from the resolved record, but the last segment stays the
                // original recType.
                parentAndRecType = rec.getParentStringSimple() + "/" + recType;
                findItem = buildFindItem(parentAndRecType, fldName, recType);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return findItem;
    }

    /**
     * Get an inbound data tree item string representation from a Field.
     */
    public static String getFindItem(Field field){
        String findItem = null;
        try{          
            if (field != null){
                String parent = field.getParent();
                String parentStringSimple = field.getParentStringSimple();
                String recType = field.getRecordType();
                String fldName = field.getMapName();

                if (field.isXML){
                    if (parent == null){
                        parent = "NONE";
                    }
                    // The text "null" is compared here, not a null reference. A null
                    // parentStringSimple throws, is caught, and the method returns null.
                    if (parentStringSimple.equalsIgnoreCase("null")){
                        parentStringSimple = "NONE";
                    }
                    String parentAndRecType = parentStringSimple;
                    // When the map name equals the record type, the item is the element itself,
                    // and the record type is not added a second time.
                    if (fldName != null && !fldName.equals(recType)){
                        parentAndRecType = parentAndRecType + "/" + recType;
                    }
                    findItem = buildFindItem(parentAndRecType, fldName, recType);
                }else{ // Not XML.
                    String parentAndRecType = parentStringSimple + "/" + recType;
                    findItem = buildFindItem(parentAndRecType, fldName, recType);
                }
            }
            
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return findItem;
    }

    /**
     * Get an inbound data tree item string representation from a HashMap.
     */
    public static String getFindItem(HashMap<String,String> fieldMap){
        String findItem = null;
        try{
            String parentStringSimple = fieldMap.get("PARENT");
            String recType = fieldMap.get("RECORD_TYPE");
            String fldName = fieldMap.get("MAPNAME");

            String parentAndRecType = parentStringSimple + "/" + recType;
            findItem = buildFindItem(parentAndRecType, fldName, recType);
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return findItem;
    }

    /**
     * Get an inbound data tree item string representation from a Loop.
     */
    public static String getFindItem(Loop loop){
        String findItem = null;
        try{
            if (loop != null){
                String parent = loop.getParentString();
                String parentStringSimple = loop.getParentStringSimple();
                String cntrlType = loop.getType();

                String recType = loop.getSourceType();
                String fldName = loop.getLoopSourceName(); // could be collection!

                if (loop.isXML){
                    parentStringSimple = loop.getField() != null ? loop.getField().getParentStringSimple() : "";
                    // For XML loops the source name replaces the record type, so the path reflects
                    // the kind of loop.
                    recType = loop.getLoopSourceName(); // set to the key because we need to figure out what type of loop.
                    fldName = loop.getField() != null ? loop.getField().getMapName() : "";

                    // No fields, child loops or XML attributes.
                    if (loop.getFieldList().isEmpty() && !loop.hasChildLoops() && loop.getXMLAttributeList().isEmpty()){
                        String parentAndRecType = parent + "/" + recType;
                        if ("RECORD_LOOP_CONTROL".equals(cntrlType)){
                            parentAndRecType = loop.getSourceTypeParent() + "/" + loop.getSourceType();
                        }else if (recType != null && recType.contains("/") && parent.endsWith(recType.substring(0, recType.indexOf("/")))){
                            parentAndRecType = parentStringSimple + "/" + recType;
                        }else if ("NONE".equals(parent) && !parent.equals(parentStringSimple)){
                            parentAndRecType = parentStringSimple + "/" + recType;
                        }
                        findItem = buildFindItem(parentAndRecType, fldName, recType);
                    }else{ // Has fields, child loops or XML attributes.
                        // The field's record type is used only when the loop has none of its own.
                        if (recType == null && loop != null && loop.getField() != null && loop.getField().getRecordType() != null){ // Fall back to the field's record type.
                            recType = loop.getField().getRecordType();
                        }
                        String parentAndRecType = parent + "/" + recType;
                        if ("RECORD_LOOP_CONTROL".equals(cntrlType)){
                            parentAndRecType = loop.getSourceTypeParent() + "/" + recType;
                        }

                        findItem = buildFindItem(parentAndRecType, fldName, recType);
                    } 
                }else{ // Not XML.
                    String parentAndRecType = parentStringSimple + "/" + recType;
                    // Record loop controls take their parent from the source type parent rather
                    // than from the loop's own parent.
                    if ("RECORD_LOOP_CONTROL".equals(cntrlType)){
                        parentAndRecType = loop.getSourceTypeParent() + "/" + recType;
                    }
                    findItem = buildFindItem(parentAndRecType, fldName, recType);
                }            
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return findItem;
    }

    /**
     * Get an inbound data tree item string representation from a Variable.
     */
    public static String getFindItem(Variable var){
        return getFindItem(var.getFieldMap());
    }
    
    // For internal use only.
    private static String buildFindItem(String parentAndRecType, String fldName, String recType){
        String findItem = null;
        try{
            // Record selections and the count markers have no field segment of their own, so they
            // point at the record node, which ends with the record type. For example,
            // parentAndRecType "A/B" with recType "B" gives "A/B/B".
            if (fldName == null || fldName.trim().isEmpty() || "INTERNAL_ALL".equals(fldName) || "INTERNAL_TOTAL_RECTYPE_COUNT".equals(fldName) || "INTERNAL_CURRENT_RECTYPE_COUNT".equals(fldName)){ // Record or count.                    
                // With no field name and no record type there is nothing to point at, so the
                // result stays null.
                if (recType == null || recType.trim().isEmpty()){ // Check null.
                    // Do nothing.
                }else{
                    findItem = parentAndRecType + "/" + recType;
                }
            }else{ // Normal field, OR internal_current_line_count    
                // For a normal field, parentAndRecType "A/B" with fldName "C" gives "A/B/C".
                findItem = parentAndRecType + "/" + fldName;               
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return findItem;
    }
    
    // Selects a inbound data tree item in the tree.
    public static TreeItem setSelectedInboundDataTreeItem(String findItem, TreeItem selectedInboundDataTreeItem, TabFolder inboundDataTabFolder, TabItem inboundDataHeaderTab, TabItem inboundDataBodyTab, TabItem inboundDataTrailerTab, Tree inboundDataHeaderTree, 
        Tree inboundDataBodyTree, Tree inboundDataTrailerTree){
        
        return setSelectedInboundDataTreeItem(findItem, selectedInboundDataTreeItem, inboundDataTabFolder, inboundDataHeaderTab, inboundDataBodyTab, inboundDataTrailerTab, inboundDataHeaderTree, 
             inboundDataBodyTree, inboundDataTrailerTree, false);        
    }
    
    // Selects a inbound data tree item in the tree.
    public static TreeItem setSelectedInboundDataTreeItem(String findItem, TreeItem selectedInboundDataTreeItem, TabFolder inboundDataTabFolder, TabItem inboundDataHeaderTab, TabItem inboundDataBodyTab, TabItem inboundDataTrailerTab, Tree inboundDataHeaderTree, 
        Tree inboundDataBodyTree, Tree inboundDataTrailerTree, boolean fromElementScreen){
        
        try{
            boolean found = false;
            TreeItem[] headerItems = inboundDataHeaderTree.getItems();
            // Cleared before the search because the recursive lookup reports its match only by
            // filling this static list; a stale entry from an earlier call would otherwise be
            // taken as this call's result.
            selectedInboundDataTreeItemResultsList = null;
            // The header tree is always searched first, and a match there stops the search, so an
            // item path found in several trees resolves to the header.
            if (headerItems != null && headerItems.length > 0 && setSelectedInboundDataTreeItemRecurse(findItem, inboundDataHeaderTree, headerItems, selectedInboundDataTreeItem, fromElementScreen)){
                inboundDataTabFolder.setSelection(inboundDataHeaderTab);
                found = true;
            }  

            // Not in header. Check body.
            if (!found){ 
                TreeItem[] bodyItems = inboundDataBodyTree.getItems(); 
                // The body tree is searched only when OutboundController.isBody() is true, and the
                // trailer tree only when it is false, so at most one of the two is searched after
                // the header.
                if (bodyItems != null && bodyItems.length > 0 && OutboundController.isBody() && setSelectedInboundDataTreeItemRecurse(findItem, inboundDataBodyTree, bodyItems, selectedInboundDataTreeItem, fromElementScreen)){
                    inboundDataTabFolder.setSelection(inboundDataBodyTab);
                    found = true;
                }

                // Not in header or body. Check trailer.
                if (!found){ 
                    TreeItem[] trailerItems = inboundDataTrailerTree.getItems(); 
                    if (trailerItems != null && trailerItems.length > 0 && !OutboundController.isBody() && setSelectedInboundDataTreeItemRecurse(findItem, inboundDataTrailerTree, trailerItems, selectedInboundDataTreeItem, fromElementScreen)){
                        inboundDataTabFolder.setSelection(inboundDataTrailerTab);
                        found = true;
                    }  
                }
            }

            // Set it.
            if (found && selectedInboundDataTreeItemResultsList != null && selectedInboundDataTreeItemResultsList.size() > 1){
                // Index 1 holds the matched TreeItem and index 0 the "TRUE" marker. The result is
                // read from here because the recursive method's assignment to its parameter never
                // reaches this method.
                selectedInboundDataTreeItem = (TreeItem)selectedInboundDataTreeItemResultsList.get(1);
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }

        // Cleared again on every exit, including after an exception, so no TreeItem is kept
        // between searches.
        selectedInboundDataTreeItemResultsList = null;    
        return selectedInboundDataTreeItem;
    }

    // Recursive lookup.
    public static boolean setSelectedInboundDataTreeItemRecurse(String findItem, Tree tree, TreeItem[] items, TreeItem selectedInboundDataTreeItem, boolean fromElementScreen){
        boolean retVal = false;
        for (TreeItem item : items){
            // Nodes whose data is a String only group other nodes and never match; only their
            // children are searched.
            if (item.getData() instanceof String){ // Full Outline etc.
                retVal = setSelectedInboundDataTreeItemRecurse(findItem, tree, item.getItems(), selectedInboundDataTreeItem, fromElementScreen);
            }else{
                // The name built here must follow the same "parent/recordType/name" form that
                // buildFindItem produces, or equals never matches.
                String tmpMapName = buildTmpMapName(item, fromElementScreen);
                if (findItem.equals(tmpMapName)){
                    tree.showItem(item); // Scroll to item.
                    tree.setSelection(item); // Select item.
                    // This assignment changes only the local parameter. The caller learns of the
                    // match through selectedInboundDataTreeItemResultsList.
                    selectedInboundDataTreeItem = item;
                    retVal = true;
                    selectedInboundDataTreeItemResultsList = new ArrayList(2);
                    selectedInboundDataTreeItemResultsList.add(0, "TRUE");
                    selectedInboundDataTreeItemResultsList.add(1, item);
                    break;
                }else{                
                    retVal = setSelectedInboundDataTreeItemRecurse(findItem, tree, item.getItems(), selectedInboundDataTreeItem, fromElementScreen);
                }
            }
            // The search stops at the first match in depth-first tree order, so an earlier
            // duplicate path hides later ones.
            if (retVal){
                break;
            }
        }
        return retVal;
    }

    // Build internal name.
    private static String buildTmpMapName(TreeItem item, boolean fromElementScreen){
        String tmpMapName = null;
        try{
            TemplateItem templateItem = (TemplateItem)item.getData();
            if (fromElementScreen){
                String localParentAndRecType = ""; 
                if (templateItem instanceof Field){
                    localParentAndRecType = ((Field)templateItem).getParentStringSimple() + "/" + ((Field)templateItem).getRecordType();
                    tmpMapName = localParentAndRecType + "/" + ((Field)templateItem).getMapName();
                }else if ((Object)templateItem instanceof com.norsalor.bridgegate.Record){
                    if (((com.norsalor.bridgegate.Record)(Object)templateItem).isXMLRepeatingElement()){
                        localParentAndRecType = ((com.norsalor.bridgegate.Record)(Object)templateItem).getParentRecord().getParentStringSimple() + "/" + ((com.norsalor.bridgegate.Record)(Object)templateItem).getParentRecord().getRecordType();
                    }else{
                        localParentAndRecType = ((com.norsalor.bridgegate.Record)(Object)templateItem).getParentStringSimple() + "/" + ((com.norsalor.bridgegate.Record)(Object)templateItem).getRecordType();
                    }
                    tmpMapName = localParentAndRecType + "/" + ((com.norsalor.bridgegate.Record)(Object)templateItem).getName();
                } 
            }else{
                if (templateItem instanceof Field){ // Field                            
                    String parentAndRecType = ((Field)templateItem).getParentStringSimple() + "/" + ((Field)templateItem).getRecordType();
                    tmpMapName = parentAndRecType + "/" + ((Field)templateItem).getMapName();
                }else if ((Object)templateItem instanceof com.norsalor.bridgegate.Record){ // Record
                    String parentStringSimple = ((com.norsalor.bridgegate.Record)(Object)templateItem).getParentStringSimple();
                    String parentAndRecType = parentStringSimple + "/" + ((com.norsalor.bridgegate.Record)(Object)templateItem).getRecordType();
                    if (OutboundController.isInboundDependencyXML() && OutboundController.isXML()){
                        if (((com.norsalor.bridgegate.Record)(Object)templateItem).isXML && ((com.norsalor.bridgegate.Record)(Object)templateItem).getChildRecords().isEmpty() && ((com.norsalor.bridgegate.Record)(Object)templateItem).getFieldList().isEmpty()){
                            int idx = parentStringSimple.lastIndexOf(30);
                            parentAndRecType = parentStringSimple.substring(0, idx) + "/" + ((com.norsalor.bridgegate.Record)(Object)templateItem).getParent();
                        }
                    }
                    tmpMapName = parentAndRecType + "/" + ((com.norsalor.bridgegate.Record)(Object)templateItem).getName();
                }                                    
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return tmpMapName;
    }

    //Selects the next item starting with a pressed key
    public static void setComboSelectionByFirstChar(Combo aCombo, KeyEvent event){
        try{
            String currentText = aCombo.getText();
            boolean sameCharAsCurrent = currentText.toUpperCase().startsWith(String.valueOf(event.character).toUpperCase());
            int currentSelectedIndex = aCombo.getSelectionIndex();

            // if same char and not the last one, use what we find next
            int lastMatchedIndex = -1;

            String[] items = aCombo.getItems();
            // The sort applies to the array that getItems returned. Indexes into it pick the same
            // combo entries only when the combo already lists its items in case-insensitive order.
            java.util.Arrays.sort(items, String.CASE_INSENSITIVE_ORDER);
            for (int i=0; i<items.length;i++){
                String item = items[i];
                if (item.toUpperCase().startsWith(String.valueOf(event.character).toUpperCase())){
                    lastMatchedIndex = i;
                }
                // When the pressed key matches the current text's first letter, selection moves to
                // the first match after the current index; past the end it lands on the last
                // match, with no wrap to the top.
                if (sameCharAsCurrent &&
                    ((lastMatchedIndex > -1 && lastMatchedIndex > currentSelectedIndex) 
                    || (lastMatchedIndex > -1 && i == items.length-1))){
                    aCombo.select(lastMatchedIndex);
                    break;
                }else if (!sameCharAsCurrent && lastMatchedIndex > -1){
                    aCombo.select(lastMatchedIndex);
                    break;
                }
            }
        } catch (Throwable t) {
            // Failures are shown to the user rather than rethrown to the key listener.
            new ExceptionScreen(t);
        }
    }
    
    // Get Static Outbound Templates (templates without dependencies) for the group.
    public static String[] getSaticOutboundTemplates(String selectedGroupName){
        ArrayList retVal = new ArrayList();
        String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
        String accountName = (String)Session.getAttribute("ACCOUNT_NAME");

        File acctRootDir = new File(accountRoot + "/" + accountName);         
        File[] workflowGroupDirs = acctRootDir.listFiles();              
        if (workflowGroupDirs != null) { 
            for (int i=0; i<workflowGroupDirs.length; i++){
                File workflowGroupDir = workflowGroupDirs[i];
                // Group folders are matched case-insensitively.
                if (workflowGroupDir.isDirectory() && selectedGroupName.equalsIgnoreCase(workflowGroupDir.getName())){
                    File outboundDir = new File(workflowGroupDir.getAbsolutePath() + "/outbound_templates");
                    File [] files = outboundDir.listFiles();
                    if (files != null){
                        for (int j=0; j<files.length;j++) {
                            File file = files[j];
                            if (file.getAbsolutePath().toLowerCase().endsWith(".xml")){ // XML template files.
                                try{
                                    boolean hasDependency = false;
                                    // Read the template looking for a DEPENDENCIES line.
                                    BufferedReader in = UnicodeSupport.createBufferedReader(file, "UTF-8");                            
                                    String thisDependency = "";
                                    while ((thisDependency = in.readLine()) != null) {
                                        // Any DEPENDENCIES line counts as a dependency, except one
                                        // ending in an inbound_templates path with nothing after
                                        // it.
                                        if (thisDependency.indexOf("DEPENDENCIES") != -1 && !thisDependency.endsWith("/inbound_templates/\"/>")){
                                            hasDependency = true;
                                        }
                                        if (hasDependency) break;
                                    }
                                    if (!hasDependency){ // NO Dependency! Package it up!                                    
                                        String templateName = file.getName().substring(0, file.getName().lastIndexOf(".xml")).toLowerCase();
                                        // Entries take the form "group/template", lowercased, with
                                        // the .xml suffix removed.
                                        retVal.add((workflowGroupDir.getName() + "/" + templateName).toLowerCase());  
                                    } 
                                    in.close();
                                }catch (Exception e1){
                                    e1.printStackTrace();
                                }
                            }
                        } 
                    }
                }
            }
        }

        // Handle EMPTY.. SELECT.
        if (retVal.isEmpty()){
           // An empty result becomes a single EMPTY_COMBO entry, so the combo always has at least
           // one item.
           retVal.add(LocalizedText.getLocalizedString("EMPTY_COMBO")); 
        } else if (retVal.size() > 0){
            // Otherwise SELECT is placed first, so template names start at index 1.
            retVal.add(0, LocalizedText.getLocalizedString("SELECT"));
        }

        return (String[])retVal.toArray(new String[retVal.size()]);
    }
    
    /**
     * Removes the value from the string array.
     * @param str A String [] instance to remove a value from.
     * @param toRemove the value to remove from the string array.
     */
    public static String[] removeFromArray(String[] str, String toRemove){
        ArrayList tempList = new ArrayList();
        java.util.Collections.addAll(tempList, str);
        // Only the first element equal to toRemove is removed, and the order of the rest is kept;
        // if nothing matches, an equal copy comes back.
        tempList.remove(toRemove);
        return (String[])tempList.toArray(new String[tempList.size()]);
    }
    
    // Cache of EDI transaction sets per data type version.
    public static final LoadingCache<String,String[]> EDITransSet;
    
    /**
     * Retrieves a set of transaction sets for the data type/version
     */
    public static final String[] getEDITransSets(String dataTypeVersion){
        String[] retVal = null;
        try {
            // A load failure gives an empty array instead of an exception.
            retVal = EDITransSet.get(dataTypeVersion);
        } catch (Exception e) {
            retVal = new String[0];
        }
        return retVal;
    }
}
