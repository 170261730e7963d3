package com.norsalor.bridgegate.gui.screen.outbound;

import com.google.common.base.Function;
import com.norsalor.bridgegate.CommentItem;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundActionItem;
import com.norsalor.bridgegate.TrackingReportItem;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.VariableCollection;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.gui.comp.ElseConditionWrapper;
import com.norsalor.bridgegate.gui.comp.TreeItemHolder;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.controller.TemplateController;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.plugin.Plugin;
import com.norsalor.bridgegate.workflow.ActionItem;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Controller for the outbound (target) layout tree: creates records, elements, fields, field
 * groups and conditional field lists, and picks the icon shown for each node type.
 */
public class OutboundController extends TemplateController {

	/**
	 * Read once when the class is loaded, so the error boxes below use whichever shell the session
	 * held at that moment.
	 */
	static Shell shell = (Shell) Session.getAttribute("SHELL");

	/**
	 * Copies the whole subtree under oldParent into newParent in order, depth first. Every Field
	 * met on the way gets its fill character forced to a single space.
	 */
	private static void recurseChildren(TreeItemHolder oldParent, TreeItem newParent) {
		for (int i = 0; i < oldParent.getItemCount(); i++) {
			TreeItemHolder oldChild = oldParent.getChildAt(i);
			Object data = oldChild.getData();
			if (data instanceof Field) {
				Field field = (Field) data;
				field.setFillChar(" ");
			}
			TreeItem newChild = new TreeItem(newParent, SWT.NONE);
			// Childless loops from an XML inbound layout become plain fields in a non-XML target
			if (isInboundDependencyXML() && !isXML() && data instanceof Loop && oldChild.getChildren().isEmpty()) {
				Field newField = toFieldForMappingXMLRecord(data, isXML());
				newChild.setData(newField);
				newChild.setText(newField.toString());
				OutboundController.setIcon(newField, newChild, isHeader(), isTrailer());
			} else {
				newChild.setText(data.toString());
				newChild.setData(data);
				OutboundController.setIcon(data, newChild, isHeader(), isTrailer());
			}
			// Recursion only happens for children that have items of their own, so leaf nodes stop
			// here.
			if (oldChild.getItemCount() > 0) {
				recurseChildren(oldChild, newChild);
			}
		}
	}

