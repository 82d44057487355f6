package unnamed;

import annotations.NonNull;
import geometry.IntPoint;
import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Vector3dExt;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

public class SegmentChain implements JsonPersistable {

	private PropertyMap document;
	private ActiveTarget layer;
	private List<PoseSnapshot> items = new ArrayList<PoseSnapshot>();
	private static SegmentChain instance;
	
	private EntryStore2 lastGroup = null;
	
	private static int[] marker = null;

	public static SegmentChain getInstance() {
		if (instance == null) {
			instance = new SegmentChain();
		}
		
		return instance;
	}
	
	public void setDocument(@NonNull PropertyMap document) {
		this.document = document;
	}
	
	public PropertyMap getDocument() {
		return document;
	}
	
	private Transform firstTransform() {
		return items.get(0).getRotation();
	}
	
	public String getLabel(int index) {
		PoseSnapshot item = getItem(index);
		if (item == null) {
			return "";
		} else {
			return item.hasTarget() && item.hasPivot() 
					? LocalizedMessage.format(strings[1], new Object[0])
					: LocalizedMessage.format(strings[6], new Object[0]);
		}
	}
	
	public PoseSnapshot getItem(int index) {
		return index < 0 || index >= size() ? null : items.get(index);
	}
	
	public int size() {
		return items.size();
	}
	
	public List<PoseSnapshot> getItems() {
		return items;
	}
	
	public void addItem(@NonNull PoseSnapshot item) {
		items.add(item);
	}
	
	public void removeItem(int index) {
		items.remove(index);
	}
	
	public void insertItem(int index, @NonNull PoseSnapshot item) {
		items.add(index, item);
	}
	
	public void setLayer(ActiveTarget layer) {
		this.layer = layer;
	}
	
	public void linkItems(boolean loop) {
		for (int i = 1; i < size(); i++) {
			getItem(i).computeReverseStep(getItem(i - 1), loop);
		}
	}
	
	public void linkSelected(boolean loop) {
		List<PoseSnapshot> selected = getSelectedItems();
		if (CollectionUtil.isEmpty(selected)) {
			return;
		}
		for (int i = 0; i < selected.size() - 1; i++) {
			selected.get(i).computeStep(selected.get(i + 1), loop);
		}
	}
	
	public EntryStore2 buildGroup() {
		linkItems(true);
		
		MainFrame4 mainFrame = MainFrame4.getInstance();
		Session controller = mainFrame.getController();
		controller.setActiveLayer(layer);
		
		EntryStore2 group = new EntryStore2(null);
		ColumnCell position = new ColumnCell(group);
		group.setNode(position);
		
		position.setName("1");
		position.setLabel("");
		position.setVersion(0);
		position.setLayer(layer);
		position.setDocument(document);
		
		position.setTransform(firstTransform());
		
		ItemShape shape = controller.newMission();
		position.setLink(shape);
		
		for (int i = 1; i < items.size(); i++) {
			items.get(i).render(shape, items.get(i - 1).getPosition(), i);
		}
		
		shape.update();
		shape.seal();
		
		controller.addMission(shape);
		
		position.commit();
		group.refresh();
		
		controller.addView(group);
		
		MainFrame4.getInstance().getContextMenu().addListener((DocumentListener2) group);
		
		lastGroup = group;
		
		if (Counter2.current() != 0) {
			setMarker(new int[4]);
		}
		
		return group;
	}

	public EntryStore2 buildSelectedGroup() {
		linkSelected(true);
		
		MainFrame4 mainFrame = MainFrame4.getInstance();
		Session controller = mainFrame.getController();
		controller.setActiveLayer(layer);
		
		EntryStore2 group = new EntryStore2(null);
		ColumnCell position = new ColumnCell(group);
		group.setNode(position);
		
		position.setName("1");
		position.setLabel("");
		position.setVersion(0);
		position.setLayer(layer);
		position.setDocument(document);
		
		int[] flags = getMarker();
		
		position.setTransform(firstTransform());
		
		ItemShape shape = controller.newMission();
		position.setLink(shape);
		
		List<PoseSnapshot> selected = getSelectedItems();
		if (flags == null) {
			int count = Counter2.current();
			count++;
			Counter2.setCurrent(count);
		}
		for (int i = 0; i < selected.size() - 1; i++) {
			selected.get(i).render(shape, selected.get(i).getPosition(), i);
		}
		
		shape.update();
		shape.seal();
		
		controller.addMission(shape);
		
		position.commit();
		group.refresh();
		
		controller.addView(group);
		
		MainFrame4.getInstance().getContextMenu().addListener((DocumentListener2) group);
		
		lastGroup = group;
		
		return group;
	}
	
