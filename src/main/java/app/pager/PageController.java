/*
 * Declares what a pager can do to its pages through one controller. It can set the offset, zoom,
 * current page and per-page rotation, and query page rects, views, columns and indices. It also
 * receives a callback when a page is selected.
 */
package app.pager;

import android.graphics.RectF;

import app.pages.PageView;

public interface PageController {
    void setPageOffset( float offset );
    void setCurrentPage( int page );
    RectF getPageRect( float x, float y, float time, boolean page );
    void setPageZoom( float zoom );
    float getPageRotation( int page );
    PageView getPageView( int page );
    int getPageColumn( int page );
    void setPageRotation( int page, float rotation );
    int getPageIndexAt( int index );
    void onPageSelected( int page );
}
