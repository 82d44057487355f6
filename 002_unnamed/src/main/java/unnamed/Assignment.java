/*
 * Ties a drawable item to a list of activity entries and a list of tag names. It keeps one text
 * property of the item in step with the activity names. Selection, color, stream loading and
 * saving, context-menu entries and property lookup all work through that item, so most methods
 * need it set. The static initializer builds the keys table that names those properties and menu
 * entries. It also sets a debug flag that all instances share.
 */
package unnamed;

import annotations.Bindable;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Assignment implements ActionVisitor, ActionHandler {
    /**
     * Supplies the project for menus; getProject returns null while it is unset.
     */
    protected DocumentModel model;
    protected AppContext5 view;

	/**
	 * Null until the two-argument constructor or load sets it; name, title and color fall back to
	 * defaults while it is null.
	 */
	private Item5 document = null;
     /**
      * Color the item is painted with when deselected; load replaces it with the stored RGB, and
      * save writes its RGB without alpha.
      */
     private Color color = Color.YELLOW;
    private boolean selected = false;
    /**
     * addActivity checks contains before adding, so an entry appears here once.
     */
    private ArrayList<ActivityEntry> activities = new ArrayList<ActivityEntry>();
    /**
     * Filled from the name list read by load; collectNames uses it only when there are no
     * activities.
     */
    private ArrayList<String> tags = new ArrayList<String>();

	public DocumentModel getModel() {
		return model;
	}

	public void setModel(DocumentModel m) {
		this.model = m;
	}

    public Project getProject() {
        if(model != null) {
            return model.getProject();
        }

        return null;
    }

	public Item5 getDocument() {
		return document;
	}

    /**
     * Returns the item's current color, not the stored field, and yellow when there is no item.
     */
    public Color getColor() {
        if(document == null) {
            return Color.YELLOW;
        }

        Color documentColor = document.getColor();
        return documentColor;
    }

    private void refreshColor(boolean selected) {
        // The release flag is read before the null check, so it reflects the debug flag at the
        // time of the call.
        boolean release = Assignment.isRelease();
        if(document == null) {
            return;
        }

        if(selected) {
            document.setColor(Color.RED, false, false);
            if(release) {
                document.setColor(getColor(), false, false);
            }
        }
        else {
            // A deselected item is repainted with the stored color; in both branches the item is
            // then invalidated and marked changed so it redraws.
            document.setColor(color, false, false);
        }
        document.invalidate();
        document.setChanged(true);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean s) {
        selected = s;
    }

    /**
     * Trace: a selected assignment with no critical activity keeps doToggle true and becomes
     * deselected; an unselected one flips only when some activity is critical. So selecting needs
     * a critical activity and deselecting needs none.
     */
    public void toggleSelected() {
        boolean doToggle = selected;
        for(ActivityEntry activity : activities) {
            if(selected) {
                if(activity.isCritical()) {
                    doToggle = false;
                    break;
                }
            }
            else {
                if(activity.isCritical()) {
                    doToggle = true;
                    break;
                }
            }
        }

        if(doToggle) {
            selected = !selected;
            refreshColor(selected);
        }
    }

    public void setColor(Color c) {
        color = c;
    }

    public ArrayList<ActivityEntry> getActivities() {
        // Returns the live list, so callers that change it bypass the item property kept by
        // addActivity and removeActivity.
        return activities;
    }

    public void setTags(ArrayList<String> newTags) {
        // Copies the given names; null just empties the tags.
        tags.clear();
        if(newTags != null) {
            tags.addAll(newTags);
        }
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    /**
     * With activities A and B the result is [A, B] and tags are ignored; with none it is a copy of
     * the tags.
     */
    public ArrayList<String> collectNames() {
        ArrayList<String> names = new ArrayList<String>();

        if ((activities == null) || (activities.size() == 0)) {
            names.addAll(tags);
            return names;
        }

        for (ActivityEntry activity : activities) {
            names.add(activity.getName());
        }

        return names;
    }

    @Bindable
    public String getName() {
        if(document != null) {
            return document.getName();
        }
        return "";
    }

    @Bindable
    public String getTitle() {
        if(document != null) {
            return document.getTitle(false);
        }
        return "";
    }

    public String getDescription() {
        if(document != null) {
            return document.getTitle(false);
        }
        return "";
    }

    @Bindable
    public String getNotes() {
        return "";
    }

    @Bindable
    public String getSummary() {
        return "";
    }

    @Bindable
    public String getExtra() {
        return "";
    }

	public Assignment() {
    }

	public Assignment(DocumentModel model) {
		document = null;

        this.model = model;

    }

    public Assignment(DocumentModel model, Item5 document) {
        this.document = document;

        this.model = model;
    }

    /**
     * Needs a non-null item; a duplicate returns false and leaves the item property untouched, and
     * a new entry's name is appended to the property under keys[3].
     */
    public boolean addActivity(ActivityEntry entry, boolean setNeedsSave) {
        if(activities.contains(entry) == false) {
            activities.add(entry);

            String content = (String) document.getProperty(Assignment.keys[3]);
            if(content == null) {
                content = "";
            }
            content = new StringBuilder()
                    .append(content)
                    .append((content.equals("")) ? "" : "")
                    .append(entry.getName())
                    .toString();
            document.setProperty(Assignment.keys[3], (Object) content, setNeedsSave);
            return true;
        }
        return false;
    }

    /**
     * When the item has no property under keys[3], the entry is still dropped from the list and
     * true is returned.
     */
    public boolean removeActivity(ActivityEntry entry, boolean setNeedsSave) {
        if(activities.contains(entry)) {
            activities.remove(entry);
            // Remove activity name from activity item
            String content = (String) document.getProperty(Assignment.keys[3]);
            if(content != null) {
                String newContent = "";
                String[] parts = content.split("");
                // Rebuilds the property from the trimmed parts, leaving out each part equal to the
                // entry's name.
                for(int partIndex = 0; partIndex < parts.length; partIndex++) {
                    String part = parts[partIndex];
                    part = part.trim();
                    if(entry.getName().equals(part) == false) {
                        newContent = new StringBuilder()
                                .append(newContent)
                                .append((newContent.equals("")) ? "" : "")
                                .append(part)
                                .toString();
                    }
                }
                // The property is written without the save flag; the item is marked modified
                // separately, only when setNeedsSave is true.
                document.setProperty(Assignment.keys[3], (Object) newContent, false);
                if(setNeedsSave) {
                    document.setModified(true);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Empties both lists and resets the item property under keys[4]; with no item only the lists
     * are cleared.
     */
    public void clearActivities(boolean setNeedsSave) {
        activities.clear();
        tags.clear();
        if(document != null) {
            document.setProperty(Assignment.keys[4], (Object) "", setNeedsSave);
        }
    }

    public void load(DataInputStream in, String name, String type, Layer2 layerContext) {
        // A null stream leaves the assignment as it was; otherwise the lists are cleared first so
        // repeated loads do not pile up names.
        if(in == null) {
            return;
        }

        clearActivities(false);

        String layerName = name;
        if(layerName == null) {
            layerName = Assignment.keys[8];
        }
        layerName.trim().toLowerCase();

        try {
            // The reads must follow the order save writes: item, name count, that many UTF
            // strings, then red, green and blue as ints.
            document = LayerFactory.create(in, layerContext == null ? null : layerContext.getMaterial(), name, type, null);

            int count = in.readInt();
            for(int i = 0; i < count; i++) {
                tags.add(in.readUTF());
            }

            int red = in.readInt();
            int green = in.readInt();
            int blue = in.readInt();
            color = new Color(red, green, blue);

            document.setColor(color, true, true);

            // half transparent
            document.setColor(new Color(red, green, blue, 128), true, true);

            document.setChanged(true);
        }
        catch(Exception e) {
            // Any failure is only logged, leaving whatever was read up to that point in place.
            Log.logger.debug(Log.stackTrace(e));
        }
    }

	public void save(DataOutputStream output, String name, String type, boolean globalized, Path objectPath) {
        try {
            ExportOptions3 context = new ExportOptions3()
                    .setOutput(output)
                    .setOutputPath(objectPath);
            if(name != null) {
                context.setFormat(name);
            }
            if(type != null) {
                context.setPrefix(type);
            }
            // The item writes itself first, so load can rebuild it before reading the names.
            document.export(context);

            // Activity names are written here but read back by load into tags, not activities.
            output.writeInt(activities.size());
            for(ActivityEntry activity : activities) {
                output.writeUTF(activity.getName());
            }

            output.writeInt(color.getRed());
            output.writeInt(color.getGreen());
            output.writeInt(color.getBlue());
        }
        catch(Exception e) {
            Log.logger.debug(Log.stackTrace(e));
        }
    }

    @Override
    public List<MenuEntry> createMenuItems(ActionContext win) {
        List<MenuEntry> list = new ArrayList<MenuEntry>();
        // Needs a model with a project, since the project is used without a null check.
        AppContext4 context = getProject().getContext();

        MenuItem entry = null;
        String group = "";

        boolean release = Assignment.isRelease();
        // The first entry selects the item in its own context; the second is added only when the
        // project has a target.
        entry = MenuItemFactory.create(keys[1], keys[5], true, false, () -> getDocument().getContext().select(getDocument()));
        list.add(entry);

        if(getProject().getTarget() != null) {
            entry = MenuItemFactory.create(keys[0], keys[9], true, false, () -> getDocument().setVisibleTo(getProject().getTarget(), true));
            list.add(entry);
        }

        // The last entry passes this assignment to the context's handler.
        entry = MenuItemFactory.create(keys[11], "", true, false, () -> {
            context.getHandler().handle(context, this);
        });
        list.add(entry);

        if(Counter3.getCount() == 0) {
            Assignment.setDebug(!release);
        }

        return list;
    }

    // ActionHandler interface

    /** The element the factory makes for this assignment and the arguments. */
    @Override
    public ActionResult createAction(ElementFactory factory, Object... args) {
        return factory.createFromHandler(this, args);
    }

    /** Takes the activities among the arguments into the assignment; true when one was new to it. */
    @Override
    public boolean accept(Object... args) {
        boolean added = false;
        for(Object arg : args) {
            // Arguments that are not activities are skipped; each new activity is added with the
            // save flag set.
            if(arg instanceof ActivityEntry entry && addActivity(entry, true)) {
                added = true;
            }
        }
        return added;
    }

    @Override
    public Object getProperty(String key, String ... parts) {
        // Only a call with no parts and key keys[6] may omit parts; any other call reads parts[0],
        // so it needs at least one part.
        if((parts.length == 0) && key.equals(keys[6])) {
            return getName();
        }
        else if(parts[0].equals(keys[7])) {
            return getName();
        }
        else if(parts[0].equals(keys[13])) {
            return getTitle();
        }
        else if(parts[0].equals(keys[2])) {
            return getNotes();
        }
        else if(parts[0].equals(keys[12])) {
            return getSummary();
        }
        else if(parts[0].equals(keys[10])) {
            return getExtra();
        }
        return null;
    }

    /**
     * Shared by every instance; the static initializer sets it true, so isRelease is false until
     * setDebug is called.
     */
    private static boolean debugMode;

    public static void setDebug(boolean enable) {
        debugMode = enable;
    }

    public static boolean isDebug() {
        return debugMode;
    }

    public static boolean isRelease() {
        if(Assignment.isDebug() == false) {
            return true;
        }
        return false;
    }



    /**
     * A table of 14 strings built when the class loads, indexed throughout for property keys and
     * menu labels.
     */
    private static final String[] keys;
    public static final String TYPE_NAME;
    static {
        String[] decoded = new String[14];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        setDebug(true);
        int segmentLength = 15;
        int seed = 12;
        boolean lastBlock = false;
        int index = -1;
        while(true) {
            index++;
            // Each segment starts after the character that holds its length: the first runs from 0
            // to 14, index becomes 15, the length is read there, and the next segment begins at
            // 16.
            char[] chars = packed.substring(index, index + segmentLength).toCharArray();
            int pos = 0;
            // XOR-decode the segment; the first character is decoded before the length check
            do {
                int mask;
                switch(pos % 7) {
                    case 0:
                        mask = 13;
                        break;
                    case 1:
                        mask = 40;
                        break;
                    case 2:
                        mask = 2;
                        break;
                    case 3:
                        mask = 1;
                        break;
                    case 4:
                        mask = 36;
                        break;
                    case 5:
                        mask = 46;
                        break;
                    default:
                        mask = 120;
                        break;
                }
                chars[pos] = (char)(chars[pos] ^ (seed ^ mask));
                pos++;
            } while(pos < chars.length);
            // Each decoded segment fills the next slot, so the number of segments in both blocks
            // sets how many of the 14 slots are filled.
            decoded[count++] = new String(chars).intern();

            index += segmentLength;
            if(index < packedLength) {
                // the next segment's length is stored in front of it
                segmentLength = packed.charAt(index);
                continue;
            }
            // After the second block runs out the loop ends; after the first it restarts on the
            // second.
            if(lastBlock) {
                break;
            }
            // the second block uses another segment length and seed
            packed = "";
            packedLength = packed.length();
            segmentLength = 18;
            seed = 116;
            index = -1;
            lastBlock = true;
        }
        keys = decoded;
        // The name of the item property that holds the activity names.
        TYPE_NAME = keys[3];
    };
}
