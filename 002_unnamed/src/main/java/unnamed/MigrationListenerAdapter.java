/*
 * Gives every MigrationListener callback an empty body, so a subclass overrides only the events it
 * needs. Being abstract, it must be subclassed before use.
 */
package unnamed;

public abstract class MigrationListenerAdapter implements MigrationListener {
	
	@Override
	public void onStarted(final MigrationEvent migrationEvent) {}
	
	@Override
	public void onFinished(final MigrationEvent migrationEvent) {}
	
	
	@Override
	public void onItemStarted(final MigrationEvent migrationEvent) {}
	
	@Override
	public void onItemFinished(final MigrationEvent migrationEvent) {}
	
	
	@Override
	public void onSkipped(final MigrationEvent migrationEvent) {}
	
	@Override
	public void onFailed(final MigrationEvent migrationEvent) {}
}
