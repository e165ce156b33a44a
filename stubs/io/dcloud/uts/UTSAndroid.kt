// Stand-in for the uni-app runtime (io.dcloud.uts), which loads these plug-ins and no registry serves:
// the current page Activity, null until the host sets it.
package io.dcloud.uts

import android.app.Activity

object UTSAndroid {
  @JvmField
  var uniActivity: Activity? = null

  @JvmStatic
  fun getUniActivity(): Activity? = uniActivity
}
