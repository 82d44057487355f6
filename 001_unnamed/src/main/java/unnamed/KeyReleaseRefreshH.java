package unnamed;

public class KeyReleaseRefreshH {
}
