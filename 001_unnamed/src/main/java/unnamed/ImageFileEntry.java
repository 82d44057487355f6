package unnamed;

import java.io.File;

/**
 * A File object that can link to zero or more entries in the Project file table 
 *
 *
 */
public class ImageFileEntry extends Environment {

	private String key = null;
	private File file = null;
	private ByteOrderConfig reader = null;

	/** 
	 * Prefix put before the zero-padded index number
	 */
	private final static String PFX;

	/**
	 * @param ft The file table
	 * @param file What file to represent
	 * @param key The key of the info in the reader
	 * @param propsLocationRoot Passed to the base entry
	 * @param plateIndex What plate
	 * @param encded Passed to the reader
	 */
	public ImageFileEntry(FileTablePanel ft, File file, String key, String propsLocationRoot, int plateIndex, boolean encded) {
		super( ft, file, Describable.E57RGBBW, propsLocationRoot, plateIndex, -1, "");
		this.key = key;
		this.file = file;
		reader = ByteOrderConfig.load(this.file, encded);
		return;
	}

	/**
	 * Return the plate information for this file entry
	 * 
	 * @return The plate information
	 */
	public Panel getInfo() {
		return this.reader.getInfo( key);
	}

	/**
	 * Build a file name from the guid, the base path and name of the info and
	 * the formatted index number, joined by underscores.
	 *
	 * @param indexNo The index number to append
	 * @param guid    Do I want the guid in the name
	 * @param path    Do I want the base path of the info in the name
	 * @param file    Do I want the name of the info in the name
	 * @param order   Do I want the formatted index number in the name
	 * @param reduce  0=keep, negative=part after delim, positive=part before delim
	 * @param delim   Delim to reduce at
	 * @return The file name
	 */
	public String buildName(int indexNo, boolean guid, boolean path, boolean file, boolean order, int reduce, String delim) {
		String fileRet = "";
		String baseName = "_";
		String pathName = "_";
		String guidRet = "_";
		String orderRet = "_";
		// Path and name parts come only from the info of a U format entry
		if (FileFormats.FILE_FORMAT_U.equals(this.getFormat())) {
			Panel info = this.getInfo();
			if (path == true)
				pathName += info.getBasePath();
			if (file == true)
				baseName += info.getName();
		}
		if (guid == true)
			guidRet = this.getGuid();
		if (order == true)
			orderRet += formatIndex(indexNo);
		// Clear the field default character
		if (guidRet.equals("_"))
			guidRet = "";
		if (pathName.equals("_"))
			pathName = "";
		if (baseName.equals("_"))
			baseName = "";
		if (orderRet.equals("_"))
			orderRet = "";
		// Compile the various fields that were requested
		fileRet = guidRet + pathName + baseName + orderRet;
		// Clean up any leading default character
		if (fileRet.startsWith("_"))
			fileRet = fileRet.substring(1);
		// Reduce to top or bottom of compile string
		if (reduce != 0) {
			// Get the first occurrence of the delim
			int iDelim = fileRet.indexOf(delim);
			if (iDelim > -1)
				// Depending on reduction use the tail or front portion
				fileRet = (reduce < 0) ? fileRet.substring(iDelim + delim.length()) : fileRet.substring(0, iDelim);

		}
		return fileRet;
	}

	/**
	 * @param indexNo The index number, zero-padded to three digits after the prefix
	 */
	public String formatIndex(int indexNo) {
		String indexStr = String.valueOf(indexNo);
		int grpFmt = 3 - indexStr.length();
		char[] maxGrpSize = new char[grpFmt];
		String pad = new String(maxGrpSize);
		pad = pad.replace('\u0000', '0');
		indexStr = pad + indexStr;
		indexStr = PFX + indexStr;
		return indexStr;
	}

	static {
		String s0 = "";

		char[] c = s0.toCharArray();
		int i = 17;
		// Each char is xored with 17 and a key cycling over seven values
		int i1 = 0;
		do {
			c[i1] = (char) (c[i1] ^ (i ^ (i1%7==0?'y':i1%7==1?'C':i1%7==2?14:i1%7==3?'A':i1%7==4?'\'':i1%7==5?'w':'N')));
			i1++;
		} while (i1 < c.length);

		PFX = new String( c).intern();
	}

}
