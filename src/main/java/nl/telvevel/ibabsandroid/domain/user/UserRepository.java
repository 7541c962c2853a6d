/*
 * A repository of User objects that adds nothing to the generic Repository contract.
 */
package nl.telvevel.ibabsandroid.domain.user;

import nl.telvevel.ibabsandroid.domain.Repository;

public interface UserRepository extends Repository<User> {
}
