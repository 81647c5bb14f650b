/*
 * A client for a line-based TCP protocol. Each command method on ServerS starts an AsyncTask. Its
 * doInBackground picks a handler from the first string parameter, writes one command line over the
 * shared socket, and for some commands reads and parses a reply. The socket, reader, writer, error
 * code and device map live on the ServerS instance and are shared by every task, so handlers that
 * pair a request with its reply hold the shared lock. Lines starting with "0," go out as plain
 * text; the rest go through encrypt, which adds the uid and shifts letters and digits by amounts
 * taken from md5, and decrypt reverses that shift. Results reach the caller through Continue
 * callbacks in onPostExecute, which runs on the UI thread.
 */
package com.pk.atouch;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

public class ServerS {

	/**
	 * Shared by all tasks. testConnect, testConnect2 and connect replace it. closeConnection sets
	 * it to null, as do connect and closeSocket when they close a socket whose writer reports an
	 * error.
	 */
	protected Socket socket = null;

	public String uid;
	public String md5;
	public String ip;
	public int port;
	/**
	 * The writer and reader on socket are created together right after a connect; connect
	 * reconnects when in is null.
	 */
	protected PrintWriter out;
	protected BufferedReader in;
	/**
	 * 0 means no error. Tasks set 1 when reading the device list fails, 2 when the socket connect
	 * or registration fails, and 3 when the socket streams cannot be opened; onPreExecute resets
	 * it to 0 at the start of every task.
	 */
	public int serverError = 0;
	/**
	 * Keyed by device code. It is null until loadDeviceList builds it, and again after
	 * clearDevices.
	 */
	protected HashMap<Integer, DeviceS> devicesList = null;
	/**
	 * Comma-separated codes from the last loadDeviceList, e.g. "3,7,9", with no leading comma.
	 */
	protected String devices = null;
	/**
	 * The last listed device whose type is "A".
	 */
	protected DeviceS alarmDevice = null;
	/**
	 * Held by registerDevice, getDevice, prog_mode and prog_mode_result, so that one task's
	 * request and reply are not interleaved with another task's on the same socket.
	 */
	public final ReentrantLock lock = new ReentrantLock();

	public ServerS(String md5, String uid, String ip, String port) {
		this.md5 = md5;
		this.uid = uid;
		this.ip = ip;
		if (port.equals(""))
			this.port = 0;
		else
			this.port = Integer.parseInt(port);
	}

	public void clearError() {
		this.serverError = 0;
	}

	public void setServerUID(String uid) {
		this.uid = uid;
	}

	/**
	 * Per-device state filled from server replies. It is an inner class, so each instance belongs
	 * to one ServerS.
	 */
	public class DeviceS {
		public int code = 0;
		public int outputStatus = 0;

		public int mode = 0;
		public int saturation = 0;
		public int hue = 0;
		/**
		 * Set by getDevice after its name and status exchange.
		 */
		protected boolean loaded = false;

		public String name;
		public String type;

		public DeviceS(int code, String type) {
			this.type = type;
			this.code = code;
		}

		public boolean isLoaded() {
			return loaded;
		}

		public void setLoaded(boolean loaded) {
			this.loaded = loaded;
		}
	}

	/**
	 * The code must be numeric, or Integer.valueOf throws. devicesList must exist, so
	 * loadDeviceList has to have run since construction or clearDevices. Repeated calls with one
	 * code return the same DeviceS, so values filled by getDevice are seen by every holder.
	 */
	public DeviceS getServerDeviceS(String code) {
		Integer code_aux = Integer.valueOf(code);
		// unknown devices are added with an empty type
		if (!devicesList.containsKey(code_aux)) {
			devicesList.put(code_aux, new DeviceS(code_aux, ""));
		}
		return devicesList.get(code_aux);
	}

	/**
	 * If socket is already null, the NullPointerException is swallowed and out and in keep their
	 * values.
	 */
	public void closeConnection() {
		try {
			socket.close();
			socket = null;
			out = null;
			in = null;
		} catch (Exception e) {
		}
	}

	/**
	 * After this, getServerDeviceS and getDevice need a fresh loadDeviceList first.
	 */
	public void clearDevices() {
		devicesList = null;
		devices = null;
	}

	/**
	 * Opens a new socket to url:port and sends the handshake line; the value taken from the reply
	 * reaches cont.setConnect.
	 */
	public void firstConnect(Continue cont, String url, String port) {
		new ServerTask(this, cont).execute(new String[] { "firstConnect", url,
				port });
	}

	/**
	 * Does the same connect and handshake as firstConnect but reads no reply and calls nothing
	 * back, so the server's answer waits in the reader for the next read.
	 */
	public void firstConnect2(Continue cont, String url, String port) {
		new ServerTask(this, cont).execute(new String[] { "firstConnect2", url,
				port });
	}

	/**
	 * Blocks the calling thread for up to 3000 ms. On timeout get throws TimeoutException, but the
	 * task keeps running and cont.registerDevice still receives its result later through
	 * onPostExecute.
	 */
	public void registerDevice(Continue cont) throws InterruptedException, ExecutionException, TimeoutException {
		new ServerTask(this, cont).execute(new String[] { "registerDevice" }).get(3000, TimeUnit.MILLISECONDS);
	}

