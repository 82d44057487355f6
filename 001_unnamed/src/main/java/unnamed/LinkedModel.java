package unnamed;

/** A model that stands for another one: editing it edits the model it is linked to. */
public interface LinkedModel extends ActiveModel {

    /** The model this one is linked to; null while it is linked to none. */
    ActiveModel getLinkedModel();
}
