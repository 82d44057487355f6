/*
 * Progress task that runs the base handling and then forwards a non-null fraction and a non-null
 * message to the listener when one is attached; each argument is checked for null on its own.
 */
package unnamed;

import annotations.Nullable2;

class ProgressMessageTask extends ProgressTask
{
    final FileDocument target;

    ProgressMessageTask(FileDocument target, ProgressPanel target1)
    {
        super(target1);
        this.target = target;
    }


    @Override
    public void accept(@Nullable2 Float message, @Nullable2 String value)
    {
        super.accept(message, value);
        if (message != null && this.listener != null)
        {
            this.listener.setFraction(message.floatValue());
        }
        if (value != null && this.listener != null)
        {
            this.listener.setMessage(value);
        }
    }
}
