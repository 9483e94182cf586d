package pellevan.saykit.core

import android.os.Bundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pellevan.saykit.SayKitInAppProductCallback
import pellevan.shared.common.AppInfo

object InAppManager {
    private const val verifyUrl = "https://live.vendor.example/iap/verify/"
    private const val timeout = 15

    @JvmStatic
    fun verifyProduct(inappToken: String, callbackRef: SayKitInAppProductCallback) {
        (ServiceLocator.liveUpdateManager().value as LiveUpdateManager).onInAppPurchase()

        (ServiceLocator.coroutineScope().value as CoroutineScope).launch(
            (ServiceLocator.dispatchers()
                .value as CoroutineDispatchers).background()
        ) {
            checkOnServer(inappToken, callbackRef)
        }
    }

    /**
     * Failures here are only logged, so tracking can never break the callback already posted.
     */
    private fun trackPurchase(result: InAppPurchase) {
        try {
            AttributionManager.onEvent(result)
            val params = Bundle()
            params.putString("currency", result.currency)
            AnalyticsLogger.logEvent("inapp_purchase", result.price, params)

            val value = result.price
            val currency = result.currency

            // Purchase revenue goes to the purchase logger only when the manager is not disabled
            // and the revenue flag is exactly 1.
            if (SayKitCore.runtimeConfig.runtime.disable_fb_purchase_manager != 1 &&
                SayKitCore.runtimeConfig.runtime.fb_purchase_iap_revenue == 1
            ) {
                AnalyticsLogger.logPurchase(value, currency)
            }

            // Hand-built JSON, e.g. price 0.99 with USD gives { "price":0.99,"currency":"USD"}.
            val details =
                "{ \"price\":" + result.price + ",\"currency\":\"" + result.currency + "\"}"


            AdsAnalytics.logEvent(
                key = "iap_sdk_event",
                details = details,
            )
        } catch (e: Throwable) {
            AdsLogger.error(e.message ?: "")
        }
    }

    // Verifies the purchase on the server and reports the outcome to the callback.
    private suspend fun checkOnServer(
        inappToken: String,
        callbackRef: SayKitInAppProductCallback
    ) {
        val data: InAppRequestData
        try {
            // An unparsable token fails fast with an empty callback and no network request.
            data = JsonSerializer2.fromJson(
                inappToken, InAppRequestTypeToken().getType()
            )
        } catch (e: Throwable) {
            AdsAnalytics.logEvent(
                key = "sk_exception",
                details = "Failed to parse InAppRequestData: " + e.message,
            )
            (ServiceLocator.eventDispatcher()
                .value as EventDispatcher).post(ProductCallbackEmptyLambdaOne(callbackRef))
            return
        }

        // Query order: app key in the path, then idfa, idfv, version, ts and saykit.
        val urlBuilder: StringBuilder = StringBuilder()
        urlBuilder.append(verifyUrl)
        urlBuilder.append(SayKitCore.config.appKey)
        urlBuilder.append("?idfa=").append((ServiceLocator.adsManager().value as AdsManager2).getAdvertisingId())
        urlBuilder.append("&idfv=")
            .append((ServiceLocator.deviceIdProvider().value as DeviceIdProvider).getDeviceId())
        urlBuilder.append("&version=")
            .append((ServiceLocator.appInfo().value as AppInfo).version.name)
        urlBuilder.append("&ts=").append(Clock.timestamp())
        // Resolves the version holder; its version code is a compile-time constant.
        ServiceLocator.sdkVersionInfo().value as SdkVersionInfo
        urlBuilder.append("&saykit=").append("2023110200")
        val url: String = urlBuilder.toString()

        // The token is sent as the request body with a 15 timeout.
        val response = HttpFetcher.request(url, timeout, inappToken)

        val result: String = response.first
        val error: String = response.second
        // Success needs both no error text and a non-empty body; either failing gives an empty
        // callback.
        val ok = error.isEmpty() && result.isNotEmpty()
        if (!ok) {
            (ServiceLocator.eventDispatcher()
                .value as EventDispatcher).post(ProductCallbackEmptyLambdaTwo(callbackRef))
            AdsAnalytics.logEvent(
                key = "iap_sdk_check",
                details = error,
                logData = result,
            )
            return
        }
        try {
            val resdata = JsonSerializer2.fromJson(
                result, InAppResponseTypeToken().getType()
            ) as InAppResponseData
            // The callback gets the raw server response before purchase tracking runs.
            if (resdata.success) {
                (ServiceLocator.eventDispatcher()
                    .value as EventDispatcher).post(ProductCallbackLambda(result, callbackRef))
                val product = InAppPurchase()
                product.adjustToken = resdata.adjust_iap_token
                // Currency, price and transaction id come from the client token; only the adjust
                // token comes from the server.
                product.currency = data.currency
                product.price = data.price
                product.transactionId = data.transaction_id
                trackPurchase(product)
                AdsAnalytics.logEvent(
                    key = "iap_sdk_check",
                    status = 1,
                    details = "success",
                )

            } else {
                (ServiceLocator.eventDispatcher()
                    .value as EventDispatcher).post(ProductCallbackEmptyLambdaThree(callbackRef))
                AdsAnalytics.logEvent(
                    key = "iap_sdk_check",
                    status = 0,
                    details = "serverError",
                )
            }
        } catch (e: Throwable) {
            AdsAnalytics.logEvent(
                key = "sk_exception",
                details = "[InAppManager] CheckInAppOnServer: " + e.message,
            )

            (ServiceLocator.eventDispatcher()
                .value as EventDispatcher).post(InAppEmptyCallback(callbackRef))
        }


    }
}
