/*
 * Declares an empty package-private class with no members.
 */
package nl.telvevel.ibabsandroid.ui;

class UnusedPlaceholder {

}
