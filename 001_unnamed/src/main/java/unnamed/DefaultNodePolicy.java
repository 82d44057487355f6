/*
 * Filter2 that accepts all input: both methods return true, even for null.
 */
package unnamed;

import annotations.Nullable2;

class DefaultNodePolicy implements Filter2
{
	@Override
	public boolean matches(@Nullable2 Object object)
	{
		return true;
	}

	@Override
	public boolean matchesFilter(@Nullable2 Filter2 filter)
	{
		return true;
	}
}
