package unnamed;

public class FlagHelper {
}
