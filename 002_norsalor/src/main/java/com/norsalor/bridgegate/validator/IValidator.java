/*
 * Declares the contract a validator fulfils for one workflow item. It is set up through one of the
 * two initValidator overloads. It then receives field, record and relation checks on the inbound
 * side, or loop and field-output callbacks on the outbound side, and finally reports what it
 * collected. DataValidatorFactory and OutboundValidatorFactory pick the implementation from the
 * FILETYPE of the template header.
 */
package com.norsalor.bridgegate.validator;

import com.norsalor.bridgegate.DataFormatter;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.InboundTemplate;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundLoopProcessor;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.TranslatorInfo;
import com.norsalor.bridgegate.exception.UnsupportedException;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.WFSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Checks inbound data against its template while it is parsed (records, fields, field groups)
 * and outbound data while it is written (loops and field output), collecting the errors for the
 * status container.
 */
public interface IValidator {
	/**
	 * DataValidatorFactory does not call this for the validators it builds by reflection; it
	 * passes wfItemId, a null InboundTemplate, the translator info and the session to their
	 * constructors instead.
	 */
	void initValidator(String wfItemId, InboundTemplate inboundTemplate, TranslatorInfo info, WFSession session);
	/**
	 * OutboundValidatorFactory passes the template header map as runtimeParams and calls this
	 * right after constructing the validator, before returning it to the caller.
	 */
	void initValidator(String wfItemId, OutboundTemplate outboundTemplate, Map<String, Object> runtimeParams, WFSession session);
	void initTranslatorInfo();
	void setTranslatorInfo(TranslatorInfo translatorInfo);

	String validate(Field field, String value);
	String validate(FieldGroup fieldGroup, String value);
	String validate(Record record, Relation relation, boolean isMasterRel);
	String validateRecords(Record record, Relation relation, boolean isMaster);
	String validate(Field field, Date date);
	String validateFieldBasic(Field field, String value);
	String validateFieldRanges(Field field, String value);
	/**
	 * The raw HashMap and ArrayList types here leave element types to each implementation, so
	 * callers get no compile-time check of what they pass.
	 */
	String validateRecords(HashMap recordGroup);
	String validateRecords(Record record);
	Record nestRecords(Record errorRecord, HashMap errorRecords);
	boolean addErrors(Field field, ArrayList rules, String type);
	void addError(String ruleDesc);
	void addRecordValError(String keyData, String ruleDescription);
	void incrementCountMap(HashMap map, String keyData);
	ArrayList getHeaderRuleList();
	void setHeaderRuleList(ArrayList headerRuleList);
	HashMap getFieldCountMap();
	void setFieldCountMap(HashMap fieldCountMap);
	boolean validate(Relation relation);
	boolean validate(Relation relation, boolean parentLooping);
	/**
	 * The outbound base class in the validation package returns an empty string here.
	 */
	String validateLastRelation();
	void setRecNum(int num);
	Relation getErrorRelation();
	void setErrorRelation(Relation errorRelation);

	/**
	 * The outbound members, together with sendErrorsToStatusContainer and getStatusContainer,
	 * declare the checked UnsupportedException, so their callers must catch or pass it on; the
	 * inbound checks above declare none.
	 */
	void startLoop(Loop loop, DataFormatter df) throws UnsupportedException;
	void endLoop(int[] options) throws UnsupportedException;
	void setCurrInstanceVariables(Loop loop, Relation relation);
	void setCurrInstanceVariables(Loop loop, Relation relation, OutboundLoopProcessor outboundLoopProc);
	String fieldOutput(Field field, String value, DataFormatter df, Map<String, Object> runtimeParams, String tab, int index,
			boolean tabFlag) throws UnsupportedException;
	String fieldOutput(FieldGroupLoop fgLoop, String value, DataFormatter df, Map<String, Object> runtimeParams, String tab,
			int index) throws UnsupportedException;

	boolean foundValidationErrors();
	void sendErrorsToStatusContainer() throws UnsupportedException;
	StatusContainer getStatusContainer() throws UnsupportedException;
	InboundTemplate getInboundTemplate();
	void setInboundTemplate(InboundTemplate inboundTemplate);
	OutboundTemplate getOutboundTemplate();
	void setOutboundTemplate(OutboundTemplate outboundTemplate);
	WFSession getWorkflowSession();
	void setWorkflowSession(WFSession session);
	void close();
}
