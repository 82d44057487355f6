/*
 * Builds a 2D grid over a surface's extent in which each cell keeps the signed distance of the
 * closest sample that projects into it, and renders that grid as an image. The constructor sizes
 * the grid from the surface bounds, or uses a fixed 10×10 grid when there is no ready surface. It
 * fills every cell with positive infinity as the "unset" marker and then splats the samples.
 * smoothGrid can afterwards prune isolated cells and fill gaps, and renderImage colours the cells.
 * All of these share the row-major values array, indexed x + y * gridWidth.
 */
package unnamed;

import annotations.NonNull;

import geometry.IntPoint;
import geometry.Matrix4dExt;
import geometry.Point3;
import geometry.Point3dExt;
import geometry.Tuple3;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;

/**
 * Grid of signed distances from samples projected onto a surface.
 */
    
public class SurfaceGrid 
{
    /**
     * Lower bound for the neighbour count that smoothGrid requires.
     */
    private static final int MIN_STATE = 1;
    private static final float SMOOTH_FACTOR = 0.3f;
    /**
     * Used by smoothGrid as the number of pruning passes, not as a neighbour count.
     */
    private static final int MIN_NEIGHBORS = 2;
    private static final int DEFAULT_SIZE = 10;
    private static int DEFAULT_COLOR = 7895160;
    
    public static final ColorScale COLOR_SCALE = new ColorScale(0.01f);

    /**
     * Set when no ready surface was given; the grid is then a fixed 10×10 grid that splatSamples
     * and toImagePoint do not project into.
     */
    private boolean useDefaultGrid;
    
    private int radius;
    public int getRadius() { return radius; }
    public void setRadius(int r) { radius = r; }

    /**
     * Offset in pixels that toImagePoint adds to a point's cell coordinates before normalising by
     * the image size.
     */
    private final IntPoint origin = new IntPoint();
    
    public IntPoint getOrigin() { return origin; }
    
    public void setOrigin(int x, int y){
        origin.set(x, y);
    }
    
    private int gridWidth;
    public int getGridWidth() { return gridWidth; }
    private int gridHeight;
    public int getGridHeight() { return gridHeight; }
    /**
     * Row-major cell values; positive infinity marks a cell no sample has reached.
     */
    private float[] values;
    
    private float cellSize;
    
    private float minX;
    private float minY;
    
    private ZoneSurface surface;
    public ZoneSurface getSurface() { return surface; }
    
    private Matrix4dExt transform;
    public Matrix4dExt getTransform() { return transform; }
    
    private Matrix4dExt inverseTransform;
    public Matrix4dExt getInverseTransform() { return inverseTransform; }
    
    public float getValue(int index) {
        return values[index];
    }
    
    /**
     * Gives a 10×10 grid whose cells all stay at positive infinity, because splatSamples returns
     * early when there is no surface.
     */
    public static SurfaceGrid createDefault(){
        return new SurfaceGrid(
            null, 
            null,
            null, 
            Double.POSITIVE_INFINITY,
            1);
    }

    public SurfaceGrid(
        List<Item> samples, 
        ZoneSurface surface,
        Matrix4dExt transform,
        double tolerance,
        float cellSize)
    {
        this.surface = surface;
        boolean ready = hasSurface();

        if (!ready){
            useDefaultGrid = true;
        }

        minX = ready ? surface.getMinX() : 0f;
        minY = ready ? surface.getMinY() : 0f;

        // A zero or negative cell size falls back to 1 so that the divisions below stay finite.
        this.cellSize = cellSize <= 0f ? 1f : cellSize;
        
        float maxX = ready ? surface.getMaxX() : 1f;
        float maxY = ready ? surface.getMaxY() : 1f;
        
        // For example, minX 0, maxX 2.5 and cellSize 1 give ceil(2.5) = 3 columns.
        gridWidth = useDefaultGrid ? DEFAULT_SIZE : (int)Math.ceil((maxX - minX) / this.cellSize);
        gridHeight = useDefaultGrid ? DEFAULT_SIZE : (int)Math.ceil((maxY - minY) / this.cellSize);
                
        values = new float[gridWidth * gridHeight];    
                
        // Infinity lets splatSamples accept the first sample in a cell, because the squared bound
        // derived from it is infinite.
        for (int index = 0; index < values.length; ++index){
            values[index] = Float.POSITIVE_INFINITY;            
        }
        
        this.transform = transform;
        
        if (this.transform != null) {
            // The inverse is built from a copy, so the transform passed in is not modified by the
            // invert call.
            inverseTransform = new Matrix4dExt(this.transform);
            inverseTransform.invert();
        }

        // Must run after minX, minY, cellSize, the grid sizes and transform are set, since it
        // reads all of them.
        splatSamples(samples, tolerance);
    }
    
    private boolean hasSurface(){
        return surface != null && surface.isReady();
    }
    
