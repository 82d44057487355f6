/*
 * Builds the UI item shown for a file change: the change kind picks one of several panel builders,
 * and each builder fills an ItemPanel2 (or a LabelItem) from a FileRecord and wires its buttons to
 * actions held by the AppContext4. The static create entry point makes a short-lived factory that
 * holds only the context, and each builder reads presenter, actions, store or main frame from it.
 * Every visible text comes from a string table decoded once in the static initializer. Most button
 * handlers first apply a ConflictChoice and then ask the presenter to reload the panel.
 */
package unnamed;

import annotations.NonNull;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.nio.file.Files;

public class ShareItemFactory {
    /**
     * Each call makes a fresh factory, so no state carries over from one item to the next.
     */
    public static EventRecord create(AppContext4 context, 
            ChangeType2 source, FileRecord item) {

        return new ShareItemFactory(context).buildItem(source, item);
    }

    /**
     * Shared by every builder and by the listeners they register, which read it later when a
     * button is clicked.
     */
    private final @NonNull AppContext4 context;

    /**
     * Filled once by the static initializer and then only read; builders index it from 0 to 20.
     */
    private static final String[] strings;

    // Decodes the encoded string table in two blocks.
    static {
        // The two blocks together must yield no more than 21 chunks, or the store into out throws
        // ArrayIndexOutOfBoundsException.
        String[] decoded = new String[21];
        // The count returned by the first block is the slot where the second block starts writing,
        // so its strings follow on without a gap.
        int count = decodeBlock("", 22, 121, decoded, 0);
        decodeBlock("", 15, 95, decoded, count);
        strings = decoded;
    }

