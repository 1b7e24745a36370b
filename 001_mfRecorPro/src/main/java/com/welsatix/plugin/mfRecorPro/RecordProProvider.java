/*
 * Records and plays 8 kHz, 8-bit mono audio for Servoy scripts, and offers a small Swing window
 * that drives the same operations. A capture thread fills the shared out buffer until running is
 * cleared, then builds audioInputStream and duration from the bytes. Playback runs on a thread
 * that may continue only while it is the current playThread, and pausing uses wait/notifyAll on
 * this object. The inner RecWindow frame calls the same js_ methods and reads the same fields. Its
 * button and the play-end hook run script functions through the client plugin access, and failures
 * are kept in lastExceptionMsg for scripts to read.
 */
package com.welsatix.plugin.mfRecorPro;

import com.servoy.j2db.plugins.IClientPluginAccess;
import com.servoy.j2db.scripting.IScriptObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import org.mozilla.javascript.Function;

/**
 * The methods before the js_ ones supply parameter names, tooltips and sample code keyed by the
 * script-visible method name, which is the js_ name without its prefix.
 */
public class RecordProProvider implements IScriptObject {
	
	private IClientPluginAccess application;

	/**
	 * These flags are read and written from the caller's thread, the capture thread and the play
	 * threads, and volatile makes a flag set by a script call visible to the loop that polls it.
	 * running gates the capture loop, while playing and paused describe playback.
	 */
	protected volatile boolean running, playing , paused;
    /**
     * Raw recorded bytes with no header, created fresh by each capture thread when it starts. It
     * stays null until the first recording begins, and js_play() and js_getData() report that case
     * as no audio.
     */
    ByteArrayOutputStream out ;
    /**
     * Set only when a recording ends, as a wrapper around the recorded bytes, and read by
     * js_exportAudio.
     */
    AudioInputStream audioInputStream = null ;
    /**
     * The one thread allowed to play. continuePlaying compares the calling thread against it, so
     * replacing or clearing it makes any other play thread leave its loop at its next chunk.
     */
    Thread playThread ;
    RecWindow recWin = null ;
    String buttonText = null ;
    String buttonTooltip = null ; 
    /**
     * The button and play-end methods are held as plain Objects; only Function instances are ever
     * called.
     */
    Object buttonMethod = null;
    Object playEndMethod = null;
    /**
     * Audio preloaded for the window. While it is non-null, the window plays it instead of out;
     * stopping a recording from the window clears it.
     */
    byte[] dataForRecWindow = null ;
    protected boolean retainRecWindowAfterMethodCall = false ;
    /**
     * Length of the last finished recording in whole milliseconds.
     */
    double duration ;
    /**
     * Starts as an empty string and is overwritten by each failure path. Successful calls leave
     * the previous message in place.
     */
    String lastExceptionMsg = "" ;
    /**
     * File-format types that scripts pass to js_exportAudio and js_getNameExtOfFileType. The
     * constructors fill them with the standard types.
     */
    AudioFileFormat.Type AUFileFormat;
    AudioFileFormat.Type AIFFFileFormat;
    AudioFileFormat.Type WAVEFileFormat;
    AudioFileFormat.Type AIFCFileFormat;
    AudioFileFormat.Type SNDFileFormat;

	
	public RecordProProvider() {
        // The no-argument form leaves application unset. Only the other constructor keeps the
        // client access that handleException and executeMethod are called on.
        js_setAIFCFileFormat(AudioFileFormat.Type.AIFC);
        js_setAIFFFileFormat(AudioFileFormat.Type.AIFF);
        js_setAUFileFormat(AudioFileFormat.Type.AU);
        js_setSNDFileFormat(AudioFileFormat.Type.SND);
        js_setWAVEFileFormat(AudioFileFormat.Type.WAVE);
    }

	/**
	 * Installs the same five standard types as the other constructor after keeping the client
	 * access.
	 */
	public RecordProProvider(IClientPluginAccess app) {
		this.application=app;
		js_setAIFCFileFormat(AudioFileFormat.Type.AIFC);
        js_setAIFFFileFormat(AudioFileFormat.Type.AIFF);
        js_setAUFileFormat(AudioFileFormat.Type.AU);
        js_setSNDFileFormat(AudioFileFormat.Type.SND);
        js_setWAVEFileFormat(AudioFileFormat.Type.WAVE);
	}

	/**
	 * No additional types are reported.
	 */
	public Class[] getAllReturnedTypes() {
		return null;
	}

	/**
	 * The square brackets around the play parameter mark it as optional, matching the two js_play
	 * overloads. A name not listed here gives null.
	 */
	public String[] getParameterNames(String methodName) {
		if("getDuration".equals(methodName)) return new String[]{"byte[] recoredAudio"};
        if("play" .equals(methodName)) return new String[]{"[byte[] recoredAudio]"};
        if("showRecordingWindow".equals(methodName)) return new String[]{"String dialogTitle" , "String imageURL" , "xPos" , "yPos"};
        if("setButtonProperty" .equals(methodName)) return new String[]{"String buttonText" , "String buttonToolTip" , " method " , "retainWindowAfterMethodCall"};
        if("loadDataForRecordingWindow".equals(methodName)) return new String[]{"byte[] recordedAudio"};
        if("callOnPlayEnd".equals(methodName)) return new String[]{" method "};
        if("exportAudio".equals(methodName)) return new String[]{" fileType"};
        if("getNameExtOfFileType".equals(methodName)) return new String[]{" fileType"};
		return null;
	}

