/*
 * Holds the outcome of a search: a required status, ordered primary and secondary hit lists, file
 * entries, and sets of unique hits and unique entries. Callers fill it through the setters and the
 * add methods. Views read it through getEventType, getVertexHits and getDocumentHits. Every
 * collection may be null until it is set, so readers go through the helpers that check for null or
 * emptiness.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class SearchResults {
	@Nullable2
	private List<Entity2> primaryResults;

	@Nullable2
	private List<Entity2> secondaryResults;

	/**
	 * The constructor always replaces this default with a non-null status.
	 */
	@NonNull
	private ResultStatus status=ResultStatus.UNDEFINED;

	@Nullable2
	private List<FileNode> entries;

	@Nullable2
	private Set<Entity2> uniqueResults;

	@Nullable2
	private Set<FileNode> uniqueEntries;

	@Nullable2
	public Entity2 getFirstPrimary()
	{
		return CollectionUtil.firstOf(primaryResults);
	}

	@Nullable2
	public Entity2 getFirstSecondary()
	{
		return CollectionUtil.firstOf(secondaryResults);
	}
	/**
	 * Behaves like getFirstUniqueResult: both pass the same set to CollectionUtil.anyOf, so a set
	 * without order gives no fixed first element.
	 */
	@Nullable2
	public Entity2 getFirstUnique()
	{
		return CollectionUtil.anyOf(uniqueResults);
	}

	public void setEntries(@Nullable2 List<FileNode> data)
	{
		entries = data;
	}

	@Nullable2
	public List<FileNode> getEntries()
	{
		return entries;
	}
	public void setPrimaryResults(@Nullable2 List<Entity2> objs)
	{
		primaryResults = objs;
	}
	public void setSecondaryResults(@Nullable2 List<Entity2> q)
	{
		secondaryResults = q;
	}
	@Nullable2
	public List<Entity2> getPrimaryResults()
	{
		return primaryResults;
	}
	@Nullable2
	public List<Entity2> getSecondaryResults()
	{
		return secondaryResults;
	}
	public void setUniqueResults(@Nullable2 Set<Entity2> objs)
	{
		uniqueResults = objs;
	}
	public void setUniqueEntries(@Nullable2 Set<FileNode> objs)
	{
		uniqueEntries = objs;
	}
	@Nullable2
	public Entity2 getFirstUniqueResult()
	{
		return CollectionUtil.anyOf(uniqueResults);
	}

	@Nullable2
	public Set<Entity2> getUniqueResults()
	{
		return uniqueResults;
	}

	@Nullable2
	public Set<FileNode> getUniqueEntries()
	{
		return uniqueEntries;
	}
	public boolean hasUniqueResults()
	{
		if (!CollectionUtil.isEmpty(uniqueResults))
			return true;

		return false;
	}
	public boolean hasUniqueEntries()
	{
		if (!CollectionUtil.isEmpty(uniqueEntries))
			return true;

		return false;
	}
	/** The status as the type of event the views react to. */
	@NonNull
	public ViewEventType getEventType()
	{
		// Maps by constant name, so every ResultStatus name needs a ViewEventType constant of the
		// same name; otherwise Enum.valueOf throws IllegalArgumentException.
		return ViewEventType.valueOf(status.name());
	}
	/** The items hit: the unique results. */
	@NonNull
	public java.util.Collection<Entity2> getVertexHits()
	{
		// Returns the stored set itself, so changes made by the caller change this object. A new
		// empty set is returned only when none was stored.
		return uniqueResults != null ? uniqueResults : new java.util.HashSet<>();
	}
	/** The documents hit: the documents that own the unique entries. */
	@NonNull
	public java.util.Collection<Document2> getDocumentHits()
	{
		List<Document2> documents = new ArrayList<>();
		if (uniqueEntries != null)
		{
			for (FileNode entry : uniqueEntries)
			{
				// Entries whose owner is not a Document2 are skipped. The contains check removes
				// duplicates by equals and keeps each document at the position where it first
				// appeared.
				if (entry.getOwner() instanceof Document2 && !documents.contains(entry.getOwner()))
					documents.add((Document2) entry.getOwner());
			}
		}
		return documents;
	}
	@NonNull
	public ResultStatus getStatus()
	{
		return status;
	}
	public SearchResults(@NonNull ResultStatus newStatus)
	{
		// A null status throws NullPointerException here, which upholds the NonNull contract of
		// getStatus.
		status = Objects.requireNonNull(newStatus);
	}

	/**
	 * Replaces rather than appends: any existing list is cleared first. For example, addPrimary(a)
	 * followed by addPrimary(b) leaves the list as [b].
	 */
	public void addPrimary(@NonNull Entity2 object) {
		boolean flag = AppContext3.getFlags()!=null;

		if (primaryResults==null)
		{
			primaryResults = new ArrayList<>();

			if (flag)
				primaryResults.clear();

		}
		else
			primaryResults.clear();

		primaryResults.add(object);
	}

	/**
	 * Same replace behaviour as addPrimary, applied to the secondary list, which ends up holding
	 * only the given object.
	 */
	public void addSecondary(@NonNull Entity2 object) {
		boolean flag = AppContext3.getFlags()!=null;

		if (secondaryResults==null)
		{
			secondaryResults = new ArrayList<>();

			if (flag)
				secondaryResults.clear();

		}
		else
			secondaryResults.clear();

		secondaryResults.add(object);
	}
	@NonNull
	public List<Entity2> getAllResults()
	{
		// Builds a new list on each call, with primary results before secondary ones; null or
		// empty lists add nothing.
		List<Entity2> results = new ArrayList<>();
		if (!CollectionUtil.isEmpty(primaryResults))
			results.addAll(primaryResults);

		if (!CollectionUtil.isEmpty(secondaryResults))
			results.addAll(secondaryResults);
		return results;
	}


}
