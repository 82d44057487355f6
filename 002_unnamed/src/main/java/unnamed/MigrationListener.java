/*
 * Callback contract for migration progress: start, finish, skip or failure of a whole migration,
 * plus the start and finish of each item.
 */
package unnamed;

import java.util.EventListener;

public interface MigrationListener extends EventListener {
	void onStarted(MigrationEvent migrationEvent);
	
	void onFinished(MigrationEvent migrationEvent);
	
	
	void onSkipped(MigrationEvent migrationEvent);
	
	void onFailed(MigrationEvent migrationEvent);
	
	
	void onItemStarted(MigrationEvent migrationEvent);
	
	void onItemFinished(MigrationEvent migrationEvent);
}
