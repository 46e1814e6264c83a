/*
 * Drives BaseQuickAdapter through a real RecyclerView under Robolectric. It checks that a header
 * and a footer wrap the data rows, and that a click reports the item's index in the data rather
 * than its adapter position. It also checks that setNewData replaces the rows while keeping the
 * header and footer. The activity and the measure and layout calls are what make the RecyclerView
 * create and bind child views.
 */
package com.ralbetec.jalnoren.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralbetec.jalnoren.core.adapter.BaseQuickAdapter;
import com.ralbetec.jalnoren.core.adapter.BaseViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaseQuickAdapterTest {

    @Test
    public void rowsSitBetweenHeaderAndFooterAndClicksGiveTheItemsPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(
                android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("a", "b", "c"))) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                // simple_list_item_1 holds a single TextView with id text1, so each row shows its
                // item's text.
                helper.setText(android.R.id.text1, item);
            }
        };
        adapter.addHeaderView(new TextView(activity));
        adapter.addFooterView(new TextView(activity));
        // Array holder so the anonymous listener can hand the adapter and position back to the
        // test.
        final Object[] clicked = new Object[2];
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                clicked[0] = a;
                clicked[1] = position;
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // A fixed 480 by 800 measure and layout makes the RecyclerView bind its rows without a
        // real screen; without it there would be no children to count or click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // One header, three rows and one footer: 1 + 3 + 1 = 5 children.
        assertEquals(5, list.getChildCount());
        // Child 0 is the header, so child 2 is the second data row, "b".
        TextView row = (TextView) list.getChildAt(2);
        assertEquals("b", row.getText().toString());
        row.performClick();
        assertSame(adapter, clicked[0]);
        // Adapter position 2 minus the one header gives data position 1.
        assertEquals(1, clicked[1]);

        adapter.setNewData(new ArrayList<>(Arrays.asList("x")));
        // One data row plus the header and the footer gives 3.
        assertEquals(3, adapter.getItemCount());
    }
}
