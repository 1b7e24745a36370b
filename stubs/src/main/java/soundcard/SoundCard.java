/*
 * Stand-in for a sound card (these machines have none; Java finds it through META-INF/services):
 * one mixer with a microphone and a speaker for any PCM format, paced in real time.
 */
package soundcard;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SoundCard extends MixerProvider {

	private static final int ANY = AudioSystem.NOT_SPECIFIED;

	private static final AudioFormat[] PCM = {
		new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, ANY, ANY, ANY, ANY, ANY, true),
		new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, ANY, ANY, ANY, ANY, ANY, false),
		new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, ANY, ANY, ANY, ANY, ANY, true),
		new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, ANY, ANY, ANY, ANY, ANY, false) };

	private static final DataLine.Info SPEAKER = new DataLine.Info(SourceDataLine.class, PCM, ANY, ANY);

	private static final DataLine.Info MICROPHONE = new DataLine.Info(TargetDataLine.class, PCM, ANY, ANY);

	private final Mixer.Info info = new Mixer.Info("Sound card", "mfRecordPro stubs", "Stand-in for a sound card", "1.0") {
	};

	private final Mixer mixer = new Card();

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { info };
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info != this.info) throw new IllegalArgumentException("No such mixer: " + info);
		return mixer;
	}

	private class Card implements Mixer {

		public Mixer.Info getMixerInfo() {
			return info;
		}

		public boolean isLineSupported(Line.Info info) {
			return info.matches(SPEAKER) || info.matches(MICROPHONE);
		}

		/** A new line for each call. */
		public Line getLine(Line.Info info) {
			if (info.matches(SPEAKER)) return new Speaker(SPEAKER);
			if (info.matches(MICROPHONE)) return new Microphone(MICROPHONE);
			throw new IllegalArgumentException("Line not supported: " + info);
		}

		public int getMaxLines(Line.Info info) {
			return isLineSupported(info) ? ANY : 0;
		}

		public Line.Info[] getSourceLineInfo() {
			return new Line.Info[] { SPEAKER };
		}

		public Line.Info[] getTargetLineInfo() {
			return new Line.Info[] { MICROPHONE };
		}

		public Line.Info[] getSourceLineInfo(Line.Info info) {
			return info.matches(SPEAKER) ? getSourceLineInfo() : new Line.Info[0];
		}

		public Line.Info[] getTargetLineInfo(Line.Info info) {
			return info.matches(MICROPHONE) ? getTargetLineInfo() : new Line.Info[0];
		}

		/**
		 * Gives no lines even while lines from getLine are open, unlike a Java Sound mixer, which
		 * lists its open source lines; getTargetLines does the same.
		 */
		public Line[] getSourceLines() {
			return new Line[0];
		}

		public Line[] getTargetLines() {
			return new Line[0];
		}

		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
			return false;
		}

		public void synchronize(Line[] lines, boolean maintainSync) {
			throw new IllegalArgumentException("Lines can't be synchronized.");
		}

		public void unsynchronize(Line[] lines) {
			throw new IllegalArgumentException("Lines can't be synchronized.");
		}

		public Line.Info getLineInfo() {
			return new Line.Info(Mixer.class);
		}

		public void open() {
		}

		public void close() {
		}

		/**
		 * Reports open even before open() and after close(), which keep no state, unlike a Java
		 * Sound mixer, which is closed until opened.
		 */
		public boolean isOpen() {
			return true;
		}

		public Control[] getControls() {
			return new Control[0];
		}

		public boolean isControlSupported(Control.Type control) {
			return false;
		}

		public Control getControl(Control.Type control) {
			throw new IllegalArgumentException("Unsupported control type: " + control);
		}

		/**
		 * Listeners are dropped, so no open or close events reach them, unlike Java Sound lines.
		 */
		public void addLineListener(LineListener listener) {
		}

		public void removeLineListener(LineListener listener) {
		}
	}
}
