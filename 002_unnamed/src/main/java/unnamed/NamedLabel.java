package unnamed;

class NamedLabel extends Setting
{
    final LabelOwner owner;
    
    NamedLabel(LabelOwner owner, String key)
    {
        super(key);
        this.owner = owner;
    }
    
    @Override
    public String toString()
    {
        return this.getKey();
    }
}