	/**
	 * Sends the registration line without reading the reply or calling back.
	 */
	public void registerDevice2(Continue cont) {
		new ServerTask(this, cont).execute(new String[] { "registerDevice2" });
	}

	public void loadDeviceList(Continue cont) {
		new ServerTask(this, cont).execute(new String[] { "loadDeviceList" });
	}

	/**
	 * Requests a single page of the device list; the reply is not read here.
	 */
	public void load_list(Continue cont, String pos) {
		new ServerTask(this, cont).execute(new String[] { "load_list", pos });
	}

	public void getDevice(Continue cont, String code) {
		new ServerTask(this, cont).execute(new String[] { "getDevice", code });
	}

	/**
	 * This method, getDeviceName, getAllStatus and the control methods below only send. Their
	 * replies stay in the reader, and apart from the commands onPostExecute handles, nothing is
	 * reported to cont.
	 */
	public void getStatus(Continue cont, String code, String type) {
		new ServerTask(this, cont).execute(new String[] { "getStatus", code,
				type });
	}

	public void getDeviceName(Continue cont, String code, String type) {
		new ServerTask(this, cont).execute(new String[] { "getName", code,
				type });
	}

	public void getAllStatus(Continue cont) {
		new ServerTask(this, cont).execute(new String[] { "getAllStatus" });
	}

	public void on(Continue cont, String code, String type) {
		new ServerTask(this, cont).execute(new String[] { "on", code, type });
	}

	public void off(Continue cont, String code, String type) {
		new ServerTask(this, cont).execute(new String[] { "off", code, type });
	}

	public void analog(Continue cont, String code, String value, String type) {
		new ServerTask(this, cont).execute(new String[] { "analog", code,
				value, type });
	}



	public void prog_mode(Continue cont, String code, String type, String mode) {
		new ServerTask(this, cont).execute(new String[] { "prog_mode", code,
				type, mode });
	}

	public void button(Continue cont, String code, String mode) {
		new ServerTask(this, cont).execute(new String[] { "button", code, mode });
	}

	public void security(Continue cont, String code, String mode, String pw) {
		new ServerTask(this, cont).execute(new String[] { "security", code,
				mode, pw });
	}

	public void rgb(Continue cont, String code, String mode, String hue,
			String sat) {
		new ServerTask(this, cont).execute(new String[] { "rgb", code, mode,
				hue, sat });
	}

	public void auto(Continue cont, String code, String autoType) {
		new ServerTask(this, cont).execute(new String[] { "auto", code,
				autoType });
	}

	public void musicPreset(Continue cont, String preset) {
		new ServerTask(this, cont)
				.execute(new String[] { "music_preset", preset });
	}

	public void securityElem(Continue cont, String code, String type,
			String state, String pass) {
		new ServerTask(this, cont).execute(new String[] { "security_elem",
				code, type, state, pass });
	}

	public void prog_mode_result(Continue cont, String code, String type,
			String mode) {
		new ServerTask(this, cont).execute(new String[] { "prog_mode_result",
				code, type, mode });
	}

	public void version(Continue cont) {
		new ServerTask(this, cont).execute(new String[] { "version" });
	}

	public void data(Continue cont) {
		new ServerTask(this, cont).execute(new String[] { "data" });
	}

	public void setKeypad(Continue cont, String code, String type, String config) {
		new ServerTask(this, cont).execute(new String[] { "keypad", code, type,
				config });
	}

	public void getEventLog(Continue cont, String code, String number) {
		new ServerTask(this, cont).execute(new String[] { "event", code, number });
	}

	public void setDeviceName(Continue cont, String code, String type,
			String name) {
		new ServerTask(this, cont).execute(new String[] { "set_name", code,
				type, name });
	}

	public void deleteButton(Continue cont, String code) {
		new ServerTask(this, cont).execute(new String[] { "delete_button", code });
	}

	/**
	 * Like registerDevice, this waits up to 3000 ms; the name arrives through cont.setDeviceNameR.
	 */
	public void getDeviceNameR(Continue cont, String code) throws InterruptedException, ExecutionException, TimeoutException {
		new ServerTask(this, cont).execute(new String[] { "getDeviceNameR", code }).get(3000, TimeUnit.MILLISECONDS);
	}


