package unnamed;

public class FormUploader {
}
