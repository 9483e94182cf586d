/*
 * Dependencies the web banner loader gets by delegation: context, logger and ad store.
 */
package pellevan.saykit.core

import android.content.Context

interface AdLoaderContext {
    val context: Context
    val logger: Logger
    val store: AdsLoaderRepository
}
