package com.norsalor.bridgegate.gui.screen.adapter;

import com.ibm.wsdl.extensions.schema.SchemaImpl;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.CachedWSDL;
import java.util.ArrayList;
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
 * SWT adapter for a web-service step; keeps the WSDL binding choices and the IN and OUT field
 * lists in sync with their trees and with attributeMap.
 */
public class WebServiceAdapter extends SSLAdapterBase {
	
	Shell shell;
	
	/*GUI vars*/
	Combo cmbBinding;
	Combo cmbBindingOperation;
	Combo cmbBindingService;
	
	Label lblPath;
	Label lblBinding;
	Label lblBindingOperation;
	Label lblBindingService;
	
	Text txtPath;
	Text txtServiceEndpointURL;
	Text txtTargetNamespace;
	Text txtOperationName;
	Text txtSoapAction;
	
	Button btnPath;
	Button btnServiceEndpointURL;
	Button btnTargetNamespace;
	Button btnOperationName;
	Button btnSoapAction;
	public Button btnUseWSDL;
	
	Tree inValuesTree;
	
	Label lblInRecordType;    
	Label lblInMapName;      
	Label lblInFieldType;     
	Label lblInConvertCase;   
	Label lblInConstantValue; 
	Label lblInPadDir;        
	Label lblInFillChar;     
	Label lblInOnError;       
	
	Combo cmbInRecordType;    
	Combo cmbInMapName;       
	Combo cmbInFieldType;     
	Combo cmbInConvertCase;   
	Combo cmbInPadDir;        
	Combo cmbInFillChar;      
	Combo cmbInOnError;       
	Combo cmbWfItem;
	CustomCombo1 cmbInConstantValue;
	
	Label lblInValueName;     
	Label lblInPattern;       
	Label lblInConstantRepeat;
	Label lblInLength;        
	Label lblInPrecision;
	Label lblInPrecisionOut;
	Label lblWfItem;
	               
	Text txtInValueName;      
	Text txtInPattern;        
	Text txtInConstantRepeat; 
	Text txtInLength;         
	Text txtInPrecision;
	Text txtInPrecisionOut;
	
	
	Button btnInPattern;      
	Button btnInQuoteData;    
	Button btnInTrimData;
	Button btnAdvancedProperties;
	Button btnUseRoundingForFloats;
	Button btnDontEscapeXML;
	
	Tree outValuesTree;
	
	Button btnUseAsResult;
	Button btnUseInSession;
	
	Label lblOutValueName;    
	               
	Text txtOutValueName;     
	               
	Text txtSessionVar;       
	
	boolean isDataConnectionDialog = false;
	
	/*Operational vars*/
	ArrayList inValuesList = new ArrayList();
	ArrayList outValuesList = new ArrayList();
	
	TreeItem lastSelectedInValuesItem;
	TreeItem lastSelectedOutValuesItem;
	
	CachedWSDL cachedWSDL = null;

	ArrayList soapBindingsList = new ArrayList();
	ArrayList operationsList = new ArrayList();
	ArrayList servicePortsList = new ArrayList();
	
	SchemaImpl schema = null;
	
	@SuppressWarnings("unchecked")
	private void selectOutValuesField() {
		
		btnUseAsResult.setEnabled(true);
		btnUseInSession.setEnabled(true);
		
		lblOutValueName.setEnabled(true);
		
		txtOutValueName.setEnabled(true);
		txtSessionVar.setEnabled(true);
		
		// In WSDL mode the output name comes from the WSDL, so the name box stays read-only even
		// after the block above enabled it.
		if(btnUseWSDL.getSelection()) {
			txtOutValueName.setEnabled(false);
		}
		
		if(outValuesTree != null) {
			
			TreeItem[] items = outValuesTree.getSelection();
			
			if(items != null && items.length > 0) {
				
				// Only the first selected item is edited, even when several are selected.
				TreeItem item = items[0];
				
				// Every item in the output tree carries its Field as data, as set in
				// createNewOutValue.
				Field field = (Field)item.getData();
				
				lastSelectedOutValuesItem = item;
				
				txtOutValueName.setText(field.getArgName() != null ? field.getArgName() : "");
				
				// The two buttons are mutually exclusive: a field either writes to the response or
				// goes to a session variable held in its map name, and the session box is cleared
				// when unused.
				if(field.getWriteToResponse()) {
					
					btnUseAsResult.setSelection(true);
					btnUseInSession.setSelection(false);
					
					txtSessionVar.setText("");
					txtSessionVar.setEnabled(false);
					
				} else {
					
					btnUseAsResult.setSelection(false);
					btnUseInSession.setSelection(true);
					
					txtSessionVar.setText(field.getMapName() != null ? field.getMapName() : "");
					txtSessionVar.setEnabled(true);
					
				}
				
			}
			
		}
		
	}
	
