package com.norsalor.bridgegate;

import com.google.common.base.Strings;
import com.norsalor.bridgegate.adapter.AdapterFactory;
import com.norsalor.bridgegate.adapter.FileAdapter;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.data.Tuple2;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.FileUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Encapsulates the base properties of an "outbound template".
 * Outbound templates help direct the delivery of
 * data to recipients and systems. 
 *
 */
public class OutboundTemplate implements Serializable {
	private static final long serialVersionUID = 1L;
protected String outboundName = "";
	protected String outboundId = "";
	protected String name;
	protected String templateFileLocation = "";
	protected String outboundConveyMethod;
	protected String accountName = null;
	protected String outboundTemplateFile;
	public boolean isSynchronous;

	/**
	 *  The attributes of an adapter.
	 */
	protected HashMap adapterAttributeMap = null;
    protected HashMap preDefMap = new HashMap();
	/**
	 *  Conditional properties that must be met in order to use this OutboundTemplate.
	 */
	protected ArrayList conditionalOutbounds = new ArrayList();

	/**
	 *  The IAdapter that delivers data to the recipient.
	 */
	protected IAdapter adapter;

	/**
	 *  The template used for a response if the transmission is synchronous.
	 */
	protected InboundTemplate inboundResponseTemplate =
	null;
	/* ***********************
	 * Template maintenance.
	 * *** ***************** */
	public OutboundTemplateMaintenance outboundTemplateMaintenance = null;
	/**
	 *  The list of fields for the inbound template.
	 */
	protected ArrayList inboundFieldList = new ArrayList(1);

	/**
	 *  The list of fields for the outbound template.
	 */
	protected ArrayList outboundFieldList = new ArrayList(1);
	/**
	 * new Template Definition
	 */
	 private java.util.Map<String,  Object> templateHeader=new java.util.HashMap<>();
	 private com.norsalor.bridgegate.Loop body = new Loop();
	 private com.norsalor.bridgegate.Loop fileHeaderLoop  = new Loop();
	 private com.norsalor.bridgegate.Loop fileFooterLoop = new Loop();
	/**
	 * Quality of Service
	 */
	 protected boolean guarantyDelivery;
	private String qosErrorHandlerId = null;
	/**
	* indicates whether to validate the data when reading it in.
	*/
	private boolean validateData;
	private boolean stopTranslatingOnError = false;
	private boolean elementValidateData;
	private boolean functionalGroupValidateData;
	private boolean transactionSetValidateData;
	private boolean segmentValidateData;
	private boolean suppresEDIExcessElements;
	public OutboundTemplate() {
        // The no-argument path skips init, so every field except this empty map keeps its default.
        adapterAttributeMap = new HashMap();
	}

	/**
	 * 
	 * @param attribMap A hashmap containing the Outbound's attributes.
	 */
	public OutboundTemplate(HashMap attribMap) {
		// With this constructor, accountName is null when init runs, so it comes from ACCOUNT_NAME
		// if present.
		init(attribMap);
				
	}

