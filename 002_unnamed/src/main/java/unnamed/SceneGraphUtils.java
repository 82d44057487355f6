/*
 * Builds and updates Java3D scene-graph nodes. The factories set capabilities at creation, because
 * Java3D refuses capability changes once a node is live. Model and overlay TransformGroups must
 * hold a Switch as child 0, whose child 0 is the shown state and child 1 the hidden one.
 * updateView picks a selection, then frames or hides the overlay through showWithBounds and places
 * the model through showNode. loadScene wraps node creation with logging, and describeTree renders
 * a subtree as indented text.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;
import geometry.Matrix4dExt;
import geometry.Transform;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Switch;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.Tuple3d;

/**
 * Utility factory methods for the Java3D scene graph.
 */
public class SceneGraphUtils {
    /**
     * Grants detach, child read/write/extend and bounds read/write, and tags the group with name
     * as user data so describeTree can show it.
     */
    public static BranchGroup createBranchGroup(String name,
            boolean pickable) {
        BranchGroup res;

        res= new BranchGroup();

        res.setPickable(pickable);

        res.setCapability(BranchGroup.ALLOW_DETACH);
        res.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
        res.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
        res.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
        res.setCapability(BranchGroup.ALLOW_BOUNDS_READ);
        res.setCapability(BranchGroup.ALLOW_BOUNDS_WRITE);

        res.setUserData(name);

        return res;
    }

    /**
     * Uses the same capability set and name tagging as createBranchGroup, but on a TransformGroup;
     * no transform write capability is granted.
     */
    public static TransformGroup createTransformGroup(String name, boolean pickable)
    {
        TransformGroup res;

        res= new TransformGroup();

        res.setPickable(pickable);

        res.setCapability(BranchGroup.ALLOW_DETACH);
        res.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
        res.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
        res.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
        res.setCapability(BranchGroup.ALLOW_BOUNDS_READ);
        res.setCapability(BranchGroup.ALLOW_BOUNDS_WRITE);

        res.setUserData(name);

        return res;
    }

    /**
     * Grants transform read and write so the placement can change after the group is live; unlike
     * the other factories it stores no name.
     */
    public static TransformGroup createModelGroup(Transform transform, boolean pickable)
    {
        TransformGroup res;

        res= CoordTransform.toGroup(transform);

        res.setPickable(pickable);

        res.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        res.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
        res.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
        res.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
        res.setCapability(TransformGroup.ALLOW_BOUNDS_READ);
        res.setCapability(TransformGroup.ALLOW_BOUNDS_WRITE);
        res.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        res.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);

