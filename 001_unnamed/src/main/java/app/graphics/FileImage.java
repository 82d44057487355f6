package app.graphics;

public class FileImage {
}
