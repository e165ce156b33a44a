// Stand-in for ML Kit's InputImage: ML Kit's engine runs only on an Android device, so this holds the
// image file's bytes and size for the stand-in TextRecognizer, which hands recognition to Tesseract.
// It runs on the JVM under Robolectric, whose BitmapFactory sizes any bytes as an image, so the JVM's
// ImageIO reads the image.
package com.google.mlkit.vision.common

import android.content.Context
import android.net.Uri

import java.io.ByteArrayInputStream
import java.io.IOException
import javax.imageio.ImageIO

class InputImage private constructor(internal val bytes: ByteArray, val width: Int, val height: Int) {
  val rotationDegrees: Int = 0

  companion object {
    /** Reads the image through the context's content resolver; throws when it is not a readable image. */
    @JvmStatic
    fun fromFilePath(context: Context, uri: Uri): InputImage {
      val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: throw IOException("cannot open $uri")
      val image = ImageIO.read(ByteArrayInputStream(bytes)) ?: throw IOException("not an image: $uri")
      return InputImage(bytes, image.width, image.height)
    }
  }
}
