package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.adapter.AdapterFactory;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.WorkflowItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class SendDataScreen extends WorkflowScreenBase {

	SendData sendData;
	HashMap adapterAttributeMap;
	WorkflowItem selectedWfItem;
	Composite sendDataPropertiesComposite;
	ViewForm adapterViewForm;
	Label lblSourceFieldName;

	public Combo cmbDataSourceType;
	public Combo cmbSourceWfItem;
	public Combo cmbAdapterType;
	public Combo cmbPreDefConnection;
	public Combo cmbSourceFieldName;
	
	Button btnCurrentConn;
	Button btnOverride;

	BridgeGateController bc = BridgeGateController.getInstance();
	
	
	/**
	 * Set the data source map name
	 * @param mapName
	 */
	public void setSourceFieldNameSelection(String mapName) {
		try {
			// Nothing to update until a SendData is bound; the combo is left unchanged too.
			if (sendData == null) {
				return;
			}

			String srcMapName = Utils.getCoreMapName(mapName, selectedWfItem);
			// The "SELECT" and "EMPTY_COMBO" placeholders are never stored as a map name; they
			// clear it to null instead.
			if (srcMapName != null && !srcMapName.equals(LocalizedText.getLocalizedString("SELECT")) 
					&& !srcMapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
				sendData.setSourceMapName(srcMapName);				
			} else {
				sendData.setSourceMapName(null);
			}

			if (cmbSourceFieldName != null && !cmbSourceFieldName.isDisposed()) {
				// With no stored map name the combo falls back to its first item, so it must hold
				// at least one item here or getItem(0) throws; the outer catch only prints that
				// failure.
				cmbSourceFieldName.setText((sendData.getSourceMapName()!= null)?
						LocalizedText.getLocalizedString(sendData.getSourceMapName(), Locale.getDefault(), false) :
								LocalizedText.getLocalizedString(cmbSourceFieldName.getItem(0), Locale.getDefault(), false));
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	
	@Override
	public void onWorkflowItemSelection1(String wfItemName) {
		WorkflowItem calledWfItem;
		// Only the call-workflow source type reads the account, group and name from the attribute
		// map; a missing value becomes an empty string rather than null.
		if (LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA").equals(cmbDataSourceType.getText())) {
			// if current data type is call workflow the user has already set the account, group and name so we read them.
			String calledWfAccName = adapterAttributeMap.get("CALL_WORKFLOW_ACCOUNT") != null ? (String)adapterAttributeMap.get("CALL_WORKFLOW_ACCOUNT") : "";
			String calledWfGroupName = adapterAttributeMap.get("CALL_WORKFLOW_GROUP") != null ? (String)adapterAttributeMap.get("CALL_WORKFLOW_GROUP") : "";
			String calledWfName = adapterAttributeMap.get("CALL_WORKFLOW") != null ? (String)adapterAttributeMap.get("CALL_WORKFLOW"): "";

			// then we get the called workflow item
			calledWfItem = WorkflowController.getWfItemFromCalledWorkFlow(wfItemName, 
					calledWfAccName, calledWfGroupName, calledWfName);

			// then we keep all needed info to call the workflow correctly
			sendData.getTemplateAttribs().put("CALL_WORKFLOW_ACCOUNT", calledWfAccName);
			sendData.getTemplateAttribs().put("CALL_WORKFLOW_GROUP", calledWfGroupName);
			sendData.getTemplateAttribs().put("CALL_WORKFLOW", calledWfName);
			// calledWfItem is dereferenced before the null check below, so a called workflow that
			// cannot be found throws here.
			sendData.getTemplateAttribs().put("WF_ITEM_ID", calledWfItem.getId());
			sendData.getTemplateAttribs().put("WF_ITEM_LOCATION", calledWfItem.getName());
			// WF_ITEM_LOCATION and WFITEM both receive the item name.
			sendData.getTemplateAttribs().put("WFITEM", calledWfItem.getName());

			sendData.setSourceWFItemId(calledWfItem.getId());
			sendData.setSourceWfItemName(calledWfItem.getName());
		} else {
			calledWfItem = WorkflowController.getWfItemByName(wfItemName);			
		}

		// update controls in display		
		if (calledWfItem != null) {
			// Later session-variable lookups use this item, so it must be set before the map-name
			// handlers run.
			selectedWfItem = calledWfItem;
			// The combo holds a single entry, "parent\name", built from the called item's parent,
			// so that parent must not be null.
			cmbSourceWfItem.setItems(new String[] { calledWfItem.getParentItem().getName() + "\\" + wfItemName});
			cmbSourceWfItem.setText(cmbSourceWfItem.getItem(0));
		}
		// This always runs, so the plain item name given by the caller replaces the "parent\name"
		// text set just above.
		sendData.setSourceWfItemName(wfItemName);
		cmbSourceWfItem.setText(wfItemName);
		lblSourceFieldName.setEnabled(true);
		cmbSourceFieldName.setEnabled(true);
	}

	
	
	@Override
	public void setSourceFieldNameSelection1(String mapName) {
		try {
			// Runs first so the source map name is stored or cleared before the early return
			// below, even for a placeholder pick.
			setSourceFieldNameSelection(mapName);

			if (mapName.equals(LocalizedText.getLocalizedString("SELECT"))||
					mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {				
				return;
			}

			lblSourceFieldName.setEnabled(true);
			cmbSourceFieldName.setEnabled(true);

			cmbSourceFieldName.setItems(WorkflowController.getWfItemSessionVars(selectedWfItem));
			cmbSourceFieldName.setText((sendData.getSourceMapName()!= null)?
					LocalizedText.getLocalizedString(sendData.getSourceMapName(), Locale.getDefault(), false) :
						LocalizedText.getLocalizedString(cmbSourceFieldName.getItem(0), Locale.getDefault(), false));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	
	public void comboPredefListener() {
		try {
			// Clearing the override and adapter-specific keys is attempted first and its failures
			// are only printed, so a predefined connection is still applied if this cleanup fails.
			try {
				// reset override button so that you will have to 
				// explicitly set this override value to true
				btnOverride.setSelection(false); 
				// The override flag is stored as the string "FALSE", not a boolean.
				adapterAttributeMap.put("OVERRIDE", "FALSE");

				// remove adapter specific values from map
				String adapterType = AdapterFactory.getDataTypeFromLocalizedType(cmbAdapterType.getText());
				HashMap adapterMap = bc.getAdapterMap();
				com.norsalor.bridgegate.adapter.AdapterBase adapter = (com.norsalor.bridgegate.adapter.AdapterBase)adapterMap.get(adapterType);
				if (adapter != null) {
					ArrayList adapterSpecificKeys = adapter.getOutboundSpecificKeys();
					if (adapterSpecificKeys != null) {
						// MSMQ and MQ Series send the header fields if any as well.
						if ("MSMQ".equals(adapterType) || "MQ Series".equals(adapterType)) {
							// This adds to the list the adapter returned, so if the adapter keeps
							// and returns the same list, header keys build up in it on every call.
							adapterSpecificKeys.addAll(adapter.getHeaderValueKeys());
						}

						// Removing the keys makes the chosen predefined connection supply these
						// values rather than values left from an earlier adapter.
						for (int i = 0; i < adapterSpecificKeys.size(); i++) {
							String key = (String)adapterSpecificKeys.get(i);
							adapterAttributeMap.remove(key);
						}
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			String preDef = cmbPreDefConnection.getText();
			// A placeholder pick stops after the cleanup above, so the old adapter values are
			// removed but no new connection is applied.
			if (preDef.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))||
					preDef.equals(LocalizedText.getLocalizedString("SELECT"))) {
				return;
			}

			setPreDefConnectionSelection(preDef);

			// Relayout is needed because the predefined connection can change which adapter
			// controls are shown.
			sendDataPropertiesComposite.layout();
		} catch (Throwable t) {
			// Unlike the other handlers, failures here are shown to the user rather than only
			// printed.
			new ExceptionScreen(t);
		}
	}


	/**
	 * @param enable
	 */
	private void enableDisableZipButton(boolean enable) {
		Composite selectedAdapterComposite = (Composite)adapterViewForm.getContent();
		if (btnCurrentConn.getSelection() && selectedAdapterComposite != null) {
			Control[] children = selectedAdapterComposite.getChildren();
			for (Control ctrl : children) {
				if (ctrl instanceof Button) {
					Button btn = (Button) ctrl;
					// The options button is matched by its literal, unlocalized text, while the
					// zip buttons are matched by localized text.
					if ("Options...".equals(btn.getText())) {
						if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.btnZipMenuItem != null && !com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.btnZipMenuItem.isDisposed()) {
							com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.btnZipMenuItem.setEnabled(enable);
							com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.btnZipMenuItem.setSelection(false);
						}
					} else if (LocalizedText.getLocalizedString("BTN_USE_ZIP_COMPRESS").equals(btn.getText())) {
						btn.setEnabled(enable);
						if (enable == false) {
							// Disabling also clears the check; enabling leaves the user's
							// selection as it was.
							btn.setSelection(enable);
						}
					} else if ((LocalizedText.getLocalizedString("BTN_USE_ZIP_PASSWORD") + "     ").equals(btn.getText())) {
						btn.setVisible(false);
						btn.setEnabled(enable);
						btn.setSelection(false);
					}
				}
			}

			// The zip detail controls are hidden even when enable is true, and each one is checked
			// for null and disposal first.
			if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter != null) {
				// hide the zip password, zip type and zip file name controls
				if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.txtZipPassword != null && !com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.txtZipPassword.isDisposed()) {
					com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.txtZipPassword.setEnabled(enable);
					com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.txtZipPassword.setVisible(false);
					if (enable == false) {
						// Text fields are emptied only on disable, so re-enabling keeps their
						// text.
						com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.txtZipPassword.setText("");
					}
				}

				if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.txtZipFileName != null && !com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.txtZipFileName.isDisposed()) {
					com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.txtZipFileName.setEnabled(enable);
					com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.txtZipFileName.setVisible(false);
					if (enable == false) {
						com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.txtZipFileName.setText("");
					}
				}

				if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.lblZipFileName != null && !com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.lblZipFileName.isDisposed()) {
					com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.lblZipFileName.setVisible(false);
				}

				if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.lblZipType != null && !com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.lblZipType.isDisposed()) {
					com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.lblZipType.setVisible(false);
				}

				if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.btnZipPasswordEllipse != null && !com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.btnZipPasswordEllipse.isDisposed()) {
					com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.btnZipPasswordEllipse.setEnabled(enable);
					com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.btnZipPasswordEllipse.setVisible(false);
				}

				if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.cmbZipType != null && !com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.cmbZipType.isDisposed()) {
					com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.cmbZipType.setEnabled(enable);
					com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.cmbZipType.setVisible(false);
				}

				if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.btnZipFileName != null && !com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.btnZipFileName.isDisposed()) {
					com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.btnZipFileName.setEnabled(enable);
					com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.btnZipFileName.setVisible(false);
				}
				
				if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.attributeMap != null) {
					// Both keys are removed even when enabling, so any stored zip password or
					// decompression directory is always dropped.
					com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.attributeMap.remove("DECOMPRESSION_DIRECTORY");
					com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.attributeMap.remove("ZIP_PASSWORD");
				}

				if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.btnUseZipPassword != null && !com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.btnUseZipPassword.isDisposed()) {
					if (enable == false) {
						com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.btnUseZipPassword.setSelection(false);
					}
				}
			}
		}
	}
}
