/*
 * Keeps a 3D cursor point and moves it relative to the target's camera: onto the horizontal plane
 * at its own height along a pick ray, along the camera-to-cursor line, or to given coordinates.
 * Each change is written into the same position object and then announced as
 * PROPAGATE_CURSOR3D_CHANGE through the owner. Material and size settings are read from the
 * owner's property map at construction. createBranchGroup turns them into a Java 3D subtree
 * holding a translucent sphere and a line. The ray and camera-line moves do nothing while no
 * target is set.
 */
package unnamed;

import geometry.Color3f2;
import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.awt.Color;
import java.util.ArrayList;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.TransparencyAttributes;
import org.jogamp.java3d.utils.geometry.Sphere;

public class Cursor3D
{
    private Color3f2 ambientColor;
    private Color3f2 highlightColor;
    private double shininess;
    private double transparency;
    private double radius;
    private double lineWidth;
    private Point3dExt position;
    private AppContext2 owner;
    private Listenable target;
    protected ArrayList<RenderContext> listeners;
    /**
     * Filled once by the static block; its entries serve as property keys in loadParams and as log
     * text in updateFromRay.
     */
    private static final String[] strings;
    
    /**
     * Builds the 15-entry table in two passes, each with its own starting part length and key.
     * After each part, the next character of the data gives the length of the following part, and
     * the end of the second pass ends the loop.
     */
    static
    {
        String[] decoded = new String[15];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 16;
        int pos = -1;
        int key = 115;
        boolean secondPart = false;
        
        while (true)
        {
            ++pos;
            decoded[count++] = decode(data.substring(pos, pos + partLength), key);
            pos += partLength;
            
            if (pos < dataLength)
            {
                partLength = data.charAt(pos);
            }
            else if (!secondPart)
            {
                data = "";
                dataLength = data.length();
                partLength = 29;
                pos = -1;
                key = 112;
                secondPart = true;
            }
            else
            {
                break;
            }
        }
        
        strings = decoded;
    }
    
    // Decodes one part of the string table.
    private static String decode(final String part, final int key)
    {
        char[] chars = part.toCharArray();
        int index = 0;
        
        do
        {
            int mask;
            switch (index % 7)
            {
                case 0:
                    mask = 87;
                    break;
                case 1:
                    mask = 79;
                    break;
                case 2:
                    mask = 62;
                    break;
                case 3:
                    mask = 87;
                    break;
                case 4:
                    mask = 32;
                    break;
                case 5:
                    mask = 59;
                    break;
                default:
                    mask = 86;
                    break;
            }
            // Each character is XORed with the key combined with one of seven masks, chosen by its
            // index modulo 7.
            chars[index] = (char)(chars[index] ^ (key ^ mask));
            index++;
        }
        while (index < chars.length);
        
        return new String(chars).intern();
    }
    
    public void setColor(Color c)
    {
        if(c != null)
        {
            // A null colour leaves the highlight colour as it is.
            highlightColor.set(c.getRed(), c.getGreen(), c.getBlue());
        }
    }
    
    public Point3dExt getPosition()
    {
        return position;
    }
    
    /**
     * Distance from the cursor to the target camera; a target must have been set first.
     */
    public double getDistance()
    {
        Point3dExt cp = target.getCamera().getPosition(null);
        
        return Geometry2.distance(position, cp);
    }
    
    public Listenable getTarget()
    {
        return target;
    }

    public Cursor3D(AppContext2 owner)
    {
        final int modeCode = CursorImage.getModeCode();
        ambientColor = new Color3f2(1.0f, 0.9529412f, 0.60784316f);
        highlightColor = new Color3f2(0.0f, 1.0f, 0.0f);
        shininess = 64.0d;
        transparency = 0.6f;
        radius = 0.02f;
        lineWidth = 2.0d;
        position = new Point3dExt(0.0d, 0.0d, -1.0d);
        target = null;
        listeners = new ArrayList<RenderContext>();
        this.owner = owner;
        // Must run after the defaults above, because loadParams passes the current shininess,
        // transparency, radius and line width to getDouble as the second argument.
        this.loadParams(this.owner.getProperties());
        final int n2 = Counter2.getCount();
        
        // A nonzero Counter2 count sets the shared CursorImage mode to modeCode + 1, which is 1
        // while the mode is nonzero and modeCode is 0.
        if (n2 != 0)
        {
            CursorImage.setMode(modeCode + 1);
        }
    }
    

    
    private void loadParams(PropertyMap p)
    {
        // The two colours are read with no second argument, so they replace the constructor's
        // colours with whatever getAs returns.
        this.ambientColor = p.getAs(strings[6], Color3f2.class);
        this.highlightColor = p.getAs(strings[7], Color3f2.class);
        this.shininess = p.getDouble(strings[2], this.shininess);
        this.transparency = p.getDouble(strings[9], this.transparency);
        this.radius = p.getDouble(strings[1], this.radius);
        this.lineWidth = p.getDouble(strings[4], this.lineWidth);
    }
    
