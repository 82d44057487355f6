/*
 * Holds the result of resolving one rule node: the matched element, its text and a collapsed flag,
 * which RuleManager's resolve and apply methods fill in and getDisplayText joins for display.
 */
package unnamed;

import annotations.Nullable2;

public class RuleOutcome
{
    public static final String KEY;
    
    /**
     * Left null by applySetFlag, which fills only text.
     */
    public @Nullable2 PropertyKey element;
    public @Nullable2 String       text;
    /**
     * Set only by resolveBubble, for PropertyKey.NONE or a setting whose visibility is COLLAPSED.
     */
    public boolean               collapsed = false;

    @Nullable2
    public String getDisplayText()
    {
        if( element == null )
            return null;
        
        // A null text is appended as the word null by Java string concatenation.
        return element.getName()
             +strings[ 1 ]
              +text;
    }
private static final String[] strings;
static{
    // Filled once at class load; KEY takes entry 0, and getDisplayText puts entry 1 between name
    // and text.
    String[] t_strings = new String[2];
    int t_nextEntry = 0;
    String data = "";
    int next = data.length();
    char key = 2;
    int index = -1;
    while( true ){
        index++;
        char chars[] = data.substring( index, index + key ).toCharArray();
        int caret = 0;
        do{
            int mask;
            switch( caret % 7 ){
                case 0: mask = 45; break;
                case 1: mask = 48; break;
                case 2: mask = 76; break;
                case 3: mask = 13; break;
                case 4: mask = 102; break;
                case 5: mask = 34; break;
                default: mask = 28; break;
            }
            chars[ caret ] = ( char )( chars[ caret ] ^ ( 16 ^ mask ) );
        } while( ++caret < chars.length );
        t_strings[ t_nextEntry++ ] = new String( chars ).intern();
        if( ( index += key ) < next ){
            key = data.charAt( index );
            continue;
        }
        break;
    }
    strings = t_strings;
    KEY = strings[ 0 ];
}
}
