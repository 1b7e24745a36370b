/*
 * Stand-in for a sound card's microphone (these machines have none): it hears the bytes of the raw
 * file named by the system property soundcard.microphone, and silence without one or past its end.
 */
package soundcard;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

class Microphone extends SoundLine implements TargetDataLine {

	private byte[] sound = new byte[0];

	/** When the line would have heard its first byte, had it run all along. */
	private volatile long startedAt;

	Microphone(DataLine.Info info) {
		super(info);
	}

	public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
		super.open(format, bufferSize);
		String file = System.getProperty("soundcard.microphone");
		try {
			sound = file == null ? new byte[0] : Files.readAllBytes(Paths.get(file));
		} catch (IOException e) {
			throw new LineUnavailableException("Microphone file: " + e);
		}
	}

	public void start() {
		startedAt = System.nanoTime() - nanosOf(position);
		super.start();
	}

	public int available() {
		return (int) Math.min(bufferSize, heard() - position);
	}

	/**
	 * Blocks until len bytes are heard, or the line stops. What the buffer can't hold while nobody
	 * reads is lost.
	 */
	public int read(byte[] b, int off, int len) {
		// Here a length that is not whole frames is cut down; Java Sound's TargetDataLine.read
		// throws IllegalArgumentException instead.
		len -= len % format.getFrameSize();
		int done = 0;
		while (done < len && running) {
			long heard = heard();
			if (heard - position > bufferSize) position = heard - bufferSize;
			int n = (int) Math.min(len - done, heard - position);
			for (int i = 0; i < n; i++) {
				long at = position + i;
				b[off + done + i] = at < sound.length ? sound[(int) at] : 0;
			}
			position += n;
			done += n;
			if (done < len) sleepUntil(System.nanoTime() + 10000000L);
		}
		return done;
	}

	private long heard() {
		return running ? bytesIn(System.nanoTime() - startedAt) : position;
	}
}
