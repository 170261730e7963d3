package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.adapter.AdapterFactory;
import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.adapter.AdapterBase;
import com.norsalor.bridgegate.gui.screen.adapter.DatabaseAdapter;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Editor screen for a SendData workflow item. It keeps the item, the source and outbound combos
 * and adapterAttributeMap in step; the adapter sub-form is rebuilt whenever the connection or
 * adapter type changes.
 */
public class SendDataScreen extends WorkflowScreenBase
{
   // Objects used within the form
   ViewForm adapterViewForm;
   SendData sendData;
   WorkflowItem selectedWfItem;
   /**
    * Raw map shared with the adapter sub-form. Keys used here include WFITEM, CALL_WORKFLOW*,
    * PREDEFINED, DIRECTION, ID, ADAPTER_TYPE, OVERRIDE, ACCOUNT, OUTBOUND_NAME and TEMPLATE*.
    */
   HashMap adapterAttributeMap;

   // Form controls
   Label lblSourceWfItem;
   Label lblOutboundCond;
   Label lblAdapterType;
   Label lblStaticDataWfGroup;
   Label lblStaticDataOutboundTemplate;
   Label lblSourceFileDirectory;
   Label lblSourceFileMask;
   Label lblSourceFieldName;
   public Text txtSendDataName;
   public Text txtSourceFileDirectory;
   public Text txtSourceFileMask;
   public Combo cmbDataSourceType;
   public Combo cmbSourceWfItem;
   public Combo cmbOutboundCond;
   public Combo cmbAdapterType;
   public Combo cmbStaticDataWfGroup;
   public Combo cmbStaticDataOutboundTemplate;
   public Combo cmbSourceFieldName;
   Button btnOverride;
   Button btnViewOutboundTemplate;
   Button btnSessionWizard;
   Button btnSourceFileDirectoryPreservePath;
   Button btnSourceFileDoNotDelete;
   Button btnSourceFileMask;
   Button btnSourceFileDirectory;
   Button btnFolderBrowser;
   Button btnFileBrowser;
   
/************************************************************************************************
*  FUNCTION: setOutboundSelection1(...)
*************************************************************************************************/      
   @Override
   public void setOutboundSelection1(String outbound)
      {
         Translate translate;
         // For called-workflow data the Translate item lives in another workflow. It is looked up
         // by group, account and workflow name rather than in the current workflow.
         if (cmbDataSourceType.getText().equals(LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA")))
         {
            String calledWorkFlowGroup = (String) adapterAttributeMap.get("CALL_WORKFLOW_GROUP");
            String accountName = (String) adapterAttributeMap.get("CALL_WORKFLOW_ACCOUNT");
            String calledWorkFlowName = (String) adapterAttributeMap.get("CALL_WORKFLOW");
            // WFITEM may be stored as "<calledWorkflow>\<item>". For example, with "Orders\Map1"
            // and prefix "Orders\" (7 chars), substring(7) gives "Map1". A null WFITEM throws
            // here.
            String subStringItemName = calledWorkFlowName + "\\";
            String wfItemName = (String) adapterAttributeMap.get("WFITEM");
            if (wfItemName.indexOf(subStringItemName) != -1) wfItemName = wfItemName.substring(subStringItemName.length()); 
            translate = (Translate) WorkflowController.getWfItemFromCalledWorkFlow(wfItemName, accountName, calledWorkFlowGroup, calledWorkFlowName);
         }
         else translate = (Translate) WorkflowController.getWfItemByName((String) adapterAttributeMap.get("WFITEM"));
         sendData.setOutboundName(outbound);
         lblOutboundCond.setEnabled(true);
         cmbOutboundCond.setEnabled(true);
         lblOutboundCond.setVisible(true);
         cmbOutboundCond.setVisible(true);
         // This assumes the lookup found a Translate. A null or non-Translate result fails here or
         // on the cast above.
         String[] s = WorkflowController.getOutboundFilterNames(translate);
         cmbOutboundCond.setItems(s);
         // A previously saved outbound name wins over the first filter. getItem(0) throws if the
         // filter list came back empty.
         cmbOutboundCond.setText(sendData.getOutboundName() != null
                  ? LocalizedText.getLocalizedString(sendData.getOutboundName(), LocaleContextHolder.getLocale(), false)
                  : LocalizedText.getLocalizedString(cmbOutboundCond.getItem(0), LocaleContextHolder.getLocale(), false));
         String outboundCond = cmbOutboundCond.getItem(0);
         // A blank first entry means there are no filters. It is replaced by the single localized
         // EMPTY_COMBO placeholder so the combo never shows a blank choice.
         if ((outboundCond).length()==0)
         {
            cmbOutboundCond.removeAll();
            cmbOutboundCond.add(LocalizedText.getLocalizedString("EMPTY_COMBO")); 
            cmbOutboundCond.setText(cmbOutboundCond.getItem(0)); 
         }
         else if ((cmbOutboundCond.getItemCount() == 1) && (!(outboundCond).equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))))
            setOutboundConditionSelection(outboundCond);
      }

/************************************************************************************************
*  FUNCTION: setSendDataName(...)
*************************************************************************************************/      
   private void setSendDataName(String name)
   {
      String oldName =  sendData.getName();
      // For forward-only data the outbound takes the item's own name, so OUTBOUND_NAME and the
      // outbound name are kept equal to the item name.
      if (cmbDataSourceType.getText().equals(LocalizedText.getLocalizedString("FORWARD_ONLY_DATA")))
      {
         adapterAttributeMap.put( "OUTBOUND_NAME", name);
         sendData.setName(name);
         sendData.setOutboundName(name);
      }
      else sendData.setName(name);
      // The tree label and any action items that refer to the old name are renamed. The id lets
      // them match even when oldName is null.
      WorkflowController.selectedWorkflowItemTreeItem.setText(name);
      WorkflowController.updateAllActionItems(oldName, name, sendData.getId());
   }
   
/************************************************************************************************
*  FUNCTION: setSourceWfItemSelection(...)
*************************************************************************************************/      
   private void setSourceWfItemSelection(String dataSource)
   {
      WorkflowItem wfItem = WorkflowController.getWfItemByName(dataSource);
      // Unknown source: the saved source is cleared and the combos fall back to their first
      // entries. Here cmbOutboundCond is appended to and not cleared, so repeated calls add more
      // placeholders.
      if (wfItem == null)
      {
         sendData.setSourceWfItemName(null);
         cmbSourceWfItem.setText(cmbSourceWfItem.getItem(0));
         cmbOutboundCond.add(LocalizedText.getLocalizedString("EMPTY_COMBO")); 
         cmbOutboundCond.setText(cmbOutboundCond.getItem(0)); 
         return;
      }
      
      sendData.setSourceWfItemName(dataSource);
      selectedWfItem = wfItem;
      lblSourceFieldName.setEnabled(true);
      cmbSourceFieldName.setEnabled(true);
      String[] s = WorkflowController.getWfItemSessionVars(WorkflowController.getWfItemByName(dataSource));
      cmbSourceFieldName.setItems(s);
      cmbSourceFieldName.setText((sendData.getSourceMapName() != null
               ? LocalizedText.getLocalizedString(sendData.getSourceMapName(), Locale.getDefault(), false)
               : LocalizedText.getLocalizedString(cmbSourceFieldName.getItem(0), Locale.getDefault(), false)));
      // Source types are compared with the internal keys here, while cmbDataSourceType is compared
      // with localized text elsewhere.
      if ("SESSION_DATA".equals(sendData.getSourceType()) || ("CALL_WORKFLOW_DATA".equals(sendData.getSourceType())))
      {
          sendData.setSourceWFItemId(selectedWfItem.getId());
      }
      
      // The outbound condition is disabled by default. Only a Translate source turns it back on;
      // for GetData the outbound name becomes this item's name.
      lblOutboundCond.setEnabled(false);
      cmbOutboundCond.setEnabled(false);
      
      if (wfItem instanceof GetData)
      {
         lblOutboundCond.setEnabled(false);
         cmbOutboundCond.setEnabled(false);
         sendData.setInboundId(((GetData)wfItem).getId());
         sendData.setInboundName(((GetData)wfItem).getName());
         sendData.setOutboundName(txtSendDataName.getText());
      }
      else if (wfItem instanceof Translate)
      {
         if ("SESSION_DATA".equals(sendData.getSourceType()) || ("CALL_WORKFLOW_DATA".equals(sendData.getSourceType())))
         {
            lblSourceFieldName.setEnabled(true);
            cmbSourceFieldName.setEnabled(true);
         }
         else
         {
            lblSourceFieldName.setEnabled(false);
            cmbSourceFieldName.setEnabled(false);
         }
         lblOutboundCond.setEnabled(true);
         cmbOutboundCond.setEnabled(true);
         s = WorkflowController.getOutboundFilterNames((Translate) wfItem);
         cmbOutboundCond.setItems(s);
            cmbOutboundCond.setText(sendData.getOutboundName() != null
                     ? LocalizedText.getLocalizedString(sendData.getOutboundName(), Locale.getDefault(), false)
                     : LocalizedText.getLocalizedString(cmbOutboundCond.getItem(0), Locale.getDefault(), false));
         String outbound = cmbOutboundCond.getItem(0);
         // Same empty-filter and single-filter handling as in setOutboundSelection1.
         if ((outbound).length()==0)
         {
            cmbOutboundCond.removeAll();
            cmbOutboundCond.add(LocalizedText.getLocalizedString("EMPTY_COMBO")); 
            cmbOutboundCond.setText(cmbOutboundCond.getItem(0)); 
         }
         else if ((cmbOutboundCond.getItemCount() == 1) && (!(outbound).equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))))
            setOutboundConditionSelection(outbound);
      }
   }
   