    public void setTarget(Listenable target)
    {
        // Only a different, non-null target that already has a camera is taken; anything else
        // keeps the current target.
        if(this.target != target && target != null && target.getCamera() != null)
        {
            this.target = target;
            return;
        }
    }
        
    public void setPosition(Point3dExt pos, AppConfig cfg)
    {
        // A null point is ignored and nothing is dispatched.
        if(pos == null)
        {
            return;
        }
        
        setPositionFromCoords(pos.x, pos.y, pos.z, cfg);
    }
    
    public void setPositionFromCoords(double x, double y, double z, AppConfig cfg)
    {
        // The coordinates pass through convertPoint with cfg, and the result is copied into the
        // existing position object before listeners are told.
        Point3dExt p = AppConfig.convertPoint(x, y, z, cfg);
        position.set(p);
        owner.dispatch(ActionType.PROPAGATE_CURSOR3D_CHANGE, null);
    }
    
    public void updateFromRay(Vector3dExt ray, AppConfig cfg)
    {
        final int modeCode = CursorImage.getModeCode();
        
        if(target == null)
        {
            return;
        }
        else if(target.getCamera() == null)
        {
            return;
        }
        
        Vector3dExt forwardDir = null;
    
        try
        {
            forwardDir = new Vector3dExt(ray);
            forwardDir = AppConfig.convertVector(forwardDir, cfg);
            forwardDir.normalize();
            Point3dExt cameraPos = target.getCamera().getPosition(null);
            // The cursor keeps its height: the ray from the camera is cut with the horizontal
            // plane y = position.y, whose normal is +Y.
            Point3dExt planePos = new Point3dExt(0.0d, position.y, 0.0d);
            Vector3dExt normal = new Vector3dExt(0.0d, 1.0d, 0.0d);
            Point3dExt newPosition = Geometry2.intersectPlane(planePos, normal, cameraPos, forwardDir);
            
            // If no intersection point comes back, the position stays and nothing is dispatched.
            if (newPosition != null)
            {
                position.set(newPosition);
                owner.dispatch(ActionType.PROPAGATE_CURSOR3D_CHANGE, null);
            }
        }
        catch(Exception e)
        {
            // Failures are logged, not rethrown: the stack trace, the ray, the converted direction
            // and the position go to debug, and the message goes to error if there is one.
            LogUtil.logger.debug(LogUtil.getStackTrace(e));
            LogUtil.logger.debug(strings[10]);
            LogUtil.logger.debug(strings[13] + ray);
            LogUtil.logger.debug((forwardDir == null) ? strings[5] : (strings[0] + forwardDir));
            LogUtil.logger.debug((position == null) ? strings[14] : (strings[8] + position));
            
            logDetails:
            {
                // When modeCode is 0, a missing camera or camera position ends this block early;
                // otherwise logging goes on to the camera position.
                if (target.getCamera() == null)
                {
                    LogUtil.logger.debug(strings[11]);
                    
                    if (modeCode == 0)
                    {
                        break logDetails;
                    }
                }
                
                if (target.getCamera().getPosition(null) == null)
                {
                    LogUtil.logger.debug(strings[3]);
                    
                    if (modeCode == 0)
                    {
                        break logDetails;
                    }
                }
                
                LogUtil.logger.debug(strings[12] + target.getCamera().getPosition(null));
            }
            
            if (e.getMessage() != null)
            {
                LogUtil.logger.error(e.getMessage());
            }
        }
    }

    public void advance(double dist)
    {
        if(target == null)
        {
            return;
        }
        
        Point3dExt targetPos = target.getCamera().getPosition(null);
        double curDist = Geometry2.distance(position, targetPos);
        // Moves along the camera-to-cursor line by dist. With the camera at the origin and the
        // cursor at (0,0,-2), advance(1) gives distance 3 and puts the cursor at (0,0,-3). A
        // negative newDist puts the cursor on the far side of the camera.
        double newDist = curDist + dist;
        Vector3dExt unitV = new Vector3dExt(position.x - targetPos.x, position.y - targetPos.y, position.z - targetPos.z);
        unitV.normalize();
        position.set(targetPos.x + newDist * unitV.x, targetPos.y + newDist * unitV.y, targetPos.z + newDist * unitV.z);
        owner.dispatch(ActionType.PROPAGATE_CURSOR3D_CHANGE, null);
    }
    
