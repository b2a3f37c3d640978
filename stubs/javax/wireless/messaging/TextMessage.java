package javax.wireless.messaging;

/** Stand-in for the WMA text message (the emulator has no messaging). */
public interface TextMessage extends Message {
	public void setPayloadText(String text);

	public String getPayloadText();
}