	/**
	 * Uses the same transform as ServerTask.decrypt, keyed by this.md5. The first two characters
	 * of message are dropped and each later letter or digit is shifted back. The key index runs 1
	 * to 39 and then wraps, so long messages need md5 to hold at least 40 characters.
	 */
	public String decryptMessage(String message) {
		String decrypted = "";
		char crip = '\0';
		char msg_char = '\0';
		for (int i = 0; i + 2 < message.length(); i++) {
			int keyIndex = i + 1;
			// Character j (counted after the two dropped ones) uses key index j+1 up to 39, then
			// the index restarts; e.g. j=44 gives 45-40=5.
			if (keyIndex > 39) {
				keyIndex = Math.abs(40 - keyIndex);
			}
			// The shift count is md5[keyIndex] + md5[0] - 96 ('`'). With md5[0]='a' (97) and
			// md5[keyIndex]='c' (99) the count is 100, which on the 62-character cycle lands 38
			// places back.
			crip = (char) (this.md5.charAt(keyIndex) + this.md5.charAt(0) - '`');
			msg_char = message.charAt(i + 2);
			// Characters outside 0-9, A-Z and a-z get a zero count and are copied unchanged, which
			// keeps the comma separators intact.
			if (((msg_char < '0') || (msg_char > '9'))
					&& ((msg_char < 'A') || (msg_char > 'Z'))
					&& ((msg_char < 'a') || (msg_char > 'z'))) {
				crip = 0;
			}
			// Steps back one place at a time through the cycle 0-9, A-Z, a-z: '0' wraps to 'z',
			// 'A' to '9' and 'a' to 'Z'.
			while (crip != 0) {
				msg_char = (char) (msg_char - 1);
				if (msg_char < '0') {
					msg_char = 'z';
				} else if ((msg_char > '9') && (msg_char < 'A')) {
					msg_char = '9';
				} else if ((msg_char > 'Z') && (msg_char < 'a')) {
					msg_char = 'Z';
				}
				crip = (char) (crip - 1);
			}
			decrypted = decrypted + String.valueOf(msg_char);
		}
		return decrypted;
	}

	/**
	 * Each instance runs one command. execute passes the command name and its arguments,
	 * doInBackground runs the handler on a worker thread, and onPostExecute hands selected results
	 * to cont.
	 */
	private class ServerTask extends AsyncTask<String, Void, String> {
		protected ServerS server;
		protected Continue cont;
		/**
		 * onPostExecute receives only the result string, so this tells it which callback to use.
		 */
		protected String lastCommand = null;
		/**
		 * Appended to plain-text commands before println; encrypt appends it as well.
		 */
		protected String CRLF = "\r\n";

		public ServerTask(ServerS aserver, Continue acont) {
			this.server = aserver;
			this.cont = acont;
		}

		/**
		 * Runs before doInBackground, so the serverError checks below reflect what this task's own
		 * connect sets.
		 */
		protected void onPreExecute() {
			this.server.serverError = 0;
		}

		/**
		 * Most branches first call connect, which reopens the socket if needed, and return "error"
		 * instead of running the handler when it set serverError. firstConnect, firstConnect2,
		 * registerDevice2, load_list, version and getDevice use whatever socket is open, and
		 * getStatus checks serverError without connecting. An unknown command returns null.
		 */
		protected String doInBackground(String... params) {
			String command = params[0];
			Log.e("SERVER DOINBACK", command);
			String response = null;
			this.lastCommand = command;
			if (command.equals("firstConnect")) {
				response = testConnect(params[1], params[2]);
			} else if (command.equals("firstConnect2")) {
				response = testConnect2(params[1], params[2]);
			} else if (command.equals("registerDevice")) {
				connect();
				if (this.server.serverError == 0)
					response = registerDevice();
				else
					response = "error";
			} else if (command.equals("registerDevice2")) {
				response = registerDevice2();
			} else if (command.equals("loadDeviceList")) {
				connect();
				if (this.server.serverError == 0)
					response = loadDeviceList();
				else {
					response = "error";
					Log.e("SERVERS", "DOINBACK loadDeviceList ERROR - error " + this.server.serverError);
				}

			} else if (command.equals("load_list")) {
				response = load_list(params[1]);
			} else if (command.equals("version")) {
				response = version();
			} else if (command.equals("getDevice")) {
				response = getDevice(params[1]);
			} else if (command.equals("getStatus")) {
				if (this.server.serverError == 0)
					response = getDeviceStatus(params[1], params[2]);
				else
					response = "error";
			} else if (command.equals("getName")) {
				connect();
				if (this.server.serverError == 0)
					response = getDeviceName(params[1], params[2]);
				else
					response = "error";
			} else if (command.equals("getAllStatus")) {
				connect();
				if (this.server.serverError == 0)
					response = getAllStatus();
				else
					response = "error";
			} else if (command.equals("on")) {
				connect();
				if (this.server.serverError == 0)
					response = on(params[1], params[2]);
				else
					response = "error";
			} else if (command.equals("off")) {
				connect();
				if (this.server.serverError == 0)
					response = off(params[1], params[2]);
				else
					response = "error";
			} else if (command.equals("analog")) {
				connect();
				if (this.server.serverError == 0)
					response = analog(params[1], params[2], params[3]);
				else
					response = "error";
			} else if (command.equals("prog_mode")) {
				connect();
				if (this.server.serverError == 0)
					response = prog_mode(params[1], params[2], params[3]);
				else
					response = "error";
			} else if (command.equals("prog_mode_result")) {
				connect();
				if (this.server.serverError == 0)
					response = prog_mode_result(params[1], params[2], params[3]);
				else
					response = "error";
			} else if (command.equals("button")) {
				connect();
				if (this.server.serverError == 0)
					response = button(params[1], params[2]);
				else
					response = "error";
			} else if (command.equals("security")) {
				connect();
				if (this.server.serverError == 0)
					response = security(params[1], params[2], params[3]);
				else
					response = "error";
			} else if (command.equals("rgb")) {
				connect();
				if (this.server.serverError == 0)
					response = rgb(params[1], params[2], params[3], params[4]);
				else
					response = "error";
			} else if (command.equals("auto")) {
				connect();
				if (this.server.serverError == 0)
					response = auto(params[1], params[2]);
				else
					response = "error";
			} else if (command.equals("music_preset")) {
				connect();
				if (this.server.serverError == 0)
					response = music_preset(params[1]);
				else
					response = "error";
			} else if (command.equals("security_elem")) {
				connect();
				if (this.server.serverError == 0)
					response = security_elem(params[1], params[2], params[3],
							params[4]);
				else
					response = "error";
			} else if (command.equals("data")) {
				connect();
				if (this.server.serverError == 0)
					response = data();
				else
					response = "error";
			} else if (command.equals("keypad")) {
				connect();
				if (this.server.serverError == 0)
					response = keypad(params[1], params[2], params[3]);
				else
					response = "error";
			} else if (command.equals("event")) {
				connect();
				if (this.server.serverError == 0)
					response = event(params[1], params[2]);
				else
					response = "error";
			} else if (command.equals("set_name")) {
				connect();
				if (this.server.serverError == 0)
					response = set_name(params[1], params[2], params[3]);
				else
					response = "error";
			} else if (command.equals("delete_button")) {
				connect();
				if (this.server.serverError == 0)
					response = delete_button(params[1]);
				else
					response = "error";
			} else if (command.equals("getDeviceNameR")) {
				connect();
				if (this.server.serverError == 0)
					response = getDeviceNameR(params[1]);
				else
					response = "error";
			}

			return response;
		}

