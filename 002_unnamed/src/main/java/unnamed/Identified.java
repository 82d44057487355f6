package unnamed;

public interface Identified {
}
