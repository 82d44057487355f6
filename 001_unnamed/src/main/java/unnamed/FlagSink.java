package unnamed;

public class FlagSink {
}
