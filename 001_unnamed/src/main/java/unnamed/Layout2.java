package unnamed;

public class Layout2 {
}
