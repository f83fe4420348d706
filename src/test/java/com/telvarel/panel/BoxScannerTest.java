/*
 * Checks BoxScanner.find against the Box stub in the "box" network namespace: each test starts the
 * stub with its devices, and the stub is killed after each test.
 */
package com.telvarel.panel;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;

public final class BoxScannerTest {
  static final String GATEWAY = "urn:schemas-upnp-org:device:InternetGatewayDevice:1";
  private Process box;

  /** Starts the stand-in box with these devices, four arguments each, and waits until it listens. */
  static Process startBox(String... devices) throws Exception {
    List<String> command = new ArrayList<>(Arrays.asList("ip", "netns", "exec", "box", "java", "stubs/Box.java"));
    command.addAll(Arrays.asList(devices));
    Process box = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
    // The stub prints "listening" only after binding its UDP and HTTP sockets, so find never runs
    // before it can answer.
    assertEquals("listening", new BufferedReader(new InputStreamReader(box.getInputStream())).readLine());
    return box;
  }

  /**
   * The stub loops forever; waiting for it to end frees its ports before the next test binds them.
   */
  @After public void stopBox() throws Exception { box.destroyForcibly().waitFor(); }

  @Test public void firstNonBrandGatewayIsKeptAndCleaned() throws Exception {
    // Both devices are gateways; the label takes the first one's maker, without "!", and its name.
    box = startBox("Acme!", "", "Home Gateway", GATEWAY, "Other", "Router", "Other Router", GATEWAY);
    assertEquals("Acme Home Gateway", BoxScanner.find());
  }

  @Test public void nonBrandDeviceThatIsNoGatewayGivesNothing() throws Exception {
    box = startBox("Acme", "Player", "Living Room", "urn:schemas-upnp-org:device:MediaServer:1");
    assertEquals("", BoxScanner.find());
  }
}
