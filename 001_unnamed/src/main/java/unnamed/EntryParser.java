package unnamed;

public class EntryParser {
}
