package net.taltaria.lottery.modules.loginregister.model;

/**
 * Reply of the device log: status "1" with desc when the server gives the user a present of lebi
 * 乐币. Read with Gson and with fastjson.
 */
public class Event
{

    private String status;

    private String desc;

    private String lebi;

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getDesc()
    {
        return desc;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public String getLebi()
    {
        return lebi;
    }

    public void setLebi(String lebi)
    {
        this.lebi = lebi;
    }

}
