package unnamed;

import geometry.Point3dExt;

import annotations.Nullable2;

import java.nio.file.Path;

public class LoadRequest {
  public HtmlPageView input;

  public ExportSource output;

  public Projector3 options;

  public boolean enabled;

  @Nullable2
  public Point3dExt startPoint;

  public Path filePath;

  @Nullable2
  public Projector3 endSettings;

  public LoadRequest(HtmlPageView paramHtmlPageView, ExportSource paramExportSource, Projector3 paramProjector3, boolean paramBoolean, @Nullable2 Point3dExt paramPoint3dExt, @Nullable2 Projector3 paramProjector32) {
    input = paramHtmlPageView;
    output = paramExportSource;
    options = paramProjector3;
    enabled = paramBoolean;
    startPoint = paramPoint3dExt;
    endSettings = paramProjector32;
  }
}
