/*
 * Scroll listener that asks for the next page when the last visible row comes within five of the
 * end.
 */
package com.lormevo.android.discoderyapp.utils

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

abstract class EndlessRecyclerViewScrollListener(private val layoutManager: LinearLayoutManager) :
        RecyclerView.OnScrollListener() {
    private var page = 1
    private var askedAt = 0

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        val count = layoutManager.itemCount
        // askedAt blocks repeats at the same item count. With 3 items and row 0 visible, 0 + 5 >=
        // 3 fires once with page 2, then waits until the count changes.
        if (count != askedAt && layoutManager.findLastVisibleItemPosition() + 5 >= count) {
            askedAt = count
            onLoadMore(++page, count, view)
        }
    }

    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView)
}

class SwipeLinearLayoutManager(context: Context) : LinearLayoutManager(context)
