package com.welsatix.plugin.mfRecorPro;

import com.servoy.j2db.plugins.IClientPluginAccess;
import com.servoy.j2db.scripting.IScriptObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import org.mozilla.javascript.Function;

public class RecordProProvider implements IScriptObject {
	private IClientPluginAccess application;
	/**
	 * These flags are written by script calls and read by the capture and play threads, so they
	 * are volatile so that each thread sees the latest value.
	 */
	protected volatile boolean running;
	protected volatile boolean playing;
	protected volatile boolean paused;
	protected volatile boolean recPaused;
	ByteArrayOutputStream out;
	AudioInputStream audioInputStream = null;
	SourceDataLine line = null;
	Thread playThread;
	Thread captureThread;
	TargetDataLine captureLine;
	RecWindow recWin = null;
	String buttonText = null;
	String buttonTooltip = null;
	Object buttonMethod = null;
	Object playEndMethod = null;
	byte[] dataForRecWindow = null;
	protected boolean retainRecWindowAfterMethodCall = false;
	double duration;
	float volume = 0.0f;
	String lastExceptionMsg = "";

	AudioFileFormat.Type AUFileFormat;
	AudioFileFormat.Type AIFFFileFormat;
	AudioFileFormat.Type WAVEFileFormat;
	AudioFileFormat.Type AIFCFileFormat;
	AudioFileFormat.Type SNDFileFormat;

	public RecordProProvider() {
		// The format type fields hold the library constants, so scripts can read them and pass
		// them to exportAudio and getNameExtOfFileType.
		js_setAIFCFileFormat(AudioFileFormat.Type.AIFC);
		js_setAIFFFileFormat(AudioFileFormat.Type.AIFF);
		js_setAUFileFormat(AudioFileFormat.Type.AU);
		js_setSNDFileFormat(AudioFileFormat.Type.SND);
		js_setWAVEFileFormat(AudioFileFormat.Type.WAVE);
	}