		// only some commands report their result back to the caller
		protected void onPostExecute(String result) {
			Log.d("SERVER", "ONPOSTEXECUTE");
			if (this.lastCommand.equals("firstConnect")) {
				Log.e("Server onPostExecute", result);
				this.cont.setConnect(result);
			} else if (this.lastCommand.equals("registerDevice")) {
				// The error code goes along with the result. A failed connect gives "error" with 2
				// or 3, while a rejected registration gives "0|0" with 2.
				this.cont.registerDevice(this.server.serverError, result);
			} else if (this.lastCommand.equals("loadDeviceList")) {
				this.cont.deviceListLoad(result);
			} else if (this.lastCommand.equals("getDevice")) {
				// getDevice returns the code it was given, so this fetches the DeviceS that task
				// just filled.
				this.cont.setDeviceS(this.server.getServerDeviceS(result));
			} else if (this.lastCommand.equals("on")) {
				Log.e("SERVER", "ONPOSTEXECUTE ON");
			} else if (this.lastCommand.equals("prog_mode_result")) {
				this.cont.prog_mode_result(result);
			} else if (this.lastCommand.equals("getDeviceNameR")) {
				this.cont.setDeviceNameR(result);
			}
		}

		/**
		 * An empty port or url returns "-1" without opening anything. Otherwise it sends the
		 * handshake "0,E,V", reads one reply, and returns its fifth field when fields 1 and 2 are
		 * "I" and "V"; e.g. "0,I,V,x,42" returns "42". A short or missing reply falls through to
		 * "-1".
		 */
		private String testConnect(String url, String porta) {

			int port = 0;
			if (!porta.equals("")) {
				port = Integer.parseInt(porta);
			}

			Log.e("FirstConnect", "url: " + url + " port: " + port);
			if ((port != 0) && (!url.equals(""))) {
				try {
					ServerS.this.socket = new Socket();
					ServerS.this.socket.connect(new InetSocketAddress(url, port), 3000);
					try {
						ServerS.this.out = new PrintWriter(
								new BufferedWriter(new OutputStreamWriter(
										ServerS.this.socket.getOutputStream())),
								true);
						ServerS.this.in = new BufferedReader(
								new InputStreamReader(
										ServerS.this.socket.getInputStream()));
					} catch (Exception e) {
						ServerS.this.serverError = 3; //FALHAHOUVE ERRO AO enviar dados
						return "-1";
					}
					// Stored only after both streams exist, so a failed attempt leaves the earlier
					// address for connect.
					ServerS.this.ip = url;
					ServerS.this.port = port;
					ServerS.this.out.println("0,E,V" + this.CRLF);
					ServerS.this.out.flush();
					Log.e("SERVER testConnect", "send: 0,E,V");

				} catch (Exception e) {
					ServerS.this.serverError = 2; //FALHAHOUVE ERRO PARA CONECTAR NO SOCKET
					return "-1";
				}
				try {
					String serverMessage = ServerS.this.in.readLine();
					if (serverMessage != null) {
						Log.e("test con response", serverMessage);
						String[] list = serverMessage.split(",");
						if ((list[1].equals("I")) && (list[2].equals("V"))) {
							Log.e("SERVER test Con", list[4]);
							return list[4];
						}
					}
				} catch (Exception e) {
				}
			}
			return "-1";
		}

