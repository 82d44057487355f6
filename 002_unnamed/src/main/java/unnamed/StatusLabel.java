package unnamed;

public class StatusLabel {
}
