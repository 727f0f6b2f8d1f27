package vc.lx.sms;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void app() {
        SmsApplication app = SmsApplication.getInstance();
        assertNotNull(app);
        assertEquals("SMS", app.getString(R.string.app_name));
    }
}
