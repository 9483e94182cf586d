package pellevan.saykit.core

import android.view.View
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinSdk
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

/**
 * The banner views of the second banner design: runs the load pipeline and sends each chosen view.
 */
internal fun AdBannerManager.adViewFlow(adFormat: MaxAdFormat, sdk: AppLovinSdk, adUnitId: String): Flow<View> = channelFlow {
    // The pipeline sends into this channelFlow, which ends once produce returns; cancelling
    // collection cancels the pipeline.
    with(BannerPipelineProducer(this@adViewFlow, adFormat, sdk, adUnitId)) { produce() }
}
