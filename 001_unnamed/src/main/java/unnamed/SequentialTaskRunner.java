package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public class SequentialTaskRunner extends ProgressTask {

    private final List<FileDocument> items;
    private FileDocument current;
    private int index = 0;
    private ResultLoadTask runner;

    @NonNull
    private final BiConsumer<Float, String> progressCallback;

    @NonNull
    private final Runnable completionAction;

    private static final String[] STRINGS;

    // Decodes the class's string table.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = '\u001d';
        int pos = -1;
        int key = 107;
        boolean lastPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 82;
                        break;
                    case 1:
                        mask = 34;
                        break;
                    case 2:
                        mask = 53;
                        break;
                    case 3:
                        mask = 74;
                        break;
                    case 4:
                        mask = 102;
                        break;
                    case 5:
                        mask = 94;
                        break;
                    default:
                        mask = 19;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < length) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            lastPart = true;
            data = "";
            length = data.length();
            chunkLength = '\u000b';
            pos = -1;
            key = 7;
        }
        STRINGS = decoded;
    }

    public List<FileDocument> getItems() {
        return items;
    }

    public SequentialTaskRunner(List<FileDocument> items, Window owner, @Nullable2 BiConsumer<Float, String> progressCallback, @Nullable2 Runnable completionAction) {
        super();
        this.progressCallback = progressCallback == null ? (f, s)->{} : progressCallback;
        if (items == null) {
            this.items = new ArrayList<>();
            this.completionAction = completionAction == null ? CollectionUtil.NOOP : completionAction;
            return;
        }
        this.items = items;
        this.completionAction = completionAction == null ? CollectionUtil.NOOP : completionAction;
    }

    @Override
    public Integer doInBackground() {
        index = 0;
        startNext();
        return null;
    }

    private boolean startNext() {
        current = items.get(index);
        if (current == null) {
            return false;
        }
        current.setProvider(this);
        runner = new ResultLoadTask(current);
        setStatus(new StringBuilder(STRINGS[2]).append(current.getSourceFile().getName()).toString());
        runner.setCallback(this::onStepDone);
        runner.execute();
        return true;
    }

    @Override
    public boolean isValid(Float progress) {
        progressCallback.accept(progress, null);
        return super.isValid(progress);
    }

    public void onStepDone() {
        if (runner.getResult() == null) {
            logError(STRINGS[1]);
        }
        current.setPageNumber(100);
        while (true) {
            if (index >= items.size()-1) {
                setStatus(new LocalizedString(STRINGS[3], items.size()).toString());
                completionAction.run();
                return;
            }
            index++;
            if (startNext()) {
                return;
            }
            logError(String.format(STRINGS[0], index));
        }
    }

    @Override
    public void accept(Float f, String s) {
        super.accept(f, s);
        progressCallback.accept(f, s);
    }
}
