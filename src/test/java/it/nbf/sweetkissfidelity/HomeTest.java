/*
 * Exercises the home and news screens and the slide menu against the host stub. Slides are loaded
 * off the main thread, so tests poll with waitForSlides before reading the pager. News comes in
 * blocks of five with a trailing load-more row of type N, and each filter button restarts the list
 * at block 1 with its own category. tapMenu opens the slide menu and taps a row by its label,
 * which lets tests check both screen keys and URL keys. Other tests alter store rows first to
 * cover blank colours, unknown news types, 60 news, an empty table and a changed password.
 */
package it.nbf.sweetkissfidelity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import hoststub.HostServer;
import hoststub.Store;

import it.nbf.sweetkissfidelity.applibrary.NewsItem;
import it.nbf.sweetkissfidelity.slidemenu.SlideMenu;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The home screen (menu key HOME, opened after login): slides and news (NEWSLIST) with paging and
 * filters, and the slide menu opening screens and web addresses by key.
 */
public class HomeTest extends HostTestCase {

    /**
     * Logging in lands on the home screen, so the result is cast to it.
     */
    private HomeActivity home() {
        return (HomeActivity) loginAs("mario.rossi", "Dolce2024");
    }

    /**
     * Reads the title from the adapter's item, not from a drawn row.
     */
    private static String title(ListView list, int position) {
        return ((NewsItem) list.getAdapter().getItem(position)).getTitle();
    }

