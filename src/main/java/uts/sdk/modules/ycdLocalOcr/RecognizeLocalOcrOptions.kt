/*
 * Typed call options: the image path plus optional callbacks. complete takes Any because it
 * receives either a success or a fail object.
 */
package uts.sdk.modules.ycdLocalOcr

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class RecognizeLocalOcrOptions(
  @JsonNotNull
  var filePath: String,

  var success: ((result: LocalOcrSuccess) -> Unit)? = null,

  var fail: ((error: LocalOcrFail) -> Unit)? = null,

  var complete: ((result: Any) -> Unit)? = null
) : UTSObject()
