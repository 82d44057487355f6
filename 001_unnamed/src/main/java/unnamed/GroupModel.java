package unnamed;

import java.util.List;

/** A model made of other models: its members, which are edited together. */
public interface GroupModel extends ActiveModel {

    /** The models the group is made of, in their order. */
    List<? extends ActiveModel> getMembers();
}
