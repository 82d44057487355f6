/*
 * Wraps an AWT Cursor with a label, built either from a cursor type code or from an image scaled
 * to 32 by 32 with a given hotspot. It also holds a static mode value that Cursor3D reads and
 * writes through getMode, setMode and getModeCode. Class loading sets the mode to 83, fills a
 * four-entry string table used for log text and the cursor name, and then creates the shared
 * instance from type 0.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

public class CursorImage
{
    private String label = "";
    private Cursor cursor = null;
    private Dimension size = new Dimension();
    public static CursorImage instance;

    
    public void setLabel(String label)
    {
        this.label = label;
    }
    
    public String getLabel()
    {
        return label;
    }
    
    public Cursor getCursor()
    {
        return cursor;
    }
    
    /**
     * Passes mode straight to the AWT Cursor constructor as a cursor type; the label stays empty.
     */
    public CursorImage(final int mode) 
    {
        cursor = new Cursor(mode);
    }
    
    /**
     * Returns the Toolkit image for the URL, or logs and returns null if the call throws; a
     * Toolkit image may still be loading when it is returned.
     */
    private static Image loadImage(URL url)
    {
        try
        {
            Toolkit defaultToolkit = Toolkit.getDefaultToolkit();
            return defaultToolkit.getImage(url);
        }
        catch(Exception e)
        {
            LogUtil.logger.error(CursorImage.strings[1] + url + "");
            LogUtil.logger.error(LogUtil.getStackTrace(e));
            
            return null;
        }
    }
    
    public CursorImage(URL imgUrl, Point centerPoint, String label)
    {
        // A null URL is only logged, so the cursor stays null and the label stays empty.
        if(imgUrl == null)
        {
            LogUtil.logger.error(CursorImage.strings[2] + label + CursorImage.strings[3]);
        }
        else
        {
            Toolkit defaultToolkit = Toolkit.getDefaultToolkit();
            BufferedImage imgObj = null;

            try
            {
                imgObj = ImageIO.read(imgUrl);
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            
            // The image is scaled to 32 by 32 before it becomes a custom cursor with centerPoint
            // as its hotspot.
            Image scaledImg = imgObj.getScaledInstance(32, 32, Image.SCALE_DEFAULT);
            
            cursor = defaultToolkit.createCustomCursor(scaledImg, centerPoint, CursorImage.strings[0]);
            this.label = label;     
        }
    }
    
    private static int mode;
    
    public static void setMode(int mode)
    {
        CursorImage.mode = mode;
    }
    
    public static int getMode()
    {
        return mode;
    }
    
    public static int getModeCode()
    {
        // Maps any nonzero mode to 0 and mode 0 to 77, so the value 83 set at loading gives 0.
        return (getMode() != 0) ? 0 : 77;
    }

    
    private static final String[] strings;
    
    
    static
    {
        // Sets the mode before the table is built and creates the instance only after the table is
        // assigned. The loop reads the data in two passes, each with its own part length and key.
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 6;
        setMode(83);
        int pos = -1;
        int key = 51;
        boolean secondPart = false;
        
        while (true)
        {
            ++pos;
            decoded[count++] = decode(data.substring(pos, pos + partLength), key);
            pos += partLength;
            
            if (pos < dataLength)
            {
                partLength = data.charAt(pos);
            }
            else if (!secondPart)
            {
                data = "";
                dataLength = data.length();
                partLength = 10;
                pos = -1;
                key = 92;
                secondPart = true;
            }
            else
            {
                break;
            }
        }
        
        strings = decoded;
        instance = new CursorImage(0);
    }
    
    // Decodes one part of the string table.
    private static String decode(final String part, final int key)
    {
        char[] chars = part.toCharArray();
        int index = 0;
        
        do
        {
            int mask;
            switch (index % 7)
            {
                case 0:
                    mask = 6;
                    break;
                case 1:
                    mask = 81;
                    break;
                case 2:
                    mask = 123;
                    break;
                case 3:
                    mask = 12;
                    break;
                case 4:
                    mask = 62;
                    break;
                case 5:
                    mask = 53;
                    break;
                default:
                    mask = 68;
                    break;
            }
            // Same scheme as in Cursor3D, but with its own seven masks.
            chars[index] = (char)(chars[index] ^ (key ^ mask));
            index++;
        }
        while (index < chars.length);
        
        return new String(chars).intern();
    }
}
