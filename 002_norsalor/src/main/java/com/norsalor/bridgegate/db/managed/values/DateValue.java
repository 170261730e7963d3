/*
 * Holds an optional instant as a Joda DateTime and converts it for binding. toDate and the number
 * conversions give the instant or its millisecond count, while toDatabaseString and toString print
 * only the yyyy-MM-dd day. TimeStampValue extends it and reads the protected data field to print
 * the time as well.
 */
package com.norsalor.bridgegate.db.managed.values;

import com.norsalor.bridgegate.db.DBUtils;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateValue extends DBUtils implements DataValue {
  private static final long serialVersionUID = 1L;
  protected final DateTime data;
  /**
   * Joda formatters are immutable, so one static instance is shared by all values.
   */
  private static final DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd");
  
  public DateValue(Date data) {
    if(data == null) {
      this.data = null;
    } else {
      // The Date is copied by its millisecond count, so later changes to the caller's Date do not
      // reach this value.
      this.data = new DateTime(data.getTime());
    }
  }
  
  public byte[] toByteArray() {
    byte[] retVal = null;
    try{
      retVal = this.data == null ? "null".getBytes("UTF-8") : this.data.toString().getBytes("UTF-8");
    } catch (UnsupportedEncodingException uee) {
      // Should never happen...
      uee.printStackTrace();
    }
    return retVal;
  }
  
  public Long toLong() {
    return this.data == null ? null : Long.valueOf(this.data.getMillis());
  }
  
  public Integer toInt() {
    return this.data == null ? null : Long.valueOf(this.data.getMillis()).intValue();
  }
  
  public Date toDate() {
    return this.data == null ? null : this.data.toDate();
  }

  public Float toFloat() {
    return this.data == null ? null : Long.valueOf(this.data.getMillis()).floatValue();
  }

  public String toDatabaseString() {
    return this.data == null ? null : fmt.print(data);
  }
  
  public String toString() {
    return this.data == null ? "null" : quote(fmt.print(data));
  }

  public boolean isNullData() {
    return this.data == null;
  }
  
  public Boolean toBoolean() {
    throw new UnsupportedOperationException("Date may not be coerced to boolean"); 
  }
}
