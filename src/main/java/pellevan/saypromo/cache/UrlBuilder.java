/*
 * Builds the two HTTPS URLs used by the ad flow: a debug event URL and an ad request URL. Both
 * begin with the same query parameters, filled in through the injected dependencies. The event URL
 * then adds the app version, timing, event, id, build and sequence fields. The request URL adds
 * the client time and the screen height and width.
 */
package pellevan.saypromo.cache;

import java.util.Locale;

import okhttp3.HttpUrl;

import pellevan.saypromo.AppComponent;
import pellevan.shared.common.AppInfo;
import pellevan.shared.common.DateTimeFormatter;
import pellevan.shared.manager.AdvertisingIdManager;
import pellevan.shared.manager.DeviceIdManager;
import pellevan.shared.platform.CurrentDuration;
import pellevan.shared.util.AnyKt;
import pellevan.shared.util.StringKt;

public final class UrlBuilder implements UrlDependencies {
    private final UrlDependencies dependencies;

    public UrlBuilder(AppComponent appComponent) {
        this.dependencies = appComponent;
    }

    /**
     * sequence and diffTime arrive from RequestSender.sendEvent. The time parameter is formatted
     * from the current duration when the URL is built, not when the event happened.
     */
    public final HttpUrl buildEventUrl(String event, long sequence, long diffTime, String id, String place, String str1) {
        String timeLocal = dependencies.getDateTimeFormatter().format(dependencies.getCurrentDuration().getValue());

        HttpUrl.Builder builder = new HttpUrl.Builder()
                .scheme("https")
                .host("api.saypromo.net")
                .addPathSegment("ad")
                .addPathSegment("debug")
                .addQueryParameter("bundle", StringKt.getOrEmpty(dependencies.getAppInfo().getPackageName()))
                .addQueryParameter("device", StringKt.getOrEmpty(dependencies.getDeviceInfo().getDeviceName()))
                .addQueryParameter("idfa", StringKt.getOrEmpty(dependencies.getAdvertisingIdManager().getValue()))
                .addQueryParameter("idfv", StringKt.getOrEmpty(dependencies.getDeviceIdManager().getValue()));

        // Locale is "language" or "language_COUNTRY" when a country is set
        Locale locale = Locale.getDefault();
        // For English with the country set to the United States the value is en_US; with no
        // country it is just en. A country that is blank after trimming counts as absent.
        String country = StringKt.trimOrNullIfBlank(locale.getCountry());
        builder = builder
                .addQueryParameter("locale", StringKt.getOrEmpty(country == null ? locale.getLanguage() : locale.getLanguage() + "_" + country))
                .addQueryParameter("os", StringKt.getOrEmpty(dependencies.getDeviceInfo().getPlatform()))
                .addQueryParameter("place", StringKt.getOrEmpty(place));
        // The numeric values go through QueryParameters.add. These two constants are the same on
        // every event and request URL.
        builder = QueryParameters.add(builder, "sdk_version", 2023071800);
        // HttpUrl keeps query parameters in insertion order, so reordering these calls changes the
        // resulting URL string.
        builder = QueryParameters.add(builder, "version", 19)
                .addQueryParameter("appVersion", StringKt.getOrEmpty(dependencies.getAppInfo().getVersion().getName()))
                .addQueryParameter("difftime", AnyKt.getAsString(diffTime))
                .addQueryParameter("event", StringKt.getOrEmpty(event))
                .addQueryParameter("id", StringKt.getOrEmpty(id))
                .addQueryParameter("os_build", StringKt.getOrEmpty(dependencies.getDeviceInfo().getBuildId()));
        // os_version carries the numeric SDK level from DeviceInfo. The build id string is sent
        // separately as os_build.
        builder = QueryParameters.add(builder, "os_version", dependencies.getDeviceInfo().getSdkVersion())
                .addQueryParameter("sequence", AnyKt.getAsString(sequence))
                .addQueryParameter("str1", StringKt.getOrEmpty(str1))
                .addQueryParameter("time", StringKt.getOrEmpty(timeLocal));

        return builder.build();
    }

    /**
     * After the shared parameters, this differs from buildEventUrl: the time goes into client_time
     * instead of time. The screen size is read from fresh display metrics on every call.
     */
    public final HttpUrl buildRequestUrl(String place) {
        String timeLocal = dependencies.getDateTimeFormatter().format(dependencies.getCurrentDuration().getValue());
        ScreenSize screenSize = dependencies.getDeviceInfo().getScreenSize();

        HttpUrl.Builder builder = new HttpUrl.Builder()
                .scheme("https")
                .host("api.saypromo.net")
                .addPathSegment("ad")
                .addPathSegment("request")
                .addQueryParameter("bundle", StringKt.getOrEmpty(dependencies.getAppInfo().getPackageName()))
                .addQueryParameter("device", StringKt.getOrEmpty(dependencies.getDeviceInfo().getDeviceName()))
                .addQueryParameter("idfa", StringKt.getOrEmpty(dependencies.getAdvertisingIdManager().getValue()))
                .addQueryParameter("idfv", StringKt.getOrEmpty(dependencies.getDeviceIdManager().getValue()));

        // Locale is "language" or "language_COUNTRY" when a country is set
        Locale locale = Locale.getDefault();
        String country = StringKt.trimOrNullIfBlank(locale.getCountry());
        builder = builder
                .addQueryParameter("locale", StringKt.getOrEmpty(country == null ? locale.getLanguage() : locale.getLanguage() + "_" + country))
                .addQueryParameter("os", StringKt.getOrEmpty(dependencies.getDeviceInfo().getPlatform()))
                .addQueryParameter("place", StringKt.getOrEmpty(place));
        builder = QueryParameters.add(builder, "sdk_version", 2023071800);
        builder = QueryParameters.add(builder, "version", 19)
                .addQueryParameter("client_time", StringKt.getOrEmpty(timeLocal));
        // Height and width come from the single ScreenSize taken at the start of the method, so
        // both describe the same display state.
        builder = QueryParameters.add(builder, "height", screenSize.getHeight());
        builder = QueryParameters.add(builder, "width", screenSize.getWidth());

        return builder.build();
    }

    /**
     * These getters only forward to the app component, so that this class can itself act as
     * UrlDependencies.
     */
    @Override
    public AdvertisingIdManager getAdvertisingIdManager() {
        return dependencies.getAdvertisingIdManager();
    }

    @Override
    public AppInfo getAppInfo() {
        return dependencies.getAppInfo();
    }

    @Override
    public CurrentDuration getCurrentDuration() {
        return dependencies.getCurrentDuration();
    }

    @Override
    public DateTimeFormatter getDateTimeFormatter() {
        return dependencies.getDateTimeFormatter();
    }

    @Override
    public DeviceIdManager getDeviceIdManager() {
        return dependencies.getDeviceIdManager();
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return dependencies.getDeviceInfo();
    }
}
