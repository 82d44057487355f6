package unnamed;

public class Ids {
}
