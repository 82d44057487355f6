/*
 * Both apply overloads have empty bodies, so neither changes the map.
 */
package unnamed;

public class ElementUpdater {
	public static void apply(ConfigMap map, String... keys) {
	}

	public static void apply(ConfigMap map, AxisGizmo2 elementList) {
	}

}
