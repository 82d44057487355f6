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

public class ListEditor<T> extends ValueBinding<IndexedList<T>> implements Context3, ListCellRenderer<T> {
   private final PropertyType type;
   private AbstractListModel<T> listModel = new ListAdapterModel(this);
   private final List<ValueBinding<T>> cellComponents;
   private static final String[] lookupStrings;

   // decodes the string table of this class
   static {
      String[] strings = new String[4];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char partLength = '\u000f';
      int offset = -1;
      int key = 96;
      boolean lastPart = false;

      while(true) {
         ++offset;
         char[] chars = data.substring(offset, offset + partLength).toCharArray();
         int pos = 0;

         do {
            int mask;
            switch(pos % 7) {
            case 0:
               mask = 120;
               break;
            case 1:
               mask = 38;
               break;
            case 2:
               mask = 8;
               break;
            case 3:
               mask = 62;
               break;
            case 4:
               mask = 35;
               break;
            case 5:
               mask = 55;
               break;
            default:
               mask = 51;
            }

            chars[pos] = (char)(chars[pos] ^ (key ^ mask));
            ++pos;
         } while(pos < chars.length);

         strings[count++] = new String(chars).intern();
         if((offset += partLength) < dataLength) {
            partLength = data.charAt(offset);
         } else {
            if(lastPart) {
               break;
            }

            data = "";
            dataLength = "".length();
            partLength = '\u001d';
            offset = -1;
            key = 115;
            lastPart = true;
         }
      }

      lookupStrings = strings;
   }

   protected ListEditor(ControlContext itemModel) {
      super(itemModel);
      if(itemModel.getType() != PropertyType.GENERIC_LIST) {
         throw new IllegalArgumentException(lookupStrings[3]);
      } else if(!(itemModel.getPropertyKey() instanceof ListPropertyKey)) {
         throw new IllegalArgumentException(lookupStrings[2]);
      } else {
         this.type = this.getItemModel().getElementType();
         this.cellComponents = new ArrayList();
      }
   }

   @Override
   public String getTitle() {
      return lookupStrings[0];
   }

   private ListPropertyKey getItemModel() {
      return (ListPropertyKey)this.getProperty();
   }

   @Override
   protected JComponent createComponent() {
      JList list = new JList(this.listModel);
      list.setCellRenderer(this);
      list.setMinimumSize(new Dimension(0, 0));
      list.setMaximumSize(new Dimension(2147483647, 150));
      IndexedList value = (IndexedList)this.fetchValue();
      ListPropertyKey model = this.getItemModel();
      this.cellComponents.clear();
      int i = 0;

      while(true) {
         if(i >= value.size()) {
            list.setSelectedIndex(value.getIndex());
            JScrollPane scrollPane = new JScrollPane(list);
            scrollPane.setBorder(BorderFactory.createTitledBorder(this.getDefaultValue().toString()));
            return scrollPane;
         }

         final Object x = value.get(i);
         final String text = String.valueOf(i);
         ValueProperty property;
         if(model.getElementState(this.getModel(), i) == ComponentState2.READ_ONLY) {
            property = Item4.readOnly(this.type, model.getElementKey(i), (key) -> {
               return x;
            });
         } else {
            property = Context3.editable(this.type, model.getElementKey(i), (key) -> {
               return x;
            }, (key, cell) -> {
               Log.LOGGER.info(lookupStrings[1] + text);
               return true;
            }, (key) -> {
               return ComponentState2.ENABLED;
            });
         }

         ValueBinding dialog = new BindingBuilder(LocalizedMessage.EMPTY, property, this).build();
         this.cellComponents.add(dialog);
         i++;
      }
   }

   @Override
   public IndexedList<T> currentValue() {
      throw new UnsupportedOperationException();
   }

   @Override
   protected IndexedList<T> fetchValue() {
      return (IndexedList)super.readProperty();
   }

   @Override
   public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected, boolean cellHasFocus) {
      ValueBinding property = (ValueBinding)this.cellComponents.get(index);
      JComponent component = property.getComponent();
      if(isSelected) {
         component.setBorder(BorderFactory.createLineBorder(Color.ORANGE, 1));
      } else {
         component.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
      }

      return component;
   }

   @Override
   protected void applyValue(IndexedList<T> value) {
   }

   /** Who hears of the edits of the cells, by the cell's property. */
   private final ObserverRegistry observers = new ObserverRegistry();

   @Override
   public void addObserver(PropertyKey key, java.util.Observer observer) {
      observers.addObserver3(key, observer);
   }

   @Override
   public void removeObserver(PropertyKey key, java.util.Observer observer) {
      observers.removeObserver(key, observer);
   }

   /** The value of a cell: its property reads it from this editor, which owns the cells. */
   @Override
   @SuppressWarnings("unchecked")
   public Object getValue(PropertyKey key) {
      if(key instanceof Property3) {
         return ((Property3<Object, ?>) key).read(this);
      }
      return null;
   }

   /** Edits a cell: its property's setter takes the value (or refuses it); the observers hear of a taken value. */
   @Override
   @SuppressWarnings("unchecked")
   public boolean setValue(PropertyKey key, Object value, boolean notify) {
      if(!(key instanceof EditableProperty)) {
         return false;
      }
      final boolean taken = ((EditableProperty<Object, Object>) key).isEditable(this, value, false);
      if(taken && notify) {
         observers.notifyObservers(key, value);
      }
      return taken;
   }

   /** The state of a cell's editor: the one its property gives; a cell without a setter is read only. */
   @Override
   @SuppressWarnings("unchecked")
   public ComponentState2 getState(PropertyKey key, Object value) {
      if(key instanceof EditableProperty) {
         return ((EditableProperty<Object, ?>) key).getState(this);
      }
      return key instanceof Property3 ? ComponentState2.READ_ONLY : ComponentState2.HIDDEN;
   }

   @Override
   public Stream<PropertyKey> getChildren2() {
      return Stream.of(new PropertyKey[0]);
   }
}
