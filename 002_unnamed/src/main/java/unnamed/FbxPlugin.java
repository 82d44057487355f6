package unnamed;

public class FbxPlugin {
}
