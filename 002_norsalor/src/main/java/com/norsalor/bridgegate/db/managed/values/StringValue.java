package com.norsalor.bridgegate.db.managed.values;

import com.norsalor.bridgegate.db.DBUtils;
import com.norsalor.bridgegate.util.TextUtil;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringValue extends DBUtils implements DataValue {
  private static final long serialVersionUID = 1L;
  private final String data;
  
  /**
   * SimpleDateFormat is not thread-safe, so toDate uses these shared static instances only while
   * holding the lock on format.
   */
  private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
  private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  
  public byte[] toByteArray() {
    byte[] retVal = null;
    try{
      retVal = this.data == null ? "null".getBytes("UTF-8") : this.data.getBytes("UTF-8");
    } catch (UnsupportedEncodingException uee) {
      // Should never happen...
      uee.printStackTrace();
    }
    return retVal;
  }
  
  public StringValue(String data) {
    this.data = data;
  }
  
  public Long toLong() {
    // Whole numbers are read exactly; other numeric text is parsed as a double before truncating,
    // so "3.7" gives 3; text that isn't numeric gives null.
    return this.data == null ? null : TextUtil.isNumeric(this.data) ? parseLong(this.data) : null;
  }

  private static Long parseLong(String text) {
    try {
      return Long.valueOf(text);
    } catch (NumberFormatException nfe) {
      return Double.valueOf(text).longValue();
    }
  }
  
  public Float toFloat() {
    return this.data == null ? null : TextUtil.isNumeric(this.data) ? Float.valueOf(this.data) : null;
  }

  public String toDatabaseString() {
    return this.data;
  }
  
  public String toString() {
    // Quoted through DBUtils for toSQL output.
    return this.data == null ? "null" : quote(this.data);
  }
  
  /**
   * Generate an integer
   */
  public Integer toInt() {
    return this.data == null ? null : TextUtil.isNumeric(this.data) ? Double.valueOf(this.data).intValue() : null;
  }
  
  /**
   * Parse an incoming date format
   */
  public Date toDate() {
    Date retVal = null;
    if (this.data != null) {
      synchronized (format) {
      try{
        // The timestamp pattern is tried first, as the date-only pattern would accept the leading
        // date of a date-and-time text and drop its time; a date-only text falls to the second.
        retVal = timestampFormat.parse(this.data);
      } catch (ParseException pe) {
        try{
          retVal = format.parse(this.data);
        } catch (ParseException pe2) {
          // Neither format matches; no date
        }
      }
      }
    }
    return retVal;
  }

  public boolean isNullData() {
    return this.data == null;
  }
  
  public Boolean toBoolean() {
    // The match ignores case and is exact; only "true" is true, and every other non-null text is
    // false.
    return this.data == null ? null : "true".equals(this.data.toLowerCase()); 
  }
}
