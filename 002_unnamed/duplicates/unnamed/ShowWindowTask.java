/*
 * Makes the owner's model visible, gives it a fixed label and marks it active. It does nothing
 * when the model is already visible, so a repeated run leaves the label and the active state as
 * they are. The label is built once, when the class loads.
 */
package unnamed;

class ShowWindowTask implements Runnable {
    final MainFrame owner;

    private static final String label;

    ShowWindowTask(MainFrame owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!this.owner.model.isVisible()) {
            this.owner.model.setVisible(true);
            this.owner.model.setLabel(label);
            this.owner.model.setActive(true);
        }

    }

    static {
        char[] chars = "".toCharArray();
        int i = 0;
        int key = 95;

        do {
            int mask;
            switch(i % 7) {
                case 0:
                    mask = 57;
                    break;
                case 1:
                    mask = 22;
                    break;
                case 2:
                    mask = 65;
                    break;
                case 3:
                    mask = 10;
                    break;
                case 4:
                    mask = 121;
                    break;
                case 5:
                    mask = 1;
                    break;
                default:
                    mask = 34;
            }

            // Each character is XOR-ed with the key combined with a mask picked by its position
            // modulo seven, and the result is interned as the label.
            chars[i] = (char)(chars[i] ^ (key ^ mask));
            ++i;
        } while(i < chars.length);

        label = (new String(chars)).intern();
    }
}
