package unnamed;

public class IfcPlugin {
}
