/*
 * A TextView with nothing added; the binding finds it by id.
 */
package com.lormevo.android.discoderyapp.utils.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class FontTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs)
