/*
 * ORMLite data-access object for AnnotationFromDb rows keyed by String; it adds nothing to
 * BaseDaoImpl and is built by DatabaseHelper.
 */
package nl.telvevel.ibabsandroid.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class AnnotationFromDbDao  extends BaseDaoImpl<AnnotationFromDb, String>
{

	/**
	 * Protected, so only same-package or subclass code can build one, as DatabaseHelper does.
	 */
	protected AnnotationFromDbDao(final ConnectionSource connectionSource, final Class<AnnotationFromDb> dataClass) throws SQLException 
	{
		super(connectionSource, dataClass);
	}
}
