package unnamed;

public interface FileHeader2 {
}
