/*
 * Sends log files by email in the background. The constructor reads the SMTP host, port,
 * credentials, sender and recipient list from resources. sendLogFiles records the subject and
 * hands the file paths to SendFeedbackTask on the thread pool. The task builds a body of device
 * and package details and calls sendEmail, which builds an SSL SMTP session and a BCC message with
 * one attachment per file. On success, onPostExecute shows a toast, clears subject and body,
 * deletes the files and closes the shared Store. On failure it only shows a toast.
 */
package com.calvotra.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.mibevo.vidyosample.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

@SuppressLint("DefaultLocale")
public class LogSender {


	/**
	 * Used for resources, the content resolver, the package manager and toasts. Toasts are shown
	 * from onPostExecute, which runs on the UI thread.
	 */
	private Context context;
	/**
	 * store is static and shared by all instances; subject and body belong to this instance's
	 * send.
	 */
	private static Store store;

	/**
	 * Loaded once in the constructor. Changed resource values need a new LogSender.
	 */
	private String host;
	private String port;
	private String username;
	private String password;
	private String from;
	private String[] recipients;
	private String subject = "";
	private String body = "";

	public LogSender(Context context){

		this.context=context;
		this.host = context.getString(R.string.feedback_server_host_name);
		this.port = context.getString(R.string.feedback_server_port);
		this.username = context.getString(R.string.feedback_username);
		this.password = context.getString(R.string.feedback_password);
		this.from = context.getString(R.string.feedback_from_address);
		this.recipients = context.getResources().getStringArray(R.array.feedback_recipients_addresses);
	}


