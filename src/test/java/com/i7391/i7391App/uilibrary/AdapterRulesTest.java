/*
 * Exercises the shared list adapters on their own, on a bare Activity. BaseListAdapter binds and
 * reuses ListView rows, BaseRecyclerAdapter runs its load-more footer and counts requests, and
 * RecyclerItemClickListener maps taps to positions. Each test builds its own adapter. CardAdapter
 * is a minimal recycler adapter that binds a string into text1, and tap() sends a down and up
 * touch pair at a child's centre.
 */
package com.i7391.i7391App.uilibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.uilibrary.adapter.BaseRecyclerAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;
import com.i7391.i7391App.uilibrary.adapter.base.ViewHolder;
import com.i7391.i7391App.uilibrary.adapter.listener.RecyclerItemClickListener;
import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rows the list adapters bind, the load-more footer and the item clicks the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterRulesTest {

    /**
     * A single activity per test instance provides the context and, in the click test, the window
     * the RecyclerView is attached to.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void listRowsAreBoundAndRecycledWithTheirPosition() {
        BaseListAdapter<String> adapter = new BaseListAdapter<String>(activity, android.R.layout.simple_list_item_1) {
            @Override
            protected void convert(ViewHolder holder, String item) {
                // Binding the position together with the item shows that convert sees the position
                // currently being bound, not the position the row was first created for.
                holder.setText(android.R.id.text1, holder.getPosition() + ":" + item);
            }
        };
        adapter.addAll(Arrays.asList("a", "b"));
        ListView parent = new ListView(activity);
        View row = adapter.getView(0, null, parent);
        assertEquals("0:a", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // Passing the first row back as convertView returns the same view, now rebound to position
        // 1 as the next assertion shows.
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals("1:b", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

        adapter.setData(Arrays.asList("c"));
        assertEquals(1, adapter.getCount());
        adapter.clear();
        assertEquals(0, adapter.getCount());
    }

    private static class CardAdapter extends BaseRecyclerAdapter<String, RecyclerViewHolder> {
        CardAdapter() {
            // No initial data is given here; each test fills the adapter through setData.
            super(android.R.layout.simple_list_item_1, null);
        }

        @Override
        protected void convert(RecyclerViewHolder helper, String item) {
            helper.setText(android.R.id.text1, item);
        }
    }

    @Test
    public void footerAsksForTheNextPageOnceUntilTheLoadIsDone() {
        final int[] asked = {0};
        CardAdapter adapter = new CardAdapter();
        adapter.setOnLoadMoreListener(new BaseRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                asked[0]++;
            }
        });
        adapter.setData(new ArrayList<>(Arrays.asList("a", "b")));
        // Two data rows plus one footer row give 3 while a load-more listener is set.
        assertEquals(3, adapter.getItemCount());

        FrameLayout parent = new FrameLayout(activity);
        // Position 2 is the footer. Its view type creates the footer holder that is reused for
        // every bind below.
        RecyclerViewHolder footer = adapter.onCreateViewHolder(parent, adapter.getItemViewType(2));
        adapter.onBindViewHolder(footer, 2);
        // A second bind at the same position does not ask again, so a footer rebound during
        // scrolling requests only one page.
        adapter.onBindViewHolder(footer, 2);
        assertEquals(1, asked[0]);

        adapter.addData(Arrays.asList("c"));
        // After new data arrives, showLoadingFooter re-arms the request, and binding the footer at
        // its new position 3 asks once more, for a total of 2.
        adapter.showLoadingFooter();
        adapter.onBindViewHolder(footer, 3);
        assertEquals(2, asked[0]);

        // setLoadFinished(false) stops further requests, and the footer shows the text asserted
        // below. setLoadFinished(true) then leaves a count of 3, the three data rows without the
        // footer.
        adapter.setLoadFinished(false);
        adapter.onBindViewHolder(footer, 3);
        assertEquals(2, asked[0]);
        assertEquals("沒有更多了", ((TextView) footer.itemView).getText().toString());
        adapter.setLoadFinished(true);
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void aTapOnAnItemGivesItsPositionAndTheFooterIsIgnored() {
        final List<Integer> clicked = new ArrayList<>();
        CardAdapter adapter = new CardAdapter();
        adapter.setOnLoadMoreListener(new BaseRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }
        });
        adapter.setData(new ArrayList<>(Arrays.asList("a", "b")));
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter a, View view, int position) {
                clicked.add(position);
            }
        });
        activity.setContentView(recyclerView);
        // Measuring and laying out at 480 by 800 gives the children real bounds. Without it there
        // would be no positioned rows to tap.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 800);

        // There are three children: rows 0 and 1 plus the footer at index 2. The footer tap never
        // reaches onItemClick, so only 0 and 1 are recorded.
        for (int i = 0; i < 3; i++) {
            tap(recyclerView, recyclerView.getChildAt(i));
        }
        assertEquals(Arrays.asList(0, 1), clicked);
    }

    private static void tap(View parent, View child) {
        // Bounds are in the parent's coordinates, so the centre point lands inside the child when
        // the event is dispatched to the parent.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        // Both events share the down time t, and the up comes 50 ms later, well inside the
        // long-press timeout, so the gesture reads as a single tap.
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
