package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.adapter.AdapterFactory;
import com.norsalor.bridgegate.gui.screen.adapter.MQAdapter;
import com.norsalor.bridgegate.gui.utils.AuthUtils;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class SendDataScreen extends WorkflowScreenBase {

	Shell shell;
	
	//gui
	ViewForm adapterViewForm;
	Label lblPreDefConnection, lblAdapterType;
	public Combo cmbDataSourceType;
	public Combo cmbAdapterType;
	public Combo cmbPreDefConnection;
	Button btnOverride, btnOpenDataConnectionDialog;
	Label lblNumRetries;
	Label lblRetryWait; 
	Label lblNotifyAfter1, lblNotifyAfter2;
	Label lblErrorHandler, lblRetryWaitSessDataSeconds, lblQOSHttpCode;
	Combo  cmbQoSType, cmbErrorHandler;
	Text  txtNumRetries, txtNotifyAfter, txtRetryWaitSessDataSeconds, txtQOSHttpCode;
	
	Button btnNumRetries, btnRetryWaitUseSessionData, btnRetryWait, btnQOSHttpCode;
	Label lblHours, lblMinutes, lblSeconds;
	Spinner spinSeconds, spinHours, spinMinutes;
	
	BridgeGateController bc = BridgeGateController.getInstance();
	HashMap adapterAttributeMap;
	
	
	/**
	 * Switches between a predefined connection and manual adapter entry. The account-rights check
	 * affects only the dialog button; the other predefined-connection controls follow
	 * usePredefined alone.
	 */
	private void setUsePreDefSelection(boolean usePredefined) {
		
		boolean hasAccountRights = usePredefined;
		
		if (!AuthUtils.userHasAccountRights())
			hasAccountRights = false;
		
		lblPreDefConnection.setEnabled(usePredefined);
		cmbPreDefConnection.setEnabled(usePredefined);
		btnOpenDataConnectionDialog.setEnabled(hasAccountRights);
		btnOverride.setEnabled(usePredefined);
		lblAdapterType.setEnabled(!usePredefined);
		cmbAdapterType.setEnabled(!usePredefined);
		lblAdapterType.setVisible(true);
		cmbAdapterType.setVisible(true);
		if (usePredefined) {
			enableAdapterControls(false);
		
			String preDef = cmbPreDefConnection.getText();
			// When the combo still shows its empty or "select" placeholder, no connection is
			// applied and the adapter controls stay disabled.
			if (preDef.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || (preDef.equals(LocalizedText.getLocalizedString("SELECT"))))
				return;
			else
				setPreDefConnectionSelection(preDef);
			
				
		} else {
			// Leaving predefined mode drops the PREDEFINED key and rebuilds the outbound adapter
			// panel from the stored ADAPTER_TYPE, or from FILE when none is stored.
			adapterAttributeMap.remove("PREDEFINED");
			btnOverride.setEnabled(false);
			btnOverride.setSelection(false);
			String adapterType = adapterAttributeMap.get("ADAPTER_TYPE")!=null ? 
					(String)adapterAttributeMap.get("ADAPTER_TYPE") : 
						"FILE";  //Default to File when switching from predefined to manual
			cmbAdapterType.setText(AdapterFactory.getLocalizedTypeFromDataType(adapterType));
			enableAdapterControls(true);
			// The adapter type combo is re-enabled here because enableAdapterControls always
			// disables it.
			cmbAdapterType.setEnabled(true); 
			adapterViewForm.setContent(com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.createOutboundAdapter(adapterType, adapterViewForm, adapterAttributeMap, adapterAttributeMap, 34));
					
		}
	}
	
	private void enableAdapterControls(boolean enable) {
		enableAdapterControls(enable,false);
	}
	
	private void clearFieldControl(Control control) {
		if (control instanceof Text) ((Text)control).setText("");
		if (control instanceof Combo) ((Combo)control).removeAll();
	}
	
	/**
	 * Enables or disables every control on the current adapter panel and, when clearFields is set,
	 * clears Text values and empties Combo items. Returns early when the view form has no content.
	 */
	private void enableAdapterControls(boolean enable,boolean clearFields) {
		
		lblAdapterType.setEnabled(enable);
		cmbAdapterType.setEnabled(false);
		
		Composite adapterComp = ((Composite)adapterViewForm.getContent());
		
		if(adapterComp == null)
			return;
		
		Control[] controls = adapterComp.getChildren();
		
		for (int i=0; i<controls.length; i++) {
			if (controls[i].isDisposed())
				continue;
			// The MQ header fields button stays enabled even when the rest of the panel is
			// disabled.
			if (controls[i] instanceof Button && LocalizedText.getLocalizedString("LBL_MQ_HEADER_FIELDS").equals(((Button)controls[i]).getText()) ) 
					controls[i].setEnabled(true);
			else
				controls[i].setEnabled(enable);
			
			if ( clearFields ) 
				clearFieldControl(controls[i]);
			
					
			if (controls[i] instanceof Composite) {
				enableAdapterControlsRecurse(enable, (Composite)controls[i]);
			}
		}
		
		// After a blanket enable, the MQ cipher suite controls are brought back in line with the
		// SSL checkbox, so they stay disabled while SSL is off.
		if ( enable && com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter instanceof MQAdapter) {
			// determine if cipher suite should also be updated
			MQAdapter mqa = (MQAdapter) com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter;
			if ( !mqa.lblCipherSuite.isDisposed() && !mqa.btnSSL.isDisposed()) {
				mqa.lblCipherSuite.setEnabled( mqa.btnSSL.getSelection() );
				mqa.cmbCipherSuite.setEnabled( mqa.btnSSL.getSelection() );
			}
		}
			
	}
	
	/**
	 * Nested composites are recursed into and set uniformly; the MQ header-fields exception and
	 * the clearing step apply only at the top level.
	 */
	private void enableAdapterControlsRecurse(boolean enable, Composite anotherComp) {
		if (anotherComp == null)
			return;
		
		Control[] controls = anotherComp.getChildren();
		
		for (int i=0; i<controls.length; i++) {
			if (controls[i].isDisposed())
				continue;
			controls[i].setEnabled(enable);
			if (controls[i] instanceof Composite) 
				enableAdapterControlsRecurse(enable, (Composite)controls[i]);
		}
	}
	
	/**
	 * Records OVERRIDE as TRUE or FALSE. Turning override off removes the custom HTTP headers and
	 * every outbound-specific key of the selected adapter, then reapplies the predefined
	 * connection. Turning it on gives the outbound adapter panel the current attribute map.
	 */
	private void setOverrideSelection(boolean override) {
		
		adapterAttributeMap.put("OVERRIDE", override ? "TRUE" : "FALSE");
			
		if (!override) {
			adapterAttributeMap.remove("HTTP_CUSTOM_HEADER_FIELDS");
			try {
				String adapterType = AdapterFactory.getDataTypeFromLocalizedType(cmbAdapterType.getText());
				if (adapterType != null && adapterType.length() > 0) {
					HashMap adapterMap = bc.getAdapterMap();
					com.norsalor.bridgegate.adapter.AdapterBase adapter = (com.norsalor.bridgegate.adapter.AdapterBase)adapterMap.get(adapterType);
					ArrayList adapterSpecificKeys =  adapter.getOutboundSpecificKeys();
					for (int i=0; i<adapterSpecificKeys.size(); i++) {
						try {
							String key = (String)adapterSpecificKeys.get(i);
							adapterAttributeMap.remove(key);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}					
			} catch (Exception e) {
				e.printStackTrace();
			}
			setPreDefConnectionSelection(cmbPreDefConnection.getText());
		} else {
			if (com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter!=null)
				com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter.setAdapterMap(adapterAttributeMap);
		}		
		
		// check wildcard states
		if ( LocalizedText.getLocalizedString("LOCAL_FILE_SYSTEM").equals(cmbDataSourceType.getText()) ) {
			checkSourceMaskWildcards();
		}
		
		// Runs last so that the adapter panel's enabled state matches override after the map and
		// connection have been updated.
		enableAdapterControls(override);
	}
	
	
	/**
	 * Shows the QoS fields that belong to the selected type and updates the map to match: retry
	 * logic, guaranteed delivery, or neither. Both retry logic and guaranteed delivery reset
	 * TIME_BEFORE_RETRY to 600.
	 */
	private void setQoSTypeSelection() {
		String adapterType = AdapterFactory.getDataTypeFromLocalizedType(cmbAdapterType.getText());
		if (cmbQoSType.getText().equals(LocalizedText.getLocalizedString("LBL_RETRY_LOGIC"))) { // Retry Logic
			
			adapterAttributeMap.put("TIME_BEFORE_RETRY", "600");
			adapterAttributeMap.remove("GUARANTY_DELIVERY");
			// HTTP status-code retry fields appear only for the HTTP adapter; for any other
			// adapter the stored QOS_HTTP_CODES are removed.
			if ("HTTP".equals( adapterType ) ) {
				// HTTP adapter offers HTTP codes
				lblQOSHttpCode.setVisible(true);
				txtQOSHttpCode.setVisible(true);
				btnQOSHttpCode.setVisible(true);
			} else {
				adapterAttributeMap.remove("QOS_HTTP_CODES");
				lblQOSHttpCode.setVisible(false);
				txtQOSHttpCode.setVisible(false);
				btnQOSHttpCode.setVisible(false);
			}
			lblNumRetries.setVisible(true);
			txtNumRetries.setVisible(true);
			btnNumRetries.setVisible(true);
			
			lblRetryWait.setVisible(true);
			spinHours.setVisible(true);
			spinMinutes.setVisible(true);
			spinSeconds.setVisible(true);
			lblSeconds.setVisible(true);
			lblMinutes.setVisible(true);
			lblHours.setVisible(true);
			
			btnRetryWaitUseSessionData.setVisible(true);
			lblRetryWaitSessDataSeconds.setVisible(true);
			txtRetryWaitSessDataSeconds.setVisible(true);
			btnRetryWait.setVisible(true);
			// The session-data wait fields are editable only while their checkbox is selected.
			lblRetryWaitSessDataSeconds.setEnabled(btnRetryWaitUseSessionData.getSelection());
			txtRetryWaitSessDataSeconds.setEnabled(btnRetryWaitUseSessionData.getSelection());
			btnRetryWait.setEnabled(btnRetryWaitUseSessionData.getSelection());
			
			lblNotifyAfter1.setVisible(false);
			txtNotifyAfter.setVisible(false);
			lblNotifyAfter2.setVisible(false);
			lblErrorHandler.setVisible(false);
			cmbErrorHandler.setVisible(false);
		} else if (cmbQoSType.getText().equals(LocalizedText.getLocalizedString("LBL_GUARANTEED_DELIVERY"))) { // Guaranteed Delivery
			adapterAttributeMap.put("GUARANTY_DELIVERY", "TRUE");
			adapterAttributeMap.put("TIME_BEFORE_RETRY", "600");
			adapterAttributeMap.remove("RETRY_COUNT");
			adapterAttributeMap.remove("QOS_HTTP_CODES");
			txtNumRetries.setText("");
			lblQOSHttpCode.setVisible(false);
			txtQOSHttpCode.setVisible(false);
			txtQOSHttpCode.setText("");
			btnQOSHttpCode.setVisible(false);
			lblNumRetries.setVisible(false);
			txtNumRetries.setVisible(false);
			btnNumRetries.setVisible(false);
			
			lblRetryWait.setVisible(true);
			spinHours.setVisible(true);
			spinMinutes.setVisible(true);
			spinSeconds.setVisible(true);
			lblSeconds.setVisible(true);
			lblMinutes.setVisible(true);
			lblHours.setVisible(true);
			btnRetryWaitUseSessionData.setVisible(true);
			lblRetryWaitSessDataSeconds.setVisible(true);
			txtRetryWaitSessDataSeconds.setVisible(true);
			btnRetryWait.setVisible(true);
			lblRetryWaitSessDataSeconds.setEnabled(btnRetryWaitUseSessionData.getSelection());
			txtRetryWaitSessDataSeconds.setEnabled(btnRetryWaitUseSessionData.getSelection());
			btnRetryWait.setEnabled(btnRetryWaitUseSessionData.getSelection());
			
			lblNotifyAfter1.setVisible(true);
			txtNotifyAfter.setVisible(true);
			txtNotifyAfter.setText("");
			lblNotifyAfter2.setVisible(true);
			lblErrorHandler.setVisible(true);
			cmbErrorHandler.setVisible(true);
		} else {
			// With no QoS selected, all QoS keys are removed and the widgets return to their
			// defaults, a 0h 10m 0s wait and the first error handler. This reads item 0, so the
			// error handler combo must not be empty.
			adapterAttributeMap.remove("GUARANTY_DELIVERY");
			adapterAttributeMap.remove("RETRY_COUNT");
			adapterAttributeMap.remove("TIME_BEFORE_RETRY");
			adapterAttributeMap.remove("QOS_HTTP_CODES");
			
			lblQOSHttpCode.setVisible(false);
			txtQOSHttpCode.setVisible(false);
			btnQOSHttpCode.setVisible(false);
			lblNumRetries.setVisible(false);
			txtNumRetries.setVisible(false);
			txtNumRetries.setText("");
			lblRetryWait.setVisible(false);
			lblHours.setVisible(false);
			spinHours.setVisible(false);
			spinHours.setSelection(0);
			lblMinutes.setVisible(false);
			spinMinutes.setVisible(false);
			spinMinutes.setSelection(10);
			lblSeconds.setVisible(false);
			spinSeconds.setVisible(false);
			spinSeconds.setSelection(0);
			lblNotifyAfter1.setVisible(false);
			txtNotifyAfter.setVisible(false);
			txtNotifyAfter.setText("");
			lblNotifyAfter2.setVisible(false);
			lblErrorHandler.setVisible(false);
			cmbErrorHandler.setVisible(false);
			cmbErrorHandler.setText(cmbErrorHandler.getItem(0));
			btnRetryWaitUseSessionData.setVisible(false);
			lblRetryWaitSessDataSeconds.setVisible(false);
			txtRetryWaitSessDataSeconds.setVisible(false);
			txtRetryWaitSessDataSeconds.setText("");
			btnRetryWait.setVisible(false);
		}
	}
	
	
	
	/**
	 * Returns true only for the listed encoding names, matched exactly and case-sensitively; null
	 * and unknown names return false.
	 */
	private boolean showEncodingByteReplacementWidgets(String encoding) {
		
		boolean retVal = false;
		
		if ("OI-Shift_JIS".equals(encoding)) {
			retVal = true;
		} else if ("ISO-2022-JP".equals(encoding)) {
			retVal = true;
		} else if ("EUC-JP".equals(encoding)) {
			retVal = true;
		} else if ("EBCDIC-JP".equals(encoding)) {
			retVal = true;
		} else if ("EBCDIK-JP".equals(encoding)) {
			retVal = true;
		} else if ("IBM-KANJI_NO-MIX".equals(encoding)) {
			retVal = true;
		} else if ("IBM-KANJI_EBCDIC-JP".equals(encoding)) {
			retVal = true;
		} else if ("IBM-KANJI_EBCDIK-JP".equals(encoding)) {
			retVal = true;
		} else if ("IBM-JAPAN".equals(encoding)) {
			retVal = true;
		} else if ("EBCDIC-JEF".equals(encoding)) {
			retVal = true;
		} else if ("EBCDIK-JEF".equals(encoding)) {
			retVal = true;
		} else if ("JEF-KANJI".equals(encoding)) {
			retVal = true;
		} else if ("JEF-KANJI_EBCDIC".equals(encoding)) {
			retVal = true;
		} else if ("JEF-KANJI_EBCDIK".equals(encoding)) {
			retVal = true;
		} else if ("FUJITSU-JAPAN".equals(encoding)) {
			retVal = true;
		}

		return retVal;
	}
	
	/**
	 * Normalises the retry-wait spinners and stores the total in seconds under TIME_BEFORE_RETRY.
	 * Carries seconds into minutes and minutes into hours one step per call, recursing until every
	 * field is in range. Example: 0h 59m 60s becomes 1h 0m 0s after two passes and stores 3600.
	 */
	private void saveSpinnerLogic() {
		int hours = spinHours.getSelection();
		int minutes = spinMinutes.getSelection();
		int seconds = spinSeconds.getSelection();
		
		if (seconds >= 60) {
			spinSeconds.setSelection(0);
			spinMinutes.setSelection( spinMinutes.getSelection() + 1);
			saveSpinnerLogic();
			return;
		}
		if (minutes >= 60) {
			spinMinutes.setSelection(0);
			spinHours.setSelection(spinHours.getSelection() + 1);
			saveSpinnerLogic();
			return;
		}
		// Any value of 24 hours or more is not wrapped; the spinners are reset to 0h 0m 1s and the
		// method runs again.
		if (hours >= 24) {
			spinHours.setSelection(0);
			spinMinutes.setSelection(0);
			spinSeconds.setSelection(1);
			saveSpinnerLogic();
			return;
		}

		// Re-reads the spinners because the original values were captured before any carry took
		// place.
		hours = spinHours.getSelection();
		minutes = spinMinutes.getSelection();
		seconds = spinSeconds.getSelection();
		
		int SECONDS_PER_MINUTE = 60;
		int SECONDS_PER_HOURS = (SECONDS_PER_MINUTE*SECONDS_PER_MINUTE);
		
		int totalSeconds = (hours*SECONDS_PER_HOURS);
		totalSeconds += (minutes*SECONDS_PER_MINUTE);
		totalSeconds += seconds;
		// A total of zero is refused: the user is shown an error, the spinners are set to 1
		// second, and 1 is stored.
		if (totalSeconds < 1) {
			DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_MIN_VALUE_FOR_QOS_RETRY_IS_"));
			dt.setNextPlaceHolder("1");
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(dt.getText());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			totalSeconds = 1;
			spinHours.setSelection(0);
			spinMinutes.setSelection(0);
			spinSeconds.setSelection(1);
		}
		adapterAttributeMap.put("TIME_BEFORE_RETRY", "" + totalSeconds);
	
	}
	 
}
