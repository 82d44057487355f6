/*
 * Writes a report of the controller's changed items to a file the user picks, then offers to open
 * the containing folder. actionPerformed returns early without a controller or a usable path.
 * Otherwise it writes one header line, then one line per item, logs the file and asks whether to
 * open its folder. Every fixed text, suffix and format pattern is taken by index from the strings
 * table that the static block fills at class load.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.Logger;

class ExportReportAction extends AbstractAction
{

    /**
     * Filled once by the static block; the code reads every index from 0 to 19.
     */
    private static final String strings[];

    final MainFrame2 panel;

    ExportReportAction(MainFrame2 frame, String s)
    {
        super(s);
        panel = frame;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        Diagnostics diagnostics[] = MainFrame2.getNsCache();
        if(panel.controller == null)
            return;
        Path path = PathChooser.chooseFileWithOptions(LocalizedString.format(strings[8], new Object[0]), null, strings[1], AppContext3.getInstance().getMainFrame(), JFileChooser.FILES_ONLY, null, true);
        // A cancelled chooser gives null, and a path whose parent fails isValidDirectory is turned
        // into null, so both cases stop at the next check.
        if(path != null && !FileUtils2.isValidDirectory(path.getParent()))
            path = null;
        if(path == null)
            return;
        String s = path.toFile().getAbsolutePath();
        // Cuts the suffix off when the chosen name already ends with it, so it is appended exactly
        // once when the File is built.
        if(s.endsWith(strings[15]))
            s = s.substring(0, s.length() - strings[15].length());
        // Insertion order is kept, so the header columns follow the order of the puts; the values
        // are joined with no separator.
        Map map = new LinkedHashMap();
        map.put(strings[2], strings[10]);
        map.put(strings[0], strings[4]);
        map.put(strings[3], strings[17]);
        map.put(strings[19], strings[5]);
        map.put(strings[9], strings[6]);
        File file = new File((new StringBuilder(String.valueOf(s))).append(strings[15]).toString());
        try(BufferedWriter writer = new BufferedWriter(new FileWriter(file)))
        {
            String s1 = String.join("", map.values());
            writer.write((new StringBuilder(String.valueOf(s1))).append("\n").toString());
            List list = panel.controller.getChangedItems();
            // An empty change list leaves a file holding just the header line.
            if(!CollectionUtil.isEmpty((Collection)list))
            {
                Iterator iterator = list.iterator();
                // without diagnostics the first entry is taken before hasNext is asked
                if(diagnostics == null || iterator.hasNext())
                {
                    do
                    {
                        Entity2 entity2 = (Entity2)iterator.next();
                        List list1 = new ArrayList();
                        String s2 = entity2.getName();
                        // A null field becomes empty text, since String.join would otherwise write
                        // the word null into the row.
                        list1.add(s2 != null ? s2 : "");
                        // Ratios are written as percentages: a ratio of 0.25 reaches the pattern
                        // as 25.0. Z and Y share one pattern, and the columns run name, X, Z, Y,
                        // description.
                        s2 = String.format(strings[7], new Object[] {
                            Double.valueOf(100D * entity2.getRatioX())
                        });
                        list1.add(s2 != null ? s2 : "");
                        s2 = String.format(strings[12], new Object[] {
                            Double.valueOf(100D * entity2.getRatioZ())
                        });
                        list1.add(s2 != null ? s2 : "");
                        s2 = String.format(strings[12], new Object[] {
                            Double.valueOf(100D * entity2.getRatioY())
                        });
                        list1.add(s2 != null ? s2 : "");
                        s2 = entity2.getDescription();
                        list1.add(s2 != null ? s2 : "");
                        String s3 = String.join("", list1);
                        writer.write((new StringBuilder(String.valueOf(s3))).append("\n").toString());
                    } while(iterator.hasNext());
                }
            }
        }
        catch(IOException e)
        {
            // Returning here skips the success log and the open-folder dialog.
            Log.Logs.error((new StringBuilder(strings[13])).append(Log.describe(e)).toString());
            return;
        }
        Logger logger = Log.Logs;
        String s4 = strings[16];
        logger.info((new StringBuilder(s4)).append(file).toString());
        Path path1 = file.toPath().getParent();
        String s5 = (new StringBuilder(String.valueOf(LocalizedString.format(strings[14], new Object[0])))).append(path1).append("\n").append(LocalizedString.format(strings[18], new Object[0])).toString();
        // Only Yes opens the folder; No or closing the dialog leaves it closed.
        int i = JOptionPane.showConfirmDialog(panel, s5, strings[11], JOptionPane.YES_NO_OPTION);
        if(i == JOptionPane.YES_OPTION)
            Browser.openDirectory(path1);
    }

    /**
     * Fills the table from two encoded runs. Each run is cut into chunks, the first of a fixed
     * length and each later one sized by the char just before it. Every char is XORed with the
     * run's seed combined with a key chosen by its index modulo 7. The first run starts at length
     * 39 with seed 113 and the second at 31 with seed 101; the table is stored once the second run
     * is used up.
     */
    static 
    {
        String decoded[] = new String[20];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char length = '\'';
        int position = -1;
        int seed = 113;
        boolean lastBlock = false;
        do
        {
            position++;
            char chars[] = data.substring(position, position + length).toCharArray();
            int index = 0;
            do
            {
                int key;
                switch(index % 7)
                {
                case 0: // '\0'
                    key = 73;
                    break;

                case 1: // '\001'
                    key = 105;
                    break;

                case 2: // '\002'
                    key = 31;
                    break;

                case 3: // '\003'
                    key = 24;
                    break;

                case 4: // '\004'
                    key = 87;
                    break;

                case 5: // '\005'
                    key = 74;
                    break;

                default:
                    key = 104;
                    break;
                }
                chars[index] = (char)(chars[index] ^ (seed ^ key));
                index++;
            } while(index < chars.length);
            decoded[count++] = (new String(chars)).intern();
            position += length;
            // When data remains, the char at this position is the next chunk's length, and the
            // position++ at the loop head steps past it.
            if(position < dataLength)
            {
                length = data.charAt(position);
                continue;
            }
            if(lastBlock)
                break;
            data = "";
            dataLength = data.length();
            length = '\037';
            position = -1;
            seed = 101;
            lastBlock = true;
        } while(true);
        strings = decoded;
    }
}
