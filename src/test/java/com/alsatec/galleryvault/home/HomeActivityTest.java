/*
 * Runs HomeActivity on a tall screen and checks its list of rows: a row of type -1 first, the
 * photo and video tiles (type 5), the album grid (type 11) and message cards (type 1). setUp
 * clears many static fields by reflection, points external storage at the app's fixed path and
 * empties the vault directory, so each test starts with empty databases. Tests write rows straight
 * into the album and image databases, press buttons, drawer items and dialogs, and then read back
 * started intents, the effects of EventBus events and stored message levels. Loading is
 * asynchronous, so waitFor polls.
 */
package com.alsatec.galleryvault.home;

import static com.alsatec.galleryvault.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alsatec.galleryvault.AppStart;
import com.alsatec.galleryvault.bean.homemsg.HomeMsgItem;
import com.alsatec.galleryvault.home.msg.HomeMsgManager;
import com.alsatec.galleryvault.home.msg.HomeMsgService;
import com.alsatec.galleryvault.home.msg.news.NewsUtils;
import com.alsatec.galleryvault.home.msg.news.NewsWebActivity;
import com.alsatec.galleryvault.media.FileProcesseService;
import com.alsatec.galleryvault.media.Photo.AlbumPhotoActivity;
import com.alsatec.galleryvault.media.Photo.d.AlbumDatabaseHelper;
import com.alsatec.galleryvault.media.Photo.d.ImageDatabaseHelper;
import com.alsatec.galleryvault.media.message.MediaMsgManager;
import com.alsatec.galleryvault.media.view.AlbumLayout;
import com.alsatec.galleryvault.media.view.MeidaLayout;
import com.alsatec.galleryvault.setting.NavSettingActivity;
import com.alsatec.galleryvault.setting.setting.SettingPassWord;
import com.alsatec.galleryvault.theme.ThemeManager;
import com.alsatec.galleryvault.util.ProgressEvent;
import com.alsatec.stubserver.NewsStubServer;
import com.alsatec.tools.storage.StoragePaths;
import com.alsatec.tools_privacyspacy.utils.LockStateHelper;
import com.fortrust.privatespace.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;

