package unnamed;

import annotations.Nullable2;

import java.util.Collection;
import java.util.stream.Stream;

/**
 * The content of a node of a block file's tree, as the tree and its views see it: a copy for a copied tree, its
 * properties by key, a name and the actions offered on it.
 */
public interface BlockContent extends Node3 {

    /**
     * A copied tree holds copies of its contents, so copy answers content, not just a node. The
     * other methods below answer null rather than empty values.
     */
    @Override
    BlockContent copy();

    /** The keys of the content's properties; null for content without any. */
    @Nullable2
    Stream<PropertyKey> getChildren();

    /** The name shown for the content; null when it has none of its own. */
    @Nullable2
    String getName2();

    /** The property named by the key (with the given options); null when the content has no such property. */
    @Nullable2
    Object getProperty(String key, String... args);

    /** The actions offered on the content at the mouse target; null for none. */
    @Nullable2
    Collection<MenuEntry2> findAttributes(MouseTarget target);
}
