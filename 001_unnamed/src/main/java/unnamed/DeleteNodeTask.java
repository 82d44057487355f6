/*
 * Runs a node's work in the background while a dialog, registered as a controller window, shows
 * progress. The node calls back into accept, which forwards values to the dialog. When the node
 * reports changes, progress is pushed to 99% and AFTER_DELETE_NODE is notified. The dialog is
 * hidden and removed on every path, and the task returns 1 on changes and -1 otherwise or on an
 * exception.
 */
package unnamed;

import annotations.Nullable2;

class DeleteNodeTask extends ProgressTask {

    final AppContext3 controller;

    private final Flags2 dialog;

    private final ExportSource node;

    DeleteNodeTask(AppContext3 controller,
                   Flags2 dialog,
                   ExportSource node) {

        this.controller = controller;

        this.dialog = dialog;

        this.node = node;
    }

    @Override
    public Integer doInBackground() {

        int result;

        boolean hasChanges = false;

        try {

            controller.addWindow(dialog);

            // The base call is inside the try, so an exception from it also yields -1.
            super.doInBackground();

            hasChanges = node.runWith(this);

            if(hasChanges) {

                accept(99.0f, statusText);

                controller.notifyAction(ActionTypes.AFTER_DELETE_NODE, node);
            }
        }

        catch(Exception e) {

            logError(Log.describe(e));

            hasChanges = false;
        }

        dialog.setVisible(false);

        controller.removeWindow(dialog);

        result = hasChanges ? 1 : -1;

        return result;
    }

    private static final String statusText;

    // Unpacks the encoded status text.
    static {

        int[] key = {98, 10, 5, 107, 71, 55, 84};

        char[] chars = "".toCharArray();

        for(int i = 0; i < chars.length; i++) {

            // The XOR is 9 combined with key[i % 7].
            chars[i] ^= 9 ^ key[i % 7];
        }

        statusText = new String(chars).intern();
    }

    @Override
    public void accept(@Nullable2 Float progress, @Nullable2 String message) {

        super.accept(progress, message);

        // Progress arrives on a 0 to 100 scale and the dialog takes 0 to 1, so 99 becomes 0.99.
        if(progress != null) dialog.setProgress(progress / 100.0f);

        if(message != null) dialog.setMessage(message);
    }
}
