/*
 * Builds a payload of device, app, locale and time data, serializes and encodes it into a token on
 * a background coroutine, and passes the result to a callback. The dependencies come from the app
 * component through delegation. Any failure except cancellation is reported to the callback as one
 * fixed error message.
 */
package pellevan.saypromo.cache

import java.util.Locale

import kotlinx.coroutines.launch

import pellevan.saypromo.AppComponent
import pellevan.saypromo.SayPromoTokenCallback
import pellevan.shared.util.checkIsActive
import pellevan.shared.util.ignoreErrorCoroutineContext
import pellevan.shared.util.throwIfCancel
import pellevan.shared.util.trimOrNullIfBlank

internal class TokenProvider(
    appComponent: AppComponent,
) : TokenProviderDependencies by appComponent {

    /**
     * Gathers screen size, package name, device details, advertising and device IDs, the locale
     * tag and the formatted current time, leaving blank values for a missing device name or build
     * ID.
     */
    private suspend fun buildToken(): TokenPayload {
        checkIsActive()
        val screenSize = deviceInfo.screenSize
        return TokenPayload(
            19,
            2023071800,
            screenSize.width,
            screenSize.height,
            appInfo.packageName,
            deviceInfo.deviceName.orEmpty(),
            deviceInfo.buildId.orEmpty(),
            advertisingIdManager.getOrLoad(),
            deviceIdManager.value,
            // Language, followed by "_<country>" when a country is set
            Locale.getDefault().let { locale ->
                locale.country.trimOrNullIfBlank()?.let { country ->
                    "${locale.language}_$country"
                } ?: locale.language
            },
            deviceInfo.platform,
            dateTimeFormatter.format(currentDuration.value),
        )
    }

    fun requestToken(callback: SayPromoTokenCallback) {
        scope.launch(coroutineContexts.background + ignoreErrorCoroutineContext) {
            val token = try {
                tokenEncoder.encode(tokenSerializer.serialize(buildToken()))
            } catch (throwable: Throwable) {
                // Cancellation is rethrown instead of reported, and checkIsActive stops a
                // cancelled coroutine from calling onError.
                throwable.throwIfCancel()
                checkIsActive()
                callback.onError("Failed to generate token")
                return@launch
            }
            // Checked again before success, so a cancelled request reaches neither callback
            // method.
            checkIsActive()
            callback.onSuccess(token)
        }
    }
}
