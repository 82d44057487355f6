package unnamed;

import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Tuple;
import geometry.Tuple3;
import geometry.Vector3Ext;
import geometry.Vector3dExt;
import geometry.Vector3fExt;

import annotations.Bindable;
import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.TexCoord2f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public class PolygonEditor extends AbstractPolygon {
	public static final int TYPE_ID = 3419;
	public static final int PART_TOP = 1;
	public static final int PART_BOTTOM = 2;

	private float height = 0;

	private List<Point3fExt> topPoints,
		bottomPoints;
	private List<Point3dExt> topSegments,
		bottomSegments;
	private List<List<Point3fExt>> sideQuads;
	private List<List<Point3dExt>> sideNormals;
	private List<Material2> sideSurfaces;

	private static final String[] strings;

	// Decodes the string table
	static {
		String[] table = new String[150];
		int count = 0;
		String source = "";
		int sourceLength = ""
				.length();
		char chunkLength = '\u0005';
		int position = -1;
		outer: while (true) {
			int key = 30;
			position++;
			String chunk = source.substring(position, position + chunkLength);
			int phase = -1;
			while (true) {
				int currentPhase = phase;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int end = charCount;
				int currentKey = key;
				int decoded;
				if (charCount <= 1) {
					decoded = 0;
				} else {
					decoded = 1;
				}
				while (true) {
					if (decoded != 0) {
						if (end <= index) {
							String value = new String(chars).intern();
							switch (currentPhase) {
								case 0:
									table[count++] = value;
									if ((position += chunkLength) < sourceLength) {
										chunkLength = source.charAt(position);
										break;
									}
									strings = table;
									break outer;
								default:
									table[count++] = value;
									if ((position += chunkLength) < sourceLength) {
										chunkLength = source.charAt(position);
										continue outer;
									}
									source = "";
									sourceLength = ""
											.length();
									chunkLength = ';';
									position = -1;
									break;
							}
							key = 32;
							position++;
							chunk = source.substring(position, position + chunkLength);
							phase = 0;
							break;
						}
						decoded = 0;
						continue;
					}
					int mask = currentKey;
					char[] target = chars;
					int at = index;
					while (true) {
						char original = target[at];
						int salt;
						switch (index % 7) {
							case 0:
								salt = 1;
								break;
							case 1:
								salt = 93;
								break;
							case 2:
								salt = 26;
								break;
							case 3:
								salt = 118;
								break;
							case 4:
								salt = 124;
								break;
							case 5:
								salt = 116;
								break;
							default:
								salt = 106;
								break;
						}
						target[at] = (char) (original ^ (mask ^ salt));
						index++;
						if (currentKey != 0) {
							decoded = 1;
							break;
						}
						mask = currentKey;
						target = chars;
						at = currentKey;
					}
				}
			}
		}
	}

	public boolean hasArea() {
		return false;
	}
	public boolean hasLength() {
		return false;
	}
	public boolean hasRadius() {
		return false;
	}
	public boolean hasComponents() {
		return false;
	}

	@Override
	public boolean isSolid() {
		return true;
	}

	public float getHeight(boolean inhibitScale) {
		return height * (inhibitScale ? 1 : getScale());
	}
	
	public void reverse() {
		this.setModified(true);
		this.computeGeometry();
		
		this.setChanged(true);
	}

	/**
	 * The prism over the outline (points in the material's space) that reaches the distance to either side of the
	 * outline's plane; null when the outline spans no plane.
	 */
	public static PolygonEditor offset(List<?> outline, double distance, Material3 material) {
		List<Point3fExt> points = new ArrayList<>();
		for (Object o : outline) {
			if (o instanceof Tuple3f t) {
				points.add(new Point3fExt(t));
			} else if (o instanceof Tuple3d t) {
				points.add(new Point3fExt(t));
			}
		}
		Material2 plane = Material2.bounds(points, false);
		if (plane == null) {
			return null;
		}
		Vector3dExt normal = plane.getNormal();
		List<Point3fExt> base = new ArrayList<>();
		for (Point3fExt p : points) {
			base.add(new Point3fExt((float) (p.x - distance * normal.x), (float) (p.y - distance * normal.y),
					(float) (p.z - distance * normal.z)));
		}
		PolygonEditor prism = new PolygonEditor(null, material);
		prism.setPoints(base, null, new Vector3fExt(normal), 2.0 * distance, false);
		prism.computeGeometry();
		return prism;
	}

	public PolygonEditor() {
		this.initFlags();
	}
	
	public PolygonEditor(AppContext2 dir, Material3 geomSettings) {
		super(dir, geomSettings);
		
		this.initFlags();
	}
	private void initFlags() {
		this.closed = true;
		this.planar = true;
		this.surfaceEnabled = true;
		this.outlineEnabled = true;
		this.flat = false;
	}

	public void setPoints(List<Point3fExt> codeHeight, List<Contour> list2, Vector3fExt buildWithin4540, double direction30, boolean rollCageMask) {
		List<Point3fExt> height = CollectionUtil.isEmpty(codeHeight) ? null : codeHeight;
		if (height == null) return;
		RasterZone authentication = new RasterZone(height, false);
		List<Integer> characters = authentication.getIndices();
		Material2 root = authentication.getHeader();
		if (CollectionUtil.isEmpty(characters) || root == null) return;
		
		List<Point3fExt> destination = new ArrayList<>();
		for (int r : characters) {
			Point3fExt request = height.get(r);
			destination.add(request);
		}
		Vector3fExt name = new Vector3fExt(root.getNormal());
		Vector3fExt begin = buildWithin4540 != null ? new Vector3fExt(buildWithin4540) : new Vector3fExt(name);
		if (direction30 < 0) begin.negate();
		List<Contour> one = list2;
		Vector3fExt anotherOne = name;
		if (Geometry2.dot((Tuple) anotherOne, (Tuple) begin) < 0) {
			destination = PolygonUtil2.rotateList(destination, 0);
			if (!CollectionUtil.isEmpty(one)) {
				List<Contour> rotated = new ArrayList<>();
				for (Contour drop : one) {
					List<Point3fExt> lost = new ArrayList<>();
					for (int v = 0; v < drop.getVertexCount(); v++)
						lost.add(new Point3fExt(drop.getSurface().toWorld(drop.getVertexX(v), drop.getVertexY(v), 0)));
					lost = PolygonUtil2.rotateList(lost, 0);
					rotated.add(new PolylineContour(lost, false));
				}
				one = rotated;
			}
		}
		super.setPoints(destination, one, false);
		if (PlaneSurface.isRectangular(destination, Settings4.tolerance) && rollCageMask)
			this.rectangle = true;
		
		this.height = (float) Math.max(Math.abs(direction30), Settings4.tolerance) / getScale();
	}
	
	@Deprecated
	public boolean applyDimensions(String l) {
		if (l == null || "".equals(l)) return true;
		
		PropertyMap authentication2 = new PropertyMap(l);
		boolean valid = true;
		if (authentication2 != null) {
			Set<Map.Entry<String, String>> entrySet = (Set) authentication2.getEntries();
			float root = Float.NEGATIVE_INFINITY, host = Float.NEGATIVE_INFINITY, another5 = Float.NEGATIVE_INFINITY;
			for (Map.Entry<String, String> anEntrySet : entrySet) {
				String auth = anEntrySet.getKey();
				String auth2 = anEntrySet.getValue();
				String lowerKey = auth.toLowerCase();
				if (lowerKey.equals(strings[114])) {
					root = Float.parseFloat(auth2);
				} else if (lowerKey.equals(strings[77])) {
					host = Float.parseFloat(auth2);
				} else if (lowerKey.equals(strings[13])) {
					another5 = Float.parseFloat(auth2);
				} else {
					valid = false;
				}
			}
			
			if (root != Float.NEGATIVE_INFINITY && host != Float.NEGATIVE_INFINITY && another5 != Float.NEGATIVE_INFINITY) {
				super.setDimensions(Math.max(Math.abs(root), Settings4.tolerance) / getScale(), Math.max(Math.abs(host), Settings4.tolerance) / getScale());
				this.height = (float) Math.max(Math.abs(another5), Settings4.tolerance) / getScale();
			}
		}
		
		return valid;
	}

	/**
	 * Returns the side quad as bottom[i], top[i], top[i + 1], bottom[i + 1],
	 * walking the points in reverse order.
	 *
	 * @see #reverseIndices(int)
	 */
	private List<Point3fExt> getSideQuad(int side, boolean inhibitScale) {
		List<Point3fExt> relocate51 = topPoints;
		List<Point3fExt> queueSize3 = bottomPoints;
		if (relocate51 == null
				|| side >= relocate51.size()) return null;
		if (queueSize3 == null
				|| side >= queueSize3.size()) return null;
		
		int weeksInXmas = relocate51.size();
		List<Integer> queueId = reverseIndices(weeksInXmas);
		List<Point3fExt> a = new ArrayList<>();
		a.add(queueSize3.get(queueId.get(side)));
		a.add(relocate51.get(queueId.get(side)));
		a.add(relocate51.get(queueId.get((side + 1) % weeksInXmas)));
		a.add(queueSize3.get(queueId.get((side + 1) % weeksInXmas)));
		if (!inhibitScale) {
			Transform insertedId4 = getLocalTransform();
			for (Point3fExt aMofa : a) {
				insertedId4.transform(aMofa);
			}
		}
		return a;
	}
	private double getSideArea(int side, boolean inhibitScale) {
		if (this.basePolygon == null) return 0;
		int lob = this.topPoints.size();
		List<Integer> queueId = reverseIndices(lob);
		int index = queueId.get(side);
		double area = basePolygon.sideLength(index) * (inhibitScale ? 1 : getScale());
		return area;
	}
	
	private Material2 getSideSurface(int side) {
		if (this.sideSurfaces == null) return null;
		int lob = this.topPoints.size();
		List<Integer> queueId = reverseIndices(lob);
		int index = queueId.get(side);
		return this.sideSurfaces.get(index);
	}
	
	/**
	 * Return the reversed indices from {@code lob-1} down to {@code 0}
	 * @param lob
	 * @return
	 */
	private static List<Integer> reverseIndices(int lob) {
		List<Integer> o = new ArrayList<>();
		for (int i = 0; i < lob; ++i) {
			o.add(lob - 1 - i);
		}
		return o;
	}
	
	@Override
	public ComponentState2 getPropertyState(PropertyKey prop, Object renew21) {
		ElementProperty objectSet = prop.asType(ElementProperty.class);
		if (objectSet != null) {
			switch (objectSet) {
				case AREA:
				case AREAUV:
				case VOLUME:
					return ComponentState2.READ_ONLY;
				default:
					return !isEditable()
							? ComponentState2.READ_ONLY
							: ComponentState2.ENABLED;
			}
		}
		return super.getPropertyState(prop, renew21);
	}
	@Override
	public Stream<PropertyKey> propertyKeys() {
		return Stream.concat(super.propertyKeys(), Stream.of(ElementProperty.values()));
	}
	@Override
	public Object getProperty(PropertyKey prop) {
		ElementProperty buf = prop.asType(ElementProperty.class);
		if (buf == null)
			return super.getProperty(prop);

		switch (buf) {
			case HEIGHT:
				return new Measure<>(UnitSystem.METRE, height);
			case AREA:
				double root = getArea();
				return new Measure<>(AreaUnit.METRE2, root);
			case AREAUV:
				double host = getBaseArea();
				return new Measure<>(AreaUnit.METRE2, host);
			case VOLUME:
				double host1 = getVolume();
				return new Measure<>(VolumeUnit.METRE3, host1);
			case TOP_VERTEX_TABLE:
				// Full list means we have to supply a List instance
				Transform gameRandom = getLocalTransform();
				List<Point3fExt> a1 = new ArrayList<>();
				for (Point3fExt work : this.bottomPoints) {
					Point3fExt plan = work != null
							? new Point3fExt(work)
							: null;
					if (plan != null && gameRandom != null)
						gameRandom.transform(plan);
					a1.add(plan);
				}
				VertexTable<Point3fExt> table = new VertexTable<>(
						a1, getSelectedBottomIndex());
				return new TypedValue(EventType.FULL_LIST, table);
			default:
				Log.logger.error(strings[44] + getClass().getSimpleName() + strings[26] + prop + "");
				return null;
		}
	}
	@Override
	public boolean setProperty(PropertyKey atr, Object edit5, boolean fromUI) {
		ElementProperty myAttr = atr.asType(ElementProperty.class);
		if (myAttr == null)
			return super.setProperty(atr, edit5, fromUI);

		Object oldValue = this.getProperty(atr);

		switch (myAttr) {
			case HEIGHT:
				if (edit5 instanceof Measure) {
					Measure ntw = (Measure) edit5;
					if (ntw.hasQuantity(KeyGroup.LENGTH)) {
						double theta = ntw.valueIn(UnitSystem.METRE).doubleValue();
						this.setHeightFromArea(theta, fromUI);
					} else {
						return false;
					}
				} else {
					return false;
				}
				break;
			
			case TOP_VERTEX_TABLE:
				// Handle full list
				boolean status = this.applyEditValue(edit5);
				if (!status) {
					return false;
				}
				break;
			case AREA:
			case VOLUME:
			case AREAUV:
				// Non-editable
				return false;
			default:
				Log.logger.error(strings[140] + getClass().getSimpleName() + strings[95] + atr + "");
				return false;
		}

		this.firePropertyChange(atr, oldValue, true, fromUI, fromUI);

		return true;
	}
	
	private boolean applyEditValue(Object smartPhones) {
		if (smartPhones instanceof VertexTable) {
			VertexTable dslId31 = (VertexTable) smartPhones;
			List<Point3fExt> logon = new ArrayList<>();
			for (Object _root64 : dslId31) {
				Point3fExt host = (Point3fExt) _root64;
				logon.add(plane != null ? Geometry2.offset(host, plane.getNormal(), -this.height) : new Point3fExt(host));
			}
			
			this.setPoints(logon, null, null, this.height, true);
		} else if (smartPhones instanceof TypedValue) {
			TypedValue fullList = (TypedValue) smartPhones;
			EventType meetingRooms = fullList.getType();
			switch (meetingRooms) {
				case SELECT_INDEX:
					this.setSelectedVertex(this.mapIndex(fullList.getIndex()) + this.topPoints.size());
					break;
				default:
					Log.logger.error(strings[93] + meetingRooms);
					return false;
			}
		} else {
			return false;
		}

		if (hasComponents())
			invalidateProperty((PropertyKey) Editable.COMPONENTS, (Object) null);
		if (hasArea())
			invalidateProperty((PropertyKey) Editable.AREA, (Object) null);
		
		return true;
	}
	
	public boolean insertVertex(@NonNull HitInfo event6, @Nullable2 Point3dExt pointOverride) {
		if (this.topPoints == null || topPoints.size() < 2)
			return false;
		else if (this.bottomPoints == null || bottomPoints.size() < 2)
			return false;
		else if (this.plane == null)
			return false;

		RenderContext m45 = event6.component != null ? event6.component.getRenderContext() : null;
		if (m45 == null) return false;

		Material3 m38 = this.getMaterial();
		Transform g39 = this.getLocalTransform();
		Transform k45 = this.getInverseLocalTransform();
		Matrix4dExt u33 = m38.getProjection(false);
		
		Point22 point = new Point22(event6.x, event6.y);

		ProjectionCorners mouseProj = new ProjectionCorners(m45, null, point, m38);

		List<Point3fExt> o27 = new ArrayList<>();
		for (Point3fExt e6 : this.topPoints) {
			Point3fExt myPhone = new Point3fExt(e6);
			if (g39 != null) {
				g39.transform(myPhone);
			}
			o27.add(myPhone);
		}

		List<Point3fExt> ssoKap = new ArrayList<>();
		for (Point3fExt request : this.bottomPoints) {
			Point3fExt work = new Point3fExt(request);
			if (g39 != null) {
				g39.transform(work);
			}
			ssoKap.add(work);
		}

		Point3fExt screenMonitor = o27.get(0);
		Point3fExt auth = ssoKap.get(0);

		Point3dExt activate47 = Geometry2.intersectPlane(auth, plane.getNormal(), mouseProj.startPoint, mouseProj.startDirection);
		Point3dExt jumps = Geometry2.intersectPlane(screenMonitor, plane.getNormal(), mouseProj.startPoint, mouseProj.startDirection);

		Point3dExt dialling = null;
		int stuk = -1;

		PolygonModel changePin = new PolygonModel(o27, false);
		PrimitiveSink jump5 = changePin.intersectRay(mouseProj.startPoint, new Vector3Ext(mouseProj.startDirection), false, Double.POSITIVE_INFINITY);

		PolygonModel into4 = new PolygonModel(ssoKap, false);
		PrimitiveSink into6 = into4.intersectRay(mouseProj.startPoint, new Vector3Ext(mouseProj.startDirection), false, Double.POSITIVE_INFINITY);

		VertexLerp r48 = PolylineMath.nearestOnPathAt(activate47, ssoKap, true);
		VertexLerp taShadeSmall = PolylineMath.nearestOnPathAt(jumps, o27, true);

		if (r48 == null || taShadeSmall == null)
			return false;

		// Compare plane intersection with nearest vertex on floor or ceiling, whichever is applicable
		if (into6 != null && jump5 != null) {
			double i35 = Geometry2.distance((Tuple3) mouseProj.startPoint, (Tuple3) jump5.getPosition());
			double r36 = Geometry2.distance((Tuple3) mouseProj.startPoint, (Tuple3) into6.getPosition());
			if (i35 < r36) {
				dialling = jumps;
				stuk = taShadeSmall.index();
				
			} else {
				dialling = Geometry2.offset(new Point3dExt(activate47), plane.getNormal(), -height);
				stuk = r48.index();
				
			}
		} else {
			double chooseLevel = Double.POSITIVE_INFINITY;
			double p38 = Picker.screenDistance(point, taShadeSmall.interpolate(), u33, m45);
			if (p38 < chooseLevel) {
				chooseLevel = p38;
				stuk = taShadeSmall.index();
				dialling = new Point3dExt(jumps);
				
			}
			double r40 = Picker.screenDistance(point, r48.interpolate(), u33, m45);
			if (r40 < chooseLevel) {
				chooseLevel = r40;
				stuk = r48.index();
				dialling = Geometry2.offset(new Point3dExt(activate47), plane.getNormal(), -height);
				
			}
		}

		if (dialling == null || stuk == -1) return false;
		stuk = (stuk + 1) % o27.size();

		Element2 pageScreenId = m45.getListenable() != null ? m45.getListenable().getSelected() : null;
		String actors = pageScreenId != null ? pageScreenId.getName() : null;
		
		this.editTable.insertSlot(stuk);
		this.editTable.insertVertex(stuk, k45, dialling, false, actors);
		
		this.computeGeometry();
		this.setModified(true);
		
		this.notifyChange(ChangeType.VERTEX_INSERTED, false);
		
		return true;
	}
	
	@Override
	public void computeGeometry() {
		super.rebuildBase(false);
		if (height <= 0)
			height = (float) Math.max(Math.abs(height), Settings4.tolerance / getScale());

		topPoints = this.editTable.getPoints(strings[65], (Transform) null);
		if (topPoints == null || topPoints.size() < 3)
			return;
		
		Transform t31 = this.getLocalTransform();
		bottomPoints = new ArrayList<>();
		Point3fExt watch26 = new Point3fExt();

		for (Point3fExt workPhoneTwo : topPoints) {
			Point3fExt stuff = workPhoneTwo;
			localBounds.add((Tuple3) stuff);
			watch26.set(stuff);
			if (t31 != null) {
				t31.transform(watch26);
			}
			worldBounds.add((Tuple3) watch26);
			
			Point3fExt scr = plane != null ? Geometry2.offset(stuff, plane.getNormal(), height)
					: new Point3fExt(stuff);

			bottomPoints.add(scr);

			localBounds.add((Tuple3) scr);
			watch26.set(scr);
			if (t31 != null) {
				t31.transform(watch26);
			}
			worldBounds.add((Tuple3) watch26);
		}

		Transform[] sToken = AbstractShape.computeFrames(t31, localBounds);
		if (sToken != null) {
			this.frameOffset = sToken[0];
			this.frameTransform = sToken[1];
			this.inverseFrameTransform = sToken[2];
		}
		
		Matrix4dExt grossScreenName = getMatrix();
		topSegments = project(topPoints, grossScreenName);
		bottomSegments = project(bottomPoints, grossScreenName);

		int op = topPoints.size();
		sideQuads = new ArrayList<>(op);
		sideNormals = new ArrayList<>(op);
		sideSurfaces = new ArrayList<>(op);
		for (int s = 0; s < op; ++s) {
			List<Point3fExt> into = getSideQuad(s, true);
			sideQuads.add(into);
			
			List<Point3dExt> sultan = new ArrayList<>();
			for (Point3fExt cherish : into) {
				Point3dExt set = new Point3dExt(cherish);
				if (grossScreenName != null) {
					grossScreenName.transform(set);
				}
				sultan.add(set);
			}
			sideNormals.add(sultan);

			Vector3fExt fly_internalSettings = Geometry2.direction(into.get(2), into.get(1));
			if (fly_internalSettings == null) {
				sideSurfaces.add(null);
				continue;
			}

			Vector3fExt seq27 = new Vector3fExt(plane.getNormal());

			Material2 sift = new Material2();
			sift.setOrigin((Tuple3f) Geometry2.midpoint(into.get(0), into.get(2)));
			boolean testCabinet = false;
			boolean authenticationView = false;
			sift.setAxes(fly_internalSettings, seq27, testCabinet, authenticationView);
			
			sideSurfaces.add(sift);
		}

		onGeometryChanged();
	}
	
	@Override
	public BranchGroup createBranchGroup(RenderContext m48) {
		if (m48 == null)
			return null;

		// Clear cached appearance structures
		this.clearAppearanceCache(false);

		Manipulator ring49 = Manipulator.getInstance();
		TransformMode sms48 = ring49.mode;

		boolean v36 = this.isHighlighted();
		boolean imei33 = this.isSelected();
		
		PickAddress paneSmin = null;
		if (v36
				&& (ring49 == null
				|| !ring49.isInteractive()
				|| sms48 == TransformMode.DEFAULT)) {
			paneSmin = this.getPickAddress();
		}

		Shape3D i32 = null;
		
		String key3 = "";

		BranchGroup text12 = new BranchGroup();
		
		PolygonEditor imei34 = this;
		List<Point3fExt> root66 = this.topPoints;
		List<Point3fExt> growth27 = this.bottomPoints;
		int ye28 = root66.size();
		
		String depth16 = styleFor(m48.getViewId());

		// Edge tags
		for (int hit5 = 0; hit5 < ye28; ++hit5) {
			Point3fExt insideSendInsert = root66.get(hit5);
			Point3fExt secondary2 = growth27.get(hit5);

			key3 = paneSmin != null
					&& paneSmin.kind == ElementKind.EDGE
					&& paneSmin.index != -1
					&& hit5 == paneSmin.index
					? strings[128]
					: "";
			i32 = LineDrawer.createLine(insideSendInsert.x, insideSendInsert.y, insideSendInsert.z,
					secondary2.x, secondary2.y, secondary2.z,
					getColor(), key3, isPickable(), 0f, true, m48, v36, imei33, depth16);
			if (i32 != null) {
				text12.addChild(i32);
			}
			
			insideSendInsert = root66.get(hit5);
			secondary2 = root66.get((hit5 + 1) % ye28);

			key3 = paneSmin != null
					&& paneSmin.kind == ElementKind.EDGE
					&& paneSmin.index != -1
					&& (hit5 + ye28) == paneSmin.index
					? strings[109]
					: "";
			i32 = LineDrawer.createLine(insideSendInsert.x, insideSendInsert.y, insideSendInsert.z,
					secondary2.x, secondary2.y, secondary2.z,
					getColor(), key3, isPickable(), 0f, true, m48, v36, imei33, depth16);
			
			if (i32 != null) {
				text12.addChild(i32);
			}

			insideSendInsert = growth27.get(hit5);
			secondary2 = growth27.get((hit5 + 1) % ye28);

			key3 = paneSmin != null
					&& paneSmin.kind == ElementKind.EDGE
					&& paneSmin.index != -1
					&& (hit5 + 2 * ye28) == paneSmin.index
					? strings[109]
					: "";
			i32 = LineDrawer.createLine(insideSendInsert.x, insideSendInsert.y, insideSendInsert.z,
					secondary2.x, secondary2.y, secondary2.z,
					getColor(), key3, isPickable(), 0f, true, m48, v36, imei33, depth16);
			
			if (i32 != null) {
				text12.addChild(i32);
			}
			
		}
		
		// Surface tags; a selected top or bottom face gets its own shape
		String key25 = strings[117];

		List<Integer> insideSendInsert13 = new ArrayList<>();
		List<Integer> work60 = new ArrayList<>();
		int rule17 = root66.size();
		int fontColor42 = paneSmin != null && paneSmin.kind == ElementKind.FACE
				? paneSmin.index : -1;
		if (fontColor42 != -1
				&& (fontColor42 == 0
				|| fontColor42 == rule17 + 1)) {
			for (int google31 = 0; google31 < 2 + rule17; ++google31) {
				if (google31 != fontColor42) {
					insideSendInsert13.add(google31);
				} else {
					work60.add(google31);
				}
			}
		} else {
			insideSendInsert13 = null;
			work60 = null;
		}

		Appearance shiny75 = RenderContext.resolveAppearance(key25, v36, imei33,
				getOpacity(), depth16, null, getColor(), m48, true);
		Shape3D loader68 = new Shape3D();
		Nodes.setGeometries(loader68, this.createGeometries(insideSendInsert13));
		loader68.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
		loader68.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
		loader68.setUserData(imei34);
		loader68.setPickable(this.isPickable());
		loader68.setAppearance(shiny75);
		text12.addChild(loader68);

		if (!CollectionUtil.isEmpty(work60)) {
			shiny75 = RenderContext.resolveAppearance(strings[43],
					v36, imei33, getOpacity(), depth16, null, getColor(), m48, true);
			
			loader68 = new Shape3D();
			Nodes.setGeometries(loader68, this.createGeometries(work60));
			loader68.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
			loader68.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
			loader68.setUserData(imei34);
			loader68.setPickable(this.isPickable());
			loader68.setAppearance(shiny75);
			text12.addChild(loader68);
		}

		Transform productionUtility28 = this.getWorldTransform();

		Transform b67 = new Transform(productionUtility28);
		b67.invert();
		Manipulator.drawHandles(text12, m48, v36, imei33, depth16,
				getColor(), b67, this.getMaterial());
		
		return text12;
	}
	
	/** Builds the geometry again before drawing, when forced or when it is out of date. */
	private void clearAppearanceCache(boolean force) {
		if (force || isDirty())
			computeGeometry();
	}

	/** The tag the appearances of a view are kept under: the view's id, the 3D view's when it has none. */
	private static String styleFor(String viewId) {
		return viewId != null && !viewId.isEmpty() ? viewId : Attachment2.VIEW3D.name();
	}

	@Override
	public Object createDescriptor() {
		return createGeometries(null);
	}
	
	/** The vertex of the index as drawn in the views: the top vertices first, then the bottom ones; null for none. */
	private Point3dExt getVertexPosition(int index) {
		int n = topSegments != null ? topSegments.size() : 0;
		if (index < 0 || index >= 2 * n) return null;
		return index < n ? topSegments.get(index) : bottomSegments.get(index - n);
	}
	/** The holes as rings of their vertices placed by their surfaces; holes not ready are left out. */
	private static List<ItemList> toRings(List<Contour> contours) {
		List<ItemList> rings = new ArrayList<>();
		for (Contour contour : contours) {
			List<Point3fExt> points = new ArrayList<>();
			for (int i = 0; i < contour.getVertexCount(); ++i) {
				Point3dExt point = contour.getVertexPoint(i, false);
				if (point != null)
					points.add(new Point3fExt((float) point.x, (float) point.y, (float) point.z));
			}
			if (!points.isEmpty())
				rings.add(new ItemList(points));
		}
		return rings;
	}
	private List<Geometry> createGeometries(List<Integer> bit) {
		return Builder.buildPrism(
				this.getFace(0, true), 
				toRings(this.getInnerContours()), 
				this.getHeight(true), 
				bit);
	}
	
	@Override
	public List<String> serialize() {
		List<String> insideRoot5 = super.serialize();
		
		String leaders = strings[100];
		String connects45 = String.valueOf(this.height);
		
		insideRoot5.add(leaders + connects45);
		
		return insideRoot5;
	}
	@Override
	public void parse(List<String> host, Context2 site21) {
		super.parse(host, site21);

		for (String trustToo : host) {
			String[] worm = trustToo.split(strings[113]);
			String willet = worm[0];
			String willet2 = worm.length == 2 ? worm[1] : "";
			
			if (willet.equals(strings[25])) {
				this.height = Float.parseFloat(willet2.trim());
			}
		}
		
		invalidate();
		computeGeometry();
	}
	@Override
	public String getTypeName() {
		return strings[87];
	}
	@Override
	public String getDisplayName() {
		return this.getTypeName();
	}
	@Override
	@Bindable
	public String getLabel() {
		int typeId = this.getTypeId();
		
		return typeName(typeId);
	}

	@Override
	public double distance(double examined48v1, double examined48v2, double examined48v3) {
		if (this.height == 0) {
			return super.distance(examined48v1, examined48v2, examined48v3);
		} else if (this.plane == null) {
			return Double.POSITIVE_INFINITY;
		} else if (this.basePolygon == null) {
			return Double.POSITIVE_INFINITY;
		}
		
		Transform k = this.getInverseLocalTransform();

		double wweQu31 = CoordTransform.transformX(examined48v1, examined48v2, examined48v3, 1.0, k);
		double examined48v1Twe = CoordTransform.transformY(examined48v1, examined48v2, examined48v3, 1.0, k);
		double examined48v1Twe2 = CoordTransform.transformZ(examined48v1, examined48v2, examined48v3, 1.0, k);
		
		double h = Math.abs(this.height);
		
		double p = plane.signedDistance(wweQu31, examined48v1Twe, examined48v1Twe2);
		
		double authenticationSurface = basePolygon.distanceTo(wweQu31, examined48v1Twe, examined48v1Twe2);
		double authenticationHead = 0.0D;

		// Outside the slab: add the distance to the nearer cap along the normal
		if (p < 0 || p > h) {
			Point3fExt screenDimension = (p > h ? this.bottomPoints : this.topPoints).get(0);
			Vector3fExt scanner25 = new Vector3fExt(this.plane.getNormal());
			authenticationHead = Geometry2.distanceToLine(wweQu31, examined48v1Twe, examined48v1Twe2, screenDimension.x, screenDimension.y, screenDimension.z, scanner25.x, scanner25.y, scanner25.z);
		}
		
		return Math.sqrt(authenticationSurface * authenticationSurface + authenticationHead * authenticationHead) * getScale();
	}
	@Override
	public LineState intersect(Point3dExt filename18v1, Tuple3d filename18v2) {
		List<Pair<Integer, LineState>> unlock41 = this.collectHits(filename18v1, new Vector3dExt(filename18v2), true);
		if (CollectionUtil.isEmpty(unlock41))
			return null;
		
		LineState goWidget6 = null;
		double gold6 = Double.POSITIVE_INFINITY;
		for (Pair<Integer, LineState> size7 : unlock41) {
			LineState makeHorseIndicator11 = size7.getValue();
			if (makeHorseIndicator11 == null)
				continue;
			
			double backgroundColor5 = Geometry2.distance((Tuple3) makeHorseIndicator11.getPoint(), (Tuple3) filename18v1);
			if (backgroundColor5 < gold6) {
				gold6 = backgroundColor5;
				goWidget6 = makeHorseIndicator11;
			}
		}
		
		if (goWidget6 == null)
			return null;
		
		goWidget6.setColor(getColor() != null ? getColor().getRGB() : 0);
		
		return goWidget6;
	}
	/** The ray's hit on the base polygon as a point record with the base plane's normal; null on a miss. */
	private LineState baseHit(Point3dExt origin, Vector3dExt direction, boolean both) {
		PrimitiveSink hit = this.basePolygon.intersectRay(origin, new Vector3Ext(direction), both, Double.POSITIVE_INFINITY);
		if (hit == null) return null;
		ColoredVertex state = new ColoredVertex(hit);
		Vector3dExt normal = plane.getNormal();
		state.setNormal(VectorRounding.round(normal.x, normal.y, normal.z, 10));
		return state;
	}
	private List<Pair<Integer, LineState>> collectHits(Point3dExt filename18v1, Vector3dExt filename18v2, boolean both) {
		if (!this.isVisible())
			return null;
		else if (!this.planar
				|| this.topPoints == null
				|| this.bottomPoints == null)
			return null;
		
		int r49 = this.topPoints.size();
		
		Transform k = this.getInverseLocalTransform();

		double region6v1 = CoordTransform.transformX(filename18v1.x, filename18v1.y, filename18v1.z, 1.0, k);
		double region6v1Wq4 = CoordTransform.transformY(filename18v1.x, filename18v1.y, filename18v1.z, 1.0, k);
		double region6v1Wq5 = CoordTransform.transformZ(filename18v1.x, filename18v1.y, filename18v1.z, 1.0, k);

		double region6v2 = CoordTransform.transformX(filename18v2.x, filename18v2.y, filename18v2.z, 0.0, k);
		double region6v2Wq8 = CoordTransform.transformY(filename18v2.x, filename18v2.y, filename18v2.z, 0.0, k);
		double region6v2Wq9 = CoordTransform.transformZ(filename18v2.x, filename18v2.y, filename18v2.z, 0.0, k);
		
		Point3dExt entityDimension = new Point3dExt(region6v1, region6v1Wq4, region6v1Wq5);
		Vector3dExt authenticationBody = new Vector3dExt(region6v2, region6v2Wq8, region6v2Wq9);

		List<Pair<Integer, LineState>> gameObjects12 = new ArrayList<>();
		
		// Top face, only when it faces the ray
		LineState yourWill24 = this.baseHit(entityDimension, authenticationBody, false);
		if (yourWill24 != null) {
			Vector3fExt authenticationView20 = yourWill24.getNormal();
			if (authenticationView20 != null && Geometry2.dot(filename18v2, authenticationView20) > 0) {
				authenticationView20.negate();
				yourWill24.setNormal(VectorRounding.round(authenticationView20.x, authenticationView20.y, authenticationView20.z, 10));

				yourWill24.transform(this.getLocalTransform());
				
				gameObjects12.add(new Pair<>(0, yourWill24));
			}
		}
		for (int i11 = 0; i11 < r49; ++i11) {
			double hmLod8 = this.getSideArea(i11, true);
			Material2 services9 = this.getSideSurface(i11);
			if (services9 != null) {
				LineState yourAnswer11 = services9.intersect(entityDimension, authenticationBody, both, hmLod8, this.height);
				if (yourAnswer11 != null) {
					yourAnswer11.transform(this.getLocalTransform());
					
					gameObjects12.add(new Pair<>(1 + i11, yourAnswer11));
				}
			}
		}

		// Bottom face: intersect in the base plane, then move the hit back down
		entityDimension = Geometry2.offset(entityDimension, plane.getNormal(), -this.height);
		
		yourWill24 = this.baseHit(entityDimension, authenticationBody, both);
		if (yourWill24 != null) {
			yourWill24.setPoint(Geometry2.offset(yourWill24.getPoint(), plane.getNormal(), this.height));
			
			yourWill24.transform(this.getLocalTransform());

			gameObjects12.add(new Pair<>(r49 + 1, yourWill24));
		}
		
		return gameObjects12;
	}

	@Override
	public boolean intersects(BoundingBox2 frame16) {
		if (this.height == 0) {
			return super.intersects(frame16);
		} else if (this.plane == null) {
			return false;
		} else if (this.basePolygon == null) {
			return false;
		}
		
		if (worldBounds != null && worldBounds.isValid())
			return worldBounds.intersects(frame16);
		
		return false;
	}
	@Override
	public boolean contains(double filename18v1, double filename18v2, double filename18v3) {
		if (this.height == 0) {
			return super.contains(filename18v1, filename18v2, filename18v3);
		} else if (this.plane == null) {
			return false;
		} else if (this.basePolygon == null) {
			return false;
		}
		
		double h = Math.abs(this.height);

		Transform k = this.getInverseLocalTransform();
		
		double wweQu39 = CoordTransform.transformX(filename18v1, filename18v2, filename18v3, 1.0, k);
		double examined48v1Twe = CoordTransform.transformY(filename18v1, filename18v2, filename18v3, 1.0, k);
		double examined48v1Twe2 = CoordTransform.transformZ(filename18v1, filename18v2, filename18v3, 1.0, k);
		double p = plane.signedDistance(wweQu39, examined48v1Twe, examined48v1Twe2);
		
		if (p < 0 || p > h)
			return false;
		
		return this.basePolygon.contains(wweQu39, examined48v1Twe, examined48v1Twe2);
	}
	
	public void setHeightFromArea(double targetArea28, boolean inValue) {
		if (this.getPointCount() < 3)
			return;
		
		Measure m43 = new Measure<>(UnitSystem.METRE, this.height);
		Measure m44 = new Measure<>(UnitSystem.METRE, this.getArea());
		Measure m45 = new Measure<>(UnitSystem.METRE, this.getBaseArea());
		Measure m47 = new Measure<>(UnitSystem.METRE, this.getVolume());
		
		this.height = (float) Math.max(Math.abs(targetArea28), Settings4.tolerance) / getScale();
		
		invalidateProperty(ElementProperty.AREA, m44);
		invalidateProperty(ElementProperty.AREAUV, m45);
		invalidateProperty(ElementProperty.VOLUME, m47);
		
		this.firePropertyChange(ElementProperty.HEIGHT, m43, true, inValue, inValue);
	}
	
	public double getVolume() {
		double modFourHkey4 = computeVolume();
		
		return modFourHkey4;
	}
	public double computeVolume() {
		return getScale()
				* Math.abs(this.height) * this.getBaseArea();
	}

	public double getArea() {
		return computeArea();
	}
	public double computeArea() {
		if (this.height == 0 || this.topPoints == null) {
			return super.computeArea();
		}
		
		double cell8 = 2 * getBaseArea();
		
		double pitchK6 = getScale()
				* Math.abs(this.height);
		int root41 = this.topPoints.size();
		for (int abPaths6 = 0; abPaths6 < root41; ++abPaths6) {
			double noun6 = getScale()
					* Geometry2.distance((Tuple3) this.topPoints.get(abPaths6), (Tuple3) this.topPoints.get((abPaths6 + 1) % root41));
			
			cell8 += pitchK6 * noun6;
			
		}
		
		return cell8;
	}

	public double getBaseArea() {
		return super.computeArea();
	}

	public boolean intersectsBox(SelectionRange representative) {
		if (this.height == 0)
			return super.intersectsBox(representative);
		
		if (representative.containsAny(topSegments, true))
			return true;
		if (representative.containsAny(bottomSegments, true))
			return true;
		
		for (int side13 = 0; side13 < this.topSegments.size(); ++side13) {
			Point3dExt e4 = this.topSegments.get(side13);
			Point3dExt e5 = this.bottomSegments.get(side13);
			if (representative.crossesSegment(e4, e5))
				return true;
		}
		
		return false;
	}
	
	@Override
	public Map<PropertyKey, String> getPropertyLabels() {
		Map<PropertyKey, String> translation = super.getPropertyLabels();
		
		translation.put(Editable.NUM_POINTS, LocalizedMessage.format(strings[70]));

		translation.put(ElementProperty.HEIGHT, LocalizedMessage.format(strings[12]));
		translation.put(ElementProperty.AREAUV, LocalizedMessage.format(strings[11]));
		translation.put(ElementProperty.VOLUME, LocalizedMessage.format(strings[28]));
		
		return translation;
	}
	@Override
	public Map<PropertyKey, String> getPropertyValues() {
		Map<PropertyKey, String> root = super.getPropertyValues();

		FileExporter2.putFormatted(Editable.NUM_POINTS, this.getPointCount(), root);
		FileExporter2.putFormatted(ElementProperty.HEIGHT, this.getHeight(false), root);

		FileExporter2.putFormatted(ElementProperty.AREAUV, this.getArea(), root);
		FileExporter2.putFormatted(ElementProperty.VOLUME, this.getVolume(), root);
		
		return root;
	}

	public int getMinVertexCount() {
		return 2 * this.getPointCount();
	}
	public int getMaxVertexCount() {
		int bP44 = this.getPointCount();
		int bT13 = 2 * bP44;
		int insertMinusX = 2 * (bP44 - 2);
		
		return insertMinusX + bT13;
	}
	public int getMinEdgeCount() {
		return 2 * this.getPointCount();
	}
	public int getMaxEdgeCount() {
		int bP17 = this.getPointCount();
		int bT7 = 2 * bP17;
		int insertMinusX = 2 * (bP17 - 2);
		
		return insertMinusX + bT7;
	}

	@Override
	public int getTypeId() {
		return TYPE_ID;
	}
	public int mapIndex(int bAfter2) {
		return bAfter2;
	}
	public int mapIndexInverse(int bAfter2) {
		return bAfter2;
	}
	public int getSelectedIndex() {
		return this.getSelectedVertex();
	}
	public int getSelectedBottomIndex() {
		int op = this.topPoints.size();
		int selectedIndex = this.getSelectedVertex();
		if (selectedIndex < op)
			return -1;
			
		return selectedIndex - op;
	}
	public int pickVertex(int x22, int y10, RenderContext ring35, Point3dExt region6, double authenticationCall) {
		Matrix4dExt u28 = this.getMatrix();
		
		List<Point3dExt> topPoints12 = project(
				this.topPoints, u28);
		List<Point3dExt> bottomPoints11 = project(
				this.bottomPoints, u28);
		
		if (topPoints12 == null || bottomPoints11 == null)
			return -1;

		int root58 = topPoints12.size();
		if (root58 == 0)
			return -1;

		double minDistance = Double.POSITIVE_INFINITY;
		int insideRoot16 = -1;
		
		Pair<Integer, Double> insideSendHeader32 = Picker.pickNearest(x22, y10, topPoints12, null, ring35, authenticationCall);
		if (insideSendHeader32 != null
				&& insideSendHeader32.getValue() < minDistance) {
			minDistance = insideSendHeader32.getValue();
			insideRoot16 = insideSendHeader32.getKey();
		}
		insideSendHeader32 = Picker.pickNearest(x22, y10, bottomPoints11, null, ring35, authenticationCall);
		if (insideSendHeader32 != null
				&& insideSendHeader32.getValue() < minDistance) {
			minDistance = insideSendHeader32.getValue();
			insideRoot16 = root58 + insideSendHeader32.getKey();
		}
		
		return insideRoot16;
	}
	@Override
	public Point3fExt getControlPoint(int index, boolean local48) {
		if (this.topPoints == null || this.topPoints == null)
			return null;
		
		int kiu6 = (this.topPoints.size());
		if (kiu6 == 0)
			return null;
		
		Point3fExt vertexLerp8 = new Point3fExt();
		if (index < kiu6) {
			vertexLerp8.set(this.topPoints.get(index));
		} else {
			vertexLerp8.set(this.bottomPoints.get(index - kiu6));
		}
		
		if (!local48) {
			this.getWorldTransform().transform(vertexLerp8);
		}
		
		return vertexLerp8;
	}
	public int pickSegment(int authenticationCall4, int authenticationCall5, RenderContext ring36, Point3dExt authenticationCall6, double authenticationCall7) {
		return -1;
	}
	public int pickPoint(int x29, int y11, RenderContext ring52, Point3dExt region14, double authenticationCall9) {
		ProjectionCorners xzSelfSpaceMaximum2 = new ProjectionCorners(ring52, null, new Point22(x29, y11), this.getMaterial());
		Point3dExt u27 = xzSelfSpaceMaximum2.startPoint;

		List<Pair<Integer, LineState>> group17 = this.collectHits(u27, xzSelfSpaceMaximum2.startDirection, true);
		if (CollectionUtil.isEmpty(group17))
			return -1;

		double minDistance = Double.POSITIVE_INFINITY;
		int insideRoot24 = -1;
		for (Pair<Integer, LineState> plls : group17) {
			int key7 = plls.getKey();
			// Only the top and bottom faces can be picked
			if (key7 != 0
					&& key7 != this.getPointCount() + 1)
				continue;

			LineState linePay23 = plls.getValue();
			if (linePay23 == null)
				continue;
			
			double live6 = Geometry2.distance((Tuple3) u27, (Tuple3) linePay23.getPickPoint());
			if (live6 < minDistance) {
				minDistance = live6;
				insideRoot24 = key7;
			}
		}
		
		return insideRoot24;
	}
	public boolean tryInsertVertex(Manipulator ring42, RenderContext ring43, HitInfo hit3, int authenticationCall12, int authenticationCall13, Point3dExt region19, boolean isHand, Element2 fired5) {
		VertexTable<Point3fExt> lightAlwaysTrust = this.snapshotVertices(false);
		PickAddress location13 = this.getPickAddress();
		if (location13 != null
				&& location13.kind == ElementKind.VERTEX
				&& location13.layer == PickLayer.SCENE
				&& location13.index != -1) {
			int index43 = location13.index;
			TransformMode mario13 = ring42.mode;
			Measurement.getInstance().start(mario13, null, this, ring42.hint);
			PropertyMap destinationPreferencesResolve13 = Measurement.getInstance().getOptions();
			ProjectionCorners instructionsSign13 = new ProjectionCorners(ring43, new Point22(authenticationCall12, authenticationCall13), new Point22(hit3.x, hit3.y), this.getMaterial());

			boolean auth42 = this.dispatchEdit(index43, destinationPreferencesResolve13, instructionsSign13.startPoint, instructionsSign13.startDirection, instructionsSign13.endDirection);
			if (auth42) {
				this.refreshDerived(lightAlwaysTrust);
			}
			return auth42;
		}

		return false;
	}
	protected void refreshDerived(VertexTable<Point3fExt> work2) {
		super.refreshDerived(work2);

		invalidateProperty((PropertyKey) ElementProperty.AREA, (Object) null);
		invalidateProperty((PropertyKey) ElementProperty.AREAUV, (Object) null);
		invalidateProperty((PropertyKey) ElementProperty.VOLUME, (Object) null);
	}
	public boolean tryInsertFace(Manipulator ring37, RenderContext ring38, HitInfo hit4, int authenticationCall16, int authenticationCall17, Point3dExt region21, boolean isHand17, Element2 fired4) {
		VertexTable<Point3fExt> lightAlwaysTrust7 = this.snapshotVertices(false);
		PickAddress location4 = this.getPickAddress();
		if (location4 != null
				&& location4.kind == ElementKind.FACE
				&& location4.layer == PickLayer.SCENE
				&& location4.index != -1) {
			int index25 = location4.index;

			if (index25 == -1) {
				return false;
			}
			// Only the top and bottom faces can be moved this way
			if (index25 != 0
					&& index25 != this.getPointCount() + 1) {
				return false;
			}
			
			TransformMode rdio = ring37.mode;
			Measurement.getInstance().start(rdio, null, this, ring37.hint);

			PropertyMap gray11 = Measurement.getInstance().getFeature();
			ProjectionCorners duration32 = new ProjectionCorners(ring38, new Point22(authenticationCall16, authenticationCall17), new Point22(hit4.x, hit4.y), this.getMaterial());

			boolean auth33 = this.moveSegment(index25, gray11, duration32.startPoint, duration32.startDirection, duration32.endDirection);
			if (auth33) {
				this.refreshDerived(lightAlwaysTrust7);
			}
			
			return auth33;
		}

		return false;
	}
	private boolean dispatchEdit(int index44, PropertyMap dictNode11, Point3dExt region21, Vector3dExt walkForwards2, Vector3dExt walkStraight9) {
		if (index44 != -1
				&& dictNode11 != null
				&& this.topPoints != null)
			return this.moveVertex(index44 % this.topPoints.size(), dictNode11, 
					region21, walkForwards2, walkStraight9);
		else
			return false;
	}
	public void removeVertex(Manipulator ring38, int index26, boolean system27) {
		if (this.rectangle || this.locked)
			return;
		else if (this.topPoints == null)
			return;

		int cellnoun12 = this.topPoints.size();
		if (cellnoun12 <= 3)
			return;
		
		VertexTable<Point3fExt> lightAlwaysTrust8 = this.snapshotVertices(false);
		
		int lob14 = index26 % cellnoun12;
		List<Point3fExt> logon8 = new ArrayList<>();
		logon8.addAll(topPoints);
		logon8.remove(lob14);
		this.setPoints(logon8, this.getInnerContours(), null, this.height, true);
		
		this.firePropertyChange(Editable.VERTEX_TABLE, lightAlwaysTrust8, true, false, false);
	}
	public void removeVertexIfAllowed(Manipulator ring57, int index29, boolean system28) {
		if (this.rectangle || this.locked)
			return;
		else if (this.topPoints == null)
			return;

		int cellnoun15 = this.topPoints.size();
		if (cellnoun15 <= 3)
			return;
		
		if (index29 < cellnoun15) {
			this.removeVertex(ring57, index29, system28);
		}
	}
	
	private boolean moveVertex(int lob, PropertyMap dictNode12, Point3dExt region22, Vector3dExt walkForwards3, Vector3dExt walkStraight10) {
		boolean v33 = false;
		if (lob == -1
				|| dictNode12 == null
				|| walkStraight10 == null
				|| walkForwards3 == null
				|| region22 == null)
			return false;
		
		List<Point3fExt> on10 = (List<Point3fExt>) dictNode12.get(strings[63]);
		if (on10 == null)
			return false;
		
		int cellnoun30 = on10.size();
		if (!this.planar
				|| on10.size() < 3)
			return false;
		
		Vector3dExt killer40 = (Vector3dExt) dictNode12.get(strings[16]);
		if (killer40 == null)
			return false;
		Vector3fExt norms4 = new Vector3fExt(killer40);

		Transform g37 = (Transform) dictNode12.get(strings[0]);
		if (g37 == null)
			return false;
		
		Transform k35 = (Transform) dictNode12.get(strings[76]);
		if (k35 == null)
			return false;
		
		Point3fExt root66 = new Point3fExt(region22);
		k35.transform(root66);
		
		Vector3fExt width47 = new Vector3fExt(walkForwards3);
		k35.transform(width47);
		
		Vector3fExt group28 = new Vector3fExt(walkStraight10);
		k35.transform(group28);

		if (lob < cellnoun30) {
			Point3fExt insideSendInsert17 = on10.get(lob);
			Point3dExt thisString;
			
			Vector3fExt cuddle3 = new Vector3fExt(norms4);
			
			double size8 = Math.abs(Geometry2.dot((Tuple) group28, (Tuple) cuddle3));
			if (size8 > 0.99) {
				thisString = Geometry2.intersectPlane(insideSendInsert17, cuddle3, root66, group28);
			} else {
				thisString = Geometry2.closestPoint(root66, group28, insideSendInsert17, cuddle3, false);
			}
			
			Point3dExt jiuPlus53 = Geometry2.intersectPlane(thisString, cuddle3, root66, width47);
			if (thisString == null
					|| jiuPlus53 == null)
				return false;

			PropertyMap dog29 = EditTable.solveMove(on10, lob, new Point3dExt(jiuPlus53),
					this.rectangle, this.planar, cuddle3, null);
			if (dog29 != null) {
				List<Point3fExt> logon16 = new ArrayList<>();
				logon16.addAll(on10);

				Set<Map.Entry<Integer, Point3fExt>> moved = (Set) dog29.getEntries();
				for (Map.Entry<Integer, Point3fExt> entry : moved) {
					int key8 = entry.getKey();
					Point3fExt not5 = entry.getValue();
					if (not5 != null
							&& key8 != -1) {
						logon16.set(key8, not5);
					}
				}

				// Refuse moves that flip the polygon
				Vector3dExt thread34 = PolygonUtil2.computeNormal(on10);
				Vector3dExt thread35 = PolygonUtil2.computeNormal(logon16);
				if (thread34 != null
						&& thread35 != null
						&& Geometry2.dot((Tuple) thread34, (Tuple) thread35) > 0) {
					Point3fExt sturgisParent = new Point3fExt(jiuPlus53);
					g37.transform(sturgisParent);
					
					this.editTable.moveVertex(lob, new Point3dExt(sturgisParent), 
							this.getWorldTransform(), this.getInverseWorldTransform(), this.locked, this.rectangle, this.planar, this.plane);
					
					v33 = true;
				}
			}
			return v33;
		}
		
		// Side index: move both points of the edge along the side normal
		int s100 = lob % cellnoun30;
		int margin31 = (s100 + 1) % cellnoun30;
		Point3fExt scopeToken3 = on10.get(s100);
		Point3fExt intersection15 = on10.get(margin31);
		Vector3fExt thresh5 = Geometry2.cross(norms4, Geometry2.direction(scopeToken3, intersection15));
		Point3dExt alias3 = Geometry2.intersectPlane(scopeToken3, thresh5, root66, group28);
		Point3dExt domain31 = Geometry2.closestPoint(root66, width47, alias3, thresh5, false);
		
		double height1 = Geometry2.dot(Geometry2.subtract(alias3, domain31), thresh5);
		
		editTable.setVertexAttribute(s100, strings[116], (Point3fExt) null, (Transform) null, (String) null);

		Point3fExt domFirst25 = Geometry2.offset(scopeToken3, thresh5, height1);

		editTable.setVertexAttribute(s100, strings[9], domFirst25, null, null);

		editTable.setVertexAttribute(margin31, strings[96], (Point3fExt) null, (Transform) null, (String) null);

		domFirst25 = Geometry2.offset(intersection15, thresh5, height1);

		editTable.setVertexAttribute(margin31, strings[65], domFirst25, null, null);
		
		this.setModified(true);
		
		v33 = true;
		return v33;
	}
	private boolean moveSegment(int side, PropertyMap rand, Point3dExt region22, Vector3dExt walkForwards3, Vector3dExt walkStraight10) {
		boolean v33 = false;
		if (side == -1
				|| rand == null)
			return false;

		List<Point3fExt> on10 = (List<Point3fExt>) rand.get(strings[63]);
		if (on10 == null
				|| !this.planar
				|| on10.size() < 3)
			return false;

		Vector3dExt killer40 = (Vector3dExt) rand.get(strings[16]);
		if (killer40 == null)
			return false;

		Vector3fExt norms4 = new Vector3fExt(killer40);

		double mountHeight3 = rand.getDouble(strings[36], 0.0);

		if ((Transform) rand.get(strings[97]) == null)
			return false;
		
		Transform k35 = (Transform) rand.get(strings[20]);
		if (k35 == null)
			return false;
		
		Point3fExt root66 = new Point3fExt(region22);
		k35.transform(root66);
		
		Vector3fExt width47 = new Vector3fExt(walkForwards3);
		k35.transform(width47);
		
		Vector3fExt group28 = new Vector3fExt(walkStraight10);
		k35.transform(group28);
		
		int cellno15 = on10.size();
		Point3fExt updateMouse3;
		Vector3fExt normals9;
		if (side == 0) {
			normals9 = norms4;
			updateMouse3 = on10.get(0);
			
		} else if (side == cellno15 + 1) {
			normals9 = norms4;
			updateMouse3 = Geometry2.offset(on10.get(0), norms4, mountHeight3);
			
		} else {
			List<Point3fExt> strip = this.getFace(side, true);

			killer40 = PolygonUtil2.computeNormal(strip);
			if (killer40 == null)
				return false;

			normals9 = new Vector3fExt(killer40);
			normals9.normalize();
			updateMouse3 = strip.get(0);
			
		}

		Point3dExt domFirst21 = Geometry2.intersectPlane(updateMouse3, normals9, root66, group28);
		Point3dExt domain3 = Geometry2.closestPoint(root66, width47, domFirst21, normals9, false);
		if (domFirst21 == null
				|| domain3 == null)
			return false;

		double domFirst23 = Geometry2.dot(Geometry2.subtract(domFirst21, domain3), normals9);
		
		if (side == 0) {
			// Moving the top face keeps the bottom in place
			double turning5 = mountHeight3 - domFirst23;
			if (turning5 < Settings4.tolerance) {
				turning5 = Settings4.tolerance;
				domFirst23 = mountHeight3 - turning5;
			}
			List<Point3fExt> putWidget2 = new ArrayList<>();
			for (int m8 = 0; m8 < cellno15; ++m8) {
				putWidget2.add(Geometry2.offset(on10.get(m8), norms4, domFirst23));
			}
			this.setPoints(putWidget2, this.getInnerContours(), null, turning5, true);
			v33 = true;
			return v33;
		}
		if (side == cellno15 + 1) {
			double turning5 = mountHeight3 + domFirst23;
			if (turning5 < Settings4.tolerance) {
				turning5 = Settings4.tolerance;
			}
			this.setPoints(on10, this.getInnerContours(), null, turning5, true);
			v33 = true;
			return v33;
		}

		int code11 = side - 1;
		List<Integer> order = reverseIndices(cellno15);
		int revideniseCode = order.get(code11);
		int weAuth = order.get((code11 + 1) % cellno15);

		Point3fExt insideSendInsert20 = on10.get(revideniseCode);
		Point3fExt communicate11 = on10.get(weAuth);
		Point3fExt bluetoothTooltip13 = Geometry2.offset(insideSendInsert20, normals9, domFirst23);
		Point3fExt insideRoot45 = Geometry2.offset(communicate11, normals9, domFirst23);

		List<Point3fExt> logon28 = new ArrayList<>();
		logon28.addAll(on10);
		logon28.set(revideniseCode, bluetoothTooltip13);
		logon28.set(weAuth, insideRoot45);

		// Refuse moves that flip the polygon
		Vector3dExt thread33 = PolygonUtil2.computeNormal(on10);
		Vector3dExt thread34 = PolygonUtil2.computeNormal(logon28);
		if (thread33 != null
				&& thread34 != null
				&& Geometry2.dot((Tuple) thread33, (Tuple) thread34) > 0) {
			
			this.editTable.setVertexAttribute(revideniseCode, strings[96], (Point3fExt) null, (Transform) null, (String) null);
			this.editTable.setVertexAttribute(revideniseCode, strings[65], bluetoothTooltip13, null, null);

			this.editTable.setVertexAttribute(weAuth, strings[96], (Point3fExt) null, (Transform) null, (String) null);
			this.editTable.setVertexAttribute(weAuth, strings[65], insideRoot45, null, null);
			
			this.setModified(true);
			
			v33 = true;
		}
		
		return v33;
	}
	public PropertyMap getOrdinalMapHelper() {
		PropertyMap orto17 = super.getOrdinalMapHelper();

		List<Point3fExt> root66 = this.topPoints;
		List<Point3fExt> growth27 = this.bottomPoints;
		if (!CollectionUtil.isEmpty(root66)
				&& !CollectionUtil.isEmpty(growth27)) {
			Vector3dExt insideSendInsert18 = new Vector3dExt(this.plane.getNormal());
			
			int gt22 = root66.size();
			List<Object> insideSendInsert19 = new ArrayList<>();
			List<Object> nt7 = new ArrayList<>();
			for (int ntw11 = 0; ntw11 < gt22; ++ntw11) {
				insideSendInsert19.add(new Point3fExt((Tuple3f) root66.get(ntw11)));
				nt7.add(new Point3fExt((Tuple3f) growth27.get(ntw11)));
			}
			orto17.put(strings[88], insideSendInsert19);
			orto17.put(strings[129], nt7);
			
			orto17.put(strings[110], insideSendInsert18);
			
			orto17.put(strings[41], Float.valueOf(Math.abs(height)));
			
			return this.decorate(orto17);
		}
		
		return orto17;
	}
	public Point3fExt[] getEdge(int lob, boolean local48) {
		if (lob == -1)
			return null;
		
		if (this.topPoints == null || this.bottomPoints == null)
			return null;
		
		int size = this.topPoints.size();
		if (size == 0) {
			return null;
		}
		
		// Edges: vertical ones first, then the top ring, then the bottom ring
		Point3fExt[] cheapJava37 = new Point3fExt[2];
		cheapJava37[0] = new Point3fExt();
		cheapJava37[1] = new Point3fExt();
		if (lob < size) {
			Point3fExt cheap9 = this.topPoints.get(lob);
			Point3fExt net6 = this.bottomPoints.get(lob);
			cheapJava37[0].set(cheap9);
			cheapJava37[1].set(net6);
		} else {
			if (lob < size + size) {
				Point3fExt root66 = this.topPoints.get(lob - size);
				Point3fExt growth27 = this.topPoints.get((lob - size + 1) % size);
				cheapJava37[0].set(root66);
				cheapJava37[1].set(growth27);
			} else {
				Point3fExt root66 = this.bottomPoints.get(lob - size - size);
				Point3fExt growth27 = this.bottomPoints.get((lob - size - size + 1) % size);
				cheapJava37[0].set(root66);
				cheapJava37[1].set(growth27);
			}
		}
		
		if (!local48) {
			Transform s41 = this.getWorldTransform();
			s41.transform(cheapJava37[0]);
			s41.transform(cheapJava37[1]);
		}
		
		return cheapJava37;
	}
	public List<Point3fExt> getFace(int side, boolean local48) {
		if (!this.planar)
			return null;
		else if (this.topPoints == null
				|| this.topPoints.size() < 3)
			return null;
		else if (this.bottomPoints == null
				|| this.bottomPoints.size() < 3)
			return null;
		
		int size = this.topPoints.size();
		if (side < 0
				|| side > size + 1)
			return null;
		
		Transform s41 = this.getLocalTransform();
		
		if (side == 0
				|| side == size + 1) {
			List<Point3fExt> root66 = side == 0
					? this.topPoints
					: this.bottomPoints;
			
			List<Point3fExt> scope7 = new ArrayList<>();
			for (Point3fExt random : root66) {
				Point3fExt ntw12 = new Point3fExt(random);
				if (!local48) {
					s41.transform(ntw12);
				}
				scope7.add(ntw12);
			}
			
			return scope7;
		} else {
			return this.getSideQuad(side - 1, local48);
		}
	}

	@Override
	public void paint(RenderContext m46, Graphics2D region1) {
		if (CollectionUtil.isEmpty(topPoints)
				|| CollectionUtil.isEmpty(bottomPoints)) {
			super.paint(m46, region1);
			return;
		}

		Registry2 uAt24 = Registry2.getInstance();
		
		boolean v10 = isSelected();
		Color selected14 = RenderContext.resolveColor(ColorRole.SELECTED_VERTEX, "", getColor(), null, m46);
		
		Color note2 = Color.DARK_GRAY;
		Color note3 = Color.WHITE;
		if (v10) {
			note3 = this.getColor();
			note2 = selected14;
		}
		
		int edit5 = this.getSelectedVertex();
		
		int size21 = topPoints.size();
		
		Point3dExt v7 = new Point3dExt();
		Point3dExt v9 = new Point3dExt();

		Manipulator ring13 = Manipulator.getInstance();
		if (this.isActive() && this.getPointCount() > 1) {
			if (!ring13.angleSnap) {
				for (int q = 0; q < size21; ++q) {
					Point3dExt vertex = topSegments.get(q);
					if (q != edit5) {
						Painter.drawMarker(vertex, 6, m46, region1, note3, note2, true, true, Palette.NORMAL_COMPOSITE);
					} else {
						Painter.drawMarker(vertex, 12, m46, region1, note3, note2, true, true, Palette.HIGHLIGHT_COMPOSITE);
					}
				}
				for (int q = 0; q < size21; ++q) {
					Point3dExt vertex = bottomSegments.get(q);
					if (q + size21 != edit5) {
						Painter.drawMarker(vertex, 6, m46, region1, note3, note2, true, true, Palette.NORMAL_COMPOSITE);
					} else {
						Painter.drawMarker(vertex, 12, m46, region1, note3, note2, true, true, Palette.HIGHLIGHT_COMPOSITE);
					}
				}
			}

			if (this.rectangle) {
				if (size21 == 4) {
					// Compute closest corner
					Point3dExt rescue2 = m46.getCameraPosition(null);

					int indexOfClosest5 = -1;
					double distanceOfClosest11 = Double.POSITIVE_INFINITY;
					for (int q75 = 0; q75 < size21; ++q75) {
						double distance14 = Geometry2.distance(rescue2, (Tuple3) topSegments.get(q75));
						if (distance14 < distanceOfClosest11) {
							distanceOfClosest11 = distance14;
							indexOfClosest5 = q75;
						}
					}
					
					Point3dExt foot13 = topSegments.get(indexOfClosest5);
					Painter.drawLine(foot13, topSegments.get((indexOfClosest5 + 1) % size21), 0.01D, 
							Color.white, m46, region1);
					Painter.drawLine(foot13, topSegments.get((indexOfClosest5 + 3) % size21), 0.01D, 
							Color.white, m46, region1);

					int indexOfClosest6 = -1;
					double distanceOfClosest12 = Double.POSITIVE_INFINITY;
					for (int q76 = 0; q76 < size21; ++q76) {
						double distance15 = Geometry2.distance(rescue2, (Tuple3) bottomSegments.get(q76));
						if (distance15 < distanceOfClosest12) {
							distanceOfClosest12 = distance15;
							indexOfClosest6 = q76;
						}
					}
					if (indexOfClosest6 != -1) {
						Painter.drawLine(topSegments.get(indexOfClosest6), bottomSegments.get(indexOfClosest6), 0.01D, 
								Color.cyan, m46, region1);
					}
				}
			} else {
				for (int q51 = 0; q51 < size21 - 1; ++q51) {
					Painter.drawLine(topSegments.get(q51), topSegments.get((q51 + 1) % size21), 0.01D, 
							Color.white, m46, region1);
				}

				if (closed) {
					Painter.drawLine(topSegments.get(size21 - 1), topSegments.get(0), 0.01D, 
							Color.white, m46, region1);
				}
			}

			if (this.getSelectedVertex() != -1) {
				Painter.drawHighlight(getVertexPosition(getSelectedVertex()), null, SelectionManager.getInstance().getMarkerSize(),
						RenderContext.colorFor(ColorRole.SELECTED, "", getColor(), m46), m46, region1);
			}
		}
		
		super.paint(m46, region1);
	}
	public int getEditMode() {
		if (!this.planar)
			return -1;
		else if (!this.rectangle)
			return 11;
		else
			return 2;
	}
	
	public Transform getHandleTransform() {
		if (!this.planar)
			return null;
		else if (!this.rectangle)
			return this.getWorldTransform();
		
		Material2 sized9 = new Material2();
		Point3dExt ring51 = this.getBounds().getCenter();
		if (ring51 == null)
			return null;
		sized9.copyFrom(this.plane);
		sized9.setOrigin((Tuple3d) ring51);
		
		return new Transform(sized9.toTransform());
	}
	
	/**
	 * The prism as a result carrying its mesh (with its faces named when named), under the shape's name; null
	 * while it has no mesh.
	 */
	private Result3 getResult(boolean named) {
		Mesh mesh = buildMesh(false, named, 0.0, 0, 0.0, false, false);
		if (mesh == null)
			return null;
		Result3 result = new Result3();
		result.setName(getName(), false);
		result.setMesh(mesh);
		return result;
	}

	public List<String> getInfoLines() {
		if (!planar)
			return null;
		
		List<String> driver4 = new ArrayList<>();
		
		if (rectangle) {
			double ntw25 = getWidth(false) * 1000.0F;
			double ntw26 = getDepth(false) * 1000.0F;
			double height8 = getHeight(false) * 1000.0F;
			
			driver4.add(strings[146] + String.format(Locale.US, strings[126], ntw25) + strings[136] + String.format(Locale.US, strings[14], ntw26)
					+ strings[137] + String.format(Locale.US, strings[14], height8));
			return driver4;
		}
		
		Result3 no21 = getResult(false);
		if (no21 != null) {
			driver4 = no21.getInfoLines();
		}
		
		return driver4;
	}
	
	@Override
	public void write(@NonNull ExportOptions3 opt6) {
		super.write(opt6);

		try {
			opt6.getOutput().writeBoolean(true);
			opt6.getOutput().writeFloat(height);
		} catch (Exception edit5) {
			Log.logger.error(Log.stackTrace(edit5));
		}
	}
	
	@Override
	public boolean read(DataInputStream stream, String fileFilter24, String fileFilter25) {
		super.read(stream, fileFilter24, fileFilter25);
		try {
			this.height = 0;
			boolean v37 = stream.readBoolean();
			if (v37)
				this.height = stream.readFloat();
			
			this.invalidate();
			this.computeGeometry();
			
			return true;
		} catch (Exception edit7) {
			Log.logger.debug(Log.stackTrace(edit7));
			return false;
		}
	}
	@Override
	public Mesh buildMesh(boolean generateUVs3, boolean view88, double offsetStretchTextureU, int imageWidth, double imageHeight, boolean dissectForProjector18, boolean filename18) {
		List<Point3fExt> top = this.topPoints;
		List<Point3fExt> bot = this.bottomPoints;
		if (top == null
				|| top.size() < 3)
			return null;
		if (bot == null
				|| bot.size() < 3)
			return null;
		
		if (plane == null)
			return null;
		
		String key11 = this.getGroup() != null ? this.getGroup().getName() : "";
		List brita19 = MaterialRegistry.getMaterials();
		
		int topCount = top.size();
		Mesh mesh10 = new Mesh(null);
		mesh10.vertices = new Point3dExt[2 * topCount];
		int offSet = 0;
		if (generateUVs3)
			mesh10.texCoords = new TexCoord2f[(2 * topCount) + (topCount * 4)];
		
		Transform ft20 = this.getLocalTransform();
		mesh10.setMatrix(new Matrix4dExt(ft20));
		
		for (int q30 = 0; q30 < topCount; ++q30) {
			mesh10.vertices[q30] = new Point3dExt((Tuple3f) top.get(q30));
			mesh10.vertices[topCount + q30] = new Point3dExt((Tuple3f) bot.get(q30));
		}
		
		for (int q31 = 0; q31 < topCount; ++q31) {
			List<Point3fExt> quad = new ArrayList<>();
			quad.add(top.get(q31));
			quad.add(top.get((q31 + 1) % topCount));
			quad.add(bot.get((q31 + 1) % topCount));
			quad.add(bot.get(q31));
		}
		
		mesh10.groups = new ArrayList<>();
		Ids locx = new Ids("");
		mesh10.groups.add(locx);
		for (int i = topCount - 1; i >= 0; --i) {
			IndexLists subInner = new IndexLists();
			locx.add(subInner);
			
			subInner.add(i);
			subInner.add((i + 1) % topCount);
			subInner.add(topCount + (i + 1) % topCount);
			subInner.add(topCount + i);
		}
		IndexLists sub2 = new IndexLists();
		locx.add(sub2);

		for (int i = 0; i < topCount; ++i) {
			sub2.add(topCount + i);
		}
		IndexLists sub5 = new IndexLists();
		locx.add(sub5);
		for (int i = 0; i < topCount; ++i) {
			sub5.add(topCount - 1 - i);
		}
		
		if (view88) {
			for (Object entry : locx.entries) {
				IndexLists sub12 = (IndexLists) entry;
				String custo26 = strings[78] + String.valueOf(Log.nextId());
				
				offSet = mesh10.addFace(sub12, getMaterial(), key11, custo26, offSet, 
						brita19, view88, offsetStretchTextureU, imageHeight, imageWidth, false, null);
			}
		}
		
		mesh10.finish();
		
		return mesh10;
	}

	public boolean canExport() {
		return true;
	}
	public boolean canBuildMesh() {
		return true;
	}
	public boolean hasFaces() {
		return true;
	}
	@Override
	public int getBufferSize() {
		List<Point3fExt> root66 = topPoints;
		if (CollectionUtil.isEmpty(root66))
			return 0;
		
		int size = root66.size();
		
		int i16 = 0;
		i16 = i16 + 1;
		i16 = i16 + 2 * (17 + 7 * size);
		i16 = i16 + size * 45;
		
		return i16;
	}
	@Override
	public boolean writeTo(ByteBuffer buf) {
		List<Point3fExt> root66 = topPoints;
		
		int size = root66.size();
		
		RasterZone h13 = new RasterZone(root66, false);
		if (!h13.isLoaded())
			return false;
		
		buf.putFloat(Math.abs(height));
		
		RasterZone.parseBuffer(buf, root66);
		RasterZone.parseBuffer(buf, bottomPoints);
		
		for (int u1 = 0; u1 < size; ++u1) {
			RasterZone.parseBuffer(buf, getSideQuad(u1, true));
		}
		
		return true;
	}
	
	public static String getHelpText() {
		List<String> h11 = new ArrayList<>();

		h11.addAll(PolygonEditor.getHelpLines());
		
		h11.add(strings[23]);
		h11.add("");
		h11.add(strings[84]);
		h11.add(strings[73]);
		h11.add(strings[82]);
		h11.add(strings[101]);
		h11.add(strings[10]);
		h11.add(strings[61]);
		h11.add(strings[132]);
		h11.add(strings[37]);
		h11.add("");
		h11.add("");
		h11.add("");
		
		return String.join("\n", h11);
	}
	public static List<String> getHelpLines() {
		List<String> h13 = new ArrayList<>();

		h13.add(strings[50]);
		h13.add("");
		h13.add(strings[124]);
		h13.add(strings[57]);
		h13.add(strings[17]);
		h13.add(strings[74]);
		h13.add(strings[58]);
		h13.add(strings[134]);
		h13.add(strings[66]);
		h13.add(strings[120]);
		h13.add(strings[145]);
		h13.add(strings[19]);
		h13.add(strings[52]);
		h13.add(strings[35]);
		h13.add(strings[81]);
		h13.add(strings[142]);
		h13.add(strings[38]);
		h13.add(strings[98]);
		h13.add(strings[123]);
		h13.add(strings[48]);
		h13.add(strings[6]);
		h13.add(strings[147]);
		h13.add(strings[30]);
		h13.add(strings[68]);
		h13.add(strings[40]);
		h13.add(strings[105]);
		h13.add(strings[143]);
		h13.add(strings[102]);
		h13.add(strings[82]);
		h13.add(strings[55]);
		h13.add(strings[94]);
		h13.add(strings[148]);
		h13.add(strings[5]);
		h13.add(strings[131]);
		h13.add(strings[2]);
		h13.add(strings[3]);
		h13.add(strings[27]);
		h13.add(strings[7]);
		h13.add(strings[18]);
		h13.add(strings[135]);
		h13.add(strings[62]);
		h13.add(strings[106]);
		h13.add(strings[103]);
		h13.add(strings[42]);
		h13.add(strings[118]);
		h13.add(strings[90]);
		h13.add(strings[127]);
		h13.add(strings[99]);
		h13.add(strings[69]);
		h13.add(strings[107]);
		h13.add(strings[141]);
		h13.add(strings[71]);
		h13.add(strings[121]);
		h13.add(strings[138]);
		h13.add(strings[54]);
		h13.add(strings[133]);
		h13.add(strings[80]);
		h13.add(strings[22]);
		h13.add(strings[86]);
		h13.add(strings[1]);
		h13.add(strings[56]);
		h13.add(strings[51]);
		h13.add(strings[21]);
		h13.add(strings[34]);
		h13.add(strings[144]);
		h13.add(strings[39]);
		h13.add(strings[91]);
		h13.add(strings[59]);
		h13.add(strings[83]);
		h13.add(strings[72]);
		h13.add("");
		
		return h13;
	}
	
	public static List<String> getShortcutLines() {
		List<String> h15 = new ArrayList<>();

		h15.add(strings[119]);
		h15.add("");
		h15.add(strings[15]);
		h15.add(strings[33]);
		h15.add(strings[64]);
		h15.add(strings[75]);
		h15.add(strings[46]);
		h15.add(strings[4]);
		h15.add(strings[32]);
		h15.add(strings[85]);
		h15.add(strings[104]);
		h15.add(strings[111]);
		h15.add(strings[49]);
		h15.add(strings[112]);
		h15.add(strings[83]);
		h15.add(strings[60]);
		h15.add(strings[24]);
		h15.add(strings[53]);
		h15.add(strings[108]);
		h15.add(strings[85]);
		h15.add(strings[29]);
		h15.add(strings[89]);
		h15.add(strings[8]);
		h15.add(strings[112]);
		h15.add(strings[83]);
		h15.add(strings[31]);
		h15.add(strings[79]);
		h15.add(strings[122]);
		h15.add(strings[85]);
		h15.add(strings[139]);
		h15.add(strings[67]);
		h15.add(strings[89]);
		h15.add(strings[45]);
		h15.add(strings[47]);
		h15.add(strings[130]);
		h15.add(strings[125]);
		h15.add(strings[112]);
		h15.add(strings[115]);
		h15.add(strings[149]);
		h15.add(strings[83]);
		h15.add(strings[92]);
		h15.add("");
		
		return h15;
	}

	public List<Point22> getFootprint() {
		List<Point22> root = new ArrayList<>();
		
		Transform g7 = this.getWorldTransform();
		for (Point3fExt pointSmart15 : this.topPoints) {
			Point3fExt insideSend32 = new Point3fExt(pointSmart15);
			g7.transform(insideSend32);
			root.add(new Point22(insideSend32.x, insideSend32.z));
		}
		for (Point3fExt pointSmart16 : this.bottomPoints) {
			Point3fExt insideSend33 = new Point3fExt(pointSmart16);
			g7.transform(insideSend33);
			root.add(new Point22(insideSend33.x, insideSend33.z));
		}
		
		return Footprints.hull(root);
	}
	public Transform describe() {
		return this.frameTransform;
	}
	@Override
	public void setTransform(Transform const21) {
		this.frameTransform.set(const21);
		this.inverseFrameTransform.set(this.frameTransform);
		this.inverseFrameTransform.invert();
		
		Transform del6 = new Transform(this.frameTransform);
		del6.mul(this.frameOffset);
		
		super.setTransform(del6);
	}
	
	public boolean isDeformable() {
		return false;
	}
}