    public void moveTowardTarget(double amount)
    {
        if(target == null)
        {
            return;
        }
        
        Point3dExt targetPos = target.getCamera().getPosition(null);
        Vector3dExt unitV = new Vector3dExt(this.position.x - targetPos.x, this.position.y - targetPos.y, this.position.z - targetPos.z);
        unitV.normalize();
        // Unlike advance, amount is the new distance from the camera, not a step: a cursor at
        // (0,0,-5), with the camera at the origin and amount 2, ends at (0,0,-2).
        position.set(targetPos.x + amount * unitV.x, targetPos.y + amount * unitV.y, targetPos.z + amount * unitV.z);
        owner.dispatch(ActionType.PROPAGATE_CURSOR3D_CHANGE, null);
    }
    
    public void applyPosition(Point3dExt cursorPosOverride, AppConfig cursorPosCfg, Vector3dExt dirOverride, AppConfig dirCfg, boolean hasPosOverride, boolean hasDirOverride)
    {
        final int mode = CursorImage.getMode();
        
        // With both overrides the given position is applied. While CursorImage's mode is nonzero
        // (it is set to 83 when that class loads), the method stops there; otherwise it also
        // re-aims by dirOverride. Without both flags only the ray update runs.
        if(hasPosOverride && hasDirOverride)
        {
            setPosition(cursorPosOverride, cursorPosCfg);
            
            if(mode != 0)
            {
                return;
            }
        }
        
        updateFromRay(dirOverride, dirCfg);
    }
    
    public BranchGroup createBranchGroup(Color col, Point3dExt c, Point3dExt p)
    {
        return createBranchGroup(new Color3f2(col), c, p);
    }
    
    public BranchGroup createBranchGroup(Color3f2 col, Point3dExt c, Point3dExt p)
    {
        BranchGroup childBranch = new BranchGroup();
        // Not pickable, so picking ignores the cursor's own geometry.
        childBranch.setPickable(false);
        
        Transform3D trans = new Transform3D();
        final int modeCode = CursorImage.getModeCode();
        trans.setTranslation(new Vector3dExt(p));
        TransformGroup tgp = new TransformGroup(trans);
        tgp.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        Appearance app = new Appearance();
        Material mat = new Material();
        mat.setAmbientColor(ambientColor);
        mat.setEmissiveColor(0.0f, 0.0f, 0.0f);
        mat.setDiffuseColor(ambientColor);
        mat.setSpecularColor(ambientColor);
        final float xf = (float)shininess;
        mat.setShininess(xf);
        app.setMaterial(mat);
        TransparencyAttributes transp = new TransparencyAttributes();
        transp.setTransparencyMode(TransparencyAttributes.BLENDED);
        final float f = (float)transparency;
        transp.setTransparency(f);
        app.setTransparencyAttributes(transp);
        Sphere sphere = new Sphere((float)(radius), 1, 20, app);
        tgp.addChild(sphere);
        childBranch.addChild(tgp);
        
        // The line runs from p, the sphere's center, to c; it shares the sphere's
        // TransparencyAttributes object and takes col as its colour.
        ArrayList<Point3dExt> pathVerts = new ArrayList<Point3dExt>();
        pathVerts.add(p);
        pathVerts.add(c);
        Appearance shapeapp = new Appearance();
        LineAttributes lineat = new LineAttributes();
        final float rad = (float)lineWidth;
        lineat.setLineWidth(rad);
        final int n2 = 0;
        lineat.setLinePattern(n2);
        final boolean anitalias = true;
        lineat.setLineAntialiasingEnable(anitalias);
        shapeapp.setLineAttributes(lineat);
        shapeapp.setTransparencyAttributes(transp);
        
        Node path = GeometryBuilder.createLine(pathVerts, false, col, (float)radius, shapeapp, false);
        childBranch.addChild(path);

        // While modeCode is nonzero, each group built raises the shared Counter2 count by one.
        if (modeCode != 0)
        {
            Counter2.setCount(Counter2.getCount() + 1);
        }
        return childBranch;
    }

    /** Tells the views that the cursor is to be drawn again where it is. */
    public void refresh()
    {
        owner.dispatch(ActionType.PROPAGATE_CURSOR3D_CHANGE, null);
    }

}
