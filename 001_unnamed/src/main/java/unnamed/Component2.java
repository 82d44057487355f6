package unnamed;

public class Component2 {
}
