package pellevan.saykit.core

import pellevan.saykit.SayKitInitState

/**
 * Reads the SDK's current init state on every call.
 */
object SdkStateProvider : Function0<SayKitInitState>  {
    override fun invoke() = SayKitCore.getInitState()
}
