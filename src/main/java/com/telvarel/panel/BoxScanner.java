/*
 * Identifies the local internet box by multicasting an SSDP search, collecting device-description
 * URLs from private-network replies, then fetching each description over plain HTTP and reading a
 * few XML fields. find drives the flow: discover yields locations in reply order, fetch returns
 * the raw response or empty on any failure, tag extracts one field and clean sanitizes the label.
 * A label whose maker, model or name contains a known brand is returned at once; otherwise the
 * first gateway-type device is kept as the fallback. Any exception ends the search with whatever
 * fallback exists so far.
 */
package com.telvarel.panel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class BoxScanner {
  /**
   * Matched as substrings of the lowercased maker, model and friendly name, so any single hit
   * returns immediately.
   */
  private static final String[] KNOWN = {"freebox", "livebox", "bbox", "sfr", "neufbox", "bouygues", "orange", "canal", "sagemcom", "red by sfr"};
  private static final int MAX_DEVICES = 8;
  private BoxScanner() {}

  static String find() {
    String fallback = "";
    try {
      for (String location : discover()) {
        String xml = fetch(location);
        if (xml.isEmpty()) continue;
        String maker = tag(xml, "manufacturer");
        String model = tag(xml, "modelName");
        String name = tag(xml, "friendlyName");
        String deviceType = tag(xml, "deviceType");
        String all = (maker + " " + model + " " + name).toLowerCase(Locale.ROOT);
        // The model name is preferred, and the friendly name is used only when the model is empty,
        // e.g. maker "Acme", model "" and name "Home Gateway" give "Acme Home Gateway".
        String label = clean((maker + " " + (model.isEmpty() ? name : model)).trim());
        if (label.isEmpty()) continue;
        for (String known : KNOWN) if (all.contains(known)) return label;
        // Only the first gateway label is kept, so a later non-brand gateway never replaces it.
        if (fallback.isEmpty() && deviceType.contains("InternetGatewayDevice")) fallback = label;
      }
    } catch (Exception ignored) {}
    return fallback;
  }

  private static Set<String> discover() throws Exception {
    Set<String> out = new LinkedHashSet<>();
    DatagramSocket socket = new DatagramSocket();
    try {
      socket.setSoTimeout(1000);
      byte[] query = ("M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\nST: upnp:rootdevice\r\n\r\n")
          .getBytes("UTF-8");
      InetAddress group = InetAddress.getByName(System.getProperty("ssdp.host", "239.255.255.250"));
      socket.send(new DatagramPacket(query, query.length, group, 1900));
      // A second copy covers a lost UDP datagram, and any duplicate replies collapse in the set.
      socket.send(new DatagramPacket(query, query.length, group, 1900));
      long end = System.currentTimeMillis() + 3000;
      byte[] buf = new byte[2048];
      Pattern loc = Pattern.compile("(?im)^location:\\s*(http://\\S+)\\s*$");
      // Collection lasts about three seconds or until eight distinct locations are found, and each
      // receive blocks for at most one second, so a timeout just rechecks the deadline.
      while (System.currentTimeMillis() < end && out.size() < MAX_DEVICES) {
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        try { socket.receive(packet); } catch (SocketTimeoutException ignored) { continue; }
        if (!packet.getAddress().isSiteLocalAddress()) continue;
        Matcher m = loc.matcher(new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
        // Only accept a location that points back at the replying device itself.
        if (m.find() && new URL(m.group(1)).getHost().equals(packet.getAddress().getHostAddress())) out.add(m.group(1));
      }
    } finally { socket.close(); }
    return out;
  }

  private static String fetch(String location) {
    Socket socket = new Socket();
    try {
      URL url = new URL(location);
      // A URL without an explicit port reports -1, which falls back to 80.
      int port = url.getPort() > 0 ? url.getPort() : 80;
      socket.connect(new InetSocketAddress(url.getHost(), port), 2000);
      socket.setSoTimeout(2500);
      OutputStream output = socket.getOutputStream();
      String path = url.getFile().isEmpty() ? "/" : url.getFile();
      output.write(("GET " + path + " HTTP/1.0\r\nHost: " + url.getHost() + ":" + port + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
      output.flush();
      InputStream input = socket.getInputStream();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      int count;
      while (bytes.size() < 65536 && (count = input.read(buf)) > 0) bytes.write(buf, 0, count);
      return bytes.toString("UTF-8");
    } catch (Exception e) {
      return "";
    } finally { try { socket.close(); } catch (Exception ignored) {} }
  }

  private static String tag(String xml, String name) {
    // The match is case-insensitive and takes at most 120 characters containing no '<', so nested
    // markup yields no match.
    Matcher m = Pattern.compile("<" + name + ">\\s*([^<]{1,120})\\s*</" + name + ">", Pattern.CASE_INSENSITIVE).matcher(xml);
    return m.find() ? m.group(1).trim() : "";
  }

  private static String clean(String s) {
    // Keeps only letters, digits, spaces and . _ - + / ( ), then caps the result at 100
    // characters.
    String out = s.replaceAll("[^\\p{L}\\p{N} ._\\-+/()]", "").trim();
    return out.length() > 100 ? out.substring(0, 100) : out;
  }
}
