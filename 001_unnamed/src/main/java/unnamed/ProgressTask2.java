/*
 * Publishes 0, moves the PovWindow to a null entity, then publishes 100 and returns null.
 */
package unnamed;

class ProgressTask2 extends ProgressTask {

    final AppContext3 controller;

    private final PovWindow step;

    ProgressTask2(AppContext3 controller,
                  ProgressPanel panel,
                  PovWindow step) {

        super(panel);

        this.controller = controller;

        this.step = step;
    }

    @Override
    public Integer doInBackground() {

        super.doInBackground();

        publish(0);

        step.moveTo((Entity) null);

        publish(Math.min(100, 100));

        return null;
    }
}
