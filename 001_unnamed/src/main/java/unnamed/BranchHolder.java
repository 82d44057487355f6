package unnamed;

import org.jogamp.java3d.BranchGroup;

class BranchHolder {
  BranchGroup branch;

  boolean visible = true;

  /** Set when the branch must be rebuilt. */
  boolean dirty = false;

  final AppContext context;

  public BranchHolder(AppContext appContext) {
    context = appContext;
  }
}