		private String testConnect2(String url, String porta) {

			// Unlike testConnect, an empty porta is not mapped to 0, and Integer.parseInt throws.
			int port = Integer.parseInt(porta);

			Log.e("SERVERS FirstConn2", "url: " + url + " port: " + port);
			// Closes the previous socket only when its writer has reported an error.
			closeSocket();
			try {
				ServerS.this.socket = new Socket();
				ServerS.this.socket.connect(new InetSocketAddress(url, port), 3000);

				try {
					ServerS.this.out = new PrintWriter(
							new BufferedWriter(new OutputStreamWriter(
									ServerS.this.socket.getOutputStream())),
							true);
					ServerS.this.in = new BufferedReader(new InputStreamReader(
							ServerS.this.socket.getInputStream()));
				} catch (Exception e) {
					ServerS.this.serverError = 3; //ERRO NA CONEXAO
					return "-1";
				}
				ServerS.this.ip = url;
				ServerS.this.port = port;
				ServerS.this.out.println("0,E,V" + this.CRLF);
				ServerS.this.out.flush();
			} catch (Exception e) {
				ServerS.this.serverError = 2; // SOCKET CONEXAO AVISA DO ERRO
			}
			// Every normal path returns "-1". Success shows only as serverError staying 0, with
			// the reply left unread in in.
			return "-1";
		}

		/**
		 * Under the lock, sends "0,R,U," plus md5 and reads one reply. The reply is accepted only
		 * when fields 1, 2 and 4 are "C", "U" and "1"; field 3 then becomes the uid that encrypt
		 * prefixes. E.g. "0,C,U,17,1" sets uid "17" and returns "17|1"; anything else sets
		 * serverError 2 and returns "0|0".
		 */
		private String registerDevice() {
			Log.e("SERVERS", "registerDevice");
			String response = "0|0";

			try {
				server.lock.lock();
				ServerS.this.out.println("0,R,U," + ServerS.this.md5 + this.CRLF);
				ServerS.this.out.flush();
				try {
					String serverMessage = ServerS.this.in.readLine();
					if (serverMessage != null) {
						Log.e("SERVERS", "registerDevice rsp: " + serverMessage);
						String[] list = serverMessage.split(",");
						if ((list[1].equals("C"))
								&& (list[2].equals("U"))
								&& (list[4].equals("1"))) {
							ServerS.this.uid = list[3];
							response = (list[3] + "|" + list[4]);
						} else {
							ServerS.this.serverError = 2; //REGISTRAR FALHOU
						}
					} else
						ServerS.this.serverError = 2;
				} catch (Exception e) {
					ServerS.this.serverError = 2; //ERRO NA CONEXAO REGISTRAR FALHOU
				}
			} finally {
				server.lock.unlock();
				Log.e("SERVERS", "registerDevice Response: " + response);
				// Returning from finally means no exception leaves this method; the response built
				// so far is returned.
				return response;
			}
		}

		private String registerDevice2() {
			ServerS.this.out
					.println("0,R,U," + ServerS.this.md5 + this.CRLF);
			ServerS.this.out.flush();
			return "";
		}

		private String load_list(String pos) {
			ServerS.this.out.println(encrypt("E,L," + pos));
			ServerS.this.out.flush();
			return "";
		}

		/**
		 * Reconnects when either stream is missing, then rebuilds devicesList and devices from
		 * scratch, so devices from an earlier load are dropped.
		 */
		protected String loadDeviceList() {
			if (server.out == null || server.in == null)
				connect();
			server.devicesList = new HashMap<>();
			server.devices = "";
			String serverMessage = null;
			int pos = 1;
			if ((server.out != null) && (!server.out.checkError())) {
				// request pages until the server stops marking the reply with "+"
				while (pos != 0) {
					// Each page request is encrypted, so it carries the current uid.
					server.out.println(encrypt("E,L," + pos));
					server.out.flush();
					try {
						serverMessage = server.in.readLine();
						if (serverMessage != null) {
							// decrypt drops the first two characters of the raw line, so the
							// checks below see only the text after them.
							serverMessage = decrypt(serverMessage);
							Log.e("SERVERS", "loadDeviceList() serverMessage: " + serverMessage);
							// A line that is not a list page leaves pos unchanged, so the same
							// page is requested again; this passes over stray replies from earlier
							// send-only commands.
							if (serverMessage.substring(0, 3).equals("I,L")) {
								int last = serverMessage.length();
								if (serverMessage.substring(last - 1).equals("+")) {
									// Trims the trailing "+" and the character before it. For
									// example, "I,L,X,3,7,+" (length 11) ends at 9 and pos goes to
									// 2. Type is then "X" (index 4) and part is "3,7" (indices 6
									// to 8).
									last -= 2;
									pos++;
								} else {
									pos = 0;
								}
								// A page of six characters or fewer carries no codes and adds
								// nothing.
								if (serverMessage.length() > 6) {
									String type = serverMessage.substring(4, 5);
									String part = serverMessage.substring(6, last);
									String[] lista = part.split(",");

									DeviceS dev;
									int total = lista.length;
									for (int i = 0; i < total; i++) {
										// A non-numeric code throws into the catch below, which
										// ends the loop with serverError 1. A repeated code
										// replaces the earlier DeviceS.
										int code = Integer.parseInt(lista[i]);
										dev = new DeviceS(code, type);
										server.devicesList.put(code, dev);
										if (type.equals("A"))
											server.alarmDevice = dev;
									}
									// Collected with a leading comma, which is stripped once after
									// the loop.
									server.devices += ("," + part);
								}
							} else {
								Log.e("SERVERS", "loadDeviceList() - IGNORAR - serverMessage: " + serverMessage);
							}
						} else {
							// A null line means the stream ended, so paging stops.
							pos = 0;
						}
					} catch (Exception e) {
						pos = 0;
						server.serverError = 1;
					}
				}
			}

			// If no pages arrived or the writer was unusable, devices stays "" and that is
			// returned.
			if (!server.devices.equals("")) {
				server.devices = server.devices.substring(1);
			}

			return server.devices;
		}

