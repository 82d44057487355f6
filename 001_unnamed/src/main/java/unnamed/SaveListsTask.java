/*
 * Stores the first list, then stores the second list using the controller's order, and only then
 * runs the base doInBackground and returns its result.
 */
package unnamed;

import java.util.List;

class SaveListsTask extends ProgressTask {

    final CellRef controller;

    private final List firstList;

    private final List secondList;

    SaveListsTask(CellRef controller, List firstList, List secondList) {

        this.controller = controller;

        this.firstList = firstList;

        this.secondList = secondList;
    }

    @Override
    public Integer doInBackground() {

        controller.getStore().setItems(firstList);

        controller.getStore().setItems(secondList, controller.getOrder());

        return super.doInBackground();
    }

}
