/*
 * Lets the user paint mosaic or blur onto an image with a finger. onCreate loads the source (the
 * crop file or the stored URI) and shows a mutable copy, edited. selectMode builds, once per mode,
 * a full-image effect bitmap from the unedited source and sets it as the brush's shader. Each
 * touch segment is mapped into bitmap pixels and drawn onto edited, which reveals the effect
 * pixels at the same places. saveImage optionally desaturates the result, writes it as a JPEG
 * through MediaStore and opens SaveActivity. An OK result from that screen returns to TopActivity.
 */
package app.website.addquick.blurandmosaic.activity

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

import java.io.File

import app.website.addquick.blurandmosaic.R
import bitmap.ImageFetcher
import common.AppUtils
import common.CropImageView
import util.AppSettings

/**
 * Paints mosaic or blur over the image with a finger and saves the result as a JPEG in the shared
 * Pictures collection, then shows SaveActivity.
 */
class EditActivity : AppCompatActivity() {
    companion object {
        /**
         * The mode values also index the effects array, so they must stay 0 and 1.
         */
        const val MODE_MOSAIC = 0
        const val MODE_BLUR = 1
        /**
         * Matched in onActivityResult to recognise the return from SaveActivity.
         */
        private const val REQUEST_SAVE = 301
    }

