/*
 * Defines a three-step launch: run passes the arguments to splitStrings, gives its AppContext3 and
 * the same arguments to buildStep, then hands the resulting ExitCode to applyStep.
 */
package unnamed;

public abstract class BaseLauncher
{
	protected final static void run(BaseLauncher instance,
			String[] arguments)
	{
		AppContext3 builder = instance.splitStrings(arguments);
		ExitCode step = instance.buildStep(builder, arguments);
		instance.applyStep(step);
	}

	protected abstract AppContext3 splitStrings(String[] arguments);

	protected abstract ExitCode buildStep(AppContext3 builder,
			String[] arguments);

	protected abstract void applyStep(ExitCode step);
}
