/*
 * Stand-in for a sound card (these machines have none): what its microphone and speaker share.
 * No call holds a lock while it waits.
 */
package soundcard;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;

abstract class SoundLine implements DataLine {

	private final DataLine.Info info;

	protected Control[] controls = new Control[0];

	protected AudioFormat format;

	protected int bufferSize;

	protected volatile boolean open, running;

	/** Bytes read from the microphone, or written to the speaker. */
	protected volatile long position;

	SoundLine(DataLine.Info info) {
		this.info = info;
	}

	public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
		this.format = format;
		this.bufferSize = bufferSize > 0 ? bufferSize - bufferSize % format.getFrameSize() : (int) bytesIn(500000000L);
		open = true;
	}

	public void open(AudioFormat format) throws LineUnavailableException {
		open(format, AudioSystem.NOT_SPECIFIED);
	}

	public void open() throws LineUnavailableException {
		open(new AudioFormat(44100, 16, 2, true, false));
	}

	public void close() {
		running = false;
		open = false;
	}

	public boolean isOpen() {
		return open;
	}

	public void start() {
		running = true;
	}

	public void stop() {
		running = false;
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isActive() {
		return running;
	}

	/**
	 * Java Sound's DataLine.drain blocks until the queued data has played. This stub returns at
	 * once, and only Speaker overrides it to wait.
	 */
	public void drain() {
	}

	/**
	 * DataLine.flush discards queued data. Here nothing is discarded.
	 */
	public void flush() {
	}

	public AudioFormat getFormat() {
		return format;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public int getFramePosition() {
		return (int) getLongFramePosition();
	}

	public long getLongFramePosition() {
		return position / format.getFrameSize();
	}

	public long getMicrosecondPosition() {
		return (long) (getLongFramePosition() * 1000000L / format.getFrameRate());
	}

	public float getLevel() {
		return AudioSystem.NOT_SPECIFIED;
	}

	public Line.Info getLineInfo() {
		return info;
	}

	public Control[] getControls() {
		return controls;
	}

	public boolean isControlSupported(Control.Type control) {
		for (Control c : controls) {
			if (c.getType() == control) return true;
		}
		return false;
	}

	public Control getControl(Control.Type control) {
		for (Control c : controls) {
			if (c.getType() == control) return c;
		}
		throw new IllegalArgumentException("Unsupported control type: " + control);
	}

	/**
	 * Java Sound lines send OPEN, START, STOP and CLOSE events to registered listeners. This stub
	 * ignores the listener, so no LineEvent is ever sent.
	 */
	public void addLineListener(LineListener listener) {
	}

	public void removeLineListener(LineListener listener) {
	}

	/** The whole frames that the line's format plays in these nanoseconds, in bytes. */
	protected long bytesIn(long nanos) {
		return (long) (nanos / 1e9 * format.getFrameRate()) * format.getFrameSize();
	}

	protected long nanosOf(long bytes) {
		return (long) (bytes / format.getFrameSize() / format.getFrameRate() * 1e9);
	}

	protected static void sleepUntil(long nanoTime) {
		long left;
		while ((left = nanoTime - System.nanoTime()) > 0) {
			try {
				Thread.sleep(left / 1000000L, (int) (left % 1000000L));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
