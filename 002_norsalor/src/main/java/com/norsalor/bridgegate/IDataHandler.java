package com.norsalor.bridgegate;

import com.norsalor.bridgegate.parser.BridgeGateParseException;
import com.norsalor.bridgegate.parser.IParser;
import com.norsalor.bridgegate.workflow.WFSession;

import java.io.IOException;
import java.util.Map;

/**
 * Reads inbound data for a data type. processData runs a child handler (a Runnable on its own
 * thread) that parses records into relations, while the calling handler turns the queued
 * relations into outbound records.
 */
public interface IDataHandler extends Runnable {
	/**
	 * In this implementation, the result is the relation the caller continues with.
	 */
	Relation processData(DataCollector dataCollector, Relation relation, String recordType, Map<String, ?> templateHeader,
			InboundTemplate inTemplate, Translator translator) throws BridgeGateException;
	void collect() throws Exception;
	/**
	 * The next piece of input, ended by the given delimiter.
	 */
	Object getNext(String lineDelimiter) throws Exception;
	/**
	 * The next piece of input, of a fixed length.
	 */
	Object getNext(int lineLength) throws Exception;
	void setAttribs(Map<String, ?> attribs);
	/**
	 * Takes the next parsed relation from the queue that the child handler fills.
	 */
	RelationQueueElement getNextRelation() throws Exception;
	void addOutRelation(RelationQueueElement outRel);
	void createOutRecord(Relation relation, TranslatorInfo translatorInfo) throws BridgeGateParseException;
	void queueOutRecord(Relation relation, WFSession wfSession, TranslatorInfo translatorInfo) throws BridgeGateParseException;
	IParser getParser();
	void setParser(IParser parser);
	void setWfItemId(String id);
	void setWFSession(WFSession sess);
	void setDataCollector(DataCollector dataCollector);
	void setParentRelation(Relation parentRelation);
	/**
	 * The handler running on its own thread that feeds this one; see setChildThread.
	 */
	IDataHandler getChildThread();
	void setChildThread(IDataHandler thread);
	void setBufferDataRemaining(int available);
	void setPrevBufferDataRemaining(int prevBufferDataRemaining);
	Relation getLastRelation();
	boolean isReturnStatus();
	/**
	 * The failure a handler stopped with, kept so the other side can pass it on.
	 */
	Exception getBridgeGateException();
	void mark();
	void reset() throws IOException;
	String getWfKey();
	/** Adds the relations of a fully loaded child record below the relation. */
	void addFullyLoadedChildren(Record parent, Relation relation, Record targetChild);
	void close();
}
