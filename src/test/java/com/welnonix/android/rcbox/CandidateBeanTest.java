/*
 * Checks the candidate form bean: which fields go into the create-or-update parameters, and when
 * the form counts as changed compared with the candidate it started from. Each case prepares a
 * bean with initForCreateNewCandidate, as the screen does, before it reads params or runs the
 * change check.
 */
package com.welnonix.android.rcbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welnonix.android.rcbox.bean.CandidateBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/** Rules of the create/edit form: the params sent and the change check that guards leaving. */
@RunWith(RobolectricTestRunner.class)
public class CandidateBeanTest {

    @Test
    public void paramsSendFilledFieldsOnly() {
        CandidateBean b = fresh();
        b.realName = "赵六";
        b.mobile = "13811112222";
        // After initialising with no old candidate, gender is sent as "0" even though the test
        // never set it.
        assertEquals(Map.of("realName", "赵六", "mobile", "13811112222", "gender", "0"), b.makeCreateOrUpdateNewCandidateParams());

        // Empty title, company and email are left out of the map, but an empty remark is still
        // sent.
        b.title = "";
        b.company = "";
        b.email = "";
        b.remark = "";
        // A yearExpr of 0 is sent as "0", so zero counts as a filled value and not as unset.
        b.yearExpr = 0;
        b.city = 310100;
        b.degree = 2;
        HashMap<String, String> p = b.makeCreateOrUpdateNewCandidateParams();
        assertEquals(Map.of("realName", "赵六", "mobile", "13811112222", "gender", "0", "remark", "",
                "yearExpr", "0", "city", "310100", "degree", "2"), p);

        b.title = "经理";
        b.company = "腾讯";
        b.email = "a@b.cn";
        p = b.makeCreateOrUpdateNewCandidateParams();
        assertEquals("经理", p.get("title"));
        assertEquals("腾讯", p.get("company"));
        assertEquals("a@b.cn", p.get("email"));
    }

    @Test
    public void changeCheckAgainstNothingAndAgainstOld() {
        // A form that is only initialised, with nothing typed, does not count as changed when
        // there is no old candidate.
        assertFalse(fresh().checkMsgDifferentFromOld(null));
        assertTrue(changed(null, b -> b.realName = "赵六"));
        assertTrue(changed(null, b -> b.gender = "M"));
        // Setting yearExpr to 0 counts as a change, so the fresh form must hold some other value
        // for it.
        assertTrue(changed(null, b -> b.yearExpr = 0));
        assertTrue(changed(null, b -> b.city = 110100));
        assertTrue(changed(null, b -> b.degree = 3));
        assertTrue(changed(null, b -> b.remark = "备注"));

        CandidateBean old = new CandidateBean();
        old.realName = "赵六";
        old.mobile = "13811112222";
        old.gender = "M";
        old.degree = 4;
        old.city = 110100;
        old.yearExpr = 3;
        old.company = "腾讯";
        // A form copied from old and left unedited must compare equal to old, so no leave-guard
        // fires.
        assertFalse(changed(old, b -> { }));
        assertTrue(changed(old, b -> b.company = "阿里巴巴"));
        assertTrue(changed(old, b -> b.title = "经理"));
        assertTrue(changed(old, b -> b.gender = "F"));
        assertTrue(changed(old, b -> b.degree = 5));
        assertTrue(changed(old, b -> b.city = 310100));
        assertTrue(changed(old, b -> b.yearExpr = 21));
    }

    /**
     * Builds the form the way the create screen starts it, with no old candidate.
     */
    private static CandidateBean fresh() {
        CandidateBean b = new CandidateBean();
        b.initForCreateNewCandidate(null);
        return b;
    }

    /** The form as the screen starts it from old (null = create), edited, checked against old. */
    private static boolean changed(CandidateBean old, Consumer<CandidateBean> edit) {
        // Initialising from old before the edit means only the lambda's changes can differ from
        // old.
        CandidateBean b = new CandidateBean();
        b.initForCreateNewCandidate(old);
        edit.accept(b);
        return b.checkMsgDifferentFromOld(old);
    }
}