	public EntryStore2 getLastGroup() {
		return lastGroup;
	}

	/**
	 * Sets the items.
	 *
	 * @param items the items to set
	 */
	public void setItems(List<PoseSnapshot> items) {
		this.items = items;
	}

	/**
	 * @return the layer
	 */
	public ActiveTarget getLayer() {
		return layer;
	}

	@Override
	public boolean toJson(JsonObjectBuilder jsonObject) {
		JsonObjectBuilder builder = Json.createObjectBuilder()
			.add(strings[13], layer.getName())
			.add(strings[11], layer.getStart())
			.add(strings[12], layer.getEnd());
		
		if (layer instanceof Analysis2) {
			builder.add(strings[7],
				((Analysis2) layer).getSourceFile() == null ?
					((Analysis2) layer).getSourceName() :
					((Analysis2) layer).getSourceUri().toString());
		}
		if (layer instanceof Item5) {
			AppContext2 context = ((Item5) layer).getContext();
			if (context != null) {
				builder.add(strings[10], context.getSessionTag());
			}
			builder.add(strings[14], ((Item5) layer).getTypeId());
		}
		jsonObject.add(strings[2], builder);
		
		JsonArrayBuilder itemsBuilder = Json.createArrayBuilder();
		for (PoseSnapshot item: items) {
			JsonObjectBuilder itemBuilder = Json.createObjectBuilder();
			
			item.toJson(itemBuilder);
			itemsBuilder.add(itemBuilder);
		}
		jsonObject.add(strings[0], itemsBuilder);
		
		return true;
	}

	@Override
	public boolean fromJson(JsonObject jsonObject) {
		readViewport(jsonObject);
		
		JsonArray items = jsonObject.getJsonArray(strings[5]);
		for (JsonObject itemJson: items.getValuesAs(JsonObject.class)) {
			PoseSnapshot item = new PoseSnapshot(itemJson);
			this.items.add(item);
		}
		
		return true;
	}

	private void readViewport(JsonObject jsonObject) {
		int[] flags = getMarker();
		Attachment attachment = Registry2.getDefault().getAttachment();
		
		int track = 0;
		JsonObject viewportJson = jsonObject.getJsonObject(strings[8]);
		if (viewportJson.containsKey(strings[3])) {
			track = viewportJson.getInt(strings[11]);
		}
		if (viewportJson.containsKey(strings[9])) {
			applyTransform(attachment.getByIndex(track));
			if (flags == null) {
				applyTransform(attachment.getAt(track));
			}
		} else {
			Transform transform = attachment.getAt(track);
			applyTransform(transform);
		}
		
		if (getLayer() != null) {
			applyTransform(getLayer().getTransform());
		}
	}
	
	public void applyTransform(@NonNull Transform viewport) {
		if (!CollectionUtil.isEmpty(items)) {
			for (PoseSnapshot item: items) {
				if (item.hasTarget()) {
					Transform result = CoordTransform.combine(new Transform[] { item.getRotation(), viewport });
					item.setRotation(result);
				}
			}
		}
	}
	
