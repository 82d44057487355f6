package unnamed;

public class SelectionEvent2 extends DocumentBase
{
}
