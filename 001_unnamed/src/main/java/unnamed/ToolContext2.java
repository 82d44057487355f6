/*
 * Interface through which a tool exposes its component, priority, handler, view and state, and
 * tests a name list at an index.
 */
package unnamed;

import annotations.NonNull;

import java.util.List;

import javax.swing.JComponent;

public interface ToolContext2 {
   JComponent getComponent();

   int getPriority();

   PropertyKey getHandler();

   ConfigBase getView();

   Bindable getState();

   boolean accepts(@NonNull List<String> names, int index);
}
