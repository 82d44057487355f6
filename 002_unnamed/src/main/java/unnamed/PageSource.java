package unnamed;

import java.util.List;

import javax.swing.JComponent;

import annotations.Nullable2;

/**
 * Makes the settings page of an element: its groups of entries (a root group, a list of sections and a footer
 * row), the page as one component, and the page described as text.
 */
public interface PageSource {

    /** The whole page for the element, as one component. */
    JComponent createComponent(Context3 context);

    /** The groups of the page, in their order. */
    PageSpec[] createGroups(Context3 context);

    /** The page as text lines, one entry a line. */
    String describe(@Nullable2 Context3 context);

    /** The first group: the element's own settings. */
    PageGroup createRootGroup(Context3 context);

    /** The sections below the root group. */
    List<PageSpec> createSectionList(Context3 context);

    /** The row at the page's foot. */
    PageSpec createFooterRow(Context3 context);
}