	/**
	 * exportAudio gets a save-to-file sample, and every other name, unknown ones included, gets
	 * the recording-window sample. %%elementName%% is left in the text as written.
	 */
	public String getSample(String method) {
		StringBuffer buff = new StringBuffer();
		if("exportAudio".equals(method)){
            buff.append("//Export the recorded audio to file.\n");
            buff.append("//Show the FileSave Dialog to select the File\n");
            buff.append("var file = plugins.file.showFileSaveDialog(\"untitled.\" + %%elementName%%.getNameExtOfFileType(%%elementName%%.WAVEFileFormat));\n\n");
            buff.append("//Export the recorded audio to the File\n");
            buff.append("if(!plugins.file.writeFile(file, %%elementName%%.exportAudio(%%elementName%%.WAVEFileFormat))) {");
            buff.append("\t \t application.output(\"Error occured : \" + %%elementName%%.getLastExceptionMessage());\n");
            buff.append("}\n");
            return buff.toString() ;
        }
		buff.append("//Showing the default interface for recording & playing.\n");
        buff.append("//Plugin also has the separate methods to design the Interface of your own.\n\n");
        buff.append("//Loads the prerecorded data for the intial data for the Interface.\n");
        buff.append("%%elementName%%.loadDataForRecordingWindow(audio_data);\n");
        buff.append("//Set the button property of the Interface.\n");
        buff.append("%%elementName%%.setButtonProperty(\"Save Audio\", \"Save audio to the database.\", methodName, true);\n");
        buff.append("//Shows the Interface.\n");
        buff.append("%%elementName%%.showRecordingWindow(\"Recording Window\", \"media:///icon.png\", 100, 200);\n");
        return buff.toString();
	}

	/**
	 * A null or unknown method name gives null.
	 */
	public String getToolTip(String method) {
		if(method == null) return null ;
	
		if("getVersion".equals(method)) return "Returns the plugin version.";
	
		if("startRecord".equals(method)) return "Start recording.";
	
		if("stopRecord".equals(method)) return "Stop recording.";
	
		if("getDuration".equals(method)) return "Returns the duration of the recorded audio. Pass the recorded audio as byte array by using getData() method.";
	
		if("play".equals(method)) return "Play the recorded audio. Can pass the previously recorded audio as byte array for playing.";
	
		if("stopPlaying".equals(method)) return "Stop playing the recorded audio.";
	
		if("isPlaying".equals(method)) return "Indicates whether the audio is playing.";
	
		if("isRecording".equals(method)) return "Indicates whether the audio is recording.";
	
		if("isPlayingPaused".equals(method)) return "Indicates whether the audio playing is paused.";
	
		if("pause".equals(method)) return "Pause the playing audio.";
	
		if("contPlay".equals(method)) return "Continue playing the paused audio.";
	
		if("getData".equals(method)) return "Returns the audio data as byte array.";
	
		if("showRecordingWindow".equals(method)) return "Shows the Default Recording Interface for Recording & Playing the audio. " +
				"\nInterface has the facility to record & play the audio. " +
				"\nIt has also the facility to invoke the servoy method and " +
				"\npass the recorded audio as byte array as an argument to the method.";
	
		if("setButtonProperty".equals(method)) return "Set the property of the button in the Default Recording Interface. " +
				"\nOn clicking of the button in the Recording Interface will " +
				"\ninvoke the servoy method and pass the data as argument. boolean value will " +
				"\nretain the Interface after executing the servoy method.";
	
		if("loadDataForRecordingWindow".equals(method)) return "Loads previously recorded audio as the initial data for playing to the Recording Interface.";
	
		if("clearData".equals(method)) return "Clear out all the data & field values. USE WITH CARE.";
	
		if("callOnPlayEnd".equals(method)) return "Execute the servoy method, when the play ends.";
	
		if("exportAudio".equals(method)) return "Export the recorded audio for this file type.";
	
		if("getLastExceptionMessage".equals(method)) return "Returns the last exception message.";
	
		if("getNameExtOfFileType".equals(method)) return "Returns the common file name extension for this file type.";
	
		return null;
	}

	/**
	 * No method is reported as deprecated.
	 */
	public boolean isDeprecated(String methodName) {
		return false;
	}

	public static void main(String[] args) {
		

	}

	/**
	   * Plugin Version Number 
	   * 
	   * @return String.
	   */


	public  String js_getVersion(){
        return "1.0 - [2008-08-05]";
    }
	
	  /**
	   * Clear all the varibales to its defaults value. USE WITH CARE
	   */
	
    public void js_clearData(){
        // Resets recording, playback and window state, but keeps application and the five
        // file-format types. Clearing running ends a capture loop at its next check. Clearing
        // playThread makes a play thread leave at its next continuePlaying without running the
        // play-end hook. Setting recWin to null only drops the reference; a shown window stays on
        // screen.
        running = false ;
        playing = false ;
        paused = false ;
        out = null ;
        playThread = null ;
        recWin = null ;
        buttonText = null ;
        buttonTooltip = null ;
        buttonMethod = null ;
        dataForRecWindow = null ;
        retainRecWindowAfterMethodCall = false ;
        duration = 0.0 ;
        playEndMethod = null ;
        lastExceptionMsg = "" ;
        audioInputStream = null ;
    }
    
    /**
	   * Start recording.
	   * 
	   */

