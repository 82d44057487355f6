/*
 * Holds process-wide configuration in static fields: nine sections, each a lazily created
 * ConfigMap, plus a private map of images. A static initializer first builds an 89-entry string
 * table, and its entries supply the keys for every section lookup. loadConfig then keeps the given
 * map as source, copies or parses selected values into the section maps, and loads five images
 * into the resource map. The per-section getters read those maps back. When a section was never
 * created they return null, the default size of 18, or true. Until loadConfig runs, every section
 * field is null, so the getters report only those defaults.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Nothing here is per instance, so all callers share one configuration, and a later loadConfig
 * call changes what every caller sees.
 */
public class ConfigStore {
    /**
     * Fallback returned by each getSection*Size method when its section map is null or lacks the
     * size entry.
     */
    public static final int defaultSize = 18;
    /**
     * The five public key constants are assigned from fixed table slots at the end of the static
     * block, so they hold values only after the table has been built.
     */
    public static final String primaryKey;
    /**
     * Filled once by the static block and never reassigned; every key used by loadConfig and the
     * getters is read from this array by index.
     */
    private static final String[] stringTable;
    public static final String secondaryKey;
    public static final String tertiaryKey;
    public static final String quaternaryKey;
    public static final String quinaryKey;
    /**
     * Starts as an empty ConfigMap and is replaced by the map passed to loadConfig; only
     * loadConfig reads from it.
     */
    public static ConfigMap source;
    /**
     * Each section stays null until loadConfig finds one of that section's trigger keys in source.
     * The getters test that null to choose their defaults.
     */
    public static ConfigMap sectionOne;
    public static ConfigMap sectionTwo;
    public static ConfigMap sectionThree;
    public static ConfigMap sectionFour;
    public static ConfigMap sectionFive;
    public static ConfigMap sectionSix;
    public static ConfigMap sectionSeven;
    public static ConfigMap sectionEight;
    public static ConfigMap sectionNine;
    /**
     * Cache of images keyed by table strings, filled at the end of loadConfig and read through
     * loadImage.
     */
    private static ConfigMap resources;

    static {
        // Decode the string table: length-prefixed chunks, each XOR-ed with a key and a 7-entry mask
        String[] table = new String[89];
        // Number of strings stored so far, which is also the next free slot in table. More than 89
        // decoded chunks would overrun the array.
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // Length of the first chunk. Later chunk lengths come from the character in the input that
        // sits just before each chunk.
        int chunkLength = 39;
        // Starts at -1 because the loop increments pos before it reads. The first chunk therefore
        // begins at offset 0, and each later one begins one past its length character.
        int pos = -1;
        // Per-part XOR key, combined with the position mask for every character. The second part
        // switches to key 54.
        int key = 65;
        // Set once the second input string has been taken up, so that reaching the end of that
        // input exits the loop rather than starting over.
        boolean secondPart = false;

        while(true) {
            // This step skips the length-prefix character. For example, after the first
            // 39-character chunk pos is 39, the prefix is read there, and this step moves pos to
            // 40, where the next chunk starts.
            ++pos;
            // substring throws StringIndexOutOfBoundsException if a length prefix asks for more
            // characters than remain in the input.
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles with a period of 7 over the position within the chunk. Character
                // 8 uses the case 1 mask, since 8 % 7 is 1.
                switch(index % 7) {
                case 0:
                    mask = 20;
                    break;
                case 1:
                    mask = 87;
                    break;
                case 2:
                    mask = 11;
                    break;
                case 3:
                    mask = 13;
                    break;
                case 4:
                    mask = 10;
                    break;
                case 5:
                    mask = 15;
                    break;
                default:
                    mask = 41;
                }

                // XOR is its own inverse, so applying the same key and mask again would restore
                // the stored character.
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                ++index;
            } while(index < chars.length);

            // Interning lets equal decoded strings share one instance. Table order follows the
            // order of the chunks in the input.
            table[count++] = (new String(chars)).intern();
            // pos now points at the character after the chunk. If that is still inside the input,
            // it is the next chunk's length.
            if((pos += chunkLength) < encodedLength) {
                // The char value itself is the length, so a prefix character with code 14 yields a
                // 14-character chunk.
                chunkLength = encoded.charAt(pos);
                continue;
            }

            // Reaching here means the current input is exhausted. The second time, decoding is
            // finished.
            if(secondPart) {
                break;
            }

            // Resets every loop variable for the second input: a fresh string, a first chunk of
            // 14, pos back at -1 and a new key. Decoded entries keep being appended after those
            // from the first input.
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 14;
            pos = -1;
            key = 54;
            secondPart = true;
        }