	/**
	 * 
	 * @param accountName The parent account of this Outbound entry.
	 * @param attribMap A hashmap containing the attributes for this outbound entry.
	 */
	public OutboundTemplate(String accountName, HashMap attribMap) {
		setAccountName(accountName);
		init(attribMap);
	}
	/**
	 * initialize the map
	 * @param attribMap
	 */
	public void init(HashMap attribMap){
		/* The outboundTemplateFile assignment below is done to strip the outbound path 
		 * from the template name which can be an outbound path or just the template name.
		 */
		this.outboundTemplateFile= FileUtil.getFileNameFromPath((String)attribMap.get("TEMPLATE"));
		// The map is rewritten so that TEMPLATE holds the bare file name. Later readers of the map
		// and of getTemplateFileName then see the same value.
		attribMap.put("TEMPLATE", this.outboundTemplateFile);

		this.adapterAttributeMap = attribMap;
		WFSession l_wfSession = new WFSession();
		// This must run before the fields below are read, because it may fill accountName from
		// ACCOUNT_NAME, and that value is passed to AdapterFactory.
		initDataConnections(null, l_wfSession);
		
		this.name = (String)adapterAttributeMap.get("NAME");
		this.outboundName = (String)adapterAttributeMap.get("OUTBOUND_NAME");
		this.outboundId = (String)adapterAttributeMap.get("ID");
		this.outboundConveyMethod = (String)adapterAttributeMap.get("ADAPTER_TYPE");
        this.adapter = AdapterFactory.getAdapter(adapterAttributeMap, l_wfSession, "",  this.getAccountName());
		// Boolean.valueOf yields true only for "true" in any case. A missing or null attribute
		// yields false, and so does any other text.
		this.guarantyDelivery = (Boolean.valueOf((String)adapterAttributeMap.get("GUARANTY_DELIVERY"))).booleanValue();
		this.templateFileLocation = (String)adapterAttributeMap.get("TEMPLATE_LOCATION");
        this.validateData = (Boolean.valueOf((String)adapterAttributeMap.get("VALIDATE_DATA"))).booleanValue();
        this.elementValidateData = (Boolean.valueOf((String)adapterAttributeMap.get("ELEMENT_VALIDATE_DATA"))).booleanValue();
        this.segmentValidateData = (Boolean.valueOf((String)adapterAttributeMap.get("SEGMENT_VALIDATE_DATA"))).booleanValue();
        this.transactionSetValidateData = (Boolean.valueOf((String)adapterAttributeMap.get("TRANSACTIONSET_VALIDATE_DATA"))).booleanValue();
        this.functionalGroupValidateData = (Boolean.valueOf((String)adapterAttributeMap.get("FUNCTIONAL_GROUP_VALIDATE_DATA"))).booleanValue();


		// A missing TEMPLATE_LOCATION is normalised to "", so path builders never append "null".
		if ( this.templateFileLocation == null ) {
			this.templateFileLocation = "";
		}
		
		stopTranslatingOnError = (Boolean.valueOf((String)adapterAttributeMap.get("STOP_ON_FAILED_OUTBOUND"))).booleanValue();
		this.suppresEDIExcessElements = (Boolean.valueOf((String)adapterAttributeMap.get("SUPPR_EDI_VALID_ELEM_TOO_MANY"))).booleanValue();
	}
	
	
	
	public boolean isSuppresEDIExcessElements() {
		return suppresEDIExcessElements;
	}

	public void setSuppresEDIExcessElements(boolean suppresEDIExcessElements) {
		this.suppresEDIExcessElements = suppresEDIExcessElements;
	}

	/**
     * @return  the elementValidateData
     * @uml.property  name="elementValidateData"
     */
    public boolean isElementValidateData() {
        return elementValidateData;
    }

    /**
     * @param elementValidateData  the elementValidateData to set
     * @uml.property  name="elementValidateData"
     */
    public void setElementValidateData(boolean elementValidateData) {
        this.elementValidateData = elementValidateData;
    }

    /**
     * @return  the functionalGroupValidateData
     * @uml.property  name="functionalGroupValidateData"
     */
    public boolean isFunctionalGroupValidateData() {
        return functionalGroupValidateData;
    }

    /**
     * @param functionalGroupValidateData  the functionalGroupValidateData to set
     * @uml.property  name="functionalGroupValidateData"
     */
    public void setFunctionalGroupValidateData(boolean functionalGroupValidateData) {
        this.functionalGroupValidateData = functionalGroupValidateData;
    }

    /**
     * @return  the transactionSetValidateData
     * @uml.property  name="transactionSetValidateData"
     */
    public boolean isTransactionSetValidateData() {
        return transactionSetValidateData;
    }

    /**
     * @param transactionSetValidateData  the transactionSetValidateData to set
     * @uml.property  name="transactionSetValidateData"
     */
    public void setTransactionSetValidateData(boolean transactionSetValidateData) {
        this.transactionSetValidateData = transactionSetValidateData;
    }

