package pellevan.saykit.core

internal object SdkAdsLambda : Function0<Any> {
    /**
     * Delegates to the ads module of sdkModules each time it is invoked.
     */
    override fun invoke() = AppComponents.sdkModules().ads()
}
