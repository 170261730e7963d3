package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.OutboundCondition;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.adapter.AdapterFactory;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import java.util.HashMap;
import java.util.Map;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings({"rawtypes", "unchecked"})
public class SendDataScreen extends WorkflowScreenBase {

  SendData sendData;
  HashMap adapterAttributeMap;
  WorkflowItem selectedWfItem;

  Label lblSourceFieldName;

  public Combo cmbSourceWfItem;
  public Combo cmbOutboundCond;
  public Combo cmbAdapterType;
  public Combo cmbStaticDataWfGroup;
  public Combo cmbStaticDataOutboundTemplate;

  public Combo cmbSourceFieldName;

  Button btnViewOutboundTemplate;

  Button btnPGPParameters;


  Label lblQoSType;
  Label lblNumRetries;
  Label lblRetryWait;
  Label lblNotifyAfter1;
  Label lblNotifyAfter2;
  Label lblErrorHandler;
  Label lblRetryWaitSessDataSeconds;
  Label lblQOSHttpCode;

  Combo cmbQoSType;
  Combo cmbErrorHandler;

  Text txtNumRetries;
  Text txtNotifyAfter;
  Text txtRetryWaitSessDataSeconds;
  Text txtQOSHttpCode;

  Button btnQoS;
  Button btnNumRetries;
  Button btnRetryWaitUseSessionData;
  Button btnRetryWait;
  Button btnQOSHttpCode;

  Label lblHours;
  Label lblMinutes;
  Label lblSeconds;
  Spinner spinSeconds;
  Spinner spinHours;
  Spinner spinMinutes;

  Label lblEncryptionType;
  Label lblPGPPassphrase;
  Label lblPGPParameters;
  Label lblJCEKey;
  Label lblTecSecPin;
  Label lblTecSecCredentials;
  Label lblEncryptionFilenameWithin;

  Combo cmbEncryptionType;
  Text txtPGPPassphrase;
  Text txtPGPParameters;
  Text txtJCEKey;
  Text txtTecSecPin;
  Text txtTecSecCredentials;
  Text txtEncryptionFilenameWithin;

  Button btnEncryption;
  Button btnDontRetainPlainText;
  Button btnEncryptionFilenameWithin;

  // Reloads the outbound template list for the chosen workflow group, selects the first template
  // and stores its location and file name in both adapterAttributeMap and the outbound template.
  private void saveStaticWfGroup() {
    try {
      String wfGroup = cmbStaticDataWfGroup.getText();
      // A placeholder group leaves only the empty entry and stores null for both template keys, so
      // the keys remain in the map with no value.
      if (wfGroup.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
          || wfGroup.equals(LocalizedText.getLocalizedString("SELECT"))) {
        cmbStaticDataOutboundTemplate.setItems(new String[]{LocalizedText.getLocalizedString("EMPTY_COMBO")});
        cmbStaticDataOutboundTemplate.select(0);
        adapterAttributeMap.put("TEMPLATE_LOCATION", null);
        adapterAttributeMap.put("TEMPLATE", null);
        return;
      }

      cmbStaticDataOutboundTemplate.setItems(Utils.getTemplateListForWorkflowGroup("outbound_templates", wfGroup));
      // With no templates for the group, the stored template values are left unchanged.
      if (cmbStaticDataOutboundTemplate.getItemCount() <= 0)
        return;
      cmbStaticDataOutboundTemplate.select(0);
      String template = cmbStaticDataOutboundTemplate.getText();

      if (wfGroup.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
          || wfGroup.equals(LocalizedText.getLocalizedString("SELECT"))
          || template.equals(LocalizedText.getLocalizedString("SELECT"))
          || template.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
        adapterAttributeMap.put("TEMPLATE_LOCATION", null);
        adapterAttributeMap.put("TEMPLATE", null);
        return;
      }

      OutboundTemplate ot = sendData.getOutboundTemplate();
      String tempLocation = null;
      if (!wfGroup.equals("")) {
        // The location has the form account/group/outbound_templates, taken from the session's
        // ACCOUNT_NAME.
        tempLocation = Session.getAttribute("ACCOUNT_NAME") + "/" + wfGroup + "/outbound_templates";
      }
      adapterAttributeMap.put("TEMPLATE_LOCATION", tempLocation);
      ot.setTemplateLocation(tempLocation);

      // append .xml extension
      if (!template.equals("")) {
        // The combo shows names without the extension, e.g. "orders" is stored as "orders.xml".
        template = template + ".xml";
      }
      adapterAttributeMap.put("TEMPLATE", template);
      ot.setTemplateFileName(template);
    } catch (Throwable t) {
      // Any failure is shown in an ExceptionScreen and is not passed to the caller.
      new ExceptionScreen(t);
    }

  }


