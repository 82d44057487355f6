import app.layer.ClipMode;

import geometry.Point3dExt;
import geometry.Vector3dExt;
import unnamed.Analysis2;
import unnamed.BackgroundTask;
import unnamed.BaseTask;
import unnamed.Beam;
import unnamed.ClipRule;
import unnamed.Geometry2;
import unnamed.LocalizedMessage;
import unnamed.Plate;
import unnamed.PlateBuilder;
import unnamed.ProgressPanel;
import unnamed.CollectionUtil;
import unnamed.FileUtils2;
import unnamed.Item5;
import unnamed.Layer2;
import unnamed.Material3;
import unnamed.TileNode;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A background task that builds a plate at both ends of each beam and plate of a model.
 * The results are stored in a new layer of the material model.
 */
class ContourExportTask extends BackgroundTask {
  private final BaseTask scene;
  private final Analysis2 parameters;
  private final Material3 model;
  private static final String[] STRINGS;

  // Decodes the strings used by this class.
  static {
    String[] strings = new String[5];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int segmentLength = 6;
    int position = -1;
    int key = 1;
    boolean lastBlock = false;
    while (true) {
      position++;
      char[] chars = data.substring(position, position + segmentLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 19;
            break;
          case 1:
            mask = 108;
            break;
          case 2:
            mask = 29;
            break;
          case 3:
            mask = 105;
            break;
          case 4:
            mask = 83;
            break;
          case 5:
            mask = 41;
            break;
          default:
            mask = 9;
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
        segmentLength = 27;
        position = -1;
        key = 81;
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
   * @param model         the model that receives the new layer.
   * @param parameters    the source of the shapes and of the layer bounds.
   */
  ContourExportTask(ProgressPanel progressPanel, BaseTask scene, Material3 model,
                    Analysis2 parameters)
  {
    super(progressPanel);
    this.scene = scene;
    this.model = model;
    this.parameters = parameters;
  }

  /**
   * Generates end plates for the current model.
   *
   * @return always null.
   */
  @Override
  public Integer doInBackground() {
    super.doInBackground();

    ProgressPanel progressPanel = getProgressPanel();
    ProgressPanel.start(progressPanel, LocalizedMessage.format(STRINGS[4]), 0.0);
    if (progressPanel != null) {
      progressPanel.setIndeterminate(false);
    }
    int progress = 0;
    setProgress(progress);

    // Construct a clip rule.
    ClipRule clipRule = new ClipRule(scene, null, true, STRINGS[3]);

    // Ensure an export directory exists.
    Path outputPath = model.getDataDirectory().resolve(STRINGS[1]);
    FileUtils2.ensureDirectory(outputPath);

    // Collect the beams and plates.
    List<Item5> contours = new ArrayList<>();
    parameters.forEachShape(shape -> {
      if (shape instanceof Beam || shape instanceof Plate) {
        contours.add(shape);
      }
    });
    if (CollectionUtil.isEmpty(contours)) {
      setProgress(Math.min(progress, 100));
      ProgressPanel.hide(progressPanel);
      return null;
    }

    // Define end plate properties.
    final double tolerance = 0.002;
    final double step = 0.02;
    final int sampleCount = 5;
    final double scaleFactor = 1.2;

    // Create a layer for the end plates.
    Layer2 layer = model.getAttachment().createLayer(STRINGS[0], (Layer2) null);

    // Exclude enlarged copies of the shapes from the clip rule.
    for (Item5 contour : contours) {
      Item5 contourClone = null;
      if (contour instanceof Beam) {
        // Enlarge a copy of the beam.
        double scale = 0.5 * (scaleFactor - 1) * ((Beam)contour).getDiameter(false);
        contourClone = ((Beam)contour).inflate(scale);
      } else if (contour instanceof Plate) {
        // Enlarge a copy of the plate.
        double scale = (scaleFactor - 1) * ((Plate)contour).getWidth(false);
        contourClone = ((Plate)contour).inflate(scale);
      }
      if (contourClone != null) {
        clipRule.apply(contourClone, model, ClipMode.EXCLUDE, 0);
      }
    }

    // Use the endpoints of each shape to construct end plates.
    int i = -1;
    int total = contours.size();
    for (Item5 contour : contours) {
      setProgress((int)(100 * ++i / (float)total));

      // Get endpoints and extrusion vectors.
      Point3dExt startPoint = null;
      Point3dExt endPoint = null;
      double extent = 0;
      Vector3dExt startVector = null;
      Vector3dExt endVector = null;
      if (contour instanceof Beam) {
        Beam beam = (Beam)contour;
        startPoint = beam.getEndpoint(0, false);
        endPoint = beam.getEndpoint(1, false);
        extent = beam.getDiameter(false) * 0.5;
        Vector3dExt vector = beam.getDirection(false);
        startVector = new Vector3dExt(-vector.x, -vector.y, -vector.z);
        endVector = vector;
      } else if (contour instanceof Plate) {
        Plate plate = (Plate)contour;
        startPoint = new Point3dExt(plate.getPoint(0, false));
        endPoint = new Point3dExt(plate.getPoint(plate.getPointCount() - 1, false));
        extent = plate.getWidth(false);
        Point3dExt p1 = new Point3dExt(plate.getPoint(1, false));
        Point3dExt p2 = new Point3dExt(plate.getPoint(plate.getPointCount() - 2, false));
        startVector = Geometry2.subtract(p1, startPoint);
        endVector = Geometry2.subtract(p2, endPoint);
      }

      // Nodes shared while building both end plates.
      Map<TileNode, TileNode> nodeMap = new HashMap<>();
      boolean attached = true;
      for (int j = 0; j < 2; j++) {
        // Build the plate at the current end.
        Point3dExt origin = (j == 0) ? startPoint : endPoint;
        Vector3dExt vector = (j == 0) ? startVector : endVector;
        Plate endPlate = PlateBuilder.build(origin, vector, extent, clipRule, sampleCount, outputPath,
          contour.getName() + STRINGS[2] + (j+1), nodeMap, attached, layer.getNode());
        if (endPlate != null && !attached) {
          endPlate.finish(layer.getNode(), "", true, true, false, true);
        }
      }

      // Invalidate the cached nodes.
      for (TileNode node : nodeMap.entrySet().stream()
        .map(Map.Entry::getValue)
        .collect(Collectors.toList())) {
        if (node != null) {
          node.tryInvalidate();
        }
      }
    }

    // Clean up.
    setProgress(Math.min(progress, 100));
    ProgressPanel.hide(progressPanel);
    return null;
  }
}
