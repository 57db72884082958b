package com.zaldevel.ard.hsfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void applicationFromTheManifestSetsOkGosCommonParams() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        Map<String, String> params = OkGo.getInstance().getCommonParams().urlParamsMap;
        assertEquals("1", params.get("os"));
        assertEquals("1", params.get("o"));
        assertEquals(MainApplication.versionString, params.get("v_string"));
        assertEquals(MainApplication.regDevice, params.get("reg_device"));
        assertEquals(MainApplication.ditchId, params.get("ditch_id"));
        assertEquals("0", params.get("rj"));
    }
}