		/**
		 * Under the lock, asks for the name in plain form and reads the reply, then asks for the
		 * status in encrypted form and reads that reply without decrypting it. synchronized locks
		 * only this task object; exclusion between tasks comes from server.lock. Returning code
		 * lets onPostExecute look the device up again.
		 */
		protected synchronized String getDevice(String code) {
			Log.e("SERVER", "getDeviceCode: " + code);
			try {
				String serverMessage;
				server.lock.lock();
				DeviceS device = getServerDeviceS(code);
				Log.e("SERVER", device.code + " - device.type: " + device.type);
				try {
					ServerS.this.out.println("0,E,N," + device.type + "," + code + this.CRLF);
					ServerS.this.out.flush();
					try {
						serverMessage = ServerS.this.in.readLine();
						if (serverMessage != null) {
							// The name is the sixth comma field. A short reply throws and is only
							// logged, and the status request still goes out.
							device.name = serverMessage.split(",")[5];
						}
					} catch (Exception e) {
						Log.e(" SERVERS", "Deu Erro Device Name", e);
					}

					Log.e("SERVER", "E,s," + device.type + "," + code);
					ServerS.this.out.println(encrypt("E,s,"+ device.type + "," + code));
					ServerS.this.out.flush();
					serverMessage = ServerS.this.in.readLine();
					if (serverMessage != null) {
						Log.e("SERVER status", serverMessage);
						String[] list = serverMessage.split(",");
						// Fields from index 5 on are optional. A 7-field reply sets outputStatus
						// and mode, and a 9-field reply also sets hue and saturation; an 8-field
						// reply leaves hue and saturation as they were.
						if (list.length > 5) {
							device.outputStatus = Integer
									.parseInt(list[5]);
							if (list.length > 6)
								device.mode = Integer.parseInt(list[6]);
							if (list.length > 8) {
								device.hue = Integer.parseInt(list[7]);
								device.saturation = Integer
										.parseInt(list[8]);
							}
						}
					}
				} catch (Exception e) {
				}
				// Marked loaded even when either exchange failed, so isLoaded means the exchange
				// was attempted.
				device.setLoaded(true);
			} finally {
				server.lock.unlock();
			}
			return code;
		}

		/**
		 * Works without the lock. Sends the plain name request and returns "name|type" only when
		 * the reply starts "0,I,N" and field 4 equals this device's code; otherwise it returns
		 * "error". E.g. code "12", type "L" and reply "0,I,N,L,12,Kitchen" give "Kitchen|L"; a
		 * name reply for another code gives "error".
		 */
		protected String getDeviceNameR(String code) {
			Log.e("SERVER getDeviceNameR" , "code: " + code);
			String response = null;
			String serverMessage;
			DeviceS device = getServerDeviceS(code);
			Log.e("SERVER getDeviceNameR" , device.code + " - device.type: " + device.type);
			try {
				ServerS.this.out.println("0,E,N," + device.type + "," + code
						+ this.CRLF);
				ServerS.this.out.flush();
				try {
					serverMessage = ServerS.this.in.readLine();
					if (serverMessage != null) {
						Log.e("SERVER getDeviceNameR" , device.code + " - device.type: " + device.type + " serverMessage: " + serverMessage + " SUBSTRIN: " + serverMessage.substring(0, 5));
						if (serverMessage.substring(0, 5).equals("0,I,N")) {
							Log.e("SERVER getDeviceNameR: " , "response: " + serverMessage);
							String[] list = serverMessage.split(",");
							response = (list[5] + "|" + device.type);
							int res_code = Integer.parseInt(list[4]);
							if (res_code != device.code)
								response = "error";
						} else {
							Log.e("SERVER getDeviceNameR: " , "NAO E RESPOSTA DO NOME");
							response = "error";
						}
					} else {
						Log.e("SERVER getDeviceNameR: " , "SERVER MESSAGE NULL -- NO NAME!!!!!");
						response = "error";
					}

				} catch (Exception e) {
					response = "error";
				}
			} catch (Exception e) {
				response = "error";
			}
			return response;
		}

		/**
		 * Only sends. The next readLine on in, by whichever task runs it, receives the reply.
		 */
		private String getDeviceStatus(String code, String type) {
			Log.e("SERVER getDeviceStatus" , "code: " + code + " type: " + type);
			ServerS.this.out.println(encrypt("E,s," + type + "," + code));
			ServerS.this.out.flush();
			return "";
		}

		private String getDeviceName(String code, String type) {
			ServerS.this.out.println("0,E,N," + type + "," + code + this.CRLF);
			ServerS.this.out.flush();
			return "";
		}

		private String getAllStatus() {
			Log.e("SERVER GET ALL STATUS", "sending ALL STATUS");
			ServerS.this.out.println(encrypt("E,s,a"));
			ServerS.this.out.flush();
			return "";
		}

		private String on(String code, String type) {
			Log.e("SERVER ON" , "sending: " + "R,O," + type + "," + code);
			ServerS.this.out.println(encrypt("R,O," + type + "," + code));
			ServerS.this.out.flush();
			// The returned "1" is fixed rather than read from the device; onPostExecute only logs
			// it.
			return "1";
		}

