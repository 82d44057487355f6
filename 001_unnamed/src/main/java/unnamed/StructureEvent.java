package unnamed;

public class StructureEvent {
}
