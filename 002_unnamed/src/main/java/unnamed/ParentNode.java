package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.table.AbstractTableModel;

public class ParentNode extends AbstractTableModel
{
    private static String sessionKey;
    private final String emptyMessage;
    private final String caption;
    private List<PropertyKey> columns;
    private final List<ActiveTarget> rows;
    private static final String[] stringTable;

    static {
        // Decodes the string table: length-prefixed chunks in two packed blocks, each char XOR-ed with a block key
        final String[] table = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0007';
        int position = -1;
        int blockKey = 20;
        boolean lastBlock = false;
        setSessionKey(null);
        while (true) {
            ++position;
            final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; ++i) {
                final int mask;
                switch (i % 7) {
                    case 0: {
                        mask = 46;
                        break;
                    }
                    case 1: {
                        mask = 25;
                        break;
                    }
                    case 2: {
                        mask = 16;
                        break;
                    }
                    case 3: {
                        mask = 16;
                        break;
                    }
                    case 4: {
                        mask = 116;
                        break;
                    }
                    case 5: {
                        mask = 87;
                        break;
                    }
                    default: {
                        mask = 46;
                        break;
                    }
                }
                chars[i] ^= (char)(blockKey ^ mask);
            }
            table[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '4';
            position = -1;
            blockKey = 21;
            lastBlock = true;
        }
        stringTable = table;
    }
    
    public ParentNode(final List<ActiveTarget> list, final Stream<PropertyKey> stream) {
        super();
        final String sessionKey = getSessionKey();
        this.emptyMessage = ParentNode.stringTable[1];
        this.caption = ParentNode.stringTable[0];
        this.rows = new ArrayList<ActiveTarget>();
        final PackSetting packSetting = new PackSetting(this, ParentNode.stringTable[4]);
        final NamedLabel namedLabel = new NamedLabel(this, ParentNode.stringTable[2]);
        try {
            // kept mutable so that columns can be added and removed later
            this.columns = new ArrayList<PropertyKey>(Stream.concat(List.of(packSetting, namedLabel).stream(), stream).toList());
            if (!CollectionUtil.isEmpty(list)) {
                this.rows.addAll(list);
            }
        }
        catch (UnsupportedOperationException ex) {
            throw ex;
        }
        if (sessionKey != null) {
            int count = Counter2.getCount();
            count++;
            Counter2.setCount(count);
        }
    }
    
    public List<ActiveTarget> getRows() {
        return this.rows;
    }
    
    public ActiveTarget getRow(final int index) {
        return this.rows.get(index);
    }
    
    @Override
    public int getRowCount() {
        return this.rows.size();
    }
    
    @Override
    public int getColumnCount() {
        return this.columns.size();
    }
    
    @Override
    public String getColumnName(final int index) {
        return this.columns.get(index).toString();
    }
    
    @Override
    public Object getValueAt(final int n, final int n2) {
        final String sessionKey = getSessionKey();
        try {
            if (this.rows.isEmpty()) {
                return null;
            }
        }
        catch (UnsupportedOperationException ex) {
            throw ex;
        }
        final PropertyKey propertyKey = this.columns.get(n2);
        final ActiveTarget target = this.rows.get(n);
        if (propertyKey.matches(ParentNode.stringTable[4])) {
            String s = "";
            if (target instanceof final Item5 item5) {
                s = item5.getDisplayName(true);
                if (sessionKey == null) {
                    return s;
                }
            }
            if (target instanceof final Analysis2 analysis2) {
                s = analysis2.getDisplayName();
            }
            return s;
        }
        try {
            if (propertyKey.matches(ParentNode.stringTable[2])) {
                return target.getGroup().getName();
            }
        }
        catch (UnsupportedOperationException ex2) {
            throw ex2;
        }
        return target.getValue(propertyKey);
    }
    
    @Override
    public boolean isCellEditable(final int n, final int n2) {
        return false;
    }
    
    @Override
    public void setValueAt(final Object o, final int n, final int n2) {
        throw new UnsupportedOperationException(ParentNode.stringTable[3]);
    }
    
    public void addRows(final List<ActiveTarget> list) {
        final int size = this.rows.size();
        try {
            if (list.size() > 0) {
                this.rows.addAll(list);
                this.fireTableRowsInserted(size, this.rows.size() - 1);
            }
        }
        catch (UnsupportedOperationException ex) {
            throw ex;
        }
    }
    
    public void addColumns(final List<PropertyKey> list) {
        try {
            if (list.size() > 0) {
                this.columns.addAll(list);
            }
        }
        catch (UnsupportedOperationException ex) {
            throw ex;
        }
        this.fireTableStructureChanged();
    }
    
    public void removeColumns(final List<PropertyKey> list) {
        try {
            if (list.size() > 0) {
                this.columns.removeAll(list);
            }
        }
        catch (UnsupportedOperationException ex) {
            throw ex;
        }
        this.fireTableStructureChanged();
    }
    
    public void addRow(final ActiveTarget activeTarget) {
        final int size = this.rows.size();
        try {
            this.rows.add(activeTarget);
            if (this.rows.size() > 0) {
                this.fireTableRowsInserted(size, this.rows.size() - 1);
            }
        }
        catch (UnsupportedOperationException ex) {
            throw ex;
        }
    }
    
    public void removeRow(final int index) {
        this.rows.remove(index);
        this.fireTableRowsDeleted(index, index);
    }
    
    public Object getValueFor(final int n, final PropertyKey propertyKey) {
        final String sessionKey = getSessionKey();
        final ActiveTarget target = this.rows.get(n);
        if (propertyKey.matches(ParentNode.stringTable[4])) {
            String s = "";
            if (target instanceof final Item5 item5) {
                s = item5.getDisplayName(true);
                if (sessionKey == null) {
                    return s;
                }
            }
            if (target instanceof final Analysis2 analysis2) {
                s = analysis2.getDisplayName();
            }
            return s;
        }
        try {
            if (propertyKey.matches(ParentNode.stringTable[2])) {
                return target.getGroup().getName();
            }
        }
        catch (UnsupportedOperationException ex) {
            throw ex;
        }
        try {
            if (this.rows.isEmpty()) {
                return null;
            }
        }
        catch (UnsupportedOperationException ex2) {
            throw ex2;
        }
        return target.getValue(propertyKey);
    }
    
    public void clearRows() {
        try {
            if (this.rows.size() > 0) {
                this.rows.clear();
            }
        }
        catch (UnsupportedOperationException ex) {
            throw ex;
        }
        this.fireTableDataChanged();
    }
    
    public void setColumns(final List<PropertyKey> columns) {
        this.columns = new ArrayList<PropertyKey>(columns);
        this.fireTableStructureChanged();
    }
    
    public static void setSessionKey(final String pSessionKey) {
        ParentNode.sessionKey = pSessionKey;
    }
    
    public static String getSessionKey() {
        return ParentNode.sessionKey;
    }
}
