/*
 * JS-facing options whose UTSCallback fields openNativeScannerByJs copies into an
 * OpenNativeScannerOptions, and fields that are never set stay null.
 */
package uts.sdk.modules.ycdNativeScanner

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class OpenNativeScannerOptionsJSONObject : UTSJSONObject() {
	var success: UTSCallback? = null
	var fail: UTSCallback? = null
	var complete: UTSCallback? = null
	var onStateChange: UTSCallback? = null
}
