/*
 * Background task that shows a progress panel with the decoded label and attaches a forward action
 * to the panel's button. It then runs TaskRunner.applyTo on the source model with its flag, ratio
 * and bounds, passing itself as the progress sink with a scale of 100 and true as the last
 * argument. Exceptions from that call are printed. Whether or not the call fails, the task then
 * sets progress to 100, publishes 100 and stops the listener.
 */
package unnamed;

class PipelineTask extends ProgressTask
{
    private final ActiveModel source;
    private final boolean flag;
    private final float ratio;
    private final double lower;
    private final double upper;
    /**
     * A single string built by the static block and used as the panel's message.
     */
    private static final String label;

    // Decodes the task label
    static
    {
        // This uses the same per-char scheme as the message tables, but for one string with no
        // length prefixes: each char is XORed with 15 ^ salt, and the salt is chosen by index mod
        // 7.
        char[] chars = "".toCharArray();
        int charCount = chars.length;
        int index = 0;
        int limit = charCount;
        char[] buffer = chars;
        int key = 15;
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
            if (checkEnd == 0)
            {
                int xorKey = key;
                char[] target = buffer;
                int position = index;
                while (true)
                {
                    char original = target[position];
                    int salt;
                    switch (index % 7)
                    {
                        // Index 0 gives salt 53, so its mask is 15 ^ 53 = 58.
                        case 0:
                            salt = 53;
                            break;
                        case 1:
                            salt = 125;
                            break;
                        case 2:
                            salt = 70;
                            break;
                        case 3:
                            salt = 89;
                            break;
                        case 4:
                            salt = 66;
                            break;
                        case 5:
                            salt = 115;
                            break;
                        default:
                            salt = 35;
                            break;
                    }
                    target[position] = (char) (original ^ (xorKey ^ salt));
                    index++;
                    if (key != 0)
                    {
                        break;
                    }
                    xorKey = key;
                    target = buffer;
                    position = key;
                }
                checkEnd = 1;
                continue;
            }
            if (limit <= index)
            {
                label = new String(buffer).intern();
                break;
            }
            checkEnd = 0;
        }
    }

    PipelineTask(ProgressPanel panel, ActiveModel source, boolean flag, float ratio, double lower, double upper)
    {
        super(panel);
        this.source = source;
        this.flag = flag;
        this.ratio = ratio;
        this.lower = lower;
        this.upper = upper;
    }

    @Override
    public Integer doInBackground()
    {
        super.doInBackground();
        // Publishes 0 before the work and 100 after it, so the panel reaches 100 even if applyTo
        // throws.
        this.publish(0);
        if (this.listener != null)
        {
            this.listener.update(true, true, true, LocalizedString.format(label, new Object[0]), 0);
            PipelineForwardAction action = new PipelineForwardAction(this, "");
            this.listener.setButtonAction(action);
        }
        try
        {
            // The 100.0f scale passed here matches the 100 that is published once the call
            // returns.
            TaskRunner.applyTo(this.source, this.flag, this.ratio, this.lower, this.upper, this, 100.0f, true);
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
}
