/*
 * Shows the cart as one TextView with each bundled menu's title on its own line. The text is read
 * once in onCreate, so later additions appear only when onCreate runs again.
 */
package com.lormevo.android.discoderyapp.cart

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import com.lormevo.android.discoderyapp.MyApplication

class CartActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = MyApplication.cart.bundles.joinToString("\n") { it.title } })
    }

    companion object {
        fun getStartIntent(context: Context) = Intent(context, CartActivity::class.java)
    }
}
