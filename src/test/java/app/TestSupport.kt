/*
 * Gives Robolectric tests an in-memory album, generated images, two fake cameras, a looper pump
 * and a local backend. AlbumProvider records each insert and answers every query with all rows,
 * and album registers it under the MediaStore authority so the app's resolver calls reach it.
 * idleUntil pumps the main looper while real time passes for background threads. backend writes
 * its config file before starting the server.
 */
package app

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.net.Uri
import android.provider.MediaStore
import android.util.Size
import backend.BackendServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.StreamConfigurationMapBuilder
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

/** The album under test: a MediaStore provider that keeps its rows in memory. */
class AlbumProvider : ContentProvider() {
    /**
     * Copies of the inserted values, in insert order.
     */
    val rows = mutableListOf<ContentValues>()
    /**
     * Every cursor returned by query is kept here.
     */
    val cursors = mutableListOf<Cursor>()

    override fun onCreate() = true

    /**
     * Projection, selection, arguments and sort are all ignored: each row becomes an id and its
     * DATA path, with ids counting up from 1.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val cursor = MatrixCursor(arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA))
        rows.forEachIndexed { i, row -> cursor.addRow(arrayOf<Any?>(i + 1, row.getAsString(MediaStore.Images.Media.DATA))) }
        cursors.add(cursor)
        return cursor
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        rows.add(ContentValues(values))
        // The new row's id equals its 1-based position, the same id query gives it, so the third
        // insert returns an id of 3.
        return ContentUris.withAppendedId(uri, rows.size.toLong())
    }

    override fun getType(uri: Uri) = "image/*"
    /**
     * Deletes and updates change nothing and report zero rows.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

object TestSupport {
    fun album(): AlbumProvider = Robolectric.setupContentProvider(AlbumProvider::class.java, MediaStore.AUTHORITY)

    /** Writes a real PNG of the given size and returns its path. */
    fun png(dir: File, name: String, width: Int, height: Int): String {
        val file = File(dir, name)
        // A new TYPE_INT_RGB image starts with every pixel zero, so the PNG is an all-black
        // picture of the given size.
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file)
        return file.path
    }

    /** The camera device's stand-in: a back camera "0" and a front camera "1". */
    fun addCameras(context: Context) {
        val manager = shadowOf(context.getSystemService(CameraManager::class.java))
        // The list index becomes the camera id, so the back camera is "0" and the front camera
        // "1".
        listOf(CameraMetadata.LENS_FACING_BACK, CameraMetadata.LENS_FACING_FRONT).forEachIndexed { id, facing ->
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            val shadow = Shadow.extract<ShadowCameraCharacteristics>(characteristics)
            shadow.set(CameraCharacteristics.LENS_FACING, facing)
            shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
            shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
            shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                intArrayOf(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
            // The sensor's active array matches the largest output size offered below.
            shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 640, 480))
            val builder = StreamConfigurationMapBuilder.newBuilder()
            // Each of the three formats offers both 320 x 240 and 640 x 480.
            for (format in intArrayOf(0x21, 0x22, 0x23)) {
                builder.addOutputSize(format, Size(320, 240)).addOutputSize(format, Size(640, 480))
            }
            shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, builder.build())
            manager.addCamera(id.toString(), characteristics)
        }
    }

    /** Runs the main looper's clock forward until [done], for at most ten seconds. */
    fun idleUntil(done: () -> Boolean) {
        // 50 rounds of 200 ms advance the looper clock by 10 s in total, and each 20 ms real sleep
        // lets background threads make progress. On timeout it returns quietly, so the caller's
        // next assertion reports the failure.
        repeat(50) {
            if (done()) return
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    /** The backend stand-in on the port of the app's BASE_URL, with the given config entries. */
    fun backend(dir: File, config: String = String(Files.readAllBytes(Paths.get("stubs/backend/config.json")))): BackendServer {
        val file = File(dir, "config.json")
        file.writeText(config)
        return BackendServer(8765, file.toPath(), File(dir, "feedback.jsonl").toPath()).start()
    }
}
