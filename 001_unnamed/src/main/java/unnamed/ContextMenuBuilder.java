package unnamed;

import annotations.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class ContextMenuBuilder implements ActionProvider {
    private List<ActiveModel> items;
    boolean movable = true;
    List<FileNode> stations;
    List<Entity2> dockables;
    private FileNode newStation;
    private static final String[] strings;

    public ContextMenuBuilder(final List<ActiveModel> items) {
        super();
        this.items = items;
    }

    @Override
    public Collection<MenuEntry2> createActions(final MouseTarget hw) {
        final List<MenuEntry2> actions = new ArrayList<>();
        ActionMenuEntry.buildMenu(actions, this.items, hw, null);
        if (this.allMovable()) {
            final LocalizedString temp = new LocalizedString(ContextMenuBuilder.strings[8]);
            actions.add(new ActionItem2(temp, false, ContextMenuBuilder.strings[11], this::restoreItems));
            if (this.items.stream().allMatch(FileNode.class::isInstance)) {
                final LocalizedString temp2 = new LocalizedString(ContextMenuBuilder.strings[7]);
                actions.add(new ActionItem2(temp2, false, ContextMenuBuilder.strings[10], () -> this.stations
                        .forEach(s -> AppContext4.current().restoreNode(s, false, false))));
            }
            actions.add(new SeparatorEntry());
        }
        final FileNode node = SelectionManager.getActiveNode();
        if (!node.isReadOnly() && !node.isHidden() && !CellRef.isCell(node) && node
                .hasFlag(4)) {
            this.filterItems();
            final LocalizedString temp2 = new LocalizedString(ContextMenuBuilder.strings[1]);
            final SubMenu menu = MenuBuilder.createGroupWithText(temp2, ContextMenuBuilder.strings[13]);
            menu.addItems(this.createItems(true));
            actions.add(menu);
            if (this.canRemove() && this.allMovable()) {
                final LocalizedString temp3 = new LocalizedString(ContextMenuBuilder.strings[9]);
                final SubMenu removeMenu = MenuBuilder.createGroupWithText(temp3,
                        ContextMenuBuilder.strings[13]);
                removeMenu.addItems(this.createItems(false));
                actions.add(removeMenu);
            }
        }
        return actions;
    }

    private boolean canRemove() {
        final boolean a = ClBuffer.isReady();
        for (final Entity2 dockable : this.dockables) {
            if (dockable.getParentNode().getSharedContext() != null) {
                return false;
            }
        }
        for (final FileNode s : this.stations) {
            s.forEachNode(n -> {
                if (n.getSharedContext() != null || n.isShared()) {
                    this.movable = false;
                }
            });
        }
        return this.movable;
    }

    private List<MenuEntry2> createItems(final boolean insert) {
        final List<MenuEntry2> entries = new ArrayList<>();
        final Runnable insertRunnable = insert ? () -> this.insertIntoNewStation()
                : () -> SwingUtilities.invokeLater(() -> this.createAndBindStation());
        final ActionItem2 newItem = new ActionItem2(new LocalizedString(ContextMenuBuilder.strings[15]), true, ContextMenuBuilder.strings[12], insertRunnable);
        final FileNode current = SelectionManager.getActiveNode();
        entries.add(newItem);
        for (final ActiveModel i : this.items) {
            if (i instanceof FileNode) {
                final FileNode s = (FileNode) i;
                if (s == current) {
                    return entries;
                }
            }
        }
        final Runnable insertIntoRunnable = insert ? (() -> this.insertInto(current)) : () -> this.bindTo(current);
        final ActionItem2 insertIntoCurrent = new ActionItem2(new LocalizedString(ContextMenuBuilder.strings[14], current.getName()), false, ContextMenuBuilder.strings[13], insertIntoRunnable);
        entries.add(insertIntoCurrent);
        return entries;
    }

    private boolean containsAncestor(final FileNode paneNode) {
        if (this.items.contains(paneNode)) {
            return true;
        }
        if (paneNode.getParent() != null) {
            return this.containsAncestor(paneNode.getParent());
        }
        return false;
    }

    private void insertIntoNewStation() {
        final FileNode station = this.promptNewStation();
        this.insertInto(station);
    }

    private void insertInto(final FileNode station) {
        final boolean a = ClBuffer.isBusy();
        if (this.items == null || this.items.size() == 0 || station == null) {
            return;
        }
        final AppContext4 ctx = AppContext4.current();
        for (final FileNode s : this.stations) {
            ctx.insertNode(s, station, true, s.getName() + ContextMenuBuilder.strings[6], false, null);
        }
        for (final Entity2 dockable : this.dockables) {
            ctx.insertEntity(dockable, station, dockable.getName());
        }
    }

    private void createAndBindStation() {
        final FileNode station = this.promptNewStation();
        if (station == null) {
            return;
        }
        this.bindTo(station);
    }

    private boolean bindTo(@NonNull final FileNode station) {
        if (station == null) {
            return false;
        }
        final FileIndex resource = station.getPathResource();
        return resource.bind(this.dockables, this.stations, station, true);
    }

    private FileNode promptNewStation() {
        DialogComponents.nameField.setText(ContextMenuBuilder.strings[5]);
        final JButton addSelectedPropertiesButton = new JButton(String.format(ContextMenuBuilder.strings[0], LocalizedString.format(ContextMenuBuilder.strings[2])));
        final JPanel panel = new JPanel();
        panel.add(new JLabel(LocalizedString.format(ContextMenuBuilder.strings[4])));
        panel.add(DialogComponents.nameField);
        panel.add(addSelectedPropertiesButton);
        JOptionPane op = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, new Object[0], null);
        final JDialog dialog = op.createDialog(LocalizedString.format(ContextMenuBuilder.strings[3]));
        addSelectedPropertiesButton.addActionListener(l -> {
            final CellRef x = SelectionManager.getActiveDocument().getCellRef();
            final String name = DialogComponents.nameField.getText();
            final FileNode parent = SelectionManager.getActiveNode();
            this.newStation = parent.getPathResource().create(name, 0, (parent != null) ? parent.getId() : 0L, null).getNode();
            x.setNode(this.newStation, false);
            dialog.dispose();
        });
        dialog.setLocation(DialogComponents.dialogLocation);
        dialog.setVisible(true);
        return this.newStation;
    }

    private void restoreItems() {
        final List<Entity2> dockables = new ArrayList<>();
        final boolean a = ClBuffer.isReady();
        final List<FileNode> stations = new ArrayList<>();
        for (final ActiveModel item : this.items) {
            if (item instanceof Entity2) {
                final Entity2 d = (Entity2) item;
                dockables.add(d);
                if (a) {
                    continue;
                }
            }
            if (item instanceof FileNode) {
                final FileNode f = (FileNode) item;
                stations.add(f);
            }
        }
        AppContext4.current().restoreEntities(dockables);
        for (final FileNode f2 : stations) {
            if (f2.isDeleted()) {
                AppContext4.current().restoreNode(f2, false, true);
            }
        }
    }

    private void filterItems() {
        this.items = this.items.stream().filter(p -> !this.containsAncestor(p.getParentNode())).toList();
        this.stations = this.items.stream().filter(p -> p instanceof FileNode).map(FileNode.class::cast).toList();
        this.dockables = this.items.stream().filter(p -> p instanceof Entity2).map(Entity2.class::cast).toList();
    }

    private boolean allMovable() {
        final boolean a = ClBuffer.isReady();
        if (CollectionUtil.isEmpty(this.items)) {
            return false;
        }
        for (final ActiveModel item : this.items) {
            if (item instanceof Entity2) {
                final Entity2 d = (Entity2) item;
                if (!d.hasState((byte) 4)) {
                    return false;
                }
            }
            if (item instanceof FileNode) {
                final FileNode f = (FileNode) item;
                if (!f.isDeleted()) {
                    return false;
                }
            }
        }
        return true;
    }

    // Decodes the string table.
    static {
        final String[] decoded = new String[16];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0006';
        int offset = -1;
        outer:
        while (true) {
            int key = 86;
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                final char[] chars = chunk.toCharArray();
                int pos = 0;
                do {
                    final int mask;
                    switch (pos % 7) {
                        case 0:
                            mask = 14;
                            break;
                        case 1:
                            mask = 56;
                            break;
                        case 2:
                            mask = 113;
                            break;
                        case 3:
                            mask = 121;
                            break;
                        case 4:
                            mask = 105;
                            break;
                        case 5:
                            mask = 38;
                            break;
                        default:
                            mask = 109;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                    pos++;
                } while (pos < chars.length);
                decoded[count++] = new String(chars).intern();
                offset += chunkLength;
                if (stage == 0) {
                    if (offset >= dataLength) {
                        break outer;
                    }
                    chunkLength = data.charAt(offset);
                } else {
                    if (offset < dataLength) {
                        chunkLength = data.charAt(offset);
                        continue outer;
                    }
                    data = "";
                    dataLength = data.length();
                    chunkLength = '\u0019';
                    offset = -1;
                }
                key = 112;
                offset++;
                chunk = data.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }
        strings = decoded;
    }
}
