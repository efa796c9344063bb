/*
 * Activity that passes its launch intent to DeepLinkProcessor.dispatch and then finishes at once.
 */
package cn.belretra.overseas.core.deeplink

import android.app.Activity
import android.os.Bundle

class DeepLinkProxyActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DeepLinkProcessor.dispatch(this)
        finish()
    }
}
