package pellevan.saykit.core

import pellevan.saypromo.SayPromo

/**
 * Each invoke gives a new SayPromo. A caller that needs one shared service must keep the instance
 * itself.
 */
internal object SayPromoFactoryLambda : Function0<SayPromo> {
    /**
     * Builds a new promo service from ServiceLocator.context on every invocation.
     */
    override fun invoke(): SayPromo {
        return SayPromo(ServiceLocator.context)
    }
}
