package app.paging;

/** Size and item access for a list of loaded items padded with placeholders. */
public interface PagedDataView {
  int getPlaceholderCount();

  int getTrailingPlaceholderCount();

  int getDataCount();

  Object getItem(int position);

  int getSize();
}