	/**
	 * Picks the 24x16 icon for a target tree node from the type of its data and the active file
	 * format. Branch order matters: FieldGroupLoop is tested before plain Loop, and the Field
	 * branch is reached only when data is none of the earlier types. A node whose data matches no
	 * branch keeps the image it already had.
	 */
	public static void setIcon(Object data, TreeItem newChild, boolean isHeaderLayout, boolean isTrailerLayout) {
		if (data instanceof Loop) {
			if (data instanceof FieldGroupLoop) {
				FieldGroupLoop fgl = (FieldGroupLoop) data;
				if (fgl.isRepresentingRepeatingField()) {
					newChild.setImage(ImageManager.imgFieldLoop24x16);
				} else {
					// A group without a backing field always shows the plain group icon. The
					// loop-group icon needs a repeating field and either EDI with 5010 data or
					// HL7.
					Field f = fgl.getField();
					if (f == null) {
						newChild.setImage(ImageManager.imgFieldGroup24x16);
					} else if (f.isRepeatingField()
							&& (((isEDI() && DataProvider.is5010related()) || isHL7()))) {
						newChild.setImage(ImageManager.imgFieldGroupLoop24x16);
					} else {
						newChild.setImage(ImageManager.imgFieldGroup24x16);
					}
				}
			} else {
				Loop loop = (Loop) data;
				// XML records take precedence over every format check below.
				if (loop.isXMLRecord()) {
					newChild.setImage(ImageManager.imgLoop24x16);
				} else if (isJSON() && !isHeaderLayout && !isTrailerLayout
						&& newChild.getParentItem() == null) {
					newChild.setImage(ImageManager.imgJsonRootRecord24x16);
				} else if (isXML() && !isHeaderLayout && !isTrailerLayout) {
					Field field = loop.getField();
					if ((field == null) || (field.getMapName() == null)) {
						// This placeholder is local and never stored on the loop, so it only
						// decides the icon. A loop with no field or no map name therefore always
						// shows as a plain element.
						field = new Field();
						field.isXML = true;
						field.setFieldType("CONSTANT");
						field.setValue("");
						newChild.setImage(ImageManager.imgElement24x16);
					} else if (!"CONSTANT".equals(field.getFieldType())) {
						if ((field.getMapName() != null) && (field.getMapName().length() != 0)) {
							newChild.setImage(ImageManager.imgElement24x16);
						} else {
							// A non-constant field with an empty map name is rewritten in place to
							// an empty constant. This changes the model, not just the icon.
							field.setFieldType("CONSTANT");
							field.setValue("");
							newChild.setImage(ImageManager.imgElement24x16);
						}
					} else {
						newChild.setImage(ImageManager.imgElement24x16);
					}
					// A non-empty loop type overrides whichever element icon was chosen above with
					// the element-loop icon.
					if ((loop.getType() != null) && (loop.getType().length() > 0)) {
						newChild.setImage(ImageManager.imgElementLoop24x16);
					}
				} else if (isDatabase()) {
					newChild.setImage(
							loop.getStatement() == null ? ImageManager.imgLoop24x16 : ImageManager.imgCustomDBField24x16);
				} else if (isSalesForce()) {
					newChild.setImage(
							loop.getStatement() == null ? ImageManager.imgLoop24x16 : ImageManager.imgCustomDBField24x16);
				} else {
					newChild.setImage(loop.isSingle() ? ImageManager.imgRecord24x16 : ImageManager.imgLoop24x16);
				}
			}
		} else if (data instanceof ConditionalFields) {
			newChild.setImage(ImageManager.imgConditionIF24x16);
		} else if (data instanceof ElseConditionWrapper) {
			newChild.setImage(ImageManager.imgConditionELSE24x16);
		} else if (data instanceof ElseConditionWrapper) {
			newChild.setImage(ImageManager.imgConditionELSE24x16);
		} else if (data instanceof Field) {
			Field field = (Field) data;
			if (field.fromSourceLayout) {
				com.norsalor.bridgegate.gui.screen.inbound.DataProvider.getDataType();
			} else {
				DataProvider.getDataType();
			}
			// A field that has both a map name and a record type is marked as mapped here as a
			// side effect of drawing its icon. Without either, it falls through to the
			// question-mark icon.
			if (!field.hasMapping) {
				if ((field.getMapName() != null) && (field.getMapName().length() > 0) && field.getRecordType() != null
						&& field.getRecordType().length() > 0) {
					field.setHasMapping(true);
				}
			}
			if (field.hasMapping) {
				if (field.isXML && (!isHeaderLayout && !isTrailerLayout)) {
					if (field.isAttribute()) {
						newChild.setImage(ImageManager.imgAttribute24x16);
					} else {
						newChild.setImage(ImageManager.imgElement24x16);
					}
				} else if (isDatabase() || isSalesForce()) {
					// A unique flag wins over a key flag. Note that unique is compared ignoring
					// case while key must be exactly "TRUE".
					if ("TRUE".equalsIgnoreCase(field.getUnique())) {
						newChild.setImage(ImageManager.imgDatabaseColumnUnique24x16);
					} else {
						if ("TRUE".equals(field.getKey())) {
							newChild.setImage(ImageManager.imgDatabaseColumnPrimary24x16);
						} else {
							newChild.setImage(ImageManager.imgDatabaseColumn24x16);
						}
					}
				} else if (field.isRepeatingField() && supportsRepeatingFields()) {
					// This assumes the node has a parent item and would throw on a root-level
					// repeating field.
					TreeItem parentItem = newChild.getParentItem();
					if (parentItem.getData() instanceof FieldGroupLoop
							&& ((FieldGroupLoop) parentItem.getData()).isRepresentingRepeatingField()) {
						// A repeating field sitting directly under a group that already represents
						// the repetition is flattened. Its repeating flag is cleared so the
						// repetition is not shown twice.
						field.setRepeatingField(false);
						newChild.setImage(ImageManager.imgField24x16);
					} else {
						newChild.setImage(ImageManager.imgFieldLoop24x16);
					}
				} else if (newChild.getData() instanceof Plugin) {
					newChild.setImage(ImageManager.imgPlugin24x16);
				} else if (newChild.getData() instanceof Variable) {
					newChild.setImage(ImageManager.imgVariable24x16);
				} else if (newChild.getData() instanceof TrackingReportItem) {
					TrackingReportItem trackingReportItem = (TrackingReportItem) newChild.getData();
					if (trackingReportItem != null && trackingReportItem.getDescr() != null
							&& !trackingReportItem.getDescr().isEmpty()) {
						newChild.setImage(ImageManager.imgTrackingReportWithDescr16);
					} else {
						newChild.setImage(ImageManager.imgTrackingReport24x16);
					}
				} else if (newChild.getData() instanceof VariableCollection) {
					newChild.setImage(ImageManager.imgVariableCollection24x16);
				} else if (newChild.getData() instanceof ConditionalFields) {
					newChild.setImage(ImageManager.imgConditionIF24x16);
				} else if (newChild.getData() instanceof ElseConditionWrapper) {
					newChild.setImage(ImageManager.imgConditionELSE24x16);
				} else if (newChild.getData() instanceof CustomDBField) {
					if ("QUERY".equals(((CustomDBField) newChild.getData()).getType())) {
						newChild.setImage(ImageManager.imgCustomDBField24x16);
					} else {
						newChild.setImage(ImageManager.imgSequence24x16);
					}
				} else {
					newChild.setImage(ImageManager.imgField24x16);
				}
			} else {
				newChild.setImage(ImageManager.imgQuestion24x16);
			}
		} else if (data instanceof CustomDBField) {
			CustomDBField field = (CustomDBField) data;
			if (field != null && field.getDescription() != null && !field.getDescription().isEmpty()) {
				if ("QUERY".equals(field.getType())) {
					newChild.setImage(ImageManager.imgCustomDBFieldWithDescr16);
				} else {
					newChild.setImage(ImageManager.imgSequenceWithDescr16);
				}
			} else {
				if ("QUERY".equals(field.getType())) {
					newChild.setImage(ImageManager.imgCustomDBField24x16);
				} else {
					newChild.setImage(ImageManager.imgSequence24x16);
				}
			}
		} else if (data instanceof Plugin) {
			Plugin plug = (Plugin) data;
			if (plug != null && plug.getDescription() != null && !plug.getDescription().isEmpty()) {
				newChild.setImage(ImageManager.imgPluginWithDescr16);
			} else {
				newChild.setImage(ImageManager.imgPlugin24x16);
			}
		} else if (data instanceof CommentItem) {
			newChild.setImage(ImageManager.imgComment24x16);
		} else if (data instanceof TrackingReportItem) {
			TrackingReportItem trackingReportItem = (TrackingReportItem) data;
			if (trackingReportItem != null && trackingReportItem.getDescr() != null
					&& !trackingReportItem.getDescr().isEmpty()) {
				newChild.setImage(ImageManager.imgTrackingReportWithDescr16);
			} else {
				newChild.setImage(ImageManager.imgTrackingReport24x16);
			}
		} else if (data instanceof OutboundActionItem) {
			// Every outbound action uses the generic action image, looked up by the path of a
			// fresh ActionItem.
			newChild.setImage(ImageManager.imageMap.get(new ActionItem().getImagePath24x16()));
		} else if (data instanceof VariableList) {
			VariableList vl = (VariableList) data;
			if (vl != null && vl.getDescription() != null && !vl.getDescription().isEmpty()) {
				if (vl.isVariableCollection()) {
					newChild.setImage(ImageManager.imgVariableCollectionWithDescr16);
				} else {
					newChild.setImage(ImageManager.imgVariableWithDescr16);
				}
			} else {
				if (vl.isVariableCollection()) {
					newChild.setImage(ImageManager.imgVariableCollection24x16);
				} else {
					newChild.setImage(ImageManager.imgVariable24x16);
				}
			}
		}
	}

