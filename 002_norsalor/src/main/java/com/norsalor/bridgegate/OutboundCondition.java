package com.norsalor.bridgegate;

import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.File;
import java.util.HashMap;

/**
 * This class inherits condition, and lets an action have outbound_condition written in the XML.
 */
public class OutboundCondition extends Condition {

	private static final long serialVersionUID = 1L;

	private String outboundId = "";
	private String outboundName = "";
	
	private String templateLocation = "";
	private String template = "";
	
	private boolean validateData;

	private boolean stopTranslatingOnError;
    private boolean elementValidateData;
    private boolean segmentValidateData;
    private boolean transactionSetValidateData;
    private boolean functionalGroupValidateData;
    private boolean suppresEDIExcessElements;

	/**
	 * Constructor that takes the attributes of an XML node. No account is given, so template paths
	 * are not resolved against an account.
	 *
	 * @param attribs  XML node attributes that will be used in this condition
	 */
	public OutboundCondition(HashMap<String, String> attribs) {
		this(null, attribs);
	}
	
    /**
	 * Constructor that takes an account and the attributes of an XML node.
	 *
	 * @param account account the object belongs to.
	 * @param attribs  XML node attributes that will be used in this condition
	 */
	public OutboundCondition(String account, HashMap<String, String> attribs) {
		// Every attribute is read with get, so a missing key leaves its field null rather than the
		// empty-string default.
		super.setName(attribs.get("NAME"));
	    
	    this.outboundId = attribs.get("OUTBOUND_ID");
		this.outboundName = attribs.get("OUTBOUND_NAME");
		
		this.templateLocation = attribs.get("TEMPLATE_LOCATION");
		// Template locations outside the standard library are moved under the given account
		if(account != null && this.templateLocation != null && this.templateLocation.indexOf("/") > -1) {
			String tempAccount = this.templateLocation.substring(0, this.templateLocation.indexOf("/"));
			// The prefix check ignores case, so a leading segment of "standard_template_library"
			// is also left unchanged.
			if(!"STANDARD_TEMPLATE_LIBRARY".equalsIgnoreCase(tempAccount)) {
				// Keeps everything from the first "/" onward and swaps only the leading segment,
				// e.g. "acme/outbound_templates" with account "B" becomes "B/outbound_templates".
				// The attribs map passed in is changed as well, so the caller sees the rewritten
				// location.
				this.templateLocation = account + this.templateLocation.substring(this.templateLocation.indexOf("/"));
				attribs.put("TEMPLATE_LOCATION", this.templateLocation);
			}
		}
		this.template = attribs.get("TEMPLATE");

		// A flag is true only when its attribute equals "TRUE" in any case; a missing, empty or
		// other value gives false.
		this.validateData = ("TRUE".equalsIgnoreCase(attribs.get("VALIDATE_DATA")) ? true : false);
        this.elementValidateData = ("TRUE".equalsIgnoreCase(attribs.get("ELEMENT_VALIDATE_DATA")) ? true : false);
        this.segmentValidateData = ("TRUE".equalsIgnoreCase(attribs.get("SEGMENT_VALIDATE_DATA")) ? true : false);
        this.transactionSetValidateData = ("TRUE".equalsIgnoreCase(attribs.get("TRANSACTIONSET_VALIDATE_DATA")) ? true : false);
        this.functionalGroupValidateData = ("TRUE".equalsIgnoreCase(attribs.get("FUNCTIONAL_GROUP_VALIDATE_DATA")) ? true : false);
        this.stopTranslatingOnError = ("TRUE".equalsIgnoreCase(attribs.get("STOP_ON_FAILED_OUTBOUND")) ? true : false);
        this.suppresEDIExcessElements = ("TRUE".equalsIgnoreCase(attribs.get("SUPPR_EDI_VALID_ELEM_TOO_MANY")) ? true : false);
	}



