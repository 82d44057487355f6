package unnamed;

public class TreeEvent extends DocumentBase
{
}
