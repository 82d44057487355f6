/*
 * Unchecked exception carrying a LoadStatus and an optional cause; getMessage puts a fixed prefix
 * in front of the message given at construction.
 */
package unnamed;

import annotations.Nullable2;

public class ProgramException extends RuntimeException
{

    private final LoadStatus details;

    public ProgramException(String s, LoadStatus status)
    {
        // Delegates with a null cause, so getCause returns null for this form.
        this(s, status, null);
    }

    public ProgramException(String s, LoadStatus status, @Nullable2 Throwable cause)
    {
        super(s, cause);
        details = status;
    }

    public LoadStatus getDetails()
    {
        return details;
    }

    @Override
    public String getMessage()
    {
        // The prefix is added on each call; Throwable's toString goes through getMessage, so it
        // shows the prefix too, and a null message comes out as the prefix followed by null.
        return (new StringBuilder(messagePrefix)).append(super.getMessage()).toString();
    }

    private static final String messagePrefix;

    /**
     * Builds the prefix once at class load by XORing each char with 85 combined with a key that
     * cycles through seven values by position.
     */
    static 
    {
        char chars[] = "".toCharArray();
        int index = 0;
        do
        {
            int key;
            switch(index % 7)
            {
            case 0: // '\0'
                key = 102;
                break;

            case 1: // '\001'
                key = 22;
                break;

            case 2: // '\002'
                key = 62;
                break;

            case 3: // '\003'
                key = 77;
                break;

            case 4: // '\004'
                key = 99;
                break;

            case 5: // '\005'
                key = 83;
                break;

            default:
                key = 33;
                break;
            }
            chars[index] = (char)(chars[index] ^ (85 ^ key));
            index++;
        } while(index < chars.length);
        messagePrefix = (new String(chars)).intern();
    }
}
