package unnamed;

public class E {
}
