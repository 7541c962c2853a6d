/*
 * Declares the ORMLite entity for the table annotation_from_db, with no columns declared.
 */
package nl.telvevel.ibabsandroid.database;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "annotation_from_db")
public class AnnotationFromDb 
{

}
