package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingWorker;

public class ImportWorker extends SwingWorker<Object, String>
{
    private File file;
    private List<Model> results;
    final FolderScanner panel;
    
    public ImportWorker(final FolderScanner scanner, final List list, final File file) {
        super();
        this.results = null;
        this.panel = scanner;
        this.file = file;
    }
    
    @Override
    protected Object doInBackground() throws Exception {
        this.publish(strings[3]);
        this.panel.busy = true;
        return this.results = this.panel.scanFiles(this.file, null, this::updateProgress);
    }
    
    @Override
    protected void process(final List<String> list) {
        System.out.println(strings[5]);
        this.panel.panel.setVisible(true);
        this.panel.panel.setRunning(true);
    }
    
    private void updateProgress(final Float value, final Integer count) {
        this.panel.panel.setProgress(value * 100.0f);
        this.panel.statusLabel.setText(count + strings[4]);
    }
    
    @Override
    protected void done() {
        final String key = MigrationContext.getKey();
        this.panel.panel.setVisible(false);
        this.panel.setFiles(this.results);
        if (this.results.isEmpty() || key == null) {
            this.panel.statusLabel.setText(strings[1]);
            this.panel.statusLabel.setFont(new Font(strings[2], Font.BOLD, 12));
            this.panel.statusLabel.setForeground(Color.RED);
        }
        else {
            this.panel.statusLabel.setText(this.results.size() + strings[6]);
            this.panel.statusLabel.setFont(new Font(strings[0], Font.BOLD, 12));
            this.panel.statusLabel.setForeground(new Color(0, 120, 0));
        }
        if (this.panel.root != null) {
            this.panel.root = null;
        }
        this.panel.root = new PropertyMap();
        final Iterator iterator = this.results.iterator();
        // key为null时，第一个元素不经hasNext检查直接读取
        boolean skipCheck = key == null;
        while (skipCheck || iterator.hasNext()) {
            skipCheck = false;
            final Model model = (Model) iterator.next();
            this.panel.root.put(model.getName(), model);
        }
        this.panel.busy = false;
    }
    
    private static final String[] strings;
    
    // 解密混淆后的字符串常量：每段以长度字符开头，逐字符异或还原
    static {
        final String[] decoded = new String[7];
        int count = 0;
        String data = "";
        int length = data.length();
        int chunkLength = '\u0006';
        int mask = 105;
        boolean lastPart = false;
        int index = -1;
        while (true) {
            index++;
            final char[] chars = data.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                    case 0: {
                        key = 120;
                        break;
                    }
                    case 1: {
                        key = 61;
                        break;
                    }
                    case 2: {
                        key = 35;
                        break;
                    }
                    case 3: {
                        key = 125;
                        break;
                    }
                    case 4: {
                        key = 102;
                        break;
                    }
                    case 5: {
                        key = 71;
                        break;
                    }
                    default: {
                        key = 88;
                        break;
                    }
                }
                chars[pos] = (char) (chars[pos] ^ (mask ^ key));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < length) {
                chunkLength = data.charAt(index);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            length = data.length();
            chunkLength = '\u0018';
            mask = 121;
            index = -1;
            lastPart = true;
        }
        strings = decoded;
    }
}
