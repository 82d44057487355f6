package unnamed;

public class KeyReleaseRefreshF {
}
