/*
 * Keeps named JDBC connections and, for each connection name and query mode, a ThreadLocalRegistry
 * of statements built by a supplier, and runs simple updates, row-count checks and column lookups
 * through them. The connections map, keyed by name, must hold a connection before openStatement or
 * prepareStatement can register a supplier; getStatement then returns the registry's current
 * statement. Release paths close the statements in those registries and then the connections
 * themselves. Most methods catch exceptions, log them and return false, null, zero or an empty
 * list instead of throwing. SQL fragments and log texts come from a string table filled once by
 * the static initializer.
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

public class ConnectionManager {
	public static final int DEFAULT_LIMIT = 10000;
	public static boolean initialized;
	/**
	 * Set to true by the static initializer; while it stays true, commitAndClose takes the commit
	 * branch on every call and so never reaches AppContext2.release.
	 */
	public static boolean forceCommit;
	/**
	 * Fixed from entries 25 and 34 of the string table once it is built.
	 */
	public static final String driverName, dialectName;
	/**
	 * Only touched through setMarkers and getMarkers; the static initializer sets it to null.
	 */
	private static int[] markers;
	/**
	 * Holds 37 entries, read by index throughout the class for SQL fragments and log messages.
	 */
	private static final String[] strings;
	static {
		// Decodes the string table chunk by chunk, each chunk prefixed by its length
		String[] decoded = new String[37];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		setMarkers((int[]) null);
		char chunkLength = ' ';
		int position = -1;
		// The first data block is decoded with key 52 and the second with key 86.
		int key = 52;
		boolean secondPart = false;
		while(true) {
			position++;
			// Position has already moved past the length character, so the substring is exactly
			// chunkLength characters of payload; intern makes equal entries share one instance.
			decoded[count++] = decode(data.substring(position, position + chunkLength), key).intern();
			position += chunkLength;
			// When data remains, the character right after a chunk gives the length of the next
			// chunk.
			if(position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			// After the second block runs out the loop ends; after the first, it switches to the
			// second block, whose first chunk is 21 characters long.
			if(secondPart)
				break;
			
			data = "";
			dataLength = "".length();
			chunkLength = '\u0015';
			position = -1;
			key = 86;
			secondPart = true;
		}
		strings = decoded;
		driverName = strings[25];
		dialectName = strings[34];
		initialized = true;
		forceCommit = true;
	}
	
	public String getJdbcUrl() {
		return jdbcUrl;
	}

	public String getUserName() {
		return userName;
	}

	protected PropertyMap urls = new PropertyMap();
	protected String jdbcUrl, userName;
	protected Map<String, Map<StringConvertible, ThreadLocalRegistry<Statement>>> statements = new HashMap<>();
	@NonNull
	protected Map<String, Connection> connections = new HashMap<>();
	protected PropertyMap properties = new PropertyMap();
	protected Material3 config;
	
	public Material3 getConfig() {
		return config;
	}

	public ConnectionManager(Material3 config, String jdbcUrl, String userName) {
		this.jdbcUrl = jdbcUrl;
		this.userName = userName;
		this.config = config;
	}
	
	/**
	 * Runs table entry 35 plus the table name on the SIMPLE statement of getJdbcUrl(); returns
	 * true when the first column of the first row is 0 or there are no rows, false when it is
	 * nonzero. Any exception, including a missing statement, is logged and yields false.
	 */
	public boolean isRowCountZero(String connectionUrl, String tableName) {
		boolean result = false;

		try {
			Statement statement = getStatement(getJdbcUrl(), QueryMode.SIMPLE);
			statement.execute(strings[35] + tableName);
			ResultSet r = statement.getResultSet();
			
			if(r.next()) {
				if(r.getInt(1) == 0)
					result = true;
				else {
					result = false;
				}
			}
			else {
				result = true;
			}
		}
		catch(Exception e) {
			Log.logger.fatal(strings[24] + e.getMessage());
		}
		
		return result;
	}
	
	@SuppressWarnings("resource")
	public List<String> getColumnNames(String tableName) {
		Connection c = getConnection(getJdbcUrl());
		
		List<String> result = new ArrayList<>();
		Statement s = getStatement(getJdbcUrl(), QueryMode.SIMPLE);
		
		String query = strings[21] + tableName;
		
		try {
			PreparedStatement ps = c.prepareStatement(query);
			ResultSetMetaData md = ps.getMetaData();
			
			int total = md.getColumnCount();
			for(int index = 1; index <= total; index++) {
				result.add(md.getColumnName(index));
			}
		}
		catch(Exception e) {
			Log.logger.fatal(strings[12] + e.getMessage());
			Log.logger.fatal(strings[10] + query);
		}
		
		return result;
	}
	
	public @Nullable2 boolean openStatement(String connectionName, QueryMode queryMode) {
		return openStatementChecked(connectionName, queryMode, true);
	}
	
	/**
	 * Returns false when no connection is stored under the name, when it is closed, or on an
	 * exception; otherwise installs a new registry for the mode and returns true. A registry
	 * already in place for that mode is replaced, its statements are closed and, if asked, a
	 * warning is logged.
	 */
	public @Nullable2 boolean openStatementChecked(String connectionName, QueryMode queryMode, boolean publishWarning) {
		Connection c = getConnection(connectionName);
		if(c == null)
			return false;
		
		try {
			if(c.isClosed()) {
				return false;
			}
			
			// Map.put returns the previous value, so r is the replaced registry, or null on first
			// registration.
			ThreadLocalRegistry<Statement> r = statements
				.computeIfAbsent(connectionName, s -> new HashMap<>())
				.put(queryMode,	new ThreadLocalRegistry<>(() -> {
				try {
					return c.createStatement();
				}
				catch(Exception e) {
					Log.logger.fatal(strings[11], e.getMessage());
				}
				
				return null;
			}));
			
			if(r != null) {
				for(Statement l : r.getItems()) {
					l.close();
				}
				
				if(publishWarning)
					Log.logger.warn(strings[18], connectionName, queryMode);
				
				return true;
			}
			
			return true;
		} catch (Exception e) {
			Log.logger.fatal(strings[17], e.getMessage());
		}
		
		return false;
	}
	
	public @Nullable2 Connection getConnection(String connectionName) {
		return connections.get(connectionName);
	}
	
	/**
	 * Returns null when either lookup level is missing; otherwise the registry decides which
	 * statement current() gives.
	 */
	public @Nullable2 Statement getStatement(String connectionName, StringConvertible queryMode) {
		Map<StringConvertible, ThreadLocalRegistry<Statement>> m1 = statements.get(connectionName);
		if(m1 == null)
			return null;
		
		ThreadLocalRegistry<Statement> l = m1.get(queryMode);
		if(l == null) {
			return null;
		}
		
		Statement result = l.current();
		
		return result;
	}
	
	/**
	 * Works like openStatementChecked, but its supplier prepares the given query, it does not
	 * check whether the connection is closed, and it always warns on replacement. It returns true
	 * even when closing the replaced statements fails.
	 */
	public boolean prepareStatement(String connectionName, StringConvertible queryMode, String query) {
		Connection c = getConnection(connectionName);
		if(c == null)
			return false;
		
		ThreadLocalRegistry<Statement> r = statements
			.computeIfAbsent(connectionName, s -> new HashMap<>())
			.put(queryMode,	new ThreadLocalRegistry<>(() -> {
			try {
				return c.prepareStatement(query);
			}
			catch(Exception e) {
				Log.logger.fatal(strings[36], e.getMessage());
			}
			
			return null;
		}));
		
		if(r != null) {
			Log.logger.warn(strings[28], connectionName, queryMode);
			
			try {
				for(Statement l : r.getItems()) {
					l.close();
				}
			} catch (SQLException e) {
				Log.logger.error(strings[8], e.getMessage());
				e.printStackTrace();
			}
		}
		
		return true;
	}

	/**
	 * Each connection goes through commitAndClose with commit false; the map keeps its entries.
	 */
	public void closeAllConnections() {
		for(Connection c : connections.values())
			closeConnection(c);
	}
	
	public static boolean closeConnection(Connection c) {
		return commitAndClose(c, false);
	}
	
	/**
	 * Returns false for null, for an isClosed failure or for an already closed connection. When
	 * commit or forceCommit is set it commits and returns the outcome without calling release. For
	 * example, commit false with forceCommit true still commits. Only when both are false is the
	 * connection handed to AppContext2.release.
	 */
	public static boolean commitAndClose(Connection c, boolean commit) {
		if(c == null)
			return false;
		
		boolean closed = true;
		try {
			closed = c.isClosed();
		} catch(Exception e) {
			Log.logger.error(strings[0] + Log.stackTrace(e));
			return false;
		}
		
		if(closed) {
			Log.logger.error(strings[7]);
			
			return false;
		}
		
		if(commit || forceCommit) {
			try {
				c.commit();
				
				return true;
			} catch(Exception e) {
				Log.logger.error(strings[2] + Log.stackTrace(e));
				
				return false;
			}
		}
		
		AppContext2.release(c);
		
		return true;
	}

	/**
	 * Does nothing and returns true unless table entries 31 and 25 are equal. A null name, or one
	 * whose urls entry is blank, closes every registered statement and every connection and clears
	 * the connections map. Any other name closes only that name's statements and connection. The
	 * statements map keeps its registries in both cases.
	 */
	public boolean releaseDatabase(String connectionUrl) {
		boolean result = true;
		
		if(strings[31].equals(strings[25])) {
			try {
				if(connectionUrl == null || CollectionUtil.isBlank((String) urls.get(connectionUrl))) {
					for(Map<StringConvertible, ThreadLocalRegistry<Statement>> l : statements.values()) {
						for(ThreadLocalRegistry<Statement> l1 : l.values()) {
							try {
								if(l1 == null)
									continue;
								
								for(Statement l2 : l1.getItems()) {
									if(l2 == null)
										continue;
									
									l2.close();
								}
							} catch (SQLException e) {
								Log.logger.debug(Log.stackTrace(e));
							}
						}
					}
					
					for(Connection c : connections.values()) {
						closeAndVerify(c);
					}
					connections.clear();
					
					return result;
				}
				
				// With no registries under this name, the lookup throws a NullPointerException;
				// the last catch logs it and the method still returns true.
				for(ThreadLocalRegistry<Statement> l : statements.get(connectionUrl).values()) {
					for(Statement l2 : l.getItems()) {
						if(l2 == null)
							continue;
						
						l2.close();
					}
				}
				Connection c = getConnection(connectionUrl);
				if(c != null) {
					closeAndVerify(c);
					connections.remove(connectionUrl);
				}
				
				return result;
			}
			catch(SQLException e) {
				String userName = this.userName != null ? this.userName : "";
				String jdbcUrl = this.jdbcUrl != null ? this.jdbcUrl : "";
				String connectionUrlInfo = userName + strings[13] + jdbcUrl;
				
				// Error code 50000 with the SQLState in table entry 3 is logged at debug level and
				// still counts as success; any other SQLException makes the result false.
				if(e.getErrorCode() == 50000 && strings[3].equals(e.getSQLState())) {
					Log.logger.debug(strings[6] + connectionUrlInfo);
					Log.logger.debug(strings[29]);
					
					return result;
				}
				
				Log.logger.fatal(strings[9] + connectionUrlInfo);
				
				Log.logger.fatal(strings[16] + (Log.stackTrace(e)));
				
				result = false;
			}
			catch(Exception e) {
				Log.logger.error(Log.stackTrace(e));
			}
		}
		
		return result;
	}

	/**
	 * Logs a failed close and then reports isClosed, returning false if that check throws.
	 */
	public static boolean closeAndVerify(@NonNull Connection c) {
		try {
			c.close();
		}
		catch(Exception e) {
			Log.logger.fatal(strings[23], e.getMessage());
		}
		try {
			return c.isClosed();
		}
		catch(Exception e) {
			Log.logger.debug(Log.stackTrace(e));
		}
		
		return false;
	}

	/**
	 * The casts are outside any try, so a urls or properties value of another type throws
	 * ClassCastException to the caller; missing keys pass null on.
	 */
	public Connection openConnection(String key, boolean autocommit) {
		String s = (String) urls.get(key);
		Properties p = (Properties) properties.get(key);
		
		return connect(strings[5], s, p, autocommit);
	}
	
	/**
	 * The URL is className plus databaseName; when the probe connection fails, table entry 30 is
	 * appended. Returns null when the connection cannot be opened, but still returns the
	 * connection if only setAutoCommit throws.
	 */
	public static Connection connect(String className, String databaseName, 
		Properties properties, boolean autocommit)
	{
		boolean persistSecurityInfo = testConnection(className, databaseName, properties);
		String connectionUrl = className + databaseName;
		if(!persistSecurityInfo)
			connectionUrl += strings[30];

		Connection result = null;
		try {
			result = getDriverConnection(connectionUrl, properties);
			result.setAutoCommit(autocommit);
		} catch(SQLException e) {
			// Logs every exception in the chain linked through getNextException.
			for(SQLException s = e; s != null; s = s.getNextException()) {
				Log.logger.fatal(strings[20] + s.getMessage());
			}
		}
		catch(Exception e) {
			Log.logger.error(Log.stackTrace(e));
		}

		return result;
	}
	
	private static Connection getDriverConnection(String url, Properties properties) throws SQLException {
		return DriverManager.getConnection(url, properties);
	}

	/**
	 * Returns true when a connection to the URL plus table entry 26 opens; that probe connection
	 * is closed at once, and a failed close is logged without changing the result.
	 */
	private static boolean testConnection(String className, String databaseName, Properties properties) {
		boolean result = true;
		
		Connection c = null;
		try {
			String url = className + databaseName + strings[26];
			
			c = getDriverConnection(url, properties);
		} catch(Exception e) {
			result = false;
		}
		
		try {
			if(c != null) {
				c.close();
				c = null;
			}
		} catch(Exception e) {
			Log.logger.fatal(strings[4] + e.getMessage());
		}
		
		return result;
	}

	/**
	 * The local list shadows the static string table inside this method; ids become decimal
	 * strings before delegating.
	 */
	public static int executeUpdateIds(ConnectionManager cm, String dbConnectionAlias, @NonNull String query, List<Integer> ids) {
		if(CollectionUtil.isEmpty(ids))
			return 0;
		
		List<String> strings = new ArrayList<>();
		for(int id : ids) {
			strings.add(String.valueOf(id));
		}
		
		return executeUpdate2(cm, dbConnectionAlias, query, strings);
	}
	
	/**
	 * One parameter gives query plus entry 32 plus the value; several are joined with no separator
	 * after entry 1, so ["1","2"] appends "12". Returns the update count, or 0 on empty input or
	 * failure, including a missing statement.
	 */
	public static int executeUpdate2(ConnectionManager cm, String dbConnectionAlias, @NonNull String query, List<String> parameters) {
		if(CollectionUtil.isEmpty(parameters))
			return 0;
				
		int result = 0;
		
		String query2 = null;
		if(parameters.size() == 1)
			query2 = query + strings[32] + parameters.get(0); 
		else {
			query2 = query + strings[1] + String.join("", parameters) + "";
		}
		
		Statement s = cm.getStatement(dbConnectionAlias, QueryMode.SIMPLE);
		
		try {
			result = s.executeUpdate(query2);
		} catch (Exception e) {
			Log.logger.fatal(strings[33] + e.getMessage() + strings[19] + query2);
		}
		
		return result;
	}

	/**
	 * Logs four lines for each exception in the chain: a header, the SQLState, the error code and
	 * the message.
	 */
	public static void logSqlException(SQLException s) {
		while( s != null ) {
    		Log.logger.error(strings[14]);
    		Log.logger.error(strings[15] + s.getSQLState());
            Log.logger.error(strings[27] + s.getErrorCode());
            Log.logger.error(strings[22] + s.getMessage());
             
            s = s.getNextException();
          }
	}

	public static void setMarkers(int[] markers) {
		ConnectionManager.markers = markers;
	}

	public static int[] getMarkers() {
		return markers;
	}

	/**
	 * XORs each character with key ^ mask, where the mask cycles through seven values by index %
	 * 7. For example, index 8 uses mask 8, so with key 52 it XORs with 60. The do-while reads
	 * chars[0] before checking the length, so the chunk must not be empty.
	 */
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch(index % 7) {
				case 0:
					mask = 81;
					break;
				case 1:
					mask = 8;
					break;
				case 2:
					mask = 86;
					break;
				case 3:
					mask = 81;
					break;
				case 4:
					mask = 126;
					break;
				case 5:
					mask = 49;
					break;
				default:
					mask = 53;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while(index < chars.length);
		
		return new String(chars);
	}
}
