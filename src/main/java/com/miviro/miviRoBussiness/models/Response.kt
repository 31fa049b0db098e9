package com.miviro.miviRoBussiness.models

import androidx.databinding.Observable
import androidx.databinding.PropertyChangeRegistry
import com.fasterxml.jackson.annotation.JsonIgnore
import com.miviro.miviRoBussiness.utilities.RealmDataBinding
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required
import java.io.Serializable

open class Response : RealmObject(), Serializable, Observable, RealmDataBinding {

    companion object {
        private const val serialVersionUID = 2L
    }

    @PrimaryKey
    @Required
    var idResponse: String? = null
    var response: String? = null
    var status: String? = null
    var user: String? = null

    /**
     * Jackson skips this field, but Realm still stores it.
     */
    @JsonIgnore
    var data: String? = null
    /**
     * Listener state is kept out of both Realm storage and Java serialization, so deserialized
     * copies start with no listeners.
     */
    @Ignore
    @Transient
    private var mCallbacks: PropertyChangeRegistry? = null

    /**
     * The registry is created lazily under the lock, so concurrent first registrations share one
     * registry.
     */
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

    /**
     * Notifies listeners that all properties of this instance have changed.
     */
    @Synchronized
    override fun notifyChange() {
        if (mCallbacks != null) {
            // Field id 0 tells every listener that all properties changed.
            mCallbacks!!.notifyCallbacks(this, 0, null)
        }
    }

    /**
     * Notifies listeners that a specific property has changed. The getter for the property
     * that changes should be marked with `@Bindable` to generate a field in
     * `BR` to be used as `fieldId`.
     *
     * @param fieldId The generated BR id for the Bindable field.
     */
    fun notifyPropertyChanged(fieldId: Int) {
        if (mCallbacks != null) {
            mCallbacks!!.notifyCallbacks(this, fieldId, null)
        }
    }
}
