package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import javax.swing.JLabel;

public class FolderScanner
{  
	private List<Model> files;
	public List<Model> getFiles() {
		return files;
	}

	public void setFiles(List<Model> files) {
		this.files = files;
	}

	PropertyMap root;

	public PropertyMap getRoot() {
		return root;
	}
	
	/** Base Folder */
	private File folder;

	ProgressPanel panel;
	
	public int count;
	
	/** Status updates on label */
	JLabel statusLabel;

	/** Name of a folder to skip */
	private String filter;

	boolean busy;

	/** Status texts, font names and the name of a skipped folder */
	private static final String[] TEXTS;

	static
	{
		String[] texts = new String[5];
		int count = decode("", '\u0017', 98, texts, 0);
		decode("", '\u0006', 16, texts, count);
		TEXTS = texts;
	}

	/**
	 * Decodes packed texts into out, starting at count; each text after the first
	 * is led by its length. Returns the new count
	 */
	private static int decode(String packed, int firstLength, int key, String[] out, int count)
	{
		int length = firstLength;
		int pos = 0;
		while (true)
		{
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int j = 0; j < chars.length; j++)
			{
				chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
			}
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length())
			{
				return count;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}

	private static int mask(int index)
	{
		switch (index % 7)
		{
			case 0: return 7;
			case 1: return 12;
			case 2: return 86;
			case 3: return 88;
			case 4: return 62;
			case 5: return 53;
			default: return 20;
		}
	}
	
	public FolderScanner(File folder, JLabel statusLabel, String filter, ProgressPanel panel) 
	{
		busy = false;
		root = null;
		files = null;
		count = 0;
		this.folder = folder;
		this.statusLabel = statusLabel;
		this.panel = panel;
		this.filter = filter != null ? filter.toLowerCase() : null;
		this.files = new ArrayList<Model>();
	}
	
	/**
	 * Returns found model files in given folder.
     *
     * If results list doesn't exist, it's created.
     * Each found model file is added to results list.
     * Folders are visited recursively, except skipped ones.
     */
    final List<Model> scanFiles(File folder, List<Model> results, BiConsumer<Float, Integer> stateListener)
    {
    	int parts = 0;
    	int total = 0;
    	
    	if (stateListener == null)
    		stateListener = (x, y) -> {};
    	
        if (results==null)
        {
        	results = new ArrayList<Model>();
        }
        
		File[] list = folder.listFiles(MediaFiles.mediaFilter);
		total = list.length;
		
        for (File file : list) 
        {
        	parts++;
        	
        	if (file.isDirectory()) 
	        {
        		if (	
        				(filter != null && file.getName().equalsIgnoreCase(filter)) || 
        				file.getName().equalsIgnoreCase(TEXTS[2]))
	        	{
	        		// skip
	        	}
	        	else
	        	{
	        		// scan
	        		scanFiles(file, results, stateListener);
	        	}
	        }
	        else 
	        {
	        	Model model = new Model(file);
	        	results.add(model);
	        	
	        	stateListener.accept((float)parts / (float)total, results.size());
	        }
        }
        
        return results;
    }
    
	public void startScan(final File baseFolder)
	{
		statusLabel.setText(TEXTS[1]);
		statusLabel.setFont(new Font(TEXTS[3], Font.BOLD, 12));
		statusLabel.setForeground(Color.ORANGE);

		if (baseFolder==null || !baseFolder.isDirectory()) 
		{
			statusLabel.setText(TEXTS[0]);
			statusLabel.setFont(new Font(TEXTS[4], Font.BOLD, 12));
			statusLabel.setForeground(Color.RED);
		}
		else
		{
			new FolderScanWorker(this, files, baseFolder).execute();
		}
	}
}
