/*
 * Deletes a configured item group through the controller in the background, then notifies
 * AFTER_DELETE_ITEM_GROUP with the result of the deletion and returns 1.
 */
package unnamed;

class DeleteItemGroupTask extends ProgressTask {

    boolean published = false;

    final AppContext3 controller;

    private final ConfigMap group;

    DeleteItemGroupTask(AppContext3 controller, ConfigMap group) {

        this.controller = controller;

        this.group = group;
    }

    @Override
    public Integer doInBackground() {

        super.doInBackground();

        // The flag is set before publish() is called.
        published = true;

        publish();

        ConfigMap deleted = controller.deleteGroup(group, getReporter());

        controller.notifyAction(ActionTypes.AFTER_DELETE_ITEM_GROUP, deleted);

        return 1;
    }
}
