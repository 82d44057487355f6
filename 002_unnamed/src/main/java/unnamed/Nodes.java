package unnamed;

public class Nodes {
}
