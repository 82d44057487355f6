package unnamed;

public enum InstallKind {
    SITE_MYP,
    MYP;
}
