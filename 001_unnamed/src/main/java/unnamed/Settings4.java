package unnamed;

public class Settings4 {

    public int limit;
    public double scale;
    public int capacity;
    public int offset = 0;
    public int count = 0;
    public geometry.Face options = new geometry.Face();

    public Settings4() {
        this.limit = 10;
        this.scale = 1;
        this.capacity = 10;
    }
}
