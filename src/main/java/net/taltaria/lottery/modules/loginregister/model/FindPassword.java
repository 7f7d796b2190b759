package net.taltaria.lottery.modules.loginregister.model;

import java.io.Serializable;

/**
 * The account whose password is being reset, passed in the "FindPassword" extra: the phone or, when
 * there is none, the email the code goes to, and the user (its lid is sent along).
 */
public class FindPassword implements Serializable
{

    private static final long serialVersionUID = 1L;

    private String phone;

    private String email;

    private User user;

    public String getPhone()
    {
        return phone;
    }

    public String getEmail()
    {
        return email;
    }

    public User getUser()
    {
        return user;
    }

}
