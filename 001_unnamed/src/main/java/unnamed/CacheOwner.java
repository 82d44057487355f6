package unnamed;

public class CacheOwner {
}
