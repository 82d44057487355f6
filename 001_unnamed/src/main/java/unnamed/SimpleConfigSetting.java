/*
 * A ConfigSetting with no owner, printed as just its key.
 */
package unnamed;

class SimpleConfigSetting extends ConfigSetting {

	SimpleConfigSetting(String key) {
		super(key);
	}

	@Override
	public String toString() {
		return getKey();
	}
}
