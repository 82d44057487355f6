/*
 * Item provider that adds no behavior beyond what it inherits.
 */
package unnamed;

public class DefaultProperties extends ItemProvider {


	public DefaultProperties() {
		super();
	}

}
