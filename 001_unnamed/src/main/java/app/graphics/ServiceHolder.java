/*
 * Holds one shared ImageFuture for the transparent image, made when the class is first
 * initialised. The cache is asked for its texture and resolve runs at once. An OutOfMemoryError
 * during resolve is logged, and the future is stored anyway.
 */
package app.graphics;

import java.io.IOException;

import unnamed.Log;

class ServiceHolder {

	private ServiceHolder() {
	}

	private final static String errorMessage = unscramble("", 1);

	private static ImageFuture createService(final ImageRef image) {
		final ImageFuture service = ManagedCache.imageCache.getTexture(ImageDescriptor.forSource(image.getSource()), Filter.always());
		try {
			service.resolve();
		} catch (OutOfMemoryError e) {
			Log.logger.error(errorMessage);
		}
		return service; 
	}

	static final ImageFuture service = createService(ImageRef.getTransparent());

	/**
	 * Restores a scrambled message.
	 */
	private static String unscramble(final String text, final int key) {
		final char[] chars = text.toCharArray();
		int i = 0;
		do {
			chars[i] = (char) (chars[i] ^ key ^ mask(i));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	private static int mask(final int index) {
		switch (index % 7) {
		case 0:
			return 78;
		case 1:
			return 98;
		case 2:
			return 98;
		case 3:
			return 4;
		case 4:
			return 105;
		case 5:
			return 57;
		default:
			return 19;
		}
	}
}
