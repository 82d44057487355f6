package unnamed;

/**
 * The presenter of the modules of a project: it gives the tree of modules that its views show and makes a module
 * the selected one.
 */
public interface ModulePresenter {

    /** The tree of the modules, as the tree tables load it. */
    TreeNode3 getData();

    /** Makes the module the selected one. */
    void select(Item5 module);
}
