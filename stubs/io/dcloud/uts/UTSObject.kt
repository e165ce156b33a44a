// Stand-in for the uni-app runtime (io.dcloud.uts): base classes of the plug-ins' result and option
// objects, the JS callback and the JSON annotation.
package io.dcloud.uts

open class UTSObject

open class UTSJSONObject

/** A callback of the page: invoke hands it the result object. */
fun interface UTSCallback {
  fun invoke(result: Any?)
}

annotation class JsonNotNull
