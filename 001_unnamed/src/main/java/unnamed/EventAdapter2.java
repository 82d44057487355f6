/*
 * Supplies empty default bodies for the ChangeObserver callbacks listed here, so an implementer
 * overrides only the events it reacts to; the page listeners below override onEventG or onEventC
 * through onEventF.
 */
package unnamed;

public interface EventAdapter2 extends ChangeObserver {

    @Override
    default void onEventA(Change change_) {
    }

    @Override
    default void onEventB(Change change_) {
    }

    @Override
    default void onEventC(Change _change_) {
    }

    @Override
    default void onEventD(Change change_) {
    }

    @Override
    default void onEventE(Change change_) {
    }

    @Override
    default void onEventF(Change change_) {
    }

    @Override
    default void onEventG(Change change_) {
    }

    @Override
    default void onEventH(Change change_) {
    }

    @Override
    default void onLinkedPair(LinkedPair linkedMesh_) {
    }
}
