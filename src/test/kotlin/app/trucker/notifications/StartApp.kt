package app.trucker.notifications

import android.graphics.Bitmap
import android.os.Looper
import androidx.core.view.drawToBitmap
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start (README), not a test: runs the app under Robolectric as a phone's launcher does,
 * against the terminal server's stand-in, and prints the screen it lands on after the splash, with
 * a screenshot in target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : HostTest() {
    @Test
    fun start() {
        // The launcher's intent, as a phone starts the app. With no stored profile this lands on
        // Register.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // `!!` fails if the splash started nothing within its 3 s.
        val screen = next()!!
        val root = screen.window.decorView
        println("The app shows ${screen.javaClass.simpleName}:\n" + visibleText(root))
        val file = File("target/start-${screen.javaClass.simpleName}.png")
        // NATIVE graphics mode makes drawToBitmap render real pixels. The target folder must
        // already exist, since the stream does not create it.
        file.outputStream().use { root.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
    }
}
