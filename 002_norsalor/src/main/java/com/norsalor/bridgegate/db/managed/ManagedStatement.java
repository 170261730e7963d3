package com.norsalor.bridgegate.db.managed;

import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.db.DBUtils;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * ManagedStatement is a thin wrapper around a PreparedStatement. 
 * <br>It keeps the SQL text together with its parameter values and binds them
 * when the statement is executed.
 */
public class ManagedStatement implements Serializable {
  private static final long serialVersionUID = 1L;
  
  private final String sql;
  private List<ManagedValue> values;
  private static final List<ManagedValue> EMPTY_LIST = ImmutableList.of();

  public ManagedStatement(String sql, List<ManagedValue> values) {
    this.sql = sql;
    this.values = values;
  }
  
  public ManagedStatement(String sql) {
    this.sql = sql;
    this.values = EMPTY_LIST;
  }
  
  
  /**
   * Prepares the SQL on the given connection and binds every stored value by position; the caller
   * owns and must close the returned statement.
   */
  public PreparedStatement toPreparedStatment(Connection conn) throws SQLException {
    PreparedStatement stmt = conn.prepareStatement(this.sql);
    applyArguments(stmt, this.values);
    return stmt;
  }
  
  /**
   * Binds args to placeholders 1..n in list order, so the list must line up with the question
   * marks in the SQL text.
   */
  private void applyArguments(PreparedStatement stmt, List<ManagedValue> args) throws SQLException {
    int i = 0;
    // Identity check: when binding the statement's own list, no copy is made; a batch row's list
    // replaces the stored values until the batch restores them.
    if (this.values != args) {
      // Keep the bound arguments so that toSQL reflects them
      this.values = ImmutableList.copyOf(args);
    }
    for (ManagedValue data: args) {
      data.apply(stmt, ++i);
    }
  }
  
  /**
   * Not meant to be available...
   */
  private final List<ManagedValue> getValues() {
    throw new IllegalAccessError("Values are not available");
  }
  
  /**
   * Static version of method
   */
  public static int executeUpdate(Connection conn, String sql) throws SQLException {
    assert(conn != null);
    assert(sql != null);
    
    // A statement with no parameters; the SQL runs as given.
    return new ManagedStatement(sql, EMPTY_LIST).executeUpdate(conn);    
  }
  
  /**
   * Call statement on the provided database connection
   * @param conn connection on which to perform the statement
   * @return the update count
   * @throws SQLException
   */
  public int executeUpdate(Connection conn) throws SQLException {
    assert(conn != null);
    PreparedStatement stmt = null;
    try{
      // The debug text is only built when debug logging is on, since toSQL walks the whole SQL
      // string.
      if (Log.isDebug(this.getClass()))
        Log.debug(this.getClass(), this.toSQL());
      stmt = this.toPreparedStatment(conn);
      return stmt.executeUpdate();
    } finally {
      // Close prepared statement if needed
      DBUtils.closeDBObjects(null, stmt, null);
    }
  }
  
  /**
   * Run the query and process its result set
   * @param conn connection on which to perform the statement
   * @param resultSet resultset processor/transformer
   * @return the data
   * @throws SQLException 
   */
  public <A> A executeQuery(Connection conn, ManagedResultSet<A> resultSet) throws SQLException {
    assert(conn != null);
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try{
      if (Log.isDebug(this.getClass()))
        Log.debug(this.getClass(), this.toSQL());
      // The result set is handed to the processor while still open; it is closed in the finally
      // block, so the processor must not keep it.
      stmt = this.toPreparedStatment(conn);
      rs = stmt.executeQuery();
      return resultSet.process(rs);
    } finally {
      // Close prepared statement if needed
      DBUtils.closeDBObjects(rs, stmt, null);
    }
  }
  
  /**
   * Handler for SQL exceptions
   */
  public interface SQLExceptionHandler {
    public void handle(SQLException sqle) throws SQLException;
  }
  
  /**
   * Mapper to pair Data values with an object
   *
   * @param <T> the mapped object type
   */
  public interface ValueMapper<T> {
    public List<ManagedValue> map(T data);
  }
  
  /**
   * Perform a batch update
   * @param <T> the data type for list iterator
   * @param conn connection against which to execute
   * @param elements list of elements to process
   * @param mapper mapper to map each element to its values
   */
  public <T> void batchUpdate(Connection conn, Iterable<T> elements, ValueMapper<T> mapper) throws SQLException {
    this.batchUpdate(conn, elements, mapper, null);
  }
  
  /**
   * Copies the elements first so the iterable is walked only once, before the statement is
   * prepared.
   */
  public <T> void batchUpdate(Connection conn, Iterable<T> elements, ValueMapper<T> mapper, SQLExceptionHandler handler) throws SQLException {
    this.batchUpdate(conn, ImmutableList.copyOf(elements), mapper, handler);
  }
  
  public <T> void batchUpdate(Connection conn, ImmutableList<T> elements, ValueMapper<T> mapper, SQLExceptionHandler handler) throws SQLException {
    PreparedStatement stmt = null;
    // Each row's values overwrite this.values while binding; the saved list is put back in
    // finally, even on failure.
    List<ManagedValue> storeValues = this.values;  // values are restored after the batch
    try{
      stmt = this.toPreparedStatment(conn);
      Iterator<T> iterator = elements.iterator();
      while (iterator.hasNext()) {
        T item = iterator.next();
        List<ManagedValue> updateValues = mapper.map(item); 
        // Rows that map to an empty list are skipped and no update runs for them.
        if (!updateValues.isEmpty()) {
          applyArguments(stmt, mapper.map(item));
          if (Log.isDebug(this.getClass()))
            Log.debug(this.getClass(), this.toSQL());
          stmt.executeUpdate();
        }
      }
    } catch (SQLException sqle) {
      if (handler != null) {
        handler.handle(sqle);
      } else {
        throw sqle;
      }
    } finally {
      this.values = storeValues;
      // Close prepared statement if needed
      DBUtils.closeDBObjects(null, stmt, null);
    }
  }
  
  /**
   * Builds a readable SQL string for logging by putting each value's toString into the next
   * question mark, in order. Extra values without a placeholder are dropped, and placeholders left
   * over stay as question marks. Example: "a=? and b=?" with 1 and 'x' gives "a=1 and b='x'".
   */
  public String toSQL() {
    StringBuilder out = new StringBuilder ();
    int pos = 0;
    for (ManagedValue value:this.values) {
      int next = this.sql.indexOf('?', pos);
      if (next != -1) {
        out.append(this.sql.substring(pos, next)).append(value.toString());
        pos = next + 1;
      }
    }
    out.append(this.sql.substring(pos));
    return out.toString();
  }
}
