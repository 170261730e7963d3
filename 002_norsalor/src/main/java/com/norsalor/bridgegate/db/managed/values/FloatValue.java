/*
 * Wraps a nullable Float as a DataValue: the numeric conversions narrow or widen it, the text
 * forms use Float.toString, and a null value gives null from the conversions but the text null
 * from toByteArray and toString.
 */
package com.norsalor.bridgegate.db.managed.values;

import java.io.UnsupportedEncodingException;
import java.sql.Date;

public class FloatValue implements DataValue {
  private static final long serialVersionUID = 1L;
  private final Float data;
  public FloatValue(Float data) {
    this.data = data;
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
    // longValue truncates toward zero, so 3.7f gives 3 and -3.7f gives -3.
    return this.data == null ? null : this.data.longValue();
  }
  
  public Integer toInt() {
    return this.data == null ? null : this.data.intValue();
  }
  
  /**
   * Returns null even for a present value; the type is java.sql.Date, from the import.
   */
  public Date toDate() {
    return null;
  }
  
  public Float toFloat() {
    return this.data == null ? null : this.data.floatValue();
  }
  
  public String toDatabaseString() {
    return this.data == null ? null : this.data.toString();
  }
  
  public String toString() {
    return this.data == null ? "null" : this.data.toString();
  }
  
  public boolean isNullData() {
    return this.data == null;
  }
  
  public Boolean toBoolean() {
    throw new UnsupportedOperationException("Float may not be coerced to boolean"); 
  }
}
