package unnamed;

public class CacheInfo {
}
