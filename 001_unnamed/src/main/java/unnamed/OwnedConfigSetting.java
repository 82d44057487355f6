/*
 * A ConfigSetting kept with the DialogComponents that owns it, printed as just its key.
 */
package unnamed;

class OwnedConfigSetting extends ConfigSetting {

	final DialogComponents owner;

	OwnedConfigSetting(DialogComponents owner, String key) {
		super(key);
		this.owner = owner;
	}

	@Override
	public String toString() {
		return getKey();
	}
}
