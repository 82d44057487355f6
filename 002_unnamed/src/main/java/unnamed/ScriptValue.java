/*
 * Pairs a span collection with a target span and offers bindable lookups against the target.
 * resolve passes the text to the target's evaluate when the target is an Evaluator, and otherwise
 * to CombineCorner.resolve. resolveString wraps resolve so that callers get an empty string
 * instead of null. isResolved is always true, and lookup and describe always return null.
 */
package unnamed;

import annotations.Bindable;

public class ScriptValue implements ExpandableNode {

	private SpanCollection context;
	private TimeSpan target;

	public SpanCollection getContext() {
		return context;
	}

	public TimeSpan getTarget() {
		return target;
	}

	private static final String evalName;

	// decodes the packed string
	static {
		// Builds evalName once at class load by transforming each char with a key picked by its
		// index mod 7.
		char[] stringChars = "".toCharArray();
		int i = 0;
		do {
			char c = stringChars[i];
			switch (i % 7) {
			case 0: c ^= 76 ^ 49; break;
			case 1: c ^= 76 ^ 40; break;
			case 2: c ^= 76 ^ 51; break;
			case 3: c ^= 76 ^ 30; break;
			case 4: c ^= 76 ^ 113; break;
			case 5: c ^= 76 ^ 120; break;
			default: c ^= 76 ^ 32; break;
			}
			stringChars[i] = c;
			i++;
		} while (i < stringChars.length);
		evalName = new String(stringChars).intern();
	}
	
	public boolean isResolved(){	
		return true;
	}
	
	@Bindable
	public Object resolve(String s) {
		// A missing target yields null, which resolveString turns into "".
		if(target == null)
			return null;
		// split("") breaks the text into one-character strings, so "ab" is passed as ["a", "b"].
		if(target instanceof Evaluator)
			return ((Evaluator) target).evaluate(evalName,
				s.split(""));
		else {
			return CombineCorner.resolve(s, target);
		}
	}

	@Bindable
	public Object resolveString(String s) {
		Object o = resolve(s);
		if(o == null)
			return new String("");
		return o.toString();
	}

	public Object lookup(String name) {
		return null;
	}

	public String describe(String s) {
		return null;
	}

	public ScriptValue(SpanCollection context,
		TimeSpan target) {
		this.context = context;
		this.target = target;
	}


}
