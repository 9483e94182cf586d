/*
 * Carries out live-update commands by sending events. send logs each command, tracks it as
 * sk_command, then acts on its kind. fire_event and fire_event_usd send through events, meta_event
 * and meta_event_usd log through facebookEvents, and meta_purchase logs a purchase and flushes.
 * Any other kind stops after tracking. Within a kind, a positive float is used before a positive
 * int, and with neither the event goes out with no value.
 */
package pellevan.saykit.core

internal class LiveUpdatesCommandSender(
    private val context: CommandContext,
) : CommandSender,
    CommandContext by context
{

    private fun logEvent(eventName: String) {
        facebookEvents.logEvent(eventName)
    }

    private fun logEventValue(eventName: String, value: Double) {
        facebookEvents.logEvent(eventName, value, null)
    }

    private fun logPurchaseUsd(eventName: String, usd: Double) {
        val params = EventDictionary()
        params.putString("fb_currency", "USD")
        facebookEvents.logEvent(eventName, usd, params.toBundle())
    }

    private fun sendEvent(eventName: String) {
        events.send(eventName, null)
    }

    private fun logPurchaseValue(value: Double) {
        val params = EventDictionary()
        params.putString("fb_content_type", "product")
        params.putString("fb_currency", "USD")

        // Only this path flushes facebookEvents right after logging.
        facebookEvents.logEvent(EVENT_NAME_PURCHASE, value, params.toBundle())
        facebookEvents.flush()
    }

    override fun send(update: LiveUpdates.Command) {
        // Commas in the float text are turned into dots, so the logged value keeps dot form.
        val command = "" +
                "kind=${update.kind}, " +
                "hash=${update.hash}, " +
                "string=${update.stringValue}, " +
                "float=${update.floatValue.toString().replace(",", ".")}, " +
                "int=${update.intValue}"
        logger.log("[LiveUpdates][CommandSender] $command")
        analytics.trackEvent("sk_command", extra = command)
        when (update.kind) {
            "fire_event" -> {
                // Empty names are dropped after tracking. For example, float 2.5 with int 3 sends
                // only 2.5, because the float is checked first; zero or negative values count as
                // absent.
                if (update.stringValue.isEmpty()) return
                if (update.floatValue > 0) {
                    val params = EventDictionary()
                    params.putFloat(update.floatValue)
                    events.send(update.stringValue, params)
                }
                else if (update.intValue > 0) {
                    val params = EventDictionary()
                    params.putInt(update.intValue)
                    events.send(update.stringValue, params)
                }
                else sendEvent(update.stringValue)
            }
            "fire_event_usd" -> {
                // Works as fire_event, but valued payloads also carry currency=USD; the no-value
                // case sends the bare event without it.
                if (update.stringValue.isEmpty()) return
                if (update.floatValue > 0) {
                    val params = EventDictionary()
                    params.putFloat(update.floatValue)
                    params.putString(EVENT_CURRENCY_KEY, "USD")
                    events.send(update.stringValue, params)
                }
                else if (update.intValue > 0) {
                    val params = EventDictionary()
                    params.putInt(update.intValue)
                    params.putString(EVENT_CURRENCY_KEY, "USD")
                    events.send(update.stringValue, params)
                }
                else sendEvent(update.stringValue)
            }
            "meta_event" -> {
                if (update.stringValue.isEmpty()) return
                // Values go as doubles, so int 3 is logged as 3.0.
                if (update.floatValue > 0) logEventValue(update.stringValue, update.floatValue.toDouble())
                else if (update.intValue > 0) logEventValue(update.stringValue, update.intValue.toDouble())
                else logEvent(update.stringValue)
            }
            "meta_event_usd" -> {
                if (update.stringValue.isEmpty()) return
                // Without a positive value this falls back to plain logEvent, so no fb_currency
                // parameter is attached.
                if (update.floatValue > 0) logPurchaseUsd(update.stringValue, update.floatValue.toDouble())
                else if (update.intValue > 0) logPurchaseUsd(update.stringValue, update.intValue.toDouble())
                else logEvent(update.stringValue)
            }
            "meta_purchase" -> {
                // There is no name check here, since the event name is fixed; if neither value is
                // positive, nothing is logged.
                if (update.floatValue > 0) logPurchaseValue(update.floatValue.toDouble())
                else if (update.intValue > 0) logPurchaseValue(update.intValue.toDouble())
            }
        }
    }

    private companion object {
        val EVENT_NAME_PURCHASE = "fb_mobile_purchase"
        val EVENT_CURRENCY_KEY = "currency"
    }
}
