package pellevan.saykit.core

import android.net.ConnectivityManager

/**
 * Gives the connectivity manager of the context held by ServiceLocator.
 */
internal object NetworkFactory : () -> ConnectivityManager? {
    override fun invoke() = ServiceLocator.context.getSystemService(ConnectivityManager::class.java)
}
