package unnamed;

public class EquirectProjection {
}
