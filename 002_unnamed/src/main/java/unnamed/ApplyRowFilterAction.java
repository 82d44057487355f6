/*
 * Swing action that filters the table's rows by the regular expression typed into the text field,
 * with no pattern flags and no column indices, which RowFilters treats as every column. A
 * non-blank filter stays in place only when DebugFlags.getCounters returns non-null; otherwise,
 * and for blank input, the row filter ends up null.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.sort.RowFilters;

class ApplyRowFilterAction extends AbstractAction {

   private final JTextField filterField;
   private final JXTable table;
   final DebugFlags owner;
   private static final long serialVersionUID = 1L;

   ApplyRowFilterAction(DebugFlags owner, String text, JTextField filterField, JXTable table) {
      super(text);
      this.owner = owner;
      this.filterField = filterField;
      this.table = table;
   }

   public void actionPerformed(ActionEvent e) {
      Counter2[] counters = DebugFlags.getCounters();
      // Trimming makes whitespace-only input count as empty, e.g. three spaces become an empty
      // string and the filter is cleared.
      String filter = this.filterField.getText().trim();
      if(filter.length() > 0) {
         // An invalid pattern such as "[" makes regexFilter throw PatternSyntaxException before
         // the table changes.
         this.table.setRowFilter(RowFilters.regexFilter(0, filter, new int[0]));
         if(counters != null) {
            return;
         }
      }

      this.table.setRowFilter(null);
   }
}
