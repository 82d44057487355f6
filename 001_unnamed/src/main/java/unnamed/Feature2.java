package unnamed;

public class Feature2 {
}
