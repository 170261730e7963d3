package com.norsalor.bridgegate;

import com.norsalor.bridgegate.aggregator.OutDataAggregator;
import com.norsalor.bridgegate.datatypes.IDataType;
import com.norsalor.bridgegate.exception.UnsupportedException;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.sort.LoopSortValue;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.validator.IValidator;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.log.Log;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.beanutils.BeanComparator;

public class OutboundLoopProcessor
{

	   private static final int SECTION_HEADER = 0;
	   private static final int SECTION_BODY = 1;
	   private static final int SECTION_TRAILER = 2;

	   String fileType;
	   IDataType dataType;

	   String fieldDelimiter;
	   String repeatFieldDelimiter;
	   String subcompDelimiter;
	   String compSeparator;
	   String recordDelimiter;

	   HashMap<String, Object>templateHeader;
	   HashMap<?, ?>substituteMap;

	   private StatusContainer statusContainer = null;

	   private OutDataAggregator dataAggregator = null;
	   private WFSession wfSession;

	   private DataFormatter formatter = null;

	   private long recordCount = 0;


	   private String id = "";

	   private boolean removeTrailingFieldDelims = false;

	   /**
	    * Incremented once per record delimiter constant written in processConstantField.
	    */
	   private long totalLoops = 0; //counts the record delimiters written
	   private IValidator obValidator;
	   /**
	    * Indexed by SECTION_HEADER, SECTION_BODY and SECTION_TRAILER.
	    */
	   private int[] sectionCounts = new int[]{0,0,0};

