/*
 * The start: the launcher opens this panel, which searches the local network for the internet box
 * and shows its label. The app has no layouts, so its one TextView is built in code.
 */
package com.telvarel.panel;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public final class PanelActivity extends Activity {
  @Override protected void onCreate(Bundle state) {
    super.onCreate(state);
    TextView text = new TextView(this);
    setContentView(text);
    // Android forbids the network on the main thread, so the search runs on its own thread.
    new Thread(() -> {
      String label = BoxScanner.find();
      runOnUiThread(() -> text.setText(label));
    }).start();
  }
}
