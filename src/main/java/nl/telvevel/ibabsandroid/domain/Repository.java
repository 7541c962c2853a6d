/*
 * Generic lookup contract: find one entity by its String id, or list them all.
 */
package nl.telvevel.ibabsandroid.domain;

import java.util.List;

public interface Repository<T> 
{
  T findById(String id);
  List<T> findAll();
}