	/**
	 * Inbound-tree counterpart of setIcon, using 16-pixel icons. It only handles Field data, and
	 * the format comes from fileType rather than the controller state. Unlike setIcon, it never
	 * sets hasMapping itself.
	 */
	public static void setIconInboundTree(Object data, TreeItem newChild, String fileType, boolean isHeaderLayout,
			boolean isTrailerLayout, boolean isBodyLayout) {
		if (data instanceof Field) {
			Field field = (Field) data;
			if (field.fromSourceLayout) {
				com.norsalor.bridgegate.gui.screen.inbound.DataProvider.getDataType();
			} else {
				DataProvider.getDataType();
			}
			if (field.hasMapping) {
				// isBodyLayout forces element or attribute icons even when the header or trailer
				// flag is set.
				if (field.isXML && ((!isHeaderLayout && !isTrailerLayout) || isBodyLayout)) {
					if (field.isAttribute()) {
						newChild.setImage(ImageManager.imgAttribute16);
					} else {
						newChild.setImage(ImageManager.imgElement16);
					}
				} else if ("DATABASE".equals(fileType) || "SALESFORCE".equals(fileType)) {
					if ("TRUE".equalsIgnoreCase(field.getUnique())) {
						newChild.setImage(ImageManager.imgDatabaseColumnUnique16);
					} else {
						if ("TRUE".equals(field.getKey())) {
							newChild.setImage(ImageManager.imgDatabaseColumnPrimary16);
						} else {
							newChild.setImage(ImageManager.imgDatabaseColumn16);
						}
					}
				} else {
					if (field.isRepeatingField()) {
						newChild.setImage(ImageManager.imgFieldLoop16);
					} else {
						newChild.setImage(ImageManager.imgField16);
					}
				}
			} else {
				newChild.setImage(ImageManager.imgQuestion16);
			}
		}
	}

