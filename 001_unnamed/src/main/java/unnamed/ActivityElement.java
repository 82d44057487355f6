/*
 * Wraps an Entity2 store as an activity element of a chart. It keeps a list of ChartOrderItem
 * members and plain tags, copies member identifiers into the store's metadata under
 * METADATA_TAG_KEY, and paints the store red while it is highlighted. load and save read and write
 * the store, then a count of identifiers, then an RGB colour, in the same order. As an
 * ActionProvider it builds popup entries that act through the MainFrame reached from the owning
 * Project. As a NodeSource it answers lookup queries and supplies Java 3D branch groups built by
 * the store. The static block fills TEXTS, which supplies keys and labels, before any instance
 * exists.
 */
package unnamed;

import annotations.Dynamic;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityElement implements ActionProvider, NodeSource {

    /**
     * Metadata key in the store under which addMember and removeMember keep member identifiers; it
     * is taken from TEXTS[7] at the end of the static block.
     */
    public static final String METADATA_TAG_KEY;
    protected Project owner;
    protected DocumentModel document;
    /**
     * Entity whose colour, metadata, name and description this element forwards to; null until a
     * constructor or load sets it. addMember, removeMember and save call it directly, so they need
     * a store to be present.
     */
    private Entity2 store = null;
    /**
     * Base colour that refresh(false) restores after a highlight. It is set by setColor or load
     * and written by save; getColor reports the store's current colour instead.
     */
    private Color color = Color.YELLOW;
    /**
     * Changed by toggleHighlight, which also recolours the store; setHighlighted only changes the
     * flag.
     */
    private boolean highlighted = false;
    private ArrayList<ChartOrderItem> members = new ArrayList<>();
    private ArrayList<String> tags = new ArrayList<>();
    private static String[] cachedStrings;
    /**
     * Fourteen entries filled by the static block; the code reads them by index as metadata keys,
     * menu labels and lookup selectors.
     */
    private static final String[] TEXTS;

    public Project getOwner() {
        return owner;
    }

    public void setOwner(Project owner) {
        this.owner = owner;
    }

    /**
     * Returns the frame only when the owner, its context and a MainFrame instance are all present;
     * otherwise it returns null.
     */
    public MainFrame getDocument() {
        return owner != null && owner.getContext() != null && owner.getContext().getMainFrame() instanceof MainFrame frame ? frame : null;
    }

    public Entity2 getStore() {
        return store;
    }

    /**
     * While the element is highlighted this returns the store's red colour, not the base colour
     * field.
     */
    public Color getColor() {
        return store == null ? Color.YELLOW : store.getColor();
    }

    /**
     * true paints the store red and false restores the base colour; invalidate and
     * RECALCULATE_SHAPE then make the store rebuild its shape with the new colour.
     */
    private void refresh(boolean flag) {
        if (store == null) return;
        if (flag) {
            store.setColor(Color.RED, false, false);
        } else {
            store.setColor(color, false, false);
        }
        store.invalidate();
        store.notifyChange(ChangeType.RECALCULATE_SHAPE, false);
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * After this method the flag is true exactly when at least one member is selected. For
     * example, if the element is highlighted and no member is selected, changed stays true, the
     * flag flips to false and the base colour returns. refresh runs only when the flag actually
     * changes.
     */
    public void toggleHighlight() {
        boolean changed = highlighted;
        for (ChartOrderItem item : this.members) {
            if (item.isSelected()) {
                changed = !highlighted;
                break;
            }
        }
        if (changed) {
            highlighted = !highlighted;
            refresh(highlighted);
        }
    }

    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * Returns the live list, so changes made through it are not mirrored into the store's
     * metadata.
     */
    public ArrayList<ChartOrderItem> getMembers() {
        return members;
    }

    /**
     * Copies the given entries into the existing list; null only empties it.
     */
    public void setTags(ArrayList<String> tags) {
        this.tags.clear();
        if (tags != null) {
            this.tags.addAll(tags);
        }
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    /*
     * zwraca zbiór nazw/tagów/kluczy identyfikujących aktywność
     */
    public ArrayList<String> collectNames() {
        // Members take precedence: with two members the result is their two identifiers and the
        // tags are ignored. The tags are used only when there are no members.
        ArrayList<String> names = new ArrayList<>();
        if ((members == null || members.size() == 0)) {

            names.addAll(tags);
        } else {
            for (ChartOrderItem item : members) {
                names.add(item.getIdentifier());
            }
        }
        return names;
    }

    @Dynamic
    public String getName() {
        // Without a store, name and description fall back to an empty string.
        return (store != null ?
                store.getName() : "");
    }

    @Dynamic
    public String getDescription() {
        return (store != null ?
                store.getDescription() : "");
    }

    public String getText() {
        return (store != null ?
                store.getDescription() : "");
    }

    /**
     * Title, subtitle and caption are constant empty strings; lookup can return them by selector.
     */
    @Dynamic
    public String getTitle() {
        return "";
    }

    @Dynamic
    public String getSubtitle() {
        return "";
    }

    @Dynamic
    public String getCaption() {
        return "";
    }

    /**
     * Leaves both owner and store null until they are set later or filled by load.
     */
    public ActivityElement() {
        super();
    }

    public ActivityElement(Project owner) {
        super();
        store = null;
        this.owner = owner;
    }

    public ActivityElement(Project owner, Entity2 store) {
        super();
        this.store = store;
        this.owner = owner;
    }

    /**
     * Adding an item that is already present (by equals) changes nothing and returns false.
     * Otherwise the item's identifier is appended to the stored metadata string, and acceptable is
     * passed through to setMetadata. The tags list is not touched.
     */
    public boolean addMember(ChartOrderItem f, boolean acceptable) {
        if (!members.contains(f)) {
            members.add(f);
            String tags = (String) store.getMetadata(METADATA_TAG_KEY);
            if (tags == null) {
                tags = "";
            }
            String current = tags + (tags.equals("") ? "" : "") + f.getIdentifier();
            store.setMetadata(METADATA_TAG_KEY, (Object) current, acceptable);
            return true;
        }
        return false;
    }

    /**
     * Returns true whenever the item was a member, even if the store has no metadata string to
     * rewrite. The rewritten string is stored without notification; METADATA_SET_MODIFIED is sent
     * only when changing is true.
     */
    public boolean removeMember(ChartOrderItem f, boolean changing) {
        if (members.contains(f)) {
            members.remove(f);
            String tags = (String) store.getMetadata(METADATA_TAG_KEY);
            if (tags != null) {
                int i;
                String updatedList = "";
                String[] pieces = tags.split("");
                for (i = 0; i < pieces.length; i++) {
                    String piece = pieces[i].trim();
                    // Pieces are trimmed before comparison, so surrounding spaces do not stop a
                    // match.
                    if (!f.getIdentifier().equals(piece)) {
                        updatedList += (updatedList.equals("") ? "" : "") + piece;
                    }
                }      /* usun element z listy */
                store.setMetadata(METADATA_TAG_KEY, (Object) updatedList, false);
                if (changing) {
                    store.notifyChange(ChangeType.METADATA_SET_MODIFIED, false);
                }      /* notify chart */
            }
            return true;
        }
        return false;
    }

    /**
     * Empties both lists and resets the store metadata under TEXTS[5] to an empty string; changed
     * is passed through to setMetadata.
     */
    public void clearMembers(boolean changed) {
        members.clear();
        tags.clear();
        if (store != null) {
            store.setMetadata(TEXTS[5], (Object) "", changed);
        }
    }

    /**
     * Members and tags are cleared before reading, so a failed read leaves an element with no
     * identifiers. The identifiers that save wrote from members are read back into tags, so
     * collectNames returns them until members are added again.
     */
    public void load(DataInputStream in, String name, String role, Geometry2 nq) {
        if (in == null) return;
        clearMembers(false);
        String check = (name != null ? name : TEXTS[4]).trim().toLowerCase();
        try {
            store = NodeCodec.read(in, nq, name, role, null);
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                tags.add(in.readUTF());	/* wczytaj tag podstawowy dla elemntu */
            }/* zdefiniuj domyslny kolor tla elementu */
            int r = in.readInt();
            int g = in.readInt();
            int b = in.readInt();
            // Color rejects components outside 0–255 with an IllegalArgumentException; the catch
            // below logs it and leaves the store unrecoloured.
            color = new Color(r, g, b);
            store.setColor(color, true, true);
            // The loaded element is drawn half transparent.
            store.setAlpha(0.5f, true);
            store.notifyChange(ChangeType.RECALCULATE_SHAPE, false);
        } catch (Exception ex) {
            Debug.LOG.debug(Debug.getException(ex));
        }
    }

    /*
     * operacja zapisu zawartosci obiektu do określonego wyjścia
     *
     * elementy zapisywane
     *
     * - store: elementy danych obiektu
     * - identyfikatory elementow
     * - kolor
     */
    public void save(DataOutputStream out, String name, String role, boolean tracking, Path folder) {
        // The format name and prefix are set only when name or role is given. Any exception,
        // including one from a missing store, is logged at debug level and stops the write part
        // way.
        try {
            ExportSettings e = new ExportSettings().setOutput(out).setPath(folder);
            if (name != null) {
                e.setFormatName(name);
            }
            if (role != null) {
                e.setPrefix(role);
            }
            store.write(e);
            // The count lets load know how many UTF strings follow before the three colour
            // integers.
            out.writeInt(this.members.size());
            for (ChartOrderItem m : this.members) {
                out.writeUTF(m.getIdentifier());
            }
            out.writeInt(color.getRed());
            out.writeInt(color.getGreen());
            out.writeInt(color.getBlue());
        } catch (Exception ex) {
            Debug.LOG.debug(Debug.getException(ex));
        }
    }

    @Override
    public List<MenuEntry2> createActions(MouseTarget sender) {
        List<MenuEntry2> actions = new ArrayList<MenuEntry2>();
        final MainFrame document = getDocument();
        ActionItem2 item = MenuProvider.createEntry(TEXTS[0], TEXTS[8], true, false, () -> {
            document.getModel().showItem(getStore(), null, true, SettingsManager.DEFAULT);
        });
        actions.add(item);
        if (document.getModel().getWalkView() != null) {
            item = MenuProvider.createEntry(TEXTS[13], TEXTS[12], true, false, () -> {
                document.getModel().orientItem(getStore(), document.getModel().getWalkView(), null);
            });
            actions.add(item);
        }
        item = MenuProvider.createEntry(TEXTS[3], "", true, false, () -> {
            document.getFirstTable().revealNode(document, this);
        });
        actions.add(item);
        return actions;
    }

    /*
     * zwraca obiekt wskazany przez nazwę symboliczną
     */
    @Override
    public Object lookup(String name, String... args) {
        // The name argument matters only when no arguments are given. Otherwise the first argument
        // selects the name, description, title, subtitle or caption by comparison with TEXTS
        // entries, and null is returned when nothing matches.
        if (args.length == 0 && name.equals(TEXTS[1])) {
            return getName();
        } else if (args[0].equals(TEXTS[10])) {
            return getName();
        } else {
            if (args[0].equals(TEXTS[11])) {
                return getDescription();
            } else {
                if (args[0].equals(TEXTS[9])) {
                    return getTitle();
                } else {
                    if (args[0].equals(TEXTS[2])) {
                        return getSubtitle();
                    } else {
                        if (args[0].equals(TEXTS[6])) {
                            return getCaption();
                        } else {
                            return null;
                        }
                    }
                }
            }
        }
    }

    /** The scene node of the element: the branch group of its store's part of the scene; null without a store. */
    @Override
    public org.jogamp.java3d.BranchGroup createNode() {
        return store == null ? null : store.buildBranchGroup(null);
    }

    /** Puts the branch group of the store's part of the scene under the given group. */
    @Override
    public void attachNode(org.jogamp.java3d.Node node) {
        if (store != null && node instanceof org.jogamp.java3d.Group group) {
            group.addChild(store.buildBranchGroup(null));
        }
    }

    @Override
    public Class<? extends org.jogamp.java3d.Node> getNodeType() {
        // Matches the BranchGroup that createNode returns.
        return org.jogamp.java3d.BranchGroup.class;
    }

    public static void setStrings(String[] cachedStrings) {
        ActivityElement.cachedStrings = cachedStrings;
    }

    public static String[] getStrings() {
        return cachedStrings;
    }

    static {
        // Each piece of data is XORed, character by character, with mask XOR keys[k % 7]. The
        // character after each piece gives the length of the next piece. When the first block runs
        // out, a second block is read with mask 116 and a first length of 31, and the loop stops
        // after that block.
        String[] texts = new String[14];
        int count = 0;
        setStrings(new String[1]);
        int[] keys = {87, 75, 9, 78, 91, 87, 9};
        String data = "";
        int dataLength = data.length();
        int pieceLength = 21;
        int mask = 30;
        int position = -1;
        boolean secondBlock = false;
        while (true) {
            // The increment steps past the length character read below; at the start it moves
            // position from -1 to 0.
            position++;
            char[] chars = data.substring(position, position + pieceLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                chars[k] = (char) (chars[k] ^ (mask ^ keys[k % 7]));
            }
            texts[count++] = new String(chars).intern();
            position += pieceLength;
            if (position < dataLength) {
                pieceLength = data.charAt(position);
            } else if (!secondBlock) {
                /* druga porcja danych uzywa innej maski */
                secondBlock = true;
                data = "";
                dataLength = data.length();
                pieceLength = 31;
                mask = 116;
                position = -1;
            } else {
                break;
            }
        }
        // TEXTS and METADATA_TAG_KEY are final, so they are assigned only once the loop is done.
        TEXTS = texts;
        METADATA_TAG_KEY = TEXTS[7];
    }
}
