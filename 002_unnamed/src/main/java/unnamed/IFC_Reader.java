package unnamed;

public class IFC_Reader {
}
