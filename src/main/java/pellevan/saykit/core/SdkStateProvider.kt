package pellevan.saykit.core

/**
 * Builds a fresh SdkState from the current dependencies on every call.
 */
object SdkStateProvider : Function0<SdkState>  {
    override fun invoke(): SdkState = SdkStateMapper.map(ServiceLocator.dependencies())
}
