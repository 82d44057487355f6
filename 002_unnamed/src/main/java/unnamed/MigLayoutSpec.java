package unnamed;

import java.awt.Container;
import java.util.List;

import net.miginfocom.swing.MigLayout;

public class MigLayoutSpec extends LayoutSpecBase {

    private String columnConstraints;
    private String rowConstraints;
    private String layoutConstraints;

    public MigLayoutSpec() {
        columnConstraints = strings[1];
        rowConstraints = strings[5];
        layoutConstraints = strings[2];
        text = strings[4];
    }

    public MigLayoutSpec(MigLayoutSpec sMigLayoutSpec) {
        this(sMigLayoutSpec.getLayoutConstraints(),
                sMigLayoutSpec.getColumnConstraints(),
                sMigLayoutSpec.getRowConstraints());

    }

    public MigLayoutSpec(String sLayoutConstraints, String sColumnConstraints,
            String sRowConstraints) {
        this();
        layoutConstraints = sLayoutConstraints;
        columnConstraints = sColumnConstraints;
        rowConstraints = sRowConstraints;
    }

    @Override 
    public String toString() {
        return String.format(strings[3], 
                layoutConstraints,
                columnConstraints,
                rowConstraints,
                text);
    }

    public String getColumnConstraints() {
        return columnConstraints;
    }

    public MigLayoutSpec setColumnConstraints(String sColumnConstraints) {
        columnConstraints = sColumnConstraints;
        return this;
    }

    public String getRowConstraints() {
        return rowConstraints;
    }

    public MigLayoutSpec setRowConstraints(String sRowConstraints) {
        rowConstraints = sRowConstraints;
        return this;
    }

    public String getLayoutConstraints() {
        return enabled ?
                layoutConstraints + strings[6] :
                layoutConstraints;
    }

    public MigLayoutSpec setLayoutConstraints(String sLayoutConstraints) {
        layoutConstraints = sLayoutConstraints;
        return this;
    }

    @Override
    public MigLayout createLayout() {
        return new MigLayout(getLayoutConstraints(), 
                getColumnConstraints(), 
                getRowConstraints());
    }

    public void applyTo(Container container) {
        container.setLayout(createLayout());

    }

    @Override
    public boolean isValid() {
            return !CollectionUtil.isEmpty(layoutConstraints)
                    && !CollectionUtil.isEmpty(columnConstraints)
                    && !CollectionUtil.isEmpty(rowConstraints);
    }

    @Override
    protected String describe() {
        List<String> list = CollectionUtil.toList(
                new String[] { layoutConstraints, columnConstraints,
                        rowConstraints });
        return String.join(strings[0], list);                
    }

    private static final String[] strings;
    
    // Decodes the string table in chunks.
    static {
        String[] tokens = new String[7];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0002';
        int position = -1;
        outer: while (true) {
            int key = 81;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                boolean checkLimit = chars.length > 1;
                while (true) {
                    if (checkLimit) {
                        if (chars.length <= index) {
                            String string = new String(chars).intern();
                            switch (mode) {
                                case 0:
                                    tokens[count++] = string;
                                    if ((position += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(position);
                                        break;
                                    }
                                    strings = tokens;
                                    break outer;
                                default:
                                    tokens[count++] = string;
                                    if ((position += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(position);
                                        continue outer;
                                    }
                                    data = "";
                                    dataLength = "".length();
                                    chunkLength = '\u0004';
                                    position = -1;
                                    break;
                            }
                            key = 127;
                            position++;
                            chunk = data.substring(position, position + chunkLength);
                            mode = 0;
                            break;
                        }
                        checkLimit = false;
                        continue;
                    }
                    int target = index;
                    while (true) {
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 49;
                                break;
                            case 1:
                                mask = 59;
                                break;
                            case 2:
                                mask = 7;
                                break;
                            case 3:
                                mask = 77;
                                break;
                            case 4:
                                mask = 39;
                                break;
                            case 5:
                                mask = 84;
                                break;
                            default:
                                mask = 31;
                                break;
                        }
                        chars[target] = (char) (chars[target] ^ (key ^ mask));
                        index++;
                        if (key != 0) {
                            checkLimit = true;
                            break;
                        }
                        target = key;
                    }
                }
            }
        }
    }

    /** The MigLayout made of the layout, column and row constraints. */
    public MigLayout build() {
        return new MigLayout(getLayoutConstraints(), getColumnConstraints(), getRowConstraints());
    }
}
