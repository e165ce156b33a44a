/*
 * Optional callbacks for openNativeScanner, where complete is typed Any? because it receives
 * either the success payload or the failure payload.
 */
package uts.sdk.modules.ycdNativeScanner

import io.dcloud.uts.UTSObject

open class OpenNativeScannerOptions(
	var success: ((result: NativeScannerSuccess) -> Unit)? = null,
	var fail: ((error: NativeScannerFail) -> Unit)? = null,
	var complete: ((result: Any?) -> Unit)? = null,
	var onStateChange: ((state: NativeScannerState) -> Unit)? = null
) : UTSObject()
