package com.wd.dxscgw;

import android.content.Intent;

import com.wd.dxscgw.ui.LoginActivity;
import com.wd.dxscgw.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobsTest extends PortalTest {

    @Test
    public void startWithNothingSavedAsksForALogIn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("需要重新输入用户名或者密码", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
