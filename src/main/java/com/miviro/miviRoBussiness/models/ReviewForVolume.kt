/*
 * Stores one review in Realm, keyed by idReview, and lets data-binding observers register for
 * change notices. Callbacks live in a PropertyChangeRegistry that is created only when the first
 * callback is added. Realm ignores this registry and Java serialization skips it. Until a callback
 * has been added, notifyChange and notifyPropertyChanged do nothing.
 */
package com.miviro.miviRoBussiness.models

import androidx.databinding.Observable
import androidx.databinding.PropertyChangeRegistry

import com.miviro.miviRoBussiness.utilities.RealmDataBinding

import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

import java.io.Serializable

open class ReviewForVolume : RealmObject(), Serializable, Observable, RealmDataBinding {

    companion object {

        private const val serialVersionUID: Long = 0
    }

    @PrimaryKey
    var idReview: String?=""

    var locationId: String? = ""

    var rating = 0

    var timeReview: Long = 0

    @Ignore
    @Transient
    private var mCallbacks: PropertyChangeRegistry? = null


    @Synchronized
    override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        if (mCallbacks == null) {
            mCallbacks = PropertyChangeRegistry()
        }
        mCallbacks!!.add(callback)
    }

    @Synchronized
    override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        if (mCallbacks != null) {
            mCallbacks!!.remove(callback)
        }
    }

    @Synchronized
    override fun notifyChange() {
        if (mCallbacks != null) {
            // Field id 0 tells observers that any property may have changed.
            mCallbacks!!.notifyCallbacks(this, 0, null)
        }
    }

    /**
     * Passes fieldId to the registry's callbacks unchanged, so observers are told which single
     * property changed.
     */
    fun notifyPropertyChanged(fieldId: Int) {
        if (mCallbacks!= null) {
            mCallbacks!!.notifyCallbacks(this, fieldId, null)
        }
    }
}
