package unnamed;

import annotations.Nullable2;

public class LoggerFactory {

	/**
	 * Creates a logger as {@link #createLogger(String, String, float)} does,
	 * with empty data and a start of 0.
	 *
	 * @param message line logged on the new logger when not null
	 * @return the logger, or null when the current context has no element factory
	 */
	public static @Nullable2 DataSource2 createLogger(@Nullable2 String message) {
		return createLogger(message, "", 0f);
	}

	/**
	 * Creates a logger through the element factory of the current {@link AppContext2}.
	 * Without a current context a {@link SimpleLogger} is returned.
	 *
	 * @param name line logged on the new logger when not null
	 * @param data first argument for the factory
	 * @param start start progress
	 * @return the logger, or null when the current context has no element factory
	 */
	public static @Nullable2 DataSource2 createLogger(@Nullable2 String name, String data, float start) {
		if(AppContext2.getCurrent() == null)
			return new SimpleLogger();

		ElementFactory f = AppContext2.getCurrent().getElements();

		if(f == null)
			return null;

		// create logger
		DataSource2 logger;

		logger = (DataSource2) f.createDefault(data, start);

		if(name != null)
			logger.logLine(name);

		return logger;
	}
}
