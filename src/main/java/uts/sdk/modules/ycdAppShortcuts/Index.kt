/*
 * Entry points that look up the current uni activity and pass it to YCDAppShortcutsNative. Without
 * an activity they return false or an empty action.
 */
package uts.sdk.modules.ycdAppShortcuts

import io.dcloud.uts.UTSAndroid

fun registerAppShortcuts(): Boolean {
  val activity = UTSAndroid.uniActivity ?: return false
  return YCDAppShortcutsNative.register(activity)
}

fun getCurrentAppShortcutAction(): String {
  val activity = UTSAndroid.uniActivity ?: return ""
  return YCDAppShortcutsNative.currentAction(activity)
}

fun registerAppShortcutsByJs(): Boolean = registerAppShortcuts()

fun getCurrentAppShortcutActionByJs(): String = getCurrentAppShortcutAction()
