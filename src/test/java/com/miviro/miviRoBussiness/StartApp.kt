package com.miviro.miviRoBussiness

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import apistub.ApiServer
import com.squareup.picasso.PicassoProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Not a test: `mvn -Pstart test` runs the app in its host as a device would. It starts the API stand-in,
 * launches the manifest's launcher activity in the manifest's application, runs the main looper (the
 * splash's 3.5 s included), follows the activities it starts, prints the one showing and saves a PNG of it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        ApiServer.start()
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.miviro.miviRoBussiness.com.squareup.picasso")
        val app = MiviRo.appContext
        // Taken from the manifest, so the start screen is never named here.
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        var quietSince = System.currentTimeMillis()
        // Stops once 5 s pass without a new activity; each new one restarts the count.
        while (System.currentTimeMillis() - quietSince < 5000) {
            // idleFor moves the looper clock on by 100 ms, so delayed posts such as the splash's
            // 3.5 s fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            // Without a new intent, continue goes back to the time check.
            intent = shadowOf(activity).nextStartedActivity ?: continue
            activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            quietSince = System.currentTimeMillis()
        }
        val root = activity.window.decorView
        // createBitmap throws on a zero width or height, which a view never laid out would give.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Showing: ${activity.javaClass.name}; picture: ${png.absolutePath}")
    }
}
