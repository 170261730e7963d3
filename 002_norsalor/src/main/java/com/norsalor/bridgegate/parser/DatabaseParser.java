/*
 * Reads one database row into a template record: each Field in the record's field list is matched
 * by position to a ResultSet column and read as its constant value, as raw bytes decoded with the
 * inbound encoding, or as a plain string, then passed to processParsedValue with the relation map.
 * DATE and TIME fields backed by a date or time column are also stored directly in the relation
 * map as a Timestamp. An SQLException logs the row's columns and is rethrown as
 * BridgeGateParseException.
 */
package com.norsalor.bridgegate.parser;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.IRelation;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.db.DBUtils;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

class DatabaseParser extends Parser implements IParser
{

	@Override
	public IRelation parse()
	{
		return null;
	}

	@Override
	protected void parseRecord(com.norsalor.bridgegate.Record record, Object oRecord, Relation relation) throws BridgeGateParseException
	{

		ResultSet recordSet = (ResultSet) oRecord;
		List<TemplateItem> fieldMapList = record.getFieldList();
		int fieldNumber = 0;
		//loop through all the fields in this record and get their values from the resultset
		Iterator<TemplateItem> fileItr = fieldMapList.iterator();
		boolean useEncoding = true;

		// When the inbound encoding matches the controller's default charset, byte decoding is
		// skipped and getString is used for every column.
		if (GeneralUtil.getCanonicalCharsetName(BridgeGateController.getDefaultEncoding())
				.equals(getInboundEncoding()))
		{
			useEncoding = false;
		}

		while (fileItr.hasNext())
		{
			Object object = fileItr.next();
			if (object instanceof Field)
			{
				Field field = (Field) object;

				String fieldType = field.getFieldType();
				String mapName = field.getMapName();
				String value = null;
				boolean dateFromRst = false;
				// Counted only for Field items, so it is the 1-based JDBC column index; with
				// [Field, FieldGroup, Field] the fields read columns 1 and 2.
				fieldNumber++;
				try
				{
					if (fieldType == "CONSTANT")
					{
						value = field.getValue();
					}
					else
					{

						//Check the MetaData for the column info and check with the TEMPLATE column type
						boolean isDateTime = fieldType == "DATE" || fieldType == "TIME";
						boolean columnIsDB = false;
						boolean isString = false;

						String dbtype = null;
						try
						{
							dbtype = recordSet.getMetaData().getColumnTypeName(fieldNumber);

							if (dbtype != null)
							{
								dbtype = dbtype.toLowerCase();
								// Substring tests on the lowercased type name, so "datetime",
								// "timestamp", "varchar" and "longtext" all match.
								if (dbtype.indexOf("time") > -1 || dbtype.indexOf("date") > -1) columnIsDB = true;

								if (dbtype.indexOf("char") > -1 || dbtype.indexOf("text") > -1
										|| dbtype.indexOf("blob") > -1)
								{
									isString = true;
								}
							}
						}
						catch (Exception ee)
						{
							// Without metadata both flags stay false, so the column is read with
							// getString.
							Log.debug(getClass(), "The recordset does not contain metadata");
						}

						if (isDateTime && columnIsDB)
						{
							try
							{
								// read the date/time value directly from the column
								Timestamp dateValue = DBUtils.getTimeStamp(recordSet, recordSet.getMetaData()
										.getColumnName(fieldNumber));

								// get a lock on relation to protect TPD update
								// as under user control of thread.
								synchronized (relation.getRelationMap())
								{
									// dateFromRst tells processParsedValue that the map already
									// holds the column's Timestamp.
									relation.getRelationMap().put(mapName, dateValue);//set date in TPD
									dateFromRst = true;
								}
							}

							catch (SQLException ex)
							{
								// dateFromRst stays false here, so only the string read below
								// reaches the field.
								Log.debug(getClass(), "Passing on string value when date cannot be parsed");
							}
						}

						if (getInboundEncoding() != null && isString && useEncoding)
						{
							try
							{
								byte[] bts = recordSet.getBytes(fieldNumber);
								if (bts == null)
								{
									// A null column gives a null value.
									value = null;

								}
								else
								{
									value = new String(bts, getInboundEncoding());
								}
							}
							catch (Exception e)
							{
								// Any decoding failure, such as an unknown encoding name, falls
								// back to the driver's string conversion.
								value = recordSet.getString(fieldNumber);
							}
						}
						else
						{
							try
							{
								value = recordSet.getString(fieldNumber);
							}
							catch (SQLException sqle)
							{
								// A date or time column that getString cannot read is retried as a
								// Timestamp string; any other column goes to the outer catch.
								if (isDateTime && columnIsDB)
								{
									value = DBUtils.getTimeStamp(recordSet,
											recordSet.getMetaData().getColumnName(fieldNumber)).toString();
								}
								else
								{
									throw sqle;
								}
							}
						}
					}
				}
				catch (SQLException sqle)
				{
					Log.error(getClass(), "Field Number=" + fieldNumber + " " + field.toString() + " "
							+ sqle.getMessage());
					Log.error(getClass(), "exception in parseDatabaseRecord() " + sqle.toString());

					try
					{
						if (recordSet != null)
						{
							ResultSetMetaData rsmd = recordSet.getMetaData();
							int colCount = rsmd.getColumnCount();
							// Lists every column of the row, 1 to colCount inclusive, to show
							// which column the field number failed on.
							for (int i = 1; i < colCount + 1; i++)
							{
								Log.error(getClass(), rsmd.getTableName(i) + "." + rsmd.getColumnName(i));
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					// The remaining fields of this row are not read.
					throw new BridgeGateParseException("exception in parseDatabaseRecord() " + sqle.toString());
				}

				value = processParsedValue(record.getRecordType(), field, value, relation.getRelationMap(), dateFromRst,
						null, 0);
			}
		}
	}
}
