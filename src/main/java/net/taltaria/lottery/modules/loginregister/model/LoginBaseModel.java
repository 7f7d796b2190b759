/*
 * Holds a parsed response from the login and account endpoints; Gson fills it from JSON in the
 * reset screen. status drives the outcome: isSuccess and isCHSuccess treat "true" or a positive
 * integer as success, and getMessage maps negative codes to text. The power flags together with
 * the identity fields decide whether the account still has to bind a real name or a phone. getUser
 * falls back from user to data, so a user under either key is found.
 */
package net.taltaria.lottery.modules.loginregister.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.taltaria.lottery.utils.StringUtils;

public class LoginBaseModel implements Serializable
{

    public static final String FAILED = "_0001";

    public static final String SUCCESS = "_0000";

    private static final long serialVersionUID = 1L;

    private String msg;

    /**
     * Starts as an empty list, so getUsers returns null only if setUsers or deserialization
     * assigns null.
     */
    private List<User> users = new ArrayList<User>();

    private String status;

    private String uid;

    /**
     * Gson maps fields to JSON keys by name, so a user can arrive under "user" or "data"; getUser
     * prefers user.
     */
    private User user;

    private User data;

    private String bindpower;

    private String idpower;

    private String mbpower;

    private String skipnext;

    private String idcard;

    private String phone;

    private String realname;

    private String skiplivetime;

    private String skiptime;

    /**
     * True only when bindpower and idpower are both "1" and either idcard or realname is blank; a
     * null flag counts as off.
     */
    public boolean needBindRealName()
    {
        if (bindpower != null && bindpower.equals("1") && idpower != null && idpower.equals("1"))
        {
            if (StringUtils.isBlank(idcard) || StringUtils.isBlank(realname))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * True only when bindpower and mbpower are both "1" and phone is blank.
     */
    public boolean needBindPhone()
    {
        if (bindpower != null && bindpower.equals("1") && mbpower != null && mbpower.equals("1"))
        {
            if (StringUtils.isBlank(phone))
            {
                return true;
            }
        }
        return false;
    }

    public String getMsg()
    {
        return msg;
    }

    public void setMsg(String msg)
    {
        this.msg = msg;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getUid()
    {
        return uid;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    /**
     * "true" or an integer above zero is success. Null or non-numeric text makes parseInt throw
     * NumberFormatException, and the empty catch falls through to false, so "ok", "0" and "-3" are
     * all failures.
     */
    public boolean isSuccess()
    {
        if (status != null && status.equals("true"))
        {
            return true;
        }
        else
        {
            try
            {
                return Integer.parseInt(status) > 0;
            }
            catch (NumberFormatException e)
            {
            }
            return false;
        }
    }

    /**
     * Applies the same test as isSuccess; the reset screen uses this one for the LCCAIHUANG
     * variant.
     */
    public boolean isCHSuccess()
    {
        if (status != null && status.equals("true"))
        {
            return true;
        }
        else
        {
            try
            {
                return Integer.parseInt(status) > 0;
            }
            catch (NumberFormatException e)
            {
            }
            return false;
        }
    }

    /**
     * Returns data when user is null, so callers get whichever key the response filled.
     */
    public User getUser()
    {
        if (user == null)
        {
            return data;
        }

        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    public User getData()
    {
        return data;
    }

    public void setData(User data)
    {
        this.data = data;
    }

    public List<User> getUsers()
    {
        return users;
    }

    public void setUsers(List<User> users)
    {
        this.users = users;
    }

    /**
     * Codes from -1 to -2047 return the server's msg, while -2048 and below, a null status or a
     * non-numeric status return a generic error string. Zero or positive codes return null. For
     * example, "-5" gives msg, "-3000" gives the generic text and "2" gives null.
     */
    public String getMessage()
    {
        try
        {
            int code = Integer.parseInt(status);
            if (code < 0 && code > -2048)
            {
                return msg;
            }
            else
            {
                if (code <= -2048)
                {
                    return "有错误";
                }

            }

        }
        catch (NumberFormatException e)
        {
            return "有错误";
        }

        return null;
    }

    public String getBindpower()
    {
        return bindpower;
    }

    public void setBindpower(String bindpower)
    {
        this.bindpower = bindpower;
    }

    public String getMbpower()
    {
        return mbpower;
    }

    public void setMbpower(String mbpower)
    {
        this.mbpower = mbpower;
    }

    public String getIdpower()
    {
        return idpower;
    }

    public void setIdpower(String idpower)
    {
        this.idpower = idpower;
    }

    public String getSkipnext()
    {
        return skipnext;
    }

    public void setSkipnext(String skipnext)
    {
        this.skipnext = skipnext;
    }

    public String getIdcard()
    {
        return idcard;
    }

    public void setIdcard(String idcard)
    {
        this.idcard = idcard;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getRealname()
    {
        return realname;
    }

    public void setRealname(String realname)
    {
        this.realname = realname;
    }

    public String getSkiplivetime()
    {
        return skiplivetime;
    }

    public void setSkiplivetime(String skiplivetime)
    {
        this.skiplivetime = skiplivetime;
    }

    public String getSkiptime()
    {
        return skiptime;
    }

    public void setSkiptime(String skiptime)
    {
        this.skiptime = skiptime;
    }

    public static String getFAILED()
    {
        return FAILED;
    }

    public static String getSUCCESS()
    {
        return SUCCESS;
    }

}
