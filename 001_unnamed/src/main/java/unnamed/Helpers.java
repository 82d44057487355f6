package unnamed;

public class Helpers
{
	private Helpers() {}
}
