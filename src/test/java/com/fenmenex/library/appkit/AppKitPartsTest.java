/*
 * Exercises three app-kit pieces under Robolectric with hand-built views: a fragment pager adapter
 * after a page is removed, the linear divider decoration while a removed row is still animating,
 * and battery listeners that unregister during their own callback. The pager and list tests size
 * their views at 480 by 800 pixels and idle the main looper so posted work runs before checking.
 * The divider test swaps in a recording canvas so that positions can be compared without pixels.
 */
package com.fenmenex.library.appkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.fenmenex.library.appkit.adapter.FragmentViewPager2Adapter;
import com.fenmenex.library.appkit.recyclerview.LinearDecoration;
import com.fenmenex.library.appkit.utilcode.SdkToolUtils;
import com.fenmenex.library.appkit.utilcode.subutils.BatteryUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** App-kit parts that no job's steps reach: removing a pager page, dividers while a row animates out, battery listeners. */
@RunWith(RobolectricTestRunner.class)
public class AppKitPartsTest {

    /**
     * Measures and lays out the view at exactly 480 by 800, so RecyclerView children get positions
     * without a window layout pass.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void pagerShowsTheNextPageAfterARemove() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager2 pager = new ViewPager2(activity);
        activity.setContentView(pager);
        Fragment first = new Fragment(R.layout.sdk_item_recycler_log);
        Fragment second = new Fragment(R.layout.sdk_item_recycler_log);
        FragmentViewPager2Adapter adapter = new FragmentViewPager2Adapter(activity);
        adapter.setFragments(new ArrayList<>(Arrays.asList(first, second)));
        pager.setAdapter(adapter);
        // Idling a simulated second lets the adapter's fragment transactions and the pager's
        // layout run before the removal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        adapter.removeFragment(first);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // ViewPager2 holds its pages in an inner RecyclerView at child 0. After the remove,
        // position 0 must host the second fragment's view as its page container's first child.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        View shown = pages.getLayoutManager().findViewByPosition(0);
        assertSame(second.getView(), ((ViewGroup) shown).getChildAt(0));
    }

    /** Records where each divider is drawn: the y that each draw translates to. */
    private static class DividerCanvas extends Canvas {
        /**
         * One entry per translate call, in call order; the test relies on each divider being
         * placed by one translate.
         */
        final List<Integer> ys = new ArrayList<>();

        @Override
        public void translate(float dx, float dy) {
            // Only dy is kept, truncated to an int. The canvas itself is never moved, so each
            // value is recorded exactly as passed.
            ys.add((int) dy);
        }

        /**
         * Drawing is ignored, so the canvas needs no backing bitmap.
         */
        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
        }
    }

    @Test
    public void dividersFollowTheReservedSpaceWhileARowAnimatesOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        activity.setContentView(list);
        List<String> rows = new ArrayList<>(Arrays.asList("a", "b", "c"));
        list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        LinearDecoration decoration = new LinearDecoration(10, Color.GRAY, LinearDecoration.MIDDLE);
        list.addItemDecoration(decoration);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                // Each row is full width and 100 pixels high, so all three rows fit in the
                // 800-pixel list.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        });
        layout(list);

        // The first row is removed; the default animator keeps it as a child while it fades out.
        rows.remove(0);
        list.getAdapter().notifyItemRemoved(0);
        // The second layout starts the remove animation; the removed row stays a child, which is
        // why three children are expected below.
        layout(list);
        DividerCanvas canvas = new DividerCanvas();
        // A fresh State is passed rather than the list's own.
        decoration.onDrawOver(canvas, list, new RecyclerView.State());
        List<Integer> reserved = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Only children for which the layout manager reports a bottom decoration are expected
            // to get a divider, at their bottom edge. The assertion requires the recorded ys to
            // match this list in child order, including the row that is animating out.
            if (list.getLayoutManager().getBottomDecorationHeight(child) > 0) {
                reserved.add(child.getBottom());
            }
        }
        assertEquals(3, list.getChildCount());
        assertEquals(reserved, canvas.ys);
    }

    @Test
    public void batteryListenersMayUnregisterThemselvesWhenCalled() {
        // The utilities are initialised with the application before any listener is registered.
        SdkToolUtils.init(RuntimeEnvironment.getApplication());
        List<Integer> levels = new ArrayList<>();
        // Two listeners that each want one reading.
        for (int i = 0; i < 2; i++) {
            BatteryUtils.registerBatteryStatusChangedListener(new BatteryUtils.OnBatteryStatusChangedListener() {
                @Override
                public void onBatteryStatusChanged(BatteryUtils.Status status) {
                    levels.add(status.getLevel());
                    // The case under test is a listener unregistering inside its own callback
                    // while the dispatch may still be walking the listeners.
                    BatteryUtils.unregisterBatteryStatusChangedListener(this);
                }
            });
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        // The broadcast is delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // Both listeners must see the level of 80 exactly once each; a listener that is skipped or
        // called twice changes the list.
        assertEquals(Arrays.asList(80, 80), levels);
    }
}
