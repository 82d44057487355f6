package unnamed;

public class FileDropListener {
}
