package unnamed;

public class ChangeNotice {
}
