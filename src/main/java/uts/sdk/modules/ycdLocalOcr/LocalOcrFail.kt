/*
 * Error object given to fail and complete, pairing a readable message with a code such as
 * LOCAL_OCR_IMAGE_FAILED.
 */
package uts.sdk.modules.ycdLocalOcr

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class LocalOcrFail(
  @JsonNotNull
  var errMsg: String,

  @JsonNotNull
  var code: String
) : UTSObject()
