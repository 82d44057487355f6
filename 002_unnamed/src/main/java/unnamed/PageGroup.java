/*
 * Builds the Swing panel of a settings-page group once and caches it in component, and describes
 * the group as indented text lines. Every constructor ends in the four-argument one, which keeps
 * the non-null items. When a shared flag is set, getComponent puts the items under a toggle
 * header. Clicking the header writes the flag, so other groups given the same flag read that state
 * when they are built.
 */
package unnamed;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import annotations.Nullable2;

/**
 * A group of entries of a settings page, with an optional title, a style (0 stacked, 1 plain, 2 in a row, 3
 * grouped in a frame) and an optional layout for its panel. A group given an expanded state can be folded: the
 * state is shared by all groups given the same flag, so the page opens them as the user left them.
 */
public class PageGroup implements PageSpec {

    @Nullable2
    private final LocalizedMessage label;
    private final int style;
    @Nullable2
    private final LayoutSpecBase layout;
    private final List<PageSpec> items;
    @Nullable2
    private AtomicBoolean expandedState;
    private JComponent component;

    public PageGroup(@Nullable2 LocalizedMessage label, int style, @Nullable2 LayoutSpecBase layout, PageSpec... items) {
        this.label = label;
        this.style = style;
        this.layout = layout;
        // A null array gives an empty group, and null entries are dropped. For example, items {a,
        // null, b} give [a, b].
        this.items = items == null ? new ArrayList<>()
                : new ArrayList<>(Arrays.asList(items).stream().filter(Objects::nonNull).toList());
    }

    public PageGroup(@Nullable2 LocalizedMessage label, int style, PageSpec... items) {
        this(label, style, null, items);
    }

    public PageGroup(@Nullable2 LocalizedMessage label, PageSpec[] items) {
        this(label, 0, null, items);
    }

    public PageGroup(@Nullable2 LocalizedMessage label, List<PageSpec> items) {
        this(label, 0, null, items == null ? null : items.toArray(new PageSpec[0]));
    }

    /** Makes the group foldable, opened or closed as the flag says; returns this group. */
    public PageGroup setExpandedState(@Nullable2 AtomicBoolean expandedState) {
        this.expandedState = expandedState;
        return this;
    }

    public boolean isExpanded() {
        // Having no flag counts as expanded, so a group that cannot fold always shows its content.
        return expandedState == null || expandedState.get();
    }

    @Nullable2
    public LocalizedMessage getLabel() {
        return label;
    }

    public int getStyle() {
        return style;
    }

    public List<PageSpec> getItems() {
        return Collections.unmodifiableList(items);
    }

    private boolean hasTitle() {
        // A label with empty text counts as no title, so no text line is printed for it and no
        // titled frame is drawn unless the style is 3.
        return label != null && !label.toString().isEmpty();
    }

    @Override
    public JComponent getComponent() {
        // The panel is built on the first call, and every later call returns that same instance.
        if (component == null) {
            component = createComponent();
        }
        return component;
    }

    private JComponent createComponent() {
        JPanel content = new JPanel();
        if (layout != null) {
            content.setLayout(layout.createLayout());
        } else {
            // A given layout overrides the style's axis. Without one, style 2 lays the items out
            // in a row and every other style stacks them.
            content.setLayout(new BoxLayout(content, style == 2 ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));
        }
        for (PageSpec item : items) {
            content.add(item.getComponent());
        }
        // Style 3 always gets a frame, with an empty title if there is none. Styles 1 and 2 get a
        // frame only when titled and not foldable, because a foldable group shows its title on the
        // header instead. For example, style 1 titled with no flag is framed, and the same group
        // with a flag is not.
        if (style == 3 || (style != 0 && hasTitle() && expandedState == null)) {
            content.setBorder(BorderFactory.createTitledBorder(hasTitle() ? label.toString() : ""));
        }
        if (expandedState == null) {
            return content;
        }
        JPanel folding = new JPanel(new BorderLayout());
        JToggleButton header = new JToggleButton(hasTitle() ? label.toString() : "", isExpanded());
        content.setVisible(isExpanded());
        header.addActionListener(e -> {
            // Storing the choice in the shared flag lets groups built later open the same way. The
            // revalidate call makes the BorderLayout lay out again once the content is shown or
            // hidden.
            expandedState.set(header.isSelected());
            content.setVisible(header.isSelected());
            folding.revalidate();
        });
        folding.add(header, BorderLayout.NORTH);
        folding.add(content, BorderLayout.CENTER);
        return folding;
    }

    @Override
    public void appendLines(List<String> lines, int depth) {
        // A title line sits at depth and the items one level deeper. A titled group at depth 0
        // gives its items a two-space indent, while an untitled group leaves them at its own
        // depth.
        int inner = depth;
        if (hasTitle()) {
            lines.add(PageSpec.indent(depth) + label);
            inner = depth + 1;
        }
        for (PageSpec item : items) {
            item.appendLines(lines, inner);
        }
    }
}