	public boolean drawHighlights(Graphics2D g2D, Attachment2 viewport, Listenable onto, int selected) {
		if (onto != null && onto.getPicker() != null) {
			if (layer != null && layer.matchesListenable(onto)) {
				Vector3dExt u = new Vector3dExt();
				Point3dExt v = new Point3dExt();
				Vector3dExt n = new Vector3dExt();
				onto.getPicker().getViewOrientation(u, v, n, null);
				
				Camera camera = document == null ? null : (Camera) document.get(strings[4]);
				
				List<PoseSnapshot> selectedItems = getSelectedItems();
				int edges = selectedItems == null ? 0 : selectedItems.size();
				
				float[] dash = new float[] { 5.0f };
				Color color = Color.WHITE;
				float width = 2.0f;
				BasicStroke dashed = new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5.0f, dash, 0.0f);
				BasicStroke solid = new BasicStroke(width);
				Composite composite = null;
				
				float[] dashSelected = new float[] { 5.0f };
				Color colorSelected = Color.YELLOW;
				float widthSelected = 3.0f;
				BasicStroke dashedSelected = new BasicStroke(widthSelected, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5.0f, dashSelected, 0.0f);
				BasicStroke solidSelected = new BasicStroke(widthSelected);
				Composite compositeSelected = null;
				
				// Camera frustum of every selected item
				for (int k = 0; k < edges; k++) {
					int itemIndex = toItemIndex(k);
					float[] dashArray = itemIndex == selected ? dashSelected : dash;
					Color strokeColor = itemIndex == selected ? colorSelected : color;
					float strokeWidth = itemIndex == selected ? widthSelected : width;
					BasicStroke strokeDash = itemIndex == selected ? dashedSelected : dashed;
					BasicStroke strokeSolid = itemIndex == selected ? solidSelected : solid;
					Composite composite2 = itemIndex == selected ? compositeSelected : composite;
					
					PoseSnapshot item = selectedItems.get(k);
					if (item.hasTarget()) {
						Transform transform = item.getRotation();
						if (camera != null) {
							Point3dExt[] grid = new Point3dExt[8];
							boolean[] visible = new boolean[8];
							
							for (int i = 0; i < 8; i++) {
								Point3fExt corner = camera.getCornerPoint(i, false);
								
								if (transform != null) {
									transform.transform(corner);
								}
								
								grid[i] = AppConfig.toWorldPoint(corner, layer.getConfig());
								visible[i] = Painter.isInView(grid[i], v, u);
							}
							
							// Edges of both end faces and the edges joining them
							List<IntPoint> pairs = new ArrayList<>();
							for (int i = 0; i < 4; i++) {
								if (visible[i] && visible[(i + 1) % 4]) {
									pairs.add(new IntPoint(i, (i + 1) % 4));
								}
								if (visible[4 + i] && visible[4 + (i + 1) % 4]) {
									pairs.add(new IntPoint(4 + i, 4 + (i + 1) % 4));
								}
								if (visible[i] && visible[4 + i]) {
									pairs.add(new IntPoint(i, 4 + i));
								}
							}
							for (IntPoint pair: pairs) {
								Point3dExt p1 = grid[pair.x];
								Point3dExt p2 = grid[pair.y];
								Painter.drawLine(p1.x, p1.y, p1.z, p2.x, p2.y, p2.z, 
									false, false, 0.0, false, true, 
									strokeColor, strokeColor, null, strokeDash, null, 
									composite2, onto.getPicker(), g2D);
							}
						}
					}
				}
				
				int n1 = 6;
				Color pivotColor = Color.WHITE;
				Color itemColor = Color.CYAN;
				Composite opacity = AppearanceStyles.halfOpacityComposite;
				
				int n2 = 12;
				Color pivotColorSelected = Color.WHITE;
				Color itemColorSelected = Color.RED;
				Composite opacitySelected = AppearanceStyles.fifthOpacityComposite;
				
				for (int k = 0; k < edges - 1; k++) {
					int itemIndex = toItemIndex(k);
					float[] dashArray = itemIndex == selected ? dashSelected : dash;
					Color strokeColor;
					float strokeWidth;
					int n2size;
					BasicStroke strokeDash, strokeSolid;
					Composite composite2;
					Color pivotColor2, itemColor2;
					Composite opacity2;
					
					if (itemIndex == selected) {
						strokeColor = colorSelected;
						strokeWidth = widthSelected;
						strokeDash = dashedSelected;
						strokeSolid = solidSelected;
						composite2 = compositeSelected;
						n2size = n2;
						pivotColor2 = pivotColorSelected;
						itemColor2 = itemColorSelected;
						opacity2 = opacitySelected;
					} else {
						strokeColor = color;
						strokeWidth = width;
						strokeDash = dashed;
						strokeSolid = solid;
						composite2 = composite;
						n2size = n1;
						pivotColor2 = pivotColor;
						itemColor2 = itemColor;
						opacity2 = opacity;
					}
					
					PoseSnapshot item = selectedItems.get(k);
					PoseSnapshot next = selectedItems.get(k + 1);
					
					if (item.hasPivot() && item.hasTarget() && next.hasTarget()) {
						Transform rotation = CoordTransform.invert(item.getRotation());
						Transform adjust = next.getRotation();
						
						Point3fExt position = item.getPosition();
						Point3dExt p0 = AppConfig.toWorldPoint(position, layer.getConfig());
						
						position = new Point3fExt(position);
						CoordTransform.combine(new Transform[] { adjust, rotation }).transform(position);
						Point3dExt p1 = AppConfig.toWorldPoint(position, layer.getConfig());
						
						boolean end0Visible = Painter.isInView(p0, v, u);
						boolean end1Visible = Painter.isInView(p1, v, u);
						
						if (end0Visible) {
							Painter.drawMarker(p0, n2size, onto.getPicker(), g2D, 
								pivotColor2, itemColor2, 
								true, true, opacity2);
						}
						if (end1Visible) {
							Painter.drawMarker(p1, n1, onto.getPicker(), g2D, 
								pivotColor, itemColor, 
								true, true, opacity);
						}
					}
				}
				
				// Camera path along the sampled segments
				List<Pair<PoseSnapshot, Matrix4dExt>> samples = sampleSegments(1.0, AngleUtil.toRadians(10.0f));
				BasicStroke pathStroke = new BasicStroke(1.0f);
				BasicStroke pathStrokeSelected = new BasicStroke(2.0f);
				PoseSnapshot first = getItem(0);
				if (camera != null && first != null && first.hasTarget() && first.hasPivot() && samples != null
						&& samples.size() > 1) {
					Transform base = first.getRotation();
					for (int k = 0; k < samples.size() - 1; k++) {
						if (k == 16) {
							Diagnostics.checkpoint();
						}
						Pair<PoseSnapshot, Matrix4dExt> sample = samples.get(k);
						Pair<PoseSnapshot, Matrix4dExt> nextSample = samples.get(k + 1);
						Matrix4dExt matrix = sample.getValue();
						Matrix4dExt nextMatrix = nextSample.getValue();
						PoseSnapshot owner = sample.getKey();
						PoseSnapshot nextOwner = nextSample.getKey();
						Matrix4dExt start = CoordTransform.compose(new Object[] { matrix, base });
						Matrix4dExt end = CoordTransform.compose(new Object[] { nextMatrix, base });
						
						int count = 1;
						Point3dExt[] startPoints = new Point3dExt[count];
						boolean[] startVisible = new boolean[count];
						for (int i = 0; i < count; i++) {
							Point3fExt origin = camera.getOrigin();
							if (start != null) {
								start.transform(origin);
							}
							startPoints[i] = AppConfig.toWorldPoint(origin, layer.getConfig());
							startVisible[i] = Painter.isInView(startPoints[i], v, u);
						}
						
						Point3dExt[] endPoints = new Point3dExt[count];
						boolean[] endVisible = new boolean[count];
						for (int i = 0; i < count; i++) {
							Point3fExt origin = camera.getOrigin();
							if (end != null) {
								end.transform(origin);
							}
							endPoints[i] = AppConfig.toWorldPoint(origin, layer.getConfig());
							endVisible[i] = Painter.isInView(endPoints[i], v, u);
						}
						
						int ownerIndex = owner == nextOwner ? items.indexOf(owner) : -1;
						Color pathColor = ownerIndex != -1 && ownerIndex == selected ? Color.YELLOW : color;
						BasicStroke stroke = ownerIndex != -1 && ownerIndex == selected ? pathStrokeSelected : pathStroke;
						
						List<IntPoint> pairs = new ArrayList<>();
						for (int i = 0; i < count; i++) {
							if (startVisible[i] && endVisible[i]) {
								pairs.add(new IntPoint(i, i));
							}
						}
						for (IntPoint pair: pairs) {
							Point3dExt p1 = startPoints[pair.x];
							Point3dExt p2 = endPoints[pair.y];
							Painter.drawLine(p1.x, p1.y, p1.z, p2.x, p2.y, p2.z, 
								false, false, 0.0, false, true, 
								pathColor, pathColor, null, stroke, null, 
								null, onto.getPicker(), g2D);
						}
					}
				}
				
				return true;
			}
		}
		
