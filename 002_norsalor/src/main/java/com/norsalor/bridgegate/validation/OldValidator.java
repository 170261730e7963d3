/*
 * Declares the contract for validators that check a field value, field group, date or record and
 * return a String result for each check. It also covers collecting rule errors, counting by key,
 * and holding an error relation, workflow item id, record number and header rule list.
 */
package com.norsalor.bridgegate.validation;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.Relation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public interface OldValidator {
    String validate (Field pField, String pValue );

    String validate(FieldGroup fieldGroup, String fieldGroupStr);

    String validateFieldBasic(Field field, String strValue);

    String validateFieldRanges(Field field, String strValue);

    boolean addErrors(Field field, ArrayList rules, String type);

    void addError(String ruleDesc);

    void addRecordValError(String keyData, String ruleDescription);

    String validate(Field field, Date dateVal);

    String validate(com.norsalor.bridgegate.Record record, Relation relation, boolean isMasterRel);

    String validateRecords(HashMap recordGroup);

    String validateRecords(com.norsalor.bridgegate.Record record);

    String validateRecords(com.norsalor.bridgegate.Record record, Relation relation, boolean isMaster);

    Relation getErrorRelation();

    void setErrorRelation(Relation errorRelation);

    com.norsalor.bridgegate.Record nestRecords(com.norsalor.bridgegate.Record errorRecord, HashMap errorRecords);

    String getWfItemId();
    void setWfItemId(String wfItemId);

    void incrementCountMap(HashMap map, String keyData);

    void setRecNum(int num);

    /**
     * DataValidator implements these list and map accessors itself. Its list getter replaces null
     * with an empty list, while its field count getter returns whatever was last set.
     */
    ArrayList getHeaderRuleList();
    void setHeaderRuleList(ArrayList ruleList);

    HashMap getFieldCountMap();
    void setFieldCountMap(HashMap map);
}
