/*
 * Holds a function that builds an Item5 from an ExportTask2 and a MultiValueStore, together with
 * an index and a name that identify it. create runs that function and, if it throws any Exception,
 * logs a warning naming the index and name plus the formatted exception and returns null. Callers
 * therefore must expect null from create.
 */
package unnamed;

import java.util.function.BiFunction;

class ComponentFactory2 {

    private final int index;
    final String name;
    /**
     * Set once by the constructor; any Exception it throws is caught by create.
     */
    private final BiFunction<ExportTask2, MultiValueStore, Item5> factory;

    /**
     * Filled once by the static initializer; create uses entries 0, 1 and 2 in that order as the
     * text around index and name in its warning.
     */
    private static final String[] messages;

    // decodes the obfuscated string table
    static {
        String[] decoded = new String[3];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 34;
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int position = 0;
            do {
                int mask;
                switch (position % 7) {
                    case 0: mask = 1; break;
                    case 1: mask = 60; break;
                    case 2: mask = 97; break;
                    case 3: mask = 125; break;
                    case 4: mask = 52; break;
                    case 5: mask = 75; break;
                    default: mask = 120; break;
                }
                chars[position] = (char) (chars[position] ^ (62 ^ mask));
                position++;
            } while (position < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset >= dataLength) {
                break;
            }
            chunkLength = data.charAt(offset);
        }
        messages = decoded;
    }
    
    ComponentFactory2(int index, String name, BiFunction<ExportTask2, MultiValueStore, Item5> factory) {
        this.index = index;
        this.name = name;
        this.factory = factory;
    }
    
    public Item5 create(ExportTask2 context, MultiValueStore args) {
        try {
            
            // A null result from the function is passed through unchanged, so a null return can
            // mean either no component or a caught failure.
            final Item5 component = factory.apply(context, args);
            return component;
            
        } catch (Exception e) { 
            
            // failures are logged and reported as a missing component
            Log.logger.warn(new StringBuilder(messages[0]).append(index).append(messages[1]).append(name).append(messages[2]).toString());
            Log.logger.error(Log.formatException(e));
            return null;
        }
    }
}
