package com.norsalor.bridgegate.db;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The rows read from a data depot table for the data grid, and whether any row has errors.
 */
public class DBTable implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Final: callers fill the list returned by getDbRows.
	 */
	private final ArrayList<DBRow> dbRows = new ArrayList<DBRow>();
	private boolean dataErrors = false;

	public ArrayList<DBRow> getDbRows() {
		return dbRows;
	}

	public boolean isDataErrors() {
		return dataErrors;
	}

	public void setDataErrors(boolean dataErrors) {
		this.dataErrors = dataErrors;
	}
}