        // Published only after both inputs are decoded, so the key constants and getters below all
        // index the finished table.
        stringTable = table;
        tertiaryKey = stringTable[54];
        secondaryKey = stringTable[17];
        primaryKey = stringTable[31];
        quaternaryKey = stringTable[5];
        quinaryKey = stringTable[10];
        // An empty map keeps source non-null before any loadConfig call.
        source = new ConfigMap();
        // Every section begins absent. isSection*Active therefore reports true and the other
        // getters report null or the default size until loadConfig creates them.
        sectionOne = null;
        sectionTwo = null;
        sectionThree = null;
        sectionFour = null;
        sectionFive = null;
        sectionSix = null;
        sectionSeven = null;
        sectionEight = null;
        sectionNine = null;
        // Created empty so that loadImage returns null, not throwing, for any name requested
        // before loadConfig has filled it.
        resources = new ConfigMap();
    }

    /**
     * Looks the name up in the resource map and casts the result. A name that was never stored
     * gives null, and a stored value that is not a BufferedImage causes a ClassCastException.
     */
    public static BufferedImage loadImage(String name) {
        return (BufferedImage)resources.get(name);
    }

    /**
     * Each section has up to four optional blocks, tried in a fixed order: character list, parse2
     * text, nested entries, and for sections one to three an options tree. A block runs only when
     * its trigger key is present and reads its value from a second table key.
     */
    public static void loadConfig(ConfigMap config) {
        // The argument replaces the previous source. Section maps created by an earlier call are
        // not cleared, so their old entries remain unless this call overwrites them.
        source = config;
        if(source.containsKey(stringTable[16])) {
            // Every block repeats this lazy creation, because any one of a section's trigger keys
            // may be the only one present.
            if(sectionOne == null) {
                sectionOne = new ConfigMap();
            }

            // split("") breaks the string into one-character strings; "abc" becomes {"a","b","c"}.
            // A missing or non-String value here throws, because unlike the entries block this one
            // has no null check.
            sectionOne.put(stringTable[1], ((String)source.get(stringTable[64])).split(""));
        }

        if(source.containsKey(stringTable[80])) {
            if(sectionOne == null) {
                sectionOne = new ConfigMap();
            }

            // parse2 is handed the raw string and fills the section map itself. No null check
            // guards this value.
            sectionOne.parse2((String)source.get(stringTable[86]));
        }

        ArrayList entries;
        if(source.containsKey(stringTable[7])) {
            if(sectionOne == null) {
                sectionOne = new ConfigMap();
            }

            String text = (String)source.get(stringTable[27]);
            // The trigger key alone does not guarantee a value, so a null text leaves the section
            // without an entries list rather than passing null to parseNested.
            if(text != null) {
                entries = ConfigParser.parseNested(text);
                sectionOne.put(stringTable[37], entries);
            }
        }

        if(source.containsKey(stringTable[46])) {
            // Here the tree is parsed before the section is created, so a parse failure leaves
            // sectionOne untouched if it was still null.
            ConfigMap options = ConfigParser.parseTree((String)source.get(stringTable[79]));
            if(sectionOne == null) {
                sectionOne = new ConfigMap();
            }

            sectionOne.put(stringTable[35], options);
        }

        // Section two repeats section one's four blocks with its own trigger and value keys. The
        // stored keys (1, 37, 35) are shared, so the getters read the same slots for each section.
        if(source.containsKey(stringTable[6])) {
            if(sectionTwo == null) {
                sectionTwo = new ConfigMap();
            }

            sectionTwo.put(stringTable[1], ((String)source.get(stringTable[49])).split(""));
        }

        if(source.containsKey(stringTable[73])) {
            if(sectionTwo == null) {
                sectionTwo = new ConfigMap();
            }

            sectionTwo.parse2((String)source.get(stringTable[66]));
        }

        if(source.containsKey(stringTable[77])) {
            if(sectionTwo == null) {
                sectionTwo = new ConfigMap();
            }

            String text = (String)source.get(stringTable[41]);
            if(text != null) {
                entries = ConfigParser.parseNested(text);
                sectionTwo.put(stringTable[37], entries);
            }
        }

        if(source.containsKey(stringTable[33])) {
            ConfigMap options = ConfigParser.parseTree((String)source.get(stringTable[68]));
            if(sectionTwo == null) {
                sectionTwo = new ConfigMap();
            }

            sectionTwo.put(stringTable[35], options);
        }

        // Section three follows the same pattern as sections one and two, including the options
        // tree.
        if(source.containsKey(stringTable[8])) {
            if(sectionThree == null) {
                sectionThree = new ConfigMap();
            }

            sectionThree.put(stringTable[1], ((String)source.get(stringTable[60])).split(""));
        }

        if(source.containsKey(stringTable[59])) {
            if(sectionThree == null) {
                sectionThree = new ConfigMap();
            }

            sectionThree.parse2((String)source.get(stringTable[28]));
        }

        if(source.containsKey(stringTable[25])) {
            if(sectionThree == null) {
                sectionThree = new ConfigMap();
            }

            String text = (String)source.get(stringTable[2]);
            if(text != null) {
                entries = ConfigParser.parseNested(text);
                sectionThree.put(stringTable[37], entries);
            }
        }

        if(source.containsKey(stringTable[56])) {
            ConfigMap options = ConfigParser.parseTree((String)source.get(stringTable[32]));
            if(sectionThree == null) {
                sectionThree = new ConfigMap();
            }

            sectionThree.put(stringTable[35], options);
        }

        // From section four on, each section has three blocks: characters, parse2 text and nested
        // entries. No options tree is parsed for these sections.
        if(source.containsKey(stringTable[75])) {
            if(sectionFour == null) {
                sectionFour = new ConfigMap();
            }

            sectionFour.put(stringTable[1], ((String)source.get(stringTable[88])).split(""));
            ((String)source.get(stringTable[88])).split("");
        }

        if(source.containsKey(stringTable[47])) {
            if(sectionFour == null) {
                sectionFour = new ConfigMap();
            }

            sectionFour.parse2((String)source.get(stringTable[65]));
        }

        if(source.containsKey(stringTable[3])) {
            if(sectionFour == null) {
                sectionFour = new ConfigMap();
            }

            String text = (String)source.get(stringTable[0]);
            if(text != null) {
                entries = ConfigParser.parseNested(text);
                sectionFour.put(stringTable[37], entries);
            }
        }

        // Section five uses the same three-block pattern as section four.
        if(source.containsKey(stringTable[58])) {
            if(sectionFive == null) {
                sectionFive = new ConfigMap();
            }

            sectionFive.put(stringTable[1], ((String)source.get(stringTable[18])).split(""));
            ((String)source.get(stringTable[18])).split("");
        }

        if(source.containsKey(stringTable[15])) {
            if(sectionFive == null) {
                sectionFive = new ConfigMap();
            }

            sectionFive.parse2((String)source.get(stringTable[71]));
        }

        if(source.containsKey(stringTable[55])) {
            if(sectionFive == null) {
                sectionFive = new ConfigMap();
            }

            String text = (String)source.get(stringTable[39]);
            if(text != null) {
                entries = ConfigParser.parseNested(text);
                sectionFive.put(stringTable[37], entries);
            }
        }

        // Section six uses the same three-block pattern.
        if(source.containsKey(stringTable[19])) {
            if(sectionSix == null) {
                sectionSix = new ConfigMap();
            }

            sectionSix.put(stringTable[1], ((String)source.get(stringTable[45])).split(""));
            ((String)source.get(stringTable[45])).split("");
        }

        if(source.containsKey(stringTable[22])) {
            if(sectionSix == null) {
                sectionSix = new ConfigMap();
            }

            sectionSix.parse2((String)source.get(stringTable[42]));
        }

        if(source.containsKey(stringTable[67])) {
            if(sectionSix == null) {
                sectionSix = new ConfigMap();
            }

            String text = (String)source.get(stringTable[14]);
            if(text != null) {
                entries = ConfigParser.parseNested(text);
                sectionSix.put(stringTable[37], entries);
            }
        }

        // Section seven uses the same three-block pattern.
        if(source.containsKey(stringTable[51])) {
            if(sectionSeven == null) {
                sectionSeven = new ConfigMap();
            }

            sectionSeven.put(stringTable[1], ((String)source.get(stringTable[61])).split(""));
            ((String)source.get(stringTable[61])).split("");
        }

        if(source.containsKey(stringTable[72])) {
            if(sectionSeven == null) {
                sectionSeven = new ConfigMap();
            }

            sectionSeven.parse2((String)source.get(stringTable[40]));
        }

        if(source.containsKey(stringTable[26])) {
            if(sectionSeven == null) {
                sectionSeven = new ConfigMap();
            }

            String text = (String)source.get(stringTable[76]);
            if(text != null) {
                entries = ConfigParser.parseNested(text);
                sectionSeven.put(stringTable[37], entries);
            }
        }

        // Section eight uses the same three-block pattern.
        if(source.containsKey(stringTable[62])) {
            if(sectionEight == null) {
                sectionEight = new ConfigMap();
            }

            sectionEight.put(stringTable[1], ((String)source.get(stringTable[36])).split(""));
            ((String)source.get(stringTable[36])).split("");
        }

        if(source.containsKey(stringTable[29])) {
            if(sectionEight == null) {
                sectionEight = new ConfigMap();
            }

            sectionEight.parse2((String)source.get(stringTable[30]));
        }

        if(source.containsKey(stringTable[4])) {
            if(sectionEight == null) {
                sectionEight = new ConfigMap();
            }

            String text = (String)source.get(stringTable[83]);
            if(text != null) {
                entries = ConfigParser.parseNested(text);
                sectionEight.put(stringTable[37], entries);
            }
        }

        // Section nine is the last one that is filled, with the same three blocks.
        if(source.containsKey(stringTable[85])) {
            if(sectionNine == null) {
                sectionNine = new ConfigMap();
            }

            sectionNine.put(stringTable[1], ((String)source.get(stringTable[12])).split(""));
            ((String)source.get(stringTable[12])).split("");
        }

        if(source.containsKey(stringTable[24])) {
            if(sectionNine == null) {
                sectionNine = new ConfigMap();
            }

            sectionNine.parse2((String)source.get(stringTable[20]));
        }

        if(source.containsKey(stringTable[43])) {
            if(sectionNine == null) {
                sectionNine = new ConfigMap();
            }

            String text = (String)source.get(stringTable[52]);
            if(text != null) {
                entries = ConfigParser.parseNested(text);
                sectionNine.put(stringTable[37], entries);
            }
        }

        // The five images are loaded on every call, whatever sections were found. Each value from
        // source is turned into a URL by getBasedResourceUrl, and that URL is passed to
        // ColorConverter.loadImage. The result is stored under a fixed table key and later
        // returned by loadImage.
        resources.put(stringTable[44], ColorConverter.loadImage(ResourceLocator2.getBasedResourceUrl((String)source.get(stringTable[84]))));
        resources.put(stringTable[34], ColorConverter.loadImage(ResourceLocator2.getBasedResourceUrl((String)source.get(stringTable[82]))));
        resources.put(stringTable[13], ColorConverter.loadImage(ResourceLocator2.getBasedResourceUrl((String)source.get(stringTable[21]))));
        resources.put(stringTable[48], ColorConverter.loadImage(ResourceLocator2.getBasedResourceUrl((String)source.get(stringTable[74]))));
        resources.put(stringTable[70], ColorConverter.loadImage(ResourceLocator2.getBasedResourceUrl((String)source.get(stringTable[69]))));
    }

    /**
     * Returns the array stored by loadConfig's split, or null when the section or its character
     * entry is missing.
     */
    public static String[] getSectionOneChars() {
        return sectionOne == null?null:(String[])sectionOne.get(stringTable[1]);
    }

    public static int getSectionOneSize() {
        // Parses the stored text as a decimal int. A present but non-numeric value throws
        // NumberFormatException; an absent section or entry gives 18.
        return sectionOne == null?defaultSize:(sectionOne.containsKey(stringTable[23])?Integer.parseInt((String)sectionOne.get(stringTable[23])):defaultSize);
    }

    public static boolean isSectionOneActive() {
        // Active unless the stored flag equals the table string at index 38, ignoring case. A
        // missing section or missing flag counts as active.
        return sectionOne == null?true:(!sectionOne.containsKey(stringTable[78])?true:!((String)sectionOne.get(stringTable[78])).equalsIgnoreCase(stringTable[38]));
    }

    /**
     * The name entry is never written by loadConfig directly, so it can only come from what parse2
     * places into the section.
     */
    public static String getSectionOneName() {
        return sectionOne == null?null:(String)sectionOne.get(stringTable[81]);
    }

    /**
     * Unchecked cast of whatever list parseNested produced. Element types are not verified here.
     */
    public static ArrayList<ConfigMap> getSectionOneEntries() {
        return sectionOne == null?null:(ArrayList)sectionOne.get(stringTable[37]);
    }

    /**
     * Non-null only if loadConfig parsed an options tree for section one.
     */
    public static ConfigMap getSectionOneOptions() {
        return sectionOne == null?null:(ConfigMap)sectionOne.get(stringTable[35]);
    }

    /**
     * The section-two getters mirror section one's, reading the same table keys from sectionTwo.
     */
    public static String[] getSectionTwoChars() {
        return sectionTwo == null?null:(String[])sectionTwo.get(stringTable[1]);
    }

    public static int getSectionTwoSize() {
        return sectionTwo == null?defaultSize:(sectionTwo.containsKey(stringTable[23])?Integer.parseInt((String)sectionTwo.get(stringTable[23])):defaultSize);
    }

    public static boolean isSectionTwoActive() {
        return sectionTwo == null?true:(!sectionTwo.containsKey(stringTable[78])?true:!((String)sectionTwo.get(stringTable[78])).equalsIgnoreCase(stringTable[38]));
    }

    public static String getSectionTwoName() {
        return sectionTwo == null?null:(String)sectionTwo.get(stringTable[81]);
    }

    public static ArrayList<ConfigMap> getSectionTwoEntries() {
        return sectionTwo == null?null:(ArrayList)sectionTwo.get(stringTable[37]);
    }

    public static ConfigMap getSectionTwoOptions() {
        return sectionTwo == null?null:(ConfigMap)sectionTwo.get(stringTable[35]);
    }

    /**
     * The character array is looked up under table index 57.
     */
    public static String[] getSectionThreeChars() {
        return sectionThree == null?null:(String[])sectionThree.get(stringTable[57]);
    }

    public static int getSectionThreeSize() {
        return sectionThree == null?defaultSize:(sectionThree.containsKey(stringTable[23])?Integer.parseInt((String)sectionThree.get(stringTable[23])):defaultSize);
    }

    public static boolean isSectionThreeActive() {
        return sectionThree == null?true:(!sectionThree.containsKey(stringTable[78])?true:!((String)sectionThree.get(stringTable[78])).equalsIgnoreCase(stringTable[38]));
    }

    public static String getSectionThreeName() {
        return sectionThree == null?null:(String)sectionThree.get(stringTable[81]);
    }

    public static ArrayList<ConfigMap> getSectionThreeEntries() {
        return sectionThree == null?null:(ArrayList)sectionThree.get(stringTable[37]);
    }

    public static ConfigMap getSectionThreeOptions() {
        return sectionThree == null?null:(ConfigMap)sectionThree.get(stringTable[35]);
    }

    public static String[] getSectionFourChars() {
        return sectionFour == null?null:(String[])sectionFour.get(stringTable[1]);
    }

    public static int getSectionFourSize() {
        return sectionFour == null?defaultSize:(sectionFour.containsKey(stringTable[23])?Integer.parseInt((String)sectionFour.get(stringTable[23])):defaultSize);
    }

    public static boolean isSectionFourActive() {
        return sectionFour == null?true:(!sectionFour.containsKey(stringTable[78])?true:!((String)sectionFour.get(stringTable[78])).equalsIgnoreCase(stringTable[38]));
    }

    public static String getSectionFourName() {
        return sectionFour == null?null:(String)sectionFour.get(stringTable[81]);
    }

    public static ArrayList<ConfigMap> getSectionFourEntries() {
        return sectionFour == null?null:(ArrayList)sectionFour.get(stringTable[37]);
    }

    /**
     * Section five's getters begin here; they read sectionFive, which only loadConfig creates.
     */
    public static String[] getSectionFiveChars() {
        return sectionFive == null?null:(String[])sectionFive.get(stringTable[1]);
    }

    public static int getSectionFiveSize() {
        // Looks up presence under table index 63, then parses the value stored under index 23.
        return sectionFive == null?defaultSize:(sectionFive.containsKey(stringTable[63])?Integer.parseInt((String)sectionFive.get(stringTable[23])):defaultSize);
    }

    public static boolean isSectionFiveActive() {
        if(sectionFive == null) {
            return true;
        } else if(!sectionFive.containsKey(stringTable[50])) {
            return true;
        } else {
            // Compares the value under index 78 with the table string at index 11, ignoring case;
            // a match means inactive.
            return !((String)sectionFive.get(stringTable[78])).equalsIgnoreCase(stringTable[11]);
        }
    }

    public static String getSectionFiveName() {
        return sectionFive == null?null:(String)sectionFive.get(stringTable[81]);
    }

    public static ArrayList<ConfigMap> getSectionFiveEntries() {
        return sectionFive == null?null:(ArrayList)sectionFive.get(stringTable[37]);
    }

    /**
     * Returns whatever sits under the options key in sectionFive. loadConfig stores no options
     * tree for this section.
     */
    public static ConfigMap getSectionFiveOptions() {
        return sectionFive == null?null:(ConfigMap)sectionFive.get(stringTable[35]);
    }

    public static String[] getSectionSixChars() {
        return sectionSix == null?null:(String[])sectionSix.get(stringTable[1]);
    }

    public static int getSectionSixSize() {
        return sectionSix == null?defaultSize:(sectionSix.containsKey(stringTable[23])?Integer.parseInt((String)sectionSix.get(stringTable[23])):defaultSize);
    }

    public static boolean isSectionSixActive() {
        return sectionSix == null?true:(!sectionSix.containsKey(stringTable[78])?true:!((String)sectionSix.get(stringTable[78])).equalsIgnoreCase(stringTable[38]));
    }

    public static String getSectionSixName() {
        return sectionSix == null?null:(String)sectionSix.get(stringTable[81]);
    }

    /**
     * The entries list is read under table index 87.
     */
    public static ArrayList<ConfigMap> getSectionSixEntries() {
        return sectionSix == null?null:(ArrayList)sectionSix.get(stringTable[87]);
    }

    public static String[] getSectionSevenChars() {
        return sectionSeven == null?null:(String[])sectionSeven.get(stringTable[1]);
    }

    public static int getSectionSevenSize() {
        return sectionSeven == null?defaultSize:(sectionSeven.containsKey(stringTable[23])?Integer.parseInt((String)sectionSeven.get(stringTable[23])):defaultSize);
    }

    public static boolean isSectionSevenActive() {
        return sectionSeven == null?true:(!sectionSeven.containsKey(stringTable[78])?true:!((String)sectionSeven.get(stringTable[78])).equalsIgnoreCase(stringTable[38]));
    }

    public static String getSectionSevenName() {
        return sectionSeven == null?null:(String)sectionSeven.get(stringTable[81]);
    }

    public static ArrayList<ConfigMap> getSectionSevenEntries() {
        return sectionSeven == null?null:(ArrayList)sectionSeven.get(stringTable[37]);
    }

    /**
     * Like section five, section seven's options can come only from what parse2 stored, since
     * loadConfig parses no tree for it.
     */
    public static ConfigMap getSectionSevenOptions() {
        return sectionSeven == null?null:(ConfigMap)sectionSeven.get(stringTable[35]);
    }

    public static String[] getSectionEightChars() {
        return sectionEight == null?null:(String[])sectionEight.get(stringTable[1]);
    }

    public static int getSectionEightSize() {
        return sectionEight == null?defaultSize:(sectionEight.containsKey(stringTable[23])?Integer.parseInt((String)sectionEight.get(stringTable[23])):defaultSize);
    }

    public static boolean isSectionEightActive() {
        return sectionEight == null?true:(!sectionEight.containsKey(stringTable[78])?true:!((String)sectionEight.get(stringTable[78])).equalsIgnoreCase(stringTable[38]));
    }

    public static String getSectionEightName() {
        return sectionEight == null?null:(String)sectionEight.get(stringTable[81]);
    }

    public static ArrayList<ConfigMap> getSectionEightEntries() {
        return sectionEight == null?null:(ArrayList)sectionEight.get(stringTable[37]);
    }

    public static ConfigMap getSectionEightOptions() {
        // The options value is read under table index 53 and cast to ConfigMap.
        return sectionEight == null?null:(ConfigMap)sectionEight.get(stringTable[53]);
    }

    public static String[] getSectionNineChars() {
        return sectionNine == null?null:(String[])sectionNine.get(stringTable[1]);
    }

    public static int getSectionNineSize() {
        return sectionNine == null?defaultSize:(sectionNine.containsKey(stringTable[23])?Integer.parseInt((String)sectionNine.get(stringTable[23])):defaultSize);
    }

    public static boolean isSectionNineActive() {
        return sectionNine == null?true:(!sectionNine.containsKey(stringTable[78])?true:!((String)sectionNine.get(stringTable[78])).equalsIgnoreCase(stringTable[38]));
    }

    public static String getSectionNineName() {
        // The name is read under table index 9.
        return sectionNine == null?null:(String)sectionNine.get(stringTable[9]);
    }

    public static ArrayList<ConfigMap> getSectionNineEntries() {
        return sectionNine == null?null:(ArrayList)sectionNine.get(stringTable[37]);
    }

    /**
     * Last getter; null unless sectionNine exists and holds a ConfigMap under the options key.
     */
    public static ConfigMap getSectionNineOptions() {
        return sectionNine == null?null:(ConfigMap)sectionNine.get(stringTable[35]);
    }
}
