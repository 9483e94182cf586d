package pellevan.saykit.core

import com.applovin.mediation.MaxAdFormat

internal class LoadAdLambda(
    private val owner: AdBannerManager,
    private val adFormat: MaxAdFormat
) {
    suspend operator fun invoke(): Any? {
        // Returns whatever the event hub's load yields for this format.
        return owner.eventHub().load(adFormat)
    }
}
