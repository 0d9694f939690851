/*
 * Drives the app's "my" tab, the settings log-out and another user's profile page under
 * Robolectric against PortalServer, then checks both the screens and the record the portal stored,
 * read back through Person/index. Before each test, logIn registers 13800000020 and makes it the
 * app's current user. myTab then builds MainActivity, opens the fourth tab and waits until the
 * loaded profile shows that number. Edits go through the form's own buttons and spinners and are
 * saved with btn_keeps; the success toast must appear before the portal is read back. Photo tests
 * answer each activity-for-result by hand, in the order the app starts them: the chooser first,
 * then the camera followed by a crop, or the gallery.
 */
package com.wd.dxscgw;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.wd.dxscgw.ui.LoginActivity;
import com.wd.dxscgw.ui.MainActivity;
import com.wd.dxscgw.ui.PhotoDialog;
import com.wd.dxscgw.ui.Setting;
import com.wd.dxscgw.ui.SplashActivity;
import com.wd.dxscgw.ui.UserProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.Properties;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics give the bitmaps made below real pixels, so they can be encoded into image bytes
 * that the portal can decode and measure.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest extends PortalTest {
    /**
     * The portal userid of the account logIn registers; tests pass it to Person/index and use it
     * as the prefix of chat cache keys.
     */
    private String me;
    /**
     * The MainActivity built by the latest myTab call. choosePhoto and the settings test read the
     * intents it started, so myTab must run before them.
     */
    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        // Marking storage mounted lets files under getExternalStorageDirectory be written, such as
        // the cache that chatCache reads.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        me = register("13800000020", "secret");
        // The user id and the helper's current user name are both set here, rather than through a
        // login screen.
        Constant.userid = me;
        DXSCGWHelper.getInstance().setCurrentUserName(me);
    }

    /**
     * Asks the portal directly rather than the app, so assertions see what was really saved; "res"
     * holds the user's fields.
     */
    private JSONObject profile(String userid) throws Exception {
        return JSON.parseObject(post("Person/index", "userid=" + userid)).getJSONObject("res");
    }

    /**
     * fields must already be form pairs joined by &, such as "identity=1&address_sheng=江苏". The
     * portal only overwrites keys it already stores, and it turns sex 2 into 女.
     */
    private void modify(String fields) throws Exception {
        post("Person/modify", "userid=" + me + "&" + fields);
    }

    /**
     * A missing or unreadable file gives an empty set, so getProperty returns null until the app
     * has written the key, which callers poll with waitFor.
     */
    private static Properties chatCache() {
        Properties cache = new Properties();
        try (InputStream in = new FileInputStream(new File(Environment.getExternalStorageDirectory(), "DXSCGW/cache/buffer.properties"))) {
            cache.load(in);
        } catch (IOException e) {
            // nothing cached yet
        }
        return cache;
    }

    /**
     * Opens the "my" tab and waits for the profile to fill it.
     */
    private Fragment myTab() {
        // Each call builds a new activity, so a second call shows the profile as loaded again from
        // the portal, not the form left by the first.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_4).performClick();
        Fragment my = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The mobile field only shows the number once the profile request has answered; without
        // this wait, later reads could see an empty form.
        waitFor(() -> text(my.getView(), R.id.mobile).equals("13800000020"));
        return my;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String selected(View parent, int id) {
        // String.valueOf turns a missing selection into the text "null" instead of throwing.
        return String.valueOf(((Spinner) parent.findViewById(id)).getSelectedItem());
    }

    private static void choose(View parent, int id, int position) {
        ((Spinner) parent.findViewById(id)).setSelection(position);
        waitFor(() -> true);
    }

    private void save(View form) {
        form.findViewById(R.id.btn_keeps).performClick();
        // Later portal reads can rely on the saved values only because this waits for the success
        // toast "修改成功！".
        waitFor(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Taps the avatar, answers the photo chooser with choice and hands its answer back.
     */
    private void choosePhoto(View form, int choice) {
        form.findViewById(R.id.image).performClick();
        // Tapping the avatar must start PhotoDialog for a result; if anything else was started
        // first, this assertion fails.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PhotoDialog.class.getName(), chooser.getComponent().getClassName());
        PhotoDialog dialog = Robolectric.buildActivity(PhotoDialog.class, chooser).setup().get();
        // choice picks the source: photo1 leads to the camera, photo2 to the gallery, as the tests
        // below show.
        dialog.findViewById(choice).performClick();
        assertTrue(dialog.isFinishing());
        // The dialog's result code goes back to main with no data, as if the dialog had returned.
        // The app then starts the next activity, which callers take with
        // getNextStartedActivityForResult.
        shadowOf(main).receiveResult(chooser, shadowOf(dialog).getResultCode(), null);
    }

    @Test
    public void myProfileShowsEditsAndSaves() throws Exception {
        View form = myTab().getView();
        // A new account's name is its mobile number; rb1 (男) and rb4 (identity 2) show the
        // portal's defaults for a new user.
        assertEquals("13800000020", text(form, R.id.truename));
        assertTrue(((RadioButton) form.findViewById(R.id.rb1)).isChecked());
        assertTrue(((RadioButton) form.findViewById(R.id.rb4)).isChecked());
        // Once the profile has loaded, the app writes the avatar URL to the chat cache under
        // me_avatar.
        waitFor(() -> chatCache().getProperty(me + "_avatar") != null);

        form.findViewById(R.id.btn_edit).performClick();
        // Fields become focusable only after btn_edit; saving makes them unfocusable again, as
        // checked after save.
        assertTrue(form.findViewById(R.id.truename).isFocusable());
        ((EditText) form.findViewById(R.id.truename)).setText("李四");
        form.findViewById(R.id.rb2).performClick();
        // rb2 picks 女 and rb3 identity 1. Identity 1 shows the address block showaddress1, which
        // rb4 hides in savingAsIdentity2SendsNoAddress.
        form.findViewById(R.id.rb3).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.showaddress1).getVisibility());
        // Positions map to the values read back below: spinner position 2 is 河北, spinner1 position
        // 1 is 唐山 among 河北's cities, and spinner2 position 125 is 2010.5.
        choose(form, R.id.spinner, 2);
        choose(form, R.id.spinner1, 1);
        choose(form, R.id.spinner2, 125);
        ((EditText) form.findViewById(R.id.county)).setText("某县");
        save(form);
        // The save shows a dialog whose SpeedOfProgress label reads 100% by the time the success
        // toast has appeared.
        assertEquals("100%", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.SpeedOfProgress));
        assertFalse(form.findViewById(R.id.truename).isFocusable());

        JSONObject saved = profile(me);
        assertEquals("李四", saved.getString("username"));
        // 女 is stored because the portal maps the sex code 2 to it; 151 expects identity 1 from
        // rb3.
        assertEquals("女", saved.getString("sex"));
        assertEquals("1", saved.getString("identity"));
        assertEquals("河北", saved.getString("address_sheng"));
        assertEquals("唐山", saved.getString("address_shi"));
        assertEquals("某县", saved.getString("address_xian"));
        assertEquals("2010.5", saved.getString("jobstarttime"));

        // A fresh activity proves the spinners are set from the saved strings, not left over from
        // the edit.
        View again = myTab().getView();
        waitFor(() -> text(again, R.id.truename).equals("李四"));
        assertEquals("河北", selected(again, R.id.spinner));
        assertEquals("唐山", selected(again, R.id.spinner1));
        assertEquals("2010.5", selected(again, R.id.spinner2));
    }

    @Test
    public void aNewPhotoIsUploadedBeforeTheProfileIsSaved() throws Exception {
        Fragment my = myTab();
        View form = my.getView();
        form.findViewById(R.id.btn_edit).performClick();
        choosePhoto(form, R.id.photo1);
        // Answering the camera with RESULT_OK (-1) and no data makes the app ask for a crop next.
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(main).receiveResult(camera, -1, null);
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The 300 by 300 bitmap is under the portal's 1024-pixel limit, so the upload is accepted.
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF2E7D32);
        shadowOf(main).receiveResult(crop, -1, new Intent().putExtra("data", photo));
        save(form);
        // A face under /uploads/ can only come from a finished upload whose URL was then saved
        // with the profile.
        assertTrue(profile(me).getString("face").startsWith("http://m.village-portal.example/uploads/"));
    }

    @Test
    public void settingsLogOutSignsOutAndAsksForALogIn() {
        myTab().getView().findViewById(R.id.btn_setting).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Setting.class.getName(), opened.getComponent().getClassName());
        // recreate checks that the settings fragment is not added twice after a configuration
        // change: fragment_container keeps exactly one child.
        Setting setting = Robolectric.buildActivity(Setting.class, opened).setup().recreate().get();
        assertEquals(1, ((ViewGroup) setting.findViewById(R.id.fragment_container)).getChildCount());
        ((ViewGroup) setting.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView()).getChildAt(0).performClick();
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // With CLEAR_TASK, the login screen replaces the old task, so back can't return to the
        // signed-in screens.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", Constant.userid);
        assertTrue(Constant.islogout);
        assertFalse(EMClient.getInstance().isLoggedInBefore());
        // Log-out also blanks the saved password in the "dxscgw" preferences. The default "x"
        // tells a removed key apart from an empty value.
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("dxscgw", 0).getString("userpass", "x"));

        // with no user the "my" tab resets its form
        main.findViewById(R.id.tab_1).performClick();
        main.findViewById(R.id.tab_4).performClick();
        View form = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertEquals("", text(form, R.id.truename));
        assertTrue(((RadioButton) form.findViewById(R.id.rb4)).isChecked());
        // With no stored user, the splash screen goes straight to login.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherUsersProfileIsShownAndCached() throws Exception {
        // The first account's fields are set on the portal; a second account is then registered
        // and becomes the viewer.
        modify("username=王五&sex=2&identity=1&address_sheng=江苏&address_shi=苏州&jobstarttime=2012.3&describe=你好");
        Constant.userid = register("13800000021", "secret");
        // The username extra carries me, the userid of the profile to show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("username", me);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        waitFor(() -> ((TextView) profile.findViewById(R.id.name)).getText().toString().equals("王五"));
        View form = profile.getWindow().getDecorView();
        assertEquals(View.GONE, profile.findViewById(R.id.toplly).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.top_lly).getVisibility());
        assertTrue(((RadioButton) form.findViewById(R.id.rb2)).isChecked());
        assertEquals("江苏", selected(form, R.id.spinner));
        // Only spinner1 is waited for, because its city list fills in after the province 江苏 has
        // been applied.
        waitFor(() -> selected(form, R.id.spinner1).equals("苏州"));
        assertEquals("2012.3", selected(form, R.id.spinner2));
        assertEquals("你好", text(form, R.id.desc));
        // Showing someone's profile also caches their name and avatar under me_name and me_avatar.
        assertEquals("王五", chatCache().getProperty(me + "_name"));
        assertEquals(PortalServer.DEFAULT_FACE, chatCache().getProperty(me + "_avatar"));
    }

    @Test
    public void theAvatarOpensThePhotoChooserInEditModeOnly() {
        View form = myTab().getView();
        form.findViewById(R.id.image).performClick();
        // Outside edit mode, the avatar tap starts nothing.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        form.findViewById(R.id.btn_edit).performClick();
        choosePhoto(form, R.id.photo2);
        Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        shadowOf(main).receiveResult(gallery, -1, new Intent().putExtra("data", photo));
        // assertSame proves the very bitmap returned by the gallery is the one shown.
        assertSame(photo, ((BitmapDrawable) ((ImageView) form.findViewById(R.id.image)).getDrawable()).getBitmap());
    }

    @Test
    public void savingAsIdentity2SendsNoAddress() throws Exception {
        // Seeds identity 1 with an address, so the form opens with the address block shown and the
        // spinners set.
        modify("identity=1&address_sheng=江苏&address_shi=苏州&jobstarttime=2012.3");
        View form = myTab().getView();
        waitFor(() -> selected(form, R.id.spinner1).equals("苏州"));
        form.findViewById(R.id.btn_edit).performClick();
        form.findViewById(R.id.rb4).performClick();
        assertEquals(View.GONE, form.findViewById(R.id.showaddress1).getVisibility());
        // The province is moved to position 0 while its block is hidden, to show that the change
        // is not sent.
        choose(form, R.id.spinner, 0);
        save(form);
        JSONObject saved = profile(me);
        assertEquals("2", saved.getString("identity"));
        // 江苏 and 2012.3 survive because with identity 2 the app leaves the address out of the
        // request, and the portal only overwrites fields it receives.
        assertEquals("江苏", saved.getString("address_sheng"));
        assertEquals("2012.3", saved.getString("jobstarttime"));
    }

    @Test
    public void anAddressNotInTheListsLeavesTheSpinnersAlone() throws Exception {
        // 火星 and 火星城 match no entry in the spinners' lists.
        modify("identity=1&address_sheng=火星&address_shi=火星城&jobstarttime=1999.1");
        View form = myTab().getView();
        assertEquals(View.VISIBLE, form.findViewById(R.id.showaddress1).getVisibility());
        // Unknown values leave each spinner on 未填写, the text a new account stores; spinner2
        // ignores 1999.1 too.
        assertEquals("未填写", selected(form, R.id.spinner));
        assertEquals("未填写", selected(form, R.id.spinner1));
        assertEquals("未填写", selected(form, R.id.spinner2));
    }

    /**
     * The portal refuses an avatar over 1024 pixels a side.
     */
    @Test
    public void aRefusedPhotoSavesTheOldFace() throws Exception {
        View form = myTab().getView();
        form.findViewById(R.id.btn_edit).performClick();
        choosePhoto(form, R.id.photo1);
        // The camera is answered with no data and the crop with an 1100 by 1100 bitmap, over the
        // 1024-pixel limit, so the portal refuses the upload with code 404.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, -1, null);
        Bitmap photo = Bitmap.createBitmap(1100, 1100, Bitmap.Config.ARGB_8888);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, -1, new Intent().putExtra("data", photo));
        ((EditText) form.findViewById(R.id.truename)).setText("赵六");
        save(form);
        assertTrue(ShadowToast.showedToast("头像上传失败"));
        // The refused upload still lets the profile save: the name changes while face stays
        // DEFAULT_FACE.
        assertEquals(PortalServer.DEFAULT_FACE, profile(me).getString("face"));
        assertEquals("赵六", profile(me).getString("username"));

        // the photo can't be sent at all: the profile is still saved
        form.findViewById(R.id.btn_edit).performClick();
        ((EditText) form.findViewById(R.id.truename)).setText("钱七");
        // Clears the toasts so the showedToast check below can only match this second save.
        ShadowToast.reset();
        String proxyPort = System.getProperty("http.proxyPort");
        // The port is bound and released again, so nothing listens there and requests sent through
        // the proxy are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        form.findViewById(R.id.btn_keeps).performClick();
        // The sleep gives the upload time to fail on the dead port; the old port is restored
        // before the profile request goes out.
        Thread.sleep(500);
        System.setProperty("http.proxyPort", proxyPort);
        waitFor(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("头像上传失败"));
        assertEquals("钱七", profile(me).getString("username"));
    }
}
