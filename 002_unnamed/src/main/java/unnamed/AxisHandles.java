package unnamed;

import geometry.Color3f2;
import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Tuple3;
import geometry.Tuple;
import geometry.Vector3dExt;
import geometry.Vector3fExt;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.TransparencyAttributes;
import org.jogamp.vecmath.Tuple3d;

/**
 * Axis handles to pick and rotate a local coordinate frame.
 */
public class AxisHandles extends Gizmo {
	private static final double unselectedThickness = .05f;
	private static final double selectedThickness = .2f;
	private static final String[] stringTable;

	static {
		String[] table = new String[18];
		int index = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0006';
		int pos = -1;
		decode:
		while (true) {
			int key = 19;
			pos++;
			String raw = encoded.substring(pos, pos + chunkLength);
			int mode = -1;
			while (true) {
				char[] work = raw.toCharArray();
				int charIndex = 0;
				do {
					int mask;
					switch (charIndex % 7) {
						case 0:
							mask = 87;
							break;
						case 1:
							mask = 19;
							break;
						case 2:
							mask = 113;
							break;
						case 3:
							mask = 62;
							break;
						case 4:
							mask = 76;
							break;
						case 5:
							mask = 51;
							break;
						default:
							mask = 58;
							break;
					}
					work[charIndex] = (char) (work[charIndex] ^ (key ^ mask));
					charIndex++;
				} while (charIndex < work.length);

				String str = new String(work).intern();
				switch (mode) {
					case 0:
						table[index++] = str;
						if ((pos += chunkLength) < encodedLength) {
							chunkLength = encoded.charAt(pos);
							break;
						}
						stringTable = table;
						break decode;
					default:
						table[index++] = str;
						if ((pos += chunkLength) < encodedLength) {
							chunkLength = encoded.charAt(pos);
							continue decode;
						}
						encoded = "";
						encodedLength = "".length();
						chunkLength = '\u0011';
						pos = -1;
						break;
				}

				key = 103;
				pos++;
				raw = encoded.substring(pos, pos + chunkLength);
				mode = 0;
			}
		}
	}

