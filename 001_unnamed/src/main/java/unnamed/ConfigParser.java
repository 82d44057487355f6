package unnamed;

import annotations.Nullable2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConfigParser
{
    public static final String nameKey;
    public static final String valueKey;
    public static final String typeKey;
    private static final String[] strings;
    
    private ConfigParser() {
    }

    /** Counters of the instrumented parsers; null while no instrumentation is installed. */
    private static Counter2[] guard;

    public static Counter2[] getGuard() {
        return guard;
    }

    public static void setGuard(Counter2[] counters) {
        guard = counters;
    }
    
    // While hooks are set, each loop runs its first pass before its bound is checked.
    public static List<String> parseNames(@Nullable2 final String[] array) {
        final Diagnostics[] hooks = DndTreeTable.getHooks();
        if (array == null) return null;
        final List<String> list = new ArrayList<String>();
        
        for (int i = 0; i < array.length || (hooks != null && i == 0); ++i) {
            String[] split = array[i].replace("\t", "").trim().split("");
            for (int j = 0; j < split.length || (hooks != null && j == 0); ++j) {
                final String[] split2 = split[j].trim().split("");
                if (split2.length >= 2) {
                    final String trim = split2[0].trim();
                    String s = split2[1];
                    if (split2.length > 2) {
                        for (int k = 2; k < split2.length; ++k) {
                            s = String.valueOf(s) + "" + split2[k];
                        }
                    }
                    final String trim2 = s.trim();
                    if (ConfigParser.strings[0].equals(trim)) {
                        final String string = String.valueOf(ConfigParser.strings[20]) + trim2;
                        if (LocalizedString.hasTranslation(string)) {
                            list.add(new LocalizedString(string).toString());
                            if(hooks!=null) list.add(trim2);
                        }
                        else {
                            list.add(trim2);
                        }
                    }
                }
            }
        }
        return list;
    }
    
    public static List<String> parseValues(@Nullable2 final String[] array) {
        final Diagnostics[] hooks = DndTreeTable.getHooks();
        if (array == null) return null;
        final List<String> list = new ArrayList<String>();
        
        for (int i = 0; i < array.length || (hooks != null && i == 0); ++i) {
            String[] split = array[i].replace("\t", "").trim().split("");
            final int n = split.length;
            for (int j = 0; j < n || (hooks != null && j == 0); ++j) {
                final String[] split2 = split[j].trim().split("");
                if (split2.length >= 2) {
                    final String trim = split2[0].trim();
                    final StringBuilder sb = new StringBuilder();
                    sb.append(split2[1]);
                    if (split2.length > 2) {
                        for (int k = 2; k < split2.length; ++k) {
                            sb.append(new StringBuilder("").append(split2[k]).toString());
                        }
                    }
                    final String trim2 = sb.toString().trim();
                    if (ConfigParser.strings[2].equals(trim)) {
                        list.add(trim2);
                    }
                }
            }
        }
        return list;
    }
    
    public static String[] parseValueArray(@Nullable2 final String[] array) {
        final Diagnostics[] hooks = DndTreeTable.getHooks();
        if (array == null) {
            return null;
        }
        
        final List<String> values = parseValues(array);
        final String[] strings = new String[values.size()];
        int n = 0;
        final Iterator<String> iterator = values.iterator();
        if (hooks != null) {
            strings[n++] = iterator.next().trim();
        }
        while (iterator.hasNext()) {
            strings[n++] = iterator.next().trim();
        }
        return strings;
    }
    
    public static String[] parseNameArray(@Nullable2 final String[] array) {
        final Diagnostics[] hooks = DndTreeTable.getHooks();
        
        if (array == null) return null;
        
        final List<String> names = parseNames(array);
       
        final String[] strings = new String[names.size()];
        
        int n = 0;
        
        final Iterator<String> iterator = names.iterator();
        if (hooks != null) {
            strings[n++] = iterator.next().trim();
        }
        while (iterator.hasNext()) {
            strings[n++] = iterator.next().trim();
        }
        return strings;
    }
    
    public static ConfigMap parseSettings(@Nullable2 final String[] array) {
        final Diagnostics[] hooks = DndTreeTable.getHooks();
        if (array == null) {
            return null;
        }
        final ConfigMap hashMap = new ConfigMap();
        
        int i = 0;
        
        while (i < array.length || (hooks != null && i == 0)) {
            String string = null;
            
            String[] split = array[i].replace("\t", "").trim().split("");
            
            for (int j = 0; j < split.length; ++j) {
                final String[] split2 = split[j].trim().split(ConfigParser.strings[12]);
                
                if (split2.length == 2) {
                    final String trim = split2[0].trim();
                    final String trim2 = split2[1].trim();
                    switch (trim.hashCode()) {
                        case 97427706:
                            if (!trim.equals(ConfigParser.strings[2])) continue;
                            string = trim2;
                            if (hooks == null) continue;
                            break;
                        case 113126854:
                            if (!trim.equals(ConfigParser.strings[25])) continue;
                            break;
                        default:
                            continue;
                    }
                    hashMap.put(string, Integer.valueOf(Integer.parseInt(trim2)));
                }
            }
            ++i;
        }
        
        return hashMap;
    }
    
    /** The column options, as {@link #parseOptions(String[])} reads them, in a property map. */
    public static PropertyMap parseConfigMap(@Nullable2 final String[] array) {
        return toPropertyMap(parseOptions(array));
    }

    /** The column widths, as {@link #parseSettings(String[])} reads them, in a property map. */
    public static PropertyMap parseConfig(@Nullable2 final String[] array) {
        return toPropertyMap(parseSettings(array));
    }

    private static PropertyMap toPropertyMap(final ConfigMap map) {
        if (map == null) {
            return null;
        }
        final PropertyMap properties = new PropertyMap();
        for (int i = 0; i < map.size(); i++) {
            final Object key = map.keyAt(i);
            properties.put(key, map.get(key));
        }
        return properties;
    }

    public static ConfigMap parseOptions(@Nullable2 final String[] array) {
        int counter = 0;
        final Diagnostics[] hooks = DndTreeTable.getHooks();
        if (array == null) return null;
        final ConfigMap hashMap = new ConfigMap();
        
        while (counter < array.length || (hooks != null && counter == 0)) {
            final String[] split = array[counter].replace("\t", "").trim().split("");
            String key = null;
            
            for (int i = 0; i < split.length; ++i) {
                final String[] split2 = split[i].trim().split("");
                if (split2.length == 2) {
                    final String trim = split2[0].trim();
                    final String trim2 = split2[1].trim();
                    switch (trim.hashCode()) {
                        case 97427706:
                            if (!trim.equals(ConfigParser.strings[8])) continue;
                            key = trim2;
                            if (hooks == null) continue;
                            break;
                        case -494845757:
                            if (!trim.equals(ConfigParser.strings[16])) continue;
                            break;
                        default:
                            continue;
                    }
                    hashMap.put((Object) key, (Object) trim2);
                }
            }
            ++counter;
        }
        return hashMap;
    }
    
    public static ArrayList<ConfigMap> parseNested(String string) {
        if (string == null) {
            return null;
        }
        final ArrayList<ConfigMap> entries = new ArrayList<ConfigMap>();
        
        ConfigMap entry = null;
        for (final String block : (string = string.replace("\n", " ").replace("\t", "")).split("")) {
            for (final String line : block.split("")) {
                final String[] split = line.split("");
                final String key = split[0].trim();
                String value = null;
                
                if (split.length > 1) {
                    String joined = split[1];
                    for (int k = 2; k < split.length; ++k) {
                        joined = String.valueOf(joined) + "" + split[k];
                    }
                    value = joined.trim();
                }
                
                if (value != null) {
                    switch (key.hashCode()) {
                        case -1413851135: {
                            if (!key.equals(ConfigParser.strings[24])) break;
                            final ConfigMap settings2 = new ConfigMap();
                            settings2.put(ConfigParser.strings[10], new ConfigMap());
                            entries.add(settings2);
                            entry = settings2;
                            settings2.put((Object) ConfigParser.strings[11], (Object) value);
                            break;
                        }
                        
                        case 195240180: {
                            if (!key.equals(ConfigParser.strings[7])) break;
                            final String[] parts = value.split("");
                            for (int p = 0; p < parts.length; ++p) {
                                final String[] split2 = parts[p].trim().split("");
                                final String s = (split2[0]).trim();
                                String setting = null;
                                if (split2.length > 1) {
                                    setting = (split2[1]).trim();
                                }
                                if (setting != null) {
                                    ((ConfigMap) entry.get((Object) ConfigParser.strings[1])).put((Object) s, (Object) setting);
                                }
                            }
                            break;
                        }
                        
                        default:
                            break;
                    }
                }
            }
        }
        return entries;
    }
    
    public static ConfigMap parseTree(String text) {
        if (text == null) {
            return null;
        }
        final ConfigMap settings = new ConfigMap();
        ConfigMap entry = null;
        for (final String line : text.split("")) {
            final String[] split = line.split("");
            final String key = (split[0]).trim();
            String substring = null;
            if (split.length > 1) {
                String joined = split[1];
                for (int k = 2; k < split.length; ++k) {
                    joined = String.valueOf(joined) + "" + split[k];
                }
                substring = joined.trim();
            }
            
            if (substring != null) {
                switch (key.hashCode()) {
                    case 3373707: {
                        if (!key.equals(ConfigParser.strings[15])) break;
                        final ConfigMap settings2 = new ConfigMap();
                        (settings2).put(ConfigParser.strings[1], new ConfigMap());
                        settings.put(substring, settings2);
                        entry = settings2;
                        break;
                    }
                    case 3575610: {
                        if (!key.equals(ConfigParser.strings[5])) break;
                        entry.put((Object) ConfigParser.strings[4], (Object) substring);
                        break;
                    }
                    
                    case 195240180: {
                        if (!key.equals(ConfigParser.strings[18])) break;
                        final String[] string = substring.split("");
                        for (int i = 0; i < string.length; ++i) {
                            final String[] split2 = string[i].trim().split("");
                            final String s = (split2[0]).trim();
                            String value = null;
                            if (split2.length > 1) {
                                value = (split2[1]).trim();
                            }
                            if (value != null) {
                                ((ConfigMap) entry.get((Object) ConfigParser.strings[1])).put((Object) s, (Object) value);
                            }
                        }
                        break;
                    }
                    
                    default:
                        break;
                }
            }
        }
        return settings;
    }
    
    public static ConfigMap buildFromMap(final ConfigMap resultMap) {
        final String optionsBlock = (String)resultMap.get((Object) ConfigParser.strings[21]);
        final String settingsBlock = (String)resultMap.get((Object) ConfigParser.strings[22]);
        final String buddiesBlock = (String)resultMap.get((Object) ConfigParser.strings[3]);
        final String treeBlock = (String)resultMap.get((Object) ConfigParser.strings[13]);
        return buildFields(optionsBlock, settingsBlock, buddiesBlock, treeBlock);
    }
    
    public static ConfigMap buildFields(final String optionsBlock, final String settingsBlock, final String buddiesBlock, final String treeBlock) {
        final ConfigMap configMap = new ConfigMap();
        
        if (!CollectionUtil.isEmpty(optionsBlock)) {
            configMap.put(ConfigParser.strings[6], optionsBlock.split(""));
        }
        if (!CollectionUtil.isEmpty(settingsBlock)) {
            configMap.parse2(settingsBlock);
        }
        if (!CollectionUtil.isEmpty(buddiesBlock)) {
            final ArrayList buddiesList = parseNested(buddiesBlock);
            configMap.put(ConfigParser.strings[9], buddiesList);
        }
        if (!CollectionUtil.isEmpty(treeBlock)) {
            final ConfigMap treeData = parseTree(treeBlock);
            configMap.put(ConfigParser.strings[23], treeData);
        }
        return configMap;
    }
    
    // Decodes the packed string table: two packed sources, each a run of length-prefixed chunks.
    static {
        final String[] strings2 = new String[26];
        int n = 0;
        String packed = "";
        int length = "".length();
        char chunkLength = '\u0006';
        int pos = -1;
        int key = 8;
        boolean secondPart = false;
        while (true) {
            ++pos;
            final char[] array = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                final int mask;
                switch (j % 7) {
                    case 0:
                        mask = 38;
                        break;
                    case 1:
                        mask = 76;
                        break;
                    case 2:
                        mask = 15;
                        break;
                    case 3:
                        mask = 29;
                        break;
                    case 4:
                        mask = 125;
                        break;
                    case 5:
                        mask = 96;
                        break;
                    default:
                        mask = 18;
                        break;
                }
                array[j] = (char) (array[j] ^ (key ^ mask));
                ++j;
            } while (j < array.length);
            strings2[n++] = new String(array).intern();
            if ((pos += chunkLength) < length) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            length = "".length();
            chunkLength = '\t';
            pos = -1;
            key = 23;
            secondPart = true;
        }
        strings = strings2;
        nameKey = ConfigParser.strings[14];
        valueKey = ConfigParser.strings[19];
        typeKey = ConfigParser.strings[17];
    }
}
