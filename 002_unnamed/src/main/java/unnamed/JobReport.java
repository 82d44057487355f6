/*
 * Base for reports about a RenderJob. It holds the job's status, phase, progress, result and
 * message through plain accessors, while subclasses supply the text from describe and a kind
 * number from getKind.
 */
package unnamed;

public abstract class JobReport {

  protected Status status;
  protected Phase mode;
  /**
   * Starts at -1 to mean no progress yet; DetectionReport adds the percentage only when the value
   * is above 0.
   */
  protected double progress = -1;
  protected Object result;
  protected RenderJob job;
  protected String message;

  public RenderJob getJob() {
    return job;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public double getProgress() {
    return progress;
  }

  public void setProgress(double progress) {
    this.progress = progress;
  }

  public Object getResult() {
    return result;
  }

  public void setResult(Object result) {
    this.result = result;
  }

  public Phase getMode() {
    return mode;
  }

  public void setMode(Phase mode) {
    this.mode = mode;
  }

  public Status getStatus() {
    return status;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  public abstract String describe(boolean p);

  public abstract int getKind();

  public JobReport(RenderJob j) {
    this.job = j;
  }
}
