import app.layer.ClipMode;

import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.awt.Color;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.util.Pair;

import org.jogamp.vecmath.Tuple3d;
import unnamed.*;

/**
 * Implements a background task that builds the beams of three layers of the material model.
 */
class LayeredModelBuildTask extends BackgroundTask {

  /**
   * The task scene.
   */
  private final BaseTask scene;

  /**
   * The model width.
   */
  private final double width;

  /**
   * The model height.
   */
  private final double height;

  /**
   * TRUE to use coarser settings and clip the generated beams.
   */
  private final boolean optimize;

  /**
   * The engine that is prepared before the layers are built.
   */
  private final BoundingBox2 engine;

  /**
   * A part of the total number of progress steps.
   */
  private final int baseSteps;

  /**
   * A part of the total number of progress steps.
   */
  private final int extraSteps;

  /**
   * A part of the total number of progress steps.
   */
  private final int finalSteps;

  /**
   * The material model being updated.
   */
  private final Material3 model;

  /**
   * An array of names for each layer in the output structure.
   */
  private final String[] layerNames;

  /**
   * Supplies the bounds of the created layers.
   */
  private final Analysis2 parameters;

  /**
   * An array of colors that depict different layers of the output structure.
   */
  private final Color[] layerColors;

  /**
   * The direction along which the candidates of each layer are placed.
   */
  private final Vector3dExt[] origins;

  /**
   * The number of candidates to sample for each layer.
   */
  private final int[] counts;

  /**
   * The position of the first candidate of each layer.
   */
  private final Point3dExt[] points;

  /**
   * The spacing between candidates.
   */
  private final double spacing;

  /**
   * The first direction set on each layer's candidates.
   */
  private final Vector3dExt[] startDirs;

  /**
   * The second direction set on each layer's candidates.
   */
  private final Vector3dExt[] endDirs;

  /**
   * The radii of each layer's candidates.
   */
  private final Vector3dExt[] radii;

  /**
   * The output directory to store analysis data.
   */
  private final Path outputPath;

  /**
   * The minimum size passed to cluster sampling.
   */
  private final double minSize;

  /**
   * The maximum size passed to cluster sampling.
   */
  private final double maxSize;

  /**
   * The minimum length to use when computing paths.
   */
  private final double minLength;

  /**
   * The maximum length to use when computing paths.
   */
  private final double maxLength;

  private static final String[] STRINGS;

