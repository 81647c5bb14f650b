package com.pk.atouch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the JPEG frames of a multipart/x-mixed-replace body one after another. Each part's
 * headers come before the JPEG start marker (FF D8); when they give a Content-Length the frame is
 * read with that length, otherwise up to the JPEG end marker (FF D9).
 */
public class MjpegInputStream extends DataInputStream {

	public MjpegInputStream(InputStream in) {
		super(new BufferedInputStream(in));
	}

	/**
	 * Blocks until the next whole frame has arrived. Returns null for a frame that does not
	 * decode, and throws EOFException when the stream ends.
	 */
	public Bitmap readFrame() throws IOException {
		byte[] jpeg = readJpeg(readPartHeaders());
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
	}

	// Skips the boundary and the part headers up to the start marker, and returns the part's
	// Content-Length, or -1 when it has none
	private int readPartHeaders() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int length = -1;
		int last = -1;
		int b;
		while ( (b = read()) >= 0 ) {
			if ( last == 0xFF && b == 0xD8 ) {
				return length;
			}
			if ( b == '\n' ) {
				String header = line.toString("ISO-8859-1").trim();
				if ( header.toLowerCase().startsWith("content-length:") ) {
					length = Integer.parseInt(header.substring(15).trim());
				}
				line.reset();
			} else if ( b != 0xFF ) {
				line.write(b);
			}
			last = b;
		}
		throw new EOFException("end of the MJPEG stream");
	}

	// Reads the rest of a frame whose start marker was just read
	private byte[] readJpeg(int length) throws IOException {
		if ( length >= 2 ) {
			byte[] jpeg = new byte[length];
			jpeg[0] = (byte) 0xFF;
			jpeg[1] = (byte) 0xD8;
			readFully(jpeg, 2, length - 2);
			return jpeg;
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream(65536);
		jpeg.write(0xFF);
		jpeg.write(0xD8);
		int last = -1;
		int b;
		while ( (b = read()) >= 0 ) {
			jpeg.write(b);
			if ( last == 0xFF && b == 0xD9 ) {
				return jpeg.toByteArray();
			}
			last = b;
		}
		throw new EOFException("end of the MJPEG stream");
	}
}