  // Shows, hides and fills the quality-of-service controls from adapterAttributeMap for the
  // current adapter type; DATABASE adapters get no QoS controls at all.
  private void setQoS() {
    String adapterType = AdapterFactory.getDataTypeFromLocalizedType(cmbAdapterType.getText());
    if ("DATABASE".equals(adapterType)) {
      // Clears stored HTTP codes so a database adapter keeps none.
      adapterAttributeMap.remove("QOS_HTTP_CODES");
      btnQoS.setVisible(false);
      lblQoSType.setVisible(false);
      cmbQoSType.setVisible(false);
      lblQOSHttpCode.setVisible(false);
      txtQOSHttpCode.setVisible(false);
      btnQOSHttpCode.setVisible(false);
      lblNumRetries.setVisible(false);
      txtNumRetries.setVisible(false);
      lblRetryWait.setVisible(false);
      spinHours.setVisible(false);
      spinMinutes.setVisible(false);
      spinSeconds.setVisible(false);
      lblSeconds.setVisible(false);
      lblMinutes.setVisible(false);
      lblHours.setVisible(false);
      btnRetryWaitUseSessionData.setVisible(false);
      txtRetryWaitSessDataSeconds.setVisible(false);
      lblRetryWaitSessDataSeconds.setVisible(false);
      btnRetryWait.setVisible(false);
      lblNotifyAfter1.setVisible(false);
      lblNotifyAfter2.setVisible(false);
      txtNotifyAfter.setVisible(false);
      lblErrorHandler.setVisible(false);
      cmbErrorHandler.setVisible(false);
    } else {
      btnQoS.setVisible(true);
      lblQoSType.setVisible(true);
      cmbQoSType.setVisible(true);

      //reset full controls
      String s = adapterAttributeMap.get("TIME_BEFORE_RETRY") != null ? (String) adapterAttributeMap.get("TIME_BEFORE_RETRY") : "600";
      // Boolean.valueOf treats a missing GUARANTY_DELIVERY entry (null) as false, so only the
      // string "true" (any case) enables guaranteed delivery.
      boolean hasGuaranteedDelivery = Boolean.valueOf((String) adapterAttributeMap.get("GUARANTY_DELIVERY"));
      // QoS counts as off only when there is neither a retry count nor guaranteed delivery; either
      // one turns the checkbox on.
      if (adapterAttributeMap.get("RETRY_COUNT") == null && !hasGuaranteedDelivery) {
        btnQoS.setSelection(false);
        lblQoSType.setEnabled(false);
        cmbQoSType.setEnabled(false);
        cmbQoSType.setText(cmbQoSType.getItem(0));
        btnRetryWaitUseSessionData.setSelection(false);
        txtRetryWaitSessDataSeconds.setText("");
      } else {
        btnQoS.setSelection(true);
        lblQoSType.setEnabled(true);
        cmbQoSType.setEnabled(true);
        // A stored retry count takes precedence over guaranteed delivery when choosing the QoS
        // type shown.
        if (adapterAttributeMap.get("RETRY_COUNT") != null)
          cmbQoSType.setText(LocalizedText.getLocalizedString("LBL_RETRY_LOGIC"));
        else
          cmbQoSType.setText(LocalizedText.getLocalizedString("LBL_GUARANTEED_DELIVERY"));
        // let's see if it is using the session var
        if (s != null && s.contains("%")) {
          btnRetryWaitUseSessionData.setSelection(true);
          txtRetryWaitSessDataSeconds.setText(s);
        } else
          btnRetryWaitUseSessionData.setSelection(false);
      }

      // HTTP status codes for QoS apply only to HTTP adapters; for any other type the stored codes
      // are removed so they are not saved.
      if ("HTTP".equals(adapterType)) {
        lblQOSHttpCode.setVisible(btnQoS.getSelection());
        txtQOSHttpCode.setVisible(btnQoS.getSelection());
        btnQOSHttpCode.setVisible(btnQoS.getSelection());
        String httpCodes = adapterAttributeMap.get("QOS_HTTP_CODES") != null ? (String) adapterAttributeMap.get("QOS_HTTP_CODES") : "";
        txtQOSHttpCode.setText(httpCodes);
      } else {
        adapterAttributeMap.remove("QOS_HTTP_CODES");
        lblQOSHttpCode.setVisible(false);
        txtQOSHttpCode.setVisible(false);
        btnQOSHttpCode.setVisible(false);
      }

      lblNumRetries.setVisible(adapterAttributeMap.get("RETRY_COUNT") != null);
      txtNumRetries.setVisible(adapterAttributeMap.get("RETRY_COUNT") != null);
      txtNumRetries.setText(adapterAttributeMap.get("RETRY_COUNT") != null ? (String) adapterAttributeMap.get("RETRY_COUNT") : "");
      if (adapterAttributeMap.get("RETRY_COUNT") == null && !hasGuaranteedDelivery) {
        lblRetryWait.setVisible(false);
        spinHours.setVisible(false);
        spinMinutes.setVisible(false);
        spinSeconds.setVisible(false);
        lblHours.setVisible(false);
        lblMinutes.setVisible(false);
        lblSeconds.setVisible(false);
        btnNumRetries.setVisible(false);
        btnRetryWaitUseSessionData.setVisible(false);
        lblRetryWaitSessDataSeconds.setVisible(false);
        txtRetryWaitSessDataSeconds.setVisible(false);
        btnRetryWait.setVisible(false);
      } else {
        lblRetryWait.setVisible(true);
        spinHours.setVisible(true);
        spinMinutes.setVisible(true);
        spinSeconds.setVisible(true);
        lblHours.setVisible(true);
        lblMinutes.setVisible(true);
        lblSeconds.setVisible(true);
        btnNumRetries.setVisible(true);
        btnRetryWaitUseSessionData.setVisible(true);
        lblRetryWaitSessDataSeconds.setEnabled(btnRetryWaitUseSessionData.getSelection());
        txtRetryWaitSessDataSeconds.setEnabled(btnRetryWaitUseSessionData.getSelection());
        btnRetryWait.setEnabled(btnRetryWaitUseSessionData.getSelection());

      }

      // A retry wait containing "%" refers to session data, so the time spinners are zeroed and
      // disabled rather than parsed.
      if (txtRetryWaitSessDataSeconds.getText().trim().contains("%")) {
        spinHours.setSelection(0);
        spinMinutes.setSelection(0);
        spinSeconds.setSelection(0);
        spinHours.setEnabled(false);
        spinMinutes.setEnabled(false);
        spinSeconds.setEnabled(false);
        lblHours.setEnabled(false);
        lblMinutes.setEnabled(false);
        lblSeconds.setEnabled(false);
      } else {
        int seconds = 0;
        try {
          // A non-numeric value without "%" is dropped from the map and the spinners start from 0
          // seconds.
          seconds = Integer.parseInt(s);
        } catch (NumberFormatException nfe) {
          adapterAttributeMap.remove("TIME_BEFORE_RETRY");
        }

        // Splits the total seconds for the three spinners, e.g. 3725 becomes 1 h, 2 min, 5 s, and
        // the default 600 becomes 0 h, 10 min, 0 s.
        int hours = seconds / 3600;
        seconds = seconds % 3600;
        int minutes = seconds / 60;
        seconds = seconds % 60;

        spinHours.setSelection(hours);
        spinMinutes.setSelection(minutes);
        spinSeconds.setSelection(seconds);
        // A retry wait is never shown as zero: a stored 0 or an unparseable value that fell back
        // to 0 is displayed as 1 second.
        if (spinHours.getSelection() == 0 &&
            spinMinutes.getSelection() == 0 &&
            spinSeconds.getSelection() < 1) {
          spinSeconds.setSelection(1);
        }
      }


      // The notify-after and error-handler controls belong only to guaranteed delivery.
      lblNotifyAfter1.setVisible(hasGuaranteedDelivery);
      txtNotifyAfter.setVisible(hasGuaranteedDelivery);
      txtNotifyAfter.setText(adapterAttributeMap.get("ALERT") != null ? (String) adapterAttributeMap.get("ALERT") : "");
      lblNotifyAfter2.setVisible(hasGuaranteedDelivery);

      String errorHandlerId = (String) adapterAttributeMap.get("ERROR_HANDLER_ID");
      if (errorHandlerId != null && errorHandlerId.length() > 0) {
        // The handler name is shown only when the id resolves to a template that has an
        // OUTBOUND_NAME; otherwise the combo keeps its current text.
        OutboundTemplate ot = WorkflowController.getErrorHandlerById(errorHandlerId);
        if (ot != null) {
          String name = (String) ot.getAdapterAttributeMap().get("OUTBOUND_NAME");
          if (name != null) {
            cmbErrorHandler.setText(name);
          }
        }
      }
      lblErrorHandler.setVisible(hasGuaranteedDelivery);
      cmbErrorHandler.setVisible(hasGuaranteedDelivery);
    }


  }

