/*
 * Single-method callback with no arguments or result, run by implementers' onLoadMore.
 */
package utilites;

public interface OnLoadMoreListener {
    void onLoadMore();
}
