package app.paging;

/** Defines the kind of data load. */
public enum LoadType {
  /**
   * PREPEND loads ahead of the current items and APPEND loads after them.
   */
  REFRESH,
  PREPEND,
  APPEND
}
