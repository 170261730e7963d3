package com.norsalor.bridgegate.gui.screen.outbound;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.SortIgnoreCase;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIRelease;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7DataTypes;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7MessageTypes;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7MsgStructIdSegments;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7MsgStructIds;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7Versions;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.plugin.Plugin;
import com.norsalor.util.EDIUtils;
import com.norsalor.util.GeneralUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class DataProvider {
	
    /**
     * Get the Data Type of the current outbound Template we are maintaining.
     * 
     * @return java.lang.String
     */
    public static String getDataType() {
    	
    	// Get the outbound template metadata to access generating the text for the target grid.
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        
        // With no template in the session this returns "" rather than null, unlike
        // getDataTypeVersion.
        if (otMaint == null) {
        	return "";
        }
        
        String dataType = otMaint.getFileType();
        
        // A template with no file type is treated as CSV, and that default is written back to the
        // template.
        if (dataType == null) {
        	dataType = "CSV";
        	otMaint.setFileType(dataType);
        }
        
        return dataType;
    }
    
    /**
     * Get the Data Type Version of the current outbound Template we are maintaining.
     * 
     * @return java.lang.String
     */
    public static String getDataTypeVersion() {
    	
    	// Get the outbound template metadata to access generating the text for the target grid.
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        
        if (otMaint == null) {
        	return null;
        }
        
        return otMaint.getFileTypeVersion();
    }
    
    /**
     * For XML only, get the user selected encoding manufacturer, which will dictate the text field delimiters used.
     * 
     * @return java.lang.String
     */
    public static String getEncodingManufacturer() {
    	
    	// Get the outbound template metadata to access generating the text for the target grid.
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        
        // With no template selected the default is "JP_MFG_IBM"; with a template but no stored
        // value the result is null.
        if (otMaint == null) {
        	return "JP_MFG_IBM";
        }
        
        HashMap<String, Object> th = otMaint.getTemplateHeader();
        
        return GeneralUtil.getStringOrNull(th, "ENC_MAN");
    }
    
    /**
     * For XML only, set the user selected encoding manufacturer, which will dictate the text field delimiters used.
     * 
     * @param encodingManufacturer java.lang.String
     */
    public static void setEncodingManufacturer(String encodingManufacturer) {
    	
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        // This assumes a template is selected; there is no null check here.
        HashMap<String, Object> th = otMaint.getTemplateHeader();

        th.put("ENC_MAN", encodingManufacturer);
    }
    
    /**
     * Sets the validation type stored in the template header.
     * 
     * @param type java.lang.String
     */
    public static void setValidationType(String type) {
    	
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        
        if (otMaint == null) {
        	return;
        }
        
        Map th = otMaint.getTemplateHeader();
        th.put("VALIDATION_TYPE", type);
    }
    
    /**
     * Sets the current BridgeGate file path name, which is displayed in the target Outbound grid when requested under the File
     * header.  This value is used at runtime to help generate the file path from which to use when generating the outbound data.
     * 
     * @param path java.lang.String
     */
    public static void setFilePath(String path) {
    	
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        
        if (otMaint == null) {
        	return;
        }
        
        Map th = otMaint.getTemplateHeader();
        th.put("FILE_PATH", path);
    }
    
    /**
     * Get the current validation type stored in the template header, or "" when none is set.
     * 
     * @return java.lang.String
     */
    public static String getCurValidationType() {
    	
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        
        if (otMaint == null) {
        	return "";
        }
    	
        Map th = otMaint.getTemplateHeader();
        String type = (String)th.get("VALIDATION_TYPE");
        
        if (type == null) {
        	type = "";
        }
        
        return type;
    }
    
    /**
     * Get the current BridgeGate file path name, which is displayed in the target Outbound grid when requested under the File
     * header.  This value is used at runtime to help generate the file path from which to use when generating the outbound data.
     * 
     * @return java.lang.String
     */
    public static String getCurFilePath() {
    	
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        
        if (otMaint == null) {
        	return "";
        }
    	
        Map th = otMaint.getTemplateHeader();
        String path = (String)th.get("FILE_PATH");
        
        if (path == null) {
        	path = "";
        }
        
        return path;
    }
    
    /**
     * Retrieve the current OUTBOUND record delimiter which is used to display in the target outbound grid in the file section.
     * This value is used with the Segment Delimiter combo box.
     * 
     * @return java.lang.String
     */
    public static String getRecordDelimiter() {
    	
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        
        return (otMaint.getLineDelimiter() != null) ? otMaint.getLineDelimiter() : "";
    }
    
    /**
     * Retrieve the current OUTBOUND field delimiter which is used to display in the target outbound grid in the file section.
     * This value is used with the Field Delimiter combo box.
     * 
     * @return java.lang.String
     */
    public static String getFieldDelimiter() {

        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        
        return (otMaint.getDelimiter() != null) ? otMaint.getDelimiter() : "";
    }

    /**
     * Clears any stored "structure view" setting from the template header and always returns false.
     * 
     * @return boolean
     */
    public static boolean getStructureView() {

        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap<String, Object> th = otMaint.getTemplateHeader();
        // Any stored value is discarded, so the grid always starts in the expanded view.
        th.remove("STRUCTURE_VIEW");
        return false;
    }
    
    /**
     * Set whether the OUTBOUND grid is currently oriented in a "structure view" or an "expanded view.  The "structure view" is
     * one where all the sections (Header, Body and Trailer) are collapsed until the user expands them to see their content.
     * 
     * @param b
     */
    public static void setStructureView(boolean b) {

        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap<String, Object> th = otMaint.getTemplateHeader();

        th.put("STRUCTURE_VIEW", b ? "TRUE" : "FALSE");
    }

    /**
     * Get the current Group Delimiter displayed in the OUTBOUND target grid under the File/EDI section.
     * 
     * @return java.lang.String
     */
    public static String getGroupDelimiter() {
    	
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        
        if (otMaint == null) {
        	return "";
        }
        
        return (otMaint.getGroupDelimiter() != null) ? otMaint.getGroupDelimiter() : "";
    }
    
    /**
     * Set the Group Delimiter displayed in the OUTBOUND target grid under the File/EDI section.
     * 
     * @param delim
     */
    public static void setGroupDelimiter(String delim) {
    	
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        
        if (otMaint == null) {
        	return;
        }
        
        otMaint.setGroupDelimiter(delim);
    }
    
    /**
     * Get the current Sub-Group Delimiter displayed in the OUTBOUND target grid under the File/EDI section.
     * 
     * @return java.lang.String
     */
    public static String getSubGroupDelimiter() {
    	
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        
        if (otMaint == null) {
        	return "";
        }
        
        return (otMaint.getSubGroupDelimiter() != null) ? otMaint.getSubGroupDelimiter() : "";
    }
    
    /**
     * Set the Sub-Group Delimiter displayed in the OUTBOUND target grid under the File/EDI section.
     * 
     * @param delim
     */
    public static void setSubGroupDelimiter(String delim) {
    	
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        
        if (otMaint == null) {
        	return;
        }
        
        otMaint.setSubGroupDelimiter(delim);
    }
    
    /**
     * Get the current Repetition Delimiter displayed in the OUTBOUND target grid under the File/EDI section.
     * 
     * @return java.lang.String
     */
    public static String getRepetitionDelimiter() {
    	
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        
        if (otMaint == null) {
        	return "";
        }
        
        return (otMaint.getRepetitionDelimiter() != null) ? otMaint.getRepetitionDelimiter() : "";
    }
    
    /**
     * Get the current Escape Character(s) displayed in the OUTBOUND target grid under the File/EDI section.
     * 
     * @return java.lang.String
     */
    public static String getEscapeChar() {
    	
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        
        if (otMaint == null) {
        	return "";
        }
        
        String delim = (otMaint.getEscapeChar() != null) ? otMaint.getEscapeChar() : "";
        
        return delim;
    }
    
    /**
     * Set the Escape Character displayed in the OUTBOUND target grid under the File/EDI section.
     * 
     * @param delim
     */
    public static void setEscapeChar(String delim) {
    	
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        
        if (otMaint == null) {
        	return;
        }
        
        otMaint.setEscapeChar(delim);
    }
    
    /**
     * Set the Repetition Delimiter displayed in the OUTBOUND target grid under the File/EDI section.
     * 
     * @param delim
     */
    public static void setRepetitionDelimiter(String delim) {
    	
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        
        if (otMaint == null) {
        	return;
        }

        otMaint.setRepetitionDelimiter(delim);
    }
    
    /**
     * Retrieve the current database predefined connection that is used to help generate current database connectivity
     * at runtime when processing the outbound data. 
     * 
     * @return java.lang.String
     */
    public static String getPredefinedDataConnection() {
    	
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap<String, Object> th = otMaint.getTemplateHeader();
        // A missing or non-string value reads as "".
        String name = (GeneralUtil.getStringOrNull(th, "PREDEFINED_CONNECTION") != null) ? GeneralUtil.getStringOrNull(th, "PREDEFINED_CONNECTION") : "";
        
        return name;
    }
    
    /**
     * Set whether the user can dynamically this outbound template's target file path name at runtime via
     * BridgeGate Manager or via BridgeGate API.
     * 
     * @param b
     */
    public static void setAllowDynamicFileName(boolean b) {
    	
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap<String, Object> th = otMaint.getTemplateHeader();
        
        th.put("ALLOW_DYNAMIC_FILENAME", b ? "TRUE" : "FALSE");
    }
    
    /**
     * Returns whether the user can dynamically this outbound template's target file path name at runtime
     * BridgeGate Manager or via the BridgeGate API.
     * 
     * @return boolean
     */
    public static boolean getAllowDynamicFileName() {
    	
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap<String, Object> th = otMaint.getTemplateHeader();
        
        // Only the exact string "TRUE" counts; a missing key reads as false.
        return "TRUE".equals(GeneralUtil.getStringOrNull(th, "ALLOW_DYNAMIC_FILENAME"));
    }
    
    /**
     * Set whether to have the output Outbound template structured the same way as the selected inbound template.
     * 
     * @param b
     */
    public static void setUseInboundDelimiters(boolean b) {
    	
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap<String, Object> th = otMaint.getTemplateHeader();
        
        th.put("OVERRIDE_WITH_INBOUND_DEL", b ? "TRUE" : "FALSE");
    }
    
    /**
     * Returns whether to have the output Outbound template structured the same way as the selected inbound template.
     * 
     * @return boolean
     */
    public static boolean getUseInboundDelimiters() {
    	
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap<String, Object> th = otMaint.getTemplateHeader();
        
        return "TRUE".equals(GeneralUtil.getStringOrNull(th, "OVERRIDE_WITH_INBOUND_DEL"));
    }
    
    /**
     * Get the currently selected inbound template name that should be used together with this outbound template.
     * 
     * @return java.lang.String
     */
    public static String getInboundDependency() {
    	
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");    	
        return getInboundDependency(otMaint);
    }
    
    /**
     * Return the associated inbound template name for the given outbound template, in lower case.
     * @param otMaint
     * @return
     */
    public static String getInboundDependency(OutboundTemplateMaintenance otMaint) {
    	
    	String retVal = "";
        
        if (otMaint != null) {
            HashMap<String, Object> th = otMaint.getTemplateHeader();
            String dependency = GeneralUtil.safeCast(GeneralUtil.getStringOrNull(th, "DEPENDENCIES"), String.class).orNull();
            
            // A bare template name is qualified with the selected workflow group and stored back.
            if (dependency != null && dependency.indexOf("/") == -1) {
            	// A bare template name with no "/" is qualified as "<workflow
            	// group>/inbound_templates/<name>" and written back to the header, so later reads
            	// see the qualified form.
            	dependency = OutboundController.getSelectedWorkflowGroupName() + "/inbound_templates/" + dependency;
            	setInboundDependency(dependency);
            }
            
	        if ( dependency != null && dependency.trim().length() > 0 ) {
	           // A single trailing comma is dropped, e.g. "grp/inbound_templates/orders," becomes
	           // "grp/inbound_templates/orders".
	           if (dependency.endsWith(",")) {
	              dependency = dependency.substring(0, dependency.length() - 1);
	           }
	           if (dependency.indexOf("/") != -1) {
	              retVal = dependency.substring(dependency.lastIndexOf("/") + 1);
	           }
	           // The whole qualified path is what gets returned, lower-cased below, e.g.
	           // "Grp/inbound_templates/Orders" gives "grp/inbound_templates/orders". An empty or
	           // blank dependency gives "".
	           retVal = dependency;
	        }
        }
    	   
    	// Every caller gets a lower-cased value, so comparisons against it must also be
    	// lower-case.
    	return retVal.toLowerCase();
    }
    
    /**
     * Get the currently selected inbound template dependency inbound template group name.
     * 
     * @return java.lang.String
     */
    public static String getInboundDependencyGroup() {
    	
    	String retVal = "";
    	
    	try {
            String dependency = getInboundDependency();
            
            if (dependency == null) {
            	return "";
            }
            // The group is the text before the first "/", e.g. "grp/inbound_templates/orders"
            // gives "grp". A value without "/" gives "".
            if (dependency.indexOf("/") != -1) {
                retVal = dependency.substring(0, dependency.indexOf("/"));
            }
    	} catch (Exception e) {
			System.out.println("<DataProvider> getInboundDependencyGroup() " +
					"Unable to parse inbound template to retrieve template group: " + e.getMessage());
    	}

    	return retVal.toLowerCase();
    }
    
    /**
     * Get the currently selected inbound template dependency inbound template name.
     * 
     * @return java.lang.String
     */
    public static String getInboundDependencyTemplate() {
    	
    	String retVal = "";
    	
    	try {
            String template = getInboundDependency();
            
            if (template == null) {
            	return "";
            }
            
    		// The template is the text after the last "/", e.g. "grp/inbound_templates/orders"
    		// gives "orders". A value without "/" is returned whole, and "" stays "".
    		retVal = template.substring(template.lastIndexOf("/") + 1);
    	} catch (Exception e) {
			System.out.println("<DataProvider> getInboundDependencyTemplate() " +
					"Unable to parse inbound template to retrieve template group: " + e.getMessage());
    	}

    	return retVal;
    }
        
    /**
     * Retrieve whether to send all records for the entire outbound template at once, send each relation, or send one at a time.
     * 
     * @return java.lang.String
     */
    public static String getSendRecords() {
        
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap<String, Object> th = otMaint.getTemplateHeader();
        
        String relation = GeneralUtil.getStringOrNull(th, "SEND_EACH_RELATION");
        String rt = GeneralUtil.getStringOrNull(th, "PROCESS_RECORD_REAL_TIME");
        
        // A real-time flag of any kind takes precedence over the relation flag. "TRUE" means
        // immediate, and any other non-empty value means batch.
        if (rt != null && rt.length() > 0) {
        	if (rt.equals("TRUE")) {
        		return LocalizedText.getLocalizedString("LBL_EXECUTE_IMMEDIATE");
        	} else {
        		return LocalizedText.getLocalizedString("LBL_EXECUTE_BATCH");
        	}
        } else if (relation == null || relation.equals("FALSE")) {
        	return LocalizedText.getLocalizedString("LBL_ALL_AT_ONCE");
        } 
        
        return LocalizedText.getLocalizedString("LBL_ONE_AT_A_TIME");
    }
    
    /**
     * Retrieve whether all data is to be quoted.
     * 
     * @return boolean
     */
    public static boolean getQuoteAll() {
    	
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap<String, Object> th = otMaint.getTemplateHeader();
        
        String quoteData = GeneralUtil.getStringOrNull(th, "QUOTE_DATA");
        return "TRUE".equals(quoteData);
    }
    
    public static boolean getTrimAll() {
    	
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        
        String trims = otMaint.getTrimData();

        return "TRUE".equals(trims);
    }
    
    public static boolean getURLEncodeAll() {
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap<String, Object> th = otMaint.getTemplateHeader();
        String urlEncode = GeneralUtil.getStringOrNull(th, "URLENCODE");
        
        return "TRUE".equals(urlEncode);
    }
    
    public static boolean getEscapeAll() {
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap<String, Object> th = otMaint.getTemplateHeader();
        // The key is the enum constant's name, the same name that setCheckboxAllFields stores.
        String escapeData = GeneralUtil.getStringOrNull(th, FieldProperty.ESCAPE_DATA.toString());
        
        return "TRUE".equals(escapeData);
    }
    
    public static boolean getIncludeNullAll() {
    	
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap<String, Object> tempHdr = otMaint.getTemplateHeader();
        String inclNullAll = GeneralUtil.getStringOrNull(tempHdr, "INCLUDE_NULL_ALL");

        return "TRUE".equals(inclNullAll);
    }
    
    public static boolean getIncludeNull() {
    	
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap<String, Object> tempHdr = otMaint.getTemplateHeader();
        String inclNull = GeneralUtil.getStringOrNull(tempHdr, "INCLUDE_NULL");

        return "TRUE".equals(inclNull);
    }
    
    public static boolean getKeepOriginalDataOnConversionError() {
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap<String, Object> th = otMaint.getTemplateHeader();

        String originalData = GeneralUtil.getStringOrNull(th, "KEEP_ORIG_DATA_ON_ERROR");

        return "TRUE".equals(originalData);
    }

    public static boolean getSendDataIfBodyIsEmpty() {
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap<String, Object> th = otMaint.getTemplateHeader();

        String sendIfEmpty = GeneralUtil.getStringOrNull(th, "SEND_DATA_IF_EMPTY_BODY");

        return "TRUE".equals(sendIfEmpty);
    }
    
    public static String getDefaultEncoding()  {
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        if (otMaint == null) {
            return null;
        }
        HashMap<String, Object> th = otMaint.getTemplateHeader();
        return GeneralUtil.getStringOrNull(th, "DEFAULT_ENCODING");
    }
    
    
    public static void setDefaultEncoding(String encoding)  {
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        if (otMaint == null) {
            return;
        }
        if (encoding == null) {
            // A null encoding removes the key rather than storing null, so getDefaultEncoding then
            // returns null.
            otMaint.getTemplateHeader().remove("DEFAULT_ENCODING");
            return;
        }
        otMaint.getTemplateHeader().put("DEFAULT_ENCODING", encoding);
    }

    public static boolean getRemoveTrailingEmptyDelimiters() {
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap<String, Object> th = otMaint.getTemplateHeader();
        String removeTrailing = GeneralUtil.getStringOrNull(th, "REMOVE_TRAILING_FIELD_DELIMITERS");

        return "TRUE".equals(removeTrailing);
    }

    public static boolean getSuppAttribForMissingFieldIdent() {
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        String suppress = otMaint.getSuppAttribMissngFldIdent();

        return "TRUE".equals(suppress);
    }

    public static boolean getDoNotIncrementInternalRelationCount() {
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap<String, Object> th = otMaint.getTemplateHeader();
        String relCount = GeneralUtil.getStringOrNull(th, "INCREMENT_RELATION_COUNT");
        // The header stores the opposite sense: "FALSE" under INCREMENT_RELATION_COUNT means "do
        // not increment". A missing key reads as false.
        return (relCount != null && relCount.equals("FALSE"));
    }

    public static boolean getFillCharacterValidation() {
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap<String, Object> th = otMaint.getTemplateHeader();
        String fillCharacterValidation = GeneralUtil.getStringOrNull(th, "FILL_CHARACTER_VALIDATION");
        // Boolean.valueOf accepts any case of "true" and treats null as false, unlike the exact
        // "TRUE" checks elsewhere.
        return Boolean.valueOf(fillCharacterValidation);
    }
    
    
    public static com.norsalor.bridgegate.Record getRecordByType(String recordType) {
    	// Get the Combined Record our object that contains information about the mapName,
    	// along with the other items necessary to correctly describe what the user is trying
    	// to combine together.
        // Find its full type data.
        com.norsalor.bridgegate.Record combinedRecords = (com.norsalor.bridgegate.Record) Session.getAttribute("COMBINED_RECORDS");
        // The combined record set is created empty and stored on first use, so later callers share
        // the same instance.
        if (combinedRecords == null) {
            combinedRecords = new com.norsalor.bridgegate.Record();
            Session.setAttribute("COMBINED_RECORDS", combinedRecords);
        }
        // A "/" in the type means it is parent-qualified, e.g. "Order/Item", and the lookup must
        // split it.
        boolean splitRecordType = (recordType != null) ? recordType.contains("/") : false;

        return combinedRecords.getRecordByType(recordType, splitRecordType);
    }
    
    /**
     * Set the boolean value for the field level encoding manufacturer override text field delimiter flag in
     * XML.  When set to true, then individual fields within a mapped record, variable or variable collection
     * may have their own encoding manufacturer used, which will dicate how their text field delimiters are 
     * processed.
     * <p>
     * Not applicable for non-XML data type templates.
     * 
     * @param b boolean
     */
    public static void setOverrideEncodingAtFieldLevel(boolean b) {
    	
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        
        if (otMaint == null) {
    		return;
    	}
        
        HashMap<String, Object> th = otMaint.getTemplateHeader();
        th.put("OVERRIDE_FIELD_LEVEL_ENCODING", b ? "TRUE" : "FALSE");
    }
    
    /**
     * Return the boolean value for the field level encoding manufacturer override text field delimiter flag in
     * XML.  When set to true, then individual fields within a mapped record, variable or variable collection
     * may have their own encoding manufacturer used, which will dicate how their text field delimiters are 
     * processed.
     * <p>
     * Not applicable for non-XML data type templates.
     * 
     * @return boolean
     */
    public static boolean getOverrideEncodingAtFieldLevel() {

        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        
        if (otMaint == null) {
    		return false;
    	}

        HashMap<String, Object> th = otMaint.getTemplateHeader();
        
        // Only an exact "TRUE" enables field-level overrides; no template or no header reads as
        // false.
        return "TRUE".equals((th != null) ? GeneralUtil.getStringOrNull(th, "OVERRIDE_FIELD_LEVEL_ENCODING") : "FALSE");
    }
    
    /**
     * Returns any plugins that have been used in the current outbound template for which we are 
     * maintaining.
     * 
     * @return java.lang.String array
     */
    public static String[] getPluginsFound() {

    	HashMap<String, Plugin> pluginMap = new HashMap<String, Plugin>();

    	Tree headerTree = OutboundController.getHeaderTree();
		// Get the top-level items.
    	TreeItem[] children = headerTree.getItems();
		
    	// Because the depth of a tree is unknown, we will use recursion to retrieve all children of
    	// the outbound template to pull out the mapName for any plugin items found, to build the list
    	// of returned mapNames to the caller.
		for (int i = 0; i < children.length; i++) {

            TreeItem item = children[i];

            // CustomDBField items are excluded here even though they are Plugins; they are
            // collected by getCustomDBFieldsFound instead.
            if (item.getData() instanceof Plugin && ! (item.getData() instanceof CustomDBField)) {
                TreeItem parentItem = item.getParentItem();

                // Top-level Header plugins count only under a Loop whose ancestors are all
                // non-looping. Body and Trailer plugins, and everything nested, are counted
                // without that check.
                if (parentItem != null && parentItem.getData() instanceof Loop) {
                    boolean okToAdd = areAllParentRecordsNonLooping(parentItem);
                    if (okToAdd) {
                        Plugin plugin = (Plugin) item.getData();
                        try {
                            ArrayList<?> list = plugin.getOutboundFieldList();
                            if (list != null) {
                                for (int j = 0; j < list.size(); j++) {
                                    Field field = (Field) list.get(j);
                                    String recordType = field.getRecordType();
                                    String mapName = field.getMapName();
                                    if (recordType != null && recordType.length() > 0) {
                                        if (mapName != null && mapName.length() > 0) {
                                            // Only fields with both a record type and a map name
                                            // are listed. The map name is the key, so the same
                                            // name from two plugins keeps the later plugin.
                                            pluginMap.put(mapName, plugin);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            System.out.println("Exception adding plugin map names to combinedRecords: " + e.getMessage());
                        }
                    }
                }
            }

            // Recurse into any children.
            if (item.getItemCount() > 0) {
                getPluginsFoundRecurse(item, pluginMap, false);
            }
        }

        // Now iterate through the Body section of the grid and retrieve all plugin map names.
    	Tree bodyTree = OutboundController.getBodyTree();
		// Get the top-level items.
    	children = bodyTree.getItems();
		
		for (int i = 0; i < children.length; i++) {

            TreeItem item = children[i];

            if (item.getData() instanceof Plugin && ! (item.getData() instanceof CustomDBField)) {
                Plugin plugin = (Plugin) item.getData();
                try {
                    ArrayList<?> list = plugin.getOutboundFieldList();
                    if (list != null) {
                        for (int j = 0; j < list.size(); j++) {
                            Field field = (Field) list.get(j);
                            String recordType = field.getRecordType();
                            String mapName = field.getMapName();
                            if (recordType != null && recordType.length() > 0) {
                                if (mapName != null && mapName.length() > 0) {
                                    pluginMap.put(mapName, plugin);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    System.out.println("Exception adding plugin map names to combinedRecords: " + e.getMessage());
                }
            }

            // Recurse into any children.
            if (item.getItemCount() > 0) {
                getPluginsFoundRecurse(item, pluginMap, false);
            }
        }

        // The Trailer is only scanned when neither the Body nor the Header section is the current
        // one.
        if (!OutboundController.isBody() && !OutboundController.isHeader()) {
            // Now iterate through the Trailer section of the grid and retrieve all plugin map names.
            Tree trailerTree = OutboundController.getTrailerTree();
            // Get the top-level items.
            children = trailerTree.getItems();

            for (int i = 0; i < children.length; i++) {

                TreeItem item = children[i];

                if (item.getData() instanceof Plugin && ! (item.getData() instanceof CustomDBField)) {
                    Plugin plugin = (Plugin) item.getData();
                    try {
                        ArrayList<?> list = plugin.getOutboundFieldList();
                        if (list != null) {
                            for (int j = 0; j < list.size(); j++) {
                                Field field = (Field) list.get(j);
                                String recordType = field.getRecordType();
                                String mapName = field.getMapName();
                                if (recordType != null && recordType.length() > 0) {
                                    if (mapName != null && mapName.length() > 0) {
                                        pluginMap.put(mapName, plugin);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("Exception adding plugin map names to combinedRecords: " + e.getMessage());
                    }
                }

                // Recurse into any children.
                if (item.getItemCount() > 0) {
                    getPluginsFoundRecurse(item, pluginMap, false);
                }
            }
        }

        // The map's key order is undefined, so callers must not rely on the order of this array.
        String[] retVal = new String[pluginMap.size()];
    	int count = 0;
    	
    	// Copy the collected keys into the returned array.
    	Iterator<String> it = pluginMap.keySet().iterator();
    	while (it.hasNext()) {
            String key = it.next();
            retVal[count++] = key;
        }

        return retVal;
    }
    
    /**
     * Helper method to iterate through the specified TreeItem's children to retrieve all used plugin map names.
     * 
     * @param parentItem
     * @param pluginMap
     * @param useHeaderRule
     */
    private static void getPluginsFoundRecurse(TreeItem parentItem, 
    		HashMap<String, Plugin> pluginMap, boolean useHeaderRule) {

    	TreeItem[] children = parentItem.getItems();
        for (int i = 0; i < children.length; i++) {
            TreeItem item = children[i];

            if (item.getData() instanceof Plugin && ! (item.getData() instanceof CustomDBField)) {
                try {
                    Plugin plugin = (Plugin) item.getData();
                    if (useHeaderRule) {
                        // This overwrites the parameter, so the ancestor check starts at the
                        // item's own parent rather than at the item passed in.
                        parentItem = item.getParentItem();

                        if (parentItem != null && parentItem.getData() instanceof Loop) {
                            boolean okToAdd = areAllParentRecordsNonLooping(parentItem);
                            if (okToAdd) {
                                ArrayList<?> list = plugin.getOutboundFieldList();
                                if (list != null) {
                                    for (int j = 0; j < list.size(); j++) {
                                        Field field = (Field) list.get(j);
                                        String recordType = field.getRecordType();
                                        String mapName = field.getMapName();
                                        if (recordType != null && recordType.length() > 0) {
                                            if (mapName != null && mapName.length() > 0) {
                                                pluginMap.put(mapName, plugin);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        ArrayList<?> list = plugin.getOutboundFieldList();
                        if (list != null) {
                            for (int j = 0; j < list.size(); j++) {
                                Field field = (Field) list.get(j);
                                String recordType = field.getRecordType();
                                String mapName = field.getMapName();
                                if (recordType != null && recordType.length() > 0) {
                                    if (mapName != null && mapName.length() > 0) {
                                        pluginMap.put(mapName, plugin);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    System.out.println("Exception adding plugin map names to combinedRecords: " + e.getMessage());
                }
            }

    		// Recurse into any children.
    		if (item.getItemCount() > 0) {
    			getPluginsFoundRecurse(item, pluginMap, useHeaderRule);
    		}
    	}
    }

    /**
     * Returns any segment counts that have been used in the current outbound template for which we are
     * maintaining.
     *
     * @return java.lang.String array
     */
    public static String[] getSegmentCountsFound() {

        HashMap<String, Loop> countMap = new HashMap<String, Loop>();

        Tree headerTree = OutboundController.getHeaderTree();
        // Get the top-level items.
        TreeItem[] children = headerTree.getItems();

        // Because the depth of a tree is unknown, we will use recursion to retrieve all children of
        // the outbound template to pull out the description of any segment counting loops found, to build the list
        // returned to the caller.
        for (int i = 0; i < children.length; i++) {

            TreeItem item = children[i];

            if (item.getData() instanceof Loop) {
                Loop loop = (Loop) item.getData();
                if (loop.isCountSegments()) {
                    countMap.put(loop.getDescription(), loop);
                } else if (loop.getDescription() != null && loop.getDescription().startsWith("ST")) {
                    loop.setCountSegments(true);
                    countMap.put(loop.getDescription(), loop);
                }
            }

            // Recurse into any children.
            if (item.getItemCount() > 0) {
                // Only top-level Header items get the non-looping-parent check. Nested items are
                // passed with useHeaderRule false and are all counted.
                getSegmentCountsFoundRecurse(item, countMap, false);
            }
        }

        // Now iterate through the Body section of the grid and retrieve all segment counts.
        Tree bodyTree = OutboundController.getBodyTree();
        // Get the top-level items.
        children = bodyTree.getItems();

        for (int i = 0; i < children.length; i++) {

            TreeItem item = children[i];

            if (item.getData() instanceof Loop) {
                Loop loop = (Loop) item.getData();
                if (loop.isCountSegments()) {
                    countMap.put(loop.getDescription(), loop);
                } else if (loop.getDescription() != null && loop.getDescription().startsWith("ST")) {
                    loop.setCountSegments(true);
                    countMap.put(loop.getDescription(), loop);
                }
            }

            // Recurse into any children.
            if (item.getItemCount() > 0) {
                getSegmentCountsFoundRecurse(item, countMap, false);
            }
        }

        if (!OutboundController.isBody() && !OutboundController.isHeader()) {
            // Now iterate through the Trailer section of the grid and retrieve all segment counts.
            Tree trailerTree = OutboundController.getTrailerTree();
            // Get the top-level items.
            children = trailerTree.getItems();

            for (int i = 0; i < children.length; i++) {

                TreeItem item = children[i];

                if (item.getData() instanceof Loop) {
                    Loop loop = (Loop) item.getData();
                    if (loop.isCountSegments()) {
                        countMap.put(loop.getDescription(), loop);
                    } else if (loop.getDescription() != null && loop.getDescription().startsWith("ST")) {
                        loop.setCountSegments(true);
                        countMap.put(loop.getDescription(), loop);
                    }
                }

                // Recurse into any children.
                if (item.getItemCount() > 0) {
                    getSegmentCountsFoundRecurse(item, countMap, false);
                }
            }
        }

        // Keys come from a HashMap, so the returned order is not defined and duplicate
        // descriptions collapse into one entry. A null description is kept as a key.
        String[] retVal = new String[countMap.size()];
        int count = 0;

        // Copy the collected keys into the returned array.
        Iterator<String> it = countMap.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            retVal[count++] = key;
        }

        return retVal;
    }

    /**
     * Helper method to iterate through the specified TreeItem's children to retrieve all used segment counts.
     *
     * @param parentItem
     * @param countMap
     * @param useHeaderRule
     */
    private static void getSegmentCountsFoundRecurse(TreeItem parentItem,
                                       HashMap<String, Loop> countMap, boolean useHeaderRule) {

        TreeItem[] children = parentItem.getItems();
        for (int i = 0; i < children.length; i++) {
            TreeItem item = children[i];

            if (item.getData() instanceof Loop) {
                Loop loop = (Loop) item.getData();
                if (loop.isCountSegments()) {
                    countMap.put(loop.getDescription(), loop);
                } else if (loop.getDescription() != null && loop.getDescription().startsWith("ST")) {
                    loop.setCountSegments(true);
                    countMap.put(loop.getDescription(), loop);
                }
            }

            // Recurse into any children.
            if (item.getItemCount() > 0) {
                getSegmentCountsFoundRecurse(item, countMap, useHeaderRule);
            }
        }
    }

    /**
     * Returns any global segment counts that have been used in the current outbound template for which we are
     * maintaining.
     *
     * @return java.lang.String array
     */
    public static String[] getGlobalSegmentCountsFound() {

        HashMap<String, Loop> countMap = new HashMap<String, Loop>();

        Tree headerTree = OutboundController.getHeaderTree();
        // Get the top-level items.
        TreeItem[] children = headerTree.getItems();

        // Because the depth of a tree is unknown, we will use recursion to retrieve all children of
        // the outbound template to pull out the description of any global segment counting loops found, to build
        // the list returned to the caller.
        for (int i = 0; i < children.length; i++) {

            TreeItem item = children[i];

            if (item.getData() instanceof Loop) {
                Loop loop = (Loop) item.getData();
                if (loop.isGlobalCountSegments()) {
                    countMap.put(loop.getDescription(), loop);
                } else if (loop.getDescription() != null && loop.getDescription().startsWith("ST")) {
                    loop.setGlobalCountSegments(true);
                    countMap.put(loop.getDescription(), loop);
                }
            }

            // Recurse into any children.
            if (item.getItemCount() > 0) {
                getGlobalSegmentCountsFoundRecurse(item, countMap, false);
            }
        }

        // Now iterate through the Body section of the grid and retrieve all global segment counts.
        Tree bodyTree = OutboundController.getBodyTree();
        // Get the top-level items.
        children = bodyTree.getItems();

        for (int i = 0; i < children.length; i++) {

            TreeItem item = children[i];

            if (item.getData() instanceof Loop) {
                Loop loop = (Loop) item.getData();
                if (loop.isGlobalCountSegments()) {
                    countMap.put(loop.getDescription(), loop);
                } else if (loop.getDescription() != null && loop.getDescription().startsWith("ST")) {
                    loop.setGlobalCountSegments(true);
                    countMap.put(loop.getDescription(), loop);
                }
            }

            // Recurse into any children.
            if (item.getItemCount() > 0) {
                getGlobalSegmentCountsFoundRecurse(item, countMap, false);
            }
        }

        if (!OutboundController.isBody() && !OutboundController.isHeader()) {
            // Now iterate through the Trailer section of the grid and retrieve all global segment counts.
            Tree trailerTree = OutboundController.getTrailerTree();
            // Get the top-level items.
            children = trailerTree.getItems();

            for (int i = 0; i < children.length; i++) {

                TreeItem item = children[i];

                if (item.getData() instanceof Loop) {
                    Loop loop = (Loop) item.getData();
                    if (loop.isGlobalCountSegments()) {
                        countMap.put(loop.getDescription(), loop);
                    } else if (loop.getDescription() != null && loop.getDescription().startsWith("ST")) {
                        loop.setGlobalCountSegments(true);
                        countMap.put(loop.getDescription(), loop);
                    }
                }

                // Recurse into any children.
                if (item.getItemCount() > 0) {
                    getGlobalSegmentCountsFoundRecurse(item, countMap, false);
                }
            }
        }

        String[] retVal = new String[countMap.size()];
        int count = 0;

        // Copy the collected keys into the returned array.
        Iterator<String> it = countMap.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            retVal[count++] = key;
        }

        return retVal;
    }

    /**
     * Helper method to iterate through the specified TreeItem's children to retrieve all used global segment counts.
     *
     * @param parentItem
     * @param countMap
     * @param useHeaderRule
     */
    private static void getGlobalSegmentCountsFoundRecurse(TreeItem parentItem,
                                                     HashMap<String, Loop> countMap, boolean useHeaderRule) {

        TreeItem[] children = parentItem.getItems();
        for (int i = 0; i < children.length; i++) {
            TreeItem item = children[i];

            if (item.getData() instanceof Loop) {
                Loop loop = (Loop) item.getData();
                if (loop.isGlobalCountSegments()) {
                    countMap.put(loop.getDescription(), loop);
                } else if (loop.getDescription() != null && loop.getDescription().startsWith("ST")) {
                    loop.setGlobalCountSegments(true);
                    countMap.put(loop.getDescription(), loop);
                }
            }

            // Recurse into any children.
            if (item.getItemCount() > 0) {
                getGlobalSegmentCountsFoundRecurse(item, countMap, useHeaderRule);
            }
        }
    }

    /**
     * Returns any loop counts that have been used in the current outbound template for which we are
     * maintaining.
     *
     * @return java.lang.String array
     */
    public static String[] getLoopCountsFound() {

    	HashMap<String, Loop> countMap = new HashMap<String, Loop>();

    	Tree headerTree = OutboundController.getHeaderTree();
		// Get the top-level items.
    	TreeItem[] children = headerTree.getItems();
		
    	// Because the depth of a tree is unknown, we will use recursion to retrieve all children of
    	// the outbound template to pull out the description of any loop counting loops found, to build the list
    	// returned to the caller.
		for (int i = 0; i < children.length; i++) {

			TreeItem item = children[i];
			
			if (item.getData() instanceof Loop) {
				Loop loop = (Loop) item.getData();
				if (loop.isCountLoops()) {
					countMap.put(loop.getDescription(), loop);
				}
			}
			
    		// Recurse into any children.
    		if (item.getItemCount() > 0) {
    			getLoopCountsFoundRecurse(item, countMap, false);
    		}
    	}

        // Now iterate through the Body section of the grid and retrieve all loop counts.
    	Tree bodyTree = OutboundController.getBodyTree();
		// Get the top-level items.
    	children = bodyTree.getItems();
		
		for (int i = 0; i < children.length; i++) {

			TreeItem item = children[i];
			
			if (item.getData() instanceof Loop) {
				Loop loop = (Loop) item.getData();
				if (loop.isCountLoops()) {
					countMap.put(loop.getDescription(), loop);
				}
			}
			
    		// Recurse into any children.
    		if (item.getItemCount() > 0) {
    			getLoopCountsFoundRecurse(item, countMap, false);
    		}
    	}

        if (!OutboundController.isBody() && !OutboundController.isHeader()) {
            // Now iterate through the Trailer section of the grid and retrieve all loop counts.
            Tree trailerTree = OutboundController.getTrailerTree();
            // Get the top-level items.
            children = trailerTree.getItems();

            for (int i = 0; i < children.length; i++) {

                TreeItem item = children[i];

                if (item.getData() instanceof Loop) {
                    Loop loop = (Loop) item.getData();
                    if (loop.isCountLoops()) {
                        countMap.put(loop.getDescription(), loop);
                    }
                }

                // Recurse into any children.
                if (item.getItemCount() > 0) {
                    getLoopCountsFoundRecurse(item, countMap, false);
                }
            }
        }

        String[] retVal = new String[countMap.size()];
    	int count = 0;
    	
    	// Copy the collected keys into the returned array.
    	Iterator<String> it = countMap.keySet().iterator();
    	while (it.hasNext()) {
            String key = it.next();
            retVal[count++] = key;
        }

        return retVal;
    }

    /**
     * Helper method to iterate through the specified TreeItem's children to retrieve all used loop counts.
     * 
     * @param parentItem
     * @param countMap
     * @param useHeaderRule
     */
    private static void getLoopCountsFoundRecurse(TreeItem parentItem,
    		HashMap<String, Loop> countMap, boolean useHeaderRule) {
    	
    	TreeItem[] children = parentItem.getItems();
        for (TreeItem item : children) {

			if (item.getData() instanceof Loop) {
				Loop loop = (Loop) item.getData();
				if (loop.isCountLoops()) {
					countMap.put(loop.getDescription(), loop);
				}
			}

			// Recurse into any children.
			if (item.getItemCount() > 0) {
				getLoopCountsFoundRecurse(item, countMap, useHeaderRule);
			}
        }
    }
	
	public static String[] getCustomDBFieldsFound(String type) {

    	HashMap<String, CustomDBField> seqMap = new HashMap<String, CustomDBField>();

    	Tree headerTree = OutboundController.getHeaderTree();
		// Get the top-level items.
    	TreeItem[] children = headerTree.getItems();
		
    	// Because the depth of a tree is unknown, we will use recursion to retrieve all children of
    	// the outbound template to pull out the mapName for any custom database items found, to build the list
    	// of returned mapNames to the caller.
		for (int i = 0; i < children.length; i++) {

			TreeItem item = children[i];
			
			if (item.getData() instanceof CustomDBField) {
				CustomDBField field = (CustomDBField) item.getData();
				// A null type collects names of QUERY fields. Any other type collects the map
				// names of that type's outbound fields.
				if (type == null) {
					if ("QUERY".equals(field.getType())) {
						if (field.getName() != null) {
							seqMap.put(field.getName(), field);
						}
					}
				} else {
					if (type.equals(field.getType())) {
						TreeItem parentItem = item.getParentItem();
						if (parentItem != null && parentItem.getData() instanceof Loop) {
							boolean okToAdd = areAllParentRecordsNonLooping(parentItem);
							if (okToAdd) {
								// In the Header top level every outbound field map name is added,
								// while top-level Body and Trailer items add only the first one.
								ArrayList<?> outboundFieldList = field.getOutboundFieldList();
								if (outboundFieldList != null && outboundFieldList.size() > 0) {
									for (int j = 0; j < outboundFieldList.size(); j++) {
										Field OUTfield = (Field)outboundFieldList.get(j);
										seqMap.put(OUTfield.getMapName(),field);
									}
								}
							}
						}
					}
				}
			}
			
    		// Recurse into any children.
    		if (item.getItemCount() > 0) {
    			getCustomDBfieldsFoundRecurse(item, seqMap, type, false);
    		}
    	}

        // Now iterate through the Body section of the grid and retrieve all custom database map names.
    	Tree bodyTree = OutboundController.getBodyTree();
		// Get the top-level items.
    	children = bodyTree.getItems();
		
		for (int i = 0; i < children.length; i++) {

			TreeItem item = children[i];
			
			if (item.getData() instanceof CustomDBField) {
				CustomDBField field = (CustomDBField) item.getData();
				if (type == null) {
					if ("QUERY".equals(field.getType())) {
						if (field.getName() != null) {
							seqMap.put(field.getName(), field);
						}
					}
				} else {
					if (type.equals(field.getType())) {
						ArrayList<?> outboundFieldList = field.getOutboundFieldList();
						if (outboundFieldList != null && outboundFieldList.size() > 0) {
							// Only the first outbound field's map name is recorded for a top-level
							// Body item.
							Field OUTfield = (Field)outboundFieldList.get(0);
							seqMap.put(OUTfield.getMapName(),field);
						}
					}
				}
		    }
			
    		// Recurse into any children.
    		if (item.getItemCount() > 0) {
    			getCustomDBfieldsFoundRecurse(item, seqMap, type, false);
    		}
    	}

        if (!OutboundController.isBody() && !OutboundController.isHeader()) {
            // Now iterate through the Trailer section of the grid and retrieve all custom database map names.
            Tree trailerTree = OutboundController.getTrailerTree();
            // Get the top-level items.
            children = trailerTree.getItems();

            for (int i = 0; i < children.length; i++) {

                TreeItem item = children[i];

                if (item.getData() instanceof CustomDBField) {
                    CustomDBField field = (CustomDBField) item.getData();
                    if (type == null) {
                        if ("QUERY".equals(field.getType())) {
                            if (field.getName() != null) {
                                seqMap.put(field.getName(), field);
                            }
                        }
                    } else {
                        if (type.equals(field.getType())) {
                            ArrayList<?> outboundFieldList = field.getOutboundFieldList();
                            if (outboundFieldList != null && outboundFieldList.size() > 0) {
                                Field OUTfield = (Field) outboundFieldList.get(0);
                                seqMap.put(OUTfield.getMapName(), field);
                            }
                        }
                    }
                }

                // Recurse into any children.
                if (item.getItemCount() > 0) {
                    getCustomDBfieldsFoundRecurse(item, seqMap, type, false);
                }
            }
        }

        String[] retVal = new String[seqMap.size()];
    	int count = 0;
    	
    	// Copy the collected keys into the returned array.
    	Iterator<String> it = seqMap.keySet().iterator();
    	while (it.hasNext()) {
            String key = it.next();
            retVal[count++] = key;
        }

        return retVal;
    }
    
    /**
     * Helper method to iterate through the specified TreeItem's children to retrieve all used custom database map names.
     * 
     * @param parentItem
     * @param seqMap
     * @param type
     * @param useHeaderRule
     */
    private static void getCustomDBfieldsFoundRecurse(TreeItem parentItem, 
    		HashMap<String, CustomDBField> seqMap, String type, boolean useHeaderRule) {
    	
    	TreeItem[] children = parentItem.getItems();
        for (int i = 0; i < children.length; i++) {
            TreeItem item = children[i];

			if (item.getData() instanceof CustomDBField) {
				CustomDBField field = (CustomDBField) item.getData();
				if (type == null) {
					if ("QUERY".equals(field.getType())) {
						if (field.getName() != null) {
							seqMap.put(field.getName(), field);
						}
					}
				} else {
					if (type.equals(field.getType())) {
                        if (useHeaderRule) {
                            // This overwrites the parameter, so the ancestor check starts at the
                            // item's own parent rather than at the item passed in.
                            parentItem = item.getParentItem();
                            if (parentItem != null && parentItem.getData() instanceof Loop) {
                                boolean okToAdd = areAllParentRecordsNonLooping(parentItem);
                                if (okToAdd) {
                                    ArrayList<?> outboundFieldList = field.getOutboundFieldList();
                                    if (outboundFieldList != null && outboundFieldList.size() > 0) {
                                        for (int j = 0; j < outboundFieldList.size(); j++) {
                                            Field OUTfield = (Field) outboundFieldList.get(j);
                                            seqMap.put(OUTfield.getMapName(), field);
                                        }
                                    }
                                }
                            }
                        } else {
                            ArrayList<?> outboundFieldList = field.getOutboundFieldList();
                            if (outboundFieldList != null && outboundFieldList.size() > 0) {
                                for (int j = 0; j < outboundFieldList.size(); j++) {
                                    Field OUTfield = (Field) outboundFieldList.get(j);
                                    seqMap.put(OUTfield.getMapName(), field);
                                }
                            }
                        }
					}
				}
		    }

			// Recurse into any children.
			if (item.getItemCount() > 0) {
				getCustomDBfieldsFoundRecurse(item, seqMap, type, useHeaderRule);
			}
        }
    }
    
    /**
     * Return true if all parent Records are not set to be designated as looping, thus making their 
     * execution looping.
     * 
     * @param parentItem
     * @return
     */
    static boolean areAllParentRecordsNonLooping(TreeItem parentItem) {

        // The walk goes upward from the given item, as long as each Loop is single. Reaching the
        // top through single loops gives true.
        if (parentItem != null && parentItem.getData() instanceof Loop) {

            Loop loop = (Loop) parentItem.getData();

            if (loop.isSingle()) {
                if (parentItem.getParentItem() != null) {
                    return areAllParentRecordsNonLooping(parentItem.getParentItem());
                }
                return true;
            }

            // A looping parent is only accepted when the current target is a database.
            return OutboundController.isDatabase();
        }
        return false;
    }

	/**
	 * Returns any variables that have been used in the current outbound template for which we are 
	 * maintaining.
	 * 
	 * @return java.lang.String array
	 */
	protected static String[]  getVariablesFound(boolean returnVariableCollections) {
		// Map is used so that we can use the mapName as the key and thus we do not allow duplicates.
		HashMap<String, VariableList> varMap = new HashMap<String, VariableList>();
		
		Tree headerTree = OutboundController.getHeaderTree();
		// Get the top-level items.
    	TreeItem[] children = headerTree.getItems();
		
    	// Because the depth of a tree is unknown, we will use recursion to retrieve all children of
    	// the outbound template to pull out the mapName for any variables found, to build the list
    	// of returned mapNames to the caller.
		for (int i = 0; i < children.length; i++) {

			TreeItem item = children[i];
			
			if (item.getData() instanceof VariableList) {
				VariableList var = (VariableList) item.getData();
				if (var.getName() != null) {
					TreeItem parentItem = item.getParentItem();
					// Top-level Header variables count only under a non-looping Loop; a top-level
					// Header item has no parent item, so it is skipped here.
					if (parentItem != null && parentItem.getData() instanceof Loop) {
						boolean okToAdd = areAllParentRecordsNonLooping(parentItem);
						if (okToAdd) {
							if (returnVariableCollections) {
								if (var.isVariableCollection()) {
									varMap.put(var.getName(), var);									
								}
							} else {
								if (!var.isVariableCollection()) {
									varMap.put(var.getName(), var);									
								}
							}
						}
					}
				}
			}
			
			// Recurse into any children.
			if (item.getItemCount() > 0) {
				getVariablesFoundRecurse(item, varMap, false, returnVariableCollections);
			}
		}

		// Now iterate through the Body section of the grid and retrieve all variable names.
		Tree bodyTree = OutboundController.getBodyTree();
		// Get the top-level items.
    	children = bodyTree.getItems();
		
		for (int i = 0; i < children.length; i++) {

			TreeItem item = children[i];
			
			if (item.getData() instanceof VariableList) {
				VariableList var = (VariableList) item.getData();
				if (var.getName() != null) {
					if (returnVariableCollections) {
						if (var.isVariableCollection()) {
							varMap.put(var.getName(), var);									
						}
					} else {
						if (!var.isVariableCollection()) {
							varMap.put(var.getName(), var);									
						}
					}
				}
			}
			
			// Recurse into any children.
			if (item.getItemCount() > 0) {
				getVariablesFoundRecurse(item, varMap, false, returnVariableCollections);
			}
		}

        if (!OutboundController.isBody() && !OutboundController.isHeader()) {
            // Now iterate through the Trailer section of the grid and retrieve all variable names.
            Tree trailerTree = OutboundController.getTrailerTree();
            // Get the top-level items.
            children = trailerTree.getItems();

            for (int i = 0; i < children.length; i++) {

                TreeItem item = children[i];

                if (item.getData() instanceof VariableList) {
                    VariableList var = (VariableList) item.getData();
                    if (var.getName() != null) {
                        if (returnVariableCollections) {
                            if (var.isVariableCollection()) {
                                varMap.put(var.getName(), var);
                            }
                        } else {
                            if (!var.isVariableCollection()) {
                                varMap.put(var.getName(), var);
                            }
                        }
                    }
                }

                // Recurse into any children.
                if (item.getItemCount() > 0) {
                    getVariablesFoundRecurse(item, varMap, false, returnVariableCollections);
                }
            }
        }

		ArrayList<String> sortableList = new ArrayList<>();
		Iterator<String> it = varMap.keySet().iterator();
		while(it.hasNext()) {
			String key = it.next();
			sortableList.add(key);
		}
		// Unlike the other collectors, this result is sorted case-insensitively, so the combo
		// lists variables in a stable order.
		Collections.sort(sortableList, String.CASE_INSENSITIVE_ORDER);
		return sortableList.toArray(new String[0]);
	}
	

	/**
	 * Helper method to iterate through the specified TreeItem's children to retrieve all used variable names.
	 * 
	 * @param parentItem
	 * @param varMap
	 * @param useHeaderRule
	 * @param returnVariableCollections
	 */
	private static void getVariablesFoundRecurse(TreeItem parentItem, 
			HashMap<String, VariableList> varMap, boolean useHeaderRule, boolean returnVariableCollections) {

		TreeItem[] children = parentItem.getItems();
		for (TreeItem item : children) {
			if (item.getData() instanceof VariableList) {
				VariableList var = (VariableList) item.getData();
                if (useHeaderRule) {
                    parentItem = item.getParentItem();
                    if (parentItem != null && parentItem.getData() instanceof Loop) {
                        boolean okToAdd = areAllParentRecordsNonLooping(parentItem);
                        if (okToAdd) {
                            if (returnVariableCollections) {
                                if (var.isVariableCollection()) {
                                    varMap.put(var.getName(), var);
                                }
                            } else {
                                if (!var.isVariableCollection()) {
                                    varMap.put(var.getName(), var);
                                }
                            }
                        }
                    }
                } else {
                    // Variables with a null name are skipped here, but the header-rule branch
                    // above does not check the name.
                    if (var.getName() != null) {
                        if (returnVariableCollections) {
                            if (var.isVariableCollection()) {
                                varMap.put(var.getName(), var);
                            }
                        } else {
                            if (!var.isVariableCollection()) {
                                varMap.put(var.getName(), var);
                            }
                        }
                    }
                }
			}
			// Recurse into any children.
			if (item.getItemCount() > 0) {
				getVariablesFoundRecurse(item, varMap, useHeaderRule, returnVariableCollections);
			}
		}
	}


	/**
	 * Return all records (including nested records) visible from the specified area of the template.
	 * 
	 * @param type
	 * @return
	 */
	public static ArrayList<com.norsalor.bridgegate.Record> getCombinedRecordTypes(String type) {
        ArrayList<com.norsalor.bridgegate.Record> retVal = new ArrayList<com.norsalor.bridgegate.Record>();
        ArrayList<com.norsalor.bridgegate.Record> repeatableFieldsList = new ArrayList<>();

        com.norsalor.bridgegate.Record bodyRecords = (com.norsalor.bridgegate.Record) Session.getAttribute("COMBINED_BODY_RECORDS");
        com.norsalor.bridgegate.Record headerRecords = (com.norsalor.bridgegate.Record) Session.getAttribute("COMBINED_HEADER_RECORDS");
        com.norsalor.bridgegate.Record trailerRecords = (com.norsalor.bridgegate.Record) Session.getAttribute("COMBINED_TRAILER_RECORDS");
        com.norsalor.bridgegate.Record systemRecords = (com.norsalor.bridgegate.Record) Session.getAttribute("COMBINED_SYSTEM_RECORDS");

        com.norsalor.bridgegate.Record combinedRecords = new com.norsalor.bridgegate.Record();
    	
        // The Header view also sees Trailer records. Body field groups are added only for NCPDP,
        // multi-delimited or EDI inbound dependencies.
        if (type.equals("HEADER")) {
        	combinedRecords.getRecordList().addAll(headerRecords.getRecordList());
        	combinedRecords.getRecordList().addAll(trailerRecords.getRecordList());
        	combinedRecords.getRecordList().addAll(systemRecords.getRecordList());
            // Repeating fields are gathered from the records added so far, before the field groups
            // are appended.
            if (OutboundController.isInboundDependencyNCPDP() || OutboundController.isInboundDependencyMULTI_DELIMITED()) {
                repeatableFieldsList.addAll(getRepeatingFields(combinedRecords.getRecordList()));
                combinedRecords.getRecordList().addAll(bodyRecords.getFieldGroups());
            } else if (OutboundController.isInboundDependencyEDI()) {
                combinedRecords.getRecordList().addAll(bodyRecords.getFieldGroups());
            }
        } else if (type.equals("BODY")) {
        	combinedRecords.getRecordList().addAll(headerRecords.getRecordList());
        	combinedRecords.getRecordList().addAll(bodyRecords.getRecordList());
        	combinedRecords.getRecordList().addAll(systemRecords.getRecordList());
            combinedRecords.getRecordList().addAll(bodyRecords.getFieldGroups());
        } else if (type.equals("TRAILER")) {
        	combinedRecords.getRecordList().addAll(headerRecords.getRecordList());
        	combinedRecords.getRecordList().addAll(trailerRecords.getRecordList());
        	combinedRecords.getRecordList().addAll(systemRecords.getRecordList());
            combinedRecords.getRecordList().addAll(trailerRecords.getFieldGroups());
        }

        if (OutboundController.isInboundDependencyNCPDP() || OutboundController.isInboundDependencyMULTI_DELIMITED() || OutboundController.isInboundDependencyEDI()) {

            Object obj = null;
            try {
                // Any failure, such as an empty selection, leaves obj null, which counts as "not a
                // Field".
                obj = OutboundController.getCurrentTargetTree().getSelection()[0].getData();
            } catch (Exception e) {
                // Eat it.
            }

            // Repeating fields appear as choosable record types unless a Field is currently
            // selected in the target tree.
            if (! (obj instanceof Field)) {
                repeatableFieldsList.addAll(getRepeatingFields(combinedRecords.getRecordList()));
                combinedRecords.getRecordList().addAll(repeatableFieldsList);
            }

        }

        // The result is flattened depth-first: each record comes before its nested records.
        for (int i = 0; i < combinedRecords.getRecordList().size(); i++) {
        	com.norsalor.bridgegate.Record record = combinedRecords.getRecordList().get(i);
        	retVal.add(record);
        	if (record.getRecordList().size() > 0) {
        		getCombinedRecordTypesRecurse(record, retVal);
        	}
        }
        
		return retVal;
	}
	
	/**
	 * Helper method to add the specified Record's nested records to the list, recursively.
	 * 
	 * @param thisRecord
	 * @param retVal
	 */
	private static void getCombinedRecordTypesRecurse(com.norsalor.bridgegate.Record thisRecord,
			ArrayList<com.norsalor.bridgegate.Record> retVal) {

        for (int i = 0; i < thisRecord.getRecordList().size(); i++) {
        	com.norsalor.bridgegate.Record record = thisRecord.getRecordList().get(i);
        	retVal.add(record);
        	if (record.getRecordList().size() > 0) {
        		getCombinedRecordTypesRecurse(record, retVal);
        	}
        }
	}

	/**
	 * Return the list of Outbound items that can be used in a BridgeGate template.
	 * 
	 * @return
	 */
	public static ArrayList<String> getLocalizedOutboundItemList() {
        ArrayList<String> retVal = new ArrayList<String>();
        retVal.add(LocalizedText.getLocalizedString("CUSTOM_DB_FIELD"));
        retVal.add(LocalizedText.getLocalizedString("PLUGIN"));
        retVal.add(LocalizedText.getLocalizedString("SEQUENCE"));
        retVal.add(LocalizedText.getLocalizedString("VARIABLE"));
        retVal.add(LocalizedText.getLocalizedString("VARIABLE_COLLECTION"));
		return retVal;
	}
	
	/**
	 * Return the list of System items that can be used in a BridgeGate template.
	 * 
	 * @return
	 */
	public static ArrayList<String> getLocalizedSystemItemList() {
        ArrayList<String> retVal = new ArrayList<String>();
        retVal.add(LocalizedText.getLocalizedString("SYSTEM_DATA"));
        retVal.add(LocalizedText.getLocalizedString("SESSION_DATA"));
        retVal.add(LocalizedText.getLocalizedString("ACCOUNT_KEYS"));
        retVal.add(LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"));
        retVal.add(LocalizedText.getLocalizedString("LOOP_COUNT"));
        retVal.add(LocalizedText.getLocalizedString("GLOBAL_SEGMENT_COUNT"));
        retVal.add(LocalizedText.getLocalizedString("SEGMENT_COUNT"));
        retVal.add(LocalizedText.getLocalizedString("STATUS_MESSAGES"));
        retVal.add(LocalizedText.getLocalizedString("PROCESSING_ERRORS"));
        retVal.add(LocalizedText.getLocalizedString("TRANSLATION_ERRORS"));
        retVal.add(LocalizedText.getLocalizedString("VALIDATION_ERRORS"));
        retVal.add(LocalizedText.getLocalizedString("SEG_VAL_ERR"));
        retVal.add(LocalizedText.getLocalizedString("ELEM_VAL_ERR"));
        retVal.add(LocalizedText.getLocalizedString("TRN_SET_VAL_ERR"));
        retVal.add(LocalizedText.getLocalizedString("FNCT_GRP_VAL_ERR"));
		return retVal;
	}

	/**
	 * Return the list of localized record type names for the specified area in the template.
	 * 
	 * @param type
	 * @param excludeNonRepeatingFG
	 * @return
	 */
	private static ArrayList<String> getLocalizedRecordTypeNames(String type, boolean excludeNonRepeatingFG) {

        boolean isInboundXML = OutboundController.isInboundDependencyXML();;

		ArrayList<String> retVal = new ArrayList<String>();
		ArrayList<com.norsalor.bridgegate.Record> repeatableFieldsList = new ArrayList<>();

        com.norsalor.bridgegate.Record combinedRecords = new com.norsalor.bridgegate.Record();
    	
        com.norsalor.bridgegate.Record bodyRecords = (com.norsalor.bridgegate.Record)Session.getAttribute("COMBINED_BODY_RECORDS");
    	com.norsalor.bridgegate.Record headerRecords = (com.norsalor.bridgegate.Record)Session.getAttribute("COMBINED_HEADER_RECORDS");
    	com.norsalor.bridgegate.Record trailerRecords = (com.norsalor.bridgegate.Record)Session.getAttribute("COMBINED_TRAILER_RECORDS");
    	com.norsalor.bridgegate.Record systemRecords;

        // When only inbound data is offered, system records are replaced by an empty record so
        // that none are listed.
        if (!OutboundController.inboundDataOnly) {
            systemRecords = (com.norsalor.bridgegate.Record)Session.getAttribute("COMBINED_SYSTEM_RECORDS");
        } else {
            systemRecords = new com.norsalor.bridgegate.Record();
        }

        // Combine the records visible from the requested area of the template.
        if (type.equals("HEADER")) {
        	combinedRecords.getRecordList().addAll(headerRecords.getRecordList());
        	combinedRecords.getRecordList().addAll(trailerRecords.getRecordList());
        	combinedRecords.getRecordList().addAll(systemRecords.getRecordList());
            if (OutboundController.isInboundDependencyNCPDP() || OutboundController.isInboundDependencyMULTI_DELIMITED()) {
                repeatableFieldsList.addAll(getRepeatingFields(combinedRecords.getRecordList()));
                combinedRecords.getRecordList().addAll(headerRecords.getFieldGroups(excludeNonRepeatingFG));
                combinedRecords.getRecordList().addAll(bodyRecords.getFieldGroups(excludeNonRepeatingFG));
                combinedRecords.getRecordList().addAll(trailerRecords.getFieldGroups(excludeNonRepeatingFG));
            } else if (OutboundController.isInboundDependencyEDI()) {
                repeatableFieldsList.addAll(getRepeatingFields(combinedRecords.getRecordList()));
                combinedRecords.getRecordList().addAll(bodyRecords.getFieldGroups(excludeNonRepeatingFG));
            }
        } else if (type.equals("BODY")) {
        	combinedRecords.getRecordList().addAll(headerRecords.getRecordList());
        	combinedRecords.getRecordList().addAll(bodyRecords.getRecordList());
            if (OutboundController.isInboundDependencyNCPDP() || OutboundController.isInboundDependencyMULTI_DELIMITED()) {
                repeatableFieldsList.addAll(getRepeatingFields(combinedRecords.getRecordList()));
                combinedRecords.getRecordList().addAll(headerRecords.getFieldGroups(excludeNonRepeatingFG));
                combinedRecords.getRecordList().addAll(bodyRecords.getFieldGroups(excludeNonRepeatingFG));
            } else if (OutboundController.isInboundDependencyEDI()) {
                repeatableFieldsList.addAll(getRepeatingFields(combinedRecords.getRecordList()));
                combinedRecords.getRecordList().addAll(bodyRecords.getFieldGroups(excludeNonRepeatingFG));
            }
            combinedRecords.getRecordList().addAll(systemRecords.getRecordList());
        } else if (type.equals("TRAILER")) {
        	combinedRecords.getRecordList().addAll(headerRecords.getRecordList());
        	combinedRecords.getRecordList().addAll(trailerRecords.getRecordList());
            if (OutboundController.isInboundDependencyNCPDP() || OutboundController.isInboundDependencyMULTI_DELIMITED()) {
                repeatableFieldsList.addAll(getRepeatingFields(combinedRecords.getRecordList()));
                combinedRecords.getRecordList().addAll(headerRecords.getFieldGroups(excludeNonRepeatingFG));
                combinedRecords.getRecordList().addAll(bodyRecords.getFieldGroups(excludeNonRepeatingFG));
                combinedRecords.getRecordList().addAll(trailerRecords.getFieldGroups(excludeNonRepeatingFG));
            } else if (OutboundController.isInboundDependencyEDI()) {
                repeatableFieldsList.addAll(getRepeatingFields(combinedRecords.getRecordList()));
                combinedRecords.getRecordList().addAll(bodyRecords.getFieldGroups(excludeNonRepeatingFG));
            }
            combinedRecords.getRecordList().addAll(systemRecords.getRecordList());
        } else if (type.equals("ALL")) {
            combinedRecords.getRecordList().addAll(headerRecords.getRecordList());
            combinedRecords.getRecordList().addAll(bodyRecords.getRecordList());
            combinedRecords.getRecordList().addAll(trailerRecords.getRecordList());
            if (OutboundController.isInboundDependencyNCPDP() || OutboundController.isInboundDependencyMULTI_DELIMITED() || OutboundController.isInboundDependencyEDI()) {
                repeatableFieldsList.addAll(getRepeatingFields(combinedRecords.getRecordList()));
                combinedRecords.getRecordList().addAll(bodyRecords.getFieldGroups(excludeNonRepeatingFG));
            }
            combinedRecords.getRecordList().addAll(systemRecords.getRecordList());
        }

        if (OutboundController.isInboundDependencyNCPDP() || OutboundController.isInboundDependencyMULTI_DELIMITED() || OutboundController.isInboundDependencyEDI()) {

            Object obj = null;
            try {
                obj = OutboundController.getCurrentTargetTree().getSelection()[0].getData();
            } catch (Exception e) {
                // Eat it.
            }

            // The repeating fields are only added at the end, and only when no Field is selected.
            if (! (obj instanceof Field)) {
                combinedRecords.getRecordList().addAll(repeatableFieldsList);
            }

        }

        for (int i = 0; i < combinedRecords.getRecordList().size(); i++) {
        	com.norsalor.bridgegate.Record record = combinedRecords.getRecordList().get(i);
			String recordType = Utils.getLocalizedRecordType(record.getRecordType());
			String parent = record.getParent();
			// For XML inbound data the parent is prefixed, e.g. "Order/Item". A parent of "NONE"
			// means a top-level record, so no prefix is added.
			if (isInboundXML && parent != null) {
				if ("NONE".equals(parent)) {
					retVal.add(recordType);
				} else {
					retVal.add(parent + "/" + recordType);
				}
			} else {
				retVal.add(recordType);
			}
        	if (record.getRecordList().size() > 0) {
        		getLocalizedRecordTypeNamesRecurse(record, retVal, isInboundXML);
        	}
        }
        
		return retVal;
	}
	
	/**
	 * Helper method to add the localized record type names of the specified Record's nested records, recursively.
	 * 
	 * @param thisRecord
	 * @param retVal
	 * @param isInboundXML
	 */
	private static void getLocalizedRecordTypeNamesRecurse(com.norsalor.bridgegate.Record thisRecord,
			ArrayList<String> retVal, boolean isInboundXML) {
		
        for (int i = 0; i < thisRecord.getRecordList().size(); i++) {
        	com.norsalor.bridgegate.Record record = thisRecord.getRecordList().get(i);
        	String type = Utils.getLocalizedRecordType(record.getRecordType());
			String parent = record.getParent();
			if (isInboundXML && parent != null) {
				if ("NONE".equals(parent)) {
					retVal.add(type);
				} else {
					retVal.add(parent + "/" + type);
				}
			} else {
				retVal.add(type);
			}

            if (record.getRecordList().size() > 0) {
        		getLocalizedRecordTypeNamesRecurse(record, retVal, isInboundXML);
        	}
        }
	}

	/**
	 * Return a list of the mapNames for the specified record type.  This method has several different responsibilities based
	 * on the specified type.  If it holds one of the known outbound or system constants, such as variables, variable
	 * collections, custom db fields, sequences, plugins, loop or segment counts, the matching names found in the template are
	 * returned.  Otherwise it is treated as a record type selected from the Record Type combo, in which case all the mapNames
	 * for that record are returned.  An empty type returns an empty list.
	 * 
	 * @param recordType
	 * @return
	 */
	public static ArrayList<String> getMapNamesForRecordType(String recordType) {
		ArrayList<String> retVal = new ArrayList<String>();
		
		// Only the empty string returns early. A null recordType fails on the contains call below.
		if ("".equals(recordType)) {
			return retVal;
		}

        // Without the combined record set nothing can be resolved, so even the constant item types
        // return an empty list.
        com.norsalor.bridgegate.Record combinedRecords = (com.norsalor.bridgegate.Record) Session.getAttribute("COMBINED_RECORDS");
        if (combinedRecords == null) {
            return retVal;
        }
        boolean splitRecordType = recordType.contains("/");
		// The lookup runs before the constant branches and is only used by SYSTEM_DATA and the
		// final record branch. For SYSTEM_DATA a missing record would fail.
		com.norsalor.bridgegate.Record record = combinedRecords.getRecordByType(recordType, splitRecordType);
		
	    if (recordType.equals("VARIABLE")) {
	    	String[] vars = getVariablesFound(false);
	    	for (int i = 0; i < vars.length; i++) {
	    		retVal.add(vars[i]);
	    	}
		} else if (recordType.equals("VARIABLE_COLLECTION")) {
	    	String[] vars = getVariablesFound(true);
	    	for (int i = 0; i < vars.length; i++) {
	    		retVal.add(vars[i]);
	    	}
		} else if (recordType.equals("CUSTOM_DB_FIELD")) {
	    	String[] dbs = getCustomDBFieldsFound("QUERY");
	    	for (int i = 0; i < dbs.length; i++) {
	    		retVal.add(dbs[i]);
	    	}
		} else if (recordType.equals("LOOP_COUNT")) {
	    	String[] loops = getLoopCountsFound();
	    	for (int i = 0; i < loops.length; i++) {
	    		retVal.add(loops[i]);
	    	}
		} else if (recordType.equals("SEGMENT_COUNT")) {
            String[] fields = getSegmentCountsFound();
            for (int i = 0; i < fields.length; i++) {
                retVal.add(fields[i]);
            }
        } else if (recordType.equals("GLOBAL_SEGMENT_COUNT")) {
            String[] fields = getGlobalSegmentCountsFound();
            for (int i = 0; i < fields.length; i++) {
                retVal.add(fields[i]);
            }
        } else if (recordType.equals("SEQUENCE")) {
	    	String[] seqs = getCustomDBFieldsFound("SEQUENCE");
	    	for (int i = 0; i < seqs.length; i++) {
	    		retVal.add(seqs[i]);
	    	}
		} else if (recordType.equals("PLUGIN")) {
	    	String[] plugins = getPluginsFound();
	    	for (int i = 0; i < plugins.length; i++) {
	    		retVal.add(plugins[i]);
	    	}
        } else if (recordType.equals("SYSTEM_DATA")) {
			List<TemplateItem> fieldList = record.getFieldList();
			for (int i = 0; i < fieldList.size(); i++) {
				String fldName = ((Field)fieldList.get(i)).getMapName();
				fldName = Utils.getLocalizedMapName(fldName );
				retVal.add(fldName);
			}			
			// Any delimiter entries are removed and then re-added according to the current inbound
			// and outbound types, so they are never listed twice.
			setInBoundOutBoundHL7Delimeter(retVal);
		} else if (recordType.equals("PROCESSING_ERRORS") || recordType.equals("TRANSLATION_ERRORS")) {
			retVal.add(LocalizedText.getLocalizedString("ERROR_STRING"));
		} 
        else if (recordType.equals("STATUS_MESSAGES")) {
        	retVal.add(LocalizedText.getLocalizedString("MESSAGE_STRING"));
		}
    	else if(isValidationError(recordType)) {
    		getMapNameForValidationErrors(recordType, retVal);
    	}
    	else if (record != null) {

            // For XML, child record names come first, then attributes by attribute name, then
            // elements by element name, falling back to the map name when there is no element
            // name.
            if (OutboundController.isInboundDependencyXML()) {

                ArrayList<com.norsalor.bridgegate.Record> list = record.getRecordList();

                for (int i = 0; i < list.size(); i++) {
                    com.norsalor.bridgegate.Record rec = list.get(i);
                    retVal.add(rec.getName());
                }

                ArrayList<?> sorted = record.getFieldListSorted();

                for (int i = 0; i < sorted.size(); i++) {
                    Field fld = (Field) sorted.get(i);
                    // Add attribute names in by themselves.
                    if (fld.isAttribute()) {
                        retVal.add(fld.getAttribName());
                    } else if (fld.getElementName() == null) {
                        retVal.add(fld.getMapName());
                    } else {
                        retVal.add(fld.getElementName());
                    }
                }

                // The record's own name is put at the front if it is not already present. The
                // final sort below decides the real position anyway.
                if (!retVal.contains(record.getName())) {
                    retVal.add(0, record.getName());
                }

            } else {

                ArrayList<?> sorted = record.getFieldListSorted();

                for (int i = 0; i < sorted.size(); i++) {
                    Field fld = (Field) sorted.get(i);
                    retVal.add(fld.getMapName());
                }
            }

            // Non-system records also offer the internal counters and the "all" entry.
            if (! Utils.isSystemRecordType(recordType) ) {
                retVal.add(LocalizedText.getLocalizedString("INTERNAL_TOTAL_RECTYPE_COUNT"));
                retVal.add(LocalizedText.getLocalizedString("INTERNAL_CURRENT_RECTYPE_COUNT"));
                retVal.add(LocalizedText.getLocalizedString("INTERNAL_ALL"));
            }
	    }

        // Null names from fields without a map, element or attribute name are dropped before
        // sorting, so the comparator never sees null.
        for (Iterator<String> iterator = retVal.iterator(); iterator.hasNext();) {
            String s = iterator.next();
            if (s == null) {
                iterator.remove();
            }
        }

        Collections.sort(retVal, new SortIgnoreCase());

		return retVal;
	}

	/**
	 * Return the actual Object contained within the selected Tree Item.
	 * 
	 * @return java.lang.Object
	 */
	public static Object getSelectedItem() {
    	Tree tree = OutboundController.getCurrentTargetTree();
		TreeItem[] items = tree.getSelection();
		if (items.length > 0) {
			TreeItem item = items[0];
			return item.getData();
		}
		return null;
	}
	
	/**
	 * Return the selected TreeItem.
	 * 
	 * @return org.eclipse.swt.widgets.TreeItem
	 */
	public static TreeItem getSelectedTreeItem() {
    	Tree tree = OutboundController.getCurrentTargetTree();
		TreeItem[] items = tree.getSelection();
		if (items.length > 0) {
			return items[0];
		}
		return null;
	}
	
	public static void setDataType(String dataType) {
		
    	// Get the outbound template metadata to access generating the text for the target grid.
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        otMaint.setFileType(dataType);
	}
	
	public static void setDataTypeVersion(String dataTypeVersion) {
		
    	// Get the outbound template metadata to access generating the text for the target grid.
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        otMaint.setFileTypeVersion(dataTypeVersion);
	}
	
	public static void setPredefinedDataConnection(String connection) {
    	
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap<String, Object> th = otMaint.getTemplateHeader();
        th.put("PREDEFINED_CONNECTION", connection);
	}
	
	public static void setIncludeIfNullAll(boolean b) {
    	
    	OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap<String, Object> th = otMaint.getTemplateHeader();
        th.put("INCLUDE_NULL_ALL", b ? "TRUE" : "FALSE");
    	
    	// Apply the new setting to every field in the Header section.
    	Tree headerTree = OutboundController.getHeaderTree();
		TreeItem[] items = headerTree.getItems();
		// Each section's fields get the new value, overriding any per-field choice made earlier.
		if (items != null && items.length > 0) {
			setFieldPropertyRecurse(items, "INCLUDE_NULL", b);
		}
    	
    	// Apply the new setting to every field in the Body section.
    	Tree bodyTree = OutboundController.getBodyTree();
		items = bodyTree.getItems();
		if (items != null && items.length > 0) {
			setFieldPropertyRecurse(items, "INCLUDE_NULL", b);
		}
    	
    	// Apply the new setting to every field in the Trailer section.
    	Tree trailerTree = OutboundController.getTrailerTree();
		items = trailerTree.getItems();
		if (items != null && items.length > 0) {
			setFieldPropertyRecurse(items, "INCLUDE_NULL", b);
		}
    	
        // The selection is refreshed so that the property panel shows the new values.
        OutboundController.setTargetTreeItemSelection(true);
	}
	
	public static void setQuoteAll(boolean b) {
    	
    	OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap<String, Object> th = otMaint.getTemplateHeader();
        th.put("QUOTE_DATA", b ? "TRUE" : "FALSE");
    	
    	// Apply the new setting to every field in the Header section.
    	Tree headerTree = OutboundController.getHeaderTree();
		TreeItem[] items = headerTree.getItems();
		if (items != null && items.length > 0) {
			setFieldPropertyRecurse(items, "QUOTE_DATA", b);
		}
    	
    	// Apply the new setting to every field in the Body section.
    	Tree bodyTree = OutboundController.getBodyTree();
		items = bodyTree.getItems();
		if (items != null && items.length > 0) {
			setFieldPropertyRecurse(items, "QUOTE_DATA", b);
		}
    	
    	// Apply the new setting to every field in the Trailer section.
    	Tree trailerTree = OutboundController.getTrailerTree();
		items = trailerTree.getItems();
		if (items != null && items.length > 0) {
			setFieldPropertyRecurse(items, "QUOTE_DATA", b);
		}
    	
        OutboundController.setTargetTreeItemSelection(true);
	}


    /**
     * For XML Data Types only: applies the given property to every field and element loop in the template and
     * normalizes the element and attribute names of those fields.
     *
     * @param property
     * @param value
     */
    public static void setXMLElemAndAttrib(String property, boolean value) {

        // Apply the property to every field in the Header section.
        Tree headerTree = OutboundController.getHeaderTree();
        TreeItem[] items = headerTree.getItems();
        if (items != null && items.length > 0) {
            setXMLElemAndAttribPropertyRecurse(items, property, value);
        }

        // Apply the property to every field in the Body section.
        Tree bodyTree = OutboundController.getBodyTree();
        items = bodyTree.getItems();
        if (items != null && items.length > 0) {
            setXMLElemAndAttribPropertyRecurse(items, property, value);
        }

        // Apply the property to every field in the Trailer section.
        Tree trailerTree = OutboundController.getTrailerTree();
        items = trailerTree.getItems();
        if (items != null && items.length > 0) {
            setXMLElemAndAttribPropertyRecurse(items, property, value);
        }

        OutboundController.setTargetTreeItemSelection(true);
    }

	public static void setTrimAll(boolean b) {
    	
    	OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        otMaint.setTrimData(b ? "TRUE" : "FALSE");
    	
    	// Apply the new setting to every field in the Header section.
    	Tree headerTree = OutboundController.getHeaderTree();
		TreeItem[] items = headerTree.getItems();
		if (items != null && items.length > 0) {
			setFieldPropertyRecurse(items, "TRIMDATA", b);
		}
    	
    	// Apply the new setting to every field in the Body section.
    	Tree bodyTree = OutboundController.getBodyTree();
		items = bodyTree.getItems();
		if (items != null && items.length > 0) {
			setFieldPropertyRecurse(items, "TRIMDATA", b);
		}
    	
    	// Apply the new setting to every field in the Trailer section.
    	Tree trailerTree = OutboundController.getTrailerTree();
		items = trailerTree.getItems();
		if (items != null && items.length > 0) {
			setFieldPropertyRecurse(items, "TRIMDATA", b);
		}

		OutboundController.setTargetTreeItemSelection(true);
	}

	public static void setCheckboxAllFields(FieldProperty property, boolean value) {

        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap<String, Object> th = otMaint.getTemplateHeader();
        String name = property.toString();
        // The stored header value is "TRUE" or "FALSE", matching the other flag keys.
        th.put(name, Boolean.toString(value).toUpperCase());

        Tree headerTree = OutboundController.getHeaderTree();
        TreeItem[] items = headerTree.getItems();
        if (items != null && items.length > 0)
            setFieldPropertyRecurse(items, name, value);

        Tree bodyTree = OutboundController.getBodyTree();
        items = bodyTree.getItems();
        if (items != null && items.length > 0)
            setFieldPropertyRecurse(items, name, value);

        Tree trailerTree = OutboundController.getTrailerTree();
        items = trailerTree.getItems();
        if (items != null && items.length > 0)
            setFieldPropertyRecurse(items, name, value);

        OutboundController.setTargetTreeItemSelection(true);

    }
	
    // Sets the field property.
    private static void setFieldPropertyRecurse(TreeItem[] items, String propType, boolean value) {
    	for (int i = 0; i < items.length; i++) {
    		TreeItem childItem = items[i];
			if (childItem.getData() instanceof Field) {
				Field field = (Field)childItem.getData();
				if ("QUOTE_DATA".equals(propType)) {
					// XML attributes are never quoted, whatever value is passed.
					if ("XML".equals(getDataType()) && field.isXML && field.isAttribute()) {
						field.setQuoteData(false);
					} else if ("JSON".equals(getDataType())) {
						field.setQuoteData(value);
					} else {
					    // For formats other than XML and JSON, quoting also switches empty
					    // conversion to the opposite setting and always clears null conversion.
					    field.setQuoteData(value);
					    field.setConvertEmpty(!value);
					    field.setConvertNull(false);
					}
				} else if ("TRIMDATA".equals(propType)) {
					field.setTrimData(value);
				} else if ("URLENCODE".equals(propType)) { 
					field.setURLEncodeData(value);
				} else if ("INCLUDE_NULL".equals(propType)) {
					field.setIncludeNull(value);
        		} else if ("SUPP_ATTRIB_MSSNG_FIELD_IDENTIFIER".equals(propType)) {
        			field.setSuppAttribForMissngFldIdent(value);
				} else if ("SUPPRESS_EMPTY_RECORDS".equals(propType)) {
					field.setSuppressEmptyElements(value);
				} else if ("ESCAPE_DATA".equals(propType)) {
					field.setEscapeData(value);
				}
			}
			
			// getDataType reads the session for every item visited, and a null session template
			// makes it "", so no loop is touched.
			if ("XML".equals(getDataType()) && childItem.getData() instanceof Loop) {
				Loop loop = (Loop)childItem.getData();
				if (loop.isXML && !loop.isXMLRecord()) {
					Field field = loop.getField();
					// An XML element loop with no field gets an empty CONSTANT field created and
					// attached, so the property has something to be stored on. Running this
					// therefore adds fields to the template.
					if (field == null) {
						field = new Field();
						field.setFieldType("CONSTANT");
						field.setValue("");
						field.isXML = true;
						loop.setField(field);
					}
					if ("QUOTE_DATA".equals(propType)) {
						field.setQuoteData(value);
					    field.setConvertEmpty(!value);
					    field.setConvertNull(false);
					} else if ("TRIMDATA".equals(propType)) {
						field.setTrimData(value);
					} else if ("URLENCODE".equals(propType)) { 
						field.setURLEncodeData(value);
					} else if ("INCLUDE_NULL".equals(propType)) {
						field.setIncludeNull(value);
            		} else if ("SUPP_ATTRIB_MSSNG_FIELD_IDENTIFIER".equals(propType)) {
            			field.setSuppAttribForMissngFldIdent(value);
					} else if ("SUPPRESS_EMPTY_RECORDS".equals(propType)) {
						field.setSuppressEmptyElements(value);
					}
				}
			}

    		if (childItem.getItemCount() > 0) {
    			setFieldPropertyRecurse(childItem.getItems(), propType, value);
    		}
    	}
    }

    // Sets the field property and normalizes XML element and attribute names.
    private static void setXMLElemAndAttribPropertyRecurse(TreeItem[] items, String propType, boolean value) {
        for (int i = 0; i < items.length; i++) {
            TreeItem childItem = items[i];

            Field field = null;

            if (childItem.getData() instanceof Field) {
                field = (Field)childItem.getData();
            } else if (childItem.getData() instanceof Loop) {
                Loop loop = (Loop)childItem.getData();
                if (loop.isXML && !loop.isXMLRecord()) {
                    field = loop.getField();
                    if (field == null) {
                        field = new Field();
                        field.setFieldType("CONSTANT");
                        field.setValue("");
                        field.isXML = true;
                        loop.setField(field);
                    }
                }
            }

            if (field != null) {
                if ("QUOTE_DATA".equals(propType)) {
                    if (field.isXML && field.isAttribute()) {
                        field.setQuoteData(false);
                    } else {
                        field.setQuoteData(value);
                    }
                } else if ("TRIMDATA".equals(propType)) {
                    field.setTrimData(value);
                } else if ("URLENCODE".equals(propType)) {
                    field.setURLEncodeData(value);
                } else if ("SUPP_ATTRIB_MSSNG_FIELD_IDENTIFIER".equals(propType)) {
                    field.setSuppAttribForMissngFldIdent(value);
                } else if ("SUPPRESS_EMPTY_RECORDS".equals(propType)) {
                    field.setSuppressEmptyElements(value);
                }
                try {
                    // Only fields with a description that are not constants are renamed. The fixed
                    // name replaces both the element or attribute name and the description.
                    if (field.getDescr() != null && ! "CONSTANT".equals(field.getFieldType()) ) {
                        if (! field.isAttribute())  {
                            String name = field.getDescr();
                            name = Utils.fixXMLElementName(name);
                            field.setElementName(name);
                            field.setDescr(name);
                        } else {
                            String name = field.getDescr();
                            name = Utils.fixXMLElementName(name);
                            field.setAttribName(name);
                            field.setDescr(name);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (childItem.getItemCount() > 0) {
                setXMLElemAndAttribPropertyRecurse(childItem.getItems(), propType, value);
            }
        }
    }

    public static void setKeepOriginalDataOnConversionError(boolean b) {
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap<String, Object> th = otMaint.getTemplateHeader();
        th.put("KEEP_ORIG_DATA_ON_ERROR", b ? "TRUE" : "FALSE");
    }

    public static void setSendDataIfBodyIsEmpty(boolean b) {
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap<String, Object> th = otMaint.getTemplateHeader();
        th.put("SEND_DATA_IF_EMPTY_BODY", b ? "TRUE" : "FALSE");
    }

    public static void setRemoveTrailingEmptyDelimiters(boolean b) {
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap<String, Object> th = otMaint.getTemplateHeader();
        th.put("REMOVE_TRAILING_FIELD_DELIMITERS", b ? "TRUE" : "FALSE");
    }

    public static void setDoNotIncrementInternalRelationCount(boolean b) {
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap<String, Object> th = otMaint.getTemplateHeader();
        // The value is inverted on the way in to match the INCREMENT_RELATION_COUNT key, so true
        // is stored as "FALSE".
        th.put("INCREMENT_RELATION_COUNT", b ? "FALSE" : "TRUE");
    }

    public static void setSuppAttribMissngFldIdent(boolean b) {
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        otMaint.setSuppAttribMissngFldIdent(b ? "TRUE" : "FALSE");

        Tree headerTree = OutboundController.getHeaderTree();
        TreeItem[] items = headerTree.getItems();
        if (items != null && items.length > 0) {
            setFieldPropertyRecurse(items, "SUPP_ATTRIB_MSSNG_FIELD_IDENTIFIER", b);
        }

        Tree bodyTree = OutboundController.getBodyTree();
        items = bodyTree.getItems();
        if (items != null && items.length > 0) {
            setFieldPropertyRecurse(items, "SUPP_ATTRIB_MSSNG_FIELD_IDENTIFIER", b);
        }

        Tree trailerTree = OutboundController.getTrailerTree();
        items = trailerTree.getItems();
        if (items != null && items.length > 0) {
            setFieldPropertyRecurse(items, "SUPP_ATTRIB_MSSNG_FIELD_IDENTIFIER", b);
        }

        OutboundController.setTargetTreeItemSelection(true);
    }

    public static void setFillCharacterValidation(boolean b) {
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap<String, Object> th = otMaint.getTemplateHeader();
        th.put("FILL_CHARACTER_VALIDATION", b ? "TRUE" : "FALSE");
    }

    public static void setSendRecords(String s) {
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap<String, Object> th = otMaint.getTemplateHeader();
        // Both keys are reset first so that only the choice matching the given label survives. A
        // label that matches none of the choices leaves the all-at-once state: relation "FALSE"
        // and no real-time key.
        th.put("SEND_EACH_RELATION", "FALSE");
        th.remove("PROCESS_RECORD_REAL_TIME");
        // The comparison is against localized labels, so the string passed in must come from the
        // same locale as the combo that produced it.
        if (s.equals(LocalizedText.getLocalizedString("LBL_ONE_AT_A_TIME"))) {
            th.put("SEND_EACH_RELATION", "TRUE");
        }
        if (s.equals(LocalizedText.getLocalizedString("LBL_EXECUTE_IMMEDIATE"))) {
            th.put("PROCESS_RECORD_REAL_TIME", "TRUE");
        }
        if (s.equals(LocalizedText.getLocalizedString("LBL_EXECUTE_BATCH"))) {
            th.put("PROCESS_RECORD_REAL_TIME", "FALSE");
        }
    }

    public static void setInboundDependency(String dependency) {
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap<String, Object> th = otMaint.getTemplateHeader();
        th.put("DEPENDENCIES", dependency);
    }
	
	public static void setLineDelimiter(String delimiter) {
        	
      OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
      
      // An empty delimiter becomes "CRLF" except for fixed-length data, where it stays empty. A
      // null delimiter is stored as is.
      if ("".equals(delimiter)) {
    	  if (! "FIXED_LENGTH".equals(getDataType())) {
    		  delimiter = "CRLF";
    	  }
      }
      
      otMaint.setLineDelimiter(delimiter);
	}
	
	public static void setFieldDelimiter(String delimiter) {
        	
      OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
      
      	// Ensure that the default is put in the template's field delimiter whenever it is empty.
      if ("".equals(delimiter)) {
    	  delimiter = ",";
      }
        	
      otMaint.setDelimiter(delimiter);
	}

	public static void setNotesContent(String notes) {
	    	
	   OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
	   HashMap<String, Object> th = otMaint.getTemplateHeader();
       th.put("NOTES", notes);

	}

    public static String getNotesContent() {
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap<String, Object> th = otMaint.getTemplateHeader();
        return GeneralUtil.safeCast(GeneralUtil.getStringOrNull(th, "NOTES"), String.class).getOrElse("");
    }
	
	public static void setSortDBColumns(boolean b) {

        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        if (otMaint == null) {
            return;
        }

        HashMap<String, Object> th = otMaint.getTemplateHeader();
        if (b) {
            th.put("SORT_DB_COLUMNS", "TRUE");
        } else {
            th.put("SORT_DB_COLUMNS", "FALSE");
        }
	}
	
	public static boolean getSortDBColumns() {
		
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        if (otMaint == null) {
        	return true;
        }
        
        HashMap<String, Object> th = otMaint.getTemplateHeader();
        // With no session template, or no stored value, sorting defaults to on. Only an explicit
        // value other than "TRUE" turns it off.
        if (GeneralUtil.getStringOrNull(th, "SORT_DB_COLUMNS") == null) {
            return true;
        }
    	
        return "TRUE".equals(GeneralUtil.getStringOrNull(th, "SORT_DB_COLUMNS"));
	}

	
	public static ArrayList<Object> getOutboundRecordTypes() {
		ArrayList<Object> retVal = new ArrayList<Object>();
		
		Tree headerTree = OutboundController.getHeaderTree();
		getOutboundRecordTypesRecurse(headerTree.getItems(), retVal);

    	Tree bodyTree = OutboundController.getBodyTree();
    	getOutboundRecordTypesRecurse(bodyTree.getItems(), retVal);

    	Tree trailerTree = OutboundController.getTrailerTree();
    	getOutboundRecordTypesRecurse(trailerTree.getItems(), retVal);

		return retVal;
	}

    /**
     * Filters the combined system records in the session, keeping every record that is not a FieldGroup
     * and those FieldGroups that have the repeating field flag set.
     *
     * @return list of the Record Types of the kept system records
     */
    public static List<String> getSessionRecords() {
        com.norsalor.bridgegate.Record systemRecord = (com.norsalor.bridgegate.Record) Session.getAttribute("COMBINED_SYSTEM_RECORDS");
        List<com.norsalor.bridgegate.Record> records = systemRecord.getRecordList();
        return FluentIterable.from(records).filter(new Predicate<com.norsalor.bridgegate.Record>() {
            @Override
            public boolean apply(com.norsalor.bridgegate.Record input) {
                // A FieldGroup is kept only if it is a repeating field; every other record is
                // kept. The record types are returned in list order.
                return input instanceof FieldGroup && input.isRepeatingField() || !(input instanceof FieldGroup);
            }
        }).transform(new Function<com.norsalor.bridgegate.Record, String>() {
            @Override
            public String apply(com.norsalor.bridgegate.Record input) {
                return input.getRecordType();
            }
        }).toList();
    }

	private static void getOutboundRecordTypesRecurse(TreeItem[] items, ArrayList<Object> retVal) {
		
		if (items == null) {
			return;
		}
		
        for (int i = 0; i < items.length; i++) {

        	TreeItem item = items[i];

        	// Only Loop items are collected, depth-first across Header, Body and Trailer in that
        	// order.
        	if (item.getData() instanceof Loop) {
				retVal.add(item.getData());
        	}
        	
    		if (item.getItemCount() > 0) {
    			getOutboundRecordTypesRecurse(item.getItems(), retVal);
    		}
        }
	}
	
	public static String[] getSourceTypeComboValues() {
		// Build the list of source types offered in the combo.
        ArrayList<String> recList = new ArrayList<String>();
        recList.add(LocalizedText.getLocalizedString("SELECT"));
        // For XML, inbound data is offered only in the Body section.
        if (!OutboundController.isXML() || (OutboundController.isXML() && !OutboundController.isHeader() && !OutboundController.isTrailer())) {
            recList.add(LocalizedText.getLocalizedString("INBOUND_DATA"));
        }
		recList.add(LocalizedText.getLocalizedString("OUTBOUND_ITEM"));
		recList.add(LocalizedText.getLocalizedString("SYSTEM_ITEM"));
		return recList.toArray(new String[recList.size()]);
	}

	/**
	 * Return the list of localized record type names for the specified area in the template.
	 * 
	 * @param type
	 * @return
	 */
	public static String[] getRecordTypeComboValues(String type) {
		return getRecordTypeComboValues(type, false);
	}

    public static String[] getRecordTypeComboValues(String type, boolean excludeNonRepeatingFG) {
        return getRecordTypeComboValues(type, excludeNonRepeatingFG, false);
    }

    public static String[] getRecordTypeComboValues(String type, boolean excludeNonRepeatingFG, boolean includeAllLabel) {
		// Now insert into the combo the list of record names currently being used in the outbound
		// template.
        ArrayList<String> recList = Lists.newArrayList(getLocalizedRecordTypeNames(type, excludeNonRepeatingFG));
        // An empty list gets only the EMPTY_COMBO label, so there is no select prompt. When
        // includeAllLabel is set, "all" is inserted at index 1 in both cases, after either label.
        if (recList.isEmpty()) {
        	recList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        } else if (recList.size() >= 1) {
            recList.add(0, LocalizedText.getLocalizedString("SELECT"));
        }
        if (includeAllLabel) {
            recList.add(1, LocalizedText.getLocalizedString("INTERNAL_ALL"));
        }
		return recList.toArray(new String[0]);
	}

	public static ArrayList<Object> getRecordTypeComboValuesAsArrayList(String type) {
		// Now insert into the combo the list of record names currently being used in the outbound
		// template.
        ArrayList<Object> recList = new ArrayList<Object>();
        recList.addAll(getCombinedRecordTypes(type));
        if (recList.isEmpty()) {
        	recList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        } else if (recList.size() > 1) {
        	recList.add(0, LocalizedText.getLocalizedString("SELECT"));
        }
		return recList;
	}


    public static String getRecordTypeForCombo(String parent, String recType) {
        return getRecordTypeForCombo(parent, recType, false);
    }

    public static String getRecordTypeForCombo(String parent, String recType, boolean preserveParent) {

        boolean isInboundXML = OutboundController.isInboundDependencyXML();

        if (parent != null && ! parent.isEmpty()) {
			// Parent qualification applies only to XML inbound dependencies and non-system record
			// types. In every other case the bare type is returned.
			if (!isInboundXML) {
				return recType;
			}
            if (Utils.isSystemRecordType(recType)) {
                return recType;
            }

			String delim = "\u001e";
			if (parent.indexOf(delim) != -1) {
                StringTokenizer tokenizer = new StringTokenizer(parent, delim);
                ArrayList<String> parents = new ArrayList<String>();
                while (tokenizer.hasMoreTokens()) {
                    parents.add(tokenizer.nextToken());
                }
                if (parents.size() > 0) {
                    parent = parents.get(parents.size() - 1);
                    if ("NONE".equals(parent)) {
                        if (parents.size() > 1) {
                            parent = parents.get(parents.size() - 2);
                            recType = parent + "/" + recType;
                        } else {
                            recType = parent + "/" + recType;
                        }

                    } else {
                        if (parent.equals(recType) && !preserveParent) {
                            parent = parents.get(parents.size() - 2);
                        }
                        recType = parent + "/" + recType;
                    }
                }
            } else {
				recType = parent + "/" + recType;
			}
			// A leading "NONE/" means there is no real parent, so only the record type is
			// returned.
			if (recType.startsWith("NONE/")) {
				return recType.substring(recType.indexOf("/") + 1);
			}
			return recType;
		}
		return recType;
	}

    public static ArrayList<com.norsalor.bridgegate.Record> getRepeatingFields(ArrayList<com.norsalor.bridgegate.Record> recordList) {
        return getRecurseRepeatingField(recordList, new ArrayList<com.norsalor.bridgegate.Record>());
    }

    private static ArrayList<com.norsalor.bridgegate.Record> getRecurseRepeatingField(ArrayList<com.norsalor.bridgegate.Record> recordList, ArrayList<com.norsalor.bridgegate.Record> repeatableFieldList) {
        Iterator<com.norsalor.bridgegate.Record> iter1 = recordList.iterator();
        while (iter1.hasNext()) {
            com.norsalor.bridgegate.Record record = iter1.next();
            List<TemplateItem> fieldList = record.getFieldList();
            Iterator<TemplateItem> iter2 = fieldList.iterator();
            while (iter2.hasNext()) {
                Object obj = iter2.next();
                if (obj instanceof Field) {
                    Field field = (Field) obj;
                    if (field.isRepeatingField()) {
                        // Wrap each repeating field in a synthetic record named after its map name.
                        com.norsalor.bridgegate.Record fakeRec = new com.norsalor.bridgegate.Record();
                        fakeRec.setRecordType(field.getMapName());
                        fakeRec.setName(field.getMapName());
                        fakeRec.setParentRecord(record);
                        fakeRec.getFieldList().add(field);
                        repeatableFieldList.add(fakeRec);
                    }
                } else if (obj instanceof FieldGroup) {
                    ArrayList<com.norsalor.bridgegate.Record> temp = new ArrayList<>();
                    temp.add((FieldGroup) obj);
                    getRecurseRepeatingField(temp, repeatableFieldList);
                }
            }
            if (record.getRecordList().size() > 0) {
                getRecurseRepeatingField(record.getRecordList(), repeatableFieldList);
            }
        }
        return repeatableFieldList;
    }

	/**
	 * Return the type version combo values.  If the version is not currently in the list of 
	 * known values, then add it to the list.
	 * 
	 * @return
	 */
	public static String[] getDataTypeVersionComboValues() {
		try {
			String dataType = getDataType();
			ArrayList<String> list = new ArrayList<String>();
			ArrayList<?> releases = Utils.retrieveDataTypeVersions(dataType);
			for (int i = 0; i < releases.size(); i++) {
				String dtVersion;
				if ("HL7".equals(dataType)) {
					HL7Versions release = (HL7Versions)releases.get(i);
					dtVersion = LocalizedText.getLocalizedString("LBL_DATATYPE_VERSION_" + release.getHl7Version(), Locale.getDefault(), false);
					list.add(dtVersion);
				} else if ("EDI".equals(dataType)) {
					EDIRelease release = (EDIRelease)releases.get(i);
					dtVersion = LocalizedText.getLocalizedString("LBL_DATATYPE_VERSION_" + release.getReleaseVersion(), Locale.getDefault(), false);
					// The 4010A1 and 5010H2 releases are only listed in the Health editions of BridgeGate.
					boolean addTheVersion = true;
					// The 4010A1 and 5010H2 releases are hidden unless this is a Health edition.
					if (! ClientController.isBridgeGateHealth()) {
						if ("4010A1".equals(release.getReleaseVersion()) || "5010H2".equals(release.getReleaseVersion())) {
							addTheVersion = false;
						}
					}
					if (addTheVersion) {
						list.add(dtVersion);
					}
				}
			}

			// A stored version missing from the known list is added raw, so that the current value
			// can still be shown. Both the raw and the localized forms are checked.
			if (getDataTypeVersion() != null) {
				if (! list.contains(getDataTypeVersion()) && ! list.contains(LocalizedText.getLocalizedString("LBL_DATATYPE_VERSION_" + getDataTypeVersion(), Locale.getDefault(), false))) {
					list.add(getDataTypeVersion());
				}
			}
			if (list.isEmpty()) {
				list.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
			}
			return list.toArray(new String[list.size()]);
		} catch (Exception ex) {
			return new String[] { LocalizedText.getLocalizedString("EMPTY_COMBO") };
		}

	}
	
	public static String[] getHL7SegmentIdComboValues() {
		try {
			String dataTypeVersion = getDataTypeVersion();
			ArrayList<String> list = new ArrayList<String>();
			ArrayList<?> segments = Utils.retrieveHL7Segments(dataTypeVersion);
			for (int i = 0; i < segments.size(); i++) {
				HL7MsgStructIdSegments segment = (HL7MsgStructIdSegments)segments.get(i);
				list.add(segment.getSegCode());
			}
			if (list.isEmpty()) {
				list.add("");
			} else {
				list.add(0, LocalizedText.getLocalizedString("SELECT"));
				list.add(1, LocalizedText.getLocalizedString("LBL_LOOP_ONLY"));
			}
			return list.toArray(new String[list.size()]);
		} catch (Exception ex) {
			return new String[] { "" };
		}
	}
	
	public static String[] getHL7DataTypeComboValues() {
		try {
			String dataTypeVersion = getDataTypeVersion();
			ArrayList<String> list = new ArrayList<String>();
        	List<HL7DataTypes> dts = Utils.retrieveHL7DataTypes(dataTypeVersion);
        	for (HL7DataTypes dt : dts) {
				list.add(dt.getDataTypeCode());
			}
			if (list.isEmpty()) {
				list.add("");
			} else {
				list.add(0, LocalizedText.getLocalizedString("SELECT"));
			}
			return list.toArray(new String[list.size()]);
		} catch (Exception ex) {
			return new String[] { "" };
		}
	}
	
	/**
	 * These removals go by localized label, so they must use the same keys as the add methods
	 * below.
	 */
	private static void removeInBoundHL7Delimeter(ArrayList<String> mapList) {
		mapList.remove(LocalizedText.getLocalizedString("IN_FIELD_DELIMITER"));
		mapList.remove(LocalizedText.getLocalizedString("IN_RECORD_DELIMITER"));
		mapList.remove(LocalizedText.getLocalizedString("IN_GROUP_COMP_DELIMITER"));
		mapList.remove(LocalizedText.getLocalizedString("IN_COMP_DELIMITER"));
		mapList.remove(LocalizedText.getLocalizedString("IN_REPETITION_DELIMITER"));
		mapList.remove(LocalizedText.getLocalizedString("IN_ESCAPE_DELIMITER"));
	}
	
	private static void removeOutBoundHL7Delimeter(ArrayList<String> mapList) {
		mapList.remove(LocalizedText.getLocalizedString("OUT_FIELD_DELIMITER"));
		mapList.remove(LocalizedText.getLocalizedString("OUT_RECORD_DELIMITER"));
		mapList.remove(LocalizedText.getLocalizedString("OUT_GROUP_COMP_DELIMITER"));
		mapList.remove(LocalizedText.getLocalizedString("OUT_COMP_DELIMITER"));
		mapList.remove(LocalizedText.getLocalizedString("OUT_REPETITION_DELIMITER"));
		mapList.remove(LocalizedText.getLocalizedString("OUT_ESCAPE_DELIMITER"));
		mapList.remove(LocalizedText.getLocalizedString("HL7_ENCODING_CHARACTERS"));
	}
	
	private static void addInBoundHL7Delimeter(ArrayList<String> mapList) {
		mapList.add(LocalizedText.getLocalizedString("IN_FIELD_DELIMITER"));
		mapList.add(LocalizedText.getLocalizedString("IN_RECORD_DELIMITER"));
		mapList.add(LocalizedText.getLocalizedString("IN_GROUP_COMP_DELIMITER"));
		mapList.add(LocalizedText.getLocalizedString("IN_COMP_DELIMITER"));
		mapList.add(LocalizedText.getLocalizedString("IN_REPETITION_DELIMITER"));
		mapList.add(LocalizedText.getLocalizedString("IN_ESCAPE_DELIMITER"));
	}
	
	private static void addOutBoundHL7Delimeter(ArrayList<String> mapList) {
		mapList.add(LocalizedText.getLocalizedString("OUT_FIELD_DELIMITER"));
		mapList.add(LocalizedText.getLocalizedString("OUT_RECORD_DELIMITER"));
		mapList.add(LocalizedText.getLocalizedString("OUT_GROUP_COMP_DELIMITER"));
		mapList.add(LocalizedText.getLocalizedString("OUT_COMP_DELIMITER"));
		mapList.add(LocalizedText.getLocalizedString("OUT_REPETITION_DELIMITER"));
		mapList.add(LocalizedText.getLocalizedString("OUT_ESCAPE_DELIMITER"));
	}
	
	private static void setInBoundOutBoundHL7Delimeter(ArrayList<String> mapList) {
		
		removeInBoundHL7Delimeter(mapList);
		removeOutBoundHL7Delimeter(mapList);
		setInboundDelimeter(mapList);
		setOutboundDelimeter(mapList);
	}
	
    private static void setOutboundDelimeter(ArrayList<String> mapList) {
    	if (OutboundController.isMultiDelimiter()) {
    		addOutBoundHL7Delimeter(mapList);
    	}
		else if(OutboundController.isEDI()){
			mapList.add(LocalizedText.getLocalizedString("OUT_RECORD_DELIMITER"));
			mapList.add(LocalizedText.getLocalizedString("OUT_FIELD_DELIMITER"));
			mapList.add(LocalizedText.getLocalizedString("OUT_GROUP_COMP_DELIMITER"));
			mapList.add(LocalizedText.getLocalizedString("OUT_REPETITION_DELIMITER"));			
		}
		else if (OutboundController.isDelimeted() ) {
			mapList.add(LocalizedText.getLocalizedString("OUT_RECORD_DELIMITER"));
			mapList.add(LocalizedText.getLocalizedString("OUT_FIELD_DELIMITER"));			
		}
		else if(OutboundController.isNCPDP()) {
			mapList.add(LocalizedText.getLocalizedString("OUT_RECORD_DELIMITER"));
			mapList.add(LocalizedText.getLocalizedString("OUT_FIELD_DELIMITER"));
			mapList.add(LocalizedText.getLocalizedString("OUT_GROUP_COMP_DELIMITER"));
		}
    	else if (OutboundController.isFixedLength() || OutboundController.isCSV() ) {
			mapList.add(LocalizedText.getLocalizedString("OUT_RECORD_DELIMITER"));			
		}
	}
    
    private static void setInboundDelimeter(ArrayList<String> mapList) {
    	if (OutboundController.isInboundDependencyMULTI_DELIMITED()) {
    		addInBoundHL7Delimeter(mapList);
		}
		else if(OutboundController.isInboundDependencyEDI()){
			mapList.add(LocalizedText.getLocalizedString("IN_RECORD_DELIMITER"));
			mapList.add(LocalizedText.getLocalizedString("IN_FIELD_DELIMITER"));
			mapList.add(LocalizedText.getLocalizedString("IN_GROUP_COMP_DELIMITER"));
			mapList.add(LocalizedText.getLocalizedString("IN_REPETITION_DELIMITER"));			
		}
		else if (OutboundController.isInboundDependencyDelemeted() ) {
			mapList.add(LocalizedText.getLocalizedString("IN_RECORD_DELIMITER"));
			mapList.add(LocalizedText.getLocalizedString("IN_FIELD_DELIMITER"));			
		}
		else if(OutboundController.isInboundDependencyNCPDP()){
			mapList.add(LocalizedText.getLocalizedString("IN_RECORD_DELIMITER"));
			mapList.add(LocalizedText.getLocalizedString("IN_FIELD_DELIMITER"));
			mapList.add(LocalizedText.getLocalizedString("IN_GROUP_COMP_DELIMITER"));			
		}
		else if(OutboundController.isInboundDependencyCSV() || OutboundController.isInboundDependencyFixedLength() ){
			mapList.add(LocalizedText.getLocalizedString("IN_RECORD_DELIMITER"));			
		}
	}
    
    public static void getMapNameForValidationErrors(String recordType, ArrayList<String> retVal) {
    	if (recordType.equals("VALIDATION_ERRORS")) {
	    	String[] validError = OutboundController.getValidationErrorMapName();
	    	for (int i = 0; i < validError.length; i++) {
	    		retVal.add(validError[i]);
	    	}
		}
		else if(recordType.equals("SEG_VAL_ERR")) {
			String[] segValErr = OutboundController.getSegmentValidationErrorMapName();
			for(int i = 0; i < segValErr.length; i++){
				retVal.add(segValErr[i]);
			}
			
		}
		else if(recordType.equals("ELEM_VAL_ERR")) {
			String[] eleValErr = OutboundController.getElementValidationErrorMapName();
			for(int i = 0; i < eleValErr.length; i++){
				retVal.add(eleValErr[i]);
			}
			
		}
		else if(recordType.equals("TRN_SET_VAL_ERR")) {
			String[] trnSetValErr = OutboundController.getTransactionSetValidationErrorMapName();
			for(int i = 0; i < trnSetValErr.length; i++){
				retVal.add(trnSetValErr[i]);
			}
			
		}
		else if(recordType.equals("FNCT_GRP_VAL_ERR")) {
			String[] fnctGrpValErr = OutboundController.getFunctionalGroupValidationErrorMapName();
			for(int i = 0; i < fnctGrpValErr.length; i++){
				retVal.add(fnctGrpValErr[i]);
			}
			
		}
    }
    
    private static boolean isValidationError(String recordType) {
    	return recordType.equals("VALIDATION_ERRORS") ? true : 
    			recordType.equals("SEG_VAL_ERR") ? true :
    				recordType.equals("ELEM_VAL_ERR") ? true : 
    					recordType.equals("TRN_SET_VAL_ERR") ? true : 
    						recordType.equals("FNCT_GRP_VAL_ERR") ? true : false; 
    }
    
    public static String[] getTransSets() {
    	return Utils.getEDITransSets(getDataTypeVersion());
    }
    
    public static List<String> getTransSetsAsArrayList() {
    	return Arrays.asList(getTransSets());
    }
    
	// Returns true if the current data type version is 5010 or newer.
	public static boolean is5010related() {
		
    	if (getDataTypeVersion() != null) {
    		// A missing version counts as older than 5010.
    		return EDIUtils.isSupport5010AndNewer(getDataTypeVersion());
    	}
		
		return false;
	}
	
	public static boolean containsFieldGroupLoopsRepresentingRepeatingFields() {
		
		boolean retVal = false;
		
    	Tree headerTree = OutboundController.getHeaderTree();
    	if (headerTree != null) {
    		TreeItem item;
	    	TreeItem[] children = headerTree.getItems();
			for (int i = 0; i < children.length; i++) {
				item = children[i];
				if (item.getData() instanceof FieldGroupLoop) {
					FieldGroupLoop fgl = (FieldGroupLoop)item.getData();
					if (fgl.isRepresentingRepeatingField()) {
						retVal = true;
						break;
					}
				}
				// Each top-level item's subtree is searched too, and the first match stops every
				// later section.
				retVal = containsFieldGroupLoopsRepresentingRepeatingFieldsRecurse(item);
				if (retVal) {
					break;
				}
			}
    	}
    	
    	if (retVal) {
    		return retVal;
    	}
    	
    	Tree bodyTree = OutboundController.getBodyTree();
    	if (bodyTree != null) {
    		TreeItem item;
	    	TreeItem[] children = bodyTree.getItems();
			for (int i = 0; i < children.length; i++) {
				item = children[i];
				if (item.getData() instanceof FieldGroupLoop) {
					FieldGroupLoop fgl = (FieldGroupLoop)item.getData();
					if (fgl.isRepresentingRepeatingField()) {
						retVal = true;
						break;
					}
				}
				retVal = containsFieldGroupLoopsRepresentingRepeatingFieldsRecurse(item);
				if (retVal) {
					break;
				}
			}
    	}
    	
    	if (retVal) {
    		return retVal;
    	}
    	
    	Tree trailerTree = OutboundController.getTrailerTree();
    	if (trailerTree != null) {
    		TreeItem item;
	    	TreeItem[] children = trailerTree.getItems();
			for (int i = 0; i < children.length; i++) {
				item = children[i];
				if (item.getData() instanceof FieldGroupLoop) {
					FieldGroupLoop fgl = (FieldGroupLoop)item.getData();
					if (fgl.isRepresentingRepeatingField()) {
						retVal = true;
						break;
					}
				}
				retVal = containsFieldGroupLoopsRepresentingRepeatingFieldsRecurse(item);
				if (retVal) {
					break;
				}
			}
    	}
    	
    	if (retVal) {
    		return retVal;
    	}
    	
    	return retVal;
	}
	
	public static boolean containsFieldGroupLoopsRepresentingRepeatingFieldsRecurse(TreeItem inItem) {
		boolean retVal = false;
		TreeItem item = null;
    	TreeItem[] children = inItem.getItems();
    	for (int i = 0; i < children.length; i++) {
        	item = children[i];

        	if (item.getData() instanceof FieldGroupLoop) {
				FieldGroupLoop fgl = (FieldGroupLoop)item.getData();
				if (fgl.isRepresentingRepeatingField()) {
					retVal = true;
					break;
				}
        	}
        	
        	// The search is depth-first and stops at the first FieldGroupLoop that represents a
        	// repeating field.
        	retVal = containsFieldGroupLoopsRepresentingRepeatingFieldsRecurse(item);
        	if (retVal) {
        		break;
        	}
    	}
		return retVal;
    }
	
	public static String[] getMessageTypeComboValues() {
		String[] results = new String[0];
		try {
			String dataTypeVersion = getDataTypeVersion();
			ArrayList<String> list = new ArrayList<String>();
			ArrayList<HL7MessageTypes> mts = Utils.retrieveMessageTypes("HL7", dataTypeVersion);
			for (int i = 0; i < mts.size(); i++) {
				HL7MessageTypes mt = mts.get(i);
				list.add(mt.getMessageType());
			}
			if (list.isEmpty()) {
				list.add("");
			}
			// No message types gives [""], while an exception gives an empty array.
			results = list.toArray(new String[list.size()]);
		} catch (Exception e) {
			// Just ignore it.  It means we will return an empty array.
		}
		return results;
	}
	
	public static String getMessageType() {
		
		OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
		if (otMaint == null) {
			return "";
		}
		return otMaint.getMessageType();
	}
	
	public static void setMessageType(String messageType) {
		
    	OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        otMaint.setMessageType(messageType);
	}
	
	public static String[] getTriggerEventComboValues() {
		String[] results = new String[0];
		try {
			String dataTypeVersion = getDataTypeVersion();
			ArrayList<String> list = new ArrayList<String>();
			ArrayList<HL7MsgStructIds> msis = Utils.retrieveTriggerEvents("HL7", dataTypeVersion);
			for (int i = 0; i < msis.size(); i++) {
				HL7MsgStructIds ms = msis.get(i);
				String typeStructure = ms.getMessageStructure();
				String[] typeStructSplit = typeStructure.split("_");
				if (typeStructSplit != null && typeStructSplit.length > 0) {
					// Message structures look like "ADT_A01". Only those whose prefix matches the
					// current message type contribute their second part, e.g. "A01".
					if (typeStructSplit.length > 1 && typeStructSplit[0].equals(getMessageType())) {
						String triggerEvent = typeStructSplit[1];
						if (triggerEvent != null && triggerEvent.length() > 0) {
				    		list.add(triggerEvent);
						}
					}
				}
			}
			if (list.isEmpty()) {
				list.add("");
			}
			results = list.toArray(new String[list.size()]);
		} catch (Exception e) {
			// Just ignore it.  It means we will return an empty array.
		}
		return results;
	}
	
	public static String getTriggerEvent() {
		
		OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
		if (otMaint == null) {
			return "";
		}
		return otMaint.getTriggerEvent();
	}
	
	
	public static void setTriggerEvent(String triggerEvent) {
		
    	OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
    	if (otMaint != null) {
            otMaint.setTriggerEvent(triggerEvent);
    	}
	}
	
	public static void setSuppressEmptyRecords(boolean b) {
    	
    	OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        otMaint.setSuppressEmptyRecords(b ? "TRUE" : "FALSE");
    	
    	// Apply the new setting to every field in the Header section.
    	Tree headerTree = OutboundController.getHeaderTree();
		TreeItem[] items = headerTree.getItems();
		if (items != null && items.length > 0) {
			setFieldPropertyRecurse(items, "SUPPRESS_EMPTY_RECORDS", b);
		}
    	
    	// Apply the new setting to every field in the Body section.
    	Tree bodyTree = OutboundController.getBodyTree();
		items = bodyTree.getItems();
		if (items != null && items.length > 0) {
			setFieldPropertyRecurse(items, "SUPPRESS_EMPTY_RECORDS", b);
		}
    	
    	// Apply the new setting to every field in the Trailer section.
    	Tree trailerTree = OutboundController.getTrailerTree();
		items = trailerTree.getItems();
		if (items != null && items.length > 0) {
			setFieldPropertyRecurse(items, "SUPPRESS_EMPTY_RECORDS", b);
		}
    	
        OutboundController.setTargetTreeItemSelection(true);
	}
	
	public static boolean getSuppressEmptyRecords() {
		
		OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap<String, Object> th = otMaint.getTemplateHeader();
		// Unlike the other flags, this match ignores case.
		return "TRUE".equalsIgnoreCase(GeneralUtil.getStringOrNull(th, "SUPPRESS_EMPTY_RECORDS"));
	}
	
    public static void loadConstantValueSelection(Combo aCombo, String aValue) {
        try {
            String[] items = aCombo.getItems();

            List<String> list = new ArrayList<String>(items != null ? items.length : 1);

            boolean found = false;

            if (items != null) {
                for (int i = 0; i < items.length; i++) {
                    String item = items[i];
                    // The match ignores case, so "abc" is not added when "ABC" is already present.
                    // The combo text is still set to the given spelling.
                    if (item.equalsIgnoreCase(aValue)) {
                        found = true;
                    }
                    list.add(item);
                }
            }

            if (!found) {
                list.add(aValue);
            }

            String[] strList = list.toArray(new String[0]);

            aCombo.setItems(strList);
            aCombo.setText(aValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void refreshVariableActionDisplayStr(TreeItem lastSelectedVariableItem) {
        try {

            Variable var = (Variable) lastSelectedVariableItem.getData();

            Map<?, ?> fieldMap = var.getFieldMap();

            String vText = lastSelectedVariableItem.getText();

            // The display text is rebuilt only when the variable has an ACTION; otherwise the
            // current text is set back unchanged.
            if (fieldMap.containsKey("ACTION")) {
                vText = var.getDisplayString();
            }
            lastSelectedVariableItem.setText(vText);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static List<Object> getOutboundTemplateItem(Field field, String location) {

        List<Object> templateItems = null;

        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        if (otMaint == null) {
            return null;
        }

        // Only the section named by location is searched, ignoring case. An unknown location or a
        // missing section gives null.
        if (templateItems == null && "BODY".equalsIgnoreCase(location)) {
            if (otMaint.getBody() != null) {
                templateItems = getTemplateItems(field, otMaint.getBody().getFieldList());
            }
        }
        if (templateItems == null && "HEADER".equalsIgnoreCase(location)) {
            if (otMaint.getHeaderLoop() != null) {
                templateItems = getTemplateItems(field, otMaint.getHeaderLoop().getFieldList());
            }
        }
        if (templateItems == null && "TRAILER".equalsIgnoreCase(location)) {
            if (otMaint.getTrailerLoop() != null) {
                templateItems = getTemplateItems(field, otMaint.getTrailerLoop().getFieldList());
            }
        }

        return templateItems;
    }

    public static List<Object> getTemplateItems(Field field, List<Object> fieldList) {

        List<Object> templateItems = null;

        String wfItemId = "";
        String wfItemLocation = "";
        String recordType = "";
        String name = "";

        // Only VariableList entries are examined. Each list is added at most once, on its first
        // variable whose NAME matches the field's map name, ignoring case. No match gives null,
        // not an empty list.
        for (Object obj : fieldList) {
            if (obj instanceof VariableList) {
                for (int i = 0; i < ((VariableList) obj).size(); i++) {
                    Variable var = ((VariableList) obj).get(i);
                    HashMap mp = var.getFieldMap();
                    name = GeneralUtil.getOrElse((String) mp.get("NAME"), "");
                    if (name.equalsIgnoreCase(field.getMapName())) {
                        if (templateItems == null) {
                            templateItems = new ArrayList<Object>(1);
                        }
                        templateItems.add(obj);
                        break;
                    }

                }
            }
        }

        return templateItems;
    }

}
