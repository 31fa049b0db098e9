// Stand-in for Firebase Cloud Messaging's RemoteMessage (needs Google Play services): the data
// payload of a push message, built by whoever delivers it.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>)
