/*
 * Binds the menu layout to MenuActivityViewModel by hand. Views are looked up by id once.
 * Assigning a view model subscribes to its observables and repaints at once. Every later change
 * repaints the title, the cart count and all visibility groups, whichever field changed.
 */
package com.lormevo.android.discoderyapp.databinding

import android.app.Activity
import android.databinding.Observable
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.lormevo.android.discoderyapp.R
import com.lormevo.android.discoderyapp.menu.MenuActivityViewModel
import com.lormevo.android.discoderyapp.utils.view.FontTextView

/**
 * Data binding's class for activity_menu.
 */
class ActivityMenuBinding(private val root: View) : Observable.OnPropertyChangedCallback() {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)!!
    val swipeRefresh: SwipeRefreshLayout = root.findViewById(R.id.swipeRefresh)!!
    val itemsCount: FontTextView = root.findViewById(R.id.itemsCount)!!
    val buttonSearch: ImageView = root.findViewById(R.id.buttonSearch)!!
    val plainSearch: EditText = root.findViewById(R.id.plainSearch)!!
    val buttonCancelSearch: ImageView = root.findViewById(R.id.buttonCancelSearch)!!
    val menuRv: RecyclerView = root.findViewById(R.id.menuRv)!!
    val categoriesRv: RecyclerView = root.findViewById(R.id.categoriesRv)!!
    val errorLayout: LinearLayout = root.findViewById(R.id.errorLayout)!!
    val noResultLayout: LinearLayout = root.findViewById(R.id.noResultLayout)!!
    val cartIcon: ImageView = root.findViewById(R.id.cartIcon)!!
    /**
     * There are eight groups. The first seven follow visibilities 0 to 6: menu list, categories,
     * progress, error, no result, search button, and search field with its cancel button. The
     * last, cart icon with its count, follows ordersVisibility.
     */
    private val views = listOf(listOf(swipeRefresh), listOf(categoriesRv), listOf(root.findViewById<View>(R.id.progress)!!),
            listOf(errorLayout), listOf(noResultLayout), listOf(buttonSearch),
            listOf(plainSearch, buttonCancelSearch), listOf(cartIcon, itemsCount))

    var viewModel: MenuActivityViewModel? = null
        set(value) {
            // Null is rejected with an exception; the subscription below needs a real model.
            field = value!!
            (value.visibilities + value.ordersVisibility + value.title + value.cartTotal).forEach {
                it.addOnPropertyChangedCallback(this)
            }
            // Paints the current state right away, since no field may change after subscribing.
            onPropertyChanged(null, 0)
        }

    /**
     * Ignores sender and propertyId. zip pairs the 8 observables with the 8 groups by position,
     * and stops at the shorter list if the counts ever differ.
     */
    override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
        val model = viewModel!!
        (root.context as Activity).title = model.title.get()
        itemsCount.text = model.cartTotal.get()
        (model.visibilities + model.ordersVisibility).zip(views) { visibility, shown ->
            shown.forEach { it.visibility = visibility.get()!! }
        }
    }
}
