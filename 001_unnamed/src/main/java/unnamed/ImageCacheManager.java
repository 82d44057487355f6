package unnamed;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.net.URL;

public class ImageCacheManager {
	private ConfigMap cache;
	public static final int MODE_ONE = 1, MODE_TWO = 2;
	public static int threadSafe;
	
	public ImageCacheManager(){
		cache = new ConfigMap();
	}

	public BufferedImage getImage(String key){
		if(cache.containsKey(key))
			return (BufferedImage)cache.get(key);
		else
			return null;
	}
	
	public BufferedImage acquireFromPath(String key, String path) {
		if (threadSafe == MODE_ONE) {
			synchronized (this) {
				return loadFromPath(key, path);
			}
		}
		else {
			return loadFromPath(key, path);
		}
	}

	private BufferedImage loadFromPath(String key, String path) {
		BufferedImage loaded = null;
		try {
			loaded = ColorConverter.loadImage(new java.io.File(path));
		} catch (Exception e) {
			Log.Logs.error(messages[3] + path + messages[10]);
		} finally {
			if (loaded != null)
				return storeImage(key, loaded);
		}
		return loaded;
	}

	public BufferedImage acquireImage(String key, BufferedImage image) {
		if (threadSafe == MODE_ONE) {
			synchronized (this) {
				return storeImage(key, image);
			}
		}
		else {
			return storeImage(key, image);
		}
	}

	private BufferedImage storeImage(String key, BufferedImage image) {
		if(image == null){
			return null;
		}
		cache.putWithExtra(key, image, 1);
		return image;
	}

	public BufferedImage acquireFromUrl(String key, URL url) {
		if(url == null){
			return null;
		}
 		if(threadSafe == MODE_ONE){
			synchronized (this) {
				return loadFromUrl(key, url);
			}
		}
		else{
			return loadFromUrl(key, url);
		}
	}

	private BufferedImage loadFromUrl(String key, URL url) {
		BufferedImage loaded = null;
		try {
			loaded = ColorConverter.loadImage(url);
		} catch (Exception e) {
			String uri = null;
			try {
				uri = url.toURI().toString();
			} catch (Exception uriError) {
				Log.Logs.error(messages[8] + url.toString() + messages[12]);
			} finally {
				if (uri != null) {
					Log.Logs.error(messages[1] + uri + messages[4]);
				}
			}
		} finally {
			if (loaded != null) {
				loaded = acquireImage(key, loaded);
			}
		}
		return loaded;
	}

	public void release(String key){
		if(threadSafe == MODE_ONE){
			synchronized(this){
				releaseEntry(key);
			}
		}
		else {
			releaseEntry(key);
		}
	}

	private void releaseEntry(String key) {
		if (!cache.containsKey(key))
			return;
		
		int refCount = (Integer)cache.getExtra(key);
		refCount--;
			
		if (refCount <= 0) {
			cache.remove(key);
		} else {
			cache.putExtra(key, refCount);
		}
	}

	public BufferedImage retainFromPath(String key, String path){
		if(threadSafe == MODE_ONE){
			synchronized(this){
				return retainFromPathInternal(key, path);
			}
		}
		else{
			return retainFromPathInternal(key, path);
		}
	}

	private BufferedImage retainFromPathInternal(String key, String path) {
		if(cache.containsKey(key)){
			int refCount = (Integer)cache.getExtra(key);
			refCount++;
			cache.putExtra(key, refCount);
		}
		else{
			loadFromPath(key, path);
		}
		return getImage(key);
	}

	public BufferedImage retainImage(String key, BufferedImage image){
		if(threadSafe == MODE_ONE){
			synchronized(this){
				return retainImageInternal(key, image);
			}
		}
		else{
			return retainImageInternal(key, image);
		}
	}
	
	private BufferedImage retainImageInternal(String key, BufferedImage image) {
		if(cache.containsKey(key)){
			int refCount = (Integer)cache.getExtra(key);
			refCount++;
			cache.putExtra(key, refCount);
		}
		else{
			storeImage(key, image);
		}
		return image;
	}
	
	private static final String[] messages;

	// Decodes the packed message table: two blocks of length-prefixed parts, XOR-masked with key 32 and then key 69.
	static {
		String[] decoded = new String[13];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u000b';
		int pos = -1;
		int key = 32;
		boolean secondBlock = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 39;
						break;
					case 1:
						mask = 37;
						break;
					case 2:
						mask = 18;
						break;
					case 3:
						mask = 127;
						break;
					case 4:
						mask = 32;
						break;
					case 5:
						mask = 44;
						break;
					default:
						mask = 16;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			if (secondBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = ' ';
			pos = -1;
			key = 69;
			secondBlock = true;
		}
		messages = decoded;
		threadSafe = MODE_ONE;
	}

	public String describeImages(Dimension filterSize) {
		String cDebug = messages[11];
		
		for (int i = 0, len = cache.size(); i < len; i++) {
			String key = (String) cache.keyAt(i);

			boolean forbidDisplay = false;
			BufferedImage img = (BufferedImage) cache.get(key);
			if (img == null || filterSize == null) {
				forbidDisplay = false;
			} else {
				if (img.getWidth() < filterSize.getWidth() && img.getHeight() < filterSize.getHeight()) {
					forbidDisplay = true;
				} else {
					forbidDisplay = false;
				}
			}
			if (!forbidDisplay) {
				int count = (Integer) cache.getExtra(key);
				String keyMessage = key + messages[2] + count + messages[0];
				if (img == null) {
					keyMessage += messages[9];
				} else {
					keyMessage += messages[6] + img.getWidth() + messages[7]
							+ img.getHeight() + messages[5];
				}
				cDebug += "\n" + keyMessage;
			}
		}
		return cDebug;
	}

	@Override
	public String toString() {
		return describeImages(null);
	}

}
