/*
 * Keeps an insertion-ordered map of arbitrary keys to values, plus a second map holding one
 * annotation per key; loadXml stores each element's type name there. Values come in through put or
 * set, the putAll variants, setStore, the string-parsing constructors and loadXml, which turns
 * typed XML data elements into numbers, arrays or colors. They are read back raw, or through typed
 * getters that convert String or Number values and fall back to a caller's default. Log and
 * warning texts come from a static string table that is built when the class is loaded. A
 * class-wide lenient flag is shared by every instance.
 */
package unnamed;

import annotations.Nullable2;
import geometry.Color3f2;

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

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@Deprecated
public class PropertyMap {

    //region Fields

    protected LinkedHashMap<Object,Object> values = new LinkedHashMap<>();
    /**
     * Annotations use the same keys as values. remove leaves a key's annotation in place, while
     * clear empties both maps.
     */
    protected LinkedHashMap<Object,Object> annotations = new LinkedHashMap<>();
    //endregion

    //region strings
    private static final String[] STRINGS;

    // Decodes the string table: each part holds chunks, every chunk after the first is preceded by its length
    static
    {
        // All 31 slots are filled by one running counter across both parts, so the second part's
        // entries follow the first part's in the table.
        String[] table = new String[31];
        int count = 0;
        String[] parts = {"", ""};
        for (int part = 0; part < parts.length; part++)
        {
            String data = parts[part];
            int length = data.length();
            int chunkLength = part == 0 ? '9' : '\u0017';
            int pos = 0;
            while (true)
            {
                // Each part is decoded with its own key, so a chunk's result depends on which part
                // holds it.
                table[count++] = decode(data.substring(pos, pos + chunkLength), part == 0 ? 41 : 68);
                pos += chunkLength;
                if (pos >= length) break;
                // The next chunk length is the code of the char just before that chunk; pos then
                // skips that length char.
                chunkLength = data.charAt(pos);
                pos++;
            }
        }
        STRINGS = table;
    }