	   /**
	    *
	    * @param tempField
	    * @param outerRelation
	    * @param lformatter
	    * @param isLoopField
	    * @param loop
	    * @param mapName
	    * @param recordType
	    * @param dataObject
	    * @param elementName
	    * @param putInSession
	    * @return
	    */
	   private String processNonConstantField(Field tempField, Relation outerRelation, DataFormatter lformatter,
	         boolean isLoopField, Loop loop, String mapName, String recordType, Object dataObject, String elementName,
	         String putInSession)
	   {
	      String formattedData = null;

	      // Substitution and formatting run only when a record type is given or the output is
	      // database or fixed length. Otherwise nothing is appended and the method returns null.
	      if (recordType != null || dataType.isDATABASE() || dataType.isFIXED_LENGTH())
	      {
	         dataObject = preProcessDataObject(tempField, outerRelation, lformatter);

	         try
	         {
	            if (substituteMap != null && dataObject != null)
	            {
	                  // Substitution lists are looked up by record type joined to map name.
	                  // Wildcard lists are then appended in a fixed order: record type plus
	                  // INTERNAL_ALL, INTERNAL_ALL plus record type, then
	                  // INTERNAL_ALLINTERNAL_ALL. Without a seq order sort, this order decides
	                  // which substitution applies first.
	                  ArrayList subList = (ArrayList) substituteMap.get(recordType + mapName);
	                  //work on a copy so the lists held in the substitution map are not modified
	                  if (subList != null)
	                     subList = new ArrayList(subList);

	                  //add internal and external substitutions
	                  if (substituteMap.get(recordType+"INTERNAL_ALL") != null)
	                  {
	                      // When no specific list exists, a new list is built from the wildcard
	                      // entries. This keeps the shared list stored in the map from being
	                      // changed by the later addAll calls.
	                      if (subList == null)
	                         subList = new ArrayList((ArrayList)substituteMap.get(recordType+"INTERNAL_ALL"));
	                      else
	                         subList.addAll((ArrayList)substituteMap.get(recordType+"INTERNAL_ALL"));
	                  }

	                  if (substituteMap.get("INTERNAL_ALL"+recordType) != null)
	                  {
	                      if (subList == null)
	                         subList = new ArrayList((ArrayList)substituteMap.get("INTERNAL_ALL"+recordType));
	                      else
	                         subList.addAll((ArrayList)substituteMap.get("INTERNAL_ALL"+recordType));
	                  }

	                  if (substituteMap.get("INTERNAL_ALLINTERNAL_ALL") != null)
	                  {
	                      if (subList == null)
	                         subList = new ArrayList((ArrayList)substituteMap.get("INTERNAL_ALLINTERNAL_ALL"));
	                      else
	                         subList.addAll((ArrayList)substituteMap.get("INTERNAL_ALLINTERNAL_ALL"));
	                  }


                     if (subList != null)
                     {
                        //sort by seq_order if needed
                        if (subListContainsSeqOrders(subList))
                        {
                           // The sort is stable, so entries with equal seqOrder keep the lookup
                           // and append order built above.
                           Collections.sort(subList, new BeanComparator("seqOrder"));
                        }

                        if (dataObject instanceof String)
                        {
                           Substitution substitution = null;
                           Iterator sitr = subList.iterator();
                           while(sitr.hasNext())
                           {
                              substitution = (Substitution)sitr.next();

                              // Substitutions are applied in turn, each to the result of the
                              // previous one. A match that replaces the entire field ends the
                              // loop, so later substitutions never see that replacement value.
                              if (substitution.compare((String)dataObject, obfp.getCharsetName()))
                              {
                                 if(substitution.isReplaceEntireField())
                                 {
                                    dataObject = substitution.getReplacementValue();
                                    break;
                                 }
                                 else
                                 {
                                    dataObject = TextUtil.replaceString((String)dataObject,substitution.getCompareValue(),
                                    substitution.getReplacementValue());
                                 }
                              }
                           }

                        }
                     }
	            }

	            // Database and JSON output keep null as null, since nullToEmptyStr is false for
	            // them. Every other data type, and a null dataType, turns null into an empty
	            // string.
	            boolean nullToEmptyStr = dataType != null && (dataType.isDATABASE() || dataType.isJSON()) ? false : true;
                formattedData = lformatter.getData(dataObject, tempField, nullToEmptyStr, isMappingFromInboundXML());

                if (putInSession != null && putInSession.length() > 0)
                {
                    //save the formatted version of the data into the session when the field asks for it
                    if (tempField.isFormatWFSessionData())
                    {
                        // The session key is id, the temp file sequence and putInSession joined by
                        // "-", for example "7-3-ACCT". The value goes into the item scope and the
                        // global scope, so the global value is overwritten by each later record.
                        wfSession.putSessionVar(wfItemId,id + "-" + getTempFileSequence() + "-" + putInSession, formattedData);
                        wfSession.putGlobalSessVar(putInSession, formattedData);
                    }
                    else
                    {
                        wfSession.putSessionVar(wfItemId,id + "-" + getTempFileSequence() + "-" + putInSession, dataObject); //put the unformatted data into the session
                        wfSession.putGlobalSessVar(putInSession, dataObject);
                    }

                }

	            // The formatted value is stored back on the field. addRemFieldDelimiters reads it
	            // later to decide whether NCPDP trailing delimiters are skipped.
	            dataAggregator.append(formattedData, elementName, isLoopField, tempField.getEncodingOverrideForWriter(), tempField);
	              tempField.setValue(formattedData);

	         }
	         catch (Exception e)
	         {
	            Log.debug(this.getClass(), "Exception thrown: Process Non Constant Field "+ e.getMessage());

	            String errMsg = LocalizedText.encodeKey("ERR_FORMAT_DATA_") + " "+ LocalizedText.encodeKey("_FIELD_");
	            if (tempField.getDescr() != null)
	            {
	            	errMsg += tempField.getDescr();
	            } else {
	            	errMsg += mapName;
	            }

	            // Number parsing of empty input fails with this exact message, and only that case
	            // gets the "no input data" text. For any other failure, errMsg is replaced by the
	            // raw exception message, which drops the field description.
	            if(e.getMessage() != null && e.getMessage().equals("For input string: \"\"")){
	            	errMsg = errMsg + LocalizedText.encodeKey("_ERR_NO_IN_DATA_FOR_FIELD_");
	            } else {
	            	errMsg = e.getMessage();
	            }

	            if(statusContainer != null)
	            	statusContainer.addTranslationError(errMsg);

	         }

	      }

	      return formattedData;

	   }

