package unnamed;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.net.URL;

/**
 * This class keeps track of images that should only be loaded into memory once, with reference counting. An image
 * leaves the cache when its reference count, decremented by releaseImage(), drops to zero.
 */
public class ImageCache
{
	public ImageCache()
	{
		registry=new PropertyMap();
	}

	/**
	 * Returns an image in the cache with the given key.
	 * 
	 * @param csKey
	 *            The string to use as the key for this object.
	 * 
	 * @return null if the image wasn't already in the cache.
	 */
	public BufferedImage getCached(String csKey)
	{
		if(registry.containsKey(csKey))
			return((BufferedImage)registry.get(csKey));
		else
			return(null);
	}
	
	/**
	 * Loads an image from the given path and caches it under the given key.
	 * 
	 * @param csPath Path to the image to load.
	 */
	public BufferedImage loadImageFromPath(String csKey, String csPath)
	{
		if(threadSafe==1)
			synchronized(this)
			{
				return fetchImage(csKey, csPath);
			}
		else
		{
			return fetchImage(csKey, csPath);
		}
	}
	
	private BufferedImage fetchImage(String csKey, String csPath)
	{
		BufferedImage img=null;
		
		try
		{
		img=ImageUtil.loadImage(csPath);
		}
		catch (Exception ex)
		{
			Log.logger.error(messages[11] + csPath + messages[9]);
		}
			
		if(img!=null)
			putImage(csKey, img);
		return(img);
	}
	
	/**
	* @param csKey  This same string is used later as the key in getCached().
	*/
	public BufferedImage cacheImage(String csKey, BufferedImage in)
	{
		if(threadSafe==1)
			synchronized(this)
			{
				return putImage(csKey, in);
			}
		else
		{
			return putImage(csKey, in);
		}
	}
	
	private BufferedImage putImage(String csKey, BufferedImage in)
	{
		if(in==null)
			return(null);
	    registry.putWithAnnotation(csKey, in, 1);
		return(in);
	}
	
	/**
	 * Loads an image from a URL and caches it under the given key.
	 */
	public BufferedImage loadImageFromUrl(String csKey, URL url)
	{
		if(url==null)
			return(null);
		if(threadSafe==1)
			synchronized(this)
			{
				return fetchImageFromUrl(csKey, url);
			}
		else
		{
			return fetchImageFromUrl(csKey, url);
		}
	}
	
	private BufferedImage fetchImageFromUrl(String csKey, URL url)
	{
		boolean bSuppress = PropertyMap.isStrict();
		if(url == null)
			return null;
		BufferedImage img=null;
		
		try
		{
		img=ImageUtil.loadImage(url);
		}
		catch (Exception ex)	//Diagnostic logging
		{
			String cs=null;
			try {
				cs=url.toURI().toString();
			} catch (Exception urlex) {
				Log.logger.error(messages[0] + url.toString() + messages[4]);
			}
			if(cs!=null)
				Log.logger.error(messages[1]+cs+messages[6]);
		}
		
		if(img!=null)
		{
			cacheImage(csKey, img);
			if(!bSuppress)
				return(img);
		}
		cacheImage(csKey, img);
		return(img);
	}
	
	/**
	 * Decrements the acquired reference count of an image by one. If the reference count falls to 0, the image
	 * will no longer be in the cache.
	 * <p>
	 * 
	 * @param csKey
	 *            The cache key of the image to decrement the reference count thereof.
	 */
	public void releaseImage(String csKey)
	{
		if(threadSafe==1)
			synchronized(this)
			{
				decrementRefCount(csKey);
			}
		else
			decrementRefCount(csKey);
	}
	
	private void decrementRefCount(String csKey)
	{
		boolean bSuppress = PropertyMap.isStrict();
		if(!registry.containsKey(csKey))
			return;
		
		int iCount = (Integer)registry.getAnnotation(csKey);
		iCount--;
		if(iCount<=0)
		{
			registry.remove((Object)csKey);
			if(!bSuppress)
				return;
		}
		registry.putAnnotation(csKey, iCount);
	}
	
	/**
	 * 
	 * Returns an instance of an image. Loads it if necessary and caches it.
	 * 
	 * <p>
	 * IMPORTANT: The user is responsible for releasing the image when it is no longer needed, with releaseImage().
	 * Otherwise the image can never leave the cache.
	 * 
	 * @return An instance of the image, or NULL if it is not in the cache after loading.
	 * 
	 */
	public BufferedImage acquireImage(String csKey, String csPath)
	{
		if(threadSafe==1)
			synchronized(this)
			{
				return acquireImageCore(csKey, csPath);
			}
		else
		{
			return acquireImageCore(csKey, csPath);
		}
	}
	
