package net.taltaria.lottery.modules.zst.model;

import java.io.Serializable;

/**
 * A chart: en is the name used in its address, cn the name shown; groupname is set on favourites.
 */
public class ChartItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String en;
    private String cn;
    private String groupname;

    public ChartItem() {
    }

    public ChartItem(String en, String cn) {
        this.en = en;
        this.cn = cn;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

}