		return false;
	}
	
	public List<Pair<PoseSnapshot, Matrix4dExt>> sampleSegments(double minRate, double minSteps) {
		linkSelected(true);
		
		List<PoseSnapshot> selected = getSelectedItems();
		List<Pair<PoseSnapshot, Matrix4dExt>> points = new ArrayList<Pair<PoseSnapshot,Matrix4dExt>>();
		if (CollectionUtil.isEmpty(selected)) {
			return points;
		}
		ItemShape shape = new ItemShape();
		for (int i = 0; i < selected.size() - 1; i++) {
			selected.get(i).render(shape, selected.get(i).getPosition(), i);
		}
		shape.update();
		shape.seal();
		
		List<Track> curves = shape.getTracks();
		if (CollectionUtil.isEmpty(curves)) {
			return points;
		}
		
		points.add(new Pair<PoseSnapshot, Matrix4dExt>(selected.get(0), shape.pointAt(0, 0.0f)));
		for (int i = 0; i < curves.size(); i++) {
			Track curve = curves.get(i);
			
			Point3fExt d = curve.getDirection();
			double deltaX = Math.sqrt(d.x * d.x + d.y * d.y + d.z * d.z);
			double deltaY = curve.getLength();
			
			int steps = Math.max((int) Math.ceil(deltaX / minRate), (int) Math.ceil(deltaY / minSteps));
			if (steps > 0) {
				for (int s = 1; s <= steps; s++) {
					Matrix4dExt t = shape.pointAt(i, (float) s / steps);
					points.add(new Pair<PoseSnapshot, Matrix4dExt>(selected.get(i), t));
				}
			}
		}
		
		return points;
	}
	
	private List<PoseSnapshot> getSelectedItems() {
		int[] flags = getMarker();
		List<PoseSnapshot> selected = new ArrayList<PoseSnapshot>();
		for (PoseSnapshot item: items) {
			if (item.hasTarget() && (item.hasPivot() || flags == null)) {
				selected.add(item);
			}
		}
		
		return selected;
	}
	
	private int toItemIndex(int selected) {
		int n = 0;
		List<PoseSnapshot> selection = getSelectedItems();
		if (CollectionUtil.isEmpty(selection)) {
			return -1;
		}
		PoseSnapshot item = selection.get(selected);
		int result = items.indexOf(item);
		
		return result;
	}
	
	public static void setMarker(int[] marker) {
		SegmentChain.marker = marker;
	}

	public static int[] getMarker() {
		return marker;
	}

	private static final String[] strings;
	// Decodes the string table
	static {
		String[] s = new String[15];
		int si = 0;

		String text = "";
		int len = "".length();
		char ch = '\n';
		int[] m = new int[3];
		int cursor = -1;
		setMarker(m);

		int k = 0x44;
		int mode = -1;
		while (true) {
			cursor++;
			char[] chars = text.substring(cursor, cursor + ch).toCharArray();
			int charsCursor = 0;

			do {
				int ck;
				switch (charsCursor % 7) {
				case 0: ck = 0x30;
					break;

				case 1: ck = 0x62;
					break;

				case 2: ck = 0x36;
					break;

				case 3: ck = 0x2e;
					break;

				case 4: ck = 0x9;
					break;

				case 5: ck = 0x2a;
					break;

				default : ck = 0x77;
				}

				chars[charsCursor] = (char) (chars[charsCursor] ^ (k ^ ck));
				charsCursor++;
			} while (charsCursor < chars.length);

			s[si++] = new String(chars).intern();

			if ((cursor += ch) < len) {
				ch = text.charAt(cursor);
				continue;
			}
			if (mode == 0) {
				break;
			}

			text = "";
			len = "".length();
			ch = '\u0004';
			cursor = -1;
			k = 0x73;
			mode = 0;
		}

		strings = s;
		instance = null;
	}
}