	// builds the scene graph of the axis handles
	public static BranchGroup buildGizmo(Material2 stated, double augmentation, Color3f2 color1, Color3f2 color2, Color3f2 color3, boolean draw1, boolean draw2, boolean draw3, Object selected, RenderContext qs) {
		String[] names = Element2.names();
		BranchGroup handleGroup = new BranchGroup();
		String[] nameState = names;
		handleGroup.setPickable(true);
		handleGroup.setCapability(BranchGroup.ALLOW_DETACH);
		Measurement defs = Measurement.getInstance();
		Point3fExt cen = defs.getSource() != null ? defs.getSource().origin() : stated.origin();
		Vector3fExt bodyAxisX = stated.xAxis();
		Vector3fExt bodyAxisY = stated.yAxis();
		Vector3fExt bodyAxisZ = stated.zAxis();
		Transform pose = CoordTransform.fromAxes((Tuple3) cen, (Tuple) bodyAxisX, (Tuple) bodyAxisY, (Tuple) bodyAxisZ);
		Transform3D glt = new Transform3D();
		glt.set(pose);
		glt.setScale(new Vector3dExt(augmentation, augmentation, augmentation));
		TransformGroup centering = new TransformGroup(glt);
		centering.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		centering.setCapability(Group.ALLOW_CHILDREN_WRITE);
		handleGroup.addChild(centering);
		String objName = selected != null ? (String) selected : null;
		int cepp = 0;
		int drawCenter = 1;
		String[] table = stringTable;
		Object cylinder = Nodes.load(table[15]);
		if (draw2) {
			ColorRole role;
			double scaleFactor;
			int drawShaft;
			if (table[0].equals(objName)) {
				role = ColorRole.SELECTED;
				scaleFactor = selectedThickness;
				Manipulator.drawPointVector(handleGroup, cen, bodyAxisY, AppearanceStyles.whiteColor, table[6], qs, true, true, "");
				drawShaft = 1;
				drawCenter = 0;
				if (nameState != null) {
					role = ColorRole.UNSELECTED;
					scaleFactor = unselectedThickness;
					drawShaft = objName == null || objName.equals("") ? 1 : 0;
				}
			} else {
				role = ColorRole.UNSELECTED;
				scaleFactor = unselectedThickness;
				drawShaft = objName == null || objName.equals("") ? 1 : 0;
			}

			if (drawShaft != 0) {
				Appearance clr = RenderContext.makeAppearance(role, table[14], "", null, AppearanceStyles.presetColorOf(color2), qs, true);
				Shape3D shaft = Nodes.createShape(cylinder, clr);
				Transform3D scaler = new Transform3D();
				scaler.setScale(new Vector3dExt(1.0, scaleFactor, 1.0));
				TransformGroup scaleGroup = new TransformGroup(scaler);
				scaleGroup.addChild(shaft);
				centering.addChild(scaleGroup);
				Material2 coneSpec = new Material2();
				coneSpec.setAxis((Tuple) Geometry2.yAxis(), false);
				centering.addChild(GeometryBuilder.solid(GeometryBuilder.cone(coneSpec, 1.0, 64), true, color2, 0.0F, clr, true));
			}
		}

		if (draw1) {
			ColorRole role;
			double scaleFactor;
			int drawShaft;
			if (table[12].equals(objName)) {
				role = ColorRole.SELECTED;
				scaleFactor = selectedThickness;
				Manipulator.drawPointVector(handleGroup, cen, bodyAxisX, AppearanceStyles.whiteColor, table[2], qs, true, true, "");
				drawShaft = 1;
				drawCenter = 0;
				if (nameState != null) {
					role = ColorRole.UNSELECTED;
					scaleFactor = unselectedThickness;
					drawShaft = objName == null || objName.equals("") ? 1 : 0;
				}
			} else {
				role = ColorRole.UNSELECTED;
				scaleFactor = unselectedThickness;
				drawShaft = objName == null || objName.equals("") ? 1 : 0;
			}

			if (drawShaft != 0) {
				Appearance clr = RenderContext.makeAppearance(role, table[3], "", null, AppearanceStyles.presetColorOf(color1), qs, true);
				Shape3D shaft = Nodes.createShape(cylinder, clr);
				Transform3D rotZ90 = new Transform3D();
				rotZ90.rotZ(Math.PI / 2.);
				rotZ90.setScale(new Vector3dExt(1.0, scaleFactor, 1.0));
				TransformGroup xGroup = new TransformGroup(rotZ90);
				xGroup.addChild(shaft);
				centering.addChild(xGroup);
				Material2 coneSpec = new Material2();
				coneSpec.setAxis((Tuple) Geometry2.xAxis(), false);
				centering.addChild(GeometryBuilder.solid(GeometryBuilder.cone(coneSpec, 1.0, 64), true, color1, 0.0F, clr, true));
			}
		}

		if (draw3) {
			ColorRole role;
			double scaleFactor;
			int drawShaft;
			if (table[5].equals(objName)) {
				role = ColorRole.SELECTED;
				scaleFactor = selectedThickness;
				Manipulator.drawPointVector(handleGroup, cen, bodyAxisZ, AppearanceStyles.whiteColor, table[11], qs, true, true, "");
				drawShaft = 1;
				drawCenter = 0;
				if (nameState != null) {
					role = ColorRole.UNSELECTED;
					scaleFactor = unselectedThickness;
					drawShaft = objName == null || objName.equals("") ? 1 : 0;
				}
			} else {
				role = ColorRole.UNSELECTED;
				scaleFactor = unselectedThickness;
				drawShaft = objName == null || objName.equals("") ? 1 : 0;
			}

			if (drawShaft != 0) {
				Appearance clr2 = RenderContext.makeAppearance(role, table[3], "", null, AppearanceStyles.presetColorOf(color3), qs, true);
				Shape3D cylinderShape = Nodes.createShape(cylinder, clr2);
				Transform3D rotX90 = new Transform3D();
				rotX90.rotX(Math.PI / 2.);
				rotX90.setScale(new Vector3dExt(1.0, scaleFactor, 1.0));
				TransformGroup zGroup = new TransformGroup(rotX90);
				zGroup.addChild(cylinderShape);
				centering.addChild(zGroup);
				Material2 coneSpec = new Material2();
				coneSpec.setAxis((Tuple) Geometry2.zAxis(), false);
				centering.addChild(GeometryBuilder.solid(GeometryBuilder.cone(coneSpec, 1.0, 64), true, color3, 0.0F, clr2, true));
			}
		}

		if (drawCenter != 0) {
			ColorRole ballRole = ColorRole.SELECTED;
			Appearance ballAppearance = RenderContext.makeAppearance(ballRole, table[16], "", null, AppearanceStyles.whiteColor, qs, true);
			TransparencyAttributes attrs = new TransparencyAttributes();
			attrs.setTransparencyMode(TransparencyAttributes.FASTEST);
			attrs.setTransparency(0.6F);
			ballAppearance.setTransparencyAttributes(attrs);
			Shape3D ball = new Shape3D();
			Nodes.attachGeometry(ball, Nodes.load(table[10]));
			ball.setAppearance(ballAppearance);
			Transform3D tA = new Transform3D();
			tA.setScale(new Vector3dExt(0.99, 0.99, 0.99));
			TransformGroup solidTeg = new TransformGroup(tA);
			solidTeg.addChild(ball);
			centering.addChild(solidTeg);
		}

		return handleGroup;
	}

