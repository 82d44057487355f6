package unnamed;

public class EnabledCheckListener {
}
