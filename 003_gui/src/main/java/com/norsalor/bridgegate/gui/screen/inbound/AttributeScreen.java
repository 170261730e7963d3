/*
 * Builds the SWT editor for one inbound attribute (a Field): a properties tab with name text,
 * field-type combo, date-pattern text and builder button, and a data depot panel, plus a help pane
 * beside it in the sash. The constructor reads the display and shell from Session and the selected
 * tree item from DataProvider. It then calls showAttributeProperties, which creates the widgets
 * and sets attribute, and only after that populateAttributeProps, which fills the widgets from
 * attribute. Edits go back into the Field as they happen: the name when the name text loses focus
 * (after several correction steps), the pattern when its text loses focus, and the type when a
 * combo entry is selected. A name change also relabels the tree item.
 */
package com.norsalor.bridgegate.gui.screen.inbound;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.template.DataDepotScreen;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * <p>
 * Title: AttributeScreen.java
 * </p>
 * 
 */
public class AttributeScreen extends InboundScreenBase {

	Display display;

	/**
	 * Parent shell for the error message boxes raised during name validation.
	 */
	Shell shell;

	org.eclipse.swt.widgets.Composite centerComposite;

	/**
	 * Tree node of the attribute being edited. Its label is the fallback source of the name, it is
	 * relabeled after every accepted name, and its siblings are checked for duplicate names.
	 */
	org.eclipse.swt.widgets.TreeItem selectedTreeItem;

	/**
	 * The pattern label, text and button are enabled only while the field type is DATE.
	 */
	Label lblPattern;

	Label lblAttributeName;

	Text txtName, txtPattern;

	Combo cmbFieldType;

	Button btnPattern;

	/**
	 * The Field being edited. It is taken from DataProvider in showAttributeProperties and stays
	 * null until that method runs.
	 */
	public Field attribute;

	/**
	 * Creates a new instance of <code>AttributeScren</code>.
	 * @param tree
	 * @param parent
	 */
	public AttributeScreen(Tree tree, TreeItem parent, SashForm centerSash) {
		System.out.println("<AttributeScreen> loading...");
		
		display = (Display) Session.getAttribute("DISPLAY");
		shell = (Shell) Session.getAttribute("SHELL"); 

		// Get the selected tree item from the data provider object
		selectedTreeItem = DataProvider.getSelectedTreeItem();

		// Build the properties tab and fill it from the selected attribute

		TabFolder tabFolder = new TabFolder(centerSash, SWT.TOP);

		// Order matters: populateAttributeProps reads attribute and the widgets, and both are
		// created in showAttributeProperties.
		this.showAttributeProperties(tabFolder);
		this.populateAttributeProps();

		String regKey = "/bridgegate/client/4.0/inbound/AttributeScreen";
		Utils.createHelpScreen(centerSash, "/Workbench/screens/inbound/attribute.html", regKey, true);
		// The stored help position is used as the help pane's share of 100. With the default 50
		// the weights are {50, 50}; a stored 30 gives {70, 30}.
		int mappingPos = Utils.getHelpScreenPosition(regKey, "50");
		centerSash.setWeights(new int[] { 100 - mappingPos, mappingPos });    

		Utils.changeStyles(shell);
		Utils.changeStyles(tabFolder);
	}

	/**
	 * Always true, because the name and type are corrected as they are edited rather than checked
	 * here.
	 */
	public boolean isValid() {
		return true;
	}

