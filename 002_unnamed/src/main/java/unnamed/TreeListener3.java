/*
 * Listener given five kinds of tree-change callback, each receiving a ChangeEvent3.
 */
package unnamed;

import java.util.EventListener;

public interface TreeListener3 extends EventListener 
{
	void onInsert(ChangeEvent3 e);
	void onChange(ChangeEvent3 e);
	void onRemove(ChangeEvent3 e);
	void onUpdate(ChangeEvent3 e);
	void onMove(ChangeEvent3 e);
}
