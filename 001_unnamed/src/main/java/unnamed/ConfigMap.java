package unnamed;

import annotations.Nullable2;

import java.awt.Color;
import java.io.File;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@Deprecated
public class ConfigMap {
    // values by key
    protected LinkedHashMap<Object, Object> primary = new LinkedHashMap<>();

    // extra data by key, such as the type read from XML
    protected LinkedHashMap<Object, Object> secondary = new LinkedHashMap<>();

    public ConfigMap() {
        super();
    }
    
    public ConfigMap(String s) {
        this(s, null);
    }
    
    public ConfigMap(String p, String s) {
        parseWithPrefix(p, s);
    }
    
    public ConfigMap(ConfigMap pv0) {
        copyFrom(pv0);
    }
    
    /** Same as {@link #put(Object, Object)}: sets the value under the key. */
    public void setProperty(String key, Object value) {
        put(key, value);
    }

    public void put(Object pv0, Object pv1) {
        try {
            if (pv0 == null) {
                if (Log.Logs != null) {
                    Log.Logs.error(strings[22]);
                    StackTraceElement[] tmpst = new Throwable().getStackTrace();
                    Log.Logs.error(strings[28] + tmpst[1].toString());
                } else {
                    System.out.println(strings[13]);
                }
            }
            primary.put(pv0, pv1);
        } catch (Exception e) {
            Log.Logs.error(strings[5] + pv0.toString());
        }
    }

    public void putWithExtra(Object pv0, Object pv1, Object pv2) {
        try {
            put(pv0, pv1);
            secondary.put(pv0, pv2);
        } catch (Exception e) {
            Log.Logs.error(strings[9] + pv0.toString());
        }
    }

    public void putExtra(Object pv0, Object pv1) {
        try {
            secondary.put(pv0, pv1);
        } catch (Exception e) {
            Log.Logs.error(strings[6] + pv0.toString());
        }
    }

    public void remove(Object pv0) {
        primary.remove(pv0);
    }

    public void clear() {
        primary.clear();
        secondary.clear();
    }

    public void copyFrom(ConfigMap pv0) {
        if (pv0 == null) {
            return;
        }

        for (Map.Entry<Object, Object> e : pv0.primary.entrySet()) {
            primary.put(e.getKey(), e.getValue());
        }

        for (Map.Entry<Object, Object> e : pv0.secondary.entrySet()) {
            Object tmpO0 = e.getKey();
            Object tmpO1 = e.getValue();
            secondary.put(tmpO0, tmpO1);
        }
    }

    public void copyFromSource(
            @Nullable2 EntrySource pv0) {
        if (pv0 == null) {
            return;
        }
        for (Map.Entry<Object, Object> se : pv0.entries()) {
            primary.put(se.getKey(), se.getValue());
        }
    }

    @Nullable2
    public Object get(Object pv0) {
        return primary.get(pv0);
    }

    public boolean containsValue(Object pv0) {
        return primary.containsValue(pv0);
    }

    public Object getOrWarn(Object pv0, Object pv1, boolean wrn) {
        Object result = primary.get(pv0);
        if (result == null && wrn) {
            Log.Logs.error(strings[23] + pv0 + "");
            return pv1;
        }
        return result;
    }

    public Object getExtra(Object pv0) {
        return secondary.get(pv0);
    }

    @Nullable2
    public boolean containsKey(@Nullable2 Object pv0) {
        return primary.containsKey(pv0);
    }

    public void clearValues() {
        for (Map.Entry<Object, Object> e : primary.entrySet()) {
            Object tmpO0 = e.getKey();
            primary.put(tmpO0, null);
        }

        for (Map.Entry<Object, Object> e : secondary.entrySet()) {
            Object tmpO0 = e.getKey();
            secondary.put(tmpO0, null);
        }
    }

    public void loadXml(URL xmlUrl) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db;
        Document doc = null;
        try {
            File f = Paths.get(xmlUrl.toURI()).toFile();
            // no external entities or DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            db = dbf.newDocumentBuilder();
            doc = db.parse(f);
        } catch (Exception e) {
            Log.Logs.debug(Log.stackTraceOf(e));
        }
        if (doc == null) {
            return;
        }
        doc.getDocumentElement().normalize();

