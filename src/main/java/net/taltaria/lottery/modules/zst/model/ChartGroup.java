/*
 * Plain holder of a group name and its ChartItem list, filled through its setters or by a JSON
 * reader; list stays null until it is set.
 */
package net.taltaria.lottery.modules.zst.model;

import java.util.List;

/**
 * A named group of charts.
 */
public class ChartGroup {
    private String groupname;
    private List<ChartItem> list;

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public List<ChartItem> getList() {
        return list;
    }

    public void setList(List<ChartItem> list) {
        this.list = list;
    }

}
