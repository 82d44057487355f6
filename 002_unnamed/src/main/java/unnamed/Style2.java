package unnamed;

public class Style2 {
}
