/*
 * Measures, once at class load, the default-charset byte length of a fixed signature string.
 */
package app.ams;

public final class AmsSignatureLength
{

    public AmsSignatureLength()
    {
    }

    static 
    {
        int length = "SAMSUNG AMS".getBytes().length;
    }
}
