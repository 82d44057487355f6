package unnamed;

public class FrameHolder {
}
