/*
 * A node in a named tree that keeps parent and child links in step, holds attributes,
 * configuration props, rules and effects, and offers recursive search, collection, traversal and
 * printing. Parent links change only through addChild and removeChild, which reparentTo and the
 * removal helpers build on. applyStyles walks the tree, writes each node's path and an inherited
 * label into its props, and copies them onto the callbacks listed in props and onto the node's
 * effects. A static table of strings built at class load supplies the property keys and printing
 * fragments, and identifierPattern is compiled from one entry of it. applyStyles depends on that
 * pattern being set.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Pattern;

/**
 * Minimal class for handling tree hierarchy and tree navigation.
 *
 */
public class TreeNode4 {

    private String name = "";

    /**
     * Although marked deprecated, applyStylesTo still reads and writes this map and replaces it
     * with an empty one if it is null.
     */
    @Deprecated
    private ConfigMap props = new ConfigMap();

    public ConfigMap getProps() {
        return props;
    }

    /**
     * Holds the values behind getId and getLabel, which read them under fixed keys from the
     * strings table.
     */
    private PropertyMap attributes = new PropertyMap();

    public PropertyMap getAttributes() {
        return attributes;
    }

    public void putAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    /**
     * A tag naming this node
     */
    @Nullable2
    private String tag = null;

    public void setProps(ConfigMap props) {
        this.props = props;
    }

    // tree

    protected TreeNode4 parent = null;
    @NonNull
    private final List<TreeNode4> children = new ArrayList<>();

    public TreeNode4 getChild(int i) {
        // An index outside the list throws IndexOutOfBoundsException from the list rather than
        // returning null.
        return this.children == null ? null : this.children.get(i);
    }

    private String label = "";

    protected List<Entity2> rules;

    public void addAttributes(PropertyMap attributes) {
        // A null argument is ignored, and a missing attributes map is created before the merge.
        if (attributes == null) return;
        if (this.attributes == null) {
            this.attributes = new PropertyMap();
        }
        this.attributes.putAll(attributes);
    }

    @NonNull
    public List<TreeNode4> getChildren() {
        return this.children;
    }

    public boolean hasChildren() {
        return !CollectionUtil.isEmpty(this.getChildren());
    }

    public boolean hasSingleChild() {
        return getChildren() != null && getChildren().size() == 1;
    }

    public TreeNode4 getParent() {
        return this.parent;
    }

    public boolean hasParent() {
        return this.parent != null;
    }

    public TreeNode4 getRoot() {
        // Climbs parent links recursively until it reaches the node with no parent, so each call
        // costs one step per level of depth.
        return this.parent != null ? this.parent.getRoot() : this;
    }

    // Setters

    private void setParent(TreeNode4 parent) {
        this.parent = parent;
    }

    public void reparentTo(@Nullable2 TreeNode4 newParent) {
        // Detaching from the old parent first keeps the node from appearing in two children lists;
        // it is then appended at the end of newParent's children.
        if (this.getParent() != null) {
            this.getParent().removeChild(this);
        }
        newParent.addChild(this);
    }

    public List<Entity2> getRules() {
        return rules;
    }

    public void setRules(List<Entity2> callbacks) {
        this.rules = callbacks;
    }

    private List<Shape4> effects = null;
    public static Pattern identifierPattern;

    public void setName(String name) {
        this.name = name;
    }

    public List<Shape4> getEffects() {
        return effects;
    }

    public void setEffects(List<Shape4> morphs) {
        this.effects = morphs;
    }

    public String getName() {
        return name;
    }

    /*
     * Tree editing
     */

    public void addChild(TreeNode4 node) {
        // There is no duplicate check and no detach from a previous parent, so adding the same
        // node twice lists it twice.
        children.add(node);
        node.setParent(this);
    }

    public void removeChildAt(int i) {
        removeChild(children.get(i));
    }

    public void removeAllChildren() {
        // iterate over a copy, removeChild modifies the list
        for (TreeNode4 child : new ArrayList<>(children)) {
            removeChild(child);
        }
    }

    public void removeChild(TreeNode4 node) {
        // The parent is cleared even if the node was not a child here, and only its first
        // occurrence in the list is removed.
        node.setParent(null);
        children.remove(node);
    }

    /**
     * DFS tree traversal looking for a node with given name
     */
    public TreeNode4 findByName(String s, boolean returnChild) {
        for (TreeNode4 child : children) {
            if (child.getName().equals(s)) {
                return child;
            }
            if (!returnChild) {
                continue;
            }
            TreeNode4 match = child.findByName(s, true);
            if (match != null) {
                return match;
            }
        }
        return null;
    }

    /**
     * Same search order as findByName, but it compares the id attribute through getId.
     */
    public TreeNode4 findById(String s, boolean returnChild) {
        for (TreeNode4 child : children) {
            if (child.getId().equals(s)) {
                return child;
            }
            if (!returnChild) {
                continue;
            }
            TreeNode4 match = child.findById(s, true);
            if (match != null) {
                return match;
            }
        }
        return null;
    }

