/*
 * Checks which action a SubMenu exposes. It is the action of the first entry that is both bold and
 * enabled, and it falls back to CollectionUtil.NO_ACTION when the menu itself is disabled or holds
 * no such entry.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertSame;

import javax.swing.Icon;

import org.junit.jupiter.api.Test;

class SubMenuTest {

    private static ActionItem2 entry(boolean bold, boolean enabled, Runnable action) {
        ActionItem2 item = new ActionItem2((LocalizedString) null, bold, (Icon) null, action);
        // The returned value is discarded, so the flag has to take effect on this same item.
        item.withEnabled(enabled);
        return item;
    }

    @Test
    void theMenuRunsItsFirstBoldEntryThatIsEnabled() {
        Runnable disabledBold = () -> { };
        Runnable main = () -> { };
        Runnable laterBold = () -> { };
        SubMenu menu = new SubMenu((LocalizedString) null, (Icon) null);
        menu.addItems(entry(false, true, () -> { }), entry(true, false, disabledBold), entry(true, true, main),
                entry(true, true, laterBold));

        // The first bold entry is disabled and skipped, so main is chosen; laterBold is never
        // reached.
        assertSame(main, menu.getAction());

        menu.withEnabled(false);
        // main is still enabled, yet disabling the menu hides it.
        assertSame(CollectionUtil.NO_ACTION, menu.getAction(), "a disabled menu runs nothing");
    }

    @Test
    void withoutABoldEntryTheMenuRunsNothing() {
        SubMenu menu = new SubMenu((LocalizedString) null, (Icon) null);
        assertSame(CollectionUtil.NO_ACTION, menu.getAction());
        menu.addItems(entry(false, true, () -> { }));
        // An enabled entry that is not bold still gives no action.
        assertSame(CollectionUtil.NO_ACTION, menu.getAction());
    }
}
