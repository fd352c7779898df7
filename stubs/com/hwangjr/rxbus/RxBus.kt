// Stand-in for RxBus, which no registry here serves: it holds the registered objects.
package com.hwangjr.rxbus

object RxBus {
    private val registered = HashSet<Any>()

    fun get() = this

    fun register(target: Any) = registered.add(target)

    fun unregister(target: Any) = registered.remove(target)
}
