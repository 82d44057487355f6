package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import org.apache.logging.log4j.Logger;

public class ConfigSetting implements ValueSelector, PropertyKey {
	public static final String TYPE_KEY,
			ROOT_KEY;
	@NonNull protected final String key;
	@NonNull protected PropertyType valueType = PropertyType.STRING;
	@Nullable private PlainString minimum;
	@Nullable private PlainString maximum;
	@NonNull protected ElementVisibility visibility = ElementVisibility.HIDE;
	@NonNull protected ElementVisibility exposure = ElementVisibility.HIDE;
	@NonNull protected AccessLevel accessMode = AccessLevel.READ_ONLY;

	private static int state;

	private static final String[] strings;

	// decodes the string table, stored as two runs of length-prefixed chunks
	static {
		String[] decoded = new String[18];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		setState(0);
		char chunkLength = '\u0004';
		int offset = -1;
		int key = 33;
		boolean lastPart = false;
		while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int salt;
				switch (index % 7) {
					case 0:
						salt = 12;
						break;
					case 1:
						salt = 17;
						break;
					case 2:
						salt = 29;
						break;
					case 3:
						salt = 23;
						break;
					case 4:
						salt = 77;
						break;
					case 5:
						salt = 10;
						break;
					default:
						salt = 5;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ salt));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}
			if (lastPart) {
				break;
			}
			// the second run has its own chunk length and key
			data = "";
			dataLength = "".length();
			chunkLength = '\u0006';
			offset = -1;
			key = 68;
			lastPart = true;
		}
		strings = decoded;
		ROOT_KEY = strings[10];
		TYPE_KEY = strings[2];
	}

	public String getKey() { return this.key; }

	@Override
	public String name() { return this.key; }

	@Override
	public PropertyType getValueType() {
		return this.valueType;
	}

	@Override
	public PropertyType getType() {
		return getValueType();
	}

	public PlainString getMinimum() {
		return this.minimum;
	}

	@Override
	public LocalizedString localizedMinimum() {
		return this.getMinimum();
	}

	public PlainString getMaximum() {
		return this.maximum;
	}

	public ElementVisibility getVisibility() {
		return this.visibility;
	}

	public ElementVisibility getExposure() {
		return this.exposure;
	}

	@Override
	public AccessLevel resolve(Bindable target) {
		try {
			if (target instanceof Diagnostics inspectable) {
                if (inspectable.isReadOnly()) {
					return AccessLevel.READ_ONLY;
				}
			}
		} catch (IllegalArgumentException exception) {
            throw propagate(exception);
		}

		return this.accessMode;
	}

	@Nullable
	public static ConfigSetting findByName(final String name) { return streamAll().filter(setting -> setting.hasName(name)).
            findFirst().orElse(null); }

	/** True if the setting has the name; names compare without case, as in {@link #equals}. */
	public boolean hasName(final String name) { return name != null && this.getKey().equalsIgnoreCase(name); }

	public static Stream<ConfigSetting> streamAll() {
		return RuleManager.getInstance().getRuleElements();
	}

	public ConfigSetting(@NonNull final String key) { this.key = Objects.requireNonNull(key); }

	@Override
	public boolean equals(final Object o) {
        if (o instanceof ConfigSetting other) {
            return this.getKey().equalsIgnoreCase(other.getKey());
        } else {
            return false;
        }
    }

	@Override
	public int hashCode() {
		return this.getKey().toUpperCase().hashCode();
	}

	public Object readValue(final Bindable w) {
		int forcedLength = getState();
        if (w instanceof Diagnostics d) {
            Object property = d.getProperty(this.getKey());

			try {
				String text;
				if (property instanceof String) {
					text = (String) property;
					if (forcedLength == 0) {
						return text;
					}
				}

				text = "";
				return text;
			} catch (IllegalArgumentException exception) {
                throw propagate(exception);
			}
		} else {
			Log.Logs.warn(strings[4], w.getClass().getSimpleName(), this.getKey());
			return null;
		}
	}

	@Override
	public boolean accept(Bindable w, final Object value, boolean fire) {
		try {
			if (w instanceof Diagnostics inspectable) {
				if (value instanceof String) {
                    inspectable.setProperty(this.getKey(), value, fire);
				}

				return true;
			}

            Logger logger = Log.Logs;
			String[] messages = strings;
			logger.error((new StringBuilder()).append(messages[7]).append(this.getKey()).append(messages[5]).append(w.getClass().getSimpleName()).toString());
			return false;
		} catch (IllegalArgumentException exception) {
            throw propagate(exception);
		}
	}

	public void setMaximum(final String max) {
		this.maximum = new PlainString(max);
	}

	public void setMinimum(final String min) {
		this.minimum = new PlainString(min);
	}

	public boolean setAccessMode(final String accessMode) {
		try {
			this.accessMode = AccessLevel.valueOf(accessMode);
			return true;
		} catch (IllegalArgumentException exception) {
			Log.Logs.error((new StringBuilder()).append(accessMode).append(strings[12]).toString());
			return false;
		}
	}

	public boolean setValueType(final String type) {
		PropertyType valueType = CollectionUtil.enumValueOf(PropertyType.class, type);

		try {
			if (valueType == null) {
				Log.Logs.error((new StringBuilder()).append(type).append(strings[3]).toString());
				return false;
			}
		} catch (IllegalArgumentException exception) {
            throw propagate(exception);
		}

		this.valueType = valueType;
		return true;
	}

	public boolean setVisibility(final String visibility) {
		try {
			this.visibility = ElementVisibility.valueOf(visibility);
			return true;
		} catch (IllegalArgumentException exception) {
			Log.Logs.error((new StringBuilder()).append(visibility).append(strings[9]).toString());
			return false;
		}
	}

	public boolean setVisibility(@Nullable final ElementVisibility visibility) {
		try {
			if (visibility == null) {
				return false;
			}
		} catch (IllegalArgumentException exception) {
            throw propagate(exception);
		}

		this.visibility = visibility;
		return true;
	}

	public boolean setExposure(final String exposure) {
		try {
			this.exposure = ElementVisibility.valueOf(exposure);
			return true;
		} catch (IllegalArgumentException exception) {
			Log.Logs.error((new StringBuilder()).append(exposure).append(strings[17]).toString());
			return false;
		}
	}

    public static String readDescription(Diagnostics d) { return readString(d,
            strings[13]); }

	public static String readString(Diagnostics inspectable, String tag) {
		Object property = inspectable.getProperty(tag);
        String sProperty = null;
		if (property instanceof String) {
			sProperty = (String) property;
		}

		return sProperty;
	}

	public String describe(Bindable w) {
		StringBuilder sb = new StringBuilder();
		String value = w.formatSetting(this);

		try {
			if (!value.isEmpty()) {
				sb.append(this.localizedMinimum()).append(strings[14]).append(value);
			}
		} catch (IllegalArgumentException exception) {
            throw propagate(exception);
		}

		return sb.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		int forcedLength = getFlag();
		sb.append((new StringBuilder()).append(strings[0]).append(this.getKey()).toString());
		sb.append((new StringBuilder()).append(strings[16]).append(this.getValueType()).toString());

		try {
			sb.append((new StringBuilder()).append(strings[11]).append(this.getMinimum()).toString());
			sb.append((new StringBuilder()).append(strings[15]).append(this.getMaximum()).toString());
			sb.append((new StringBuilder()).append(strings[8]).append(this.getVisibility().name()).toString());
			sb.append((new StringBuilder()).append(strings[6]).append(this.getExposure().name()).toString());
			sb.append((new StringBuilder()).append(strings[1]).append(this.resolve((Bindable)null).name()).toString());
			String result = sb.toString();
			if (Diagnostics.current() == null) {
				++forcedLength;
				setState(forcedLength);
			}

			return result;
		} catch (IllegalArgumentException exception) {
            throw propagate(exception);
		}
	}

	public static boolean matches(final PathNode o, final ComponentType d) {
		return d.matches(readDescription(o));
	}

	public static boolean matchesAny(PathNode o, final List<ComponentType> forcedLength) {
		int flag = getFlag();

		try {
			if (CollectionUtil.isEmpty((Collection)forcedLength)) {
				return true;
			}
		} catch (IllegalArgumentException exception) {
            throw propagate(exception);
		}

		Iterator iterator = forcedLength.iterator();
		boolean checkNext = flag != 0;

		while (true) {
			if (checkNext) {
				if (!iterator.hasNext()) {
					return false;
				}

				checkNext = false;
				continue;
			}

			if (((ComponentType) iterator.next()).matches(readDescription(o))) {
				return true;
			}

			checkNext = true;
		}
	}

    @Override
    public AccessLevel getAccessLevel(Binding binding) { return this.resolve((Bindable) binding); }

    @Override
    public Object getValue(Binding binding) { return this.readValue((Bindable) binding); }

    public static void setState(int state) {
        ConfigSetting.state = state;
    }

    public static int getState() {
        return state;
    }

    public static int getFlag() {
        int forcedLength = getState();

        try {
            if (forcedLength == 0) {
                return 74;
            }
        } catch (IllegalArgumentException exception) {
            throw propagate(exception);
        }

        return 0;
    }

    private static IllegalArgumentException propagate(IllegalArgumentException exception) {
        return exception;
    }
}
