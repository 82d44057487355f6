package unnamed;

public class ExtrasAction {
}
