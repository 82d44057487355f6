package unnamed;

/**
 * A tree model whose nodes stand for an analysis node.
 */
public interface AnalysisModel {

    /** The analysis node the model shows. */
    Analysis2 getElement();
}
