/*
 * Wraps a nullable Integer as a DataValue, widening it for toLong and toFloat and printing it in
 * decimal for the text and byte forms; toDate returns null.
 */
package com.norsalor.bridgegate.db.managed.values;

import java.io.UnsupportedEncodingException;
import java.sql.Date;

public class IntValue implements DataValue {
  private static final long serialVersionUID = 1L;
  private final Integer data;
  
  public IntValue(Integer data) {
    this.data = data;
  }
  
  public byte[] toByteArray() {
    byte[] retVal = null;
    try{
      // A null value yields the UTF-8 bytes of the text null, not an empty or null array.
      retVal = this.data == null ? "null".getBytes("UTF-8") : this.data.toString().getBytes("UTF-8");
    } catch (UnsupportedEncodingException uee) {
      // Should never happen...
      uee.printStackTrace();
    }
    return retVal;
  }

  public Long toLong() {
    return this.data == null ? null : this.data.longValue();
  }
  
  public Integer toInt() {
    return this.data == null ? null : this.data;
  }
  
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
    // Zero maps to false and any other number, negatives included, to true; a null wrapped value
    // stays null.
    return this.data == null ? null : this.data == 0 ? false : true; 
  }

}
