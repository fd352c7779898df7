/*
 * Toast helpers built on the application context, so they need MyApplication.onCreate to have run,
 * plus a login flag that means a non-null token.
 */
package com.lormevo.android.discoderyapp.utils

import android.widget.Toast
import com.lormevo.android.discoderyapp.MyApplication
import com.lormevo.android.discoderyapp.R

object ToastUtils {
    fun showErrorToast() = showToast(MyApplication.instance.getString(R.string.error))

    fun showToast(text: String) = Toast.makeText(MyApplication.instance, text, Toast.LENGTH_SHORT).show()
}

object AccountUtils {
    var token: String? = null

    fun isLoggedIn() = token != null
}
