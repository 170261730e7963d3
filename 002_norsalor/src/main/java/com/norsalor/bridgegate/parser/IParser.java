/*
 * The contract a parser fulfils for one inbound run. parseRecord turns each raw record from the
 * data handler into a relation. createOutRecord or queueOutRecord passes relations on to the
 * outbound side, and validateLastRelation checks the final relation. The setters provide the
 * session, translator, template and data type that these steps use.
 */
package com.norsalor.bridgegate.parser;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.IDataHandler;
import com.norsalor.bridgegate.InboundTemplate;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.Translator;
import com.norsalor.bridgegate.TranslatorInfo;
import com.norsalor.bridgegate.datatypes.IDataType;
import com.norsalor.bridgegate.workflow.WFSession;

import java.io.IOException;

/**
 * Turns the raw inbound records handed over by a data handler into relations and passes them on
 * to the outbound side.
 */
public interface IParser {
	/**
	 * oRecord is typed Object, so its concrete form is whatever the supplying data handler
	 * produces.
	 */
	Relation parseRecord(Object oRecord, Relation retRelation, String recordType, int recNumber) throws IOException, BridgeGateException;
	/**
	 * Both this and queueOutRecord take the session and translator info as arguments rather than
	 * reading them from the setters below.
	 */
	void createOutRecord(Relation relation, WFSession wfSession, TranslatorInfo translatorInfo) throws BridgeGateException;
	void queueOutRecord(Relation relation, WFSession wfSession, TranslatorInfo translatorInfo) throws BridgeGateException;
	String validateLastRelation(Relation relation) throws BridgeGateException;
	void setDataHandlerThread(IDataHandler dataHandler);
	String getWfItemId();
	void setWfItemId(String wfItemId);
	Translator getTranslator();
	void setTranslator(Translator translator);
	TranslatorInfo getTranslatorInfo();
	void setTranslatorInfo(TranslatorInfo translatorInfo);
	WFSession getWfSession();
	void setWfSession(WFSession session);
	InboundTemplate getInTemplate();
	void setInTemplate(InboundTemplate inTemplate);
	IDataType getDataType();
	void setDataType(IDataType type);
	Relation getFileHeader();
	Relation getFileTrailer();
	int getRecordNumber();
	void setRecordNumber(int recordNumber);
	/**
	 * A long, so counts of large inputs past the int range don't overflow the way the int record
	 * number would.
	 */
	long getByteCount();
	String getInboundEncoding();
	boolean isLargeTranslateOption();
	String getWfKey();
}
