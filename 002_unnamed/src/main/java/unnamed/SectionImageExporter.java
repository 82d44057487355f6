package unnamed;

import geometry.Point22;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Tuple3;
import geometry.Vector3dExt;
import geometry.Vector3fExt;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.util.Pair;

import javax.imageio.ImageIO;
import javax.swing.JToolBar;

import app.layer.FilterLayer;

import org.jogamp.vecmath.Tuple3d;

public class SectionImageExporter extends AbstractSelectionTask
{
   public SectionImageExporter(List<MenuItem> entries, int qual)
   {
      super(entries, qual);
   }

   public SectionImageExporter(JToolBar tools, int qual)
   {
      super(tools, qual);
   }

   public SectionImageExporter(int qual, List<ButtonFactory> configs)
   {
      super(qual, configs);
   }

   /*=========
   /* Overridden methods.
   /*========*/

   @Override
   public LocalizedMessage getLabel()
   {
      return new LocalizedMessage(strings[8]);
   }

   @Override
   public String getName()
   {
      return (null);
   }

   @Override
   public boolean isAcceptable(Object source)
   {
      /* Object validation. */
      String id = getCurrentKey();
      if (!super.isAcceptable(source))
         return (false);
      boolean result = false;
      if (id != null)
      {
         Plate plate = (Plate)source;
         result = plate.isReady() && (plate.getSize() >= (2));
      }
      else result = ((source instanceof Plate) && ((Plate)source).isReady() && (((Plate)source).getSize() >= 2));
      if (!result)
      {
         Log.logger.error(strings[5]);
         return (false);
      }
      return (true);
   }

   @Override
   public Object fetchValue()
   {
      String id = getCurrentKey();
      Plate plate = (Plate)selections.get(0);
      Plate plate2 = (Plate)selections.get(1);

      /* Retrieve construction parameters. */
      Material3 material = plate.getMaterial();
      ActionRunner runner = material.getRunner();
      SceneProject proj = material.getProject();
      AbstractSettingsStore document = ((proj != null) ? proj.getDocument() : null);
      JobDocument index = ((document instanceof JobDocument) ? (JobDocument)document : null);
      BaseTask context = ((index != null) ? index.getContextLegacy() : null);
      ClipRule clip2 = ((context != null) ? new ClipRule(context, null, true, strings[6]) : null);

      /* Compute render parameters, create product. */
      double eps = 0.003;
      double dFactor = 1.0;
      boolean drawComplex = false;
      int read = 0;
      boolean done = false;
      List<Point3fExt> cuLine = plate.getPoints(false);
      double latCu = 0.0, latMax = plate.getParameterMax();
      cuLine.size();
      List<Point3fExt> refLine = plate2.getPoints(false);
      Layer2 layer = material.getAttachment().createLayer((plate.getId() + strings[9]), ((plate.getAnalysis() != null) ? plate.getAnalysis().getLayer() : null));
      layer.setColor(AppearanceStyles.whiteColor);
      List<AbstractSettingsStore> doc = CollectionUtil.<AbstractSettingsStore>listOf(document);
      Path stageDir = Paths.get(material.getRootPath(), strings[7], (plate.getId() + strings[1]));
      FileUtils2.ensureDirectory(stageDir);
      if (id != null)
         Counter.setCount(Counter.getCount() + 1);
      while (!done)
      {
         read++;
         /* Attempt to reach another point of line [0]. */
         Pair<Integer, Double> draw = PolylineMath.locateAlong(cuLine, latCu);

         /* Define a segment of line [1] by two intersection constructs. */
         if (draw != null)
         {
            int idx = draw.getKey();
            double scalePar = draw.getValue();
            Point3fExt cu = cuLine.get(idx);
            Point3fExt next = cuLine.get(idx + 1);
            Vector3fExt tangenfe = Geometry2.segmentDirection(cu, next);
            Point3fExt cuTCPos = Geometry2.pointAlong(cu, tangenfe, scalePar);
            List<Point3dExt> pts = PolylineMath.intersections(refLine, false, new Point3dExt(cuTCPos), new Vector3dExt(tangenfe));
            if (!CollectionUtil.isNullOrEmpty((Collection<Point3dExt>)pts))
            {
               if (pts.size() > 1)
                  Log.logger.error(strings[0]);
               double cache = Double.POSITIVE_INFINITY;
               Point3dExt nextPoint = null;
               for (Point3dExt point: pts)
               {
                  double lat = Geometry2.distanceBetween((Tuple3)cuTCPos, (Tuple3)point);
                  if (lat < cache)
                  {
                     cache = lat;
                     nextPoint = point;
                  }
               }

               /* Generate segment, store results. */
               if (nextPoint != null)
               {
                  AbstractPolygon line = new AbstractPolygon(null, material);
                  line.setName(strings[2] + read, false);

                  /* Generate segment. */
                  List<Point3dExt> linePoints = new ArrayList<Point3dExt>();
                  linePoints.add(new Point3dExt(cuTCPos));
                  linePoints.add(new Point3dExt(nextPoint));
                  line.setPoints(linePoints);
                  if (clip2 != null)
                  {
                     float zoom = 1.5f, far = 1.0f, concentricPoint = 0.5f;
                     Vector3dExt deltaXZ = Geometry2.vectorBetween(linePoints.get(0), linePoints.get(1));
                     Vector3dExt delta = new Vector3dExt(deltaXZ.x, 0.0, deltaXZ.z);
                     delta.normalize();
                     Material2 view = new Material2();
                     view.setCenter((Tuple3d)Geometry2.midpoint(linePoints.get(0), linePoints.get(1)));
                     view.setAxes(delta, Geometry2.upVector(), false, false);
                     double fW = 2.0f * zoom, fH = 2.0f * far;

                     /* Create paths. */
                     ImageFormat format = ImageFormat.PNG;
                     String name = plate.getId() + strings[10] + read;

                     /* Render image. */
                     Renderer2 data = new Renderer2(view, material, fW, fH, eps, Settings6.bufferSize, false, false, false, Settings6.columnsA);
                     Camera cam = Camera.create(view, material, 0.5 * fW, 0.5 * fH, concentricPoint);
                     List<Binding2> sequence = new ArrayList<Binding2>();
                     sequence.add(new FilterLayer(cam));
                     Pipeline pipe = new Pipeline(doc, sequence, Stage::new);
                     pipe.render(data, 0.0, true, false, null);

                     /* Save image. */
                     BufferedImage bImage = data.getImage();
                     Path path = stageDir;
                     FileUtils2.ensureDirectory(path);
                     File iFile = path.resolve(name + format.getExtension()).toFile();
                     try
                     {
                         ImageIO.write(bImage, format.getFormatName(), iFile);
                     }
                     catch(IOException e)
                     {
                         e.printStackTrace();
                     }

                     int dw = data.getWidth(), dh = data.getHeight();
                     BufferedImage sliceImage = new BufferedImage(dw, dh, bImage.getType());
                     Graphics2D g = sliceImage.createGraphics();
                     g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                     g.drawImage(bImage, 0, 0, dw, dh, null);

                     Point3dExt p0 = linePoints.get(0);
                     Point3dExt p1 = linePoints.get(1);
                     double x0 = (view.xCoord((Tuple3)p0) + 0.5 * fW) * dw / fW, y0 = (-view.yCoord(p0) + 0.5 * fH) * dh / fH;
                     double x1 = (view.xCoord((Tuple3)p1) + 0.5 * fW) * dw / fW, y1 = (-view.yCoord(p1) + 0.5 * fH) * dh / fH;
                     GeometryUtil.drawLine(g, new Point22(x0, y0), new Point22(x1, y1), Color.GREEN, new BasicStroke(2.0f), null);
                     GeometryUtil.drawLabel(0.5 * (x0 + x1), 0.5 * (y0 + y1), CollectionUtil.formatValue(Geometry2.distanceBetween((Tuple3)p0, (Tuple3)p1), 3, 0), true, true, Color.GRAY, Color.GREEN, 0, 0, 10, AppearanceStyles.fontAttributes, g, true);

                     GeometryUtil.drawLine(g, new Point22(x0, y0), new Point22(x0, y1), Color.ORANGE, new BasicStroke(2.0f), null);
                     GeometryUtil.drawLabel(x0, 0.5 * (y0 + y1), CollectionUtil.formatValue((p0.y - p1.y), 3, 0), true, true, Color.GRAY, Color.GREEN, 0, 0, 10, AppearanceStyles.fontAttributes, g, true);

                     g.dispose();

                     ImageUtil.writeImage(sliceImage, path.resolve(name + format.getExtension()), format);
                  }

                  /* Apply attributes and add the segment to the layer. */
                  line.finish(layer.getAnalysis(), null, true, true, false, true);
               }
            }
         }

         latCu += dFactor;
         if (latCu >= latMax)
            done = true;
      }
      Log.logger.error(strings[12]);
      return (drawComplex ? plate : null);
   }

