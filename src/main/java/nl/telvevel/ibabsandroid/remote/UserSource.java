/*
 * User repository stub: findById delegates to getUser, and both that method and findAll return
 * null, so no user is ever loaded here.
 */
package nl.telvevel.ibabsandroid.remote;

import java.util.List;

import nl.telvevel.ibabsandroid.domain.user.User;
import nl.telvevel.ibabsandroid.domain.user.UserRepository;

public class UserSource implements UserRepository {

    /**
     * An eagerly created shared instance, returned by getInstance.
     */
    private static UserSource instance=new UserSource();

    @Override
    public User findById(String id) {
        return getUser(id);
    }

    static UserSource getInstance() {
        return instance;
    }

    public User getUser(String userId){
        return null;
    }

    @Override
    public List<User> findAll() {
        return null;
    }
}
