package unnamed;

public class MediaTree {
}
