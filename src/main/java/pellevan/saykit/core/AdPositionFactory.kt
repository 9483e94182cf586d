/*
 * Maps an integer position id to the matching AdPosition object; any id not listed falls back to
 * Disabled.
 */
package pellevan.saykit.core

internal object AdPositionFactory {

    fun create(position: Int): AdPosition {
        return when (position) {
            AdPosition.Custom.id -> AdPosition.Custom
            AdPosition.Splash.id -> AdPosition.Splash
            AdPosition.TimerTop.id -> AdPosition.TimerTop
            AdPosition.TimerBottom.id -> AdPosition.TimerBottom
            else -> AdPosition.Disabled
        }
    }
}
