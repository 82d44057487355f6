package app.core;

import java.io.IOException;

/**
 * A text resource read through the data source its key's kind makes for the key's path.
 */
class PlainTextResource extends TextResource {

    private final TextResourceKey key;

    PlainTextResource(TextResourceKey key, ImageCache imageCache) {
        super(imageCache);
        this.key = key;
    }

    @Override
    public TextResourceKey getKey() {
        return key;
    }

    @Override
    public TextResourceKey getSource() {
        return key;
    }

    /** The number of characters of the text in memory; 0 while it isn't loaded. */
    @Override
    public int getCapacity() {
        // Capacity counts characters, not bytes.
        String text = getValue();
        return text == null ? 0 : text.length();
    }

    /** Reads the text; null if the source gives no data. */
    @Override
    protected String load() throws IOException {
        // A new source is made through the key's kind on every load. A null stream from fetch()
        // means no data and gives a null text.
        StreamSource stream = key.getKind().load(cache, key.getPath()).fetch();
        return stream == null ? null : readText(stream);
    }
}
