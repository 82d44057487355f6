/*
 * Menu entry whose text and component depend on a boolean condition. getText shows the labelSource
 * text while the enabledCondition supplier returns true. Otherwise it shows the base menu text,
 * including when no condition is set. createItem delegates to a pluggable ComponentFactory, ICON
 * by default, which receives this item. The item also keeps an onChange Boolean consumer.
 */
package unnamed;

import annotations.Nullable2;
import annotations.NonNull;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.Icon;
import javax.swing.JComponent;

public class SwitchableItem extends BaseMenuItem {
    @NonNull Consumer<Boolean> onChange;
    @NonNull private Supplier<Boolean> enabledCondition;
    private LocalizedMessage labelSource;
    /**
     * Builds the item and sets both callbacks through the fluent setters.
     */
    public static SwitchableItem create(LocalizedMessage labelSource, LocalizedMessage menuText, @NonNull Consumer<Boolean> onChange, @NonNull Supplier<Boolean> enabledCondition) {
        SwitchableItem item = new SwitchableItem(labelSource, menuText);
        item.setOnChange(onChange);
        item.setCondition(enabledCondition);
        return item;
    }
    @Nullable2
    private ComponentFactory iconFactory = ComponentFactories.ICON;
    public SwitchableItem(LocalizedMessage labelSource, LocalizedMessage menuText) {
        super(menuText, (Icon) null);
        this.labelSource = labelSource;
    }
    @Override
    @Nullable2
    public String getText() {
        if(!isConditionMet())
            {
                return super.getText();
            }
        return labelSource.toString();
    }
    public SwitchableItem setOnChange(@NonNull Consumer<Boolean> onChange)
    {
        this.onChange = onChange;
        return this;
    }
    public SwitchableItem setCondition(@NonNull Supplier<Boolean> condition)
    {
        enabledCondition = condition;
        return this;
    }
    @Nullable2
    @Override
    public JComponent createItem() {
        return iconFactory.create(this);
    }
    final boolean isConditionMet()
    {
        // A missing supplier counts as false; a supplier that returns null throws on unboxing.
        return (enabledCondition != null) ? enabledCondition.get().booleanValue() : false;
    }
    public SwitchableItem setIconFactory(ComponentFactory iconFactory) {
        // Rejects null with a NullPointerException.
        this.iconFactory = Objects.requireNonNull(iconFactory);
        return this;
    }
}
