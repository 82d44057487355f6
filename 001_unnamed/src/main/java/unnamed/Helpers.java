package unnamed;

import java.sql.Connection;
import java.sql.SQLException;

public class Helpers
{
	private Helpers() {}

	/** Closes the connection, logging instead of throwing if that fails; null is ignored. */
	public static void finish(Connection conn) {
		if (conn == null) {
			return;
		}
		try {
			conn.close();
		} catch (SQLException e) {
			Log.logger.warn("cannot close connection: " + e.getMessage());
		}
	}
}
