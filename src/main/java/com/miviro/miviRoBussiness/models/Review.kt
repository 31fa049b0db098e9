package com.miviro.miviRoBussiness.models

import androidx.databinding.Observable
import androidx.databinding.PropertyChangeRegistry
import com.miviro.miviRoBussiness.utilities.RealmDataBinding
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.io.Serializable

open class Review : RealmObject(), Serializable, Observable , RealmDataBinding {

    companion object {
        /**
         * Bump this when fields change so old serialized copies are rejected instead of misread.
         */
        private const val serialVersionUID = 0L
    }

    /**
     * Listener state is kept out of both Realm storage and Java serialization, so deserialized
     * copies start with no listeners.
     */
    @Ignore
    @Transient
    private var mCallbacks: PropertyChangeRegistry? = null

    @PrimaryKey

    var idReview: String? = ""

    var rating : Int = 0

    /**
     * Starts as an empty list, so callers can append images without creating the list first.
     */
    var images : RealmList<Image>? = RealmList()

    var nameReviewer: String? = ""

    var reviewBody : String? = ""

    var timeReview: Long = 0

    var imageReviewer: String? = ""

    var imageReviewSocial: String? = ""

    var shareUrl : String? = ""

    var namePlace: String? = ""

    var placeLocation : String? = ""

    var publishable: Boolean = false

    var published : Boolean = false

    var response : Response? = null

    var urlResponse : String? = ""

    var nameProfile : String? = ""

    var iconProfile : String? = ""

    var nameLocation : String? = ""

    /**
     * This depends only on the linked Response object, not on urlResponse.
     */
    fun hasResponse() : Boolean {
        return response != null
    }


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
