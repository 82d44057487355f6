package unnamed;

import java.io.PrintWriter;

/**
 * A titled section of a report: it writes its lines to the report's writer.
 */
public interface LabelHeader {

   /** The section's title. */
   String getTitle();

   /** Writes the section to the writer. */
   void writeTo( PrintWriter writer );
}
