/*
 * Sends tracking URLs by handing them to the download queue. sendEvent builds a debug event URL
 * only when the cache reports debug mode. Each event gets a number from a shared atomic counter
 * and the time elapsed since its request was created. The getters only forward to the injected
 * dependencies.
 */
package pellevan.saypromo.cache;

import java.util.concurrent.atomic.AtomicLong;

import okhttp3.HttpUrl;

import pellevan.saypromo.AppComponent;
import pellevan.shared.common.TimeDiffer;

public final class RequestSender implements RequestDependencies {
    private final RequestDependencies dependencies;
    private final AtomicLong requestCounter;

    RequestSender(AppComponent appComponent) {
        this.dependencies = appComponent;
        requestCounter = new AtomicLong(0);
    }

    public final void sendUrl(HttpUrl url) {
        getDownloadQueue().enqueue(url);
    }

    public final void sendEvent(AdDataRequest request, String event, String str1) {
        // With debug off, the event is dropped before the counter moves, so sequence numbers count
        // only events that were actually sent.
        if (!getCache().isDebugEnabled()) {
            return;
        }

        // incrementAndGet runs before the value is used, so the first event gets sequence 1, and
        // concurrent callers never share a number.
        long sequence = requestCounter.incrementAndGet();
        long diffTime = getTimeDiffer().getDiff(request.getCreatedTime());

        HttpUrl eventUrl = getUrlBuilder().buildEventUrl(event, sequence, diffTime, request.getId(), request.getPlace(), str1);
        getDownloadQueue().enqueue(eventUrl);
    }

    @Override
    public DownloadQueue getDownloadQueue() {
        return dependencies.getDownloadQueue();
    }

    @Override
    public TimeDiffer getTimeDiffer() {
        return dependencies.getTimeDiffer();
    }

    @Override
    public UrlBuilder getUrlBuilder() {
        return dependencies.getUrlBuilder();
    }

    @Override
    public Cache getCache() {
        return dependencies.getCache();
    }
}
