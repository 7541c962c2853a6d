/*
 * Gives the controller the app's base URL, the HttpSender returned as preferences, the file
 * factory, the journal storage class and the document sharer.
 */
package nl.telvevel.ibabsandroid.application;

import nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache.JournalStorage;
import nl.telvevel.ibabsandroid.remote.HttpSender;

public interface AppConfig  {

    String getBaseUrl();

    HttpSender getPreferences();

    FileFactory getFileFactory();

    Class <? extends JournalStorage> getJournalCacheAdapterClass();

    DocumentSharer getDocumentSharer();
    
}
