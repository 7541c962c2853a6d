/*
 * App configuration whose storage is protected by keys held in one password-protected KeyStore
 * file, key.store in the internal files directory. The password is a random UUID created once per
 * install and kept in the default preferences under "identifier". getFileFactory and
 * getJournalCacheAdapterClass ask loadOrCreateKey for their keys, which reads the store, generates
 * and saves an AES key under an alias on first use, and returns its raw bytes. The other getters
 * return the cache path under "api", a new HttpPoster and a new DefaultDocumentSharer.
 */
package nl.telvevel.ibabsandroid.application;

import timber.log.Timber;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.valmelix.transformer.wrapper.FPFile;
import com.valmelix.transformer.wrapper.FPFileInputStream;
import com.valmelix.transformer.wrapper.RandomAccessOutputStream;
import com.valmelix.transformer.wrapper.StaticWrappers;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.UUID;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache.JournalStorage;
import nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache.LibLoadedJournalStorage;
import nl.telvevel.ibabsandroid.remote.HttpPoster;
import nl.telvevel.ibabsandroid.remote.HttpSender;

public class AppCacheSettings implements AppConfig {
    public AppCacheSettings() {
    }

    @Override
    public String getBaseUrl() {
        FPFile dir;
        if(StaticWrappers.externalStorageState().equals("mounted")) {
            // We can read and write the media
            dir = StaticWrappers.externalFilesDir(App.getApplicationInstance(), null);
        } else {
            // Fall back to the internal files directory
            dir = StaticWrappers.filesDir(App.getApplicationInstance());
        }
        // The path is worked out on every call, so a change in storage state between calls yields
        // a different directory.
        return (new FPFile(dir, "api")).getPath();
    }

    @Override
    public HttpSender getPreferences() {
        // Returns a new HttpPoster on each call.
        return new HttpPoster();
    }

    @Override
    public FileFactory getFileFactory() {
        EncryptedFileFactory factory = null;
        try {
            // 256 bits gives a 32-byte key and 128 bits a 16-byte IV.
            byte[] cacheKey = loadOrCreateKey("api_cache_key", 256, getDeviceIdentifier());
            byte[] cacheIv = loadOrCreateKey("api_cache_iv", 128, getDeviceIdentifier());
            factory = new EncryptedFileFactory(cacheKey, cacheIv);
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }

        return factory;
    }

    @Override
    public Class<? extends JournalStorage> getJournalCacheAdapterClass() {
        // The libraries are loaded once, with the journal key passed as Base64 (flag 0 is
        // Base64.DEFAULT). The class is returned even when loading failed.
        if(!LibLoadedJournalStorage.isLibraryLoaded()) {
            try {
                byte[] dbKey = loadOrCreateKey("api_journal_key", 256, getDeviceIdentifier());
                String dbKeyString = Base64.encodeToString(dbKey,0);
                LibLoadedJournalStorage.loadLibraries(App.getApplicationInstance(), dbKeyString);
            } catch (Exception e) {
                Timber.e(e, e.getMessage());
            }
        }
        return LibLoadedJournalStorage.class;
    }

    private String getDeviceIdentifier() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getApplicationInstance());
        String identifier = preferences.getString("identifier", null);
        // apply() updates the in-memory preferences at once, so the second call in getFileFactory
        // reads the same identifier.
        if (identifier == null) {
            // Generate a new identifier when none is present
            identifier = UUID.randomUUID().toString();

            // Save the new identifier in SharedPreferences
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("identifier", identifier);
            editor.apply();
        }
        return identifier;
    }

    private byte[] loadOrCreateKey(String alias, int bitSize, String password) throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, CertificateException {
        final String keyStoreType = KeyStore.getDefaultType();
        // The same password protects both the store file and each entry in it.
        KeyStore.PasswordProtection keyProtection = new KeyStore.PasswordProtection(password.toCharArray());

        FPFile storageFile = new FPFile(StaticWrappers.filesDir(App.getApplicationInstance()),"key.store");

        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Without the file an empty store is created in memory, and it reaches disk only when a
        // key is added.
        if(storageFile.exists()) {
            keyStore.load(new FPFileInputStream.DirectFileInputStream(storageFile), password.toCharArray());
        } else {
            keyStore.load(null);
        }
        // getEntry returns null when the alias is not in the store, which triggers generation
        // below.
        KeyStore.SecretKeyEntry newKey = (KeyStore.SecretKeyEntry) keyStore.getEntry(alias, keyProtection);
        byte[] result;

        if(newKey == null) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(bitSize);
            SecretKey key = keyGenerator.generateKey();
            newKey = new KeyStore.SecretKeyEntry(key);
            // The whole store, older entries included, is written back to key.store.
            keyStore.setEntry(alias, newKey, keyProtection);
            keyStore.store(new RandomAccessOutputStream.FileOutput(storageFile), password.toCharArray());
            result = newKey.getSecretKey().getEncoded();
        } else {
            result = newKey.getSecretKey().getEncoded();
        }

        return result;
    }

    @Override
    public DocumentSharer getDocumentSharer() {
        return new DefaultDocumentSharer();
    }
}
