/*
 * Holds the app's shared build flags, lottery and indicator keys, their display labels and
 * preference key names as interface constants, so any class can read them statically or by
 * implementing the interface. Most arrays come in pairs: an id array and a label array of equal
 * length that line up by index, so a label is found at the index of its id. Menu keys are composed
 * from the lottery ids, article types and pay types declared here.
 */
package net.taltaria.ks;

public interface KSConstant {

    /**
     * Interface fields are implicitly public static final, and these boolean literals are constant
     * expressions, so callers compile their values in; changing either one needs a rebuild of
     * every class that reads it.
     */
    boolean DEV = false;
    boolean STAGE = false;
    String FROM = "K3ZS_AND";
    String BAIDUAD_YUANCHUANG = "BAIDU_AD_YUANCHUANG_ID";
    String BAIDUAD_CHARLIST = "BAIDU_AD_CHARLIST_ID";
    String BAIDUAD_TAIHU = "BAIDU_AD_TAIHU_ID";
    String BAIDUAD_LOTTERYNUMBER_HISTORY = "BAIDU_AD_LOTTERYNUMBER_HISTORY_ID";
    String BAIDUAD_SPLASH = "BAIDU_AD_SPLASH_ID";
    String UMSOCIAL_SERVICE = "net.taltaria.ks";


    String EXTRA_AGREEMENT = "extra_agreement";
    String EXTRA_ABOUTUS = "extra_aboutus";
    String EXTRA_OTHERPAY = "extra_otherpay";
    String EXTRA_NEARBY_SHOP = "extra_nearby_shop";


    /**
     * These two label arrays have no matching id array here.
     */
    String[] ALLLOTNAMES = {"安徽快三", "湖北快三", "吉林快三", "江苏快三", "内蒙快三"};
    String[] ALLDATATYPES = {"号码数据", "和值数据", "两码独胆", "形态数据"};

    /**
     * LOTIDS and LOTNAMES line up by index, e.g. index 2 pairs "pl3" with "排列三"; OTHERIDS and
     * OTHERNAMES repeat the pairs for "3d" and "pl3".
     */
    String[] LOTIDS = {"3d", "sjh", "pl3", "ssq", "dlt"};
    String[] LOTNAMES = {"3D试前", "3D试后", "排列三", "双色球", "大乐透"};
    String[] OTHERIDS = {"3d", "pl3"};
    String[] OTHERNAMES = {"3D试前", "排列三"};

    int PAGE_NUMBER = 20;

    String PAYTYPE_FREE = "free";
    String PAYTYPE_TOLL = "toll";

    String ARCTYPE_ARTICLE = "arcs";
    String ARCTYPE_SCHEME = "schs";
    String ARCTYPE_DANSHA = "dans";
    String ARCTYPE_MINGREN = "stararc";
    /**
     * Each KPIS array has a NAME array of the same length (13, 18 and 17 entries) matched by
     * index, so adding a key without its label shifts every later pairing.
     */
    String[] SD_KPIS = {"hot", "sandan", "shuangdan", "dudan", "shasanma", "shaliangma", "shayima", "wuma", "liuma", "dingwei", "hezhi", "kuadu", "zuxuan"};
    String[] SD_KPIS_NAME = {"热点", "三胆", "双胆", "独胆", "杀三码", "杀两码", "杀一码", "五码", "六码", "定位", "和值", "跨度", "组选"};
    String[] SSQ_KPIS = {"hot", "h24", "h18", "h12", "h8", "longtou", "fengwei", "hdudan", "hshuangdan", "hsandan", "hshasanma", "hshaliuma", "ldudan", "lshuangdan", "lsandan", "lliudan", "lshasanma", "lshaliuma"};
    String[] SSQ_KPIS_NAME = {"热点", "24红", "18红", "12红", "8红", "龙头", "凤尾", "红独胆", "红2胆", "红3胆", "杀3红", "杀6红", "一蓝", "二蓝", "三蓝", "六蓝", "杀3蓝", "杀6蓝"};
    String[] DLT_KPIS = {"hot", "h24", "h18", "h12", "h8", "longtou", "fengwei", "hdudan", "hshuangdan", "hsandan", "hshasanma", "hshaliuma", "lshuangdan", "lsandan", "lliudan", "lshasanma", "lshaliuma"};
    String[] DLT_KPIS_NAME = {"热点", "24前", "18前", "12前", "8前", "龙头", "凤尾", "前独胆", "前2胆", "前3胆", "杀3前", "杀6前", "后2胆", "后4胆", "后6胆", "杀3后", "杀6后"};

