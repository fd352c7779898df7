/*
 * Menu and Category models; a category nests sub-categories in children.
 */
package com.lormevo.android.discoderyapp.model.menu

class Menu(val id: Long = 0, val title: String = "", val price: Double = 0.0)

class Category(val id: Long = 0, val title: String = "", val children: List<Category> = emptyList())
