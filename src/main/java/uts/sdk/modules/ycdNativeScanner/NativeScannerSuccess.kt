/*
 * Success payload, where openNativeScanner fills result and trackingNo with one scanned value and
 * sets source to album or camera.
 */
package uts.sdk.modules.ycdNativeScanner

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class NativeScannerSuccess(
	@JsonNotNull var errMsg: String,
	@JsonNotNull var result: String,
	@JsonNotNull var trackingNo: String,
	@JsonNotNull var scanType: String,
	@JsonNotNull var source: String
) : UTSObject()
