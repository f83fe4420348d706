/*
 * Runs the launcher's activity under Robolectric against the Box stub from
 * BoxScannerTest.startBox, waits for its TextView to fill, and checks the label.
 */
package com.telvarel.panel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public final class PanelActivityTest {
  private Process box;

  @After public void stopBox() throws Exception { box.destroyForcibly().waitFor(); }

  @Test public void launcherOpensPanelShowingTheBrandBox() throws Exception {
    // Only the first device is a gateway, yet the expected label is the second device's maker and
    // model.
    box = BoxScannerTest.startBox("Acme", "", "Home Gateway", BoxScannerTest.GATEWAY,
        "Free SAS", "Freebox Server", "Freebox", "urn:schemas-upnp-org:device:MediaServer:1");
    // The launcher's intent comes from the package manager, as the manifest declares it.
    Context context = RuntimeEnvironment.getApplication();
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity panel = Robolectric.buildActivity(start, launch).setup().get();
    // The TextView is the content frame's first child, as setContentView placed it.
    TextView text = (TextView) ((ViewGroup) panel.findViewById(android.R.id.content)).getChildAt(0);
    // The label is set on another thread and posted to the main looper, so the loop idles that
    // looper every 100 ms until the text is non-empty or 10 seconds pass.
    for (long end = System.currentTimeMillis() + 10000; text.length() == 0 && System.currentTimeMillis() < end; Thread.sleep(100)) {
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals("Free SAS Freebox Server", text.getText().toString());
  }
}
