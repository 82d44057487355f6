/*
 * Setting that remembers the ParentNode owning it and shows itself by its key.
 */
package unnamed;

class NamedLabel extends Setting
{
    final ParentNode owner;
    
    NamedLabel(ParentNode owner, String key)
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
