package com.norsalor.bridgegate.db;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

/**
 * Generic DB utility routines used elsewhere.
 */
public class DBUtils implements Serializable {

	private static final String CHAR_ENCODING = "UTF-8";
	private static final long serialVersionUID = 1L;
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); 
										  
	/** Need a null safe trim method **/
	protected String trim(String str) {
		return str != null ? str.trim() : null;
	}
	
	/** Need a null safe trim method **/
	protected String trimNoNull(String str) {
		return str != null ? str.trim() : "";
	}
	
	
	/**
	 * Returns the given string cut to the given length.
	 * A null string gives an empty string; a shorter string is returned unchanged.
	 */
	protected String limit(String s, int length) {
		float f = 4;
		double days = 0.0;
		try {
			days = Integer.parseInt("2") / 8.0D;
		} catch (Exception localException) {}
		
		if(s == null) return "";
		if(s.length() > length)
			return s.substring(0, length);
	
		return s;
	}

	public static void protectAgainstNoWhereClause(String sql) throws SQLException {
		String query = sql.toUpperCase();
		// The check only applies when the upper-cased text starts with UPDATE or DELETE and
		// contains " WHERE " with a space on each side. Leading whitespace skips the check, and a
		// WHERE next to a tab or newline does not count.
		if (BridgeGateController.isProtectAgainstNoWhereClause 
				&& (query.startsWith("UPDATE")|| query.startsWith("DELETE")) 
			&& (query.indexOf(" WHERE ") == -1)) {
			throw new SQLException("Unable to execute query without a where clause. If you would like to override this safe guard set " +
				"PROTECT_AGAINST_NO_WHERE_CLAUSE=\"FALSE\" in the bridgegate.xml");
		}
	}


	/**
	 * Returns null when the column is SQL NULL. Driver errors about unreadable dates give a zero
	 * (epoch) Timestamp instead of failing.
	 */
	public static Timestamp getTimeStamp(java.sql.ResultSet rs, String column) throws SQLException{
		Timestamp ts = new Timestamp(0);
		try {
			ts = rs.getTimestamp(column);
		} catch(SQLException sqle){
			//some drivers throw this when the date in the database is bad...
			//example: 0000-00-00 00:00:00
			if(sqle.getMessage().contains("convert value") || sqle.getMessage().contains("Bad format")){
				ts = new Timestamp(0);
			} else {
				throw sqle;
			}
		}
		return ts;
	}
	
	/**
	 * Wrap the getTimeStamp method, but ignore exceptions, return zero if error.
	 */
	public static long getTimeFromTimeStamp(ResultSet rs, String column) {
		try {
			// A null Timestamp throws here and is caught, so both a NULL column and any error give
			// 0.
			Timestamp ts = getTimeStamp(rs, column);
			return ts.getTime();
		} catch (Exception e) {
			return 0L;
		}
	}

	/**
	 * Given the JDBC URL, db user, and db password we return up to the first 25 rows
	 * of the given table (schema.tabname). Each row is stored as an ArrayList of
	 * column values, then each row is stored as an element in a parent ArrayList.
	 * The FIRST ADDED ELEMENT IN THE RETURNED LIST CONTAINS A LIST OF ALL THE
	 * COLUMN NAMES which is kind of handy (since it avoids having to do a separate
	 * getColumnNames() style DB query).
	 * 
	 * NOTE: If an encoding is given, text type columns are read as bytes and
	 *       converted to a string using that encoding.
	 */
	public static ArrayList getTop25Records(String jurl, String username,
			String password, String schema, String tableName, String encoding) throws Exception {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		ArrayList top25 = new ArrayList();

		Log.info(DBUtils.class, "Connecting to " + jurl + " as " + username);

		try {
			conn = DriverManager.getConnection(jurl, username, password);

			// The first list holds the column names in metadata order. Each row's values follow
			// that order, and the type lookup assumes SELECT * returns the columns in the same
			// order.
			DatabaseMetaData db = conn.getMetaData();

			rs = db.getColumns(null, schema, tableName, null);
			ArrayList ll = new ArrayList();

			while (rs.next()) {
				String column = rs.getString(4);
				ll.add(column);
			}
			rs.close();
			top25.add(ll);

			stmt = conn.createStatement();

			String sql = "SELECT * FROM ";
			
				if (schema != null && schema.length() > 0) {
					sql = sql + schema + ".";
				}
				sql = sql + tableName;
			
			
			Log.debug(DBUtils.class, sql);

			int cnt = 0;
			
			try {
				rs = stmt.executeQuery(sql);
				
					while (rs != null && rs.next()) {
						ArrayList list = new ArrayList();
						Iterator itr = ((ArrayList) top25.get(0)).iterator();
						while (itr.hasNext()) {
							String col = (String) itr.next();
							try {
								boolean isString = false;
								String dbtype = rs.getMetaData()
										.getColumnTypeName(ll.indexOf(col) + 1);
	
								if (dbtype != null) {
									dbtype = dbtype.toLowerCase();	
									if (dbtype.indexOf("char") > -1 || dbtype.indexOf("text") > -1 || dbtype.indexOf("blob") > -1) {
										isString = true;
									}
								}
								if(encoding != null && isString) {
									byte[] bts = rs.getBytes(col);
									if(bts == null){
										list.add(null);
										continue;
									}
									String bstr = new String(bts, encoding);
									list.add(bstr);
								} else {
									list.add(rs.getString(col));
								}
							} catch (SQLException e) {
								list.add("null");
							}
						}
						top25.add(list);
						// The break comes after adding the row, so at most 25 data rows follow the
						// header list.
						if (cnt >= 24) {
							break;
						}
						cnt++;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			 
			
			if (cnt==0) {
				ArrayList list = new ArrayList();
				list.add(LocalizedText.getLocalizedString("LBL_NO_RECORDS") + " " + sql);
				top25.add(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			if (conn != null)
				conn.close();
		}
		return top25;
	}

	static String convertToString(Object o) {

		if (o == null)
			return "";
		if (o instanceof String)
			return (String) o;
		if (o instanceof Integer)
			return "" + ((Integer) o).intValue();
		// Double and Float are cut to their integer part: 2.9 gives "2".
		if (o instanceof Double)
			return "" + ((Double) o).intValue();
		if (o instanceof Float)
			return "" + ((Float) o).intValue();
		if (o instanceof Date)
			return dateFormat.format((Date) o);
		if (o instanceof Calendar)
			return dateFormat.format(((Calendar) o).getTime());

		return o.toString();
	}

	/**
	 * This method accepts an <code>ArrayList</code> and returns a string
	 * corresponding to each element in the <code>ArrayList</code> appended to
	 * each another separated by a space and a comma as delimiter.
	 * 
	 * If the parameter "quote" is true, then the string will also be quoted in
	 * addition to added to the string built (e.g. 'string value').
	 * 
	 * @param list
	 *            <code>ArrayList</code> to be processed.
	 * 
	 * @return <code>String</code> the final string.
	 */
	protected String flatten(ArrayList list, boolean quote) {
		boolean firstTime = true;
		StringBuffer returnString = new StringBuffer();
		Iterator itr = list.iterator();
		while (itr.hasNext()) {
			if (!firstTime) {
				// The separator is a space then a comma: ["a","b"] gives "a ,b", or "'a' ,'b'"
				// when quoted. Elements must be Strings.
				returnString.append(" ,");
			} else {
				firstTime = false;
			}
			String str = (String) itr.next();
			if (quote) {
				str = quote(str);
			}
			returnString.append(str);
		}
		return returnString.toString();
	}

	public static String flattenArrayList(ArrayList<String> list) {

		StringBuilder returnString = new StringBuilder();
		Iterator itr = list.iterator();
		while (itr.hasNext()) {
			returnString.append(itr.next());
		}

		return returnString.toString();
	}
	
	/**
	 * Regardless of values, only return key values all 
	 * concat together with no spaces or delimiters.
	 */
	public static String flattenMapKeys(Map map) {

		StringBuffer returnString = new StringBuffer();
		Iterator itr = map.keySet().iterator();
		while (itr.hasNext()) {
			String str = (String) itr.next();
			returnString.append(str);
		}

		return returnString.toString();
	}

	public String tokenizeOutboundFiles(Map map) {
		return DBUtils.tokenizeOutboundFiles(map, 60000);
	}
	
	/**
	 * Joins the file names of the DataStream lists in the map as key=fileName
	 * entries separated by '|'. If the next entry would push the result above
	 * maxSize, a truncation marker is appended and no further entries are added.
	 */
	public static String tokenizeOutboundFiles(Map map, int maxSize) {
		StringBuffer sb = new StringBuffer();
		String delimiter = "|";
		String delim = "";

		// Locks the map itself for the whole pass, so writers must hold the same lock while this
		// iterates. File names are not escaped, so keys and names must contain neither '|' nor '='
		// or untokenizeOutboundFiles will split them wrongly.
		synchronized (map) {
			Set ks = map.keySet();
			Iterator i = ks.iterator();
			while (i.hasNext()) {
				String key = (String) i.next();
				Object obj = map.get(key);
				
				if (obj instanceof ArrayList) {
					ArrayList<DataStream> list = (ArrayList) obj;
					Iterator itr = list.iterator();
					while (itr.hasNext()) {
						DataStream str = (DataStream) itr.next();
						try {
							if (str != null && str.getFileName() != null) {
								String nextEntry = delim + key + "=" + str.getFileName();

								if (sb.length() + nextEntry.length() <= maxSize) {
									sb.append(nextEntry);
									delim = delimiter;
								} else {
									if (sb.lastIndexOf(LocalizedText
											.encodeKey("WAS_TRUNCATED_FILENAMES")) == -1) {
										sb.append(delim);
										sb.append(LocalizedText
												.encodeKey("WAS_TRUNCATED_FILENAMES"));
									}
									// This exits only the current key's list. Later keys are still
									// tried, and the check above makes sure the marker is added at
									// most once.
									break;
								}

							}
						} catch (Exception ex) {
							Log.error(DBUtils.class, " tokenizeOutboundFiles() error getting dataStream fileName.", ex);
						}

					}// while list
				}
			}
		}

		return sb.toString();
	}
	
	public String tokenizeArrayList(List list) {
		return tokenize(list, 60000);
	}
	
	public <A> String tokenize(Iterable<A> list) {
		return tokenize(list, 60000);
	}

	public <A> String tokenize(Iterable<A> list, int maxSize) {

		String delimiter = "|";
		StringBuffer sb = new StringBuffer();
		String delim = "";
		
		for (A i : list) {
			String str = i == null ? "" : i.toString();
			// A '|' inside an element becomes %7C so it cannot be taken as a delimiter.
			// untokenizeArrayList turns it back. A null element becomes "", and because
			// StringTokenizer skips empty tokens it is lost on the way back.
			str = str.replaceAll("\\|", "%7C");
			String nextEntry = delim + str;
			
			// With maxSize 10, sb of length 6 and nextEntry "|abcdefg" (8), 14 > 10, so "|abc" is
			// added to reach exactly 10, then the marker. The substring end is always inside
			// nextEntry, because this branch runs only when it overflows.
			if (sb.length() + nextEntry.length() <= maxSize) {
				sb.append(nextEntry);
				delim = delimiter;
			} else {
				if (sb.lastIndexOf(LocalizedText
						.encodeKey("WAS_TRUNCATED")) == -1) {
						if (sb.length() + 2 < maxSize) {
						sb.append(nextEntry.substring(0, maxSize
								- sb.length()));
					}
					sb.append(LocalizedText
							.encodeKey("WAS_TRUNCATED"));
					
				}
				break;
			}
		}
		return sb.toString();
	}

	/**
	 * Tokenize the data in the given map and return the composite String. If
	 * the map param is null, return an empty String. If the next key/value entry
	 * would push the total size of the tokenized string above 60000 characters,
	 * a truncation marker is appended to signify the data was truncated.
	 */
	public String tokenize(Map map) {
		return tokenize(map, 60000);
	}
	
	public String tokenize(Map map, int maxSize) {

		String delimiter = "|";
		StringBuffer sb = new StringBuffer();
		String delim = "";
		
		if (map != null) {
			Set ks = map.keySet();
			Iterator i = ks.iterator();
			while (i.hasNext()) {
				String key = (String) i.next();
				Object valueObj = map.get(key);
				// Only String and Integer values, plus the FILE_DATE and CREATED_DATE keys, are
				// written. Entries of any other type are left out without notice.
				if (valueObj instanceof String
						|| valueObj instanceof Integer ||
						("FILE_DATE".equals(key) || "CREATED_DATE".equals(key))) {
					String value = "";
					try {
						if (valueObj != null) {	
							if (valueObj instanceof Date) {
								 value = LocalDateTime.ofInstant(((Date)valueObj).toInstant(), ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss a"));
							} else { 
								if (valueObj instanceof LocalDateTime) {
									value = ((LocalDateTime) valueObj).format(DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss a"));									
								} else {
									// should already have been converted - if not handle like normal	
									value = valueObj instanceof String ? (String) valueObj : String.valueOf(valueObj); 
								}
							}
						}
					} catch (Exception ex) {
						Log.debug(getClass(), " tokenize() error: " + ex.getMessage());
					}	
					
					
					if (value == null) {
						value = "";
					}
					// URL encode key and value. This also keeps values with non-ascii
					//		characters safe (urlencoded characters will be ascii). The
					//		untokenize(...) methods decode the data again.
					try {
						if (key != null) key = URLEncoder.encode(key, CHAR_ENCODING);
						value = URLEncoder.encode(value, CHAR_ENCODING);
						
					} catch (UnsupportedEncodingException e) {
						// it's safe to ignore the unsupported charset
					} catch (NullPointerException npe) {
						Log.debug(getClass(), "NULL key/value");
					}
					
					// Key and value are URL encoded by now, so a '|' or '=' inside them appears as
					// %7C or %3D and cannot split the entry when untokenize reads it back.
					String nextEntry = delim + key + "=" +  value ;
					

					// Only entries that fit whole are added. On the first entry that does not fit,
					// the part that fits is added and then the marker, so the result can be longer
					// than maxSize by the marker's length. Later entries are never added.
					if (sb.length() + nextEntry.length() <= maxSize) {
						sb.append(nextEntry);
						delim = delimiter;
					} else {
						if (!(sb.lastIndexOf(LocalizedText
								.encodeKey("WAS_TRUNCATED")) != -1)) {
								if (sb.length() + 2 < maxSize) {
								sb.append(nextEntry.substring(0, maxSize
										- sb.length()));
							}
							sb.append(LocalizedText
									.encodeKey("WAS_TRUNCATED"));
							
						}
						break;
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Untokenize the previously tokenized outboundfile map created by the
	 * tokenizeOutboundFiles method and return a LinkedHashMap. If the String
	 * param is null, return an empty map.
	 *
	 */

	public LinkedHashMap untokenizeOutboundFiles(String str, WFSession session) {
		LinkedHashMap<String, ArrayList<DataStream>> hm = new LinkedHashMap(1);
		if (str != null) {
			String acctName = session.getTransaction().getAccountName();
			session.getTransaction().getWorkflowName();
			String wfGroupName = session.getTransaction().getWorkflowGroupName();
			StringTokenizer sTok = new StringTokenizer(str, "|");
			while (sTok.hasMoreTokens()) {
				String nStr = sTok.nextToken();

				StringTokenizer sTok1 = new StringTokenizer(nStr, "=");

				String key = sTok1.nextToken();
				if (key != null && sTok1.hasMoreElements()) {
					String value = sTok1.nextToken();
					if (value != null) {
						value = value.trim();
						
						ArrayList<DataStream> list = hm.get(key);
						if (list == null) {
							list = new ArrayList<DataStream>();
							hm.put(key, list);
						}

						// Only the file name is stored in the token, so the path is rebuilt under
						// the archive root, account, workflow group and archive date of this
						// session. session must be non-null whenever str is.
						String dir = BridgeGateController.getInstance().getDataArchiveRootDir()
									+ File.separator + acctName + File.separator
									+ wfGroupName + File.separator
									+ FileUtil.getArchiveDateString(session.getArchiveDate());
						
						File dsFile = new File(dir + File.separator +value);
						DataStream ds = new DataStream(dsFile);
						list.add(ds);
					}
				}
			}
		}

		return hm;
	}

	/**
	 * Untokenize the previously tokenized list and return an ArrayList. If
	 * the String param is null, return an empty list.
	 */

	public ArrayList untokenizeArrayList(String str) {

		ArrayList list = new ArrayList();

		if (str == null) {
			return list;
		}

		StringTokenizer sTok = new StringTokenizer(str, "|");

		while (sTok.hasMoreTokens()) {
			String nStr = sTok.nextToken();
			// change escaped '|' characters back
			nStr = nStr.replaceAll("%7C", "|");
			list.add(nStr);
		}
		return list;
	}
	
	public LinkedHashMap untokenize (String str)  {
		return untokenize(str,false);
	}

	/**
	 * Untokenize the previously tokenized map and return a LinkedHashMap. If
	 * the String param is null, return an empty map.
	 */
	// use a LinkedHashMap so that callbacks are encountered in the same order
	// they were added
	public LinkedHashMap untokenize(String str, boolean expandCoreSubStr) {

		LinkedHashMap hm = new LinkedHashMap(1);

		if (str == null) {
			return hm;
		}

		StringTokenizer sTok = new StringTokenizer(str, "|");

		// This is true only when str holds nothing but '|' characters. The whole string is then
		// stored under the empty key.
		if (str.length() > 0 && !sTok.hasMoreTokens()) {
			// change escaped '|' characters back
			str = str.replaceAll("%7C", "|");
			hm.put("", str);
		}

		while (sTok.hasMoreTokens()) {
			String nStr = sTok.nextToken();
			// change escaped '|' characters back
			nStr = nStr.replaceAll("%7C", "|");
			StringTokenizer sTok1 = new StringTokenizer(nStr, "=");

			String key = sTok1.nextToken();
			if (key != null) {
				// A token of "key=" has no second element, so the else branch stores "". Only the
				// text up to the next '=' is kept as the value, which is why tokenize encodes '='
				// first.
				if (sTok1.hasMoreElements()) {
					String value = sTok1.nextToken();
					if (value != null) {
						value = value.trim();
					} else {
						value = "";
					}
					try {
						key = URLDecoder.decode(key, CHAR_ENCODING);
						value = URLDecoder.decode(value, CHAR_ENCODING);
					} catch (Exception e){
						// keep the undecoded key/value
					}
					
					if(expandCoreSubStr){
						key = LocalizedText.expandCoreSubString(key);
					}
				
					hm.put(key, value); 
				
				} else {
					try {
						key = URLDecoder.decode(key, CHAR_ENCODING);
					} catch (Exception e){ }
					
					if(expandCoreSubStr){
						key = LocalizedText.expandCoreSubString(key);
					}
					hm.put(key,"");
				}
			}
		}

		return hm;
	}
	

	/**
	 * Split the string by the given delimiters and return the trimmed tokens
	 * as an ArrayList. If the String param is null, return an empty list.
	 */

	public ArrayList untokenize(String str, String tok) {

		ArrayList lst = new ArrayList();

		if (str == null) {
			return lst;
		}
		StringTokenizer sTok = new StringTokenizer(str, tok);
    	String strng = null;
		while (sTok.hasMoreTokens()) {
			strng = sTok.nextToken();
			 if (strng != null) lst.add(strng.trim());
		}
		return lst;
	}

	protected boolean fromFlag(String str) {
		if (str != null && str.length() != 0) {
			// Only "Y" or "y" is true. Null, empty and anything else give false.
			return str.equalsIgnoreCase("Y");
		} else {
			return false;
		}
	}
	
	public String quoteQuote(String str) {
		if (str == null || str.length() == 0) {
			return "";
		} else if (str.startsWith("'") && str.endsWith("'")) {
			return str;
		} else {
			StringBuilder strB = new StringBuilder("");
			int strLen = str.length();
			
			for (int idx = 0; idx < strLen; ++idx) {
				char c = str.charAt(idx);
				
				if (c == '\'') {
					// Single quote is in str. Escape it before adding to SQL.
					if ((idx + 1) < strLen && str.charAt(idx + 1) == '\'') {
						// single quote is already escaped
						// move to the next char, a single quote will be added after the if block
						++idx;
					}
					strB.append("'");
				}
				
				strB.append(c);
			}
			
			return strB.toString();
		}
	}

	public String quoteStr(String input) {
		return quote(input, false);
	}


	protected String quote(String input, int length) {
		// The cut is made before quoting, so length counts raw characters and the quoted result
		// can be longer.
		return quote(limit(input, length));
	}

	// Quotes the string, doubling each single quote and each backslash.
	public String quote(String input) {
		return quote(input, true);
	}
		
	/**
	 * "it's" gives "'it''s'". Null or empty gives "''". Backslashes are doubled only through
	 * quote(String); quoteStr leaves them as they are.
	 */
	private String quote(String str, boolean escBackslash) {
		if (str==null || str.length()==0)
			return "''";
	
		StringBuilder strB = new StringBuilder("'");
		int strLen = str.length();
		
		for (int idx = 0; idx < strLen; ++idx) {
			char c = str.charAt(idx);
			
			if (c == '\'') {
				// Single quote is in str. Escape it before adding to SQL.
				strB.append("'");
			} else if (escBackslash && c == '\\'){
				// double the backslash
				strB.append("\\");
			}
			
			strB.append(c);
		}
		strB.append("'");
	
		return strB.toString();
	}

	protected String toFlag(boolean tf) {
		return (tf) ? "Y" : "N";
	}

	protected String trimToSize(String s, int i) {
		// Unlike limit, s must not be null.
		if (s.length() > i)
			s = s.substring(0, i);
		return s;
	}

	/**
	 * ["a","b"] with field F gives "(F='a' OR F='b')". An empty array gives only ")".
	 */
	protected String buildQueryStringFromArray(String[] arr, String fieldName) {
		StringBuffer queryString = new StringBuffer();
		String query = "";
		for (int i = 0; i < arr.length; i++) {
			query = arr[i];
			if (i < arr.length && i == 0) {
				queryString.append("(");
				queryString.append(fieldName);
				queryString.append("=");
				queryString.append(quote(query));
			} else if (i < arr.length && i != 0) {
				queryString.append(" OR ");
				queryString.append(fieldName);
				queryString.append("=");
				queryString.append(quote(query));
			}
		}
		queryString.append(")");
		return queryString.toString();
	}

	protected String toOracleDate(Timestamp value) {
		String strValue = value.toString();
		// Timestamp.toString always has a fractional-seconds part after the last '.', which is cut
		// off so TO_DATE gets whole seconds.
		int index = strValue.lastIndexOf(".");
		return "TO_DATE('" + strValue.substring(0, index)
				+ "' ,'YYYY-MM-DD HH24:MI:SS' )";
	}

	/**
	 * Advances youngerCal in place. It counts the days after youngerCal up to olderCal that fall
	 * Monday to Friday, so Friday to the next Monday gives 1. The result is 0 when olderCal is not
	 * after youngerCal.
	 */
	protected int countBusinessDays(Calendar youngerCal, Calendar olderCal) {
		int numDaysDifference = 0;
		// Iterate from the first day up to the last, incrementing the Calendar
		while (olderCal.after(youngerCal)) {
			youngerCal.add(Calendar.DATE, 1);
			int dayOfWeek = youngerCal.get(Calendar.DAY_OF_WEEK);
			if (dayOfWeek > Calendar.SUNDAY && dayOfWeek < Calendar.SATURDAY) {
				numDaysDifference++;
			}
		}
		return numDaysDifference;
	}
	
	public static void closeConnection(Connection conn, boolean rollback){
		if(conn == null)return;
		
		SQLException rollbackEx = null;
		SQLException closeEx = null;
		
		if(rollback){
			try { conn.rollback(); } catch(SQLException ex){ rollbackEx = ex; }
		}
		
		// Will restore connection state to autocommit.
		try {
			conn.setAutoCommit(true);
		} catch (SQLException e){ } 
		
		try { conn.close(); } catch(SQLException ex){ closeEx = ex; }
		
		if(rollbackEx != null) Log.error(DBUtils.class, rollbackEx);
		if(closeEx != null) Log.error(DBUtils.class, closeEx);
	}
	
	public static String makeClearlyDBError(Exception e, String databaseType, String dbUrl) {
		String message = e.getMessage();
				
		if(e instanceof ClassNotFoundException){
			message = LocalizedText.getLocalizedString("ERR_UNABLE_TO_FIND_DB_DRIVER") + " " + message;
		} 
		
		if(databaseType == null) databaseType = "";
		if(message == null) {
			message = "";
			Log.debug(DBUtils.class, " makeClearlyDBError() Exception without message= ", e);
		}
		// Cuts off any stack trace and nested exception text, so only the driver's own message is
		// shown.
		if(message.indexOf("STACKTRACE:") != -1){
			//remove stack trace
			message = message.substring(0, message.indexOf("STACKTRACE:"));
		}
		
		if(message.indexOf("BEGIN NESTED EXCEPTION") != -1){
			//remove the nested exception
			message = message.substring(0, message.indexOf("BEGIN NESTED EXCEPTION"));
			int ipos = StringUtils.indexOf(message, ":");
			if (ipos > 0) {
				ipos = StringUtils.indexOf(message, ":", ipos);
				if (ipos > 0) {
					message = message.substring(0, ipos);
				}
			}
		}
		
		StringBuilder sb = new StringBuilder("\r\n");
		sb.append(LocalizedText.getLocalizedString("FRG_COULDNT_CONN_TO_SPECIFIED_DB___MAKE_SURE_ALL_PARAMS_ARE_CORRECT_AND_COM_IS_ABLE_TO_COMM_WITH"));
		sb.append(dbUrl);
		sb.append("\r\n");
		sb.append(LocalizedText.getLocalizedString("FRG_FOLLOWING_MSG_WAS_RETURNED"));
		sb.append("\r\n");
		sb.append(databaseType);
		sb.append(" ");
		sb.append(LocalizedText.getLocalizedString("DB_ERR_REPORTED"));
		sb.append("\r\n");
		sb.append(message);
		sb.append(".");
		
		return sb.toString();
	}
	
	public static String makeClearlyDBError(String msg, String databaseType) {

		if (databaseType == null) databaseType = "";

		String newMsg = "";
		String errMsg = "";
		
		int errMsgLoc = 0;
		int exceptionLoc = msg.indexOf("java.sql.SQLException");

		if (exceptionLoc == -1) {
			exceptionLoc = msg.indexOf("_EXCEPTION_");
			if (exceptionLoc == -1) {
				return msg;
			}
			// "_EXCEPTION_" is 11 characters, so +12 also skips the one character after it.
			// "java.sql.SQLException" is 21, so +23 skips two more, such as ": ". The text before
			// the match also loses its last two characters.
			errMsgLoc = exceptionLoc + 12;
		} else {
			errMsgLoc = exceptionLoc + 23;
		}
		
		// clean up string to show just the message
		newMsg = msg.substring(0, Math.max(0, exceptionLoc - 2));
		errMsg = msg.substring(errMsgLoc);
		newMsg += "<br><br>" + databaseType + " " + LocalizedText.encodeKey("DB_ERR_REPORTED");
		newMsg += errMsg + "<br>";
		return newMsg;
	}


	public static String formatErrorText(WFSession wfSession, String textKey) {
		
		String errText = "";
		// Test workflows get the localized text; all others get the encoded key.
		if (wfSession.isTestWorkflow()) {
			errText = LocalizedText.getLocalizedString(textKey);
		} else {
			errText = LocalizedText.encodeKey(textKey);
		}
		
		return errText;
	}

	/**
	 * Method to generate the IN statement clause based on given argumentName and values.
	 * @param argumentName
	 * @param values
	 * @return IN statement with arguments as string, or an empty string if there is nothing to add.
	 */
	public static String generateInStatement(final String argumentName, final String[] values) {

		if (argumentName == null || values == null || values.length <= 0) {
			return "";
		}

		// ("ID", ["a","b'c"]) gives " ID IN ('a','b''c') ". The spaces on both sides let it be
		// joined into SQL directly.
		StringBuilder sb = new StringBuilder(" " + argumentName);
		sb.append(" IN (");

		for (String value : values) {
			sb.append("'");
			sb.append(value == null ? null : value.replace("'", "''"));
			sb.append("'");
			sb.append(",");
		}


		// Removes the last comma. There is always one, because values has at least one element
		// here.
		sb.deleteCharAt(sb.length() - 1);
		sb.append(")");

		sb.append(" ");

		return sb.toString();
	}


	/**
	 * This method escapes each single quote in the given input string
	 * with a preceding backslash.
	 *
	 * @param inStr Given string to be escaped
	 * @return Escaped string.
	 */
	public static String escapeQuotes(final String inStr) {
		final StringBuilder retVAl = new StringBuilder();

		// Works on code points so surrogate pairs stay whole. "O'Brien" gives "O\'Brien".
		inStr.codePoints().forEachOrdered(c -> escapeSingleQuoteCodePoint(retVAl, c));

		return retVAl.toString();
	}


	/**
	 * Appends the given code point to the given String Builder and returns its string representation.
	 *
	 * @param inSB Input String Builder
	 * @param codePoint Given code Point
	 * @return String representation of the given String Builder, with the single quote escaped
	 * if given code point represents a single quote character.
	 */
	private static String escapeSingleQuoteCodePoint(final StringBuilder inSB, final int codePoint) {

        if (codePoint == 39) {
        	// backslash
        	inSB.appendCodePoint(92);
        }

        inSB.appendCodePoint(codePoint);

        return inSB.toString();
    }

	/**
	 * Closes the data base objects safely (No Exception).
	 *
	 * @param rs
	 * @param pstmt
	 * @param conn
	 */
	public static void closeDBObjects(final ResultSet rs, final Statement pstmt, final Connection conn) {
		if(rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {}
		}

		if (pstmt != null) {
			try {
				pstmt.close();
			} catch (SQLException e) {}
		}

		if(conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {}
		}
	}
}
