package pellevan.saykit.core

import android.content.SharedPreferences
import android.content.Context

/**
 * Builds preferences from the context held by ServiceLocator.
 */
internal object PreferencesFactory : () -> SharedPreferences {
    override fun invoke(): SharedPreferences {
        return ServiceLocator.context.getSharedPreferences("saykit", Context.MODE_PRIVATE)
    }
}
