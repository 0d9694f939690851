/*
 * Exercises the main screen's tabs and the news lists inside them against the local portal server,
 * seeded with a generated news table instead of the default file. A tab click shows a fragment in
 * the container. Within it, category buttons, the search field, pull-down and load-more drive
 * paged requests. The tests check row counts, titles, the page numbers saved in the "dxscgw"
 * preferences and the article id each row opens. The main activity is built on the first tab call
 * and reused for the rest of the test unless the test sets it itself.
 */
package com.wd.dxscgw;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wd.dxscgw.custom.ObjectsData;
import com.wd.dxscgw.ui.EntrepreneurshipFragment;
import com.wd.dxscgw.ui.ExaminationFragment;
import com.wd.dxscgw.ui.FreshThingsActivity;
import com.wd.dxscgw.ui.InformationFragment;
import com.wd.dxscgw.ui.Information_Details;
import com.wd.dxscgw.ui.MainActivity;
import com.wd.dxscgw.ui.Myfragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsJobsTest extends PortalTest {
    /**
     * Built lazily by tab; opened reads started intents from it.
     */
    private MainActivity main;

    /**
     * Thirteen articles in catid 50, twelve in 75, twenty-five in 73 (fifteen of them with 种植)
     * and fewer in the others; the titles with 种植 are found by a search, and the grid's photos
     * (catid 54) but 51 have thumbnails; 12 has no author.
     */
    @Override
    protected Path news() throws Exception {
        // Builds a tab-separated table whose header names the columns; each range below is {first
        // id, last id, catid}.
        StringBuilder tsv = new StringBuilder("id\tcatid\ttitle\tauthor\tinputtime\tthumb\tdescription\tcontent\n");
        int[][] ranges = {{1, 13, 50}, {21, 22, 52}, {31, 31, 7}, {41, 41, 45}, {51, 52, 54}, {61, 72, 75}, {81, 83, 70}, {91, 92, 88}, {95, 95, 92}, {101, 125, 73}};
        for (int[] range : ranges) {
            for (int id = range[0]; id <= range[1]; id++) {
                // A title gets the prefix when its id ends in 3, or when it is even and above 100.
                // So 13 and 124 are prefixed and 125 is not, which gives fifteen prefixed titles
                // in 101 to 125.
                String title = (id % 10 == 3 || id > 100 && id % 2 == 0 ? "种植" : "") + "文章" + id;
                // Id 12 gets an empty author. Thumbnails go to id 2 and to catid 54 ids other than
                // 51, so only 52 in that range.
                tsv.append(id).append('\t').append(range[2]).append('\t').append(title).append('\t').append(id == 12 ? "" : "作者" + id)
                        .append(String.format("\t2016-%03d\t", id)).append(id == 2 || range[2] == 54 && id != 51 ? "/Public/thumb/" + id + ".png" : "")
                        .append("\t摘要").append(id).append("\t正文").append(id).append('\n');
            }
        }
        // A temporary file gives each test its own copy of the table.
        Path file = Files.createTempFile("news", ".tsv");
        Files.write(file, tsv.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Chooses a tab of the main screen and returns the fragment it added.
     */
    private Fragment tab(int button) {
        // The activity is built only on the first call; later calls click tabs in that same
        // activity.
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        main.findViewById(button).performClick();
        // Returns whichever fragment sits in the container after the click.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static ListView list(Fragment fragment) {
        return (ListView) fragment.getView().findViewById(R.id.listview);
    }

    /**
     * No adapter yet counts as zero rows. ListView counts leave out the header and footer, and
     * grid counts are taken as they are.
     */
    private static int rows(AbsListView list) {
        return list.getAdapter() == null ? 0 : list instanceof ListView
                ? list.getCount() - ((ListView) list).getHeaderViewsCount() - ((ListView) list).getFooterViewsCount() : list.getCount();
    }

    private static String firstTitle(ListView list) {
        // Position 1 is the first row, because position 0 is the header.
        return ((ObjectsData) list.getItemAtPosition(1)).getTitle();
    }

    private static void waitForRows(AbsListView list, int count) {
        waitFor(() -> rows(list) == count);
    }

    private void click(Fragment fragment, int button, int rowsShown) {
        fragment.getView().findViewById(button).performClick();
        waitForRows(list(fragment), rowsShown);
    }

    private static void search(Fragment fragment, String key) {
        ((EditText) fragment.getView().findViewById(R.id.query)).setText(key);
    }

    private String opened(AbsListView list, int position) {
        // The position goes to the list unchanged, so 1 is the first row of a ListView but 0 is
        // the first cell of the grid.
        list.performItemClick(null, position, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Information_Details.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("id");
    }

    @Test
    public void mainScreenSwitchesTabsAndOpensTheFeed() {
        Fragment information = tab(R.id.tab_1);
        assertTrue(information instanceof InformationFragment);
        // MainActivity.w must equal the display width.
        assertEquals(main.getWindowManager().getDefaultDisplay().getWidth(), MainActivity.w);
        assertTrue(tab(R.id.tab_2) instanceof EntrepreneurshipFragment);
        // Switching tabs hides the previous fragment rather than removing it, so returning to the
        // tab shows the same instance.
        assertTrue(information.isHidden());
        assertTrue(tab(R.id.tab_3) instanceof ExaminationFragment);
        Fragment my = tab(R.id.tab_4);
        assertTrue(my instanceof Myfragment);
        main.findViewById(R.id.tab_1).performClick();
        assertTrue(my.isHidden());
        assertFalse(information.isHidden());
        // Tab 5 starts the feed activity instead of showing a fragment.
        main.findViewById(R.id.tab_5).performClick();
        assertEquals(FreshThingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void informationTabBrowsesSearchesRefreshesAndOpens() {
        Fragment fragment = tab(R.id.tab_1);
        ListView list = list(fragment);
        // The tab opens on catid 50's thirteen articles; the first page shows ten, led by article
        // 13.
        waitForRows(list, 10);
        assertEquals("种植文章13", firstTitle(list));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("作者：作者13", ((TextView) row.findViewById(R.id.author)).getText().toString());
        assertEquals("摘要13", ((TextView) row.findViewById(R.id.content)).getText().toString());
        // Row 2 is article 12, which has no author. Rebinding the reused row must clear the author
        // text.
        assertEquals("", ((TextView) list.getAdapter().getView(2, row, list).findViewById(R.id.author)).getText().toString());

        // The chosen button's text turns blue and the others white.
        click(fragment, R.id.btn_1, 2);
        assertEquals(main.getResources().getColor(R.color.common_botton_bar_blue), ((Button) fragment.getView().findViewById(R.id.btn_1)).getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.white), ((Button) fragment.getView().findViewById(R.id.btn_7)).getCurrentTextColor());
        click(fragment, R.id.btn_5, 1);
        assertTrue(list.getAdapter().getView(1, null, list).findViewById(R.id.image2) != null);
        // Button 6 swaps the list for the grid of catid 54 photos (51 and 52). The grid has no
        // header, so position 0 opens 52.
        fragment.getView().findViewById(R.id.btn_6).performClick();
        AbsListView grid = (AbsListView) fragment.getView().findViewById(R.id.gridview);
        waitForRows(grid, 2);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("作者52", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.name)).getText().toString());
        assertEquals("作者51", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.name)).getText().toString());
        assertEquals("52", opened(grid, 0));

        click(fragment, R.id.btn_7, 10);
        // Catid 50 has two prefixed titles, 3 and 13.
        search(fragment, "种植");
        waitForRows(list, 2);
        assertEquals("种植文章13", firstTitle(list));

        pullDown(list);
        // The header's text changes once the refresh finishes.
        waitFor(() -> pullText(list, 0).getText().toString().contains("最后刷新"));
        loadMore(list);
        // Load-more on this short list leaves article 13 first, so row 1 still opens it.
        assertEquals("13", opened(list, 1));
    }

    @Test
    public void aPullOnAShortListRefreshesPageOneAndLoadsNoMore() {
        Fragment fragment = tab(R.id.tab_1);
        ListView list = list(fragment);
        waitForRows(list, 10);
        click(fragment, R.id.btn_1, 2);
        // The log is cleared so the first "dd" entry belongs to this pull; it starts with page 1
        // followed by the reply's JSON.
        ShadowLog.clear();
        pullDown(list);
        waitFor(() -> !ShadowLog.getLogsForTag("dd").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("dd").get(0).msg.startsWith("1{"));
    }

    /**
     * The first view is the seventh button's list: its page goes on there, and an empty later
     * page keeps that tab's cached rows.
     */
    @Test
    public void laterPagesAppendAndAnEmptyOneKeepsTheRows() {
        Fragment fragment = tab(R.id.tab_1);
        ListView list = list(fragment);
        waitForRows(list, 10);
        // The second page appends articles 1 to 3, making thirteen, and page 2 is saved under
        // page_7.
        loadMore(list);
        waitForRows(list, 13);
        assertEquals("种植文章13", firstTitle(list));
        assertEquals(2, main.getSharedPreferences("dxscgw", 0).getInt("page_7", 0));
        click(fragment, R.id.btn_1, 2);
        // Returning to button 7 shows the thirteen cached rows; the next load-more gets an empty
        // page, a toast, and no change.
        click(fragment, R.id.btn_7, 13);
        loadMore(list);
        waitFor(() -> "没有更多数据。。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(13, rows(list));

        // The pull-down reloads page one, replacing the thirteen rows with ten.
        pullDown(list);
        waitForRows(list, 10);
    }

    @Test
    public void anEmptyFirstPageClearsTheRowsButNotTheTabsCache() {
        Fragment fragment = tab(R.id.tab_2);
        ListView list = list(fragment);
        waitForRows(list, 10);
        // A search with no match empties the list, yet buttons 2 and 1 still show their own rows
        // afterwards.
        search(fragment, "没有这个标题");
        waitForRows(list, 0);
        click(fragment, R.id.btn_2, 3);
        click(fragment, R.id.btn_1, 10);
    }

    /**
     * The search's pages are its own: the tab's cache and saved page are as they were.
     */
    @Test
    public void aSearchsNextPageHoldsOnlyResults() {
        Fragment fragment = tab(R.id.tab_2);
        ListView list = list(fragment);
        waitForRows(list, 10);
        fragment.getView().findViewById(R.id.btn_5).performClick();
        // Button 5's list is catid 73, newest first; searching narrows it to prefixed titles led
        // by 124.
        waitFor(() -> firstTitle(list).equals("文章125"));
        search(fragment, "种植");
        waitFor(() -> firstTitle(list).equals("种植文章124"));
        loadMore(list);
        waitForRows(list, 15);
        // The saved page for this tab and button stays at 1 even though the search loaded a second
        // page.
        assertEquals(1, main.getSharedPreferences("dxscgw", 0).getInt("page_2_5", 0));
        for (int position = 1; position <= 15; position++) {
            assertTrue(((ObjectsData) list.getItemAtPosition(position)).getTitle().startsWith("种植"));
        }
        // Leaving and returning to button 5 shows the tab's own list again, led by 125.
        click(fragment, R.id.btn_1, 10);
        click(fragment, R.id.btn_5, 10);
        assertEquals("文章125", firstTitle(list));
    }

    @Test
    public void aReplyAfterLeavingTheScreenIsDropped() {
        // The controller is kept so the activity can be destroyed while the pull's request is
        // still in flight.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ListView list = list(tab(R.id.tab_2));
        waitForRows(list, 10);
        ShadowLog.clear();
        pullDown(list);
        controller.pause().stop().destroy();
        // this tab logs the bare reply, the first tab its page and then the reply
        waitFor(() -> ShadowLog.getLogsForTag("dd").stream().anyMatch(log -> log.msg.startsWith("{")));
    }

    /**
     * The first button's list is the one the tab opened on.
     */
    @Test
    public void aCachedTabIsShownWithoutARequest() {
        Fragment fragment = tab(R.id.tab_3);
        ListView list = list(fragment);
        waitForRows(list, 2);
        click(fragment, R.id.btn_2, 1);
        // With the server stopped, button 1 can only show its rows from the tab's cache.
        portal.stop();
        click(fragment, R.id.btn_1, 2);
        assertEquals("文章92", firstTitle(list));
    }

    @Test
    public void searchResultsOpenTheirOwnArticleAndStayOutOfTheCache() {
        Fragment fragment = tab(R.id.tab_2);
        ListView list = list(fragment);
        waitForRows(list, 10);
        click(fragment, R.id.btn_1, 10);
        search(fragment, "种植");
        // Catid 75 (61 to 72) has one prefixed title, 63. After switching away and back, button 1
        // shows its full list led by 72.
        waitForRows(list, 1);
        assertEquals("63", opened(list, 1));
        click(fragment, R.id.btn_2, 3);
        click(fragment, R.id.btn_1, 10);
        assertEquals("72", opened(list, 1));
    }

    @Test
    public void examinationTabBrowsesAndOpens() {
        Fragment fragment = tab(R.id.tab_3);
        ListView list = list(fragment);
        // The examination tab opens on catid 88 (91, 92); button 2 shows catid 92's only article,
        // 95.
        waitForRows(list, 2);
        assertEquals("文章92", firstTitle(list));
        click(fragment, R.id.btn_2, 1);
        assertEquals("95", opened(list, 1));
    }
}
