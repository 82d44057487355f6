/*
 * When run, pushes the int fixed at construction into the range model of the owner's model.
 */
package unnamed;

class SetValueTask implements Runnable {
    private final int value;
    final MainFrame owner;

    SetValueTask(MainFrame owner, int value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        this.owner.model.getRangeModel().setValue(this.value);
    }
}
