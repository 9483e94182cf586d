/*
 * Function object that builds a new GoogleAdvertisingClient from ServiceLocator on each call.
 */
package pellevan.saykit.core

import pellevan.shared.platform.GoogleAdvertisingClient
import pellevan.shared.platform.AdvertisingClient

internal object AdvertisingClientProvider : () -> AdvertisingClient {
    override fun invoke() = GoogleAdvertisingClient(ServiceLocator)
}
