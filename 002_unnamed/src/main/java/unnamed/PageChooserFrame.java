package unnamed;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

/**
 * Lets the user pick the pages (the session's missions) a camera shot is linked to: the shot's pages are picked when
 * it opens; closing it keeps the choice for {@link #getSelectedNodes()}.
 */
public class PageChooserFrame extends JFrame {

    private final Session session;
    private final ColumnCell target;
    private final DefaultListModel<ItemShape> pages = new DefaultListModel<>();
    private final JList<ItemShape> pageList = new JList<>(pages);

    public PageChooserFrame(String title, Session session, ColumnCell target) {
        super(title);
        this.session = session;
        this.target = target;
        pageList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(pageList), BorderLayout.CENTER);
        JButton okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
        // OK only hides, as closing does, so the selection outlives the window for
        // getSelectedNodes.
        okButton.addActionListener(e -> setVisible(false));
        getContentPane().add(okButton, BorderLayout.SOUTH);
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        // Loaded only here: later changes to the session's missions or the shot's groups are not
        // shown.
        loadPages();
    }

    /** Lists the session's pages and picks those the shot is linked to. */
    private void loadPages() {
        pages.clear();
        // A null session gives an empty list and selects nothing.
        List<ItemShape> missions = session != null ? session.getMissions() : new ArrayList<>();
        List<Integer> picked = new ArrayList<>();
        for (ItemShape page : missions) {
            pages.addElement(page);
            if (target != null && target.getGroups().contains(page)) {
                // The index of the page just added, so the picks follow list order.
                picked.add(pages.size() - 1);
            }
        }
        // All picks are set in one call after the list is filled; a null shot picks none.
        pageList.setSelectedIndices(picked.stream().mapToInt(Integer::intValue).toArray());
    }

    /** The pages picked, in list order. */
    public ArrayList<Object> getSelectedNodes() {
        // A copy: callers may change it without touching the list's selection.
        return new ArrayList<>(pageList.getSelectedValuesList());
    }
}