    /**
     * Each FREE array is its full counterpart minus the leading "hot" entry, giving 12, 17 and 16
     * keys in the same order.
     */
    String[] SD_FREE_KPIS = {"sandan", "shuangdan", "dudan", "shasanma", "shaliangma", "shayima", "wuma", "liuma", "dingwei", "hezhi", "kuadu", "zuxuan"};
    String[] SD_FREE_KPIS_NAME = {"三胆", "双胆", "独胆", "杀三码", "杀两码", "杀一码", "五码", "六码", "定位", "和值", "跨度", "组选"};
    String[] SSQ_FREE_KPIS = {"h24", "h18", "h12", "h8", "longtou", "fengwei", "hdudan", "hshuangdan", "hsandan", "hshasanma", "hshaliuma", "ldudan", "lshuangdan", "lsandan", "lliudan", "lshasanma", "lshaliuma"};
    String[] SSQ_FREE_KPIS_NAME = {"24红", "18红", "12红", "8红", "龙头", "凤尾", "红独胆", "红2胆", "红3胆", "杀3红", "杀6红", "一蓝", "二蓝", "三蓝", "六蓝", "杀3蓝", "杀6蓝"};
    String[] DLT_FREE_KPIS = {"h24", "h18", "h12", "h8", "longtou", "fengwei", "hdudan", "hshuangdan", "hsandan", "hshasanma", "hshaliuma", "lshuangdan", "lsandan", "lliudan", "lshasanma", "lshaliuma"};
    String[] DLT_FREE_KPIS_NAME = {"24前", "18前", "12前", "8前", "龙头", "凤尾", "前独胆", "前2胆", "前3胆", "杀3前", "杀6前", "后2胆", "后4胆", "后6胆", "杀3后", "杀6后"};


    /**
     * Keys follow lotid_arctype_paytype, e.g. "pl3_schs_toll" joins a LOTIDS entry, ARCTYPE_SCHEME
     * and PAYTYPE_TOLL; the first nine are toll and the last nine repeat them as free, so both
     * halves reuse the same labels.
     */
    String[] TOP_MENUS = {"3d_arcs_toll", "sjh_arcs_toll", "3d_schs_toll", "3d_dans_toll",
            "pl3_arcs_toll", "pl3_schs_toll", "pl3_dans_toll",
            "ssq_arcs_toll", "dlt_arcs_toll",
            "3d_arcs_free", "sjh_arcs_free", "3d_schs_free", "3d_dans_free",
            "pl3_arcs_free", "pl3_schs_free", "pl3_dans_free",
            "ssq_arcs_free", "dlt_arcs_free"};
    String[] TOP_MENUS_NAME = {"3D试前", "3D试后", "3D方案", "3D胆杀",
            "排列三", "排列三方案", "排列三胆杀",
            "双色球", "大乐透",
            "3D试前", "3D试后", "3D方案", "3D胆杀",
            "排列三", "排列三方案", "排列三胆杀",
            "双色球", "大乐透"};
    String PREFERENCE_HOME_MENS = "PreferenceHomeMenus_6";

