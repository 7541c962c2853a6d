/*
 * Gson type token whose subclass captures ArrayList<ReferenceTableEntry>, so getType returns the
 * full generic type for deserializing reference tables.
 */
package nl.telvevel.ibabsandroid.remote;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import nl.telvevel.ibabsandroid.domain.lists.ReferenceTableEntry;

class ReferenceTableListType extends TypeToken<ArrayList<ReferenceTableEntry>> {

    final ReportDefinitionSource owner;

    ReferenceTableListType(ReportDefinitionSource source) {
        owner=source;
    }
}