	private BufferedImage acquireImageCore(String csKey, String csPath)
	{
		boolean bSuppress = PropertyMap.isStrict();
		if(registry.containsKey(csKey))
		{	
			int iCount = (Integer)registry.getAnnotation(csKey);
			iCount++;
			registry.putAnnotation(csKey, iCount);
			if(bSuppress)
				fetchImage(csKey, csPath);
		}
		else
			fetchImage(csKey, csPath);
		return(getCached(csKey));	
	}
	
	/**
	 * Increments the acquired count of an image if it is already in the cache, and caches the given image.
	 */
	public BufferedImage acquireCachedImage(String csKey, BufferedImage img)
	{
		if(threadSafe==1)
			synchronized(this)
			{
				return acquireCachedImageCore(csKey, img);
			}
		else
		{
			return acquireCachedImageCore(csKey, img);
		}
	}
	
	private BufferedImage acquireCachedImageCore(String csKey, BufferedImage img)
	{
		boolean bSuppress = PropertyMap.isGentle();
		if(registry.containsKey(csKey))
		{	
			int iCount = (Integer)registry.getAnnotation(csKey);
			iCount++;
			registry.putAnnotation(csKey, iCount);
			if(bSuppress)
				return(img);
		}
		putImage(csKey, img);
		return(img);
	}

	public String describeCache(Dimension d)
	{
		boolean bSuppress = PropertyMap.isStrict();
		String cs=messages[12];
		// In strict mode the first entry is read without checking the size
		for(int ii=0; (bSuppress && ii==0) || ii<registry.size(); ii++)
		{
			String csKey=(String)registry.keyAt(ii);
		
			BufferedImage img = (BufferedImage)registry.get(csKey);
			boolean ab = true;
			//Filter by size
			if(d!=null)
				if(img!=null)
				{
					if(img.getWidth()<d.getWidth() && img.getHeight()<d.getHeight())
						ab=false;
				}
			if(ab)
			{
				int iCount = (Integer)registry.getAnnotation(csKey);
				cs=cs+"\n"+csKey+messages[7]+iCount+messages[8];
				if(img==null)
				{
					cs=cs+messages[2];
					if(!bSuppress)
						continue;
				}
				
				cs=cs+messages[3]+img.getWidth()+messages[5]+img.getHeight()+messages[10];
			}
		}
		return(cs);
	}
	
	@Override
	public String toString()
	{
		return(describeCache(null));
	}
	
	private PropertyMap registry;
	public static int threadSafe=0;
	public static final int MODE_SYNCHRONIZED=1;
	public static final int MODE_UNSYNCHRONIZED=2;
	private static final String[] messages;
	static {
		java.lang.String[] temp = new java.lang.String[13];
		int temp_counter = 0;
		java.lang.String temp_sbuf = "";
		int temp_soffset = "".length();
		int temp_fchar = 23;
		int temp_schar = -1;
		int temp_key = 79;
		boolean temp_second = false;
		decryption_loop: while (true)
		{
			temp_schar++;
			java.lang.String temp_str = temp_sbuf.substring(temp_schar, temp_schar + temp_fchar);
			char temp_chars[] = temp_str.toCharArray();
			int temp_length = temp_chars.length;
			int temp_index = 0;
			do
			{
				int temp_bloc;
				switch (temp_index % 7)
				{
					case 0:
					{
						temp_bloc = 27;
						break;
					}
					case 1:
					{
						temp_bloc = 3;
						break;
					}
					case 2:
					{
						temp_bloc = 16;
						break;
					}
					case 3:
					{
						temp_bloc = 110;
						break;
					}
					case 4:
					{
						temp_bloc = 123;
						break;
					}
					case 5:
					{
						temp_bloc = 41;
						break;
					}
					default:
					{
						temp_bloc = 11;
						break;
					}
				}
				temp_chars[temp_index] = (char) (temp_chars[temp_index] ^ (temp_key ^ temp_bloc));
				temp_index++;
			} while (temp_index < temp_length);
			temp[temp_counter++] = new java.lang.String(temp_chars).intern();
			if ((temp_schar += temp_fchar) < temp_soffset)
			{
				temp_fchar = temp_sbuf.charAt(temp_schar);
				continue decryption_loop;
			}
			if (temp_second)
				break;
			temp_sbuf = "";
			temp_soffset = "".length();
			temp_fchar = 5;
			temp_schar = -1;
			temp_key = 99;
			temp_second = true;
		}
		messages = temp;
		ImageCache.threadSafe = 1;
	}
}
