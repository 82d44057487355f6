package unnamed;

public interface FileDialogProvider {
}
