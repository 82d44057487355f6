package unnamed;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;

import javax.swing.JOptionPane;

class ExportTask extends ProgressTask
{
    final AppUtils owner;
    private final FileNode settings3;
    private final double minValue;
    private final double maxValue;
    private final boolean verbose;
    private final LocalizedString titleText;
    private final String message3;
    private static final String[] messages;

    // Decodes the message table
    static
    {
        String[] decoded = new String[9];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '&';
        int offset = -1;
        outer:
        while (true)
        {
            int key = 7;
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            int mode = -1;
            while (true)
            {
                int currentMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int currentKey = key;
                int checkEnd;
                if (charCount <= 1)
                {
                    checkEnd = 0;
                } else
                {
                    checkEnd = 1;
                }
                while (true)
                {
                    if (checkEnd != 0)
                    {
                        if (limit <= index)
                        {
                            String text = new String(buffer).intern();
                            switch (currentMode)
                            {
                                case 0:
                                    decoded[count++] = text;
                                    if ((offset += chunkLength) < dataLength)
                                    {
                                        chunkLength = data.charAt(offset);
                                        break;
                                    }
                                    messages = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = text;
                                    if ((offset += chunkLength) < dataLength)
                                    {
                                        chunkLength = data.charAt(offset);
                                        continue outer;
                                    }
                                    data = "";
                                    dataLength = "".length();
                                    chunkLength = '\u000e';
                                    offset = -1;
                                    break;
                            }
                            key = 35;
                            offset++;
                            chunk = data.substring(offset, offset + chunkLength);
                            mode = 0;
                            break;
                        }
                        checkEnd = 0;
                        continue;
                    }
                    int xorKey = currentKey;
                    char[] target = buffer;
                    int position = index;
                    while (true)
                    {
                        char original = target[position];
                        int salt;
                        switch (index % 7)
                        {
                            case 0:
                                salt = 32;
                                break;
                            case 1:
                                salt = 47;
                                break;
                            case 2:
                                salt = 86;
                                break;
                            case 3:
                                salt = 105;
                                break;
                            case 4:
                                salt = 16;
                                break;
                            case 5:
                                salt = 82;
                                break;
                            default:
                                salt = 96;
                                break;
                        }
                        target[position] = (char) (original ^ (xorKey ^ salt));
                        index++;
                        if (currentKey != 0)
                        {
                            checkEnd = 1;
                            break;
                        }
                        xorKey = currentKey;
                        target = buffer;
                        position = currentKey;
                    }
                }
            }
        }
    }

    ExportTask(AppUtils owner, ProgressPanel panel, String message, FileNode settings3, LocalizedString titleText, double minValue, double maxValue, boolean verbose)
    {
        super(panel);
        this.owner = owner;
        this.message3 = message;
        this.settings3 = settings3;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.verbose = verbose;
        this.titleText = titleText;
    }

    @Override
    public Integer doInBackground()
    {
        super.doInBackground();
        this.publish(0);
        if (this.listener != null)
        {
            this.listener.update(true, true, true, LocalizedString.format(this.message3, new Object[0]), 0);
            ExportForwardAction action = new ExportForwardAction(this, "");
            this.listener.setButtonAction(action);
        }
        try
        {
            Path folder = Paths.get(this.settings3.getLocation().getPath());
            FileFormat2 format = FileFormat2.XYZ;
            String prefix = !CollectionUtil.isBlank(this.settings3.getBaseName()) ? this.settings3.getBaseName() : messages[3];
            Path output = folder.resolve(prefix + format.getExtension().getDottedExtension());
            int entityCount = this.settings3.getEntityCount();
            if (entityCount == 0)
            {
                JOptionPane.showMessageDialog(this.owner.getView().getFrame(), this.titleText.toString(), messages[6], JOptionPane.INFORMATION_MESSAGE);
            } else
            {
                double weight = 100.0 / entityCount;
                PointWriter writer = new PointWriter(output, format, this.minValue, this.maxValue, this.verbose, new Random());
                MutableFlag cancelled = new MutableFlag(false);
                this.settings3.forEachEntity(entity -> {
                    if (!this.isCancelling())
                    {
                        if (entity instanceof SolidBase solid) solid.scatterPoints(writer, this.listener, weight);
                        return;
                    }
                    this.setCancelable(true);
                    cancelled.set(true);
                });
                writer.close();
                if (cancelled.get())
                {
                    JOptionPane.showMessageDialog(this.owner.getView().getFrame(), messages[8], this.titleText.toString(), JOptionPane.INFORMATION_MESSAGE);
                    FileUtils2.delete(output);
                } else
                {
                    String text = messages[0] + output.toString();
                    text = text + messages[1];
                    if (JOptionPane.showConfirmDialog(this.owner.getView().getFrame(), text, this.titleText.toString(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                    {
                        this.setPercentDone(0);
                        Path outputFolder = folder.resolve(messages[2]).resolve(prefix);
                        boolean success = SegmentTracer.exportFile(folder.resolve(messages[4]), output, outputFolder, this, 100);
                        if (success)
                        {
                            JOptionPane.showMessageDialog(this.owner.getView().getFrame(), messages[7] + outputFolder.toString(), this.titleText.toString(), JOptionPane.INFORMATION_MESSAGE);
                        } else
                        {
                            JOptionPane.showMessageDialog(this.owner.getView().getFrame(), messages[5], this.titleText.toString(), JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
                }
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        this.setPercentDone(100);
        this.publish(100);
        if (this.listener != null)
        {
            this.listener.setRunning(false);
        }
        return null;
    }

    @Override
    public void onCompleted()
    {
    }
}
