package unnamed;

public class FeatureKey {
}
