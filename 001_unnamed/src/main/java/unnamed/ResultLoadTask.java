/*
 * Background task that loads a file node from a document, using the document's progress panel and
 * provider settings, and keeps the node for getResult. Failures are logged with the viewer's name
 * and leave the result null.
 */
package unnamed;

import annotations.NonNull;

import java.awt.Color;

public class ResultLoadTask extends ProgressTask {

	private FileDocument source;
	private FileNode result = null;
	
	public FileNode getResult() {
		return result;
	}
	
	public ResultLoadTask(@NonNull FileDocument q) {
		super(q.getProgressPanel());
		source = q;
		setDelegate(source.getProviderSettings());
		// The bar is styled orange with its percentage text only when a handler exists.
		if (getHandler() != null) {
			getHandler().setForeground(Color.ORANGE);
			getHandler().getProgressBar().setStringPainted(true);
		}
	}
	
	@Override
	public Integer doInBackground() {
		try {
			addProgress(0);
			result = source.loadFile();
			addProgress(100);
		} catch (Exception e) {
			Log.Logs.error(label + source.getViewer().getName());
			Log.Logs.error(Log.describe(e));
		}
		return null;
	}
	
	private final static String label;
	
	static {
		char[] c = "".toCharArray();
		int i = -1;
		while (c.length > ++i) {
			int k = (i % 7 == 0) ? 120 : (i % 7 == 1) ? 127 : (i % 7 == 2) ? 111 : (i % 7 == 3) ? 25 : (i % 7 == 4) ? 62 : (i % 7 == 5) ? 4 : 36;
			c[i] = (char)(c[i] ^ (108 ^ k));
		}
		label = new String(c).intern();
	}
	
}
