/*
 * Sends one text message through the Wireless Messaging API on whatever thread runs it. Both
 * setters must be called before run, and run drops the status code that sendSms returns.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/** 短信发送类 */
public final class SmsSender implements Runnable
{
	private String phoneNumber;
	private String messageText;

	/** 发送短信 */
	private byte sendSms()
	{
		// The result is 1 on success, 3 when sending is denied with a SecurityException and 2 for
		// any other failure; the finally block closes the connection in every case.
		byte result = 1;
		MessageConnection conn = null;

		try {
			String url = new StringBuffer("sms://").append(phoneNumber).toString();
			conn = (MessageConnection)Connector.open(url);
			TextMessage msg = (TextMessage)conn.newMessage("text");
			msg.setPayloadText(messageText);
			conn.send(msg);
		} catch (SecurityException e) {
			result = 3;
		} catch (Exception e) {
			result = 2;
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}

		return result;
	}

	/** 设置电话号码 */
	public final void setPhoneNumber(String number)
	{
		phoneNumber = number;
	}

	/** 设置短信文本 */
	public final void setMessageText(String text)
	{
		messageText = text;
	}

	/** 运行短信发送 */
	public final void run()
	{
		sendSms();
	}

}