	/**
	 * @param app
	 */
	public RecordProProvider(IClientPluginAccess app) {
		application = app;
		js_setAIFCFileFormat(AudioFileFormat.Type.AIFC);
		js_setAIFFFileFormat(AudioFileFormat.Type.AIFF);
		js_setAUFileFormat(AudioFileFormat.Type.AU);
		js_setSNDFileFormat(AudioFileFormat.Type.SND);
		js_setWAVEFileFormat(AudioFileFormat.Type.WAVE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.servoy.j2db.scripting.IScriptObject#getAllReturnedTypes()
	 */
	public Class[] getAllReturnedTypes() {

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.servoy.j2db.scripting.IScriptObject#getParameterNames(java.lang.String)
	 * 
	 * This method returns the name of the parameters' of the methods method which takes the method name as parameter. Only for developer's documentation.
	 */
	public String[] getParameterNames(String methodName) {
		// These parameter names are shown only in the developer documentation. Unknown names
		// return null.
		if ("getDuration".equals(methodName)) {
			return new String[] { "[byte[] recoredAudio]" };
		}
		if ("play".equals(methodName)) {
			return new String[] { "[byte[] recoredAudio]" };
		}
		if ("showRecordingWindow".equals(methodName)) {
			return new String[] { "[String dialogTitle]", "[String imageURL]", "[xPos]", "[yPos]" };
		}
		if ("setButtonProperty".equals(methodName)) {
			return new String[] { "String buttonText", "String buttonToolTip", " method ", "retainWindowAfterMethodCall" };
		}
		if ("loadDataForRecordingWindow".equals(methodName)) {
			return new String[] { "byte[] recordedAudio" };
		}
		if ("callOnPlayEnd".equals(methodName)) {
			return new String[] { " method " };
		}
		if ("exportAudio".equals(methodName)) {
			return new String[] { " fileType" };
		}
		if ("getNameExtOfFileType".equals(methodName)) {
			return new String[] { " fileType" };
		}
		if ("volume".equals(methodName)) {
			return new String[] { " volume" };
		}
		if ("AUFileFormat".equals(methodName)) {
			return new String[] { " AUFileFormat" };
		}
		if ("AIFFFileFormat".equals(methodName)) {
			return new String[] { " AIFFFileFormat" };
		}
		if ("WAVEFileFormat".equals(methodName)) {
			return new String[] { " WAVEFileFormat" };
		}
		if ("AIFCFileFormat".equals(methodName)) {
			return new String[] { " AIFCFileFormat" };
		}
		if ("SNDFileFormat".equals(methodName)) {
			return new String[] { " SNDFileFormat" };
		}
		if ("playFile".equals(methodName)) {
			return new String[] { " fileData" };
		}
		if ("merge".equals(methodName)) {
			return new String[] { " firstRecordedAudio", " secondRecordedAudio" };
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.servoy.j2db.scripting.IScriptObject#getSample(java.lang.String)
	 * 
	 * This method returns a sample for method-usage. Only for developer's documentation.
	 */
	public String getSample(String method) {
		// The %%elementName%% placeholder is filled in with the plugin's scripting name when the
		// sample is shown. Names that are not listed get the recording window sample.
		StringBuffer buff = new StringBuffer();
		if ("getMaxVolume".equals(method) || "getMinVolume".equals(method) || "volume".equals(method)) {
			buff.append("//Get/Set the volume level. Volume level should be in the range of Maximum volume level & Minimum volume level.\n\n");
			buff.append("//Increase the volume\n");
			buff.append("%%elementName%%.volume++\n\n");
			buff.append("//Decrease the volume\n");
			buff.append("%%elementName%%.volume--\n\n");
			buff.append("//Get the Maximum volume level\n");
			buff.append("var maxVolLevel = %%elementName%%.getMaxVolume()\n\n");
			buff.append("//Get the Minimum volume level\n");
			buff.append("var minVolLevel = %%elementName%%.getMinVolume()\n\n");
		} else if ("exportAudio".equals(method)) {
			buff.append("//Export the recorded audio to file.\n");
			buff.append("//Show the FileSave Dialog to select the File\n");
			buff.append("var file = plugins.file.showFileSaveDialog(\"untitled.\" + %%elementName%%.getNameExtOfFileType(%%elementName%%.WAVEFileFormat));\n\n");
			buff.append("//Export the recorded audio to the File\n");
			buff.append("if(!plugins.file.writeFile(file, %%elementName%%.exportAudio(%%elementName%%.WAVEFileFormat))) {");
			buff.append("\t \t application.output(\"Error occured : \" + %%elementName%%.getLastExceptionMessage());\n");
			buff.append("}\n");
		} else {
			buff.append("//Showing the default interface for recording & playing.\n");
			buff.append("//Plugin also has the separate methods to design the Interface of your own.\n\n");
			buff.append("//Loads the prerecorded data for the intial data for the Interface.\n");
			buff.append("%%elementName%%.loadDataForRecordingWindow(audio_data);\n");			
			buff.append("//Set the button property of the Interface.\n");
			buff.append("%%elementName%%.setButtonProperty(\"Save Audio\", \"Save audio to the database.\", methodName, true);\n");			
			buff.append("//Shows the Interface.\n");
			buff.append("%%elementName%%.showRecordingWindow(\"Recording Window\", \"media:///icon.png\", 100, 200);\n");
		}
		return buff.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.servoy.j2db.scripting.IScriptObject#getToolTip(java.lang.String)
	 * 
	 * This method returns the tooltip for the methods method which takes the method name as parameter. Only for developer's documentation.
	 */
	public String getToolTip(String method) {
		// This is tooltip text for the developer's method list. Names that are not listed return
		// null.
		if (method == null) {
			return null;
		}
		if ("getVersion".equals(method)) {
			return "Returns the plugin version.";
		}
		if ("startRecord".equals(method)) {
			return "Start recording.";
		}
		if ("stopRecord".equals(method)) {
			return "Stop recording.";
		}
		if ("getDuration".equals(method)) {
			return "Returns the duration of the recorded audio. Pass the recorded audio as byte array by using getData() method. No argument will return the duration of the currently recorded audio.";
		}
		if ("play".equals(method)) {
			return "Play the recorded audio. Can pass the previously recorded audio as byte array for playing.";
		}
		if ("stopPlaying".equals(method)) {
			return "Stop playing the recorded audio.";
		}
		if ("isPlaying".equals(method)) {
			return "Indicates whether the audio is playing.";
		}
		if ("isRecording".equals(method)) {
			return "Indicates whether the audio is recording.";
		}
		if ("isPlayingPaused".equals(method)) {
			return "Indicates whether the audio playing is paused.";
		}
		if ("pause".equals(method)) {
			return "Pause the playing audio.";
		}
		if ("resume".equals(method)) {
			return "Resume playing the paused audio.";
		}
		if ("getData".equals(method)) {
			return "Returns the audio data as byte array.";
		}
		if ("showRecordingWindow".equals(method)) {
			return "Shows the Default Recording Interface for Recording & Playing the audio. \nInterface has the facility to record & play the audio. \nIt has also the facility to invoke the servoy method and \npass the recorded audio as byte array as an argument to the method.";
		}
		if ("setButtonProperty".equals(method)) {
			return "Set the property of the button in the Default Recording Interface. \nOn clicking of the button in the Recording Interface will \ninvoke the servoy method and pass the data as argument. boolean value will \nretain the Interface after executing the servoy method.";
		}
		if ("loadDataForRecordingWindow".equals(method)) {
			return "Loads previously recorded audio as the initial data for playing to the Recording Interface.";
		}
		if ("clearData".equals(method)) {
			return "Clear out all the data & field values. USE WITH CARE.";
		}
		if ("callOnPlayEnd".equals(method)) {
			return "Execute the servoy method, when the play ends.";
		}
		if ("exportAudio".equals(method)) {
			return "Export the recorded audio for this file type.";
		}
		if ("getLastExceptionMessage".equals(method)) {
			return "Returns the last exception message.";
		}
		if ("getNameExtOfFileType".equals(method)) {
			return "Returns the common file name extension for this file type.";
		}
		if ("getMaxVolume".equals(method)) {
			return "Returns the Maximum Volume Level for the currently recorded audio.";
		}
		if ("getMinVolume".equals(method)) {
			return "Returns the Minimum Volume Level for the currently recorded audio.";
		}
		if ("volume".equals(method)) {
			return "Get/Set the Volume Level for the currently playing recorded audio.";
		}
		if ("AUFileFormat".equals(method)) {
			return "Get the AU(*.au) Sound File Format. Can be passed  to the exportAudio() method as an argument of Sound File Format.";
		}
		if ("AIFFFileFormat".equals(method)) {
			return "Get the AIFF(*.aiff) Sound File Format. Can be passed  to the exportAudio() method as an argument of Sound File Format.";
		}
		if ("WAVEFileFormat".equals(method)) {
			return "Get the WAVE(*.wav) Sound File Format. Can be passed  to the exportAudio() method as an argument of Sound File Format.";
		}
		if ("AIFCFileFormat".equals(method)) {
			return "Get the AIFC(*.aifc) Sound File Format. Can be passed  to the exportAudio() method as an argument of Sound File Format.";
		}
		if ("SNDFileFormat".equals(method)) {
			return "Get the SND(*.snd) Sound File Format. Can be passed  to the exportAudio() method as an argument of Sound File Format.";
		}
		if ("playFile".equals(method)) {
			return "Play the External File. Supported sound file format includes AU(*.au), AIFF(*.aiff), AIFC(*.aifc), WAVE(*.wav), SND(*.snd).";
		}
		if ("merge".equals(method)) {
			return "Merge the recorded audios to a single.";
		}
		if ("isRecordingPaused".equals(method)) {
			return "Indicates whether the recording is paused.";
		}
		if ("resumeRecording".equals(method)) {
			return "Resume the paused recording.";
		}
		if ("pauseRecording".equals(method)) {
			return "Pause the current recording.";
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.servoy.j2db.scripting.IScriptObject#isDeprecated(java.lang.String)
	 */
	public boolean isDeprecated(String methodName) {
		return false;
	}

	public static void main(String[] args) {

	}
	
	// **************************************************** plugin methods
	/**
	 * Returns the plugin version.
	 */
	public String js_getVersion() {
		return "1.1 - [2008-09-29]";
	}

	/**
	 * This will clear out all the data & field values. USE WITH CARE
	 */
	public void js_clearData() {

		// Clearing running and playThread also ends any capture or play loop at its next check. A
		// play thread waiting while paused is not woken here.
		running = false;
		playing = false;
		paused = false;
		out = null;
		playThread = null;
		recWin = null;
		buttonText = null;
		buttonTooltip = null;
		buttonMethod = null;
		dataForRecWindow = null;
		retainRecWindowAfterMethodCall = false;
		duration = 0.0;
		playEndMethod = null;
		lastExceptionMsg = "";
		this.audioInputStream = null;
		this.line = null;
		volume = 0.0f;
		captureThread = null;
		recPaused = false;
	}

	/********************************************
	 * Recording part of the plugin.
	 *******************************************/

	public void js_startRecord() {

		try {
			final AudioFormat format = getFormat();
			DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);
			final TargetDataLine line = (TargetDataLine) AudioSystem.getLine(info);
			captureLine = line;
			line.open(format);
			line.start();

			Runnable runner = new Runnable() {
				// This holds one second of audio per read. With the 8000 Hz, 8-bit mono format the
				// frame size is 1 byte, so 8000 * 1 = 8000 bytes.
				int bufferSize = (int) format.getSampleRate() * format.getFrameSize();

				byte buffer[] = new byte[bufferSize];

				public void run() {
					// The previous recording stays in out until this line runs on the new thread.
					// js_getData called right after js_startRecord may still return the old data.
					out = new ByteArrayOutputStream();

					try {
						while (continueRecording()) {

							// A read blocks until the buffer is full or the line is stopped. A
							// stop through running therefore takes effect after the current read,
							// at most about one second of audio later.
							int count = line.read(buffer, 0, buffer.length);

							if (count > 0) {

								out.write(buffer, 0, count);

							}

						}
						out.close();
						line.stop();
						line.close();

						// find duration of the recording
						byte audioBytesForDuration[] = out.toByteArray();
						int frameSizeInBytes = format.getFrameSize();
						ByteArrayInputStream bais = new ByteArrayInputStream(audioBytesForDuration);
						// The stream built here is kept in the field and read later by
						// js_exportAudio. Export therefore works only after a recording in this
						// instance has stopped, not for data passed in from a script.
						audioInputStream = new AudioInputStream(bais, format, audioBytesForDuration.length / frameSizeInBytes);
						// Frames are converted to milliseconds. For example, 16000 bytes / 1 byte
						// per frame gives 16000 frames, and 16000 * 1000 / 8000 = 2000 ms.
						long milliseconds = (long) (audioInputStream.getFrameLength() * 1000L / format.getFrameRate());
						duration = milliseconds;

					} catch (IOException e) {
						application.handleException("I/O Problems occured.", e);
						lastExceptionMsg = "I/O Problem occured. Detail message : " + e.getMessage();
					}

				}

			};
			captureThread = new Thread(runner);
			// running must be true before the thread starts. Otherwise continueRecording could
			// return false on the first check and the recording would end with no data.
			running = true;
			captureThread.start();
		} catch (LineUnavailableException e) {
			application.handleException("Line not available.", e);
			lastExceptionMsg = "Record Line not available. Detail message : " + e.getMessage();
		}
	}

	/**
	 * Stop the current recording.
	 */
	public synchronized void js_stopRecord() {
		/** check if recording has been started. **/
		if (js_isRecording()) {
			// recPaused is cleared with running so a capture thread waiting while paused is woken
			// and leaves its loop.
			running = false;
			recPaused = false;
			notifyAll();
		}
	}

	/**
	 * This will calculate the duration of the passed byte[] audio
	 * 
	 * @param byte[] audioData - audio data to find duration
	 */
	public double js_getDuration(byte[] audioData) {
		/** find duration only if audio data has been passed **/
		if (audioData != null) {
			// find duration of the recording
			AudioFormat audioFormat = getFormat();
			int frameSizeInBytes = audioFormat.getFrameSize();
			ByteArrayInputStream bais = new ByteArrayInputStream(audioData);
			AudioInputStream audioInputStream = new AudioInputStream(bais, audioFormat, audioData.length / frameSizeInBytes);
			long milliseconds = (long) (audioInputStream.getFrameLength() * 1000L / audioFormat.getFrameRate());
			return milliseconds;
		} else {
			lastExceptionMsg = "No recorded audio specified.";
			return 0.0;
		}
	}
	/**
	 * This will merge the passed byte[] audio
	 * 
	 * @param firstRecord  - first audio
	 * @param secondRecord - second audio
	 */
	public byte[] js_merge(byte[] firstRecord, byte[] secondRecord) {

		// Copy and concatenate the bytes from the byte arrays
		byte[] mergeRecord = Arrays
				.copyOfRange(firstRecord, 0, firstRecord.length + secondRecord.length);
		for (int i = firstRecord.length; i < firstRecord.length + secondRecord.length; i++) {
			mergeRecord[i] = secondRecord[i - firstRecord.length];
		}
		return mergeRecord;
	}

	/**
	 * This will calculate the duration of the currently recorded audio out.
	 */
	public double js_getDuration() {
		if (out != null) {
			// find duration of the recording
			byte audioBytesForDuration[] = out.toByteArray();
			AudioFormat audioFormat = getFormat();
			int frameSizeInBytes = audioFormat.getFrameSize();
			ByteArrayInputStream bais = new ByteArrayInputStream(audioBytesForDuration);
			AudioInputStream audioInputStream = new AudioInputStream(bais, audioFormat, audioBytesForDuration.length / frameSizeInBytes);
			long milliseconds = (long) (audioInputStream.getFrameLength() * 1000L / audioFormat.getFrameRate());
			return milliseconds;
		} else {
			lastExceptionMsg = "No recorded audio available.";
			return 0.0;
		}
	}

	/********************************************
	 * Playing part of the plugin.
	 *******************************************/
	public void js_playFile(byte[] audioData) {

		FileOutputStream fos = null;
		InputStream is = null;
		File tempFile = null;

		try {
			// The bytes are written to a temporary file only so getAudioFileFormat can read the
			// header and find the format. The ".wav" suffix is fixed whatever the real type. The
			// audio itself is read again from memory through a separate stream.
			tempFile = File.createTempFile("test", ".wav");
			fos = new FileOutputStream(tempFile);
			fos.write(audioData);
			fos.close();

			is = new ByteArrayInputStream(audioData);

			AudioFormat format = AudioSystem
					.getAudioFileFormat(tempFile).getFormat();
			// The in-memory stream is decoded by its own header and then converted to the format
			// from the file. Both come from the same bytes, so the conversion keeps the format
			// unchanged.
			final AudioInputStream ais = AudioSystem.getAudioInputStream(
					format, AudioSystem.getAudioInputStream(is));

			DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
			final SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
			this.line = line;
			line.open(format);
			line.start();

			Runnable runner = new Runnable() {
				int bufferSize = (int) format.getSampleRate()
						* format.getFrameSize();

				byte buffer[] = new byte[bufferSize];

				public void run() {
					try {
						int count;
						while (continuePlaying() && (count = ais.read(buffer, 0, buffer.length)) != -1) {
							if (count > 0) {
								line.write(buffer, 0, count);
							}
						}
						line.drain();
						line.close();
						// A play that was stopped or replaced returns here. So playing is not
						// cleared and playingEnded is not called, and the play-end callback runs
						// only when the data runs out naturally.
						if (!continuePlaying())
							return;
						playing = false;
						playingEnded();
					} catch (IOException e) {
						lastExceptionMsg = "I/O Problem occured. Detail message : "
								+ e.getMessage();
					}
				}
			};
			playThread = new Thread(runner);
			playing = true;
			paused = false;
			playThread.start();
		} catch (LineUnavailableException e) {
			lastExceptionMsg = "Line not available. Detail message : "
					+ e.getMessage();
		} catch (UnsupportedAudioFileException e) {
			lastExceptionMsg = "Unsupported Audio File. Detail message : "
					+ e.getMessage();
		} catch (IOException e) {
			lastExceptionMsg = "I/O Problems occured. Detail message : "
					+ e.getMessage();
		} finally {
			// The temporary file is deleted on every path, including success. This is possible
			// because only the format was read from it, and the play thread reads from memory.
			if (tempFile != null) {
				tempFile.delete();
			}
		}

	}

	/**
	 * This will play the recorded audio data or wont play if audio data not specified or no recording has been done.
	 */
	public void js_play() {
		// This plays the current recording as raw audio in getFormat. It sets a message and
		// returns when nothing has been recorded.
		if (out == null) {
			lastExceptionMsg = "No recorded audio found.";
			return;
		}

		try {
			byte audio[] = out.toByteArray();
			InputStream input = new ByteArrayInputStream(audio);
			final AudioFormat format = getFormat();
			final AudioInputStream ais = new AudioInputStream(input, format, audio.length / format.getFrameSize());
			DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
			final SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
			this.line = line;
			line.open(format);
			line.start();

			Runnable runner = new Runnable() {
				int bufferSize = (int) format.getSampleRate() * format.getFrameSize();

				byte buffer[] = new byte[bufferSize];

				public void run() {
					try {
						int count;
						while (continuePlaying() && (count = ais.read(buffer, 0, buffer.length)) != -1) {
							if (count > 0) {
								if (recWin != null && recWin.isVisible()) {
									// The progress bar maximum is the duration in milliseconds,
									// and this value moves in whole seconds. A position of
									// 2,500,000 µs gives 2 and then 2000.
									recWin.progressBar.setValue((int) (line.getMicrosecondPosition() / 1000000) * 1000);
								}
								line.write(buffer, 0, count);
							}
						}
						// drain blocks until the queued audio has been played, so the line is
						// closed and playingEnded runs only after the sound has finished.
						line.drain();
						line.close();
						if (!continuePlaying())
							return;
						playing = false;
						playingEnded();
					} catch (IOException e) {
						lastExceptionMsg = "I/O Problem occured. Detail message : " + e.getMessage();
					}
				}

			};
			playThread = new Thread(runner);
			playing = true;
			paused = false;
			playThread.start();
		} catch (LineUnavailableException e) {
			lastExceptionMsg = "Record Line not available. Detail message : " + e.getMessage();
		}
	}
	
	/**
	 * Returns the Volume Level being Set for playing recorded audio.
	 */
	public float js_getVolume() {
		if(this.line != null) 
		{
			// MASTER_GAIN is in decibels. The line is the one opened most recently by a play call,
			// and this returns 0.0 when nothing has been played yet.
			FloatControl volCtrl = (FloatControl) this.line.getControl(FloatControl.Type.MASTER_GAIN);
			volume = volCtrl.getValue();
			return volume;	
		}
		return 0.0f;
	}

	/**
	 * Sets the Volume Level for playing recorded audio. 
	 * 
	 * @param volume : The new volume level. 
	 */
	public void js_setVolume(float volume) {
		if(this.line != null)
		{
			FloatControl volCtrl = (FloatControl) this.line.getControl(FloatControl.Type.MASTER_GAIN);
			
			// Values outside the control's minimum and maximum are ignored without any message.
			// The stored volume changes only when the control accepts it.
			if((volume <= volCtrl.getMaximum()) && (volume >= volCtrl.getMinimum()) ) {
				this.volume = volume;
				volCtrl.setValue(volume);
			}
		}
	}
	
	/**
	 * Returns the Maximum Volume Level being Set for playing recorded audio. 
	 */
	public float js_getMaxVolume() {
		if(this.line != null) {
			FloatControl volCtrl = (FloatControl) this.line.getControl(FloatControl.Type.MASTER_GAIN);
			return volCtrl.getMaximum();	
		}
		return 0.0f;
	}
	
	/**
	 * Returns the Minimum Volume Level being Set for playing recorded audio. 
	 */
	public float js_getMinVolume() {
		if(this.line != null) {
			FloatControl volCtrl = (FloatControl) this.line.getControl(FloatControl.Type.MASTER_GAIN);
			return volCtrl.getMinimum();	
		}
		return 0.0f;
	}
	
	/**
	 * Stops the currently playing audio.
	 */
	public synchronized void js_stopPlaying() {
		// This reports a message and returns when nothing is playing or paused, so a stop without
		// a play leaves the state unchanged.
		if (!js_isPlaying() && !js_isPlayingPaused()) {
			lastExceptionMsg = "Playing hasn't been started yet.";
			return;
		}
		
		// This wakes a play thread waiting in continuePlaying while paused. It then sees
		// playThread as null and returns false. Without notifyAll, a paused thread would stay
		// blocked in wait.
		notifyAll();
		playThread = null;
		playing = false;
		paused = false;	
	}

	/**
	 * Returns true if playing is in progress else returns false.
	 */
	public boolean js_isPlaying() {
		return playing;
	}

	/**
	 * Returns true if recording is in progress else returns false.
	 */
	public boolean js_isRecording() {
		return running;
	}

	/**
	 * Returns true if playing is in paused .
	 */
	public boolean js_isPlayingPaused() {
		return paused;
	}

	/**
	 * Returns true if recording is in paused .
	 */
	public boolean js_isRecordingPaused() {
		return recPaused;
	}

	/**
	 * Pause function. This will pause playing.
	 */
	public synchronized void js_pause() {
		// Pausing only sets the flag. The play thread sees it at its next continuePlaying check
		// and then waits there.
		if (playing) {
			paused = true;
		}
	}

	/**
	 * Resume function. This will resume playing.
	 */
	public synchronized void js_resume() {
		// notifyAll releases the waiting play thread. continuePlaying is synchronized, so it
		// cannot re-check until this method returns with paused already cleared.
		if (paused) {
			notifyAll();
			paused = false;
		}
	}

	/**
	 * Pause function. This will pause recording.
	 */
	public synchronized void js_pauseRecording() {
		if (js_isRecording()) {
			// Stopping the line makes a blocked read return early. The capture loop can then reach
			// continueRecording, see recPaused and wait instead of reading.
			captureLine.stop();
			recPaused = true;
		}
	}

	/**
	 * Resume function. This will resume recording.
	 */
	public synchronized void js_resumeRecording() {
		if (js_isRecordingPaused()) {
			// The line is restarted before the waiting capture thread is woken, so its next read
			// runs against an active line.
			captureLine.start();
			notifyAll();
			recPaused = false;
		}
	}

	/**
	 * Returns the recorded audio as a byte[]. If no audio, null will be returned.
	 */
	public byte[] js_getData() {
		if (out == null) {
			lastExceptionMsg = "No recorded audio found.";
			return null;
		}
		return out.toByteArray();
	}

	/**
	 * This will play the given audio data or wont play if audio data not specified
	 */
	public void js_play(byte[] audioData) {

		// The bytes must be raw audio in getFormat. Data with a file header should go through
		// js_playFile instead.
		if (audioData == null) {
			lastExceptionMsg = "No recorded audio found.";
			return;
		}

		try {
			InputStream input = new ByteArrayInputStream(audioData);
			final AudioFormat format = getFormat();
			final AudioInputStream ais = new AudioInputStream(input, format, audioData.length / format.getFrameSize());
			DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
			final SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
			this.line = line;
			line.open(format);
			line.start();

			Runnable runner = new Runnable() {
				int bufferSize = (int) format.getSampleRate() * format.getFrameSize();

				byte buffer[] = new byte[bufferSize];

				public void run() {
					try {
						int count;
						while (continuePlaying() && (count = ais.read(buffer, 0, buffer.length)) != -1) {
							if (count > 0) {
								if (recWin != null && recWin.isVisible()) {
									recWin.progressBar.setValue((int) (line.getMicrosecondPosition() / 1000000) * 1000);
								}
								line.write(buffer, 0, count);
							}
						}
						line.drain();
						line.close();
						if (!continuePlaying())
							return;
						playing = false;
						playingEnded();
					} catch (IOException e) {
						lastExceptionMsg = "I/O Problem occured. Detail message :" + e.getMessage();
					}
				}

			};
			playThread = new Thread(runner);
			playing = true;
			paused = false;
			playThread.start();
		} catch (LineUnavailableException e) {
			lastExceptionMsg = "Record Line not available. Detail message : " + e.getMessage();
		}

	}

	/**
	 * Shows the default recording Interface which behaves as follows: 1. Displays Start Recording, Stop Recording, Start play, Stop play (for playing default recorded <br>
	 * data), Progress Bar of recording to be done. <br>
	 * 2. A push button is also there to invoke the method set by the button property.
	 * 
	 * @param String dialogTitle - The title of the Recording Window
	 * @param String imageUrl - A valid URL of the Image file to be displayed in the Recording Window as its Icon. Can be a general imageURL or a media URL.
	 * @param int int X position of the Recording Window
	 * @param int Y position of the Recording Window
	 */
	public void js_showRecordingWindow(String title, String imageURL, int x, int y) {
		recWin = null; // Nullifying the previous recording window. (if visible).
		recWin = new RecWindow();
		// The text and tooltip come from js_setButtonProperty. They must be set before the window
		// is shown, because they are read only here.
		recWin.btnUserFunc.setText(buttonText);
		recWin.btnUserFunc.setToolTipText(buttonTooltip);
		recWin.setTitle(title);
		recWin.setLocation(x, y);
		recWin.setResizable(false);
		recWin.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		try {
			if (!imageURL.equals("")) {
				if (imageURL.indexOf(":/") > 1) {
					recWin.setIconImage(new ImageIcon(new URL(imageURL)).getImage());
				} else {
					recWin.setIconImage(new ImageIcon(imageURL).getImage());
				}
			}
		} catch (MalformedURLException e) {
			lastExceptionMsg = e.getMessage();
		}
		recWin.pack();
		recWin.setVisible(true);
	}

	/**
	 * Shows the default recording Interface which behaves as follows: 1. Displays Start Recording, Stop Recording, Start play, Stop play (for playing default recorded <br>
	 * data), Progress Bar of recording to be done. <br>
	 * 2. A push button is also there to invoke the method set by the button property.
	 * 
	 * @param String dialogTitle - The title of the Recording Window will be "Recording...".
	 * @param String imageUrl - No Icon will be displayed for the Recording Window.
	 * @param int int X position of the Recording Window will be 0.
	 * @param int Y position of the Recording Window will be 0.
	 */
	public void js_showRecordingWindow() {
		js_showRecordingWindow("Recording...", "", 0, 0);
	}

	/**
	 * Shows the default recording Interface which behaves as follows: 1. Displays Start Recording, Stop Recording, Start play, Stop play (for playing default recorded <br>
	 * data), Progress Bar of recording to be done. <br>
	 * 2. A push button is also there to invoke the method set by the button property.
	 * 
	 * @param String dialogTitle - The title of the Recording Window
	 * @param String imageUrl - No Icon will be displayed for the Recording Window.
	 * @param int int X position of the Recording Window will be 0.
	 * @param int Y position of the Recording Window will be 0.
	 */
	public void js_showRecordingWindow(String title) {
		js_showRecordingWindow(title, "", 0, 0);
	}

	/**
	 * Shows the default recording Interface which behaves as follows: 1. Displays Start Recording, Stop Recording, Start play, Stop play (for playing default recorded data), <br>
	 * Progress Bar of recording to be done. <br>
	 * 2. A push button is also there to invoke the method set by the button property.
	 * 
	 * @param String dialogTitle - The title of the Recording Window
	 * @param String imageUrl - A valid URL of the Image file to be displayed in the Recording Window as its Icon. Can be a general imageURL or a media URL.
	 * @param int int X position of the Recording Window will be 0.
	 * @param int Y position of the Recording Window will be 0.
	 */
	public void js_showRecordingWindow(String title, String imageURL) {
		js_showRecordingWindow(title, imageURL, 0, 0);
	}

	/**
	 * Set the initial Button's text, button's tooltip, method to be invoked while initializing the Recording Interface.
	 * 
	 * @param String buttonText - The button text to be set for the button initially.
	 * @param String buttonTooltip - The button tooltip to be set for the button initially.
	 * @param Object buttonMethodName - The method name to be invoked while clicking on the button.
	 * @param boolean retainRecWindow - If true the recording Interface will be retained even after calling the method while clicking on the button. When set to false, the<br>
	 * recording Interface will be automatically closed on button click.
	 */
	public boolean js_setButtonProperty(String text, String toolTip, Object method, boolean retainRecWindowAfterMethodCall) {
		buttonText = text;
		buttonTooltip = toolTip;
		buttonMethod = method;
		this.retainRecWindowAfterMethodCall = retainRecWindowAfterMethodCall;
		return true;
	}

	/**
	 * This load the recorded information as the initial data in the recording window. Which will play the data when you click on start play.
	 * 
	 * @param byte[] recordedData - the recorded audio data to initialize data to the recording window.
	 */
	public void js_loadDataForRecordingWindow(byte[] audioData) {
		dataForRecWindow = audioData;
	}

	// *********************************** private methods of the plugin
	/**
	 * Returns the Audio format being used for the recording and playing.
	 */
	private AudioFormat getFormat() {

		float sampleRate = 8000;
		int sampleSizeInBits = 8;
		int channels = 1;
		boolean signed = true;
		boolean bigEndian = true;
		return new AudioFormat(sampleRate, sampleSizeInBits, channels, signed, bigEndian);
	}

	/**
	 * calls the callOnEnd Method.
	 */
	private void callMethod() {
		if (playEndMethod == null)
			return;
		Function method = null;

		// Try to find a Function
		if (playEndMethod instanceof Function) {
			method = (Function) playEndMethod;
		}
		if (method == null)
			return;
		// The play-end method gets one argument with a null value. Only a Function is called, and
		// any other value set through js_callOnPlayEnd is ignored.
		Object o = method.getParentScope().get("_formname_", method.getParentScope());
		String formname;
		if (o instanceof String) {
			formname = (String) o;
		} else {
			formname = null;
		}
		String methodname = (String) method.get("_methodname_", method);

		try {
			Object[] arguments = new Object[1];

			application.executeMethod(formname, methodname, arguments, false);
		} catch (Exception e) {
			lastExceptionMsg = e.getMessage();
		}
	}

	/**
	 * Called after Playing has came to an End. It will update the components if the RecWindow is visible and 
	 * will otherwise call the callOnPlayEnd method.
	 */
	private void playingEnded() {
		// The play-end callback runs only when no recording window is visible. When the window is
		// shown, only the window is reset.
		if (recWin == null)
			callMethod();
		else if (recWin != null && !recWin.isVisible())
			callMethod();

		// This runs on the play thread, so the Swing updates are handed to the event dispatch
		// thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
		if (recWin != null && recWin.isVisible()) {
			recWin.progressBar.setIndeterminate(false);
			recWin.progressBar.setValue(recWin.progressBar.getMaximum());
			recWin.lblStartRecord.setEnabled(true);
			recWin.lblStartPlaying.setEnabled(true);
			recWin.lblStopRecord.setEnabled(false);
			recWin.lblStopPlaying.setEnabled(false);
			// this is the anonymous Runnable here, so the image is found relative to that class,
			// which is in the same package as RecWindow.
			recWin.lblStartPlaying.setIcon(new ImageIcon(this.getClass().getResource("images/play.png")));
			recWin.recPanel.updateUI();
			recWin.playPanel.updateUI();
		}
			}
		});

	}

	/**
	 * Waits while the playing is paused. Returns false once the playing of the calling thread is stopped.
	 */
	private synchronized boolean continuePlaying() {
		// A play thread parks here while playback is paused, and it keeps running only while it is
		// still the registered playThread. js_stopPlaying and js_clearData set playThread to null,
		// and a new play call replaces it. Either way the old thread gets false and leaves its
		// loop. An interrupt also ends playback.
		while (paused && playThread == Thread.currentThread()) {
			try {
				wait();
			} catch (InterruptedException e) {
				return false;
			}
		}
		// The check is against the calling thread, not against the playing flag. When a second
		// play call starts, the first thread stops feeding its own line at its next check.
		return playThread == Thread.currentThread();
	}

	/**
	 * Waits while the recording is paused. Returns false once the recording is stopped.
	 */
	private synchronized boolean continueRecording() {
		// The capture thread waits here while recording is paused. js_resumeRecording and
		// js_stopRecord both call notifyAll to release it. A stop also clears recPaused, so the
		// loop exits and running decides the result.
		while (recPaused && running) {
			try {
				wait();
			} catch (InterruptedException e) {
				return false;
			}
		}
		return running;
	}

	class RecWindow extends javax.swing.JFrame {

		private static final long serialVersionUID = 1L;

		/** Creates new form RecWindow */
		public RecWindow() {
			initComponents();
			// Start Play begins enabled only when audio was loaded through
			// js_loadDataForRecordingWindow. Otherwise there is nothing to play until a recording
			// is stopped.
			if (dataForRecWindow != null) {
				lblStartPlaying.setEnabled(true);
			} else {
				lblStartPlaying.setEnabled(false);
			}
			lblStopRecord.setEnabled(false);
			lblStopPlaying.setEnabled(false);

		}

		/**
		 * This method is called from within the constructor to initialize the form.
		 */
		private void initComponents() {
			recPanel = new javax.swing.JPanel();
			lblStartRecord = new javax.swing.JLabel();
			lblStartRecordMsg = new javax.swing.JLabel();
			lblStopRecord = new javax.swing.JLabel();
			lblStopRecordMsg = new javax.swing.JLabel();
			progressbarPanel = new javax.swing.JPanel();
			progressBar = new javax.swing.JProgressBar();
			playPanel = new javax.swing.JPanel();
			lblStartPlaying = new javax.swing.JLabel();
			lblMsgStartPlay = new javax.swing.JLabel();
			lblStopPlaying = new javax.swing.JLabel();
			lblStopPlayMsg = new javax.swing.JLabel();
			btnPanel = new javax.swing.JPanel();
			btnUserFunc = new javax.swing.JButton();

			recPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Recording...", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
					javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 10), new java.awt.Color(0, 0, 0)));
			lblStartRecord.setIcon(new javax.swing.ImageIcon(getClass().getResource("images/rec.png")));
			lblStartRecord.setToolTipText("Start Recording...");
			lblStartRecord.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent evt) {
					lblStartRecordMouseClicked(evt);
				}
			});

