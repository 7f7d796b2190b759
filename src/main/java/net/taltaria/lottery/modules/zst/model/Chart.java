package net.taltaria.lottery.modules.zst.model;

import java.util.List;

/**
 * The charts of one lottery, by group, read with fastjson: {"group":[{"groupname":..,"list":[..]}]}.
 */
public class Chart {
    private List<ChartGroup> group;

    public List<ChartGroup> getGroup() {
        return group;
    }

    public void setGroup(List<ChartGroup> group) {
        this.group = group;
    }

}
