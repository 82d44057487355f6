/*
 * Eight face directions: four sides, up, down and two 45 variants.
 */
package unnamed;

public enum FaceDirection {
    FRONT,
    RIGHT,
    BACK,
    LEFT,
    UP,
    DOWN,
    LEFT_45,
    RIGHT_45;
}
