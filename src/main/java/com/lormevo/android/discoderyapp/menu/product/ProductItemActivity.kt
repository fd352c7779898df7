/*
 * Shows one menu item as a single button with its title, its price in the establishment's currency
 * and an add-to-cart label. The item travels in the intent as Gson JSON under TAG_MENU. A tap adds
 * the decoded item to the shared cart and finishes the activity.
 */
package com.lormevo.android.discoderyapp.menu.product

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import com.lormevo.android.discoderyapp.MyApplication
import com.lormevo.android.discoderyapp.R
import com.lormevo.android.discoderyapp.Singletons
import com.lormevo.android.discoderyapp.model.menu.Menu
import com.google.gson.Gson

class ProductItemActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val menu = Gson().fromJson(intent.getStringExtra(TAG_MENU), Menu::class.java)
        val button = Button(this)
        button.text = "${menu.title}\n${menu.price} ${Singletons.establishment.country.currency.name}\n\n" +
                getString(R.string.add_to_cart)
        button.setOnClickListener {
            MyApplication.cart.bundles.add(menu)
            finish()
        }
        setContentView(button)
    }

    companion object {
        private const val TAG_MENU = "menu"

        /**
         * The cart receives a Menu decoded from this JSON, a different object from the one passed
         * here.
         */
        fun getStartIntent(context: Context, menu: Menu, state: Int) = Intent(context, ProductItemActivity::class.java)
                .putExtra(TAG_MENU, Gson().toJson(menu)).putExtra("state", state)
    }
}
