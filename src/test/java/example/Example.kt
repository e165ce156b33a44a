/*
 * Plays the host and the device for an end-to-end run on Robolectric. It builds a plain host page
 * from a launch intent, which can carry a shortcut action, and makes it UTSAndroid.uniActivity. It
 * then calls the shortcut, availability, scanner and OCR entry points and prints each result. The
 * scanner page that open starts is built from the intent the host page recorded, then answered on
 * permission and given a camera frame, an album pick or a back press. The top-level helpers are
 * shared with NativeScannerTest.
 */
package example

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ShortcutManager
import android.hardware.Camera
import android.net.Uri
import android.os.Looper
import android.view.View

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback

import java.awt.Color
import java.awt.image.BufferedImage
import java.awt.image.DataBufferByte
import java.io.File
import javax.imageio.ImageIO

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

import uts.sdk.modules.ycdAppShortcuts.getCurrentAppShortcutActionByJs
import uts.sdk.modules.ycdAppShortcuts.registerAppShortcutsByJs
import uts.sdk.modules.ycdLocalOcr.RecognizeLocalOcrOptionsJSONObject
import uts.sdk.modules.ycdLocalOcr.isLocalOcrAvailableByJs
import uts.sdk.modules.ycdLocalOcr.recognizeLocalOcrByJs
import uts.sdk.modules.ycdNativeScanner.OpenNativeScannerOptionsJSONObject
import uts.sdk.modules.ycdNativeScanner.isNativeScannerAvailableByJs
import uts.sdk.modules.ycdNativeScanner.openNativeScannerByJs

/**
 * Plays the uni-app host's part, and through Robolectric the device's: a page opened from a launcher
 * shortcut calls the plug-ins and prints every result. Options (-D): shortcut=ACTION, scan=PATH with
 * source=camera|album, source=back, permission=denied, image=PATH.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
  @Test
  fun run() {
    val intent = Intent(Intent.ACTION_MAIN)
    System.getProperty("shortcut")?.let {
      // The action goes both into the URI's last segment and into the extra, the same two places
      // the registered shortcuts carry it.
      intent.setData(Uri.parse("jalmezo://app-shortcut/$it")).putExtra("ycd_shortcut_action", it)
    }
    val page = Robolectric.buildActivity(Activity::class.java, intent).setup().get()
    // The plug-ins find the host page through UTSAndroid, so it must be set before any call.
    UTSAndroid.uniActivity = page

    println("registerAppShortcutsByJs: ${registerAppShortcutsByJs()}")
    // Lists what registration left in the ShortcutManager, with the rank that orders each
    // shortcut.
    for (shortcut in page.getSystemService(ShortcutManager::class.java)!!.dynamicShortcuts) {
      println("shortcut: id=${shortcut.id} shortLabel=${shortcut.shortLabel} rank=${shortcut.rank}")
    }
    // Quoted so that an empty action still shows in the output.
    println("getCurrentAppShortcutActionByJs: \"${getCurrentAppShortcutActionByJs()}\"")
    println("isNativeScannerAvailableByJs: ${isNativeScannerAvailableByJs()}")
    println("isLocalOcrAvailableByJs: ${isLocalOcrAvailableByJs()}")

    openNativeScannerByJs(OpenNativeScannerOptionsJSONObject().apply {
      success = printer("openNativeScanner success")
      fail = printer("openNativeScanner fail")
      complete = printer("openNativeScanner complete")
      onStateChange = printer("openNativeScanner onStateChange")
    })
    // nextStartedActivity hands back and consumes the intent that open started from the host page.
    scan(shadowOf(page).nextStartedActivity)

    System.getProperty("image")?.let { path ->
      recognizeLocalOcrByJs(RecognizeLocalOcrOptionsJSONObject().apply {
        filePath = path
        success = printer("recognizeLocalOcr success")
        fail = printer("recognizeLocalOcr fail")
        complete = printer("recognizeLocalOcr complete")
      })
    }
    // Runs the main looper's queued work, such as the OCR task's listeners, so their callbacks
    // print before the test returns.
    shadowOf(Looper.getMainLooper()).idle()
  }

  /** The device: starts the scanner page, answers its camera permission, then shows it the code. */
  @Suppress("UNCHECKED_CAST", "DEPRECATION")
  private fun scan(started: Intent) {
    // The scanner class is loaded from the intent's component name, so the plug-in's internal
    // class is never named here.
    val type = Class.forName(started.component!!.className) as Class<Activity>
    val scanner = Robolectric.buildActivity(type, started).setup().get()
    // Only permission=denied refuses; any other value, or none, grants.
    answerCameraRequest(scanner, System.getProperty("permission") != "denied")
    val image = System.getProperty("scan")?.let(::File)
    // The source defaults to camera when no source is given.
    when (System.getProperty("source", "camera")) {
      "back" -> scanner.onBackPressed()
      "album" -> if (image != null) {
        pickFromAlbum(scanner, image)
      }
      else -> if (image != null && !scanner.isFinishing) {
        val camera = ReflectionHelpers.getField<Camera>(scanner, "camera")
        val size = camera.parameters.previewSize
        shadowOf(camera).invokePreviewCallback(nv21Frame(image, size.width, size.height))
      }
    }
  }

  /**
   * Prints every declared field of the result object, read by reflection with access forced, in
   * declaration order.
   */
  private fun printer(name: String) = UTSCallback { result ->
    println("$name: " + result!!.javaClass.declaredFields.joinToString(" ") { it.isAccessible = true; "${it.name}=${it.get(result)}" })
  }
}