	/**
	 * Default factory for createNewRecord. Callers can pass their own generator to produce Loop
	 * subclasses from the same attribute map.
	 */
	private static Function<HashMap<String, String>, Loop> loopGenerator = new Function<HashMap<String, String>, Loop>() {
		@Override
		public Loop apply(HashMap<String, String> attribs) {
			return new Loop(attribs);
		}
	};

	public static volatile TreeItem selectedWorkflowItemTreeItem;

	public static void createNewRecord() {
		createNewRecord(loopGenerator);
	}

	/**
	 * Builds a new unnamed single record and inserts it at the current selection. The header and
	 * trailer flags follow the active layout, and XML is set only for body layouts. Any failure is
	 * printed and swallowed, so the tree is left as it was before the insert step.
	 */
	public static void createNewRecord(Function<HashMap<String, String>, Loop> generator) {
		try {
			HashMap props = new HashMap();
			props.put("LOOP", "SINGLE");
			props.put("DESCRIPTION", LocalizedText.getLocalizedString("UNNAMED"));
			Loop newLoop = generator.apply(props);
			newLoop.hasMapping = true;
			if (isXML() & !isHeader() && !isTrailer()) {
				newLoop.isXML = true;
			}
			if (isHeader()) {
				newLoop.isHeader = true;
			}
			if (isTrailer()) {
				newLoop.isTrailer = true;
			}
			createNewLoop(newLoop);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * If nothing is selected but the tree has items, the first item is selected first. So the
	 * insert point is null only when the tree is empty.
	 */
	private static void createNewLoop(Loop newLoop) throws Exception {
		TreeItemHolder temporaryItemHolder = new TreeItemHolder();
		temporaryItemHolder.setData(newLoop);
		Tree selectedTree = getCurrentTargetTree();
		if (selectedTree.getSelection().length == 0 && selectedTree.getItemCount() > 0) {
			selectedTree.setSelection(selectedTree.getItems()[0]);
		}
		TreeItem[] items = selectedTree.getSelection();
		if (items.length == 0) {
			insertTreeItemFromAction(selectedTree, temporaryItemHolder, null);
		} else {
			TreeItem targetNode = items[0];
			insertTreeItemFromAction(selectedTree, temporaryItemHolder, targetNode);
		}
		setTargetTreeItemSelection();
	}

	/**
	 * Creates a new XML element field. In an empty tree a field cannot stand alone, so it is
	 * wrapped in a new XML loop that shares the element name, and that loop is inserted as the
	 * root.
	 */
	public static void createNewElement() {
		try {
			Field newField = new Field();
			newField.isXML = true;
			newField.setFieldType("ALPHA");
			newField.setQuoteData(DataProvider.getQuoteAll());
			newField.setTrimData(DataProvider.getTrimAll());
			newField.setURLEncodeData(DataProvider.getURLEncodeAll());
			newField.setPaddir("RIGHT");
			newField.setElementName(createNewElementName());
			TreeItemHolder temporaryItemHolder = new TreeItemHolder();
			temporaryItemHolder.setData(newField);
			Tree selectedTree = getCurrentTargetTree();
			if (selectedTree.getSelection().length == 0 && selectedTree.getItemCount() > 0) {
				selectedTree.setSelection(selectedTree.getItems()[0]);
			}
			TreeItem[] items = selectedTree.getSelection();
			if (items.length == 0) {
				Loop newLoop = new Loop();
				newLoop.isXML = true;
				newLoop.setElementName(newField.getElementName());
				newLoop.setField(newField);
				temporaryItemHolder = new TreeItemHolder();
				temporaryItemHolder.setData(newLoop);
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, null);
			} else {
				TreeItem targetNode = items[0];
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, targetNode);
			}
			setTargetTreeItemSelection();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void createNewXMLRecord() {
		try {
			HashMap props = new HashMap();
			props.put("LOOP", "SINGLE");
			props.put("DESCRIPTION", LocalizedText.getLocalizedString("UNNAMED"));
			props.put("XML_RECORD", "TRUE");
			Loop newLoop = new Loop(props);
			newLoop.hasMapping = true;
			if (isXML() & !isHeader() && !isTrailer()) {
				newLoop.isXML = true;
			}
			if (isHeader()) {
				newLoop.isHeader = true;
			}
			if (isTrailer()) {
				newLoop.isTrailer = true;
			}
			createNewLoop(newLoop);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fields need an anchor node, so an empty tree shows an error instead of inserting anything.
	 * Because of the early return, the null-target branch further down is never taken.
	 */
	public static void createNewField() {
		try {
			Tree selectedTree = getCurrentTargetTree();
			if (selectedTree.getSelection().length == 0 && selectedTree.getItemCount() > 0) {
				selectedTree.setSelection(selectedTree.getItems()[0]);
			}
			TreeItem[] items = selectedTree.getSelection();
			if (items.length == 0) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_LOC_IN_RECORDS_TREE_TO_ADD_FLD_TO"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return;
			}
			Field newField = new Field();
			newField.setDescr(LocalizedText.getLocalizedString("UNNAMED"));
			newField.setFieldType("ALPHA");
			newField.setQuoteData(DataProvider.getQuoteAll());
			// Escaping defaults to on only for JSON targets. The quote, trim and URL-encode
			// defaults come from the layout-wide settings.
			newField.setEscapeData(isJSON());
			newField.setTrimData(DataProvider.getTrimAll());
			newField.setURLEncodeData(DataProvider.getURLEncodeAll());
			newField.setPaddir("RIGHT");
			newField.setEncodingOverride(DataProvider.getDefaultEncoding());
			// XML is set only for body layouts. Header and trailer fields are always treated as
			// non-XML.
			newField.isXML = isXML() & !isHeader() && !isTrailer();
			newField.isHeader = isHeader();
			newField.isTrailer = isTrailer();
			if (isHL7()) {
				newField.setHl7DataType("ST");
			}
			TreeItemHolder temporaryItemHolder = new TreeItemHolder();
			temporaryItemHolder.setData(newField);
			if (items.length == 0) {
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, null);
			} else {
				TreeItem targetNode = items[0];
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, targetNode);
			}
			setTargetTreeItemSelection();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * A group's default name is derived from the record that holds it: the selected loop itself,
	 * or the parent of a selected non-loop node. With no loop parent, the group stays unnamed.
	 */
	public static void createNewFieldGroup() {
		try {
			Tree selectedTree = getCurrentTargetTree();
			if (selectedTree.getSelection().length == 0 && selectedTree.getItemCount() > 0) {
				selectedTree.setSelection(selectedTree.getItems()[0]);
			}
			TreeItem[] items = selectedTree.getSelection();
			FieldGroupLoop fieldGroup = new FieldGroupLoop();
			if (items.length == 0) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_LOC_IN_RECORDS_TREE_TO_ADD_FLD_TO"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return;
			}
			TreeItem item = items[0];
			// String data marks a node where groups are not allowed. The error is shown, but the
			// method does not return, so the group is still inserted at that node.
			if (item.getData() instanceof String) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_CANNOT_PLACE_FLD_GRP_HERE_MUST_BE_ADDED_TO_REC"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
			} else if (item.getData() instanceof Loop) {
				String newFieldName = createNewFieldGroupName(item);
				fieldGroup.setDescription(newFieldName);
			} else {
				TreeItem parentItem = item.getParentItem();
				if (parentItem != null && parentItem.getData() instanceof Loop) {
					String newFieldName = createNewFieldGroupName(parentItem);
					fieldGroup.setDescription(newFieldName);
				}
			}
			if (isXML() & !isHeader() && !isTrailer()) {
				fieldGroup.isXML = true;
			}
			TreeItemHolder temporaryItemHolder = new TreeItemHolder();
			temporaryItemHolder.setData(fieldGroup);
			if (items.length == 0) {
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, null);
			} else {
				TreeItem targetNode = items[0];
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, targetNode);
			}
			setTargetTreeItemSelection();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates an IF block whose condition defaults to EQUALS. Unlike the other creators, its XML
	 * flag ignores header and trailer layouts.
	 */
	public static void createNewConditionalFieldList() {
		try {
			Tree selectedTree = getCurrentTargetTree();
			if (selectedTree.getSelection().length == 0 && selectedTree.getItemCount() > 0) {
				selectedTree.setSelection(selectedTree.getItems()[0]);
			}
			TreeItem[] items = selectedTree.getSelection();
			if (items.length == 0) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_LOC_IN_RECORDS_TREE_TO_ADD_COND_FLD_LIST_TO"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return;
			}
			ConditionalFields newCond = new ConditionalFields();
			Condition c = new Condition();
			c.setCompare("EQUALS");
			newCond.setCondition(c);
			newCond.isXML = isXML();
			TreeItemHolder temporaryItemHolder = new TreeItemHolder();
			temporaryItemHolder.setData(newCond);
			if (items.length == 0) {
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, null);
			} else {
				TreeItem targetNode = items[0];
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, targetNode);
			}
			setTargetTreeItemSelection();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
