package unnamed;
public class RootNode2 {
    public RootNode2() {}
}
