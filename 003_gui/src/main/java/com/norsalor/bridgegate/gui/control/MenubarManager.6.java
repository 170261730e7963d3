package com.norsalor.bridgegate.gui.control;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.gui.comp.ElseConditionWrapper;
import com.norsalor.bridgegate.gui.comp.QuickFieldAddDialog;
import com.norsalor.bridgegate.gui.screen.inbound.InboundController;
import com.norsalor.bridgegate.gui.screen.inbound.InboundSash;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundSash;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class MenubarManager {

	/**
	 * Shared listeners are created once and reused by every popup menu built, so each menu does
	 * not allocate its own handlers.
	 */
	private static final Listener createInboundXMLElementListener = new Listener() {
		@Override
		public void handleEvent(Event e) { InboundController.createNewElement(); }
	};
	private static final Listener createInboundXMLAttributeListener = new Listener() {
		@Override
		public void handleEvent(Event e) { InboundController.createNewAttribute(); }
	};
	private static final Listener createInboundJSONObjectListener = new Listener() {
		@Override
		public void handleEvent(Event e) { InboundController.createNewJSONObject(); }
	};
	private static final Listener createInboundRecordListener = new Listener() {
		@Override
		public void handleEvent(Event e) { InboundController.createNewRecord(); }
	};
	private static final Listener createInboundFieldGroupListener = new Listener() {
		@Override
		public void handleEvent(Event e) { InboundController.createNewFieldGroup(); }
	};
	private static final Listener createInboundFieldListener = new Listener() {
		@Override
		public void handleEvent(Event e) { InboundController.createNewField(); }
	};
	private static final Listener createInboundCommentListener = new Listener() {
		@Override
		public void handleEvent(Event e) { InboundController.createNewComment(); }
	};

	private static final Listener inboundQuickFieldAddListener = new Listener() {
		@Override
		public void handleEvent(Event e) {
	       	 // The session's current sash is cast to InboundSash, so this listener only works
	       	 // while the inbound screen is the current one.
	       	 ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
	    	 InboundSash inboundSash = (InboundSash)currentSash;
	    	 // The data type combo shows localized text, which is mapped back to the data type
	    	 // name before the dialog is opened.
	    	 String dataType = DataType.getDataTypeFromLocalizedType(inboundSash.templatePropertiesScreen.cmbDataType.getText());
	   	 	 new QuickFieldAddDialog("inbound_templates", dataType);
		}
	};

	private static final Listener deleteInboundItemListener = new Listener() {
		@Override
		public void handleEvent(Event e) { InboundController.deleteItem(); }
	};

	/**
	 * Builds the inbound tree's popup menu from the first selected item. The flags start
	 * permissive and are narrowed by what the selection shows.
	 */
	public static Menu getInboundItemPopupMenu(Control control) {
		boolean showItemOperations = true;
		boolean showRecord = true;
		boolean showFieldGroup = true;
		boolean isBody = false;
		
		// Any exception while inspecting the selection is swallowed, and the flags set so far are
		// used as they are. With no tree this means item operations stay enabled.
		try {
			Tree selectedTree = InboundController.getCurrentTree();
			TreeItem[] items = selectedTree.getSelection();
			
			// With nothing selected, every operation that needs a target item is disabled. Copy
			// stays enabled because isBody is still false.
			if (items.length == 0) {
				showItemOperations = false;
			} else {
				TreeItem item = items[0];

	            // A node whose data is a plain String is treated as the body node. It gets no item
	            // operations and cannot be copied.
	            if ((item.getData() instanceof java.lang.String)) {
	            	showItemOperations = false;
	            	isBody = true;
	            }
	            
	            // In EDI, once the item is inside a field group, a new field group is offered only
	            // when the item is itself a FieldGroup.
	            if (InboundController.isEDI() && 
	            	Utils.getFieldGroupCountForLineage(item) >= 1) {
	            	showFieldGroup = item.getData() instanceof FieldGroup;
	            } 
	            
	            // This runs after the EDI check, so NCPDP always allows field groups, whatever the
	            // EDI rule decided. Otherwise, at a depth of two or more field groups, no further
	            // group can be added.
	            if (InboundController.isNCPDP()) {
	            	showFieldGroup = true;
	            } else if (Utils.getFieldGroupCountForLineage(item) >= 2) {
	            	showFieldGroup = false;
	            }

                // Records cannot be created under a field group.
                if (Utils.getFieldGroupCountForLineage(item) > 0) {
                	showRecord = false;
                }
                // A FieldGroup at the first level is the exception and may take a new record, so
                // this check must come after the one above.
                if ((item.getData() instanceof FieldGroup) && 
                	Utils.getFieldGroupCountForLineage(item) == 1) {
                	showRecord = true;
                }
			}
		}
		catch (Exception e) { }
		
		// Quick field add follows item operations but is never offered for database templates.
		boolean showQuickFieldAdd = showItemOperations;
		if (InboundController.isDatabase()) {
			showQuickFieldAdd = false;
		}
		
		final Menu m = new Menu(control);
		
		// XML trees offer elements and attributes instead of records and fields. Element and
		// attribute creation stay enabled even with an empty selection.
		if (InboundController.isXML()) {
			addMenuItem(m, "MNU_NEW_ELEM", ImageManager.imgElement16, createInboundXMLElementListener);
			addMenuItem(m, "MNU_NEW_ATTR", ImageManager.imgAttribute16, createInboundXMLAttributeListener);
			addMenuItem(m, "MNU_NEW_COMMENT", ImageManager.imgComment16, createInboundCommentListener, showItemOperations);
		} else {
			if (InboundController.isJSON()) {
				addMenuItem(m, "MNU_NEW_OBJECT", ImageManager.imgJsonRootRecord, createInboundJSONObjectListener);
			} else {
				// Non-JSON formats gate the record item on showRecord. The JSON object item is
				// always enabled.
				addMenuItem(m, "MNU_NEW_REC", ImageManager.imgRecord16, createInboundRecordListener, showRecord);
			}
			
			// Check if we support field groups
			if (InboundController.supportsFieldGroups()) {
				addMenuItem(m, "MNU_NEW_FLD_GRP", ImageManager.imgFieldGroup16, createInboundFieldGroupListener, showItemOperations && showFieldGroup);
			}
			addMenuItem(m, "MNU_NEW_FLD", ImageManager.imgField16, createInboundFieldListener, showItemOperations);
			addMenuItem(m, "MNU_QUICK_FIELD_ADD", ImageManager.imgQuickFieldAdd16, inboundQuickFieldAddListener, showQuickFieldAdd);
			addMenuItem(m, "MNU_NEW_COMMENT", ImageManager.imgComment16, createInboundCommentListener, showItemOperations);
		}
		
		new MenuItem(m, SWT.SEPARATOR);
		addMenuItem(m, "MNU_DEL", ImageManager.imgDelete16, deleteInboundItemListener, showItemOperations);
		new MenuItem(m, SWT.SEPARATOR);
		
		MenuItem itmCopy = new MenuItem(m, SWT.CASCADE);
		itmCopy.setText(LocalizedText.getLocalizedString("MNU_COPY"));
		itmCopy.setImage(ImageManager.imgCopy16);
		// Copy is disabled only for the body node, not for an empty selection.
		itmCopy.setEnabled(!isBody);
		itmCopy.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) { InboundController.copyItem(); }
		});

		MenuItem itmPaste = new MenuItem(m, SWT.CASCADE);
		itmPaste.setText(LocalizedText.getLocalizedString("MNU_PASTE"));
		itmPaste.setImage(ImageManager.imgPaste16);
		// Paste depends only on whether the inbound clipboard holds something, not on the current
		// selection.
		itmPaste.setEnabled((Session.getAttribute("INBOUND_CLIPBOARD") != null)); 
		itmPaste.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) { InboundController.pasteItem(); }
		});
		
		return m;
	}

	/**
	 * Creates outbound tree's pop up menu
	 */
	public static Menu getOutboundItemPopupMenu(Control control, boolean showXMLMenuItems) {
		boolean showItemOperations = true;
		boolean showElseConditionList = false;
		boolean showXMLAttribute = true;
		boolean showFieldGroup = true;
		boolean showRecord = true;
		boolean showFieldAddOnly = false;
		boolean showComment = true;
		// The tracking report item is shown only when the controller has tracking reports switched
		// on.
		boolean showTrackingReportItem = BridgeGateController.getInstance().isShowTrackingReports;
		
		boolean isField = false;
		TreeItem itemListTreeItem = null;
		
		// Any exception while reading the selection is swallowed, and the flags computed so far
		// are kept.
		try {
			Tree selectedTree = OutboundController.getCurrentTargetTree();
			TreeItem[] items = selectedTree.getSelection();
			if (items.length == 0) {
				showItemOperations = false;
			} else {
				TreeItem item = items[0];
                // A multi-delimiter layout allows at most two nested field groups. In EDI, inside
                // a group, only a FieldGroupLoop may take another group.
                if (OutboundController.isMultiDelimiter() && 
                    Utils.getFieldGroupCountForLineage(item) >= 2) {
                	showFieldGroup = false;
                } else if (OutboundController.isEDI() && 
                    Utils.getFieldGroupCountForLineage(item) >= 1) {
                	showFieldGroup = item.getData() instanceof FieldGroupLoop ;
                } 

                // As on the inbound side, records are blocked under field groups except on a
                // first-level FieldGroupLoop.
                if (OutboundController.isMultiDelimiter() && 
                    Utils.getFieldGroupCountForLineage(item) > 0) {
                	showRecord = false;
                }
                if ((item.getData() instanceof FieldGroupLoop) && 
                    Utils.getFieldGroupCountForLineage(item) == 1) {
                	showRecord = true;
                }

                // The else item becomes possible on a ConditionalFields node itself, or, further
                // down, on a direct child of one. itemListTreeItem records which node the else
                // would follow.
                if (item.getData() instanceof ConditionalFields) {
					showElseConditionList = true;
					itemListTreeItem = item;
				} else if (item.getData() instanceof Loop) {

					// Don't allow attributes on record elements
					Loop loop = (Loop)item.getData();
					// XML record loops cannot carry attributes.
					if (loop.isXMLRecord()) 
						showXMLAttribute = false;

				} else {

					// Check if we need to disable Add Attribute
					if (item.getData() instanceof Field) {

						Field fld = (Field)item.getData();

						// Checks every selected item, not just the first. A non-Field item makes
						// the cast throw, which clears isField and stops the loop. Null data casts
						// without error but does not set the flag. Unmap is offered only when
						// isField stays true.
						for (int i = 0; i < items.length; i++) {
							TreeItem currentItem = items[i];
							try {
								Field itemData = (Field)currentItem.getData();
								if (itemData instanceof Field) {
									isField = true;
								}
							}
							catch (Exception e) {
								// One of the selected items is not a field
								isField = false;
								break;
							}
						}

						// Disable attributes on cdata fields
						if (fld.isCDATAElement()) {
							showXMLAttribute = false;
						}
					}

					if (item.getParentItem() != null) {
						TreeItem parentItem = item.getParentItem();
						if (parentItem.getData() instanceof ConditionalFields) {
							showElseConditionList = true;
							itemListTreeItem = item;
						}
					}
				}

				// If we need to show the else condition, we only allow it if there is not a next else condition to this
				// conditional path.
				if (showElseConditionList == true) {
					// At most one else per conditional path: the item is hidden when the next
					// sibling is already an ElseConditionWrapper. itemListTreeItem is non-null
					// here, because the flag is set only together with it.
					TreeItem nextItem = OutboundController.getNextSibling(itemListTreeItem, itemListTreeItem.getParentItem());
					if (nextItem != null) {
						if (nextItem.getData() instanceof ElseConditionWrapper) {
							showElseConditionList = false;
						}
					}
				}

				// Under a FieldGroupLoop that represents a repeating field, only fields may be
				// added. showFieldAddOnly disables record, group, condition, variable and similar
				// creation items below.
				if (item.getParentItem() != null) {
					TreeItem parentItem = item.getParentItem();
					if (parentItem.getData() instanceof FieldGroupLoop) {
						FieldGroupLoop fgl = (FieldGroupLoop)parentItem.getData();
						if (fgl.isRepresentingRepeatingField()) {
							showFieldAddOnly = true;
						}
					}
				}

			}
		}
		catch (Exception e) { }
		
		final Menu m = new Menu(control);
		
		// When requested, offer the XML record, element and attribute items.
		if (showXMLMenuItems) {
			MenuItem itmNewRecord = new MenuItem(m, SWT.CASCADE);
			itmNewRecord.setText(LocalizedText.getLocalizedString("MNU_NEW_REC"));
			itmNewRecord.setImage(ImageManager.imgLoop16);
			itmNewRecord.setEnabled(showItemOperations);
			itmNewRecord.addListener(SWT.Selection, new Listener() {
					@Override
					public void handleEvent(Event e) { OutboundController.createNewXMLRecord(); }
			});
			
			MenuItem itmNewElement = new MenuItem(m, SWT.CASCADE);
			itmNewElement.setText(LocalizedText.getLocalizedString("MNU_NEW_ELEM"));
			itmNewElement.setImage(ImageManager.imgElement16);
			itmNewElement.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) { OutboundController.createNewElement(); }
			});
			
			MenuItem itmNewAttribute = new MenuItem(m, SWT.CASCADE);
			itmNewAttribute.setText(LocalizedText.getLocalizedString("MNU_NEW_ATTR"));
			itmNewAttribute.setImage(ImageManager.imgAttribute16);

			// The attribute item needs both a selected item and showXMLAttribute. The second
			// setEnabled overrides the first only when item operations are allowed.
			itmNewAttribute.setEnabled(showItemOperations);
			if (showItemOperations)
				itmNewAttribute.setEnabled(showXMLAttribute);
			
			itmNewAttribute.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) { OutboundController.createNewAttribute(); }
			});
			
		} else {
			if (OutboundController.isJSON()) {
				addMenuItem(m, LocalizedText.getLocalizedString("MNU_NEW_OBJECT"), ImageManager.imgRecord16, new Listener() {
					@Override
					public void handleEvent(Event arg0) {
						OutboundController.createNewRecord();
					}
				});
				
			} else {
				MenuItem itmNewRecord = new MenuItem(m, SWT.CASCADE);
				itmNewRecord.setText(LocalizedText.getLocalizedString("MNU_NEW_REC"));
				itmNewRecord.setImage(ImageManager.imgRecord16);
				// Record creation is blocked by the field-group rules and inside repeating-field
				// loops.
				itmNewRecord.setEnabled(showRecord && !showFieldAddOnly);
				itmNewRecord.addListener(SWT.Selection, new Listener() {
						@Override
						public void handleEvent(Event e) { OutboundController.createNewRecord(); }
				});
			}
			

			// Check if we support field groups
			if (OutboundController.isNCPDP() || OutboundController.isMultiDelimiter() || 
				OutboundController.isEDI()) {
				MenuItem itmNewFieldGroup = new MenuItem(m, SWT.CASCADE);
				itmNewFieldGroup.setText(LocalizedText.getLocalizedString("MNU_NEW_FLD_GRP"));
				itmNewFieldGroup.setImage(ImageManager.imgFieldGroup16);
				itmNewFieldGroup.setEnabled(showItemOperations && showFieldGroup && !showFieldAddOnly);
				itmNewFieldGroup.addListener(SWT.Selection, new Listener() {
						@Override
						public void handleEvent(Event e) { OutboundController.createNewFieldGroup(); }
				});
			}
			
			MenuItem itmNewField = new MenuItem(m, SWT.CASCADE);
			itmNewField.setText(LocalizedText.getLocalizedString("MNU_NEW_FLD"));
			itmNewField.setImage(ImageManager.imgField16);
			// Field creation ignores showFieldAddOnly, since adding fields is the one thing still
			// allowed inside repeating-field loops.
			itmNewField.setEnabled(showItemOperations);
			itmNewField.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) { OutboundController.createNewField();}
			});
			
			MenuItem itmQuickFieldAdd = new MenuItem(m, SWT.CASCADE);
			itmQuickFieldAdd.setText(LocalizedText.getLocalizedString("MNU_QUICK_FIELD_ADD"));
			itmQuickFieldAdd.setImage(ImageManager.imgQuickFieldAdd16);
			itmQuickFieldAdd.setEnabled(showItemOperations);
			itmQuickFieldAdd.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) {
		       	 // The session's current sash is cast to OutboundSash, so this item assumes the
		       	 // outbound screen is the current one.
		       	 ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		    	 OutboundSash outboundSash = (OutboundSash)currentSash;
		    	 String dataType = DataType.getDataTypeFromLocalizedType(outboundSash.templatePropertiesScreen.cmbDataType.getText());
		   	 	 new QuickFieldAddDialog("outbound_templates", dataType);
				}
			});
		}
		
		MenuItem itmNewCondField = new MenuItem(m, SWT.CASCADE);
		itmNewCondField.setText(LocalizedText.getLocalizedString("MNU_NEW_COND_FLD_LIST"));
		itmNewCondField.setImage(ImageManager.imgConditionIF16);
		itmNewCondField.setEnabled(showItemOperations  && !showFieldAddOnly);
		itmNewCondField.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) { OutboundController.createNewConditionalFieldList(); }
				
		});
		
		// Shown only when the selection sits on an open conditional path (see the sibling check
		// above).
		if (showElseConditionList) {
			MenuItem itmNewCondFieldElse = new MenuItem(m, SWT.CASCADE);
			itmNewCondFieldElse.setText(LocalizedText.getLocalizedString("MNU_NEW_COND_FLD_LIST_ELSE"));
			itmNewCondFieldElse.setImage(ImageManager.imgConditionELSE16);
			itmNewCondFieldElse.setEnabled(showItemOperations  && !showFieldAddOnly);
			itmNewCondFieldElse.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) { OutboundController.createNewConditionalFieldElseList(); }
			});
		}
		
		MenuItem itmNewVar = new MenuItem(m, SWT.CASCADE);
		itmNewVar.setText(LocalizedText.getLocalizedString("MNU_NEW_VAR"));
		itmNewVar.setImage(ImageManager.imgVariable16);
		itmNewVar.setEnabled(showItemOperations  && !showFieldAddOnly);
		itmNewVar.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) { OutboundController.createNewVariable(); }
		});
		
		MenuItem itmNewVarColl = new MenuItem(m, SWT.CASCADE);
		itmNewVarColl.setText(LocalizedText.getLocalizedString("MNU_NEW_VAR_COLL"));
		itmNewVarColl.setImage(ImageManager.imgVariableCollection16);
		itmNewVarColl.setEnabled(showItemOperations  && !showFieldAddOnly);
		itmNewVarColl.addListener(SWT.Selection, new Listener() {
					@Override
					public void handleEvent(Event e) { OutboundController.createNewVariableCollection(); }
		});
		
		MenuItem itmNewSequence = new MenuItem(m, SWT.CASCADE);
		itmNewSequence.setText(LocalizedText.getLocalizedString("MNU_NEW_SEQ"));
		itmNewSequence.setImage(ImageManager.imgSequence16);
		itmNewSequence.setEnabled(showItemOperations  && !showFieldAddOnly);
		itmNewSequence.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) { OutboundController.createNewSequence(); }
		});
		
		MenuItem itmNewCustomDBField = new MenuItem(m, SWT.CASCADE);
		itmNewCustomDBField.setText(LocalizedText.getLocalizedString("MNU_NEW_CUST_DB_FLD"));
		itmNewCustomDBField.setImage(ImageManager.imgCustomDBField16);
		itmNewCustomDBField.setEnabled(showItemOperations  && !showFieldAddOnly);
		itmNewCustomDBField.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) { OutboundController.createNewCustomDBField(); }
		});

		MenuItem itmNewPlugin = new MenuItem(m, SWT.CASCADE);
		itmNewPlugin.setText(LocalizedText.getLocalizedString("MNU_NEW_PLUG"));
		itmNewPlugin.setImage(ImageManager.imgPlugin16);
		itmNewPlugin.setEnabled(showItemOperations  && !showFieldAddOnly);
		itmNewPlugin.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) { OutboundController.createNewPlugin(); }
		});

		MenuItem itmNewAction = new MenuItem(m, SWT.CASCADE);
		itmNewAction.setText(LocalizedText.getLocalizedString("MNU_NEW_ACTION"));
		itmNewAction.setImage(ImageManager.imgAction16);
		itmNewAction.setEnabled(showItemOperations  && !showFieldAddOnly);
		itmNewAction.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) { OutboundController.createNewAction(); }
		});
		
		if (showComment) {
			MenuItem itmNewComment = new MenuItem(m, SWT.CASCADE);
			itmNewComment.setText(LocalizedText.getLocalizedString("MNU_NEW_COMMENT"));
			itmNewComment.setImage(ImageManager.imgComment16);
			itmNewComment.setEnabled(showItemOperations  && !showFieldAddOnly);
			itmNewComment.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) { OutboundController.createNewComment(); }
			});
		}

		// Tracking report items only when the controller has tracking reports switched on
		if (showTrackingReportItem) {
			MenuItem itmNewTrackingReport = new MenuItem(m, SWT.CASCADE);
			itmNewTrackingReport.setText(LocalizedText.getLocalizedString("MNU_NEW_TRACKING_REPORT_ITEM"));
			itmNewTrackingReport.setImage(ImageManager.imgTrackingReport16);
			itmNewTrackingReport.setEnabled(showItemOperations  && !showFieldAddOnly);
			itmNewTrackingReport.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) { OutboundController.createNewTrackingReportItem(); }
			});
		}

		new MenuItem(m, SWT.SEPARATOR);
		MenuItem itmDelete = new MenuItem(m, SWT.CASCADE);
		itmDelete.setText(LocalizedText.getLocalizedString("MNU_DEL"));
		itmDelete.setImage(ImageManager.imgDelete16);
		itmDelete.setEnabled(showItemOperations);
		itmDelete.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) { OutboundController.deleteItem(); }
		});
		
		new MenuItem(m, SWT.SEPARATOR);

		MenuItem itmCopy = new MenuItem(m, SWT.CASCADE);
		itmCopy.setText(LocalizedText.getLocalizedString("MNU_COPY"));
		itmCopy.setImage(ImageManager.imgCopy16);
		itmCopy.setEnabled(showItemOperations);
		itmCopy.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) { OutboundController.copyItem(); }
		});
		
		MenuItem itmPaste = new MenuItem(m, SWT.CASCADE);
		itmPaste.setText(LocalizedText.getLocalizedString("MNU_PASTE"));
		itmPaste.setImage(ImageManager.imgPaste16);
		// Paste depends only on the outbound clipboard, independent of selection.
		itmPaste.setEnabled((Session.getAttribute("OUTBOUND_CLIPBOARD") != null));
		itmPaste.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {OutboundController.pasteItem(); }
		});

		new MenuItem(m, SWT.SEPARATOR);
		// Unmap appears only for an all-field selection. It is enabled under the same field-group
		// and repeating-field limits as group creation.
		if (isField) {
			MenuItem itmUnmap = new MenuItem(m, SWT.CASCADE);
			itmUnmap.setText(LocalizedText.getLocalizedString("MNU_UNMAP"));
			itmUnmap.setImage(ImageManager.imgQuestion16);
			itmUnmap.setEnabled(showItemOperations && showFieldGroup && !showFieldAddOnly);
			itmUnmap.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) {OutboundController.umMapField();}
			});	
		}

		return m;
	}
}
