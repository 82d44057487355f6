/*
 * Pairs an appearance owner with the canvas its appearance was created for, and is stored as that
 * appearance's user data.
 */
package unnamed;

import org.jogamp.java3d.Canvas3D;

class CanvasUserData {

    public AppearanceBase owner;
    public Canvas3D canvas;

    public CanvasUserData(AppearanceBase owner, Canvas3D canvas) {
        this.owner = owner;
        this.canvas = canvas;
    }
}