			lblStartRecordMsg.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 10));
			lblStartRecordMsg.setText("Start Record");

			lblStopRecord.setIcon(new javax.swing.ImageIcon(getClass().getResource("images/stopRecPlay.png")));
			lblStopRecord.setToolTipText("Stop Recording...");
			lblStopRecord.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent evt) {
					lblStopRecordMouseClicked(evt);
				}
			});

			lblStopRecordMsg.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 10));
			lblStopRecordMsg.setText("Stop Record");

			GroupLayout recPanelLayout = new GroupLayout(recPanel);
			recPanel.setLayout(recPanelLayout);
			recPanelLayout.setHorizontalGroup(recPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
					recPanelLayout.createSequentialGroup().addContainerGap().addGroup(
							recPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(lblStartRecordMsg).addGroup(
									recPanelLayout.createSequentialGroup().addGap(14, 14, 14).addComponent(lblStartRecord))).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED,
							54, Short.MAX_VALUE).addGroup(
							recPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(lblStopRecordMsg).addGroup(
									recPanelLayout.createSequentialGroup().addGap(14, 14, 14).addComponent(lblStopRecord))).addContainerGap()));
			recPanelLayout.setVerticalGroup(recPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
					recPanelLayout.createSequentialGroup().addComponent(lblStartRecord).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lblStartRecordMsg)).addGroup(
					recPanelLayout.createSequentialGroup().addComponent(lblStopRecord).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lblStopRecordMsg)));

			GroupLayout progressbarPanelLayout = new GroupLayout(progressbarPanel);
			progressbarPanel.setLayout(progressbarPanelLayout);
			progressbarPanelLayout.setHorizontalGroup(progressbarPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
					progressbarPanelLayout.createSequentialGroup().addContainerGap().addComponent(progressBar, GroupLayout.DEFAULT_SIZE, 182, Short.MAX_VALUE)
							.addContainerGap()));
			progressbarPanelLayout.setVerticalGroup(progressbarPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(progressBar,
					GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));

			playPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Playing...", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
					javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 10), new java.awt.Color(0, 0, 0)));
			lblStartPlaying.setIcon(new javax.swing.ImageIcon(getClass().getResource("images/play.png")));
			lblStartPlaying.setToolTipText("Start Playing...");
			lblStartPlaying.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent evt) {
					lblStartPlayingMouseClicked(evt);
				}
			});

			lblMsgStartPlay.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 10));
			lblMsgStartPlay.setText("Start Play");

			lblStopPlaying.setIcon(new javax.swing.ImageIcon(getClass().getResource("images/stopRecPlay.png")));
			lblStopPlaying.setToolTipText("Stop Playing...");
			lblStopPlaying.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent evt) {
					lblStopPlayingMouseClicked(evt);
				}
			});

			lblStopPlayMsg.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 10));
			lblStopPlayMsg.setText("Stop Play");

			GroupLayout playPanelLayout = new GroupLayout(playPanel);
			playPanel.setLayout(playPanelLayout);
			playPanelLayout.setHorizontalGroup(playPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
					playPanelLayout.createSequentialGroup().addContainerGap().addGroup(
							playPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(lblMsgStartPlay).addGroup(
									playPanelLayout.createSequentialGroup().addGap(14, 14, 14).addComponent(lblStartPlaying))).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED,
							80, Short.MAX_VALUE).addGroup(
							playPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(lblStopPlayMsg, GroupLayout.Alignment.TRAILING).addGroup(
									GroupLayout.Alignment.TRAILING,
									playPanelLayout.createSequentialGroup().addComponent(lblStopPlaying).addGap(13, 13, 13))).addContainerGap()));
			playPanelLayout.setVerticalGroup(playPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
					playPanelLayout.createSequentialGroup().addComponent(lblStartPlaying).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lblMsgStartPlay)).addGroup(
					playPanelLayout.createSequentialGroup().addComponent(lblStopPlaying).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lblStopPlayMsg)));

			btnUserFunc.setText("User Function");
			btnUserFunc.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					btnUserFuncActionPerformed(evt);
				}
			});

			GroupLayout btnPanelLayout = new GroupLayout(btnPanel);
			btnPanel.setLayout(btnPanelLayout);
			btnPanelLayout.setHorizontalGroup(btnPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(btnUserFunc,
					GroupLayout.DEFAULT_SIZE, 202, Short.MAX_VALUE));
			btnPanelLayout.setVerticalGroup(btnPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(btnUserFunc,
					GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

			GroupLayout layout = new GroupLayout(getContentPane());
			getContentPane().setLayout(layout);
			layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(recPanel,
					GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(progressbarPanel,
					GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(playPanel,
					GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(btnPanel,
					GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
			layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
					layout.createSequentialGroup().addComponent(recPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
							GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(progressbarPanel,
							GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
							GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(playPanel,
							GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
							GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(btnPanel,
							GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));

			pack();
		}

		private void lblStartRecordMouseClicked(java.awt.event.MouseEvent evt) {
			// A disabled JLabel still delivers mouse events, so each handler checks the enabled
			// state itself to keep a greyed-out control from acting.
			if (!lblStartRecord.isEnabled())
				return;
			progressBar.setValue(0);
			progressBar.setIndeterminate(true);
			lblStartRecord.setEnabled(false);
			lblStartPlaying.setEnabled(false);
			lblStopRecord.setEnabled(true);
			lblStopPlaying.setEnabled(false);
			recPanel.updateUI();
			playPanel.updateUI();
			js_startRecord();
		}

		private void lblStopRecordMouseClicked(java.awt.event.MouseEvent evt) {
			if (!lblStopRecord.isEnabled())
				return;
			progressBar.setValue(0);
			progressBar.setIndeterminate(false);
			// Preloaded data is dropped once a new recording ends, so Start Play and the user
			// button both use the new recording.
			dataForRecWindow = null;
			lblStartRecord.setEnabled(true);
			lblStartPlaying.setEnabled(true);
			lblStopRecord.setEnabled(false);
			lblStopPlaying.setEnabled(false);
			recPanel.updateUI();
			playPanel.updateUI();
			js_stopRecord();
		}

		private void lblStartPlayingMouseClicked(java.awt.event.MouseEvent evt) {
			if (!lblStartPlaying.isEnabled())
				return;
			progressBar.setIndeterminate(false);
			progressBar.setMinimum(0);
			// The maximum is the playback length in milliseconds, which matches the millisecond
			// values set by the play loop.
			progressBar.setMaximum((int) js_getDuration(dataForRecWindow != null ? dataForRecWindow : js_getData()));
			lblStartRecord.setEnabled(true);
			lblStartPlaying.setEnabled(true);
			lblStopRecord.setEnabled(false);
			lblStopPlaying.setEnabled(true);
			// One label toggles between start, pause and resume. The pause and play icons show
			// what the next click will do.
			if (!playing) {
				lblStartPlaying.setIcon(new javax.swing.ImageIcon(getClass().getResource("images/pause.png")));
				progressBar.setValue(100);
				if (dataForRecWindow != null) {
					js_play(dataForRecWindow);
				} else {
					js_play();
				}
			} else {
				if (paused) {
					lblStartPlaying.setIcon(new javax.swing.ImageIcon(getClass().getResource("images/pause.png")));
					js_resume();
				} else {
					lblStartPlaying.setIcon(new javax.swing.ImageIcon(getClass().getResource("images/play.png")));
					js_pause();
				}

			}
			recPanel.updateUI();
			playPanel.updateUI();
		}

		private void lblStopPlayingMouseClicked(java.awt.event.MouseEvent evt) {
			if (!lblStopPlaying.isEnabled())
				return;
			progressBar.setValue(0);
			progressBar.setIndeterminate(false);
			lblStartRecord.setEnabled(true);
			lblStartPlaying.setEnabled(true);
			lblStopRecord.setEnabled(false);
			lblStopPlaying.setEnabled(false);
			lblStartPlaying.setIcon(new javax.swing.ImageIcon(getClass().getResource("images/play.png")));
			recPanel.updateUI();
			playPanel.updateUI();
			js_stopPlaying();
		}

		private void btnUserFuncActionPerformed(java.awt.event.ActionEvent evt) {
			if (!retainRecWindowAfterMethodCall) {
				dispose();
				setVisible(false);
			} else {
				requestFocus();
			}

			// The user method receives js_getData(), the current recording, and not data loaded
			// through js_loadDataForRecordingWindow. When the window is not retained it is
			// disposed before the call.
			callMethod(buttonMethod);
		}

		// Calls the method
		private void callMethod(Object methodName) {

			Function method = null;

			// Try to find a Function
			if (methodName instanceof Function) {
				method = (Function) methodName;
			}
			if (method == null)
				return;
			// The form name is read from the function's parent scope and the method name from the
			// function. A value that is not a Function is ignored without setting a message.
			Object o = method.getParentScope().get("_formname_", method.getParentScope());
			String formname;
			if (o instanceof String) {
				formname = (String) o;
			} else {
				formname = null;
			}
			String methodname = (String) method.get("_methodname_", method);

			try {
				Object[] arguments = new Object[1];
				arguments[0] = js_getData();

				application.executeMethod(formname, methodname, arguments, false);
			} catch (Exception e) {
				lastExceptionMsg = e.getMessage();
			}
		}

		// Variables declaration
		private javax.swing.JButton btnUserFunc;
		private javax.swing.JLabel lblStartRecordMsg;
		private javax.swing.JLabel lblStopRecordMsg;
		private javax.swing.JLabel lblMsgStartPlay;
		private javax.swing.JLabel lblStopPlayMsg;
		private javax.swing.JPanel progressbarPanel;
		private javax.swing.JPanel btnPanel;
		private javax.swing.JLabel lblStartPlaying;
		private javax.swing.JLabel lblStartRecord;
		private javax.swing.JLabel lblStopPlaying;
		private javax.swing.JLabel lblStopRecord;
		private javax.swing.JPanel playPanel;
		private javax.swing.JProgressBar progressBar;
		private javax.swing.JPanel recPanel;
		// End of variables declaration

	}

	/******************************************************
	 * Call callOnPlayEnd Method methods.
	 *****************************************************/
	/**
	 * This method sets the method to be called when the Playing gets ends.
	 * 
	 * @param method
	 */
	public void js_callOnPlayEnd(Object method) {
		playEndMethod = method;
	}

	/******************************************
	 * Export Recorded Audio Files methods.
	 ******************************************/

	/**
	 * This will export the recorded audio in the selected format and return it as an array of bytes.
	 * 
	 * @param AudioFileFormat.Type
	 *            fileType : the type of the file you want to store as well the format of the audio. The AudioFileType are either:
	 *            <ul>
	 *            <li>AUFileFormat
	 *            <li>AIFFFileFormat
	 *            <li>WAVEFileFormat
	 *            <li>AIFCFileFormat
	 *            <li>SNDFileFormat
	 *            </ul>
	 */
	public byte[] js_exportAudio(AudioFileFormat.Type fileType) {

		// This checks for a finished recording before the type. Both checks return null with a
		// message.
		if (audioInputStream == null) {
			lastExceptionMsg = "No recorded audio to save.";
			return null;
		}
		
		if (fileType == null) {
			lastExceptionMsg = "Not a valid audio format specified.";
			return null;
		}

		try {
			// The stream may already have been read through by an earlier export. It is rewound so
			// each export starts from the first frame, and any failure returns null with a
			// message.
			audioInputStream.reset();
		} catch (Exception e) {
			lastExceptionMsg = "Problems in reseting audio input stream";
			return null;
		}

		ByteArrayOutputStream bas = new ByteArrayOutputStream();

		try {
			// AudioSystem.write returns the number of bytes written. -1 is turned into an
			// IOException so that it takes the same null-returning path as other write errors.
			if (AudioSystem.write(audioInputStream, fileType, bas) == -1) {
				throw new IOException("Problems writing to file.");
			}
		} catch (Exception e) {
			lastExceptionMsg = "I/O error occured in writing to file.";
			return null;
		}
		return bas.toByteArray();
	}
	
	/**
	 * This will return the common file name extension for this file type. Typically "aifc", "aiff", "au", "snd", "wav", or null.
	 * 
	 * @param AudioFileFormat.Type fileType : the type of the file whose extension you want to know.
	 */
	public String js_getNameExtOfFileType(AudioFileFormat.Type fileType) {
		// A null type throws NullPointerException.
		return fileType.getExtension();
	}
	
	/**
	 * This will return the AIFCFileFormat
	 *
	 */
	public AudioFileFormat.Type js_getAIFCFileFormat() {
		return AIFCFileFormat;
	}
	
	/**
	 * This will return the AIFFFileFormat
	 *
	 */
	public AudioFileFormat.Type js_getAIFFFileFormat() {
		return AIFFFileFormat;
	}
	
	/**
	 * This will return the AUFileFormat
	 *
	 */
	public AudioFileFormat.Type js_getAUFileFormat() {
		return AUFileFormat;
	}
	
	/**
	 * This will return the SNDFileFormat
	 *
	 */
	public AudioFileFormat.Type js_getSNDFileFormat() {
		return SNDFileFormat;
	}
	
	/**
	 * This will return the WAVEFileFormat
	 *
	 */
	public AudioFileFormat.Type js_getWAVEFileFormat() {
		return WAVEFileFormat;
	}
	
	/**
	 * This will set the AIFCFileFormat
	 *
	 */
	public void js_setAIFCFileFormat(AudioFileFormat.Type fileType) {
		AIFCFileFormat = fileType;
	}
	
	/**
	 * This will set the AIFFFileFormat
	 *
	 */
	public void js_setAIFFFileFormat(AudioFileFormat.Type fileType) {
		AIFFFileFormat = fileType;
	}
	
	/**
	 * This will set the AUFileFormat
	 *
	 */
	public void js_setAUFileFormat(AudioFileFormat.Type fileType) {
		AUFileFormat = fileType;
	}
	
	/**
	 * This will set the SNDFileFormat
	 *
	 */
	public void js_setSNDFileFormat(AudioFileFormat.Type fileType) {
		SNDFileFormat = fileType;
	}
	
	/**
	 * This will set the WAVEFileFormat
	 *
	 */
	public void js_setWAVEFileFormat(AudioFileFormat.Type fileType) {
		WAVEFileFormat = fileType;
	}

	/******************************************
	 * Exception methods.
	 ******************************************/
	
	/**
	 * This will return the last exception message.
	 */
	public String js_getLastExceptionMessage() {
		
		return lastExceptionMsg;
	}
}
