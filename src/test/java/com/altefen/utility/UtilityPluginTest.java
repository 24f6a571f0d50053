package com.altefen.utility;

import static com.altefen.UnityMessages.sent;
import static org.junit.Assert.assertEquals;

import com.ftt.gbworld.aos.UnityMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtilityPluginTest {
    private UtilityPlugin plugin;

    @Before
    public void startGame() {
        Robolectric.buildActivity(UnityMainActivity.class).setup();
        plugin = UnityMainActivity.GetMainActivity().GetUtilityPluginActivity();
    }

    @Test
    public void bundleVersionIsTheManifestVersionName() {
        plugin.GetBundleVersion();
        assertEquals(Arrays.asList("UtilityPlugin.DoBundleVersion: 1.0.0"), sent());
    }
}
