/*
 * Drives SearchActivity under Robolectric, opened for category 1 through its intent extra, by
 * typing into the search box and then reading the RecyclerView's adapter and laid-out rows. Each
 * test starts from TestSupport.freshServer(), sets the text, and waits for the album count, the
 * adapter's item count or the child rows to reach set values. The tests cover four cases: results
 * follow the box text, an answer for text already cleared is dropped, scrolling to the end fetches
 * a second page, and tapping a row opens AlbumActivity.
 */
package com.solnodor.voice.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;
import com.solnodor.voice.custom.BaseRecyclerAdapter;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private SearchActivity mSearch;
    private EditText mEdit;
    private RecyclerView mList;

    @Before
    public void setUp() {
        // Resets server state before each test so albums and counts don't carry over from another
        // test.
        TestSupport.freshServer();
        // as DemandActivity's search button opens it for category 1 (有声书)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        intent.putExtra("category_id", 1L);
        mSearch = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        mEdit = mSearch.findViewById(R.id.search_edit);
        mList = mSearch.findViewById(R.id.recyclerview_public);
    }

    private int albums() {
        // Counts content rows only; getItemCount also includes a footer row while more pages
        // remain, as page 1 shows with 20 content rows against 21 items.
        return ((BaseRecyclerAdapter<?, ?, ?>) mList.getAdapter()).getContentItemCount();
    }

    private String title(int row) {
        return ((TextView) mList.getChildAt(row).findViewById(R.id.tv_text_title)).getText().toString();
    }

    @Test
    public void typingSearchesTheCategoryAndClearingClears() {
        mEdit.setText("悬疑");
        TestSupport.waitFor("the albums", 3000, () -> albums() == 8 && mList.getChildCount() > 0);
        assertEquals("午夜电台", title(0));
        // one page: no footer
        assertEquals(8, mList.getAdapter().getItemCount());

        mEdit.setText("");
        TestSupport.waitFor("an empty list", 3000, () -> mList.getAdapter().getItemCount() == 0);
        // The settle lets any late layout pass run, so a stale row drawn after the adapter emptied
        // would still be caught.
        TestSupport.settle(500);
        assertEquals(0, mList.getChildCount());
    }

    @Test
    public void anAnswerForTextNoLongerInTheBoxIsDropped() {
        // Holding answers delays the reply for the first text until after the box is cleared, so
        // releasing them delivers a stale answer that must leave the list empty.
        CommonRequest.holdAnswers(true);
        mEdit.setText("悬疑");
        mEdit.setText("");
        CommonRequest.holdAnswers(false);
        TestSupport.settle(500);
        assertEquals(0, albums());
        assertEquals(0, mList.getChildCount());
    }

    @Test
    public void scrollingToTheEndLoadsMorePages() {
        // 22 albums of category 1 (29 in all categories)
        mEdit.setText("的");
        // Page 1 holds 20 of the 22 matching albums, and the 21st adapter item is the load-more
        // footer.
        TestSupport.waitFor("page 1", 3000, () -> albums() == 20);
        assertEquals(21, mList.getAdapter().getItemCount());
        // Scrolls in 200 px steps until the list can't scroll further, capped at 50 steps so a
        // list that never ends can't loop forever.
        for (int i = 0; i < 50 && mList.canScrollVertically(1); i++) {
            mList.scrollBy(0, 200);
        }
        TestSupport.waitFor("page 2", 3000, () -> albums() == 22);
        // With all 22 albums loaded the footer is gone, so the item count equals the content
        // count.
        assertEquals(22, mList.getAdapter().getItemCount());
    }

    @Test
    public void albumOpensAlbumActivity() {
        mEdit.setText("悬疑");
        TestSupport.waitFor("the albums", 3000, () -> mList.getChildCount() > 1);
        // Row 1, not row 0, is tapped, and its album title is the one the opened AlbumActivity
        // must show.
        mList.getChildAt(1).performClick();
        AlbumActivity album = TestSupport.followTo(mSearch, AlbumActivity.class);
        assertEquals("长安十二时辰记", ((TextView) album.findViewById(R.id.tv_text_title)).getText().toString());
    }
}