    private lateinit var imageView: ImageView
    /**
     * The unedited image. Effects are always built from it, so repeated strokes never blur or
     * pixelate twice.
     */
    private var source: Bitmap? = null
    /**
     * The mutable image on screen that strokes are drawn into. It is also the bitmap that gets
     * saved.
     */
    private var edited: Bitmap? = null
    /**
     * One lazily built effect per mode, filled by effect() and reused on later mode switches.
     */
    private val effects = arrayOfNulls<Bitmap>(2)
    private var mode = MODE_MOSAIC
    /**
     * Round caps and joins make consecutive touch segments merge into a smooth stroke. The shader
     * is set in selectMode.
     */
    private val brushPaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    /**
     * The previous touch point in bitmap coordinates, used as the start of the next segment.
     */
    private var lastX = 0f
    private var lastY = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit)
        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // Read on every create, so saveImage sees the current gray-scale setting.
        AppSettings.setSaveGrayScale(prefs.getBoolean(getString(R.string.key_save_gray_scale), false))

        imageView = findViewById(R.id.edit_image)
        val loaded = loadSource()
        // A failed decode shows a toast and returns to the top screen without building any state.
        if (loaded == null) {
            AppUtils.showToast(applicationContext, getString(R.string.image_load_failed))
            openTopActivity()
            return
        }
        source = loaded
        // Canvas drawing needs a mutable bitmap, and the copy leaves source untouched for building
        // effects.
        edited = loaded.copy(Bitmap.Config.ARGB_8888, true)
        imageView.setImageBitmap(edited)
        // The brush is one twelfth of the longer side in bitmap pixels. For example, a 1200x900
        // image gets a 100 px stroke.
        brushPaint.strokeWidth = maxOf(loaded.width, loaded.height) / 12f
        setupTouch()

        findViewById<View>(R.id.edit_mosaic).setOnClickListener { selectMode(MODE_MOSAIC) }
        findViewById<View>(R.id.edit_blur).setOnClickListener { selectMode(MODE_BLUR) }
        findViewById<View>(R.id.edit_save).setOnClickListener { saveImage() }
        findViewById<View>(R.id.edit_back).setOnClickListener { openTopActivity() }
        // This must run after source is set, because effect() reads source.
        selectMode(MODE_MOSAIC)
    }

    /** The crop written by CropImageView, or the image stored under pref_key_image_uri. */
    private fun loadSource(): Bitmap? {
        // When the intent carries this flag, the crop file in filesDir is decoded at full size,
        // without sampling.
        if (intent.getBooleanExtra("From_ACropActivity_Cropped", false)) {
            return BitmapFactory.decodeFile(File(filesDir, CropImageView.CROPPED_FILE_NAME).path)
        }
        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val uri = prefs.getString(getString(R.string.pref_key_image_uri), null) ?: return null
        // Sampled so the result stays at least the stored screen size.
        return ImageFetcher.decodeSampled(this, Uri.parse(uri), AppUtils.getScreenWidth(this), AppUtils.getScreenHeight(this))
    }

    private fun selectMode(newMode: Int) {
        mode = newMode
        val selected = ContextCompat.getColor(this, R.color.aspect_selected)
        val normal = ContextCompat.getColor(this, R.color.text)
        findViewById<TextView>(R.id.edit_mosaic).setTextColor(if (mode == MODE_MOSAIC) selected else normal)
        findViewById<TextView>(R.id.edit_blur).setTextColor(if (mode == MODE_BLUR) selected else normal)
        // The shader bitmap has the same size as edited, so a stroke at (x, y) copies the effect's
        // pixel at (x, y).
        brushPaint.shader = BitmapShader(effect(mode), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    }

    /** The unedited image with the effect applied, made once per mode; the brush paints from it. */
    private fun effect(mode: Int): Bitmap {
        // Reuses the effect built on an earlier switch to this mode.
        effects[mode]?.let { return it }
        val source = source!!
        val w = source.width
        val h = source.height
        val result = if (mode == MODE_MOSAIC) {
            // The block side scales with the image, with a floor of 4. For example, 1200x900 gives
            // 40 px blocks, and 90x60 gives 4.
            val block = maxOf(4, maxOf(w, h) / 30)
            val pixels = IntArray(w * h)
            source.getPixels(pixels, 0, w, 0, 0, w, h)
            // Blocks on the right and bottom edges are clipped by minOf, so n below counts only
            // real pixels.
            for (top in 0 until h step block) for (left in 0 until w step block) {
                val bottom = minOf(h, top + block)
                val right = minOf(w, left + block)
                var a = 0L; var r = 0L; var g = 0L; var b = 0L
                for (y in top until bottom) for (x in left until right) {
                    val c = pixels[y * w + x]
                    // ushr keeps alpha unsigned. With shr, an opaque pixel's alpha would come out
                    // negative.
                    a += c ushr 24; r += (c shr 16) and 0xff; g += (c shr 8) and 0xff; b += c and 0xff
                }
                val n = (bottom - top) * (right - left)
                // Each channel is the truncated integer mean of the block, then packed back into
                // ARGB.
                val color = ((a / n).toInt() shl 24) or ((r / n).toInt() shl 16) or ((g / n).toInt() shl 8) or (b / n).toInt()
                for (y in top until bottom) for (x in left until right) pixels[y * w + x] = color
            }
            Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
        } else {
            // Halving four times averages 16x16 areas; scaling back up smooths between them.
            var small = source
            // maxOf(1, …) keeps tiny images at least 1x1. For example, a width of 1000 goes to
            // 500, 250, 125, then 62.
            repeat(4) { small = Bitmap.createScaledBitmap(small, maxOf(1, small.width / 2), maxOf(1, small.height / 2), true) }
            Bitmap.createScaledBitmap(small, w, h, true)
        }
        effects[mode] = result
        return result
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouch() {
        imageView.setOnTouchListener { _, event ->
            val inverse = Matrix()
            imageView.imageMatrix.invert(inverse)
            val point = floatArrayOf(event.x - imageView.paddingLeft, event.y - imageView.paddingTop)
            inverse.mapPoints(point)
            when (event.actionMasked) {
                // A down event draws a zero-length line, which the round cap turns into a dot.
                MotionEvent.ACTION_DOWN -> paint(point[0], point[1], point[0], point[1])
                MotionEvent.ACTION_MOVE -> paint(lastX, lastY, point[0], point[1])
            }
            // Updated for every action, so the next move continues from this point.
            lastX = point[0]
            lastY = point[1]
            // Consuming the event keeps the move events of this gesture coming to this listener.
            true
        }
    }

    /** Copies the effect's pixels under a round brush stroke into the edited image. */
    private fun paint(fromX: Float, fromY: Float, toX: Float, toY: Float) {
        val bitmap = edited ?: return
        // Drawing goes straight into edited. The view shows the same bitmap object, so it only
        // needs invalidate().
        Canvas(bitmap).drawLine(fromX, fromY, toX, toY, brushPaint)
        imageView.invalidate()
    }

    private fun saveImage() {
        val bitmap = edited ?: return
        // Gray scale is applied to a new bitmap, so edited keeps its colours for further editing.
        val output = if (AppSettings.isSaveGrayScale()) {
            val gray = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val paint = Paint().apply { colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) }) }
            Canvas(gray).drawBitmap(bitmap, 0f, 0f, paint)
            gray
        } else bitmap
        val values = ContentValues().apply {
            // The display name is the current time in milliseconds.
            put(MediaStore.Images.Media.DISPLAY_NAME, "${System.currentTimeMillis()}.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            // RELATIVE_PATH exists only from Android Q. Earlier versions use the collection's
            // default location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        // A null from insert and any exception while writing both end as a null uri, which shows
        // the save-failed toast.
        val uri = try {
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)?.also { saved ->
                contentResolver.openOutputStream(saved).use { output.compress(Bitmap.CompressFormat.JPEG, 95, it!!) }
            }
        } catch (e: Exception) {
            null
        }
        if (uri == null) {
            AppUtils.showToast(applicationContext, getString(R.string.save_failed))
            return
        }
        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // Rating is asked only while pref_rating_shown is true (its default) and the launch count
        // is at least 1.
        val askRating = prefs.getBoolean(getString(R.string.pref_rating_shown), true) &&
            prefs.getInt(getString(R.string.pref_launch_count), 0) >= 1
        val intent = Intent(applicationContext, SaveActivity::class.java)
            .putExtra("SEND_IMAGE_URI", uri.toString())
            .putExtra("SEND_AKE_RATING", askRating)
        startActivityForResult(intent, REQUEST_SAVE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as a cancel, leaves the user on the edit screen.
        if (requestCode == REQUEST_SAVE && resultCode == RESULT_OK) openTopActivity()
    }

    private fun openTopActivity() {
        startActivity(Intent(applicationContext, TopActivity::class.java))
        // Finishing removes this screen, so back from the top screen does not return here.
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back opens TopActivity explicitly instead of only finishing this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            openTopActivity()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
