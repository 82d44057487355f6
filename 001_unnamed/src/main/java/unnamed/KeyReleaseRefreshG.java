package unnamed;

public class KeyReleaseRefreshG {
}
