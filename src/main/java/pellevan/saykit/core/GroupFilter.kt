/*
 * Predicate matching any AdsGroup whose group equals the captured one's.
 */
package pellevan.saykit.core

internal class GroupFilter(private val adsGroup: AdsGroup) : Function1<AdsGroup, Boolean> {
    override fun invoke(other: AdsGroup): Boolean =
        other.group == adsGroup.group
}