    /**
     * @return  the segmentValidateData
     * @uml.property  name="segmentValidateData"
     */
    public boolean isSegmentValidateData() {
        return segmentValidateData;
    }

    /**
     * @param segmentValidateData  the segmentValidateData to set
     * @uml.property  name="segmentValidateData"
     */
    public void setSegmentValidateData(boolean segmentValidateData) {
        this.segmentValidateData = segmentValidateData;
    }

	public void initDataConnections(IWorkflowItem wfItem, WFSession wfSession) {
        String predefined = null;

        if (wfItem != null) {
            String id = wfItem.getId();
            IAdapter ia = new FileAdapter();
            ia.setSession(wfSession);

            String predefinedRes = ia.expandWithSessionVars(id,
                    (String) adapterAttributeMap.get("PREDEFINED"), "");
           
            // The expanded value is adopted and written back under PREDEFINED only when it is
            // non-empty.
            if (!Strings.isNullOrEmpty(predefinedRes) && !predefinedRes.equals(predefined)) {
                predefined = predefinedRes;
                adapterAttributeMap.put("PREDEFINED", predefined);
            }
        }

        // An account name set through the constructor takes precedence over ACCOUNT_NAME in the
        // attribute map.
        if (this.accountName == null) {
            this.accountName = (String) adapterAttributeMap.get("ACCOUNT_NAME");
        }

        // Predefined settings apply only when a PREDEFINED value was expanded from a workflow item
        // and an account is known. Called with a null wfItem, as init does, this block never runs.
        if (predefined != null && this.accountName != null) {
            String type = (String) adapterAttributeMap.get("ADAPTER_TYPE");

            // The predefined settings are fetched only while preDefMap is empty. A fetched map is
            // merged into adapterAttributeMap the same way as an already filled one.
            if (preDefMap.size() == 0) {
                // get the predefined info
               preDefMap = BridgeGateController.getInstance()
                                       .getPredefinedSettings(this.accountName, predefined,
                        "OUT");

                // The lookup may return null. In that case type keeps the template's own
                // ADAPTER_TYPE, and an error is recorded on the workflow item when there is one.
                if (preDefMap != null) {
                    type = (String) preDefMap.get("ADAPTER_TYPE");
                    preDefMap.putAll(adapterAttributeMap);
                    adapterAttributeMap = preDefMap;
                } else if (wfItem != null) {
                    wfItem.appendErrorMessage(LocalizedText.getLocalizedString("ERR_LOCATING_PREDEFINED_") +
                        predefined);
                }
            } else {
                type = (String) preDefMap.get("ADAPTER_TYPE");
                preDefMap.putAll(adapterAttributeMap);
                // When preDefMap is already filled, its entries are overlaid with this template's
                // own attributes, and the merged map replaces adapterAttributeMap. On duplicate
                // keys the template's own values win, except ADAPTER_TYPE, which is then set from
                // the predefined type read before the merge.
                adapterAttributeMap = preDefMap;
            }

            adapterAttributeMap.put("ADAPTER_TYPE", type);
        }
    }

	/**
	 * 
	 * @return The name of the outbound.
	 */
	public String getName(){
		return name;
	}
	public String getOutboundName(){
	    return this.outboundName;
	}
	/**
	 * 
	 * @param n The name of the outbound.
	 */
	public void setName(String n){
		this.name = n;
		adapterAttributeMap.put("NAME", this.name);
	}
	
	/**
	 * 
	 * @return The attribute string describing how inbounds are delivered.
	 */
	public String getInboundConveyMethod(){
		return this.outboundConveyMethod;
	}
	
	/**
	 * 
	 * @return An [InboundTemplate](InboundTemplate) used for synchronous transmissions, if applicable.
	 */
	public InboundTemplate getSynchronousResponseTemplate() {
		if(inboundResponseTemplate!=null){

			String type = (String)this.getAdapterAttributeMap().get("ADAPTER_TYPE");
		
			// Only HTTP and SERVLET outbounds share their adapter with the response template, so
			// the reply goes back over the same connection. This throws if ADAPTER_TYPE is absent
			// from the map.
			if( type.equals("HTTP") || type.equals("SERVLET")){
				inboundResponseTemplate.setAdapter(adapter); 
			}
			inboundResponseTemplate.isSynchronous(true);
		}
		return this.inboundResponseTemplate;
	}


