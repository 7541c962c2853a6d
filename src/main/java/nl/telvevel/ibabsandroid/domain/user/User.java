/*
 * An empty user type with only a no-argument constructor and no state.
 */
package nl.telvevel.ibabsandroid.domain.user;

public class User {

    public User() {
    }

}
