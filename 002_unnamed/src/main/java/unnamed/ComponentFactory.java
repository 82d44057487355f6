package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.swing.Icon;
import javax.swing.JComponent;

@FunctionalInterface
public interface ComponentFactory {
    JComponent create(SwitchableItem item);

    static ComponentFactory forIcons(Icon icon, Icon alt) {
        return (item) -> new IconToggleItem(item, icon, alt);
    }

    /**
     * Reads the property {@code name} of {@code target}: a public getter (getName, isName or name())
     * or else a public field of that name. A dotted name walks a path of properties.
     * Returns null when the target is null or has no such property.
     */
    static Object resolve(String name, Object target) {
        if (target == null || name == null || name.isEmpty()) {
            return null;
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            return resolve(name.substring(dot + 1), resolve(name.substring(0, dot), target));
        }
        String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        Class<?> type = target.getClass();
        for (String candidate : new String[] {"get" + cap, "is" + cap, name}) {
            try {
                Method m = type.getMethod(candidate);
                if (!Modifier.isStatic(m.getModifiers()) && m.getReturnType() != void.class) {
                    return m.invoke(target);
                }
            } catch (NoSuchMethodException e) {
                // try the next form
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot read " + name + " of " + type.getName(), e);
            }
        }
        try {
            Field f = type.getField(name);
            return f.get(target);
        } catch (NoSuchFieldException e) {
            return null;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("cannot read " + name + " of " + type.getName(), e);
        }
    }

    static Object getValue(String name, Object target) {
        return resolve(name, target);
    }

    static Object getProperty(String name, Object target) {
        return resolve(name, target);
    }

    static Object build(String name, Object target) {
        return resolve(name, target);
    }

    static Object evaluate(String name, Object target) {
        return resolve(name, target);
    }

    static Object lookup(String name, Object target) {
        return resolve(name, target);
    }
}
