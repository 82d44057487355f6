/*
 * Tracks DataNode2 objects against a byte budget, keeping a running total of their reported sizes.
 * Each entry carries a flag: true makes it an eviction candidate, false keeps it out of eviction
 * scans. evict first applies the requested removals or flag changes, then, once the total reaches
 * the limit, clears data from flagged entries until the overshoot is covered. getInstance yields
 * the shared instance only when ENABLED is set.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javafx.util.Pair;

public class MemoryBudgetCache
{
    public static final boolean ENABLED = false;
    public static final long DEFAULT_LIMIT = 1000000000;
    public long limit;
    private Map<DataNode2, Boolean> entries;
    public long currentSize;
    private static MemoryBudgetCache instance;
    private static final String DEBUG_TEXT;

    public static MemoryBudgetCache getInstance() { return ENABLED ? instance : null; }
    public static long sharedLimit = DEFAULT_LIMIT;
    static
    {
        // decode the debug text
        char[] chars = "".toCharArray();
        int i = 0;
        do
        {
            int mask;
            switch (i % 7)
            {
                case 0: mask = 6; break;
                case 1: mask = 112; break;
                case 2: mask = 5; break;
                case 3: mask = 55; break;
                case 4: mask = 119; break;
                case 5: mask = 53; break;
                default: mask = 57; break;
            }
            chars[i] = (char) (chars[i] ^ (55 ^ mask));
            i++;
        }
        while (i < chars.length);
        DEBUG_TEXT = new String(chars).intern();
    }


    public MemoryBudgetCache(long limit)
    {
        this.limit = 0;
        currentSize = 0;
        entries = new HashMap<DataNode2, Boolean>();

        setLimit(limit);
    }

    public void setLimit(long limit)
    {
        this.limit = limit;
    }

    public void add(DataNode2 entity)
    {
        // A node already present is ignored, so its size is never counted twice.
        if(entries.containsKey(entity)) return;

        entries.put(entity, true);
        currentSize += entity.getByteSize();
    }

    /**
     * static2 true removes the node; false marks it so eviction scans pass over it, and a node not
     * yet tracked gets an entry without its size being added.
     */
    public void add(DataNode2 entity, boolean static2)
    {
        List<Pair<DataNode2, Boolean>> stackedEntities = new ArrayList<Pair<DataNode2, Boolean>>();
        stackedEntities.add(new Pair<DataNode2, Boolean>(entity, static2));
        evict(stackedEntities);
    }

    public void evict(List<Pair<DataNode2, Boolean>> nodes)
    {
        if(CollectionUtil.isEmptyValue((Collection)nodes)) return;
        
        for(Pair<DataNode2, Boolean> pair : nodes)
        {
            boolean rm = pair.getValue();
            DataNode2 entity = pair.getKey();
            if(rm)
            {
                remove(entity);
            } else {
                entries.put(entity, false);
            }
        }
        
        // return if still in budget
        if(currentSize < limit) return;

        List<DataNode2> removeList = new ArrayList<DataNode2>();
        long diff = currentSize - limit;

        // make a list of which nodes to remove
        Iterator<Map.Entry<DataNode2,Boolean>> iter = entries.entrySet().iterator();
        while (iter.hasNext()) 
        {
            Map.Entry<DataNode2, Boolean> pair = iter.next();

            boolean pinned = pair.getValue();
            DataNode2 e = pair.getKey();

            if(!pinned) continue;
            
            removeList.add(e);

            // stop as soon as enough objects have been found
            diff -= e.getByteSize();
            if(diff < 0)
            {
                Logs.logger.debug(DEBUG_TEXT);
                break;
            }
        }

        // actually remove now
        for(DataNode2 e : removeList)
        {
            remove(e);
        }

    }

    private void remove(DataNode2 e)
    {        
        entries.remove(e);        
        // Unloaded nodes leave the map but subtract nothing; the size is read before clearData so
        // the subtraction matches what was counted.
        if(!e.isLoaded()) return;
        int byteSize = e.getByteSize();
        e.clearData();
        
        currentSize -= byteSize;
    }
}
