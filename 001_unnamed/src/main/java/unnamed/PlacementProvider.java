package unnamed;

/**Provides a {@link Context}*/
public interface PlacementProvider {
	Context getPlacement();
}
