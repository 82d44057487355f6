package unnamed;

public class MigrationContext {
}
