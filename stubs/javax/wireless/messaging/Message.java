package javax.wireless.messaging;

/** Stand-in for the WMA message (the emulator has no messaging): called members only. */
public interface Message {
}
