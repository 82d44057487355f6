package core;

public interface Viewable {
}