    public void js_startRecord(){
    	try{
			// The capture line is opened and started here on the caller's thread, so a
			// LineUnavailableException is caught below and no capture thread is created.
			AudioFormat format = getFormat();
            DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);
            final TargetDataLine line = (TargetDataLine) AudioSystem.getLine(info);
            line.open(format);
            line.start();

            Runnable runner = new Runnable(){
                // One second of audio per read: 8000 frames per second times 1 byte per frame
                // gives an 8000-byte buffer.
                int bufferSize = (int) format.getSampleRate() * format.getFrameSize();
                byte buffer[] = new byte[bufferSize];

                public void run(){
                    // out is replaced only once the thread runs, so right after js_startRecord
                    // returns, js_getData() may still see the previous recording or null.
                    out = new ByteArrayOutputStream();
                    try{
                        // The loop runs until js_stopRecord clears running. A read already in
                        // progress completes first, so capture can run up to about one buffer past
                        // the stop request.
                        while(running){
                            int count = line.read(buffer, 0, buffer.length);
                            if(count > 0) out.write(buffer, 0, count);
                        }
                        out.close();
                        line.stop();
                        line.close();
                        // Frame count is the byte count divided by the frame size. For 16000 bytes
                        // with 1-byte frames that is 16000 frames, and 16000 * 1000 / 8000 frames
                        // per second = 2000 ms.
                        byte audioBytesForDuration[] = out.toByteArray();
                        int frameSizeInBytes = format.getFrameSize();
                        ByteArrayInputStream bais = new ByteArrayInputStream(audioBytesForDuration);
                        // Kept for js_exportAudio, which writes this stream out in a chosen file
                        // type.
                        audioInputStream = new AudioInputStream(bais, format, audioBytesForDuration.length / frameSizeInBytes);
                        long milliseconds = (long) (((audioInputStream.getFrameLength() * 1000) / format.getFrameRate()));
                        duration = milliseconds ;
                    }catch(IOException e){
                    	application.handleException("I/O Problems occured.",e);
                    	lastExceptionMsg = "I/O Problem occured." + e.getMessage();
                    }
                }
            };

            Thread captureThread = new Thread(runner);
            // running is set before start, so the new thread's first loop test sees true.
            running = true ;
            captureThread.start();
		 }catch (LineUnavailableException e){
			 application.handleException("Line not available." , e );
			 lastExceptionMsg = "Record Line not available. Detail message : " + e.getMessage();
        }
	}
    
    /**
	   * Stop the recording
	   * 
	   */
    
    public void js_stopRecord(){
        running = false ;
    }
    
    /**
	   * Return the duration of the recorded audio.
	   * @return double
	   * 
	   */
    
    public double js_getDuration(byte[] audioData){
        // Reads audioData as headerless bytes in the getFormat() layout. For example, 24000 bytes
        // make 24000 frames, and 24000 * 1000 / 8000 gives 3000 ms. The value is truncated to
        // whole milliseconds before it is returned as a double.
        AudioFormat format = getFormat();
        int frameSizeInBytes = format.getFrameSize();
        ByteArrayInputStream bais = new ByteArrayInputStream(audioData);
        AudioInputStream audioInputStream = new AudioInputStream(bais, format, ((audioData.length) / frameSizeInBytes));
        long milliseconds = (long) (((audioInputStream.getFrameLength() * 1000) / format.getFrameRate()));
        return milliseconds ;
    }
    /**
	   * Play the stored audio record.
	   * 
	   * 
	   */
    
    public void js_play(){
        // Plays what has been captured into out so far. toByteArray copies the bytes, so capture
        // that continues later does not change this playback.
        if(out == null){
            lastExceptionMsg = "No recorded audio found. Please, record audio to play." ;
            return ;
        }
        try{
            byte audio[] = out.toByteArray();
            InputStream input = new ByteArrayInputStream(audio);
            AudioFormat format = getFormat();
            // Frame length is bytes divided by frame size, which is one frame per byte here.
            final AudioInputStream ais = new AudioInputStream(input, format, (audio.length / format.getFrameSize()));
            DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
            final SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
            line.open(format);
            line.start();

            Runnable runner = new Runnable(){
                int bufferSize = (int) format.getSampleRate() * format.getFrameSize();
                byte buffer[] = new byte[bufferSize];

                public void run(){
                    int count ;
                    try{
                        // continuePlaying blocks while paused and ends the loop once this thread
                        // is no longer playThread. A read of -1 ends the loop at the end of the
                        // data.
                        while(continuePlaying() && (count = ais.read(buffer, 0, buffer.length)) != -1){
                            if(count > 0){
                                if(recWin != null && recWin.isVisible()){
                                	// Position in whole seconds times 1000. At 2,750,000
                                	// microseconds this gives 2 * 1000 = 2000, so the bar moves in
                                	// one-second steps on the same millisecond scale as the
                                	// maximum set from js_getDuration.
                                	recWin.progressBar.setValue((int) (line.getMicrosecondPosition()/1000000) * 1000);
                                }
                                line.write(buffer, 0, count);
                            }
                        }
                        // drain waits until the written audio has finished sounding, so close does
                        // not cut off the last chunk.
                        line.drain();
                        line.close();
                        // A stopped or superseded thread returns here without touching playing and
                        // without firing the play-end hook. Only a natural end clears playing and
                        // calls playingEnded.
                        if(!continuePlaying()) return ;
                        playing = false ;
                        playingEnded();
                    }catch(IOException e){
                        lastExceptionMsg = "I/O Problem occured." +e.getMessage() ;
                    }
                }
            };
            // playThread is assigned before start, so a thread started earlier sees the change at
            // its next continuePlaying and exits. paused is cleared so the new thread does not
            // wait.
            playThread = new Thread(runner);
            playing = true ;
            paused = false ;
            playThread.start();
        }catch(LineUnavailableException e){
            lastExceptionMsg = "Record Line not available. Detail message : " +e.getMessage() ;
        }
    }
    
   
    /**
	   * Stop the playing action.
	   * 
	   */
    public synchronized void js_stopPlaying(){
        // Clearing playThread is what ends the play thread. notifyAll wakes it if it is waiting in
        // continuePlaying so it can see the change, and calling notifyAll needs this method to be
        // synchronized.
        playThread = null ;
        playing = false ;
        paused = false ;
        notifyAll();
    }
    /**
   * Returns the boolean value which indicates whether the software is in the playing or not.
   * @return boolean
   * 
   */
    
    public boolean js_isPlaying(){
        return playing ;
    }
    
    /**
	   * Returns the boolean value which indicates whether the software is in the recording state or not.
	   * @return boolean
	   * 
	   */
    
    public boolean js_isRecording(){
        return running ;
    }
    
    /**
	   * Returns the boolean value which indicates whether the software is paused or not.
	   * @return boolean
	   * 
	   */
    
    public boolean js_isPlayingPaused(){
        return paused ;
    }
    
    /**
	   * Pauses the playing of the audio.
	   * 
	   * 
	   */
    
    public synchronized void js_pause(){
        // Has no effect unless playing. The play thread blocks at its next continuePlaying call,
        // after writing the chunk it has already read.
        if(playing){
            paused = true ;
        }
    }
    
    /**
  	 * Continues the paused playing of the audio.
  	 * 
  	 * 
  	 */
    public synchronized void js_contPlay(){
        // notifyAll comes before paused is cleared, but both happen while this method holds the
        // lock. A woken thread re-tests paused only after the method returns, so it sees false and
        // carries on.
        if(paused){
        	notifyAll();
            paused = false ;
        }
    }
    
    /**
   * Returns the audio data as byte array from the recorded audio.
   * @return byte[]
   * 
   */
    public byte[] js_getData(){
        // Returns a copy of the recorded bytes, or null with a message when nothing has been
        // recorded.
        if(out == null){
            lastExceptionMsg = "No recorded audio found." ;
            return null;
        }
        return out.toByteArray();
    }
    
    /**
	   * Play the supplied audio data.
	   * 
	   * 
	   */
    
    public void js_play(byte[] audioData){
    	// Plays caller-supplied bytes, which must be headerless audio in the getFormat() layout.
    	// The thread logic is the same as js_play(), including the stop, pause and progress
    	// handling.
    	if(audioData == null){
            lastExceptionMsg = "No recorded audio found." ;
            return ;
        }
        try{
            InputStream input = new ByteArrayInputStream(audioData);
            AudioFormat format = getFormat();
            final AudioInputStream ais = new AudioInputStream(input, format,
                    (audioData.length / format.getFrameSize()));
            DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
            final SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
            line.open(format);
            line.start();

            Runnable runner = new Runnable(){
                int bufferSize = (int) format.getSampleRate() * format.getFrameSize();
                byte buffer[] = new byte[bufferSize];

                public void run(){
                    int count ;
                    try{
                        while(continuePlaying() && (count = ais.read(buffer, 0, buffer.length)) != -1){
                            if(count > 0){
                                if(recWin != null && recWin.isVisible()){
                                    recWin.progressBar.setValue((int) (line.getMicrosecondPosition()/1000000) * 1000);
                                }
                                line.write(buffer, 0, count);
                            }
                        }
                        line.drain();
                        line.close();
                        if(!continuePlaying()) return ;
                        playing =  false ;
                        playingEnded();
                    }catch(IOException e){
                        lastExceptionMsg = "I/O Problem occured. Detail message :" + e.getMessage() ;
                    }
                }
            };
            playThread = new Thread(runner);
            playing = true ;
            paused = false ;
            playThread.start();
        }catch(LineUnavailableException e){
            lastExceptionMsg = "Record Line not available. Detail message : " + e.getMessage();
        }
    }

    /**
	   * Shows the Recording Window dialog for recording/ playing the audio.
	   * 
	   * 
	   */
    
    public void js_showRecordingWindow(String title , String imageURL , int x , int y){
        // Each call builds a new window from the current button text, tooltip and
        // dataForRecWindow. The reference to any earlier window is replaced, so progress updates
        // and end handling follow only the newest window.
        recWin = null ;
        recWin = new RecWindow();
        recWin.btnUserFunc.setText(buttonText);
        recWin.btnUserFunc.setToolTipText(buttonTooltip);
        recWin.setTitle(title);
        recWin.setLocation(x , y);
        recWin.setResizable(false);
        recWin.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        try{
        	if(!imageURL.equals("")) {	
        		if(imageURL.indexOf(":/") > 1){
        			recWin.setIconImage(new ImageIcon(new URL(imageURL)).getImage());
        		} else recWin.setIconImage(new ImageIcon(imageURL).getImage());
        	}
        }catch(MalformedURLException e) {
        	// A malformed URL leaves the default icon and only records the message.
        	lastExceptionMsg = e.getMessage();
        }
        recWin.pack();
        recWin.setVisible(true);
    }
    
    /**
	   * Set the different properties of the Recording Window User Function Buttons.
	  * User can pass the prerecorded audio data(if any) as an argument to the specified method.
	   * @return boolean
	   * 
	   */
    
    public boolean js_setButtonProperty(String text , String toolTip , Object method , boolean retainRecWindowAfterMethodCall){
        // Only stores the values. Text and tooltip are read when showRecordingWindow builds a
        // window, so an open window keeps its old ones, while the method and the retain flag are
        // read at click time. Always returns true.
        buttonText = text ;
        buttonTooltip = toolTip ;
        buttonMethod = method ;
        this.retainRecWindowAfterMethodCall = retainRecWindowAfterMethodCall ;
        return true ;
    }
   
    /**
	   * Loads the intial prerecorded audio data for the play callback to the Recording Window.
	   * 
	   * 
	   */
    
    public void js_loadDataForRecordingWindow(byte[] audioData) {
    	// The next window's constructor enables play based on this value, and play clicks in any
    	// window read it directly.
    	dataForRecWindow = audioData ;
    }
    
    /**
	   * Returns the format of the recorded audio.
	   * @return AudioFormat
	   * 
	   */
 
    private AudioFormat getFormat(){
        // Every record, play and duration path uses this one format, so the raw bytes carry no
        // header and must match it: 8000 frames per second, 1 byte per frame.
        float sampleRate = 8000;
        //8000,11025,16000,22050,44100
        int sampleSizeInBits = 8;
        //8,16
        int channels = 1;
        //1,2
        boolean signed = true;
        //true,false
        boolean bigEndian = true;
        //true,false
        return new AudioFormat(sampleRate, sampleSizeInBits, channels, signed, bigEndian);
    }
    
    /**
	   * Execute the Similar Method as in the Recording Window built-in method
	   * 
	   * 
	   */
    
    private void callMethod(){
	    // Runs the play-end hook. It reads the form name from the function's parent scope and the
	    // method name from the function itself, then asks the client to execute it with a
	    // one-element argument array whose element is null. A hook that is not a Function is
	    // ignored, and a failure only updates lastExceptionMsg.
	    if (playEndMethod != null) {
	       	Function method = null;
	       	if (playEndMethod instanceof Function) method = (Function)playEndMethod;
	       	if (method != null) {
	       		Object o = method.getParentScope().get("_formname_",method.getParentScope());
	       		String formname;
	       		if (o instanceof String)
	       		{
	       			formname = (String)o;
	       		}
	       		else
	       		{
	       			formname = null;
	       		}
	       		String methodname = (String)method.get("_methodname_",method);
	       		try
	       		{
	       			Object[] arguments = new Object[1];
	       			application.executeMethod(formname,methodname,arguments,false);
	       		}
	       		catch (Exception e)
	       		{
	       			lastExceptionMsg = e.getMessage();
	       		}
	       	}
	    }
    }
    
    /**
     * Called on the play thread after playback ends on its own. The play-end hook runs only when
     * no window is showing; a visible window gets its controls reset instead. Those widget changes
     * are posted to the Swing event thread with invokeLater.
     */
    private void playingEnded(){
    	if(recWin== null){
	       	callMethod();
	    }else if(recWin != null && !recWin.isVisible()){
	       	callMethod();
	    }
	    SwingUtilities.invokeLater(new Runnable(){
	        public void run(){
	    if(recWin != null && recWin.isVisible()){
	       	recWin.progressBar.setIndeterminate(false);
	       	// Fills the bar to the end and re-enables both start labels, matching the idle state.
	       	recWin.progressBar.setValue(recWin.progressBar.getMaximum());               
	       	recWin.lblStartRecord.setEnabled(true);
	       	recWin.lblStartPlaying.setEnabled(true);
	       	recWin.lblStopRecord.setEnabled(false);
	       	recWin.lblStopPlaying.setEnabled(false);
	       	// Puts back the play icon, replacing the pause icon set when playback started.
	       	recWin.lblStartPlaying.setIcon(new javax.swing.ImageIcon(getClass().getResource("images/play.png")));
              recWin.recPanel.updateUI();
              recWin.playPanel.updateUI()  ;        
	    } 
	        }
	    });
	}

    /**
	   * Waits while the playing is paused. Returns false once the playing of the calling thread is stopped.
	   * @return boolean
	   * 
	   */
    
    private synchronized boolean continuePlaying(){
        // Waits only while paused and this thread is still playThread, and js_contPlay and
        // js_stopPlaying wake it with notifyAll. Returns true only when the caller is still
        // playThread, so a stopped, cleared or superseded thread leaves its loop. An interrupt
        // also ends playback.
        while(paused && playThread == Thread.currentThread()){
            try{
                wait();
            }catch(InterruptedException e){
                return false ;
            }
        }
        return playThread == Thread.currentThread();
    }
    
    /**
     * Frame whose label clicks call the outer js_ methods and keep the four labels enabled in step
     * with the state. While recording, only stop-record is enabled; while playing, start/pause and
     * stop-play are enabled.
     */
    class RecWindow extends JFrame {


		private static final long serialVersionUID = 1L;
		
		/** Creates new form RecWindow */
        public RecWindow() {
            initComponents();
            // At open, play is enabled only when preloaded data exists; an earlier recording in
            // out does not enable it.
            if(dataForRecWindow != null ) lblStartPlaying.setEnabled(true) ;
            else                    lblStartPlaying.setEnabled(false) ;
            lblStopRecord.setEnabled(false);
            lblStopPlaying.setEnabled(false);
        }

        /**
         * Lays out the recording panel, progress bar, playing panel and user button top to bottom
         * with GroupLayout, and routes each label's mouse click and the button's action to the
         * handlers below.
         */
        private void initComponents() {
             recPanel = new JPanel();
             lblStartRecord = new JLabel();
             lblStartRecordMsg = new JLabel();
             lblStopRecord = new JLabel();
             lblStopRecordMsg = new JLabel();
             progressbarPanel = new JPanel();
             progressBar = new JProgressBar();
             playPanel = new JPanel();
             lblStartPlaying = new JLabel();
             lblMsgStartPlay = new JLabel();
             lblStopPlaying = new JLabel();
             lblStopPlayMsg = new JLabel();
             btnPanel = new JPanel();
             btnUserFunc = new JButton();

             recPanel.setBorder(BorderFactory.createTitledBorder(null, "Recording...", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.PLAIN, 10), new Color(0, 0, 0)));

             
             // Icons resolve relative to this class's package through getResource, so the images
             // folder must sit beside the class.
             lblStartRecord.setIcon(new ImageIcon(getClass().getResource("images/rec.png")));
             lblStartRecord.setToolTipText("Start Recording...");
             lblStartRecord.addMouseListener(new MouseAdapter() {
                 public void mouseClicked(MouseEvent evt) {
                     lblStartRecordMouseClicked(evt);
                 }
             });

             lblStartRecordMsg.setFont(new Font("Tahoma", Font.PLAIN, 10));
             lblStartRecordMsg.setText("Start Record");

             lblStopRecord.setIcon(new ImageIcon(getClass().getResource("images/stopRecPlay.png")));
             lblStopRecord.setToolTipText("Stop Recording...");
             lblStopRecord.addMouseListener(new MouseAdapter() {
                 public void mouseClicked(MouseEvent evt) {
                     lblStopRecordMouseClicked(evt);
                 }
             });

             lblStopRecordMsg.setFont(new Font("Tahoma", Font.PLAIN, 10));
             lblStopRecordMsg.setText("Stop Record");

             GroupLayout recPanelLayout = new GroupLayout(recPanel);
             recPanel.setLayout(recPanelLayout);
             recPanelLayout.setHorizontalGroup(
                 recPanelLayout.createParallelGroup(Alignment.LEADING)
                     .addGroup(recPanelLayout.createSequentialGroup()
                         .addContainerGap()
                         .addGroup(recPanelLayout.createParallelGroup(Alignment.LEADING)
                             .addComponent(lblStartRecordMsg)
                             .addGroup(recPanelLayout.createSequentialGroup()
                                 .addGap(14, 14, 14)
                                 .addComponent(lblStartRecord)))
                         .addPreferredGap(ComponentPlacement.RELATED, 54, Short.MAX_VALUE)
                         .addGroup(recPanelLayout.createParallelGroup(Alignment.LEADING)
                             .addComponent(lblStopRecordMsg)
                             .addGroup(recPanelLayout.createSequentialGroup()
                                 .addGap(14, 14, 14)
                                 .addComponent(lblStopRecord)))
                         .addContainerGap())
             );
             recPanelLayout.setVerticalGroup(
                 recPanelLayout.createParallelGroup(Alignment.LEADING)
                     .addGroup(recPanelLayout.createSequentialGroup()
                         .addComponent(lblStartRecord)
                         .addPreferredGap(ComponentPlacement.RELATED)
                         .addComponent(lblStartRecordMsg))
                     .addGroup(recPanelLayout.createSequentialGroup()
                         .addComponent(lblStopRecord)
                         .addPreferredGap(ComponentPlacement.RELATED)
                         .addComponent(lblStopRecordMsg))
             );

             GroupLayout progressbarPanelLayout = new GroupLayout(progressbarPanel);
             progressbarPanel.setLayout(progressbarPanelLayout);
             progressbarPanelLayout.setHorizontalGroup(
                 progressbarPanelLayout.createParallelGroup(Alignment.LEADING)
                     .addGroup(progressbarPanelLayout.createSequentialGroup()
                         .addContainerGap()
                         .addComponent(progressBar, GroupLayout.DEFAULT_SIZE, 182, Short.MAX_VALUE)
                         .addContainerGap())
             );
             progressbarPanelLayout.setVerticalGroup(
                 progressbarPanelLayout.createParallelGroup(Alignment.LEADING)
                     .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
             );

             playPanel.setBorder(BorderFactory.createTitledBorder(null, "Playing...", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.PLAIN, 10), new Color(0, 0, 0)));

             lblStartPlaying.setIcon(new ImageIcon(getClass().getResource("images/play.png")));
             lblStartPlaying.setToolTipText("Start Playing...");
             lblStartPlaying.addMouseListener(new MouseAdapter() {
                 public void mouseClicked(MouseEvent evt) {
                     lblStartPlayingMouseClicked(evt);
                 }
             });

             lblMsgStartPlay.setFont(new Font("Tahoma", Font.PLAIN, 10));
             lblMsgStartPlay.setText("Start Play");

             lblStopPlaying.setIcon(new ImageIcon(getClass().getResource("images/stopRecPlay.png")));
             lblStopPlaying.setToolTipText("Stop Playing...");
             lblStopPlaying.addMouseListener(new MouseAdapter() {
                 public void mouseClicked(MouseEvent evt) {
                     lblStopPlayingMouseClicked(evt);
                 }
             });

             lblStopPlayMsg.setFont(new Font("Tahoma", Font.PLAIN, 10));
             lblStopPlayMsg.setText("Stop Play");

             GroupLayout playPanelLayout = new GroupLayout(playPanel);
             playPanel.setLayout(playPanelLayout);
           
             playPanelLayout.setHorizontalGroup(
                 playPanelLayout.createParallelGroup(Alignment.LEADING)
                     .addGroup(playPanelLayout.createSequentialGroup()
                         .addContainerGap()
                         .addGroup(playPanelLayout.createParallelGroup(Alignment.LEADING)
                             .addComponent(lblMsgStartPlay)
                             .addGroup(playPanelLayout.createSequentialGroup()
                                 .addGap(14, 14, 14)
                                 .addComponent(lblStartPlaying)))
                         .addPreferredGap(ComponentPlacement.RELATED, 80, Short.MAX_VALUE)
                         .addGroup(playPanelLayout.createParallelGroup(Alignment.LEADING)
                             .addComponent(lblStopPlayMsg, Alignment.TRAILING)
                             .addGroup(Alignment.TRAILING, playPanelLayout.createSequentialGroup()
                                 .addComponent(lblStopPlaying)
                                 .addGap(13, 13, 13)))
                         .addContainerGap())
             );
             playPanelLayout.setVerticalGroup(
                 playPanelLayout.createParallelGroup(Alignment.LEADING)
                     .addGroup(playPanelLayout.createSequentialGroup()
                         .addComponent(lblStartPlaying)
                         .addPreferredGap(ComponentPlacement.RELATED)
                         .addComponent(lblMsgStartPlay))
                     .addGroup(playPanelLayout.createSequentialGroup()
                         .addComponent(lblStopPlaying)
                         .addPreferredGap(ComponentPlacement.RELATED)
                         .addComponent(lblStopPlayMsg))
             );

             btnUserFunc.setText("User Function");
             btnUserFunc.addActionListener(new ActionListener() {
                 public void actionPerformed(ActionEvent evt) {
                     btnUserFuncActionPerformed(evt);
                 }
             });

             GroupLayout btnPanelLayout = new GroupLayout(btnPanel);
             btnPanel.setLayout(btnPanelLayout);
             btnPanelLayout.setHorizontalGroup(
                 btnPanelLayout.createParallelGroup(Alignment.LEADING)
                     .addComponent(btnUserFunc, GroupLayout.DEFAULT_SIZE, 202, Short.MAX_VALUE)
             );
             btnPanelLayout.setVerticalGroup(
                 btnPanelLayout.createParallelGroup(Alignment.LEADING)
                     .addComponent(btnUserFunc, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
             );

             GroupLayout layout = new GroupLayout(getContentPane());
             getContentPane().setLayout(layout);
             layout.setHorizontalGroup(
                 layout.createParallelGroup(Alignment.LEADING)
                     .addComponent(recPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                     .addComponent(progressbarPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                     .addComponent(playPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                     .addComponent(btnPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
             );
             layout.setVerticalGroup(
                 layout.createParallelGroup(Alignment.LEADING)
                     .addGroup(layout.createSequentialGroup()
                         .addComponent(recPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                         .addPreferredGap(ComponentPlacement.RELATED)
                         .addComponent(progressbarPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                         .addPreferredGap(ComponentPlacement.RELATED)
                         .addComponent(playPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                         .addPreferredGap(ComponentPlacement.RELATED)
                         .addComponent(btnPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                         .addContainerGap())
             );

             pack();
         }

        private void lblStartRecordMouseClicked(MouseEvent evt) {
            // Clicks on a disabled label are ignored, so the enabled states decide which actions
            // are allowed. The bar runs indeterminate while recording, since no length is known.
            if(!lblStartRecord.isEnabled()) return ;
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

        private void lblStopRecordMouseClicked(MouseEvent evt) {
            if(!lblStopRecord.isEnabled()) return ;
            progressBar.setValue(0);
            progressBar.setIndeterminate(false);
            // Drops preloaded data so the next play click uses the fresh recording in out.
            dataForRecWindow = null ;
            lblStartRecord.setEnabled(true);
            lblStartPlaying.setEnabled(true);
            lblStopRecord.setEnabled(false);
            lblStopPlaying.setEnabled(false);
            recPanel.updateUI();
            playPanel.updateUI();
            js_stopRecord();
        }

        private void lblStartPlayingMouseClicked(MouseEvent evt) {
            if(!lblStartPlaying.isEnabled()) return ;
            progressBar.setIndeterminate(false);
            progressBar.setMinimum(0);
            // The maximum is the duration in milliseconds of whichever data will play, with
            // preloaded data taking priority. The play thread then steps the value on the same
            // scale.
            progressBar.setMaximum((int)js_getDuration(dataForRecWindow != null ? dataForRecWindow : js_getData()));
            lblStartRecord.setEnabled(true);
            lblStartPlaying.setEnabled(true);
            lblStopRecord.setEnabled(false);
            lblStopPlaying.setEnabled(true);
            // When not playing, the click starts playback; when paused, it resumes; otherwise it
            // pauses. The icon is set to show what the next click will do.
            if(!playing){
                lblStartPlaying.setIcon(new ImageIcon(getClass().getResource("images/pause.png")));
                progressBar.setValue(100);
                if(dataForRecWindow != null) js_play(dataForRecWindow);
                else js_play();
            }else if(paused){
                lblStartPlaying.setIcon(new ImageIcon(getClass().getResource("images/pause.png")));
                js_contPlay();                
            }else{
                lblStartPlaying.setIcon(new ImageIcon(getClass().getResource("images/play.png")));
                js_pause();
            }
            recPanel.updateUI();
            playPanel.updateUI();
        }

        private void lblStopPlayingMouseClicked(MouseEvent evt) {
            if(!lblStopPlaying.isEnabled()) return ;
            progressBar.setValue(0);
            progressBar.setIndeterminate(false);
            lblStartRecord.setEnabled(true);
            lblStartPlaying.setEnabled(true);
            lblStopRecord.setEnabled(false);
            lblStopPlaying.setEnabled(false);
            lblStartPlaying.setIcon(new ImageIcon(getClass().getResource("images/play.png")));
            recPanel.updateUI();
            playPanel.updateUI();
            // The UI is reset here because the stopped thread returns before playingEnded and
            // never resets it.
            js_stopPlaying();            
        }

        private void btnUserFuncActionPerformed(ActionEvent evt) {
            // Without the retain flag, the window is disposed before the method runs; with it, the
            // window only requests focus. Either way the method receives the bytes in out, not the
            // preloaded data.
            if(!retainRecWindowAfterMethodCall){
                dispose() ;
                setVisible(false)  ;
            }else{
                requestFocus() ;
            }
            callMethod(buttonMethod) ;
        }
        /**
	   * Execute the servoy method.
	   * 
	   */
        private void callMethod(Object methodName){
        	// Uses the same lookup as the outer play-end callMethod, but passes js_getData() as
        	// the single argument, which is null when nothing has been recorded.
        	Function method = null;
           	if (methodName instanceof Function) method = (Function)methodName;
            if (method != null){
           		Object o = method.getParentScope().get("_formname_",method.getParentScope());
           		String formname;
           		if (o instanceof String){
           			formname = (String)o;
           		}else{
           			formname = null;
           		}
           		String methodname = (String)method.get("_methodname_",method); 
           		try{
           			Object[] arguments = new Object[1];
           			arguments[0] = js_getData() ;
           			application.executeMethod(formname,methodname,arguments,false);
           		}catch(Exception e){
           			lastExceptionMsg = e.getMessage();
           		}
            }            
        }        
       
        /**
         * Created in initComponents. The outer class also reads the progress bar, labels and
         * panels from the play thread and from playingEnded.
         */
        private JButton btnUserFunc;
        private JLabel lblStartRecordMsg;
        private JLabel lblStopRecordMsg;
        private JLabel lblMsgStartPlay;
        private JLabel lblStopPlayMsg;
        private JPanel progressbarPanel;
        private JPanel btnPanel;
        private JLabel lblStartPlaying;
        private JLabel lblStartRecord;
        private JLabel lblStopPlaying;
        private JLabel lblStopRecord;
        private JPanel playPanel;
        private JProgressBar progressBar;
        private JPanel recPanel;
    }
    
 	
   
    /**
     * Stores the hook that playingEnded runs after playback ends on its own while no window is
     * visible. Only a Function is called.
     */
    public void js_callOnPlayEnd(Object onPlayEndMethod){
        playEndMethod = onPlayEndMethod ;
    }
    
    /**
	   * Export the recorded audio to byte array
	   * @return byte[]
	   * 
	   */

     public byte[] js_exportAudio(AudioFileFormat.Type type){
        // Works only on a recording finished through js_startRecord; audio given to js_play or
        // loaded for the window is not exported. A missing recording, a null type, a failed reset
        // or a failed write each return null with lastExceptionMsg set.
        if(audioInputStream == null){
            lastExceptionMsg = "No recorded audio to save." ;
            return null;
        }
        if(type == null){
            lastExceptionMsg = "Not a valid audio format specified." ;
            return null;
        }
        try{
            // The stream is reset before writing so that the write starts from the beginning of
            // the recording.
            audioInputStream.reset();
        }catch(Exception ex){
            lastExceptionMsg = "Problems in reseting audio input stream" ;
            return null;
        }
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        try{            
            // A result of -1 from the write is treated as a failure in the same way as an
            // exception.
            if(AudioSystem.write(audioInputStream, type, bas) == -1) { throw new IOException("Problems writing to file.") ;}
        }catch(Exception ex1){
            lastExceptionMsg = "I/O error occured in writing to file." ;
            return null;
        }
        return bas.toByteArray() ;
    }
     /**
	   * Returns the common file name extension for this file type.
	   * @return String
	   * 
	   */
     public String js_getNameExtOfFileType(AudioFileFormat.Type type){
        // Gives the type's usual extension, for example "wav" for the WAVE type.
        return type.getExtension() ;
    }
     /**
	   * Returns the type for the AIFC file format.
	   * @return AudioFileFormat.Type
	   * 
	   */
     public AudioFileFormat.Type js_getAIFCFileFormat(){
        // Each getter returns the type the constructors installed unless a script has replaced it
        // through the matching setter.
        return AIFCFileFormat ;
    }
    /**
	   * Returns the type for the AIFF file format.
	   * @return AudioFileFormat.Type
	   * 
	   */
     public AudioFileFormat.Type js_getAIFFFileFormat(){
        return AIFFFileFormat ;
    }
    /**
	   * Returns the type for the AU file format.
	   * @return AudioFileFormat.Type
	   * 
	   */
     public AudioFileFormat.Type js_getAUFileFormat(){
        return AUFileFormat ;
    }
    /**
	   * Returns the type for the SND file format.
	   * @return AudioFileFormat.Type
	   * 
	   */
     public AudioFileFormat.Type js_getSNDFileFormat(){
        return SNDFileFormat ;
    }
    /**
	   * Returns the type for the WAVE file format.
	   * @return AudioFileFormat.Type
	   * 
	   */
     public AudioFileFormat.Type js_getWAVEFileFormat(){
        return WAVEFileFormat ;
    }
     /**
	   * AIFC file format type sets for the AIFC file format.
	   * 
	   * 
	   */
     public void js_setAIFCFileFormat(AudioFileFormat.Type type){
        // Each setter replaces the stored type. The constructors call these setters to install the
        // standard types.
        AIFCFileFormat = type ;
    }
     /**
	   * AIFF file format type sets for the AIFF file format.
	   * 
	   * 
	   */
     public void js_setAIFFFileFormat(AudioFileFormat.Type type){
        AIFFFileFormat = type ;
    }
     /**
	   * AU file format type sets for the AU file format.
	   * 
	   * 
	   */
     public void js_setAUFileFormat(AudioFileFormat.Type type){
       AUFileFormat = type ;
    }
     /**
	   * SND file format type sets for the SND file format.
	   * 
	   * 
	   */
     public void js_setSNDFileFormat(AudioFileFormat.Type type){
        SNDFileFormat = type ;
    }
     /**
	   * WAVE file format type sets for the WAVE file format.
	   * 
	   * 
	   */
     public void js_setWAVEFileFormat(AudioFileFormat.Type type){
        WAVEFileFormat = type ;
    }
     /**
	   * Returns the last error message.
	   * @return String
	   * 
	   */
     public String js_getLastExceptionMessage(){
        // Returns the message from the most recent failure, or the empty string if none has
        // occurred since creation or since js_clearData.
        return lastExceptionMsg;
    }
   
}
