package unnamed;

public class SampleIterator {
}