/************************************************************************************************
*  FUNCTION: setPreDefConnectionSelection(...)
*************************************************************************************************/      
   private void setPreDefConnectionSelection(String connection)
   {
      adapterAttributeMap.put( "PREDEFINED", connection);
      // These keys mark the shared map as describing an outbound connection. ID ties the map to
      // this item's outbound.
      adapterAttributeMap.put( "DIRECTION", "OUT");
      adapterAttributeMap.put( "ID", sendData.getOutboundId());
      
      DataConnection dc = Session.getDataConnectionByName("OUT",connection);
      // An unknown connection name leaves the adapter controls disabled, and the sub-form is not
      // rebuilt.
      if (dc == null)
      {
         enableAdapterControls(false, true);
         return;
      }
      else
      {
         // ADAPTER_TYPE is dropped first so that the connection's current type, read below,
         // replaces any type stored earlier.
         adapterAttributeMap.remove( "ADAPTER_TYPE");   // In outbound data, always start with most current
         btnOverride.setEnabled(false);
      }
      
      lblAdapterType.setVisible(true);
      cmbAdapterType.setVisible(true);
      // This re-enables btnOverride, undoing the disable a few lines above. The last call wins.
      btnOverride.setEnabled(true);
      String adapterType = (String) dc.getProps().get("ADAPTER_TYPE");
      adapterAttributeMap.put( "ADAPTER_TYPE", adapterType);
      cmbAdapterType.setText(AdapterFactory.getLocalizedTypeFromDataType(adapterType));
      // The connection's properties are cloned so that merging screen values does not change the
      // shared connection definition.
      HashMap tempProps = (HashMap)dc.getProps().clone();
      // Without override the screen's ACCOUNT is dropped and the connection's account is used.
      if (adapterAttributeMap != null && !"TRUE".equalsIgnoreCase((String)adapterAttributeMap.get("OVERRIDE")) )
         adapterAttributeMap.remove("ACCOUNT");
      // Merge rule: a key the connection lacks is always copied from the screen map. A key it
      // already has is replaced only when OVERRIDE is exactly "TRUE". The earlier check ignored
      // case, so a value such as "true" keeps ACCOUNT but still does not override.
      Iterator keyIter = adapterAttributeMap.keySet().iterator();
      while (keyIter.hasNext())
      {
         Object tmpKey = keyIter.next();
         if (tempProps.containsKey(tmpKey))
         {
            if ("TRUE".equals(adapterAttributeMap.get("OVERRIDE") ))
               tempProps.put(tmpKey,adapterAttributeMap.get(tmpKey));   // if overriding, use adapterAttrMap to populate                                              
         }
         else tempProps.put(tmpKey,adapterAttributeMap.get(tmpKey));
      }
      // The merged props give the values shown; the connection's own props are passed separately
      // as defaults.
      adapterViewForm.setContent(com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.createOutboundAdapter(adapterType,adapterViewForm, tempProps,dc.getProps(), 34));  
      enableAdapterControls(false);
      setEncodingComboForAdapter();
      setQoS();
      setEncryption();
      cmbAdapterType.getParent().layout();
      // If BATCH_MODE is missing or not "true" it parses as false, so batch is off.
      try {setDataSourceForBatch(Boolean.parseBoolean((String)tempProps.get("BATCH_MODE")));}
      catch (Exception ex) {ex.printStackTrace();}
   }
   
