package com.norsalor.bridgegate.gui.screen.workflow;
import com.norsalor.bridgegate.adapter.AdapterFactory;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.save.WorkflowVerifier;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.gui.utils.WorkflowUtils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.util.EncodingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.springframework.context.i18n.LocaleContextHolder;

public class SendDataScreen extends WorkflowScreenBase {

	SendData sendData;
	HashMap adapterAttributeMap;

	WorkflowItem selectedWfItem;

	ViewForm adapterViewForm;

	Label lblSourceWfItem;
	Label lblOutboundCond;
	Label lblStaticDataWfGroup;
	Label lblStaticDataOutboundTemplate;

	Label lblEncodeSingleByteReplace;
	Label lblEncodeDoubleByteReplace;

	Label lblSourceFileDirectory;
	Label lblSourceFileMask;

	Label lblSourceFieldName;

	public Text txtSendDataName;
	public Text txtEncodeSingleByteReplace;
	public Text txtEncodeDoubleByteReplace;
	public Text txtSourceFileDirectory;
	public Text txtSourceFileMask;

	public Combo cmbEncoding;
	public Combo cmbDataSourceType;
	public Combo cmbSourceWfItem;
	public Combo cmbOutboundCond;
	public Combo cmbAdapterType;
	public Combo cmbPreDefConnection;
	public Combo cmbStaticDataWfGroup;
	public Combo cmbStaticDataOutboundTemplate;

	public Combo cmbSourceFieldName;

	Button btnRunConcurrent;
	Button btnDisableWorkflowItem;
	Button btnPreDefConn;
	Button btnCurrentConn;
	Button btnOverride;
	Button btnViewOutboundTemplate;
	Button btnSessionWizard;
	Button btnArchiveData;

	Button btnSourceFileDirectoryPreservePath;
	Button btnSourceFileDoNotDelete;
	Button btnSourceFileMask;
	Button btnSourceFileDirectory;
	Button btnFolderBrowser;
	Button btnFileBrowser;