	   /**
	    * scans through the items in the sub list looking for one whose sequence number is greater than the one before it
	    *
	    * @param subList
	    * @return boolean
	    */
	   private boolean subListContainsSeqOrders(ArrayList<Substitution> subList)
	   {
	      // This returns true as soon as any seqOrder rises above the one before it, starting from
	      // 0. A list whose orders are all 0 or never rise is left unsorted. For example, [0,0]
	      // gives false and [0,2] gives true.
	      boolean subListContainsSeqOrders = false;
	      try
	      {
	         if (subList != null)
	         {
	           int lastseqorder = 0;

	           for (Substitution s:subList)
	           {
	              if (s.getSeqOrder() > lastseqorder)
	              {
	                 subListContainsSeqOrders = true;
	                 break;
	              }
	              lastseqorder = s.getSeqOrder();
	           }
	         }

	      }
	      catch (Exception ex)
	      {
			Log.debug(this.getClass()," subListContainsSeqOrders() error: ",ex);
	      }

	      return subListContainsSeqOrders;
	   }

	   private void addRemFieldDelimiters(Field tempField, boolean isLoopField, Loop loop,
	         boolean isLastOrNonRepetition, boolean isDataEmpty)
	   {
	      addRemFieldDelimiters(tempField, isLoopField, loop, isLastOrNonRepetition, isDataEmpty, false);
	   }

	   // isLastOrNonRepetition avoids adding extra field delimiters after the last repetition
	   private void addRemFieldDelimiters(Field tempField, boolean isLoopField, Loop loop,
	         boolean isLastOrNonRepetition, boolean isDataEmpty, boolean isLastField)
	   {
	      // only append delimiters when the data aggregator's data type uses them
	      if (dataAggregator.getDataType().appendDelimiter()  && !tempField.getSuppressDelimiter())
	      {
	         if (loop instanceof FieldGroupLoop)
	         {
	            FieldGroupLoop fg = (FieldGroupLoop)loop;


	            // For a repeating field inside a field group, every repetition except the last
	            // gets the repeat delimiter. The last repetition, or a non-repetition, falls
	            // through to the component and subcomponent delimiter handling.
	            if(fg.getField()!=null && fg.getField().isRepeatingField()){

	            	  if (!isLastOrNonRepetition)
		                  dataAggregator.append(repeatFieldDelimiter);
		               else
		               {

		            	   // This condition has an empty body, so it has no effect on the output.
		            	   // The call below always runs.
		            	   if(!tempField.isSuppressEmptyRepetitionSeparators() &&
			            		   fg.isRepresentingRepeatingField() &&
			            				   fg.getField()!=null && fg.getField().isSuppressEmptyRepetitionSeparators()){
		               }
		            	   AddRemSubLevelFieldDelims(isLoopField, fg, isDataEmpty, isLastField);
		               }
	            }else

	            AddRemSubLevelFieldDelims(isLoopField, fg, isDataEmpty, isLastField);
	         }
	         else if (tempField.isRepeatingField())
	         {
	                if (!isLastOrNonRepetition)
	                {
	                	// Empty repetitions get a separator unless suppression is on, in which
	                	// case only non-empty ones do. On the last repetition, trailing repeat
	                	// delimiters are stripped when suppression is on, and then the field
	                	// delimiter is appended.
	                	if (!tempField.isSuppressEmptyRepetitionSeparators()
	                			|| (tempField.isSuppressEmptyRepetitionSeparators() && !isDataEmpty))
	                		dataAggregator.append(repeatFieldDelimiter);
	                }
	                else
	                {
	                	if (tempField.isSuppressEmptyRepetitionSeparators())
	                	{
	                		dataAggregator.removeAllTrailingChar(repeatFieldDelimiter);
	                	}
	                    dataAggregator.appendDelimiter(fieldDelimiter);
	                }

	         } else
	         {
	        	 if (dataAggregator.getDataType().isNCPDP() && removeTrailingFieldDelims) {
	        		 // In NCPDP with trailing delimiter removal, an empty or null field gets no
	        		 // field delimiter at all.
	        		 if (tempField.getValue() == null || tempField.getValue().isEmpty()) return;
	        	 }
	            dataAggregator.appendDelimiter(fieldDelimiter);
	         }
	      }
	   }

