package com.norsalor.bridgegate;

import com.norsalor.bridgegate.datatypes.DatabaseDataType;

/**
 * Lets several database writer threads take the SQL commands of one collector in turn: each
 * getNext hands out the next command, or null at the end.
 */
public class DataCollectorProtector {
	private final DataCollector collector;

	public DataCollectorProtector(DataCollector collector) {
		this.collector = collector;
	}

	/**
	 * Synchronized so two threads never read parts of one command; each gets whole commands in
	 * stream order.
	 */
	public synchronized Object getNext() throws Exception {
		return collector.getNext(DatabaseDataType.CMD_DELIM);
	}
}
