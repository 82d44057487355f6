package unnamed;

public class FileNameUtil {
}
