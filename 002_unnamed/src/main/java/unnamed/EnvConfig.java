package unnamed;

public class EnvConfig {
}
