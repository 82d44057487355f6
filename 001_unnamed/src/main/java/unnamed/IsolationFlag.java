package unnamed;

public enum IsolationFlag {
    ;
}
