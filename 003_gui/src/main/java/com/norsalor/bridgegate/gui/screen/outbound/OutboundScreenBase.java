/*
 * Shared base for outbound mapping screens. It holds the SWT widgets of the inbound data pane,
 * resolves field types and parent names for dependency matching, builds mapping data for system
 * record types, and localizes map names for combos. When an HL7 data type is chosen,
 * saveHL7DataTypeSelectionFocusLost replaces the selected template tree node with a new Field or
 * FieldGroupLoop. For a composite type, addElementsToField first fills the group model from
 * repository components, and processFieldList then mirrors that model into child TreeItems. Most
 * methods read static OutboundController state, such as the XML dependency flag, the header or
 * trailer section and the selected template.
 */
package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.EditRule;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.outbound.OutboundMappingData;
import com.norsalor.bridgegate.gui.screen.template.DataDepotScreen;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.importUtils.dr.RepositoryException;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7DataStructureComponents;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7DocRepAccessor;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.VariableItem;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.util.GeneralUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Plain base class whose protected widget fields are never assigned in this class, so they are
 * null until other code sets them.
 */
public class OutboundScreenBase {
    
    /**
     * Container, tab folder, tabs, scroll composites and trees of the inbound data pane, with one
     * tab, scroller and tree each for the header, body and trailer sections.
     */
    protected Composite inboundDataComposite;
    protected TabFolder  inboundDataTabFolder;

    protected TabItem    inboundDataHeaderTab;
    protected TabItem    inboundDataBodyTab;
    protected TabItem    inboundDataTrailerTab;
    
    protected Composite inboundDataHeaderScroller;
    protected Composite inboundDataBodyScroller;
    protected Composite inboundDataTrailerScroller;

    protected Tree inboundDataHeaderTree;
    protected Tree inboundDataBodyTree;
    protected Tree inboundDataTrailerTree;
    
    /**
     * Read by getInboundType, which only checks the selected record's own field type when this is
     * non-null and holds that same Record.
     */
    protected TreeItem selectedInboundDataTreeItem;

    protected String savedSourceType = "";
    

    protected Label lblMapRepetitionIndex;
    protected Combo cmbMapRepetitionIndex;
    protected Button btnInboundDatePattern;
    
    protected Button btnMaximizeMapUI; 
    protected Button btnMinimizeMapUI;
    
    protected Button btnCollapseMapUI;
    protected Button btnExpandMapUI;
    boolean isCollapseMapUI = false;
    
	/**
	 * Null by default, so refresh() does nothing until a DataDepotScreen is assigned.
	 */
	DataDepotScreen dds = null;


    /**
     * Get mapname from either source or root node.  Used for dependencies.
     * 
     * @param obj object to test for Loop or Field
     * @return String mapname or root node
     */
    public static String getParent(Object obj, Field field) {
    	// The field's own parent wins; only a null or empty value falls back to the object's
    	// parent. Because field is dereferenced first, it must not be null.
    	String retVal;
    	retVal = field.getParent();
    	// A Loop supplies its parent string and a Field supplies getParent(). For any other object
    	// the field's possibly empty or null value is returned unchanged.
    	if ((retVal == null || retVal.isEmpty()) && obj instanceof Loop) {
    		retVal = ((Loop) obj).getParentString();
    	} else if ((retVal == null || retVal.isEmpty()) && obj instanceof Field) {
    		retVal = ((Field) obj).getParent();
    	}
    	return retVal;    	
    }

