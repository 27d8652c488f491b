/*
 * Single-method callback for asking a listener to load more items.
 */
package com.ralretec.realkitt_conversations.Internal;

public interface OnLoadMoreListener {
    void onLoadMore();
}
