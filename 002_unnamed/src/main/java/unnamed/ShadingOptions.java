package unnamed;

import geometry.Point3fExt;

import java.util.Iterator;
import java.util.Map;

/**
 * ShadingOptions.java
 * Parses shading options from an option string.
 */
public class ShadingOptions {

    private byte mode = Beam.DEFAULT_MODE;
    private double minValue = 0;
    private double maxValue = 0;
    private Point3fExt direction;
    
    // track which keys were explicitly set
    private boolean hasStyle = false;
    private boolean hasMin = false;
    private boolean hasMax = false;
    private boolean hasDirection = false;
    private boolean valid;
    
    public ShadingOptions(String options) {
        valid = parseOptions(options);
    }
    
    private boolean parseOptions(String options) {
        Counter2[] registered = skip.getConfig();
        
        if (options != null && !"".equals(options)) {        
            PropertyMap map = new PropertyMap(options);
            boolean success = true;
            
            if (map != null) {
                Iterator itr = map.getEntries().iterator();
                
                while (itr.hasNext()) {
                    Map.Entry entry = (Map.Entry) itr.next();
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    
                    String lowerKey = key.toLowerCase();
                    if (lowerKey.equals(keys[2])) {
                        hasStyle = true;
                        if (value.equals(keys[5])) {
                            mode = Beam.MODE_ONE;
                        } else if (value.equals(keys[4])) {
                            mode = Beam.MODE_TWO;
                        } else if (value.equals(keys[7])) {
                            mode = Beam.MODE_THREE;
                        } else {
                            mode = Beam.DEFAULT_MODE;
                        }
                    } else if (lowerKey.equals(keys[3])) {
                        minValue = Float.parseFloat(value);
                        hasMin = true;
                    } else if (lowerKey.equals(keys[6])) {
                        maxValue = Float.parseFloat(value);
                        hasMax = true;
                    } else if (lowerKey.equals(keys[1])) {
                        String[] vals = value.split(" ");
                        float x = -Float.parseFloat(vals[0].trim());
                        float y = Float.parseFloat(vals[2].trim());
                        float z = Float.parseFloat(vals[1].trim());
                        direction = new Point3fExt(x, y, z);
                        hasDirection = true;
                    } else {
                        success = false;
                    }
                }
            }
            return success;
        }
        return true;
    }
    
    public byte getMode()            { return mode; }
    public double getMinValue()        { return minValue; }
    public double getMaxValue()        { return maxValue; }
    public Point3fExt getDirection() { return direction; }
    
    public boolean hasStyle()      { return hasStyle; }
    public boolean hasMin()          { return hasMin; }
    public boolean hasMax()          { return hasMax; }
    public boolean hasDirection()  { return hasDirection; }
    
    public boolean isVisible() {
        return mode == Beam.MODE_ONE 
            || mode == Beam.MODE_TWO 
            || mode == Beam.MODE_THREE;
    }
    
    public boolean isValid() {
        return valid;
    }
    
    private static final String[] keys;

    static {
        String[] decoded = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0006';
        int position = -1;
        outer: while (true) {
            int seed = 34;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                int previousStage = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int key = seed;
                int checkEnd;
                if (charCount <= 1) {
                    checkEnd = 0;
                } else {
                    checkEnd = 1;
                }
                while (true) {
                    if (checkEnd != 0) {
                        int limitCopy = limit;
                        char[] bufferCopy = buffer;
                        int keyCopy = key;
                        limit = limitCopy;
                        if (limitCopy <= index) {
                            String value = new String(buffer).intern();
                            int remaining = limit;
                            switch (currentStage) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(position);
                                        break;
                                    }
                                    keys = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(position);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = "".length();
                                    chunkLength = '\u0006';
                                    position = -1;
                                    break;
                            }
                            seed = 86;
                            position++;
                            chunk = packed.substring(position, position + chunkLength);
                            stage = 0;
                            break;
                        }
                        checkEnd = 0;
                        continue;
                    }
                    int mask = key;
                    char[] source = buffer;
                    int slot = index;
                    while (true) {
                        char[] target = source;
                        int targetSlot = slot;
                        int maskValue = mask;
                        char original = source[slot];
                        int salt;
                        switch (index % 7) {
                            case 0:
                                salt = 84;
                                break;
                            case 1:
                                salt = 118;
                                break;
                            case 2:
                                salt = 31;
                                break;
                            case 3:
                                salt = 106;
                                break;
                            case 4:
                                salt = 12;
                                break;
                            case 5:
                                salt = 37;
                                break;
                            default:
                                salt = 97;
                                break;
                        }
                        target[targetSlot] = (char) (original ^ (maskValue ^ salt));
                        index++;
                        if (key != 0) {
                            checkEnd = 1;
                            break;
                        }
                        mask = key;
                        source = buffer;
                        slot = key;
                    }
                }
            }
        }
    }
}
