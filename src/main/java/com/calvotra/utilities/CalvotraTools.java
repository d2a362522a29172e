/*
 * Static helpers that turn a bitmap into PNG bytes and wrap base64 image bytes as an inline MIME
 * body part for mail.
 */
package com.calvotra.utilities;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;

public class CalvotraTools {

	public static byte[] getBytesFromBitmap(Bitmap bitmap){
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so compress ignores the quality value 100.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	/**
	 * An inline PNG part whose Content-ID is the file's name; the bytes must already be base64.
	 */
	public static MimeBodyPart createInlineImagePart(String fileName, byte[] base64Bytes) throws MessagingException{
		// Only the last path segment is used, so "/a/b/logo.png" gives Content-ID <logo.png> and
		// file name logo.png, which an HTML body can reference as cid:logo.png.
		String name = new File(fileName).getName();
		InternetHeaders headers = new InternetHeaders();
		headers.addHeader("Content-Type", "image/png");
		headers.addHeader("Content-Transfer-Encoding", "base64");
		// Because the headers and bytes are passed together, the part keeps the bytes as its
		// already-encoded content and does not encode them again.
		MimeBodyPart part = new MimeBodyPart(headers, base64Bytes);
		part.setContentID("<" + name + ">");
		part.setDisposition(Part.INLINE);
		part.setFileName(name);
		return part;
	}
}
