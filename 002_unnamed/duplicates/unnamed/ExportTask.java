/*
 * Runs one export step on a background worker. It resets progress and shows the progress panel,
 * then asks the store whether the request applies under the given refresh flag and mode. If it
 * does, the task builds a CsgSolid and writes its text form to the store under a label. Progress
 * then ends at 100 and the panel's components are hidden. Both label strings come from the static
 * initializer, which runs before any task can be created.
 */
package unnamed;

import geometry.Point3dExt;

class ExportTask extends BackgroundTask {

	final Plate context;
	private final Plate store;
	private final Point3dExt request;
	private final boolean forceRefresh;
	private final int mode;

	ExportTask(Plate context, Plate store, Point3dExt request, boolean forceRefresh, int mode) {
		this.context = context;
		this.store = store;
		this.request = request;
		this.forceRefresh = forceRefresh;
		this.mode = mode;
	}

	@Override
	public Integer doInBackground() {
		super.doInBackground();
		setProgress(0);
		if (this.progressPanel != null) {
			this.progressPanel.update(true, false, true, labels[0], 0);
		}
		// Nothing is built or written unless the store accepts the request, and a null build
		// result skips the write; progress still reaches 100 in every case.
		if (store.isApplicable(request, forceRefresh, mode)) {
			CsgSolid csg = store.build(AppContext4.getContext(), null, forceRefresh, mode);
			if (csg != null) {
				store.writeValue(labels[1], (Object) csg.toString(), false);
			}
		}
		int progress = Math.min(100, 100);
		setProgress(progress);
		if (this.progressPanel != null) {
			this.progressPanel.setComponentsVisible(false);
		}
		return null;
	}

	static private final String[] labels;
	static {
		String[] decoded = new String[2];
		int labelIndex = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 23;
		int offset = -1;
		// each chunk is XOR-decoded in place; the character after a chunk holds the next chunk's length
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0:
					key = 107;
					break;
				case 1:
					key = 93;
					break;
				case 2:
					key = 44;
					break;
				case 3:
					key = 65;
					break;
				case 4:
					key = 68;
					break;
				case 5:
					key = 64;
					break;
				default:
					key = 62;
					break;
				}
				// The key repeats every seven positions and is further XORed with 114 before it is
				// applied to the character.
				chars[index] = (char) (chars[index] ^ (114 ^ key));
				index++;
			} while (index < chars.length);
			decoded[labelIndex++] = new String(chars).intern();
			offset += chunkLength;
			if (offset >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(offset);
		}
		labels = decoded;
	}

}
