/*
 * Base ChangeHandler2 whose onChange ignores every notice it receives.
 */
package unnamed;

public abstract class AbstractHandler implements ChangeHandler2 {

	@Override
	public void onChange(ChangeNotice changes)
	{

	}

}
