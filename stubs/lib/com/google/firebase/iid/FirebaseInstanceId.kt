// Stand-in for Firebase's FirebaseInstanceId (needs Google Play services): hands out this
// install's device token, a random id made once per process, as an already completed Task.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import java.util.UUID

class FirebaseInstanceId private constructor() {

    private val result = InstanceIdResult(UUID.randomUUID().toString())

    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forResult(result)

    companion object {
        private val shared = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = shared
    }
}

class InstanceIdResult(val token: String)
