/*
 * Builds a new Handler on ServiceLocator.context's main looper per call.
 */
package pellevan.saykit.core

import android.os.Handler

internal object HandlerFactoryLambda : Function0<Handler> {
    override fun invoke(): Handler {
        return Handler(ServiceLocator.context.mainLooper)
    }
}
