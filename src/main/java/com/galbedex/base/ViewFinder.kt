package com.galbedex.base

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Kotterknife-style view binding: `val v: T by bindView(R.id.x)` looks the view up on first use
 * (in an activity after setContentView, in a fragment once its view exists) and keeps it.
 */
object ViewFinder {

    fun <V : View> bindView(activity: Activity, id: Int): ReadOnlyProperty<Any?, V> =
            LazyView { activity.findViewById<View>(id) }

    fun <V : View> bindView(fragment: Fragment, id: Int): ReadOnlyProperty<Any?, V> =
            LazyView { fragment.view!!.findViewById<View>(id) }

    fun <V : View> find(activity: Activity, id: Int): ReadOnlyProperty<Any?, V> = bindView(activity, id)
}

fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Any?, V> = ViewFinder.bindView(this, id)

fun <V : View> Fragment.bindView(id: Int): ReadOnlyProperty<Any?, V> = ViewFinder.bindView(this, id)

private class LazyView<V : View>(private val finder: () -> View?) : ReadOnlyProperty<Any?, V> {
    private var view: V? = null

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): V {
        if (view == null) {
            view = finder() as V?
                    ?: throw IllegalStateException("View ID for '${property.name}' not found.")
        }
        return view!!
    }
}
