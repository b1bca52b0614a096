/*
 * Starts MainActivity for a look rather than a check: an optional login and a fixed location come
 * first, then the screen gets time to load before its texts are printed and its drawing is saved.
 */
package vellanor.hzy.app

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The program's start (README): the stub backend, then MainActivity under Robolectric as its host.
 * Prints the screen's visible texts and writes target/screenshot.png. -Dlogin=true logs in with the
 * seeded driver first. Not part of the test run (surefire's default names leave it out).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start : AppTest() {

    @Test
    fun start() {
        if (System.getProperty("login") == "true") {
            login()
        }
        setLocation(30.2741, 120.1551)
        val activity = start<MainActivity>()
        // Both conditions are always true, so the waits only let time pass: 500 + 6 × 500 = 3500
        // ms for loads and polls to land.
        waitFor("the screen's data") { idleFor(500); true }
        repeat(6) { idleFor(500); waitFor { true } }
        val root = activity.window.decorView
        println("==== ${activity.getString(R.string.app_name)}: visible texts ====")
        texts(root).filter { it.isNotBlank() }.forEach { println(it) }
        // createBitmap rejects a zero width or height, which a view that was never laid out would
        // give.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshot.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("==== screenshot: ${file.absolutePath} ====")
    }
}
