package unnamed;

public class LayerRegistry {
}
