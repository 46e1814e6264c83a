/*
 * Builds the network-error help page and checks its toolbar title, its back view with a left icon
 * and 12 px icon padding, and that tapping back finishes the page.
 */
package com.ralbetec.jalnoren.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetErrorFixActivityTest {

    @Test
    public void opensWithTitleAndBackViewAndBackFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetErrorFixActivity.class);
        // setup() takes the page through create, start and resume before the checks.
        NetErrorFixActivity activity = Robolectric.buildActivity(NetErrorFixActivity.class, intent).setup().get();

        assertEquals("解决方案", ((TextView) activity.getToolbarTitleView()).getText().toString());
        TextView back = (TextView) activity.getToolbarLeftView();
        // Index 0 of getCompoundDrawables() is the left drawable.
        assertNotNull(back.getCompoundDrawables()[0]);
        assertEquals(12, back.getCompoundDrawablePadding());

        back.performClick();
        assertTrue(activity.isFinishing());
    }
}
