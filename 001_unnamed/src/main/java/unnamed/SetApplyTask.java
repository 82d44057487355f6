/*
 * Background task that applies a batch to a set of items, passing true, and returns zero.
 */
package unnamed;

import java.util.Set;

class SetApplyTask extends ProgressTask {

	final SceneManager owner;
	private final Batch helper;
	private final Set items;
	
	SetApplyTask(final SceneManager r, final Batch c, final Set s) {
		owner = r;
		helper = c;
		items = s;
	}
	
	@Override
	public Integer doInBackground() {
		helper.apply(items, true);
		return 0;
	}
	
}
