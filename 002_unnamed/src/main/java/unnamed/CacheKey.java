/*
 * Key for cached images that matches on type, name, owner by sameAs and owner virtual flag, while
 * hashing owner, name and type.
 */
package unnamed;

import java.util.Objects;

public class CacheKey {
	final Element2 owner;
	final String name;
	final ImageModel type;
	final boolean hidden;

	public CacheKey(Element2 owner, String name, ImageModel type, boolean hidden) {
		 this.owner = owner;
		 this.name = name;
		 this.type = type;
		 this.hidden = hidden;
	}

	 @Override
	 public boolean equals(Object o) {
		 if (!(o instanceof CacheKey)) return false;
		 CacheKey other = (CacheKey) o;
		 // A key marked hidden matches no key, itself included, so lookups with it never hit.
		 if (hidden || other.hidden) return false;
		 if (!type.equals(other.type)) return false;
		 if (!name.equals(other.name)) return false;
		 if (!owner.sameAs(other.owner)) return false;
		 return owner.isVirtual() == other.owner.isVirtual();
	 }

	 @Override
	 public int hashCode() {
		 return Objects.hash(owner, name, type);
	 }
 }