	@SuppressWarnings("unchecked")
	public void createNewOutValue(String name) {
		
		// A null or blank name falls back to the localized UNNAMED label; duplicate names are not
		// checked.
		if(name == null || name.trim().length() == 0) {
			name = LocalizedText.getLocalizedString("UNNAMED");
		}
		
		if(outValuesTree != null) {
			
			TreeItem item = new TreeItem(outValuesTree, SWT.NONE);
			
			item.setText(name);
			item.setImage(ImageManager.imgOutboundTemplate16);
			
			Field field = new Field();
			
			field.setArgType("OUT");
			// Taken from the item text, so the field name always matches what the tree shows.
			field.setArgName(item.getText());
			// New output values default to writing to the response with an empty session name,
			// which matches the initial button state set in resetInOutTabs.
			field.setWriteToResponse(true);
			field.setMapName("");
			
			// The list and the item data hold the same Field object, so edits through either one
			// are seen by both.
			outValuesList.add(field);
			item.setData(field);
			
			outValuesTree.setSelection(new TreeItem[] {item});
			lastSelectedOutValuesItem = item;
			
			// Selecting the new item right away loads its values into the editing controls.
			selectOutValuesField();
			
		}
		
	}
	
	public void deleteSelectedOutValue() {
		
		// Unlike the other methods, this one does not check outValuesTree for null.
		TreeItem[] items = outValuesTree.getSelection();
		
		if(items.length == 0) {
			
	        MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
	        
	        box.setMessage(LocalizedText.getLocalizedString("BOX_SELECT_THE_VALUE_TO_DELETE"));
	        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
	        
	        box.open();
	        
			return;
			
		}
		
		TreeItem item = items[0];
		
		// Removed by identity, through the Field stored on the item, so duplicate names do not
		// matter.
		outValuesList.remove(item.getData());
		
		item.dispose();
		
		// The tree is rebuilt from outValuesList after the item is disposed, so the list is what
		// decides the tree.
		populateOutValuesTree();
		
	}

	public void resetOpsEnabledOrDisabled() {
		
		if(btnUseWSDL.getSelection()) {
			
			lblPath.setEnabled(true);
			txtPath.setEnabled(true);
			btnPath.setEnabled(true);
			
			lblBinding.setEnabled(true);
			cmbBinding.setEnabled(true);
			
			lblBindingOperation.setEnabled(true);
			cmbBindingOperation.setEnabled(true);
			
			lblBindingService.setEnabled(true);
			cmbBindingService.setEnabled(true);
			
		} else {
			
			lblPath.setEnabled(false);
			txtPath.setEnabled(false);
			btnPath.setEnabled(false);
			txtPath.setText("");
			// Leaving WSDL mode drops the stored path, so an old WSDL is not picked up again.
			attributeMap.remove("WSDL_PATH");
			
			lblBinding.setEnabled(false);
			cmbBinding.setEnabled(false);
			
			lblBindingOperation.setEnabled(false);
			cmbBindingOperation.setEnabled(false);
			
			lblBindingService.setEnabled(false);
			cmbBindingService.setEnabled(false);
			
			
			txtServiceEndpointURL.setEnabled(true);
			txtTargetNamespace.setEnabled(true);
			txtOperationName.setEnabled(true);
			txtSoapAction.setEnabled(true);
			
			// Data connection dialogs return before the helper buttons are enabled, so those
			// buttons keep their earlier state there.
			if(isDataConnectionDialog) {
				return;
			}
			
			btnServiceEndpointURL.setEnabled(true);
			btnTargetNamespace.setEnabled(true);
			btnOperationName.setEnabled(true);
			btnSoapAction.setEnabled(true);
			
		}
		
	}
	
	/**
	 * Clears only the data lists; the trees and controls are reset separately by resetInOutTabs.
	 */
	private void resetInOutLists() {
		
		inValuesList.clear();
		outValuesList.clear();
		
	}
	