    /**
     * Each char is XORed with key ^ mask, where mask cycles through seven constants by index mod
     * 7. Running it again with the same key restores the input, since XOR undoes itself. intern
     * makes equal entries share one String object.
     */
    private static String decode(String chunk, int key)
    {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do
        {
            int mask;
            switch (index % 7)
            {
                case 0:
                    mask = 113;
                    break;
                case 1:
                    mask = 97;
                    break;
                case 2:
                    mask = 120;
                    break;
                case 3:
                    mask = 56;
                    break;
                case 4:
                    mask = 108;
                    break;
                case 5:
                    mask = 74;
                    break;
                default:
                    mask = 50;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
    //endregion

    //region long methods
    public Collection<Object> getValues(){
        // Returns the map's live view in insertion order, so removing through it also removes from
        // this map.
        return values.values();
    }
    /**
     * Walks the entries from the start on every call. A negative or too-large index returns null,
     * as does a key stored as null at that index.
     */
    public Object keyAt(int i){

        // Looping keyAt over every index costs quadratic time, so larger maps log a warning
        // carrying the current size.
        if (this.size() > 1000)
        {
            LogUtil.message(STRINGS[29]+this.size()+STRINGS[27]);
        }
        int ind = 0;
        for (Map.Entry<Object,Object> entitry : values.entrySet() )
        {
            if (ind == i)
            {
                return entitry.getKey();
            }
            ind ++;
        }

        return null;

    }
    public int size(){
        return values.size();
    }
    /**
     * A live view: setValue on an entry, or removal through the set, changes this map directly.
     */
    public Set<Map.Entry<Object, Object>> getEntries()
    {


        return values.entrySet();

    }

    public Set<Map.Entry<Object, Object>> getAnnotationEntries()
    {
        return annotations.entrySet();
    }

    /**
     * Copies the keys into a new array in insertion order; later changes to the map don't affect
     * it.
     */
    public Object[] getKeys(){

        Set<Object> keys = values.keySet();

        Object[] array = new Object[keys.size()];
        int colIndex = 0;
        for (Object key: keys )
        {
            array[colIndex] = key;
            colIndex++;

        }
        return array;
    }

    //endregion

    //region Constructors
    public PropertyMap(){

    }

    public PropertyMap(String params){
        this(params, null);
    }

    /**
     *
     * @param params key value pairs to parse
     * @param keySuffix a string appended to each key parsed from the param string. Nullable.
     */
    public PropertyMap(String params, String keySuffix){
        // A null params string leaves the map empty.
        parseWithSuffix(params, keySuffix);
    }


    public PropertyMap(PropertyMap other){
        // Copies both values and annotations from other; a null other gives an empty map.
        putAll(other);
    }
    //endregion

    //region Methods

    /**
     * Puts a value in the map
     * @param key key
     * @param value value
     */


    /** Same as {@link #put(Object, Object)}. */
    public void set(Object key, Object value){
        put(key, value);
    }

    /**
     * A null key is reported but still stored, since LinkedHashMap accepts one null key; a
     * repeated key replaces its value and keeps its original position.
     */
    public void put(Object key, Object value){

        try{

            if (key == null) {
                if (LogUtil.logger == null)
                {
                    // Without a logger, the message goes to standard output instead.
                    System.out.println(STRINGS[16]);
                }else
                {
                    LogUtil.logger.error(STRINGS[28]);
                    // Frame 0 is this method, so frame 1 is the method that called put; its
                    // location is logged to find where the null key came from.
                    StackTraceElement[] sT = new Throwable().getStackTrace();
                    LogUtil.logger.error(STRINGS[26]+sT[1].toString());
                }
            }

            values.put(key, value);

        } catch (Exception e) {

            LogUtil.logger.error(STRINGS[9]+key.toString());
        }

    }


    /**
     * Puts a value with an additional annotation. This can be used for types.
     * @param key key
     * @param value value
     * @param annotation annotation
     */
    public void putWithAnnotation(Object key, Object value, Object annotation) {

        try{
            // The value goes in first, so a null key is reported by put before the annotation is
            // stored under that same null key.
            put(key, value);
            annotations.put(key, annotation);

        } catch (Exception e) {

            LogUtil.logger.error(STRINGS[0]+key.toString());
        }
    }

    /**
     * Puts only a new annotation. Writes to log on failure.
     * @param key key
     * @param annotation annotation
     */

    public void putAnnotation(Object key, Object annotation) {
        try{
            // Only the annotation map changes, so a key can have an annotation without any value.
            annotations.put(key, annotation);
        } catch (Exception e) {
            LogUtil.logger.error(STRINGS[23]+key.toString());
        }
    }

    public void remove(Object key){
        // Annotations for the key stay, so getAnnotation can still return one after the value is
        // gone.
        values.remove(key);
    }


    public void clear(){
        values.clear();
        annotations.clear();
    }

    /**
     * Puts all entries from the given core map data
     * @param other the map
     */
    public void putAll(PropertyMap other){

        // Writes straight into the maps rather than through put, so null keys from other are
        // copied without being reported. Existing keys are overwritten and keep their position.
        if (other == null) return;
        for (Map.Entry<Object,Object> entitry : other.values.entrySet() ){

            this.values.put(entitry.getKey(), entitry.getValue());
        }

        for (Map.Entry<Object,Object> entitry : other.annotations.entrySet() ){

            Object key = entitry.getKey();
            Object annotation = entitry.getValue();
            this.annotations.put(key, annotation);
        }
    }
    /**
     * Puts all entries from the given map
     * @param other the map
     */
    public void putAll(@Nullable2 SettingsMap other){

        // Only values are copied from the settings map; no annotations are added or changed.
        if (other == null) return;
        for (Map.Entry<String,String> entitry : other.entrySet() ){

            this.values.put(entitry.getKey(), entitry.getValue());
        }
    }

    @Nullable2
    public Object get(Object key){
        return values.get(key);
    }

    public boolean containsValue(Object object){
        return values.containsValue(object);
    }
    /**
     * The default is used only when the value is null and warnIfNonDefault is true. With the flag
     * false, a missing key returns null, not defaultObject: getOrDefault("a", 5, false) on an
     * empty map gives null.
     */
    public Object getOrDefault(Object key, Object defaultObject, boolean warnIfNonDefault){

        Object value = values.get(key);
        if ((value == null) && warnIfNonDefault){
            LogUtil.logger.error(STRINGS[25]+key+"");
            return defaultObject;
        }else return value;

    }

    public Object getAnnotation(Object key){
        return annotations.get(key);
    }

    @Nullable2
    public boolean containsKey(@Nullable2 Object key){
        return values.containsKey(key);
    }

    /**
     * Keeps every key but sets its value or annotation to null, so containsKey stays true while
     * get returns null. Replacing the value of an existing key is not a structural change to an
     * insertion-ordered LinkedHashMap, so putting during the iteration does not fail.
     */
    public void clearValues(){

        for (Map.Entry<Object,Object> entitry : values.entrySet() )
        {
            Object key = entitry.getKey();
            values.put(key, null);
        }

        for (Map.Entry<Object,Object> entitry : annotations.entrySet() )
        {
            Object key = entitry.getKey();
            annotations.put(key, null);
        }
    }

    public void loadXml(URL file){

        // Builds a DOM from a file URL. Each matching element adds one value, annotated with its
        // type text. Any failure in the element loop stops the loading of the remaining elements.
        DocumentBuilderFactory documentBuilberFactory = DocumentBuilderFactory.newInstance();

        Document document = null;
        try
        {
            // An empty value for these attributes lets no protocol be used to fetch external DTDs
            // or schemas during parsing.
            documentBuilberFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            documentBuilberFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            // Paths.get on the URI accepts only file URLs. A jar or http URL throws, which is
            // logged at debug level and leaves the map unchanged.
            File f = Paths.get(file.toURI()).toFile();
            document = documentBuilberFactory.newDocumentBuilder().parse(f);

        } catch (Exception e) {
            LogUtil.logger.debug(LogUtil.stackTrace(e));
        }
        if (document == null) return;
        document.getDocumentElement().normalize();
        Element root = document.getDocumentElement();
        try
        {
            // Read data values
            NodeList dataList = root.getElementsByTagName(STRINGS[2]);

            // With no matching elements, the method returns without adding anything.
            if (dataList == null || dataList.getLength() <= 0)
            {
                return;
            }

            for (int dataIndex = 0; dataIndex < dataList.getLength(); dataIndex++)
            {

                Element dataElement = (Element) dataList.item(dataIndex);

                String elementText = "";
                String idName = "";
                String typeName = "";
                // When all three checked attributes are present, id, type and text are read from
                // attributes and not trimmed; otherwise they come from child tag texts, trimmed.
                if (dataElement.hasAttribute(STRINGS[15]) && dataElement.hasAttribute(STRINGS[1]) && dataElement.hasAttribute(STRINGS[18]))
                {
                    idName = XmlUtils.getAttribute(dataElement, STRINGS[5]);
                    typeName = XmlUtils.getAttribute(dataElement, STRINGS[24]);
                    elementText = XmlUtils.getAttribute(dataElement, STRINGS[4]);

                }else
                {
                    idName = XmlUtils.getTagText(dataElement, STRINGS[5]).trim();
                    typeName = XmlUtils.getTagText(dataElement, STRINGS[24]).trim();
                    elementText = XmlUtils.getTagText(dataElement, STRINGS[4]).trim();
                }

                int dimension = 0;

                ArrayList<String> datalist = new ArrayList<String>();

                // A space in the text marks an array, except for the type compared here, whose
                // text is kept whole. Tabs are turned into spaces only after this check, so text
                // holding only tabs is still read as one value.
                if (elementText.contains(" ") && (!typeName.equals(STRINGS[3])))
                {
                    // we have an array if we find a space

                    // Collect all element values
                    elementText = elementText.replace("\t"," ");
                    elementText = elementText.trim();
                    String[] elementArray = elementText.split(" ");

                    for (int elementIndex = 0; elementIndex < elementArray.length; elementIndex++)
                    {
                        // Runs of spaces leave empty pieces after split, and these are dropped: "1
                        // 2 3" splits to four pieces but gives dimension 3.
                        if (!(elementArray[elementIndex]).equals(""))
                        {
                            datalist.add(elementArray[elementIndex].trim());
                        }
                    }

                    // Untrimmed attribute text such as " 5" passes the space check yet yields a
                    // single piece, giving dimension 1; blank text of spaces gives dimension 0,
                    // and an empty array is stored.
                    dimension = datalist.size();

                }else
                {
                    // This is simply a saved object
                    datalist.add(elementText);
                    dimension = 1;

                }

                // Integer value or int array
                if (typeName.equals(STRINGS[8]))
                {
                    if (dimension != 1)
                    {
                        int[] elements = new int[dimension];
                        int ind = 0;
                        for (String idTag : datalist)
                        {
                            elements[ind] = Integer.parseInt(idTag);
                            ind++;
                        }
                        putWithAnnotation(idName, elements, typeName);

                    }else
                    {
                        // The single case parses the whole trimmed text, so " 5" still becomes 5.
                        Integer i = Integer.parseInt(elementText);
                        putWithAnnotation(idName, i, typeName);
                    }
                }

                // Double value or double array
                else if (typeName.equals(STRINGS[20]))
                {
                    if (dimension != 1)
                    {
                        double[] elements = new double[dimension];
                        int ind = 0;
                        for (String idTag : datalist)
                        {

                            Double d = Double.parseDouble(idTag);
                            elements[ind] = d;
                            ind++;
                        }
                        putWithAnnotation(idName, elements, typeName);
                    }
                    else
                    {
                        Double d = Double.parseDouble(elementText);
                        putWithAnnotation(idName, d, typeName);

                    }
                }

                // Boolean value or boolean array
                else if (typeName.equals(STRINGS[10]))
                {
                    if (dimension != 1)
                    {
                        boolean[] elements = new boolean[dimension];
                        int ind = 0;
                        for (String idTag : datalist)
                        {
                            if (idTag.equals(""))
                            {
                                elements[ind] = false;
                            }else
                            {
                                elements[ind] = true;
                            }
                            ind++;
                        }
                        putWithAnnotation(idName, elements, typeName);
                    } else
                    {
                        boolean dataL = false;
                        // A single boolean is false for empty text or for the table word compared
                        // here ignoring case; any other text, including "0", is true.
                        if ((elementText.equals("") ||(elementText.equalsIgnoreCase(STRINGS[21])) ))
                        {
                            dataL = false;
                        }else dataL = true;

                        putWithAnnotation(idName, dataL, typeName);
                    }

                }
                // Color from 0-255 components
                else if (typeName.equals(STRINGS[12]))
                {
                    if (dimension != 1)
                    {
                        int[] col = new int[dimension];
                        int ind = 0;
                        for (String idTag : datalist)
                        {

                            Integer integ = Integer.parseInt(idTag);
                            col[ind] = integ;
                            ind++;
                        }

                        // Only the first three numbers are used. Fewer than three, or a value
                        // outside 0 to 255 (which java.awt.Color rejects), throws, and the outer
                        // catch then ends loading.
                        int red = col[0];
                        int green = col[1];
                        int blue = col[2];

                        Color c = new Color(red, green, blue);
                        putWithAnnotation(idName, c, typeName);

                    } else
                    {
                        int integ = Integer.parseInt(elementText);

                        // A single number is used as a gray: "128" gives red, green and blue all
                        // 128.
                        Color c = new Color(integ, integ, integ);
                        putWithAnnotation(idName, c, typeName);
                    }
                }
                // Float color, components scaled from 0-255 to 0-1
                else if (typeName.equals(STRINGS[19]))
                {
                    if (dimension != 1)
                    {
                        double[] cols = new double[dimension];
                        int ind = 0;
                        for (String idTag : datalist)
                        {

                            Double d = Double.parseDouble(idTag);
                            cols[ind] = d;
                            ind++;
                        }

                        // Divides each component by 255: "255 128 0" gives about 1.0, 0.502 and
                        // 0.0.
                        double red = cols[0] / 255;
                        double green = cols[1] / 255;
                        double blue = cols[2] / 255;

                        Color3f2 c = new Color3f2((float) red, (float) green, (float) blue);
                        putWithAnnotation(idName, c, typeName);
                    } else
                    {
                        double integ = Double.parseDouble(elementText);
                        integ = integ / (double) 255;

                        Color3f2 c = new Color3f2((float) integ, (float) integ, (float) integ);
                        putWithAnnotation(idName, c, typeName);
                    }
                }

                // Any other type is kept as the text
                else
                {
                    // Unknown types keep the text as it was read, spaces included, with the type
                    // as its annotation.
                    putWithAnnotation(idName, elementText, typeName);
                }
            }
        } catch (Exception e) {
            LogUtil.logger.error(STRINGS[30]+e.getMessage());
        }
    }


    public void parse2(String s){
        parseWithSuffix(s, null);
    }
    public void parseWithSuffix(String s, String keySuffix){

        // A null string returns without changing the map.
        if (s == null) return;
        s = s.replace("\n"," ");
        s = s.replace("\t", "");

        s = s.replace("\n"," ");
        s = s.replace("\t", "");
        String[] sA = s.split("");

        for (int i = 0; i < sA.length; i++){

            String[] rS = sA[i].split("");
            // When keySuffix is not null it is added to every trimmed key, so the same text can
            // fill several key sets side by side.
            put(rS[0].trim()+(keySuffix != null ? keySuffix : ""), (Object) rS[1].trim());
        }
    }

    public boolean getBoolean(Object key, boolean defaultValue){
        boolean b = defaultValue;
        if (containsKey(key))
        {
            Object value = get(key);
            // A String value goes through Boolean.parseBoolean, so only "true" in any letter case
            // gives true. Values of any other type leave the default.
            if (value instanceof String)
            {
                b = Boolean.parseBoolean((String)value);
            }
            if (value instanceof Boolean)
            {
                b = (Boolean) value;
            }
        }
        return b;
    }
    public int getInt(Object key, int defaultInt){
        int i = defaultInt;
        if (containsKey(key))
        {
            Object value = get(key);
            if (value instanceof String)
            {
                String s = (String)value;

                // Accepts text only when the parsed number's int and double views match: "3.0"
                // gives 3, while "2.5" or a NaN result logs a warning and keeps the default.
                Number n = ColorParser.parseNumber(s, Double.NaN);
                if (n.intValue() == n.doubleValue())
                {
                    i = n.intValue();
                }else // did not match
                {
                    LogUtil.logger.warn(CollectionUtil.format(STRINGS[14], new Object[]{key, value}));
                    i = defaultInt;
                }
            }
            // Other Number values are cut to int without rounding, as Number.intValue does, so a
            // stored 2.9 gives 2.
            if (value instanceof Number)
            {
                i = ((Number)value).intValue();
            }
        }
        return i;
    }

    public float getFloat(Object key, float defaultValue){
        float i = defaultValue;
        if (containsKey(key))
        {
            Object value = get(key);
            if (value instanceof String)
            {
                String s = (String)value;

                Number n = ColorParser.parseNumber(s, Double.NaN);
                // Any parsed value that is not NaN is accepted, fractions included; float
                // precision may round the parsed double.
                if (!Double.isNaN(n.doubleValue()))
                {
                    i = n.floatValue();
                }else // did not match
                {
                    LogUtil.logger.warn(CollectionUtil.format(STRINGS[7], new Object[]{key, value}));
                    i = defaultValue;
                }
            }
            if (value instanceof Number)
            {
                i = ((Number)value).floatValue();
            }
        }
        return i;
    }
    public long getLong(Object key, long defaultValue){
        long i = defaultValue;
        if (containsKey(key))
        {
            Object value = get(key);
            if (value instanceof String)
            {
                String s = (String)value;

                Number n = ColorParser.parseNumber(s, Double.NaN);
                // Same check as getInt with long: a value too large for long, such as 1e20, no
                // longer matches its double view and falls back to the default.
                if (n.longValue() == n.doubleValue())
                {
                    i = n.longValue();
                }else // did not match
                {
                    LogUtil.logger.warn(CollectionUtil.format(STRINGS[6], new Object[]{key, value}));
                    i = defaultValue;
                }
            }
            if (value instanceof Number)
            {
                i = ((Number)value).longValue();
            }
        }
        return i;
    }
    public double getDouble(Object key, double defaultDouble){
        double i = defaultDouble;
        if (containsKey(key))
        {
            Object value = get(key);
            if (value instanceof String)
            {
                String s = (String)value;

                Number n = ColorParser.parseNumber(s, Double.NaN);
                // Text accepted whenever the parse gives a number other than NaN; a stored Number
                // is widened to double.
                if (!Double.isNaN(n.doubleValue()))
                {
                    i = n.doubleValue();
                }else // did not match
                {
                    LogUtil.logger.warn(CollectionUtil.format(STRINGS[13], new Object[]{key, value}));
                    i = defaultDouble;
                }
            }
            if (value instanceof Number)
            {
                i = ((Number)value).doubleValue();
            }
        }
        return i;
    }
    public String getString(Object key, String defaultValue){
        String i = defaultValue;
        if (containsKey(key))
        {
            Object value = get(key);
            // Only String values count; a stored Integer, for example, gives the default, unlike
            // getOrEmpty, which turns any value into text.
            if (value instanceof String)
            {
                i = (String)value;
            }
        }
        return i;
    }
    /** The value kept under the key, or null (as {@link #get(Object)}). */
    public Object getValue(String key){
        return get(key);
    }
    /** The value of the key as text, as java.util.Properties gives it: defaultValue when the key is absent. */
    public String getProperty(String key, String defaultValue){
        Object value = get(key);
        // A key whose value was set to null by clearValues also yields defaultValue.
        return value == null ? defaultValue : value.toString();
    }
    public String getStringOrEmpty(Object key){
        return getString(key, "");
    }
    /** The value of the key as text: a string value itself, any other value as its text, "" when absent. */
    public String getOrEmpty(Object key){
        Object value = get(key);
        return value == null ? "" : value.toString();
    }
    /** The keys of the values, in the order they were put. */
    public java.util.Set<Object> keys(){
        return values.keySet();
    }
    /** A copy of the values as text, keys and values turned into strings, in the order they were put. */
    public java.util.Set<Map.Entry<String,String>> entrySet(){
        LinkedHashMap<String,String> text = new LinkedHashMap<>();
        for (Map.Entry<Object,Object> entry : values.entrySet())
        {
            // String.valueOf turns a null key into "null". Keys with the same text collapse into
            // one entry, the later one winning: Integer 1 and "1" give a single "1" entry.
            text.put(String.valueOf(entry.getKey()), entry.getValue() == null ? null : entry.getValue().toString());
        }
        return text.entrySet();
    }
    public <T> List<T> getListOf(Object key, T defaultValue){
        // The default is used only for its class, so it must not be null; it is never returned.
        return (List<T>) getList(key, defaultValue.getClass());
    }
    /**
     * Only the first element's class is checked. An empty list is returned as is; a non-list value
     * or a wrong first element gives null.
     */
    public <T> List<T> getList(Object key, Class<T> class1){
        Object value = getOrDefault(key, null, false);
        if (value instanceof List)
        {
            List<T> asList = (List<T>)value;
            if (asList.isEmpty())
            {
                return asList;
            }
            if (class1.isInstance(asList.get(0)))
            {
                return asList;
            }
        }
        return null;
    }

    /**
     * Returns the value cast to the given class, or null if it does not exist or is not of that class.
     * @param key key
     * @param class1 expected class
     */

    public <T> T getAs(Object key, Class<T> class1){
        return getAsOrDefault(key, class1, null);
    }
    public <T> T getAsOrDefault(Object key, Class<T> class1, T defaultObject){
        // A missing key reads as null, and isInstance(null) is false, so the default comes back.
        Object value = getOrDefault(key, null, false);
        if (class1.isInstance(value))
        {
            return class1.cast(value);
        }
        return defaultObject;
    }


    /**
     * When CollectionUtil.castList gives null, each key is turned into text with String.valueOf
     * instead; the result is sorted in String natural order, not insertion order.
     */
    public List<String> getSortedKeys(){
        List<Object> keys = new ArrayList<>(values.keySet());

        List<String> sorted = CollectionUtil.castList(keys, String.class);

        if (sorted == null)
        {
            sorted = new ArrayList<>(keys.size());
            for (Object key : keys )
            {
                sorted.add(String.valueOf(key));
            }

        }
        Collections.sort(sorted);

        return sorted;
    }
    public Map<String, String> getStringMap(){
        // Keeps only entries whose key and value are both Strings; a HashMap is used, so insertion
        // order is lost.
        Map<String, String> map = new HashMap<>();

        for (Map.Entry<Object,Object> entry : this.getEntries() )
        {
            if ((entry.getKey() instanceof String) && (entry.getValue() instanceof String))
            {
                map.put((String)entry.getKey(), (String)entry.getValue());
            }

        }

        return map;
    }

    
    /**
     * Only String keys are carried over, in insertion order; annotations are not copied.
     */
    public PropertyStore toTree(){

        PropertyStore collection = new PropertyStore();
        for (Map.Entry<Object,Object> entry : values.entrySet() )
        {
            Object key = entry.getKey();
            Object value = entry.getValue();
            if (key instanceof String)
            {
                collection.set((String)key, value);
            }

        }
        return collection;
    }

    /**
     * Copies values only, leaving annotations as they are; unlike putAll, other must not be null.
     */
    public void putAllValues(PropertyMap other){
        values.putAll(other.values);
    }

    //endregion

    //region static fields
    private static boolean lenient = true;
    //endregion

    //region static methods
    public static void setLenient(boolean v){
        PropertyMap.lenient = v;
    }
    public static boolean isLenient(){
        return PropertyMap.lenient;
    }
    /**
     * Gives the same answer as isLenient.
     */
    public static boolean isGentle(){
        return PropertyMap.isLenient();
    }
    public static boolean isStrict(){
        return !PropertyMap.isLenient();
    }
    //endregion


    /** Takes the values of the store: each of its keys is set here to its value. */
    public void setStore(@Nullable2 PropertyStore store){
        if (store != null) {
            // Each entry goes through put, so null keys are reported and existing keys are
            // overwritten; a null store leaves the map unchanged.
            store.forEach(this::put);
        }
    }
}
