/*
 * Builds an outbound 997 acknowledgement template from a parsed inbound EDI template and writes it
 * to disk. createTemplate drives the whole path: it parses the inbound template into itMaint and
 * flattens its records into flatInboundRecordMap. It records the inbound file as a dependency,
 * then calls build997, which turns repository segment definitions into a loop tree (createLoop,
 * addFieldsToLoop) and rewrites the field mappings in that tree. build997 then splits the tree
 * into header, body and trailer on otMaint according to structureType. otMaint's file name must
 * already be set, normally by createFile, because createTemplate writes the saved template to that
 * path; if parsing fails, an empty template is written instead.
 */
package com.norsalor.bridgegate.importUtils.dr.builder.out;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.EditRule;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.RecordValidation;
import com.norsalor.bridgegate.TrackingReportItem;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.db.TrackingReport;
import com.norsalor.bridgegate.db.TrackingReportField;
import com.norsalor.bridgegate.exception.TemplateParsingException;
import com.norsalor.bridgegate.importUtils.dr.DocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.IDocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.RepositoryException;
import com.norsalor.bridgegate.importUtils.dr.edi.CodeListEntry;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIDocRepAccessor;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIMessageSegment;
import com.norsalor.bridgegate.importUtils.dr.edi.EDISegment;
import com.norsalor.bridgegate.importUtils.dr.edi.EDISegmentDataElement;
import com.norsalor.bridgegate.importUtils.dr.edi.EDISegmentRule;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.FileUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Extends OutTemplateBuilder, from which otMaint, version, getType, getVersion and setVersion are
 * inherited; every build step writes into that shared otMaint.
 */
public class EDI997OutTemplateBuilder extends OutTemplateBuilder
{
	/**
	 * Header key under which setTemplateHeader stores the builder's EDI version, alongside
	 * FILETYPE_VERSION.
	 */
	private static final String EDI_RELEASE_UID = "EDI_RELEASE_UID";
	
	/*
	 * Instance Variables
	 */
	/* 
	 * itMaint - the InboundTemplateMaintenance object which allows for the 
	 * origination inbound file to be manipulated by the system. The EDI
	 * builder script requires some information from the inbound template file.
	 */
	private InboundTemplateMaintenance itMaint;
	/*
	 * repository - the EDIDocRepAccessor which is specific to the version of the outbound
	 * template being built. The repository contains maps which are segments.
	 */	
	private EDIDocRepAccessor repository;
	/* 
	 * isEDICreated - boolean which is used to determine if the outbound
	 * template was created. 
	 */
	private boolean isEDICreated = false;

	/**
	 * Result of determineShellStructure; build997 uses it to decide which part of the generated
	 * loop tree becomes otMaint's header, body and trailer.
	 */
	public enum InCondition
	{
		/**
		 * The AK2 loop becomes the body, the remaining envelope loop the header, and the AK9 loop
		 * with its chained closing loops the trailer.
		 */
		ST_IN_BODY, 
		/**
		 * The group loop, holding the ST loop, becomes the body, and the interchange closing loop
		 * becomes the trailer.
		 */
		GS_IN_BODY,
		/**
		 * The whole envelope loop becomes the body, and no header or trailer loop is set.
		 */
		ISA_IN_BODY
	}

	/*
	 * The structure type of the EDI 997 acknowledge builder
	 */
	private InCondition structureType;
	
	/*
	 * 
	 * Map to hold the flat inbound record structure to facilitate the
	 * find by record id.
	 */
	private final HashMap flatInboundRecordMap = new HashMap();
	
	/**
	 * When set, and tracking reports are switched on in the controller, setTrailerLoopValue copies
	 * this report's insertable fields into a tracking item on the trailer loop; it must be set
	 * before createTemplate to have any effect.
	 */
	private TrackingReport defaultTrackingReport = null;
	
