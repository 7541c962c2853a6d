/*
 * Contract for any object that can hand out a Site.
 */
package nl.telvevel.ibabsandroid.domain;

public interface SiteProvider 
{
  public Site getSite();
}
