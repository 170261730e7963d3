/*
 * Checks an inbound template held by an InboundTemplateMaintenance before it is saved, returns the
 * problems found as Warning objects, and writes defaults and computed values back into the
 * template. verify is the only entry point. It derives the template and group names from the file
 * path, checks the delimiters the data type uses, and walks every record through verifyRecord,
 * which calls verifyCondition, verifyField and the field-group checks. It then checks conditions
 * and the structure map. All state is held in static fields that verify resets or overwrites at
 * the start of each call, and the helpers read those fields, so they only work after verify has
 * set them.
 */
package com.norsalor.bridgegate.gui.screen.save;

import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.CommentItem;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.EditRule;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.TemplateXMLParser;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.warnings.Warning;
import com.norsalor.bridgegate.warnings.WarningFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InboundTemplateVerifier
{
   /**
    * Warnings gathered during one verify call; replaced with a new list at the start of each call
    * and returned at the end.
    */
   static ArrayList<Warning> warnings;

   /**
    * Body record count read from the maintenance object before records are walked; verifyRecord
    * reports missing condition mappings only when it is above one.
    */
   static int                totalBodyRecordCount    = 0;

   /**
    * Set only for DATABASE templates; when true, verifyRecord compares each record name with
    * rootQueryRecord and sets rootQueryRecordFound on a match.
    */
   static boolean            performRootQueryRecordSearch = false;
   static boolean            rootQueryRecordFound    = false;
   /**
    * Becomes true when any record has edit rules or any field carries a length, range, date limit
    * or required flag; reset to false by each verify call.
    */
   static boolean            hasDataValidation              = false;
   static String             rootQueryRecord         = "";
   /**
    * Internal data type name resolved from the file type; every type-specific branch in the
    * helpers compares against it, so it must be set before verifyRecord runs.
    */
   static String             dataType                = null;
   /**
    * Conditions of the template; the condition pass in verify removes entries whose record type
    * cannot be found.
    */
   static ArrayList          conditions;
   /**
    * Root body record; its record list holds the top-level records that verify walks.
    */
   static Record             records;
   static WarningFactory     wf;
   /**
    * Lowercased file name without its directory and .xml suffix, derived in verify and passed to
    * every warning.
    */
   static String             templateName;
   /**
    * Name of the directory just above inbound_templates in the lowercased file path.
    */
   static String             wfGroup;
   static InboundTemplateMaintenance itMaint;
   /**
    * Header map of the template; verify adds ACCOUNT_NAME and WF_GROUP to it and adds or removes
    * LINE_LENGTH and LINEDELIMITER depending on the data type.
    */
   static Map                templateHeader;
   /**
    * Header and trailer record types from the header map; recordFromTab compares top-level record
    * types against them.
    */
   static String headerName;
   static String trailerName;
   /**
    * Runs the checks in a fixed order: reset state, derive names, check delimiters per data type,
    * walk records, check conditions, check the structure map. The record walk comes before the
    * condition pass because verifyCondition sets field numbers, and checkCompare only sets a
    * default field number when it is still 0.
    */
   public static ArrayList<Warning> verify(InboundTemplateMaintenance itm)
   {
      itMaint = itm;
      wf = new WarningFactory();
      warnings = new ArrayList<Warning>();
      // Resets per-call state so values from a previous verification do not carry into this one.
      performRootQueryRecordSearch = false;
      rootQueryRecordFound = false;
      hasDataValidation = false;
      performRootQueryRecordSearch = false;
      rootQueryRecordFound = false;
      rootQueryRecord = "";
      dataType = null;

      // Example: a file name of /data/sales/inbound_templates/Orders.xml lowercases to
      // /data/sales/inbound_templates/orders.xml, giving templateName orders and wfGroup sales.
      // The path must contain .xml and /inbound_templates/; otherwise indexOf returns -1 and
      // substring throws StringIndexOutOfBoundsException.
      String temp = itMaint.getFileName().toLowerCase();
      templateName = temp.substring(temp.lastIndexOf("/")+1);
      templateName = templateName.substring(0, templateName.indexOf(".xml"));
      wfGroup = temp.substring(0,temp.indexOf("/inbound_templates/"));
      wfGroup = wfGroup.substring(wfGroup.lastIndexOf("/")+1);

      records  = itMaint.getTempBody();
      HashMap structureMap = itMaint.getStructureMap();

      // Get the Conditions.
      conditions = itMaint.getConditions();
      // A null list is replaced with a new empty list held only in the conditions field, so the
      // condition loop below has something to iterate.
      if (conditions == null)
         conditions  = new ArrayList();

      templateHeader  = itMaint.getTemplateHeader();
      headerName = (String)templateHeader.get("HEADER_RECORD_TYPE");
      trailerName = (String)templateHeader.get("TRAILER_RECORD_TYPE");
      // The session account name and the derived group are written into the map returned by
      // getTemplateHeader.
      templateHeader.put("ACCOUNT_NAME", Session.getAttribute("ACCOUNT_NAME"));
      templateHeader.put("WF_GROUP", wfGroup);

      // Is there a line delimiter
      String recordDelim = itMaint.getLineDelimiter();

      dataType = itMaint.getFileType();
      dataType = DataType.getDataTypeFromLocalizedType(dataType);
      // A file type that maps to no known data type is treated as CSV, and the maintenance object
      // is given comma and CRLF delimiters, so the CSV record delimiter check below finds a value.
      if (dataType == null)
      {
         dataType = "CSV";
         itMaint.setDelimiter(",");
         itMaint.setLineDelimiter("CRLF");
      }

      // Each type branch checks that the delimiters its format uses are set and, where there are
      // several, that no two are equal; the key names are localized labels shown in the warning.
      if (dataType.equals("CSV"))
      {
         verifyDelimiter(itMaint.getLineDelimiter(), "RECORD_DELIMITER");
      }

      if (dataType.equals("DELIMITED"))
      {
         verifyDelimiter(itMaint.getLineDelimiter(), "RECORD_DELIMITER");
         verifyDelimiter(itMaint.getDelimiter(), "FIELD_DELIMITER");
         verifyDelimitersContainNoDuplicates(new String[] { itMaint.getLineDelimiter(), itMaint.getDelimiter()});
      }

      if (dataType.equals("DELIM_FLD_ID"))
      {
         verifyDelimiter(itMaint.getLineDelimiter(), "RECORD_DELIMITER");
         verifyDelimiter(itMaint.getDelimiter(), "FIELD_DELIMITER");
         verifyDelimiter(itMaint.getGroupDelimiter(), "GROUP_DELIMITER");
         verifyDelimitersContainNoDuplicates(new String[] { itMaint.getLineDelimiter(), itMaint.getDelimiter(), itMaint.getGroupDelimiter()});
      }

      // MULIT_DELIMITED and HL7 check the same six separators with the same labels.
      if (dataType.equals("MULIT_DELIMITED"))
      {
         verifyDelimiter(itMaint.getLineDelimiter(), "RECORD_SEPARATOR");
         verifyDelimiter(itMaint.getDelimiter(), "FIELD_SEPARATOR");
         verifyDelimiter(itMaint.getGroupDelimiter(), "COMPONENT_SEPARATOR");
         verifyDelimiter(itMaint.getSubGroupDelimiter(), "SUBCOMPONENT_SEPARATOR");
         verifyDelimiter(itMaint.getRepetitionDelimiter(), "REPETITION_SEPARATOR");
         verifyDelimiter(itMaint.getEscapeChar(), "ESCAPE_CHARACTER");
         verifyDelimitersContainNoDuplicates(new String[] { itMaint.getLineDelimiter(), itMaint.getDelimiter(), itMaint.getGroupDelimiter(),
                 itMaint.getSubGroupDelimiter(), itMaint.getRepetitionDelimiter(), itMaint.getEscapeChar()});
      }

      if (dataType.equals("EDI"))
      {
         verifyDelimiter(itMaint.getLineDelimiter(), "RECORD_DELIMITER");
         verifyDelimiter(itMaint.getDelimiter(), "FIELD_DELIMITER");
         verifyDelimitersContainNoDuplicates(new String[] { itMaint.getLineDelimiter(), itMaint.getDelimiter()});
      }

      // With no line delimiter, LINE_LENGTH is written only if every top-level record has the same
      // total field length, and LINEDELIMITER is removed; with a line delimiter, LINE_LENGTH is
      // removed instead.
      if (dataType.equals("FIXED_LENGTH"))
      {
         if ((recordDelim == null) || (recordDelim.length() == 0))
         {
            if (records.getRecordList().size() == 1)
            {
               Record record = records.getRecordList().get(0);
               templateHeader.put("LINE_LENGTH", "" + record.getFixedLengthFromFields());
            }
            else if (records.getRecordList().size() > 1)
            {
               // lastLength starts at -1, so the first record only seeds the comparison. Example:
               // lengths 80, 80, 80 give LINE_LENGTH 80; lengths 80, 100 stop at the second record
               // and remove LINE_LENGTH.
               int lastLength = -1;
               boolean allSameLen = true;
               for (int ii=0; ii<records.getRecordList().size(); ii++)
               {
                  Record record = records.getRecordList().get(ii);
                  if (lastLength != -1)
                  {
                     if (lastLength != record.getFixedLengthFromFields())
                     {
                        allSameLen = false;
                        break;
                     }
                  }

                  lastLength = record.getFixedLengthFromFields();
               }

               if (!allSameLen)
               {
                  templateHeader.remove("LINE_LENGTH");
               }
               else
               {
                  Record record = records.getRecordList().get(0);
                  templateHeader.put("LINE_LENGTH", "" + record.getFixedLengthFromFields());
               }
            }
            // Runs even when the body holds no records, and in that case LINE_LENGTH is left as it
            // was.
            templateHeader.remove("LINEDELIMITER");
         }
         else
         {
            templateHeader.remove("LINE_LENGTH");
         }
      }

      if (dataType.equals("HL7"))
      {
         verifyDelimiter(itMaint.getLineDelimiter(), "RECORD_SEPARATOR");
         verifyDelimiter(itMaint.getDelimiter(), "FIELD_SEPARATOR");
         verifyDelimiter(itMaint.getGroupDelimiter(), "COMPONENT_SEPARATOR");
         verifyDelimiter(itMaint.getSubGroupDelimiter(), "SUBCOMPONENT_SEPARATOR");
         verifyDelimiter(itMaint.getRepetitionDelimiter(), "REPETITION_SEPARATOR");
         verifyDelimiter(itMaint.getEscapeChar(), "ESCAPE_CHARACTER");
         verifyDelimitersContainNoDuplicates(new String[] { itMaint.getLineDelimiter(), itMaint.getDelimiter(), itMaint.getGroupDelimiter(),
                 itMaint.getSubGroupDelimiter(), itMaint.getRepetitionDelimiter(), itMaint.getEscapeChar()});
      }

      if (dataType.equals("NVP"))
      {
         verifyDelimiter(itMaint.getLineDelimiter(), "RECORD_DELIMITER");
         String valBegin = itMaint.getValBeginDelimiter();
         String valEnd = itMaint.getValEndDelimiter();
         // Both value delimiters must be non-empty; one warning is added whether one or both are
         // missing.
         if ((valBegin == null) || (valBegin.length() == 0) ||
                 (valEnd == null) || (valEnd.length() == 0))
         {
            Warning warning = wf.createWarning(1014, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
            warnings.add(warning);
         }
      }

      if (dataType.equals("XML"))
      {
         templateHeader.remove("LINEDELIMITER");
         // Schema validation requires a FILE_PATH in the header; other validation types skip this
         // check.
         if ("SCHEMA".equals(templateHeader.get("VALIDATION_TYPE")))
         {
            String filePath = (String) templateHeader.get("FILE_PATH");
            if ((filePath == null) || (filePath.length() == 0))
            {
               Warning warning = wf.createWarning(1015, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
               warnings.add(warning);
            }
         }
      }

      if (dataType.equals("DATABASE"))
      {
         performRootQueryRecordSearch = true;
         // A null or empty ROOT_RECORD_TYPE leaves rootQueryRecord as the empty string set during
         // the reset.
         if ( (templateHeader.get("ROOT_RECORD_TYPE") != null) &&
            (templateHeader.get("ROOT_RECORD_TYPE").toString().length() != 0) )
            rootQueryRecord = (String)templateHeader.get("ROOT_RECORD_TYPE");
      }

      // Set before the record walk because verifyRecord reads it to decide whether missing
      // condition mappings are reported.
      totalBodyRecordCount = itMaint.getTotalBodyRecordCount();
      // Only top-level records are looped here; verifyRecord recurses into nested records itself.
      for (int j=0; j < records.getRecordList().size(); j++)
      {
         Record record = records.getRecordList().get(j);
         verifyRecord(record,templateHeader);
      }

      /**********************************************************************
       * VERIFY CONDITIONS
       **********************************************************************/
      if (dataType.equals("SALESFORCE") || dataType.equals("DATABASE") || dataType.equals("XML"));
      else if (conditions != null)
      {
         // Reached only for data types other than SALESFORCE, DATABASE and XML; conditions are
         // walked by index because the loop removes entries.
         for (int i=0; i<conditions.size();i++)
         {
            Condition c = (Condition)conditions.get(i);
            boolean recordFound = findRecord(c.getRecordType(), c.getParentString(), records);

            if (!recordFound)
            {
               // No record found in template for this record type, remove condition.
               conditions.remove(c);
               // remove shifts later entries left, so stepping back keeps the next condition from
               // being skipped. Example: removing the entry at 2 moves the old entry 3 into slot
               // 2, and i is 2 again on the next pass.
               i--;
            }
            else
            {
               // Group conditions, and any condition with children, are checked only through their
               // children; the parent's own compare and value are not checked.
               if ( (c.isConditionGroup) || (c.getConditionList()!=null && c.getConditionList().size() > 0))
               {
                  for (int j=0; j<c.getConditionList().size(); j++)
                  {
                     Condition cond = c.getConditionList().get(j);
                     checkCompare(cond);
                  }
               }
               else
                  checkCompare(c);

               // Fixed-length conditions have their field number set to 0 after the check,
               // overriding any number set earlier by verifyCondition.
               if (dataType.equals("FIXED_LENGTH"))
                  c.setFieldNum(0);
            }
         }
      }

      /**********************************************************************
       * VERIFY STRUCTURE_MAP
       **********************************************************************/
      if (structureMap != null && structureMap.keySet() != null)
      {
         // Each entry maps a structure key to a map of its properties. An empty key adds a
         // warning, HEADER and TRAILER must have no parent other than NONE, and a missing PARENT
         // is filled with NONE in place.
         Iterator it = structureMap.keySet().iterator();
         while (it.hasNext())
         {
            String key = (String)it.next();
            HashMap hm = (HashMap)structureMap.get(key);

            if (key==null || key.length()==0)
            {
               Warning warning = wf.createWarning(1006, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
               warnings.add(warning);
            }

            if (key!=null && (key.equals("HEADER")||key.equals("TRAILER")))
            {
               String parent = (String)hm.get("PARENT");
               if (parent != null && !parent.equals("NONE"))
               {
                  Warning warning = wf.createWarning(1007, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
                  warnings.add(warning);
               }
            }

            if (hm.get("PARENT")==null)
               hm.put("PARENT", "NONE");
         }
      }

      return warnings;
   }

   /**
    * Normalises one condition in place and warns when a compare that needs a value has none.
    * Example: a null compare becomes EMPTY and needs no value; any compare other than EMPTY,
    * ISNULL, IS_NUMERIC and IS_DATE with a null or empty value adds a warning naming the record
    * type.
    */
   private static void checkCompare(Condition c)
   {
      if (c.getCompare() == null)
         c.setCompare("EMPTY");

      // Empty, null, numeric and date compares don't require a compare value
      if (c.getCompare().equals("EMPTY") || c.getCompare().equals("ISNULL")
              || c.getCompare().equals("IS_NUMERIC") || c.getCompare().equals("IS_DATE"));
      else
      {
         if ( (c.getCompareValue()== null) || (c.getCompareValue().length()==0) )
         {
            Warning warning = wf.createWarning(1003, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
            warning.setNextPlaceHolder(c.getRecordType());
            warnings.add(warning);
         }

         // The level and field-number defaults apply only to compares that need a value. A
         // FIELD-level condition on a non-fixed-length template with field number 0 points at
         // field 1.
         if (c.getLevel() == null)
            c.setLevel("FIELD");

         if (c.getLevel().equals("FIELD") && !dataType.equals("FIXED_LENGTH") && c.getFieldNum() == 0)
         {
            // Default to the first field
            c.setFieldNum(1);
         }
      }
   }

   /**
    * Checks one record and then each nested record depth-first. It adds warnings and writes table
    * names, the record data type and field positions back into the record and its fields.
    */
   private static void verifyRecord(Record record, Map templateHeader)
   {
      // Check record purpose against record name to determine whether this is the root query record.
      if (performRootQueryRecordSearch)
      {
         if (record.getName().equals(rootQueryRecord))
            rootQueryRecordFound = true;
      }

      // Make sure each record has at least one field, unless its an XML record (could have records nested inside).
      if ((record.getFieldList().size() == 0) && (record.getRecordList().size() == 0) && !"XML".equals(dataType))
      {
         Warning warning = wf.createWarning(1009, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
         warning.setNextPlaceHolder(record.getRecordType());
         warnings.add(warning);
      }

      // Make sure each record has a mapping to a condition.
      // Some data types are exempt from this rule.
      List<String> noMappingConditions = ImmutableList.of("XML", "DATABASE", "SALESFORCE", "JSON");
      if (!noMappingConditions.contains(dataType))
      {
         // Condition mappings are looked up by record type and parent. EDI first uses the simple
         // parent string and falls back to the full parent when that finds nothing.
         String parent = "EDI".equals(dataType)?record.getParentStringSimple():record.getParent();
         ArrayList myConditions = itMaint.getRecordMappingsForRecord(record.getRecordType(), parent);

         // For EDI, search again using the record's parent if nothing was found.
         if ("EDI".equals(dataType) && myConditions.size() == 0)
         {
            parent = record.getParent();
            myConditions = itMaint.getRecordMappingsForRecord(record.getRecordType(), parent);
         }

         // Only templates with more than one body record require conditions.
         if (myConditions.size() == 0 && totalBodyRecordCount > 1)
         {
            Warning warning = wf.createWarning(1004, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
            warning.setNextPlaceHolder(record.getRecordType());
            warnings.add(warning);
         }

         // Each mapped condition is matched against this record's fields, which may set its field
         // number.
         for (int i=0; i< myConditions.size(); i++)
         {
            Condition c = (Condition)myConditions.get(i);
            verifyCondition(c, record);
         }
      }

      if ("SALESFORCE".equals(dataType))
      {
         // Make sure each record has an object type defined
         String tableName = record.getTableName();
         // A SALESFORCE record without a table name adds a warning; its fields still receive that
         // null or empty table name below.
         if ((tableName == null) || (tableName.length()==0))
         {
            Warning warning = wf.createWarning(2033, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
            warning.setNextPlaceHolder(record.getName());
            warnings.add(warning);
         }

         List<TemplateItem> fieldList = record.getFieldList();
         if (fieldList != null)
         {
            for(int i=0;i<fieldList.size();i++)
            {
               if (fieldList.get(i) instanceof Field)
               {
                  Field field = (Field) fieldList.get(i);
                  // Push tablename from record to field
                  field.setTableName(record.getTableName());
               }
            }
         }
      }

      if ((record.getEditRuleList() != null) && (record.getEditRuleList().size() > 0))
         hasDataValidation = true;

      // Fields are visited in list order with their list index, which calculateBegin uses to sum
      // the lengths of the items before each field; comment items are skipped and field groups get
      // their own checks.
      int recordLength = 0;
      for (int i=0; i< record.getFieldList().size(); i++)
      {
         Object obj = record.getFieldList().get(i);
         if (obj instanceof Field)
         {
            Field fld = (Field)obj;
            recordLength = verifyField(fld,i,record,recordLength);
         }
         else if (obj instanceof CommentItem);
         else if (obj instanceof FieldGroup)
         {
         	FieldGroup group = (FieldGroup)obj;
         	verifyFieldGroup(group);
         }
      }

      if (dataType.equals("FIXED_LENGTH"))
      {
      }

      EditRule rule = record.getRecordRule();
      // A record rule whose minimum loop count exceeds its maximum adds a warning. Example: min 3
      // with max 1 warns; min 1 with max 1 does not.
      if (rule != null && rule.getMinLoops() > rule.getMaxLoops())
      {
         Warning warning = wf.createWarning(1017, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
         warning.setNextPlaceHolder(record.getName());
         warnings.add(warning);
      }

      // Records under the header of a DELIM_FLD_ID template are marked FIXED_LENGTH; every other
      // record has its record data type cleared.
      if ("DELIM_FLD_ID".equals(dataType) && recordFromTab(record) == 1)
         record.setRecordDatatype("FIXED_LENGTH");
      else
         record.setRecordDatatype(null);

      // An unknown data depot is first reconciled against the template file, and a warning is
      // added only if the session still cannot find it afterwards.
      if (record.getDataDepotID() != null && Session.getDataDepotByID (record.getDataDepotID()) == null)
      {
         TemplateXMLParser.doReconcileDataDepots(record, itMaint.getFileName());
         if (Session.getDataDepotByID (record.getDataDepotID()) == null)
         {
            Warning warning = wf.createWarning(1022, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
            warning.setNextPlaceHolder(record.getName());
            warnings.add(warning);
         }
      }

      // Recursion follows this record's own checks, so nested records are visited depth-first in
      // list order.
      for (int j=0; j< record.getRecordList().size(); j++)
      {
         Record innerRecord = record.getRecordList().get(j);
         verifyRecord(innerRecord,templateHeader);
      }
   }

   /**
    * Finds the position of the condition's compare field within the record and stores it as the
    * condition's field number; only conditions whose level is already FIELD are handled. Positions
    * are 1-based and count fields and field groups but not comments. Example: items [Field A,
    * Comment, Field B] with compare field B give field number 2.
    */
   private static void verifyCondition(Condition condition, Record record)
   {
      if ("FIELD".equals(condition.getLevel()))
      {
         String fieldName = condition.getCompareField();
         int fieldNum = -1;
         if (fieldName != null)
         {
            int count = 1;
            for (int j=0; j<record.getFieldList().size(); j++)
            {
               if (record.getFieldList().get(j) instanceof Field)
               {
                  Field field = (Field)record.getFieldList().get(j);
                  if (fieldName.equals(field.getMapName()))
                  {
                     fieldNum = count;
                     break;
                  }
               }
               else
               {
                  if (record.getFieldList().get(j) instanceof CommentItem);
                  else
                  {
                     // not a comment, so it's a field group
                     boolean found = verifyFieldGroupRecordConditionsRecurse(condition, fieldName, (FieldGroup)record.getFieldList().get(j), j);
                     if (found)
                     {
                        fieldNum = condition.getFieldNum();
                        break;
                     }
                  }
               }
               if (!(record.getFieldList().get(j) instanceof CommentItem))
               {
                  count++;
               }
            }
            // -1 means no field or group member matched; the warning names the record type and
            // then the condition.
            if (fieldNum == -1)
            {
               //did not find field to match condition compare field
               Warning warning = wf.createWarning(1016, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
               warning.setNextPlaceHolder(record.getRecordType());
               warning.setNextPlaceHolder(condition.getName());
               warnings.add(warning);
            }
            else {
               condition.setFieldNum(fieldNum);
            }
         }
         else
         {
            // A FIELD-level condition with no compare field is checked through its child
            // conditions; with neither, a warning is added.
            if (condition.getConditionList().size() > 0)
            {
               ArrayList conditionList = condition.getConditionList();
               for (int j=0; j<conditionList.size(); j++)
               {
                  Condition cond = (Condition)conditionList.get(j);
                  verifyCondition(cond, record);
               }
            }
            else if (condition.getConditionList().isEmpty())
            {
               //did not find field to match condition compare field
               Warning warning = wf.createWarning(1016, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
               warning.setNextPlaceHolder(record.getRecordType());
               warning.setNextPlaceHolder(condition.getName());
               warnings.add(warning);
            }
         }
      }

   }

   /**
    * Checks one field and rewrites its names, positions and encoding override for the data type.
    * It returns recordLength plus this field's length when positions are computed, and
    * recordLength unchanged otherwise.
    */
   private static int verifyField(Field fld, int fieldIdx, Record record, int recordLength)
   {

      // Any of these settings marks the template as having data validation.
      if (fld.getMinimumLength() != null)
         hasDataValidation = true;
      if (fld.getMaximumLength() != null)
         hasDataValidation = true;
      if ( (fld.getRangeType() != null) && (fld.getRangeType().length() > 0) )
         hasDataValidation = true;
      if (fld.getRangeMinimum() != null)
         hasDataValidation = true;
      if (fld.getRangeMaximum() != null)
         hasDataValidation = true;
      if (fld.getDateMinimum() != null)
         hasDataValidation = true;
      if (fld.getDateMaximum() != null)
         hasDataValidation = true;
      if (fld.isRequired())
         hasDataValidation = true;

      // XML fields take the attribute name or element name as their map name. The element name
      // defaults to the current map name first, so an element field with no element name keeps its
      // map name.
      if ("XML".equals(dataType))
      {
         // Map the field name to its attribute or element name.
         if (fld.getElementName() == null)
            fld.setElementName(fld.getMapName());
         if (fld.isAttribute())
            fld.setMapName(fld.getAttribName()); // attrib
         else
            fld.setMapName(fld.getElementName()); // elem
      }
      else if ("SALESFORCE".equals(dataType))
      {
         // Each field must have a column name.
         String column = fld.getColumnName();
         if (column == null || column.trim().length() == 0)
         {
            Warning warning = wf.createWarning(2025, WarningFactory.OUTBOUND_TEMPLATE, templateName, wfGroup);
            warning.setNextPlaceHolder(record.getName());
            warnings.add(warning);
         }
      }
      else if ("FIXED_LENGTH".equals(dataType) || "DELIM_FLD_ID".equals(dataType) && recordFromTab(record) == 1)
      {
         if (fld.getLength() == null || fld.getLength().length() == 0)
         {
            Warning warning = wf.createWarning(1012, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
            warning.setNextPlaceHolder("" + (fieldIdx+1));
            warning.setNextPlaceHolder(record.getName());
            warnings.add(warning);
         }
         else
         {
            fld.setBegin(calculateBegin(record.getFieldList(),fieldIdx));
            fld.setEnd(fld.getBegin() + Integer.parseInt(fld.getLength()) - 1);
            recordLength += Integer.parseInt(fld.getLength());
         }
      }
      else
      {
         // Other types need a map name, and the XML attribute and element settings are cleared.
         if ((fld.getMapName() == null) || (fld.getMapName().length() == 0))
         {
            Warning warning = wf.createWarning(1010, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
            warning.setNextPlaceHolder("" + (fieldIdx+1));
            warning.setNextPlaceHolder(record.getName());
            warnings.add(warning);
         }
         fld.setAttribName(null);
         fld.setElementName(null);
         fld.setIsAttribute(false);
      }


      // The encoding override is kept only for fixed-length templates whose header sets
      // OVERRIDE_FIELD_LEVEL_ENCODING to TRUE; it is cleared in every other case.
      if (!"FIXED_LENGTH".equals(dataType))
         fld.setEncodingOverride(null);
      else if (!"TRUE".equals(templateHeader!=null? templateHeader.get("OVERRIDE_FIELD_LEVEL_ENCODING"):"FALSE"))
         fld.setEncodingOverride(null);


      /**********************
       * Verify length
       **********************/
      if (fld.getMinimumLength() != null && fld.getMaximumLength() != null &&
              fld.getMinimumLength().intValue() > fld.getMaximumLength().intValue())
      {
         // Applies only when both limits are set. Example: min 10 with max 5 warns; min 5 with max
         // 5 does not.
         Warning warning = wf.createWarning(1018, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
         warning.setNextPlaceHolder("" + (fieldIdx+1));
         warning.setNextPlaceHolder(record.getName());
         warnings.add(warning);
      }


      /**********************
       * Warn if a field type isn't declared.
       **********************/
      if (fld.getFieldType()==null || fld.getFieldType().length()==0)
      {
         Warning warning = wf.createWarning(2019, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
         warning.setNextPlaceHolder(fld.getMapName());
         warning.setNextPlaceHolder(record.getName());
         warnings.add(warning);
      }

      /**********************
       * Warn if a Field Identifier isn't declared and the file is DELIM_FLD_ID.
       **********************/
      if ("DELIM_FLD_ID".equals(dataType) && recordFromTab(record) != 1 &&
      	(fld.getFieldIdentifier()==null || fld.getFieldIdentifier().length()==0))
      {
      	// Header records of DELIM_FLD_ID templates are treated as fixed length above, so only
      	// fields outside the header need an identifier here.
      	Warning warning = wf.createWarning(1019, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
         warning.setNextPlaceHolder("" + (fieldIdx+1));
      	warning.setNextPlaceHolder(record.getName());
      	warnings.add(warning);
      }

      /**********************
       * Verify that the target datadepot exists
       **********************/
      if (fld.getDataDepotID() != null && Session.getDataDepotByID (fld.getDataDepotID()) == null)
      {
         // Reconciliation may assign a depot the session knows, so the lookup is repeated before
         // warning.
         TemplateXMLParser.doReconcileDataDepots(fld, itMaint.getFileName());
         if (Session.getDataDepotByID (fld.getDataDepotID()) == null)
         {
            Warning warning = wf.createWarning(1021, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
            warning.setNextPlaceHolder(fld.getMapName());
            warnings.add(warning);
         }
      }

      // The placeholder here is the field's string form, not its map name.
      if ("HL7".equals(dataType) && ((fld.getHl7DataType() == null) || (fld.getHl7DataType().trim().length() == 0)))
      {
         Warning warning = wf.createWarning(2053, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
         warning.setNextPlaceHolder(fld.toString());
         warning.setNextPlaceHolder(record.getName());
         warnings.add(warning);
      }

      return recordLength;
   }

   /**
    * Returns the 1-based start position of the item at idx by summing the lengths of all Field
    * items before it; comments, field groups and fields with a null length add nothing. Example:
    * lengths 3, null, 5 before idx 3 give 3 + 5 + 1 = 9. A non-numeric length throws
    * NumberFormatException.
    */
   private static int calculateBegin(List<TemplateItem> fieldList, int idx)
   {
      int totalLength = 0;

      if (idx == 0)
         return 1;

      idx--;

      Object previous = fieldList.get(idx);

      // Walks backwards from the item just before idx down to index 0.
      for (;;)
      {
         if (previous instanceof Field)
         {
            Field fld = (Field)previous;
            String length = fld.getLength();
            if (length != null)
               totalLength += Integer.parseInt(length);
         }

         if (idx == 0)
            break;
         previous = fieldList.get(--idx);
      }

      return totalLength + 1;
   }

   /**
    * Searches the record tree for a record named recordType. The root matches on name alone, and
    * nested records must also have parent equal to their simple parent string or their parent. A
    * null or empty recordType is never found.
    */
   private static boolean findRecord(String recordType, String parent, Record record)
   {
      boolean retVal = false;

      if (recordType == null || recordType.length() == 0)
         return false;

      if (recordType.equals(record.getName()))
         retVal = true;
      for (int i = 0; i<record.getRecordList().size(); i++)
      {
         Record innerRecord = record.getRecordList().get(i);
         if (recordType.equals(innerRecord.getName()) &&
            (parent.equals(innerRecord.getParentStringSimple()) || parent.equals(innerRecord.getParent())))
         {
            retVal = true;
            break;
         }
         else if (innerRecord.getRecordList().size() > 0)
         {
            // Recursion only enters records that have children, and a hit there returns at once.
            retVal = findRecord(recordType, parent, innerRecord);
            if (retVal)
               return retVal;
         }
      }

      return retVal;
   }

   /**
    * Classifies a record by its top-level ancestor. It walks up parents to the record whose parent
    * is NONE, then returns 1 for the header record type, 3 for the trailer and 2 for any other.
    * The header check comes first, so it wins when both names are equal.
    */
   private static int recordFromTab(Record record)
   {
      if ("NONE".equals(record.getParent()))
      {
         // Test Against Header and Trailer first
         if ((headerName != null) && headerName.equals(record.getRecordType()))
            return 1;
         if ((trailerName != null) && trailerName.equals(record.getRecordType()))
            return 3;
         return 2;
      }
      return recordFromTab(record.getParentRecord());
   }

   /**
    * Checks a record's field group and the groups in its getFieldGroups list. Each field needs a
    * field type, a field identifier for DELIM_FLD_ID and an HL7 data type for HL7. Warnings name
    * the field by its description, or by the localized UNNAMED text when it has none. Unlike
    * verifyField, the identifier check here applies in header records too.
    */
   private static void verifyFieldGroup(FieldGroup group)
   {
   	if ("HL7".equals(dataType) && ((group.getHl7DataType() == null) || (group.getHl7DataType().trim().length() == 0)))
      {
         Warning warning = wf.createWarning(2052, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
         warning.setNextPlaceHolder(group.getName());
         warnings.add(warning);
      }

   	for (int i=0; i<group.getFieldList().size(); i++)
   	{
   	   Object obj = group.getFieldList().get(i);
   	   if (obj instanceof Field)
   	   {
   	      Field fld = (Field)obj;
      	   String desc = fld.getDescr();
      		if (desc == null)
      			desc = LocalizedText.getLocalizedString("UNNAMED");

            if (fld.getFieldType()==null || fld.getFieldType().length()==0)
            {
               Warning warning = wf.createWarning(2019, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
               warning.setNextPlaceHolder(desc);
               warning.setNextPlaceHolder(group.getName());
               warnings.add(warning);
            }

            if ("DELIM_FLD_ID".equals(dataType) && (fld.getFieldIdentifier()==null || fld.getFieldIdentifier().length()==0))
            {
               Warning warning = wf.createWarning(1020, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
               warning.setNextPlaceHolder(desc);
               warning.setNextPlaceHolder(group.getName());
               warnings.add(warning);
            }

            if ("HL7".equals(dataType) && ((fld.getHl7DataType() == null) || (fld.getHl7DataType().trim().length() == 0)))
            {
               Warning warning = wf.createWarning(2053, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
               warning.setNextPlaceHolder(desc);
               warning.setNextPlaceHolder(group.getName());
               warnings.add(warning);
            }
   	   }
   	}

      // Each nested group goes through verifyFieldGroupRecurse, which checks that group's own
      // fields but does not go into groups below it.
      if (!group.getFieldGroups().isEmpty())
      {
      	for (int i=0; i<group.getFieldGroups().size(); i++)
         {
      	   Object obj = group.getFieldGroups().get(i);
      	   if (obj instanceof FieldGroup)
      	   {
      	   	FieldGroup fg = (FieldGroup)obj;
      	   	verifyFieldGroupRecurse(fg);
      	   }
         }
      }
   }

   /**
    * Applies the same group and field checks as verifyFieldGroup to one nested group.
    */
   private static void verifyFieldGroupRecurse(FieldGroup group)
   {
      if ("HL7".equals(dataType) && ((group.getHl7DataType() == null) || (group.getHl7DataType().trim().length() == 0)))
      {
         Warning warning = wf.createWarning(2052, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
         warning.setNextPlaceHolder(group.getName());
         warnings.add(warning);
      }

      for (int i=0; i<group.getFieldList().size(); i++)
      {
         Object obj = group.getFieldList().get(i);
         if (obj instanceof Field)
         {
            Field fld = (Field)obj;
            String desc = fld.getDescr();
            if (desc == null)
               desc = LocalizedText.getLocalizedString("UNNAMED");

            if (fld.getFieldType()==null || fld.getFieldType().length()==0)
            {
               Warning warning = wf.createWarning(2019, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
               warning.setNextPlaceHolder(desc);
               warning.setNextPlaceHolder(group.getName());
               warnings.add(warning);
            }

            if ("DELIM_FLD_ID".equals(dataType) && (fld.getFieldIdentifier()==null || fld.getFieldIdentifier().length()==0))
            {
               Warning warning = wf.createWarning(1020, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
               warning.setNextPlaceHolder(desc);
               warning.setNextPlaceHolder(group.getName());
               warnings.add(warning);
            }

            if ("HL7".equals(dataType) && ((fld.getHl7DataType() == null) || (fld.getHl7DataType().trim().length() == 0)))
            {
               Warning warning = wf.createWarning(2053, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
               warning.setNextPlaceHolder(desc);
               warning.setNextPlaceHolder(group.getName());
               warnings.add(warning);
            }
         }
      }
   }

   /**
    * Adds one warning naming the localized label for keyName when the delimiter is null or empty.
    */
   private static void verifyDelimiter(String delimiter, String keyName)
   {
      if (delimiter == null || delimiter.length() == 0)
      {
         Warning warning = wf.createWarning(1023, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
         warning.setNextPlaceHolder(LocalizedText.getLocalizedString(keyName));
         warnings.add(warning);
      }
   }

   /**
    * Warns for each repeat of a non-empty delimiter: the first occurrence is recorded and each
    * later equal value adds a warning. Example: CRLF, comma, comma gives one warning, and three
    * commas give two. The warning shows the localized label of the delimiter as mapped by
    * Utils.populateDelimiterButton.
    */
   private static void verifyDelimitersContainNoDuplicates(String[] delims)
   {
      HashMap dups = new HashMap();
      for (int i = 0; i < delims.length; i++)
      {
         if ((delims[i] == null) || (delims[i].length() == 0));
         else if (dups.get(delims[i]) != null)
         {
            String delim = delims[i];
            delim = Utils.populateDelimiterButton(delim);
            Warning warning = wf.createWarning(1024, WarningFactory.INBOUND_TEMPLATE, templateName, wfGroup);
            warning.setNextPlaceHolder(LocalizedText.getLocalizedString(delim));
            warnings.add(warning);
         }
         // Blank entries are recorded too, but the check above skips them, so they never add a
         // warning.
         dups.put(delims[i], delims[i]);
      }
   }

   /*********************************************************************
    * Searches a field group, and its nested groups, for the condition's
    * compare field and sets the condition's field number when found.
    *********************************************************************/

   private static boolean verifyFieldGroupRecordConditionsRecurse(Condition c, String fieldName, FieldGroup field, int fieldNum)
   {
      // fieldNum is the starting position passed by the caller. It rises by one for each nested
      // group met, and a hit inside a nested group stores that raised value instead of the inner
      // count. Example: group G holding group H holding field Y, entered with 1: H stores 1 for Y,
      // then G overwrites it with 2.
      boolean retVal = false;
      int count = 0;
      for (int i=0; i<field.getFieldList().size(); i++)
      {
         // The position inside the group is 1-based and skips comments, as the condition screen counts it.
         if (!(field.getFieldList().get(i) instanceof CommentItem))
            count++;
         if (field.getFieldList().get(i) instanceof Field)
         {
            Field fieldit = (Field)field.getFieldList().get(i);
            if (fieldName.equals(fieldit.getMapName()))
            {
               retVal = true;
               c.setFieldNum(count);
               return retVal;
            }
         }
         else
         {
            //if not a comment, then it's group
            if (field.getFieldList().get(i) instanceof CommentItem);
            else
            {
               // fieldNum itself is incremented, so each later nested group in this list starts
               // one higher than the one before.
               int recurseFieldNum = ++fieldNum;
               boolean found = verifyFieldGroupRecordConditionsRecurse(c, fieldName, (FieldGroup)field.getFieldList().get(i), recurseFieldNum);
               if (found)
               {
                  retVal = true;
                  c.setFieldNum(recurseFieldNum);
                  return retVal;
               }
            }
         }
      }
      return retVal;
   }
}
