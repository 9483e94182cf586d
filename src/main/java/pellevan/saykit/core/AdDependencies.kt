package pellevan.saykit.core

import android.content.Context

/** What InterstitialAdController takes from the container. */
interface AdSource {
    /**
     * AdSource and RewardedAdContract declare the same two members, so one object can implement
     * both.
     */
    val logger: Logger
    val store: AdsLoaderRepository
}

/** What RewardedAd takes from the container. */
interface RewardedAdContract {
    val logger: Logger
    val store: AdsLoaderRepository
}

/** What AdEventHub takes from the container. */
interface AdEnvironment {
    /**
     * A function here, while the other contracts expose the logger as a property.
     */
    fun logger(): Logger
    val context: Context
}

/** What AdsLoaderRepository takes from the container. */
interface AdsDependencies {
    val logger: Logger
    val analytics: Analytics
    val amazonAdLoader: AmazonAdLoader
}
