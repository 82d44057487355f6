/*
 * Wraps one Projector3 as a Change and guarantees it is never null. The constructor rejects a null
 * argument through Objects.requireNonNull, passing the message built in the static initializer,
 * and getContext hands back that same reference for the holder's whole life.
 */
package unnamed;

import annotations.NonNull;

import java.util.Objects;

public class ContextHolder extends Change {
    @NonNull
    private final Projector3 context;

    /**
     * Built once at class load and used only as the null-check message.
     */
    private static final String nullMessage;

    static {
        // Decodes the XOR-encoded null-check message.
        String s = "";
        char[] chars = s.toCharArray();
        int k = chars.length;
        int j = 8;
        int i1 = 0;
        do {
            int n;
            switch (i1 % 7) {
                case 0: {
                    n = 112;
                    break;
                }
                case 1: {
                    n = 103;
                    break;
                }
                case 2: {
                    n = 43;
                    break;
                }
                case 3: {
                    n = 78;
                    break;
                }
                case 4: {
                    n = 23;
                    break;
                }
                case 5: {
                    n = 40;
                    break;
                }
                default:{
                    n = 35;
                    break;
                }
            }
            // The mask cycles through seven values by character position, combined with the fixed
            // key j.
            chars[i1] = (char)(chars[i1] ^ (j ^ n));
            i1++;
        } while (k > i1);
        
        nullMessage = new String(chars).intern();
    }
    public ContextHolder(@NonNull Projector3 ramp) {
        // A null ramp throws NullPointerException carrying nullMessage, so the final field can
        // never hold null.
        this.context = Objects.requireNonNull(ramp, nullMessage);
    }

    @NonNull
    public Projector3 getContext() {
        return this.context;
    }
}
