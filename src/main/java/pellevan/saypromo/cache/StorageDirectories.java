/*
 * Resolves the app's cache, files and external cache directories once, from the context supplied
 * by the app component. Afterwards it only hands out the stored File objects.
 */
package pellevan.saypromo.cache;

import android.content.Context;

import java.io.File;

import pellevan.saypromo.AppComponent;

public final class StorageDirectories implements DirectoryProvider, AppContextProvider {
    private final AppContextProvider contextProvider;
    private final File cacheDir;
    private final File externalCacheDir;
    private final File filesDir;

    /**
     * Any failure while asking for the external cache directory is turned into null, so
     * construction still succeeds without external storage. Callers of getExternalCacheDir must
     * therefore accept null.
     */
    private final File findExternalCacheDir() {
        try {
            return contextProvider.getContext().getExternalCacheDir();
        } catch (Throwable t) {
            return null;
        }
    }

    public StorageDirectories(AppComponent appComponent) {
        this.contextProvider = appComponent;
        cacheDir = getContext().getCacheDir();
        filesDir = getContext().getFilesDir();
        externalCacheDir = findExternalCacheDir();
    }

    public File getFilesDir() {
        return filesDir;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public File getExternalCacheDir() {
        return externalCacheDir;
    }

    @Override
    public Context getContext() {
        return contextProvider.getContext();
    }
}
