package unnamed;

public class FaceGroup {
}
