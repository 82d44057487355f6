/*
 * Turns a change notification for one item into a panel for the application's action panel. The
 * static create entry makes a builder over the shared AppContext3, and build picks one panel
 * factory by ChangeType2. Each factory fills a panel from the item's name, description and
 * details, hides the buttons it does not use, and wires listeners that act through the context's
 * entry manager and then take the panel off the action panel. All user-visible text comes from the
 * strings table, which the static initializer fills when the class loads, before any builder runs.
 */
package unnamed;

import annotations.NonNull;

import java.io.IOException;
import java.nio.file.Files;
import java.awt.event.ActionListener;

public class ItemActionBuilder {

    @NonNull
    private final AppContext3 context;

    /**
     * One-shot entry point; the builder holds no state beyond the context, so a fresh instance per
     * call costs nothing.
     */
    public static ActionResult create(final AppContext3 context, final ChangeType2 changeType, final Context4 itemContext) {
        return new ItemActionBuilder(context).build(changeType, itemContext);
    }

    private ItemActionBuilder(@NonNull final AppContext3 context) {
        this.context = context;
    }

    /**
     * Returns null for the share cases outside test mode and for any unlisted change type, so
     * callers must handle a null result.
     */
    public ActionResult build(final ChangeType2 changeType, final Context4 itemContext) {
        // Read once before the switch, although only the share cases use it.
        final boolean isTestMode = EntryTable2.isTestMode();
        switch (changeType) {
            case CREATION:
                return buildIgnoreSubscribe(itemContext);
            case VALIDATION:
                return buildDeletion(itemContext);
            case REFUSAL:
                return buildRefusal(itemContext);
            case MODIFICATION:
                return buildUpdate(itemContext);
            case ASK_FOR_VALIDATION:
                return buildOpenItem(itemContext);
            case REFUSAL_IS_SENT:
                return buildInfo(itemContext);
            case DELETION:
                return buildFinalize(itemContext);
            case FINALIZE_VALIDATION:
                // Both finalize variants reuse the deletion-case panel and only overwrite text, so
                // its buttons and listeners stay the same.
                final ExpandablePanel validationPanel = buildFinalize(itemContext);
                validationPanel.setTitle(strings[15]);
                return validationPanel;
            case FINALIZE_REFUSAL:
                final ExpandablePanel refusalPanel = buildFinalize(itemContext);
                refusalPanel.setTitle(strings[12]);
                // The description is the item's own description with a fixed suffix appended,
                // replacing the details text that buildFinalize set.
                refusalPanel.setDescription(itemContext.getDescription() + strings[19]);
                refusalPanel.setPrimaryTooltip(strings[10]);
                return refusalPanel;
            case SHARE_WITH_VALIDATION:
            case SHARE:
                // Both share types fall through to here: in test mode they get the same
                // ignore/subscribe panel as CREATION, otherwise no panel at all.
                return isTestMode ? buildIgnoreSubscribe(itemContext) : null;
            default:
                Log.logger.error(strings[8]);
                return null;
        }
    }

    /**
     * A plain message label with the item name between two fixed strings; it has no buttons or
     * listeners.
     */
    private StatusLabel buildInfo(final Context4 itemContext) {
        final StatusLabel infoPanel = new StatusLabel(context.getActionPanel());
        infoPanel.setMessage(strings[20] + itemContext.getName() + strings[1]);
        return infoPanel;
    }

    /**
     * Only the tertiary button stays usable; it opens a share dialog for this item over the main
     * frame.
     */
    private ExpandablePanel buildOpenItem(final Context4 itemContext) {
        final String title = strings[17];
        final String filename = itemContext.getName();
        final String description = itemContext.getDescription();
        final String details = itemContext.getDetails();

        final ExpandablePanel panel = new ExpandablePanel(context.getActionPanel());
        panel.setTitle(title);
        panel.setSummary(filename);
        panel.setSubtitle(description);
        panel.getSecondaryButton().setVisible(false);
        panel.getPrimaryButton().setVisible(false);

        panel.addTertiaryListener(e -> {
            new ShareDialog(context.getMainFrame(), AppEnvironment.getInstance(), itemContext, true).showDialog();
        });

        panel.setDescription(details);

        return panel;
    }

