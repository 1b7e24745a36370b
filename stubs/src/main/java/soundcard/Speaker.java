/*
 * Stand-in for a sound card's speaker (these machines have none): what is written to it plays in
 * real time, and is appended to the file named by the system property soundcard.speaker, when set.
 */
package soundcard;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

class Speaker extends SoundLine implements SourceDataLine {

	/** When all that was written has played. */
	private volatile long end;

	Speaker(DataLine.Info info) {
		super(info);
		controls = new Control[] { new FloatControl(FloatControl.Type.MASTER_GAIN, -80f, 6.0206f, 0.01f, -1, 0f, "dB") {
		} };
	}

	public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
		super.open(format, bufferSize);
		end = System.nanoTime();
	}

	/** Blocks until what was written before, and these bytes, have played. */
	public int write(byte[] b, int off, int len) {
		len -= len % format.getFrameSize();
		String file = System.getProperty("soundcard.speaker");
		if (file != null) {
			try (OutputStream out = new FileOutputStream(file, true)) {
				out.write(b, off, len);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		end = Math.max(end, System.nanoTime()) + nanosOf(len);
		position += len;
		sleepUntil(end);
		return len;
	}

	public void drain() {
		sleepUntil(end);
	}

	public int available() {
		return (int) (bufferSize - pending());
	}

	public long getLongFramePosition() {
		return (position - pending()) / format.getFrameSize();
	}

	/** The bytes written that have not played yet. */
	private long pending() {
		return bytesIn(Math.max(0, end - System.nanoTime()));
	}
}
