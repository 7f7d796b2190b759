/*
 * Checks BBSUtil.parseFace: the longer face code wins (:ls118 before :ls11, leaving x as text), a
 * newline becomes <br> and a kw span becomes red font.
 */
package net.taltaria.lottery.modules.bbs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BBSUtilTest {

    @Test
    public void parseFaceTurnsCodesIntoImagesLongestFirst() {
        assertEquals("<img src='ls118'/> <img src='ls11'/>x <img src='ls758'/> <img src='ls75'/><br>"
                + "<font color=\"#cd0000\">kw</font>",
                BBSUtil.parseFace(":ls118 :ls11x :ls758 :ls75\n<span class=\"kw\">kw</span>"));
    }
}
