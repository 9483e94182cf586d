package pellevan.saykit.core

import pellevan.shared.platform.CatalogueManager

/** What CatalogueManager2 works with: the shared catalogue screen is its bridge. */
internal interface CatalogueDependencies {
    val catalogueBridge: CatalogueManager
    val tracker: Analytics
    val logger: Logger
    val urlBuilder: UrlBuilder
    val dispatchers: AppDispatchers
    val httpClient: HttpClient
    val errorReporter: ErrorReporter
}
