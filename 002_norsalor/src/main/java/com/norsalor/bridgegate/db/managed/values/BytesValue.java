/*
 * Wraps a byte array as a DataValue for binary columns; only toByteArray, isNullData and toBoolean
 * read the bytes, and every other conversion returns null.
 */
package com.norsalor.bridgegate.db.managed.values;

import java.util.Date;

public class BytesValue implements DataValue{
  private static final long serialVersionUID = 1L;
  
  private final byte[] data;
  
  public BytesValue(byte[] _data) {
    this.data = _data;
  }
  
  public byte[] toByteArray() {
    return this.data == null ? null : this.data;
  }
  
  public Long toLong() {
    return null;
  }
  
  public Integer toInt() {
    return null;
  }
  
  public Date toDate() {
    return null;
  }
  
  public Float toFloat() {
    return null;
  }

  
  public String toDatabaseString() {
    return null;
  }
  
  public String toString() {
    return null;
  }
  
  public boolean isNullData() {
    return this.data == null;
  }
  
  public Boolean toBoolean() {
    // Only the one-byte array {0} counts as false; any other non-null array, an empty one
    // included, is true.
    return this.data == null ? null : this.data.length == 1 && this.data[0] == 0 ? false : true;
  }
}
