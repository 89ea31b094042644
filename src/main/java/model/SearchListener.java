package model;

/**
 * Hears how each page request of a Vlipsy search ended. Called on the search's worker thread.
 */
public interface SearchListener {

    enum SearchStatus {
        OK,
        /** The server could not be reached or answered with an error. */
        ERROR_IO,
        /** The answer could not be read. */
        ERROR_DATA
    }

    void onStatus(SearchStatus status);
}
