/*
 * Declares a listener with twenty handlers that each take one ItemHolder2, extending EventListener
 * as the standard marker for listener types. None has a default body, so an implementer must
 * define all twenty.
 */
package unnamed;

import java.util.EventListener;

public interface ItemListener2 extends EventListener {
    /**
     * All handlers share one signature, so only the method called tells the events apart.
     */
    void handleEvent01(ItemHolder2 tag);
    void handleEvent02(ItemHolder2 tag);
    void handleEvent03(ItemHolder2 tag);
    void handleEvent04(ItemHolder2 tag);
    void handleEvent05(ItemHolder2 tag);
    void handleEvent06(ItemHolder2 tag);
    void handleEvent07(ItemHolder2 tag);
    void handleEvent08(ItemHolder2 tag);
    void handleEvent09(ItemHolder2 tag);
    void handleEvent10(ItemHolder2 tag);
    void handleEvent11(ItemHolder2 tag);
    void handleEvent12(ItemHolder2 tag);
    void handleEvent13(ItemHolder2 tag);
    void handleEvent14(ItemHolder2 tag);
    void handleEvent15(ItemHolder2 tag);
    void handleEvent16(ItemHolder2 tag);
    void handleEvent17(ItemHolder2 tag);
    void handleEvent18(ItemHolder2 tag);
    void handleEvent19(ItemHolder2 tag);
    void handleEvent20(ItemHolder2 tag);
}