  // Decodes the strings used by this class.
  static {
    String[] strings = new String[14];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int segmentLength = 4;
    int position = -1;
    int key = 28;
    boolean lastBlock = false;
    while (true) {
      position++;
      char[] chars = data.substring(position, position + segmentLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 97;
            break;
          case 1:
            mask = 68;
            break;
          case 2:
            mask = 14;
            break;
          case 3:
            mask = 110;
            break;
          case 4:
            mask = 101;
            break;
          case 5:
            mask = 10;
            break;
          default:
            mask = 25;
            break;
        }
        chars[index] = (char)(chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      strings[count++] = new String(chars).intern();
      position += segmentLength;
      if (position < dataLength) {
        segmentLength = data.charAt(position);
      } else if (lastBlock) {
        break;
      } else {
        // Continue with the second encoded block.
        data = "";
        dataLength = data.length();
        segmentLength = 7;
        position = -1;
        key = 18;
        lastBlock = true;
      }
    }
    STRINGS = strings;
  }

  /**
   * Class constructor.
   *
   * @param progressPanel a progress bar to display task progress.
   * @param scene         the scene passed to the clip rule.
   * @param width         the model width.
   * @param height        the model height.
   * @param optimize      TRUE to use coarser settings and clip the generated beams.
   * @param engine        the engine prepared before the layers are built.
   * @param baseSteps     a part of the total number of progress steps.
   * @param extraSteps    a part of the total number of progress steps.
   * @param finalSteps    a part of the total number of progress steps.
   * @param model         the material model to update.
   * @param layerNames    the name of each layer to generate.
   * @param parameters    the source of the layer bounds.
   * @param layerColors   colors that specify output layer appearance.
   * @param origins       the direction along which each layer's candidates are placed.
   * @param counts        the number of candidates to sample for each layer.
   * @param points        the position of the first candidate of each layer.
   * @param spacing       the spacing between candidates.
   * @param startDirs     the first direction of each layer's candidates.
   * @param endDirs       the second direction of each layer's candidates.
   * @param radii         radii for each output layer.
   * @param outputPath    the output directory to store analysis data.
   * @param minSize       the minimum size passed to cluster sampling.
   * @param maxSize       the maximum size passed to cluster sampling.
   * @param minLength     the minimum length to use when computing paths.
   * @param maxLength     the maximum length to use when computing paths.
   */
  LayeredModelBuildTask(ProgressPanel progressPanel, BaseTask scene, double width, double height,
                        boolean optimize, BoundingBox2 engine, int baseSteps, int extraSteps, int finalSteps,
                        Material3 model, String[] layerNames, Analysis2 parameters, Color[] layerColors,
                        Vector3dExt[] origins, int[] counts, Point3dExt[] points, double spacing,
                        Vector3dExt[] startDirs, Vector3dExt[] endDirs, Vector3dExt[] radii, Path outputPath,
                        double minSize, double maxSize, double minLength, double maxLength)
  {
    super(progressPanel);
    this.scene = scene;
    this.width = width;
    this.height = height;
    this.optimize = optimize;
    this.engine = engine;
    this.baseSteps = baseSteps;
    this.extraSteps = extraSteps;
    this.finalSteps = finalSteps;
    this.model = model;
    this.layerNames = layerNames;
    this.parameters = parameters;
    this.layerColors = layerColors;
    this.origins = origins;
    this.counts = counts;
    this.points = points;
    this.spacing = spacing;
    this.startDirs = startDirs;
    this.endDirs = endDirs;
    this.radii = radii;
    this.outputPath = outputPath;
    this.minSize = minSize;
    this.maxSize = maxSize;
    this.minLength = minLength;
    this.maxLength = maxLength;
  }

  /**
   * Builds the layered beams for the current model.
   *
   * @return always null.
   */
  @Override
  public Integer doInBackground() {
    super.doInBackground();

    ProgressPanel progressPanel = getProgressPanel();
    ProgressPanel.start(progressPanel, LocalizedMessage.format(STRINGS[5]), 0.0);
    if (progressPanel != null) {
      progressPanel.setIndeterminate(false);
    }
    setProgress(0);

    // Construct a clip rule.
    ClipRule clipRule = new ClipRule(scene, null, true, STRINGS[9]);

    // Save the current settings and use coarser ones when optimizing.
    Dimensions dimensions = new Dimensions(null, true, width, height);
    double originalTolerance = Settings4.tolerance;
    int originalSampleCount = Settings4.sampleCount;
    double originalStep = Settings4.step;
    double originalScaleFactor = Settings4.scaleFactor;
    if (optimize) {
      Settings4.tolerance = 0.002;
      Settings4.sampleCount = 5;
      Settings4.step = 0.2;
      Settings4.scaleFactor = 1.2;
    }
    engine.clear();
    Point3dExt origin = new Point3dExt();
    Log.logger.debug(STRINGS[13]);

    // Prepare to build the layers.
    Map<Integer, List<Beam>> shapeMap = new HashMap<>();
    Map<Beam, Beam> outerShapeMap = new HashMap<>();
    int k = -1;
    int total = baseSteps + extraSteps + finalSteps;
    for (int i = 0; i < 3; ++i) {
      Log.logger.debug(STRINGS[10] + (i + 1));

      // Create a layer for the new material shapes.
      Layer2 mainLayer = model.getAttachment().createLayer(STRINGS[6] + layerNames[i], (Layer2) null);
      mainLayer.getNode().setColor(layerColors[i]);

      // Create a sub-layer with the same color.
      Layer2 battenLayer = model.getAttachment().createLayer(STRINGS[12], mainLayer);
      battenLayer.getNode().setColor(layerColors[i]);

      // Create a sub-layer for the new material shapes.
      Layer2 layer = model.getAttachment().createLayer(STRINGS[3], mainLayer);
      layer.getNode().setColor(layerColors[i]);

      // Sample candidates along the layer's direction.
      List<Beam> beams = new ArrayList<>();
      List<Cluster> shapes = new ArrayList<>();
      shapeMap.put(i, beams);
      Vector3dExt direction = origins[i];
      List<List<Cluster>> clusterLists = new ArrayList<>();
      Log.logger.debug(STRINGS[1] + counts[i] + STRINGS[4]);
      for (int j = 0; j < counts[i]; ++j) {
        setProgress((int)(100 * ++k / (float)total));
        Log.logger.debug(STRINGS[2] + (j + 1));

        // Compute the position of the current candidate.
        Point3dExt sample = Geometry2.offsetPoint(points[i], direction, j * spacing);

        // Create a twin at the current position.
        Material2 twin = new Material2();
        double dx = 0.6 * radii[i].x;
        double dy = 0.6 * radii[i].y;
        double dz = 0.5 * radii[i].z;
        twin.setCenter((Tuple3d)sample);
        twin.setDirections(startDirs[i], endDirs[i], false, false);

        // Create a camera around the twin.
        Camera camera = Camera.create(twin, model, dx, dy, dz);

        // Isolate the shape in the foreground.
        clipRule.apply(camera, model, ClipMode.ISOLATE, 0);

        // Collect the shapes found by the clip rule.
        List<Item> vectors = LayerRenderer.collectShapes(clipRule, model, 2, null, 0,
          RouteNodeFactory::new, null);

        // Remove the camera from the clip rule.
        clipRule.apply(camera);

        // Cluster the collected shapes.
        if (!CollectionUtil.isEmpty(vectors)) {
          String name = layerNames[i] + (j + 1);
          ClusterSet clusterSet = ClusterSet.clusterSamples(twin, 2 * dx, 2 * dy, model, vectors,
            Settings4.fineSpacing, 0, outputPath, name, true, null, minSize, maxSize, width, height,
            Settings4.coarseSpacing);
          if (clusterSet != null && !CollectionUtil.isEmpty(clusterSet.getClusters())) {
            clusterLists.add(clusterSet.getClusters());
          }
        }
      }
      List<List<Cluster>> paths = PathFinder.findPaths(clusterLists, minLength, maxLength, false, true);
      if (!CollectionUtil.isEmpty(paths)) {
        Log.logger.debug(STRINGS[7] + layerNames[i] + STRINGS[11] + paths.size()
          + STRINGS[8]);
        int index = 0;
        for (List<Cluster> path : paths) {
          // Collect geometry that defines the axis that connects clusters.
          ++index;
          Pair<Point3dExt[], Long[]> geometry = PathFinder.endpointsOf(path);
          Point3dExt[] endpoints = (geometry != null) ? geometry.getKey() : null;

          // Compute the mean cluster spatial extent.
          double maxRadius = 0;
          for (Cluster shape : path) {
            maxRadius += shape.radius;
          }
          maxRadius /= path.size();

          // Convert the cluster to a beam shape.
          Beam beam = new Beam(null, model);
          String name = layerNames[i] + index;
          beam.setName(name, false);
          beam.setEndpoints(endpoints[0], endpoints[1], maxRadius);
          beam.refresh();

          // When optimizing, clip the beam.
          if (optimize && ShapeGenerator.applyPaths(beam, new BaseInfo(model.getProject() != null ? model.getProject().getDocument() : null, clipRule.getBindings()), dimensions.pathOptions,
            false, null, 2, null, ""))
          {
            // Clip the shape then construct a solid shape.
            List<List<CsgSolid>> shapeList = new ArrayList<>();
            shapeList.add(clipRule.getShape().getAuxiliaryNodes());
            List<List<CsgSolid>> solidLists = clipRule.getNodes();
            beam.buildSolid(shapeList, solidLists, false, 0);
          }

          // Attach the finished mesh to the scene.
          beam.finish(layer.getNode(), "", true, true, false, true);

          // Add the current beam to the layer's beams.
          beams.add(beam);

          // Construct a copy of the current beam with a larger radius.
          maxRadius *= 1.2;
          Beam outerBeam = new Beam(null, model);
          outerBeam.setEndpoints(endpoints[0], endpoints[1], maxRadius);
          outerBeam.refresh();
          outerShapeMap.put(beam, outerBeam);
        }
      }
    }

    // Restore the saved settings.
    if (optimize) {
      Settings4.tolerance = originalTolerance;
      Settings4.sampleCount = originalSampleCount;
      Settings4.step = originalStep;
      Settings4.scaleFactor = originalScaleFactor;
    }

    // Clean up.
    Log.logger.debug(STRINGS[0]);
    setProgress(Math.min(100, 100));
    ProgressPanel.hide(progressPanel);
    return null;
  }
}
