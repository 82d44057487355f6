package unnamed;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

public class ResultTablePanel extends JPanel implements JobListener, BatchListener {

    public DefaultTableModel getTableModel() {
        return tableModel;
    }
    public DataTable getTable() {
        return table;
    }
    private AppContext3 source = null;
    private DefaultTableModel tableModel = new DefaultTableModel();
    private DataTable table = new DataTable();
    private String[] columnTitles = null, columnKeys = null;
    private boolean[] columnFlags = null;

    private JobBatch dataSet = null;

    ArrayList<Integer> customRenderColumns = new ArrayList<>();

    PropertyMap buttonsByColumn = new PropertyMap();

    private PropertyMap spareProperties = new PropertyMap();

    PropertyMap cellComponents = new PropertyMap();


    public ResultTablePanel(AppContext3 source, String[] columns, PropertyMap buttons) {
        this.source = source;

        this.columnTitles = new String[columns.length + 1];
        this.columnTitles[0] = labels[3];
        this.customRenderColumns = new ArrayList<>();

        this.columnKeys = new String[columns.length + 1];
        this.columnKeys[0] = "";

        for (int i = 1; i < this.columnKeys.length; i++)
            this.columnKeys[i] = "";

        this.columnFlags = new boolean[columns.length + 1];
        this.columnFlags[0] = false;

        for (int i = 1; i < this.columnFlags.length; i++)
            this.columnFlags[i] = false;

        for (int i = 0; i < columns.length; i++) {

            String[] information = columns[i].trim().split("");

            for (int j = 0; j < information.length; j++) {

                String[] value = information[j].trim().split("");
                if (value.length != 2)
                    continue;

                String name = value[0].trim(), actual = value[1].trim();

                // each entry is a name/value pair describing the column
                if (name.equals(labels[1])) {
                    this.columnKeys[i + 1] = actual;
                    if(this.columnKeys[i + 1].equals(labels[5]))
                        this.customRenderColumns.add(i+1);
                } else if (name.equals(labels[10])) {
                    if (actual.equalsIgnoreCase(labels[17]))
                        this.columnFlags[i + 1] = true;
                } else if (name.equals(labels[8])) {
                    this.columnTitles[i + 1] = actual;
                }
            }
        }

        this.table.setColumnHeaders(this.columnTitles);
        this.tableModel = this.table.getDataModel();
        this.table.setModel(this.tableModel);
        // column 0 holds the task itself and is not shown
        int[] vc = { 0 };
        this.table.hideColumns(vc);

        for (Integer customColumn : this.customRenderColumns) {

            ButtonCellRenderer bcr = new ButtonCellRenderer(this);
            this.table.getColumnModel().getColumn(customColumn.intValue()).setCellRenderer(bcr);
        }

        this.buttonsByColumn = new PropertyMap();

        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                String k = (String)buttons.keyAt(i);
                JButton btn = (JButton)buttons.get((Object) k);
                if (btn == null)
                    continue;

                for (int j = 0; j < this.columnTitles.length - 1; j++) {
                    if (this.columnTitles[j + 1].equals(k)) {
                        TextCellRenderer bcr = new TextCellRenderer(this);
                        this.table.getColumnModel().getColumn(j + 1).setCellRenderer(bcr);
                        this.buttonsByColumn.put(Integer.valueOf(j + 1), btn);
                        break;
                    }
                }
            }
        }

        this.table.setVisible(true);
        add(this.table);

        setVisible(true);
    }

    public void addNode(JobBatch tree) {

        this.dataSet = tree;
        this.dataSet.addListener(this);

        for (int row = this.tableModel.getRowCount() - 1; row >= 0; row--) {
            try {
                this.tableModel.removeRow(row);
            } catch (Exception ex) {
                throw ex;
            }
        }

        this.cellComponents = new PropertyMap();


        for (ProgressTask task : this.dataSet.getTasks()) {

            boolean skipRow = false;
            Object[] cellValues = new Object[this.columnKeys.length];
            cellValues[0] = task;

            for (int c = 1; c < this.columnKeys.length; c++) {

                Attributes2 calculator = new Attributes2(this.columnKeys[c], task);
                try {
                    cellValues[c] = calculator.getValue();
                    if (this.columnFlags[c]) {
                        try {
                            if (cellValues[c] == null || cellValues[c].toString().equals(""))
                                skipRow = true;
                        } catch (Exception ex) {
                            throw wrapException(ex);
                        }
                    }
                } catch (Exception ex) {
                    skipRow = true;
                    Log.Logs.error( this.columnKeys[c] + labels[21] + task.getTitle());
                }
            }

            if (skipRow == false) {

                this.tableModel.addRow(cellValues);

                for (Integer customColumn : this.customRenderColumns) {

                    ProgressPanel bs = new ProgressPanel();

                    bs.setOpaque(true);
                    bs.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

                    this.cellComponents.put(task.getTitle() + "" + customColumn, bs);
                }

            }

            task.addListener(this);

        }

    }

    /** The component kept for the cell of a custom column (by the row's task and the column), or null. */
    java.awt.Component getCellComponent(int row, int column) {
        if (this.cellComponents == null || row < 0 || row >= this.tableModel.getRowCount()) {
            return null;
        }
        ProgressTask task = (ProgressTask)this.tableModel.getValueAt(row, 0);
        Object cell = this.cellComponents.get(task.getTitle() + "" + column);
        return cell instanceof java.awt.Component ? (java.awt.Component)cell : null;
    }

    /** A scheduled job reported back: the values shown for the tasks may have changed. */
    @Override
    public void onEvent(OwnerHandle event) {
        for (int row = 0; row < this.tableModel.getRowCount(); row++) {
            refreshRow(row);
        }
    }

    private void refreshRow(int row) {
        ProgressTask t = (ProgressTask)this.tableModel.getValueAt(row, 0);
        for (int c = 1; c < this.columnKeys.length; c++) {
            Attributes2 calculator = new Attributes2(this.columnKeys[c], t);
            try {
                this.tableModel.setValueAt(calculator.getValue(), row, c);
            } catch (Exception ex) {
                Log.Logs.error(this.columnKeys[c] + labels[2] + t.getTitle());
            }
        }
    }

    private static int maxGroups;
    private static int minCount;
    private static int maxCount;
    private static int minValue;
    private static int maxValue;
    private static final String placeholder;
    private static final ImageIcon emptyIcon;
    private static final String labels[];

    static {
        // decodes the string table from two encoded blobs of length-prefixed parts
        String[] decoded = new String[23];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char partLength = '\u000e';
        int offset = -1;
        next:
        while (true) {
            int key = 10;
            String part = blob.substring(++offset, offset + partLength);
            int blobIndex = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int pos = 0;
                do {
                    int mask;
                    switch (pos % 7) {
                        case 0:
                            mask = 96;
                            break;
                        case 1:
                            mask = 112;
                            break;
                        case 2:
                            mask = 94;
                            break;
                        case 3:
                            mask = 99;
                            break;
                        case 4:
                            mask = 105;
                            break;
                        case 5:
                            mask = 117;
                            break;
                        default:
                            mask = 36;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                    pos++;
                } while (pos < chars.length);
                String value = new String(chars).intern();
                switch (blobIndex) {
                    case 0:
                        decoded[count++] = value;
                        if ((offset += partLength) < blobLength) {
                            partLength = blob.charAt(offset);
                            break;
                        }
                        break next;
                    default:
                        decoded[count++] = value;
                        if ((offset += partLength) < blobLength) {
                            partLength = blob.charAt(offset);
                            continue next;
                        }
                        blob = "";
                        blobLength = "".length();
                        partLength = '\u001b';
                        offset = -1;
                        break;
                }
                key = 23;
                part = blob.substring(++offset, offset + partLength);
                blobIndex = 0;
            }
        }
        labels = decoded;
        placeholder = labels[11];
        maxGroups = 3;
        minCount = 0;
        maxCount = 3;
        minValue = 1;
        maxValue = 2;
        emptyIcon = new ImageIcon();
    }

    public static void main(String[] args) {

        long seed = 553819060L;
        ArrayList<String> groups = new ArrayList<>();
        for (int gr = 1; gr <= maxGroups; gr++)
            groups.add(labels[4] + gr);
        ArrayList<ProgressTask> tasks = new ArrayList<>();

        Random random = new Random(seed);
        int minDuration = 10000, maxDuration = 1000;

        for (int gt = 0; gt < groups.size(); gt++) {

            String group = groups.get(gt), nextGroup = null;

            if (gt < groups.size() - 1)
                nextGroup = groups.get(gt + Math.max(1, random.nextInt(groups.size() - gt - 1)));

            int countInGroup = minCount + random.nextInt(maxCount - minCount);

            for (int g = 0; g < countInGroup; g++) {

                int stepCount = random.nextInt(100) + 1;
                int duration = 10 * (random.nextInt(maxValue - minValue) + minValue);

                DelayedProgressTask dt = new DelayedProgressTask(null, stepCount, duration, null, 0);

                String title = labels[16] + (g + 1) + labels[12] + group + labels[9];
                if (nextGroup != null) {
                    title = title + nextGroup + "";
                } else {
                    title = title + labels[20];
                }
                dt.setTitle(title);
                dt.setDescription(group);
                dt.setMessage(nextGroup);

                tasks.add(dt);
            }
        }

        JobBatch pb = new JobBatch(tasks, groups, 4);

        EventQueue.invokeLater(new ShowTask(pb));
    }
    @Override
    public void onProgress(TaskEvent be)
    {
        final ProgressTask task = (ProgressTask)be.getProperties().get((Object) labels[7]);
        if (task == null)
            return;

        if(customRenderColumns.size() == 0)
            return;

        int row = -1, rows = this.tableModel.getRowCount();
        for (int i = 0; i < rows; i++)
            if (this.tableModel.getValueAt(i, 0) == task) {
                row = i;
                break;
            }

        if (row == -1)
            return;

        for (Integer customColumn : this.customRenderColumns)
            this.tableModel.setValueAt(task.getPercentDone(), row, customColumn);

    }
    @Override
    public void onNameChanged(TaskEvent be)
    {
        final ProgressTask task = (ProgressTask)be.getProperties().get((Object) labels[7]);
        if (task == null)
            return;

        int row = -1, rows = this.tableModel.getRowCount();

        for (int i = 0; i < rows; i++)
            if (this.tableModel.getValueAt(i, 0) == task) {
                row = i;
                break;
            }

        if (row == -1)
            return;

        refreshRow(row);
    }
    @Override
    public void onChanged(TaskEvent be)
    {
        final ProgressTask task = (ProgressTask)be.getProperties().get((Object) labels[7]);
        if (task == null)
            return;

        int row = -1, rows = this.tableModel.getRowCount();
        for (int i = 0; i < rows; i++)
            if (this.tableModel.getValueAt(i, 0) == task) {
                row = i;
                break;
            }

        if (row == -1)
            return;

        refreshRow(row);
    }
    @Override
    public void onCancelled(TaskEvent be)
    {
        ProgressTask task= (ProgressTask)be.getProperties().get((Object) labels[7]);
        if( task== null)return;
        if(!task.isCancelled())Log.Logs.debug(task.getTitle()+labels[0]);
    }
    @Override
    public void onResumed(TaskEvent be)
    {
        ProgressTask task= (ProgressTask)be.getProperties().get((Object) labels[7]);
        if( task== null)return;
        Log.Logs.debug(task.getTitle()+labels[18]);
    }
    @Override
    public void onPaused(TaskEvent be)
    {
        ProgressTask task= (ProgressTask)be.getProperties().get((Object) labels[6]);
        if( task== null)return;
        Log.Logs.debug(task.getTitle()+labels[15]);
    }

    @Override
    public void onFinished(TaskEvent be)
    {
        ProgressTask task= (ProgressTask)be.getProperties().get((Object) labels[7]);
        if( task== null)return;
        Log.Logs.debug(task.getTitle()+labels[13]);
    }


    @Override
    public void batchChanged(LogEvent be)
    {
        Log.Logs.debug(labels[14]+be.getStatus()+labels[22] + JobBatch.describe(be));
        if(be.isFinished())
            Log.Logs.debug(labels[19]);

    }

    private static Exception wrapException(Exception e) {
        return e;
    }


}
