package net.taltaria.lottery.modules.zst.model;

import java.util.List;

/**
 * The chart home groups as kept in preferences ("preference_zst_all").
 */
public class ChartHomeCache {
    private List<ChartHome> charHomeList;

    public List<ChartHome> getCharHomeList() {
        return charHomeList;
    }

    public void setCharHomeList(List<ChartHome> charHomeList) {
        this.charHomeList = charHomeList;
    }

}
