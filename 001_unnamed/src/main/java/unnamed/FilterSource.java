package unnamed;

public class FilterSource {
}
