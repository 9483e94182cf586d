/*
 * Exposes the FileCache that stores downloaded files, for Java callers.
 */
package pellevan.saypromo.cache;

public interface StorageProvider {
    FileCache getStorage();
}
