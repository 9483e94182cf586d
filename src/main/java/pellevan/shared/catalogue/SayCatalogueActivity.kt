package pellevan.shared.catalogue

/** The catalogue screen that CatalogueManager starts. */
class SayCatalogueActivity : CatalogueActivity()