        return res;
    }

    /**
     * Grants only detach and child write/extend, without child read or bounds capabilities.
     */
    public static BranchGroup createNamedBranchGroup(String name, boolean pickable)
    {
        BranchGroup res;

        res= new BranchGroup();

        res.setPickable(pickable);

        res.setCapability(BranchGroup.ALLOW_DETACH);
        res.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
        res.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);

        res.setUserData(name);

        return res;
    }

    /**
     * Returns null for a null context (silently), for a null element (logged), or when createNode
     * throws; the exception is logged with the element's name and path and the context label, so
     * callers must handle a null binding.
     */
    public static Binding3 loadScene(Item5 element,
            RenderContext context)
    {
        Binding3 b;

        if (context==null) return null;

        if (element==null) {
            Log.logger.error(strings[ 5]);
            return null;
        }

        try {
            b= element.createNode(context, element);
        }
        catch (Exception e) {
            Log.logger.error(strings[14]+element.getName()+strings[ 6]+element.getPath()+strings[ 7]+context.getLabel());
            Log.logger.error(Log.describe(e));
            b= null;
        }

        return b;
    }

    /**
     * Returns false after hiding wg when there is no target, no transform, an inactive target, or
     * (with matchKind) a target not visible to listenable; otherwise places wg and selects Switch
     * child 0.
     */
    private static boolean showNode(ActiveTarget target, TransformGroup wg, boolean matchKind, Listenable listenable)
    {
        Transform3D t;

        if (target!=null) {
            t= target.getTransform() != null ? new Transform3D(target.getTransform()) : null;
        }
        else {
            t= null;
        }
        // A null target leaves t null, so the first test short-circuits before target is
        // dereferenced.
        if (t==null || (matchKind && !target.isVisibleTo(listenable)) || target.isActive()==false) {
            hideNode(wg);
            return false;
        }
        AppConfig cfg;

        cfg= target.getConfig();

        // The final transform becomes config matrix times target transform (sm3 = sm * sm2), so
        // points get the target transform first and the config matrix after it.
        if (cfg!=null &&
                cfg.getMatrix(false) != null) {
            Matrix4dExt sm,sm2,sm3;

            sm= cfg.getMatrix(false);

            sm2= new Matrix4dExt();

            t.get(sm2);

            sm3= new Matrix4dExt(sm);

            sm3.mul(sm2);

            t.set(sm3);
        }

        Switch sw;

        sw= (Switch)wg.getChild(0);

        // Lets getSwitchData report what is currently shown.
        sw.setUserData(target);
        wg.setTransform(t);

        sw.setWhichChild(0);

        return true;
    }

    /**
     * An invalid box hides wg. Otherwise a target centred on the box, sized by half-extents, is
     * shown without the visibility check, and the Switch then carries o.
     */
    public static boolean showWithBounds(BoundingBox2 bbox, Material3 material, TransformGroup wg, Listenable listenable,
            Object o) {
        if (BoundingBox2.isValid(bbox)==false) {
            hideNode(wg);

            return false;
        }

        Material2 camw;

        camw= new Material2();

        camw.setCenter((Tuple3d) bbox.getCenter());

        ActiveTarget cs;

        // Half extents: a box 4 wide, 2 high and 6 deep gives 2, 1 and 3.
        cs= Camera.create(camw, material, .5*bbox.getWidth(), .5*bbox.getHeight(), .5*bbox.getDepth());

        if (showNode(cs, wg, false, listenable)==false) {
            return false;
        }

        Switch sw;

        sw= (Switch)wg.getChild(0);

        // Replaces the target that showNode stored, so getSwitchData returns o for overlays.
        sw.setUserData(o);

        return true;
    }

    /**
     * Returns the data left by the last show call, or null after hideNode.
     */
    public static Object getSwitchData(TransformGroup wg) {
        return ((Switch)wg.getChild(0)).getUserData();
    }

    static void updateView(@Nullable2 ActiveTarget target, @Nullable2 Analysis2 analysis, @NonNull TransformGroup wgModel, @NonNull TransformGroup wgOverlay, @Nullable2 Listenable listenable)
    {
        ActiveTarget selected;

        selected=null;

        // Runs once: a non-null target decides the selection even if its getTarget is null;
        // analysis is used only when target is null.
        do {
            if (target!=null) {
                selected= target.getTarget();

                break;
            }

            if (analysis!=null) {
                selected= analysis.getTarget();

                break;
            }
        } while (false);

        // The overlay is hidden first, so no stale frame remains when nothing visible is selected.
        hideNode(wgOverlay);

        if (selected!=null && selected.isVisibleTo(listenable)) {
                showWithBounds(selected.getBounds(),
                        selected.getConfig() instanceof Material3 ? (Material3) selected.getConfig() : null,
                        wgOverlay,
                        listenable,
                        selected);
        }

        // With a null target, showNode hides the model group.
        showNode(target, wgModel, true, listenable);
    }

    /**
     * Clearing user data makes getSwitchData return null while child 1 is shown.
     */
    public static void hideNode(TransformGroup wg) {
        Switch sw;

        sw= (Switch)wg.getChild(0);

        sw.setUserData(null);

        sw.setWhichChild(1);
    }

    /**
     * Returns one line per node, with children on following lines. A label taken from the user
     * data can drop the node and its whole subtree (null), and labelled Element2, WrapperNode or
     * Item5 data stops the descent unless flag4 is set.
     */
    public static String describeTree(Node n, boolean flag, boolean flag2, boolean flag3, boolean flag4, int depth) {
        String indent;
        String prefix;
        boolean f;

        indent= strings[ 8];
        // when counters are present, the loops below run their body once before testing the bound
        f= Listenable.getCounters()!=null;
        prefix= "";

        int level= 0;

        if (f) {
            prefix= prefix+indent;
            level++;
        }

        // The prefix holds max(depth, 1) indents when counters are present and depth indents
        // otherwise: depth 0 gives one indent with counters and none without, while depth 2 gives
        // two either way.
        while (level<depth) {
            prefix= prefix+indent;
            level++;
        }

        String res;

        res= n.toString();

        if (res.contains("")) {
            res= res.substring(res.indexOf(""));
        }

        res= prefix+n.getClass().getSimpleName()+"" +res+""+strings[12];

        Object o;

        boolean f2;
        String s;

        o= n.getUserData();

        // f2: whether the children are described too
        f2= true;
        s= "";

        // Without counters, the first matching type sets the label. With counters and flag4 false,
        // the checks fall through, and the final branch replaces the label with the user data's
        // class name.
        if (o!=null) {
            do {
                if ((o instanceof Element2)) {
                    s= ((Element2)o).getLabel();

                    if (flag4) {
                        break;
                    }

                    f2= false;

                    if (!f) {
                        break;
                    }
                }

                if ((o instanceof WrapperNode)) {
                    s= ((Item5)o).getName();

                    if (flag4) {
                        break;
                    }

                    f2= false;

                    if (!f) {
                        break;
                    }
                }

                if ((o instanceof Item5)) {
                    s= ((Item5)o).getName();

                    if (flag4) {
                        break;
                    }

                    f2= false;

                    if (!f) {
                        break;
                    }
                }

                if ((o instanceof String)) {
                    s= o.toString();

                    if (f) {
                        s= o.getClass().getSimpleName();
                    }
                }
                else {
                    s= o.getClass().getSimpleName();
                }
            } while (false);

            res= res+s;

            if (f) {
                res= res+"";
            }
        }
        else {
            res= res+"";
        }

        boolean skip;

        skip= false;

        // Compares the label with fixed table entries via precomputed hash codes. A match drops
        // the node when its gating flag is false: flag gates one entry, flag2 one, and flag3 the
        // other seven.
        switch (s.hashCode()) {
            case -494194318: if (s.equals(strings[ 9]) && !flag3) skip= true; break;
            case 1266196350: if (s.equals(strings[ 0]) && !flag3) skip= true; break;
            case -118951028: if (s.equals(strings[ 4]) && !flag3) skip= true; break;
            case 1700705564: if (s.equals(strings[ 3]) && !flag2) skip= true; break;
            case 1883498567: if (s.equals(strings[ 1]) && !flag3) skip= true; break;
            case -1132739203: if (s.equals(strings[13]) && !flag) skip= true; break;
            case 1535008969: if (s.equals(strings[10]) && !flag3) skip= true; break;
            case 1948502225: if (s.equals(strings[ 2]) && !flag3) skip= true; break;
            case 14525348: if (s.equals(strings[11]) && !flag3) skip= true; break;
            default: break;
        }

        if (skip) {
            return null;
        }

        if (f2==false) {
            return res;
        }

        String res2;
        Node n2;

        // Only BranchGroup and TransformGroup children are walked; any other node, a Switch
        // included, ends at its own line.
        if (n instanceof BranchGroup) {
            BranchGroup bg;

            bg= (BranchGroup)n;

            skip= f;

            for (int idx= 0; skip || idx<bg.numChildren(); idx++) {
                skip= false;

                n2= bg.getChild(idx);

                res2= describeTree(n2, flag, flag2, flag3, flag4, depth+1);

                if (res2!=null) {
                    res= res+"\n"+res2;
                }
            }

            return res;
        }

        if (n instanceof TransformGroup) {
            TransformGroup wg;

            wg= (TransformGroup)n;

            skip= f;

            for (int idx= 0; skip || idx<wg.numChildren(); idx++) {
                skip= false;

                n2= wg.getChild(idx);

                res2= describeTree(n2, flag, flag2, flag3, flag4, depth+1);

                if (res2!=null) {
                    res= res+"\n"+res2;
                }
            }
        }

        return res;
    }

    /**
     * Text for log messages, indentation and describeTree's label filter, filled once below.
     */
    private static final String[] strings;

    static {
        // Each entry is a length character followed by that many characters. Each character is
        // XORed with key combined with a seven-entry table indexed by position, and the result is
        // interned.
        String[] ss; int k = 0;
        ss = new String[15];
        int j = -1; // current character index
        String s = "";
        int length = "".length();
        char c = '\u0013';
        int key = 106;
        boolean second = false;
        while (true) {
            j++;
            char[] cs = s.substring(j, j + c).toCharArray();
            int pos = 0;
            do {
                cs[pos] = (char) (cs[pos] ^ (key ^ (new int[] { 111, 24, 42, 77, 51, 35, 21 })[(pos % 7)]));
                pos++;
            } while (pos < cs.length);
            ss[(k++)] = new String(cs).intern();
            // Moves past the segment, so the next character read is the following entry's length.
            j += c;
            if (j < length) {
                c = s.charAt(j);
                continue;
            }
            if (second) {
                break;
            }
            // the remaining entries come from a second block with its own key
            second = true;
            s = "";
            length = "".length();
            c = '\u0011';
            key = 58;
            j = -1;
        }

        strings = ss;
    }
}
