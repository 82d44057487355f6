/*
 * Background task that makes each element of its list, cast to Entity2, fire an
 * APPEARANCE_MODIFIED change with false as the second argument, then returns 0.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

class AppearanceTask extends ProgressTask
{
    private final List items;

    AppearanceTask(List items)
    {
        this.items = items;
    }

    @Override
    public Integer doInBackground()
    {
        if (!CollectionUtil.isEmpty(items))
        {
            Iterator iterator = items.iterator();
            while (iterator.hasNext())
            {
                // Each element must be an Entity2, or the cast throws and the loop stops.
                Entity2 entity = (Entity2) iterator.next();
                entity.fireChange(ChangeType.APPEARANCE_MODIFIED, false);
            }
        }

        return 0;
    }
}
