/*
 * A callback base whose every method has an empty body, so a subclass overrides only the
 * notifications it needs and calls to the rest do nothing.
 */
package com.pk.atouch;

public class Continue {	
	public void setStatus (String message) {};
	public void setAnalog(String message) {};
	public void setAuto(String message) {};
	public void setMusic(String message) {};
	public void setRGB(String message) {};
	public void setSecurity(String message) {};
	public void setName(String message) {};
	public void setDeviceS(ServerS.DeviceS deviceS) {};
	public void setConnect(String message) {};
	public void setNewName(String message) {};
	public void setList(String[] message) {};
	public void setButton(String message) {};
	public void setOn(String message) {};
	public void setOff(String message) {};
	public void isConnect(String message) {};
	public void isConnected(String message) {};
	public void endDeviceLoad() {};	
	public void setAlarm(String message) {};
	/**
	 * Unlike the others, this callback carries an int error code alongside the message.
	 */
	public void registerDevice(int error, String message) {};
	public void deviceListLoad(String message) {};
	public void getStatus(String message) {};
	public void getName(String message) {};
	public void getAllStatus(String message) {};
	public void setTotal(int message) {};
	public void prog_mode(String result) {};
	public void prog_mode_result(String result) {};
	public void setDeviceNameR(String result) {};
	public void button(String result) {};
	public void setMusicPreset(String result) {};
	public void setRefreshUnity(String result) {};
}
