package com.norsalor.bridgegate.gui.screen.adapter;

import com.ibm.wsdl.PortImpl;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap12.SOAP12Address;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class WebServiceAdapter extends SSLAdapterBase {

	Shell shell;
	Combo cmbBindingService;
	Text txtPath;
	Text txtServiceEndpointURL;
	Tree inValuesTree;
	Label lblOutbound;
	Combo cmbInRecordType;
	Combo cmbInMapName;
	Combo cmbInFieldType;
	Combo cmbInConvertCase;
	Combo cmbInPadDir;
	Combo cmbInFillChar;
	Combo cmbInOnError;
	Combo cmbOutbound;
	CustomCombo1 cmbInConstantValue;

	/** Whether or not this screen is the Send Data screen */
	boolean isSendDataScreen = false;

	/**
	 * Holds the service ports as PortImpl objects; the endpoint lookup casts each entry to
	 * PortImpl.
	 */
	ArrayList servicePortsList = new ArrayList();
	

/*************************************************************************************
  * populateServiceEndpointFromWSDL():
  *          For a specific chosen Mapping Service Port in the "cmbBindingService" combo
  *          box, get the Server Endpoint URI from the underlying WSDL and set
  *          it in the 'Service URL' field, accordingly.  Also, update 'attributeMap'.
  */
  private void populateServiceEndpointFromWSDL() {
	PortImpl wSericePort;
	try	{

		// Initialize the Service Endpoint URL field/text box:
		txtServiceEndpointURL.setText("");
		// Clear the stored connection string first, so a port with no SOAP address, or one that
		// doesn't match, leaves it empty rather than keeping an older URL.
		attributeMap.put("CONNECTIONSTRING", txtServiceEndpointURL.getText());
		// "SELECT" and "EMPTY_COMBO" are placeholder entries, not port names, so no lookup is done
		// for them.
		if (servicePortsList != null && !LocalizedText.getLocalizedString("SELECT").equals(cmbBindingService.getText())
				&& !LocalizedText.getLocalizedString("EMPTY_COMBO").equals(cmbBindingService.getText())) {
			Iterator spIter = servicePortsList.iterator();

			// Only the first service port in the list is checked:
			if (spIter.hasNext()) {
				wSericePort = (PortImpl) spIter.next();
				// The port is matched by name; if the first port's name differs from the combo
				// text, the URL stays empty.
				if (cmbBindingService.getText().equals(wSericePort.getName())) {
					List exElems = wSericePort.getExtensibilityElements();
					Iterator exIter = exElems.iterator();
					Object obj = null;
					// The first SOAP 1.1 or SOAP 1.2 address found wins; the break stops any later
					// address from overwriting it.
					while (exIter.hasNext()) {
						obj = exIter.next();
						if (obj instanceof SOAPAddress) {
							SOAPAddress sa = (SOAPAddress) obj;
							// A missing location URI is stored as an empty string, so the text box
							// and attributeMap never hold null.
							txtServiceEndpointURL.setText((sa.getLocationURI() != null ? sa.getLocationURI() : ""));
							attributeMap.put("CONNECTIONSTRING", txtServiceEndpointURL.getText());
							break;
						}
						if (obj instanceof SOAP12Address) {
							SOAP12Address sa = (SOAP12Address) obj;
							txtServiceEndpointURL.setText((sa.getLocationURI() != null ? sa.getLocationURI() : ""));
							attributeMap.put("CONNECTIONSTRING", txtServiceEndpointURL.getText());
							break;
						}
					}
				}
			}
		}
	} catch (Exception e) {
		System.out.println("WebServiceAdapter WSDL Parse Error: " + e.toString());
		String msg = e.getMessage();
		MessageBox box = new MessageBox(shell, (SWT.ICON_ERROR | SWT.OK));
		box.setMessage(LocalizedText.getLocalizedString("BOX_WSDL_PROCESS_ERROR") + ":\n" + txtPath.getText()
				+ "\n\n" + ((msg != null) ? (msg + "\n\n") : "") + LocalizedText.getLocalizedString("BOX_CONTACT_BG_SUPPORT"));
		box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
		box.open();

		// Reset general info tab
		resetWSDLInfo();

		// Reset inbound/outbound tabs
		resetInOutTabs("ALL");
	}
  }

  
  /***************************************************************************************
   * populateInValueCombos():
   *	  Populates all of the in value combobox controls with the
   *         appropriate options.
   */
  private void populateInValueCombos()	{
	  cmbInRecordType.setItems(new String[] {LocalizedText.getLocalizedString("SELECT"),
			  LocalizedText.getLocalizedString("SESSION_DATA"), LocalizedText.getLocalizedString("SYSTEM_DATA"),
			  LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"), LocalizedText.getLocalizedString("ACCOUNT_KEYS")});
	  cmbInFieldType.setItems(FieldType.getLocalizedFieldTypes());
	  // The Send Data screen gets one extra field type, added after the standard types so their
	  // positions stay the same.
	  if (isSendDataScreen) {
		  cmbInFieldType.add(LocalizedText.getLocalizedString("TRANSLATED_FORWARDED_DATA"));
	  }
	  cmbInFieldType.select(0);
	  cmbInConvertCase.setItems(new String[] {LocalizedText.getLocalizedString("SELECT"), LocalizedText.getLocalizedString("UPPER_CASE"),
			  LocalizedText.getLocalizedString("LOWER_CASE"), LocalizedText.getLocalizedString("PROPER_CASE")});
	  cmbInConvertCase.select(0);
	  cmbInConstantValue.setItems(Constant.getLocalizedConstantTypes());
	  cmbInConstantValue.select(0);
	  cmbInPadDir.setItems(new String[] {LocalizedText.getLocalizedString("SELECT"), LocalizedText.getLocalizedString("LEFT"), LocalizedText.getLocalizedString("RIGHT")});
	  cmbInPadDir.select(0);
	  cmbInFillChar.setItems(new String[] {LocalizedText.getLocalizedString("SELECT"), LocalizedText.getLocalizedString("SPACE")});
	  cmbInFillChar.select(0);
	  cmbInOnError.setItems(new String[] {LocalizedText.getLocalizedString("SELECT"), LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
			  LocalizedText.getLocalizedString("LEAVE_BLANK")});
	  cmbInOnError.select(0);
  }

  /**
   * setWfItemSelection():
   * Links the selected in value to the named workflow item and fills the
   * map name and outbound combos for it.
   * 
   * @param wfItemName name of the chosen workflow item
   */
  private void setWfItemSelection(String wfItemName)  {
	  // Gives an empty combo a placeholder entry; setItems below replaces all entries anyway.
	  if (cmbInMapName.getItemCount() == 0) {
		  cmbInMapName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
	  }
	  String mapName;
	  WorkflowItem item = WorkflowController.getWfItemByName(wfItemName);
	  if (item == null) return;
	  TreeItem[] items = inValuesTree.getSelection();
	  // A tree item must be selected; an empty selection makes items[0] throw.
	  TreeItem selectedInValueItem = items[0];
	  cmbInMapName.setItems(WorkflowController.getWfItemSessionVars(item));
	  // Defaults to the first session variable; the list from getWfItemSessionVars must not be
	  // empty.
	  mapName = cmbInMapName.getItem(0);
	  cmbInMapName.setText(mapName);
	  // Only a single real entry is converted to its core map name; with several, the user must
	  // choose.
	  if ((cmbInMapName.getItemCount() == 1) && !(mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))) {
		  mapName = Utils.getCoreMapName(mapName,item);    	  
	  }
	  if (selectedInValueItem != null) {
		  Field fld = (Field) selectedInValueItem.getData();
		  fld.setWfItemId(item.getId());
		  fld.setWfItemLocation(item.getName());
	  }		    
	  // Only Translate items have outbounds; for any other item the outbound label and combo are
	  // cleared and disabled.
	  if (item instanceof Translate)  {
		  Translate translate = (Translate) item;
		  lblOutbound.setEnabled(true);		  
		  cmbOutbound.setEnabled(true);
		  cmbOutbound.setItems(WorkflowController.getAvailableOutboundNames(translate));
		  String outbound = cmbOutbound.getItem(0);
		  cmbOutbound.setText(outbound);
		  // Exactly one real outbound is chosen automatically, which also loads its map names;
		  // otherwise the map name combo just shows its first entry.
		  if (cmbOutbound.getItemCount() == 1) { 
			  if (!(outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))) {
				  setOutboundSelection(outbound);
		  	  } else {
		  		  cmbInMapName.setText(cmbInMapName.getItem(0));
		  	  }   	  
		  } else {
			  cmbInMapName.setText(cmbInMapName.getItem(0));
		  }
	  } else {
		  cmbOutbound.setText("");
		  lblOutbound.setEnabled(false);		  
		  cmbOutbound.setEnabled(false);
		  if ((cmbInMapName.getItemCount() == 1) && !(mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))) {
			  Utils.getCoreMapName(mapName,item);    	  
		  }
	  }
  }
	  
	/**
	 * setOutboundSelection():
	 * Stores the chosen outbound on the selected in value and fills the
	 * map name combo with that outbound's session variables.
	 * 
	 * @param outbound name of the chosen outbound
	 */
	private void setOutboundSelection(String outbound) {
		String mapName;
		TreeItem[] items = inValuesTree.getSelection();
		TreeItem selectedInValueItem = items[0];
		if (selectedInValueItem != null) {
			Field fld = (Field) selectedInValueItem.getData();
			fld.setOutboundName(outbound);
			WorkflowItem wfItem = WorkflowController.getWfItemByName(fld.getWfItemLocation());
			// The field's workflow item is expected to be a Translate, since only Translate items
			// have outbounds.
			Translate translate = (Translate) wfItem;
			cmbInMapName.setItems(translate.getSessionVarNamesAsStringArray(outbound));
			// A null stored map name is treated as empty, so it falls back to the combo's first
			// entry below.
			mapName = (fld.getMapName() != null) ? fld.getMapName() : "";
			// The stored name is a core name; it is localized so it can match the combo entries.
			mapName = Utils.getLocalizedMapName(mapName, wfItem);			
			// If the stored map name is not among this outbound's variables, fall back to the
			// first entry; it is written back to the field only when it is the single real entry.
			if (cmbInMapName.indexOf(mapName) == -1) {
				mapName = cmbInMapName.getItem(0);
				cmbInMapName.setText(mapName);
				if ((cmbInMapName.getItemCount() == 1) && !(mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))) {
					mapName = Utils.getCoreMapName(mapName, wfItem);
					fld.setMapName(mapName);
				}
			} else {
				cmbInMapName.setText(mapName);
			}
		}
	}
	
}
