/*
 * Suspend lambda that shows AdsController's rewarded ad when invoked with a scope.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope

internal class ShowRewardedAdLambda : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        AdsController.getRewardedAd().show()
    }
}
