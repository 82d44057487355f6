/*
 * A filter that accepts every non-null object and matches any other filter, including null.
 */
package unnamed;

import annotations.Nullable2;

class NotNullMatcher implements Filter2
{
    @Override
    public boolean matches(@Nullable2 Object object)
    {
        return object != null;
    }

    @Override
    public boolean matchesFilter(@Nullable2 Filter2 other)
    {
        return true;
    }
}
