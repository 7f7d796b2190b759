/*
 * Plain JUnit checks of LotteryNumberUtils' lookups by lotid and title and of its detail prize
 * tables; no Android runtime is needed because only resource ids and strings are compared. The
 * first test covers the logo for each lotid, including the fallback icon. The second covers names,
 * lotids by title and the pairing of award and amount tables.
 */
package net.taltaria.lottery.modules.lotterynumber;

import static org.junit.Assert.assertEquals;

import net.taltaria.common.R;

import org.junit.Test;

public class LotteryNumberUtilsTest {

    @Test
    public void logosByLotidWithExactIdsBeforeSuffixes() {
        // Both the short and long forms of 排列三 and 排列五 map to one logo each, and whole families
        // such as jlk3, gd115, cqssc and cqkl10 share a family logo.
        assertEquals(R.drawable.logo_3d, LotteryNumberUtils.getResidByLotid("3d"));
        assertEquals(R.drawable.logo_pl3, LotteryNumberUtils.getResidByLotid("p3"));
        assertEquals(R.drawable.logo_pl3, LotteryNumberUtils.getResidByLotid("pl3"));
        assertEquals(R.drawable.logo_pl5, LotteryNumberUtils.getResidByLotid("p5"));
        assertEquals(R.drawable.logo_pl5, LotteryNumberUtils.getResidByLotid("pl5"));
        assertEquals(R.drawable.logo_ssq, LotteryNumberUtils.getResidByLotid("ssq"));
        assertEquals(R.drawable.logo_k3, LotteryNumberUtils.getResidByLotid("jlk3"));
        assertEquals(R.drawable.logo_11x5, LotteryNumberUtils.getResidByLotid("gd115"));
        assertEquals(R.drawable.logo_ssc, LotteryNumberUtils.getResidByLotid("cqssc"));
        assertEquals(R.drawable.logo_klsf, LotteryNumberUtils.getResidByLotid("cqkl10"));
        assertEquals(R.drawable.logo_sfc, LotteryNumberUtils.getResidByLotid("sfc"));
        // pk10, sjh and a null lotid all get the default icon.
        assertEquals(R.drawable.icon, LotteryNumberUtils.getResidByLotid("pk10"));
        assertEquals(R.drawable.icon, LotteryNumberUtils.getResidByLotid("sjh"));
        assertEquals(R.drawable.icon, LotteryNumberUtils.getResidByLotid(null));
    }

    @Test
    public void namesByLotidAndPrizeTablesOfTheDetail() {
        assertEquals("排列三", LotteryNumberUtils.getLotnameByLotid("p3"));
        assertEquals("排列五", LotteryNumberUtils.getLotnameByLotid("pl5"));
        // A lotid with a tgj_ prefix still gets the name of its lottery.
        assertEquals("重庆时时彩", LotteryNumberUtils.getLotnameByLotid("tgj_cqssc"));
        assertEquals("山东11选5", LotteryNumberUtils.getLotnameByLotid("sd115"));
        // An unknown lotid is returned as the name unchanged, and null gives an empty string.
        assertEquals("abc", LotteryNumberUtils.getLotnameByLotid("abc"));
        assertEquals("", LotteryNumberUtils.getLotnameByLotid(null));
        assertEquals("3D试后", LotteryNumberUtils.getLebiLotnameByLotid("sjh"));
        assertEquals("pl3", LotteryNumberUtils.getLotidByTitle("排列三"));
        // An unknown title returns 双色球.
        assertEquals("双色球", LotteryNumberUtils.getLotidByTitle("未知"));
        String[][] tables = {LotteryNumberUtils.SD_AWARDS_ARRAY, LotteryNumberUtils.SD_AMOUNT_ARRAY,
                LotteryNumberUtils.P3_AWARDS_ARRAY, LotteryNumberUtils.P3_AMOUNT_ARRAY,
                LotteryNumberUtils.P5_AWARDS_ARRAY, LotteryNumberUtils.P5_AMOUNT_ARRAY,
                LotteryNumberUtils.SSQ_AWARDS_ARRAY, LotteryNumberUtils.SSQ_AMOUNT_ARRAY,
                LotteryNumberUtils.DLT_AWARDS_ARRAY, LotteryNumberUtils.DLT_AMOUNT_ARRAY,
                LotteryNumberUtils.QXC_AWARDS_ARRAY, LotteryNumberUtils.QXC_AMOUNT_ARRAY,
                LotteryNumberUtils.QLC_AWARDS_ARRAY, LotteryNumberUtils.QLC_AMOUNT_ARRAY};
        // The tables come in awards/amount pairs, so stepping by two compares each awards table
        // with its amount table; every pair must have the same length.
        for (int i = 0; i < tables.length; i += 2) {
            assertEquals(tables[i].length, tables[i + 1].length);
        }
    }
}
