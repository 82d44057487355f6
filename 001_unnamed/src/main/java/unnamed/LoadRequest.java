/*
 * Groups the arguments of one request into public mutable fields, filled once by the constructor.
 */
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

  /**
   * Stores each argument by reference without checks; start and endProjector may be null, and
   * refresh ends up in enabled.
   */
  public LoadRequest(HtmlPageView pageView, ExportSource exportSource, Projector3 viewState, boolean refresh, @Nullable2 Point3dExt start, @Nullable2 Projector3 endProjector) {
    input = pageView;
    output = exportSource;
    options = viewState;
    enabled = refresh;
    startPoint = start;
    endSettings = endProjector;
  }
}