  // Shows and fills the encryption controls from adapterAttributeMap; DATABASE adapters get none
  // and lose FILENAME_WITHIN_ENC.
  private void setEncryption() {
    String adapterType = AdapterFactory.getDataTypeFromLocalizedType(cmbAdapterType.getText());
    if ("DATABASE".equals(adapterType)) {
      btnEncryption.setVisible(false);
      btnDontRetainPlainText.setVisible(false);
      lblEncryptionType.setVisible(false);
      cmbEncryptionType.setVisible(false);
      lblPGPPassphrase.setVisible(false);
      txtPGPPassphrase.setVisible(false);
      lblPGPParameters.setVisible(false);
      txtPGPParameters.setVisible(false);
      btnPGPParameters.setVisible(false);
      lblJCEKey.setVisible(false);
      txtJCEKey.setVisible(false);
      lblTecSecPin.setVisible(false);
      txtTecSecPin.setVisible(false);
      lblTecSecCredentials.setVisible(false);
      txtTecSecCredentials.setVisible(false);
      lblEncryptionFilenameWithin.setVisible(false);
      txtEncryptionFilenameWithin.setVisible(false);
      btnEncryptionFilenameWithin.setVisible(false);
      adapterAttributeMap.remove("FILENAME_WITHIN_ENC");
    } else {
      btnEncryption.setVisible(true);
      btnDontRetainPlainText.setVisible(true);
      lblEncryptionType.setVisible(true);
      cmbEncryptionType.setVisible(true);

      //reset full controls
      if (adapterAttributeMap.get("ENCRYPTION_TYPE") != null && ((String) adapterAttributeMap.get("ENCRYPTION_TYPE")).length() != 0 && !"NONE".equals(adapterAttributeMap.get("ENCRYPTION_TYPE"))) {
        btnEncryption.setSelection(true);
        btnDontRetainPlainText.setEnabled(true);
        // The option is selected only when DONT_RETAIN_PLAIN_TEXT is stored as "true", compared
        // ignoring case.
        btnDontRetainPlainText.setSelection(adapterAttributeMap.entrySet().stream()
            .filter(e -> ((Map.Entry) e).getKey().equals("DONT_RETAIN_PLAIN_TEXT"))
            .anyMatch(e -> ((Map.Entry) e).getValue().toString().equalsIgnoreCase("TRUE")));
      }
      else {
        btnEncryption.setSelection(false);
        btnDontRetainPlainText.setEnabled(false);
        btnDontRetainPlainText.setSelection(false);
      }
      cmbEncryptionType.setText(adapterAttributeMap.get("ENCRYPTION_TYPE") != null ? (String) adapterAttributeMap.get("ENCRYPTION_TYPE") : cmbEncryptionType.getItem(0));
      // ENCRYPTION_PARAM1 is shared: the PGP passphrase, JCE key, TecSec pin and TecSec
      // credentials fields are all filled from the same entry.
      txtPGPPassphrase.setText(adapterAttributeMap.get("ENCRYPTION_PARAM1") != null ? (String) adapterAttributeMap.get("ENCRYPTION_PARAM1") : "");

      txtPGPParameters.setText(adapterAttributeMap.get("ENCRYPTION_PARAM_PGP") != null ? (String) adapterAttributeMap.get("ENCRYPTION_PARAM_PGP") : "");

      txtJCEKey.setText(adapterAttributeMap.get("ENCRYPTION_PARAM1") != null ? (String) adapterAttributeMap.get("ENCRYPTION_PARAM1") : "");

      txtTecSecPin.setText(adapterAttributeMap.get("ENCRYPTION_PARAM1") != null ? (String) adapterAttributeMap.get("ENCRYPTION_PARAM1") : "");

      txtTecSecCredentials.setText(adapterAttributeMap.get("ENCRYPTION_PARAM1") != null ? (String) adapterAttributeMap.get("ENCRYPTION_PARAM1") : "");

      if (adapterAttributeMap.get("ENCRYPTION_TYPE") != null && ((String) adapterAttributeMap.get("ENCRYPTION_TYPE")).length() != 0 && !"NONE".equals(adapterAttributeMap.get("ENCRYPTION_TYPE"))) {
        lblEncryptionType.setEnabled(true);
        cmbEncryptionType.setEnabled(true);
        txtEncryptionFilenameWithin.setText(adapterAttributeMap.get("FILENAME_WITHIN_ENC") != null ? (String) adapterAttributeMap.get("FILENAME_WITHIN_ENC") : "");
        txtEncryptionFilenameWithin.setText(adapterAttributeMap.get("FILENAME_WITHIN_ENC") != null ? (String) adapterAttributeMap.get("FILENAME_WITHIN_ENC") : "");

        toggleEncryptionParams();
      } else cmbEncryptionType.setText(cmbEncryptionType.getItem(0));
    }

  }


