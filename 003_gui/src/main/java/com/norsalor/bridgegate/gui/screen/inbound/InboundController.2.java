package com.norsalor.bridgegate.gui.screen.inbound;
import com.norsalor.bridgegate.CommentItem;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.controller.TemplateController;
import com.norsalor.bridgegate.gui.utils.XMLElementTreeItemComparator;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class InboundController extends TemplateController {

	/**
	 * Clears and re-populates the navigator trees with the currently active template
	 */
	public static void populateRecordTrees() {
		// Get the current composite object and Record data
	    // dependent on template type.
	    ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
	    // This cast assumes the current sash is an inbound sash. It throws ClassCastException if
	    // some other sash is active.
	    InboundSash inboundSash = (InboundSash)currentSash;
	    InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)
	    			Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
		// The same body record is used to build all three trees. processRecordsNested then picks
		// out the header, body or trailer records by matching the record name against the template
		// header map.
		Record records = itMaint.getTempBody();

		// XML, DATABASE, JSON and SALESFORCE templates have no header or trailer records.
		String dataType = DataProvider.getDataType();
		if (dataType.equals("XML") || dataType.equals("DATABASE") || dataType.equals("JSON") ||
				dataType.equals("SALESFORCE")) {
	    	// Replace the Header and Trailer trees with an explanatory label.
			Composite hdrComp = new Composite(inboundSash.tabFolder, SWT.NORMAL);
			FormLayout gl_composite_0 = new FormLayout();
			hdrComp.setLayout(gl_composite_0);
			Label lblHeaderTreeLabel = new Label(hdrComp, SWT.CENTER);
			DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("LBL_NO_HEADER_TRAILER_ALLOWED"));
			dt.setNextPlaceHolder(DataType.getLocalizedTypeFromDataType(dataType));
			lblHeaderTreeLabel.setText(dt.getText());
			FormData data = new FormData();
			data.top = new FormAttachment(0, 10);
			data.left = new FormAttachment(0, 10);
			data.right = new FormAttachment(100, -10);
			data.bottom = new FormAttachment(100, -10);
			lblHeaderTreeLabel.setLayoutData(data);
	
			
			// Both tabs get the same composite as their control. The header and trailer trees are
			// still built below and kept, so they can be put back when a template of another type
			// is loaded.
			inboundSash.headerTab.setControl(hdrComp);
			inboundSash.trailerTab.setControl(hdrComp);
		} else {
			inboundSash.headerTab.setControl(inboundSash.headerTree);
			inboundSash.trailerTab.setControl(inboundSash.trailerTree);
		}
	    inboundSash.tabFolder.layout(true);
	    
	    buildHeaderTree(records,itMaint,inboundSash.headerTree);	// Header Record
		buildBodyTree(records,itMaint,inboundSash.bodyTree); 			// Body Record
		buildTrailerTree(records,itMaint,inboundSash.trailerTree);	// Trailer Record
		
		inboundSash.tabFolder.setSelection(0);  // Select Header
		inboundSash.tabFolder.layout(true);
		
		// Setting the selection to 0 first and then to 1 means every tab gets laid out once before
		// the body tab is left as the one in view.
		inboundSash.tabFolder.setSelection(1);  // Select Body by default
		inboundSash.tabFolder.layout(true);
		
		// Disable certain navigator options for XML types (except for body records)
		if ("XML".equals(DataProvider.getDataType()) || "DATABASE".equals(DataProvider.getDataType()) || "JSON".equals(DataProvider.getDataType())) {
			// Only the body tab, at index 1, enables the navigator buttons for these types; the
			// header (0) and trailer (2) tabs stay disabled. SALESFORCE is not listed here, so it
			// keeps every button enabled even though its header and trailer tabs show the label.
			if (inboundSash.tabFolder.getSelectionIndex() != 0 && inboundSash.tabFolder.getSelectionIndex() != 2) {
				// Enable all buttons for body only.
				enableRecordNavigatorTitleBarOptions(true);
			} else {
				enableRecordNavigatorTitleBarOptions(false);
			}
		} else { 
			enableRecordNavigatorTitleBarOptions(true);
		}
	}

	/**
	 * Activates or deactivates title bar buttons that are used to expand and collapse the navigator
	 * and to search for items in it.
	 * @param b
	 */
	public static void enableRecordNavigatorTitleBarOptions(boolean b) {
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
	    InboundSash inboundSash = (InboundSash)currentSash;
		inboundSash.btnCollapseAll.setEnabled(b);
		inboundSash.btnExpandAll.setEnabled(b);
		inboundSash.btnRecordMenu.setEnabled(b);
		inboundSash.btnSearch.setEnabled(b);
	}
	


	/**
	 * Build the "Header" tree in the navigator panel dependent on the template currently selected.
	 * The Header field contains only records that have been declared as the HEADER_RECORD in the template editor.
	 * 
	 * @param records				List of all records in the template
	 * @param itMaint				Inbound template maintenance type
	 * @param headerTree			Tree object as used in the header tree of the navigator panel
	 */
	private static void buildHeaderTree(Record records, InboundTemplateMaintenance itMaint, Tree headerTree) {
		// Each tree is cleared before it is filled, so rebuilding never duplicates items. Each
		// tree also gets a new popup menu on every build.
		headerTree.removeAll();
		processRecordsNested(records,itMaint,headerTree,null,1,true);
		
		// For EDI, the second-level field groups are removed once the tree has been built. Every
		// other template type keeps the tree exactly as it was built.
		if (isEDI()) {
			TreeItem[] items = headerTree.getItems();
			deleteSecondLevelFieldGroup(items);
			
		}
		
		// Set menu on tree
		Menu m1 = MenubarManager.getInboundItemPopupMenu(headerTree);
		headerTree.setMenu(m1);
	}
	

	/**
	 * Build the "Body" tree in the navigator panel dependent on the template currently selected.
	 * The body field contains all records that are being declared within the template except the
	 * one marked as Trailer and the one marked as Header.
	 * 
	 * @param records				List of all records in the template
	 * @param itMaint				Inbound template maintenance type
	 * @param bodyTree				Tree object as used in the body tree of the navigator panel
	 */
	private static void buildBodyTree(Record records, InboundTemplateMaintenance itMaint, Tree bodyTree) {
		bodyTree.removeAll();
		TreeItem thisBranch = new TreeItem(bodyTree, SWT.NORMAL);
		thisBranch.setText(LocalizedText.getLocalizedString("BOX_BODY"));
		thisBranch.setImage(ImageManager.imgRoot16);
		// Only the body root is created here, with an empty string as data rather than a template
		// item. The header and trailer trees have no root item, so their records sit at the top
		// level of the tree.
		thisBranch.setData("");  // must have something

		// Streaming templates are shown element by element. A root record without parent
		// is replaced by its first child record, which gets the root as its parent.
		if (isStreaming()) {
			// The first child is used only when the root has no parent and has at least one child
			// record. Any other root, including a null one, goes to the else branch unchanged.
			// Giving the child the root as its parent makes processElementsNested draw it as a
			// visible branch.
			if (records != null && records.getParentRecord() == null &&	
					records.getRecordList() != null && !records.getRecordList().isEmpty()) {
				Record childRecord = (Record) records.getRecordList().get(0);
				childRecord.setParentRecord(records);
				processElementsNested(childRecord,itMaint,bodyTree,thisBranch, 2,true);
			} else {
				processElementsNested(records,itMaint,bodyTree,thisBranch, 2,true);
			}
		} else {
			processRecordsNested(records,itMaint,bodyTree,thisBranch, 2,true);
		}
		
		if (isEDI()) {
			TreeItem[] items = bodyTree.getItems();
			deleteSecondLevelFieldGroup(items);
			
		}

		
		// Set menu on tree
		Menu m1 = MenubarManager.getInboundItemPopupMenu(bodyTree);
		bodyTree.setMenu(m1);
	}

	
	/**
	 * Build the "Trailer" tree in the navigator panel dependent on the template currently selected.
	 * The Trailer field contains only the record that has been declared as the TRAILER_RECORD in the template editor.
	 * 
	 * @param records				List of all records in the template
	 * @param itMaint				Inbound template maintenance type
	 * @param trailerTree			Tree object as used in the trailer tree of the navigator panel
	 */
	private static void buildTrailerTree(Record records, InboundTemplateMaintenance itMaint, Tree trailerTree) {
		trailerTree.removeAll();
		processRecordsNested(records,itMaint,trailerTree,null,3,true);

		if (isEDI()) {
			TreeItem[] items = trailerTree.getItems();
			deleteSecondLevelFieldGroup(items);
			
		}

		
		
		// Set menu on tree
		Menu m1 = MenubarManager.getInboundItemPopupMenu(trailerTree);
		trailerTree.setMenu(m1);
	}

	
	/**
	 * This loads all elements contained in the template's body record. This is used by
	 * stream strategies that rely on elements instead of records only.
	 * 
	 * @param parentRecord
	 * @param itMaint
	 * @param tree
	 * @param parentBranch
	 * @param whatToProcess
	 * @param initialEntry
	 */
	private static void processElementsNested(Record parentRecord, InboundTemplateMaintenance itMaint, 
			Tree tree, TreeItem parentBranch, int whatToProcess, boolean initialEntry) {

		// Enforce XML settings
		boolean isXML = isXML();
		parentRecord.isXML = isXML;
		TreeItem thisBranch = null;
		// A record without a parent is treated as the invisible root. For that record no branch is
		// created and thisBranch stays null, so the record's own fields and comments would be
		// attached to a null parent item. Its child records are hung on parentBranch instead.
		if (parentRecord.getParentRecord() != null) {
			// Avoid showing the most parent "fake record" and use one level below.

			if (parentBranch != null) {
				thisBranch = new TreeItem(parentBranch, SWT.NORMAL);
			} else {
				thisBranch = new TreeItem(tree, SWT.NORMAL);
			}
			thisBranch.setText(parentRecord.toString());
			thisBranch.setData(parentRecord);
			setIcon(parentRecord, thisBranch);
		}

		// Fields, comments and records of the record may be intermixed, so they are shown in their sort order.
		List unifiedList = getChildrenSorted(parentRecord);

		for (int i = 0; i < unifiedList.size(); i++) {
			Object o = unifiedList.get(i);
			if (o instanceof Field) {
				Field field = (Field)o;
				
				// XML fields are described by their element name.
				if (((Field)o).isXML()) {
					field.setDescr(field.getElementName());
				}

				// Enforce XML settings
				field.isXML = isXML;
				
				String description = field.getDescr();
				if ((description == null) || (description.length() == 0))
					description = field.getMapName();
				if ((description == null) || (description.length() == 0)) {
					description = LocalizedText.getLocalizedString("UNNAMED");
				}
				TreeItem leaf = new TreeItem(thisBranch, SWT.NORMAL);
				leaf.setText(field.toString());
				setIcon(field, leaf);
				leaf.setData(field);
			} else if (o instanceof CommentItem) {
				CommentItem comment = (CommentItem)o;
				TreeItem leaf = new TreeItem(thisBranch, SWT.NORMAL);
				leaf.setText(comment.toString());
				setIcon(comment, leaf);
				leaf.setData(comment);
			} else if (o instanceof Record) {
				Record r = (Record)o;
				// Child records of the invisible root go directly under parentBranch, so that tree
				// level is skipped in the view.
				if (parentRecord.getParentRecord() != null) {
					processElementsNested(r, itMaint, tree, thisBranch, whatToProcess,false);
				} else {
					// This prevents the extra "fake" parent record from being displayed.
					processElementsNested(r, itMaint, tree, parentBranch, whatToProcess,false);
				}
			}
		}
	}
	
	/**
	 * Builds and sorts a list of all children of a given parent record. This can return a list that has
	 * records and fields that are intermixed.
	 *
	 * @param parentRecord
	 */
	static List<TemplateItem> getChildrenSorted(Record parentRecord) {
		
		// Only fields and records are collected here, so comments show up only if getFieldList
		// returns them.
		List<TemplateItem> unifiedList = new ArrayList<TemplateItem>();
		unifiedList.addAll(parentRecord.getFieldList());
		unifiedList.addAll(parentRecord.getRecordList());
		
		
		// Assign a sort order to all elements if one does not already exist. Items without an order
		// are numbered after the highest order found.
		int currentSortOrder = 0;
		for (int i = 0; i < unifiedList.size(); i++) {
			Object o = unifiedList.get(i);
			if (o instanceof Field) {
				Field f = (Field)o;
				currentSortOrder = Math.max(currentSortOrder, f.getGuiXMLSortOrder());
			} else if (o instanceof CommentItem) {
				CommentItem c = (CommentItem)o;
				currentSortOrder = Math.max(currentSortOrder, c.getGuiXMLSortOrder());
			} else if (o instanceof Record) {
				Record r = (Record)o;
				currentSortOrder = Math.max(currentSortOrder, r.getGuiXMLSortOrder());
			}
		}
		
		for (int i = 0; i < unifiedList.size(); i++) {
		
			Object o = unifiedList.get(i);
			if (o instanceof Field) {
				Field field = (Field)o;
				if (field.getGuiXMLSortOrder() == 0) {
					currentSortOrder = currentSortOrder + 1;
					field.setGuiXMLSortOrder(currentSortOrder);
				}
			} else if (o instanceof CommentItem) {
				CommentItem comment = (CommentItem)o;
				if (comment.getGuiXMLSortOrder() == 0) {
					currentSortOrder = currentSortOrder + 1;
					comment.setGuiXMLSortOrder(currentSortOrder);
				}
			} else if (o instanceof Record) {
				Record record = (Record)o;
				if (record.getGuiXMLSortOrder() == 0) {
					currentSortOrder = currentSortOrder + 1;
					record.setGuiXMLSortOrder(currentSortOrder);
				}
			}
		}	

		// Now that all records and fields have a sort order, all items in the list can be
		// sorted to make sure they appear in the view in proper order.
		Collections.sort(unifiedList, new XMLElementTreeItemComparator());
		return unifiedList;
	}

	/**
	 * Nested Record processing
	 * 
	 * @param records				List of all records in the template
	 * @param itMaint				Inbound template maintenance type
	 * @param tree					Tree object of the navigator panel to populate
	 * @param parentBranch			Parent branch to start nesting from
	 * @param whatToProcess			Value of 1,2,3 
	 * 									1 Process header only (Populate Header Branch)
	 * 									2 Process body and rest (excluding header and trailer records) (Populate Body Branch)
	 * 									3 Process Trailer (Populate Trailer Branch)
	 * @param initialEntry			Indicates if the processing is in its initial entry loop
	 */
	private static void processRecordsNested(Record records, InboundTemplateMaintenance itMaint, Tree tree, TreeItem parentBranch, int whatToProcess, boolean initialEntry) {
		// Retrieve the header and trailer record type
		Map th = itMaint.getTemplateHeader();
		String header = (String)th.get("HEADER_RECORD_TYPE");
		String trailer = (String)th.get("TRAILER_RECORD_TYPE");
		
		for (int j = 0; j < records.getRecordList().size(); j++) {
			Record record = (Record)records.getRecordList().get(j);
			String recordType = record.getName();
			
			// =================================================================
			// HEADER / BODY / TRAILER SELECTION
			// Only top level records are filtered by the header and trailer record types.
			// =================================================================
			if (initialEntry) {

				// Header: process only the header record
				if (whatToProcess == 1) {
					// When the template has no header, the whole header tree is left empty, and
					// the same holds for the trailer below. The body tree skips a record only if
					// its name matches a header or trailer type that is not null.
					if (header == null) {
						// Stop processing, there is no header in the template
						return;
					}
					if (!header.equals(recordType)) {
						continue;
					}
				}
				

				// Body: process only records that are neither header nor trailer
				if (whatToProcess == 2) {
					if ((header != null && header.equals(recordType)) || (trailer != null && trailer.equals(recordType))) {
						continue;
					}
				}

				// Trailer: process only the trailer record
				if (whatToProcess == 3) {
					if (trailer == null) {
						// Stop processing, there is no trailer in the template
						return;
					}
					if (!trailer.equals(recordType)) {
						continue;
					}
				}
			}

			// Enforce XML settings
			record.isXML = isXML();
			// The name is set back to the value read at the start of this iteration. Setting isXML
			// first may change how the record's text and icon are produced.
			record.setName(recordType);
			TreeItem thisBranch = null;
			if (parentBranch != null) {
				thisBranch = new TreeItem(parentBranch, SWT.NORMAL);
			} else {
				thisBranch = new TreeItem(tree, SWT.NORMAL);
			}
			thisBranch.setText(record.toString());
			thisBranch.setData(record);
			setIcon(record, thisBranch);
			
			// Process each field found on the record type
			for (int i = 0; i < record.getFieldList().size(); i++) {
				Object obj = record.getFieldList().get(i);
				if (obj instanceof Field) {
					Field field = (Field)obj;
					
					// Enforce XML settings
					field.isXML = isXML();
					
					// The description falls back to the map name and then to a localized
					// placeholder. The leaf, however, shows field.toString(), so this computed
					// value is not used for the label.
					String description = field.getDescr();
					if ((description == null) || (description.length() == 0))
						description = field.getMapName();
					if ((description == null) || (description.length() == 0)) {
						description = LocalizedText.getLocalizedString("UNNAMED");
					}
					TreeItem leaf = new TreeItem(thisBranch, SWT.NORMAL);
					leaf.setText(field.toString());
					setIcon(field, leaf);
					leaf.setData(field);
				} else if (obj instanceof CommentItem) {
					CommentItem comment = (CommentItem)obj;
					TreeItem leaf = new TreeItem(thisBranch, SWT.NORMAL);
					leaf.setText(comment.toString());
					setIcon(comment, leaf);
					leaf.setData(comment);
				} else if (obj instanceof FieldGroup) {
					FieldGroup fg = (FieldGroup)obj;
					// Field groups are processed recursively
					processFieldGroup(fg, itMaint, tree, thisBranch, whatToProcess,false);
				}
			}
	
			// The recursion passes initialEntry=false, so records nested deeper are never filtered
			// by record type.
			if (record.getRecordList().size() > 0) {
				processRecordsNested(record, itMaint, tree, thisBranch, whatToProcess,false);
			}
		}
	}
	

	/**
	 * Nested field group processing
	 * 
	 * @param fieldGroup			The field group that needs to be processed
	 * @param itMaint				Inbound template maintenance type
	 * @param tree					Tree object of the navigator panel to populate
	 * @param parentBranch			Parent branch to start nesting from
	 * @param whatToProcess			Value of 1,2,3 
	 * 									1 Process header only (Populate Header Branch)
	 * 									2 Process body and rest (excluding header and trailer records) (Populate Body Branch)
	 * 									3 Process Trailer (Populate Trailer Branch)
	 * @param initialEntry			Indicates if the processing is in its initial entry loop
	 */
	private static void processFieldGroup(FieldGroup fieldGroup, InboundTemplateMaintenance itMaint, Tree tree, TreeItem parentBranch, int whatToProcess, boolean initialEntry) {
		// Retrieve the header and trailer record type
		Map th = itMaint.getTemplateHeader();
		String header = (String)th.get("HEADER_RECORD_TYPE");
		String trailer = (String)th.get("TRAILER_RECORD_TYPE");
		
		String recordType = fieldGroup.getName();	
		
		// initialEntry is false on every call made from this class, so these early returns never
		// fire here.
		if (initialEntry) {
			// Header: nothing to do if the template has no header
			if (whatToProcess == 1) {
				if (header == null) {
					// Stop processing, there is no header in the template
					return;
				}
			}
	
			// Trailer: nothing to do if the template has no trailer
			if (whatToProcess == 3) {
				if (trailer == null) {
					// Stop processing, there is no trailer in the template
					return;
				}
			}
	
		}
		
		// Except for NCPDP, multi delimiter and EDI templates, field groups are shown as records.
		if (!isNCPDP() && !isMultiDelimiter() && !isEDI()) {
			// Create a temporary record from the field group so the field group look and feels like
			// a record and can then be handled in the same way in the navigator view.
			Record newRecord = fieldGroup.returnAsRecord();
	
			TreeItem thisBranch = null;
			if (parentBranch != null) {
				thisBranch = new TreeItem(parentBranch, SWT.NORMAL);
			} else {
				thisBranch = new TreeItem(tree, SWT.NORMAL);
			}
			thisBranch.setText(newRecord.toString());
			setIcon(newRecord, thisBranch);
			thisBranch.setData(newRecord);
			
			// Process each field found on the record type
			for (int i = 0; i < newRecord.getFieldList().size(); i++) {
				Object obj = newRecord.getFieldList().get(i);
				if (obj instanceof Field) {
					Field field = (Field)obj;
					
					// Enforce XML settings
					field.isXML = isXML();
					
					String description = field.getDescr();
					if ((description == null) || (description.length() == 0))
						description = field.getMapName();
					if ((description == null) || (description.length() == 0)) {
						description = LocalizedText.getLocalizedString("UNNAMED");
					}
					TreeItem leaf = new TreeItem(thisBranch, SWT.NORMAL);
					leaf.setText(field.toString());
					setIcon(field, leaf);
					leaf.setData(field);
				} else if (obj instanceof CommentItem) {
					CommentItem comment = (CommentItem)obj;
					TreeItem leaf = new TreeItem(thisBranch, SWT.NORMAL);
					leaf.setText(comment.toString());
					setIcon(comment, leaf);
					leaf.setData(comment);
				} else if (obj instanceof FieldGroup) {
					FieldGroup fg = (FieldGroup)obj;
					// Field groups are processed recursively
					processFieldGroup(fg, itMaint, tree, thisBranch, whatToProcess,false);
				}
			}
		} else {
			fieldGroup.isXML = isXML();
			fieldGroup.setName(recordType);
			TreeItem thisBranch = null;
			if (parentBranch != null) {
				thisBranch = new TreeItem(parentBranch, SWT.NORMAL);
			} else {
				thisBranch = new TreeItem(tree, SWT.NORMAL);
			}
			thisBranch.setText(fieldGroup.toString());
			setIcon(fieldGroup, thisBranch);
			thisBranch.setData(fieldGroup);
			
			// Process each field found on the field group
			for (int i = 0; i < fieldGroup.getFieldList().size(); i++) {
				Object obj = fieldGroup.getFieldList().get(i);
				if (obj instanceof Field) {
					Field field = (Field)obj;
					
					// Enforce XML settings
					field.isXML = isXML();
					
					String description = field.getDescr();
					if ((description == null) || (description.length() == 0))
						description = field.getMapName();
					if ((description == null) || (description.length() == 0)) {
						description = LocalizedText.getLocalizedString("UNNAMED");
					}
					TreeItem leaf = new TreeItem(thisBranch, SWT.NORMAL);
					leaf.setText(field.toString());
					setIcon(field, leaf);
					leaf.setData(field);
				} else if (obj instanceof CommentItem) {
					CommentItem comment = (CommentItem)obj;
					TreeItem leaf = new TreeItem(thisBranch, SWT.NORMAL);
					leaf.setText(comment.toString());
					setIcon(comment, leaf);
					leaf.setData(comment);
				} else if (obj instanceof FieldGroup) {
					FieldGroup fg = (FieldGroup)obj;
					// Field groups are processed recursively
					processFieldGroup(fg, itMaint, tree, thisBranch, whatToProcess,false);
				}
			}

		}
	}
	
}
