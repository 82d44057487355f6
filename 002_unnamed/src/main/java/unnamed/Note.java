package unnamed;

public class Note {
}