    // the slides are set from a worker thread that posts back to the main thread
    private static void waitForSlides(ViewPager pager) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper each round so
        // the posted adapter gets set; on timeout it returns quietly and the caller's count check
        // fails.
        for (int i = 0; i < 500 && pager.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // taps the slide menu row with that label
    private static void tapMenu(FidelityBaseActivity screen, String label) {
        // Called with null to open the menu as the header button would; the menu must be visible
        // before its rows are read.
        screen.onMenuHeaderButtonClick(null);
        SlideMenu menu = screen.findViewById(R.id.slideMenu_layout);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The menu's rows are the layout's first child.
        ListView rows = (ListView) menu.getChildAt(0);
        for (int p = 0; p < rows.getAdapter().getCount(); p++) {
            if (label.equals(((SlideMenu.MenuEvent) rows.getAdapter().getItem(p)).label)) {
                shadowOf(rows).performItemClick(p);
                return;
            }
        }
        // Fails when no row has the label, instead of tapping nothing.
        throw new AssertionError("no menu row " + label);
    }

    @Test
    public void slidesNewsPagingAndFilters() throws InterruptedException {
        HomeActivity home = home();
        ViewPager pager = home.findViewById(R.id.home_viewPager);
        waitForSlides(pager);
        assertEquals(3, pager.getAdapter().getCount());

        Button promo = home.findViewById(R.id.home_btnFiltro2);
        assertEquals("Novità", text(home, R.id.home_btnFiltro1));
        assertEquals("Promozioni", text(home, R.id.home_btnFiltro2));
        // Only two filters are configured, so the third button is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.home_btnFiltro3).getVisibility());

        // first block of 5 NEWS items + the "load more" row
        ListView list = home.findViewById(R.id.lst_news);
        assertEquals("NEWS", HostServer.lastRequest("NEWSLIST").v(1));
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Nuova collezione primavera", title(list, 0));
        // The last row is the load-more row, marked by row type N.
        assertEquals("N", ((NewsItem) list.getAdapter().getItem(5)).getRowType());

        shadowOf(list).performItemClick(5);
        waitForHost();
        assertEquals("2", HostServer.lastRequest("NEWSLIST").param("nbloc"));
        // Block 2 replaces the load-more row with two items: 5 + 2 = 7, ending with Gelato
        // artigianale at 6, so no load-more row follows.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("Gelato artigianale", title(list, 6));

        promo.performClick();
        waitForHost();
        assertEquals("PROMO", HostServer.lastRequest("NEWSLIST").v(1));
        // Changing filter starts again from block 1.
        assertEquals("1", HostServer.lastRequest("NEWSLIST").param("nbloc"));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Doppi punti a marzo", title(list, 0));

        // a news item with a link opens it
        shadowOf(list).performItemClick(1);
        // The link opens through a VIEW intent, not through a screen of the app.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://www.example.com/benvenuto", open.getDataString());
    }

    @Test
    public void slideMenuOpensScreensAndWebAddressesByKey() {
        // a second entry with the URL key, after "Sito web"
        HostServer.store().insert("menu", Store.row("AD_sezcodice", "03", "AD_seztitolo", "Contatti", "AD_codice", "URL",
                "AD_titolo1", "Instagram", "AD_titolo2", "https://www.instagram.com/sweetkiss", "AD_icona", "", "AD_offline", "N"));
        HomeActivity home = home();
        tapMenu(home, "Profilo");
        ProfileActivity profile = (ProfileActivity) next();
        // Menu screens get their title as the TITOLO extra.
        assertEquals("Il mio profilo", profile.getIntent().getStringExtra("TITOLO"));
        assertTrue(home.isFinishing());

        // a URL key opens its address (the item's title) and keeps the screen
        tapMenu(profile, "Sito web");
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.example.com/sweetkiss", web.getDataString());
        // A URL key keeps the current screen open, unlike the screen keys above.
        assertFalse(profile.isFinishing());
        // the entry tapped opens, not the first one with its key
        tapMenu(profile, "Instagram");
        assertEquals("https://www.instagram.com/sweetkiss",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void headerButtonsWithoutStoredColoursTakeTheDefault() {
        // The look row is found by its stored white value, then both header button colours are
        // blanked.
        Map<String, String> look = HostServer.store().find("look", "AD_GRAF_cb06", "FFFFFF");
        look.put("AD_GRAF_cb06", "");
        look.put("AD_GRAF_cb09", "");
        HomeActivity home = home();   // menu button
        assertEquals(View.VISIBLE, home.findViewById(R.id.intestazione_menuButton).getVisibility());
        // CARD opens a screen that shows the refresh button, which covers the second header
        // button.
        home.openMenuItemByCode("CARD");
        CardActivity card = (CardActivity) next();   // refresh button
        assertEquals(View.VISIBLE, card.findViewById(R.id.intestazione_refreshButton).getVisibility());
    }

    @Test
    public void autoSlideStopsWhenTheScreenCloses() throws InterruptedException {
        HostServer.store().find("menuparam", "AD_codice", "HOME").put("AD_param01", "M|S|1|S"); // a slide a second
        // The home screen is built again from the logged-in intent so the test controls its
        // lifecycle.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home().getIntent()).setup();
        waitForHost();
        ViewPager pager = controller.get().findViewById(R.id.home_viewPager);
        waitForSlides(pager);
        // Destroying the screen must stop the slide timer.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        int page = pager.getCurrentItem();
        // At one slide a second, 1.5 s would move at least one page if the timer still ran, so the
        // page must stay the same.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, pager.getCurrentItem());
    }

    @Test
    public void slideLinksOpenAddressOrNewsPage() throws InterruptedException {
        HomeActivity home = home();
        ViewPager pager = home.findViewById(R.id.home_viewPager);
        waitForSlides(pager);
        // openSlideLink acts on the current slide, which is the first one until the pager is
        // moved.
        home.openSlideLink(); // slide 1: web address
        assertEquals("https://www.example.com/sweetkiss",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        pager.setCurrentItem(2); // slide 3: menu key NEWSLIST
        home.openSlideLink();
        NewsActivity news = (NewsActivity) next();
        // The news screen opened from a slide shows the same filters and the same first block as
        // the home list.
        assertEquals("Promozioni", text(news, R.id.news_btnFiltro2));
        ListView list = news.findViewById(R.id.lst_news);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Nuova collezione primavera", title(list, 0));
    }

    /**
     * Builds a NEWS row with empty description, image and address; only the type, code and title
     * vary.
     */
    private static Map<String, String> news(String type, String code, String title) {
        return Store.row("categoria", "NEWS", "AD_tipo", type, "AD_codice", code, "AD_titolo", title,
                "AD_descrizione", "", "AD_immagine", "", "AD_url", "");
    }

    @Test
    public void newsRowsReusedAndPagedPastFifty() {
        List<Map<String, String>> table = HostServer.store().table("news");
        // Three rows of types 16, 10 and 27 go ahead of the stored news, then 50 rows of type 24
        // are appended at the end.
        table.add(0, news("16", "V001", "Video ricetta"));
        table.add(1, news("10", "F001", "Foto dal laboratorio"));
        table.add(2, news("27", "X001", "In arrivo"));
        for (int i = 1; i <= 50; i++) {
            table.add(news("24", "M" + i, "Notizia " + i));
        }
        NewsActivity screen = (NewsActivity) openMenu("mario.rossi", "Dolce2024", "NEWSLIST");
        ListView list = screen.findViewById(R.id.lst_news);
        ListAdapter news = list.getAdapter();
        // a type 16 row (text hidden) reused for an image news shows its text
        assertEquals(View.VISIBLE, news.getView(3, row(list, 0), list).findViewById(R.id.newsrow_content).getVisibility());
        // a type 10 row (text area hidden) reused for the "load more" row shows its text
        assertEquals(View.VISIBLE, news.getView(5, row(list, 1), list).findViewById(R.id.newsrow2_dataLayout).getVisibility());
        // an unknown type is drawn (in the second row kind) in any row of its view type
        for (int p = 0; p < news.getCount(); p++) {
            // Only rows of the same view type as position 2 may be reused for it, so each of them
            // is redrawn as position 2.
            if (news.getItemViewType(p) == news.getItemViewType(2)) {
                assertNotNull(news.getView(2, row(list, p), list).findViewById(R.id.newsrow2_dataLayout));
            }
        }

        // "load more" up to the last block: 60 news in the order sent
        for (int taps = 0; taps < 20 && "N".equals(((NewsItem) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getRowType()); taps++) {
            // Taps the last row while it is a load-more row, with at most 20 taps to bound the
            // loop.
            shadowOf(list).performItemClick(list.getAdapter().getCount() - 1);
            waitForHost();
        }
        // 60 rows: 10 news before Notizia 1 (the 3 added plus the 7 already stored), then the 50
        // appended ones, with no load-more row left.
        assertEquals(60, list.getAdapter().getCount());
        assertEquals("Notizia 1", title(list, 10));
        assertEquals("Notizia 50", title(list, 59));
    }

    @Test
    public void emptyNewsListShowsNoRows() {
        // With no news at all, the list is empty and no error dialog is raised.
        HostServer.store().table("news").clear();
        HomeActivity home = home();
        ListView list = home.findViewById(R.id.lst_news);
        assertEquals(0, list.getAdapter().getCount());
        // no message: the only dialog was the loading one
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    @Test
    public void hostApplicationErrorIsShown() {
        HomeActivity home = home();
        // the password changes elsewhere: the next request is refused by the host
        HostServer.store().find("user", "login", "mario.rossi").put("password", "Altra2025");
        home.findViewById(R.id.home_btnFiltro2).performClick();
        waitForHost();
        // The host's refusal text is shown in a dialog.
        assertEquals("Utente o password non validi", dialogMessage());
    }
}