    /**
     * The number after the underscore matches the day count in the label at the same index, e.g.
     * "liuma_4" with "六码4天".
     */
    String[] SCH_KPIS = {"dudan_5", "dudan_4", "dudan_3", "shuangdan_3", "shuangdan_2", "liuma_5", "liuma_4", "liuma_3"};
    String[] SCH_KPIS_NAME = {"独胆5天", "独胆4天", "独胆3天", "双胆3天", "双胆2天", "六码5天", "六码4天", "六码3天"};
    /**
     * 24 keys in three groups of eight, prefixed b, s and g, each holding d1 to d5 then s1 to s3,
     * in the same order as the 百, 十 and 个 labels.
     */
    String[] DANSHA_KPIS = {"b_d1", "b_d2", "b_d3", "b_d4", "b_d5", "b_s1", "b_s2", "b_s3", "s_d1", "s_d2", "s_d3", "s_d4", "s_d5", "s_s1", "s_s2", "s_s3", "g_d1", "g_d2", "g_d3", "g_d4", "g_d5", "g_s1", "g_s2", "g_s3"};
    String[] DANSHA_KPIS_NAME = {"百1胆", "百2胆", "百3胆", "百4胆", "百5胆", "百杀1码", "百杀2码", "百杀3码", "十1胆", "十2胆", "十3胆", "十4胆", "十5胆", "十杀1码", "十杀2码", "十杀3码", "个1胆", "个2胆", "个3胆", "个4胆", "个5胆", "个杀1码", "个杀2码", "个杀3码"};

    /**
     * Same lotid_arctype pattern as TOP_MENUS without the pay type: nine keys paired with nine
     * labels.
     */
    String[] HISTORY_MENUS = {"3d_arcs", "sjh_arcs", "pl3_arcs", "ssq_arcs", "dlt_arcs", "3d_schs", "pl3_schs", "3d_dans", "pl3_dans"};
    String[] HISTORY_MENUS_NAME = {"3D试前", "3D试后", "排列三", "双色球", "大乐透", "3D方案", "排列三方案", "3D胆杀", "排列三胆杀"};

    String PREFERENCE_HISTORY_LOTTYPE = "PREFERENCE_HISTORY_LOTTYPE";
    String PREFERENCE_HISTORY_DAY = "PREFERENCE_HISTORY_DAY";

    String PREFERENCE_KPI = "PREFERENCE_KPI";
    String PREFERENCE_LOTS = "PREFERENCE_LOTS";
    String PREFERENCE_LOTID = "PREFERENCE_LOTID";
    String PREFERENCE_LOTNAME = "PREFERENCE_LOTNAME";
    String PREFERENCE_LOTID_LOTTERYNUMBER = "PREFERENCE_LOTID_LOTTERYNUMBER";
    String PREFERENCE_LOTNAME_LOTTERYNUMBER = "PREFERENCE_LOTNAME_LOTTERYNUMBER";
    String PREFERENCE_RANKFREE_LOTTYPE = "PREFERENCE_RANKFREE_LOTTYPE";
    String PREFERENCE_RANKFREE_DAY = "PREFERENCE_RANKFREE_DAY";
    String PREFERENCE_RANK_LOTTYPE = "PREFERENCE_RANK_LOTTYPE";
    String PREFERENCE_RANK_DAY = "PREFERENCE_RANK_DAY";
    String PREFERENCE_RANKEXPERT_LOTTYPE = "PREFERENCE_RANKEXPERT_LOTTYPE";
    String PREFERENCE_SETPRICES = "PREFERENCE_SETPRICES";
    String PREFERENCE_CHART_COLLECTION = "PreferenceCharCollection_";
    String PREFERENCE_LASTTIME_LOTID = "PreferenceLastTimeLotid_";

    String PREFERENCE_YUANCHUANG_WIDGET_REFRESH = "PreferenceYuanChuangWidgetRefresh";
    String PREFERENCE_YUANCHUANG_WIDGET_DATA = "PreferenceYuanChuangWidgetData";

    String RECHARGE_OTHER = "https://pay.example/api/recharge/paylist.html";

}
