/*
 * Wraps a nullable Long as a DataValue; unlike the other numeric values, it reads the number as
 * epoch milliseconds for toDate.
 */
package com.norsalor.bridgegate.db.managed.values;

import java.io.UnsupportedEncodingException;
import java.sql.Date;

public class LongValue implements DataValue {
  private static final long serialVersionUID = 1L;
  private final Long data;
  
  public LongValue(Long data) {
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
    return this.data == null ? null : this.data;
  }
  
  public Integer toInt() {
    // intValue keeps the low 32 bits, so 4294967297L (2^32 + 1) gives 1.
    return this.data == null ? null : this.data.intValue();
  }
  
  public Date toDate() {
    // Builds a java.sql.Date from the milliseconds, so 0L gives the epoch instant; ManagedValue
    // turns it into a Timestamp with the same milliseconds.
    return this.data == null ? null : new Date(this.data);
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
    return this.data == null ? null : this.data == 0L ? false : true; 
  }
}