    /**
     * Decodes length-prefixed chunks of the given block into {@code out},
     * starting at {@code count}, and returns the new count.
     */
    private static int decodeBlock(String block, int firstLength, int key,
            String[] out, int count) {
        int length = block.length();
        int chunkLength = firstLength;
        int pos = 0;
        while (true) {
            // The first chunk's length comes from firstLength; a chunk that runs past the block's
            // end makes substring throw.
            char[] chars = block.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                // Each char is XORed with the key and a position-based mask, and the mask starts
                // again at index 0 in every chunk.
                chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
                j++;
            } while (j < chars.length);
            out[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= length) {
                return count;
            }
            // After a chunk, the next char's numeric value gives the length of the following chunk
            // and is not part of any string.
            chunkLength = block.charAt(pos);
            pos++;
        }
    }

    /**
     * Repeats every 7 positions, so index 8 gets the same mask as index 1.
     */
    private static int mask(int index) {
        return switch (index % 7) {
            case 0 -> 112;
            case 1 -> 26;
            case 2 -> 40;
            case 3 -> 88;
            case 4 -> 118;
            case 5 -> 89;
            default -> 45;
        };
    }

    private ShareItemFactory(@NonNull AppContext4 context) {
        this.context = context;
    }

    /**
     * Several change kinds share one builder: SHARE, CREATION and SHARE_WITH_VALIDATION all give
     * the subscribe panel. A null source throws NullPointerException at the switch.
     */
    public EventRecord buildItem(ChangeType2 source, FileRecord item) {

        switch (source) {
            case DELETION -> {
                return buildRefusal(item);
            }
            case SHARE -> {
                return buildSubscribe(item);
            }
            case ASK_FOR_VALIDATION -> {
                return buildOpen(item);
            }
            case CREATION -> {
                return buildSubscribe(item);
            }
            case MODIFICATION -> {
                return buildUpdate(item);
            }
            case REFUSAL -> {
                return buildShare(item);
            }
            case FINALIZE_REFUSAL -> {
                // Reuses the refusal panel with its buttons and then overrides only the title,
                // description and left tooltip.
                ItemPanel2 p = buildRefusal(item);
                p.setTitle(strings[19]);
                // The description becomes the item status followed by a fixed suffix, replacing
                // the file description set by buildRefusal.
                p.setDescription(item.getStatus() + strings[7]);
                p.setLeftTooltip(strings[0]);
                return p;
            }
            case FINALIZE_VALIDATION -> {
                ItemPanel2 p = buildRefusal(item);
                p.setTitle(strings[16]);
                return p;
            }
            case VALIDATION -> {
                return buildDelete(item);
            }
            case REFUSAL_IS_SENT -> {
                return buildInfo(item);
            }
            case SHARE_WITH_VALIDATION -> {
                return buildSubscribe(item);
            }
            default -> {
                // Unknown kinds are logged and give null, so callers must allow for a missing
                // item.
                Log.Logs.error(strings[17]);
                return null;
            }
        }
    }

    /**
     * Gives a plain label with no buttons; its text is the item title between two table strings.
     */
    private LabelItem buildInfo(FileRecord item) {
        LabelItem label = new LabelItem(context.getPresenter());
        label.setText(strings[9] + item.getTitle() + strings[12]);
        return label;
    }

    private ItemPanel2 buildOpen(FileRecord item) {

        final String title = strings[15];
        final String subtitle = item.getTitle();
        final String status = String.valueOf(item.getStatus());
        final String description = item.getDescription();

        ItemPanel2 panel = new ItemPanel2(context.getPresenter());

        panel.setTitle(title);
        panel.setSubtitle(subtitle);
        panel.setStatus(status);

        // Both side buttons are hidden, leaving only the more button, which opens the validation
        // dialog on the store's results for this item.
        panel.getRightButton().setVisible(false);
        panel.getLeftButton().setVisible(false);

        panel.addMoreListener(e -> {
            new ValidationDialog(context.getMainFrame(), 
                    context.getStore().getResults(), item, true)
                    .showDialog();
        });

        panel.setDescription(description);

        return panel;

    }

    private ItemPanel2 buildShare(FileRecord item) {
        final String title = strings[3] + item.getTitle();
        final String subtitle = item.getTitle();
        final String status = String.valueOf(item.getStatus());
        final String description = item.getDescription();

        ItemPanel2 panel = new ItemPanel2(context.getPresenter());

        panel.setTitle(title);
        panel.setSubtitle(subtitle);
        panel.setStatus(status);

        panel.getRightButton().setVisible(false);

        panel.setDescription(description);
        // The listener comes from ItemUtils and gets a callback that reloads this panel when it
        // runs.
        panel.addLeftListener(ItemUtils.createItemListener(item, context, 
                () -> context.getPresenter().reload(panel, true)));
        panel.setLeftTooltip(strings[14]);
        panel.getRightButton().setVisible(false);
        panel.getMoreButton().setVisible(false);

        return panel;

    }

    private ItemPanel2 buildDelete(final FileRecord item) {

        // The item title is passed as a format argument, unlike the other panels, which use a
        // fixed title.
        final String title = LocalizedString.format(strings[11],
                item.getTitle());
        final String subtitle = item.getTitle();
        final String status = String.valueOf(item.getStatus());
        final String description = item.getDescription();

        ItemPanel2 panel = new ItemPanel2(context.getPresenter());

        panel.setTitle(title);
        panel.setSubtitle(subtitle);
        panel.setStatus(status);

        panel.getRightButton().setVisible(false);
        panel.getLeftButton().setVisible(false);

        panel.setDescription(description);

        panel.addMoreListener(e -> {
            try {
                // Deletes the file on disk behind the more button; a file that is already gone
                // also raises an IOException here.
                Files.delete(item.getPath());
            } catch (IOException ex) {
                // Logging is skipped when no logger is set, so a failed delete is then silent.
                if (null != Log.Logs) {
                    Log.Logs.error(strings[10] + item.getName() 
                            + "\n" + ex.toString());
                }

            }

            // Refresh and reload run whether or not the delete succeeded.
            context.getActions().refresh();
            context.getPresenter().reload(panel, true);
        });

        panel.setMoreTooltip(LocalizedString.format(strings[4], new Object[] {}));

        panel.getRightButton().setVisible(false);
        panel.getLeftButton().setVisible(false);

        return panel;

    }

    private ItemPanel2 buildSubscribe(@NonNull FileRecord item) {
        final String title = LocalizedString.format(strings[18]);
        final String subtitle = item.getTitle();
        final String status = String.valueOf(item.getStatus());
        final String description = item.getDescription();

        ItemPanel2 panel = new ItemPanel2(context.getPresenter());

        panel.setTitle(title);
        panel.setSubtitle(subtitle);
        panel.setStatus(status);
        // The right button applies IGNORE and the left applies SUBSCRIBE; each reloads the panel
        // only after the action is applied.
        ActionListener l0 = e -> {
            context.getActions().applyAction(item, ConflictChoice.IGNORE);
            context.getPresenter().reload(panel, true);
        };
        panel.setRightTooltip(LocalizedString.format(strings[20]));
        panel.addRightListener(l0);
        ActionListener l1 = e -> {
            context.getActions().applyAction(item, ConflictChoice.SUBSCRIBE);
            context.getPresenter().reload(panel, true);
        };
        panel.setLeftTooltip(LocalizedString.format(strings[13]));
        panel.addLeftListener(l1);
        panel.setDescription(description);
        panel.getMoreButton().setVisible(false);

        return panel;

    }

    private ItemPanel2 buildUpdate(FileRecord newItem) {
        final String title = LocalizedString.format(strings[1]);
        final String subtitle = newItem.getTitle();
        final String status = String.valueOf(newItem.getStatus());
        final String description = newItem.getDescription();

        ItemPanel2 panel = new ItemPanel2(context.getPresenter());

        panel.setTitle(title);
        panel.setSubtitle(subtitle);
        panel.setStatus(status);
        // The right handler only reloads the panel and applies no choice to the item.
        ActionListener l0 = e -> {
            context.getPresenter().reload(panel, true);
        };
        panel.setToolTipText(LocalizedString.format(strings[8]));
        panel.addRightListener(l0);
        // Only the left button changes the item, by applying UPDATE.
        ActionListener l1 = e -> {
            context.getActions().applyAction(newItem, ConflictChoice.UPDATE);
            context.getPresenter().reload(panel, true);
        };
        panel.addLeftListener(l1);
        panel.getMoreButton().setVisible(false);
        panel.setDescription(description);

        return panel;
    }

    private ItemPanel2 buildRefusal(@NonNull FileRecord item) {
        final String title = LocalizedString.format(strings[5]);
        final String subtitle = item.getTitle();
        final String status = String.valueOf(item.getStatus());
        final String description = item.getDescription();

        ItemPanel2 panel = new ItemPanel2(context.getPresenter());

        panel.setTitle(title);
        panel.setSubtitle(subtitle);
        panel.setStatus(status);
        // The right button just reloads, while the left one below applies IGNORE before reloading.
        ActionListener l0 = e -> {
            context.getPresenter().reload(panel, true);
        };
        panel.setRightTooltip(LocalizedString.format(strings[6]));
        panel.addRightListener(l0);
        ActionListener l1 = e -> {
            context.getActions().applyAction(item, ConflictChoice.IGNORE);
            context.getPresenter().reload(panel, true);
        };
        panel.setLeftTooltip(LocalizedString.format(strings[2]));
        panel.addLeftListener(l1);
        panel.setDescription(description);
        panel.getMoreButton().setVisible(false);

        return panel;
    }

}
