/*
 * Exercises two settings stores under Robolectric. PC_KeyChainUtils writes to the shared prefs or
 * to the key chain, depending on App.useKeyChain. PcPreferences keeps typed values and serialized
 * objects in its own preferences file.
 */
package com.jalnoren.plugin.parentcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;

import com.jalnoren.app.App;
import com.jalnoren.plugin.parentcenter.network.PcPreferences;
import com.jalnoren.util.KeyChainStore;
import com.jalnoren.util.PrefUtil;
import com.jalnoren.utils.PC_KeyChainUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The parent centre's settings stores: PC_KeyChainUtils as its callers use it, and PcPreferences. */
@RunWith(RobolectricTestRunner.class)
public class ParentCenterStoresTest {

    @Test
    public void settingsGoToTheGamePrefsOrTheKeyChainAsAppSays() {
        // With the key chain off, each value lands in the app's prefs under the same key.
        App.useKeyChain = false;
        PC_KeyChainUtils.INSTANCE.setKeyData("PC_SittingTip", "1");
        assertEquals("1", PC_KeyChainUtils.INSTANCE.getValues("PC_SittingTip"));
        assertEquals("1", PrefUtil.getString("PC_SittingTip", null));
        // A key that was never written reads as an empty string.
        assertEquals("", PC_KeyChainUtils.INSTANCE.getValues("PC_WakeTime"));
        PC_KeyChainUtils.INSTANCE.setKeyData("PC_WakeTime", "");
        // A stored empty value still falls back to the default given to getValues.
        assertEquals("07:30", PC_KeyChainUtils.INSTANCE.getValues("PC_WakeTime", "07:30"));
        // Marks the settings as updated by writing "1" under PC_Updateinfo.
        PC_KeyChainUtils.INSTANCE.setUpdateValues();
        assertEquals("1", PrefUtil.getString("PC_Updateinfo", null));

        App.useKeyChain = true;
        // The key chain store needs the external storage write permission granted before it
        // writes.
        shadowOf(App.get()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PC_KeyChainUtils.INSTANCE.setKeyData("PC_BabyAlarm", "1");
        assertEquals("1", KeyChainStore.getInstance().getValue("PC_BabyAlarm"));
        assertEquals("1", PC_KeyChainUtils.INSTANCE.getValues("PC_BabyAlarm"));
        // With the key chain on, nothing is written to the prefs.
        assertNull(PrefUtil.getString("PC_BabyAlarm", null));
        // A value written earlier to the prefs is not seen once reads go to the key chain.
        assertEquals("", PC_KeyChainUtils.INSTANCE.getValues("PC_SittingTip"));
    }

    @Test
    public void pcPreferencesKeepTypedValuesAndObjectsInTheirOwnFile() {
        PcPreferences store = PcPreferences.getInstance();
        store.putString("name", "宝宝");
        store.putInt("age", 3);
        store.putLong("time", 90000L);
        store.putFloat("scale", 1.5f);
        store.putBoolean("login", true);
        store.putObject("devices", new ArrayList<>(Arrays.asList("pad", "phone")));
        store.putString("broken", "AAAA");

        // A second getInstance call reads the values back through the same store.
        PcPreferences again = PcPreferences.getInstance();
        assertEquals("宝宝", again.getString("name"));
        assertEquals(3, again.getInt("age"));
        assertEquals(90000L, again.getLong("time"));
        assertEquals(1.5f, again.getFloat("scale"), 0f);
        assertTrue(again.getBoolean("login"));
        assertEquals(Arrays.asList("pad", "phone"), again.getObject("devices"));
        // A string that does not deserialize as an object gives null, just like a missing key.
        assertNull(again.getObject("broken"));
        assertNull(again.getObject("none"));
        assertEquals("def", again.getStringWithDefault("none", "def"));
        assertEquals(7, again.getIntWithDefault("none", 7));
        // The values sit in the "parentcenter" preferences file and not in App's own prefs.
        assertEquals(3, App.get().getSharedPreferences("parentcenter", Context.MODE_PRIVATE).getInt("age", 0));
        assertFalse(App.get().prefs.contains("age"));

        // After clearAll, reads give the type defaults: an empty string and 0.
        again.clearAll();
        assertEquals("", again.getString("name"));
        assertEquals(0, again.getInt("age"));
    }
}
