/*
 * Holds one route result (waypoints, start and end scores, a Projector profile and edge points)
 * along with two source/target path pairs. The setters only store the paths. The getters pass the
 * stored pair to ImageRef.open on each call.
 */
package unnamed;

import app.graphics.ImageRef;
import geometry.Point3;
import geometry.Point3dExt;

import java.nio.file.Path;
import java.util.List;

public class RouteRecord {

	
	public List<Point3dExt> waypoints;
	
	public double startScore;
	
	public double endScore;
	
	public Projector profile;
	
	public List<Point3> edges;
	
	private Path sourcePath;
	
	private Path altSourcePath;
	
	private Path targetPath;
	
	private Path altTargetPath;
	
	/**
	 * Every field starts as null or zero, so calling getPaths or getAltPaths before the matching
	 * setter passes two nulls to ImageRef.open.
	 */
	public RouteRecord() {
		waypoints = null;
		startScore = 0;
		endScore = 0;
		profile = null;
		edges = null;
		sourcePath = null;
		altSourcePath = null;
		targetPath = null;
		altTargetPath = null;
	}
	
	public void setPaths(Path source , Path target) {
		sourcePath = source;
		targetPath = target;
	}
	
	public void setAltPaths(Path source , Path target) {
		altSourcePath = source;
		altTargetPath = target;
	}
	
	public ImageRef getPaths() {
		return ImageRef.open(sourcePath , targetPath);
	}
	
	public ImageRef getAltPaths() {
		return ImageRef.open(altSourcePath , altTargetPath);
	}
	
}
