package unnamed;

public class Footprints {
}
