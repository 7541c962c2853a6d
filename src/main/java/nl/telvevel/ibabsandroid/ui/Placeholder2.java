/*
 * Empty package-private class with no fields or methods.
 */
package nl.telvevel.ibabsandroid.ui;

class Placeholder2 {
}