	@Override
	public Matrix4dExt updateTransform(Measurement defs, RenderContext qs, Point22 handedness, Point22 lastPoint, boolean draw1, boolean draw2, boolean draw3) {
		Matrix4dExt t4 = new Matrix4dExt();
		t4.setIdentity();
		if (!defs.active) {
			return t4;
		} else {
			if (qs == null) {
				return t4;
			} else {
				NamedSetting reaction = intersect(defs.getSource(), defs.transform, scaleFor(qs), qs, handedness, lastPoint, draw1, draw2, draw3);
				if (reaction == null) {
					return t4;
				} else {
					defs.styleName = reaction.getName();
					if (reaction.getKind() != null && reaction.getStart() != null) {
						Material2 bodyStated = new Material2();
						bodyStated.setOrigin((Tuple3d) reaction.getEnd());
						bodyStated.setAxis(reaction.getKind(), false);
						ProjectionCorners projection = new ProjectionCorners(qs, lastPoint, handedness, defs.transform);
						Point3dExt vp0 = projection.startPoint;
						Vector3dExt vp1 = projection.startDirection;
						Measurement target = computeAlignment(bodyStated, reaction.getStart(), vp0, vp1, 0.0);
						defs.pointA = target.pointA;
						defs.pointB = target.pointB;
						defs.vectorA = target.vectorA;
						defs.vectorB = target.vectorB;
						defs.thickness = target.thickness;
						t4 = target.getPlane();
					}

					defs.setPlane(t4);
					return t4;
				}
			}
		}
	}

	@Override
	public NamedSetting intersect(Material2 stated, AppConfig agencyT2, float escapistWeight, RenderContext qs, Point22 handedness, Point22 lastPoint, boolean draw1, boolean draw2, boolean draw3) {
		String[] names = Element2.names();
		Point3fExt cen = stated.origin();
		String[] nameState = names;
		ProjectionCorners projection = new ProjectionCorners(qs, lastPoint, handedness, agencyT2);
		Point3dExt startPoint = projection.startPoint;
		Point3dExt endPoint = projection.endPoint;
		Point3dExt farPoint = Geometry2.farPoint((Tuple3) endPoint, (Tuple) projection.endDirection);
		Point3dExt centerPnt3D = new Point3dExt(cen);
		Vector3dExt dirX = stated.xDir();
		Vector3dExt dirY = stated.yDir();
		Vector3dExt dirZ = stated.zDir();
		double tolerance = 0.05;
		double handleRadius = selectedThickness * scaleFor(qs);
		double scale = scaleFor(qs);
		Point3dExt hitZ = Intersector.hitPoint(centerPnt3D, dirZ, scale, handleRadius, endPoint, farPoint, false, tolerance);
		Point3dExt hitY = Intersector.hitPoint(centerPnt3D, dirY, scale, handleRadius, endPoint, farPoint, false, tolerance);
		Point3dExt hitX = Intersector.hitPoint(centerPnt3D, dirX, scale, handleRadius, endPoint, farPoint, false, tolerance);
		if (qs != null) {
			Listenable listenable = qs.getListenable();
			if (listenable != null && listenable.getViewType() != Attachment2.TOP_VIEW) {
				if (hitZ != null && !draw3) {
					Log.logger.error(stringTable[13]);
				}

				if (hitY != null && !draw2) {
					Log.logger.error(stringTable[17]);
				}

				if (hitX != null && !draw1) {
					Log.logger.error(stringTable[8]);
				}
			}
		}

		Vector3fExt axis = null;
		Point3dExt hit = null;
		double nearest = Double.POSITIVE_INFINITY;
		String handleName = null;
		if (hitZ != null && draw3) {
			double distance = Geometry2.distance((Tuple3) startPoint, (Tuple3) hitZ);
			if (distance < nearest) {
				axis = stated.zAxis();
				hit = hitZ;
				nearest = distance;
				handleName = stringTable[7];
			}
		}

		if (hitY != null && draw2) {
			double distance = Geometry2.distance((Tuple3) startPoint, (Tuple3) hitY);
			if (distance < nearest) {
				axis = stated.yAxis();
				hit = hitY;
				nearest = distance;
				handleName = stringTable[1];
			}
		}

		if (hitX != null && draw1) {
			double distance = Geometry2.distance((Tuple3) startPoint, (Tuple3) hitX);
			if (distance < nearest) {
				axis = stated.xAxis();
				hit = hitX;
				nearest = distance;
				handleName = stringTable[4];
			}
		}

		if (handleName == null) {
			return null;
		} else {
			if (Listenable.debugEnabled) {
				Log.logger.debug(new StringBuilder(stringTable[9]).append(handleName).toString());
			}

			NamedSetting setting = new NamedSetting(handleName, axis, hit, centerPnt3D, nearest);
			if (nameState != null) {
				int count = Counter2.readCount();
				count += 1;
				Counter2.writeCount(count);
			}

			return setting;
		}
	}

