package app.graphics;

public class FileTextSource {
}
