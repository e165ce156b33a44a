// Stand-in for ML Kit's Latin-script options; Tesseract's English data does the recognition here.
package com.google.mlkit.vision.text.latin

class TextRecognizerOptions private constructor() {
  companion object {
    @JvmField
    val DEFAULT_OPTIONS = TextRecognizerOptions()
  }
}
