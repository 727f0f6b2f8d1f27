package vc.lx.sms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vc.lx.sms.stubs.CallLogProviderStub;
import vc.lx.sms.stubs.ContactsProviderStub;
import vc.lx.sms.stubs.EngineServer;
import vc.lx.sms.stubs.TelephonyProviderStub;
import vc.lx.sms.ui.MusicPlatformTabInsideActivity;

/**
 * The README's start command (mvn -B test -Dtest=StartApp): does the host's part, registering the
 * stand-in providers and starting the engine stand-in, launches the launcher activity and prints what
 * its first screen shows. Left out of the test run by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        SmsApplication app = SmsApplication.getInstance();
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CallLogProviderStub.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(TelephonyProviderStub.class, "sms");
        Robolectric.setupContentProvider(TelephonyProviderStub.class, "mms-sms");
        EngineServer engine = EngineServer.start(app);
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity board = Robolectric.buildActivity(MusicPlatformTabInsideActivity.class, launch).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Started " + launch.getComponent().getClassName());
            print(board.getWindow().getDecorView(), "  ");
        } finally {
            engine.stop();
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ListView) {
            System.out.println(indent + "list of " + ((ListView) view).getAdapter().getCount() + " songs");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + (view instanceof ListView ? "  " : ""));
            }
        }
    }
}
