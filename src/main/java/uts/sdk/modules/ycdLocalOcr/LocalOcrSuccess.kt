/*
 * Success object given to success and complete. payload holds the recognizer's JSON string, while
 * text may be empty.
 */
package uts.sdk.modules.ycdLocalOcr

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class LocalOcrSuccess(
  @JsonNotNull
  var errMsg: String,

  @JsonNotNull
  var text: String,

  @JsonNotNull
  var engine: String,

  var payload: String? = null
) : UTSObject()
