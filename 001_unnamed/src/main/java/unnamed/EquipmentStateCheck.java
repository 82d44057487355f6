/*
 * Report entry that looks at a record's state together with its equipment and detail text.
 * isHidden yields false only when the state equals a fixed value built once in the static block
 * and equipment or detail is also filled in.
 */
package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.util.Strings;

public class EquipmentStateCheck implements ReportEntry {

	private Category kind;
	private String name;
	private int number, failIndex;
	private String state, equipment, detail;
	static {
		// Builds the fixed state value by XOR-ing each character with 62 combined with a mask
		// picked by position modulo 7, then interns the result.
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0: mask = 7; break;
				case 1: mask = 118; break;
				case 2: mask = 104; break;
				case 3: mask = 46; break;
				case 4: mask = 84; break;
				case 5: mask = 34; break;
				default: mask = 63; break;
			}
			chars[i] = (char) (chars[i] ^ (62 ^ mask));
		}
		deleteStateValue = new String(chars).intern();
	}
	private static final String deleteStateValue;
	{
		// Runs before the constructor body, so the three text fields start as empty strings and
		// stay non-null when the constructor receives null or empty arguments.
		this.kind = Category.LINECHECK_STATE_DELETE_WITH_EQUIPMENT; this.failIndex=-1; this.state=""; this.equipment=""; this.detail="";
	}
	
	public EquipmentStateCheck(String name, int number, String state, String equipment, String detail) {
		this.name = name;
		this.number = number;
		
		if (Strings.isNotEmpty(state)) this.state = state;
		if (Strings.isNotEmpty(equipment)) this.equipment = equipment;
		if (Strings.isNotEmpty(detail)) this.detail = detail;
	}
	
	
	
	@Override
	public Category getGroup() {
		return this.kind;
	}

	@Override
	public boolean isHidden() {
		// Example: a state equal to the fixed value with empty equipment but non-empty detail
		// makes withEquipment true, so the method returns false; any other state returns true.
		boolean withEquipment = false;
		if (this.state.equals(deleteStateValue)) {
			withEquipment = (Strings.isNotEmpty(this.equipment) || Strings.isNotEmpty(this.detail));
		}
		
		if (Strings.isEmpty(this.state) || !withEquipment) {
			return true;
		}
		return false;
		
	}

	@Override
	public Map<String, EventListener> getListeners() {
		return new HashMap<> ();
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public int getNumber() {
		return this.number;
	}
	

}
