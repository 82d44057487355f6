package geometry;

public class Face {
}
