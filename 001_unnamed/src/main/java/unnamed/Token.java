package unnamed;

public interface Token
{ String getText();
 int getType();
}
