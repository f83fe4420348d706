/*
 * A plain stand-in for the internet box (a device, not rebuilt), run inside the box namespace as
 * `ip netns exec box java stubs/Box.java MAKER MODEL NAME TYPE ...`, four arguments a device.
 * Every datagram on UDP 1900 gets one SSDP reply per device, in argument order, whose LOCATION is
 * http://10.47.0.2/<n>.xml; HTTP on port 80 serves device n's description from its arguments.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;

public final class Box {
  public static void main(String[] a) throws Exception {
    DatagramSocket udp = new DatagramSocket(1900);
    ServerSocket http = new ServerSocket(80);
    new Thread(() -> {
      while (true) {
        try (Socket s = http.accept()) {
          // The request line reads "GET /<n>.xml HTTP/1.0".
          String path = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine().split(" ")[1];
          int n = 4 * Integer.parseInt(path.replaceAll("\\D", ""));
          String xml = "<root><device><deviceType>" + a[n + 3] + "</deviceType><friendlyName>" + a[n + 2]
              + "</friendlyName><manufacturer>" + a[n] + "</manufacturer><modelName>" + a[n + 1] + "</modelName></device></root>\n";
          s.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Type: text/xml\r\nConnection: close\r\n\r\n" + xml).getBytes("UTF-8"));
        } catch (Exception e) { System.err.println(e); }
      }
    }).start();
    System.out.println("listening");
    byte[] buf = new byte[2048];
    while (true) {
      DatagramPacket query = new DatagramPacket(buf, buf.length);
      udp.receive(query);
      for (int n = 0; n < a.length / 4; n++) {
        byte[] reply = ("HTTP/1.1 200 OK\r\nST: upnp:rootdevice\r\nLOCATION: http://10.47.0.2/" + n + ".xml\r\n\r\n").getBytes("UTF-8");
        udp.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
      }
    }
  }
}
