package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.Collection;
import java.util.function.Consumer;

/**
 * A key interface with non-static members sometimes used in semi-static situations
 * 
 * This interface is intended to be fully generic
 * 
 * @param <N> - The generic type of node in question
 */
public interface TreeNode3 <N>
{
	@Nullable2
	TreeNode3<N> getParent(); //Pointer to parent
	boolean containsNode(@Nullable2 TreeNode3<N>node); //True if node is a child
	
	@NonNull
	Collection<TreeNode3<N>> getChildren(); //Key collection of node children
	
	boolean addChild(@NonNull TreeNode3<N>node);
	boolean removeChild(@NonNull TreeNode3<N>node);
	
	/*
	 * Consumer: Task to perform on each entity
	 */
	void visitDescendants(@Nullable2 Consumer<TreeNode3<N>> consumer);
	default void forEachChild(@Nullable2 Consumer<TreeNode3<N>>consumer) //Task on each child - just a useful helper
	{
		if(consumer!=null)getChildren().forEach(consumer);
	}
	
	String getName(); //Entity name key
	
}
