// Stand-in for the house automation controller that aTouch talks to, for running and testing the
// app on this machine. It is not the device: it speaks the app's line protocol over TCP on
// 127.0.0.1, keeps the house of a small text file (house.txt) in memory and changes it as the app
// and standard input ask.
//
//   java stubs/controller/Controller.java <port> stubs/controller/house.txt
//
// It prints "listening <port>" once it accepts connections. Lines from the app are plain
// ("0,E,V", "0,R,U,<md5>", "0,E,N,..", "0,R,N,..") or "<uid>," + cipher, deciphered with the key
// registered under that uid; enciphered replies go back as "0," + cipher. Status lines
// ("0,I,s,<type>,<code>,<state>,<mode>[,<hue>,<sat>]") answer E,s to the asking client; a change
// sends its status line to every connected client.
//
// Standard input (optional, one command a line; what happens in the house):
//   alarm <mode> [<zone code>]          raise the alarm with mode 1..7 (0 clears it): sends the
//                                       alarm's status line and logs the alarm (and its zone)
//   set <type> <code> <state> [<mode>]  switch a unit by hand and send its status line
//
// Event log: a ring of positions 1..1023; E,E,A,<code>,0 reads the newest. A position never
// written reads as an "a" (zone) entry for no zone, which the app does not list.

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Controller {

	static final String RING = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	static final int LOG_SIZE = 1023;
	// alarm mode (1 intrusion .. 7 tamper, as the app shows them) -> event kind in the log
	static final String[] ALARM_KIND = { "0", "1", "1", "2", "3", "4", "5", "7" };

	static class Unit {
		String type, name;
		int code, state, mode, hue, sat, last;
	}

	static class Room {
		final Set<Integer> units = new LinkedHashSet<>();
		Map<Integer, int[]> scenario; // code -> state, mode, hue, sat; null until saved (7)
	}

	static class Client {
		final Socket socket;
		final PrintWriter out;

		Client(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new PrintWriter(socket.getOutputStream(), true);
		}

		synchronized void send(String line) {
			out.print(line + "\r\n");
			out.flush();
		}
	}

	final Map<Integer, Unit> units = new LinkedHashMap<>();
	String version = "1.0", serial = "0", pin = "0000";
	String keypadType = "K", keypadCode = "0", keypadConfig = "0z0z0z0z0z0z0z0z0";
	final Map<Integer, String> keys = new HashMap<>(); // uid -> md5 key
	final Map<Integer, Integer> marks = new HashMap<>(); // unit code -> program mode 1 or 2
	final Map<String, Room> rooms = new HashMap<>();
	final String[] log = new String[LOG_SIZE + 1];
	int newest = LOG_SIZE;
	final List<Client> clients = new CopyOnWriteArrayList<>();

	public static void main(String[] args) throws IOException {
		Controller c = new Controller();
		c.load(Path.of(args[1]));
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("listening " + server.getLocalPort());
		System.out.flush();
		Thread input = new Thread(c::readInput);
		input.setDaemon(true);
		input.start();
		while (true) {
			Socket s = server.accept();
			new Thread(() -> c.serve(s)).start();
		}
	}

	// house file: see house.txt
	void load(Path file) throws IOException {
		for (String raw : Files.readAllLines(file)) {
			String line = raw.strip();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] w = line.split("\\s+");
			switch (w[0]) {
			case "version" -> { version = w[1]; serial = w[2]; }
			case "pin" -> pin = w[1];
			case "keypad" -> {
				keypadType = w[1];
				keypadCode = w[2];
				keypadConfig = String.join("z", Arrays.copyOfRange(w, 3, w.length));
			}
			default -> {
				Unit u = new Unit();
				u.type = w[0];
				u.code = Integer.parseInt(w[1]);
				u.state = Integer.parseInt(w[2]);
				u.mode = Integer.parseInt(w[3]);
				int n = 4;
				if (u.type.equals("C")) {
					u.hue = Integer.parseInt(w[4]);
					u.sat = Integer.parseInt(w[5]);
					n = 6;
				}
				u.name = String.join(" ", Arrays.copyOfRange(w, n, w.length));
				u.last = u.state > 0 ? u.state : (u.type.equals("M") ? 16 : 100);
				units.put(u.code, u);
			}
			}
		}
	}

	void serve(Socket socket) {
		Client client;
		try {
			client = new Client(socket);
		} catch (IOException e) {
			return;
		}
		clients.add(client);
		try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.isBlank())
					continue; // the app ends each line with "\r\n" and println
				try {
					handle(client, line);
				} catch (RuntimeException e) {
					System.err.println("bad request " + line + ": " + e);
				}
			}
		} catch (IOException e) {
			// the app went away
		} finally {
			clients.remove(client);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	synchronized void handle(Client client, String line) {
		int comma = line.indexOf(',');
		if (comma < 0)
			return;
		String prefix = line.substring(0, comma), rest = line.substring(comma + 1);
		if (prefix.equals("0")) {
			System.err.println("<- " + line);
			plain(client, rest.split(",", 5));
			return;
		}
		String key = keys.get(Integer.valueOf(prefix));
		if (key == null) {
			System.err.println("unknown uid " + prefix + ": " + line);
			return;
		}
		String text = cipher(key, rest, -1);
		System.err.println("<- " + prefix + ": " + text);
		request(client, key, text.split(","));
	}

	void plain(Client client, String[] f) {
		String what = f[0] + "," + f[1];
		switch (what) {
		case "E,V" -> client.send("0,I,V," + version + "," + serial + "," + serial);
		case "R,U" -> {
			int uid = 0;
			for (Map.Entry<Integer, String> e : keys.entrySet())
				if (e.getValue().equals(f[2]))
					uid = e.getKey();
			if (uid == 0) {
				uid = keys.size() + 1;
				keys.put(uid, f[2]);
			}
			client.send("0,C,U," + uid + ",1");
		}
		case "E,N" -> {
			Unit u = units.get(Integer.valueOf(f[3]));
			client.send("0,I,N," + (u == null ? f[2] + "," + f[3] + ",?" : u.type + "," + u.code + "," + u.name));
		}
		case "R,N" -> {
			Unit u = units.get(Integer.valueOf(f[3]));
			if (u != null)
				u.name = f[4];
			client.send("0,C,N," + f[2] + "," + f[3] + "," + (u == null ? 0 : 1));
		}
		default -> System.err.println("unknown request 0," + String.join(",", f));
		}
	}

	void request(Client client, String key, String[] f) {
		String what = f[0] + "," + f[1];
		switch (what) {
		case "E,L" -> reply(client, key, listPage(Integer.parseInt(f[2])));
		case "E,s" -> {
			if (f[2].equals("a")) {
				for (Unit u : units.values())
					client.send(status(u));
			} else {
				Unit u = units.get(Integer.valueOf(f[3]));
				client.send(u == null ? "0,I,s," + f[2] + "," + f[3] + ",0,0" : status(u));
			}
		}
		case "E,D" -> reply(client, key, "I,D," + keypadType + "," + keypadCode + "," + keypadConfig);
		case "R,D" -> {
			if (f[2].equals(keypadType) && f[3].equals(keypadCode))
				keypadConfig = f[4];
		}
		case "E,E" -> reply(client, key, "I,E,A," + f[3] + "," + event(Integer.parseInt(f[4])));
		case "R,O", "R,o", "R,a", "R,P" -> {
			Unit u = units.get(Integer.valueOf(f[3]));
			if (u == null)
				return;
			if (f[1].equals("O"))
				on(u);
			else if (f[1].equals("o"))
				off(u);
			else if (f[1].equals("a"))
				u.mode = 1; // thermostat auto
			else
				u.mode = (u.mode + 1) % 3; // music: next source (FM, AUX, BT)
			broadcast(status(u));
		}
		case "R,A" -> analog(f);
		case "R,m" -> {
			int mode = Integer.parseInt(f[4]);
			if (mode == 0)
				marks.clear(); // back to normal: the app clears every mark on a 0
			else
				marks.put(Integer.valueOf(f[3]), mode);
			reply(client, key, "C,m," + f[2] + "," + f[3] + "," + mode);
		}
		case "R,B" -> button(client, key, f[3], f[4]);
		case "R,d" -> rooms.remove(f[3]);
		default -> System.err.println("unknown request " + String.join(",", f));
		}
	}

	// one type a page, in the order of the house file; ",+" while more pages follow
	String listPage(int page) {
		Map<String, List<String>> byType = new LinkedHashMap<>();
		for (Unit u : units.values())
			byType.computeIfAbsent(u.type, t -> new ArrayList<>()).add("" + u.code);
		List<String> types = new ArrayList<>(byType.keySet());
		if (page < 1 || page > types.size())
			return "I,L";
		String type = types.get(page - 1);
		return "I,L," + type + "," + String.join(",", byType.get(type)) + (page < types.size() ? ",+" : "");
	}

	// R,A,<type>,<code>,<value> analog; R,A,C,<code>,<state>,<hue>,<sat> RGB;
	// R,A,<A|e|i|g|w|s>,<code>,<state>,<pin> alarm and security elements
	void analog(String[] f) {
		Unit u = units.get(Integer.valueOf(f[3]));
		if (u == null)
			return;
		int value = Integer.parseInt(f[4]);
		if ("Aeigws".contains(u.type)) {
			if (f.length > 5 && f[5].equals(pin)) {
				u.state = value;
				if (u.type.equals("A")) {
					if (value == 0) {
						u.mode = 0;
						log("S", "4", now()); // disarm from the app
					} else {
						log("R", value == 100 ? "1" : value == 50 ? "2" : "3", now());
					}
				}
			} else {
				System.err.println("wrong pin for " + u.type + " " + u.code);
			}
		} else if (u.type.equals("M")) {
			u.state = Math.round(value * 31 / 100f); // the app's slider is 0..100, the volume 0..31
		} else {
			u.state = value;
			if (f.length > 6) {
				u.hue = Integer.parseInt(f[5]);
				u.sat = Integer.parseInt(f[6]);
			}
		}
		if (u.state > 0 && !"Aeigws".contains(u.type))
			u.last = u.state;
		broadcast(status(u));
	}

	// R,B,B,<room>,6 presses the room's button: with units in program mode it programs them into
	// (mode 1) or out of (mode 2) the button, else it toggles the room. 7 saves the scenario.
	void button(Client client, String key, String room, String function) {
		Room r = rooms.get(room);
		boolean ok = false;
		List<Unit> changed = new ArrayList<>();
		if (function.equals("6") && !marks.isEmpty()) {
			if (r == null)
				rooms.put(room, r = new Room());
			for (Map.Entry<Integer, Integer> m : marks.entrySet())
				if (m.getValue() == 1)
					r.units.add(m.getKey());
				else
					r.units.remove(m.getKey());
			marks.clear();
			ok = true;
		} else if (function.equals("6") && r != null && !r.units.isEmpty()) {
			boolean anyOn = false;
			for (int code : r.units)
				anyOn |= isOn(units.get(code));
			for (int code : r.units) {
				Unit u = units.get(code);
				int[] saved = r.scenario == null ? null : r.scenario.get(code);
				if (anyOn)
					off(u);
				else if (saved == null)
					on(u);
				else {
					u.state = saved[0];
					u.mode = saved[1];
					u.hue = saved[2];
					u.sat = saved[3];
				}
				changed.add(u);
			}
			ok = true;
		} else if (function.equals("7") && r != null) {
			r.scenario = new HashMap<>();
			for (int code : r.units) {
				Unit u = units.get(code);
				r.scenario.put(code, new int[] { u.state, u.mode, u.hue, u.sat });
			}
			ok = true;
		}
		reply(client, key, "C,B,B," + room + "," + (ok ? 1 : 0));
		for (Unit u : changed)
			broadcast(status(u));
	}

	static boolean isOn(Unit u) {
		return u.type.equals("T") ? u.mode != 0 : u.state != 0;
	}

	static void on(Unit u) {
		if (u.type.equals("T"))
			u.mode = 4;
		else
			u.state = "DCM".contains(u.type) ? u.last : 100;
	}

	static void off(Unit u) {
		if (u.type.equals("T")) {
			u.mode = 0;
		} else {
			if (u.state > 0)
				u.last = u.state;
			u.state = 0;
		}
	}

	static String status(Unit u) {
		return "0,I,s," + u.type + "," + u.code + "," + u.state + "," + u.mode
				+ (u.type.equals("C") ? "," + u.hue + "," + u.sat : "");
	}

	// <pos>,<event>,<kind>,<YYYYMMDDhhmm>; position 0 is the newest
	String event(int pos) {
		if (pos == 0)
			pos = newest;
		String e = pos >= 1 && pos <= LOG_SIZE ? log[pos] : null;
		return pos + "," + (e == null ? "a,0,0" : e);
	}

	// an "a" entry carries its zone code where the others carry their time
	void log(String event, String kind, String time) {
		newest = newest % LOG_SIZE + 1;
		log[newest] = event + "," + kind + "," + time;
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmm"));
	}

	void reply(Client client, String key, String text) {
		client.send("0," + cipher(key, text, 1));
	}

	void broadcast(String line) {
		for (Client c : clients)
			c.send(line);
	}

	// Letters and digits move in the ring 0-9A-Za-z by key[k] + key[0] - '`' places, k = i + 1
	// (past 39, k - 40); other characters stay. dir 1 enciphers, -1 deciphers.
	static String cipher(String key, String text, int dir) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			int k = i + 1;
			if (k > 39)
				k = Math.abs(40 - k);
			int n = key.charAt(k) + key.charAt(0) - '`';
			char c = text.charAt(i);
			int p = RING.indexOf(c);
			b.append(p < 0 ? c : RING.charAt(Math.floorMod(p + dir * n, RING.length())));
		}
		return b.toString();
	}

	void readInput() {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
			String line;
			while ((line = in.readLine()) != null) {
				String[] w = line.strip().split("\\s+");
				try {
					synchronized (this) {
						command(w);
					}
				} catch (RuntimeException e) {
					System.err.println("usage: alarm <mode> [<zone code>] | set <type> <code> <state> [<mode>]");
				}
			}
		} catch (IOException e) {
			// no standard input: keep serving
		}
	}

	void command(String[] w) {
		if (w[0].equals("alarm")) {
			int mode = Integer.parseInt(w[1]);
			for (Unit a : units.values()) {
				if (!a.type.equals("A"))
					continue;
				a.mode = mode;
				if (mode > 0) {
					log("A", mode < ALARM_KIND.length ? ALARM_KIND[mode] : "" + mode, now());
					if (w.length > 2)
						log("a", w[2], w[2]); // the zone: newer, so the app reads it first
				}
				broadcast(status(a));
				return;
			}
		} else if (w[0].equals("set")) {
			Unit u = units.get(Integer.valueOf(w[2]));
			if (u == null || !u.type.equals(w[1])) {
				System.err.println("no unit " + w[1] + " " + w[2]);
				return;
			}
			u.state = Integer.parseInt(w[3]);
			if (w.length > 4)
				u.mode = Integer.parseInt(w[4]);
			if (u.state > 0 && "DCM".contains(u.type))
				u.last = u.state;
			broadcast(status(u));
		} else if (!w[0].isEmpty()) {
			throw new IllegalArgumentException(w[0]);
		}
	}
}
