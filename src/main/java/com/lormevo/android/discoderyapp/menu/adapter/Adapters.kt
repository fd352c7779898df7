/*
 * Two RecyclerView adapters for the menu screen, both building rows from platform list layouts
 * through row. MenuAdapter shows a two-line row per menu plus an optional one-line footer set by
 * setState. CategoriesAdapter shows one line per category. Clicks pass the bound item to the
 * callback given at construction.
 */
package com.lormevo.android.discoderyapp.menu.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.lormevo.android.discoderyapp.R
import com.lormevo.android.discoderyapp.model.menu.Category
import com.lormevo.android.discoderyapp.model.menu.Menu

class MenuAdapter(private val onClick: (Menu) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var menus = ArrayList<Menu>()
    private var currencyName = ""
    private var footer: Int? = null

    fun setMenus(list: ArrayList<Menu>, currencyName: String) {
        // Keeps the caller's list itself, so a later addMenus appends to that same list.
        menus = list
        this.currencyName = currencyName
        notifyDataSetChanged()
    }

    fun addMenus(list: List<Menu>) {
        menus.addAll(list)
        notifyDataSetChanged()
    }

    fun setState(loading: Boolean, error: Boolean, end: Boolean) {
        // Loading wins over error: setState(true, true, x) shows R.string.loading. With neither
        // flag set, the footer row is removed.
        footer = if (loading) R.string.loading else if (error) R.string.error else null
        notifyDataSetChanged()
    }

    /**
     * For example, 13 menus plus a footer give 14 rows.
     */
    override fun getItemCount() = menus.size + if (footer == null) 0 else 1

    /**
     * The view type doubles as the layout id that onCreateViewHolder inflates. The footer position
     * gets the one-line layout.
     */
    override fun getItemViewType(position: Int) = if (position < menus.size) android.R.layout.simple_list_item_2
    else android.R.layout.simple_list_item_1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = row(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = holder.itemView
        val text1 = row.findViewById<TextView>(android.R.id.text1)!!
        // Only the footer sits at position menus.size, and it exists only while footer is
        // non-null, so the !! holds there.
        if (position == menus.size) return text1.setText(footer!!)
        val menu = menus[position]
        text1.text = menu.title
        // The price uses the Double's toString: 1.5 with EUR shows "1.5 EUR".
        row.findViewById<TextView>(android.R.id.text2)!!.text = "${menu.price} $currencyName"
        row.setOnClickListener { onClick(menu) }
    }
}

class CategoriesAdapter(private val onClick: (Category) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var categories = emptyList<Category>()

    fun setCategories(list: List<Category>) {
        categories = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = categories.size

    /**
     * simple_list_item_1's root is itself a TextView, which the cast in onBindViewHolder relies
     * on.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = row(parent, android.R.layout.simple_list_item_1)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val category = categories[position]
        (holder.itemView as TextView).text = category.title
        holder.itemView.setOnClickListener { onClick(category) }
    }
}

/**
 * An anonymous holder with no fields; binders look views up by id on every bind.
 */
private fun row(parent: ViewGroup, layout: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
