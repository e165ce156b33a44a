/*
 * Runs local text recognition on an image path and reports through uni-style success, fail and
 * complete callbacks. On every path here, complete runs right after success or fail with the same
 * object. The ByJs variant wraps the JSON options into the typed options before calling in.
 */
package uts.sdk.modules.ycdLocalOcr

import io.dcloud.uts.UTSAndroid

fun recognizeLocalOcr(options: RecognizeLocalOcrOptions) {
  val activity = UTSAndroid.uniActivity
  if (activity == null) {
    // Without an activity, the native recognizer is never invoked and the error goes straight to
    // the callbacks.
    val fail = LocalOcrFail("无法获取当前原生页面", "LOCAL_OCR_UNAVAILABLE")
    options.fail?.invoke(fail)
    options.complete?.invoke(fail)
    return
  }

  YCDLocalOcrNative.recognize(activity, options.filePath, { payload ->
    val success = LocalOcrSuccess("recognizeLocalOcr:ok", "", "mlkit", payload)
    options.success?.invoke(success)
    options.complete?.invoke(success)
  }, { code, message ->
    val fail = LocalOcrFail(message, code)
    options.fail?.invoke(fail)
    options.complete?.invoke(fail)
  })
}

/**
 * Returns true unconditionally, without checking the device or the activity.
 */
fun isLocalOcrAvailable(): Boolean = true

fun isLocalOcrAvailableByJs(): Boolean = isLocalOcrAvailable()

fun recognizeLocalOcrByJs(options: RecognizeLocalOcrOptionsJSONObject) {
  recognizeLocalOcr(
    RecognizeLocalOcrOptions(
      filePath = options.filePath,
      success = { result ->
        options.success?.invoke(result)
      },
      fail = { error ->
        options.fail?.invoke(error)
      },
      complete = { result ->
        options.complete?.invoke(result)
      }
    )
  )
}
