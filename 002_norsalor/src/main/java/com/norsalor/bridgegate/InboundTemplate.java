/*
 * Holds one inbound data source: an adapter attribute map, an ordered list of conditional
 * templates and an optional synchronous response template. The map constructor reads ADAPTER_TYPE,
 * NAME and ACCOUNT_NAME, and initDataConnections expands PREDEFINED with session variables and
 * merges the predefined settings under the attributes. Each getTemplateFileName overload walks the
 * conditions in list order and returns the first that matches, either the whole data collector or
 * a single record. Failing a match it falls back to a default condition, then stores the chosen
 * name and response template. getAdapter builds the adapter once from the attribute map, so
 * attributes should be merged before its first call.
 */
package com.norsalor.bridgegate;

import com.google.common.base.Strings;
import com.norsalor.bridgegate.adapter.AdapterFactory;
import com.norsalor.bridgegate.adapter.FileAdapter;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.FileUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class InboundTemplate implements Serializable {
	private static final long serialVersionUID = 1L;
	protected String inboundConveyMethod;
	protected ArrayList<ConditionalTemplate> conditionalTemplates;
	protected IAdapter adapter;
	protected ArrayList<OutboundTemplate> outboundResponseTemplate = new ArrayList<>();
	/**
	 * Keys read here include ADAPTER_TYPE, NAME, ACCOUNT_NAME, PREDEFINED and TEMPLATE; after
	 * initDataConnections merges settings this may be the same map object as preDefMap.
	 */
	protected HashMap<String, Object> adapterAttributeMap = null;
	protected String name = "";
	protected String templateLocation = "";
	public InboundTemplateMaintenance inboundTemplateMaintenance = null;
	public boolean isSynchronous;
	private String accountName = null;
	/**
	 * Empty until initDataConnections runs with both PREDEFINED and an account name set; that size
	 * check decides whether the predefined settings are fetched.
	 */
	protected HashMap<String, Object> preDefMap = new HashMap<String, Object>();

	/**
	 * Both delimiters are copied from the data collector only when it located a line delimiter;
	 * recordDelimiter is then pushed into every condition by the record-based overload.
	 */
	protected String lineDelimiter = null;
	protected String recordDelimiter = null;

	private String wfItemId = null;
	protected ArrayList<?> inboundFieldList = new ArrayList<>(1);
	protected ArrayList<?> outboundFieldList = new ArrayList<>(1);

	public InboundTemplate() {

		conditionalTemplates = new ArrayList<>();
		adapterAttributeMap = new HashMap<>();
	}

	public InboundTemplate(HashMap<String, Object> attribMap) {

		conditionalTemplates = new ArrayList<>();
		adapterAttributeMap = attribMap;
		inboundConveyMethod = (String) adapterAttributeMap.get("ADAPTER_TYPE");

		name = (String) adapterAttributeMap.get("NAME");
		setAccountName( (String) adapterAttributeMap.get("ACCOUNT_NAME"));

	}

	public void initDataConnections(WFSession wfSession) {

		// PREDEFINED is expanded with session variables through a FileAdapter bound to this
		// session; the map entry is replaced only when the result is non-empty and differs from
		// the raw value.
		String predefined = (String) adapterAttributeMap.get("PREDEFINED");

		IAdapter ia = new FileAdapter();
		ia.setSession(wfSession);

		String predefinedRes = ia.expandWithSessionVars(wfItemId, predefined, "");

		if (!Strings.isNullOrEmpty(predefinedRes) && !predefinedRes.equals(predefined)) {
			predefined = predefinedRes;
			adapterAttributeMap.put("PREDEFINED", predefined);
		}
		// The account name is read again from the map, which setAdapterAttributeMap may have
		// replaced since construction.
		setAccountName( (String) adapterAttributeMap.get("ACCOUNT_NAME"));

		if (predefined != null && getAccountName()!= null) {

			// The first call loads the predefined settings. Each call overlays the adapter
			// attributes onto them, so attribute values win on duplicate keys and the merged map
			// becomes the attribute map.
			if (preDefMap.size() == 0) {
				preDefMap = BridgeGateController.getInstance().getPredefinedSettings(getAccountName(), predefined, "IN");
			}
			if (preDefMap != null) {
				// overlay the adapter attributes
				preDefMap.putAll(adapterAttributeMap);
				adapterAttributeMap = preDefMap;
			}
		}
	}

	public String getInboundConveyMethod() {
		return inboundConveyMethod;
	}

	/**
	 * getTemplateFileName:
	 * <dl>
	 * <dt>PURPOSE
	 * <dd>Determines the correct mapping template based on the content of the
	 * translate object passed into the method.
	 * <dt>INPUTS
	 * <dd>dc - (DataCollector) The data collector.
	 * <dd>encoding - (String) The encoding of the data.
	 * <dd>wfSession - (WFSession) The workflow's current session.
	 * </dl>
	 */
	public ConditionalTemplate getTemplateFileName(DataCollector dc, String encoding,
			WFSession wfSession, Translate wfItem, 
			DataStream dataStream ) throws BridgeGateException {

		// save first holds the earliest default condition seen and is replaced by the first
		// condition whose compare succeeds; notDefault records that a real match was found. With
		// conditions [A(default), B, C], a match on B returns B, while no match returns A with the
		// default status text.
		ConditionalTemplate save = null;
		OutboundTemplate outT = null;
		boolean notDefault = false;

		Iterator<ConditionalTemplate> it = conditionalTemplates.iterator();

		while (it.hasNext()) {
			ConditionalTemplate cond = it.next();

			// The session's temporary message is reset before each comparison, so text left by one
			// condition is not carried into the next.
			wfSession.setTempMessage(new StringBuffer());

			if (save == null) {

				if (cond.isDefault()) {
					save = cond;
				}
			}

			if (cond.compare(dc, encoding, wfSession, wfItemId)) {
				save = cond;
				notDefault = true;
				break;
			}else {
				// A not-selected status line is added only for non-default conditions that
				// actually have a condition set.
				if (!cond.isDefault() && cond.isConditionSet()) {

					wfItem.appendStatusMessage(LocalizedText.getLocalizedString("INBOUND_CONDITION_NOT_SELECTED") + " " + 
							cond.getName() + " " + cond.getString());
				}

				// For XML data a fresh collector is taken from the stream before the next
				// condition is compared; if that fails, the exception is swallowed and the
				// previous collector is kept.
				if ("XML".equals(dc.getDataType())) {
					try {
						dc = dataStream.getDataCollector(wfItem.getInboundEncoding(), wfItem.getCustomCharMapping());
					} catch (Exception e) {
					}
				}
			}

		}
		// A lone condition with no condition set is used even when it is not flagged as default.
		if (save == null && conditionalTemplates.size() == 1){
			ConditionalTemplate cond  = conditionalTemplates.get(0);
			if(!cond.isConditionSet()){
				save = cond;
			}
		}
		
		if (dc.isLineDelimLocated()) {
			lineDelimiter = dc.getLineDelimiter();
			recordDelimiter = dc.getRecordDelimiter();
		}

		// notDefault stays false for the lone-condition fallback too, so that case is also
		// reported as the default condition.
		String statusStr = "";
		if (notDefault) {
			statusStr = save.getString();
		} else {
			statusStr = " Default Condition Used.";
		}

		if (save != null) {

			wfItem.appendStatusMessage(LocalizedText.getLocalizedString("INBOUND_CONDITION_SELECTED") + " " + 
					save.getName() + " " +  
					statusStr);
			name = save.getName();

			// check for synch response template
			outT = save.getSynchronousResponseTemplate();

			// An HTTP or SERVLET response template is given this template's adapter, so the
			// response goes back through the inbound connection.
			if (outT != null) {
				setSynchronousResponseTemplate(outT);
				String type = (String) outT.getAdapterAttributeMap().get("ADAPTER_TYPE");

				if (type.equals("HTTP") || type.equals("SERVLET")) {
					outT.setAdapter(adapter);
				}
			}

			return (save);
		}

		// Nothing matched and there is no default, so the failure names the workflow item.
		BridgeGateException dwe = new BridgeGateException( LocalizedText.encodeKey("ERR_IN_COND_NOT_FOUND_BY_TRANSLATE") +
				wfItem.getName() );

		throw (dwe);
	}


	/**
	 * Unlike the collector overload, this one writes no status messages and lets a later default
	 * replace an earlier one. With [D1(default), D2(default), X] and no record match, D2 is
	 * returned; a match on X returns X.
	 */
	public ConditionalTemplate getTemplateFileName(String recString,
			String encoding) throws BridgeGateException {
		ConditionalTemplate save = null;
		OutboundTemplate outT = null;
		for (ConditionalTemplate cond : conditionalTemplates) {

			// make sure we are setup for correct delim using supplied data delimiters
			if (this.recordDelimiter != null)
				cond.setDelimiter(recordDelimiter);
			if (cond.isDefault()) {
				save = cond;
			}

			if (cond.compareRecord(recString, encoding, wfItemId )) {
				save = cond;
				break;
			}
		}

		if (save == null && conditionalTemplates.size() == 1){
		    ConditionalTemplate cond  = conditionalTemplates.get(0);
		    if(!cond.isConditionSet()){
		        save = cond;
		    }
		}
		
		if (save != null) {

			name = save.getName();

			// check for synch response template
			outT = save.getSynchronousResponseTemplate();
			if (outT != null) {
				setSynchronousResponseTemplate(outT);
				String type = (String) outT.getAdapterAttributeMap().get("ADAPTER_TYPE");

				if (type.equals("HTTP") || type.equals("SERVLET")) {
					outT.setAdapter(adapter);
				}
			}

			return (save);
		}

		BridgeGateException dwe = new BridgeGateException(LocalizedText.encodeKey("ERR_IN_COND_NOT_FOUND_FOR_REC") );

		System.out.println("Inbound Condition not found for record.");
		throw (dwe);
	}

	public String getName() {
		return name;
	}

	public void setName(String n) {

		name = n;
		adapterAttributeMap.put("NAME", name);
	}


	public HashMap<String, Object> getAdapterAttributeMap() {

		return adapterAttributeMap;
	}

	public void setInboundTemplateMaintenance(InboundTemplateMaintenance itm) {
		inboundTemplateMaintenance = itm;
	}

	/**
	 * A new maintenance object replaces the field on every call; it parses the template file under
	 * templateLocation for the condition with the given name, and stays unparsed when no name
	 * matches.
	 */
	public InboundTemplateMaintenance getInboundTemplateMaintenance(String name) {

		inboundTemplateMaintenance = new InboundTemplateMaintenance();

		ConditionalTemplate cond = null;

		Iterator<ConditionalTemplate> itr = conditionalTemplates.iterator();

		while (itr.hasNext()) {
			cond = itr.next();

			if (cond.getName().equals(name)) {
				break;
			}
			cond = null;
		}

		if (cond != null) {
			inboundTemplateMaintenance.parseTemplate(getTemplateLocation() + "/" + cond.getTemplateName(), true);
		}
		return (inboundTemplateMaintenance);
	}

	public void setAdapterAttributeMap(HashMap<String, Object> hm) {

		adapterAttributeMap = hm;
	}

	/**
	 * Adds a conditional template that selects the mapping used to
	 * translate inbound data.
	 */
	public void addCondition(ConditionalTemplate val) {
		conditionalTemplates.add(val);
	}

	public ArrayList<ConditionalTemplate> getConditionalTemplate() {
		return conditionalTemplates;
	}

	/**
	 * The adapter is created once and cached; later calls return it and ignore their arguments.
	 */
	public IAdapter getAdapter(WFSession wfSession, String itemId, String accountName) {

		if (adapter == null) {

			adapter = AdapterFactory.getAdapter(adapterAttributeMap, wfSession, itemId, accountName);
		}

		return (adapter);
	}

	/**
	 * A response template set by setSynchronousResponseTemplate wins; otherwise the first
	 * condition's own response template is used.
	 */
	public OutboundTemplate getSynchronousResponseTemplate() {

		if (outboundResponseTemplate.size() > 0) {
			return outboundResponseTemplate.get(0);
		} else if (conditionalTemplates.size() > 0) {
			return conditionalTemplates.get(0).getSynchronousResponseTemplate();
		} else {
			return (null);
		}
	}

	/**
	 * Clearing first keeps at most one response template.
	 */
	public void setSynchronousResponseTemplate(OutboundTemplate temp) {

		outboundResponseTemplate.clear();
		outboundResponseTemplate.add(temp);
	}

	public void setInboundConveyMethod(String newInboundConveyMethod) {

		inboundConveyMethod = newInboundConveyMethod;
	}

	public void setAdapter(IAdapter newAdapter) {

		adapter = newAdapter;
	}

	@Override
	public String toString() {

		// The shown template name is the file name without its path and extension, so
		// "maps/order.xml" becomes "order".
		if (isSynchronous) {

			String template = (String)adapterAttributeMap.get("TEMPLATE");
			if (template == null || template.trim().length() == 0) {

				template = LocalizedText.getLocalizedString("ERR_NO_TEM_SELECTED");
			} else {

				template = template.substring(template.lastIndexOf("/") + 1, template.lastIndexOf(".xml"));
			}
			return(LocalizedText.getLocalizedString("SYNC_INBOUND_") + template);
		} else { 
			return( LocalizedText.getLocalizedString("DATA_SOURCE_") + (adapterAttributeMap.get("NAME") != null ? adapterAttributeMap.get("NAME") : ""));
		}
	}

	public String toString2() {

		String message = "";
		// A missing ADAPTER_TYPE is treated as FILE. An unrecognized type leaves the tag empty, so
		// the result starts with a space; "FTP Over SSL" and "Command Prompt" get the short tags
		// FTPS and CMD.
		String adapterType = (String) adapterAttributeMap.get("ADAPTER_TYPE");
		if (adapterType == null) {
			adapterType = "FILE";
		}		

		if (adapterType.equals("FILE")) {

			message = "[FILE]";
		} else if (adapterType.equals("SERVLET")) {

			message = "[SERVLET]";
		} else if (adapterType.equals("FTP")) {

			message = "[FTP]";
		} else if (adapterType.equals("BridgeGateFTP")) {

			message = "[BridgeGateFTP]";
		} else if (adapterType.equals("FTP Over SSL")) {

			message = "[FTPS]";
		} else if (adapterType.equals("EMAIL")) {

			message = "[EMAIL]";
		} else if (adapterType.equals("SOCKET")) {

			message = "[SOCKET]";
		} else if (adapterType.equals("HTTP")) {

			message = "[HTTP]";
		} else if (adapterType.equals("DATABASE")) {

			message = "[DATABASE]";
		} else if (adapterType.equals("Command Prompt")) {

			message = "[CMD]";
		}

		return(message + " " + (adapterAttributeMap.get("NAME") != null ? adapterAttributeMap.get("NAME") : ""));
	}

	public void isSynchronous(boolean b) {

		this.isSynchronous = b;
	}

	// Start Get/Set region
	public String getTemplateLocation() {
		return (templateLocation);
	}

	public void setTemplateLocation(String templateLocation) {
		this.templateLocation = templateLocation;
	}

	/**
	 * The copy gets its own attribute map, which setName then updates with NAME, plus cloned
	 * condition and field lists. Adapter, delimiters, account name, response template, wfItemId
	 * and the synchronous flag are not copied.
	 */
	@Override
	public Object clone() {

		InboundTemplate it = new InboundTemplate();

		it.setAdapterAttributeMap(new HashMap<>(getAdapterAttributeMap()));
		it.setName((String) getAdapterAttributeMap().get("NAME"));
		it.setTemplateLocation(getTemplateLocation());
		it.setConditionalTemplates( GeneralUtil.cloneArrayList(getConditionalTemplate() ));
		it.setInboundFieldList( GeneralUtil.cloneArrayList(getInboundFieldList() ));
		it.setOutboundFieldList(GeneralUtil.cloneArrayList(getOutboundFieldList() ));

		return (it);
	}

	public void setConditionalTemplates(ArrayList list) {

		conditionalTemplates = list;
	}

	public String getLineDelimiter() {
		return lineDelimiter;
	}

	public void setLineDelimiter(String string) {
		lineDelimiter = string;
	}

	public String getRecordDelimiter() {
		return recordDelimiter;
	}

	public void setRecordDelimiter(String string) {
		recordDelimiter = string;
	}

	public String getWfItemId() {
		return wfItemId;
	}

	public void setWfItemId(String wfItemId) {
		this.wfItemId = wfItemId;
	}

	public ArrayList getInboundFieldList() {
		return inboundFieldList;
	}

	public void setInboundFieldList(ArrayList fieldList) {
		this.inboundFieldList = fieldList;
	}

	public ArrayList getOutboundFieldList() {
		return outboundFieldList;
	}

	public void setOutboundFieldList(ArrayList outboundFieldList) {
		this.outboundFieldList = outboundFieldList;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}



	/**
	 * Builds a status line from the account root joined with templateFile, with one trailing slash
	 * removed. It keeps the fourth-last, third-last and last path segments, so
	 * ".../ACME/templates/sub/order.xml" gives "ACME/templates/order.xml". Empty inputs return "",
	 * and so does a path with fewer than four segments, because the index error is caught and
	 * printed.
	 */
	public String getTemplateRevisionIDStatusMsg(Map<String,Object> templateHeader, String templateFile) {

		String retVal="";

		try{
			if (templateHeader != null && !templateHeader.isEmpty() &&
					templateFile != null && !templateFile.isEmpty()) {
				//Reconstruct the file structure
				StringBuffer sb = new StringBuffer(BridgeGateController.getInstance().getAccountRootDir());
				sb.append("/").append(templateFile);
				String templateInfo = FileUtil.makePathConsistant(sb.toString());
				if (templateInfo.endsWith("/"))
					templateInfo=templateInfo.substring(0,templateInfo.length()-1);

				String[] splits = templateInfo.split("/");
				String templateDetail= splits[splits.length-4]+"/"+splits[splits.length-3]+"/"+splits[splits.length-1];
				retVal="Template:"+templateDetail;

				//Include REVISION_ID if available
				if (templateHeader.getOrDefault("REVISION_ID", null) != null){
					retVal += "  Revision ID:"+templateHeader.getOrDefault("REVISION_ID","-999");
				}
				else{
					Log.debug(this.getClass(),"NO REVISION_ID:" + retVal);
				}
          	}

		}catch(Exception ex){
			ex.printStackTrace();
		}

		return retVal;

	}
	// End Get/Set region

}
