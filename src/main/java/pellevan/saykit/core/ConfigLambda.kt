/*
 * Singleton function that builds a new SayKitConfig on each call.
 */
package pellevan.saykit.core

import pellevan.saykit.SayKitConfig

internal class ConfigLambda private constructor() : () -> SayKitConfig {
    override fun invoke() = SayKitConfig()

    companion object {
        val INSTANCE = ConfigLambda()
    }
}
