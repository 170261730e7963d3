package com.norsalor.bridgegate.aggregator;

import com.norsalor.bridgegate.datatypes.IDataType;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.WFSession;

import java.util.HashMap;

/**
 * Makes the output aggregator for a data type: JSON output is buffered as tokens, XML output can
 * drop empty records, every other type is written straight into the text buffer.
 */
public class DataAggregatorFactory {
	private static final DataAggregatorFactory instance = new DataAggregatorFactory();

	public static DataAggregatorFactory getInstance() {
		return instance;
	}

	public OutDataAggregator createAggregator(IDataType dataType, HashMap templateHeader, StatusContainer statusContainer,
			WFSession wfSession, String wfItemId, String charsetName) {
		// JSON is checked before XML, so a type that reports both gets the JSON aggregator; a null
		// type gets the plain one.
		if (dataType != null && dataType.isJSON()) {
			return new JSONOutDataAggregator(templateHeader, statusContainer, wfSession, wfItemId, charsetName);
		}
		if (dataType != null && dataType.isXML()) {
			return new XMLOutDataAggregator(templateHeader, statusContainer, wfSession, wfItemId, charsetName);
		}
		return new OutDataAggregator(templateHeader, statusContainer, wfSession, wfItemId, charsetName);
	}
}
