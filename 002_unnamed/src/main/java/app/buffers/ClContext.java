package app.buffers;

public class ClContext {
}
