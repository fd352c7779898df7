// Stand-in for the data binding library's DataBindingUtil, ObservableField and ObservableInt (no registry has it).
package android.databinding

import android.app.Activity
import android.view.View
import android.view.ViewGroup

object DataBindingUtil {
    fun <T> setContentView(activity: Activity, layoutId: Int): T {
        activity.setContentView(layoutId)
        val name = activity.resources.getResourceEntryName(layoutId).split('_')
                .joinToString("") { it.replaceFirstChar(Char::uppercaseChar) }
        return Class.forName("${activity.packageName}.databinding.${name}Binding").getConstructor(View::class.java)
                .newInstance(activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)) as T
    }
}

class ObservableField<T>(private var value: T? = null) : Observable {
    private val callbacks = ArrayList<Observable.OnPropertyChangedCallback>()

    fun get() = value

    fun set(value: T?) {
        this.value = value
        // The library's ObservableField notifies only when the new value differs; this stub
        // notifies every callback on each set.
        callbacks.forEach { it.onPropertyChanged(this, 0) }
    }

    override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        callbacks.add(callback)
    }

    override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        callbacks.remove(callback)
    }
}

typealias ObservableInt = ObservableField<Int>
