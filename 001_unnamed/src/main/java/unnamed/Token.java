package unnamed;

public interface Token
{ String getText();
 int getType();
 /** @return the number of arguments the token's function needs at least */
 int argCount();
}
