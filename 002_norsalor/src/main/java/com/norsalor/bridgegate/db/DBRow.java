/*
 * Holds one row as a list of DBColumn entries, with a transaction id, a row number and an error
 * flag. The typed getters read a column by position and parse its string data. A value that fails
 * to parse is logged and the original exception is rethrown. An out-of-range position throws
 * before any logging, from the list lookup.
 */
package com.norsalor.bridgegate.db;

import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class DBRow implements Serializable {
	private static final long serialVersionUID = 1L;

	private String txnId;

	private boolean rowError;

	private int rowNum;

	private ArrayList<DBColumn> columns;



    /**
     * Creates the list on first use. The typed getters read the field directly, so the list must
     * exist before they are called.
     */
    public ArrayList<DBColumn> getColumns() {
        if(columns == null) {
            columns = new ArrayList<DBColumn>();
        }
        return columns;
    }

    public void setColumns(ArrayList<DBColumn> columns) {
        this.columns = columns;
    }

	/**
	 * Returns the column's string data as stored, with no conversion.
	 */
	public String getString(int pos) {
        DBColumn col = columns.get(pos);
		return col.getData();
	}

    /**
     * For example, data "42" gives 42. Data "4.2" or null throws NumberFormatException after
     * logging.
     */
    public int getInteger(int pos) throws NumberFormatException {
        int value = -1;
        DBColumn col = columns.get(pos);

        try {
            value = Integer.parseInt(col.getData());
        } catch (NullPointerException npe) {
            Log.error(DBRow.class, "<DBRow> getInteger: No value for position " + pos);
            throw npe;
        }
        catch (NumberFormatException nfe) {
            Log.error(DBRow.class, "<DBRow> getInteger:  Value [" + col.getData() + "] is not an integer");
            throw nfe;
        }                                                       

		return value;
	}

    public float getFloat(int pos) throws NumberFormatException {
        float value = 0;
        DBColumn col = columns.get(pos);

        try {
            // For example, data "3.5" gives 3.5. Null data throws NullPointerException after
            // logging.
            value = new Float(col.getData()).floatValue();
        } catch (NullPointerException npe) {
            Log.error(DBRow.class, "<DBRow> getFloat: No value for position " + pos);
            throw npe;
        }
        catch (NumberFormatException nfe) {
            Log.error(DBRow.class, "<DBRow> getFloat:  Value [" + col.getData() + "] is not a number");
            throw nfe;
        }                                                       
        return value;
    }

    public Date getDate(int pos) throws ParseException {
        Date value = null;
        DBColumn col = columns.get(pos);

        try {
            // The data must match the default-locale date-time format of DateFormat. Text in any
            // other layout, such as an ISO timestamp, throws ParseException.
            DateFormat df = DateFormat.getDateTimeInstance();
            value = df.parse(col.getData());
        } catch (NullPointerException npe) {
            Log.error(DBRow.class, "<DBRow> getFloat: No value for position " + pos);
            throw npe;
        }
        catch (java.text.ParseException pe) {
            Log.error(DBRow.class, "<DBRow> getInteger:  Value [" + col.getData() + "] is not a date");
            throw pe;
        }
        return value;
    }

    public Object getObject(int pos) {
		return null;
	}

    public String getTxnId() {
        return txnId;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public boolean isRowError() {
        return rowError;
    }

    public void setRowError(boolean rowError) {
        this.rowError = rowError;
    }

    public int getRowNum() {
        return rowNum;
    }

    public void setRowNum(int rowNum) {
        this.rowNum = rowNum;
    }

}
