/*
 * Singleton function that builds a new SayPromo from ServiceLocator's context on each call.
 */
package pellevan.saykit.core

import pellevan.saypromo.SayPromo

internal class SayPromoLambda private constructor() : () -> Any? {
    override fun invoke(): Any? = SayPromo(ServiceLocator.context)

    companion object {
        val INSTANCE = SayPromoLambda()
    }
}
