package unnamed;

/**
 * Implemented by PelvaZoMIDlet, which passes itself to DisplayHandler.
 */
public interface HandlerUIIFace {
	public void onIdle();

	public void onReady();
}
