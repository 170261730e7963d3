package com.norsalor.bridgegate.gui.screen.adapter;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.adapter.webservices.KerberosCredentials;
import com.norsalor.bridgegate.auth.AuthenticationServices;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.screen.workflow.DataProvider;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.CachedWSDL;
import com.norsalor.bridgegate.workflow.KerberosCachedWSDL;
import com.norsalor.util.GeneralUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * <p>Title: Web Service Adapter Properties dialog</p>
 */
public class WebServiceAdapter extends SSLAdapterBase {

	Shell shell;
    Combo cmbBinding, cmbBindingOperation, cmbBindingService;
    Text txtPath;
    public Button btnUseWSDL;
    Tree inValuesTree;
    Label lblInRecordType, lblInMapName, lblInFieldType, lblInConvertCase,
    	lblInConstantValue, lblInPadDir, lblInFillChar, lblInOnError, lblOutbound;
    Combo cmbInRecordType, cmbInMapName, cmbInFieldType, cmbInConvertCase,
    	cmbInPadDir, cmbInFillChar, cmbInOnError, cmbWfItem, cmbOutbound;
    CustomCombo1 cmbInConstantValue;
    Label lblInValueName, lblInPattern, lblInConstantRepeat, lblInLength,
    	lblInPrecision, lblInPrecisionOut, lblWfItem;
    Text txtInValueName, txtInPattern, txtInConstantRepeat, txtInLength,
    	txtInPrecision, txtInPrecisionOut;
    Button btnInPattern, btnInQuoteData, btnInTrimData, btnAdvancedProperties,
    	btnUseRoundingForFloats, btnDontEscapeXML;
    Tree outValuesTree;

    boolean isDataConnectionDialog = false;
    ArrayList inValuesList = new ArrayList();
    ArrayList outValuesList = new ArrayList();
    TreeItem lastSelectedInValuesItem, lastSelectedOutValuesItem;
	CachedWSDL cachedWSDL = null;

	ArrayList operationsList = new ArrayList();

	/**
	 * Loads and caches this web service's WSDL.
	 * @param wsdlFileOrURL
	 * @return true if successful, otherwise false.
	 */
	private boolean testWSDL(String wsdlFileOrURL) {
		boolean wsdlPassed = true; // Assume full success

		try {
			// If we have already loaded a WSDL previously, and that WSDL is cached, and the WSDL
			// currently specified by the user is the same as the one that was already cached,
			// don't bother refreshing it.
			String oldPath = attributeMap.get("WSDL_PATH");
			String cachedWSDLStr = attributeMap.get("WSDL_CACHED");
			// Stored attributes override the predefined defaults, so AUTHENTICATE is read from the
			// merged map but falls back to "NONE" when neither map has it.
			Map<String, String> attr = new HashMap<String, String>(predefinedAttrMap);
			attr.putAll(attributeMap);
			// The cached WSDL text is reused only when the path is unchanged and a cached copy
			// exists; any other case fetches it again and overwrites both cached attributes.
			if(oldPath != null && cachedWSDLStr != null && oldPath.equals(wsdlFileOrURL)) {
				cachedWSDL = new CachedWSDL(wsdlFileOrURL, cachedWSDLStr);
			} else {
				// valueOf throws IllegalArgumentException for an unknown AUTHENTICATE value; the
				// catch below turns that into the error box and a false result.
				AuthenticationServices authServ = AuthenticationServices.valueOf(GeneralUtil.getOrElse(attr.get(
						"AUTHENTICATE"), "NONE"));
				switch(authServ) {
				case KERBEROS:
					// Only KERBEROS gets a credential-aware loader; every other authentication
					// value loads the WSDL without credentials.
					cachedWSDL = new KerberosCachedWSDL(new KerberosCredentials(attributeMap), wsdlFileOrURL);
					break;
				default:
					cachedWSDL = new CachedWSDL(wsdlFileOrURL);
					break;
				}
				// reload must finish before the zipped WSDL and policy are read, or stale or empty
				// values would be stored.
				cachedWSDL.reload();
				attributeMap.put("WSDL_CACHED", cachedWSDL.getZippedWSDL());
				attributeMap.put("WSDL_POLICY_CACHED", cachedWSDL.getZippedWSDLPolicy());
			}

		} catch(Exception e) {
			// Any failure, including a network or parse error, leaves cachedWSDL as whatever it
			// was last assigned and reports false to the caller.
			wsdlPassed = false;
			System.out.println("WebServiceAdapter WSDL Parse Error: " + e.toString());
			e.printStackTrace();
			String msg = e.getMessage();
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_WSDL_PROCESS_ERROR") + ":\n" + txtPath.getText() +
					"\n\n" + (msg != null ? msg : ""));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}

