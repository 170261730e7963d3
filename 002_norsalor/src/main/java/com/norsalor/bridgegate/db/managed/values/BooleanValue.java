/*
 * Wraps a nullable Boolean as a DataValue and turns it into text, 1/0 numbers or UTF-8 bytes; the
 * date and float conversions throw UnsupportedOperationException.
 */
package com.norsalor.bridgegate.db.managed.values;

import java.io.UnsupportedEncodingException;
import java.util.Date;

public class BooleanValue implements DataValue{
  private static final long serialVersionUID = 1L;
  
  protected final Boolean value;
  
  public BooleanValue(Boolean value) {
    this.value = value;
  }
  
  /**
   * Returns trueVal or falseVal by the wrapped flag, or null when the flag is null, so
   * toDatabaseString gives TRUE/FALSE, toLong gives 1L/0L and toInt gives 1/0.
   */
  private <T> T data(T trueVal, T falseVal) {
    return this.value == null ? null : this.value ? trueVal : falseVal;
  }
  
  public byte[] toByteArray() {
    byte[] retVal = null;
    try {
      // A null flag becomes the bytes of the text null rather than a null array.
      retVal = this.value == null ? "null".getBytes("UTF-8") : this.value.toString().getBytes("UTF-8");
    } catch (UnsupportedEncodingException uee) {
      // Should never happen
      uee.printStackTrace();
    }
    return retVal;
  }
  
  public String toDatabaseString() {
    return this.data("TRUE", "FALSE");
  }
  
  public Long toLong() {
    return this.data(1L, 0L);
  }
  
  public Integer toInt() {
    return this.data(1, 0);
  }

  public Date toDate() {
    throw new UnsupportedOperationException("Boolean cannot be converted to date");
  }
  
  public Float toFloat() {
    throw new UnsupportedOperationException("Boolean cannot be converted to float");
  }
  
  public boolean isNullData() {
    return this.value == null;
  }
  
  public Boolean toBoolean() {
    return this.value;
  }
}
