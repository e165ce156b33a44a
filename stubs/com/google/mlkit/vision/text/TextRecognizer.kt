// Stand-in for ML Kit's TextRecognizer: hands the image to Debian's Tesseract (`tesseract FILE stdout tsv`)
// and builds the Text from the blocks, lines and words it reports.
package com.google.mlkit.vision.text

import android.graphics.Rect

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage

import java.io.File
import java.io.IOException

class TextRecognizer internal constructor() {
  fun process(image: InputImage): Task<Text> = try {
    Tasks.forResult(recognize(image))
  } catch (error: Exception) {
    Tasks.forException(error)
  }

  fun close() {}

  private fun recognize(image: InputImage): Text {
    val file = File.createTempFile("ocr", ".img")
    try {
      file.writeBytes(image.bytes)
      val process = ProcessBuilder("tesseract", file.path, "stdout", "tsv")
        .redirectError(ProcessBuilder.Redirect.DISCARD).start()
      // Columns: level page block paragraph line word left top width height conf text; level 4 is a
      // line, 5 a word.
      val rows = process.inputStream.bufferedReader().readLines().drop(1).map { it.split('\t') }
      if (process.waitFor() != 0) {
        throw IOException("tesseract exited with ${process.exitValue()}")
      }
      val words = rows.filter { it[0] == "5" && it.getOrElse(11) { "" }.isNotBlank() }
        .groupBy({ it.subList(2, 5) }, { it[11].trim() })
      val blocks = rows.filter { it[0] == "4" && it.subList(2, 5) in words }.groupBy { it[2] }.values.map { lineRows ->
        Text.TextBlock(lineRows.map { row ->
          val (left, top, width, height) = row.subList(6, 10).map(String::toInt)
          Text.Line(words.getValue(row.subList(2, 5)).joinToString(" "), Rect(left, top, left + width, top + height))
        })
      }
      return Text(blocks.flatMap { it.lines }.joinToString("\n") { it.text }, blocks)
    } finally {
      file.delete()
    }
  }
}
