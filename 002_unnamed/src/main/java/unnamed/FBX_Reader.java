package unnamed;

public class FBX_Reader {
}