/** The device's permission dialog: grants or refuses the camera, and answers the page's request if it made one. */
fun answerCameraRequest(scanner: Activity, granted: Boolean) {
  // Granting on the application makes checkSelfPermission pass for this page and for any page
  // built later.
  if (granted) {
    shadowOf(scanner.application).grantPermissions(Manifest.permission.CAMERA)
  }
  // Null when the page made no request because permission was already held, and then there is
  // nothing to answer.
  val request = shadowOf(scanner).lastRequestedPermission ?: return
  // Delivers the page's own request code and permissions, with one result for the single camera
  // permission.
  scanner.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
    intArrayOf(if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
}

/** The album: presses the page's album button and answers its picker with the image, or closes it without one. */
fun pickFromAlbum(scanner: Activity, image: File?): Intent {
  click(scanner, "相册")
  val picker = shadowOf(scanner).nextStartedActivityForResult.intent
  // With no image the picker closes with RESULT_CANCELED and an intent whose data is null.
  shadowOf(scanner).receiveResult(picker, if (image == null) Activity.RESULT_CANCELED else Activity.RESULT_OK,
    Intent().setData(image?.let(Uri::fromFile)))
  return picker
}

/** Presses the page's button that shows the given word. */
fun click(activity: Activity, word: String) {
  val found = ArrayList<View>()
  activity.window.decorView.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT)
  // single() throws unless exactly one view shows the word.
  found.single().performClick()
}

/** A camera preview frame in NV21: the image scaled to fit on white as its Y plane, grey chroma. */
fun nv21Frame(image: File, width: Int, height: Int): ByteArray {
  val source = ImageIO.read(image)
  // Fits the image inside the frame without changing its shape; a 240×240 image in a 640×480 frame
  // gets scale min(2.667, 2) = 2 and is drawn 480×480 at x 80, y 0.
  val scale = minOf(width.toDouble() / source.width, height.toDouble() / source.height)
  val w = (source.width * scale).toInt()
  val h = (source.height * scale).toInt()
  val frame = BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY)
  val graphics = frame.createGraphics()
  graphics.color = Color.WHITE
  graphics.fillRect(0, 0, width, height)
  graphics.drawImage(source, (width - w) / 2, (height - h) / 2, w, h, null)
  graphics.dispose()
  // The width*height grey bytes form the Y plane, followed by width*height/2 chroma bytes of 128;
  // for 640×480 that is 307200 + 153600 = 460800 bytes.
  return (frame.raster.dataBuffer as DataBufferByte).data + ByteArray(width * height / 2) { 128.toByte() }
}
