/*
 * Process-wide holder for one pending scan: bind stores the callbacks and sets active, and state
 * forwards intermediate events without consuming anything. success or failure first reads its
 * callback, then clears every field and finally invokes it. So each bind yields at most one final
 * callback, and whichever of success or failure comes second finds nothing to call.
 */
package uts.sdk.modules.ycdNativeScanner

/**
 * 扫码结果桥接：
 * 保存插件调用的成功/失败/状态回调，bind 写入回调，success/failure 消费回调。
 */
internal object YCDScannerBridge {
	private var successCallback: ((result: String, format: String, source: String) -> Unit)? = null
	private var failureCallback: ((code: String, message: String) -> Unit)? = null
	private var stateCallback: ((event: String, result: String, action: String, reason: String, permission: String) -> Unit)? = null

	// 是否已经有一次原生扫码调用在执行，避免重复打开扫码页。
	var active: Boolean = false
		private set

	fun bind(
		success: (result: String, format: String, source: String) -> Unit,
		failure: (code: String, message: String) -> Unit,
		state: ((event: String, result: String, action: String, reason: String, permission: String) -> Unit)? = null
	) {
		active = true
		successCallback = success
		failureCallback = failure
		stateCallback = state
	}

	/**
	 * state never clears the binding, so it can fire any number of times before the single final
	 * callback.
	 */
	fun state(
		event: String,
		result: String = "",
		action: String = "",
		reason: String = "",
		permission: String = ""
	) {
		try {
			// 安全保护：状态回调抛出的异常被忽略。
			stateCallback?.invoke(event, result, action, reason, permission)
		} catch (e: Throwable) {

		}
	}

	fun success(
		value: String,
		format: String,
		source: String
	) {
		// 安全保护：回调前先清空引用，保证只回调一次。
		val callback = successCallback;
		clear();
		callback?.invoke(value, format, source);
	}

	fun failure(code: String, message: String) {
		// 安全保护：失败回调同样只消费一次。
		val callback = failureCallback;
		clear();
		callback?.invoke(code, message);
	}

	private fun clear() {
		active = false;
		successCallback = null;
		failureCallback = null;
		stateCallback = null;
	}
}
