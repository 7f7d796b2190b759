package net.taltaria.lottery.modules.zst.model;

import java.util.List;

/**
 * A group of lotteries on the chart home ("我的收藏" or a group of the nav reply), with whether it is
 * shown open. Kept in preferences inside ChartHomeCache (written with Gson, read with fastjson).
 */
public class ChartHome {
    private String groupname;
    private List<ChartHomeItem> list;
    private boolean expand;

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public List<ChartHomeItem> getList() {
        return list;
    }

    public void setList(List<ChartHomeItem> list) {
        this.list = list;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

}