    /**
     * The title is a fixed prefix joined directly to the item name, with no separator added here.
     */
    private ExpandablePanel buildRefusal(final Context4 itemContext) {
        final String title = strings[3] + itemContext.getName();
        final String filename = itemContext.getName();
        final String description = itemContext.getDescription();
        final String details = itemContext.getDetails();

        final ExpandablePanel panel = new ExpandablePanel(context.getActionPanel());
        panel.setTitle(title);
        panel.setSummary(filename);
        panel.setSubtitle(description);
        panel.getSecondaryButton().setVisible(false);

        panel.setDescription(details);

        // The listener comes from ItemActions; it gets a callback that removes this panel, and
        // when that callback runs is up to ItemActions.
        panel.addPrimaryListener(ItemActions.createActionListener(itemContext, context, () -> {
            context.getActionPanel().removePanel(panel, true);
        }));
        panel.setPrimaryTooltip(strings[0]);

        panel.getSecondaryButton().setVisible(false);
        panel.getTertiaryButton().setVisible(false);

        return panel;
    }

    /**
     * The panel for VALIDATION: its single visible button deletes the item's file from disk.
     */
    private ExpandablePanel buildDeletion(final Context4 itemContext) {
        final String title = LocalizedMessage.format(strings[7], itemContext.getName());
        final String filename = itemContext.getName();
        final String description = itemContext.getDescription();
        final String details = itemContext.getDetails();

        final ExpandablePanel panel = new ExpandablePanel(context.getActionPanel());
        panel.setTitle(title);
        panel.setSummary(filename);
        panel.setSubtitle(description);
        panel.getSecondaryButton().setVisible(false);
        panel.getPrimaryButton().setVisible(false);
        panel.setDescription(details);

        panel.addTertiaryListener(e -> {
            // If the delete fails, the error is logged and the code still goes on to refresh the
            // entries and close the panel, so the user gets no other sign of the failure.
            try {
                Files.delete(itemContext.getPath());
            } catch(IOException e1) {
                if (Log.logger != null) Log.logger.error(strings[9] + itemContext.getPathName() + "\n" + e1.toString());
            }
            context.getEntryManager().refresh();
            context.getActionPanel().removePanel(panel, true);
        });
        panel.setTertiaryTooltip(LocalizedMessage.format(strings[18]));
        panel.getSecondaryButton().setVisible(false);
        panel.getPrimaryButton().setVisible(false);

        return panel;
    }

    /**
     * Used for CREATION and for share types in test mode; the secondary button applies IGNORE and
     * the primary applies SUBSCRIBE.
     */
    private ExpandablePanel buildIgnoreSubscribe(@NonNull final Context4 itemContext) {
        final String title = LocalizedMessage.format(strings[2]);
        final String filename = itemContext.getName();
        final String description = itemContext.getDescription();
        final String details = itemContext.getDetails();

        final ExpandablePanel panel = new ExpandablePanel(context.getActionPanel());
        panel.setTitle(title);
        panel.setSummary(filename);
        panel.setSubtitle(description);

        final ActionListener ignoreListener = e -> {
            context.getEntryManager().applyAction(itemContext, EntryAction.IGNORE);
            // Each listener removes the panel only after the entry manager has applied the action,
            // so the panel stays up while the action runs.
            context.getActionPanel().removePanel(panel, true);
        };
        panel.setSecondaryTooltip(LocalizedMessage.format(strings[16]));
        panel.addSecondaryListener(ignoreListener);

        final ActionListener subscribeListener = e -> {
            context.getEntryManager().applyAction(itemContext, EntryAction.SUBSCRIBE);
            context.getActionPanel().removePanel(panel, true);
        };
        panel.setPrimaryTooltip(LocalizedMessage.format(strings[4]));
        panel.addPrimaryListener(subscribeListener);

        panel.setDescription(details);

        panel.getTertiaryButton().setVisible(false);

        return panel;
    }