	private void showAttributeProperties(TabFolder tabFolder) {
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(LocalizedText.getLocalizedString("LBL_ATTRIBUTES"));
		tabItem.setImage(ImageManager.imgViewerIcon16);
		
		tabFolder.setSelection(tabItem);

		attribute = (Field) DataProvider.getSelectedItem();

		// Scrollbars appear when the tab is smaller than 250 by 85 pixels.
		ScrolledComposite scrolledComposite = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

		Composite centerComposite = new Composite(scrolledComposite, SWT.NONE);
		centerComposite.setLayout(new FormLayout());
		scrolledComposite.setContent(centerComposite);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setMinWidth(250);
		scrolledComposite.setMinHeight(85);

		lblAttributeName = new Label(centerComposite, SWT.NONE);
		lblAttributeName.setText(LocalizedText.getLocalizedString("LBL_ATTR_NAME"));

		txtName = new Text(centerComposite, SWT.BORDER);

		txtName.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {

				try {

					// Trimming first keeps surrounding whitespace from tripping the space and
					// XML-name rules below.
					txtName.setText(txtName.getText().trim());
					MessageBox messageBox;
					String name = txtName.getText();

					// An empty name is not saved. The text is restored from the tree label
					// instead, for example "Attribute: id" becomes "id", and the attribute is left
					// unchanged.
					if ((name == null) || (name.length() == 0)) {

						name = selectedTreeItem.getText();
						name = name.replace("Attribute:", "");
						txtName.setText(name.trim());
						return;
					}

					// The name is non-empty at this point, so charAt(0) is in range.
					char firstChar = name.charAt(0);

					if (!Character.isLetter(firstChar)) {

						messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						messageBox.setMessage(LocalizedText.getLocalizedString("BOX_ATTR_NAMES_MUST_START_WITH_LETTER__MODIFY_ATTR_NM"));
						messageBox.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						messageBox.open();

						// For example "1abc" becomes "abc". If nothing is left, the name falls
						// back to the current tree label.
						name = Utils.removeLeadingNonLetters(name);

						if (name.length() == 0) {

							name = selectedTreeItem.getText();
							name = name.replace("Attribute:", "");
							name = name.trim();
						}

						txtName.setText(name);
					}

					// Only ' ' characters are replaced, so "first name" becomes "first_name".
					if (name.indexOf(" ") != -1) {

						messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						messageBox.setMessage(LocalizedText.getLocalizedString("BOX_ATTR_NAMES_CANNOT_HAVE_SPACE__CONSIDER_USING_UNDERSCORE"));
						messageBox.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						messageBox.open();

						name = name.replace(' ', '_');

						txtName.setText(name);
					}

					if (Utils.validateXMLElementName(name) == false) {

						messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						messageBox.setMessage(LocalizedText.getLocalizedString("BOX_ATTR_NAMES_CANNOT_HAVE_SPECIAL_CHARS"));
						messageBox.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						messageBox.open();

						// If the repair leaves an empty name, the tree label is used instead, as
						// in the leading-letter case.
						name = Utils.fixXMLElementName(name);

						if (name.length() == 0) {

							name = selectedTreeItem.getText();
							name = name.replace("Attribute:", "");
							name = name.trim();
						}
						txtName.setText(name);
					}

					// Uniqueness check: the text is prefixed with "Attribute: " and compared
					// without case against each sibling's label, skipping the node itself. For
					// example, "ID" collides with a sibling labeled "Attribute: id". On a
					// collision the text reverts to the current label and the scan stops. A node
					// with no parent item is not checked.
					TreeItem parentItem = selectedTreeItem.getParentItem();

					if (parentItem != null) {

						TreeItem[] brothers = parentItem.getItems();

						for (int i = 0; i < brothers.length; i++) {

							TreeItem nextItem = brothers[i];

							if (nextItem == selectedTreeItem) {
								continue;
							}

							if (("Attribute: " + txtName.getText()).toLowerCase().equals(nextItem.getText().toLowerCase())) {

								messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
								messageBox.setMessage(LocalizedText.getLocalizedString("BOX_ATTRIBUTE_NAMES_MUST_BE_UNIQUE"));
								messageBox.setText(LocalizedText.getLocalizedString("BOX_ERR"));
								messageBox.open();

								name = selectedTreeItem.getText();
								name = name.replace("Attribute:", "");
								txtName.setText(name.trim());
								break;

							}

						}
					}

					// The final text becomes both the attribute name and the map name. The tree
					// label is then rebuilt from attribute.toString(), so later duplicate checks
					// by siblings compare against the new name.
					attribute.setAttribName(txtName.getText());
					attribute.setMapName(txtName.getText());

					selectedTreeItem.setText(attribute.toString());

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		});
		
		Label lblAttributeFieldType = new Label(centerComposite, SWT.NONE);
		lblAttributeFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
		cmbFieldType = new Combo(centerComposite, SWT.BORDER | SWT.READ_ONLY);
		// The list holds the localized field types minus the localized CONSTANT entry, so an
		// attribute cannot be given that type here.
		String[] fieldTypes = FieldType.getLocalizedFieldTypes();
		fieldTypes = FieldType.removeFieldType(fieldTypes, LocalizedText.getLocalizedString("CONSTANT"));
		cmbFieldType.setItems(fieldTypes);

		lblPattern = new Label(centerComposite, SWT.NONE);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
		lblPattern.setEnabled(false);
		txtPattern = new Text(centerComposite, SWT.BORDER);
		txtPattern.setEnabled(false);
		txtPattern.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// The pattern reaches the attribute only when this text loses focus.
				attribute.setPattern(txtPattern.getText());
			}
		});

		btnPattern = new Button(centerComposite, SWT.PUSH);
		btnPattern.setText("...");
		btnPattern.setEnabled(false);
		btnPattern.addListener(SWT.Selection, new org.eclipse.swt.widgets.Listener() {
			public void handleEvent(Event event) {
				// Show the date pattern dialog
				new DatePatternBuilderDialog(txtPattern, DatePatternBuilderDialog.INBOUND_FIELD, null);
			}
		});

		cmbFieldType.addListener(SWT.Selection, new org.eclipse.swt.widgets.Listener() {

			public void handleEvent(Event event) {
				String type = cmbFieldType.getText();

				// Choosing the SELECT entry clears the field type and returns early. The pattern
				// widgets keep their state and the depot is not reloaded.
				if (type.equals(LocalizedText.getLocalizedString("SELECT"))) {
					attribute.setFieldType(null);
					return;
				}

				// Convert the type to the serialized type
				type = FieldType.getFieldTypeFromLocalizedType(type);
				attribute.setFieldType(type);

				// The comparison uses the serialized type, not the localized text. Any non-DATE
				// type clears the pattern text and disables its controls.
				if (type.equals("DATE")) {
					txtPattern.setEnabled(true);
					btnPattern.setEnabled(true);
					lblPattern.setEnabled(true);
				} else {
					txtPattern.setText("");
					txtPattern.setEnabled(false);
					btnPattern.setEnabled(false);
					lblPattern.setEnabled(false);
				}

				// Reload the Data Depot
				dds.populate();

			}
		});

		
		// The depot panel is bound to the same Field, which is why it is repopulated after a type
		// change.
		dds = DataDepotScreen.getInstance(centerComposite, 0, attribute);
		
		// Each label sits at x=10 and each input at x=120, with every row 8 pixels below the
		// previous label. The pattern text stops 40 pixels from the right edge, leaving room for
		// the button attached 1 pixel after it. The depot sits 15 pixels below the button.
		FormData data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		lblAttributeName.setLayoutData(data);
	
		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 120);
		data.right = new FormAttachment(100, -10);
		txtName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblAttributeName, 8);
		data.left = new FormAttachment(0, 10);
		lblAttributeFieldType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblAttributeName, 8);
		data.left = new FormAttachment(0, 120);
		data.right = new FormAttachment(100, -10);
		cmbFieldType.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblAttributeFieldType, 8);
		data.left = new FormAttachment(0, 10);
		lblPattern.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblAttributeFieldType, 8);
		data.left = new FormAttachment(0, 120);
		data.right = new FormAttachment(100, -40);
		txtPattern.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblAttributeFieldType, 8);
		data.left = new FormAttachment(txtPattern, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnPattern.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnPattern, 15);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		dds.setLayoutData(data);

		tabItem.setControl(scrolledComposite);

		centerComposite.layout();
		Utils.changeStyles(centerComposite);
	}

	private void populateAttributeProps() {
		txtName.setText(attribute.getAttribName() != null ? attribute.getAttribName() : "");
		// A missing type is shown as ALPHA, but this method never calls setFieldType, so the
		// attribute keeps null until the user picks a type.
		String fldType = attribute.getFieldType() != null ? attribute.getFieldType() : "ALPHA";
		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fldType));

		if (fldType.equals("DATE")) {
			lblPattern.setEnabled(true);
			txtPattern.setEnabled(true);
			btnPattern.setEnabled(true);
		} else {
			txtPattern.setText("");
		}
		// The stored pattern is shown whatever the type, and this assignment replaces the text
		// cleared just above.
		txtPattern.setText(attribute.getPattern() != null ? attribute.getPattern() : "");
	}
}
