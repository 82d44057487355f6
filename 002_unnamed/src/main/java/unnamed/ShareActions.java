package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

/**
 * Helpers of the share button of an analysis: the text of its fields and the actions on shared entries.
 */
public final class ShareActions {

    private ShareActions() {
    }

    /** The text of a field's value: null stays null. */
    public static String getText(Object value) {
        return value == null ? null : value.toString();
    }

    /**
     * The action that closes the refusal of a shared entry: the refusal is finalised in the entry's record and the
     * shared entries are read again. An {@link javax.swing.Action}, so that buttons can take it as theirs.
     */
    public static ActionListener createActionListener(Context4 entry, AppContext2 host) {
        // Returned as an AbstractAction so buttons can be built from it; no name or icon is set on
        // it.
        return new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                if (entry == null || host == null) {
                    return;
                }
                // The item is resolved before publish writes its title and lines, detached only
                // afterwards, and the entries are read again last so the reread sees the written
                // record.
                ElementFactory generator = host.getElementFactory();
                ActionResult item = generator.createStyled(ChangeType2.FINALIZE_REFUSAL, entry);
                generator.resolve(item);
                host.getEntries().publish(entry, item);
                generator.detach(item);
                host.getEntries().refresh();
            }
        };
    }
}
