/*
 * Background task that runs the base setup and then passes its two flags, and itself as the
 * progress sink, to the source model's apply method; it returns null.
 */
package unnamed;

class DelegateTask extends ProgressTask
{
    private final ActiveModel source;
    private final boolean flag;
    private final boolean deep;

    DelegateTask(ProgressPanel target, ActiveModel source, boolean flag, boolean deep)
    {
        super(target);
        this.source = source;
        this.flag = flag;
        this.deep = deep;
    }

    @Override
    public Integer doInBackground()
    {
        super.doInBackground();
        this.source.apply(this.flag, this.deep, this);
        return null;
    }
}
