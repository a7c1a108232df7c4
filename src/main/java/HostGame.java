/*
 * Runs the game as a MIDlet whose lifecycle callbacks drive one shared GameCanvas. The constructor
 * builds the canvas, binds it to this MIDlet's Display and initializes it. The first startApp sets
 * the frame rate and starts a thread whose run enters the canvas's game loop. Later startApp calls
 * invoke pauseGame and show the canvas again, and pauseApp hides the screen and also calls
 * pauseGame.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class HostGame extends MIDlet implements Runnable
{		
	public static boolean paused = true;	
	public static GameCanvas gameScreen = null;
	private static Thread gameThread;
	public static boolean started = false;
	public static boolean running = false;
	public static HostGame instance;
	
	public HostGame() throws IOException
	{		
		gcAndFreeMemory(); 
		
		gameScreen = new GameCanvas();
		gameScreen.display = Display.getDisplay(this);
		gameScreen.display.setCurrent(gameScreen);

		instance = this;		
		
		gameScreen.initialize();
		
		gcAndFreeMemory();
	}
	
	/**
	 * Requests a collection and returns the free heap in bytes; the callers here ignore that
	 * value.
	 */
	public static long gcAndFreeMemory()
	{
		Runtime.getRuntime().gc();
		return Runtime.getRuntime().freeMemory();
	}
	
	//Application lifecycle methods:	
	protected void startApp()
	{				
		paused = false;

		gcAndFreeMemory(); 
				
		try
		{
			// started stays true after the first call, so resuming from a pause never creates a
			// second game thread.
			if(!started)
			{
				started = true;				
				
				gameScreen.display = Display.getDisplay(this);
				gameScreen.setFrameRate(15);
				gameThread = new Thread(this);
				gameThread.start();
			}
			else
			{
				gameScreen.pauseGame();
			}

			gameScreen.display.setCurrent(gameScreen);			
			running = true;
			paused = false;
		}
		catch(Exception e)
		{
		}
	}

	//Application lifecycle methods:	
	protected void pauseApp()
	{		
		if(gameScreen != null && gameScreen.display != null)
			gameScreen.display.setCurrent(null);

		gameScreen.pauseGame();
	
		paused = true;
	}

	
	protected void destroyApp(boolean unconditional)
	{
		gameScreen.shutdown();    	
		notifyDestroyed();
	}

	public void run()
	{
		gameScreen.runGameLoop();
	}
}
