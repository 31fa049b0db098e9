/*
 * Names the analytics events, each tied to a fixed label string in type; some labels contain
 * spaces.
 */
package com.miviro.miviRoBussiness.analytics

enum class EventType(val type: String) {

    APPLICATION_CREATED ("ApplicationCreated"),
    SIGN_IN ("SignInScreen"),
    REGISTER ("DontHaveAnAccount"),
    REQUEST_REVIEW ("Request a review"),
    REQUEST_REVIEW_PREVIEW ("Request a review preview"),
    FEED ("Feed"),
    SETTINGS ("Settings"),
    RESPOND ("Respond"),
    FILTER ("Filter"),
    REPLY ("Reply")
}
