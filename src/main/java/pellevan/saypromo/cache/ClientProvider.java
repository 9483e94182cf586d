package pellevan.saypromo.cache;

public interface ClientProvider {
    HttpEngine getHttpClient();
}
