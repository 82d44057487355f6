package unnamed;

public class ContourData {
}