	   private void AddRemSubLevelFieldDelims(boolean isLoopField, FieldGroupLoop fg, boolean isDataEmpty, boolean isLastField)
	   {
	      //add repetitive separators for fields within a component
	      if (fg.getComponentType() != null && !isLoopField)
	      {
	         if (fg.getComponentType().equals("COMPONENT") && compSeparator != null)
	         {
	        	 if(fg.isRepresentingRepeatingField()){
	        	 // A field group that stands for a repeating field separates its entries with the
	        	 // repeat delimiter instead of the component separator, and never adds one after
	        	 // the last field.
	        	 if (!isLastField && fg.getField() != null && (!fg.getField().isSuppressEmptyRepetitionSeparators()
					 || (fg.getField().isSuppressEmptyRepetitionSeparators() && !isDataEmpty)))
	        		 dataAggregator.append(repeatFieldDelimiter);
	        	 }
	        	 else
			   dataAggregator.appendDelimiter(compSeparator);
	         }
	         else if (fg.getComponentType().equals("SUBCOMPONENT") && subcompDelimiter != null)
	         {
					   dataAggregator.appendDelimiter(subcompDelimiter);
	         }
	      }
	      else if (!isLoopField)
	      {
	         dataAggregator.appendDelimiter(compSeparator);
	      }
	   }

	   /**
	    *
	    * @param tempField
	    * @param lformatter
	    * @param isLoopField
	    * @param loop
	    * @param elementName
	    * @param putInSession
	    * @return
	    */
	   private String processConstantField(Field tempField, DataFormatter lformatter, boolean isLoopField, Loop loop,  String elementName, String putInSession)
	   {

	      String constValue = tempField.getValue();
	      if (constValue == null) constValue = "";

	      boolean isRecDelimiter = false;
		  // A record delimiter constant, either the placeholder or CRLF, counts one loop. It first
		  // strips all trailing subcomponent delimiters and one trailing field delimiter, so
		  // records do not end in empty fields. Quoting is turned off so the delimiter is written
		  // as is.
		  if (constValue.equals("%RECORD_DELIMITER%") || constValue.equals("CRLF"))
		  {
		      if (constValue.equals("%RECORD_DELIMITER%"))
		         constValue = recordDelimiter;

			  totalLoops++;
			  //remove trailing delimiters before the record delimiter
			  dataAggregator.removeAllTrailingChar(subcompDelimiter);
			  dataAggregator.removeTrailingChar(fieldDelimiter);
			  isRecDelimiter = true;
			  tempField.setQuoteData(false);
		  }

		  if (isLoopField && "XML".equalsIgnoreCase(fileType))
			 tempField.setXML(true);

		  Object dataObj = lformatter.getData(constValue, tempField, isMappingFromInboundXML());
		  String formattedData = (String)dataObj;

          if (putInSession != null && putInSession.length() > 0)
          {
              //save the formatted version of the data into the session when the field asks for it
              if (tempField.isFormatWFSessionData())
              {
                  // Unlike processNonConstantField, the formatted branch stores the formatter's
                  // object, and the other branch stores the constant after placeholder
                  // substitution.
                  wfSession.putSessionVar(wfItemId,id + "-" + getTempFileSequence() + "-" + putInSession, dataObj); //put formatted object into Session
                  wfSession.putGlobalSessVar(putInSession, dataObj);
              }
              else
              {

                  wfSession.putSessionVar(wfItemId,id + "-" + getTempFileSequence() + "-" + putInSession, constValue); //put discrete value into session
                  wfSession.putGlobalSessVar(putInSession, constValue);
              }
          }


          dataAggregator.append(formattedData, elementName, isLoopField, tempField.getEncodingOverrideForWriter(), tempField);
          // No delimiter follows a record delimiter. For ISA/GE segments, the NCPDP header and
          // multi-delimited header or trailer loops, a field delimiter is added only once some
          // data is already aggregated, so the output never starts with a delimiter.
          if (!isRecDelimiter && dataAggregator.getDataType().appendDelimiter() && !tempField.getSuppressDelimiter())
          {
              if (loop instanceof FieldGroupLoop)
              {
                 FieldGroupLoop fg = (FieldGroupLoop)loop;
                 if (fg.getComponentType() != null && !isLoopField)
                 {
                    if (fg.getComponentType().equals("COMPONENT") && compSeparator != null)
                    {
                       dataAggregator.appendDelimiter(compSeparator);                    }
                      else if (fg.getComponentType().equals("SUBCOMPONENT") && subcompDelimiter != null)
                      {
                        dataAggregator.appendDelimiter(subcompDelimiter);
                      }
                 }
              }
              else if (loop.getAttribMap() != null && loop.getAttribMap().get("TYPE") != null &&
                       (loop.getAttribMap().get("TYPE").toString().startsWith("ISA") || loop.getAttribMap().get("TYPE").toString().startsWith("GE")))
              {
                   //handle empty fields in ISA and GE segments
                   if (dataAggregator.getAggregateData() != null && dataAggregator.getAggregateData().toString().length() > 0)
                      dataAggregator.appendDelimiter(fieldDelimiter);
              }
              else if (dataAggregator.getDataType().isNCPDP() && loop.isHeader)
              {
                   //handle empty fields in NCPDP header
                   if (dataAggregator.getAggregateData() != null && dataAggregator.getAggregateData().toString().length() > 0)
                      dataAggregator.appendDelimiter(fieldDelimiter);
              }
              else if (dataAggregator.getDataType().isMULTI_DELIMITED() && (loop.isHeader || loop.isTrailer) )
              {
                   //handle empty fields in header/trailer
                   if (dataAggregator.getAggregateData() != null && dataAggregator.getAggregateData().toString().length() > 0)
                      dataAggregator.appendDelimiter(fieldDelimiter);
              }
              else
                 dataAggregator.appendDelimiter(fieldDelimiter);
          }

          return formattedData;

	   }

