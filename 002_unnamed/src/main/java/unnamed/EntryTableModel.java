/*
 * Backs a Swing table of Analysis2 items, each wrapped in a ValueHolder3 that also carries an
 * editable selection flag. Items enter through addItem, which admits only live direct children of
 * the root, and leave through removeItem or removeAt, each firing a table event so the view
 * repaints. getValueAt turns a row index into its Analysis2 and maps the column index through
 * EntryColumn, deriving cells such as sync state and file name from the item's properties. Only
 * the selection column is writable. Log messages and date patterns come from a string table built
 * once by the static initializer.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

class EntryTableModel extends AbstractTableModel
{
    private static final long serialVersionUID = -1849750454719642016L;
    private ModelOwner owner;
    /**
     * Row order equals list order. Rows are the ValueHolder3 wrappers rather than the items, so
     * the selection flag lives beside each item, not inside it.
     */
    List<ValueHolder3> entries;
    /**
     * Five strings filled by the static initializer. Slots 0, 1 and 4 are log messages, and slots
     * 2 and 3 are date patterns used by getValueAt.
     */
    private static final String[] messages;
    
    public EntryTableModel(final ModelOwner owner) {
        super();
        this.owner = null;
        this.entries = new ArrayList<ValueHolder3>();
        this.owner = owner;
    }
    
    public void refresh() {
        this.fireTableDataChanged();
    }
    
    /**
     * Matching is by reference identity, so an equal but distinct Analysis2 is not found. The flag
     * alternates between the hasNext bound check and the comparison step, and its starting value
     * from isNormalMode decides which step runs first.
     */
    public boolean containsItem(final Analysis2 analysis2) {
        boolean b = EntryTable2.isNormalMode();
        final Iterator<ValueHolder3> iterator = this.entries.iterator();
        while (true) {
            if (b) {
                if (!iterator.hasNext()) {
                    return false;
                }
                b = false;
                continue;
            }
            final Object value = iterator.next().getValue();
            if (value instanceof Analysis2 && value == analysis2) {
                return true;
            }
            b = true;
        }
    }
    
    public boolean removeItem(final Analysis2 analysis2) {
        final int index = this.indexOfItem(analysis2);
        if (index == -1) {
            return false;
        }
        this.removeAt(index);
        return true;
    }
    
    /**
     * Same identity search as containsItem, but it returns the list position, which is also the
     * table row. It returns -1 when the bound check finds no match; here the test mode flag
     * chooses the first step.
     */
    public int indexOfItem(final Analysis2 analysis2) {
        int i = 0;
        boolean b = !EntryTable2.isTestMode();
        while (true) {
            if (b) {
                if (i >= this.entries.size()) {
                    return -1;
                }
                b = false;
                continue;
            }
            final Object value = this.entries.get(i).getValue();
            if (value instanceof Analysis2 && value == analysis2) {
                return i;
            }
            ++i;
            b = true;
        }
    }
    
    /**
     * Fires a full data-changed event rather than a row-deleted event, so listeners rebuild every
     * row.
     */
    public void removeAt(final int index) {
        this.entries.remove(index);
        this.fireTableDataChanged();
    }
    
    @Override
    public int getRowCount() {
        return this.entries.size();
    }
    
    @Override
    public int getColumnCount() {
        // Exposes one fewer column than EntryColumn has constants.
        return EntryColumn.values().length - 1;
    }
    
    @Override
    public String getColumnName(final int n) {
        return EntryColumn.fromIndex(n).getTitle();
    }
    
    @Override
    public Class<?> getColumnClass(final int n) {
        return EntryColumn.fromIndex(n).getColumnClass();
    }
    
    /**
     * A row outside the list yields null through itemAt rather than an exception.
     */
    @Override
    public Object getValueAt(final int index, final int n) {
        final boolean ab = EntryTable2.isTestMode();
        final Analysis2 itemAt = this.itemAt(index);
        final boolean b = ab;
        try {
            if (itemAt == null) {
                return null;
            }
        }
        catch (Exception cause) {
            throw cause;
        }
        try {
            // An item that is not shared is logged as an error. Outside test mode its whole row
            // then reads as null; in test mode the row is still filled.
            if (!itemAt.isShared()) {
                Log.LOGGER.error(EntryTableModel.messages[0]);
                if (!b) {
                    return null;
                }
            }
        }
        catch (Exception cause2) {
            throw cause2;
        }
        try {
            switch (EntryColumn.fromIndex(n)) {
                case selectedColumn: {
                    return this.entries.get(index).getFlag();
                }
                case idColumn: {
                    return itemAt.getId();
                }
                case partageColumn: {
                    if (itemAt.isShared()) {
                        return true;
                    }
                    return false;
                }
                case etatColumn: {
                    // The state compares the share date with the item's modification date. For
                    // example, shared at 1000 ms and modified at 2000 ms gives OUTDATED, while the
                    // same two times in reverse give UP_TO_DATE. No share date means an empty
                    // cell.
                    final String s = itemAt.getProperty(PropertyKeys.SHARE_DATE);
                    if (s == null) {
                        return null;
                    }
                    Date date;
                    if (!s.contains("")) {
                        date = new Date(Long.parseLong(s));
                    }
                    else {
                        date = DateUtil.newIsoFormat().parse(s);
                    }
                    if (date.before(itemAt.getModificationDate())) {
                        return SyncState.OUTDATED;
                    }
                    return SyncState.UP_TO_DATE;
                }
                case nameGroupColumn: {
                    return itemAt.getName();
                }
                case datePartageColumn: {
                    final String s = itemAt.getProperty(PropertyKeys.SHARE_DATE);
                    if (s == null) {
                        return null;
                    }
                    Date date;
                    if (!s.contains("")) {
                        date = new Date(Long.parseLong(s));
                    }
                    else {
                        date = DateUtil.newIsoFormat().parse(s);
                    }
                    return DateUtil.formatDateWith(date, EntryTableModel.messages[2]);
                }
                case projectNameColumn: {
                    return AppContext2.getInstance().getProject().getName();
                }
                case fileNameColumn: {
                    final String s2 = itemAt.getProperty(PropertyKeys.FILE_PATH);
                    if (s2 == null) {
                        Log.LOGGER.error(EntryTableModel.messages[4]);
                    }
                    if (s2 != null) {
                        return s2.substring(s2.lastIndexOf("") + 1);
                    }
                    return "";
                }
                case originUserColumn: {
                    return itemAt.getProperty(PropertyKeys.ORIGIN_USER);
                }
                case originDateColumn: {
                    return DateUtil.formatDateWith(itemAt.getOriginDate(), EntryTableModel.messages[3]);
                }
                case keyColumn: {
                    final String s2 = itemAt.getProperty(PropertyKeys.FILE_PATH);
                    if (s2 == null) {
                        Log.LOGGER.error(EntryTableModel.messages[1]);
                    }
                    if (s2 != null) {
                        return s2.substring(s2.lastIndexOf("") + 1);
                    }
                    return "";
                }
                case nbChildGroup: {
                    return itemAt.getChildGroupCount();
                }
                case nbItemGroup: {
                    // A one-element array lets the lambda increment a count that an effectively
                    // final local could not.
                    final int[] count = new int[1];
                    count[0] = 0;
                    itemAt.forEachItem(item -> count[0]++);
                    return count[0];
                }
                default: {
                    return null;
                }
            }
        }
        catch (Exception ex) {
            Log.LOGGER.debug(Log.describe(ex));
            return null;
        }
    }
    
    /**
     * Bounds-checked lookup that returns null instead of throwing. The holder's value is cast to
     * Analysis2.
     */
    private Analysis2 itemAt(final int index) {
        final ValueHolder3 entry = (index >= 0 && index < this.entries.size()) ? this.entries.get(index) : null;
        return (Analysis2)((entry != null) ? entry.getValue() : null);
    }
    
    /**
     * Unlike itemAt, this has no bounds check, so a bad index throws IndexOutOfBoundsException
     * from the list.
     */
    public ValueHolder3 entryAt(final int index) {
        return this.entries.get(index);
    }
    
    public void addItem(final Analysis2 analysis2) {
        // Only items that are not deleted, are not the root, and whose parent is the root are
        // added; any other item is ignored without notice. Duplicates are not checked, so calling
        // containsItem first avoids adding the same item twice.
        if (!analysis2.isDeleted() && !analysis2.isRoot() && analysis2.getParent().isRoot()) {
            final ValueHolder3 e = new ValueHolder3(analysis2);
            this.entries.add(e);
            this.fireTableDataChanged();
        }
    }
    
    @Override
    public boolean isCellEditable(final int n, final int n2) {
        // Only the selection checkbox column can be edited; n2 is the column index.
        return n2 == EntryColumn.selectedColumn.getIndex();
    }
    
    @Override
    public void setValueAt(final Object o, final int index, final int n) {
        final boolean ab = EntryTable2.isTestMode();
        try {
            // Nonzero means a row-update event should fire. Any column other than the selection
            // one clears it, so those writes change nothing.
            int n2 = 1;
            try {
                switch (EntryColumn.fromIndex(n)) {
                    default: {
                        n2 = 0;
                        break;
                    }
                    case selectedColumn: {
                        // The value is unboxed to boolean. A null or non-Boolean value throws, and
                        // the outer catch logs it at debug level.
                        this.entries.get(index).setFlag((boolean)o);
                        // In test mode the flag is still stored, but no update event fires, so the
                        // view shows the new value only after its next repaint or refresh.
                        if (ab) {
                            n2 = 0;
                            break;
                        }
                        break;
                    }
                }
            }
            catch (Exception cause) {
                throw cause;
            }
            if (n2 != 0) {
                this.fireTableRowsUpdated(index, index);
            }
        }
        catch (Exception ex) {
            Log.LOGGER.debug(Log.describe(ex));
        }
    }
    
    static {
        // Decodes the message table: length-prefixed chunks in two packed blocks, each char XOR-ed with a block key
        final String[] table = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The char value itself serves as the length of the first chunk.
        char chunkLength = '8';
        int position = -1;
        int blockKey = 81;
        boolean lastBlock = false;
        while (true) {
            ++position;
            final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; ++i) {
                final int mask;
                switch (i % 7) {
                    case 0: {
                        mask = 55;
                        break;
                    }
                    case 1: {
                        mask = 64;
                        break;
                    }
                    case 2: {
                        mask = 50;
                        break;
                    }
                    case 3: {
                        mask = 3;
                        break;
                    }
                    case 4: {
                        mask = 119;
                        break;
                    }
                    case 5: {
                        mask = 46;
                        break;
                    }
                    default: {
                        mask = 120;
                        break;
                    }
                }
                chars[i] ^= (char)(blockKey ^ mask);
            }
            table[count++] = new String(chars).intern();
            position += chunkLength;
            // While the block has more characters, the char after each chunk gives the length of
            // the next one. When the block runs out, the loop either stops after the second block
            // or switches to it with its own first length and key.
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0013';
            position = -1;
            blockKey = 103;
            lastBlock = true;
        }
        messages = table;
    }
}
