/*
 * Tests local OCR through the host's call. A PNG with two drawn text lines must come back as a
 * success whose JSON payload holds the joined text, the image size and each line's box inside the
 * image. Without a page, with a blank path or with a file that is not an image, the call must fail
 * with distinct codes. recognize gathers the callbacks in order after idling the main looper, and
 * checks that complete gets the same object as success or fail.
 */
package uts.sdk.modules.ycdLocalOcr

import android.app.Activity
import android.os.Looper

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback

import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import javax.imageio.ImageIO

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocalOcrTest {
  @get:Rule
  val folder = TemporaryFolder()

  @After
  fun leavePage() {
    UTSAndroid.uniActivity = null
  }

  /** The host's call; each callback's name and object, once the page's looper has run the task's listeners. */
  private fun recognize(path: String): List<Pair<String, Any?>> {
    // Callbacks are appended in the order they run, so index 0 is success or fail and index 1 is
    // complete.
    val calls = mutableListOf<Pair<String, Any?>>()
    recognizeLocalOcrByJs(RecognizeLocalOcrOptionsJSONObject().apply {
      filePath = path
      success = UTSCallback { calls += "success" to it }
      fail = UTSCallback { calls += "fail" to it }
      complete = UTSCallback { calls += "complete" to it }
    })
    // Idling runs the queued listeners; without it the list could still be empty at the
    // assertions.
    shadowOf(Looper.getMainLooper()).idle()
    // The object given to success or fail must be the very one given to complete.
    assertSame(calls[0].second, calls[1].second)
    return calls
  }

  @Test
  fun readsTheLinesOfAnImageFile() {
    UTSAndroid.uniActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
    // A 560×200 white canvas with 36-point black text at baselines 70 and 140 gives two separate
    // lines.
    val image = BufferedImage(560, 200, BufferedImage.TYPE_INT_RGB)
    val graphics = image.createGraphics()
    graphics.color = Color.WHITE
    graphics.fillRect(0, 0, 560, 200)
    graphics.color = Color.BLACK
    graphics.font = Font(Font.SANS_SERIF, Font.PLAIN, 36)
    graphics.drawString("Parcel YT1234567890", 30, 70)
    graphics.drawString("Weight 25 kg", 30, 140)
    val file = folder.newFile("label.png")
    ImageIO.write(image, "png", file)

    val calls = recognize("file://" + file.path)
    assertEquals(listOf("success", "complete"), calls.map { it.first })
    val success = calls[0].second as LocalOcrSuccess
    assertEquals(listOf("recognizeLocalOcr:ok", "mlkit"), listOf(success.errMsg, success.engine))
    val payload = JSONObject(success.payload!!)
    // The payload text is the line texts joined with newlines, in page order.
    assertEquals("Parcel YT1234567890\nWeight 25 kg", payload.getString("text"))
    assertEquals(listOf(560, 200), listOf(payload.getInt("imageWidth"), payload.getInt("imageHeight")))
    val lines = payload.getJSONArray("lines")
    assertEquals(2, lines.length())
    for (i in 0 until 2) {
      val line = lines.getJSONObject(i)
      assertEquals(payload.getString("text").lines()[i], line.getString("text"))
      // Each box must start at or after 0,0, have a height, and end within 560×200.
      assertTrue(line.getInt("x") >= 0 && line.getInt("y") >= 0 && line.getInt("height") > 0)
      assertTrue(line.getInt("x") + line.getInt("width") <= 560 && line.getInt("y") + line.getInt("height") <= 200)
    }
  }

  @Test
  fun failsThroughFailThenComplete() {
    // With no host page this fails as unavailable before the path is looked at, so the file need
    // not exist.
    assertEquals("LOCAL_OCR_UNAVAILABLE", (recognize("/tmp/a.png")[0].second as LocalOcrFail).code)
    UTSAndroid.uniActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
    // A blank path fails as an invalid file.
    assertEquals("LOCAL_OCR_INVALID_FILE", (recognize("  ")[0].second as LocalOcrFail).code)
    val notAnImage = folder.newFile("notes.png").apply { writeText("not an image") }
    // A file that exists but holds text rather than an image fails when the image is read.
    assertEquals("LOCAL_OCR_IMAGE_FAILED", (recognize(notAnImage.path)[0].second as LocalOcrFail).code)
  }
}