		return wsdlPassed;
	}

	/**
	 * Populates the binding combos from the stored attributes and, outside the data
	 * connection dialog, the in and out value trees.
	 */
	private void initWSDLInfoFromXML() {
		String binding = attributeMap.get("WSDL_BINDING") != null ? attributeMap.get("WSDL_BINDING") :
			LocalizedText.getLocalizedString("SELECT");
		String bindingOper = attributeMap.get("WSDL_BINDING_OPERATION") != null ?
				attributeMap.get("WSDL_BINDING_OPERATION") :
			LocalizedText.getLocalizedString("SELECT");
		String bindingSrv = attributeMap.get("WSDL_BINDING_SERVICE") != null ?
				attributeMap.get("WSDL_BINDING_SERVICE") :
			LocalizedText.getLocalizedString("SELECT");

		// The values always fall back to the localized "SELECT" text, so these blocks run unless a
		// stored value is an empty string.
		if(binding != null && !binding.isEmpty()) {
			cmbBinding.add(LocalizedText.getLocalizedString("SELECT"));
			cmbBinding.add(binding);
			cmbBinding.setText(binding);
		}
		if(bindingOper != null && !bindingOper.isEmpty()) {
			cmbBindingOperation.add(LocalizedText.getLocalizedString("SELECT"));
			cmbBindingOperation.add(bindingOper);
			cmbBindingOperation.setText(bindingOper);
		}
		if(bindingSrv != null && !bindingSrv.isEmpty()) {
			cmbBindingService.add(LocalizedText.getLocalizedString("SELECT"));
			cmbBindingService.add(bindingSrv);
			cmbBindingService.setText(bindingSrv);
		}

		// The data connection dialog has no value trees, so they are only filled in the full
		// adapter dialog.
		if (!isDataConnectionDialog) {
			populateInValuesTree();
			populateOutValuesTree();
		}
	}

	/**
	 * Reloads the WSDL from the path field and restores the previous combo selections
	 * where they are still available.
	 */
	private void refreshWSDL() {
		// On failure the path field is put back to the last stored WSDL_PATH, or cleared when none
		// was stored, so the dialog never shows a path that did not load.
		if(!testWSDL(txtPath.getText())) {
			// The WSDL was faulty. Change the path to the old value, if it existed.
			txtPath.setText(attributeMap != null && attributeMap.get("WSDL_PATH") != null ? attributeMap.get(
					"WSDL_PATH") : "");
			return;
		}

		// Store any of the existing combo selections
    	String binding = attributeMap.get("WSDL_BINDING") != null ? attributeMap.get("WSDL_BINDING") :
    		LocalizedText.getLocalizedString("SELECT");
		String bindingOper = attributeMap.get("WSDL_BINDING_OPERATION") != null ?
				attributeMap.get("WSDL_BINDING_OPERATION") :
			LocalizedText.getLocalizedString("SELECT");
		String bindingSrv = attributeMap.get("WSDL_BINDING_SERVICE") != null ?
				attributeMap.get("WSDL_BINDING_SERVICE") :
			LocalizedText.getLocalizedString("SELECT");

		// Store the global operationsList in case we need to reset it
		ArrayList tmpOperationsList = new ArrayList();
		// A copy is taken because processWSDL may replace operationsList; the copy is restored
		// only if processing throws.
		for (Object o : operationsList) {
			tmpOperationsList.add(o);
		}

		// Refresh the WSDL
		boolean exceptionThrown = false;
		try {
			if(txtPath != null && !txtPath.isDisposed() && txtPath.getText() != null &&
					!txtPath.getText().isEmpty()) {
				processWSDL(txtPath.getText());
			}
		} catch(Exception e) {
			exceptionThrown = true;
			// The parse failed, so just add back the previous combo values
			cmbBinding.add(binding);
			attributeMap.put("WSDL_BINDING", binding);
		}

		// Keep the previously selected binding if the combo still offers it
    	if(cmbBinding.indexOf(binding) == -1) {
    		// getItem(0) assumes the combo has at least one item; processWSDL or the add above
    		// must have filled it, or this throws.
    		cmbBinding.setText(cmbBinding.getItem(0));
    	} else {
    		cmbBinding.setText(binding);
    	}

		attributeMap.put("WSDL_BINDING", cmbBinding.getText());

		// Operation and service combos depend on the chosen binding, so they are rebuilt only
		// after the binding is settled.
		populateOpAndSrvCombos();

		// Restore the previous operation and service if the WSDL couldn't be processed
		if(exceptionThrown) {
			// Added after populateOpAndSrvCombos, since that call would otherwise wipe these
			// restored entries.
			cmbBindingOperation.add(bindingOper);
			cmbBindingService.add(bindingSrv);
			attributeMap.put("WSDL_BINDING_OPERATION", bindingOper);
			attributeMap.put("WSDL_BINDING_SERVICE", bindingSrv);
			// Reset the list of operations
			operationsList = tmpOperationsList;
		}
		if(cmbBindingOperation.indexOf(bindingOper) == -1) {
    		cmbBindingOperation.setText(cmbBindingOperation.getItem(0));
    	} else {
    		cmbBindingOperation.setText(bindingOper);
    	}
		attributeMap.put("WSDL_BINDING_OPERATION", cmbBindingOperation.getText());

		if(cmbBindingService.indexOf(bindingSrv) == -1) {
    		cmbBindingService.setText(cmbBindingService.getItem(0));
    	} else {
    		cmbBindingService.setText(bindingSrv);
    	}
		attributeMap.put("WSDL_BINDING_SERVICE", cmbBindingService.getText());

		if (!isDataConnectionDialog) {
			populateInValuesTree();
			populateOutValuesTree();
		}
	}

	/**
	 * Rebuilds the inbound values tree and selects its first item.
	 */
	private void populateInValuesTree() {
		// Clears the inbound tree first; without it each rebuild would append duplicate items.
		resetInOutTabs("IN");

		Iterator iter = inValuesList.iterator();
		while(iter.hasNext()) {
			Field field = (Field)iter.next();
			TreeItem item = new TreeItem(inValuesTree, SWT.NONE);
			item.setData(field);
			item.setText(field.getArgName() != null ?
					field.getArgName() : LocalizedText.getLocalizedString("UNNAMED"));
			item.setImage(ImageManager.imgInboundTemplate16);
		}

		if(inValuesTree != null && !inValuesTree.isDisposed()) {
			// Fire selection of first item
			TreeItem[] items = inValuesTree.getItems();
			// Selecting the first item drives selectInValuesField, which assumes a selection
			// exists; an empty list leaves the widgets as reset.
			if(items != null && items.length > 0) {
				inValuesTree.setSelection(new TreeItem[] {items[0]});
				lastSelectedInValuesItem = items[0];
				selectInValuesField();
			}
		}
	}

	/**
	 * Enables the inbound widgets and fills them from the selected inbound field.
	 */
	private void selectInValuesField() {
		lblInValueName.setEnabled(true);
		txtInValueName.setEnabled(true);
		lblInRecordType.setEnabled(true);
		cmbInRecordType.setEnabled(true);
		lblInMapName.setEnabled(true);
		cmbInMapName.setEnabled(true);
		lblInFieldType.setEnabled(true);
		cmbInFieldType.setEnabled(true);
		lblInConvertCase.setEnabled(true);
		cmbInConvertCase.setEnabled(true);
		lblInPattern.setEnabled(true);
		txtInPattern.setEnabled(true);
		btnInPattern.setEnabled(true);
		lblInConstantValue.setEnabled(true);
		cmbInConstantValue.setEnabled(true);
		lblInPadDir.setEnabled(true);
		cmbInPadDir.setEnabled(true);
		lblInConstantRepeat.setEnabled(true);
		txtInConstantRepeat.setEnabled(true);
		lblInFillChar.setEnabled(true);
		cmbInFillChar.setEnabled(true);
		lblInLength.setEnabled(true);
		txtInLength.setEnabled(true);
		lblInOnError.setEnabled(true);
		cmbInOnError.setEnabled(true);
		lblInPrecision.setEnabled(true);
		txtInPrecision.setEnabled(true);
		lblInPrecisionOut.setEnabled(true);
		txtInPrecisionOut.setEnabled(true);
		btnInQuoteData.setEnabled(true);
		btnInTrimData.setEnabled(true);
		btnUseRoundingForFloats.setEnabled(true);
		btnAdvancedProperties.setEnabled(true);
		lblOutbound.setEnabled(false);
		cmbOutbound.setEnabled(false);
		cmbOutbound.setText("");

		// When the WSDL defines the values, their names come from it and cannot be edited.
		if(btnUseWSDL.getSelection()) {
			txtInValueName.setEnabled(false);
		}

		TreeItem[] items = inValuesTree.getSelection();
		// Assumes at least one selected item; callers set the selection before calling this.
		TreeItem item = items[0];
		Field field = (Field)item.getData();
		lastSelectedInValuesItem = item;

		// The advanced-properties label is taken from the last outbound field, not the inbound one
		// being shown.
		if(lastSelectedOutValuesItem != null) {
			Field fld = (Field)lastSelectedOutValuesItem.getData();
			HashMap fieldMap = fld.getTemplateAttribs();
			btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(
					fieldMap));
		} else {
			btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
		}

		txtInValueName.setText(field.getArgName() != null ? field.getArgName() : "");

		String fieldType = field.getFieldType() != null ? field.getFieldType() :
			LocalizedText.getLocalizedString("SELECT");
		cmbInFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));

		displayFieldTypeWidgets(field);

		cmbInRecordType.setText(field.getRecordType() != null ?
				Utils.getLocalizedRecordType(field.getRecordType()) :
				LocalizedText.getLocalizedString("SELECT"));
		// TRANSLATED_FORWARDED_DATA is moved from record type to field type on the field itself,
		// so showing the field changes its stored data.
		if("TRANSLATED_FORWARDED_DATA".equals(field.getRecordType())) {
			field.setRecordType(null);
			cmbInRecordType.setText("");
			field.setFieldType("TRANSLATED_FORWARDED_DATA");
		}

		String guiRecType = cmbInRecordType.getText();
		String coreRecType = Utils.getCoreRecordType(guiRecType);

		cmbWfItem.setEnabled(false);
		lblWfItem.setEnabled(false);
		// The workflow-item combo is enabled only for the SESSION_DATA record type; other record
		// types fill the map name list instead.
		if (coreRecType != null && coreRecType.length() > 0) {
			if (coreRecType.equals("SESSION_DATA")) {
				cmbWfItem.setEnabled(true);
				lblWfItem.setEnabled(true);
				String[] wfItems = WorkflowController.getAvailableWfItemNames();
				// Sorted case-insensitively so names like "abc" and "Abd" sit next to each other.
				Arrays.sort(wfItems, String.CASE_INSENSITIVE_ORDER);
				cmbWfItem.setItems(wfItems);
				String selectedWFItem = field.getWfItemLocation();
				cmbWfItem.setText(selectedWFItem != null ? selectedWFItem : "");
				if (selectedWFItem != null && selectedWFItem.trim().length() > 0)
					setWfItemSelection(selectedWFItem);
			} else {
				cmbInMapName.setItems(DataProvider.getMapNameComboValues(coreRecType));
			}
		}

		cmbInMapName.setText(field.getMapName() != null ? field.getMapName() : "");

		String casing = field.getConvertCase();
		if(casing != null) {
			if(casing.equals("UPPER_CASE")) {
		    	cmbInConvertCase.setText(LocalizedText.getLocalizedString("UPPER_CASE"));
			} else if(casing.equals("LOWER_CASE")) {
		    	cmbInConvertCase.setText(LocalizedText.getLocalizedString("LOWER_CASE"));
			} else if(casing.equals("PROPER_CASE")) {
		    	cmbInConvertCase.setText(LocalizedText.getLocalizedString("PROPER_CASE"));
			} else {
		    	cmbInConvertCase.setText("");
			}
		} else {
	    	cmbInConvertCase.setText("");
		}

		txtInPattern.setText(field.getPattern() != null ? field.getPattern() : "");

		cmbInConstantValue.setText(field.getValue() != null ? field.getValue() :
			LocalizedText.getLocalizedString("SELECT"));

		cmbInPadDir.setText(field.getPaddir() != null ? field.getPaddir() :
			LocalizedText.getLocalizedString("SELECT"));

		txtInConstantRepeat.setText("" + field.getRepeat());

		// Select appropriate combo fillChar
		if(field.getFillChar() != null) {
			String fillChar = field.getFillChar();
			// A single space is shown as the localized SPACE word because a blank combo text would
			// read as no fill character.
			if(fillChar.equals(" ")) {
				cmbInFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
			} else {
				cmbInFillChar.setText(fillChar);
			}
		} else {
			cmbInFillChar.setText("");
		}

		txtInLength.setText(field.getLength() != null ? field.getLength() : "");

		// Any field not flagged to keep original data is shown as LEAVE_BLANK; there is no empty
		// state.
		cmbInOnError.setText(field.isKeepOrigDataOnError() ?
				LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA") :
					LocalizedText.getLocalizedString("LEAVE_BLANK"));

		txtInPrecision.setText(field.getPrecision() + "");
		txtInPrecisionOut.setText(field.getPrecisionOut() + "");

		btnInQuoteData.setSelection(field.isQuoteData());
		btnInTrimData.setSelection(field.isTrimData());
		
		btnDontEscapeXML.setSelection(field.getDontEscapeXML());
		btnUseRoundingForFloats.setSelection(field.getRound());
	}

	/**
	 * Adds a new inbound value with the given name and enumerated values, and selects it.
	 * @param name
	 * @param enumVals
	 */
	public void createNewInValue(String name, List<String> enumVals) {
		// Blank or whitespace-only names become the localized UNNAMED text, so the tree never
		// shows an empty label.
		if (name == null || name.trim().length() == 0)
			name = LocalizedText.getLocalizedString("UNNAMED");

		TreeItem item = new TreeItem(inValuesTree, SWT.NONE);

		item.setText(name);
		item.setImage(ImageManager.imgInboundTemplate16);
		Field field = new Field();
		field.setArgType("IN");
		// The name is read back from the item so field and tree label hold the same text.
		field.setArgName(item.getText());

		field.setEnumVals(enumVals);

		// The field is kept in inValuesList as well as on the item so a later tree rebuild
		// restores it.
		inValuesList.add(field);
		item.setData(field);

		inValuesTree.setSelection(new TreeItem[] {item});
		lastSelectedInValuesItem = item;
		selectInValuesField();
	}

	/**
	 * Removes the selected inbound value, or reports an error if none is selected.
	 */
	public void deleteSelectedInValue() {
		TreeItem[] items = inValuesTree.getSelection();
		if (items.length == 0) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SELECT_THE_VALUE_TO_DELETE"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}

		TreeItem item = items[0];
		// Removal is by object identity of the field stored on the item; the rebuild then
		// reselects the first remaining value.
		inValuesList.remove(item.getData());
		item.dispose();
		populateInValuesTree();
	}

	/**
	 * Rebuilds the outbound values tree and selects its first item.
	 */
	private void populateOutValuesTree() {
		resetInOutTabs("OUT");

		// Unlike the inbound list, the outbound list is checked for null before iterating.
		if(outValuesList != null) {
			Iterator iter = outValuesList.iterator();
			while(iter.hasNext()) {
				Field field = (Field)iter.next();
				TreeItem item = new TreeItem(outValuesTree, SWT.NONE);
				item.setData(field);
				item.setText(field.getArgName() != null ?
						field.getArgName() : LocalizedText.getLocalizedString("UNNAMED"));
				item.setImage(ImageManager.imgOutboundTemplate16);
			}
		}

		// Mirrors the inbound rebuild: the first outbound item is selected so its widgets are
		// filled.
		if(outValuesTree != null) {
			TreeItem[] items = outValuesTree.getItems();
			if(items != null && items.length > 0) {
				outValuesTree.setSelection(new TreeItem[] {items[0]});
				lastSelectedOutValuesItem = items[0];
				selectOutValuesField();
			}
		}
	}

}