	/**
	 * 
	 * @param temp The inbound template to use for a synchronous response.
	 */
	public void setSynchronousResponseTemplate(InboundTemplate temp) {
		this.inboundResponseTemplate = temp;
	}


	/**
	 * 
	 * @return The adapter configuration attributes.
	 */
	public HashMap getAdapterAttributeMap(){
		return this.adapterAttributeMap;
	}

	/**
	 * 
	 * @param hm The adapter configuration attributes to use.
	 */
	public void setAdapterAttributeMap(HashMap hm){
		this.adapterAttributeMap = hm;
		
	}
	
	/**
	 * Parses and returns the details for the specified outbound template.
	 * @return The template details according to the specified outbound.
	 */
	public OutboundTemplateMaintenance getOutboundTemplateMaintenance() {
		if (this.outboundTemplateMaintenance == null) {
                    this.outboundTemplateMaintenance = new OutboundTemplateMaintenance();
                    this.outboundTemplateMaintenance.parseTemplate(this.getTemplateLocation(), this.outboundTemplateFile, true);
		}
		return this.outboundTemplateMaintenance;
	}

	/**
	 * 
	 * @param otMaint The maintenance object for this outbound.
	 */
	public void setOutboundTemplateMaintenance(
			OutboundTemplateMaintenance otMaint) {
		this.outboundTemplateMaintenance = otMaint;

	}
	
	/**
	 * Returns the IAdapter to deliver the data to the recipient.
	 * @param wfSession The workflow the adapter writes data to.
	 * @param itemId The ID of the workflow item who requested the adapter.
	 * @return A cached or newly created adapter to deliver the data.
	 * @throws BridgeGateException
	 */
	public IAdapter getAdapter(WFSession wfSession, String itemId) throws BridgeGateException {
		// The resolved adapter is cached on this template. A null result is reported as an
		// exception rather than returned.
		this.adapter = this.getAdapterOrNull(wfSession, itemId);
		if (this.adapter == null) {
			throw new BridgeGateException(LocalizedText.encodeKey("ERR_NO_ADAPTER"));
		}
		return this.adapter;
	}
	/**
	 * Returns the IAdapter to deliver the data to the recipient.
	 * @param wfSession The workflow the adapter writes data to.
	 * @param itemId The ID of the workflow item who requested the adapter.
	 * @return A cached or newly created adapter to deliver the data.
	 */
	public IAdapter getAdapterOrNull(WFSession wfSession, String itemId) {
		// The adapter is created lazily, once. Later calls reuse it, and each call rebinds the
		// current field lists to it.
		if (this.adapter == null && this.adapterAttributeMap != null) {
			this.adapter = AdapterFactory.getAdapter(this.adapterAttributeMap, wfSession, itemId, this.getAccountName());
		}
		if (this.adapter != null) {
			this.adapter.setInboundFieldList(this.inboundFieldList);
			adapter.setOutboundFieldList(outboundFieldList);
		}
		return this.adapter;
	}
	/**
	 * 
	 * @param newInboundConveyMethod The attribute string describing how inbounds are delivered.
	 */
	public void setInboundConveyMethod(String newInboundConveyMethod){
		this.outboundConveyMethod = newInboundConveyMethod;
	}
	/**
	 * 
	 * @return The filename of the output template.
	 */
	public String getTemplateFileName() {
		return this.outboundTemplateFile;
	}

	/**
	 * 
	 * @param fn The filename of the output template.
	 */
	public void setTemplateFileName(String fn) {
		this.outboundTemplateFile = fn;
		adapterAttributeMap.put("TEMPLATE", outboundTemplateFile);
	}

	/**
	 * 
	 * @param newAdapter The adapter to use when delivering data to the recipient.
	 */
	public void setAdapter(IAdapter newAdapter){
		this.adapter = newAdapter;
	}