	protected void populateItemProperties() {

		// name
		txtSendDataName.setText(sendData.getName() != null ? sendData.getName() : "");

		// concurrent
		btnRunConcurrent.setSelection(sendData.isConcurrent());

		//archive
		btnArchiveData.setSelection(sendData.archiveTransactionData());

		// activate or disable item
		btnDisableWorkflowItem.setSelection(!sendData.isEnabled());

		// encoding
		String encoding = (String) (adapterAttributeMap.get("ENCODING") != null ? adapterAttributeMap
				.get("ENCODING") : "DEFAULT_ENCODING");

		// fall back to the default encoding if empty or not offered
		if ((encoding.length() == 0)
				|| (!EncodingUtil.isEncodingInArray(
						cmbEncoding.getItems(), encoding)))
			encoding = "DEFAULT_ENCODING";
		
		cmbEncoding.setText(LocalizedText.getLocalizedString(encoding));

		boolean isVisible = showEncodingByteReplacementWidgets(encoding);
		lblEncodeSingleByteReplace.setVisible(isVisible);
		txtEncodeSingleByteReplace.setVisible(isVisible);
		lblEncodeDoubleByteReplace.setVisible(isVisible);
		txtEncodeDoubleByteReplace.setVisible(isVisible);
		
	    String singleByteReplacement = (String) adapterAttributeMap.get("ENCODE_REPLACE_WITH");
	    if (singleByteReplacement != null)
			txtEncodeSingleByteReplace.setText(singleByteReplacement);
	    
	    String doubleByteReplacement = (String) adapterAttributeMap.get("ENCODE_REPLACE_WITH_KANJI");
	    if (doubleByteReplacement != null)
			txtEncodeDoubleByteReplace.setText(doubleByteReplacement);

		// source
		String sourceType = (String) (sendData.getSourceType() != null ? sendData
				.getSourceType() : "TRANSLATED_DATA");
	
		cmbDataSourceType.setText(LocalizedText.getLocalizedString(sourceType));

		btnViewOutboundTemplate.setEnabled(false);

		// forward-only data
		if (sourceType.equals("FORWARD_ONLY_DATA")) {
			cmbSourceWfItem.setItems(WorkflowController.getAvailableGetDataItems(false));
			lblSourceFieldName.setVisible(false);
			cmbSourceFieldName.setVisible(false);

			// populate the inbound name
			String inboundName = (sendData.getInboundName() != null ? sendData
					.getInboundName() : "");

			if (cmbSourceWfItem.indexOf(inboundName) != -1) {
				if (!WorkflowController.doesWfItemExistById(sendData.getInboundId()))
					cmbSourceWfItem.select(0);
				else
					cmbSourceWfItem.setText(inboundName);
			} else
				cmbSourceWfItem.select(0);
			btnSourceFileDirectoryPreservePath.setVisible(false);
			btnSourceFileDoNotDelete.setVisible(false);
			
		}else if (sourceType.equals("TRANSLATED_DATA")){

			cmbSourceWfItem.setItems(WorkflowController.getAvailableTranslateItems());
			lblSourceFieldName.setVisible(false);
			cmbSourceFieldName.setVisible(false);
			
			// TRANSLATE-STEP
			// populate the translate step name
			String translate = sendData.getSourceWfItemName();
			if ((translate != null) && (translate.length() != 0)
					&& (cmbSourceWfItem.indexOf(translate) != -1))
			{
				// enable outbound
				lblOutboundCond.setEnabled(true);
				cmbOutboundCond.setEnabled(true);

				cmbSourceWfItem.setText(translate);
				cmbOutboundCond.setItems(WorkflowController.getOutboundFilterNames(translate));

				// OUTBOUND-COND
				String outboundName = sendData.getOutboundName();
				sendData.getOutboundId();

				// outbound
				if ((outboundName != null) && (outboundName.length() != 0)
						&& (cmbOutboundCond.indexOf(outboundName) != -1))
				{
					try
					{
						ClientSashForm currentSash = (ClientSashForm) Session
								.getAttribute("CURRENT_SASH");
						WorkflowSash workflowSash = (WorkflowSash) currentSash;
						ArrayList itemList = WorkflowUtils
								.getAllWfItemsInTree(workflowSash.workflowItemTree);
						Translate testTranslate = WorkflowVerifier
								.getTranslateOutboundConditionThatReferencesThisOutboundConditionName(
										outboundName, itemList,
										sendData.getSourceWfItemName());
						if (testTranslate != null)
						{
							btnViewOutboundTemplate.setEnabled(true);	
							cmbOutboundCond.setText(outboundName);
							try{
								String outId = testTranslate.getOutboundIdFromName(sendData.getOutboundName());
								if (outId.startsWith("NOTMAPPED"))
									outId = "";
								if ((outId != null)
										&& (!outId.isEmpty())
										&& (!outId.equals(sendData
												.getOutboundId()))) {
									sendData.setOutboundId(outId);
									sendData.getOutboundTemplate().getAdapterAttributeMap().put("ID", outId);
								}
							}catch (Exception ee){
								ee.printStackTrace();
							}
						}
						else
						{
							btnViewOutboundTemplate.setEnabled(false);
							cmbOutboundCond.select(0);
						}
					}
					catch (Exception e1)
					{
						e1.printStackTrace();
						cmbOutboundCond.setText(outboundName);
					}
				}
				else
				{
					outboundName = cmbOutboundCond.getItem(0);

					// default outbound selection
					cmbOutboundCond.setText(outboundName);

					if (cmbOutboundCond.getItemCount() == 1 && !outboundName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
						setOutboundConditionSelection(outboundName);
				}
			} else {
				translate = cmbSourceWfItem.getItem(0);

				// default translate selection
				cmbSourceWfItem.setText(translate);

				// set source wf item if this is the only one in the list
				if (cmbSourceWfItem.getItemCount() == 1 && !translate.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
					setSourceWfItemSelection(translate);
			}
			
			btnSourceFileDirectoryPreservePath.setVisible(false);
			btnSourceFileDoNotDelete.setVisible(false);
		} else if (sourceType.equals("LOCAL_FILE_SYSTEM")) {
			cmbSourceWfItem.setVisible(false);
			btnSessionWizard.setVisible(false);
			lblSourceWfItem.setVisible(false);
			cmbOutboundCond.setVisible(false);
			lblOutboundCond.setVisible(false);
			lblSourceFieldName.setVisible(false);
			cmbSourceFieldName.setVisible(false);
			lblStaticDataWfGroup.setVisible(true);
			cmbStaticDataWfGroup.setVisible(false);
			lblStaticDataOutboundTemplate.setVisible(false);
			cmbStaticDataOutboundTemplate.setVisible(false);
			btnViewOutboundTemplate.setVisible(false);
			lblSourceFileDirectory.setVisible(true);
			txtSourceFileDirectory.setVisible(true);
			lblSourceFileMask.setVisible(true);
			txtSourceFileMask.setVisible(true);
			btnSourceFileMask.setVisible(true);
			btnSourceFileDirectory.setVisible(true);
			btnFolderBrowser.setVisible(true);
			btnFileBrowser.setVisible(true);
			btnSourceFileDirectoryPreservePath.setVisible(true);
			btnSourceFileDoNotDelete.setVisible(true);

			// File specific attributes
			txtSourceFileDirectory.setText(sendData.getSourceFileDirectory() != null ? sendData.getSourceFileDirectory() : "");
			txtSourceFileMask.setText(sendData.getSourceFileMask() != null ? sendData.getSourceFileMask() : "");
			btnSourceFileDirectoryPreservePath.setSelection(sendData.isSourceFilePreservePaths());
			btnSourceFileDoNotDelete.setSelection(sendData.isSourceFileDoNotDelete());
		} else if (sourceType.equals("CALL_WORKFLOW_DATA")) {
			cmbSourceWfItem.setVisible(true);
			lblSourceWfItem.setVisible(true);
			btnSessionWizard.setEnabled(true);

			String wfItemId = sendData.getSourceWFItemId();

			// check for saved value if null in the send data step settings
			if ((wfItemId == null) || (wfItemId.equals("")))
				wfItemId = adapterAttributeMap.get("SOURCE_WFITEM_ID") != null ? (String) adapterAttributeMap.get("SOURCE_WFITEM_ID") : "";


			String calledWfAccName = adapterAttributeMap.get("CALL_WORKFLOW_ACCOUNT") != null ? (String) adapterAttributeMap.get("CALL_WORKFLOW_ACCOUNT") : "";
			String calledWfGroupName = adapterAttributeMap.get("CALL_WORKFLOW_GROUP") != null ? (String) adapterAttributeMap.get("CALL_WORKFLOW_GROUP") : "";
			String calledWfName = (String) (adapterAttributeMap.get("CALL_WORKFLOW") != null ? adapterAttributeMap.get("CALL_WORKFLOW") : "");

			WorkflowItem calledWfItem = WorkflowController.getWfItemFromCalledWorkFlowItemID(wfItemId, calledWfAccName, calledWfGroupName, calledWfName);
			if (calledWfItem != null) {
				selectedWfItem = calledWfItem;
				String wfItemName = calledWfItem.getName();
				cmbSourceWfItem.setItems(new String[] { calledWfName + "\\" + wfItemName });
				cmbSourceWfItem.setText(cmbSourceWfItem.getItem(0));
			}
			cmbOutboundCond.setVisible(true);
			lblOutboundCond.setVisible(true);
			btnViewOutboundTemplate.setVisible(true);
			lblSourceFieldName.setVisible(true);
			cmbSourceFieldName.setVisible(true);
			lblSourceFieldName.setEnabled(true);
			cmbSourceFieldName.setEnabled(true);
			cmbSourceFieldName.setItems(WorkflowController.getWfItemSessionVars(selectedWfItem));
			cmbSourceFieldName.setText(sendData.getSourceMapName() != null ? LocalizedText.getLocalizedString(sendData.getSourceMapName()) : LocalizedText.getLocalizedString(cmbSourceFieldName.getItem(0)));
			btnSourceFileDirectoryPreservePath.setVisible(false);
			btnSourceFileDoNotDelete.setVisible(false);

		} else if (sourceType.equals("SESSION_DATA")) {
			cmbSourceWfItem.setVisible(true);
			lblSourceWfItem.setVisible(true);


			// get the list of available workflow items
			String[] wfItems = WorkflowController.getAvailableWfItemNames();
			cmbSourceWfItem.setItems(sort(wfItems));

			// keep the name of the workflow
			sessWorkflowName = WorkflowController.selectedWorkflow.getName();

			sessWorkflowName += " (" + LocalizedText.getLocalizedString("STAT_WORKFLOW") + ")";

			// select the saved item, or the first one
			cmbSourceWfItem.setText(sendData.getSourceWfItemName() != null ? sendData.getSourceWfItemName() : cmbSourceWfItem.getItem(0));

			// populate dependent fields for the selected source
			String source = cmbSourceWfItem.getText();
			if (!source.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) &&
					!source.equals(LocalizedText.getLocalizedString("SELECT")))
				setSourceWfItemSelection(source);

			cmbOutboundCond.setVisible(true);
			lblOutboundCond.setVisible(true);
			btnViewOutboundTemplate.setVisible(true);
			lblSourceFieldName.setVisible(true);
			cmbSourceFieldName.setVisible(true);
			lblSourceFieldName.setEnabled(true);
			cmbSourceFieldName.setEnabled(true);
			cmbSourceFieldName.setItems(WorkflowController.getWfItemSessionVars(WorkflowController.getWfItemByName(source)));
			cmbSourceFieldName.setText(sendData.getSourceMapName() != null ? LocalizedText.getLocalizedString(sendData.getSourceMapName(), LocaleContextHolder.getLocale(), false) : LocalizedText.getLocalizedString(cmbSourceFieldName.getItem(0), LocaleContextHolder.getLocale(), false));

			String mapName = Utils.getCoreMapName(cmbSourceFieldName.getText());
			if (!mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) &&
					!mapName.equals(LocalizedText.getLocalizedString("SELECT")))
				setSourceFieldNameSelection(mapName);

			btnSourceFileDirectoryPreservePath.setVisible(false);
			btnSourceFileDoNotDelete.setVisible(false);
		
		} else if (sourceType.equals("STATIC_DATA")) {
			
			cmbSourceWfItem.setVisible(false);
			lblSourceWfItem.setVisible(false);
			cmbOutboundCond.setVisible(false);
			lblOutboundCond.setVisible(false);
			lblSourceFieldName.setVisible(false);
			cmbSourceFieldName.setVisible(false);
			lblStaticDataWfGroup.setVisible(true);
			cmbStaticDataWfGroup.setVisible(true);
			lblStaticDataOutboundTemplate.setVisible(true);
			cmbStaticDataOutboundTemplate.setVisible(true);
			
			String tempLocation = (String) adapterAttributeMap.get("TEMPLATE_LOCATION");
			if (tempLocation == null && (!(cmbStaticDataWfGroup.getText().equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))) && (!(cmbStaticDataWfGroup.getText().equals(LocalizedText.getLocalizedString("SELECT")))))
				saveStaticWfGroup();
			if (tempLocation != null) {
				try 
				{
					tempLocation = tempLocation.substring(tempLocation.indexOf("/") + 1, tempLocation.lastIndexOf("/"));
					cmbStaticDataWfGroup.setText(tempLocation);
					cmbStaticDataOutboundTemplate.setItems(Utils.getTemplateListForWorkflowGroup("outbound_templates", tempLocation));
					if (cmbStaticDataOutboundTemplate.getItemCount() > 0)
						cmbStaticDataOutboundTemplate.select(0);
				}catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			String template = (String) adapterAttributeMap.get("TEMPLATE");
			if (template != null && !template.isEmpty())
			{
				try
				{
					template = template.substring(0, template.toLowerCase().indexOf(".xml"));
					cmbStaticDataOutboundTemplate.setText(template);
					btnViewOutboundTemplate.setEnabled(true);	
				}catch (Exception e)
				{
					e.printStackTrace();
				}
			}else
				btnViewOutboundTemplate.setEnabled(false);


			btnSourceFileDirectoryPreservePath.setVisible(false);
			btnSourceFileDoNotDelete.setVisible(false);
		}
		
		

		String preDefConn = (String) (adapterAttributeMap.get("PREDEFINED") != null ? adapterAttributeMap
				.get("PREDEFINED") : "");
		if (preDefConn.length() > 0) {
			if (cmbPreDefConnection.indexOf(preDefConn) == -1) {
				cmbPreDefConnection.add(preDefConn);

				if (cmbPreDefConnection.indexOf(LocalizedText
						.getLocalizedString("EMPTY_COMBO")) != -1) {
					cmbPreDefConnection.remove(LocalizedText
							.getLocalizedString("EMPTY_COMBO"));
					cmbPreDefConnection.add(LocalizedText
							.getLocalizedString("SELECT"), 0);
				}
			}
		}

		if (preDefConn.length() != 0) {
			btnPreDefConn.setSelection(true);
			btnCurrentConn.setSelection(false);
			cmbPreDefConnection.setText(preDefConn);
			setPreDefConnectionSelection(preDefConn);
			setUsePreDefSelection(true);

			btnOverride.setSelection(("TRUE").equals(adapterAttributeMap
					.get("OVERRIDE")));
			setOverrideSelection(btnOverride.getSelection());
		} else {
			btnPreDefConn.setSelection(false);
			btnCurrentConn.setSelection(true);

			// connection properties
			String adapterType = (String) adapterAttributeMap.get("ADAPTER_TYPE");
			if (adapterType == null){
				adapterType = "FILE";
				adapterAttributeMap.put("ADAPTER_TYPE", adapterType);
			}
			cmbAdapterType.setText(AdapterFactory
					.getLocalizedTypeFromDataType(adapterType));

			adapterViewForm
			.setContent(com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory
					.createOutboundAdapter(adapterType, adapterViewForm,
							adapterAttributeMap, adapterAttributeMap,
							34));

			// not using a predefined connection
			setUsePreDefSelection(false);
		}

		
		// set encoding for the adapter
		setEncodingComboForAdapter();

		// set QOS
		setQoS();

		// set encryption
		setEncryption();
		
		if (LocalizedText.getLocalizedString("LOCAL_FILE_SYSTEM").equals(cmbDataSourceType.getText()))
			checkSourceMaskWildcards();

		// check if batch send data step
		try
		{
			setDataSourceForBatch(Boolean.parseBoolean((String) adapterAttributeMap.get("BATCH_MODE")));
		}catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}


