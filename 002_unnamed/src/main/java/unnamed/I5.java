package unnamed;

public class I5 {
}