/************************************************************************************************
*  FUNCTION: setAdapterTypeSelection(...)
*************************************************************************************************/      
   private void setAdapterTypeSelection(String type)
   {
      adapterAttributeMap.put( "ID", sendData.getOutboundId());
      adapterAttributeMap.put( "ADAPTER_TYPE", type);
      // Ad-hoc adapter: the screen map serves both as the values and as the defaults, and the
      // sub-form writes straight into it.
      adapterViewForm.setContent(com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.createOutboundAdapter(type,
            adapterViewForm, adapterAttributeMap, adapterAttributeMap,  34)); 
      adapterViewForm.pack();
      setEncodingComboForAdapter();
      setQoS();
      setEncryption();
   }
   
/************************************************************************************************
*  FUNCTION: setDataSourceTypeSelection(...)
*************************************************************************************************/      
   private void setDataSourceTypeSelection(String type)
   {
	   // Check Source Type Before resetting source controls
	   String originalSourceType = sendData.getSourceType();
       
       // Set all controls to not visible initially
      cmbSourceWfItem.setVisible(false);
      lblSourceWfItem.setVisible(false);
      cmbOutboundCond.setVisible(false);
      lblOutboundCond.setVisible(false);
      lblStaticDataWfGroup.setVisible(false);
      cmbStaticDataWfGroup.setVisible(false);
      lblStaticDataOutboundTemplate.setVisible(false);
      cmbStaticDataOutboundTemplate.setVisible(false);
      btnViewOutboundTemplate.setEnabled(false);
      btnViewOutboundTemplate.setVisible(false);
      lblSourceFileDirectory.setVisible(false);
      txtSourceFileDirectory.setVisible(false);
      lblSourceFileMask.setVisible(false);
      txtSourceFileMask.setVisible(false);
      btnSourceFileMask.setVisible(false);
      btnSourceFileDirectory.setVisible(false);
      btnFileBrowser.setVisible(false);
      btnFolderBrowser.setVisible(false);
      sendData.setSourceType(type);
      if (type.equals("FORWARD_ONLY_DATA"))
      {
         cmbSourceWfItem.setVisible(true);
         lblSourceWfItem.setVisible(true);
         cmbOutboundCond.setVisible(true);
         lblOutboundCond.setVisible(true);
         btnViewOutboundTemplate.setVisible(true);
         lblSourceFieldName.setVisible(false);
         cmbSourceFieldName.setVisible(false);
         try 
         {
            // The delimiter controls are shown only for forward-only data on a database adapter.
            // The other branches hide them. A failure here is logged so that the screen switch
            // still completes.
            AdapterBase adapterBase = com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter;
            if (adapterBase instanceof DatabaseAdapter)
            {
               DatabaseAdapter db = (DatabaseAdapter) adapterBase;
               db.lblDelimiter.setVisible(true);
               db.btnDelimiter.setVisible(true);
            }
         } catch (Exception e) {e.printStackTrace();}
         // If there is only one real choice it is selected at once. getItem(0) assumes the list is
         // never empty.
         cmbSourceWfItem.setItems(WorkflowController.getAvailableGetDataItems(false));
         String source = cmbSourceWfItem.getItem(0);
         cmbSourceWfItem.setText(source);
         if ((cmbSourceWfItem.getItemCount() == 1) && (!source.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))))
            setSourceWfItemSelection(source);
         
         btnSourceFileDirectoryPreservePath.setVisible(false);
         btnSourceFileDoNotDelete.setVisible(false);        
      }
      else if (type.equals("TRANSLATED_DATA"))
      {
         cmbSourceWfItem.setVisible(true);
         lblSourceWfItem.setVisible(true);
         cmbOutboundCond.setVisible(true);
         lblOutboundCond.setVisible(true);
         btnViewOutboundTemplate.setVisible(true);
         lblSourceFieldName.setVisible(false);
         cmbSourceFieldName.setVisible(false);
         try 
         {
            AdapterBase adapterBase = com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter;
            if (adapterBase instanceof DatabaseAdapter)
            {
               DatabaseAdapter db = (DatabaseAdapter) adapterBase;
               db.lblDelimiter.setVisible(false);
               db.btnDelimiter.setVisible(false);
            }
         } catch (Exception e) {e.printStackTrace();}
         cmbSourceWfItem.setItems(WorkflowController.getAvailableTranslateItems());
         String source = cmbSourceWfItem.getItem(0);
         cmbSourceWfItem.setText(source);
         if ((cmbSourceWfItem.getItemCount() == 1) && (!source.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))))
            setSourceWfItemSelection(source);
         
         btnSourceFileDirectoryPreservePath.setVisible(false);
         btnSourceFileDoNotDelete.setVisible(false);        
      }
      else if (type.equals("CALL_WORKFLOW_DATA"))
      {
  	    // A template picked for static data would otherwise stay attached after switching to a
  	    // session-based source.
  	    if("STATIC_DATA".equals(originalSourceType)){clearOutboundTemplate();}
         
    	 // The called-workflow combos are only cleared here. They are filled later, through the
    	 // session wizard.
    	 cmbSourceWfItem.removeAll();
         cmbSourceFieldName.removeAll();
         cmbSourceWfItem.setVisible(true);
         lblSourceWfItem.setVisible(true);
         btnSessionWizard.setEnabled(true);
         cmbOutboundCond.setVisible(true);
         lblOutboundCond.setVisible(true);
         btnViewOutboundTemplate.setVisible(true);

         lblSourceFieldName.setVisible(true);
         cmbSourceFieldName.setVisible(true);
         lblSourceFieldName.setEnabled(true);
         cmbSourceFieldName.setEnabled(true);
         btnSourceFileDirectoryPreservePath.setVisible(false);
         btnSourceFileDoNotDelete.setVisible(false);        
      }
      else if (type.equals("SESSION_DATA"))
      {
    	if("STATIC_DATA".equals(originalSourceType)){clearOutboundTemplate();}
         
    	 cmbSourceWfItem.removeAll();
         cmbSourceFieldName.removeAll();
         cmbSourceWfItem.setVisible(true);
         lblSourceWfItem.setVisible(true);
         btnSessionWizard.setEnabled(false);
         String[] wfItems = WorkflowController.getAvailableWfItemNames();
         cmbSourceWfItem.setItems(sort(wfItems));
         sessWorkflowName = WorkflowController.selectedWorkflow.getName();
         sessWorkflowName += " (" + LocalizedText.getLocalizedString("STAT_WORKFLOW")  + ")";
         // The saved source is reused if present; otherwise the first entry, which may be a SELECT
         // or EMPTY placeholder, is skipped below.
         cmbSourceWfItem.setText(sendData.getSourceWfItemName() != null ? sendData.getSourceWfItemName(): cmbSourceWfItem.getItem(0)); 
         String source = cmbSourceWfItem.getText();        
         if ((!source.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) && (!source.equals(LocalizedText.getLocalizedString("SELECT"))))
            setSourceWfItemSelection(source);
         
         cmbOutboundCond.setVisible(true);
         lblOutboundCond.setVisible(true);
         btnViewOutboundTemplate.setVisible(true);

         lblSourceFieldName.setVisible(true);
         cmbSourceFieldName.setVisible(true);
         lblSourceFieldName.setEnabled(true);
         cmbSourceFieldName.setEnabled(true);
         // This re-reads session vars for the source and resets the field selection to the first
         // entry. It replaces the saved map name that setSourceWfItemSelection may have shown.
         cmbSourceFieldName.setItems(WorkflowController.getWfItemSessionVars(WorkflowController.getWfItemByName(source)));
         cmbSourceFieldName.setText( LocalizedText.getLocalizedString(cmbSourceFieldName.getItem(0), Locale.getDefault(), false));
         String mapName = cmbSourceFieldName.getText();
         if ((!mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) && (!mapName.equals(LocalizedText.getLocalizedString("SELECT"))))
            setSourceFieldNameSelection(mapName);
         
            btnSourceFileDirectoryPreservePath.setVisible(false);
            btnSourceFileDoNotDelete.setVisible(false);        
      }
      else if (type.equals("LOCAL_FILE_SYSTEM"))
      {
         lblSourceFileDirectory.setVisible(true);
         txtSourceFileDirectory.setVisible(true);
         lblSourceFileMask.setVisible(true);
         txtSourceFileMask.setVisible(true);
         btnSourceFileMask.setVisible(true);
         btnSourceFileDirectory.setVisible(true);
         btnSourceFileDirectoryPreservePath.setVisible(true);
         btnSourceFileDoNotDelete.setVisible(true);
         btnFileBrowser.setVisible(true);
         btnFolderBrowser.setVisible(true);
         lblSourceFieldName.setVisible(false);
         cmbSourceFieldName.setVisible(false);
      }
      
      else 
      {
         lblStaticDataWfGroup.setVisible(true);
         cmbStaticDataWfGroup.setVisible(true);
         lblStaticDataOutboundTemplate.setVisible(true);
         cmbStaticDataOutboundTemplate.setVisible(true);
         btnViewOutboundTemplate.setEnabled(false);
         btnViewOutboundTemplate.setVisible(true);

         lblSourceFieldName.setVisible(false);
         cmbSourceFieldName.setVisible(false);
         try 
         {
            AdapterBase adapterBase = com.norsalor.bridgegate.gui.screen.adapter.AdapterFactory.outboundAdapter;
            if (adapterBase instanceof DatabaseAdapter)
            {
               DatabaseAdapter db = (DatabaseAdapter) adapterBase;
               db.lblDelimiter.setVisible(false);
               db.btnDelimiter.setVisible(false);
            }
         } catch (Exception e) {e.printStackTrace();}
         btnSourceFileDirectoryPreservePath.setVisible(false);
         btnSourceFileDoNotDelete.setVisible(false);        
         // Persists the static workflow group at once on entering static mode.
         saveStaticWfGroup();
      }

   }
   
   /*********************************************************************************************
    * clearOutboundTemplate - reset outbound template information and its controls
    * 
    */
   private void clearOutboundTemplate()
   {
	 // Errors are only logged, so a disposed or partly built screen cannot block a source-type
	 // switch.
	 try
	 {
		 OutboundTemplate ot = sendData.getOutboundTemplate();
		 if(ot!=null){
			// The location is reset to "" while the file name is set to null. Code reading the
			// template must handle both empty forms.
			ot.setTemplateLocation("");
			ot.setTemplateFileName(null);
		 }

		 if(adapterAttributeMap!=null) {
	        adapterAttributeMap.put( "TEMPLATE_LOCATION", null);
	        adapterAttributeMap.put( "TEMPLATE", null);
	     }
		 
		 if(cmbStaticDataOutboundTemplate!=null && !cmbStaticDataOutboundTemplate.isDisposed()){		 		 			 
			 // The combo is left with a single selected placeholder rather than an empty list,
			 // matching the other combos.
			 cmbStaticDataOutboundTemplate.setItems(new String[] {LocalizedText.getLocalizedString("EMPTY_COMBO")});
			 cmbStaticDataOutboundTemplate.select(0);
		 }
	 }
	 catch(Exception ex){
		 ex.printStackTrace();
	 }
	 
   }
   
} // end class SendDataScreen
