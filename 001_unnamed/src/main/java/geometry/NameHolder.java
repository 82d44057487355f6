/*
 * Holds one static string, which the initializer sets to a fixed literal at class load and which
 * setText can replace.
 */
package geometry;

public class NameHolder {
    
    private NameHolder () { }
    
    public static void setText(final String text) {
        NameHolder.text = text;
    }
    
    public static String getText() {
        return text;
    }
    
    static {
        if (getText() == null) { setText("sUiZV"); }
    }
   
    private static String text;
    
}
