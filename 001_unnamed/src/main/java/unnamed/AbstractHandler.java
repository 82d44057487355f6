package unnamed;

public abstract class AbstractHandler implements ChangeHandler {

	@Override
	public void onChange(ChangeNotice changes)
	{

	}

}
