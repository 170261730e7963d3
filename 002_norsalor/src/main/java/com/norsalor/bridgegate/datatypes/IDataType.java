/*
 * Lets workflow code test a template's format and ask it for output pieces without knowing the
 * concrete class. DataType answers the is* tests by identity on its interned type string; its
 * writing methods return empty text or append data unchanged, and XMLDataType and JSONDataType
 * override them with tags, brackets and no delimiters.
 */
package com.norsalor.bridgegate.datatypes;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.WFSession;

/**
 * The data type (FILETYPE) of a template: tells the formats apart and writes the outbound
 * text the way the format needs it.
 */
public interface IDataType {
	String getDataTypeString();

	boolean isXML();
	boolean isJSON();
	boolean isEDI();
	boolean isHL7();
	boolean isNCPDP();
	boolean isCSV();
	boolean isDELIMITED();
	boolean isMULTI_DELIMITED();
	boolean isBYTE_DELIMITED();
	boolean isFIXED_LENGTH();
	boolean isDATABASE();
	boolean isEXCEL();
	boolean isNVP();
	boolean isSERVLET();
	boolean isSalesForce();

	String getQuoteChar();
	void setWfItemId(String wfItemId);
	boolean processRecordRealTime();
	void setProcessRecordRealTime(boolean realTime);

	void init(Loop loop, StatusContainer status);
	boolean isMergeSubLoop(Loop loop);
	String processFields(Field field);
	boolean appendDelimiter();
	/**
	 * Data and delimiters go through separate calls so a type can drop delimiters yet keep data,
	 * as JSONDataType does.
	 */
	void append(StringBuffer sb, String data);
	void appendDelimiter(StringBuffer sb, String delimiter);
	String flush(WFSession wfSession, IAdapter adapter);
	String flush(WFSession wfSession, IAdapter adapter, boolean checkIgnored);
	String createLoop(String elementName, Field field);
	String closeField(String elementName, Field field);
	String closeLoop(String elementName, Field field);
	String openLoop(Loop loop);
	String closeLoop(Loop loop);
}
