package pellevan.saykit.core

import pellevan.shared.platform.CatalogueManager

/** What SayCatalogueManager works with: the shared catalogue screen is its bridge. */
internal interface CatalogueDependencies {
    val catalogueBridge: CatalogueManager
    val tracker: Analytics
    val logger: Logger
    val urlBuilder: UrlBuilder
    val dispatchers: AppDispatchers
    val httpClient: HttpClient
    val errorReporter: ErrorReporter
}