    /**
     * Return a flat list of all descendant nodes
     */
    public List<TreeNode4> getDescendants() {
        // Lists all direct children first and then appends each child's descendants. For a root
        // with children A and B, where A has child A1, the result is [A, B, A1]. This is not a
        // depth-first order.
        List<TreeNode4> branches = new ArrayList<TreeNode4>();
        branches.addAll(children);
        for (TreeNode4 child : children) {
            branches.addAll(child.getDescendants());
        }
        return branches;
    }

    /*
     * Iterating and collecting
     */

    /**
     * Visitor pattern
     */
    public void forEachNode(Consumer<TreeNode4> action) {
        // Post-order: the whole subtree of each child is visited before this node, so the node the
        // call starts from is always visited last.
        children.forEach(child -> {
            child.forEachNode(action);
        });
        action.accept(this);
    }

    public String buildPath(String sep) {
        // Recurses to the root and joins names outward. For a root r with child c and grandchild g
        // and separator "/", g gives "r/c/g".
        return parent == null ? getName() : parent.buildPath(sep) + sep + getName();
    }

    public String getPath() {
        return buildPath("");
    }

    public String getFullPath() {
        return buildPath("");
    }

    public List<String> getAncestorNames() {
        List<String> labels = new ArrayList<>();
        // The loop stops at the node that has no parent, so the root's name is left out. The list
        // is then reversed into root-first order; for g above it is [c, g].
        for (TreeNode4 curr = this; curr.getParent() != null; curr = curr.getParent()) {
            labels.add(curr.getName());
        }
        Collections.reverse(labels);
        return labels;
    }

    public void applyStyles(boolean buildFullPaths) {
        // Starts at this node with no prefix, which makes applyStylesTo compute the path from
        // getPath, and with no inherited label.
        String dbgLabel = null;
        applyStylesTo(buildFullPaths, null, dbgLabel);
    }

    /*
     * Stores the path of this node in its props and passes it on to the
     * callbacks and effects, optionally recursing into the children.
     */
    private void applyStylesTo(boolean buildFullPaths, final String prefix, String dbgLabel) {

        if (props == null) {
            setProps(new ConfigMap());
        }

        // With no prefix the node builds its own full path. During recursion each child instead
        // receives its parent's path as prefix and adds only its own name.
        String path = prefix == null
                ? getPath().replaceAll("", "")
                : prefix + getName().replace("", "");

        props.put(strings[20], path);

        final List<Shape4> morphs = getEffects();
        // The callbacks come from a list stored in props, not from the rules field.
        final List<Entity2> callbacks = props.getList(strings[12], Entity2.class);

        // A name matching identifierPattern becomes the label. Otherwise the label inherited from
        // the parent is kept, so it passes down the tree until a node with a matching name
        // replaces it.
        if (identifierPattern.matcher(this.name).matches()) {
            dbgLabel = name;
        }

        this.props.put(strings[19], dbgLabel);

        if (callbacks != null) {
            for (Entity2 t : callbacks) {
                // Every callback gets the path. Its own identifier becomes its label if it matches
                // the pattern, otherwise the inherited label is used. If neither exists, the label
                // property is left untouched.
                t.setProperty(strings[16], path, false);
                if (identifierPattern.matcher(t.getIdentifier()).matches()) {
                    t.setProperty(strings[6], t.getIdentifier(), false);
                } else if (dbgLabel != null) {
                    t.setProperty(strings[6], dbgLabel, false);
                }
            }
        }

        if (morphs != null) {
            for (Shape4 m : morphs) {
                // Effects are tagged by the same rule as callbacks, but through their properties
                // map.
                m.properties.put(strings[16], path);
                if (identifierPattern.matcher(m.getName()).matches()) {
                    m.properties.put(strings[6], m.getName());
                } else if (dbgLabel != null) {
                    m.properties.put(strings[6], dbgLabel);
                }
            }
        }

        // Recursion happens only when full paths are requested; each child then receives this
        // node's path and the current label.
        if (buildFullPaths) {
            String myPath = path + "";

            for (TreeNode4 child : children) {
                child.applyStylesTo(true, myPath, dbgLabel);
            }
        }
    }

    public List<Shape4> getAllEffects() {
        // Gathers this node's effects first, then each child's collected effects in child order,
        // so the result is in depth-first pre-order.
        List<Shape4> m = new ArrayList<>();
        List<Shape4> morphs = getEffects();
        if (morphs != null) {
            m.addAll(morphs);
        }
        for (TreeNode4 c : children) {
            m.addAll(c.getAllEffects());
        }
        return m;
    }

    public boolean hasEffects() {
        return getEffects() != null && !getEffects().isEmpty();
    }