    /**
     * The secondary button only closes the panel; the primary applies UPDATE to the item and then
     * closes it.
     */
    private ExpandablePanel buildUpdate(final Context4 itemContext) {
        final String title = LocalizedMessage.format(strings[14]);
        final String itemName = itemContext.getName();
        final String description = itemContext.getDescription();
        final String details = itemContext.getDetails();

        final ExpandablePanel panel = new ExpandablePanel(context.getActionPanel());
        panel.setTitle(title);
        panel.setSummary(itemName);
        panel.setSubtitle(description);

        final ActionListener ignoreListener = e -> {
            context.getActionPanel().removePanel(panel, true);
        };
        // This tooltip goes on the whole panel, not on a button, and the primary button gets no
        // tooltip of its own.
        panel.setToolTipText(LocalizedMessage.format(strings[5]));
        panel.addSecondaryListener(ignoreListener);

        final ActionListener subscribeListener = e -> {
            context.getEntryManager().applyAction(itemContext, EntryAction.UPDATE);
            context.getActionPanel().removePanel(panel, true);
        };
        panel.addPrimaryListener(subscribeListener);

        panel.getTertiaryButton().setVisible(false);

        panel.setDescription(details);

        return panel;
    }

    /**
     * Both buttons close the panel; only the primary one also applies IGNORE to the item first.
     */
    private ExpandablePanel buildFinalize(@NonNull final Context4 itemContext) {
        final String title = LocalizedMessage.format(strings[11]);
        final String filename = itemContext.getName();
        final String description = itemContext.getDescription();
        final String details = itemContext.getDetails();

        final ExpandablePanel panel = new ExpandablePanel(context.getActionPanel());
        panel.setTitle(title);
        panel.setSummary(filename);
        panel.setSubtitle(description);

        final ActionListener ignoreListener = e -> {
            context.getActionPanel().removePanel(panel, true);
        };
        panel.setSecondaryTooltip(LocalizedMessage.format(strings[6]));
        panel.addSecondaryListener(ignoreListener);

        final ActionListener subscribeListener = e -> {
            context.getEntryManager().applyAction(itemContext, EntryAction.IGNORE);
            context.getActionPanel().removePanel(panel, true);
        };
        panel.setPrimaryTooltip(LocalizedMessage.format(strings[13]));
        panel.addPrimaryListener(subscribeListener);

        panel.setDescription(details);

        panel.getTertiaryButton().setVisible(false);

        return panel;
    }
    /**
     * Filled once by the static initializer below; the builders read it only by fixed index.
     */
    private final static String[] strings;

    // Decodes the string table: two encoded segments, each a sequence of length-prefixed chunks
    static {
        // Chunks fill the slots in order across both segments, so an index in the builders is the
        // chunk's position in the combined stream.
        final String[] decoded = new String[21];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // The first segment's first chunk has a fixed length of 2; each later length is read from
        // the character that follows the chunk before it.
        int chunkLength = 2;
        // Starts at -1 because the loop increments it first, which also skips each length
        // character. Example: the first chunk is taken from 0 to 2, position becomes 2, the length
        // is read there, and the next chunk starts at 3.
        int position = -1;
        int key = 91;
        boolean lastSegment = false;
        while (true) {
            position++;
            final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                // The mask cycles with period 7 over the chunk's own index, so it restarts at the
                // first character of every chunk.
                switch (index % 7) {
                    case 0:
                        mask = 87;
                        break;
                    case 1:
                        mask = 88;
                        break;
                    case 2:
                        mask = 69;
                        break;
                    case 3:
                        mask = 4;
                        break;
                    case 4:
                        mask = 44;
                        break;
                    case 5:
                        mask = 69;
                        break;
                    default:
                        mask = 66;
                        break;
                }
                // Each character is XORed with key ^ mask; for example, with key 91 and mask 87
                // the value is 12, and with the second segment's key 89 it is 14.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interned, so equal decoded strings share a single instance.
            decoded[count++] = new String(chars).intern();
            // A chunk that ends exactly at the segment's end leaves no room for a length
            // character, so control drops to the segment switch.
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastSegment) {
                break;
            }
            // Switches to the second segment: its first chunk length is the code of '=', which is
            // 61, and it uses a new key; after that segment the loop exits.
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '=';
            position = -1;
            key = 89;
            lastSegment = true;
        }
        strings = decoded;
    }

}
