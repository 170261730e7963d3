/*
 * Builds the SWT editor for one field group that is selected in the inbound template tree, and
 * writes each edit straight back into that FieldGroup and its record EditRule. The constructor
 * reads the shell from the session and makes a tab folder with a properties tab; HL7 and EDI
 * templates also get a data validation tab; a help pane follows. Focus-lost and selection
 * listeners save values as soon as the user leaves or changes a control. On the EDI validation
 * tab, selectEditRule loads the chosen situational rule into the rule-type combo, the
 * conditional-field combo and the check-box table, and records it in lastEditRuleSelected. The
 * listeners on those controls then write back to that rule, so a rule must be selected before they
 * act.
 */
package com.norsalor.bridgegate.gui.screen.inbound;

import com.norsalor.bridgegate.DataFormatter;
import com.norsalor.bridgegate.EditRule;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.DelimiterDialog;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.importUtils.dr.DocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.IDocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7DocRepAccessor;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.validation.DataValidator;
import com.norsalor.util.GeneralUtil;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Field group editing screen.
 */
public class RecordFieldGroupScreen extends InboundScreenBase {
	/**
	 * Parent for every message box on this screen; the constructor reads it from the session
	 * attribute "SHELL".
	 */
	Shell           shell;
	/**
	 * Model object the screen edits; every listener writes into it or into its record rule.
	 */
	FieldGroup      fieldGroup;
	TabFolder       tabFolder;
    Label           lblMappingName;
    Label           lblOverride;
    Label           lblHL7DataType;
    Label           lblElementId;
    Label           lblFieldNum;
    Combo           cmbHL7DataType;
    Combo           cmbRuleType;
    Combo           cmbConditionalField;
    Table           ruleTable;
    Text            txtName;
    Text            txtElementId;
    Text            txtFieldNum;
    Button          btnOverride;
    Button          btnRepeatableField;
    /**
     * Rule that selectEditRule last loaded into the rule editor. The rule-type, conditional-field
     * and check-box listeners all write to it, and it keeps its old value when the tree selection
     * is cleared.
     */
    EditRule		lastEditRuleSelected = null;
    /**
     * Tree node of lastEditRuleSelected; the rule-type combo renames it so the tree label follows
     * the chosen type.
     */
    TreeItem        lastEditRuleTreeItemSelected = null;
    /**
     * Situational rule tree; it is created only on the EDI validation tab and stays null for every
     * other template type.
     */
    public Tree     fieldRuleTree;

    //Data Validation Tab Properties
	Label			lblMinLoops;
	/**
	 * Cardinality and length controls exist only for HL7 component-level groups; on other levels
	 * only the max-length text box and required check are made.
	 */
	Label			lblMaxLoops;
	Label			lblMaxLength;
	Label			lblMaxReps;
	Text			txtMinLoops;
	Text			txtMaxLoops;
	Text			txtMaxLength;
	/**
	 * Max repetitions box, created only on the EDI validation tab.
	 */
	Text            txtMaxReps;
	Button			btnRecordRequired;
	Button			btnFieldRequired;

	/**
	 * Captured from DataProvider when the screen is constructed, so it describes the record
	 * selected at that moment.
	 */
	public String   parentString = DataProvider.getRecordParentString();
	/**
	 * Tree node of the edited group. It is used for name saves, icon changes, lineage counts and
	 * the field number, and all of these refer to the node that was selected when the screen
	 * opened.
	 */
	TreeItem        selectedTreeItem = DataProvider.getSelectedTreeItem();
	//for use with doc rep classes
	private IDocRepFactory hl7DRFactory = DocRepFactory.getHl7Factory();
	/**
	 * Stays null unless the constructor obtains it for an HL7 template; it is passed on when an
	 * HL7 data type change is confirmed.
	 */
	private HL7DocRepAccessor hl7DRAccessor = null;

