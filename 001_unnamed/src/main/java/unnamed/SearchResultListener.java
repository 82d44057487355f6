/*
 * Listener with one callback that receives a SearchResults object.
 */
package unnamed;

import java.util.EventListener;

public interface SearchResultListener extends EventListener {
	void onSearchResult(SearchResults results);
}
