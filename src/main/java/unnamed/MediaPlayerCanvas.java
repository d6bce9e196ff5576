/*
 * Plays in-memory file data on a canvas. playFile chooses a content type from the file name's
 * ending and sends audio to playMedia, images to playImage on the host's main screen, and video to
 * openMedia, which draws onto this canvas. Every path shares the one player field; openMedia and
 * releasePlayer lock on this object while replacing or closing it. For video with a known
 * duration, startPlayback starts a thread that polls the media time and repaints a progress bar,
 * which pointer presses seek. Key presses stop, pause, seek, mute, change volume and rate, and
 * skip frames.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.FramePositioningControl;
import javax.microedition.media.control.RateControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import view.GMAe;

public final class MediaPlayerCanvas extends Canvas implements Runnable, PlayerListener
{
	
	private GMAe host;
	
	/**
	 * The one active player, shared by openMedia, playMedia, run, the key and pointer handlers and
	 * the release methods; run's loop ends once this is null.
	 */
	private Player player = null;

	/**
	 * Length in microseconds from getDuration, or -1 when unknown; it stays 0 until startPlayback
	 * sets it, and paint draws no thumb unless it is above 0.
	 */
	public long duration;
	/**
	 * Last media time drawn on the bar; -1 means none has been read yet.
	 */
	public long lastPosition = -1;

	public Thread playerThread;

	public VolumeControl volumeControl;
	public RateControl rateControl;
	public VideoControl videoControl;
	public FramePositioningControl framePositioningControl;
	
	/**
	 * Bar geometry in pixels; paint, scaleToBar, run's repaint area and pointerPressed's hit test
	 * all derive from these.
	 */
	private int barTop = 136;
	private int barHeight = 8;
	private int thumbWidth = 6;
	
	public MediaPlayerCanvas( GMAe host )
	{
		this.host = host;
	}
	
	public final boolean isVideoMissing()
	{
		if (videoControl== null)
			return true;
		return false;
	}
	
	public final void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		// The bar fills the strip that run() repaints; its thumb stands where lastPosition falls.
		g.setColor(0x000000);
		// Outline spans x 8 to 169; the thumb moves inside it from x 11.
		g.drawRect(8, barTop, 161, barHeight + 1);
		if (duration > 0)
			g.fillRect(11 + scaleToBar(lastPosition), barTop + 1, thumbWidth, barHeight);
	}
	
	//Funci?n para obtener el ancho de la "barra" en funci?n del porcentaje
	private int scaleToBar( long value ) 
	{
		// Maps a media time to a thumb offset of 0 to 153 pixels, using integer division. Example:
		// duration 60,000,000 and value 30,000,000 give 30,000,000*153/60,000,000 = 76, so paint
		// draws the thumb at x 87.
		return (int)((value * ( (176 - 17)-thumbWidth) ) / duration);
	}

	public final void run() 
	{
		while (player!=null)
		{
			try
			{
				// Reads the player field without the lock; if it has been closed the call throws
				// and the loop breaks.
				long nextPosition = player.getMediaTime();
				// Repaints only when the thumb would move by at least a pixel, not on every 250 ms
				// poll.
				if (scaleToBar(nextPosition) != scaleToBar(lastPosition)) 
				{
					lastPosition = nextPosition;
					repaint(8, barTop, 162, barHeight+2+20);
        	}
            Thread.sleep(250);
          } catch (Exception e) {
            break;
          }
	  }
	}

	//Funci?n para controlar el "puntero" en funci?n del tiempo del archivo
	public final void pointerPressed( int x, int y ) 
	{
		// -1 is the unknown-duration value, for which no position can be computed.
		if (duration == -1) return;
    	// Accepts only touches on the bar rows, y 136 to 143.
    	if (y < barTop || y >= barTop + barHeight) return;
    	if (x < 8 || x > (176 - 16)+8 ) return;
    // Clamps x to 11 to 165 so the computed time stays between 0 and duration.
    if (x < 11) x = 11;
		if (x > 160 + 11 - thumbWidth) x = 160 + 11 - thumbWidth;
		// Example: duration 60,000,000 and x 88 give 60,000,000*77/154 = 30,000,000, the middle of
		// the file.
		long mediaTime = (duration * (x - 11)) / (176 - 16-thumbWidth);
			try 
			{
				player.setMediaTime(mediaTime);
			} catch (Throwable t) {
			
			}
	}

	public final void pointerDragged(int x, int y) 
	{
		pointerPressed(x,y);
	}

	public final void openMedia( FileRecord fic, String contentType )
	{
		// The file bytes are wrapped in a stream, so the player reads from memory rather than from
		// a file path.
		byte[] buf = fic.data;
		ByteArrayInputStream is = new ByteArrayInputStream( buf );
		try
	    {
			synchronized(this)
			{
				// Releases the player of an earlier file, so the new file is the one played. Only
				// creation is locked against releasePlayer.
				releasePlayer();
				player = Manager.createPlayer( is, contentType );
				player.addPlayerListener( this );
			}
			// Realizing is needed before getControl can return the video control.
			player.realize(); //Cambiar estado del player a realizado
			
			videoControl = (VideoControl) player.getControl( "VideoControl" );
			// Only media with a video control is shown and started here; otherwise the player is
			// just prefetched and not started.
			if( videoControl!=null )
			{
				// Direct video draws into this canvas; the location and size are set before it is
				// made visible and full screen.
				videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this );
				videoControl.setDisplayLocation( 10, 8 );
				videoControl.setDisplaySize( 160, 120);
				videoControl.setVisible( true );
		        videoControl.setDisplayFullScreen( true );
		        host.showScreen( this );
		        startPlayback();
			}
			
			// Each control field is set only when a matching control is found; otherwise it keeps
			// its earlier value.
			Control controls[] = player.getControls();
			for( int i=0; i<controls.length; i++ )
			{
				if( controls[i] instanceof VolumeControl )
					volumeControl = (VolumeControl)controls[i];
				if( controls[i] instanceof RateControl )
					rateControl = (RateControl)controls[i];
				if( controls[i] instanceof FramePositioningControl )
					framePositioningControl = (FramePositioningControl)controls[i];
			}
		    
		    player.prefetch();
		}
		catch( Exception e )
		{
			// The failed player is closed, and the user is told.
			releasePlayer();
			// fic.name is appended straight after the text, with no separator.
			Alert alerta = new Alert( "Error", "Error trying to play the file" + fic.name, null, AlertType.ERROR );
			alerta.setTimeout( Alert.FOREVER );
			host.showScreen( alerta );
			return;
		}
	}

	public final void startPlayback() 
	{
		if( player==null )
			return;
		try
		{
			// The duration is read before starting; when it is -1 no progress thread is created,
			// so the bar never moves.
			duration = player.getDuration();
			player.start();
			
			if ( duration != -1 ) 
			{
		        playerThread = new Thread(this);
		        playerThread.start();
      	}
		}
		catch( Exception e )
		{
			// Any failure to start closes the player and leaves the field null.
			releasePlayer();
		}
	}

	public final void releasePlayer() 
	{
		synchronized(this)
		{
			// Stops before closing, inside the same lock openMedia uses, so a new player cannot be
			// assigned midway.
			stopPlayback();
			if (player != null) 
			{
				player.close();
				player = null;
		    }
		}
		// Dropping the reference does not stop the thread; run ends by itself when it next sees a
		// null player or a failed call.
		playerThread = null;
	}
		
	public final void stopPlayback() 
	{
		if (player!=null) 
		{
			try 
			{
				// A MediaException from stop is ignored so that close still runs.
				player.stop();
			} 
			catch (MediaException m) {}
	    }
	}

	public final void playerUpdate(Player aPlayer,String anEvent,Object eventData) 
	{
		// The event is compared by reference to the listener constant. On end of media, aPlayer,
		// the player that ended, is rewound and restarted, so playback loops.
		if( anEvent == PlayerListener.END_OF_MEDIA )
		 	try
			{
		 		aPlayer.setMediaTime( 0 );
		 		aPlayer.start();
			}
		 	catch (MediaException m) { }
	}
	

	public final void keyPressed(int keyCode)
	{
		switch( keyCode )
		{
			case Canvas.KEY_NUM5:
			{
				if( player==null )
					break;
				try
				{
					// Stops, rewinds to 0 and releases resources; the player stays assigned, so
					// NUM2 can start it again from the start.
					player.stop();
					player.setMediaTime(0);
					player.deallocate();
				}
				catch( MediaException m ) {}
        break;
			}
							
			case Canvas.KEY_NUM2:
			{
				try 
				{
					// Toggles between pause and play by the current state.
					if (player.getState()==Player.STARTED) 
					{
						player.stop();
			        } 
					else 
			        {
							player.start();
			        }
				}
				catch (Exception e) 
			    { }
				break;
			}
		
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM3:
			{
				if( player==null )
					break;
				long mediaTime = player.getMediaTime();
				// This local shadows the field and asks the player again, so seeking works for
				// audio players that never set the field.
				long duration = player.getDuration();
				if( duration!=Player.TIME_UNKNOWN && mediaTime!=Player.TIME_UNKNOWN )
				{
					try
					{
						if( keyCode==Canvas.KEY_NUM3 )
						{
							// Steps by a tenth of the length. Example: duration 60 s, time 55 s
							// gives 61 s, clamped to 60 s.
							mediaTime += (duration / 10);
							if( mediaTime>duration ) 
								mediaTime = duration;
							player.setMediaTime( mediaTime );
						}
						else if( keyCode==Canvas.KEY_NUM1 )
						{
							// Example: duration 60 s, time 3 s gives -3 s, clamped to 0.
							mediaTime -= (duration / 10);
							if ( mediaTime < 0 ) mediaTime = 0;
              				player.setMediaTime( mediaTime );
						}
					}
					catch( MediaException m ) {}
				}
				break;
			}
			
			case Canvas.KEY_NUM0:
			{
				if( volumeControl != null )
        	volumeControl.setMute( !volumeControl.isMuted() );
			   break;
			}
			
			case Canvas.KEY_STAR:
			{
				if( volumeControl!=null )
				{
					// Volume moves by 10 per press on the 0 to 100 scale of VolumeControl.
					int level = volumeControl.getLevel();
					level -= 10;
					volumeControl.setLevel( level );
				}
				break;
			}
		
			case Canvas.KEY_POUND:
			{
				if( volumeControl!=null )
				{
					int level = volumeControl.getLevel();
					level += 10;
					volumeControl.setLevel( level );
				}
				break;
			}
		
			case Canvas.KEY_NUM4:
			{
				if( rateControl!=null )
				{
					// Rates are in milli-percent, so 10000 is a step of ten percentage points;
					// RateControl limits the value to what the player supports.
					int rate = rateControl.getRate();
					rate -= 10000;
					rateControl.setRate( rate );
				}
			   break;
			}
	
			case Canvas.KEY_NUM6:
			{
				if( rateControl!=null )
				{
					int rate = rateControl.getRate();
					rate += 10000;
					rateControl.setRate( rate );
				}
			   break;
			}
	
			case Canvas.KEY_NUM7:
			{
				// Steps one video frame back, or forward with NUM9.
				if( framePositioningControl!=null )
					framePositioningControl.skip( -1 );
				break;
			}
	
			case Canvas.KEY_NUM9:
			{
				if( framePositioningControl!=null )
					framePositioningControl.skip( 1 );
				break;
			}
	
	    default:
			// Any other key just repaints the canvas.
			repaint();
		} 

	}
	
	public final String getSupportedTypes() 
	{
		String s = "";
		// A null protocol asks for the content types of every protocol; the result ends with a
		// trailing separator.
		String [] types = Manager.getSupportedContentTypes(null);
		for(int i=0;i<types.length;i++)
		{
			s += types[i] + " , ";
		}
		return s;
	}

	//getMimeTypes para los diferentes tipos de archivos
	public final String getMimeType( String fname )
	{
		// Returns an empty string when no ending matches; the checks are case-sensitive.
		String mime = "";
		if( fname.endsWith(".mpg") )
			mime = "video/mpeg";
		//-wav
		else if( fname.endsWith(".wav") )
			mime = "audio/x-wav";
		//-mids
		else if( fname.endsWith(".mid") )
			mime = "audio/midi";
		//-mp4
		else  if (fname.endsWith(".mp4"))
		{
            // The platform property's prefix picks between two type names for the same file
            // ending.
            String model = System.getProperty("microedition.platform");
            if (model.toLowerCase().startsWith("nokia"))
                mime = "video/mp4";
            else
                if (model.toLowerCase().startsWith("sony"))
                    mime = "video/mp4v-es";
                else
                    mime = "video/mp4";
		}
		//-mp3
		else if( fname.endsWith(".mp3") )
			mime = "audio/mpeg";
		//-3gp
		else if( fname.endsWith(".3gp") )
		{
            String model=System.getProperty("microedition.platform");
            if (model.toLowerCase().startsWith("nokia"))
                mime="video/3gpp";
                else
                    if (model.toLowerCase().startsWith("sony"))
                        mime="video/h263-2000";
                    else
                        mime = "video/3gpp";
		}
		//-amr
		else if( fname.endsWith(".amr") )
			mime = "audio/amr";
		else if( fname.endsWith(".raw") )
			mime = "audio/raw";
		else if( fname.endsWith(".awb") )
			mime = "audio/amr-wb";
		else if( fname.endsWith(".mxmf") )
			mime = "audio/mobile-xmf";
		else if( fname.endsWith(".rmf") )	
			mime = "audio/rmf";
		else if( fname.endsWith(".aac") )
			mime = "audio/aac";
		return mime;
	}

	//Funci?n que me permita definir si es o no un tipo de archivo soportado por el dispositivo
	public final boolean isSupportedFormat(String fname) 
  {
		boolean soporta=false; //Variable que define si soporta o no el formato del archivo en cuestion
		String [] types = Manager.getSupportedContentTypes(null);
		String t = null;
		String mime=null;

		// Image endings count as supported without asking the media manager, since playImage shows
		// them without a player.
		if (!fname.endsWith(".png") && !fname.endsWith(".gif") && !fname.endsWith(".jpg") && !fname.endsWith(".jpeg") && !fname.endsWith(".bmp") && !fname.endsWith(".wbmp"))
			if(((mime=getMimeType(fname))!="") || (mime!=null))
			{
				for(int n=0;n<types.length;n++)
				{
					System.out.println("PlayerManager.java Line 490: content-Type: "+types[n]);
					// Supported types are lowercased before comparison with the type from
					// getMimeType.
					t = types[n].toLowerCase();
					if (t.equals(mime)) {
						soporta=true;
						break;
						}
				}
			}
			else
				soporta=false;
		else
			{
			soporta=true;
			}
		return soporta;
	}

	//Reproduce un archivo de audio con el tipo indicado
	public final void playMedia( FileRecord fic, String type )
	{
		
		String fname = fic.name;
		byte[] buf = fic.data;
		ByteArrayInputStream is = new ByteArrayInputStream( buf );
		try
    {
			// The main screen is shown before the player is made, so on failure the alert replaces
			// it.
			host.downloadController.showStopCommand();
			host.mainScreen.loadFile( fname );
			host.showScreen( host.mainScreen );
      // Releases the earlier player, then replaces the player field with a new audio player that
      // has no listener and no progress thread.
      releasePlayer();
      player = Manager.createPlayer( is, type );
			player.start();
    }
		catch( Exception e )
		{
			e.printStackTrace();
			Alert alerta = new Alert( "Error", "Error trying to play the file" + fname, null, AlertType.ERROR );
			alerta.setTimeout( Alert.FOREVER );
			host.showScreen( alerta );
		}
	}
	
	//M?todo para mostrar una imagen en el visor
	public final void playImage( FileRecord fic )
	{
		String fname = fic.name;
		byte[] buf = fic.data;
		try 
		{
			System.out.println("Playing: " + fname);
			host.mainScreen.showImage( buf, fname );
			host.showScreen( host.mainScreen );
		} catch ( Exception e ) 
		{
			e.printStackTrace();
			Alert alerta = new Alert( "Error", "Error trying to play the file" + fname, null, AlertType.ERROR );
			alerta.setTimeout( Alert.FOREVER );
			host.showScreen( alerta );
		}
	}

	//Permite determinar que formato tiene el archivo a evaluar para as? determinar si es posible o no reproducirlo
	public final void playFile( FileRecord fic ) 
  {
		// Endings are tested in order and case-sensitively; a name matching none of them is
		// ignored.
		String fname = fic.name;
		//audios
		if( fname.endsWith( ".wav" ) ) {
			playMedia( fic, "audio/x-wav" );
		}
		else if( fname.endsWith(".mid") ) {
			playMedia( fic, "audio/midi" );
		}
		else if( fname.endsWith( ".au" ) )
			playMedia( fic,"audio/basic");
		else if( fname.endsWith( ".mp3" ) ) {
			playMedia( fic,"audio/mpeg");
		}
		else if( fname.endsWith( ".amr" ) ) {
			playMedia(fic,"audio/amr");
		}
		else if( fname.endsWith( ".awb" ) ) {
			playMedia(fic,"audio/amr-wb");
		}
		else if( fname.endsWith( ".raw" ) ) {
			playMedia(fic,"audio/raw");
		}
		else if( fname.endsWith( ".mxmf" ) ) {
			playMedia(fic,"audio/mobile-xmf");
			}
		else if( fname.endsWith( ".rmf" ) ) {
			playMedia(fic,"audio/rmf");
		}
		else if( fname.endsWith( ".aac" ) ) {
			playMedia(fic,"audio/aac");
		}
		//imagenes
		else if( fname.endsWith( ".jpg" ) ) {
			playImage(fic);
			System.out.println(">>>Es jpg...");
		}
		else if( fname.endsWith( ".gif" ) )	{
			playImage(fic);
			System.out.println(">>>It's gif...");
		}
		else if( fname.endsWith( ".bmp" ) )	{
			playImage( fic );
			System.out.println(">>>It's bmp...");
		}
		else if( fname.endsWith( ".wbmp" ) ) {
			System.out.println(">>>It's wbmp...");
		// Both branches call playImage, so the platform does not change the result.
		String model = System.getProperty("microedition.platform");
		if (model.trim().startsWith("nokia"))
			playImage( fic );
		else
			playImage( fic );
		}
		else if( fname.endsWith( ".png" ) )	{
			playImage( fic );
			System.out.println(">>>It's .png...");
		}
		//videos
		else if( fname.endsWith( ".mpg" ) )
			openMedia( fic, "video/mpeg" );
		else if( fname.endsWith( ".3gp" ) )	{
			// The same platform-prefix choice as in getMimeType decides the video type passed to
			// openMedia.
			String model = System.getProperty("microedition.platform");
			if (model.toLowerCase().startsWith("nokia"))
				openMedia( fic, "video/3gpp" );
			else if(model.toLowerCase().startsWith("sony"))
				openMedia( fic, "video/h263-2000" );
			else 
				openMedia( fic, "video/3gpp" );
		}
		else if( fname.endsWith( ".mp4" ) )	{
			String model=System.getProperty("microedition.platform");
			if (model.toLowerCase().trim().startsWith("nokia"))
				openMedia( fic,"video/mp4");
			else if (model.toLowerCase().trim().startsWith("sony") )
				openMedia( fic,"video/mp4v-es");
			else openMedia( fic,"video/mp4");
		}
		else if( fname.endsWith( ".rm" ) ) {
			openMedia( fic, "application/vnd.rn-realmedia" );
		}
	}
	
  public final void stopFile()
  {
    try
    {

      // A MediaException here shows an alert, but clearPlayer still runs afterwards.
      closeIfOpen();

    }
    catch( MediaException ex )
    {
    	ex.printStackTrace();
			Alert alerta = new Alert( "Error", "Error trying to stop the file", null, AlertType.ERROR );
			alerta.setTimeout( Alert.FOREVER );
			host.showScreen( alerta );
    }

    clearPlayer();
  }

  public final void closeIfOpen() throws MediaException
  {
    if (player != null)
    {
      // Walks the player down one state at a time: STARTED stops to PREFETCHED, deallocate moves
      // it to REALIZED, and close then runs, so one call closes a playing player.
      if (player.getState() == Player.STARTED)
      {
        player.stop();
      }

      //Desasigna los recursos utilizados por el player
      if (player.getState() == Player.PREFETCHED)
      {
        player.deallocate();
      }

      //Cierra un objeto player asi como todos sus controles.
      if (player.getState() == Player.REALIZED ||
          player.getState() == Player.UNREALIZED)
      {
        player.close();
      }

    }
    // The field is nulled even if no branch closed the player.
    player=null;
  }

  public final void clearPlayer()
  {
    // Drops the reference without stopping or closing the player.
    player=null;
  }
}