	@Override
	public Object clone() {
		// An empty map is passed so the constructor sets no fields from attributes; every field is
		// then copied from this instance. A field added to the class must also be copied here, or
		// clones will silently drop it.
		OutboundCondition oc = new OutboundCondition( new HashMap<String, String>() );
		// cloneInto handles the state held in Condition, and the lines below copy the fields
		// declared in this class.
		this.cloneInto( oc );
		oc.outboundName = this.outboundName;
		oc.templateLocation = this.templateLocation;
		oc.template = this.template;
		oc.setOutboundId(this.outboundId);
		oc.validateData = this.validateData;
        oc.elementValidateData = this.elementValidateData;
        oc.segmentValidateData = this.segmentValidateData;
        oc.transactionSetValidateData = this.transactionSetValidateData;
        oc.functionalGroupValidateData = this.functionalGroupValidateData;
		oc.stopTranslatingOnError = this.stopTranslatingOnError;
		oc.suppresEDIExcessElements = this.suppresEDIExcessElements;
		return oc;
	}

	@Override
	public String toString() {
		// Returns null when the condition was built without an OUTBOUND_NAME attribute.
		return outboundName;
	}

	public String getOutboundId() {
		return this.outboundId;
	}

	public String getOutboundName() {
		return this.outboundName;
	}
	public void setOutboundId(String outboundId) {
		this.outboundId = outboundId;
	}
	public void setOutboundName(String outboundName) {
		this.outboundName = outboundName;
	}


	public String getTemplateLocation(){
		return this.templateLocation;
	}

	public void setTemplateLocation(String templateLocation){
		this.templateLocation = templateLocation;
	}

	public String getTemplate(){
		return this.template;
	}

	public void setTemplate(String template){
		this.template = template;
	}

	public boolean isValidateData() {
		return this.validateData;
	}
	
	public void setValidateData(boolean validateData) {
		this.validateData = validateData;
	}

    /**
     * @return the functionalGroupValidateData
     */
    public boolean isFunctionalGroupValidateData() {
        return this.functionalGroupValidateData;
    }

    /**
     * @param inBool The functionalGroupValidateData to set.
     */
    public void setFunctionalGroupValidateData(boolean inBool) {
        this.functionalGroupValidateData = inBool;
    }

    /**
     * @return the segmentValidateData
     */
    public boolean isSegmentValidateData() {
        return this.segmentValidateData;
    }

    /**
     * @param inBool The segmentValidateData to set.
     */
    public void setSegmentValidateData(boolean inBool) {
        this.segmentValidateData = inBool;
    }


    /**
     * @return the elementValidateData
     */
    public boolean isElementValidateData() {
        return this.elementValidateData;
    }

    /**
     * @param inBool The elementValidateData to set.
     */
    public void setElementValidateData(boolean inBool) {
        this.elementValidateData = inBool;
    }

    /**
     * @return the transactionSetValidateData
     */
    public boolean isTransactionSetValidateData() {
        return this.transactionSetValidateData;
    }

    /**
     * @param inBool The transactionSetValidateData to set.
     */
    public void setTransactionSetValidateData(boolean inBool) {
        this.transactionSetValidateData = inBool;
    }


    /**
     * @return a boolean as to whether or not to fail if the outbound has errors
     */
    public boolean isStopTranslatingOnError() {
        return this.stopTranslatingOnError;
    }

    /**
     * @param stopTranslatingOnError a boolean as to whether or not to fail if the outbound has errors
     */
    public void setStopTranslatingOnError(boolean stopTranslatingOnError) {
        this.stopTranslatingOnError = stopTranslatingOnError;
    }

    /**
     * @return a boolean as to whether or not to suppress too many valid elements edi errors
     */
    public boolean isSuppresEDIExcessElements() {
        return this.suppresEDIExcessElements;
    }

    /**
     * @param suppresEDIExcessElements a boolean as to whether or not to suppress too many valid elements edi errors
     */
    public void setSuppresEDIExcessElements(boolean suppresEDIExcessElements) {
        this.suppresEDIExcessElements = suppresEDIExcessElements;
    }

	public String[] getCompareFromTypes()  {
		// These eight labels match the to-types except "CONSTANT", which is offered only as a
		// compare-to type. The two arrays are ordered differently from index 4 on.
		String[] out = new String[8];
		out[0] = LocalizedText.getLocalizedString("SESSION_DATA");
		out[1] = LocalizedText.getLocalizedString("SYSTEM_DATA");
		out[2] = LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS");
		out[3] = LocalizedText.getLocalizedString("ACCOUNT_KEYS");
		out[4] = LocalizedText.getLocalizedString("SEG_VAL_ERR");
		out[5] = LocalizedText.getLocalizedString("ELEM_VAL_ERR");
		out[6] = LocalizedText.getLocalizedString("TRN_SET_VAL_ERR");
		out[7] = LocalizedText.getLocalizedString("FNCT_GRP_VAL_ERR");
		return out;
	}

