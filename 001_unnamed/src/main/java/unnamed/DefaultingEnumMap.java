/*
 * An EnumMap keyed by TextMode whose get returns Layout2.DEFAULT_HANDLE instead of null when a
 * mode has no handle.
 */
package unnamed;

import java.util.EnumMap;

class DefaultingEnumMap extends EnumMap<TextMode, Handle<TextureCache>> {
    final Layout2 owner;

    DefaultingEnumMap(Layout2 owner, Class klass) {
        super(klass);
        this.owner = owner;
    }

    @Override
    public Handle<TextureCache> get(Object key) {
        Handle<TextureCache> result = (Handle)super.get(key);
        // A key explicitly mapped to null also falls through to the default, because EnumMap
        // allows null values.
        if (result != null) {
            return result;
        } else {
            Handle<TextureCache> defaultTex = Layout2.DEFAULT_HANDLE;
            return defaultTex;
        }
    }
}
