/*
 * Suspending function that asks the banner manager's event hub to load the given format.
 */
package pellevan.saykit.core

import com.applovin.mediation.MaxAdFormat

internal class LoadAdLambda(
    private val owner: AdBannerManager,
    private val adFormat: MaxAdFormat
) : suspend () -> BannerAd? {
    override suspend fun invoke(): BannerAd? {
        return owner.eventHub().load(adFormat)
    }
}
