/*
 * A stand-in for an IP camera, for running and testing the app on this machine. It is not a
 * camera: it serves made-up frames the way an MJPEG camera does.
 *
 *   java stubs/camera/Camera.java <port> [user password]
 *
 * HTTP on 127.0.0.1:<port>. GET /<anything> answers multipart/x-mixed-replace; boundary=frame,
 * one part about every 200 ms, each a 320x240 JPEG (Content-Type: image/jpeg, Content-Length)
 * of one solid colour: frame n has COLOURS[n % 4] (red, green, blue, yellow), counted from 0 for
 * each request. With user and password given, a request without that basic-auth header gets 401
 * with a Basic challenge.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.imageio.ImageIO;

public class Camera {
	static final Color[] COLOURS = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
	static final String BOUNDARY = "frame";

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		int port = Integer.parseInt(args[0]);
		String auth = args.length >= 3 ? "Basic " + Base64.getEncoder().encodeToString(
				(args[1] + ":" + args[2]).getBytes(StandardCharsets.UTF_8)) : null;
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("camera stand-in listening on 127.0.0.1:" + server.getLocalPort()
				+ (auth != null ? " (basic auth)" : ""));
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket, auth)).start();
		}
	}

	static void serve(Socket socket, String auth) {
		try (socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
			OutputStream out = socket.getOutputStream();
			String request = in.readLine();
			String given = null;
			String line;
			while ((line = in.readLine()) != null && !line.isEmpty()) {
				int colon = line.indexOf(':');
				if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Authorization")) {
					given = line.substring(colon + 1).trim();
				}
			}
			if (request == null || !request.startsWith("GET ")) {
				answer(out, "405 Method Not Allowed", "");
				return;
			}
			if (auth != null && !auth.equals(given)) {
				answer(out, "401 Unauthorized", "WWW-Authenticate: Basic realm=\"camera\"\r\n");
				return;
			}
			// No length and no chunks: the body runs until the connection closes
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=" + BOUNDARY
					+ "\r\nCache-Control: no-cache\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			for (int n = 0; ; n++) {
				byte[] jpeg = frame(COLOURS[n % COLOURS.length]);
				out.write(("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length
						+ "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				out.write(jpeg);
				out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				Thread.sleep(200);
			}
		} catch (IOException | InterruptedException e) {
			// the client went away
		}
	}

	static void answer(OutputStream out, String status, String headers) throws IOException {
		out.write(("HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: 0\r\nConnection: close\r\n\r\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	static byte[] frame(Color colour) throws IOException {
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, 320, 240);
		g.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		return jpeg.toByteArray();
	}
}