		private String off(String code, String type) {
			Log.e("SERVER OFF" , "sending: " + "R,o," + type + "," + code);
			ServerS.this.out.println(encrypt("R,o," + type + "," + code));
			ServerS.this.out.flush();
			return "0";
		}

		protected String analog(String code, String value, String type) {
			Log.e("SERVER ANALOG" , "R,A,"+ type+","+code+","+value);
			ServerS.this.out.println(encrypt("R,A,"+ type+","+code+","+value));
			ServerS.this.out.flush();
			return "0";
		}

		/**
		 * The return in finally overrides the one in try, so "0" comes back even if sending
		 * throws.
		 */
		protected synchronized String prog_mode(String code, String type, String mode) {
			try {
				server.lock.lock();
				Log.e("SERVER PROG MODE" , "R,m,"+ type+","+code+","+mode);
				server.out.println(encrypt("R,m,"+ type+","+code+","+mode));
				server.out .flush();
				return "0";
			} finally {
				server.lock.unlock();
				return "0";
			}
		}



		/**
		 * Sends the same line as prog_mode but, still holding the lock, reads and decrypts one
		 * reply and returns its sixth field. A reply with fewer than six fields, or any exception,
		 * gives "0". The result goes to cont.prog_mode_result.
		 */
		protected synchronized  String prog_mode_result(String code, String type, String mode) {
			Log.e("SERVER PROG MODE RESULT" , "code: " + code );
			try {
				server.lock.lock();
				try {
					Log.e("SERVER PROG MODE" , "R,m,"+ type+","+code+","+mode);
					server.out.println(encrypt("R,m,"+ type+","+code+","+mode));
					server.out.flush();
					String serverMessage = ServerS.this.in.readLine();
					if (serverMessage != null) {
						serverMessage = decrypt(serverMessage);
						Log.e("SERVER PROGMODE MESSAGE" , serverMessage );
						String[] list = serverMessage.split(",");
						if (list.length > 5) {
							return list[5];
						}
					}
				} catch (Exception e) {
				}
				return "0";
			} finally {
				server.lock.unlock();
			}
		}

		private String button(String code, String mode) {
			Log.e("SERVER BUTTON" , "R,B,B,"+ code +","+mode);
			ServerS.this.out.println(encrypt("R,B,B,"+ code+","+mode));
			ServerS.this.out.flush();
			return "0";
		}

		protected String security(String code, String value, String password) {
			// The password is masked in the log but sent inside the encrypted line.
			Log.e("SERVER SECURITY" , "R,A,A,"+code+","+value+",****");
			ServerS.this.out.println(encrypt("R,A,A,"+code+","+value+","+password));
			ServerS.this.out.flush();
			return "0";
		}

		private String security_elem(String code, String type, String state, String pass) {
			Log.e("SERVER SECURITY ELEM" , "R,A,"+type+","+ code+","+state+",****");
			ServerS.this.out.println(encrypt("R,A,"+type+","+ code+","+state+","+pass));
			ServerS.this.out.flush();
			return "";
		}

		protected String rgb(String code, String status, String hue, String saturation) {
			Log.e("SERVER RGB" , "R,A,C,"+code+","+status+","+hue+","+saturation);
			ServerS.this.out.println(encrypt("R,A,C,"+code+","+status+","+hue+","+saturation));
			ServerS.this.out.flush();
			return "0" ;
		}

		protected String auto(String code, String type) {
			Log.e("SERVER AUTO" , "SEND: R,a,"+ type +","+code);
			ServerS.this.out.println(encrypt("R,a,"+ type +","+code));
			ServerS.this.out.flush();
			return "0";
		}

		/**
		 * The preset goes in the code position, followed by the fixed ",5,N".
		 */
		protected String music_preset(String code) {
			Log.e("SERVER MUSIC PRESET" , "SEND: R,P,M,"+code+",5,N");
			ServerS.this.out.println(encrypt("R,P,M,"+code+",5,N"));
			ServerS.this.out.flush();
			return "0";
		}

		private String data() {
			Log.e("SERVER DATA" , "SEND: E,D");
			ServerS.this.out.println(encrypt("E,D"));
			ServerS.this.out.flush();
			return "0";
		}

		/**
		 * Sends the same plain line as the testConnect handshake; the reply is not read.
		 */
		private String version() {
			Log.e("SERVER DATA" , "SEND: E,D");
			ServerS.this.out.println("0,E,V"+this.CRLF);
			ServerS.this.out.flush();
			return "0";
		}

		private String keypad(String code, String type, String config) {
			Log.e("SERVER KEYPAD" , "SEND: R,D,"+type+","+code+","+config);
			ServerS.this.out.println(encrypt("R,D,"+type+","+code+","+config));
			ServerS.this.out.flush();
			return "0";
		}

		private String event(String code, String number) {
			Log.e("SERVER EVENT" , "SEND: E,E,A,"+code+","+number);
			ServerS.this.out.println(encrypt("E,E,A,"+code+","+number));
			ServerS.this.out.flush();
			return "0";
		}

