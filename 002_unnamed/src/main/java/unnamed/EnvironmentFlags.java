package unnamed;

public class EnvironmentFlags {
}