	/**
	 * Create the screen
	 */
	public RecordFieldGroupScreen(com.norsalor.bridgegate.Record recordItem, SashForm centerSash) {
		System.out.println("<RecordFieldGroupScreen> loading...");
        // The field is always null at this point, so the check reduces to the HL7 test. A lookup
        // failure only prints the trace and leaves the accessor null.
        if (InboundController.isHL7() && hl7DRAccessor==null) {
            try {
    		    hl7DRAccessor = (HL7DocRepAccessor)hl7DRFactory.getDocRepository("25");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

		// Message boxes need a parent shell, so this must be read before any listener can fire.
		shell = (Shell)(Session.getAttribute("SHELL"));
		// Callers must pass a FieldGroup; any other Record subtype fails here with a
		// ClassCastException.
		fieldGroup = (FieldGroup)recordItem;

        // The tab folder is added to the sash before the help pane, so it is the first entry in
        // the weights array set below.
        tabFolder = new TabFolder(centerSash, SWT.TOP);

        createFieldGroupPropsTab();
        if (InboundController.isHL7() || InboundController.isEDI()) {
        	// Only HL7 and EDI have a validation tab, so the validation fields stay null for every
        	// other file type.
        	createDataValidationTab();
        }

        //help screen
		String registryKey = "/bridgegate/client/4.0/inbound/RecordFieldGroupScreen";
		Utils.createHelpScreen(centerSash, "/Workbench/screens/inbound/fieldGroup.html", registryKey, true);
		// The stored help pane share, with "45" as the default, sets the split. For example, y =
		// 45 gives weights {55, 45}: 55 for the tab folder and 45 for help.
		int y = Utils.getHelpScreenPosition(registryKey, "45");
		centerSash.setWeights(new int[] {100-y, y});

		Utils.changeStyles(centerSash);
	}


	private void createFieldGroupPropsTab() {
		TabItem fieldGroupPropsTab = new TabItem(tabFolder, SWT.NONE);
	    fieldGroupPropsTab.setText(LocalizedText.getLocalizedString("LBL_FLD_GRP_PROP"));
		fieldGroupPropsTab.setImage(ImageManager.imgViewerIcon16);
		createFieldGroupProperties(fieldGroupPropsTab);
	}


	private void createFieldGroupProperties(TabItem tabItem) {
		// Scroll bars appear only when the viewport is smaller than the 415 by 415 minimum set
		// below, because the content is stretched to fill any larger area.
		ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		final Composite centerComposite = new Composite(scroller, SWT.NONE);
	    FormData   data;

	    centerComposite.setLayout(new FormLayout());
	    scroller.setContent(centerComposite);
	    scroller.setExpandHorizontal(true);
	    scroller.setExpandVertical(true);
	    scroller.setMinWidth(415);
	    scroller.setMinHeight(415);

	    //create all components on canvas (composite)
	    Label lblName = new Label(centerComposite, SWT.NONE);
	    lblName.setText(LocalizedText.getLocalizedString("LBL_FLD_GRP_NAME"));
	    txtName = new Text(centerComposite, SWT.BORDER);
		String name = fieldGroup.getName();
		// A missing or empty name is shown as the localized UNNAMED text.
		if (name == null || name.equals("")) name = LocalizedText.getLocalizedString("UNNAMED");
		txtName.setText(name);
	    txtName.addFocusListener( new FocusAdapter() {
				public void focusLost(FocusEvent event) {
                    try {
        	   		  // update the field name save the new name
                        String name = txtName.getText();
        				// Clearing the box does not leave an empty name; it is saved as UNNAMED.
        				if (name.equals("")) name = LocalizedText.getLocalizedString("UNNAMED");
                        //see if field name is valid by discerning any of the illegal chars: /
                        if (name.indexOf("/") != -1) {
        	     			MessageBox box = new MessageBox(shell, SWT.OK);
        	     			box.setMessage(LocalizedText.getLocalizedString("BOX_FLD_GRP_NAME_INVALID"));
        	     			box.setText(LocalizedText.getLocalizedString("BOX_WARN"));
        	     			box.open();
        	     			return;
        	   		    }
        	   		    // After the save the box is refilled from the model, so it shows the name
        	   		    // that was actually stored.
        	   		    DataProvider.setRecordName(selectedTreeItem, name, fieldGroup, parentString, selectedTreeItem);
    					txtName.setText(fieldGroup.getName());
                    } catch (Throwable t) {
                        // Any failure, including one thrown by the name update, is reported in the
                        // exception screen and does not escape the focus event.
                        new ExceptionScreen(t);
                    }
				}
			}
		);


		lblOverride = new Label(centerComposite, SWT.NONE);
	    lblOverride.setText(LocalizedText.getLocalizedString("LBL_FLD_DELIM_OVERRIDE_OPTIONAL"));
	    // The label and button share the same visibility test. They still take space in the form,
	    // which keeps the rows below in the same position.
	    lblOverride.setVisible(isFieldDelimiterOverrideVisible());

		btnOverride = new Button(centerComposite, SWT.PUSH);
    	btnOverride.setVisible(isFieldDelimiterOverrideVisible());
		String override = fieldGroup.getDelimiter();
		// Carriage return and line feed in the delimiter are turned into the text CR and LF before
		// the button label is built. For example, "\r\n" is shown as "CRLF".
		override = GeneralUtil.replace(override, "\r", "CR");
		override = GeneralUtil.replace(override, "\n", "LF");
    	btnOverride.setText(Utils.populateDelimiterButton(override));
    	btnOverride.addListener(SWT.Selection, new Listener () {
            public void handleEvent (Event event) {
                 // The dialog receives the field group itself, so any override it sets is stored
                 // on the model and not by this screen.
                 new DelimiterDialog(btnOverride, DelimiterDialog.INBOUND_FIELD_DELIMITER_OVERRIDE, fieldGroup);
            }
        });

		if (InboundController.isHL7()) {
			//HL7 does not have Element ID in the form
			lblHL7DataType = new Label(centerComposite, SWT.NONE);
			lblHL7DataType.setText(LocalizedText.getLocalizedString("LBL_HL7_DATA_TYPE") + ":");
			cmbHL7DataType = new Combo(centerComposite, SWT.BORDER);
			cmbHL7DataType.setItems(DataProvider.getHL7DataTypeComboValues());
			//warn the user about changing the HL7DataType to a different value
			cmbHL7DataType.addListener(SWT.Selection, new Listener () {
	                public void handleEvent (Event event) {
	            		// The combo text is compared, ignoring case, with the type stored on the
	            		// tree node's FieldGroup; only a real change triggers the warning.
	            		if (!cmbHL7DataType.getText().equalsIgnoreCase(((FieldGroup)selectedTreeItem.getData()).getHl7DataType())) {
	                        MessageBox box = new MessageBox(shell, SWT.OK | SWT.CANCEL | SWT.ICON_WARNING);
	                        box.setText(LocalizedText.getLocalizedString("BOX_HL7_DATA_TYPE_CHANGE_HEADER"));
	                        box.setMessage(LocalizedText.getLocalizedString("BOX_HL7_DATA_TYPE_CHANGE_WARNING_OUTBOUND"));
	                        int ok = box.open();
	        				// The change is saved only if the user presses OK and the parent node
	        				// is not itself a field group. A nested group, or Cancel, puts back
	        				// the stored type when one exists.
	        				if (ok == SWT.OK && !(selectedTreeItem.getParentItem().getData() instanceof FieldGroup/*FieldGroup lineage*/)) {
	        					saveHL7DataTypeSelectionFocusLost(cmbHL7DataType, selectedTreeItem.getData(), 
	                                    				selectedTreeItem, hl7DRAccessor);
	            			} else {
	            				//reset it in the box to the original value if it exists
	            				if (((FieldGroup)selectedTreeItem.getData()).getHl7DataType()!=null) {
	            					cmbHL7DataType.setText(((FieldGroup)selectedTreeItem.getData()).getHl7DataType());
	            				}
	            			}
	            		} else {
	            			// The same type was chosen again, so it is stored through the normal
	            			// save without a prompt.
	            			saveHL7DataTypeSelection();
	            		}
	                }
	            }
			);
			cmbHL7DataType.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent event) {
					try {
						Utils.ignoreMouseWheel(event);
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
			// This runs after the items are set, so select(0) and setText can match an entry in
			// the list.
			loadHL7DataTypeSelection();
		} else if (InboundController.isEDI()) {
			lblFieldNum = new Label(centerComposite, SWT.NONE);
			lblFieldNum.setText(LocalizedText.getLocalizedString("LBL_FLD_NUM"));
			txtFieldNum = new Text(centerComposite, SWT.BORDER);
			// The field number is derived from the tree position and filled in by
			// loadEDIFieldGroupPRoperties, so the user cannot edit it.
			txtFieldNum.setEnabled(false);
			lblElementId = new Label(centerComposite, SWT.NONE);
			lblElementId.setText(LocalizedText.getLocalizedString("LBL_ELEMENT_ID"));
			lblElementId.setVisible(InboundController.isEDI());
			txtElementId = new Text(centerComposite, SWT.BORDER);
			txtElementId.setVisible(InboundController.isEDI());
			txtElementId.addFocusListener(
					new FocusAdapter() {
						public void focusLost(FocusEvent event) {
							try {
								// The element ID is stored as typed, with no check, whenever the
								// box loses focus.
								fieldGroup.setElementId(txtElementId.getText());
							} catch (Throwable t) {
								new ExceptionScreen(t);
							}

						}
					}
				);
			// This loads only after txtFieldNum and txtElementId exist, because the loader writes
			// to both.
			loadEDIFieldGroupPRoperties();
		}

		btnRepeatableField = new Button(centerComposite, SWT.CHECK);
		btnRepeatableField.setText(LocalizedText.getLocalizedString("BTN_FLD_GRP_REPEATABLE"));
	    // The check box starts hidden and is shown later only when the file type and nesting depth
	    // allow repeating groups.
	    btnRepeatableField.setVisible(false);
	    btnRepeatableField.setSelection(fieldGroup.isRepeatingField());
	    btnRepeatableField.addListener(SWT.Selection, new Listener () {
                public void handleEvent (Event event) {
                	try {
            			// Toggling updates the model and the node icon together, so the tree shows
            			// loop groups with a distinct image.
            			fieldGroup.setRepeatingField (btnRepeatableField.getSelection());
            			//update the tree item image
            			if (btnRepeatableField.getSelection()) {
            				selectedTreeItem.setImage(ImageManager.imgFieldGroupLoop16);
            			} else {
            				selectedTreeItem.setImage(ImageManager.imgFieldGroup16);
            			}
                	} catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });

	    //layout all components on canvas
	    data = new FormData();
		// Form rows use a fixed scheme: labels sit 10 pixels from the left, inputs start at 200
		// pixels and stretch to 10 pixels from the right edge, and each row hangs below the label
		// of the row above.
		data = new FormData();
		data.top = new FormAttachment(0,10);
		data.left = new FormAttachment(0,10);
	    lblName.setLayoutData(data);
	    data = new FormData();
	    data.top = new FormAttachment(0,10);
	    data.left = new FormAttachment(0, 200);
	    data.right = new FormAttachment(100, -10);
	    txtName.setLayoutData(data);

	    data = new FormData();
	    data.top = new FormAttachment(lblName, 12);
	    data.left = new FormAttachment(0, 10);
	    lblOverride.setLayoutData(data);
	    data = new FormData();
	    // The input is attached 8 pixels below the label, against 12 pixels for the label itself.
	    // This offset lines up the label text with the taller control.
	    data.top = new FormAttachment(lblName, 8);
	    data.left = new FormAttachment(0, 200);
	    data.right = new FormAttachment(100, -10);
	    btnOverride.setLayoutData(data);

		if (InboundController.isHL7()) {
			data = new FormData();
		    data.top = new FormAttachment(lblOverride, 9);
		    data.left = new FormAttachment(0, 10);
	    	lblHL7DataType.setLayoutData(data);
		    data = new FormData();
		    data.top = new FormAttachment(lblOverride, 8);
		    data.left = new FormAttachment(0, 200);
		    data.right = new FormAttachment(100, -10);
		    cmbHL7DataType.setLayoutData(data);
		    data = new FormData();
		    data.top = new FormAttachment(lblHL7DataType, 10);
		    data.left = new FormAttachment(0, 200);
	    	btnRepeatableField.setLayoutData(data);
		} else if (InboundController.isEDI()) {
			data = new FormData();
		    data.top = new FormAttachment(lblOverride, 9);
		    data.left = new FormAttachment(0, 10);
	    	lblFieldNum.setLayoutData(data);
		    data = new FormData();
		    data.top = new FormAttachment(lblOverride, 8);
		    data.left = new FormAttachment(0, 200);
		    data.right = new FormAttachment(100, -10);
		    txtFieldNum.setLayoutData(data);
			data = new FormData();
		    data.top = new FormAttachment(lblFieldNum, 9);
		    data.left = new FormAttachment(0, 10);
	    	lblElementId.setLayoutData(data);
		    data = new FormData();
		    data.top = new FormAttachment(lblFieldNum, 8);
		    data.left = new FormAttachment(0, 200);
		    data.right = new FormAttachment(100, -10);
		    txtElementId.setLayoutData(data);
		    data = new FormData();
		    data.top = new FormAttachment(lblElementId, 10);
		    data.left = new FormAttachment(0, 200);
	    	btnRepeatableField.setLayoutData(data);
		} else {
			data = new FormData();
		    // When there is no HL7 or EDI row, the repeat check box goes straight under the
		    // delimiter button.
		    data.top = new FormAttachment(btnOverride, 10);
		    data.left = new FormAttachment(0, 200);
	    	btnRepeatableField.setLayoutData(data);
		}


		// The component type follows how many field groups are in the node's lineage: 1 gives
		// COMPONENT, 2 gives SUBCOMPONENT, and any other count leaves the stored type unchanged.
		if (Utils.getFieldGroupCountForLineage(selectedTreeItem) == 1) {
        	fieldGroup.setComponentType("COMPONENT");
        } else if (Utils.getFieldGroupCountForLineage(selectedTreeItem) == 2) {
        	fieldGroup.setComponentType("SUBCOMPONENT");
        }

		// The template maintenance object is read only when the template is EDI, because the
		// condition below stops before it for every other type.
		InboundTemplateMaintenance itMaint =
			(InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
		//if not EDI, or EDI 5010, then allow the Repeat option and mark with repeat icon
		if (!InboundController.isEDI() ||
				(InboundController.isEDI() &&
				(itMaint.getFileTypeVersion().equals("5010") || itMaint.getFileTypeVersion().equals("5010H2")))
		   ) {
			//only groups with fewer than two field group ancestors in the lineage
			if (Utils.getFieldGroupCountForLineage(selectedTreeItem) < 2) {
				//pre 5010 does not have this feature, earlier set to invisible to base row positions,
				//this allows us to re-enable it
				if (InboundController.isEDI()) {
					btnRepeatableField.setText(LocalizedText.getLocalizedString("BTN_ELE_GRP_REPEATABLE"));
				}
				btnRepeatableField.setVisible(true);
				btnRepeatableField.setEnabled(true);
			} else if (InboundController.isNCPDP()) { //NCPDP also allows this option on nested groups
				btnRepeatableField.setVisible(true);
				btnRepeatableField.setEnabled(true);
			} else { //nested groups are not repeatable
				// Deeper groups are forced to non-repeating in the model, whatever was saved
				// before.
				fieldGroup.setRepeatingField(false);
			}
			//update the tree item image
			if (btnRepeatableField.getSelection()) {
				selectedTreeItem.setImage(ImageManager.imgFieldGroupLoop16);
			} else {
				selectedTreeItem.setImage(ImageManager.imgFieldGroup16);
			}
		}

        //do the scrolling
		tabItem.setControl(scroller);
        // Passing true forces the form to recompute child sizes now that every control has been
        // added.
        centerComposite.layout(true);
		Utils.changeStyles(centerComposite);
	}


	private void createDataValidationTab() {
		TabItem dataValidationTab = new TabItem(tabFolder, SWT.NONE);
	 	dataValidationTab.setText(LocalizedText.getLocalizedString("LBL_DATA_VALIDATION"));
		dataValidationTab.setImage(ImageManager.imgViewerIcon16);

		//center composite of the second tab
		ScrolledComposite dvScroller = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		final Composite dvComposite = new Composite(dvScroller, SWT.NONE);

		dvComposite.setLayout(new FormLayout());
		dvScroller.setContent(dvComposite);
		dvScroller.setExpandHorizontal(true);
		dvScroller.setExpandVertical(true);
		dvScroller.setMinWidth(415);
		dvScroller.setMinHeight(415);

		// Only HL7 and EDI build content. The tab is created empty for any other type, but the
		// constructor never calls this method for them.
		if (InboundController.isHL7()) {
			createHL7DataValidationProperties(dataValidationTab, dvComposite, dvScroller);
		} else if (InboundController.isEDI()) {
			createEDIDataValidationProperties(dataValidationTab, dvComposite, dvScroller);
		}
	}


	private void createHL7DataValidationProperties(
			TabItem tabItem, 
			final Composite dvComposite, 
			ScrolledComposite dvScroller) {
		FormData   data;
	    // Only groups with exactly one field group in their lineage get the cardinality fields,
	    // which keeps subcomponents to max length and required.
	    if (Utils.getFieldGroupCountForLineage(selectedTreeItem) == 1) {   //need it here because need to avoid subcomp
			lblMinLoops = new Label(dvComposite, SWT.NONE);
			lblMinLoops.setText(LocalizedText.getLocalizedString("LBL_MIN_CARDINALITY") + ":");
			txtMinLoops = new Text(dvComposite, SWT.BORDER);
			// Nine digits keep any value within int range: 999,999,999 is less than 2,147,483,647,
			// so Integer.parseInt below cannot overflow.
			txtMinLoops.setTextLimit(9);
			txtMinLoops.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent evt) {
					Utils.checkInteger(evt);
				}
			});
			txtMinLoops.addFocusListener(new FocusAdapter() {
					public void focusLost(FocusEvent event) {
						try {
							// These handlers depend on the record rule that the populate step
							// further down adds when getRecordRule returns null.
							EditRule rule = fieldGroup.getRecordRule();
							if (txtMinLoops.getText() == null || txtMinLoops.getText().trim().length()==0) {
								// A blank minimum is written back as "0" so it can be parsed and
								// stored.
								txtMinLoops.setText("0");
							}
							rule.setMinLoops(Integer.parseInt(txtMinLoops.getText().trim()));
							//check the case in which minHits > maxHits and auto update to avoid nonsensical choices
							if (Integer.parseInt(txtMinLoops.getText().trim()) > Integer.parseInt(txtMaxLoops.getText().trim())) {
								txtMaxLoops.setText(txtMinLoops.getText());
								rule.setMaxLoops(Integer.parseInt(txtMaxLoops.getText().trim()));
							}

						} catch (Throwable t) {
								new ExceptionScreen(t);
						}

					}
				}
			);


			lblMaxLoops = new Label(dvComposite, SWT.NONE);
			lblMaxLoops.setText(LocalizedText.getLocalizedString("LBL_MAX_CARDINALITY") + ":");
			txtMaxLoops = new Text(dvComposite, SWT.BORDER);
			txtMaxLoops.setTextLimit(9);
			txtMaxLoops.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent evt) {
					Utils.checkInteger(evt);
				}
			});
			txtMaxLoops.addFocusListener(new FocusAdapter() {
					public void focusLost(FocusEvent event) {
						try {
							EditRule rule = fieldGroup.getRecordRule();
							if (txtMaxLoops.getText() == null || txtMaxLoops.getText().trim().length()==0) {
								// A blank maximum copies the minimum. For example, an empty max
								// with min 2 stores 2.
								txtMaxLoops.setText(txtMinLoops.getText());
							}
							rule.setMaxLoops(Integer.parseInt(txtMaxLoops.getText().trim()));
							//check the case in which minLoops > maxLoops and auto update to avoid nonsensical choices
							if (Integer.parseInt(txtMinLoops.getText().trim()) > Integer.parseInt(txtMaxLoops.getText().trim())) {
								txtMaxLoops.setText(txtMinLoops.getText());
								rule.setMaxLoops(Integer.parseInt(txtMaxLoops.getText().trim()));
							}

						} catch (Throwable t) {
								new ExceptionScreen(t);
						}

					}
				}
			);

			lblMaxLength = new Label(dvComposite, SWT.NONE);
			lblMaxLength.setText(LocalizedText.getLocalizedString("LBL_MAX_LENGTH"));
			txtMaxLength = new Text(dvComposite, SWT.BORDER);
			txtMaxLength.setTextLimit(9);
			txtMaxLength.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent evt) {
					Utils.checkInteger(evt);
				}
			});
			txtMaxLength.addFocusListener(new FocusAdapter() {
					public void focusLost(FocusEvent event) {
						try {
							EditRule rule = fieldGroup.getRecordRule();
							if (txtMaxLength.getText() == null || txtMaxLength.getText().trim().length()==0) {
								// A blank length is saved as 0.
								txtMaxLength.setText("0");
							}
							rule.setMaxLength(Integer.parseInt(txtMaxLength.getText().trim()));
						} catch (Throwable t) {
								new ExceptionScreen(t);
						}

					}
				}
			);

			btnRecordRequired = new Button(dvComposite, SWT.CHECK);
			btnRecordRequired.setText(LocalizedText.getLocalizedString("BTN_FIELD_GROUP_REQ"));
			btnRecordRequired.addListener (SWT.Selection, new Listener () {
					public void handleEvent (Event event) {
						EditRule rule = fieldGroup.getRecordRule();
						// The required flag is saved as soon as the check box changes, with no
						// focus change needed.
						rule.setRequired (btnRecordRequired.getSelection());
					}
				});

	   		//populate data from object
	   		EditRule rule = fieldGroup.getRecordRule();
    		// With no record rule yet, a RECORD_RULE is created and attached to the group, so just
    		// opening this tab adds a rule to the model.
    		if (rule==null) {
    			rule = new EditRule();
    			rule.setRuleType("RECORD_RULE");
    			fieldGroup.addRule(rule);
    		}

    		//set the fields on screen
    		txtMinLoops.setText(rule.getMinLoops()+"");
    		txtMaxLoops.setText(rule.getMaxLoops()+"");
    		txtMaxLength.setText(rule.getMaxLength()+"");
    		btnRecordRequired.setSelection(rule.getRequired());

		    data = new FormData();
			data = new FormData();
			data.top = new FormAttachment(0,10);
			data.left = new FormAttachment(0,10);
		    lblMinLoops.setLayoutData(data);
		    data = new FormData();
		    data.top = new FormAttachment(0,10);
		    data.left = new FormAttachment(0, 200);
		    data.right = new FormAttachment(100, -10);
		    txtMinLoops.setLayoutData(data);

		    data = new FormData();
		    data.top = new FormAttachment(lblMinLoops, 8);
		    data.left = new FormAttachment(0, 10);
		    lblMaxLoops.setLayoutData(data);
		    data = new FormData();
		    data.top = new FormAttachment(lblMinLoops, 8);
		    data.left = new FormAttachment(0, 200);
		    data.right = new FormAttachment(100, -10);
		    txtMaxLoops.setLayoutData(data);

		    data = new FormData();
		    data.top = new FormAttachment(lblMaxLoops, 8);
		    data.left = new FormAttachment(0, 10);
		    lblMaxLength.setLayoutData(data);
		    data = new FormData();
		    data.top = new FormAttachment(lblMaxLoops, 8);
		    data.left = new FormAttachment(0, 200);
		    data.right = new FormAttachment(100, -10);
		    txtMaxLength.setLayoutData(data);

		    data = new FormData();
		    data.top = new FormAttachment(lblMaxLength, 8);
		    data.left = new FormAttachment(0, 200);
		    data.right = new FormAttachment(100, -10);
		    btnRecordRequired.setLayoutData(data);
		} else {
			// Groups that are not at component level get only max length and required; the
			// cardinality fields stay null.
			lblMaxLength = new Label(dvComposite, SWT.NONE);
			lblMaxLength.setText(LocalizedText.getLocalizedString("LBL_MAX_LENGTH"));
			txtMaxLength = new Text(dvComposite, SWT.BORDER);
			txtMaxLength.setTextLimit(9);
			txtMaxLength.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent evt) {
					Utils.checkInteger(evt);
				}
			});
			txtMaxLength.addFocusListener(new FocusAdapter() {
					public void focusLost(FocusEvent event) {
						try {
							EditRule rule = fieldGroup.getRecordRule();
							if (txtMaxLength.getText() == null || txtMaxLength.getText().trim().length()==0) {
								txtMaxLength.setText("0");
							}
							rule.setMaxLength(Integer.parseInt(txtMaxLength.getText().trim()));
						} catch (Throwable t) {
								new ExceptionScreen(t);
						}

					}
				}
			);

			btnRecordRequired = new Button(dvComposite, SWT.CHECK);
			btnRecordRequired.setText(LocalizedText.getLocalizedString("BTN_FIELD_GROUP_REQ"));
			btnRecordRequired.addListener (SWT.Selection, new Listener () {
					public void handleEvent (Event event) {
						EditRule rule = fieldGroup.getRecordRule();
						rule.setRequired (btnRecordRequired.getSelection());
					}
				});

	   		//populate data from object
	   		EditRule rule = fieldGroup.getRecordRule();
    		// The same rule creation as above, so every later handler on this path finds a record
    		// rule.
    		if (rule==null) {
    			rule = new EditRule();
    			rule.setRuleType("RECORD_RULE");
    			fieldGroup.addRule(rule);
    		}

    		//set the fields on screen
    		txtMaxLength.setText(rule.getMaxLength()+"");
    		btnRecordRequired.setSelection(rule.getRequired());

		    data = new FormData();
			data = new FormData();
			data.top = new FormAttachment(0,10);
			data.left = new FormAttachment(0,10);
		    lblMaxLength.setLayoutData(data);
		    data = new FormData();
		    data.top = new FormAttachment(0,10);
		    data.left = new FormAttachment(0, 200);
		    data.right = new FormAttachment(100, -10);
		    txtMaxLength.setLayoutData(data);

		    data = new FormData();
		    data.top = new FormAttachment(lblMaxLength, 8);
		    data.left = new FormAttachment(0, 200);
		    data.right = new FormAttachment(100, -10);
		    btnRecordRequired.setLayoutData(data);
		}

	    //do the scrolling
	 	tabItem.setControl(dvScroller);
	    dvComposite.layout(true);
	}


	private void createEDIDataValidationProperties(
			TabItem tabItem, 
			final Composite dvComposite, 
			ScrolledComposite dvScroller) {
		FormData   data;
		lblMaxReps = new Label(dvComposite, SWT.NONE);
		lblMaxReps.setText(LocalizedText.getLocalizedString("LBL_MAX_REPS"));
		// Max repetitions is shown only for 5010-related templates, but the box is still created
		// and laid out so the rows below keep their place.
		lblMaxReps.setVisible(DataProvider.is5010related());
		txtMaxReps = new Text(dvComposite, SWT.BORDER);
		txtMaxReps.setVisible(DataProvider.is5010related());
		txtMaxReps.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				Utils.checkInteger(evt);
			}
		});
		txtMaxReps.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent event) {
					try {
						EditRule rule = fieldGroup.getRecordRule();
						// The raw text is stored, and the box is then refilled from the rule so it
						// shows the value the rule actually holds.
						rule.setMaxRepetition(txtMaxReps.getText());
						txtMaxReps.setText(rule.getMaxRepetition()+"");
					} catch (Throwable t) {
							new ExceptionScreen(t);
					}

				}
			}
		);

		btnFieldRequired = new Button(dvComposite, SWT.CHECK);
		btnFieldRequired.setText(LocalizedText.getLocalizedString("BTN_FLD_REQ"));
		btnFieldRequired.addListener (SWT.Selection, new Listener () {
				public void handleEvent (Event event) {
					EditRule rule = fieldGroup.getRecordRule();
					rule.setRequired (btnFieldRequired.getSelection());
				}
			});

   		//populate data from object
   		EditRule rule = fieldGroup.getRecordRule();
		// A missing record rule is created here too, before any control can write to it.
		if (rule==null) {
			rule = new EditRule();
			rule.setRuleType("RECORD_RULE");
			fieldGroup.addRule(rule);
		}

		//set the fields on screen
		txtMaxReps.setText("" + DataFormatter.nvl(rule.getMaxRepetition(), "1"));
		btnFieldRequired.setSelection(rule.getRequired());

	    data = new FormData();
		data = new FormData();
		data.top = new FormAttachment(0,8);
		data.left = new FormAttachment(0,10);
	    lblMaxReps.setLayoutData(data);
	    data = new FormData();
	    data.top = new FormAttachment(0,8);
	    // Inputs on this tab start at 120 pixels, not 200, leaving room for the longer labels.
	    data.left = new FormAttachment(0, 120);  // indent for longer text
	    data.right = new FormAttachment(100, -10);
	    txtMaxReps.setLayoutData(data);

	    data = new FormData();
	    data.top = new FormAttachment(lblMaxReps, 10);
	    data.left = new FormAttachment(0, 10);
	    btnFieldRequired.setLayoutData(data);

	    Label lblFieldRules = new Label(dvComposite, SWT.NONE);
	    lblFieldRules.setText(LocalizedText.getLocalizedString("LBL_SITUATIONAL_FLD_RULES"));

	   	fieldRuleTree = new Tree(dvComposite, SWT.BORDER);
	   	// The context menu comes from MenubarManager; selectEditRule enables its second item once
	   	// a rule is selected.
	   	fieldRuleTree.setMenu (MenubarManager.getInboundRecordFieldGroupDataValidationMenu(fieldRuleTree));
	   	fieldRuleTree.addListener(SWT.Selection, new Listener() {
	   		public void handleEvent(Event event) {
	   			// Every tree selection reloads the rule editor and points the write-back listeners
	   			// at the newly selected rule.
	   			selectEditRule();
		    }
	   	});

		//rule type
		Label lblRuleType = new Label(dvComposite, SWT.NONE);
		lblRuleType.setText(LocalizedText.getLocalizedString("LBL_RULE_TYPE"));
		cmbRuleType = new Combo(dvComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbRuleType.setItems(DataValidator.getLocalizedRecordValidationTypes());
		// A prompt entry is inserted at index 0, so selectEditRule can show it with select(0) when
		// a rule has no type.
		cmbRuleType.add(LocalizedText.getLocalizedString("LBL_SELECT_VALIDATION_TYPE"), 0);
		// The combo stays disabled until selectEditRule has set lastEditRuleSelected, so this
		// listener never runs without a rule to update.
		cmbRuleType.setEnabled(false);
		cmbRuleType.addListener (SWT.Selection, new Listener () {
				public void handleEvent (Event event) {
					String ruleType = cmbRuleType.getText();
					if (ruleType.equals(LocalizedText.getLocalizedString("LBL_SELECT_VALIDATION_TYPE"))) {
						// Choosing the prompt stores the localized unknown text as the rule type
						// and returns early, leaving the conditional-field combo as it was.
						lastEditRuleSelected.setFieldRuleType(LocalizedText.getLocalizedString("TXT_INKNOWN_RULE_TYPE"));
						lastEditRuleTreeItemSelected.setText(LocalizedText.getLocalizedString("TXT_INKNOWN_RULE_TYPE"));
						return;
					} else {
						// The localized label is turned back into its type code before it is
						// stored; the tree item keeps the localized text.
						ruleType = DataValidator.getRecordValidationTypeFromLocalizedType(ruleType);
						lastEditRuleSelected.setFieldRuleType(ruleType);
						lastEditRuleTreeItemSelected.setText(cmbRuleType.getText());
					}

					// Only CONDITIONAL and LIST_CONDITIONAL use a conditional field; any other
					// type clears that combo and disables it.
					if (ruleType.equals("CONDITIONAL") || ruleType.equals("LIST_CONDITIONAL")) {
						cmbConditionalField.setEnabled(true);
					} else {
						cmbConditionalField.setText("");
						cmbConditionalField.setEnabled(false);
					}
				}
			});


		//conditonal field
		Label lblConditionalField = new Label(dvComposite, SWT.NONE);
		lblConditionalField.setText(LocalizedText.getLocalizedString("LBL_COND_FLD"));
		cmbConditionalField = new Combo(dvComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbConditionalField.setEnabled(false);
		populateConditionalFields(cmbConditionalField);
		cmbConditionalField.addListener (SWT.Selection, new Listener () {
				public void handleEvent (Event event) {
					// The stored list always puts the conditional field first, followed by the
					// checked table rows in table order. For example, "Qty" with rows A and C
					// checked gives ["Qty", "A", "C"], which selectEditRule reads back by skipping
					// index 0.
					ArrayList fieldList = new ArrayList();
					fieldList.add(cmbConditionalField.getText());
					for (int i=0; i<ruleTable.getItemCount(); i++) {
						TableItem tableItem = ruleTable.getItem(i);
						Button checked = (Button)tableItem.getData();
						if (checked.getSelection()) {
							fieldList.add(tableItem.getText(1));
						}
					}
					lastEditRuleSelected.setFieldNameList(fieldList);
				}
			});


	    data = new FormData();
	    // The situational rules label is placed 50 pixels below the required check box it is
	    // attached to.
	    data.top = new FormAttachment(btnRecordRequired,50);
	    data.left = new FormAttachment(0, 10);
	    data.right = new FormAttachment(100, -10);
	    lblFieldRules.setLayoutData(data);

	    data = new FormData();
	    data.top = new FormAttachment(lblFieldRules,6);
	    data.left = new FormAttachment(0, 10);
	    data.right = new FormAttachment(100, -10);
	    data.height = 50;
	    fieldRuleTree.setLayoutData(data);

	    data = new FormData();
	    data.top = new FormAttachment(fieldRuleTree, 10);
	    data.left = new FormAttachment(0, 10);
    	lblRuleType.setLayoutData(data);
	    data = new FormData();
	    data.top = new FormAttachment(fieldRuleTree, 10);
	    data.left = new FormAttachment(0, 150);
	    data.right = new FormAttachment(100,-10);
	    cmbRuleType.setLayoutData(data);

	    data = new FormData();
	    data.top = new FormAttachment(lblRuleType,8);
	    data.left = new FormAttachment(0, 10);
    	lblConditionalField.setLayoutData(data);
	    data = new FormData();
	    data.top = new FormAttachment(lblRuleType, 8);
	    data.left = new FormAttachment(0, 150);
	    data.right = new FormAttachment(100, -10);
	    cmbConditionalField.setLayoutData(data);

	    //table for selecting fields to rule
        ruleTable = new Table(dvComposite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
    	ruleTable.setLinesVisible(true);
    	ruleTable.setHeaderVisible (true);


		TableColumn column0 = new TableColumn (ruleTable, SWT.NONE);
		column0.setText(LocalizedText.getLocalizedString("TBL_SEL"));
		column0.setWidth(44);
    	TableColumn column1 = new TableColumn (ruleTable, SWT.NONE);
		column1.setText(LocalizedText.getLocalizedString("TBL_FLD_NAME"));
    	column1.setWidth(320);

    	populateFieldsInRuleTable(ruleTable);
    	// The table stays hidden until a rule is selected, because its check boxes only mean
    	// something for a specific rule.
    	ruleTable.setVisible(false);

	    data = new FormData();
	    data.top = new FormAttachment(lblConditionalField, 15);
	    data.left = new FormAttachment(0, 150);
	    data.right = new FormAttachment(100, -10);
	    // The table is anchored to the bottom of the composite, so it takes whatever height is
	    // left below the combos.
	    data.bottom = new FormAttachment(100, -10);
	    ruleTable.setLayoutData(data);

	    // now populate the situational rules from the field group in memory
		populateSituationalFieldRules();

	    //do the scrolling
	 	tabItem.setControl(dvScroller);
	    dvComposite.layout(true);
		Utils.changeStyles(dvComposite);

	}


	private void populateConditionalFields(Combo combo) {
		// The fields come from the direct children of the first selected node in the current tree,
		// which is expected to be this field group; nested groups are skipped because their data
		// is not a Field.
		Tree tree = InboundController.getCurrentTree();
		TreeItem items[] = tree.getSelection();
    	// With nothing selected in the tree, the combo is left with no entries.
    	if (items.length == 0) return;
		TreeItem recordTreeItem = items[0];
    	TreeItem childrenItems[] = recordTreeItem.getItems();
    	for (int i=0; i<childrenItems.length; i++) {
    		TreeItem treeItem = childrenItems[i];
    		if (treeItem.getData() instanceof Field) {
    			Field field = (Field)treeItem.getData();
    			// Fields without a map name are listed as UNNAMED. Several unnamed fields
    			// therefore share one label, and a rule cannot tell them apart.
    			String description = (field.getMapName()!=null) ? field.getMapName() : LocalizedText.getLocalizedString("UNNAMED");
    			combo.add(description);
    		}
    	}
	}


	private void populateSituationalFieldRules() {
		ArrayList editRules = fieldGroup.getEditRuleList();
		// A null rule list is treated as empty, so no tree items are made and the editor stays
		// disabled.
		if (editRules==null) editRules = new ArrayList();

System.out.println("size===" + editRules.size());

		if (editRules.size() > 0) {
			for (int i=0; i<editRules.size(); i++) {
				EditRule rule = (EditRule)editRules.get(i);
				TreeItem item = new TreeItem(fieldRuleTree, SWT.NONE);
				// A rule with no type is labelled through the "UNKNOWN" code.
				String ruleType = (rule.getFieldRuleType() != null) ? rule.getFieldRuleType() : "UNKNOWN";
				item.setText(DataValidator.getLocalizedTypeFromRecordValidationType(ruleType));
				item.setData(rule);
				item.setImage(ImageManager.imgEditRule16);
			}
			//set the selected item to the first node item
			TreeItem items[] = fieldRuleTree.getItems();
			// Setting the selection in code does not send a Selection event in SWT, so
			// selectEditRule is called directly to load the first rule.
			fieldRuleTree.setSelection(new TreeItem[] { items[0] });
			selectEditRule();
		}
	}


	private void populateFieldsInRuleTable(Table table) {
		Tree tree = InboundController.getCurrentTree();
		TreeItem items[] = tree.getSelection();
    	// This uses the same tree node and the same Field filter as populateConditionalFields, so
    	// both lists show the same names in the same order.
    	if (items.length == 0) return;
		TreeItem recordTreeItem = items[0];
    	TreeItem childrenItems[] = recordTreeItem.getItems();
    	for (int i=0; i<childrenItems.length; i++) {
    		TreeItem treeItem = childrenItems[i];
    		if (treeItem.getData() instanceof Field) {
    			Field field = (Field)treeItem.getData();
				TableItem item = new TableItem(table, SWT.NONE);
   				final TableEditor editor = new TableEditor(table);
				// Each row gets its own check button, which is stored as the row's data so the
				// other handlers can read its state with a cast.
				final Button button = new Button(table, SWT.CHECK);
				button.setBackground(Session.getWhite());
				button.pack();
				button.addFocusListener(new FocusAdapter() {
					public void focusLost(FocusEvent e) {
System.out.println("Focus lost by button, updating rule info:");
System.out.println("-----------------------------------------");
						//update the rule to reflect any new selections
						ArrayList fieldList = new ArrayList();

						// The conditional field leads the list only while its combo is enabled,
						// which keeps the same order that selectEditRule expects.
						if (cmbConditionalField.isEnabled()) {
							fieldList.add(cmbConditionalField.getText());
System.out.println("+Conditional Type, setting first field as: " + cmbConditionalField.getText());
						}
						for (int i=0; i<ruleTable.getItemCount(); i++) {
							TableItem tableItem = ruleTable.getItem(i);
							Button checked = (Button)tableItem.getData();
							if (checked.getSelection()) {
								fieldList.add(tableItem.getText(1));
System.out.println("+Rule checked: " + tableItem.getText(1));
							}
						}
						// The list is rebuilt when a check button loses focus, not when it is
						// toggled, so a change counts only after focus moves on.
						lastEditRuleSelected.setFieldNameList(fieldList);
System.out.println("+Completed field list: " + fieldList);
System.out.println("");
System.out.println("");
					}
				});
				item.setData(button);
				// The button is packed before its width is read, so the editor is at least as wide
				// as the button.
				editor.minimumWidth = button.getSize().x;
				editor.horizontalAlignment = SWT.CENTER;
				editor.setEditor(button, item, 0);
    			String description = (field.getMapName()!=null) ? field.getMapName() : LocalizedText.getLocalizedString("UNNAMED");
				item.setText(1, description);
			}
		}
}



	/**
	 * populate the field HL7DataType Selection Combo Box with the current HL7DataType
	 */
	private void loadHL7DataTypeSelection() {
	    try {
	    	String dataType = fieldGroup.getHl7DataType();
	    	if (dataType == null) {
	    		// With no stored type, the first combo entry is shown; nothing is written to the
	    		// model.
	    		cmbHL7DataType.select(0); //select the first option of the combo
	    	} else {
	    		cmbHL7DataType.setText(dataType);
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * store the selected HL7DataType on the field group, or null when nothing is selected
	 */
	private void saveHL7DataTypeSelection() {
		String dataType = cmbHL7DataType.getText();
		// The SELECT and EMPTY_COMBO placeholder entries and blank text all count as no selection,
		// and null is stored for them.
		if (dataType != null &&
				!dataType.equals(LocalizedText.getLocalizedString("SELECT")) &&
				!dataType.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) &&
				dataType.trim().length()!=0) {
			fieldGroup.setHl7DataType(cmbHL7DataType.getText());
		} else {
			fieldGroup.setHl7DataType(null);
		}
	}


   /**
    * show Field Delimiter override only if none of the following are true.
    * <p>
    * If any of the following are true, the Field Delimiter override is
    * not displayed :
    * <li>input file type is Excel</li>
    * <li>input file type is fixed length</li>
    * <li>input file type is CSV</li>
    * <li>input file type is HL7</li>
    * <li>input file type is EDI</li>
    *
    * @return true if the Field Delimiter override is displayed
    */
    private boolean isFieldDelimiterOverrideVisible () {
         boolean result = false;

        // This is checked once when the controls are built, so the visibility does not change
        // while the screen is open.
        if (InboundController.isExcel() == false &&
            InboundController.isFixedLength() == false &&
            InboundController.isCSV() == false &&
            InboundController.isHL7() == false &&
            InboundController.isEDI() == false) {
            result = true;
        }

	    return result;
    }

	public void selectEditRule() {
		TreeItem items[] = fieldRuleTree.getSelection();
		if (items.length > 0) {
			Menu condMenu = fieldRuleTree.getMenu();
			// Item 1 of the context menu is enabled once a rule is selected; this method never
			// disables it again.
			condMenu.getItem(1).setEnabled(true);

			cmbRuleType.setEnabled(true);
			ruleTable.setVisible(true);

			// The editor is reset first so nothing from the previous rule stays on screen when the
			// new rule has no type or fields.
			cmbRuleType.setText("");
			cmbConditionalField.setText("");
			cmbConditionalField.setEnabled(false);

			//clear all check boxes in rule table
			for (int j=0; j<ruleTable.getItemCount(); j++) {
				TableItem tableItem = ruleTable.getItem(j);
				Button checked = (Button)tableItem.getData();
				checked.setSelection(false);
			}

    		TreeItem item = items[0];
			EditRule rule = (EditRule)item.getData();
			// From here on, the rule-type, conditional-field and check-box listeners write into
			// this rule and tree item.
			lastEditRuleSelected = rule;
			lastEditRuleTreeItemSelected = item;
			String type = rule.getFieldRuleType();
			ArrayList fieldList = rule.getFieldNameList();
System.out.println("selectEditRule fieldList found: " + fieldList);
System.out.println("ruleType: " + type);
			if (type != null) {
				// For conditional types, the first list entry is the conditional field, so it goes
				// into the combo instead of the table.
				if ("CONDITIONAL".equals(type) || "LIST_CONDITIONAL".equals(type)) {
					cmbConditionalField.setEnabled(true);
					if (fieldList != null && fieldList.size() > 0) {
						String conditionalField = (String)fieldList.get(0);
						cmbConditionalField.setText(conditionalField);
					}
				}
				cmbRuleType.setText(DataValidator.getLocalizedTypeFromRecordValidationType(type));
			} else {
				// A rule without a type shows the prompt entry at index 0.
				cmbRuleType.select(0);
			}
			if (fieldList != null  && fieldList.size() > 0) {
				int i=0;
				// Starting at index 1 skips the conditional field. For example, ["Qty", "A", "C"]
				// checks only A and C.
				if ("CONDITIONAL".equals(type) || "LIST_CONDITIONAL".equals(type)) {
					i = 1; //skip the first one
				}
				if (fieldList.size() > i) {
					for (; i<fieldList.size(); i++) {
						String field = (String)fieldList.get(i);
System.out.println("Attempting to check box for: " + field);
						for (int j=0; j<ruleTable.getItemCount(); j++) {
							TableItem tableItem = ruleTable.getItem(j);
							// Every row whose name equals the stored name is checked, so duplicate
							// names are all checked, and names missing from the table are ignored.
							if (field.equals(tableItem.getText(1))) {
								// check the box
System.out.println("Found it, checking now.");
								Button checked = (Button)tableItem.getData();
								checked.setSelection(true); 
							}
						}
					}
				}
			}
		} else {
			// With no selection the editor is cleared and disabled, and the table hidden, but
			// lastEditRuleSelected still holds the previous rule.
			cmbRuleType.setText("");
			cmbConditionalField.setText("");
			cmbRuleType.setEnabled(false);
			cmbConditionalField.setEnabled(false);
			ruleTable.setVisible(false);
		}
	}


	/**
	 * load the element and field group properties if any exist
	 */
	private void loadEDIFieldGroupPRoperties() {
		// The number is calculated from the group's place in the tree each time the screen opens;
		// it is not read from the model.
		txtFieldNum.setText(DataProvider.calculateFieldGroupNum(selectedTreeItem));

		// A null element ID leaves the box empty.
		if (fieldGroup.getElementId() != null) {
			txtElementId.setText(fieldGroup.getElementId());
		}

	}


}
