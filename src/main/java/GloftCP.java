import javax.microedition.midlet.MIDlet;

public class GloftCP extends MIDlet 
{	
		
    public GloftCP()
    {
        // Both statics are set here, before startApp runs start2.
        GameScreen.midlet = this;
        GameScreen.canvas = new GameScreen();
    }
	
	public void startApp() 
	{
		GameScreen.start2();
	}
		
	public void pauseApp() 
	{
        GameScreen.requestRepaint();
	}
		
	public void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}
	
}