        Element selems = doc.getDocumentElement();
        try {
            NodeList nl0 = selems.getElementsByTagName(strings[17]);
            if (nl0 == null || nl0.getLength() <= 0) {
                return;
            }
            String key, type, data;
            Element chld;
            for (int p0 = 0; p0 < nl0.getLength(); p0++) {
                chld = (Element) nl0.item(p0);
                String tmpD0, tmpD1, tmpD2;

                tmpD0 = "";
                tmpD1 = "";
                tmpD2 = "";
                if (chld.hasAttribute(strings[25])) {
                    if (chld.hasAttribute(strings[1]) &&
                            chld.hasAttribute(strings[7])) {
                        tmpD0 = XmlUtil.attribute(chld, strings[3]);
                        tmpD1 = XmlUtil.attribute(chld, strings[18]);
                        tmpD2 = XmlUtil.attribute(chld, strings[14]);
                    } else {
                        tmpD0 = XmlUtil.childText(chld, strings[3]).trim();
                        tmpD1 = XmlUtil.childText(chld, strings[18]).trim();
                        tmpD2 = XmlUtil.childText(chld, strings[14]).trim();
                    }
                } else {
                    tmpD0 = XmlUtil.childText(chld, strings[3]).trim();
                    tmpD1 = XmlUtil.childText(chld, strings[18]).trim();
                    tmpD2 = XmlUtil.childText(chld, strings[14]).trim();
                }
                key = tmpD0;
                type = tmpD1;
                data = tmpD2;

                int arrayLength = 0;
                Object result = null;
                List<String> datas = new ArrayList<>();
                if (data.contains(" ") && !type.equals(strings[27])) {
                    data = data.replace("\t", " ").trim();
                    String[] split = data.split(" ");
                    for (String s1 : split) {
                        if (!s1.equals("")) {
                            datas.add(s1.trim());
                        }
                    }
                    arrayLength = datas.size();
                } else {
                    datas.add(data);
                    arrayLength = 1;
                }

                if (type.equals(strings[21])) {
                    if (arrayLength == 1) {
                        putWithExtra(key, Integer.parseInt(data), type);
                    } else {
                        int[] ci = new int[arrayLength];
                        int n = 0;
                        for (String d : datas) {
                            ci[n++] = Integer.parseInt(d);
                        }
                        putWithExtra(key, ci, type);
                    }
                } else if (type.equals(strings[0])) {
                    if (arrayLength == 1) {
                        putWithExtra(key, Double.parseDouble(data), type);
                    } else {
                        double[] cd = new double[arrayLength];
                        int n = 0;
                        for (String d : datas) {
                            cd[n++] = Double.parseDouble(d);
                        }
                        putWithExtra(key, cd, type);
                    }
                } else if (type.equals(strings[29])) {
                    if (arrayLength == 1) {
                        boolean b = data.equals("") || data.equalsIgnoreCase(strings[12]) ? false : true;
                        putWithExtra(key, b, type);
                    } else {
                        boolean[] c = new boolean[arrayLength];
                        int n = 0;
                        for (String d : datas) {
                            if (d.equals("") || d.equalsIgnoreCase(strings[12])) {
                                c[n] = false;
                            } else {
                                c[n] = true;
                            }
                            n++;
                        }
                        putWithExtra(key, c, type);
                    }
                } else if (type.equals(strings[11])) {
                    if (arrayLength == 1) {
                        int bi = Integer.parseInt(data);
                        putWithExtra(key, new Color(bi, bi, bi), type);
                    } else {
                        int[] ci = new int[arrayLength];
                        int n = 0;
                        for (String d : datas) {
                            ci[n++] = Integer.parseInt(d);
                        }
                        Color bi = new Color(ci[0], ci[1], ci[2]);
                        putWithExtra(key, bi, type);
                    }
                } else if (type.equals(strings[8])) {
                    if (arrayLength == 1) {
                        double db0 = Double.parseDouble(data);
                        putWithExtra(key, new geometry.Color3f2((float) (db0 / 255.0), (float) (db0 / 255.0),
                                (float) (db0 / 255.0)), type);
                    } else {
                        double[] ci = new double[arrayLength];
                        int n = 0;
                        for (String d : datas) {
                            ci[n++] = Double.parseDouble(d);
                        }
                        geometry.Color3f2 bi = new geometry.Color3f2(
                                (float) (ci[0] / 255.0),
                                (float) (ci[1] / 255.0),
                                (float) (ci[2] / 255.0));
                        putWithExtra(key, bi, type);
                    }
                } else {
                    putWithExtra(key, data, type);
                }

            }
        } catch (Exception e) {
            Log.Logs.error(strings[10] + e.getMessage());
        }
    }

    public void parse2(String s) {
        parseWithPrefix(s, null);
    }

    public void parseWithPrefix(String p, String s) {
        if (p == null) {
            return;
        }

        p = p.replace("\n", " ").
                replace("\t", "");

        p = p.replace("\n", " ").
                replace("\t", "");

        String[] firstLev = p.split("");
        int len0 = firstLev.length;
        String[] si = null;
        for (int i = 0; i < len0; i++) {
            si = firstLev[i].split("");
            put(si[0].trim() + (s != null ? s : ""), si[1].trim());
        }
    }

    public boolean getBoolean(Object pv0, boolean pv1) {
        boolean result = pv1;
        if (containsKey(pv0)) {
            Object r = get(pv0);
            if (r instanceof String) {
                result = Boolean.parseBoolean((String) r);
            }
            if (r instanceof Boolean) {
                result = (Boolean) r;
            }
        }
        return result;
    }

    public int getInt(Object pv0, int pv1) {
        int result = pv1;

        if (containsKey(pv0)) {
            Object r = get(pv0);
            if (r instanceof String) {
                Number tmpN0 = NumberParser.parse((String) r, Double.NaN);
                if (tmpN0.intValue() == tmpN0.doubleValue()) {
                    result = tmpN0.intValue();
                } else {
                    result = pv1;
                    Log.Logs.warn(CollectionUtil.format(strings[15], new Object[]{pv0, r}));
                }
            }

            if (r instanceof Number) {
                result = ((Number) r).intValue();
            }
        }
        return result;
    }


    public float getFloat(Object pv0, float pv1) {
        float result = pv1;
        if (containsKey(pv0)) {
            Object r = get(pv0);
            if (r instanceof String) {
                Number tmpN0 = NumberParser.parse((String) r, Double.NaN);

                if (!Double.isNaN(tmpN0.doubleValue())) {
                    result = tmpN0.floatValue();
                } else {
                    result = pv1;
                    Log.Logs.warn(CollectionUtil.format(strings[30], new Object[]{pv0, r}));
                }
            }

            if (r instanceof Number) {
                result = ((Number) r).floatValue();
            }
        }
        return result;
    }
    
    public long getLong(Object pv0, long pv1) {
        long result = pv1;
        if (containsKey(pv0)) {
            Object r = get(pv0);
            if (r instanceof String) {
                Number tmpN0 = NumberParser.parse((String) r, Double.NaN);
                if (tmpN0.longValue() == tmpN0.doubleValue()) {
                    result = tmpN0.longValue();
                } else {
                    result = pv1;
                    Log.Logs.warn(CollectionUtil.format(strings[24], new Object[]{pv0, r}));
                }
            }

            if (r instanceof Number) {
                result = ((Number) r).longValue();
            }
        }
        return result;
    }
    
    public double getDouble(Object pv0, double pv1) {
        double result = pv1;
        if (containsKey(pv0)) {
            Object r = get(pv0);
            if (r instanceof String) {
                Number tmpN0 = NumberParser.parse((String) r, Double.NaN);
        
                if (!Double.isNaN(tmpN0.doubleValue())) {
                    result = tmpN0.doubleValue();
                } else {
                    result = pv1;
                    Log.Logs.warn(CollectionUtil.format(strings[4], new Object[]{pv0, r}));
                }
            }

            if (r instanceof Number) {
                result = ((Number) r).doubleValue();
            }
        }
        return result;
    }

    public String getString(Object pv0, String pv1) {
        String result = pv1;
        if (containsKey(pv0)) {
            Object r = get(pv0);
            if (r instanceof String) {
                result = (String) r;
            }
        }
        return result;
    }

    public String getStringOrEmpty(Object pv0) {
        return getString(pv0, "");
    }

    public <T> List<T> getListAs(Object key, T sample) {
        return getList(key, (Class<T>) sample.getClass());
    }

    public <T> List<T> getList(Object pv0, Class<T> pv1) {
        Object r = this.getOrWarn(pv0, null, false);

        if(r instanceof List<?>) {
            List<?> rl = (List<?>) r;
            if(rl.isEmpty()) {
                return (List<T>) r;
            }

            Object rlo0 = rl.get(0);
            if(pv1.isInstance(rlo0)) {
                return (List<T>) r;
            }
        }
        return null;
    }

    public <T> T getObject(Object pv0, Class<T> pv1) {
        return getObjectOr(pv0, pv1, null);
    }

    public <T> T get(Object key, Class<T> type) {
        return getObject(key, type);
    }

    public <T> T getObjectOr(Object pv0, Class<T> pv1, T def) {
        Object r = this.getOrWarn(pv0, null, false);

        if(pv1.isInstance(r)) {
            return pv1.cast(r);
        }
        return def;
    }

    public List<String> sortedKeys() {
        List<Object> result = new ArrayList<>(primary.keySet());

        List<String> sst = CollectionUtil.castList(result, String.class);
        if (sst == null) {
            sst = new ArrayList<>(result.size());
            for(Object o : result) {
                sst.add(String.valueOf(o));
            }
        }
        Collections.sort(sst);
        return sst;
    }

    public Map<String, String> asStringMap() {
        Map<String, String> result = new HashMap<>();

        Set<Map.Entry<Object, Object>> es = entries();
        for (Map.Entry<Object, Object> e : es) {
            // only entries whose key and value are both strings
            if (e.getKey() instanceof String && e.getValue() instanceof String) {
                result.put((String) e.getKey(), (String) e.getValue());
            }
        }

        return result;
    }

    public PropertyBag toSettings() {
        PropertyBag result = new PropertyBag();

        for(Map.Entry<Object, Object> e : primary.entrySet()) {
            Object o0 = e.getKey();
            Object o1 = e.getValue();
            if(o0 instanceof String) {
                result.put((String) o0, o1);
            }
        }

        return result;
    }

    public void addAll(ConfigMap other) {
        primary.putAll(other.primary);
    }

    /** Same as {@link #addAll(ConfigMap)}. */
    public void putAll(ConfigMap other) {
        addAll(other);
    }

    /** Same as {@link #get(Object)}. */
    public Object getValue(Object key) {
        return get(key);
    }

    /** Same as {@link #get(Object)}. */
    public Object lookup(Object key) {
        return get(key);
    }

    /** Same as {@link #put(Object, Object)}. */
    public void putValue(Object key, Object value) {
        put(key, value);
    }

    /** Same as {@link #put(Object, Object)}. */
    public void set(Object key, Object value) {
        put(key, value);
    }

    /** Same as {@link #put(Object, Object)}. */
    public void register(Object key, Object value) {
        put(key, value);
    }

    public int size() {
        return primary.size();
    }

    public Set<Map.Entry<Object, Object>> entries() {
        return primary.entrySet();
    }

    public Set<Map.Entry<Object, Object>> extraEntries() {
        return secondary.entrySet();
    }

    public Object[] keys() {
        Set<Object> k = primary.keySet();
        String tmpPrefix0 = getPrefix();
        int i = 0;
        Object[] ks = new Object[k.size()];
        for(Object o : k) {
            ks[i++] = o;
        }
        return ks;
    }

    public Object keyAt(int p0) {
        String tmpPrefixS = getPrefix();
        int i = 0;
        if(size() > 1000) {
            StringBuilder tmpSB = new StringBuilder(strings[16]);
            tmpSB.append(size());
            tmpSB.append(strings[2]);
            Log.warning(tmpSB.toString());
        }
        for(Map.Entry<Object, Object> e : primary.entrySet()) {
            Object key = e.getKey();
            if(i == p0) {
                return key;
            } else {
                i += 1;
            }
        }
        return null;
    }

    public Collection<Object> values() {
        return primary.values();
    }

    public static void setPrefix(String p) {
        prefix = p;
    }

    public static String getPrefix() {
        return prefix;
    }

    private static String prefix;
    private static final String[] strings;
    // decodes the string table
    static {
        String[] decoded = new String[31];
        ConfigMap.setPrefix("");
        int idx = 0;

        String s0 = "";
        int limit = "".length();
        int tl = '\u0007'; // 7
        int b = 126;
        boolean last = false;
        int off = -1;
        while (true) {
            off++;
            char[] tmpBA = s0.substring(off, off + tl).toCharArray();
            int tmpB = 0;
            do {
                int mask;
                switch (tmpB % 7) {
                    case 0:
                        mask = 20;
                        break;
                    case 1:
                        mask = 60;
                        break;
                    case 2:
                        mask = 92;
                        break;
                    case 3:
                        mask = 47;
                        break;
                    case 4:
                        mask = 26;
                        break;
                    case 5:
                        mask = 8;
                        break;
                    default:
                        mask = 7;
                        break;
                }
                tmpBA[tmpB] = (char) (tmpBA[tmpB] ^ (b ^ mask));
                tmpB++;
            } while (tmpB < tmpBA.length);
            decoded[idx++] = new String(tmpBA).intern();
            off += tl;
            if (off < limit) {
                tl = s0.charAt(off);
                continue;
            }
            if (last) {
                break;
            }
            // second part of the table
            last = true;
            s0 = "";
            limit = "".length();
            tl = '\u0004'; // 4
            off = -1;
            b = 70;
        }
        strings = decoded;
    }
}
