package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import input.modifiers.ModifierChord;
import input.modifiers.ModifierSet;
import input.modifiers.Modifiers;
import net.miginfocom.swing.MigLayout;

/**
 * The bindings tab of the settings: the mouse buttons and keys that move the camera of the 3D views (perspective,
 * orbit, pan, zoom), one field per binding, its button sets separated by "|".
 */
public class MouseBindingsPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Separates the button sets within one field. Fields show it padded with spaces, and reading
     * splits on the bare character and trims each part.
     */
    private static final String STATE_SEPARATOR = "|";

    private final AppContext5 context;
    /**
     * Linked, so the fields are read back in the order the bindings were added.
     */
    private final Map<ModifierChord, JTextField> fields = new LinkedHashMap<>();

    /**
     * @param context  the application
     * @param onChange told whenever a binding is edited
     */
    public MouseBindingsPanel(AppContext5 context, Runnable onChange) {
        this.context = context;
        setLayout(new MigLayout("", "[][grow,fill]", ""));
        for (ModifierChord chord : CameraKeyBinding.allKeys()) {
            JTextField field = new JTextField(statesText(chord));
            // Every edit notifies onChange, including one that leaves the text unreadable. The
            // text is only checked in checkAndConfirm.
            field.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    onChange.run();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    onChange.run();
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    onChange.run();
                }
            });
            add(new JLabel(chord.getKey().toString()));
            add(field, "wrap");
            fields.put(chord, field);
        }
    }

    public AppContext5 getContext() {
        return context;
    }

    private static String statesText(ModifierChord chord) {
        List<String> parts = new ArrayList<>();
        for (Modifiers state : chord.getStates()) {
            // A state that is not a ModifierSet is shown by its text form.
            parts.add(state instanceof ModifierSet ? ((ModifierSet) state).getModifiersText() : String.valueOf(state));
        }
        return String.join(" " + STATE_SEPARATOR + " ", parts);
    }

    /** The bindings as typed; null when a field can't be read. */
    private List<ModifierChord> readBindings() {
        List<ModifierChord> chords = new ArrayList<>();
        for (Map.Entry<ModifierChord, JTextField> entry : fields.entrySet()) {
            List<ModifierSet> sets = new ArrayList<>();
            // Quoted because "|" is alternation in a regular expression. Split unquoted, it would
            // match the empty string and cut between every character.
            for (String part : entry.getValue().getText().split(java.util.regex.Pattern.quote(STATE_SEPARATOR))) {
                // Blank parts, such as those from an empty field or a trailing separator, are
                // skipped. An empty field gives a binding with no button sets.
                if (part.isBlank()) {
                    continue;
                }
                ModifierSet set = new ModifierSet();
                // One unreadable part makes the whole result null, so no binding is applied.
                if (!set.parse(part.trim())) {
                    return null;
                }
                sets.add(set);
            }
            ModifierChord chord = entry.getKey();
            // The new chord keeps the old name and key; only its button sets come from the text.
            chords.add(new ModifierChord(chord.getName(), chord.getKey(), sets.toArray(new ModifierSet[0])));
        }
        return chords;
    }

    /**
     * Checks the bindings typed before they are applied: each must be readable, and when two share the same
     * buttons the user is asked whether to keep them.
     *
     * @return whether the bindings may be applied
     */
    public Boolean checkAndConfirm() {
        List<ModifierChord> chords = readBindings();
        if (chords == null) {
            JOptionPane.showMessageDialog(this, "A binding can't be read.", getName(), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        // Shared buttons only ask the user; answering yes keeps them.
        if (ModifierChord.hasDuplicateStates(chords.toArray(new ModifierChord[0]))) {
            return JOptionPane.showConfirmDialog(this, "Two bindings use the same buttons. Keep them?", getName(),
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
        }
        return true;
    }
}
