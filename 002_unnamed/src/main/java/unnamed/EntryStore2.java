package unnamed;

public class EntryStore2 {
}