  // Applies the chosen outbound condition: assigns an outbound id if none exists, refreshes the
  // source field name choices and records the condition name on sendData.
  public void setOutboundConditionSelection(String condName) {
    OutboundCondition oc;
    //get outbound condition
    oc = WorkflowController.getOutboundConditionByTranslate(sendData.getSourceWfItemName(), condName);
    // An unknown condition resets the combo to its first item and leaves sendData unchanged.
    if (oc == null) {
      cmbOutboundCond.setText(cmbOutboundCond.getItem(0));
      return;
    }
    // if it exists, make it navigable
    btnViewOutboundTemplate.setEnabled(true);

    // The outbound id is assigned only once and kept on later selections.
    if (sendData.getOutboundId() == null) {
      String id = WorkflowController.discoverNextWorkflowId();
      sendData.setOutboundId(id);
    }

    lblSourceFieldName.setVisible(false);
    cmbSourceFieldName.setVisible(false);

    cmbSourceFieldName.setItems(WorkflowController.getWfItemSessionVars(WorkflowController.getWfItemByName(cmbSourceFieldName.getText())));

    cmbSourceFieldName.setText(sendData.getSourceMapName() != null ? Utils.getCoreMapName(sendData.getSourceMapName()) : LocalizedText.getLocalizedString("SELECT"));

    String mapName;
    mapName = Utils.getCoreMapName(cmbSourceFieldName.getText());

    if (!mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
        && !mapName.equals(LocalizedText.getLocalizedString("SELECT"))) {
      setSourceFieldNameSelection(mapName);
    }

    // session data sources take their field names from the translate's session variables
    if (!"SESSION_DATA".equals(sendData.getSourceType()) && !"SESSION_DATA".equals(sendData.getSourceType())) {
      // For non-session sources the condition is linked to this send step through its outbound id.
      oc.setOutboundId(sendData.getOutboundId());
    } else {
      String inRecordType = cmbSourceWfItem.getText();
      WorkflowItem wfItem = WorkflowController.getWfItemByName(inRecordType);
      Translate translate = wfItem instanceof Translate ? (Translate) wfItem : null;

      if (translate != null) {
        cmbSourceFieldName.setItems(translate.getSessionVarNamesAsStringArray(condName));
        lblSourceFieldName.setVisible(true);
        cmbSourceFieldName.setVisible(true);
        lblSourceFieldName.setEnabled(true);
        cmbSourceFieldName.setEnabled(true);
      }
      // If the previous map name is not among the new choices, the first item is shown; it is
      // stored on sendData only when it is the sole, non-empty choice.
      if (cmbSourceFieldName.indexOf(mapName) == -1 && cmbSourceFieldName.getItemCount() > 0) {
        String selectionString = cmbSourceFieldName.getItem(0);
        cmbSourceFieldName.setText(selectionString);
        if (cmbSourceFieldName.getItemCount() == 1 && !selectionString.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
          sendData.setSourceMapName(Utils.getCoreMapName(selectionString, selectedWfItem));
      } else {
        cmbSourceFieldName.setText(mapName);
      }
    }

    // Only reached when the condition exists, so an unknown name is never recorded.
    sendData.setOutboundName(condName);

  }
}