	/**
	 * Initialises the settings from a picked mesh point and a direction.
	 */
	@Override
	public void initFromMesh(ActiveTarget activeTarget, Vector3dExt direction, double thickness, Measurement defs) {
		defs.thickness = thickness;
		Point3dExt start = new Point3dExt(activeTarget.getPoint());
		Vector3fExt normal = new Vector3fExt(direction);
		defs.setPlane(CoordTransform.rotation(new Vector3dExt(normal), defs.thickness, start));
		defs.pointA = start;
		defs.pointB = start;
		defs.vectorA = null;
		defs.vectorB = new Vector3dExt(normal);
	}

	/**
	 * compute alignment manipulator
	 *
	 * @param stated
	 *            origin to align
	 * @param an
	 *            point to align
	 * @param startOfView3D
	 *            start of view vector
	 * @param baseVector3D
	 *            direction of view vector
	 * @param augmentation
	 *            fixed increment to round to, in radians
	 * @return recomputed settings
	 */
	public static Measurement computeAlignment(Material2 stated, Point3dExt an, Point3dExt startOfView3D, Vector3dExt baseVector3D, double augmentation) {
		Measurement defs = new Measurement();
		Point3fExt cen = stated.origin();
		String[] names = Element2.names();
		Vector3fExt normalAxis = stated.zAxis();
		String[] state = names;
		Point3dExt ctr1Pnt = stated.toLocal(an);
		Point3dExt an1Pnt = new Point3dExt(stated.planePoint(ctr1Pnt.x, ctr1Pnt.y, 0.0));
		Vector3dExt refVector = Geometry2.directionFrom(cen, Geometry2.intersectPlane(cen, normalAxis, startOfView3D, baseVector3D));
		Vector3dExt an1Vec = Geometry2.directionFrom(cen, an1Pnt);
		Vector3dExt an1Perp = Geometry2.cross(normalAxis, an1Vec);
		double cosine = Geometry2.dot((Tuple) refVector, (Tuple) an1Vec);
		double side = Geometry2.dot((Tuple) refVector, (Tuple) an1Perp);
		Point3dExt baseVector2D = Geometry2.farPoint((Tuple3) cen, (Tuple) refVector);
		double angleAbs = Math.acos(cosine);
		double angle = side > 0.0 ? angleAbs : -angleAbs;
		if (augmentation != 0.0) {
			angle = Math.round(angle / augmentation) * augmentation;
		}

		Matrix4dExt l1To0 = CoordTransform.rotation(normalAxis, angle, cen);
		defs.pointA = an1Pnt;
		defs.pointB = baseVector2D;
		defs.vectorA = null;
		defs.vectorB = new Vector3dExt(normalAxis);
		defs.thickness = angle;
		defs.setPlane(l1To0);
		defs.styleName = stringTable[5];
		defs.setSource(stated);
		if (Counter2.peekCount() == 0) {
			Element2.setNames(new String[2]);
		}

		return defs;
	}
}
