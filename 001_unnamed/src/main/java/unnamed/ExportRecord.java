/*
 * Holds one exported entry (name, description, code and a LabeledItem source) and turns it into a
 * single text line. toRecordString joins the fields, each followed by ";", and ends the line with
 * "\n"; write sends that line to a DataOutputStream. The getters marked @Dynamic and resolveText
 * expose values by name through ComponentFactory.resolve. A static Diagnostics array is shared by
 * every instance and is set up once when the class loads.
 */
package unnamed;

import annotations.Dynamic;

import java.io.DataOutputStream;

public class ExportRecord {

	private static final String FIELD_SEPARATOR = ";";
	private static final String LINE_SEPARATOR = "\n";

	public Object lookup(String name)
	{
		// Passes this record as the context object, so names resolve against its own values.
		return ComponentFactory.resolve(name, this);
	}
	
	@Dynamic
	public Object resolveText(String expression) {
		// A null lookup result becomes an empty string; any other result becomes its toString
		// text.
		Object obj = lookup(expression);
		if (obj == null)
			return new String("");
		return obj.toString();
	}

	@Dynamic
	public String getDescription() {
		return description;
	}

	@Dynamic
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Dynamic
	public String getCode() {
		return code;
	}

	@Dynamic
	public String getSourceCode() {
		// Reads from source, so a record built with a null source throws NullPointerException here
		// and in toRecordString.
		return this.source.getLabel();
	}

	@Dynamic
	public String getSourceName() {
		return this.source.getHint();
	}

	public LabeledItem getSource() {
		return source;
	}

	String description = "";
	LabeledItem source;
	String name = "";

	public ExportRecord(String name, String description, String code,
			LabeledItem source) {
		super();
		this.name = name;
		this.description = description;
		this.code = code;
		this.source = source;
	}

	/**
	 * The source hint comes before the source label. Example: name "A", hint "H", label "L",
	 * description "D", code "C" gives "A;H;L;D;C;\n", with a separator after the last field as
	 * well.
	 */
	public String toRecordString() {
		String rls = "";

		rls += name + FIELD_SEPARATOR;
		rls += getSourceName() + FIELD_SEPARATOR;
		rls += getSourceCode() + FIELD_SEPARATOR;
		Diagnostics[] current = getRegistry();
		rls += description
				+ FIELD_SEPARATOR;
		rls += code + FIELD_SEPARATOR;

		rls += LINE_SEPARATOR;

		if(current == null) {
			Diagnostics.report(new String[2]);
		}

		return rls;
	}

	public boolean write(DataOutputStream stream) {
		try {
			// writeBytes writes only the low byte of each char.
			stream.writeBytes(this.toRecordString());
		} catch (Exception ex) {
			Log.Logs.error(Log.formatException(ex));
		}
		// Returns true even when the write threw, because the exception is only logged.
		return true;
	}

	String code = "";

	/* the state of the record as an entry of a list */
	String label;
	int index;
	boolean modified;
	boolean selected;
	byte[] data;
	private ElementType3 element;
	private Analysis2 analysis;

	public ElementType3 getElement() {
		return element;
	}

	public void setElement(ElementType3 element) {
		this.element = element;
	}

	public Analysis2 getAnalysis() {
		return analysis;
	}

	public void setAnalysis(Analysis2 analysis) {
		this.analysis = analysis;
	}

	/**
	 * Static, so one array is shared by all records.
	 */
	private static Diagnostics[] registry;
	public static void setRegistry(Diagnostics[] registry) {
		ExportRecord.registry = registry;
	}

	public static Diagnostics[] getRegistry() {
		return registry;
	}

	static {
		// Runs once at class load and fills the slot with a three-element array of nulls if
		// nothing was set.
		if(getRegistry() == null) {
			setRegistry(new Diagnostics[3]);
		}
	}
}
