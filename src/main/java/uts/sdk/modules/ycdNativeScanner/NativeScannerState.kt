/*
 * Intermediate-state payload for onStateChange, where only event is required and the other fields
 * default to null.
 */
package uts.sdk.modules.ycdNativeScanner

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class NativeScannerState(
	@JsonNotNull var event: String,
	var result: String? = null,
	var action: String? = null,
	var reason: String? = null,
	var permission: String? = null,
	var exitAction: String? = null
) : UTSObject()
