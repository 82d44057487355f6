/*
 * A dockable panel whose static fields hold import settings that stay shared across every
 * instance. The constructor passes its arguments to the base class, then initialize builds the
 * components, layout and toolbar, applies the saved settings to get the view, lays out the content
 * and installs an action source. Its title, description and resolved path all come from a labels
 * table filled in a static block. The toolbar holds the base toolbar's items, a separator and two
 * button groups backed by the no-op actions NoOpActionA and NoOpActionB.
 */
package unnamed;

import annotation.NonNull;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.util.Path;

import app.layer.SelectionSet;

import java.nio.file.Paths;
import java.util.List;

import javax.swing.JToolBar;

public class ActionDockable extends DockableBase3
{
    // the import settings chosen in the dockable, read by the scene loader
    public static Layer2 selectedLayer;
    public static Analysis2 cachedScene;
    public static java.awt.Color selectedColor;
    public static ExportOptions2 exportOptions;
    public static java.nio.file.Path resourcePath;
    public static java.io.File tableDir;
    public static java.util.Map<String, List<ZipExtraction>> fileIndex;
    /**
     * Starts at Integer.MAX_VALUE until a setting lowers it.
     */
    public static int objectLimit = Integer.MAX_VALUE;
    public static boolean reuseType;
    public static boolean useNames;

    private static final String[] labels;

    // Decodes the packed string table; the second packed string uses another key.
    static
    {
        // Fills 11 entries from two packed strings, each char XORed with key ^ a mask chosen by
        // index % 7; when the first string runs out, the loop restarts on the second with its own
        // initial chunk length, and secondPart stops it after that one.
        String[] decoded = new String[11];
        int stored = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0016';
        int position = -1;
        int key = 100;
        boolean secondPart = false;
        while (true)
        {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 47;
                        break;
                    case 1:
                        mask = 93;
                        break;
                    case 2:
                        mask = 97;
                        break;
                    case 3:
                        mask = 42;
                        break;
                    case 4:
                        mask = 114;
                        break;
                    case 5:
                        mask = 70;
                        break;
                    default:
                        mask = 64;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);
            decoded[stored++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart)
            {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0012';
            position = -1;
            key = 82;
            secondPart = true;
        }
        labels = decoded;
    }

    public ActionDockable(@NonNull AppContext5 context, @NonNull Path id, @NonNull PropertyMap settings)
    {
        super(context, id, settings);
        initialize(settings);
    }

    /**
     * The order matters: the toolbar and view must exist before layoutContent, and the action
     * source is created, offered and then filled with actions.
     */
    protected final void initialize(PropertyMap extractPropertyMap)
    {
        this.createComponents();
        this.initializeLayout();
        toolBar = createToolBar();
        // The view comes from the saved settings and is kept in the inherited view field.
        view = applySettings(extractPropertyMap);
        this.layoutContent();
        {
            bibliothek.gui.dock.action.DefaultDockActionSource defaultActionSource = this.createActionSource();
            this.setActionOffers(defaultActionSource);
            this.addActions(defaultActionSource);
        }
    }

    @Override
    protected java.nio.file.Path resolvePath()
    {
        // The path is built from a label entry, not from the settings.
        java.nio.file.Path path = Paths.get(labels[10]);
        return path;
    }

    /**
     * Returns the title text of the {@code Dockable}.
     */
    @Override
    public String getTitleText()
    {
        // Formatted with no arguments, so the label is used as a plain message key.
        return LocalizedMessage.format(labels[5], new Object[0]);
    }

    public void onShown()
    {

    }

    @Override
    public String getDescription()
    {
        return LocalizedMessage.format(labels[7], new Object[0]);
    }

    /**
     * Buttons appear after the base toolbar's own items, first the action group and then the file
     * group.
     */
    @Override
    protected final JToolBar createToolBar()
    {
        JToolBar toolBar = super.createToolBar();
        toolBar.add(new JToolBar.Separator());
        this.addActionButtons(toolBar);
        this.addFileButtons(toolBar);
        return toolBar;
    }
    
    /**
     * The button uses two label entries for its list, another for its name and a third for its
     * tooltip; the last argument, 32, is the same as in addFileButtons.
     */
    public void addActionButtons(JToolBar toolBar){
        NoOpActionA noOpActionA = new NoOpActionA(this, null);
        LocalizedMessage bcWithTooltip = new LocalizedMessage(labels[1]);
        List bcList = ButtonFactory.createList(
                labels[6],
                labels[9]);
        var buttonInfo = ButtonFactory.createButton(LocalizedMessage.EMPTY, bcList,
                labels[4], null, noOpActionA, bcWithTooltip, 32);
        toolBar.add(buttonInfo);
    }
    
    public void addFileButtons(JToolBar toolBar){
        String[] export_string = new String[1];
        export_string[0] = labels[3];
        List list = ButtonFactory.createList(export_string);
        LocalizedMessage bcWithTooltip = new LocalizedMessage(labels[0]);
        NoOpActionB actionSample2 = new NoOpActionB(this, null);
        var buttonInfo = ButtonFactory.createButton(LocalizedMessage.EMPTY, list, labels[2],
                null, actionSample2, bcWithTooltip, 32);
        // labels[8] is passed as the add constraint, unlike in addActionButtons.
        toolBar.add(buttonInfo, labels[8]);
    }


    /**
     * Delegates straight to ClipRule, so every instance returns whatever ClipRule supplies.
     */
    protected SelectionSet getIconSet()
    {
        SelectionSet SelectionSet = ClipRule.getSelectionSet();
        return SelectionSet;
    }
}