	/*
	 * Constructors
	 */
	public EDI997OutTemplateBuilder(String version, String  type) throws RepositoryException
	{
		// The version and type are kept by the superclass before the repository lookup, which
		// reads them through getVersion and getType later.
		super(version, type);
		// The repository is resolved at construction, so an unknown version fails here with a
		// RepositoryException rather than during the build.
		setRepository(version);
	}
	

    
    /*
     * Create an empty outbound template file for the given inbound template.
     * @param xmlFileLocation
     * @param xmlFileName
     * @return File
     * @throws IOException
     */
    @Override
    public File createFile(String xmlFileLocation, String xmlFileName) throws IOException
    {
        // Both arguments are required, and the location must be relative because it is appended to
        // the account root directory below.
        if (xmlFileLocation == null)
        {
            throw new IllegalArgumentException("xmlFileLocation argument is null");
        }
        
        if (xmlFileName == null)
        {
            throw new IllegalArgumentException("xmlFileName argument is null");
        }
        
        // An absolute location would produce a path such as root + separator + absolute path, so
        // it is rejected outright.
        if (FileUtil.isAbsolutePath(xmlFileLocation) == true)
        {
            throw new IllegalArgumentException("xmlFileLocation is absolute");
        }
        
        //create an empty file
        String edi997FileLocation = BridgeGateController.getInstance().getAccountRootDir() +
        							File.separator + 
        							GeneralUtil.replace(xmlFileLocation, "inbound_templates" , "outbound_templates");
        // The output name is the inbound name prefixed with "997_for_", so "orders.xml" becomes
        // "997_for_orders.xml".
        StringBuffer edi997FileName = new StringBuffer("997_").append("for_").append(xmlFileName);        
        // A stale file from an earlier run is deleted first so that Files.createFile, which fails
        // on an existing file, can succeed.
        File file = new File( edi997FileLocation+ File.separator +
        					  edi997FileName);
        // delete the file if it exists.
        if(file.exists()) file.delete();
        
        // Failures in creating directories or the file are printed, not thrown, so the File is
        // returned whether or not it now exists on disk.
        try
        {
            //ensure that all parent directories exist.
            try{
                // Files.createDirectories does nothing for directories that already exist, so
                // repeated calls are harmless.
                Files.createDirectories(file.getParentFile().toPath());
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
            //create the new file.
            java.nio.file.Files.createFile(file.toPath());            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        //store the template path relative to the account root in the outbound template maintenance object.
        otMaint.setFileName( File.separator + 
        					GeneralUtil.replace(xmlFileLocation, "inbound_templates" , "outbound_templates") + 
        					File.separator + 
        					edi997FileName);
        
        // The stored name is relative to the account root with a leading separator; createTemplate
        // rebuilds the absolute path from it.
        return file;
    }	
	
	
	/*
	 * Set the transaction header.
	 */
	@Override
	public Map<String, Object> setTemplateHeader(String xmlLocation, String xmlFile) 
	{
		/*
		 * Generate the HashMap to hold all the controlling
		 * metadata for the EDI outbound document.
		 */
		HashMap<String, Object> info = otMaint.getTemplateHeader();
		// The existing header map is reused when present, so keys not set below keep their earlier
		// values.
		if (info == null) {
			info = new HashMap<String,Object>();
		}
		
		// The delimiter settings are fixed for every 997: "~" ends segments and records, "*"
		// separates elements and ":" separates components.
		info.put("SUB_TYPE", "");
		info.put("FILETYPE",       "");
		info.put("LINEDELIMITER",   "~");
		info.put("DELIMITER",       "*");
		info.put("GROUP_SEPARATOR", ":");
		info.put("RECORDDELIM",     "~");
		info.put("QUOTE_DATA",      "FALSE");
		info.put("TRIMDATA",        "FALSE");
		info.put("REMOVE_TRAILING_FIELD_DELIMITERS",   "TRUE");
		info.put("CREATE_DOCUMENT_REPORT",   "UPDATE");
		// Both version keys come from the same field; after createEmptyTemplate clears the
		// version, they hold an empty string.
		info.put(EDI_RELEASE_UID,   version+"");
		info.put("FILETYPE_VERSION",   version+"");
		
		
		
		// A location such as "acme/orders/inbound_templates" yields ACCOUNT_NAME "acme" and
		// WF_GROUP "orders"; a null location, as passed by createEmptyTemplate, leaves both keys
		// untouched.
		if (xmlLocation != null)
		{
			// Only "/" is used as the separator here, so a location written with backslashes
			// yields a single token, which becomes the account name.
			String[] templateHeaderParams = xmlLocation.split("/");
			if (templateHeaderParams.length >= 1)
			{
				//set the account.
				info.put("ACCOUNT_NAME",    
						 ""+templateHeaderParams[0]);

				if (templateHeaderParams.length >= 2)
				{
					//set the wf group.
					info.put("WF_GROUP", 
							 ""+templateHeaderParams[1]);
				}
			}
		}

		//set the type of the template
		info.put("TEMPLATE",      "997" ) ;
		// TEMPLATE and TXN_SET_TYPE are always "997", whatever type the builder was constructed
		// with.
		info.put("TXN_SET_TYPE",  "997");
		
		//command the outbound template to set the header.
		otMaint.setTemplateHeader(info);
			
		// The returned map is the same object handed to otMaint, so later changes to it also
		// change the stored header.
		return info;
	}

	/*
	 * Create the 997 outbound template from the inbound EDI template.
	 */
	@Override
	public void createTemplate(String xmlFileLocation, String xmlFileName) throws RepositoryException, IOException
	{
        // The absolute output path is fixed here from the name set by createFile, before any step
        // below runs; the fallback branch later changes otMaint's file name, but the write still
        // goes to this path.
        String absPath = BridgeGateController.getInstance().getAccountRootDir() +
						 File.separator +
						 otMaint.getFileName();
        
		// Holds the serialized template text, from either the successful build or the empty
		// fallback, and is written out after the try block.
		String ack;
		
		// The order matters: build997 reads itMaint and flatInboundRecordMap, and
		// setInboundDependency needs otMaint's header map, so parsing and flattening must come
		// first.
		try
		{
			/*
			 * parse the original EDI XML template file. The InboundTemplateMaintenance
			 * object returned by this step contains much data we will need later during 
			 * assembly of the shell.
			 */
			parseSourceTemplate(xmlFileLocation, xmlFileName);

			/*
			 * create the flat inbound record structure map which will be used to assist
			 * with the find by record id calls done subsequently in this routine
			 */
			constructFlatInboundRecordMap(getInboundTemplateMaintenance().getRecordList());
	
			/*
			 * Set the EDI version on the outbound template.
			 */
			otMaint.setFileTypeVersion( this.getVersion());

			/*
			 * save the inbound template as a dependency in the outbound template header
			 */
			setInboundDependency(xmlFileLocation, xmlFileName);	
			
			/*
			 * build the shell.
			 */
			build997();
			
			/*
			 * save the acknowledge template.
			 */
			ack = otMaint.saveTemplate();

			/*
			 * Successfully created the template.
			 */
			this.isEDICreated = true;
		}
		catch (TemplateParsingException e)
		{
	        //create an empty file
	        String edi997FileLocation = BridgeGateController.getInstance().getAccountRootDir() +
	        							File.separator + 
	        							GeneralUtil.replace(xmlFileLocation, "inbound_templates" , "outbound_templates");
	        // The fallback name repeats createFile's naming, so "orders.xml" maps to
	        // "997_for_orders.xml" under the outbound location.
	        StringBuffer edi997FileName = new StringBuffer("997_").append("for_").append(xmlFileName);        
	        String fileName =  edi997FileLocation + File.separator + edi997FileName;
	        
	        // Only TemplateParsingException is handled; a RepositoryException or IOException from
	        // the build propagates, and nothing is written.
	        ack = createEmptyTemplate(fileName);
		}

        // Whatever the outcome above, the file is overwritten with the serialized text.
        BufferedWriter buf = new BufferedWriter(new FileWriter(new File(absPath)));
        buf.write(ack);
        buf.flush();
        buf.close();
	}	

	
	/*
	 * Create an outbound template without the actual outbound document.
	 */
	String createEmptyTemplate(String fileName)
	{	
        // The file is recreated empty; an IOException is logged and the method carries on, so a
        // template text is still returned.
        File file = new File(fileName);
        try
        {
            if (file.exists()) { file.delete(); }
            file.createNewFile();        
        }		
        catch (IOException e)
        {
            Log.error(EDI997OutTemplateBuilder.class, "Exception while creating a file, stack: "+e.getMessage());
        }
        
        // Unlike createFile, this stores the full path passed in rather than a path relative to
        // the account root.
        otMaint.setFileName(fileName);
        
        // The version is cleared before the header is rebuilt, so EDI_RELEASE_UID and
        // FILETYPE_VERSION come out empty for the fallback template.
        this.setVersion("");		
		setTemplateHeader(null, null);
			
		// Returns the serialized template text, which createTemplate then writes out.
		return otMaint.saveTemplate();
	}	
	
	/*
	 * parse the xml template file and keep it as an inbound trn maintenance object
	 */
	void parseSourceTemplate(String xmlFileLocation, String xmlFileName) throws TemplateParsingException
	{
		// A fresh InboundTemplateMaintenance is built on every call, so an earlier parse never
		// leaks into this one.
		InboundTemplateMaintenance inboundTemplateMaintenance = new InboundTemplateMaintenance();
		boolean parsed = inboundTemplateMaintenance.parseTemplate(xmlFileLocation + File.separator + xmlFileName, true);
		// A false result from parseTemplate becomes a TemplateParsingException, which sends
		// createTemplate into its empty-template fallback.
		if (parsed == false)
		{
			//errors creating the shell parsing the template
			throw new TemplateParsingException();
		}

		//update the inbound trn template maintenance template.
		this.setInboundTemplateMaintenance(inboundTemplateMaintenance);
		
		//keep the version of this builder.
		setVersion(getVersion());
	}


	/**
	 * Needs itMaint and flatInboundRecordMap filled first; it builds the ST loop and the envelope
	 * loop and then rearranges them into otMaint's header, body and trailer.
	 */
	void build997() throws RepositoryException, TemplateParsingException
	{		
		// An unrecognised record layout throws TemplateParsingException here, before any loop is
		// built.
		this.structureType = determineShellStructure(this.getInboundTemplateMaintenance().getRecordList());

		/*
		 * Generate a loop for all of the different segment maps contained 
		 * in the TXSET or ST-SE
		 */	
		Loop   stLoop = createLoop(getRepository().getMessageSegments(this.getType()));	
		// Loop counting and global segment counting supply the values that the LOOP_COUNT and
		// GLOBAL_SEGMENT_COUNT fields set in addFieldsToSTRecord read.
		stLoop.setCountLoops(true);
		stLoop.setGlobalCountSegments(true);
		
		// This must run before the restructuring below, because addFieldsToSTRecord finds child
		// loops by fixed positions in the freshly built ST tree.
		addFieldsToSTRecord(stLoop);
								
		Loop isaGsLoop;	
		
		/*
		 * Generate a loop for all the ISA/IEA.
		 */
		
		if(structureType == InCondition.ST_IN_BODY)
		{
			// Header and trailer segments are joined into one list so that createLoop nests them
			// into a single tree according to their loop levels.
			List<EDIMessageSegment> isaGsSegments = genHeaderSegments();
			isaGsSegments.addAll( genTrailerSegments() );
			isaGsLoop = createLoop(isaGsSegments);
			setHeaderLoopValue(isaGsLoop);
			setTrailerLoopValue(isaGsLoop);
			
			// Each loop is first copied out with extractLoop and then detached with removeLoop, so
			// it can be re-chained elsewhere without staying in stLoop.
			Loop ak2 = extractLoop(stLoop,"");//take the AK2 loop out of the ST loop
			removeLoop(stLoop,"");
			Loop se = extractLoop(stLoop,"");//take the SE loop out of the ST loop
			removeLoop(stLoop,"");
			Loop ak9 = extractLoop(stLoop,"");//take the AK9 loop out of the ST loop
			removeLoop(stLoop,"");
				
			Loop gs = null;
			gs = extractLoop(isaGsLoop,"");
			// stLoop is inserted just before the last entry of gs's field list, so it sits among
			// gs's children ahead of that final entry.
			gs.getFieldList().add(gs.getFieldList().size()-1,stLoop);
	
			Loop iea = extractLoop(isaGsLoop,"");
			removeLoop(isaGsLoop,"");
			
			Loop ge = extractLoop(isaGsLoop,"");
			removeLoop(isaGsLoop,"");
			
			// Chaining se under ak9, ge under se and iea under ge nests the closing loops in the
			// order they are emitted after the body.
			ak9.getFieldList().add(se);
			se.getFieldList().add(ge);
			ge.getFieldList().add(iea);
						
			otMaint.setHeaderLoop(isaGsLoop);
			otMaint.setTrailerLoop(ak9);
			otMaint.setBody(ak2);	
		}
		
		else if(structureType == InCondition.GS_IN_BODY)
		{
			List<EDIMessageSegment> isaGsSegments = genHeaderSegments();
			isaGsSegments.addAll( genTrailerSegments() );
			isaGsLoop = createLoop(isaGsSegments);
			setHeaderLoopValue(isaGsLoop);
			setTrailerLoopValue(isaGsLoop);
			
			Loop gs = extractLoop(isaGsLoop,"");
			removeLoop(isaGsLoop,"");
	
			// Same insertion as in the branch above, but here gs itself, now holding the ST loop,
			// becomes the whole body.
			gs.getFieldList().add(gs.getFieldList().size()-1,stLoop);
	
			Loop iea = extractLoop(isaGsLoop,"");
			removeLoop(isaGsLoop,"");
			
			otMaint.setHeaderLoop(isaGsLoop);			
			otMaint.setBody(gs);
			otMaint.setTrailerLoop(iea);					
		}
		
		else if (structureType == InCondition.ISA_IN_BODY)
		{
			List<EDIMessageSegment> isaGsSegments = genHeaderSegments();
			isaGsSegments.addAll( genTrailerSegments() );
			isaGsLoop = createLoop(isaGsSegments);
			setHeaderLoopValue(isaGsLoop);
			setTrailerLoopValue(isaGsLoop);
			
			// Here gs is located but not removed, so the entire envelope tree, now with the ST
			// loop inside the group, goes into the body.
			Loop gs = extractLoop(isaGsLoop,"");
	
			gs.getFieldList().add(gs.getFieldList().size()-1,stLoop);
			
			// With the envelope in the body, the header and trailer are cleared explicitly so that
			// no earlier value stays on otMaint.
			otMaint.setHeaderLoop(null);				
			otMaint.setTrailerLoop(null);				
			otMaint.setBody(isaGsLoop);
		}			
	}             

	/**
	 * Rewrites the mappings of the first-level envelope loop and of the first matching child loop.
	 * Field indexes are fixed: addFieldsToLoop puts the segment-id constant at 0, and the inserted
	 * sequence generator shifts that constant to 1, so elements 1 to 16 sit at indexes 2 to 17.
	 */
	void setHeaderLoopValue(Loop loopISA)
	{
		Field f;

		if (loopISA != null)
		{
			//set an ISA control number
			CustomDBField isaSeq = new CustomDBField();//place the ISA control number generator in the body
			isaSeq.setType("SEQUENCE");
			isaSeq.setName( "" );
			HashMap hm = new HashMap();
			isaSeq.setSequenceAttribs(hm);
			hm.put("NAME", "");//Unique sequence name
			ArrayList inboundFieldList = new ArrayList();
			Field INfield = new Field();
			INfield.setArgType("");
			INfield.setArgName("");	
			INfield.setFieldType("PROPERTY" );
			INfield.setValue(this.getType());
			inboundFieldList.add(INfield);
			isaSeq.setInboundFieldList(inboundFieldList);
			ArrayList outboundFieldList = new ArrayList();
			Field OUTfield = new Field();
			OUTfield.setArgType("OUT");
			OUTfield.setRecordType("SEQUENCE");
			OUTfield.setMapName("");
			OUTfield.setArgName("");
			outboundFieldList.add(OUTfield);
			isaSeq.setOutboundFieldList(outboundFieldList);                             

			List fields = loopISA.getFieldList(); 
			// Inserting at index 0 shifts every existing field one place, which is why the indexes
			// below start at 1.
			fields.add(0, isaSeq);	
			
			// The record found here supplies the record type for the inbound-mapped fields below,
			// so it must be present in flatInboundRecordMap.
			Record inboundRecordISA = (Record)flatInboundRecordMap.get("");
			
			// Only when the envelope forms the body does the loop itself read from the inbound
			// record, so it repeats with that record.
			if(structureType == InCondition.ISA_IN_BODY)
			{
				loopISA.setLoopSourceName(inboundRecordISA.getRecordType());
				loopISA.setType(inboundRecordISA.getRecordType());
			}

			f = (Field)fields.get(1);
			f.setFieldType("CONSTANT");
			f.setRecordType(null);
			f.setMapName( null);
			f.setLength("3");
			f.setValue("");

			// Indexes 2 to 5 are fixed constants: "00", ten spaces, "00" and ten spaces, each with
			// a length matching its value.
			f = (Field)fields.get(2);
			f.setFieldType("CONSTANT");
			f.setRecordType(null);
			f.setMapName( null);
			f.setLength("2");
			f.setValue("00");

			f = (Field)fields.get(3);
			f.setFieldType("CONSTANT"); 
			f.setRecordType(null);
			f.setMapName( null);
			f.setLength("10");
			f.setValue("          ");

			f = (Field)fields.get(4);
			f.setFieldType("CONSTANT");
			f.setRecordType(null);
			f.setMapName( null);
			f.setLength("2");
			f.setValue("00");

			f = (Field)fields.get(5);
			f.setFieldType("CONSTANT");
			f.setRecordType(null);
			f.setMapName( null);
			f.setLength("10");
			f.setValue("          ");

			// Indexes 6 to 9 copy their values from the inbound record with fixed lengths 2, 15, 2
			// and 15, so they are padded to fixed width.
			f = (Field)fields.get(6);
			f.setFieldType("ALPHA");
			f.setRecordType(inboundRecordISA.getRecordType());
			f.setMapName( "");
			f.setLength("2");

			f = (Field)fields.get(7);
			f.setFieldType("ALPHA");
			f.setRecordType(inboundRecordISA.getRecordType());
			f.setMapName( "");
			f.setLength("15");

			f = (Field)fields.get(8);
			f.setFieldType("ALPHA");
			f.setRecordType(inboundRecordISA.getRecordType());
			f.setMapName( "");
			f.setLength("2");

			f = (Field)fields.get(9);
			f.setFieldType("ALPHA");
			f.setRecordType(inboundRecordISA.getRecordType());
			f.setMapName( "");
			f.setLength("15");
			
			// The date and time both come from the system TODAY value, with lengths 6 and 4.
			f = (Field)fields.get(10);
			f.setFieldType("DATE");
			f.setRecordType("SYSTEM_DATA");
			f.setMapName( "TODAY");
			f.setPattern("");
			f.setLength("6");
			
			f = (Field)fields.get(11);
			f.setFieldType("DATE");
			f.setRecordType("SYSTEM_DATA");
			f.setMapName( "TODAY");
			f.setPattern("");
			f.setLength("4");
			
			f = (Field)fields.get(12);	

			// Only version "5010" takes this element from the system repetition delimiter; every
			// other version uses a one-character constant.
			if(this.getVersion().equals("5010"))
			{
				f.setRecordType("SYSTEM_DATA");
				f.setMapName( "OUT_REPETITION_DELIMITER");	
			}
			else
			{
				f.setFieldType("CONSTANT");
				f.setRecordType(null);
				f.setMapName( null);	
				f.setValue("");	
				f.setLength("1");
			}								

			f = (Field)fields.get(13);
			f.setFieldType("ALPHA");
			f.setRecordType(inboundRecordISA.getRecordType());
			f.setMapName( "");
			f.setLength("5");
			
			// The control number is nine digits, left-padded with zeros, so sequence value 42 is
			// written as "000000042".
			f = (Field)fields.get(14);
			f.setFieldType("INTEGER");
			f.setRecordType("SEQUENCE");
			f.setMapName( "");
			f.setLength("9");
			f.setFillChar("0");
			f.setPaddir("LEFT");
			f.setPattern("000000000");	                    		

			f = (Field)fields.get(15);
			f.setFieldType("CONSTANT");
			f.setRecordType(null);
			f.setMapName( null);
			f.setValue("0");
			f.setLength("1");

			f = (Field)fields.get(16);
			f.setFieldType("ALPHA");
			f.setRecordType(inboundRecordISA.getRecordType());
			f.setMapName( "");
			f.setLength("1");
			
			// The component separator comes from system data, the same role GROUP_SEPARATOR ":"
			// plays in the template header.
			f = (Field)fields.get(17);
			f.setFieldType("ALPHA");
			f.setRecordType("SYSTEM_DATA");
			f.setMapName( "OUT_GROUP_COMP_DELIMITER");	
			f.setLength("1");			

			//check to see if there is a GS
			Iterator iterator = loopISA.getFieldList().iterator();
			while (iterator.hasNext())
			{	    
				Object obj = iterator.next();

				if (!(obj instanceof Loop))
				{
					continue;
				}

				if ( !((Loop)obj).getDescription().toUpperCase().startsWith("") )
				{
					continue;
				}
				
				//get the open group loop
				Loop gsLoop = (Loop)obj;
				// Loop counting on the group loop feeds the LOOP_COUNT field that
				// setTrailerLoopValue maps in the matching closing loop.
				gsLoop.setCountLoops(true);
				//set an GS control number
				CustomDBField gsSeq = new CustomDBField();//place the GS control number generator in the body
				gsSeq.setType("SEQUENCE");
				gsSeq.setName( "" );
				hm = new HashMap();
				gsSeq.setSequenceAttribs(hm);
				hm.put("NAME", "");//Unique sequence name
				inboundFieldList = new ArrayList();
				INfield = new Field();
				INfield.setArgType("");
				INfield.setArgName("");	
				INfield.setFieldType("PROPERTY" );
				INfield.setValue(this.getType());
				inboundFieldList.add(INfield);
				gsSeq.setInboundFieldList(inboundFieldList);
				outboundFieldList = new ArrayList();
				OUTfield = new Field();
				OUTfield.setArgType("OUT");
				OUTfield.setRecordType("SEQUENCE");
				OUTfield.setMapName("");
				OUTfield.setArgName("");
				outboundFieldList.add(OUTfield);
				gsSeq.setOutboundFieldList(outboundFieldList); 

				fields = gsLoop.getFieldList();
				// As with the outer loop, inserting at 0 shifts the group's own fields up by one.
				fields.add(0,gsSeq);
				
				// The group loop is bound to inbound data only when GS or ISA is in the body; with
				// ST in the body, it is emitted once as part of the header.
				if(structureType == InCondition.GS_IN_BODY || structureType == InCondition.ISA_IN_BODY)
				{
					gsLoop.setLoopSourceName("");
					gsLoop.setType("");
					gsLoop.setParentString("");
				}	

				f = (Field)fields.get(1);
				f.setFieldType("CONSTANT");
				f.setRecordType(null);
				f.setMapName( null);
				f.setValue("");	
				f.setLength("2");

				f = (Field)fields.get(2);
				f.setFieldType("CONSTANT");
				f.setRecordType(null);
				f.setMapName( null);
				f.setValue("");	
				f.setLength("2");

				f = (Field)fields.get(3);
				f.setFieldType("ALPHA");
				f.setRecordType("");
				f.setMapName( "FNCT_GRP_IN_APP_RECEIVER");

				f = (Field)fields.get(4);
				f.setFieldType("ALPHA");
				f.setRecordType("");
				f.setMapName("");

				f = (Field)fields.get(5);
				f.setFieldType("DATE");
				f.setRecordType("SYSTEM_DATA");
				f.setMapName("TODAY");
				f.setPattern("");
				// The group date is 8 characters long, against 6 for the date set above.
				f.setLength("8");

				f = (Field)fields.get(6);
				f.setFieldType("DATE");
				f.setRecordType("SYSTEM_DATA");
				f.setMapName("TODAY");
				f.setPattern("");
				f.setLength("4");

				f = (Field)fields.get(7);
				f.setFieldType("INTEGER");
				f.setRecordType("SEQUENCE");
				f.setMapName("");
				// "#########" writes the number without zero padding, unlike the nine-digit
				// zero-filled pattern used at index 14 above.
				f.setPattern("#########");

				f = (Field)fields.get(8);
				f.setFieldType("CONSTANT");
				f.setRecordType(null);
				f.setMapName( null);
				f.setValue("");	
				f.setLength("1");

				f = (Field)fields.get(9);
				f.setFieldType("CONSTANT");
				f.setRecordType(null);
				f.setMapName( null);
				// The version is prefixed with "00", so version "4010" becomes "004010", which
				// fills the declared length of 6.
				f.setValue( "00" + this.getVersion());	
				f.setLength("6");                    

				// Only the first matching child loop is configured.
				break;    
			}    
		}
	}

	/**
	 * Sets the closing-loop fields inside loop. These loops get no inserted sequence field, so
	 * their segment-id constant stays at index 0 and the counts and control number sit at indexes
	 * 1 and 2.
	 */
	void setTrailerLoopValue(Loop loop)
	{
		
		Field f;
		Loop ieaLoop = null;
		//check to see if there is a GS
		Iterator iterator = loop.getFieldList().iterator();
		while (iterator.hasNext())
		{	    
			Object obj = iterator.next();
			
			if (!(obj instanceof Loop))
			{
				continue;
			}				
		    
			// For a matching child loop, its first matching nested loop gets the group-closing
			// mappings, and the inner search stops there.
			if ( (((Loop)obj).getDescription().toUpperCase().startsWith("")))
			{
				 Iterator iterator2 = ((Loop)obj).getFieldList().iterator();
				 Object gs = null;
				 while (iterator2.hasNext())
				 {
					 gs = iterator2.next();
					 if (!(gs instanceof Loop))
					 {
						 continue;
					  }
					 if ( (((Loop)gs).getDescription().toUpperCase().startsWith("")))
					 {
				
						List fields = ((Loop)gs).getFieldList();
						f = (Field)fields.get(0);
						f.setFieldType("CONSTANT");
						f.setRecordType(null);
						f.setMapName( null);
						f.setValue( "");	
						f.setLength("2");

						f = (Field)fields.get(1);
						f.setFieldType("INTEGER");
						f.setRecordType("LOOP_COUNT");			                     
						if("5010".equals(this.getVersion()))
						{
							f.setMapName( "");		                        
						}
						else
						{
							f.setMapName( "");
						}			                     
						f.setPattern("######");

						f = (Field)fields.get(2);
						f.setFieldType("INTEGER");
						// The control number reads the SEQUENCE record type, the same source the
						// header control-number fields read.
						f.setRecordType("SEQUENCE");
						f.setMapName( "");
						f.setPattern("#########");                		
						break;
					}
				}
			}
			
			// Any child that is not a Loop, or whose description does not match this second
			// prefix, is skipped; the first match becomes ieaLoop.
			if ((!(obj instanceof Loop)) || !(((Loop)obj).getDescription().toUpperCase().startsWith(""))) continue;

			ieaLoop = (Loop)obj;
			List fields = ieaLoop.getFieldList();
			f = (Field)fields.get(0);
			f.setFieldType("CONSTANT");
			f.setRecordType(null);
			f.setMapName( null);
			f.setValue( "");
			f.setLength("3");

			f = (Field)fields.get(1);
			f.setFieldType("INTEGER");
			f.setRecordType("LOOP_COUNT");			                     
			f.setMapName( "");			                     
			// Pattern "#####" writes the count without padding, while index 2 is a nine-digit
			// number left-padded with zeros.
			f.setPattern("#####");

			f = (Field)fields.get(2);
			f.setFieldType("INTEGER");
			f.setRecordType("SEQUENCE");
			f.setMapName( "");
			f.setLength("9");
			f.setPaddir("LEFT");
			f.setPattern("000000000");
			
			/*
			 * if tracking reports are turned on.
			 */
            if(BridgeGateController.getInstance().isShowTrackingReports)
            {
    			TrackingReportItem tri = new TrackingReportItem();
    			tri.setReportName("editracking");
    			tri.setStatementType("Insert");
    			//link the report item to the IEA loop.
    			tri.getField().setParentLoop(ieaLoop);
    			try
    			{
    				if(defaultTrackingReport!=null )
    				{
    					
    					for(TrackingReportField trf:defaultTrackingReport.getFields())
    					{
    						// Only fields marked for insert are copied, and BG_TIMESTAMP is left
    						// out by name.
    						if("".equalsIgnoreCase(trf.getFieldName())==false
    						&&		"BG_TIMESTAMP".equalsIgnoreCase(trf.getFieldName())==false
    						&&		trf.isInsert() == true)
    						{
    							
        						//create an instance variable for the descriptor.
    							trf.setField(new Field());
    	    					// The TrackingReportField objects belong to defaultTrackingReport
    	    					// and are changed in place, getting a new Field and an
    	    					// auto-mapping against itMaint before being attached.
    	    					trf.autoMapTrackingReportField(trf, "", "", false, itMaint);
    	    					tri.getTrackingReportFieldList().add(trf);
    						}
    					}
    				}
    			}
    			catch(Exception ex)
    			{
    				// A failure while mapping is printed, and the item is still appended with the
    				// fields gathered before the failure.
    				ex.printStackTrace();
    			}
    			
    			ieaLoop.getFieldList().add(tri);
            }
			
			// Only the first matching closing loop is configured.
			break;
		}
	}	
	

	
	/**
	 * Builds two synthetic message segments from repository segment names: isaSegment at loop
	 * level 0 and gsSegment at level 1, each with max use 1 and positions "100" and "200". A
	 * segment missing from the repository raises a RepositoryException with a localized message
	 * holding the version.
	 */
	List<EDIMessageSegment> genHeaderSegments() throws RepositoryException
	{
		List<EDIMessageSegment> segments = new ArrayList<EDIMessageSegment>();
		EDISegment segment;
		
		segment = repository.getSegment("");
		if (segment == null)
		{
			String errMsg = LocalizedText.getLocalizedString("");
			errMsg = MessageFormat.format(errMsg, "", getVersion());
			throw new RepositoryException(errMsg);
		}
		EDIMessageSegment isaSegment = new EDIMessageSegment();
		isaSegment.setLoopLevel( 0 );
		isaSegment.setMaxUse( 1 );
		isaSegment.setName( segment.getName() );
		isaSegment.setPosNo( "100" );
		isaSegment.setRequirement( "" );
		isaSegment.setSegmentID( "" );
		segments.add( isaSegment );

		segment = repository.getSegment("");
		if (segment == null)
		{
			String errMsg = LocalizedText.getLocalizedString("");
			errMsg = MessageFormat.format(errMsg, "", getVersion());
			throw new RepositoryException(errMsg);
		}		
		EDIMessageSegment gsSegment = new EDIMessageSegment();
		gsSegment.setLoopLevel( 1 );
		gsSegment.setMaxUse( 1 );
		gsSegment.setName( segment.getName() );
		gsSegment.setPosNo( "200" );
		gsSegment.setRequirement( "" );
		gsSegment.setSegmentID( "" );
		segments.add( gsSegment );		

		return segments;
	}


	/**
	 * Turns an ordered segment list into a loop tree. loopStartLoops holds, at each index, the
	 * latest loop that opened that level. A loop-starting segment at level L is appended when L
	 * equals the list size, replaces entry L and drops deeper entries when L is smaller, and is
	 * placed under entry L-1. Any other segment goes under entry L, which must exist. For example,
	 * with A at level 0 first, B starting a loop at level 1 and C at level 1 not starting one, A
	 * becomes the top, B goes under A, and C goes under B.
	 */
	Loop createLoop(List<EDIMessageSegment> segments) throws RepositoryException
	{
		List<Loop> loopStartLoops = new ArrayList<Loop>(10); //Starting Point
		Loop topLoop = null;
		boolean first = true;
		// A null list is treated as empty, and then the method returns null because no top loop is
		// ever set.
		if (segments == null)
		{
			segments = new ArrayList<EDIMessageSegment>();
		}

		for (EDIMessageSegment segment : segments )
		{
			Loop loop = new Loop();
			// The description format "id [pos]" is what extractLoop, removeLoop and the header and
			// trailer searches match by prefix.
			loop.setDescription(segment.getSegmentID()+" ["+segment.getPosNo()+"]");
			loop.setSequence(segment.getSequence() + "");
			loop.setArea(segment.getArea());
			
			//Process parent/child segment loop
			if (first)
			{
				loopStartLoops.add(loop);
				topLoop = loop;
				first = false;
			}
			else
			{
				//identify the parent loop record.
				Loop parentRecord;
				int loopLevel = segment.getLoopLevel(); //Level of the current element, base on StartsLoop or not. It begins from 0 and corresponds to the index in the array loopStartLoops
				String startsLoopID = segment.getStartsLoopID();

				// A segment counts as starting a loop when it has a non-empty startsLoopID, or
				// when its id matches the one compared here.
				if ( startsLoopID != null && !startsLoopID.equals("") || "".equalsIgnoreCase(segment.getSegmentID()) )
				{
					/* The specified level is greater than the number of loops 
					 * in the array, this is invalid.
					 */
					if( loopLevel > loopStartLoops.size() )
					{
						String errMsg = LocalizedText.getLocalizedString("ERR_INVALID_EDI_LOOP_SPEC"); 
						errMsg = MessageFormat.format( errMsg, getType(), segment.getSegmentID() );
						throw new RepositoryException( errMsg );
					}
					
					/* The specified level is equal to the number of loops in the 
					 * array, the new loop goes after the last loop in the array.
					 */
					else if( loopLevel == loopStartLoops.size() )
					{
						loopStartLoops.add(loop);
					}
					
					/* The specified level is less than the number of loops in 
					 * the array, the new loops goes at the specified index, 
					 * replacing the current entry. If there are any higher levels 
					 * in the array, they must be deleted.
					 */
					else
					{
						// Replacing entry L and truncating above it closes every deeper loop, so
						// later segments cannot attach to a loop that has already ended.
						loopStartLoops.set( loopLevel, loop );
						
						for( int j=loopStartLoops.size()-1; j>loopLevel; j-- )
						{
							loopStartLoops.remove(j);
						}
					}	

					parentRecord = loopStartLoops.get(loopLevel-1);
				}
				else
				{
					/* The specified level is greater than or equal to the number of loops 
					 * in the array, this is invalid.
					 */
					if( loopLevel >= loopStartLoops.size() )
					{
						String errMsg = LocalizedText.getLocalizedString("ERR_INVALID_EDI_LOOP_SPEC"); 
						errMsg = MessageFormat.format( errMsg, getType(), segment.getSegmentID() );
						throw new RepositoryException( errMsg );
					}
					
					parentRecord = loopStartLoops.get(loopLevel);
				}
			    parentRecord.getFieldList().add(loop);
			}
			// The sequence is set again from the segment after placement, overriding the string
			// form set when the loop was created.
			loop.setSequence(segment.getSequence());

			// Fields are added before the rules, because setDependencyRules looks fields up by
			// their position in the loop's field list.
			addFieldsToLoop(loop, segment.getSegmentID());
			List<EDISegmentRule> segmentRules = getRepository().getSegmentRules(segment.getSegmentID());
			// isRecordLevel is true here because index 0 holds the segment-id constant, so element
			// reference N sits at index N.
			setDependencyRules(segmentRules, loop, true);
			setRequired(segment, loop);
			setMaxLoops(segment, loop);

		}
		// Returns the loop of the first segment; every later segment hangs somewhere beneath it.
		return topLoop;
	}
	
	/**
	 * Maps the ST tree by fixed positions. The list is cloned so that, for version "5010", the
	 * extra element at index 3 can be removed from the copy alone; the child loop then sits at
	 * index 3 of the copy for every version.
	 */
	void addFieldsToSTRecord(Loop stLoop)
	{		
		Field f;
		Loop lp;
		//set the field list.
		ArrayList fieldList = stLoop.getFieldList();
		ArrayList originalFieldList = (ArrayList)stLoop.getFieldList().clone();
		f = (Field)fieldList.get(0);
		f.setFieldType("CONSTANT");
		f.setRecordType(null);
		f.setMapName( null);	
		f.setValue("");	
		f.setLength("2");

		f = (Field)fieldList.get(1);
		f.setFieldType("CONSTANT");
		f.setRecordType(null);
		f.setMapName( null);	
		f.setValue("997");	 
		f.setLength("3");
		
		f = (Field)fieldList.get(2);
		f.setFieldType("INTEGER");
		f.setRecordType("LOOP_COUNT");			                     
		// Both branches set the same map name, so the version makes no difference to this field.
		if(this.getVersion().equals("5010"))
		{
			f.setMapName(  "");		                        
		}
		else
		{
			f.setMapName( "");
		}			                     
		// Pattern "0000" zero-pads the count to four digits, so 7 is written as "0007".
		f.setPattern("0000");		

		if(this.getVersion().equals("5010"))
		{	
			f = (Field)fieldList.get(3);
			f.setFieldType("CONSTANT");
			f.setRecordType(null);
			f.setMapName( null);	
			f.setValue( "00" + this.getVersion());	
			f.setLength("6");

			// Only the snapshot copy is shortened; the live field list keeps every element.
			originalFieldList.remove(3);
		}

		// The same clone-and-remove step is repeated one level down, so the AK2 and AK9 loops are
		// found at indexes 3 and 4 of the copy for every version.
		lp = (Loop)originalFieldList.get(3);    //AK1
		fieldList = lp.getFieldList();
		originalFieldList = (ArrayList)lp.getFieldList().clone();
		f = (Field)fieldList.get(0);
		f.setFieldType("CONSTANT");
		f.setRecordType(null);
		f.setMapName( null);
		f.setValue("");	
		f.setLength("3");
		f.setParent("");

		f = (Field)fieldList.get(1);
		f.setFieldType("ALPHA");
		f.setRecordType("");                       
		f.setMapName("" );
		f.setParent("");

		f = (Field)fieldList.get(2);
		f.setFieldType("ALPHA");
		f.setRecordType("");                       
		f.setMapName("");
		f.setParent("");		

		if(this.getVersion().equals("5010"))
		{
			f = (Field)fieldList.get(3);
			f.setFieldType("ALPHA");
			f.setRecordType("");
			f.setMapName( "FNCT_GRP_RELEASE_CODE");
			f.setParent("");

			originalFieldList.remove(3);
		}	  


		setMappingForAK2((Loop)originalFieldList.get(3));	        

		setMappingForAK9((Loop)originalFieldList.get(4));
              
		// The last entry of the ST list is taken as the closing loop, so nothing may be appended
		// to stLoop before this point.
		lp = (Loop)stLoop.getFieldList().get(stLoop.getFieldList().size()-1);
        fieldList = lp.getFieldList();
		f = (Field)fieldList.get(0);
		f.setFieldType("CONSTANT");
		f.setRecordType(null);
		f.setMapName( null);
		f.setValue( ""); 
		f.setLength("2");

   
		f = (Field)fieldList.get(1);
		f.setFieldType("INTEGER");
		// GLOBAL_SEGMENT_COUNT depends on setGlobalCountSegments(true) in build997, and
		// "##########" writes it without padding.
		f.setRecordType("GLOBAL_SEGMENT_COUNT");                       
		if("5010".equals(this.getVersion()))
		{
			f.setMapName( "");		                        
		}
		else
		{
			f.setMapName( "");
		}			                     
		f.setPattern("##########");
		
		f = (Field)fieldList.get(2);
		f.setFieldType("INTEGER");
		f.setRecordType("LOOP_COUNT");			                     
		if("5010".equals(this.getVersion()))
		{
			f.setMapName( "");		                        
		}
		else
		{
			f.setMapName( "");
		}			                     
		f.setPattern("0000");		
	}
	
	/**
	 * Binds the loop to inbound TRN_SET_VAL_ERR records, maps its fields to that record, and then
	 * maps the AK3 and AK5 loops found at indexes 3 and 4 of the copied list.
	 */
	private void setMappingForAK2(Loop AK2Loop)
	{
		AK2Loop.setLoopSourceName("TRN_SET_VAL_ERR");
		AK2Loop.setType("TRN_SET_VAL_ERR");
		AK2Loop.setParentString("");

		ArrayList fieldList = AK2Loop.getFieldList();
		ArrayList originalFieldList = (ArrayList)AK2Loop.getFieldList().clone();
		Field f = (Field)fieldList.get(0);
		f.setFieldType("CONSTANT");
		f.setRecordType(null);
		f.setMapName( null);	
		f.setValue("");	
		f.setLength("3");
		f.setParent("");

		f = (Field)fieldList.get(1);
		f.setFieldType("ALPHA");
		f.setRecordType("TRN_SET_VAL_ERR");                       
		f.setMapName("TRAN_SET_ID_CODE" );
		f.setParent("");
		// The transaction set id is also published under a workflow session data name.
		f.setWfSessionDataName("TRAN_SET_ID_CODE" );

		f = (Field)fieldList.get(2);
		f.setFieldType("ALPHA");
		f.setRecordType("TRN_SET_VAL_ERR");                       
		f.setMapName("TRAN_SET_CTRL_NUM");
		f.setParent("");
	   
		if(this.getVersion().equals("5010"))
		{
			f = (Field)fieldList.get(3);
			f.setFieldType("ALPHA");
			f.setRecordType("TRN_SET_VAL_ERR");
			f.setMapName( "");
			f.setParent("");

			// Same clone-and-remove step as in addFieldsToSTRecord, keeping the AK3 and AK5
			// indexes the same for every version.
			originalFieldList.remove(3);
		}	  

		setMappingForAK3((Loop)originalFieldList.get(3));	        

		setMappingForAK5((Loop)originalFieldList.get(4));		            
	}
	
	/**
	 * Maps the fields of the loop passed in by fixed position; its three counts use "######", so
	 * they are not padded.
	 */
	private void setMappingForAK9(Loop ak9Loop)
	{
		ArrayList fieldList = ak9Loop.getFieldList();
		Field f = (Field)fieldList.get(0);
		f.setFieldType("CONSTANT");
		f.setRecordType(null);
		f.setMapName( null);
		f.setValue("");	
		f.setLength("3");
		f.setParent("");

		f = (Field)fieldList.get(1);
		f.setFieldType("ALPHA");
		f.setRecordType("");                       
		f.setMapName("" );
		f.setParent("");
              
		f = (Field)fieldList.get(2);
		f.setFieldType("INTEGER");
		f.setRecordType("");
		f.setMapName("NUM_OF_TRAN_SET_INCLUDED");
		f.setParent("");     
		f.setPattern("######");
		
		f = (Field)fieldList.get(3);
		f.setFieldType("INTEGER");
		f.setRecordType("");                                   
		f.setMapName("NUM_OF_RECV_TRAN_SET");
		f.setParent("");     
		f.setPattern("######");
		
		f = (Field)fieldList.get(4);
		f.setFieldType("INTEGER");
		f.setRecordType("");
		f.setMapName( "NUM_OF_ACPT_TRAN_SET");
		f.setParent("");     
		f.setPattern("######");
		
		f = (Field)fieldList.get(5);
		f.setFieldType("ALPHA");
		f.setRecordType("");
		f.setMapName(  "");
		// Index 5 is the last field with a map name and is marked to suppress its delimiter;
		// indexes 6 to 9 are left with no record type or map name.
		f.setSuppressDelimiter(true);
		f.setParent("");

		f = (Field)fieldList.get(6);
		f.setFieldType("ALPHA");
		f.setRecordType(null);
		f.setMapName( null);
		f.setParent("");

		f = (Field)fieldList.get(7);
		f.setFieldType("ALPHA");
		f.setRecordType(null);
		f.setMapName( null);
		f.setParent("");

		f = (Field)fieldList.get(8);
		f.setFieldType("ALPHA");
		f.setRecordType(null);
		f.setMapName( null);
		f.setParent("");

		f = (Field)fieldList.get(9);
		f.setFieldType("ALPHA");
		f.setRecordType(null);
		f.setMapName( null);
		f.setParent("");
		
	}
	
	/**
	 * Binds the loop to SEG_VAL_ERR records, maps indexes 1 to 4 to that record's segment and
	 * error fields, and then maps the nested loop at index 5.
	 */
	private void setMappingForAK3(Loop ak3Loop)
	{
		ak3Loop.setLoopSourceName("SEG_VAL_ERR");
		ak3Loop.setType("SEG_VAL_ERR");
		ak3Loop.setParentString("");

		ArrayList fieldList = ak3Loop.getFieldList();
		Field f = (Field)fieldList.get(0);
		f.setFieldType("CONSTANT");
		f.setRecordType(null);
		f.setMapName( null);	
		f.setValue("");	
		f.setLength("3");
		f.setParent("");

		f = (Field)fieldList.get(1);
		f.setFieldType("ALPHA");
		f.setRecordType("SEG_VAL_ERR");                       
		f.setMapName("MAP_SEGMENT_ID" );
		f.setParent("");
			   
		f = (Field)fieldList.get(2);
		f.setFieldType("ALPHA");
		f.setRecordType("SEG_VAL_ERR");                       
		f.setMapName("SEGMENT_POSITION");
		f.setParent("");

		f = (Field)fieldList.get(3);
		f.setFieldType("ALPHA");
		f.setRecordType("SEG_VAL_ERR");                       
		f.setMapName("MAP_LOOP_ID");
		f.setParent("");
	   
		f = (Field)fieldList.get(4);
		f.setFieldType("ALPHA");
		f.setRecordType("SEG_VAL_ERR");                       
		f.setMapName("MAP_ERROR_CODE");
		f.setParent("");

		Loop ak4Loop = (Loop)fieldList.get(5);
		setMappingForAK4(ak4Loop);

	}
	
	/**
	 * Sets no loop source of its own; its mapped fields read TRN_SET_VAL_ERR, the record type the
	 * AK2 loop is sourced from.
	 */
	private void setMappingForAK5(Loop ak5Loop)
	{
	   
		ak5Loop.setParentString("");

		ArrayList fieldList = ak5Loop.getFieldList();
		Field f = (Field)fieldList.get(0);
		f.setFieldType("CONSTANT");
		f.setRecordType(null);
		f.setMapName( null);	
		f.setValue("");	
		f.setLength("3");
		f.setParent("");

		f = (Field)fieldList.get(1);
		f.setFieldType("ALPHA");
		f.setRecordType("TRN_SET_VAL_ERR");                       
		f.setMapName(  "TRAN_SET_ACK_CODE");
		f.setParent("");
		f.setWfSessionDataName("TRAN_SET_ACK_CODE");

		f = (Field)fieldList.get(2);
		f.setFieldType("ALPHA");
		f.setRecordType("TRN_SET_VAL_ERR");                       
		f.setMapName( "TRAN_SET_ERR_CODE_1");
		// Index 2 is the last mapped field and suppresses its delimiter; indexes 3 to 6 are left
		// unmapped.
		f.setSuppressDelimiter(true);
		f.setParent("");

		f = (Field)fieldList.get(3);
		f.setFieldType("ALPHA");
		f.setRecordType(null);
		f.setMapName( null);
		f.setParent("");

		f = (Field)fieldList.get(4);
		f.setFieldType("ALPHA");
		f.setRecordType(null);
		f.setMapName( null);
		f.setParent("");		

		f = (Field)fieldList.get(5);
		f.setFieldType("ALPHA");
		f.setRecordType(null);
		f.setMapName( null);
		f.setParent("");		

		f = (Field)fieldList.get(6);
		f.setFieldType("ALPHA");
		f.setRecordType(null);
		f.setMapName( null);
		f.setParent("");		
	}
	
	/**
	 * Binds the loop to ELEM_VAL_ERR records. Index 1 is a FieldGroupLoop built by addFieldsToLoop
	 * for a composite element, and its children start at 0 because composites get no segment-id
	 * constant.
	 */
	private void setMappingForAK4(Loop ak4Loop)
	{
		ak4Loop.setLoopSourceName("ELEM_VAL_ERR");
		ak4Loop.setType("ELEM_VAL_ERR");
		ak4Loop.setParentString("");

		ArrayList fieldList = ak4Loop.getFieldList();
		Field f = (Field)fieldList.get(0);
		f.setFieldType("CONSTANT");
		f.setRecordType(null);
		f.setMapName( null);	
		f.setValue("");	
		f.setLength("3");
		f.setParent("");

		FieldGroupLoop fgl = (FieldGroupLoop)fieldList.get(1);
		f = (Field)fgl.getFieldList().get(0);
		f.setFieldType("INTEGER");
		f.setRecordType("ELEM_VAL_ERR");                       
		f.setMapName("MAP_ELEMENT_NUMBER" );
		f.setParent("");
		f.setPattern("##");
			   
		f = (Field)fgl.getFieldList().get(1);
		f.setFieldType("INTEGER");
		f.setRecordType("ELEM_VAL_ERR");                       
		f.setMapName("MAP_COMPONENT_NUMBER");
		f.setParent("");
		f.setPattern("##");
	   		
	   	// Only version "5010" maps a third component, the repetition number.
	   	if(this.getVersion().equals("5010"))
	   	{ 	
	   		f = (Field)fgl.getFieldList().get(2);
			f.setFieldType("INTEGER");
			f.setRecordType("ELEM_VAL_ERR");                       
			f.setMapName("MAP_REPETITION_NUMBER");
			f.setParent("");
			f.setPattern("##");
	   	}
	   
		f = (Field)fieldList.get(2);
		// Only version "5010" treats the element id as text; other versions treat it as an integer
		// written with pattern "####".
		if(this.getVersion().equals("5010"))
		{
			f.setFieldType("ALPHA");
		}
		else
		{
			f.setFieldType("INTEGER");
			f.setPattern("####");	
		}
		f.setRecordType("ELEM_VAL_ERR");                       
		f.setMapName("MAP_ELEMENT_ID");
		f.setParent("");
	   

		f = (Field)fieldList.get(3);
		f.setFieldType("ALPHA");
		f.setRecordType("ELEM_VAL_ERR");                       
		f.setMapName("MAP_ERROR_CODE");
		f.setParent("");

		f = (Field)fieldList.get(4);
		f.setFieldType("ALPHA");
		f.setRecordType("ELEM_VAL_ERR");                       
		f.setMapName( "MAP_BAD_DATA" );
		f.setParent("");
	}
	
	/***
	 *
	 * addFieldsToLoop - add the segment id constant and a field or component
	 * group for each element of the segment to the loop.
	 * @param segmentId The current segment id
	 */
	public void addFieldsToLoop(Loop loop, String segmentId) throws RepositoryException
	{
		// The segment-id constant always comes first, and every fixed index used in the mapping
		// methods above relies on it.
		Field field = new Field();
		field.setDescr( "SEGMENT ID "+segmentId );
		field.setFieldType( "CONSTANT" );
		field.setValue( segmentId );
		
		loop.getFieldList().add( field );
		
		List<EDISegmentDataElement> elements = getRepository().getSegmentElements(segmentId);
		for( EDISegmentDataElement element : elements )
		{
			// segmentKey is segmentId followed by formatTwoDigit of the reference number, and is
			// used both in the field description and as fieldRef.
			String segmentKey = segmentId+formatTwoDigit(element.getRefNo());
			if( element.isHasChildren() )
			{
				// A composite element becomes a FieldGroupLoop with its own components, and its
				// rules use positions counted from 1 within the group.
				FieldGroupLoop fg = convertToFieldGroupLoop(element, segmentId);
				loop.getFieldList().add(fg);
    
				fg.setSequence(loop.getSequence());
    			addElementsToFieldLoop(fg, element.getCompositeElements() );
    			List<EDISegmentRule> compositeRules = getRepository().getCompositeRules( element.getDataElementID() );
    			setDependencyRules(compositeRules, fg, false);		
			}
			else
			{    			
				field = new Field();
				field.setDescr( segmentKey+"-"+element.getDataElementID()+"-"+element.getName() );
				field.setElementID(element.getDataElementID() );
				
				String ediType = element.getType();
				field.setMinimumLength(""+element.getMinLength());
				long maxLen = element.getMaxLength();
				// A maximum length of 0 is stored as null, so setFieldTypeAndPattern creates no
				// width-based pattern for that field.
				field.setMaximumLength( maxLen==0 ? null : ""+maxLen );
				setFieldTypeAndPattern( ediType, field, segmentKey );
				
				if( "".equals(element.getRequirement()))
				{
					field.setRequired( true );
				}
				field.setMaxRepetition(String.valueOf( element.getMaxRepetition() ));
				// An element counts as repeating only when its maximum repetition is greater than
				// 1.
				field.setRepeatingField( element.getMaxRepetition()>1 );

				loop.getFieldList().add(field);
				field.setParentLoop( loop );
				List<CodeListEntry> codeList = getRepository().getCodeList(element.getDataElementID(), getVersion(), getType(), field);
				// Only a non-empty code list restricts the field, via a CONTAINS range tied to the
				// element id.
				if( codeList != null && codeList.size() > 0 )
				{
					field.setRangeType( "CONTAINS" );
					field.setCodeListDataElementID(element.getDataElementID());
				}		    		
			}
		}
	}


	/**
	 * Converts each repository rule into a FIELD_RULE. The first character of the rule text is the
	 * type code, and each following pair of digits is an element reference; for example, "X0304"
	 * gives type "X" and references 3 and 4, which become indexes 3 and 4 at record level or 2 and
	 * 3 in a composite.
	 */
	void setDependencyRules(List<EDISegmentRule> rules, RecordValidation node, boolean isRecordLevel)
	{
		boolean isInbound;
		// FieldGroup and Record nodes name their fields by map name, while any other node uses the
		// field description.
		if( node instanceof FieldGroup || node instanceof Record )
		{
			isInbound = true;
		}
		else
		{
			isInbound = false;
		}
		
		if( rules != null )
		{
			
			for( EDISegmentRule segRule : rules )
			{
				String ruleText = segRule.getRuleText();
				String ruleType = (ruleText).substring(0,1);
				ArrayList<String> fieldNameList = new ArrayList<String>();
				// The bound length-1 keeps every substring two characters long, so a trailing odd
				// character is ignored; a non-digit pair throws NumberFormatException.
				for( int refNoIdx=1; refNoIdx<(ruleText.length()-1); refNoIdx+=2 )
				{
					String refNo = ruleText.substring(refNoIdx, refNoIdx+2);
					int elementPosition = Integer.parseInt(refNo);
					
					if( !isRecordLevel )
					{
						elementPosition--;
					}
					
					// Entries that are neither a Field nor a FieldGroupLoop add no name to the
					// rule.
					if (node.getFieldList().get(elementPosition) instanceof Field)
					{
						Field field = (Field)node.getFieldList().get(elementPosition);
						if( isInbound )
						{
							fieldNameList.add(field.getMapName());
						}
						else
						{
							fieldNameList.add(field.getDescr());	
						}
					}
					else if(node.getFieldList().get(elementPosition) instanceof FieldGroupLoop)
					{
						FieldGroupLoop fg = (FieldGroupLoop)node.getFieldList().get(elementPosition);
						fieldNameList.add(fg.description);
					}
				}
				EditRule rule = new EditRule();
				rule.setRuleType("FIELD_RULE");
				// An unknown type code gives a null field rule type, but the rule is still added.
				rule.setFieldRuleType( determineFieldRuleType(ruleType) );
				rule.setFieldNameList(fieldNameList);
				node.addRule(rule);
			}
		}		
	}

	void setRequired(EDIMessageSegment segment, RecordValidation record)
	{	
		// The flag is set on the node's existing RECORD_RULE or on a new one, which setMaxLoops
		// later finds and reuses.
		if( "".equals(segment.getRequirement()) )
		{
			EditRule rule = record.getRecordRule();
			if (rule == null)
			{
				rule = new EditRule();
				rule.setRuleType("RECORD_RULE");
				record.addRule(rule);
			}
			rule.setRequired( true );
		}	
	}

	void setMaxLoops(EDIMessageSegment segment, RecordValidation record)
	{
		int maxUse = segment.getMaxUse();
		// A maximum use of -1 is stored as 0 in the record rule.
		if( maxUse == -1 )
		{
			maxUse = 0;
		}
		
		EditRule rule = record.getRecordRule();
		if (rule == null)
		{
			rule = new EditRule();
			rule.setRuleType("RECORD_RULE");
			record.addRule(rule);
		}
		rule.setMaxLoops(maxUse);
	}

	
	/**
	 * Returns null for a null element; otherwise the description uses the same id, reference and
	 * name format as addFieldsToLoop, and the rule carries the required flag and the maximum
	 * repetition.
	 */
	public FieldGroupLoop convertToFieldGroupLoop( EDISegmentDataElement segElem, String segmentId )
	{
		FieldGroupLoop fldGrpLoop = null;
		
		if( segElem != null )
		{
			String fglNm = new StringBuffer(segmentId)
				.append(formatTwoDigit(segElem.getRefNo()))
				.append("-")
				.append(segElem.getDataElementID())
				.append("-")
				.append(segElem.getName()).toString();
		
			fldGrpLoop = new FieldGroupLoop();
			fldGrpLoop.setParentString("");
			fldGrpLoop.setDescription( fglNm );	
			fldGrpLoop.setComponentType("COMPONENT");
			
			EditRule er = new EditRule();
			er.setRuleType("RECORD_RULE");
			er.setRequired( "".equals( segElem.getRequirement() ) );
			er.setMaxLength(segElem.getMaxRepetition());
			
			fldGrpLoop.addRule( er );
			
		}
		return fldGrpLoop;
	}

	private void addElementsToFieldLoop(FieldGroupLoop record, List<EDISegmentDataElement> elements) throws RepositoryException
	{	
		if (elements == null)
		{
			elements = new ArrayList<EDISegmentDataElement>();
		}
		
		for( EDISegmentDataElement element : elements )
		{
			// Each component takes the group's sequence before conversion.
			element.setSequence(record.getSequence());
			Field field = convertToField(element, record);
			// The field description serves as fieldRef, so the component-specific pattern choices
			// in setFieldTypeAndPattern are made by description.
			field = setFieldTypeAndPattern(element.getType(), field, field.getDescr());	// Set the fieldtype & the map pattern for the given field			
			record.getFieldList().add(field);
		}
	}


	/**
	 * Set the field type and pattern for the given edi type and returns the same field back to indicate that the field has been
	 * modified with proper values 
	 * @param ediType - EDI type 
	 * @param field - field which needs to be updated 
	 * @param fieldRef - Ref Segment Name and Data element name 
	 * @return The field after the setting fieldtype & setPattern 
	 */
	Field setFieldTypeAndPattern(String ediType, Field field, String fieldRef)
	{
		// A null type is treated as the empty string, so the comparisons below never see null.
		if (ediType == null)
		{
			ediType = "";
		}
		
		if( ediType.equals("") )
		{
	    	field.setFieldType("DATE");
	    	Integer maxLen = field.getMaximumLength();
	    	// minLen and maxLen both hold the field's maximum length; a date of maximum length 6
	    	// gets its own pattern.
	    	if (maxLen != null && maxLen == 6)
	    	{
		    	field.setPattern("");
	    	}
	    	else
	    	{
		    	field.setPattern("");
	    	}
		}
		else if( ediType.equals("") )
		{
	    	field.setFieldType("DATE");
		    field.setPattern("");				
		}
		else if( ediType.equals("") )
		{
	    	field.setFieldType("FLOAT");
		}
		else if( ediType.startsWith("") )
		{
	    	field.setFieldType("INTEGER");
	    	// The characters after the first one of the type code become the output precision.
	    	field.setPrecisionOut(ediType.substring(1));
	    	
	    	Integer minLen = field.getMaximumLength();
	    	if (minLen != null)
	    	{
		    	if( minLen > 0 )
		    	{
		    		// The pattern is as long as the maximum length, using '#' for the listed
		    		// references and '0' otherwise; a maximum of 5 gives "#####" or "00000", the
		    		// latter zero-padding 42 to "00042".
		    		char[] pattern = new char[minLen];
		    		if( "".equals(fieldRef) || "".equals(fieldRef) || "".equals(fieldRef) )
		    		{
		    			Arrays.fill(pattern, '#');
		    		}
		    		else
		    		{
		    			Arrays.fill(pattern, '0');
		    		}
		    		field.setPattern( new String(pattern) );
		    	}
	    	}
		}
		else
		{
			// Any type not matched above becomes ALPHA, except one reference that is switched to a
			// zero-padded INTEGER.
			field.setFieldType("ALPHA");
			if( "".equals(fieldRef) )
			{
		    	field.setFieldType("INTEGER");
		    	Integer minLen = field.getMaximumLength();
		    	if (minLen != null)
		    	{
			    	if( minLen > 0 )
			    	{
			    		char[] pattern = new char[minLen];
			   			Arrays.fill(pattern, '0');
			    		field.setPattern( new String(pattern) );
			    	}
		    	}			    	
			}    	
		}

		return field;
	}

	/***
	 * Determine the field rule type of the edit rule from the rule type code
	 * of an EDI segment rule. Returns null for an unknown code.
	 */
	String determineFieldRuleType(String ruleType)
	{
		// Maps the single-character code taken from the rule text to one of five field rule names.
		if( ruleType.equals("") )
		{
			return "LIST_CONDITIONAL";
		}
		else if( ruleType.equals("") )
		{
			return "CONDITIONAL";
		}
		else if( ruleType.equals("") )
		{
			return "REQUIRED";
		}
		else if( ruleType.equals("") )
		{
			return "EXCLUSION";
		}
		else if( ruleType.equals("") )
		{
			return "PAIRING";
		}
		return null;
	}


	
	public Field convertToField( EDISegmentDataElement segElem, Loop record ) throws RepositoryException
	{
		Field fld = null;
		
		if( segElem != null )
		{
			// Map name and description are both "id-name(NN)", with the two-digit reference in
			// brackets.
			String fMNm = new StringBuffer(segElem.getDataElementID())
				.append("-")
				.append(segElem.getName())
				.append("(")
				.append(formatTwoDigit(segElem.getRefNo()))
				.append(")").toString();

			fld = new Field();
			fld.setMapName( fMNm );			
			fld.setDescr( fMNm );
			fld.setElementID(segElem.getDataElementID() );
			fld.setMinimumLength( String.valueOf( segElem.getMinLength() ) );
			// Unlike addFieldsToLoop, a maximum length of 0 is kept here as the string "0".
			fld.setMaximumLength(String.valueOf(  segElem.getMaxLength()  ));
			fld.setRequired( "".equals( segElem.getRequirement() ) );
			fld.setMaxRepetition( String.valueOf( segElem.getMaxRepetition() ) );
			
	    	fld = setCodeList( fld, segElem.getDataElementID() );
		}
		return fld;
	}
	

	public Field setCodeList(Field field, String elemId) throws RepositoryException
	{
    	// Looks up the element's code list for this version and type; only a non-empty list sets
    	// CONTAINS.
    	List<CodeListEntry> codeList = getRepository().getCodeList(elemId, getVersion(), getType(), field);
    	if( codeList != null && codeList.size() > 0 )
    	{
    		field.setRangeType( "CONTAINS" );
			//indirect to the codelist data element.
    		field.setCodeListDataElementID(elemId);
    	}
		return field;
	}	

	
	/**
	 * Requires otMaint to already hold a header map and the file name to contain ".xml"; otherwise
	 * the lookup or the substring call fails.
	 */
	private void setInboundDependency(String xmlFileLocation, String xmlFileName)
	{
		String inboundDependency = xmlFileLocation+File.separator+xmlFileName;
		inboundDependency = inboundDependency.replace('\\', '/');
		// Drops everything up to the first "/", so "acme/orders/inbound_templates\po.xml" becomes
		// "orders/inbound_templates/po.xml" and then "orders/inbound_templates/po".
		inboundDependency = inboundDependency.substring(inboundDependency.indexOf("/")+1);
		HashMap th = otMaint.getTemplateHeader();
		inboundDependency = inboundDependency.substring(0, inboundDependency.indexOf(".xml"));
		th.put("DEPENDENCIES", inboundDependency);
	}	
	
	/**
	 * Mirrors genHeaderSegments for the closing segments: geSegment at level 1 and ieaSegment at
	 * level 0, which also carry the release UID.
	 */
	List<EDIMessageSegment> genTrailerSegments() throws RepositoryException    
		{
			List<EDIMessageSegment> segments = new ArrayList<EDIMessageSegment>();
			EDISegment segment;
			
			segment = repository.getSegment("");
			if (segment == null)
			{
				String errMsg = LocalizedText.getLocalizedString("");
				errMsg = MessageFormat.format(errMsg, "", getVersion());
				throw new RepositoryException(errMsg);
			}
			EDIMessageSegment geSegment = new EDIMessageSegment();
			geSegment.setLoopLevel( 1 );
			geSegment.setMaxUse( 1 );
			geSegment.setName( segment.getName() );
			geSegment.setPosNo( "100" );
			geSegment.setReleaseUID(this.getVersion());    	
			geSegment.setRequirement( "" );
			geSegment.setSegmentID( "" );
			segments.add( geSegment );
	                
			segment = repository.getSegment("");
			if (segment == null)
			{
				String errMsg = LocalizedText.getLocalizedString("");
				errMsg = MessageFormat.format(errMsg, "", getVersion());
				throw new RepositoryException(errMsg);
			}              
			EDIMessageSegment ieaSegment = new EDIMessageSegment();
			// Level 0 closes the interchange level in createLoop, so the IEA segment is placed
			// back under the top loop.
			ieaSegment.setLoopLevel( 0 );
			ieaSegment.setMaxUse( 1 );
			ieaSegment.setName( segment.getName() );
			ieaSegment.setPosNo( "200" );
			ieaSegment.setReleaseUID(this.getVersion());
			ieaSegment.setRequirement( "" );
			ieaSegment.setSegmentID( "" );
			segments.add( ieaSegment );             
	              
			return segments;
		}	
	
	/**
	 * Returns the second path token after separators are normalized, so "acme\orders\x" gives
	 * "orders"; a null path or a single token gives "", and a leading "/" makes the first token
	 * empty, so "/acme/orders" gives "acme".
	 */
	String retrieveWfGroupNameFromPath(String path)
	{
		if (path == null)
		{
			return "";
		}
		
		path = GeneralUtil.replace(path, "\\", "/");
		path = GeneralUtil.replace(path, "\\\\", "/");
		path = GeneralUtil.replace(path, "//", "/");
		
		String[] tokens = path.split("/");
		if (tokens.length > 0)
		{
			if (tokens.length > 1)
			{
				return tokens[1];
			}
		}
		
		return "";
	}		
	
	/*
	 * getInboundTemplateMaintenance - return the inbound template object
	 * @return InboundTemplateMaintenance.
	 */
	InboundTemplateMaintenance getInboundTemplateMaintenance()
	{
		return this.itMaint;
	}
	
	/*
	 * setInboundTemplateMaintenance - set the inbound template object
	 * @param inboundTemplateMaintenance.
	 */
	void setInboundTemplateMaintenance(InboundTemplateMaintenance inboundTemplateMaintenance)
	{
		 this.itMaint = inboundTemplateMaintenance;
	}	
	
	/*
	 * getRepository - return the doc rep accessor
	 * @return EDIDocRepAccessor.
	 */
	EDIDocRepAccessor getRepository()
	{
		return this.repository;
	}
	
	/*
	 * setRepository - set the doc rep accessor
	 * @param version is the EDI version to access
	 */
	void setRepository(String version) throws RepositoryException
	{
			
		IDocRepFactory df = DocRepFactory.getEdiFactory();
		this.repository = (EDIDocRepAccessor)df.getDocRepository(version);
	
	}		
	
	
	/*
	 * Get the List of errors from the DOC rep accessor. return null if there is no repository.
	 */
	@Override
	public List<String> getErrors()
	{
		if (this.repository != null)
		{
			// Returns a copy of the repository's list, so callers can change it without affecting
			// the repository.
			return new ArrayList(repository.getErrors());
		}
		
		return null;
	}	
		
	
	/*
	 * Get the List of warnings from the DOC rep accessor. return null if there is no repository.
	 */
	@Override
	public List<String> getWarnings()
	{
		if (this.repository != null)
		{
			return new ArrayList(repository.getWarnings());
		}
		
		return null;
	}			
	/*
	 * Check the created flag to see if the template file was created.
	 */
	@Override
	public boolean isTemplateCreated()
	{
		// True only after createTemplate finishes its full build; the empty-template fallback
		// leaves it false.
		return this.isEDICreated;
	}
	
	
	/**
	 * Indexes each Record, excluding FieldGroups, by the first three characters of its record
	 * type, and recurses into child records. A later record with the same prefix replaces an
	 * earlier one. Records whose type is shorter than three characters are skipped along with
	 * their children. The map is never cleared, so entries from earlier builds remain.
	 */
	private void constructFlatInboundRecordMap(List listOfRecs)
	{
		if (listOfRecs != null && listOfRecs.size() > 0)
		{
			for (Object obj : listOfRecs)
			{
				if (obj instanceof Record && !(obj instanceof FieldGroup))
				{
					Record rec = (Record)obj;
					if (rec.getRecordType() !=null && rec.getRecordType().length() >=3)
					{
						flatInboundRecordMap.put(rec.getRecordType().substring(0, 3), rec);	
						if (rec.getRecordList() != null && rec.getRecordList().size() > 0)
						{
							constructFlatInboundRecordMap(rec.getRecordList());
						}
					}
				}
			}
		}
	}
	
    /**
     * Reads the header and trailer record types from itMaint and classifies the layout. A single
     * record that matches and is neither header nor trailer means ISA_IN_BODY; otherwise the
     * second record decides between ST_IN_BODY and GS_IN_BODY. Any failure, including fewer than
     * two records, a missing header map or no match, becomes a TemplateParsingException.
     */
    @SuppressWarnings("unchecked")
	public InCondition determineShellStructure(List<Record> records) 
	throws TemplateParsingException
    {
    	try
    	{
    		Map th 	= this.itMaint.getTemplateHeader();
    		
    		String header = (String)th.get("HEADER_RECORD_TYPE");
    		String trailer = (String)th.get("TRAILER_RECORD_TYPE");
    		
    	//a single body record which is neither header nor trailer: ISA is in the body
  		  
    		if ( records.size() == 1 && 
    			 records.get(0).getSegmentId().equalsIgnoreCase("") &&
    			!records.get(0).getName().equals(header) &&
    			!records.get(0).getName().equals(trailer) 	)  
    					return InCondition.ISA_IN_BODY;
    		
    	//otherwise the second record decides between ST and GS in the body
    		
    	    
    		  else 
    		  if ( records.get(1).getSegmentId().equalsIgnoreCase("") &&
    		     !records.get(1).getName().equals(header) &&
    		     !records.get(1).getName().equals(trailer) )  
    					return InCondition.ST_IN_BODY;
    		  else 
    		  if ( records.get(1).getSegmentId().equalsIgnoreCase("") &&
    		     !records.get(1).getName().equals(header) &&
    		     !records.get(1).getName().equals(trailer) )  
    					return InCondition.GS_IN_BODY;

    		

    	    throw new TemplateParsingException(); 
    	 }
    	catch(Exception ex)
    	{	
    		throw new TemplateParsingException(); 
    	}  
    }    
    
    /**
     * Depth-first search for the first Loop whose uppercased description starts with id. If
     * nothing matches, a new empty Loop is returned instead of null, so callers must not treat the
     * result as proof that a match was found.
     */
    private Loop extractLoop(Loop searchLoop, String id)
	{
		Loop o_loop =  new Loop();
		
		if (searchLoop.getFieldList() != null)
		{
			for (Object o : searchLoop.getFieldList())
			{
				if (o instanceof Loop)
				{
					if (((Loop)o).getDescription().toUpperCase().startsWith(id))
					{
						return (Loop)o;
					}
					else
					{
						o_loop = extractLoop((Loop)o,id);
						if (o_loop.getDescription().toUpperCase().startsWith(id))
						{
							return o_loop;
						}
					}
				}
			}
		}
		return o_loop;
	} 
	
	/**
	 * Removes the first match directly under each loop it visits and returns from that level at
	 * once, which avoids changing a list while its for-each iteration continues. Without a direct
	 * match it recurses into every child loop, so matches in several subtrees can each be removed.
	 * The uppercased description is compared with id unchanged, so id must be in upper case.
	 */
	private void removeLoop(Loop searchLoop, String id)
	{

		if (searchLoop.getFieldList() != null)
		{
			for (Object o : searchLoop.getFieldList())
			{
				if (o instanceof Loop)
				{
					if (((Loop)o).getDescription().toUpperCase().startsWith(id))
					{
						searchLoop.getFieldList().remove(o);
						return;
					}
					else
					{
						removeLoop((Loop)o,id);
					}
				}
			}
		}
	}

	/**
	 * @return the defaultTrackingReport
	 */
	public TrackingReport getDefaultTrackingReport()
	{
		return defaultTrackingReport;
	}

	/**
	 * @param defaultTrackingReport the defaultTrackingReport to set
	 */
	public void setDefaultTrackingReport(TrackingReport defaultTrackingReport)
	{
		this.defaultTrackingReport = defaultTrackingReport;
	}


}
