/*
 * Keeps JDBC connections and their statements keyed by a connection key, and wraps opening,
 * closing, committing and bulk updates around them. Statements are not created when registered:
 * initStatement and prepareStatement store an InstanceTracker holding a supplier under the key and
 * a type, and getStatement later asks that tracker for a statement. release and
 * closeAllConnections end connections, and only release also closes the tracked statements. The
 * static helpers open connections through DriverManager after a probe, and log SQLException
 * chains. Messages and URL pieces come from a table built in the static initializer, which also
 * sets both static flags to true.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Supplier;

public class ConnectionManager {
   public String getUrl() {
      return this.url;
   }
   
   public String getUser() {
      return this.user;
   }
   
   public Geometry2 getPool() {
      return this.pool;
   }
   
   public static final int BATCH_SIZE = 10000;
   public static boolean initialized = false;
   /**
    * Set to true at the end of the static initializer, so closeConnection commits by default
    * instead of calling Helpers.finish.
    */
   public static boolean commitEnabled = false;

   protected String user = null;
   protected String url = null;
   /**
    * Maps a connection key to the connection string that connect appends to the type prefix;
    * release treats a key with no entry like a null key.
    */
   protected ConfigMap hostNames = new ConfigMap();
   /**
    * Outer key is the connection key and inner key the statement type; each tracker wraps a
    * supplier that creates statements on that key's connection.
    */
   protected Map<String, Map<Printable, InstanceTracker<Statement>>> statements = new HashMap<>();
   @NonNull
   protected Map<String, Connection> connections = new HashMap<>();
   /**
    * Per-key Properties handed to DriverManager by connect.
    */
   protected ConfigMap properties = new ConfigMap();
   protected Geometry2 pool = null;

   public ConnectionManager(Geometry2 pool, String url, String user) {
      this.url = url;
      this.user = user;
      this.pool = pool;
   }

   /**
    * Runs a table query on the SIMPLE statement registered under the URL key and reads the first
    * column of the first row. For example, a first column of 5 returns false, while 0 or no row
    * returns true. Any failure, including a missing statement, is logged and leaves the result at
    * its initial true.
    */
   public boolean isTableEmpty(String database, String tableName) {
      boolean execute = true;
      try {
         Statement result = this.getStatement(this.getUrl(), QueryType.SIMPLE);
         result.execute(STRING_TABLE[28] + tableName);
         ResultSet resultSet = result.getResultSet();
         if (resultSet.next()) {
            if (resultSet.getInt(1) != 0) {
               execute = false;
            } else {
               execute = true;
            }
         } else {
            execute = true;
         }
      } catch (Exception exception) {
         Log.Logs.fatal(STRING_TABLE[9] + exception.getMessage());
      }
      return execute;
   }

   /**
    * Reads column names from the metadata of a prepared but unexecuted statement, so no rows are
    * fetched. JDBC column indexes start at 1, hence the loop bounds. On failure it logs the
    * message and the SQL and returns whatever names were collected, often an empty list.
    */
   public List<String> getColumnNames(String tableName) {
      Connection connection = this.getConnection(this.getUrl());
      List<String> columnNames = new ArrayList<>();
      this.getStatement(this.getUrl(), QueryType.SIMPLE);
      String sql = STRING_TABLE[2] + tableName;

      try {
         PreparedStatement statement = connection.prepareStatement(sql);
         ResultSetMetaData metaData = statement.getMetaData();
         int columnCount = metaData.getColumnCount();

         for(int column = 1; column <= columnCount; ++column) {
            columnNames.add(metaData.getColumnName(column));
         }
      } catch (Exception exception) {
         Log.Logs.fatal(STRING_TABLE[4] + exception.getMessage());
         Log.Logs.fatal(STRING_TABLE[0] + sql);
      }

      return columnNames;
   }

   @Nullable2
   public boolean initStatement(String key, QueryType type) {
      return this.initStatement(key, type, true);
   }

   /**
    * Returns false when no connection is registered under the key or it is closed; otherwise it
    * registers a supplier of plain Statements under the type and returns true. The supplier runs
    * later, and if createStatement fails it logs and yields null.
    */
   @Nullable2
   public boolean initStatement(String key, QueryType type, boolean warn) {
      Connection conn = this.getConnection(key);
      if (conn == null) {
         return false;
      } else {
         try {
            if (conn.isClosed()) {
               return false;
            }

            // Map.put returns the tracker this replaces, or null on first registration;
            // computeIfAbsent creates the inner map for a new key.
            InstanceTracker<Statement> supplier = this.statements.computeIfAbsent(key, s -> new HashMap<>()).put(type, new InstanceTracker<>(() -> {
               try {
                  return conn.createStatement();
               } catch (Exception e) {
                  Log.Logs.fatal(STRING_TABLE[12], e.getMessage());
                  return null;
               }
            }));
            // Statements from the replaced tracker are closed so they don't stay open after losing
            // their map entry; the warning is optional through the warn flag.
            if (supplier != null) {
               for(Statement container : supplier.getItems()) {
                  container.close();
               }

               if (warn) {
                  Log.Logs.warn(STRING_TABLE[23], key, type);
               }
            }

            return true;
         } catch (Exception e) {
            Log.Logs.fatal(STRING_TABLE[1], e.getMessage());
            return false;
         }
      }
   }

   @Nullable2
   public Connection getConnection(String key) {
      return this.connections.get(key);
   }

   @Nullable2
   public Statement getStatement(String key, Printable header) {
      Map<Printable, InstanceTracker<Statement>> map = this.statements.get(key);
      if (map == null) {
         return null;
      } else {
         InstanceTracker<Statement> stmtContainer = map.get(header);
         return stmtContainer == null ? null : stmtContainer.get();
      }
   }

   /**
    * Works like initStatement but the supplier prepares the given SQL, and the connection's closed
    * state is not checked. Replacing an existing type always logs a warning. The first close that
    * throws stops the closing of the remaining old statements.
    */
   public boolean prepareStatement(String key, Printable type, String sql) {
      Connection conn = this.getConnection(key);
      if (conn == null) {
         return false;
      } else {
         Map<Printable, InstanceTracker<Statement>> map = this.statements.computeIfAbsent(key, s -> new HashMap<>());
         Supplier<Statement> supplier = () -> {
            try {
               return conn.prepareStatement(sql);
            } catch (Exception e) {
               Log.Logs.fatal(STRING_TABLE[5], e.getMessage());
               return null;
            }
         };
         InstanceTracker<Statement> stmtContainer = map.put(type, new InstanceTracker<>(supplier));
         if (stmtContainer != null) {
            Log.Logs.warn(STRING_TABLE[14], key, type);

            try {
               for(Statement s : stmtContainer.getItems()) {
                  s.close();
               }
            } catch (SQLException e) {
               Log.Logs.error(STRING_TABLE[7], e.getMessage());
               e.printStackTrace();
            }
         }

         return true;
      }
   }

   /**
    * Entries stay in the connections map and tracked statements are not closed here, unlike
    * release.
    */
   public void closeAllConnections() {
      for(Connection connection : this.connections.values()) {
         closeConnection(connection);
      }

   }

   public static boolean closeConnection(Connection conn) {
      return closeConnection(conn, false);
   }

   /**
    * Returns false for a null connection, a failed isClosed check, an already closed connection or
    * a failed commit. When forceCommit or commitEnabled is set, a successful commit returns true
    * without reaching Helpers.finish. For example, forceCommit false with commitEnabled true still
    * commits.
    */
   public static boolean closeConnection(Connection conn, boolean forceCommit) {
      if (conn == null) {
         return false;
      } else {
         boolean isClosed;
         try {
            isClosed = conn.isClosed();
         } catch (Exception e) {
            Log.Logs.error(STRING_TABLE[31] + Log.formatException(e));
            return false;
         }

         if (isClosed) {
            Log.Logs.error(STRING_TABLE[25]);
            return false;
         } else {
            // Commits when requested or enabled globally, otherwise hands the connection to Helpers
            if (forceCommit || commitEnabled) {
               try {
                  conn.commit();
                  return true;
               } catch (Exception e) {
                  Log.Logs.error(STRING_TABLE[33] + Log.formatException(e));
                  return false;
               }
            }

            Helpers.finish(conn);
            return true;
         }
      }
   }

   /**
    * All work is guarded by comparing two table entries; when they differ, nothing is closed and
    * true is returned. A null or unmapped key closes every statement and connection and clears the
    * connections map, while the statements map keeps its entries. A named key closes only that
    * key's statements and connection.
    */
   public boolean release(String key) {
      boolean success = true;
      if (STRING_TABLE[10].equals(STRING_TABLE[15])) {
         try {
            if (key == null || CollectionUtil.isNullOrEmpty((String) this.hostNames.get(key))) {
               for(Map<Printable, InstanceTracker<Statement>> map : this.statements.values()) {
                  for(InstanceTracker<Statement> stmtContainer : map.values()) {
                     try {
                        if (stmtContainer != null) {
                           for(Statement stmt : stmtContainer.getItems()) {
                              if (stmt != null) {
                                 stmt.close();
                              }
                           }
                        }
                     } catch (SQLException ex) {
                        Log.Logs.debug(Log.formatException(ex));
                     }
                  }
               }

               for(Connection conn : this.connections.values()) {
                  closeQuietly(conn);
               }

               this.connections.clear();
               return success;
            }

            // If no statements were registered for the key, the resulting exception reaches the
            // generic catch, which only logs it, so success stays true.
            for(InstanceTracker<Statement> stmtContainer : this.statements.get(key).values()) {
               for(Statement stmt : stmtContainer.getItems()) {
                  if (stmt != null) {
                     stmt.close();
                  }
               }
            }

            Connection connection = this.getConnection(key);
            if (connection != null) {
               closeQuietly(connection);
               this.connections.remove(key);
            }
         } catch (SQLException ex) {
            String msg = (this.user != null ? this.user : "") + STRING_TABLE[19] + (this.url != null ? this.url : "");
            // An SQLException with error code 50000 and the matching SQL state is logged at debug
            // level and keeps success true; any other SQLException makes the result false.
            if (ex.getErrorCode() == 50000 && STRING_TABLE[18].equals(ex.getSQLState())) {
               Log.Logs.debug(STRING_TABLE[13] + msg);
               Log.Logs.debug(STRING_TABLE[29]);
            } else {
               Log.Logs.fatal(STRING_TABLE[6] + msg);
               Log.Logs.fatal(STRING_TABLE[30] + Log.formatException(ex));
               success = false;
            }
         } catch (Exception e) {
            Log.Logs.error(Log.formatException(e));
         }
      }

      return success;
   }

   /**
    * The result reports whether the connection ended up closed, not whether close threw; a failing
    * isClosed check yields false.
    */
   public static boolean closeQuietly(@NonNull Connection connection) {
      try {
         connection.close();
      } catch (Exception e) {
         Log.Logs.fatal(STRING_TABLE[11], e.getMessage());
      }

      try {
         return connection.isClosed();
      } catch (Exception e) {
         Log.Logs.debug(Log.formatException(e));
         return false;
      }
   }

   /**
    * Looks up the connection string and Properties stored for the key and uses a fixed table entry
    * as the type prefix.
    */
   public Connection connect(String connectionUrl, boolean autoCommit) {
      String connectionString = (String) this.hostNames.get(connectionUrl);
      Properties properties = (Properties) this.properties.get(connectionUrl);
      return connect(STRING_TABLE[22], connectionString, properties, autoCommit);
   }

   /**
    * A probe connection is tried first, and if it fails a suffix from the table is added to the
    * URL used for the real attempt. Returns null when opening fails. If setAutoCommit fails after
    * opening, the open connection is still returned.
    */
   public static Connection connect(String type, String connectionString, Properties properties, boolean autoCommit) {
      boolean canConnect = testConnection(type, connectionString, properties);
      String connectionUrl = type + connectionString;
      if (!canConnect) {
         connectionUrl = connectionUrl + STRING_TABLE[35];
      }

      Connection connection = null;

      try {
         connection = openConnection(connectionUrl, properties);
         connection.setAutoCommit(autoCommit);
      } catch (SQLException ex) {
         // Logs every message in the exception chain here, then logs the full chain again with
         // state and code.
         for(SQLException next = ex; next != null; next = next.getNextException()) {
            Log.Logs.fatal(STRING_TABLE[3] + next.getMessage());
         }

         logSqlException(ex);
         return connection;
      } catch (Exception e) {
         Log.Logs.error(Log.formatException(e));
      }

      return connection;
   }

   private static Connection openConnection(String connectionUrl, Properties properties) throws SQLException {
      return DriverManager.getConnection(connectionUrl, properties);
   }

   /**
    * Only whether the probe opens decides the result; the probe is closed at once, and a failure
    * to close it is logged without changing the result.
    */
   private static boolean testConnection(String driver, String connectionString, Properties properties) {
      boolean success = true;
      Connection conn = null;

      try {
         conn = openConnection(driver + connectionString + STRING_TABLE[26], properties);
      } catch (Exception e) {
         success = false;
      }

      try {
         if (conn != null) {
            conn.close();
            conn = null;
         }
      } catch (Exception e) {
         Log.Logs.fatal(STRING_TABLE[21] + e.getMessage());
      }

      return success;
   }

   /**
    * Turns each id into its decimal string and delegates; an empty list returns 0 without running
    * any SQL.
    */
   public static int updateByIds(ConnectionManager connection, String resultSet, @NonNull String sql, List<Integer> ids) {
      if (CollectionUtil.isEmpty(ids)) {
         return 0;
      } else {
         List<String> conditions = new ArrayList<>();

         for(int id : ids) {
            conditions.add(String.valueOf(id));
         }

         return updateWhere(connection, resultSet, sql, conditions);
      }
   }

   /**
    * The resultSet argument is the connection key whose SIMPLE statement runs the update. One
    * condition and several conditions append different table fragments. The update count is
    * returned, or 0 when the list is empty or execution fails.
    */
   public static int updateWhere(ConnectionManager connection, String resultSet, @NonNull String sql, List<String> conditions) {
      if (CollectionUtil.isEmpty(conditions)) {
         return 0;
      } else {
         int rowsAffected = 0;
         sql = conditions.size() == 1 ? sql + STRING_TABLE[16] + conditions.get(0) : sql + STRING_TABLE[36] + String.join("", conditions) + "";

         try {
            Statement result = connection.getStatement(resultSet, QueryType.SIMPLE);
            rowsAffected = result.executeUpdate(sql);
         } catch (Exception exception) {
            Log.Logs.fatal(STRING_TABLE[8] + exception.getMessage() + STRING_TABLE[17] + sql);
         }

         return rowsAffected;
      }
   }

   public static void logSqlException(SQLException e) {
      // Walks the chain through getNextException, logging state, code and message for each link.
      while(e != null) {
         Log.Logs.error(STRING_TABLE[20]);
         Log.Logs.error(STRING_TABLE[27] + e.getSQLState());
         Log.Logs.error(STRING_TABLE[24] + e.getErrorCode());
         Log.Logs.error(STRING_TABLE[32] + e.getMessage());
         e = e.getNextException();
      }
   }

   /**
    * DRIVER and PROTOCOL are set from entries 15 and 34 once the table is built.
    */
   public static final String DRIVER;
   public static final String PROTOCOL;
   /**
    * Separate from STRING_TABLE: setStringTable replaces only this array, so the messages used by
    * this class are unaffected.
    */
   private static String[] stringTable;
   private static final String[] STRING_TABLE;

   public static void setStringTable(String[] stringTable) {
      ConnectionManager.stringTable = stringTable;
   }

   public static String[] getStringTable() {
      return stringTable;
   }

   static {
      // Decodes the string table from two length-prefixed chunk sequences
      String[] table = new String[37];
      // Until setStringTable is called again, getStringTable returns this four-slot array of
      // nulls.
      setStringTable(new String[4]);
      int count = 0;
      String data = "";
      int dataLength = data.length();
      char chunkLength = '\u0010';
      int key = 115;
      boolean lastPart = false;
      int pos = -1;

      while(true) {
         ++pos;
         // pos starts at -1, so the first chunk begins at 0 with no length prefix; later pos lands
         // on a length character, and the increment skips it.
         char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
         int index = 0;

         do {
            int mask;
            // The mask cycles through seven values by position within the chunk, and each is
            // combined with the current key.
            switch(index % 7) {
               case 0:
                  mask = 13;
                  break;
               case 1:
                  mask = 16;
                  break;
               case 2:
                  mask = 26;
                  break;
               case 3:
                  mask = 93;
                  break;
               case 4:
                  mask = 30;
                  break;
               case 5:
                  mask = 85;
                  break;
               default:
                  mask = 36;
                  break;
            }

            chars[index] = (char)(chars[index] ^ (key ^ mask));
            ++index;
         } while(index < chars.length);

         // Chunks fill the 37 slots in order, so every index used elsewhere depends on chunk
         // order.
         table[count++] = new String(chars).intern();
         pos += chunkLength;
         // The character right after a chunk gives the length of the next one.
         if (pos < dataLength) {
            chunkLength = data.charAt(pos);
         } else if (!lastPart) {
            data = "";
            dataLength = data.length();
            chunkLength = '\f';
            pos = -1;
            key = 89;
            lastPart = true;
         } else {
            break;
         }
      }

      STRING_TABLE = table;
      DRIVER = STRING_TABLE[15];
      PROTOCOL = STRING_TABLE[34];
      // Both flags turn true only after the table and the constants above are assigned.
      initialized = true;
      commitEnabled = true;
   }
}
