/*
 * Holds a vertex array with a matching weight array, plus rectangular bounds given as origin,
 * width and height. setData and setBounds each replace their whole group at once and can log a
 * fixed debug message. The arrays are stored by reference and returned as-is by the getters.
 */
package unnamed;

import unnamed.Vertex;

public class Geometry3 {

	private Vertex[] vertices = null;
	private float[] weights = null;
	private float originX;
	private float originY;
	private float width;
	private float height;

	/**
	 * Filled once by the static initializer. setData logs index 0 and setBounds logs index 1, so
	 * it needs at least two entries.
	 */
	private static final String[] debugMessages;
	public Vertex[] getVertices() {
		return vertices;
	}

	public float[] getWeights() {
		return weights;
	}

	public float getOriginX() {
		return originX;
	}

	public float getOriginY() {
		return originY;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	/**
	 * Until this is first called, both array getters return null.
	 */
	public void setData(Vertex[] vertices, float[] weights, boolean debug)
	{
		this.vertices = vertices;
		this.weights = weights;
		if (debug) Log.LOGGER.debug(debugMessages[0]);
	}

	public void setBounds(float originX, float originY, float width, float height, boolean debug)
	{
		String[] __stringsArray = SceneProject.getStringTable();

		this.originX = originX;
		this.originY = originY;
		this.width = width;
		this.height = height;
		if ( debug ) Log.LOGGER.debug(debugMessages[1]);
		// When Counter2 reports a nonzero count, the SceneProject string table is replaced by a
		// new three-slot array of nulls, dropping whatever it held.
		if ( Counter2.getCount() != 0) {
			SceneProject.setStringTable( new String[3]);
		}
	}
	static {
		// decodes the string table
		String[] __stringsArray = new String[2];
		int __stringsCount = 0;
		String __stringsValue="";
		int __stringsValueLength=__stringsValue.length();
		char __stringsChar1='3';
		int __stringsPos=-1;
		// Walks the packed constant in chunks. The first chunk length is fixed and each later one
		// is read from the character before it. Each character is XORed with a key that repeats
		// every seven positions, then interned and stored.
		while (true) {
			__stringsPos++;
			char[] __stringsKey_1=__stringsValue.substring(__stringsPos,__stringsPos+__stringsChar1).toCharArray();
			int __stringsKey_1Off=0;
			do {
				char __stringsTmpChar=__stringsKey_1[__stringsKey_1Off];
				int __stringsKey_1XorVal;
				switch(__stringsKey_1Off%7) {
					case 0: __stringsKey_1XorVal='e'; break;
					case 1: __stringsKey_1XorVal='7'; break;
					case 2: __stringsKey_1XorVal='\''; break;
					case 3: __stringsKey_1XorVal='\b'; break;
					case 4: __stringsKey_1XorVal='O'; break;
					case 5: __stringsKey_1XorVal='H'; break;
					default: __stringsKey_1XorVal='F'; break;
				}
				__stringsKey_1[__stringsKey_1Off]=(char)(__stringsTmpChar^(17^__stringsKey_1XorVal));
				__stringsKey_1Off++;
			} while (__stringsKey_1Off < __stringsKey_1.length);
			String __stringsStr= new String(__stringsKey_1).intern();
			__stringsArray[__stringsCount++]=__stringsStr;
			__stringsPos+=__stringsChar1;
			if (__stringsPos>=__stringsValueLength) break;
				__stringsChar1=__stringsValue.charAt(__stringsPos);
		}
		// The final field can only be assigned here, once, after the loop exits.
		debugMessages = __stringsArray;
	}
}
