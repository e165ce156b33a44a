/*
 * JS-facing form of the options with untyped callbacks. filePath is lateinit, so it must be
 * assigned before it is read.
 */
package uts.sdk.modules.ycdLocalOcr

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class RecognizeLocalOcrOptionsJSONObject : UTSJSONObject() {
  lateinit var filePath: String

  var success: UTSCallback? = null

  var fail: UTSCallback? = null

  var complete: UTSCallback? = null
}
