package app.convert;

public class FrameMatch {
}
