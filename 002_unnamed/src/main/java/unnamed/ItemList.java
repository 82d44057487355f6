package unnamed;

import java.util.ArrayList;

public class ItemList {

    public ArrayList<PointRecord> items = new ArrayList<PointRecord>();
}
