/*
 * Runs its callback when a phase matches its pre-render flag, then asks its owner to remove it.
 */
package unnamed;

class RenderHookListener implements NodeFilter2
{
	final Context owner;
	private final boolean preRender;
	private final Runnable callback;
	
	RenderHookListener(Context owner, boolean preRender, Runnable callback)
	{
		this.owner = owner;
		this.preRender = preRender;
		this.callback = callback;
	}
	
	@Override
	public boolean accepts(Phase phase)
	{
		// Reads as (phase == PRE_RENDER) == preRender, so a pre-render hook fires only on
		// PRE_RENDER and any other hook fires on every other phase.
		if(phase == Phase.PRE_RENDER == preRender) {
			callback.run();
			owner.removeHook(this);
		}
		
		return false;
	}
}
