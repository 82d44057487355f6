package unnamed;

public class ClipboardGuard {
}
