/*
 * Creates a subscription in the background from the first and second items, naming it after the
 * third item. On success it activates the new node. If the account had no Subscriptions child
 * beforehand, it then runs the DELETE_ITEM_GROUP action with a ConfigMap holding the account title
 * and a true flag. Failures are logged, and the task returns null on every path.
 */
package unnamed;

class CreateSubscriptionTask extends ProgressTask {

    private final FileNode account;

    private final Context3 firstItem;

    private final Context3 secondItem;

    private final Context3 thirdItem;

    private static final String[] strings12;

    // Unpacks the encoded string constants.
    static {

        int[] key = {49, 87, 20, 124, 118, 25, 119};

        // Two packed parts, each decoded with its own first chunk length and XOR seed; their
        // results are appended in order to one four-entry array.
        String[] packedParts = {"", ""};

        int[] firstLengths = {14, 36};

        int[] seeds = {98, 48};

        String[] unpacked = new String[4];

        int count = 0;

        for(int part = 0; part < packedParts.length; part++) {

            String packed = packedParts[part];

            int length = firstLengths[part];

            int offset = 0;

            while(true) {

                char[] chars = packed.substring(offset, offset + length).toCharArray();

                for(int i = 0; i < chars.length; i++) {

                    chars[i] ^= seeds[part] ^ key[i % 7];
                }

                unpacked[count++] = new String(chars).intern();

                offset += length;

                if(offset >= packed.length()) break;

                length = packed.charAt(offset);

                offset++;
            }
        }

        strings12 = unpacked;
    }

    CreateSubscriptionTask(ProgressPanel panel,
                           FileNode account2,
                           Context3 firstItem,
                           Context3 secondItem,
                           Context3 thirdItem) {

        super(panel);

        this.account = account2;

        this.firstItem = firstItem;

        this.secondItem = secondItem;

        this.thirdItem = thirdItem;
    }

    @Override
    public Integer doInBackground() {

        super.doInBackground();

        // Checked before the subscription is created, so it reflects the account as it was
        // beforehand.
        boolean needsCategory = account.findChild(ChangeSource.Subscriptions) == null;

        FileNode item = CellRef.createSubscription(firstItem, secondItem, true, thirdItem.getName(), false, this);

        if(item != null) {

            item.setActive(true);

            // An exception from the follow-up action is logged with the account label and not
            // rethrown, so the new subscription stays active.
            optional: {
                try {
                    if(needsCategory) {

                        ConfigMap category = new ConfigMap();

                        category.put(strings12[3], account.getTitle());

                        category.put(strings12[0], Boolean.valueOf(true));

                        AppContext3.current().runAction(ActionTypes.DELETE_ITEM_GROUP, category);
                    }
                }
                catch(Exception e) {

                    unnamed.Log.Logs.error(new StringBuilder(strings12[2]).append(account.getLabel()).toString());
                    unnamed.Log.Logs.error(unnamed.Log.stackTraceOf(e));
                }
            }

            return null;
        }
        else {

            // A null result from createSubscription is only logged, with the third item's name
            // appended.
            unnamed.Log.Logs.error(new StringBuilder(strings12[1]).append(thirdItem.getName()).toString());

            return null;
        }
    }
}
