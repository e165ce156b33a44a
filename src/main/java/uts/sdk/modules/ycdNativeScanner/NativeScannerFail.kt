/*
 * Failure payload for fail and complete, where errMsg and code are required and the rest optional.
 */
package uts.sdk.modules.ycdNativeScanner

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class NativeScannerFail(
	@JsonNotNull var errMsg: String,
	@JsonNotNull var code: String,
	var exitAction: String? = null,
	var source: String? = null
) : UTSObject()