    /**
     * returnItself controls only whether this node is included. Descendants are always added, in
     * pre-order, because each recursive call passes true.
     */
    public List<TreeNode4> collectNodes(boolean returnItself) {
        List<TreeNode4> keyframes = new ArrayList<>();
        if (returnItself) {
            keyframes.add(this);
        }
        for (TreeNode4 c : children) {
            keyframes.addAll(c.collectNodes(true));
        }
        return keyframes;
    }

    public void clearChildren() {
        // Moves the effects of the whole subtree onto this node before the children are dropped.
        // The removed children keep their parent fields.
        this.setEffects(getAllEffects());
        children.clear();
    }

    public void printTree() {
        System.out.println(
                strings[8] + attributes.getOrEmpty(strings[0])
                        + strings[5] + (getName() == null ? "" : getName())
                        + strings[7]
                        + (getChildren() == null ? 0 : getChildren().size())
                        + strings[13]
                        + strings[11] + attributes.keys().size() + strings[18]
                        + describeAttributes());


        if (getChildren() == null) return;
        // Prints one line per node in pre-order. A null entry in the children list is logged as an
        // error instead of being printed.
        for (TreeNode4 child : getChildren()) {
            if (child != null) {
                child.printTree();
            } else {
                Logs.logger.error(strings[1]);
            }
        }
    }

    public String describeAttributes() {
        StringBuilder s = new StringBuilder();
        // Produces one fragment per attribute entry, and a null value is shown with a placeholder
        // from the strings table.
        for (Map.Entry<String, String> a : attributes.entrySet()) {
            s.append(strings[9]
                    + a.getKey() + strings[14] + (a.getValue() == null ? strings[2] : a.getValue()));
        }
        return s.toString();
    }

    @Override
    public String toString() {
        return strings[15]
                + getName() + strings[3] + children.size();
    }

    @NonNull
    public String getAttribute(String key) {
        // A missing attributes map yields an empty string, so callers such as getId and getLabel
        // never receive null from this path.
        return attributes != null ? this.attributes.getOrEmpty(key) : "";
    }

    public String getId() {
        return this.getAttribute(strings[10]);
    }

    public String getLabel() {
        return this.getAttribute(strings[4]);
    }

    /**
     * Filled once at class load and then read by fixed index throughout the class for property
     * keys and printed text.
     */
    private static final String[] strings;

    static {

        int _StringsCount = 21;
        String[] _Strings = new String[_StringsCount];
        int _StringIndex = 0;
        // the first source is decoded with key 74, the second with key 20
        int _Index = 74;
        String _Src = "";
        int _SrcLen = _Src.length();
        int _ChunkSize = 4;
        int _OriginIndex = -1;
        boolean _SecondSource = false;

        char[] _Chars;
        int _CharIndex;
        while (true) {
            _OriginIndex++;
            _Chars = _Src.substring(_OriginIndex, _OriginIndex + _ChunkSize).toCharArray();
            _CharIndex = 0;

            // Decode next string
            do {
                switch (_CharIndex % 7) {
                    case 0:
                        _Chars[_CharIndex] = (char) (_Chars[_CharIndex] ^ (_Index ^ 52));
                        break;
                    case 1:
                        _Chars[_CharIndex] = (char) (_Chars[_CharIndex] ^ (_Index ^ 45));
                        break;
                    case 2:
                        _Chars[_CharIndex] = (char) (_Chars[_CharIndex] ^ (_Index ^ 112));
                        break;
                    case 3:
                        _Chars[_CharIndex] = (char) (_Chars[_CharIndex] ^ (_Index ^ 23));
                        break;
                    case 4:
                        _Chars[_CharIndex] = (char) (_Chars[_CharIndex] ^ (_Index ^ 8));
                        break;
                    case 5:
                        _Chars[_CharIndex] = (char) (_Chars[_CharIndex] ^ (_Index ^ 65));
                        break;
                    default:
                        _Chars[_CharIndex] = (char) (_Chars[_CharIndex] ^ (_Index ^ 76));
                        break;
                }
                _CharIndex++;
            } while (_CharIndex < _Chars.length);

            _Strings[_StringIndex++] = new String(_Chars).intern();
            _OriginIndex = _OriginIndex + _ChunkSize;
            if (_OriginIndex < _SrcLen) {
                _ChunkSize = _Src.charAt(_OriginIndex);
            } else if (!_SecondSource) {
                _Src = "";
                _SrcLen = _Src.length();
                _ChunkSize = 2;
                _OriginIndex = -1;
                _Index = 20;
                _SecondSource = true;
            } else {
                break;
            }
        }
        strings = _Strings;
        // identifierPattern is assigned only here, after the table is complete. applyStylesTo
        // matches it against every node, callback and effect it visits.
        identifierPattern = Pattern.compile(strings[17]);

    }
}
