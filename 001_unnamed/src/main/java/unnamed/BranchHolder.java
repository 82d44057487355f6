package unnamed;

import org.jogamp.java3d.BranchGroup;

class BranchHolder {
  BranchGroup branch;

  boolean visible = true;

  final AppContext context;

  public BranchHolder(AppContext paramAppContext) {
    context = paramAppContext;
  }
}
