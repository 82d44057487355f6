package unnamed;

public class SetPersister {
}