    public Point3 toImagePoint(
        @NonNull Point3dExt p,
        int width,
        int height)
    {
        double originX = origin.x;
        double originY = origin.y;
        double x;
        double y;
        
        // Maps the point through the same material sampling that splatSamples uses, so the result
        // is in cell units relative to the grid.
        if (hasSurface() && ( !useDefaultGrid)){            
            Material2 material = surface.getMaterial();
            
            double sx = material.sampleX((Tuple3) p);
            double sy = material.sampleY(p);
                    
            x = (sx - minX) / cellSize;
            
            // Y is measured down from the surface's top edge, while splatSamples measures cell
            // rows up from minY.
            y = (surface.getMaxY() - sy) / cellSize;
        }
        else {
            // Without a usable surface, every point lands 5 cells in on both axes, half of the
            // default 10-cell side.
            y = x = 5.0;
        }
        
        // Example: x = 6 cells, origin.x = 10 and width 100 give 16 / 100 = 0.16. The y result is
        // flipped so that 0 is at the bottom.
        return new Point3((float)(originX + x) / width, 1 - (float)(originY + y) / height);
    }
    
    private void splatSamples(
        List<Item>samples,
        double tolerance)
    {
    	if (CollectionUtil.isEmpty(samples) || !hasSurface() || useDefaultGrid){
    		return;
    	}
    	
        // Distances are compared in transformed units and then divided by scale again when stored,
        // so values stay in untransformed units.
        double scale = transform != null ? transform.getScale() : 1;
               
    	Material2 material = surface.getMaterial();
    	
    	tolerance *= scale;
    	
    	for (Item s : samples){    		
    		Point3dExt p3d = TransformUtil.transform(s.getPosition(), transform);
    		
    		double x = material.sampleX((Tuple3) p3d);
    		double y = material.sampleY(p3d);
    		double z = material.sampleZ(p3d);

    		// Only samples within tolerance of the surface along the material's z axis are
    		// projected.
    		if (Math.abs(z) <= tolerance){
    			LineState state = surface.projectPoint(x, y);
    			
    			if (state != null){
    				double sx = state.getX();
    				double sy = state.getY();
    				
    				// Rounding picks the nearest cell centre. With 3 columns, sx - minX = 2.5
    				// rounds to 3 and is rejected by the range check.
    				int gx = (int)Math.round((sx - minX) / cellSize);
    				
      				if (gx >= 0 && gx < gridWidth){
    					int gy = (int)Math.round((sy - minY) / cellSize);
    					
    					if (gy >= 0 && gy < gridHeight){
    		    			int k = gy * gridWidth + gx;
    		    			
    		    			// The stored distance is rescaled and squared so that it can be
    		    			// compared with the squared partial sums below.
    		    			double eps = Math.abs((double)values[k]) * scale;
    		    			eps *= eps;
    		    			
    		    			// The sign follows which side of the surface the sample lies on, and
    		    			// it is applied to the stored distance.
    		    			float sign = z < 0 ? -1 : 1;
    		    			
    						// Squared terms are added one axis at a time, and the magnitude of the
    						// partial sum only grows. A sample is therefore dropped as soon as any
    						// partial sum exceeds the squared, rescaled stored distance, and the remaining axes are
    						// skipped.
    						float v = sign * (float)((x - sx) * (x - sx));
    						
      		    			if (Math.abs(v) > eps){
      		    				continue;
      		    			}
      		    			v += sign * (float)((y - sy) * (y - sy));
      		    			
      		    			if (Math.abs(v) > eps){
      		    				continue;
      		    			}
      		    			v += sign * (float)(z * z);
    		    			
    		    			if (Math.abs(v) > eps){
    		    				continue;
    		    			}
        		    		// Example: stored 2, scale 1 gives a bound of 4. Offsets 1, 1 and 1
        		    		// sum to 3, which is within the bound, so the cell becomes sqrt(3) ≈
        		    		// 1.73.
        		    		values[k] = sign * (float)Math.sqrt(Math.abs(v)) / (float)scale;
    					}  					  					
    				}
    			}
    		}
    	}    	
    }
    
