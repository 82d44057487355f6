package unnamed;

public enum InstallKind {
    SITE_MYP("site.myp"),
    MYP(Flags4.DESCRIPTOR_NAME);

    private final String fileName;

    InstallKind(String fileName) {
        this.fileName = fileName;
    }

    /** name of the descriptor file of this kind inside an install directory */
    public String getFileName() {
        return fileName;
    }
}
