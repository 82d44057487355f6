/*
 * Progress consumer that ignores every value reported to it.
 */
package unnamed;

import java.util.function.Consumer;

class NullProgress implements Consumer<Float>
{

	@Override
	public void accept(Float t)
	{
	}	
	
}
