package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.Collection;
import java.util.function.Consumer;

/**
 * A key interface with non-static members sometimes used in semi-static situations (the generic tree node that
 * {@link TreeSearch} walks; the class TreeNode3 kept its old name)
 * 
 * This interface is intended to be fully generic
 * 
 * @param <N> - The generic type of node in question
 */
public interface NodeTree<N>
{
	@Nullable2
	NodeTree<N> getParent(); //Pointer to parent
	/**
	 * Accepts null as its argument.
	 */
	boolean containsNode(@Nullable2 NodeTree<N>node); //True if node is a child
	
	@NonNull
	Collection<NodeTree<N>> getChildren(); //Key collection of node children
	
	boolean addChild(@NonNull NodeTree<N>node);
	boolean removeChild(@NonNull NodeTree<N>node);
	
	/*
	 * Consumer: Task to perform on each entity
	 */
	void visitDescendants(@Nullable2 Consumer<NodeTree<N>> consumer);
	default void forEachChild(@Nullable2 Consumer<NodeTree<N>>consumer) //Task on each child - just a useful helper
	{
		// A null consumer does nothing instead of throwing. getChildren is marked non-null, so its
		// result is not checked.
		if(consumer!=null)getChildren().forEach(consumer);
	}
	
	String getName(); //Entity name key
	
}
