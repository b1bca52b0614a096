/*
 * Gives a named subfolder of the external cache, falling back to the internal cache when external
 * storage is unavailable.
 */
package hzy.app.networklibrary.util.image

import android.content.Context
import java.io.File

object StorageUtils2 {
    /** A folder of that name in the app's cache, made when missing. */
    fun getIndividualCacheDirectory(context: Context, dirName: String): File =
        File(context.externalCacheDir ?: context.cacheDir, dirName).apply { mkdirs() }
}
