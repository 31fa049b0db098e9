// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the real one needs Google Play
// services. Nothing pushes here; a test or run delivers a message by calling onMessageReceived.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    /**
     * The stub never calls this, whereas the real service calls it whenever a new token is issued.
     */
    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