    /* used for matching on fields or content used within dependencies */
    public String getInboundType(Field field) {
    	// Stays null when nothing matches; any exception along the way is printed and also yields
    	// null.
    	String retVal = null;
    	try {
	    	String recType = field.getRecordType();
	    	String mapName = field.getMapName();
	        // Session data types come from a called workflow. The workflow key must split on "/"
	        // into at least three parts; for example, "a/b/c" passes "a", "b" and "c" with the
	        // field's map name to the lookup.
	        if ("SESSION_DATA".equals(recType)) {
	            String wfKey = field.getWfItemWFKey();
	            if (wfKey != null) {
	                String[] ar = wfKey.split("/");
	                if (ar != null && ar.length > 2) {
	                	WorkflowItem item = WorkflowController.getWfItemFromCalledWorkFlow(field.getMapName(), ar[0], ar[1], ar[2]);
	                	// Only a VariableItem qualifies, and the type comes from the field of its
	                	// first variable. An empty variable list makes get(0) throw, which the
	                	// catch turns into a null result.
	                	if (item != null && item instanceof VariableItem) {
	                		VariableItem var = (VariableItem) item;
	                		if (var.getVariableList() != null && var.getVariableList().get(0) != null && var.getVariableList().get(0).getField() != null) {
	                             Field f = var.getVariableList().get(0).getField();
	                             retVal = f.getFieldType();
	                          }
	                	}
	                }
	            }
	        } else {
	            // For every other record type, the record definition is looked up by type name.
	            com.norsalor.bridgegate.Record record = DataProvider.getRecordByType(recType);
	            if (record != null && selectedInboundDataTreeItem != null) {
	                  // This check applies only when the dependency is XML and the selected
	                  // inbound tree item holds this same record. A map name equal to the record's
	                  // name then returns the record's own field type.
	                  if (selectedInboundDataTreeItem.getData() instanceof com.norsalor.bridgegate.Record && ((com.norsalor.bridgegate.Record) selectedInboundDataTreeItem.getData()).equals(record) && OutboundController.isInboundDependencyXML()) {
	                       String mapNameToCompareTo = record.getName();
	                       if (mapName != null && mapName.equals(mapNameToCompareTo)) {
	                          retVal = record.getFieldType();
	                       }
	                   }
	            }
	
	            // The field scan runs only when the record exists and the previous step found
	            // nothing.
	            if (record != null && retVal == null) {
	                  List<TemplateItem> fieldList = record.getFieldList();
	                  for (int i = 0; i < fieldList.size(); i++) {
	                	  Object obj = fieldList.get(i);
	                	  if (obj instanceof Field) {
		                    Field f = (Field) obj;
		                    String mapNameToCompareTo = "";
		                    // The comparison key depends on the format. XML dependencies compare
		                    // the attribute name for attributes and the element name otherwise;
		                    // other formats compare the field's map name.
		                    if (OutboundController.isInboundDependencyXML()) {
		                    	if (f.isAttribute()) {
		                    		mapNameToCompareTo = f.getAttribName();
		                    	} else {
		                    		mapNameToCompareTo = f.getElementName();
		                    	} 
		                    } else {
		                    	mapNameToCompareTo = f.getMapName();
		                    }
		                    
		                    // There is no break here, so when several fields match, the last one
		                    // in the list decides the type. Non-Field items such as loops are
		                    // skipped.
		                    if (mapName != null && mapName.equals(mapNameToCompareTo)) {
		                       retVal = f.getFieldType();
		                    }
	                  	}
	                  }
	            }
	        }
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
        return retVal;
    }

   
    /**
     * Checks if child loop or field is same as parent. Only applies when the inbound dependency is XML.
     * 
     * @param obj loop or child object
     * @param recType row record type name
     * @return true if child matches parent, otherwise false
     */
    public static boolean isChildDupeOfParent(Object obj, Field field, String recType) {
        // Always false unless the inbound dependency is XML.
        boolean retVal = false;
  
        if (OutboundController.isInboundDependencyXML()) {  
          try {
              if (obj instanceof Loop) {
                  String parentString = getParent(obj, field);
                  String delim = "\u001e";
                  String[] recordTypeParts = parentString.split(delim);
                  String lastParent = recordTypeParts[recordTypeParts.length - 1];
                  retVal = lastParent.equals(((Loop) obj).getType());
              } else if (field != null && recType != null) {
                  String parentString = field.getParent();
                  String delim = "\u001e";
                  String[] recordTypeParts = parentString.split(delim);
                  String lastParent = recordTypeParts[recordTypeParts.length - 1];
                  retVal = recType.equals(lastParent);
              }
          } catch(Throwable th) {
              System.out.println("<OutboundFieldScreenBase> Error calling isChildDupeOfParent()");
              retVal = false;
          }
        }
        
        return retVal;        
    }
    
    
    public void refresh() {
        if (dds != null) {
        	dds.populate();
        }
    }
    
    /** used to associate Interface template tree item back to Data Internal Map tree **/
    public Option<MappingData> getMappingData(Field field) {
    	// Only record types that appear in the localized system item list produce a mapping. An
    	// empty record type or map name, an outbound item or any other type yields None.
    	Option<MappingData> mapping;

        if (TextUtil.isNullOrEmpty(field.getRecordType()) || TextUtil.isNullOrEmpty(field.getMapName())) {
            mapping = None.of();
        } else {
            // The record type is localized before the lookup because both item lists hold
            // localized strings.
            String localizedRecType = LocalizedText.getLocalizedString(field.getRecordType());
            List<String> outboundItemList = DataProvider.getLocalizedOutboundItemList();
            List<String> systemItemList = DataProvider.getLocalizedSystemItemList();

            if (outboundItemList.contains(localizedRecType)) {
            	mapping = None.of();
            } else if (systemItemList.contains(localizedRecType)) {
            	if (TextUtil.isNullOrEmpty(field.getRecordType()) 
            			|| TextUtil.isNullOrEmpty(field.getMapName())) {
            		mapping = None.of();
            	} else {
	            	mapping = Some.of((MappingData) new OutboundMappingData(field.getRecordType(), field.getMapName()));
            	}
            } else {
            	if (OutboundController.isXML() && (OutboundController.isHeader() || OutboundController.isTrailer())) {
            		mapping = None.of();
            	} else {
	                mapping = None.of();
            	}
            }
        }
        
        return mapping;
    }
    
    /* used for create variables mapName */
    public String getMapName(String recType, String mapName) {
    	// Thin delegate, so subclasses and the Field/Loop overloads share one conversion.
    	return Utils.getMapName(recType, mapName);
    }
    
    /* used for Combo selection */
    public String getLocalizedMapName(String recType, String mapName) {
        // A null or localized record type goes through Utils localization. For any other type,
        // only the three INTERNAL_ keys are translated and other names pass through unchanged.
        if (recType == null || Utils.isLocalizedRecordType(recType)) {        
            mapName = Utils.getLocalizedMapName(mapName);
        } else {
            if (mapName != null) {
                  if (mapName.equals("INTERNAL_CURRENT_RECTYPE_COUNT")) {
                     mapName = LocalizedText.getLocalizedString("INTERNAL_CURRENT_RECTYPE_COUNT");
                  } else if (mapName.equals("INTERNAL_TOTAL_RECTYPE_COUNT")) {
                     mapName = LocalizedText.getLocalizedString("INTERNAL_TOTAL_RECTYPE_COUNT");
                  } else if (mapName.equals("INTERNAL_ALL")) {
                     mapName = LocalizedText.getLocalizedString("INTERNAL_ALL");
                  }
            }
        }
        
        // The SELECT and EMPTY_COMBO placeholders are translated whichever branch ran, so combos
        // show the localized placeholder text.
        if ("SELECT".equals(mapName) || "EMPTY_COMBO".equals(mapName) )
            mapName = LocalizedText.getLocalizedString(mapName);
        
        return mapName;
    }
    
    /* used for internal map item value */
    protected String getMapName(Field field, Combo cmb) {
          // Combines the field's record type with the current combo text; a null field is rejected
          // up front with IllegalArgumentException.
          if (field == null) throw new IllegalArgumentException("Field is null when calling getMapName");
          return getMapName(field.getRecordType(), cmb.getText());
    }
    
    protected String getMapName(Loop loop, Combo cmb) {
          // Loops use their source type in place of a record type.
          if (loop == null) throw new IllegalArgumentException("Loop is null when calling getMapName");
          return getMapName(loop.getSourceType(), cmb.getText());
    }
    
    protected boolean preserveMapNameForRecType(String recType) {
        // True only for session data, account keys and trading partner keys.
        return ("SESSION_DATA".equals(recType) || "ACCOUNT_KEYS".equals(recType) || "TRADING_PARTNER_KEYS".equals(recType));
    }

    

    /** Saves the HL7 data type selected in the combo, replacing the selected tree node
     * with a field group (when the type has components) or a single field. **/ 
    public void saveHL7DataTypeSelectionFocusLost(Combo cmbHL7DataType, Object selectedTemplateObject, TreeItem selectedTreeItem, HL7DocRepAccessor hl7DRAccessor) {
          // A null value, a localized placeholder or a blank value clears the HL7 data type on the
          // selected object. In that case the tree is left untouched and nothing is rebuilt.
          String dataType = cmbHL7DataType.getText();
          if (dataType == null || dataType.equals(LocalizedText.getLocalizedString("SELECT")) || dataType.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || dataType.trim().length() == 0) {      // already empty
             if (selectedTemplateObject instanceof FieldGroupLoop) {
                ((FieldGroupLoop) selectedTemplateObject).setHl7DataType(null);
             } else if (selectedTemplateObject instanceof Field) {
                ((Field) selectedTemplateObject).setHl7DataType(null);
             }
          } else {
             try {
                   /*** Code to add to nodes in Interface template tree ***/
                   String parentStr = "";
                   // The selected item is dereferenced through its parent tree item. That parent's
                   // Loop or FieldGroupLoop data supplies the parent string, which otherwise stays
                   // empty.
                   TreeItem parentItem = selectedTreeItem.getParentItem(); 
                   if (parentItem.getData() instanceof Loop) {
                      parentStr = ((Loop) parentItem.getData()).getParentString();
                   } else if (parentItem.getData() instanceof FieldGroupLoop) {
                      parentStr = ((FieldGroupLoop) parentItem.getData()).getParentString();
                   }
                   
                   // A non-empty component list makes the node a field group; otherwise it becomes
                   // a single field. The data element supplies the length and the required flag in
                   // both cases.
                   List<HL7DataStructureComponents> fields = hl7DRAccessor.getFieldComponents(cmbHL7DataType.getText());
                   HL7DataStructureComponents element = hl7DRAccessor.getDataElement(cmbHL7DataType.getText());
                   if (fields != null && fields.size() > 0) {
                      // The new group takes its name and description from the object it replaces.
                      // A replaced Field contributes its description for both.
                      FieldGroupLoop fg = new FieldGroupLoop(OutboundController.getSelectedOutboundTemplate().getTemplate());
                      if (selectedTemplateObject instanceof FieldGroupLoop) {
                         fg.setDescription(((FieldGroupLoop) selectedTemplateObject).getName());
                         fg.setName(((FieldGroupLoop) selectedTemplateObject).getName());
                      } else if (selectedTemplateObject instanceof Field) {
                         fg.setDescription(((Field) selectedTemplateObject).getDescr());
                         fg.setName(((Field) selectedTemplateObject).getDescr());
                      }
                      if (parentItem.getData() instanceof Loop) {
                    	  fg.setParentLoop((Loop) parentItem.getData());   
                      } else if (parentItem.getData() instanceof FieldGroupLoop) {
                    	  fg.setParentLoop((FieldGroupLoop) parentItem.getData());
                      }
                      fg.setParentString(parentStr);
                      fg.setHl7DataType(cmbHL7DataType.getText());
                      fg.setRepresentingRepeatingField(false);
                      // The top-level group is marked COMPONENT, while nested groups built in
                      // addElementsToField are marked SUBCOMPONENT.
                      fg.setComponentType("COMPONENT");
                      EditRule er = new EditRule();
                      er.setRuleType("RECORD_RULE");
                      er.setMaxLength(element.getLength());
                      // The rule is required when reqOpt equals "R" ignoring case, so "r" counts
                      // and "O" does not. The maximum length comes straight from the element.
                      er.setRequired(StringUtils.equalsIgnoreCase("R", element.getReqOpt()));
                      fg.addRule(er);                      
                      // The data is swapped and the old children are removed before rebuilding, so
                      // no stale child nodes of the replaced object remain.
                      selectedTreeItem.setData(fg);
                      selectedTreeItem.removeAll();
                      selectedTreeItem.setText(fg.toString());
                      selectedTreeItem.setImage(ImageManager.imgFieldGroup16);

                      // The order matters here. The model is filled first, and only then mirrored
                      // into tree items; reversing the two calls would show an empty group.
                      addElementsToField(fg, fields, fg.getName());
                      processFieldList(fg, selectedTreeItem);
                      
                        
                      // need to make sure we are displaying where the segment was added
                      OutboundController.getCurrentTargetTree().setSelection(new TreeItem[] { selectedTreeItem });
                      OutboundController.setTargetTreeItemSelection(true);
                      OutboundController.setIcon(fg, selectedTreeItem, OutboundController.isHeader(), OutboundController.isTrailer());
                   } else {
                	  // A type without components becomes one ALPHA field. When it replaces a
                	  // FieldGroupLoop, its description, map name and field name all take the
                	  // group's name.
                	  Field f = new Field(OutboundController.getSelectedOutboundTemplate().getTemplate());
                      if (selectedTemplateObject instanceof FieldGroupLoop) {
	                      f.setDescr(((FieldGroupLoop) selectedTemplateObject).getName());
	                      f.setMapName(((FieldGroupLoop) selectedTemplateObject).getName());
	                      f.setFieldName(((FieldGroupLoop) selectedTemplateObject).getName());
                      } else if (selectedTemplateObject instanceof Field) {
                      	f.setDescr(((Field) selectedTemplateObject).getDescr());
                      	f.setMapName(((Field) selectedTemplateObject).getMapName());
                      	f.setFieldName(((Field) selectedTemplateObject).getFieldName());
                      }
                      f.setFieldType("ALPHA");
                      if (parentItem.getData() instanceof Loop) {
                          f.setParentLoop((Loop) parentItem.getData());   
                      } else if (parentItem.getData() instanceof FieldGroupLoop) {
                          f.setParentLoop((FieldGroupLoop) parentItem.getData());
                      }
                      // For a plain field, the parent string is stored as its record type.
                      f.setRecordType(parentStr);
                      f.setHl7DataType(cmbHL7DataType.getText());
                      f.setRepeatingField(false);
                      // The element length is stored as a string because Field keeps its maximum
                      // length as text.
                      f.setMaximumLength(String.valueOf(element.getLength()));
                      f.setRequired(StringUtils.equalsIgnoreCase("R", element.getReqOpt()));
                      selectedTreeItem.setData(f);
                      selectedTreeItem.removeAll();
                      selectedTreeItem.setText(f.toString());
                      selectedTreeItem.setImage(ImageManager.imgField16);
                      OutboundController.setIcon(f, selectedTreeItem, OutboundController.isHeader(), OutboundController.isTrailer());
                      
                      // need to make sure we are displaying where the segment was added
                      OutboundController.getCurrentTargetTree().setSelection(new TreeItem[] { selectedTreeItem });
                      OutboundController.setTargetTreeItemSelection(true);
                   }
                   fields = null;
             } catch (Exception e) {
                e.printStackTrace();
             }
          }
    }
    
    /**
     * Runs recursive at the top record level, runs until no more FieldGroup items are found
     * 
     * @param fg <FieldGroup> to process
     * @param treeItem: <TreeItem> for segment
     * @throws RepositoryException 
     */
    public void processFieldList(FieldGroupLoop fg, TreeItem treeItem) throws RepositoryException {
        // Each child is inserted at index 0, so the tree shows the list in reverse order. This
        // undoes the reversal in addElementsToField; for example, components A,B,C are stored as
        // C,B,A and displayed as A,B,C.
        List<TemplateItem> fgFieldList = fg.getFieldList();
        for (int x = 0; x < fgFieldList.size(); x++) {
            TreeItem newItem = new TreeItem(treeItem, SWT.NONE, 0);
            Object obj = fgFieldList.get(x);
            if (obj instanceof Field) {
               Field f = (Field) fgFieldList.get(x);
               newItem.setText(f.toString());
               newItem.setData(f);
               newItem.setImage(ImageManager.imgField16);
            } else if (obj instanceof FieldGroupLoop) {
               FieldGroupLoop fldGrp = (FieldGroupLoop) fgFieldList.get(x);
               newItem.setText(fldGrp.toString());
               newItem.setData(fldGrp);
               newItem.setImage(ImageManager.imgFieldGroup16);
               // Recursion stops at groups whose lists hold only Fields.
               processFieldList(fldGrp, newItem);
            }
         }
    }   

    /**
     * Adds the list of HL7 components (fields) to the <FieldGroupLoop> element.
     * Components with children are added as nested field groups, recursively.
     * 
     * @param record <FieldGroupLoop> to add elements to
     * @param elements list of HL7 data structure components
     * @param parent name of parent name
     * @throws RepositoryException 
     */
    public void addElementsToField(FieldGroupLoop record, List<HL7DataStructureComponents> elements, String parent) throws RepositoryException {
          // A null component list is treated as empty, which adds no children.
          if (elements == null) {
             elements = new ArrayList<HL7DataStructureComponents>();
          }
          // The list is reversed in place, which also changes the order of the list the caller
          // passed in. This pairs with the index-0 inserts in processFieldList, so the tree keeps
          // repository order.
          Collections.reverse(elements);

          String elementComponentDescription;
          for (HL7DataStructureComponents element : elements) {
             // Each element defaults to "UNNAMED" when the component or its description is
             // missing. A present description is passed through GeneralUtil.replaceDirChar before
             // use.
             elementComponentDescription = "UNNAMED";
             if (element != null && element.getComponent() != null && element.getComponent().getDescription() != null) {
                 elementComponentDescription = GeneralUtil.replaceDirChar(element.getComponent().getDescription());
             }
             // A component with children becomes a SUBCOMPONENT group whose parent string is this
             // group's name. The method then recurses with the component's own description as the
             // new parent name.
             if (element.hasChildren()) {
                FieldGroupLoop fg = new FieldGroupLoop(OutboundController.getSelectedOutboundTemplate().getTemplate());
                fg.setDescription(elementComponentDescription);
                fg.setName(elementComponentDescription);
                fg.setParentLoop(record);
                fg.setParentString(parent);
                fg.setHl7DataType(element.getComponent().getDataTypeCode());
                fg.setRepresentingRepeatingField(false);
                fg.setComponentType("SUBCOMPONENT");
                EditRule er = new EditRule();
                er.setRuleType("RECORD_RULE");
                er.setMaxLength(element.getLength());
                er.setRequired(StringUtils.equalsIgnoreCase("R", element.getReqOpt()));
                fg.addRule(er);
                record.getFieldList().add(fg);
                addElementsToField(fg, element.getSubComponents(), elementComponentDescription);
             } else {
                // A leaf becomes an ALPHA field whose record type is the parent name, carrying the
                // component's data type code, length and required flag.
                Field f = new Field(OutboundController.getSelectedOutboundTemplate().getTemplate());
                f.setDescr(elementComponentDescription);
                f.setMapName(elementComponentDescription);
                f.setFieldName(elementComponentDescription);
                f.setFieldType("ALPHA");
                f.setParentLoop(record);
                f.setRecordType(parent);
                f.setHl7DataType(element.getComponent().getDataTypeCode());
                f.setRepeatingField(false);
                f.setMaximumLength(String.valueOf(element.getLength()));
                f.setRequired(StringUtils.equalsIgnoreCase("R", element.getReqOpt()));
                record.getFieldList().add(f);
             }
          }
    }    
    
     
}
