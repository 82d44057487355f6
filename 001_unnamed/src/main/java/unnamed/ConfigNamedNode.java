/*
 * A ConfigSetting tied to its JsonSerializedConfig owner, shown in text form by its key alone.
 */
package unnamed;

class ConfigNamedNode extends ConfigSetting{
	 final JsonSerializedConfig owner;
	 ConfigNamedNode(JsonSerializedConfig owner, String title){
		super(title);
		this.owner = owner;
	}

	@Override
	public String toString() {
		return this.getKey();
	}
}