		private String set_name(String code, String type, String name) {
			Log.e("SERVER SET NAME" , "SEND: 0,R,N,"+type+","+code+","+name);
			// Sent in plain form like the name request, so the name goes out unshifted and without
			// the uid prefix.
			ServerS.this.out.println("0,R,N,"+type+","+code+","+name+ this.CRLF);
			ServerS.this.out.flush();
			return "";
		}

		private String delete_button(String code) {
			ServerS.this.out.println(encrypt("R,d,B,"+code));
			ServerS.this.out.flush();
			return "";
		}

		/**
		 * The output is uid, a comma, the message with each letter and digit shifted forward, then
		 * CRLF. Message character j uses key index j+1, wrapping as in decrypt, with the same
		 * count formula, so decrypt undoes it position for position. For example, with a count of
		 * 1, "E,s,a" becomes "F,t,b".
		 */
		protected String encrypt(String message) {
			String encrypted = "";
			char crip = '\0';
			char msg_char = '\0';
			encrypted = encrypted + ServerS.this.uid + ",";

			for (int i = 2; i - 2 < message.length(); i++) {
				int keyIndex = i - 1;
				if (keyIndex > 39)
					keyIndex = Math.abs(40 - keyIndex);
				crip = (char) (ServerS.this.md5.charAt(keyIndex) + ServerS.this.md5.charAt(0) - '`');
				msg_char = message.charAt(i - 2);

				// Only letters and digits move; commas and other symbols pass through, so the
				// receiver can still split fields.
				if (((msg_char >= '0') && (msg_char <= '9'))
						|| ((msg_char >= 'A') && (msg_char <= 'Z'))
						|| ((msg_char >= 'a') && (msg_char <= 'z'))) {
					// The forward steps mirror decrypt: '9' goes to 'A', 'Z' to 'a' and 'z' to
					// '0'.
					while (crip != 0) {
						msg_char = (char) (msg_char + 1);
						if ((msg_char > '9') && (msg_char < 'A')) {
							msg_char = 'A';
						} else if ((msg_char > 'Z') && (msg_char < 'a')) {
							msg_char = 'a';
						} else if (msg_char > 'z') {
							msg_char = '0';
						}
						crip = (char) (crip - 1);
					}
				}

				encrypted = encrypted + String.valueOf(msg_char);
			}
			return encrypted + this.CRLF;
		}

		/**
		 * The inverse of encrypt. It drops the first two characters of msg and steps each later
		 * letter or digit back by the key-derived count; e.g. with a count of 1, "xxJ,t" becomes
		 * "I,s".
		 */
		public String decrypt(String msg) {
			String decrypted = "";
			char crip = '\0';
			char msg_char = '\0';

			for (int i = 0; i + 2 < msg.length(); i++) {
				int keyIndex = i + 1;
				if (keyIndex > 39)
					keyIndex = Math.abs(40 - keyIndex);
				crip = (char) (server.md5.charAt(keyIndex) + server.md5.charAt(0) - '`');
				msg_char = msg.charAt(i + 2);

				if (((msg_char >= '0') && (msg_char <= '9'))
						|| ((msg_char >= 'A') && (msg_char <= 'Z'))
						|| ((msg_char >= 'a') && (msg_char <= 'z'))) {
					while (crip != 0) {
						msg_char = (char) (msg_char - 1);
						if (msg_char < '0') {
							msg_char = 'z';
						} else if ((msg_char > '9') && (msg_char < 'A')) {
							msg_char = '9';
						} else if ((msg_char > 'Z') && (msg_char < 'a')) {
							msg_char = 'Z';
						}
						crip = (char) (crip - 1);
					}
				}

				decrypted = decrypted + String.valueOf(msg_char);
			}
			return decrypted;
		}

		/**
		 * Closes the socket only when the writer reports an error; out and in keep their old
		 * objects.
		 */
		public void closeSocket() {

			if ((server.out != null) && (server.out.checkError())) {
				try {
					server.socket.close();
					server.socket = null;
				} catch (Exception e) {
				}
			}
		}

		/**
		 * First drops a socket whose writer has reported an error, then opens a new one when
		 * socket or in is null, with a 7000 ms timeout. It uses the stored ip and port, which the
		 * constructor or testConnect set. Failures are caught and recorded as serverError 2 for
		 * the connect or 3 for the streams.
		 */
		public void connect() {

			if ((server.out != null) && (server.out.checkError())) {
				Log.e("CONNECT", "closing socket");
				try {
					server.socket.close();
					server.socket = null;
				} catch (Exception e) {
				}
			}

			// After the close above socket is null, so this reconnects; a connection with no
			// writer error is reused.
			if ((server.socket == null) || (server.in == null)) {
				try {
					Log.e("CONNECT", "connecting to socket");
					server.socket = new Socket();
					Log.e("CONNECT", "connecting to socket IP: " + server.ip + " PORT: " + server.port);
					server.socket.connect(new InetSocketAddress(server.ip, server.port), 7000);
					try {
						server.out = new PrintWriter(new BufferedWriter(
								new OutputStreamWriter(ServerS.this.socket.getOutputStream())), true);
						server.in = new BufferedReader(new InputStreamReader(ServerS.this.socket.getInputStream()));
					} catch (Exception e) {
						server.serverError = 3;
					}
				} catch (Exception e) {
					server.serverError = 2;
				}
			}
		}
	}
}
