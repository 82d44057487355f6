/*
 * UnsupportedOperationException subtype that can be thrown with or without a message.
 */
package unnamed;

public class UnsupportedFeatureException extends UnsupportedOperationException
{

    public UnsupportedFeatureException()
    {
    }

    public UnsupportedFeatureException(String s)
    {
        super(s);
    }
}
