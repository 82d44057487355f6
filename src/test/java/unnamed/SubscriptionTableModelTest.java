/*
 * Checks the cells SubscriptionTableModel shows for FileRecord rows. This covers the name, the
 * size in the charge column, the selection tick and the state, where an ignored record shows
 * ConflictChoice.IGNORE. The model reads the list it was given live, and only the selection cell
 * of a record without a conflict is editable.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SubscriptionTableModelTest {

    @Test
    void rowsShowTheRecordsAndIgnoredOnesAsIgnored(@TempDir Path dir) throws Exception {
        // The file holds three bytes, which the charge column reports.
        FileRecord kept = FileRecord.create(Files.writeString(dir.resolve("kept.txt"), "abc"), ChangeSource.Subscriptions);
        kept.setDownloadState(DownloadState.VALIDATED);
        FileRecord dropped = FileRecord.create(Files.writeString(dir.resolve("dropped.txt"), "x"), ChangeSource.ImportedFiles);
        dropped.setDownloadState(DownloadState.VALIDATED);
        // Marking the record ignored changes both its selection cell and its state cell.
        dropped.setIgnored(true);

        // The list is mutable because the test appends a record after building the model; List.of
        // would reject the add.
        List<FileRecord> items = new CopyOnWriteArrayList<>(List.of(kept, dropped));
        SubscriptionTableModel model = new SubscriptionTableModel(items);
        // Column positions come from ColumnKind instead of fixed numbers, so the test follows any
        // change in column order.
        int selection = ColumnKind.selectionColumn.getIndex();
        int state = ColumnKind.stateColumn.getIndex();

        assertEquals(2, model.getRowCount());
        assertEquals("kept.txt", model.getValueAt(0, ColumnKind.fileNameColumn.getIndex()));
        // The value is boxed as a Long, so the expected value must be the long 3L rather than the
        // int 3.
        assertEquals(3L, model.getValueAt(0, ColumnKind.chargeColumn.getIndex()));   // the file's size
        // the selection box is ticked for a followed file, the state is the file's own
        assertEquals(true, model.getValueAt(0, selection));
        assertEquals(DownloadState.VALIDATED, model.getValueAt(0, state));
        // an ignored file: unticked, and its state shows the ignore choice instead
        assertEquals(false, model.getValueAt(1, selection));
        // The record's own state was VALIDATED, but ignoring it replaces what this column shows.
        assertEquals(ConflictChoice.IGNORE, model.getValueAt(1, state));
        assertEquals(true, model.getValueAt(1, ColumnKind.ignoredColumn.getIndex()));
        // the subscription column is filled for subscribed files only
        assertEquals("New", model.getValueAt(0, ColumnKind.subscriptionState.getIndex()));
        // The second row gets an empty string, not null.
        assertEquals("", model.getValueAt(1, ColumnKind.subscriptionState.getIndex()));

        // the model reads the list it was given, so records added later are shown
        items.add(FileRecord.create(dir.resolve("later.txt"), ChangeSource.ImportedFiles));
        assertEquals(3, model.getRowCount());
        assertEquals("later.txt", model.getValueAt(2, ColumnKind.nameColumn.getIndex()));
    }

    @Test
    void onlyTheSelectionOfARecordWithoutConflictIsEditable(@TempDir Path dir) {
        FileRecord record = FileRecord.create(dir.resolve("a.txt"), ChangeSource.ImportedFiles);
        // An immutable list is enough here because nothing is added.
        SubscriptionTableModel model = new SubscriptionTableModel(List.of(record));

        assertTrue(model.isCellEditable(0, ColumnKind.selectionColumn.getIndex()));
        // The state and name cells stay read-only even for this record.
        assertFalse(model.isCellEditable(0, ColumnKind.stateColumn.getIndex()));
        assertFalse(model.isCellEditable(0, ColumnKind.nameColumn.getIndex()));
    }
}
