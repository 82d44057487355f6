/*
 * Holds everything one render job needs, as public fields that JobScheduler reads and fills while
 * it runs the job, together with a cancelled flag and a progress panel set up at construction.
 */
package unnamed;

import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.awt.Point;
import java.nio.file.Path;
import java.util.List;

public class RenderJob {
    
    public static final int KIND_SINGLE = 1;
    public static final int KIND_BATCH  = 2;
    public static final int KIND_TILED  = 3;

    public int kind;
    public Point3dExt imageData;
    public Vector3dExt imageInfo;
    public Material3 sourceType;
    public Point origin;
    public RenderContext project;
    public Element2 options;
    public List<AbstractSettingsStore> layers;
    public boolean previewMode;
    public int quality;

    // Output / Resources
    public Path outputPath;
    public Layer2 workspace;        // Workspace
    public String name;

    // Decoration
    public ProgressPanel progressHandle;
    public double progressEnd;
    public ExtraData extraData;

    protected boolean cancelled; // set by cancel() and when the job finishes
    public Object payload;
    
    public void cancel() {
        
        cancelled = true;
    }
    
    /**
     * Finishing sets the cancelled flag and drops the job from the scheduler's lists, so
     * isCancelled reads true after both finish and cancel.
     */
    final void finish(boolean success) {
        
        cancel();
        JobScheduler.removeJob(this);
    }
    
    public boolean isCancelled() {
        
        return cancelled;
    }
    
    public void deleteOutput() {
        
        if (outputPath != null) {
            
            // Hands the output path to FileHelper.deleteRecursively; a job without an output path
            // is left alone.
            FileHelper.deleteRecursively(outputPath, true);
        }
    }
    
    public RenderJob() {
        
        
    }
    
    /**
     * progressMessage becomes the job name and ownerProject goes into options. unitProgress is the
     * starting value given to the progress panel, while progressCap is kept as progressEnd.
     */
    public RenderJob(
            String     progressMessage, 
            ProgressPanel progressHandle,
            String     progressTitle,
            double     unitProgress,
            double     progressCap,
            Vector3dExt  imageInfo,
            Object     payload ,
            int        kind    ,
            Point3dExt    imageData, 
            Material3   type,
            Point      point,
            RenderContext     project,
            Element2    ownerProject,
            List<AbstractSettingsStore> layers
    ) {

        cancelled = false;
        name = progressMessage;

        this.progressHandle = progressHandle;
        
        ProgressPanel.start(progressHandle, progressTitle, unitProgress);
        
        progressEnd = progressCap;
        if (progressHandle != null) {

            // A job that starts at 0 with a cap of 100 shows an indeterminate bar, which renderJob
            // turns off when the job ends.
            if (unitProgress == 0 && progressCap == 100) {
                
                progressHandle.setIndeterminate(true);
            }
        }

        this.imageInfo = imageInfo;
        this.payload   = payload  ;
        this.kind      = kind     ;
        this.imageData = imageData;
        this.sourceType   = type     ;
        this.origin    = point    ;
        this.project      = project     ;
        this.options   = ownerProject  ;
        this.layers    = layers;
    }
}
