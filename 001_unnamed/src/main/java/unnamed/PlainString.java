/*
 * A LocalizedString whose text is its key shown as is, with no bundle lookup, and which always
 * reports itself resolvable.
 */
package unnamed;

public class PlainString extends LocalizedString {
	public static final PlainString blankInstance = new PlainString("");

	public PlainString(String s) {
		this.key = s;
	}

	public PlainString(LocalizedString s) {
		this.key = s.getKey();
	}

	@Override
	public boolean isResolvable() {
		return true;
	}

	@Override
	public String toString() {
		return this.key;
	}
}