   @Override
   public List<ClassListConfig> loadItems()
   {
      ClassListConfig[] list = new ClassListConfig[2];
      list[0] = new ClassListConfig(Plate.class, new LocalizedMessage(strings[11]), strings[13]);
      list[1] = new ClassListConfig(Plate.class, new LocalizedMessage(strings[3]), strings[4]);
      return (CollectionUtil.listOf(list));
   }

   private static final String[] strings;

   static
   {
      /* Decode the string table: each chunk is prefixed by its length and XOR-masked with a per-part key. */
      String[] table = new String[14];
      int count = 0;
      String data = "";
      int length = data.length();
      char chunkLength = '!';
      int key = 33;
      boolean lastPart = false;
      int pos = -1;
      while (true)
      {
         pos++;
         char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
         int index = 0;
         do
         {
            int mask;
            switch (index % 7)
            {
               case 0:
                  mask = 25;
                  break;
               case 1:
                  mask = 48;
                  break;
               case 2:
                  mask = 17;
                  break;
               case 3:
                  mask = 11;
                  break;
               case 4:
                  mask = 33;
                  break;
               case 5:
                  mask = 121;
                  break;
               default:
                  mask = 116;
                  break;
            }
            chars[index] = (char)(chars[index] ^ (key ^ mask));
            index++;
         }
         while (index < chars.length);
         table[count++] = new String(chars).intern();
         if ((pos += chunkLength) < length)
         {
            chunkLength = data.charAt(pos);
            continue;
         }
         if (lastPart)
            break;
         data = "";
         length = data.length();
         chunkLength = '\u0004';
         pos = -1;
         key = 11;
         lastPart = true;
      }
      strings = table;
   }
}