    /**
     * Clears set cells with too few set neighbours, then fills
     * empty cells with the mean of their set neighbours.
     */
    public void smoothGrid(){
        // There is no check of useDefaultGrid here, so with a ready surface the pass runs over
        // whatever grid exists.
        if ( !hasSurface()){
            return;
        }
        
        int stateLength = gridWidth * gridHeight;
        
        // isSet tracks which cells hold a value, and clearEmpty marks cells to clear. Clearing
        // happens after each full scan, so one cell's removal does not affect counts within the
        // same pass.
        boolean[] isSet = new boolean[stateLength];
        boolean[] clearEmpty = new boolean[stateLength];

        for (int x = 0; x < stateLength; ++x){
            if (values[x] != Float.POSITIVE_INFINITY){
                isSet[x] = true;
            }
            clearEmpty[x] = false;
        }
        // required share of the 8 surrounding cells
        int minNeighbors = Math.max((int)(SMOOTH_FACTOR * 8), MIN_STATE);
        
        // With (int)(0.3 * 8) = 2, a set cell needs at least 2 set neighbours out of 8 to survive.
        // The second pass can remove cells left isolated by the first.
        for (int pass = 0; pass < MIN_NEIGHBORS; ++pass){
            for (int x = 0; x < gridWidth; ++x){                
                for (int y = 0; y < gridHeight; ++y){
                    int k = x + y * gridWidth;
                    
                    if (isSet[k]){
                        int count = 0;
                        
                        for (int dx = -1; dx <= 1; ++dx){
                            int kx = x + dx;
                            
                            // Neighbours outside the grid are skipped, so edge and corner cells
                            // have fewer possible neighbours and are pruned more easily.
                            if (kx < 0 || kx >= gridWidth){
                                continue;
                            }
                            for (int dy = -1; dy <= 1; ++dy){
                                if (dx != 0 || dy != 0){                                    
                                    int ky = y + dy;
                                    
                                    if (ky >= 0 && ky < gridHeight && isSet[kx + ky * gridWidth]){
                                        ++count;
                                    }
                                }
                            }
                        }
                        if (count < minNeighbors){
                            clearEmpty[k] = true;
                        }
                    }
                }
            }
            
            for (int x = 0; x < stateLength; ++x){
                if (clearEmpty[x]){
                    values[x] = Float.POSITIVE_INFINITY;
                    isSet[x] = false;                    
                }
            }
        }
        
        // now set all empty cells with nearby filled cells
        for (int x = 0; x < gridWidth; ++x){                
            for (int y = 0; y < gridHeight; ++y){
                int k = x + y * gridWidth;
                
                // isSet is not updated while filling, so only cells that survived pruning feed the
                // mean. Filled cells never feed other fills, which makes the result independent of
                // scan order.
                if ( !isSet[k]){
                    double v = 0;
                    int count = 0;
                    
                    for (int dx = -1; dx <= 1; ++dx){
                        int kx = x + dx;
                        
                        if (kx < 0 || kx >= gridWidth){
                            continue;
                        }
                        for (int dy = -1; dy <= 1; ++dy){
                            if (dx != 0 || dy != 0){                                    
                                int ky = y + dy;
                                
                                if (ky < 0 || ky >= gridHeight){
                                    continue;
                                }
                                int l = kx + ky * gridWidth;
                                
                                if (isSet[l]){
                                    v += values[l];
                                    ++count;
                                }
                            }
                        }
                    }
                    // For example, neighbours holding 1.0 and 3.0 give an empty cell the value
                    // 2.0, while a single set neighbour leaves it unset.
                    if (count >= minNeighbors){
                        values[k] = (float)v / count;
                    }
                }
            }
        }
    }
    
    /**
     * Renders the grid as an image. Cells without a value or
     * whose magnitude exceeds the threshold get the default colour.
     *
     * @param radius unused
     * @param threshold largest magnitude rendered with the colour scale
     * @return The rendered image, or null if the values don't match the grid size
     */
    @SuppressWarnings("unused")
    public BufferedImage renderImage(
        double radius,
        double threshold)
    {
        float[] c = new float[3];
             
        int size = gridWidth * gridHeight;

        // Guards against a values array that does not match gridWidth × gridHeight before any
        // indexing.
        if (values == null || values.length != size){
            return null;
        }

        int alpha = 255;

        BufferedImage image = new BufferedImage(gridWidth, gridHeight, BufferedImage.TYPE_INT_RGB);    
            
        for (int x = 0; x < gridWidth; ++x){             
            for (int y = 0; y < gridHeight; ++y){    
                int k = x + y * gridWidth;
                
                int fx = x;
                // Image rows are flipped so that grid row 0 appears at the bottom of the image.
                int fy = gridHeight - 1 - y;
                
                float v = values[k];
                
                float eps = Math.abs(v);

                // Unset cells are caught by the infinity test, and cells whose magnitude exceeds
                // the threshold share the same fallback colour.
                if (v == Float.POSITIVE_INFINITY || eps > threshold){                                   
                    image.setRGB(fx, fy, DEFAULT_COLOR);
                }
                else {                    
                    Color col = COLOR_SCALE.colorAt(v);
                    
                    int r = col.getRed();
                    int g = col.getGreen();
                    int b = col.getBlue();
                    
                    // The alpha byte is packed in, but an RGB image type stores no alpha channel.
                    image.setRGB(fx, fy, (alpha << 24) | (r << 16) | (g << 8) | b);                       
                }  
            }
        }            
      
        return image;
    }
    
  }
