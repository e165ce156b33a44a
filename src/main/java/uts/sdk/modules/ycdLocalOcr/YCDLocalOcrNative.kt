/*
 * Loads an image from a path or URI and runs ML Kit's Latin text recognizer on it. The result
 * becomes a JSON string holding the full text, the image size and a box for each line. Results
 * arrive asynchronously through the task's listeners. Each failure maps to a fixed code and
 * message, passed to onFailure in that order.
 */
package uts.sdk.modules.ycdLocalOcr

import android.app.Activity
import android.net.Uri

import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

object YCDLocalOcrNative {
  @JvmStatic
  fun recognize(activity: Activity, filePath: String, onSuccess: (String) -> Unit, onFailure: (String, String) -> Unit) {
    if (filePath.isBlank()) {
      onFailure("LOCAL_OCR_INVALID_FILE", "图片路径无效")
      return
    }

    try {
      val uri = if (filePath.startsWith("content://") || filePath.startsWith("file://")) {
        Uri.parse(filePath)
      } else {
        Uri.fromFile(File(filePath))
      }
      val image = InputImage.fromFilePath(activity, uri)
      val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
      recognizer.process(image)
        .addOnSuccessListener { result ->
          onSuccess(buildPayload(result, image))
        }
        .addOnFailureListener {
          onFailure("LOCAL_OCR_RECOGNIZE_FAILED", "本地识别失败")
        }
        .addOnCompleteListener {
          // Closes the recognizer once the task finishes, whether it succeeded or failed.
          recognizer.close()
        }
    } catch (_: Throwable) {
      onFailure("LOCAL_OCR_IMAGE_FAILED", "图片读取失败")
    }
  }

  private fun buildPayload(result: Text, image: InputImage): String {
    val rotation = image.rotationDegrees
    // Swaps the dimensions for a 90 or 270 degree rotation, so a 1080x1920 image rotated 90
    // reports imageWidth 1920 and imageHeight 1080.
    val imageWidth = if (rotation == 90 || rotation == 270) image.height else image.width
    val imageHeight = if (rotation == 90 || rotation == 270) image.width else image.height
    val lines = JSONArray()
    for (block in result.textBlocks) {
      for (line in block.lines) {
        // A line without a bounding box is left out of the lines array, but its text still appears
        // in the top-level text.
        val box = line.boundingBox ?: continue
        val item = JSONObject()
        item.put("text", line.text)
        item.put("x", box.left)
        item.put("y", box.top)
        item.put("width", box.width())
        item.put("height", box.height())
        lines.put(item)
      }
    }

    val payload = JSONObject()
    payload.put("text", result.text ?: "")
    payload.put("imageWidth", imageWidth)
    payload.put("imageHeight", imageHeight)
    payload.put("lines", lines)
    return payload.toString()
  }
}
