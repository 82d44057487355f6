package unnamed;

import annotations.Dynamic;
import geometry.Point3;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class Segment2 implements TreeItem {
	private String label = "";

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	private static final int MINUTES_PER_DAY = 24 * 60;
	private static final int SECONDS_PER_DAY = 24 * 60 * 60;

	public String getDurationText() {

		final double dblDuration = getDurationDays();
		return new StringBuilder().append(dblDuration).toString();
	}

	public double getDurationDays() {
		long start = this.start.getTimeInMillis();
		long end = this.end.getTimeInMillis();
		double dblDuration = (end - start)
				/ (1000L * SECONDS_PER_DAY / MINUTES_PER_DAY) / (double) MINUTES_PER_DAY;
		return dblDuration;
	}

	public Object lookup(String name) {
		return ComponentFactory.resolve(name, this);
	}

	private boolean active = false;

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Dynamic
	public Object resolveText(String expression) {
		Object obj = lookup(expression);
		if (obj == null)
			return new String("");
		return obj.toString();
	}
	
	@Dynamic
	public String formatDuration() {
		return Dialogs.formatDays((long) getDurationDays());
	}

	@Dynamic
	public String getFirstTaskName() {
		if(tasks != null && tasks.size() >= 1) {
			return tasks.get(0).getName();
		}
		return "";
	}

	@Dynamic
	public String getFirstResourceName() {
		if(resources != null && resources.size() >= 1) {
			return resources.get(0).getStore().getDisplayName();
		}
		return "";
	}

	@Dynamic
	public String getSubtitle() {
		return "";
	}

	public String getNote() {
		return "";
	}

	public String formatStart(String format) {
		return DateUtils.formatDateWith(this.start.getTime(), format);
	}

	public String formatEnd(String format) {
		return DateUtils.formatDateWith(this.end.getTime(), format);
	}

	@Dynamic
	public String getSecondResourceName() {
		if(resources != null && resources.size() >= 2) {
			return resources.get(1).getStore().getDisplayName();
		}
		return "";
	}
	
	@Dynamic
	public String getSecondTaskName() {
		if(tasks != null && tasks.size() >= 2) {
			return tasks.get(1).getName();
		}
		return "";
	}

	private String title = "";
	private Calendar start;
	private Calendar end;
	private ArrayList<ActivityElement> resources = new ArrayList<ActivityElement>();
	private ArrayList<ChartOrderItem> tasks = new ArrayList<ChartOrderItem>();

	private static final String[] TEXTS;

	static {
		// decode the packed texts: two blocks, each a run of length-prefixed parts
		String[] decoded = new String[15];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u0018';
		int key = 20;
		boolean secondBlock = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int p = 0;
			do {
				int mask;
				switch (p % 7) {
				case 0:
					mask = 86;
					break;
				case 1:
					mask = 9;
					break;
				case 2:
					mask = 115;
					break;
				case 3:
					mask = 112;
					break;
				case 4:
					mask = 23;
					break;
				case 5:
					mask = 45;
					break;
				default:
					mask = 62;
					break;
				}
				chars[p] = (char) (chars[p] ^ (key ^ mask));
				p++;
			} while (p < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < packedLength) {
				partLength = packed.charAt(pos);
			} else if (!secondBlock) {
				secondBlock = true;
				packed = "";
				packedLength = "".length();
				partLength = '\u000e';
				key = 108;
				pos = -1;
			} else {
				break;
			}
		}
		TEXTS = decoded;
	}

	@Dynamic
	public String getCaption(String format) {
		return "";
	}

	@Dynamic
	public String getDetail(String format) {
		return "";
	}

	public boolean removeResource(ActivityElement a2) {
		if (this.resources.contains(a2)) {
			this.resources.remove(a2);
			return true;
		}
		return false;
	}

	public boolean addResource(ActivityElement a2) {
		if (!this.resources.contains(a2)) {
			this.resources.add(a2);
			return true;
		}
		return false;
	}

	public boolean addTask(ChartOrderItem p) {
		if (!this.tasks.contains(p)) {
			this.tasks.add(p);
			return true;
		}
		return false;
	}

	public boolean removeTask(ChartOrderItem p) {
		if (this.tasks.contains(p)) {
			this.tasks.remove(p);
			return true;
		}
		return false;
	}

	@Dynamic
	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Calendar getStart() {
		return this.start;
	}

	public void setStart(Calendar start) {
		this.start = start;
	}

	public Calendar getEnd() {
		return this.end;
	}

	public void setEnd(Calendar end) {
		this.end = end;
	}

	public ArrayList<ActivityElement> getResources() {
		return this.resources;
	}

	public ArrayList<ChartOrderItem> getTasks() {
		return this.tasks;
	}

	public boolean draw(boolean st, Point3 offset, Graphics2D g,
			Calendar start, DrawContext context, SelectionState3 selection,
			int level) {
		boolean drew = false;

		for (int i = 0; i < this.tasks.size(); i++) {
			ChartOrderItem t = this.tasks.get(i);
			if (t.paintSelection(st, offset, g, this, selection, start,
					context, level, this.start, this.end)) {
				drew = true;
				if (selection.items == null) {
					selection.items = new ArrayList<>();
				}
				selection.items.add(this);
			}
		}

		return drew;
	}

	public String describe() {
		String s = "";

		s += TEXTS[0] + title + TEXTS[14];
		s += TEXTS[12];
		s += TEXTS[4] + getFirstTaskName() + TEXTS[3];
		s += TEXTS[5] + getSecondTaskName() + TEXTS[11];
		s += TEXTS[7];
		s += TEXTS[5] + getFirstResourceName() + TEXTS[11];
		s += TEXTS[5] + getSecondResourceName() + TEXTS[11];
		s += TEXTS[9];
		s += TEXTS[13]
				+ DateUtils.formatDateWith(this.start.getTime(), TEXTS[10]) + TEXTS[6]
				+ DateUtils.formatDateWith(this.end.getTime(), TEXTS[2]) + TEXTS[11];
		s += TEXTS[8] + this.getDurationDays() + TEXTS[11];

		if(getCheckCode() != 0) {
			Diagnostics.report(new String[2]);
		}
		
		return s;
	}

	public static List<Segment2> pairTasks(ChartOrderItem t1,
			ChartOrderItem t2) {
		List<Segment2> groups = null;
		for (int i = 0; i < t1.getChildren().size(); i++) {
			ActivityElement a1 = t1.getChildren().get(i);
			for (int j = 0; j < t2.getChildren().size(); j++) {
				ActivityElement a2 = t2.getChildren().get(j);

				if (a1 == a2 || a1.getStore().matches(a2.getStore())) {
					Segment2 group = new Segment2();
					t1.setSelected(true);
					t2.setSelected(true);
					group.addTask(t1);
					group.addTask(t2);
					group.addResource(a1);
					group.addResource(a2);

					group.setStart(t2.getEarlyStart());
					long time = Math.min(t1.getLateFinish().getTimeInMillis(),
							t2.getLateFinish().getTimeInMillis());
					Calendar end = Calendar.getInstance();
					end.setTimeInMillis(time);
					group.setEnd(end);

					if (groups == null) {
						groups = new ArrayList<Segment2>();
					}
					groups.add(group);
				}
			}
		}
		return groups;
	}

	public static List<Segment2> buildSegments(List<ChartOrderItem> tasks) {		
		List<ChartOrderItem> selected = new ArrayList<ChartOrderItem>();
		List<Segment2> segments = new ArrayList<Segment2>();
		for (Iterator<ChartOrderItem> iterator = tasks.iterator(); iterator
				.hasNext();) {
			ChartOrderItem t = iterator.next();
			t.setSelected(false);
		}

		for (int i = 0; i < tasks.size(); i++) {
			ChartOrderItem t1 = tasks.get(i);
			long t1ESD = t1.getEarlyStart().getTimeInMillis();
			List<ChartOrderItem> groupStartTasksFinishes = new ArrayList<ChartOrderItem>();
			for (Iterator<ChartOrderItem> iterator = selected.iterator(); iterator
					.hasNext();) {
				ChartOrderItem t = iterator.next();
				groupStartTasksFinishes.add(t);
			}

			for (int j = 0; j < groupStartTasksFinishes.size(); j++) {
				ChartOrderItem t2 = groupStartTasksFinishes.get(j);
				long t2LFD = t2.getLateFinish().getTimeInMillis();
				if (t1ESD <= t2LFD) {
					List<Segment2> group = pairTasks(t2, t1);
					if (group != null && group.size() > 0) {
						segments.addAll(group);
					}
				} else {
					selected.remove(t2);
				}
			}
			selected.add(t1);
		}

		int i = 0;
		for (Iterator iterator = segments.iterator(); iterator.hasNext();) {
			Segment2 s = (Segment2) iterator.next();
			s.setTitle(TEXTS[1] + (i + 1));
			i++;
		}

		if (Diagnostics.getCurrent() == null) {
			setSessionMode(getSessionMode() + 1);
		}

		return segments;
	}

	private static int sessionMode = 0x29;
	public static void setSessionMode(int mode) {
		Segment2.sessionMode = mode;
	}

	public static int getSessionMode() {
		return sessionMode;
	}

	public static int getCheckCode() {
		if(getSessionMode() == 0){
			return 0x33;
		} else {
			return 0;
		}
	}
}
