package com.norsalor.bridgegate.db;

import java.io.Serializable;
import java.text.Collator;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class DataDepot implements Serializable {

	private String id = null;
	private String name;
	private String tableName;
	private String accountName;
	/**
	 * Created on first use by getFields, so it may be null until that call.
	 */
	private ArrayList<DataDepotField> properties;

	private static final long serialVersionUID = -3862515538799147751L;

	/**
	 * Orders depots by name using a Collator for the default locale.
	 */
	public static class CASE_INSENSITIVE_COMPARE implements Comparator<DataDepot> {
		public int compare(final DataDepot first, final DataDepot second) {
			Collator c = Collator.getInstance();
			return c.compare(first.getName(), second.getName());
		}
	}

	/**
	 * Used only by parse, which fills in every value from the record.
	 */
	private DataDepot() {

	}

	public DataDepot(String name) {
		this.name = name;
	}

	/**
	 * Returns a copy of the passed in DataDepot object.  The id of the copy is very important
	 * to point out as it is a copy of the SAME DataDepot as the copyFrom DataDepot object!
	 * @param copyFrom - the DataDepot to copy the attributes, including the id, from
	 */
	public DataDepot(DataDepot copyFrom) {
		// deep copy...
		if (copyFrom.getName() != null) {
			name = new String(copyFrom.getName());
		}
		if (copyFrom.getAccountName() != null) {
			accountName = new String(copyFrom.getAccountName());
		}
		if (copyFrom.getId() != null) {
			id = new String(copyFrom.getId());
		}
		if (copyFrom.getTableName() != null) {
			// The copied table name is lowercased, the same as setTableName does.
			tableName = new String(copyFrom.getTableName().toLowerCase());
		}
		// Each field is rebuilt with the DataDepotField copy constructor, so the two depots never
		// hold the same field objects.
		Iterator<DataDepotField> i = copyFrom.getFields().iterator();
		while (i.hasNext()) {
			DataDepotField origField = i.next();
			this.getFields().add(new DataDepotField(origField));
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<DataDepotField> getFields() {
		if (this.properties==null) {
			this.properties = new ArrayList<DataDepotField>();
		}
		return this.properties;
	}

	/**
	 * Linear search that returns the first field whose name matches exactly, or null if none
	 * matches or the name is null.
	 */
	public DataDepotField getFieldByName(String name) {
		DataDepotField retField = null;
		if (name != null) {
			Iterator<DataDepotField> fieldIterator = this.getFields().iterator();
			boolean found = false;
			while ((!found) && (fieldIterator.hasNext())) {
				DataDepotField field = fieldIterator.next();
				if (name.equals(field.getFieldName())) {
					found = true;
					retField = field;
				}
			}
		}
		return retField;
	}

	public DataDepotField getFieldByID(String id) {
		DataDepotField retField = null;
		if (id != null) {
			Iterator<DataDepotField> fieldIterator = this.getFields().iterator();
			boolean found = false;
			while ((!found) && (fieldIterator.hasNext())) {
				DataDepotField field = fieldIterator.next();
				if (id.equals( field.getId())) {
					found = true;
					retField = field;
				}
			}
		}
		return retField;
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * Table names are always stored in lowercase.
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName.toLowerCase();
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public static DataDepot parse(String in) throws ParseException {
		DataDepot dd = new DataDepot();
		StringTokenizer recordTokenizer = new StringTokenizer(in, "|");
		if (recordTokenizer.hasMoreTokens()) {
			try {
				String firstRecord = recordTokenizer.nextToken();
				StringTokenizer fieldTokenizer = new StringTokenizer(firstRecord, "\u001F");
				dd.setId(fieldTokenizer.nextToken());
				// toString writes a null id as the text "null", so that text is turned back into
				// null here.
				if (dd.getId().equals("null")) {
					dd.setId(null);
				}
				dd.setAccountName(fieldTokenizer.nextToken());
				dd.setName(fieldTokenizer.nextToken());
				String tmp = fieldTokenizer.nextToken(); // number of field records that follow
				// A count that is not a number escapes as NumberFormatException, because only
				// NoSuchElementException is caught below.
				int numFields = Integer.parseInt(tmp);
				for (int i = 0; i < numFields; i++) {
					String fieldRecord = recordTokenizer.nextToken();
					DataDepotField field = new DataDepotField();
					fieldTokenizer = new StringTokenizer(fieldRecord, "\u001F");
					field.setId(fieldTokenizer.nextToken());
					field.setFieldName(fieldTokenizer.nextToken());
					field.setDataType(fieldTokenizer.nextToken());
					dd.getFields().add(field);
				}
				return dd;
			} catch (NoSuchElementException e) {
				throw new ParseException(in, 0);
			}

		} else {
			throw new ParseException(in, 0);
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(id).append("\u001F");
		sb.append(accountName).append("\u001F");
		sb.append(this.name).append("\u001F");
		// The field count closes the header, and it must match the number of field records written
		// below for parse to read them back.
		sb.append(this.getFields().size()).append("|");
		Iterator<DataDepotField> it = this.getFields().iterator();
		while (it.hasNext()) {
			DataDepotField f = it.next();
			sb.append(f.getId()).append("\u001F");
			sb.append(f.getFieldName()).append("\u001F");
			sb.append(f.getDataType());
			sb.append("|");
		}
		return sb.toString();
	}

	/**
	 * Parses the description, writes it back out with toString and reports whether the two strings
	 * are equal.
	 */
	public static void main(String[] args) {
		String ddDesc = "";
		try {
			DataDepot dd = DataDepot.parse(ddDesc);

			String newDesc = dd.toString();
			if (newDesc.equals(ddDesc)) {
				System.out.println("IT WORKS!  " + newDesc);
			} else {
				System.err.println("There was a problem somewhere...");
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
