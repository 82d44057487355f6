package unnamed;

public enum FieldType {
    PATH,
    STRING_LOG;
}
