import javax.microedition.midlet.MIDlet;

public class GloftCP extends MIDlet 
{	
		
    public GloftCP()
    {
        // Both statics are set here, before startApp runs start.
        GameScreen.midlet = this;
        GameScreen.instance = new GameScreen();
    }
	
	public void startApp() 
	{
		GameScreen.start();
	}
		
	public void pauseApp() 
	{
        GameScreen.requestPause();
	}
		
	public void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}
	
}