/** The home screen as the app opens it (HomeActivity, as the unlock screen starts it). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class HomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private NewsStubServer news;
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppStart.resetSingletons();
        // Each pair names a class and a static field that is set to null. Class.forName throws if
        // a class is renamed, which fails setUp. A null EventBus defaultInstance makes getDefault
        // build a new bus, so no subscriber is left over from an earlier test.
        for (String[] f : new String[][]{
                {"com.alsatec.galleryvault.home.PrivacyAlbumRepository", "instance"},
                {"com.alsatec.galleryvault.media.Photo.d.AlbumDatabaseHelper", "instance"},
                {"com.alsatec.galleryvault.media.Photo.d.ImageDatabaseHelper", "instance"},
                {"com.alsatec.galleryvault.media.video.database.VideoDbHelper", "instance"},
                {"com.alsatec.galleryvault.home.msg.HomeMsgManager", "instance"},
                {"com.alsatec.galleryvault.home.msg.news.NewsUtils", "prefs"},
                {"com.alsatec.galleryvault.media.message.MediaMsgManager", "currentMsg"},
                {"com.alsatec.galleryvault.media.message.MediaMsgManager", "msgList"},
                {"org.greenrobot.eventbus.EventBus", "defaultInstance"}}) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The app keeps its storage paths from the first test (static): the same external
        // storage for every test, and the vault (albums.db, images.db) empty at the start.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(StoragePaths.externalPath));
        deleteTree(new File(StoragePaths.getGalleryLockDir()));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // News was fetched within the hour and there is none to show (the news test says otherwise).
        app.getSharedPreferences("news", 0).edit().putLong("lastModify", System.currentTimeMillis()).commit();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Runs the activity through pause, stop and destroy so that its teardown happens
            // within this test.
            controller.pause().stop().destroy();
        }
        if (news != null) {
            news.stop();
        }
    }

    /**
     * Deletes the children first because File.delete fails on a non-empty directory; a missing
     * path gives null children and a delete that does nothing.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    private HomeActivity startHome() throws Exception {
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        HomeActivity home = controller.get();
        // At least three rows means the first three row types the tests look for are in the
        // adapter.
        waitFor(() -> rows(home).getAdapter() != null && rows(home).getAdapter().getItemCount() >= 3);
        // Draining every intent started during start-up means later nextStarted calls see only
        // what the test triggers.
        while (AppStart.nextStarted() != null) {
            // what the start itself opened is not under test
        }
        return home;
    }

    private static RecyclerView rows(Activity home) {
        return home.findViewById(R.id.k8);
    }

    /** The bound view of the first row of this type. */
    private static View row(Activity home, int viewType) {
        RecyclerView rows = rows(home);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Takes the first position with that type. It returns null both when there is none and
            // when the holder for it is not attached.
            if (rows.getAdapter().getItemViewType(i) == viewType) {
                RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(i);
                return holder == null ? null : holder.itemView;
            }
        }
        return null;
    }

    private static ArrayList<String> albumNames(Activity home) {
        // Names come from the grid's laid-out children, so only albums that have a view are
        // counted.
        RecyclerView grid = row(home, 11).findViewById(R.id.b9);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(text(grid.getChildAt(i), R.id.he));
        }
        return names;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private long addAlbumRow(String name) {
        ContentValues values = new ContentValues();
        values.put("album_name", name);
        // photo_video with album_default 0 is the same type the add-album dialog stores, as the
        // add test checks.
        values.put("album_type", "photo_video");
        values.put("album_default", 0);
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        return AlbumDatabaseHelper.getInstance(app).getWritableDatabase().insert("albums", null, values);
    }

    private void addHiddenPhoto(int albumId) {
        ContentValues values = new ContentValues();
        // Rows with album_id -1 are the ones the Photos tile counts: two of them show "2".
        values.put("album_id", albumId);
        values.put("source_path", "/sdcard/DCIM/Camera/a.jpg");
        values.put("private_path", "/sdcard/.GalleryLock/.photo/abcdefgh12345678");
        ImageDatabaseHelper.getInstance(app).getWritableDatabase().insert("images", null, values);
    }

    /** Runs the home-message scan the app asked for (HomeMsgManager.scheduleScan). */
    private void runScan() throws Exception {
        Intent scan = null;
        // Keeps the last scan intent and drains all the others; the assertion fails if
        // scheduleScan started none.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if ("action.home.msg.scan".equals(i.getAction())) {
                scan = i;
            }
        }
        assertNotNull("no scan started", scan);
        // handleIntent runs the IntentService work on the test thread, so the scan is done when
        // this returns.
        Robolectric.buildIntentService(HomeMsgService.class, scan).create().handleIntent();
    }

    @Test
    public void showsTheTilesWithCountsTheAlbumsAndTheAddButton() throws Exception {
        addAlbumRow("Trips");
        addHiddenPhoto(-1);
        addHiddenPhoto(-1);

        HomeActivity home = startHome();

        RecyclerView.Adapter adapter = rows(home).getAdapter();
        // Row types in order: -1, then 5 for the tiles, then 11 for the albums.
        assertEquals(-1, adapter.getItemViewType(0));
        assertEquals(5, adapter.getItemViewType(1));
        assertEquals(11, adapter.getItemViewType(2));
        View tiles = row(home, 5);
        assertTrue(tiles instanceof MeidaLayout);
        waitFor(() -> "2".equals(text(tiles.findViewById(R.id.gy), R.id.hd)));
        assertEquals("Photos", text(tiles.findViewById(R.id.gy), R.id.he));
        assertEquals("Videos", text(tiles.findViewById(R.id.gz), R.id.he));
        // With no videos in the vault the Videos tile hides its count.
        assertEquals(View.GONE, tiles.findViewById(R.id.gz).findViewById(R.id.hd).getVisibility());
        assertTrue(row(home, 11) instanceof AlbumLayout);
        waitFor(() -> albumNames(home).size() == 3);
        // The two preset albums, ID card and Collect, come before the added Trips.
        assertEquals("[ID card, Collect, Trips]", albumNames(home).toString());
        assertTrue(home.findViewById(R.id.az).isShown());
    }

    @Test
    public void addsAnAlbumAndDeletesItWhenAVaultScreenSaysSo() throws Exception {
        HomeActivity home = startHome();

        home.findViewById(R.id.az).performClick();
        // The add button opens an AlertDialog with the name field b_ and the confirm button jm.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.b_)).setText("Family");
        dialog.findViewById(R.id.jm).performClick();
        waitFor(() -> albumNames(home).contains("Family"));

        SQLiteDatabase albums = AlbumDatabaseHelper.getInstance(app).getReadableDatabase();
        Cursor c = albums.rawQuery("SELECT _id, album_type FROM albums WHERE album_name = ?", new String[]{"Family"});
        assertTrue(c.moveToFirst());
        int id = c.getInt(0);
        assertEquals("photo_video", c.getString(1));
        c.close();

        // The album's vault screen deletes it and posts the message; home shows again after it.
        controller.pause().stop();
        ProgressEvent event = new ProgressEvent();
        event.action = "delete_album_msg";
        event.message = String.valueOf(id);
        // Posted while home is stopped; the count of 0 below shows that the message alone removes
        // the row from albums.db once home is back.
        EventBus.getDefault().post(event);
        controller.start().resume();
        waitFor(() -> !albumNames(home).contains("Family"));
        c = AlbumDatabaseHelper.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT _id FROM albums WHERE album_name = ?", new String[]{"Family"});
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void theCameraButtonTakesAPhotoStraightIntoTheVault() throws Exception {
        HomeActivity home = startHome();
        View tiles = row(home, 5);

        tiles.findViewById(R.id.gy).findViewById(R.id.hi).performClick();
        Intent capture = AppStart.nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The output Uri uses the app's FileProvider authority, so the camera writes into a file
        // the app can hand on.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.fortrust.privatespace.fileProvider", output.getAuthority());

        // RESULT_OK for the capture makes home send FileProcesseService an encrypt request with
        // process_type 100 and from_view -1, listing the output Uri.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        Intent encrypt = encryptRequest();
        assertEquals("action_encrypt", encrypt.getAction());
        assertEquals(100, encrypt.getIntExtra("process_type", 0));
        assertEquals(-1, encrypt.getIntExtra("from_view", 0));
        assertEquals(output.toString(), encrypt.getStringArrayListExtra("data_list").get(0));

        tiles.findViewById(R.id.gz).findViewById(R.id.hi).performClick();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, AppStart.nextStarted().getAction());
    }

    /** The request the app last sent to FileProcesseService. */
    private Intent encryptRequest() {
        Intent encrypt = shadowOf(app).getNextStartedService();
        // Skips intents started for other services; the loop ends at null, which assertNotNull
        // then rejects.
        while (encrypt != null && !FileProcesseService.class.getName().equals(encrypt.getComponent().getClassName())) {
            encrypt = shadowOf(app).getNextStartedService();
        }
        assertNotNull(encrypt);
        return encrypt;
    }

    @Test
    public void aPhotoTakenWhileHomeWasRecreatedStillGoesIntoTheVault() throws Exception {
        HomeActivity home = startHome();
        row(home, 5).findViewById(R.id.gy).findViewById(R.id.hi).performClick();
        Uri output = AppStart.nextStarted().getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // The recreated activity gets the result with request code 102 directly, and the assertion
        // requires it to still know the output Uri chosen before recreation.
        controller.recreate();
        controller.get().onActivityResult(102, Activity.RESULT_OK, null);
        assertEquals(output.toString(), encryptRequest().getStringArrayListExtra("data_list").get(0));
    }

    /** The device's MediaStore: twelve photos in WhatsApp's folder, nothing elsewhere. */
    public static class FolderMedia extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
            // Only image queries whose selection names that folder get rows; every other query
            // gets an empty cursor with the same columns.
            if (uri.toString().contains("images") && selection != null && selection.contains("WhatsApp Images")) {
                // Twelve rows with ids 0 to 11 and paths IMG-0.jpg to IMG-11.jpg in the folder.
                for (int i = 0; i < 12; i++) {
                    cursor.addRow(new Object[]{i, "/sdcard/WhatsApp/Media/WhatsApp Images/IMG-" + i + ".jpg"});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theMediaCardOpensTheAppFolderAndOpeningRanksIt() throws Exception {
        // Registered under the authority "media", so MediaStore queries in this test reach
        // FolderMedia.
        Robolectric.setupContentProvider(FolderMedia.class, "media");
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        whatsapp.applicationInfo.nonLocalizedLabel = "WhatsApp";
        // Installed with a label, so the scan can name the app in the card text.
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        HomeActivity home = startHome();

        // The scan runs only when the test runs it here; waitFor then sees the card row appear.
        runScan();
        waitFor(() -> row(home, 1) != null);
        View card = row(home, 1);
        assertEquals("WhatsApp: hide its photos in the vault?", text(card, R.id.h3));
        HomeMsgItem item = HomeMsgManager.getInstance(app).findItem(1003);
        // Item 1003 starts at level 100; opening the card raises it to 102 and counts one open
        // under photo_whatsapp.
        assertEquals(100, item.getLevel().intValue());

        card.findViewById(R.id.h1).performClick();
        Intent open = AppStart.nextStarted();
        assertEquals(AlbumPhotoActivity.class.getName(), open.getComponent().getClassName());
        // The path is relative to external storage: "/sdcard/WhatsApp/Media/WhatsApp
        // Images/IMG-0.jpg" gives the folder without its leading /sdcard.
        assertEquals("/WhatsApp/Media/WhatsApp Images", open.getStringExtra("album_path"));
        assertEquals(102, HomeMsgManager.getInstance(app).findItem(1003).getLevel().intValue());
        assertEquals(1, MediaMsgManager.getPrefs(app).getInt("photo_whatsapp", 0));
    }

    @Test
    public void theNewsCardOpensTheArticleAndClosingItRanksItDown() throws Exception {
        news = new NewsStubServer();
        news.start();
        // Points news fetches at the local server, and clearing the news preferences removes the
        // lastModify set in setUp so that a fetch happens.
        System.setProperty("news.base_url", news.url());
        app.getSharedPreferences("news", 0).edit().clear().commit();
        HomeActivity home = startHome();

        // Waits for the fetch before scanning, so the scan finds news to show.
        waitFor(() -> NewsUtils.hasNews(app));
        runScan();
        waitFor(() -> row(home, 1) != null);
        View card = row(home, 1);
        assertEquals(news.title, text(card, R.id.ez));

        card.findViewById(R.id.ez).performClick();
        Intent open = AppStart.nextStarted();
        assertEquals(NewsWebActivity.class.getName(), open.getComponent().getClassName());
        // Opening the article moves item 1012 to level 152; closing the card later sets it to 149
        // and clears hasNews.
        assertEquals(152, HomeMsgManager.getInstance(app).findItem(1012).getLevel().intValue());
        Activity page = AppStart.start(open);
        // The page loads the URL the server supplied: its base URL plus news/article.
        assertEquals(news.url() + "news/article", shadowOf((WebView) page.findViewById(R.id.i9)).getLastLoadedUrl());

        row(home, 1).findViewById(R.id.et).performClick();
        waitFor(() -> row(home, 1) == null);
        assertEquals(149, HomeMsgManager.getInstance(app).findItem(1012).getLevel().intValue());
        assertFalse(NewsUtils.hasNews(app));
    }

    @Test
    public void theDrawerSharesRatesAndOpensSettingsAndBackAsksForAPassword() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.ShareActivity";
        chat.nonLocalizedLabel = "Chat";
        // A single share target, so item 0 of the share dialog is that target.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(share, chat);
        addHiddenPhoto(-1);
        HomeActivity home = startHome();
        NavigationView drawer = home.findViewById(R.id.i4);

        // Drawer items in turn: i3 shares, i0 rates, i1 opens settings and i2 opens the password
        // screen, and each started intent is read right after its item.
        drawer.getMenu().performIdentifierAction(R.id.i3, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent sent = AppStart.nextStarted();
        assertEquals("com.example.chat.ShareActivity", sent.getComponent().getClassName());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));

        drawer.getMenu().performIdentifierAction(R.id.i0, 0);
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName() + "&hl=en",
                AppStart.nextStarted().getDataString());

        drawer.getMenu().performIdentifierAction(R.id.i1, 0);
        // Idles 250 ms before reading, so that the start posted after the drawer action has
        // happened.
        AppStart.idleFor(250);
        Intent settings = AppStart.nextStarted();
        assertEquals(NavSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(1, settings.getIntExtra("fragment_id", 0));

        drawer.getMenu().performIdentifierAction(R.id.i2, 0);
        AppStart.idleFor(250);
        assertEquals(SettingPassWord.class.getName(), AppStart.nextStarted().getComponent().getClassName());

        // Back with a hidden photo and no password: the set-password guide, then "later".
        home.onBackPressed();
        AppStart.idle();
        DialogFragment guide = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(guide);
        assertFalse(home.isFinishing());
        // eg on the guide opens a confirm dialog, and its positive button finishes home and turns
        // off the password tip.
        guide.getDialog().findViewById(R.id.eg).performClick();
        AlertDialog later = ShadowAlertDialog.getLatestAlertDialog();
        later.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertTrue(home.isFinishing());
        assertFalse(LockStateHelper.isNeedTipPassword(app));
    }

    @Test
    public void theDrawerOpensHelpAndTheColoursPickedOnTheThemeScreenShowOnTheToolbar() throws Exception {
        HomeActivity home = startHome();
        NavigationView drawer = home.findViewById(R.id.i4);

        drawer.getMenu().performIdentifierAction(R.id.nav_help, 0);
        AppStart.idleFor(250);
        Activity help = AppStart.start(AppStart.nextStarted());
        assertEquals(app.getString(R.string.help_content),
                ((TextView) help.findViewById(R.id.setting_page_text)).getText().toString());

        drawer.getMenu().performIdentifierAction(R.id.nav_theme, 0);
        AppStart.idleFor(250);
        Activity themes = AppStart.start(AppStart.nextStarted());
        ((RecyclerView) themes.findViewById(R.id.kb)).findViewHolderForAdapterPosition(2).itemView.performClick();
        int pink = app.getResources().getColor(R.color.ft);
        // The reset comes before getSavedTheme, so the assertion checks the stored choice after
        // singletons are cleared.
        AppStart.resetSingletons();
        assertEquals(pink, ThemeManager.getSavedTheme(app).getPrimaryColor());

        // Pause and resume make home apply the saved theme, and the toolbar ml then shows that
        // colour.
        controller.pause().resume();
        assertEquals(pink, ((ColorDrawable) home.findViewById(R.id.ml).getBackground()).getColor());
    }
}