	/**
	 * type is "IN", "OUT" or "ALL"; any other value changes nothing. Disposed trees are skipped so
	 * this is safe to call while the dialog is closing.
	 */
	private void resetInOutTabs(String type) {
		
		if(("IN".equals(type) || "ALL".equals(type)) && (inValuesTree != null && !inValuesTree.isDisposed())) {
			
			inValuesTree.removeAll();
			
			lblInValueName.setEnabled(false);        
			txtInValueName.setEnabled(false);        
			txtInValueName.setText("");
			
			lblInRecordType.setEnabled(false);    
			cmbInRecordType.setEnabled(false);
			cmbInRecordType.setText("");
			
			lblInMapName.setEnabled(false);        
			cmbInMapName.setEnabled(false);
			cmbInMapName.setText("");
			
			cmbWfItem.setEnabled(false);    
			lblWfItem.setEnabled(false);
			
			lblInFieldType.setEnabled(false);
			cmbInFieldType.setEnabled(false);
			cmbInFieldType.setText("");
			
			lblInConvertCase.setEnabled(false);    
			cmbInConvertCase.setEnabled(false);
			cmbInConvertCase.setText("");
			
			lblInPattern.setEnabled(false);        
			txtInPattern.setEnabled(false);        
			txtInPattern.setText("");  
			btnInPattern.setEnabled(false);
			
			lblInConstantValue.setEnabled(false);    
			cmbInConstantValue.setEnabled(false);
			cmbInConstantValue.setText("");
			
			lblInPadDir.setEnabled(false);    
			cmbInPadDir.setEnabled(false);
			cmbInPadDir.setText("");
			
			lblInConstantRepeat.setEnabled(false);    
			txtInConstantRepeat.setEnabled(false);    
			txtInConstantRepeat.setText("");
			
			lblInFillChar.setEnabled(false);    
			cmbInFillChar.setEnabled(false);
			cmbInFillChar.setText("");
			
			lblInLength.setEnabled(false);    
			txtInLength.setEnabled(false);    
			txtInLength.setText("");  
			
			lblInOnError.setEnabled(false);    
			cmbInOnError.setEnabled(false);
			cmbInOnError.setText("");
			
			lblInPrecision.setEnabled(false);        
			txtInPrecision.setEnabled(false);        
			txtInPrecision.setText("");
			
			lblInPrecisionOut.setEnabled(false);        
			txtInPrecisionOut.setEnabled(false);        
			txtInPrecisionOut.setText("");
			
			btnInQuoteData.setEnabled(false);
			btnInQuoteData.setSelection(false);
			
			btnInTrimData.setEnabled(false);
			btnInTrimData.setSelection(false);
			
			btnDontEscapeXML.setEnabled(false);
			btnDontEscapeXML.setSelection(false);
			
			btnUseRoundingForFloats.setEnabled(false);
			btnUseRoundingForFloats.setSelection(false);
			
			// The advanced properties button is only disabled; it has no selection to clear.
			btnAdvancedProperties.setEnabled(false);

			
			// Clearing the remembered item stops later edits from being written to a disposed
			// TreeItem.
			lastSelectedInValuesItem = null;
			
		}
		
		if(("OUT".equals(type) || "ALL".equals(type)) && (outValuesTree != null && !outValuesTree.isDisposed())) {
			
			outValuesTree.removeAll();
			
			lblOutValueName.setEnabled(false);
			txtOutValueName.setText("");
			txtOutValueName.setEnabled(false);
			
			// Back to the default of "use as result", the same default given to new output values.
			btnUseAsResult.setSelection(true);
			btnUseAsResult.setEnabled(false);
			
			btnUseInSession.setSelection(false);
			btnUseInSession.setEnabled(false);
			
			txtSessionVar.setText("");
			txtSessionVar.setEnabled(false);
			
			lastSelectedOutValuesItem = null;
			
		}
		
	}
	
	/**
	 * Drops the parsed WSDL and everything taken from it, and removes the matching binding keys
	 * from attributeMap so no stale selection is saved.
	 */
	private void resetWSDLInfo() {
		
		cachedWSDL = null;
		schema = null;
		
		soapBindingsList.clear();
		operationsList.clear();
		servicePortsList.clear();
		
		cmbBinding.removeAll();
		// Each combo always keeps one placeholder entry, so getItem(0) is valid and the combo
		// never shows as blank.
		cmbBinding.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		cmbBinding.setText(cmbBinding.getItem(0));
		attributeMap.remove("WSDL_BINDING");
		
		cmbBindingOperation.removeAll();
		cmbBindingOperation.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		cmbBindingOperation.setText(cmbBindingOperation.getItem(0));
		attributeMap.remove("WSDL_BINDING_OPERATION");
		
		cmbBindingService.removeAll();
		cmbBindingService.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		cmbBindingService.setText(cmbBindingService.getItem(0));
		attributeMap.remove("WSDL_BINDING_SERVICE");
				
	}
	
}