	   //------------- VALIDATION --------------

	   /**
	    * validate a field as it is output
	    * @param tempField
	    * @param loop
	    * @param formattedData
	    * @throws UnsupportedException
	    * @throws BridgeGateException
	    */
	   private void validateField(Field tempField, Loop loop,
			   		String formattedData) throws UnsupportedException, BridgeGateException{

		   //if we have a validator then perform a field level validation
		   if (obValidator != null)
		   {
			   //setup the section and record count
			   int count=sectionCounts[SECTION_BODY];
			   // The record count is taken from the section the loop belongs to: body by default,
			   // or header or trailer when the loop is flagged as one.
			   String section="BODY";
			   if(loop.isHeader){
				   count=sectionCounts[SECTION_HEADER];
				   section="HEADER";
			   }
			   else if(loop.isTrailer){
				   count=sectionCounts[SECTION_TRAILER];
				   section="TRAILER";
			   }

			   boolean isRequired = false;

				// Only a field group loop with a record rule can be optional. Every other loop is
				// treated as required, and this is passed to the validator as !isRequired.
				if(loop instanceof FieldGroupLoop && loop.getRecordRule() != null){
					isRequired = ((FieldGroupLoop) loop).getRecordRule().getRequired();
				} else
					isRequired = true;

			   //validate the field for accuracy
			   obValidator.fieldOutput(tempField, formattedData, formatter, templateHeader, section,count, !isRequired);

			   //check to see if we should exit because of a bad validation
			   checkStopTranslatingOnError(loop);
		   }
	   }

	   //-------------- SORTING --------------
	  /**
	   * Gets a LoopSortValue objects for output data tracking for sorting purposes
	   * @param rel
	   * @param loop
	   * @return
	   */
	   private LoopSortValue createLoopSortValue(Relation rel, Loop loop){
				   LoopSortValue subLSV = new LoopSortValue(loop.getSortKeyList(), loop.getType());
				   // The loop start offset is the aggregator's current length, so sort values mark
				   // where this loop's output begins. An empty aggregator gives 0.
				   if(dataAggregator.getLength() ==0)
					   subLSV.setLoopBegin(0);
				   else
					   subLSV.setLoopBegin(dataAggregator.getLength());
				   fillSortValues(subLSV, rel);
				   return subLSV;
	   }

	   public String getWfItemId() {
		   return wfItemId;
	   }
	   public void setWfItemId(String string) {
		   wfItemId = string;
	   }
	   public boolean isStatic() {
		   return isStatic;
	   }
	   public void setStatic(boolean isStatic) {
		   this.isStatic = isStatic;
	   }
	   public long getRecordCount() {
	       return recordCount;
	   }

	   public void setRecordCount(long recordCount) {
	       this.recordCount = recordCount;
	   }

	   public boolean isAllowDynamicFileNames() {
	       return allowDynamicFileNames;
	   }

	   public void setAllowDynamicFileNames(boolean allowDynamicFileNames) {
	       this.allowDynamicFileNames = allowDynamicFileNames;
	   }

	   private String wfItemId;
	   private boolean isStatic = false;
	   private boolean allowDynamicFileNames = false;

	   private OutputTemplateXMLParser obfp;
}
