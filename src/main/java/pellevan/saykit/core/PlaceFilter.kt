/*
 * Predicate matching any AdsPlace whose place equals the captured one's.
 */
package pellevan.saykit.core

internal class PlaceFilter(private val adsPlace: AdsPlace) : Function1<AdsPlace, Boolean> {
    override fun invoke(other: AdsPlace): Boolean =
        other.place == adsPlace.place
}
