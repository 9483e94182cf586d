/*
 * Verifies an in-app purchase token with a server and reports the outcome to the caller's product
 * callback. verifyProduct notifies the live update manager, then runs checkOnServer on the
 * background dispatcher. checkOnServer parses the token, posts it to a URL built from app and
 * device ids, and reports each outcome by posting a callback wrapper through the event dispatcher.
 * A successful check also records the purchase through trackPurchase.
 */
package pellevan.saykit.core

import android.os.Bundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pellevan.saykit.SayKitInAppProductCallback
import pellevan.shared.common.AppInfo

object InAppManager {
    private const val verifyUrl = "https://live.vendor.example/iap/verify/"
    private const val timeout = 15

    /**
     * Returns at once, because the server check runs later in the shared coroutine scope.
     */
    @JvmStatic
    fun verifyProduct(inappToken: String, callbackRef: SayKitInAppProductCallback) {
        (ServiceLocator.liveUpdateManager as LiveUpdateManager).onInAppPurchase()

        (ServiceLocator.coroutineScope as CoroutineScope).launch(
            (ServiceLocator.dispatchers as AppDispatchers).background()
        ) {
            checkOnServer(inappToken, callbackRef)
        }
    }

    /**
     * Sends a verified purchase to attribution, to a Facebook event with the price as a float, to
     * an optional purchase log and to an analytics event. Every throwable is caught and logged, so
     * a tracking failure cannot reach checkOnServer after its callback was posted.
     */
    private fun trackPurchase(result: InAppPurchase) {
        try {
            AttributionManager.onEvent(result)
            val params = Bundle()
            params.putString("currency", result.currency)
            AnalyticsLogger.logFacebookEvent("inapp_purchase", result.price.toFloat(), params)

            val value = result.price
            val currency = result.currency

            // The purchase is logged only when disable_fb_purchase_manager is not 1 and
            // fb_purchase_iap_revenue is 1. For example, 0 and 1 log it, while 1 and 1 skip it.
            if (SayKitCore.getRuntimeConfig().runtime.disable_fb_purchase_manager != 1 &&
                SayKitCore.getRuntimeConfig().runtime.fb_purchase_iap_revenue == 1
            ) {
                AnalyticsLogger.logPurchase(value, currency)
            }

            // The JSON is built by hand: price 1.99 and currency USD give {
            // "price":1.99,"currency":"USD"}.
            val details =
                "{ \"price\":" + result.price + ",\"currency\":\"" + result.currency + "\"}"


            AdsAnalytics.trackEvent(
                name = "iap_sdk_event",
                extra = details,
            )
        } catch (e: Throwable) {
            AdsLogger.error(e.message ?: "")
        }
    }

    // Verifies the purchase on the server and reports the outcome to the callback.
    internal suspend fun checkOnServer(
        inappToken: String,
        callbackRef: SayKitInAppProductCallback
    ) {
        val data: InAppRequestData
        try {
            // The token must parse as InAppRequestData; otherwise no request is sent. Its price,
            // currency and transaction id are reused for tracking.
            data = JsonSerializer.fromJson(
                inappToken, InAppRequestTypeToken().getType()
            )
        } catch (e: Throwable) {
            AdsAnalytics.trackEvent(
                name = "sk_exception",
                extra = "Failed to parse InAppRequestData: " + e.message,
            )
            (ServiceLocator.eventDispatcher as EventDispatcher).post(ProductCallbackEmptyLambdaOne(callbackRef))
            return
        }

        val urlBuilder: StringBuilder = StringBuilder()
        urlBuilder.append(verifyUrl)
        urlBuilder.append(SayKitCore.getConfig().appKey)
        // A missing advertising or device id becomes an empty query value rather than an error.
        urlBuilder.append("?idfa=").append(ServiceLocator.advertisingIdManager.value.orEmpty())
        urlBuilder.append("&idfv=")
            .append(ServiceLocator.deviceIdManager.value.orEmpty())
        urlBuilder.append("&version=")
            .append((ServiceLocator.appInfo as AppInfo).version.name)
        urlBuilder.append("&ts=").append(Timestamps.now())
        urlBuilder.append("&saykit=").append("2023110200")
        val url: String = urlBuilder.toString()

        // The raw token is the request body. The reply is a pair of body text and error text.
        val response = HttpFetcher.post(url, timeout, inappToken)

        val result: String = response.first
        val error: String = response.second
        // Both conditions must hold, so an empty body with no error still counts as a failure.
        val ok = error.isEmpty() && result.isNotEmpty()
        if (!ok) {
            (ServiceLocator.eventDispatcher as EventDispatcher).post(ProductCallbackEmptyLambdaTwo(callbackRef))
            AdsAnalytics.trackEvent(
                name = "iap_sdk_check",
                extra = error,
                extra2 = result,
            )
            return
        }
        try {
            val resdata = JsonSerializer.fromJson(
                result, InAppResponseTypeToken().getType()
            ) as InAppResponseData
            // The callback gets the raw response before tracking runs. The purchase combines
            // request fields with the adjust token from the response.
            if (resdata.success) {
                (ServiceLocator.eventDispatcher as EventDispatcher).post(ProductCallbackLambda(result, callbackRef))
                val product = InAppPurchase()
                product.adjustToken = resdata.adjust_iap_token
                product.currency = data.currency
                product.price = data.price
                product.transactionId = data.transaction_id
                trackPurchase(product)
                AdsAnalytics.trackEvent(
                    name = "iap_sdk_check",
                    param1 = 1,
                    extra = "success",
                )

            } else {
                (ServiceLocator.eventDispatcher as EventDispatcher).post(ProductCallbackEmptyLambdaThree(callbackRef))
                AdsAnalytics.trackEvent(
                    name = "iap_sdk_check",
                    param1 = 0,
                    extra = "serverError",
                )
            }
        } catch (e: Throwable) {
            // This branch runs when the response fails to parse or a later step throws.
            AdsAnalytics.trackEvent(
                name = "sk_exception",
                extra = "[InAppManager] CheckInAppOnServer: " + e.message,
            )

            (ServiceLocator.eventDispatcher as EventDispatcher).post(InAppEmptyCallback(callbackRef))
        }


    }
}