	/**
	 * The subject is stored before the empty check, so a call with no paths still replaces it but
	 * sends nothing. The task reads subject when it sends, so overlapping calls on one instance
	 * use the latest subject.
	 */
	public void sendLogFiles(String subject, final  String... filePaths){


		this.subject = subject;

		if(filePaths.length == 0)
			return;
		new SendFeedbackTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePaths);

	}


	/**
	 * Returns true only when sendEmail finishes without throwing. Any exception becomes false.
	 */
	private class SendFeedbackTask extends AsyncTask<String, Void, Boolean> {

		private String[] filePaths;

		@Override
		protected Boolean doInBackground(final String... filePaths) {
			try {
				// Kept so onPostExecute can delete exactly the files that were sent.
				this.filePaths = filePaths;
				Log.w("SendFeedbackTask", "Sending email started ...");

				String androidId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);

				Log.w("FeedbackDialog" ,"Sending email started ...");
				PackageManager manager = context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
				String debugInfos="Debug-infos:";

				debugInfos+="\n OS Version: " + System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")";
				debugInfos+="\n OS API Level: " + android.os.Build.VERSION.SDK;
				debugInfos+="\n Device: " + android.os.Build.DEVICE;
				debugInfos+="\n Model (and Product): " + android.os.Build.MODEL + " ("+ android.os.Build.PRODUCT + ")";
				debugInfos+="\nVersionCode = "+info.versionCode;
				debugInfos+="\nVersionName = "+info.versionName;
				// The body lists OS version, API level, device, model, product, app version code
				// and name, ANDROID_ID and the current time, one per line.
				debugInfos+="\nAndroid Id:"+androidId;
				String feedBackBody="\nFeedback:\n" + debugInfos+"\n Time: "+new Date();

				body = feedBackBody;
				// An empty fileName skips the inline-image branch in sendEmail, so the only
				// attachments are the given paths.
				sendEmail(host, port, username, password, from, body, subject,"", filePaths, recipients);
				Log.w("SendFeedbackTask", "Sending email has been done successfully.");
				return true;
			} catch (Exception e) {
				Log.w("SendFeedbackTask", "Sending email Failed.");
				e.printStackTrace();
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Files are deleted and the store is closed only after a successful send, so a failed
			// send leaves the logs on disk.
			if(result){
				Toast.makeText(context, "FEEDBACK SENT.", Toast.LENGTH_LONG).show();
				subject="";
				body="";
				for(int i=0; i<filePaths.length; i++){
					File file = new File(filePaths[i]);
					file.delete();
				}
				// Closes whichever Store the latest sendEmail call assigned. A MessagingException
				// here is only printed.
				try {store.close();} catch (MessagingException e) {
					e.printStackTrace();
				}
			}
			else
				Toast.makeText(context, "SENDING FEEDBACK FAILED.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds properties, session and message, then sends. It throws MessagingException or
	 * UnsupportedEncodingException to the task, which reports false.
	 */
	@SuppressLint("DefaultLocale")
	private void sendEmail(final String SMTPHost, final String smtpPort, final String login, final String password,
			String from, String body, String title, String fileName, String[] attachmentFileNames, String[] to)
					throws MessagingException, UnsupportedEncodingException{
		boolean hasAttachment = false;
		if (fileName.length() > 0){
			hasAttachment=true;}
		Properties properties = new Properties();

		properties.put("mail.smtp.from", from);
		properties.put("mail.smtp.host", SMTPHost);
		properties.put("mail.smtp.port", smtpPort); 
		properties.put("mail.smtp.auth", "true");

		// SMTP traffic goes through an SSL socket on the same port with fallback disabled, so no
		// plain-socket retry happens.
		properties.put("mail.smtp.socketFactory.port", smtpPort); 
		properties.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		properties.put("mail.smtp.socketFactory.fallback", "false");

		// JavaMail keeps the first default session it creates. Later calls get that session rather
		// than one built from these properties.
		Session session = Session.getDefaultInstance(properties, new javax.mail.Authenticator() { 
			protected PasswordAuthentication getPasswordAuthentication() { 
				return new PasswordAuthentication(login, password); 
			}
		});

		store = session.getStore("imaps");

		MimeMessage msg = new MimeMessage(session);
		msg.setFrom(new InternetAddress(from));

		String[] toWithoutDuplication = to.clone(); 
		// The array keeps its length; each address is only trimmed and lower-cased before parsing.
		// A malformed one throws AddressException.
		InternetAddress[] toAddresses = new InternetAddress[toWithoutDuplication.length]; 
		for (int i = 0; i < toWithoutDuplication.length; i++) 
		{ 
			toAddresses[i] = new InternetAddress(toWithoutDuplication[i].trim().toLowerCase()); 
		}
		// Every recipient is BCC, so no recipient sees the others.
		msg.setRecipients(Message.RecipientType.BCC, toAddresses);
		msg.setSubject(title,"UTF-8");

		Multipart mp = new MimeMultipart();
		MimeBodyPart mbp = new MimeBodyPart();
		mbp.setContent(body, "text/plain; charset=UTF-8");
		mp.addBodyPart(mbp);
		if(hasAttachment){

			// The inline-image path decodes fileName as an ARGB_8888 bitmap, Base64-encodes its
			// bytes and wraps them in a part built by CalvotraTools.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;			
			Bitmap bi = BitmapFactory.decodeFile(fileName, options);
			byte[] image = Base64.encode(CalvotraTools.getBytesFromBitmap(bi), Base64.DEFAULT);
			MimeBodyPart att = CalvotraTools.createInlineImagePart(fileName, image);
			mp.addBodyPart(att);
		}
		// Each path becomes one attachment whose file name is the full path string as given.
		for(int i=0;i<attachmentFileNames.length;i++){
			MimeBodyPart att = new MimeBodyPart();	
			DataSource source = new FileDataSource(attachmentFileNames[i]);
			att.setDataHandler(new DataHandler(source));
			att.setFileName(attachmentFileNames[i]);
			mp.addBodyPart(att);
		}

		msg.setContent(mp);

		msg.setHeader("MIME-Version", "1.0");

		msg.setHeader("Content-Type", mp.getContentType());

		msg.setSentDate(new Date());


		// Transport.send connects using the session's properties and authenticator, sends the
		// message, then closes the connection.
		Transport.send(msg);
	}
}
