/*
 * Holds the menu screen's state as observables that ActivityMenuBinding watches. setState fills
 * visibility slots 0 to 4 in argument order, setSearch fills slot 5 and setSearchEditText slot 6,
 * each as VISIBLE or GONE.
 */
package com.lormevo.android.discoderyapp.menu

import android.databinding.ObservableField
import android.databinding.ObservableInt
import android.view.View
import com.lormevo.android.discoderyapp.MyApplication

class MenuActivityViewModel {
    val title = ObservableField<String>()
    val cartTotal = ObservableField<String>()
    val ordersVisibility = ObservableInt(View.GONE)
    val visibilities = List(7) { ObservableInt(View.GONE) }

    fun setState(menu: Boolean, categories: Boolean, loading: Boolean, error: Boolean, noResult: Boolean) =
            listOf(menu, categories, loading, error, noResult).forEachIndexed(::show)

    fun setSearch(visible: Boolean) = show(5, visible)

    fun setSearchEditText(visible: Boolean) = show(6, visible)

    /**
     * Counts bundles in the shared cart, so the total is a number of items, not a price.
     */
    fun setCartTotal() = cartTotal.set(MyApplication.cart.bundles.size.toString())

    private fun show(index: Int, visible: Boolean) = visibilities[index].set(if (visible) View.VISIBLE else View.GONE)
}
