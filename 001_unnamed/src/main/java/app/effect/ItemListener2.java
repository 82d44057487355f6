/*
 * Declares callbacks for nodes being added, removed or changed, which receive a Change, and for
 * links being added, removed, changed or swapped, which receive a DocumentBase.
 */
package app.effect;

import unnamed.Change;
import unnamed.DocumentBase;
import unnamed.NodeListener;

public interface ItemListener2 extends NodeListener {

	void onNodeAdded( Change change );

	void onNodeRemoved( Change change );

	void onNodeChanged( Change change );

	void onLinkAdded( DocumentBase change );

	void onLinkRemoved( DocumentBase change );

	void onLinkChanged( DocumentBase change );

	void onLinkSwapped( DocumentBase change );

}
