package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Screen for editing the ordered list of outbound variables and the action each one performs. The
 * actions offered for a variable depend on the actions of the variables before it.
 */
public class VariableScreen extends OutboundScreenBase {

	public Tree variableTree;
	public Text txtInitialValue;
	public Text txtAddToWorkflow;
	public VariableList variableList;
	public Button btnAddToWorkflow;
	private Button btnAddToWorkflowApplyPropsFirst;
	private Combo cmbVariableAction;
	/**
	 * Tree item last opened in the editor. It is null when nothing was selected at the last call.
	 */
	private TreeItem lastSelectedVariableItem;
	private Label lblVariableAction;

	/**
	 * These flags describe the variables before the selected one and are recomputed on each
	 * selection.
	 */
	private boolean precedingActionUsesDate = false;
	private boolean precedingActionUsesNumerics = false;
	private boolean precedingActionUsesConcat = false;

	// Sub action form
	private ViewForm variableActionViewForm;
	private Composite centerComposite;
	private Composite fieldTypeComposite;

	/**
	 * Rebuilds the variable tree from variableList, then either opens the first variable for
	 * editing or clears the action pane when the list is empty.
	 */
	public void populateVariableList() {

		// The tree is cleared before it is rebuilt, so calling this again does not duplicate
		// entries.
		variableTree.removeAll();
		for (Variable v : variableList) {
			HashMap<String, String> fieldMap = v.getFieldMap();
			TreeItem item = new TreeItem(variableTree, SWT.NONE);
			// A variable without an ACTION is listed as UNKNOWN rather than by its display string.
			String vText = "UNKNOWN";
			String action = fieldMap.get("ACTION");
			if (action != null) {
				vText = v.getDisplayString();
			}
			item.setText(vText);
			// Each tree item carries its Variable as data. Later code casts getData back to
			// Variable, so items must only ever hold Variables.
			item.setData(v);
			item.setImage(ImageManager.imgVariable16);
		}
		// With at least one variable, the first one is selected, and the initial-value and
		// workflow-session controls are filled from that variable only.
		if (variableList.size() > 0) {
			lblVariableAction.setEnabled(true);
			cmbVariableAction.setEnabled(true);
			// Auto select first item in the list
			TreeItem[] items = variableTree.getItems();
			// items[0] exists here because one tree item was added per variable and the list is
			// not empty.
			variableTree.setSelection(new TreeItem[] { items[0] });
			TreeItem item = items[0];
			Variable var = (Variable) item.getData();
			HashMap<String, String> fieldMap = var.getFieldMap();
			
			
			// Initial Value
			txtInitialValue.setText(fieldMap.get("START_VALUE") != null ? fieldMap.get("START_VALUE") : "");
			// Workflow Session Setting
			String sessionName = fieldMap.get("WF_SESSION_NAME");
			// A session name turns on the workflow checkbox and enables the related text field and
			// option.
			if (sessionName != null) {
				btnAddToWorkflow.setSelection(true);
				txtAddToWorkflow.setText(sessionName);
				txtAddToWorkflow.setEnabled(true);
				btnAddToWorkflowApplyPropsFirst.setEnabled(true);
			}
			// The apply-properties-first checkbox is set from FORMAT_WFSESSION_VAR even when no
			// session name is present. Only the exact string "TRUE" selects it.
			btnAddToWorkflowApplyPropsFirst.setSelection("TRUE".equals(fieldMap.get("FORMAT_WFSESSION_VAR")));


			
			// This must come after setSelection above, because selectVariableAction reads the
			// tree's current selection to find the variable to edit.
			selectVariableAction();
		} else {
			// Clear right side
			Composite oldComposite = (Composite) variableActionViewForm.getContent();
			if (oldComposite != null && !oldComposite.isDisposed())
				oldComposite.dispose();
			Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NULL);
			variableActionComposite.setLayout(new FormLayout());
			variableActionViewForm.setContent(variableActionComposite);
			// With nothing to edit, the action label and combo are disabled.
			lblVariableAction.setEnabled(false);
			cmbVariableAction.setEnabled(false);
		}
	}

	
	/**
	 * Shows the editor for the selected variable. It filters the action combo by what earlier
	 * variables do and by the variable's position, fills in a default action if none is set, and
	 * builds the matching editor pane.
	 */
	public void selectVariableAction() {
		TreeItem[] items = variableTree.getSelection();
		// Only the first selected item is used. With no selection, nothing is rebuilt and only the
		// style pass at the end runs.
		lastSelectedVariableItem = items.length > 0 ? items[0] : null;
		if (lastSelectedVariableItem != null) {
			// Fields
			Variable var = (Variable) lastSelectedVariableItem.getData();
			// The field map is edited in place below, so a default action assigned here is stored
			// on the variable itself.
			HashMap<String, String> fieldMap = var.getFieldMap();
			// Check which kind of actions the preceding variables use
			determineIfPrecedingActionUsesDate();
			determineIfPrecedingActionUsesNumerics();
			determineIfPrecedingActionUsesConcat();
			determineIfPrecedingActionUsesBitFlag();
			// The variable's position is taken before the combo is rebuilt. It decides below
			// whether RESET stays in the list.
			int myIndex = determineVariableActionIndex();
			lblVariableAction.setEnabled(true);
			cmbVariableAction.setEnabled(true);
			// setItems replaces the whole list on every selection. The removals below start from
			// the full set each time, so a filter applied for one variable does not carry over to
			// the next.
			cmbVariableAction.setItems(VariableList.getLocalizedVariableActions(false));
			// When a preceding variable uses a date action, this removes the arithmetic,
			// conversion, hashing, encoding and XML actions. Date-related entries such as
			// DATE_DIFF are kept.
			if (precedingActionUsesDate) {
				// An exception during these removals is printed and ends this block early. Entries
				// after the failing call stay in the combo, but the screen still finishes
				// building.
				try {
					// Remove actions that we'll never use
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("DIVIDE"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("COUNT"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("MULTIPLY"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("POWER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("RAND"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HASH_SHA_1"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HASH_SHA_224"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HASH_SHA_256"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HASH_SHA_384"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HASH_SHA_512"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HASH_MD5"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SUBSTRING_COUNT"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("MODULUS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ROUND"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ABS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ACRE_TO_HECTARE"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HECTARE_TO_ACRE"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CEILING"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("FLOOR"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CELSIUS_TO_FAHRENHEIT"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("FAHRENHEIT_TO_CELSIUS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CENTIMETER_TO_INCHES"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("INCHES_TO_CENTIMETER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ACRE_TO_SQMETER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQMETER_TO_ACRE"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CUBICFEET_TO_CUBICMETER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CUBICMETER_TO_CUBICFEET"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CUBICMETER_TO_CUBICYARD"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CUBICYARD_TO_CUBICMETER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CUBICMETER_TO_GALLON"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("GALLON_TO_CUBICMETER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("INCHES_TO_MM"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("MM_TO_INCHES"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("KG_TO_LBS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("LBS_TO_KG"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("KM_TO_MILES"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("MILES_TO_KM"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("LITERS_TO_QUARTS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("QUARTS_TO_LITERS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("METERS_TO_YARDS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("YARDS_TO_METERS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("GRAMS_TO_OUNCES"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("OUNCES_TO_GRAMS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CHAR"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("URLDECODE"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("URLENCODE"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("BASE64_TO_STRING"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("STRING_TO_BASE64"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("BASE64URL_TO_STRING"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("STRING_TO_BASE64URL"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("STRING_LENGTH"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("XML_TO_JSON"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ACOS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ASIN"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("COS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HEXADECIMAL"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HEX_TO_DECIMAL"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("LOG"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("LOG_10"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("OCTAL"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SIGN"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SIN"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQRT"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("TAN"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("TANH"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("TO_DEGREE"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("TO_RADIAN"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("LITERS_TO_CUBICINCHES"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CUBICINCHES_TO_LITERS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("FEET_TO_METERS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("METERS_TO_FEET"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ROUND_UP"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ROUND_DOWN"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQYARDS_TO_SQMETERS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQMETERS_TO_SQYARDS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQFEET_TO_SQMETER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQMETER_TO_SQFEET"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQINCHES_TO_SQCENTIMETER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQCENTIMETER_TO_SQINCHES"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ENCODE_HEX_TO_ASCII"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ASCII_TO_ENCODE_HEX"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("IS_VALID_XML"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("PRETTY_PRINT_XML"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("DE_IDENTIFY"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (precedingActionUsesNumerics) {
			}
			// When a preceding variable concatenates, this removes the numeric and conversion
			// actions, including ADD, SUBTRACT and DATE_DIFF. Both this filter and the date filter
			// can apply to the same selection, and their removals add up.
			if (precedingActionUsesConcat) {
				// A failure here is handled the same way as in the date filter: the stack trace is
				// printed and the remaining removals in this block are skipped.
				try { // Remove actions that we'll never use
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ADD"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SUBTRACT"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("DIVIDE"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("COUNT"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("MULTIPLY"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("POWER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("RAND"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HASH_SHA_1"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HASH_SHA_224"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HASH_SHA_384"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HASH_SHA_256"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HASH_SHA_512"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HASH_MD5"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SUBSTRING_COUNT"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("MODULUS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ROUND"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ABS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("URLDECODE"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("URLENCODE"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("BASE64_TO_STRING"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("STRING_TO_BASE64"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("BASE64URL_TO_STRING"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("STRING_TO_BASE64URL"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("XML_TO_JSON"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ACRE_TO_HECTARE"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("DATE_DIFF"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HECTARE_TO_ACRE"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CEILING"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("FLOOR"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CELSIUS_TO_FAHRENHEIT"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("FAHRENHEIT_TO_CELSIUS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ACRE_TO_SQMETER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQMETER_TO_ACRE"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CENTIMETER_TO_INCHES"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("INCHES_TO_CENTIMETER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CUBICFEET_TO_CUBICMETER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CUBICMETER_TO_CUBICFEET"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CUBICMETER_TO_CUBICYARD"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CUBICYARD_TO_CUBICMETER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CUBICMETER_TO_GALLON"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("GALLON_TO_CUBICMETER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("INCHES_TO_MM"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("MM_TO_INCHES"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("KG_TO_LBS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("LBS_TO_KG"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("KM_TO_MILES"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("MILES_TO_KM"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("LITERS_TO_QUARTS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("QUARTS_TO_LITERS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("METERS_TO_YARDS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("YARDS_TO_METERS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("GRAMS_TO_OUNCES"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("OUNCES_TO_GRAMS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CHAR"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("STRING_LENGTH"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ACOS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ASIN"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("COS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HEXADECIMAL"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HEX_TO_DECIMAL"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("LOG"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("LOG_10"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("OCTAL"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SIGN"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SIN"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQRT"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("TAN"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("TANH"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("TO_DEGREE"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("TO_RADIAN"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("LITERS_TO_CUBICINCHES"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CUBICINCHES_TO_LITERS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("METERS_TO_FEET"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("FEET_TO_METERS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ROUND_UP"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ROUND_DOWN"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQYARDS_TO_SQMETERS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQMETERS_TO_SQYARDS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQFEET_TO_SQMETER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQMETER_TO_SQFEET"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQINCHES_TO_SQCENTIMETER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQCENTIMETER_TO_SQINCHES"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ENCODE_HEX_TO_ASCII"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ASCII_TO_ENCODE_HEX"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("IS_VALID_XML"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("PRETTY_PRINT_XML"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("DE_IDENTIFY"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// RESET is offered only for the variable at index 0. Every later variable loses it,
			// after the date and concatenate filters have already run.
			if (myIndex > 0) // If not first element
				removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("RESET"));
			// Get ACTION field
			String action = fieldMap.get("ACTION");
			// A variable with no ACTION gets the first entry left in the filtered combo. So its
			// default depends on the preceding variables and its position, not on a fixed action.
			// The choice is written both into the field map and through setAction, so the two stay
			// in step.
			if (action == null) {
				cmbVariableAction.select(0);
				// The combo holds localized text, while the field map stores the internal action
				// key. The text is converted back before it is stored, so the saved value does not
				// depend on the UI language.
				String firstAvailableAction = cmbVariableAction.getText();
				firstAvailableAction = VariableList.getVariableActionFromLocalizedType(firstAvailableAction);
				fieldMap.put("ACTION", firstAvailableAction);
				action = firstAvailableAction;
				var.setAction(action);
			}
			// Replace Display
			String localizedAction = var.getDisplayString();

			// The combo text is set from the stored key rather than left at the select(0)
			// position. This keeps the shown entry matched to the saved action even after entries
			// were removed above.
			cmbVariableAction.setText(VariableList.getLocalizedTypeFromVariableAction(action));
			lastSelectedVariableItem.setText(localizedAction);
			// Each action key maps to one editor composite. Several keys share the parameterized
			// or non-parameterized function editor. A key with no branch here builds no editor,
			// and the right-hand pane keeps its previous content.
			if ("RESET".equals(action))
				createVariableActionResetComposite();
			else if ("SET".equals(action))
				createVariableActionSetComposite();
			else if ("COUNT".equals(action))
				createVariableActionCountComposite();
			else if ("CONVERT_TO_FIELD_TYPE".equals(action))
				createVariableActionConvertTOFieldTypeComposite();
			else if ("CONCATENATE".equals(action))
				createVariableActionConcatenateComposite();
			else if ("ADD".equals(action))
				createVariableActionAddComposite();
			else if ("ESCAPE_XML_DATA".equals(action))
				createVariableActionEscapeXMLDataComposite();
			else if ("SUBTRACT".equals(action))
				createVariableActionSubtractComposite();
			else if ("MULTIPLY".equals(action))
				createVariableActionMultiplyComposite();
			else if ("DIVIDE".equals(action))
				createVariableActionDivideComposite();
			else if ("POWER".equals(action))
				createVariableActionParamFunctionComposite();
			else if ("RAND".equals(action))
				createVariableActionParamFunctionComposite();
			else if ("HASH_SHA_1".equals(action))
				createVariableActionParamFunctionComposite();
			else if ("HASH_SHA_224".equals(action))
				createVariableActionParamFunctionComposite();
			else if ("HASH_SHA_384".equals(action))
				createVariableActionParamFunctionComposite();
			else if ("HASH_SHA_256".equals(action))
				createVariableActionParamFunctionComposite();
			else if ("HASH_SHA_512".equals(action))
				createVariableActionParamFunctionComposite();
			else if ("HASH_MD5".equals(action))
				createVariableActionParamFunctionComposite();
			else if ("SUBSTRING_COUNT".equals(action))
				createVariableActionParamFunctionComposite();
			else if ("MODULUS".equals(action))
				createVariableActionParamFunctionComposite();
			else if ("ROUND".equals(action))
				createVariableActionParamFunctionComposite();
			else if ("ABS".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("BASE64_TO_STRING".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("STRING_TO_BASE64".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("BASE64URL_TO_STRING".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("STRING_TO_BASE64URL".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("XML_TO_JSON".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("URLDECODE".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("URLENCODE".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("ACRE_TO_HECTARE".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("DATE_DIFF".equals(action))
				createVariableActionDateDifferenceComposite();
			else if ("HECTARE_TO_ACRE".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("ACRE_TO_SQMETER".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("SQMETER_TO_ACRE".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("CEILING".equals(action))
				createVariableActionParamFunctionComposite();
			else if ("FLOOR".equals(action))
				createVariableActionParamFunctionComposite();
			else if ("CELSIUS_TO_FAHRENHEIT".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("FAHRENHEIT_TO_CELSIUS".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("CENTIMETER_TO_INCHES".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("INCHES_TO_CENTIMETER".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("CUBICFEET_TO_CUBICMETER".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("CUBICMETER_TO_CUBICFEET".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("CUBICMETER_TO_CUBICYARD".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("CUBICYARD_TO_CUBICMETER".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("CUBICMETER_TO_GALLON".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("GALLON_TO_CUBICMETER".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("INCHES_TO_MM".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("MM_TO_INCHES".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("KG_TO_LBS".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("LBS_TO_KG".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("KM_TO_MILES".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("MILES_TO_KM".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("LITERS_TO_QUARTS".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("QUARTS_TO_LITERS".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("METERS_TO_YARDS".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("YARDS_TO_METERS".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("GRAMS_TO_OUNCES".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("OUNCES_TO_GRAMS".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("CHAR".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("STRING_LENGTH".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("ACOS".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("ASIN".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("COS".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("HEXADECIMAL".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("HEX_TO_DECIMAL".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("LOG".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("LOG_10".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("OCTAL".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("SIGN".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("SIN".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("SQRT".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("TAN".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("TANH".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("TO_DEGREE".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("TO_RADIAN".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("LITERS_TO_CUBICINCHES".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("CUBICINCHES_TO_LITERS".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("FEET_TO_METERS".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("METERS_TO_FEET".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("ROUND_UP".equals(action))
				createVariableActionParamFunctionComposite();
			else if ("ROUND_DOWN".equals(action))
				createVariableActionParamFunctionComposite();
			else if ("SQYARDS_TO_SQMETERS".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("SQMETERS_TO_SQYARDS".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("SQFEET_TO_SQMETER".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("SQMETER_TO_SQFEET".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("SQINCHES_TO_SQCENTIMETER".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("SQCENTIMETER_TO_SQINCHES".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("ENCODE_HEX_TO_ASCII".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("ASCII_TO_ENCODE_HEX".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("IS_VALID_XML".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("PRETTY_PRINT_XML".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("DE_IDENTIFY".equals(action))
				createVariableActionNonParamFunctionComposite();

		}
		// Styles are reapplied on every call, including when nothing is selected, so newly built
		// editors pick up the screen's look.
		Utils.changeStyles(centerComposite);
		Utils.changeStyles(fieldTypeComposite);
	}
}