	/**
	* @return a human-readable string rendering of this OutboundTemplate, suitable for debugging.
	*/
	public String toString() {
        // When OUTBOUND_NAME is absent, the localized "unnamed" text is used.
        if (this.adapterAttributeMap.get("OUTBOUND_NAME") != null) {
            return LocalizedText.getLocalizedString("DATA_DESTINATION_") +
            this.adapterAttributeMap.get("OUTBOUND_NAME");
		}
		else {
                    return LocalizedText.getLocalizedString("DATA_DESTINATION_") +
                            LocalizedText.getLocalizedString("UNNAMED");
		}
	}

	/**
	* @return a human-readable string rendering of this OutboundTemplate, suitable for debugging.
	*/
	public String toString2() {
		String message = "";
		String adapterType = (String)adapterAttributeMap.get("ADAPTER_TYPE");
		// A missing adapter type is shown as FILE. Unknown types get an empty tag, leaving a
		// leading space.
		if (adapterType == null) {
			adapterType = "FILE";
		}
		if (adapterType.equals("FILE")) {
			message = "[FILE]";
		}
		else if (adapterType.equals("SERVLET")) {
			message = "[SERVLET]";
		}
		else if (adapterType.equals("FTP")) {
			message = "[FTP]";
		}
		else if (adapterType.equals("BridgeGateFTP")) {
			message = "[BridgeGateFTP]";
		}else if (adapterType.equals("FTP Over SSL")) {
			message = "[FTPS]";
		}
		else if (adapterType.equals("EMAIL")) {
			message = "[EMAIL]";
		}
		else if (adapterType.equals("SOCKET")) {
			message = "[SOCKET]";
		}
		else if (adapterType.equals("HTTP")) {
			message = "[HTTP]";
		}
		else if (adapterType.equals("DATABASE")) {
			message = "[DATABASE]";
		}
		else if (adapterType.equals("Command Prompt")) {
			message = "[CMD]";
		}
		return message + " " + (this.adapterAttributeMap.get("OUTBOUND_NAME") != null ? this.adapterAttributeMap.get("OUTBOUND_NAME") : "");

	}
	
	/**
	 * Despite its name, this sets the flag rather than reading it.
	 */
	public void isSynchronous(boolean b){
		this.isSynchronous = b;
	}
	/**
	 * 
	 * @return The location of the template file.
	 */
	public String getTemplateLocation() {
		return this.templateFileLocation;
		}
	/**
	 * 
	 * @param templateLocation The location of the template file.
	 */
	public void setTemplateLocation(String templateLocation) {
		this.templateFileLocation = templateLocation;
		adapterAttributeMap.put("TEMPLATE_LOCATION", templateLocation);
	}

	/**
	 * 
	 * @param val A property that needs to be fulfilled before using this OutboundTemplate.
	 */
	public void addCondition(Condition val) {
		this.conditionalOutbounds.add(val);
	}
	
	/**
	 * 
	 * @return The properties that must be fulfilled in order to use this OutboundTemplate.
	 */
	public ArrayList getConditionalOutbounds() {
		return conditionalOutbounds;
	}

	/**
	 * 
	 * @param conditionalOutbounds The properties that must be fulfilled in order to use this OutboundTemplate.
	 */
	public void setConditionalOutbounds(ArrayList conditionalOutbounds) {
		this.conditionalOutbounds = conditionalOutbounds;
	}

	/**
	 * 
	 * @return guarantyDelivery Whether, for Quality of Service, delivery of data from CourierLoop should be guaranteed.
	 */
	public boolean getGuarantyDelivery() {
		// The value is always re-read from the attribute map, so the map is the source of truth. A
		// GUARANTY_DELIVERY entry changed directly in the map takes effect here.
		this.guarantyDelivery = (Boolean.valueOf((String)adapterAttributeMap.get("GUARANTY_DELIVERY"))).booleanValue();
		return guarantyDelivery;
	}

