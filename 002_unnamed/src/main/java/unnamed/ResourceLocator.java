package unnamed;

import annotations.Nullable2;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ResourceLocator
{
	private static final String[] strings = new String[36];

	private static final String iconPath;
	private static String basePath;
	private static final String imagePath;
	private static final String splashPath;
	private static final String aboutPath;
	private static final String helpPath;
	private static final String logoPath;
	private static final String defaultPath;
	private static final String lafPath;
	private static final String errorPath;
	private static String overridePath;

	static
	{
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u001f';
		int pos = -1;
		setOverridePath(null);
		// first table: length-prefixed chunks decoded with seed 84
		while (true)
		{
			pos++;
			strings[count++] = decode(data.substring(pos, pos + chunkLength), 84);
			if ((pos += chunkLength) >= dataLength)
				break;
			chunkLength = data.charAt(pos);
		}
		// second table: length-prefixed chunks decoded with seed 73
		data = "";
		dataLength = "".length();
		chunkLength = '\u0002';
		pos = -1;
		while (true)
		{
			pos++;
			strings[count++] = decode(data.substring(pos, pos + chunkLength), 73);
			if ((pos += chunkLength) >= dataLength)
				break;
			chunkLength = data.charAt(pos);
		}
		logoPath = strings[9];
		errorPath = strings[17];
		splashPath = strings[20];
		lafPath = strings[19];
		imagePath = strings[4];
		defaultPath = strings[0];
		aboutPath = strings[15];
		iconPath = strings[7];
		helpPath = strings[30];
		basePath = strings[12];
	}

	// XOR-decodes one chunk of the string table
	private static String decode(String chunk, int seed)
	{
		char[] chars = chunk.toCharArray();
		int pos = 0;
		do
		{
			int mask;
			switch (pos % 7)
			{
				case 0:
					mask = 34;
					break;
				case 1:
					mask = 123;
					break;
				case 2:
					mask = 117;
					break;
				case 3:
					mask = 67;
					break;
				case 4:
					mask = 122;
					break;
				case 5:
					mask = 79;
					break;
				default:
					mask = 15;
					break;
			}
			chars[pos] = (char) (chars[pos] ^ (seed ^ mask));
			pos++;
		} while (pos < chars.length);
		return new String(chars).intern();
	}

	public static String getBasePath()
	{
		return basePath;
	}

	public static void setBasePath(String basePath)
	{
		ResourceLocator.basePath = basePath;
	}

	public static URL getLogoUrl()
	{
		AppContext2 appContext2 = AppContext2.getInstance();
		if (appContext2 == null)
			return resolveResource(strings[2]);

		if (appContext2.useAlternateIcons())
			return resolveResource(strings[21]);
		return resolveResource(strings[24]);
	}

	public static Icon getLogoIcon()
	{
		return new ImageIcon(getLogoUrl());
	}

	public static URL getIconUrl(boolean large)
	{
		AppContext2 appContext2 = AppContext2.getInstance();
		if (appContext2 != null && appContext2.useAlternateIcons())
		{
			if (large)
				return resolveResource(strings[14]);
			else
				return resolveResource(strings[32]);
		} else
		{
			if (large)
				return resolveResource(strings[10]);
			else
				return resolveResource(strings[11]);
		}
	}

	public static Icon getIconImage(boolean large)
	{
		return new ImageIcon(getIconUrl(large));
	}

	public static URL getAboutUrl()
	{
		return resolveResource(strings[23]);
	}

	public static Icon getAboutIcon()
	{
		return new ImageIcon(getAboutUrl());
	}

	public static final String getPathSuffix()
	{
		return strings[17];
	}

	public static Class<ResourceLocator> getOwnClass()
	{
		return ResourceLocator.class;
	}

	public static URL getResourceUrl(String filename, String filetype)
	{
		return resolveResource(filename + filetype);
	}

	@Nullable2
	public static URL findResource(String resource)
	{
		if (resource == null)
			return null;

		if (DebugMode.isEnabled())
		{
			if (resource.contains(strings[34]))
				Log.logger.error(strings[25] + resource);
		}

		if (resource.startsWith(""))
			resource = resource.substring(1);

		return getOwnClass().getClassLoader().getResource(resource);
	}

	@Nullable2
	public static URL resolveResource(String resource)
	{
		if (resource == null)
			return null;

		return findResource(basePath + resource);
	}

	@Nullable2
	public static URL getPathUrl(Path path)
	{
		return resolveResource(FileUtils2.toResourcePath(path));
	}

	@Nullable2
	public static URL findPathResource(Path path)
	{
		return findResource(FileUtils2.toResourcePath(path));
	}

	@Deprecated
	public static URL getLegacyUrl(String path)
	{
		return lookupUrl(path, true);
	}

	@Deprecated
	public static URL lookupUrl(String path, boolean useQuotes)
	{
		URL result = null;
		String originalOverride = getOverridePath();
		result = resolveResource(path);
		lookup:
		{
			if (result != null)
			{
				result = checkCanonicalUrl(basePath, path, result, useQuotes);
				if (originalOverride == null)
				{
					break lookup;
				}
			}

			// Attempt using file
			try
			{
				if (path != null)
				{
					result = new File(path).toURI().toURL();
				}
			} catch (MalformedURLException e)
			{
				Log.logger.debug(Log.describe(e));
			}

			if (result != null)
			{
				if (!strings[35].equals(result.getProtocol()))
				{
					break lookup;
				}
				result = checkCanonicalUrl(basePath, path, result, true);
				if (originalOverride == null)
				{
					break lookup;
				}
			}
			result = getBaseResourceUrl();

			if(useQuotes) {
				if (path != null)
				Log.logger.error(strings[8] + basePath + path);
				if (path == null || originalOverride != null)
				Log.logger.error(strings[31] + basePath);
			}

			for (StackTraceElement e : Thread.currentThread().getStackTrace())
			{
				String s = e.toString();
				if(s.indexOf("")>-1)
					s = s.substring(s.indexOf(""), s.length());
				if (Log.logger != null)
				{
					Log.logger.log(Log.traceLevel, strings[27] + s);
					if (originalOverride != null)
						System.err.println(strings[13] + s);
				}
				else
					System.err.println(strings[13] + s);
			}
		}

		if (LookupCounter.getValue() != 0)
			setOverridePath("");
		return result;
	}

	@Deprecated
	private static URL checkCanonicalUrl(String basePath, String path, URL result, boolean useQuotes)
	{
		try
		{
			File freeFile = new File(result.getFile());
			File canFile = new File(result.getFile()).getCanonicalFile();
			if (freeFile.getName().equals(canFile.getName())) {
				return result;
			}
			if (useQuotes) {
				Log.logger.error(strings[28] + basePath + path + strings[5] + canFile.getName());
			}
				result = getOwnClass().getClassLoader().getResource(basePath + strings[26]);
		} catch (IOException e)
		{
			if (useQuotes) {
				Log.logger.error(strings[33] + basePath + path + strings[22] + e.getMessage());
			}
				result = getOwnClass().getClassLoader().getResource(basePath + strings[17]);
		}
		return result;
	}

	public static URL getBaseResourceUrl()
	{
		return getOwnClass().getClassLoader().getResource(basePath + strings[17]);
	}

	@Deprecated
	public static URL getFileUrl(String path)
	{
		URL result = null;
		String originalOverride = getOverridePath();

		// Attempt using file

		try
		{
			if (path != null)
			{
				result = new File(path).toURI().toURL();
			}
		} catch (MalformedURLException e)
		{
			Log.logger.debug(Log.describe(e));
		}

		if (result != null)
		{
			if (!(strings[16]).equals(result.getProtocol()))
			{
				return result;
			}
			try {
				File freeFile = new File(result.getFile());
				File canFile = new File(result.getFile()).getCanonicalFile();
				if (!freeFile.getName().equals(canFile.getName())) {
					Log.logger.error(strings[6] + path + strings[3] + canFile.getName());
					result = resolveResource(basePath + strings[17]);
				}
				return result;
			} catch (IOException e) {
				Log.logger.error(strings[1] + path + strings[29] + e.getMessage());
				result = resolveResource(basePath + strings[17]);
				if (null == originalOverride)
				{
					return result;
				}
				int count = LookupCounter.getValue();
				count++;
				LookupCounter.setValue(count);
			}
		}
		result = resolveResource(basePath + strings[17]);
		if (path != null) {
			Log.logger.error(strings[18] + basePath + path);
		}
		return result;
	}

	public static void setOverridePath(String path)
	{
		overridePath = path;
	}

	public static String getOverridePath()
	{
		return overridePath;
	}
}
