/*
 * Contract for objects told to refresh, with a factory making Realm change listeners.
 */
package com.miviro.miviRoBussiness.utilities

import io.realm.RealmChangeListener

interface RealmDataBinding {
    fun notifyChange()

    interface Factory {
        fun create(): RealmChangeListener<*>
    }
}