	public String[] getCompareToTypes()  {
		String[] out = new String[9];
		out[0] = LocalizedText.getLocalizedString("SESSION_DATA");
		out[1] = LocalizedText.getLocalizedString("SYSTEM_DATA");
		out[2] = LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS");
		out[3] = LocalizedText.getLocalizedString("ACCOUNT_KEYS");
		out[4] = LocalizedText.getLocalizedString("CONSTANT");
		out[5] = LocalizedText.getLocalizedString("SEG_VAL_ERR");
		out[6] = LocalizedText.getLocalizedString("ELEM_VAL_ERR");
		out[7] = LocalizedText.getLocalizedString("TRN_SET_VAL_ERR");
		out[8] = LocalizedText.getLocalizedString("FNCT_GRP_VAL_ERR");
		return out;
	}
	
    public String getMappedToText() {
        // A missing name or id shows up as the text "null", e.g. "null ID:null".
        return getOutboundName() + " ID:" + getOutboundId();
    }

    /**
     * Accesses the name of the template group 
     * 
     * @return The name of the template group
     */
    public String getGroupName(){

        String group = null;
        
        try{
            String templateLocation = getTemplateLocation();
            // Applies only to paths that contain a "/" and end with "outbound_templates". For any
            // other path the method returns null.
            if(templateLocation!=null && templateLocation.indexOf("/")!=-1 && templateLocation.endsWith("outbound_templates")){
                // Cuts at the first occurrence of "outbound_templates". For
                // "acct/grpA/outbound_templates" this gives "acct/grpA/", and for
                // "acct/outbound_templates" it gives "acct/".
                templateLocation = templateLocation.substring(0, templateLocation.indexOf("outbound_templates"));
                
                if(templateLocation.endsWith("/") ){
                    templateLocation = templateLocation.substring(0,templateLocation.length()-1);
                }

                // The group is the segment after the last "/". "acct/grpA" gives "grpA", while
                // "acct" has no "/" left, so group stays null.
                if(templateLocation.indexOf("/") !=-1)
                    group = templateLocation.substring(templateLocation.lastIndexOf("/")+1);
            }
        }catch(Exception ex){
            // Any failure is printed and swallowed, so callers only ever see null, not an
            // exception.
            ex.printStackTrace();
        }

        return group;
    }

    /**
     * Determines if the template exists.
     * 
     * @return Boolean indicating if the template exists
     */
    public Boolean templateExists(){

        // Starts as true, so a missing or empty location or template counts as existing. A failure
        // while checking also leaves true.
        Boolean templateExists = true;
        
        try{
            
            if(getTemplateLocation()!=null  && !getTemplateLocation().isEmpty() && getTemplate() != null && !getTemplate().isEmpty()){
                // The path is the account root, then the location, then the template, joined with
                // "/", e.g. root + "/acct/outbound_templates/x.xml".
                File file = new File(BridgeGateController.getInstance().getAccountRootDir()+"/"+ getTemplateLocation()+"/"+ getTemplate());
                templateExists = file.exists();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        
        return templateExists;
    }

    /**
     * Accesses the trimmed template name
     * 
     * @return The template name
     */
    public String getTemplateTrimmed(){
        
        String temp = this.getTemplate();
        
        // A null or empty template gives "", never null.
        if(temp == null || temp.length()==0){
            temp = "";
        }else{
            // Keeps only the text after the last "/". With no "/" present, lastIndexOf returns -1
            // and the whole string is kept.
            temp = temp.substring(temp.lastIndexOf("/")+1);
            // Drops everything from the last ".xml" onward, wherever it occurs. "dir/order.xml"
            // becomes "order", and "a.xml.bak" becomes "a".
            if(temp.lastIndexOf(".xml")!=-1)
                temp = temp.substring(0, temp.lastIndexOf(".xml"));
        }
        
        
        return temp;
    }
}