	/**
	 * 
	 * @param guarantyDelivery Sets whether, for Quality of Service, delivery of data from CourierLoop should be guaranteed.
	 */
	public void setGuarantyDelivery(boolean guarantyDelivery) {
		this.guarantyDelivery = guarantyDelivery;
		this.adapterAttributeMap.put("GUARANTY_DELIVERY", String.valueOf(guarantyDelivery));
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	/**
	 * The attribute map, conditions, field lists, adapter and preDefMap are copied. The body,
	 * header and footer loops and the template header map are assigned by reference, so they are
	 * shared with the original.
	 */
	public Object clone(){
		
		OutboundTemplate ot = new OutboundTemplate();
        ot.setAccountName(this.getAccountName());
        // The clone's map is set before the setters below, because those setters write into it.
        // The copied ID, NAME, TEMPLATE and similar entries are overwritten with the same values.
        ot.setAdapterAttributeMap((HashMap)this.getAdapterAttributeMap().clone()); 
        ArrayList newConds = GeneralUtil.cloneArrayList(this.getConditionalOutbounds());
        ot.setConditionalOutbounds(newConds);
        ot.setGuarantyDelivery(this.getGuarantyDelivery());
        ot.setQosErrorHandlerId(this.getQosErrorHandlerId());
        ot.setInboundConveyMethod(this.getInboundConveyMethod());
        // setName writes NAME into the map, so it can only be called after the map is set.
        ot.setName(this.getName());
        ot.setTemplateFileName(this.getTemplateFileName());
        ot.setTemplateLocation(this.getTemplateLocation());
        ot.setOutboundId(this.getOutboundId());
        ArrayList newIn = GeneralUtil.cloneArrayList(this.getInboundFieldList());
        ot.setInboundFieldList(newIn);
        ArrayList newOut = GeneralUtil.cloneArrayList(this.getOutboundFieldList());
        ot.setOutboundFieldList(newOut);
        // Resolving the adapter here may create and cache one on the original as a side effect.
        IAdapter tmpAdapter = this.getAdapterOrNull(new WFSession(), "");
        ot.setAdapter(tmpAdapter==null ? null:(IAdapter)tmpAdapter.clone());
        ot.validateData = this.validateData;
        ot.stopTranslatingOnError = this.stopTranslatingOnError;
        ot.elementValidateData = this.elementValidateData;
        ot.segmentValidateData = this.segmentValidateData;
        ot.transactionSetValidateData = this.transactionSetValidateData;
        ot.functionalGroupValidateData = this.functionalGroupValidateData;
        ot.suppresEDIExcessElements = this.suppresEDIExcessElements;
        ot.setBody(this.getBody());
        ot.setFileFooterLoop(this.getFileFooterLoop());
        ot.setFileHeaderLoop(this.getFileHeaderLoop());
        ot.setOutboundName(this.getOutboundName());
        ot.outboundConveyMethod= this.outboundConveyMethod;
        ot.outboundTemplateFile =this.outboundTemplateFile;
        ot.preDefMap =this.preDefMap==null?new HashMap():(HashMap)this.preDefMap.clone();
        ot.templateFileLocation =this.templateFileLocation;
        ot.setTemplateHeader(getTemplateHeader());
		return ot;
	}
	/**
	 * 
	 * @return The ID of the Outbound.
	 */
	public String getOutboundId() {
		return outboundId;
	}
	/**
	 * 
	 * @param string  The ID of the Outbound.
	 */
	public void setOutboundId(String string) {
		this.outboundId = string;
		adapterAttributeMap.put("ID", string);
	}

	/**
	 * 
	 * @param string The name of the Outbound.
	 */
	public void setOutboundName(String string) {
		this.outboundName = string;
		adapterAttributeMap.put("OUTBOUND_NAME", string);
	}

	/**
	 * Returns a list of the session variable names found in this template.
	 * @return A list of the session variable names found in this template.
	 */
	public ArrayList getSessionVarNames() {
			// The session variable names are collected from a fresh parse in header, body, trailer
			// order. Duplicates are kept.
			OutputTemplateXMLParser otp = OutputTemplateXMLParser.getOutputTemplateXMLParser(this);
		Loop header = otp.getFileHeaderLoop();
		com.norsalor.bridgegate.Loop body =	otp.getBody() ;	
		Loop trailer = otp.getFileFooterLoop();		
		ArrayList headerNames = header.getSessionVarNames();
		ArrayList bodyNames = body.getSessionVarNames();
		ArrayList trailerNames = trailer.getSessionVarNames();		
		ArrayList retVal= new ArrayList();
		retVal.addAll(headerNames);
		retVal.addAll(bodyNames);
		retVal.addAll(trailerNames);
		return retVal;
	}
	/**
	 * Gets header information associated with the template.
	 * @return  header information associated with the template.
	 */
	public HashMap getTemplateAttribs() {
		HashMap attribMap = new HashMap();
		attribMap.put("ID", this.outboundId);
		// Under NAME this map holds outboundName, not the name field.
		attribMap.put("NAME", this.outboundName);
		attribMap.put("FILE_LOCATION", this.templateFileLocation);
		return attribMap;
	}

	/**
	 * Gets the qosErrorHandlerId.
	 * @return qosErrorHandlerId
	 */
	public String getQosErrorHandlerId() {	
		// As with guarantyDelivery, the field is refreshed from ERROR_HANDLER_ID on every call.
		this.qosErrorHandlerId = (String)adapterAttributeMap.get("ERROR_HANDLER_ID");
		return qosErrorHandlerId;
	}

	/**
	 * Sets the errorHandlerId.
	 * @param qosErrorHandlerId The errorHandlerId to set.
	 */
	public void setQosErrorHandlerId(String qosErrorHandlerId) {
		this.qosErrorHandlerId = qosErrorHandlerId;
		this.adapterAttributeMap.put("ERROR_HANDLER_ID", qosErrorHandlerId);
	}

	/**
	 * @return  the inboundFieldList
	 * @uml.property  name="inboundFieldList"
	 */
	public ArrayList getInboundFieldList() {
		return inboundFieldList;
	}

	/**
	 * @param fieldList  the inboundFieldList to set
	 * @uml.property  name="inboundFieldList"
	 */
	public void setInboundFieldList(ArrayList fieldList) {
		this.inboundFieldList = fieldList;
	}

    /**
     * @return  the outboundFieldList
     * @uml.property  name="outboundFieldList"
     */
    public ArrayList getOutboundFieldList() {
        return outboundFieldList;
    }

    /**
     * @param outboundFieldList  the outboundFieldList to set
     * @uml.property  name="outboundFieldList"
     */
    public void setOutboundFieldList(ArrayList outboundFieldList) {
        this.outboundFieldList = outboundFieldList;
    }

    /**
     * @return  the validateData
     * @uml.property  name="validateData"
     */
    public boolean isValidateData() {
        return validateData;
    }

    /**
     * @param validateData  the validateData to set
     * @uml.property  name="validateData"
     */
    public void setValidateData(boolean validateData) {
        this.validateData = validateData;
    }

    /**
     * Copies every validation flag and the excess-element suppression flag from the condition,
     * overriding the values read in init.
     */
    public void setValidateData(OutboundCondition condition) {
    	validateData = condition.isValidateData();
        elementValidateData = condition.isElementValidateData();
        segmentValidateData = condition.isSegmentValidateData();
        functionalGroupValidateData = condition.isFunctionalGroupValidateData();
        transactionSetValidateData = condition.isTransactionSetValidateData();
        suppresEDIExcessElements = condition.isSuppresEDIExcessElements();
    	}
    

    /**
     * @return  the stopTranslatingOnError
     * @uml.property  name="stopTranslatingOnError"
     */
    public boolean isStopTranslatingOnError() {
        return stopTranslatingOnError;
    }

    /**
     * @param inBool  the stopTranslatingOnError to set
     * @uml.property  name="stopTranslatingOnError"
     */
    public void setStopTranslatingOnError(boolean inBool) {
        this.stopTranslatingOnError = inBool;
    }

	public void setTemplateHeader(Map<String,  Object> templateHeader) {
		this.templateHeader = templateHeader;
	}

	public Map<String,  Object>getTemplateHeader() {
		return templateHeader;
	}

	public Loop  getBody() {
		return body;
	}

	public void setBody(Loop bod) {
		this.body = bod;
	}

	public void setFileHeaderLoop(Loop fileHeaderLoop) {
		this.fileHeaderLoop = fileHeaderLoop;
	}

	public Loop getFileHeaderLoop() {
		return fileHeaderLoop;
	}

	public void setFileFooterLoop(Loop fileFooterLoop) {
		this.fileFooterLoop = fileFooterLoop;
	}

	public Loop getFileFooterLoop() {
		return fileFooterLoop;
	}

	public String getTemplateAbsolutePath() {
		// This path uses the platform separator. getAbsolutePathNoBackSlashes builds the same path
		// with "/".
		StringBuffer sb = new StringBuffer(BridgeGateController.getInstance().getAccountRootDir());
		sb.append(File.separator).append(this.getTemplateLocation());
		sb.append(File.separator).append(this.getTemplateFileName());
		return sb.toString();
	}
	
	public String getAbsolutePathNoBackSlashes() {
		StringBuffer sb = new StringBuffer(BridgeGateController.getInstance().getAccountRootDir());
		sb.append("/").append(this.getTemplateLocation());
		sb.append("/").append( this.getTemplateFileName());
		return sb.toString();
	}
	
	public String getTemplateRevisionIDStatusMsg(java.util.Map<String,Object> templateHeader) {		
		String retVal="";		
		try {
		// A status message is built only when the header is non-empty and both the template
		// location and the file name are non-blank. Otherwise the result is "".
		if(templateHeader!=null && !templateHeader.isEmpty() && this.getTemplateLocation()!=null && !this.getTemplateLocation().isEmpty() &&   this.getTemplateFileName()!=null &&  !this.getTemplateFileName().isEmpty()) {			
		String templateInfo=com.norsalor.util.FileUtil.makePathConsistant(this.getAbsolutePathNoBackSlashes());
		if(templateInfo.endsWith("/")) {
			templateInfo=templateInfo.substring(0, templateInfo.length()- 1);
		}
		final String[] splits=templateInfo.split("/");
		// Takes the fourth-to-last, third-to-last and last path segments, skipping the
		// second-to-last. For "/root/acct/tpl/out/x.xml" that gives "acct/tpl/x.xml". A path with
		// fewer than four segments throws an index exception, which the catch below swallows, and
		// the method then returns "".
		String templateDetail= splits[splits.length-4]+"/"+ splits[splits.length-3]+"/"+ splits[splits.length-1];
		
		retVal="Template:"+templateDetail;		
			if(templateHeader.getOrDefault("REVISION_ID", null)!=null ) {		
				retVal+="  Revision ID:"+ templateHeader.getOrDefault("REVISION_ID","-999");
			}else {
			    Log.debug(this.getClass(), "NO REVISION_ID:"+retVal);
			}
		}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return retVal;
	}

	public Tuple2 <String,String>  getDataDelimiter() {
		String del="";
		String type="";
		
		try {
			// The template is parsed afresh on every call, and the cached maintenance object is
			// not used.
			if(this.getTemplateLocation()!=null&& this.getTemplateFileName()!=null) {
			OutboundTemplateMaintenance otm = new OutboundTemplateMaintenance();
	        otm.parseTemplate(this.getTemplateLocation(), this.getTemplateFileName(), false);
	        type =  (String)otm.getTemplateHeader().get("FILETYPE");
	        del=(String)otm.getTemplateHeader().get("LINEDELIMITER");
	        // This falls back to RECORDDELIM when LINEDELIMITER is absent or empty.
	        if(del==null || del.length()==0) {
	        	del =(String)otm.getTemplateHeader().get("RECORDDELIM");
	        }
			}
		}catch (Exception e) {
		
		}
		return new com.norsalor.bridgegate.data.Tuple2 <String,String> (type,del);
	}

}