	public void setDataSourceForBatch(boolean isBatch)
	{
		try
		{
			if ((cmbDataSourceType != null) && !cmbDataSourceType.isDisposed())
			{
				if (isBatch)
				{				
					if (!LocalizedText.getLocalizedString("LOCAL_FILE_SYSTEM").equals(cmbDataSourceType.getText()))
					{
						try
						{
							String sourceType = "LOCAL_FILE_SYSTEM";
							cmbDataSourceType.setText(LocalizedText.getLocalizedString(sourceType));

							// clear up source properties before switching to local file system
							cmbOutboundCond.removeAll();
							lblOutboundCond.setEnabled(false);
							cmbOutboundCond.setEnabled(false);
							sendData.setSourceWfItemName(null);
							sendData.setOutboundName(null);
							sendData.setInboundId(null);
							sendData.setInboundName(null);
							sendData.setSourceFileDirectory(null);
							sendData.setSourceFileMask(null);
							sendData.setSourceMapName(null);

							cmbDataSourceType.getText();
							setDataSourceTypeSelection(LocalizedText.getGUIKey(sourceType));

							txtSourceFileDirectory.setText("");
							txtSourceFileMask.setText("");

							if (LocalizedText.getLocalizedString("LOCAL_FILE_SYSTEM").equals(cmbDataSourceType.getText()))
								checkSourceMaskWildcards();

							// predefined option selected without override
							if (btnPreDefConn.getSelection()) {

								if (!btnOverride.getSelection())
									setPreDefConnectionSelection(cmbPreDefConnection.getText());
							}		    			
						} catch (Exception e1)
						{
						}
					}
					
					cmbDataSourceType.setEnabled(false);	
				}else
				{
					cmbDataSourceType.setEnabled(true);	
				}
			}
		}catch (Exception e)
		{
		}
	}


}
