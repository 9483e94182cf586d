package pellevan.saykit

import pellevan.saykit.core.ServiceLocator

internal class ReportLambda(private val reportData: String) {
    suspend operator fun invoke() {
        // The report string is forwarded unchanged to the catalog manager.
        ServiceLocator.sayCatalogManager.trackOffer(reportData)
    }
}
