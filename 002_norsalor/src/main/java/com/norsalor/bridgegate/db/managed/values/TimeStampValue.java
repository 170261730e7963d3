/*
 * Prints the date and time, yyyy-MM-dd HH:mm:ss, in both text forms while inheriting every other
 * DateValue conversion.
 */
package com.norsalor.bridgegate.db.managed.values;

import java.util.Date;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TimeStampValue extends DateValue implements DataValue {
  private static final long serialVersionUID = 1L;
  /**
   * Static fields don't override, so only the two methods below use this pattern.
   */
  private static final DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
  
  public TimeStampValue(Date data) {
    super(data);
  }
  
  public String toDatabaseString() {
    return this.data == null ? null : fmt.print(data);
  }
  public String toString() {
    return this.data == null ? "null" : quote(fmt.print(data));
  }

}
