package unnamed;

public class IdentityCache {
}
