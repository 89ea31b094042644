package app.paging;

/** Kind of change between loaded items and placeholders. */
public enum PlaceholderChangeType {
  /**
   * Each constant names the direction of a change between item and placeholder.
   */
  ITEM_TO_PLACEHOLDER,
  PLACEHOLDER_TO_ITEM,
  PLACEHOLDER_POSITION_CHANGE
}
