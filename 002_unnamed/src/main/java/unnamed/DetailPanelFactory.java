package unnamed;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Shows the details of an object: the values of its readable properties, as a panel of names and
 * values or as text, one "name: value" line per property.
 */
public final class DetailPanelFactory {

    private DetailPanelFactory() {
    }

    /** The readable properties of the object and their values, by name in the order found; empty for null. */
    public static Map<String, Object> propertiesOf(Object item) {
        Map<String, Object> values = new LinkedHashMap<>();
        if (item == null) {
            return values;
        }
        try {
            // With Object.class as the stop class, getClass is left out, so no "class" property
            // appears.
            BeanInfo info = Introspector.getBeanInfo(item.getClass(), Object.class);
            for (PropertyDescriptor property : info.getPropertyDescriptors()) {
                Method getter = property.getReadMethod();
                // Only properties with a getter taking no parameters are read; write-only ones are
                // left out.
                if (getter == null || getter.getParameterCount() != 0) {
                    continue;
                }
                try {
                    values.put(property.getName(), getter.invoke(item));
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // A failing getter shows its exception's simple name as the value, such as
                    // "NullPointerException". The other properties are still read.
                    values.put(property.getName(), e.getClass().getSimpleName());
                }
            }
        } catch (IntrospectionException e) {
            // An introspection failure gives an empty map, logged at debug level only.
            Log.logger.debug(Log.format(e));
        }
        return values;
    }

    /** A panel that lists the properties of the object, read only; an empty panel for null. */
    public static JComponent createPanel(Object item) {
        // Two columns: the name, then the value taking the spare width. "wrap" ends each row.
        JPanel panel = new JPanel(new MigLayout("", "[][grow,fill]", ""));
        for (Map.Entry<String, Object> entry : propertiesOf(item).entrySet()) {
            panel.add(new JLabel(entry.getKey()));
            // String.valueOf shows a null value as "null".
            JTextField value = new JTextField(String.valueOf(entry.getValue()));
            value.setEditable(false);
            panel.add(value, "wrap");
        }
        return panel;
    }

    /** The properties of the object as text, one "name: value" line each. */
    public static StringBuilder detailsOf(Object item) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> entry : propertiesOf(item).entrySet()) {
            // Each line ends with the platform line separator, the last one too.
            text.append(entry.getKey()).append(": ").append(entry.getValue()).append(System.lineSeparator());
        }
        return text;
    }
}
