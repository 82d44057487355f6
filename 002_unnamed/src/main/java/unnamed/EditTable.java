package unnamed;

public class EditTable {
}
