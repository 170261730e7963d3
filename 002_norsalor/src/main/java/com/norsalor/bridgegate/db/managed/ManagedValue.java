/*
 * Binds one typed value into a PreparedStatement parameter. ManagedStatement calls apply for each
 * value, with positions counted from 1, and calls toString to splice the value into the SQL text
 * it logs.
 */
package com.norsalor.bridgegate.db.managed;

import com.norsalor.bridgegate.db.DBUtils;
import com.norsalor.bridgegate.db.managed.values.DataValue;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * ManagedValue represents the value of an entity.
 * <p>Both, data type and value must be provided to ensure the appropriate modifications are applied. 
 */
public class ManagedValue extends DBUtils {

  private final ManagedDataType dataType;
  private final DataValue value;
  private static final long serialVersionUID = 1L;
  
  public ManagedValue(ManagedDataType dataType, DataValue value) {
    this.dataType = dataType;
    this.value = value;
  }
  
  
  /**
   * The declared data type, not the class of the value, picks the setter and so the conversion
   * called; DATE over a BooleanValue therefore throws UnsupportedOperationException out of apply.
   */
  public void apply(PreparedStatement stmt, int position) throws SQLException {
    
    // A missing value and one holding null both bind SQL NULL, whatever the data type.
    if (this.value == null || this.value.isNullData()) {
      stmt.setObject(position, null);
    } else {
      switch(dataType){
      case BYTES:
        stmt.setBytes(position, this.value.toByteArray());
        break;
      case STRING:
        stmt.setString(position, this.value.toDatabaseString());
        break;
      case LONG:
        stmt.setLong(position, this.value.toLong());
        break;
      case INT:
        stmt.setInt(position, this.value.toInt());
        break;
      case FLOAT:
        stmt.setFloat(position, this.value.toFloat());
        break;
      case TIMESTAMP:
      case DATE:
        // TIMESTAMP and DATE both bind a Timestamp with the same milliseconds, so a date keeps its
        // time of day.
        stmt.setTimestamp(position, this.value.toDate() != null ? new Timestamp(this.value.toDate().getTime()) : null);
        break;
      case BOOLEAN:
        stmt.setBoolean(position, this.value.toBoolean());
        break;
      default:
        break;
      }
    }
  }
  
  /**
   * Provide SQL String representation of the data
   */
  @Override
  public String toString() {
    return this.value == null ? "null" : this.value.toString();
  }
}
