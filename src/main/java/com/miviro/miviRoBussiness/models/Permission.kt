/*
 * Realm-stored set of six role flags covering competitor, user and feedback management, feedback
 * publishing, and creating or approving responses. Every flag starts false. The six-argument
 * constructor sets them all at once. After that, only the internal setters can change a flag,
 * because each property setter is private.
 */
package com.miviro.miviRoBussiness.models

import io.realm.RealmObject

open class Permission : RealmObject {
    var isCompetitorsManagement: Boolean = false
        private set
    var isUserManagement: Boolean = false
        private set
    var isFeedbackManagement: Boolean = false
        private set
    var isPublishFeedback: Boolean = false
        private set
    var isResponseManagementCreate: Boolean = false
        private set
    var isResponseManagementApprove: Boolean = false
        private set

    /**
     * No-argument constructor that Realm requires for model classes; it leaves every flag false.
     */
    constructor() {}

    /**
     * Arguments map by position to the properties in declaration order, so swapping two of them
     * silently grants the wrong permission.
     */
    constructor(competitorsManagement: Boolean, userManagement: Boolean,
                feedbackManagement: Boolean, publishFeedback: Boolean,
                responseManagementCreate: Boolean, responseManagementApprove: Boolean) {
        isCompetitorsManagement = competitorsManagement
        isUserManagement = userManagement
        isFeedbackManagement = feedbackManagement
        isPublishFeedback = publishFeedback
        isResponseManagementCreate = responseManagementCreate
        isResponseManagementApprove = responseManagementApprove
    }

    /**
     * These internal setters give code in the same module the write access that the private
     * property setters withhold.
     */
    internal fun setCompetitorsManagement(competitorsManagement: Boolean) {
        isCompetitorsManagement = competitorsManagement
    }

    internal fun setUserManagement(userManagement: Boolean) {
        isUserManagement = userManagement
    }

    internal fun setFeedbackManagement(feedbackManagement: Boolean) {
        isFeedbackManagement = feedbackManagement
    }

    internal fun setPublishFeedback(publishFeedback: Boolean) {
        isPublishFeedback = publishFeedback
    }

    internal fun setResponseManagementCreate(responseManagementCreate: Boolean) {
        isResponseManagementCreate = responseManagementCreate
    }

    internal fun setResponseManagementApprove(responseManagementApprove: Boolean) {
        isResponseManagementApprove = responseManagementApprove
    }
}
