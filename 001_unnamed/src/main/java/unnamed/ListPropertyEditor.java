package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

public class ListPropertyEditor<T> extends BasePropertyEditor<IndexedList<T>> implements Bindable, ListCellRenderer<T>
{
    private static final String[] STRINGS;

    // texts are kept encoded and decoded when the class is loaded
    static
    {
        String[] strings = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u000f';
        int key = 80;
        boolean lastBlock = false;
        int[] mask = {76, 1, 44, 63, 36, 71, 120};
        int pos = -1;
        while(true)
        {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int n = 0;
            do
            {
                chars[n] = (char)(chars[n] ^ (key ^ mask[n % 7]));
                n++;
            }
            while(n < chars.length);
            strings[count++] = new String(chars).intern();
            if((pos += chunkLength) < dataLength)
            {
                chunkLength = data.charAt(pos);
                continue;
            }
            if(lastBlock)
                break;
            lastBlock = true;
            data = "";
            dataLength = data.length();
            chunkLength = '\u0018';
            key = 42;
            pos = -1;
        }
        STRINGS = strings;
    }

    protected ListPropertyEditor(PropertySpec modelProperty)
    {
        super(modelProperty);
        if(modelProperty.getType() != PropertyType.GENERIC_LIST)
            throw new IllegalArgumentException(STRINGS[3]);
        PropertyKey key = modelProperty.getKey();
        if(!(key instanceof ListSpec)) throw new IllegalArgumentException(STRINGS[1]);
        itemType = getSpec().getItemType();
        cellComponents = new ArrayList<>();
    }

    public String getLabel()
    {
        return STRINGS[0];
    }

    private AbstractListModel<T> listModel  = new AbstractListModel<T>()
    {
        @Override
        public int getSize()
        {
            return readValue().size();
        }

        @Override
        public T getElementAt(int index)
        {
            return readValue().get(index);
        }
    };
    private final PropertyType itemType;

    @Override
    protected void apply(IndexedList<T> value)
    {
        // nothing to apply, the items are edited through their own cell editors
    }

    private ListSpec getSpec()
    {
        return (ListSpec)getPropertyId();
    }

    @Override
    protected JComponent createComponent()
    {
        JList<T> list = new JList<>(listModel);
        list.setCellRenderer(this);
        list.setMinimumSize(new Dimension(0, 0));
        list.setMaximumSize(new Dimension(Integer.MAX_VALUE, 150));
        IndexedList<T> values = readValue();
        ListSpec spec = getSpec();
        cellComponents.clear();
        for(int i = 0; i < values.size(); i++)
        {
            T value = values.get(i);
            BoundProperty property;
            if(spec.accessAt(getAccessor(), i) == AccessLevel.READ_ONLY)
                property = ReadOnlyBinding.create(itemType, spec.keyAt(i), ignored -> value);
            else
            {
                String index = String.valueOf(i);
                property = Bindable.create(itemType, spec.keyAt(i), ignored -> value,
                        (ignored, newValue) -> {
                            Log.Logs.info(STRINGS[2] + index);
                            return true;
                        }, ignored -> AccessLevel.ENABLED);
            }
            BasePropertyEditor cellEditor = new PropertyBinding(LocalizedString.DEFAULT, property, this).build();
            cellComponents.add(cellEditor);
        }
        list.setSelectedIndex(values.getIndex());

        JScrollPane pane = new JScrollPane(list);
        pane.setBorder(BorderFactory.createTitledBorder(getValue().toString()));
        return pane;
    }

    @Override
    public IndexedList<T> currentValue()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    protected IndexedList<T> readValue()
    {
        return (IndexedList<T>) super.readStored();
    }

    private final List<BasePropertyEditor<T>> cellComponents;

    @Override
    public Component getListCellRendererComponent(
            JList<? extends T> list, T value, int index, boolean isSelected, boolean cellHasFocus)
    {
        JComponent cellComponent = cellComponents.get(index).getComponent();
        if(isSelected)
            cellComponent.setBorder(BorderFactory.createLineBorder(Color.ORANGE, 1));
        else
            cellComponent.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        return cellComponent;
    }

    @Override
    public Stream<PropertyKey> keys()
    {
        return Stream.empty();
    }
}
