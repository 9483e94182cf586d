package pellevan.saykit.core

internal object SdkAnalyticsLambda : Function0<Any> {
    /**
     * Delegates to the analytics module of sdkModules each time it is invoked.
     */
    override fun invoke() = AppComponents.sdkModules().analytics()
}
