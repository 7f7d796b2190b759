/*
 * Holds one user's data as plain Strings and is shared by the stored login state and by forum
 * profiles. LoginActivity and the modify screens fill in username and password, then hand the
 * object to LoginRegisterUtils.saveLoginPreference. The other fields hold only what the JSON
 * readers set. Nothing is parsed or checked here, so a value the data leaves out stays null.
 */
package net.taltaria.lottery.modules.loginregister.model;

import java.io.Serializable;

/**
 * A user of the lottery server: the logged-in account (kept in preferences with Gson) and the
 * forum profiles read with fastjson. Counts and regdate (epoch seconds) are Strings; medals are
 * the image addresses of the user's medals.
 */
public class User implements Serializable
{

    /**
     * Kept fixed so serialized copies stay readable. User must be Serializable because
     * FindPassword, passed as an Intent extra, holds one.
     */
    private static final long serialVersionUID = 1L;

    private String uid;

    private String username;

    private String uname;

    /**
     * The password as typed. LoginActivity sets it from the login field, and
     * ModifyPasswordActivity replaces it after a change, before the object is saved.
     */
    private String password;

    private String phone;

    private String lebi;

    private String lid;

    private String pic;

    private String avatar;

    private String title;

    /**
     * Epoch seconds, kept as text.
     */
    private String regdate;

    /**
     * Counts stay Strings as received. Callers that need numbers must parse them and allow for
     * null when a reply leaves a count out.
     */
    private String num_threads;

    private String num_replies;

    private String num_jinghua;

    private String num_mobi;

    private String num_ats;

    private String num_favs;

    private String num_following;

    private String num_followers;

    /**
     * Starts empty, so a User made here, or read from data with no medals key, has no medals
     * instead of null. setMedals can still store null.
     */
    private String[] medals = new String[0];

    /**
     * Used by LoginActivity and the JSON readers. Every field stays null except medals, which
     * starts empty.
     */
    public User()
    {
    }

    /**
     * Sets only the id and the name; everything else stays null, and medals stays empty.
     */
    public User(String uid, String username)
    {
        this.uid = uid;
        this.username = username;
    }

    public String getUid()
    {
        return uid;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    public String getUsername()
    {
        return username;
    }

    /**
     * LoginActivity calls this with the server's name in place of the typed input before saving.
     */
    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getUname()
    {
        return uname;
    }

    public void setUname(String uname)
    {
        this.uname = uname;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getLebi()
    {
        return lebi;
    }

    public void setLebi(String lebi)
    {
        this.lebi = lebi;
    }

    public String getLid()
    {
        return lid;
    }

    public void setLid(String lid)
    {
        this.lid = lid;
    }

    public String getPic()
    {
        return pic;
    }

    public void setPic(String pic)
    {
        this.pic = pic;
    }

    public String getAvatar()
    {
        return avatar;
    }

    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getRegdate()
    {
        return regdate;
    }

    public void setRegdate(String regdate)
    {
        this.regdate = regdate;
    }

    public String getNum_threads()
    {
        return num_threads;
    }

    public void setNum_threads(String num_threads)
    {
        this.num_threads = num_threads;
    }

    public String getNum_replies()
    {
        return num_replies;
    }

    public void setNum_replies(String num_replies)
    {
        this.num_replies = num_replies;
    }

    public String getNum_jinghua()
    {
        return num_jinghua;
    }

    public void setNum_jinghua(String num_jinghua)
    {
        this.num_jinghua = num_jinghua;
    }

    public String getNum_mobi()
    {
        return num_mobi;
    }

    public void setNum_mobi(String num_mobi)
    {
        this.num_mobi = num_mobi;
    }

    public String getNum_ats()
    {
        return num_ats;
    }

    public void setNum_ats(String num_ats)
    {
        this.num_ats = num_ats;
    }

    public String getNum_favs()
    {
        return num_favs;
    }

    public void setNum_favs(String num_favs)
    {
        this.num_favs = num_favs;
    }

    public String getNum_following()
    {
        return num_following;
    }

    public void setNum_following(String num_following)
    {
        this.num_following = num_following;
    }

    public String getNum_followers()
    {
        return num_followers;
    }

    public void setNum_followers(String num_followers)
    {
        this.num_followers = num_followers;
    }

    public String[] getMedals()
    {
        return medals;
    }

    public void setMedals(String[] medals)
    {
        this.medals = medals;
    }

}
