package unnamed;

import annotations.NonNull;

import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

public class JsonSerializedConfig implements JsonConvertible {

    private static final String[] STRINGS;

    // Decodes the class's string table when the class is loaded.
    static {
        final String[] table = new String[14];
        int count = 0;
        String data = "";
        int length = data.length();
        int chunkLength = '\u000e';
        int key = 74;
        int pos = -1;
        boolean lastPart = false;
        while (true) {
            pos++;
            final char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                final int mask;
                switch (k % 7) {
                    case 0:
                        mask = 47;
                        break;
                    case 1:
                        mask = 118;
                        break;
                    case 2:
                        mask = 54;
                        break;
                    case 3:
                        mask = 94;
                        break;
                    case 4:
                        mask = 117;
                        break;
                    case 5:
                        mask = 73;
                        break;
                    default:
                        mask = 105;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            table[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < length) {
                chunkLength = data.charAt(pos);
            } else if (!lastPart) {
                lastPart = true;
                data = "";
                length = data.length();
                chunkLength = '\b';
                key = 39;
                pos = -1;
            } else {
                break;
            }
        }
        STRINGS = table;
    }

    public void setSource(PropertyKey source) {
        this.source = source;
    }

    private PropertyKey source;

    public void setLabel(String label) {
        this.label = label;
    }

    private String label = "";

    public void setType(ValueFormat type) {
        this.type = type;
    }

    private ValueFormat type = ValueFormat.NONE;

    public JsonSerializedConfig(JsonObject json) {
        fromJson(json);
    }

    public JsonSerializedConfig() {
    }

    public JsonSerializedConfig(@NonNull PropertyKey source) {
        this.source = source;
    }

    public JsonSerializedConfig(ValueFormat type,
            @NonNull PropertyKey source,
            String label) {
        this.source = source;
        this.label = label;
        this.type = type;
    }

    public PropertyKey getSource() {
        return source;
    }

    public String getLabel() {
        return label;
    }

    public ValueFormat getType() {
        return type;
    }

    @Override
    public String toString() {
        return source + " " + type + " " + label;
    }

    @Override
    public boolean fromJson(JsonObject json) {
        final String key = ObjectTableModel.getKey();

        type = ValueFormat.valueOf(json.getString(STRINGS[5]));

        final String name = json.getString(STRINGS[8]);

        final String sourceType = json.getString(STRINGS[9]);
        if (sourceType.equals(STRINGS[0])) {
            source = new ZkNamedNode(this, name);
        } else if (sourceType.equals(STRINGS[10])) {
            source = ItemProperty.valueOf(name);
        } else {
            Log.Logs.error(STRINGS[13]);
            return false;
        }

        if (key != null) {
            label = json.getString(STRINGS[6]);
            return true;
        } else
            Log.Logs.error(STRINGS[13]);

        return false;
    }

    @Override
    public boolean toJson(JsonObjectBuilder value) {
        try {
            value
                    .add(STRINGS[4],
                            getSource() instanceof ConfigSetting ? STRINGS[3]
                                    : STRINGS[7])
                    .add(STRINGS[11], getSource().toString())
                    .add(STRINGS[2], getLabel())
                    .add(STRINGS[12], getType().name());
        } catch (Exception ex) {
            Log.Logs.error(STRINGS[1]);
            return false;
        }

        return true;
    }

}
